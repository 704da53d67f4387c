/*
 * Robolectric tests of the saved-creation screens: the video player and share player, the hub that
 * opens the galleries, the saved video grid, the saved photo grid and the photo share screen. Each
 * test runs against emulated external storage that is reported as mounted. setUp clears
 * FileProvider's cached roots so that content URIs resolve inside this test's storage. The png
 * helper writes real image files, which also serve as entries in the video folder, where only the
 * file name and extension matter to the listing.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {
    /**
     * Root of this test's external storage, read after the storage state is set in setUp.
     */
    private File ext;

    @Before
    public void setUp() throws Exception {
        // Without this, a FileProvider root cached by an earlier test points at that test's
        // storage, and the share URI in photoShowsAndShares would not open.
        TestUtil.forgetFileProviderRoots();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
    }

    /**
     * Writes a 40x60 solid-colour PNG. The modification time is set after the stream is closed,
     * because writing the file would overwrite it.
     */
    private static File png(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void savedVideoPlaysAndPauses() throws Exception {
        // The file need not exist: the media info registered with ShadowMediaPlayer gives the path
        // a 3000 ms duration, so prepare succeeds.
        String path = new File(ext, "Effects Maker/output/Video_1.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<MusicBitSavedVideoActivity> c = Robolectric.buildActivity(MusicBitSavedVideoActivity.class,
                new Intent().putExtra("videopath", path)).setup();
        MusicBitSavedVideoActivity a = c.get();
        ShadowVideoView v = shadowOf(a.videoView);
        assertEquals(path, v.getVideoPath());
        // The video view's prepared listener is invoked by hand with a separately prepared player
        // for the same path, and the seek bar then takes its max from that player's 3000 ms
        // duration.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        v.getOnPreparedListener().onPrepared(mp);
        assertTrue(a.videoView.isPlaying());
        assertEquals(3000, a.seekVideo.getMax());
        a.play_pause.performClick();
        assertFalse(a.videoView.isPlaying());
        a.play_pause.performClick();
        assertTrue(a.videoView.isPlaying());
        // the screen keeps the device awake only while shown
        c.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        c.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void timeFormats() {
        // Worked cases: 999 ms truncates to 0 s; 125000 ms is 125 s, or 2 min 5 s; 3700000 ms is
        // 3700 s, or 61 min 40 s, so minutes are not folded into hours.
        long[] ms = {0, 999, 125000, 3700000};
        String[] want = {"00:00", "00:00", "02:05", "61:40"};
        for (int i = 0; i < ms.length; i++) {
            assertEquals(want[i], MusicBitSavedVideoActivity.formatTimeUnit(ms[i]));
            assertEquals(want[i], MusicBitShareVideoActivity.formatTimeUnit(ms[i]));
        }
    }

    @Test
    public void myCreationOpensGalleries() {
        MyCreationActivity a = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // Button i must start screen i. getNextStartedActivity consumes the intent it returns, so
        // each check sees only the start caused by the latest click.
        int[] ids = {R.id.btn_savedvideo, R.id.btn_savedmbitvideo, R.id.btn_savedphoto};
        Class<?>[] to = {SavedVideoActivity.class, SavedMBitVideoActivity.class, SavedPhotoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // after 30 s the ad path runs and restarts the 30 s window
        a.datecount = new Date(System.currentTimeMillis() - 31000);
        a.btn_savedphoto.performClick();
        assertEquals(SavedPhotoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The ad path must reset datecount to the current time; 5 s only allows for test run time.
        assertTrue(System.currentTimeMillis() - a.datecount.getTime() < 5000);
    }

    @Test
    public void savedMBitNewestFirstAndDelete() throws Exception {
        File dir = new File(ext, "Effects Maker/output");
        // Both files get a modification time of 0, so the newest-first order that is expected
        // places the larger number in the name first.
        File old = png(dir, "Video_1700000000000.mp4", 0);
        File young = png(dir, "Video_1700000005000.mp4", 0);
        SavedMBitVideoActivity a = Robolectric.buildActivity(SavedMBitVideoActivity.class).setup().get();
        // FilePathStrings is static, so it outlives the activity; the next test relies on it being
        // rebuilt for each new screen.
        assertEquals(Arrays.asList(young.getPath(), old.getPath()), SavedMBitVideoActivity.FilePathStrings);
        a.gridView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivBtnDelete).performClick();
        assertFalse(young.exists());
        assertTrue(old.exists());
        assertEquals(Arrays.asList(old.getPath()), SavedMBitVideoActivity.FilePathStrings);
        // Idling lets the grid lay out again after the delete, before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.gridView.getChildCount());
    }

    @Test
    public void savedMBitForgetsVideosGoneSinceLastVisit() throws Exception {
        File v = png(new File(ext, "Effects Maker/output"), "Video_1.mp4", 0);
        // The first visit fills the static list; after the file is deleted, a second visit must
        // rescan and drop it instead of keeping the old entry.
        Robolectric.buildActivity(SavedMBitVideoActivity.class).setup();
        assertTrue(v.delete());
        SavedMBitVideoActivity a = Robolectric.buildActivity(SavedMBitVideoActivity.class).setup().get();
        assertEquals(Arrays.asList(), SavedMBitVideoActivity.FilePathStrings);
        assertEquals(0, a.gridView.getAdapter().getItemCount());
    }

    @Test
    public void tapOnVideoHidesPlayButton() {
        String path = new File(ext, "Effects Maker/output/Video_1.mp4").getPath();
        // The same intent carries the path under both keys and is used to build each of the two
        // screens.
        Intent in = new Intent().putExtra("videopath", path).putExtra("filepath", path);
        for (Class<? extends Activity> screen : Arrays.asList(MusicBitSavedVideoActivity.class, MusicBitShareVideoActivity.class)) {
            Activity a = Robolectric.buildActivity(screen, in).setup().get();
            View button = a.findViewById(R.id.play_pause);
            View video = a.findViewById(R.id.videorel);
            assertEquals(View.VISIBLE, button.getVisibility());
            // A down event at 0 ms and an up event at 50 ms at the same point form a tap; the
            // assertion message names the screen that failed.
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(screen.getSimpleName(), View.GONE, button.getVisibility());
        }
    }

    @Test
    public void savedPhotoDeleteAndOpen() throws Exception {
        File dir = new File(ext, "MV Video Maker - Photo");
        // Modification times of 1000000 and 2000000 ms put young first, so grid position 0 is
        // young.
        File old = png(dir, "Photo_1.png", 1000000L);
        File young = png(dir, "Photo_2.png", 2000000L);
        SavedPhotoActivity a = Robolectric.buildActivity(SavedPhotoActivity.class).setup().get();
        GridView g = a.findViewById(R.id.gridview);
        // Delete only opens a confirmation dialog; both files must remain until its yes button is
        // pressed.
        g.getChildAt(0).findViewById(R.id.img_del).performClick();
        assertTrue(old.exists() && young.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertFalse(young.exists());
        assertEquals(1, g.getAdapter().getCount());
        // After relayout, position 0 holds old, and tapping it opens PhotoShareActivity with that
        // path in FinalURI.
        shadowOf(Looper.getMainLooper()).idle();
        g.performItemClick(g.getChildAt(0), 0, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(old.getPath(), i.getStringExtra("FinalURI"));
    }

    @Test
    public void savedPhotoWithoutListableFolderShowsNoData() throws Exception {
        File dir = new File(ext, "MV Video Maker - Photo");
        // Three routes to the empty view are checked: unmounted storage with no folder cached in
        // the static destination, a cached folder whose listFiles returns null, and the folder
        // path replaced by a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SavedPhotoActivity.destination = null;
        assertSavedPhotoEmpty();
        // a folder kept from an earlier visit that no longer lists (root here lists any real one)
        dir.mkdirs();
        SavedPhotoActivity.destination = new File(dir.getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        assertSavedPhotoEmpty();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory is replaced by an empty regular file of the same name; File.listFiles
        // returns null for anything that is not a directory.
        assertTrue(dir.delete() && dir.createNewFile());
        assertSavedPhotoEmpty();
    }

    /**
     * Builds a fresh screen each time, so each scan runs under the current storage state and the
     * current static destination.
     */
    private static void assertSavedPhotoEmpty() {
        SavedPhotoActivity a = Robolectric.buildActivity(SavedPhotoActivity.class).setup().get();
        assertEquals(0, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtnodatafound).getVisibility());
    }

    @Test
    public void photoShowsAndShares() throws Exception {
        File p = png(new File(ext, "MV Video Maker - Photo"), "Photo_1.png", 0);
        PhotoShareActivity a = Robolectric.buildActivity(PhotoShareActivity.class,
                new Intent().putExtra("FinalURI", p.getPath())).setup().get();
        // The drawable is set only after looper work has run, so the test polls for it instead of
        // checking at once.
        TestUtil.await(() -> a.iv_photo.getDrawable() != null);
        a.btn_share.performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent in a chooser. Its stream must be a content URI from
        // the app's package + ".provider" authority, and reading it must return the PNG's exact
        // bytes.
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        assertEquals(a.getPackageName() + ".provider", u.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(u)) {
            assertArrayEquals(Files.readAllBytes(p.toPath()), in.readAllBytes());
        }
    }
}
