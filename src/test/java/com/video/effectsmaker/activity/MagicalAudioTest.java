/*
 * Tests the audio picker screen. It reads tracks from a provider registered under the MediaStore
 * authority and keeps only those whose length suits the requested DURATION in seconds. Tapping a
 * row plays, pauses or resumes it, and the use button opens a cut sheet that returns a start time
 * and the chosen track. open fills the provider's rows before building the screen, then waits
 * until the screen has made its list adapter. The controller is kept so a test can drive the
 * lifecycle to destroy.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.fragment.AudioCutBottomFragment;
import com.video.effectsmaker.modalclass.AudioClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MagicalAudioTest {

    /** The device's media store: answers every query with rows. */
    public static class Media extends ContentProvider {
        /**
         * Shared by every query: open replaces it before each screen is built, and query returns
         * it whatever the URI, projection or selection.
         */
        static MatrixCursor rows;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ActivityController<MagicalAudioListActivity> controller;

    @Before
    public void setUp() {
        // Registered before each test so that audio queries from the screen reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private static MagicalAudioListActivity open(int duration, Object... tracks) {
        Media.rows = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION});
        // tracks alternates a path and a duration in ms. The display name is the file name, and
        // the album is fixed.
        for (int i = 0; i < tracks.length; i += 2) {
            Media.rows.addRow(new Object[]{tracks[i], new File((String) tracks[i]).getName(), "album", 1, tracks[i + 1]});
        }
        controller = Robolectric.buildActivity(MagicalAudioListActivity.class,
                new Intent().putExtra("DURATION", duration)).setup();
        MagicalAudioListActivity a = controller.get();
        // The adapter is assigned only after the track load has finished, so the test waits for
        // it.
        TestUtil.await(() -> a.audioListAdapter != null);
        return a;
    }

    @Test
    public void playUseCut() throws Exception {
        // A real 10-second AAC file is generated, but ShadowMediaPlayer still needs its 10000 ms
        // info registered before the path can be prepared.
        File song = TestUtil.ffmpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.m4a"),
                "-f", "lavfi", "-i", "sine=d=10", "-c:a", "aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // With DURATION 3, the 2000 ms track is shorter than 3 s and is dropped, so only the 10 s
        // track is listed.
        MagicalAudioListActivity a = open(3, "/music/short.m4a", 2000, song.getPath(), 10000);
        assertEquals(1, a.audioListAdapter.getItemCount());
        View row = ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rv_audio_list)).getChildAt(0);

        // Taps alternate: play, pause, resume. The pause icon and the use button appear only while
        // the row is playing.
        row.performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        TestUtil.await(() -> row.findViewById(R.id.ic_action_pause).getVisibility() == View.VISIBLE);
        row.performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        row.performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        TestUtil.await(() -> row.findViewById(R.id.cv_use).getVisibility() == View.VISIBLE);

        row.findViewById(R.id.cv_use).performClick();
        TestUtil.await(() -> a.audioCutBottomFragment.getView() != null);
        View sheet = a.audioCutBottomFragment.getView();
        assertEquals("00:10", ((TextView) sheet.findViewById(R.id.tv_audio_end)).getText().toString());
        // The cut starts at 00:00 and runs for the requested 3 s, so its end shows 00:03 while the
        // track end shows 00:10.
        assertEquals("00:03", ((TextView) sheet.findViewById(R.id.tv_cut_end)).getText().toString());
        CrystalRangeSeekbar bar = sheet.findViewById(R.id.rangeSeekbar);
        // Moving the start to 4 s gives a cut from 00:04 to 00:07 (4 + 3), and the player must
        // seek to between 4000 and 5000 ms.
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("00:04", ((TextView) sheet.findViewById(R.id.tv_cut_start)).getText().toString());
        assertEquals("00:07", ((TextView) sheet.findViewById(R.id.tv_cut_end)).getText().toString());
        TestUtil.await(() -> a.mediaPlayer.getCurrentPosition() >= 4000);
        assertTrue(a.mediaPlayer.getCurrentPosition() < 5000);

        sheet.findViewById(R.id.bt_trim).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The start is returned as the string "4", and the track as a Parceler-wrapped AudioClass.
        assertEquals("4", result.getStringExtra(EditMagicalVideoActivity.START_TIME));
        AudioClass chosen = Parcels.unwrap(result.getParcelableExtra(EditMagicalVideoActivity.AUDIO_PATH));
        assertEquals(song.getPath(), chosen.getAudioPath());
    }

    @Test
    public void otherRowAfterPausePlaysItsOwnTrackAndOldPlayersAreReleased() {
        for (String p : new String[]{"/m/a.mp3", "/m/b.mp3"}) {
            // Media info is registered for both paths, so prepare succeeds without real files.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        MagicalAudioListActivity a = open(3, "/m/a.mp3", 10000, "/m/b.mp3", 10000);
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.rv_audio_list);
        // play row 0, pause it, play row 1, then tap row 0 again
        rv.getChildAt(0).performClick();
        rv.getChildAt(0).performClick();
        MediaPlayer first = a.mediaPlayer;
        rv.getChildAt(1).performClick();
        // Switching rows must release the earlier player; a released shadow player is in state
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Row 0 was paused before row 1 played, so this tap must play a.mp3 in a new player
        // instead of resuming the paused one.
        rv.getChildAt(0).performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals("/m/a.mp3", a.selectedAudioClass.getAudioPath());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
    }

    @Test
    public void durationFilter() {
        // With DURATION 22, 21999 ms is too short and 22000 ms is kept, so the lower bound is
        // inclusive; 419999 ms is kept and 420000 ms is dropped, so lengths must stay below 420000
        // ms.
        MagicalAudioListActivity a = open(22, "/m/a.mp3", 21999, "/m/b.mp3", 22000, "/m/c.mp3", 419999, "/m/d.mp3", 420000);
        assertEquals(Arrays.asList("b.mp3", "c.mp3"), a.audioList.stream().map(AudioClass::getAudioName).collect(Collectors.toList()));
        // A 421 s request exceeds the only track, so the empty view shows and the list hides.
        a = open(421, "/m/c.mp3", 419999);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_audio_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rv_audio_list).getVisibility());
    }

    @Test
    public void timeFormat() {
        AudioCutBottomFragment f = new AudioCutBottomFragment();
        // Below 3599 s the format is mm:ss (3598 s is 59:58). From 3599 s it adds hours (3599 s is
        // 00:59:59, and 3725 s is 1 h 2 min 5 s, or 01:02:05).
        assertEquals("00:00", f.makeTimeFormatFromSeconds(0));
        assertEquals("02:05", f.makeTimeFormatFromSeconds(125));
        assertEquals("59:58", f.makeTimeFormatFromSeconds(3598));
        assertEquals("00:59:59", f.makeTimeFormatFromSeconds(3599));
        assertEquals("01:02:05", f.makeTimeFormatFromSeconds(3725));
    }
}
