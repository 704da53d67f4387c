/*
 * Robolectric tests with native graphics for the sticker/text editor and the template render.
 * Before each test, one-frame blue and red 540x960 PNGs are generated with ffmpeg and loaded into
 * the static photo_list. The editor test checks the saved pixels. The render tests build a
 * template folder with a three-second green background video, set the static folder and time
 * fields, start the rendering activity, and follow the render through a thread named "ffmpeg" and
 * the percent text. progressPercent calls durationToprogtess directly on sample log lines.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import org.robolectric.RobolectricTestRunner;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.utils.Eva;
import com.video.effectsmaker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {
    private File ext;
    private String p0;
    private String p1;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        p0 = ff("blue", ".png", "-frames:v", "1");
        p1 = ff("red", ".png", "-frames:v", "1");
        // photo_list is static and shared between tests, so it is cleared before the two photos
        // are added.
        MusicBitVideoPlayActivity.photo_list.clear();
        MusicBitVideoPlayActivity.photo_list.addAll(Arrays.asList(p0, p1));
    }

    private String ff(String color, String ext2, String... out) throws Exception {
        // Builds a lavfi solid-colour source of 540x960 lasting 3 s; the extra arguments pick a
        // single PNG frame or an encoded video.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "color=c=" + color + ":s=540x960:d=3"));
        args.addAll(Arrays.asList(out));
        return TestUtil.ffmpeg(new File(ext, color + ext2), args.toArray(new String[0])).getPath();
    }

    @Test
    public void stickerAndTextSaved() {
        MusicBitPhotoStickerTextActivity a = Robolectric.buildActivity(MusicBitPhotoStickerTextActivity.class).setup().get();
        a.rv_sticker.findViewHolderForAdapterPosition(1).itemView.performClick();
        a.et_text.setText("Hello");
        a.btn_done.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicBitVideoRenderingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("edit", next.getStringExtra("intentfrom"));
        List<String> saved = MusicBitVideoPlayActivity.photo_list;
        assertEquals(2, saved.size());
        Bitmap src = BitmapFactory.decodeFile(p0);
        Bitmap out = BitmapFactory.decodeFile(saved.get(0));
        // The first photo must be rewritten into the "MV Video Maker - Photo" folder, and the
        // second must still point to an existing file.
        assertEquals(new File(ext, "MV Video Maker - Photo"), new File(saved.get(0)).getParentFile());
        assertTrue(new File(saved.get(1)).exists());
        // sticker rect is (333,27)-(513,207) on a 540 wide photo; its centre is the sticker's centre
        Bitmap sticker = Eva.getBitmapFromAsset("stickers/" + a.selectedSticker.getFileName(), a);
        // (333 + 513) / 2 = 423 and (27 + 207) / 2 = 117, so the output pixel at (423, 117) is
        // compared with the sticker bitmap at (32, 32).
        assertEquals(sticker.getPixel(32, 32), out.getPixel(423, 117));
        assertNotEquals(src.getPixel(423, 117), out.getPixel(423, 117));
        // Counts changed pixels in rows 860 to 929 across the full width; more than 100 shows the
        // "Hello" text was drawn there.
        int changed = 0;
        for (int x = 0; x < 540; x++) {
            for (int y = 860; y < 930; y++) {
                changed += out.getPixel(x, y) != src.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > 100);
    }

    private MusicBitVideoRenderingActivity startRender() throws Exception {
        File dir = new File(ext, "Effects Maker/video_1");
        dir.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("system_log.json")) {
            Files.copy(in, new File(dir, "system_log.json").toPath());
        }
        // The 30 fps green clip is moved into the template folder as its background video.
        Files.move(new File(ff("green", ".mp4", "-r", "30", "-c:v", "libx264", "-pix_fmt", "yuv420p")).toPath(),
                new File(dir, "background_video.mp4").toPath());
        CreateMusicBitVideoActivity.full_folder_path = dir.getPath() + "/";
        MusicBitVideoPlayActivity.folder_path = dir.getPath();
        // convertMillieToHMmSs(3000) returns "00:03", so Utils.time becomes "03", the template
        // length in seconds.
        Utils.time = MusicBitVideoPlayActivity.convertMillieToHMmSs(3000).split(":")[1];

        return Robolectric.buildActivity(MusicBitVideoRenderingActivity.class,
                new Intent().putExtra("intentfrom", "skip")).setup().get();
    }

    private static boolean ffmpegRunning() {
        // The render shows up as a live thread named "ffmpeg", and the tests wait for it to start
        // and to stop.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ffmpeg"));
    }

    @Test
    public void failedRenderCloses() throws Exception {
        // Points the first slot at a file that does not exist, so the render must fail, show a
        // toast and finish.
        MusicBitVideoPlayActivity.photo_list.set(0, new File(ext, "gone.png").getPath());
        MusicBitVideoRenderingActivity a = startRender();
        TestUtil.await(a::isFinishing);
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStopsRender() throws Exception {
        MusicBitVideoRenderingActivity a = startRender();
        TestUtil.await(RenderTest::ffmpegRunning);
        a.onBackPressed();
        // Confirms the stop dialog; the render thread must then end, and no result screen may
        // start.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        TestUtil.await(() -> !ffmpegRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rendersTemplate() throws Exception {
        MusicBitVideoRenderingActivity a = startRender();
        List<Integer> shown = new ArrayList<>();
        a.tv_progress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) {
            }

            public void onTextChanged(CharSequence s, int st, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // Records each percent value shown, parsing text in the form "N %".
                shown.add(Integer.parseInt(s.toString().replace(" %", "")));
            }
        });
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        TestUtil.await(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicBitSavedVideoActivity.class.getName(), next.getComponent().getClassName());
        File video = new File(next.getStringExtra("videopath"));
        assertEquals(new File(ext, "Effects Maker/output"), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 1000);
        // each photo shows for its share of the 3 s template, in slot order: blue, then red
        String[] at = {"0.7", "2.2"};
        int[] want = {Color.BLUE, Color.RED};
        for (int i = 0; i < at.length; i++) {
            File frame = TestUtil.ffmpeg(new File(ext, "frame" + i + ".png"), "-ss", at[i], "-i", video.getPath(), "-frames:v", "1");
            int px = BitmapFactory.decodeFile(frame.getPath()).getPixel(270, 480);
            // Adds up the absolute channel differences at the frame centre (270, 480); under 40
            // allows for colour drift from encoding.
            int off = Math.abs(Color.red(px) - Color.red(want[i])) + Math.abs(Color.green(px) - Color.green(want[i]))
                    + Math.abs(Color.blue(px) - Color.blue(want[i]));
            assertTrue(at[i] + " s: " + Integer.toHexString(px), off < 40);
        }
        // Progress must update at least twice, reach 90 or more, and never go down.
        assertTrue(shown.toString(), shown.size() >= 2 && shown.get(shown.size() - 1) >= 90);
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1));
        }
        // A finished render empties the static photo list.
        assertTrue(MusicBitVideoPlayActivity.photo_list.isEmpty());
    }

    @Test
    public void progressPercent() {
        // The activity is only created, not set up, so no lifecycle step starts a render during
        // this test.
        MusicBitVideoRenderingActivity a = Robolectric.buildActivity(MusicBitVideoRenderingActivity.class).get();
        Utils.time = "181";
        // A line without time= gives 0 at first. After a line that does have one, such a line
        // repeats the last value, which is why "Stream mapping:" gives 50.
        assertEquals(0, a.durationToprogtess("Input #0, png_pipe"));
        // With a total of 181 s, 90.5 s gives 50 after truncation.
        assertEquals(50, a.durationToprogtess("frame= 9 time=00:01:30.50 bitrate=N/A"));
        assertEquals(50, a.durationToprogtess("Stream mapping:"));
        // Of the two times on this line, 03:00 is the one used: 180 / 181 truncates to 99, while 1
        // s would give 0.
        assertEquals(99, a.durationToprogtess("time=00:00:01.00 x time=00:03:00.00"));
        Utils.time = "7200";
        // With a total of 7200 s, one hour (3600 s) gives 50, which shows the hours field is read.
        assertEquals(50, a.durationToprogtess("time=01:00:00.00"));
    }
}
