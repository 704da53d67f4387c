package com.video.effectsmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Eva {

    /**
     * Decodes the asset image at path; null when it cannot be read.
     */
    public static Bitmap getBitmapFromAsset(String path, Context context) {
        try (InputStream inputStream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
