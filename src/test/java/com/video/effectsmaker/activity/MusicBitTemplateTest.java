package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.StubServer;
import com.video.effectsmaker.TestUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicBitTemplateTest {
    static final String BASE = "https://videostatus.example/files/templates/mbit_templates/";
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
        assertEquals(BASE + "sunset_waves.mp4", CreateMusicBitVideoActivity.selectedItemmvideo.get(0).getStrpath());
        assertEquals(BASE + "thumbs/sunset_waves.png", CreateMusicBitVideoActivity.selectedItemsThumb.get(0).getStrpath());
        assertEquals(BASE + "thumbvideo/sunset_waves.mp4", CreateMusicBitVideoActivity.selectedItemsThumbVideo.get(0).getStrpath());
        assertEquals(BASE + "blend/party_lights.png", CreateMusicBitVideoActivity.selectedItemjson.get(1).getStrpath());
        assertEquals(2, list.list.getAdapter().getItemCount());
    }

    @Test
    public void download() throws Exception {
        TestUtil.await(() -> list.list.findViewHolderForAdapterPosition(0) != null);
        list.list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_imagethumb).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, started.getIntExtra("position", -1));

        MusicBitVideoDownloadActivity dl = Robolectric.buildActivity(MusicBitVideoDownloadActivity.class, started).setup().get();
        TestUtil.await(dl::isFinishing);
        Intent play = shadowOf(dl).getNextStartedActivity();
        String folder = CreateMusicBitVideoActivity.TARGET_BASE_PATH + "video_0";
        assertEquals(MusicBitVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(folder, play.getStringExtra("folder_path1"));
        assertEquals(folder + "/sunset_waves.mp4", play.getStringExtra("videothumbpath"));
        assertSame(SERVED.resolve("sunset_waves.mp4"), folder + "/background_video.mp4");
        assertSame(SERVED.resolve("thumbvideo/sunset_waves.mp4"), folder + "/sunset_waves.mp4");
        assertSame(SERVED.resolve("blend/sunset_waves.png"), folder + "/sunset_waves.png");
        assertSame(Path.of("src/main/assets/system_log.json"), folder + "/system_log.json");
    }

    static void assertSame(Path expected, String actual) throws Exception {
        assertTrue(actual, new File(actual).isFile());
        assertEquals(actual, -1, Files.mismatch(expected, Path.of(actual)));
    }
}
