/*
 * Robolectric tests for the template play screen, the photo edit choice screen, and the time
 * formatter. The main test builds a template folder on external storage with a two-second
 * background video and the bundled system_log.json asset. It sets the duration through
 * ShadowMediaMetadataRetriever and checks the photo slots and the seconds string in Utils.time. It
 * then taps a slot and feeds the gallery and crop results back through the activity shadow to
 * check that the cropped path lands in the tapped slot.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicBitPhotoTest {

    @Test
    public void photoLandsInTappedSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), "Effects Maker/video_0");
        folder.mkdirs();
        File video = TestUtil.ffmpeg(new File(folder, "background_video.mp4"), "-f", "lavfi", "-i", "color=c=red:s=540x960:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        try (InputStream in = app.getAssets().open("system_log.json")) {
            Files.copy(in, new File(folder, "system_log.json").toPath());
        }
        File photo = TestUtil.ffmpeg(new File(app.getCacheDir(), "photo.png"), "-f", "lavfi", "-i", "color=c=blue:s=300x400", "-frames:v", "1");
        // The play screen takes the folder from this static field that the list screen sets; the
        // end of the test clears it to check the fallback.
        CreateMusicBitVideoActivity.full_folder_path = folder + "/";
        TestUtil.forgetFileProviderRoots();
        // Duration metadata is keyed by data source, so the URI must be the same FileProvider URI
        // the activity builds for the video.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", video);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        Intent intent = new Intent(app, MusicBitVideoPlayActivity.class).putExtra("position1", 0)
                .putExtra("folder_path1", folder.getPath()).putExtra("videothumbpath", folder + "/sunset_waves.mp4");
        MusicBitVideoPlayActivity play = Robolectric.buildActivity(MusicBitVideoPlayActivity.class, intent).setup().get();
        assertEquals(2, MusicBitVideoPlayActivity.photo_list.size());
        // Two slots are expected, and the 2000 ms duration must be stored as the seconds string
        // "02".
        assertEquals("02", Utils.time);

        TestUtil.await(() -> play.rcv_images.findViewHolderForAdapterPosition(1) != null);
        play.rcv_images.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity shadow = shadowOf(play);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returning the photo from the gallery must start the crop screen for the same slot, 1.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MusicBitPhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getIntExtra("position", -1));
        // The crop result names slot 1, so only that entry changes and slot 0 keeps its empty
        // string.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image", "/x/IMG_1.png").putExtra("position", 1));
        assertEquals("", MusicBitVideoPlayActivity.photo_list.get(0));
        assertEquals("/x/IMG_1.png", MusicBitVideoPlayActivity.photo_list.get(1));

        // without the list screen's folder (a restarted process) the intent's folder is read
        CreateMusicBitVideoActivity.full_folder_path = null;
        // Clears the static time string, so the second launch must work it out again from the
        // folder in the intent.
        Utils.time = null;
        Robolectric.buildActivity(MusicBitVideoPlayActivity.class, intent).setup();
        assertEquals("02", Utils.time);
    }

    @Test
    public void editChoice() {
        MusicBitPhotoEditActivity edit = Robolectric.buildActivity(MusicBitPhotoEditActivity.class).setup().get();
        edit.findViewById(R.id.btn_originalphoto).performClick();
        // The original-photo button goes straight to rendering and marks the source as "skip".
        Intent render = shadowOf(edit).getNextStartedActivity();
        assertEquals(MusicBitVideoRenderingActivity.class.getName(), render.getComponent().getClassName());
        assertEquals("skip", render.getStringExtra("intentfrom"));
        edit.findViewById(R.id.btn_editphoto).performClick();
        assertEquals(MusicBitPhotoStickerTextActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeFormat() {
        // Parts of a second are dropped: 999 ms becomes 00:00.
        assertEquals("00:00", MusicBitVideoPlayActivity.convertMillieToHMmSs(999));
        assertEquals("01:15", MusicBitVideoPlayActivity.convertMillieToHMmSs(75500));
        assertEquals("59:59", MusicBitVideoPlayActivity.convertMillieToHMmSs(3599999));
        // The hour field appears only when it is not zero: 3725000 ms is 1 h 2 min 5 s, shown as
        // 01:02:05.
        assertEquals("01:02:05", MusicBitVideoPlayActivity.convertMillieToHMmSs(3725000));
        // Hours wrap at 24: 86400000 ms is 24 h, which becomes 0 h and shows as 00:00.
        assertEquals("00:00", MusicBitVideoPlayActivity.convertMillieToHMmSs(86400000));
        // 90001000 ms is 25 h 0 min 1 s, which wraps to 01:00:01.
        assertEquals("01:00:01", MusicBitVideoPlayActivity.convertMillieToHMmSs(90001000));
    }
}
