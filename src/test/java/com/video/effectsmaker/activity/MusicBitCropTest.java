/*
 * Robolectric tests for the photo crop screen, with native graphics so that real pixels can be
 * checked. The setup hands the screen an 800x600 photo through the static galleryImag field: its
 * left half is red and its right half is blue. One test rotates and crops that photo and checks
 * the saved file's aspect ratio and colours. The other calls bitmapResize1 directly against set
 * view sizes to check how a bitmap is scaled to fit.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicBitCropTest {
    MusicBitPhotoCropActivity crop;

    @Before
    public void setUp() {
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Columns 400 to 799 are painted blue, so after a quarter turn the colours fill the top
        // and bottom halves and show which way the image turned.
        for (int x = 400; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The crop screen reads its source image from this static field rather than from the
        // intent.
        MusicBitVideoPlayActivity.galleryImag = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicBitPhotoCropActivity.class).putExtra("position", 1);
        crop = Robolectric.buildActivity(MusicBitPhotoCropActivity.class, intent).setup().get();
    }

    @Test
    public void rotateAndCrop() throws Exception {
        // Advances the main looper 500 ms so that any delayed layout or loading step finishes
        // before the buttons are pressed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        crop.btn_rotate.performClick();
        crop.btn_crop.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(1, result.getIntExtra("position", -1));
        Bitmap out;
        try (FileInputStream in = new FileInputStream(result.getStringExtra("crop_image"))) {
            out = BitmapFactory.decodeStream(in);
        }
        // The cropped frame must be 9:16, within 0.02.
        assertEquals(9 / 16f, out.getWidth() / (float) out.getHeight(), 0.02f);
        // Blue near the top and red near the bottom show that the turn moved the right half to the
        // top.
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() / 2, 2));
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() - 3));
    }

    @Test
    public void fitsView() {
        crop.crop_image_view.layout(0, 0, 720, 1280);
        // A 1000x500 bitmap in a 720x1280 view is limited by width: 720 / 1000 = 0.72, and 500 x
        // 0.72 = 360.
        assertSize(720, 360, 1000, 500);
        // A 500x1000 bitmap is limited by height: 1280 / 1000 = 1.28, which gives 640x1280.
        assertSize(640, 1280, 500, 1000);
        // A 600x800 bitmap is scaled up by 720 / 600 = 1.2 to 720x960, so smaller images are
        // enlarged as well.
        assertSize(720, 960, 600, 800);
        crop.crop_image_view.layout(0, 0, 1000, 300);
        // In a 1000x300 view, height limits the scale: 300 / 500 = 0.6, so 1000x500 becomes
        // 600x300.
        assertSize(600, 300, 1000, 500);
    }

    void assertSize(int width, int height, int srcWidth, int srcHeight) {
        Bitmap fitted = crop.bitmapResize1(Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888));
        // Both sizes are compared as a single "WxH" string, so a failure shows width and height
        // together.
        assertEquals(width + "x" + height, fitted.getWidth() + "x" + fitted.getHeight());
    }
}
