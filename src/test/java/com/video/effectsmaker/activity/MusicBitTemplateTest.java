/*
 * Robolectric tests for the template list and its download screen, run against the stub server.
 * Before each test, external storage is marked as mounted and the list activity is started. The
 * test then waits for adapter1, which shows the list has loaded. The tests check the URLs built
 * into the static item lists, and that the downloaded files match the served ones byte for byte.
 * By replacing the AsyncTask executor they also check that back and a missing video both stop the
 * download before the play screen starts.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.StubServer;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.models.Music_Model_online;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicBitTemplateTest {
    static final String BASE = "https://videostatus.example/files/templates/mbit_templates/";
    /**
     * Local copy of the files the stub server serves under BASE, used to check downloads byte for
     * byte.
     */
    static final Path SERVED = Path.of("stubs/server/data/files/templates/mbit_templates");
    CreateMusicBitVideoActivity list;

    @Before
    public void setUp() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list = Robolectric.buildActivity(CreateMusicBitVideoActivity.class).setup().get();
        TestUtil.await(() -> list.adapter1 != null);
    }

    @Test
    public void listFromServer() {
        // Each template fills four static lists with URLs under BASE: the video, its thumb image,
        // its thumb video and its blend image.
        assertEquals(BASE + "sunset_waves.mp4", CreateMusicBitVideoActivity.selectedItemmvideo.get(0).getStrpath());
        assertEquals(BASE + "thumbs/sunset_waves.png", CreateMusicBitVideoActivity.selectedItemsThumb.get(0).getStrpath());
        assertEquals(BASE + "thumbvideo/sunset_waves.mp4", CreateMusicBitVideoActivity.selectedItemsThumbVideo.get(0).getStrpath());
        assertEquals(BASE + "blend/party_lights.png", CreateMusicBitVideoActivity.selectedItemjson.get(1).getStrpath());
        assertEquals(2, list.list.getAdapter().getItemCount());
    }

    MusicBitVideoDownloadActivity startDownload() {
        TestUtil.await(() -> list.list.findViewHolderForAdapterPosition(0) != null);
        list.list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_imagethumb).performClick();
        // The start is read from the application's shadow, not from an activity's, and must carry
        // item position 0.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, started.getIntExtra("position", -1));
        return Robolectric.buildActivity(MusicBitVideoDownloadActivity.class, started).setup().get();
    }

    @Test
    public void download() throws Exception {
        MusicBitVideoDownloadActivity dl = startDownload();
        TestUtil.await(dl::isFinishing);
        Intent play = shadowOf(dl).getNextStartedActivity();
        String folder = CreateMusicBitVideoActivity.TARGET_BASE_PATH + "video_0";
        assertEquals(MusicBitVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(folder, play.getStringExtra("folder_path1"));
        assertEquals(folder + "/sunset_waves.mp4", play.getStringExtra("videothumbpath"));
        // The main video is saved as background_video.mp4, the thumb video under the template's
        // name, and the blend image as a .png.
        assertSame(SERVED.resolve("sunset_waves.mp4"), folder + "/background_video.mp4");
        assertSame(SERVED.resolve("thumbvideo/sunset_waves.mp4"), folder + "/sunset_waves.mp4");
        assertSame(SERVED.resolve("blend/sunset_waves.png"), folder + "/sunset_waves.png");
        // The template's system_log.json comes from the app's assets, not from the server.
        assertSame(Path.of("src/main/assets/system_log.json"), folder + "/system_log.json");
    }

    @Test
    public void backStopsDownload() {
        List<Runnable> stages = new ArrayList<>();
        // Queues each background task instead of running it, so the test decides when each
        // download stage runs.
        ShadowPausedAsyncTask.overrideExecutor(stages::add);
        MusicBitVideoDownloadActivity dl = startDownload();
        // the video arrives; back is pressed before its result reaches the main looper
        stages.remove(0).run();
        dl.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the remaining stages one by one and drains the main looper after each, so every
        // result is delivered after back was pressed.
        while (!stages.isEmpty()) {
            stages.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(dl).getNextStartedActivity());
    }

    @Test
    public void missingVideoEndsDownload() {
        // Runs background tasks at once on the calling thread, so the failed download finishes
        // inside startDownload.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Points the first template at a file the server does not have, so the video download
        // fails.
        CreateMusicBitVideoActivity.selectedItemmvideo.set(0, new Music_Model_online(BASE + "gone.mp4", true));
        MusicBitVideoDownloadActivity dl = startDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dl.isFinishing());
        assertEquals("Network Error ! Try Again", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A local overload taking a Path and a String: the file must exist, and Files.mismatch returns
     * -1 only when both files hold identical bytes.
     */
    static void assertSame(Path expected, String actual) throws Exception {
        assertTrue(actual, new File(actual).isFile());
        assertEquals(actual, -1, Files.mismatch(expected, Path.of(actual)));
    }
}
