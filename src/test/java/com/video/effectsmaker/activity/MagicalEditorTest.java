/*
 * End-to-end test of the effect editor. ffmpeg generates the effect's video, a tone and three
 * PNGs; photos are picked by answering GET_CONTENT requests, one photo is replaced, and music is
 * chosen through a simulated picker result. The test then renders the video and checks the
 * exported file with ffprobe, so ffmpeg and ffprobe must be on the PATH.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.modalclass.AudioClass;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.utils.StringUtils;
import com.video.effectsmaker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagicalEditorTest {

    static EffectClass effect() {
        // The effect video is written under the data directory in a folder named ocean_wave, the
        // last segment of asset_name, and the expected output width matches width 540.
        return new Gson().fromJson("{\"name\":\"Ocean Wave\",\"asset_name\":\"effects/ocean_wave\",\"width\":540}", EffectClass.class);
    }

    /**
     * Consumes the next for-result request, checks that it is GET_CONTENT, answers it with a file
     * URI, and idles the main looper so the result is handled before the caller continues.
     */
    private static void pick(ShadowActivity sa, File png) {
        Intent request = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        sa.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosMusicRenderExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File effectVideo = TestUtil.ffmpeg(new File(Utils.getDataDirectoryPath(app) + "ocean_wave", "output.mp4"),
                "-f", "lavfi", "-i", "color=c=red:s=540x960:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        // The retriever reports 2000 ms for the effect, which the editor passes to the music
        // picker as DURATION 2.
        ShadowMediaMetadataRetriever.addMetadata(effectVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        File tone = TestUtil.ffmpeg(new File(app.getCacheDir(), "tone.m4a"), "-f", "lavfi", "-i", "sine=d=5", "-c:a", "aac");
        File[] png = new File[3];
        for (int i = 0; i < 3; i++) {
            // Each PNG is 400x300 with its own colour, built from the index: i=0 gives 0x3080c0.
            png[i] = TestUtil.ffmpeg(new File(app.getCacheDir(), i + ".png"), "-f", "lavfi", "-i", "color=c=0x" + (i + 3) + "080c0:s=400x300", "-frames:v", "1");
        }
        EditMagicalVideoActivity a = Robolectric.buildActivity(EditMagicalVideoActivity.class,
                new Intent(app, EditMagicalVideoActivity.class).putExtra(StringUtils.EFFECT, Parcels.wrap(effect()))).setup().get();
        ShadowActivity sa = shadowOf(a);

        // With no photos, create shows a toast and starts nothing.
        a.findViewById(R.id.btn_create).performClick();
        assertEquals("Add at least one photo", ShadowToast.getTextOfLatestToast());
        assertNull(sa.getNextStartedActivity());

        a.findViewById(R.id.btn_addphoto).performClick();
        pick(sa, png[0]);
        a.findViewById(R.id.btn_addphoto).performClick();
        pick(sa, png[1]);
        RecyclerView rv = a.findViewById(R.id.rv_images);
        assertEquals(2, rv.getChildCount());
        // Tapping the first thumbnail picks again for that slot, so png[2] replaces png[0] and the
        // order of the list is kept.
        rv.getChildAt(0).findViewById(R.id.iv_selected).performClick();
        pick(sa, png[2]);
        assertEquals(Arrays.asList(png[2].getPath(), png[1].getPath()), a.imageList);

        a.findViewById(R.id.btn_music).performClick();
        Intent music = sa.getNextStartedActivityForResult().intent;
        assertEquals(MagicalAudioListActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(2, music.getIntExtra("DURATION", 0));
        // Simulates the picker's answer: a start time of "1" and the tone track, whose name then
        // shows on the music label.
        sa.receiveResult(music, Activity.RESULT_OK, new Intent().putExtra(EditMagicalVideoActivity.START_TIME, "1")
                .putExtra(EditMagicalVideoActivity.AUDIO_PATH, Parcels.wrap(new AudioClass("tone", tone.getPath(), 5000, null, "test"))));
        assertEquals("tone", ((TextView) a.findViewById(R.id.tv_music)).getText().toString());

        a.findViewById(R.id.btn_create).performClick();
        // Rendering runs off the main thread, so the test polls until the editor finishes itself.
        TestUtil.await(a::isFinishing);
        Intent export = sa.getNextStartedActivity();
        assertEquals(ExportMagicalVideoActivity.class.getName(), export.getComponent().getClassName());
        // The CSV lines are the video stream (codec type, width, height), then the audio stream,
        // whose empty width and height leave commas that are stripped, then the duration. The 2 s
        // duration follows the effect video, not the 5 s tone.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "csv=p=0", export.getStringExtra(StringUtils.SAVED_FILE_PATH)).start();
        String[] streams = new String(probe.getInputStream().readAllBytes()).trim().split("\n");
        assertEquals("video,540,960", streams[0]);
        assertEquals("audio", streams[1].replace(",", ""));
        assertEquals(2.0, Double.parseDouble(streams[2]), 0.1);
        assertEquals("100 %", ((TextView) a.findViewById(R.id.tv_progress)).getText().toString());
    }
}
