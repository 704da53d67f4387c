/*
 * Robolectric tests for the export screen and the saved-video list. Before each test a one-second
 * blue H.264 clip is generated with ffmpeg, and tests copy it into the app's directories as their
 * input. The export tests check the save-before-leaving dialog, copying to the external directory,
 * and what happens when the temp file is missing. The list test follows the chain from saved list
 * to preview to delete and back by hand: it captures each started intent, builds the next activity
 * from it, and feeds the result back with receiveResult.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.utils.StringUtils;
import com.video.effectsmaker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MagicalExportTest {
    Application app;
    File clip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Encodes a 540x960, one-second solid colour clip with libx264 in yuv420p, which gives the
        // tests a real MP4 to copy and compare.
        clip = TestUtil.ffmpeg(new File(app.getCacheDir(), "clip.mp4"),
                "-f", "lavfi", "-i", "color=c=blue:s=540x960:d=1", "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    @Test
    public void saveAndBack() throws Exception {
        // The export screen gets this path as the unsaved render, so the test creates it first
        // with the clip's bytes.
        File temp = new File(Utils.getDataDirectoryPath(app), "Magical_1.mp4");
        Utils.copyFile(clip.getPath(), temp.getPath());
        ExportMagicalVideoActivity a = Robolectric.buildActivity(ExportMagicalVideoActivity.class, new Intent(app, ExportMagicalVideoActivity.class)
                .putExtra(StringUtils.EFFECT, Parcels.wrap(MagicalEditorTest.effect()))
                .putExtra(StringUtils.SAVED_FILE_PATH, temp.getPath())).setup().get();

        // Back before saving must offer the save dialog; the test checks it is the activity's own
        // saveVideoDialog and then dismisses it.
        a.findViewById(R.id.btn_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertSame(a.saveVideoDialog, ask);
        assertTrue(ask.isShowing());
        ask.dismiss();

        a.findViewById(R.id.iv_download).performClick();
        // Exactly one file must land in the external directory with the clip's bytes, and the temp
        // file must be gone.
        File[] saved = new File(Utils.getExternalDirectoryPath(app)).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertFalse(temp.exists());

        // Once the video is saved, back skips the dialog and goes straight to
        // CreateMagicalVideoActivity.
        a.findViewById(R.id.btn_back).performClick();
        assertFalse(ask.isShowing());
        assertEquals(CreateMagicalVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedCopyIsNotSaved() {
        // This temp file is never created, so the copy that download starts has no source and must
        // fail.
        File temp = new File(Utils.getDataDirectoryPath(app), "Magical_2.mp4");
        ExportMagicalVideoActivity a = Robolectric.buildActivity(ExportMagicalVideoActivity.class, new Intent(app, ExportMagicalVideoActivity.class)
                .putExtra(StringUtils.EFFECT, Parcels.wrap(MagicalEditorTest.effect()))
                .putExtra(StringUtils.SAVED_FILE_PATH, temp.getPath())).setup().get();
        a.findViewById(R.id.iv_download).performClick();
        assertFalse(a.isVideoSaved);
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Video Saved"));
    }

    @Test
    public void savedListPreviewDelete() throws Exception {
        String dir = Utils.getExternalDirectoryPath(app);
        Utils.copyFile(clip.getPath(), dir + "Video_1.mp4");
        // Video_2 has 1025 bytes and Video_3 has 1024, so the list must accept the first and
        // reject the second. The 2048-byte notes.txt must be left out because it is not an MP4.
        Files.write(new File(dir, "Video_2.mp4").toPath(), new byte[1025]);
        Files.write(new File(dir, "Video_3.mp4").toPath(), new byte[1024]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[2048]);
        SavedVideoActivity s = Robolectric.buildActivity(SavedVideoActivity.class).setup().get();
        // The comparison uses sets because the test does not depend on the order of the list.
        assertEquals(new HashSet<>(Arrays.asList(dir + "Video_1.mp4", dir + "Video_2.mp4")), new HashSet<>(s.downloadedVideos));

        String first = s.downloadedVideos.get(0);
        ((RecyclerView) s.findViewById(R.id.rv_video_list)).getChildAt(0).findViewById(R.id.iv_theme_image).performClick();
        // The preview is started for a result under DELETED_VIDEO and carries the path of the
        // tapped video.
        ShadowActivity.IntentForResult preview = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(SavedVideoActivity.DELETED_VIDEO, preview.requestCode);
        assertEquals(first, preview.intent.getStringExtra(StringUtils.SAVED_FILE_PATH));
        PreviewVideoActivity p = Robolectric.buildActivity(PreviewVideoActivity.class, preview.intent).setup().get();
        p.findViewById(R.id.cv_delete).performClick();
        // Confirms the delete in the dialog; the preview then finishes with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // Hands the preview's result back to the list. After that the file must be gone and the
        // adapter must have dropped its entry, leaving one.
        shadowOf(s).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertFalse(new File(first).exists());
        assertEquals(1, s.downloadVideoAdapter.getItemCount());
        assertFalse(s.downloadVideoAdapter.videosList.contains(first));
    }
}
