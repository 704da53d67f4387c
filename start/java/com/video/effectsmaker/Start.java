/*
 * Launches MainActivity under Robolectric with native graphics on a 360 by 640 dp mdpi screen and
 * writes its first screen to target/start/home.png. StubServer.start() runs and the Media provider
 * is registered before the activity is built, so both are ready when it starts. Any permission it
 * asks for is then granted and answered, and the main looper is idled before the decor view is
 * drawn into a bitmap.
 */
package com.video.effectsmaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.video.effectsmaker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its host would (not a test): MainActivity with the stand-in server, then saves the screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    /** The device's media store: lists the image files in the pictures folder. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows are rebuilt on every query from the folder's current files; projection,
            // selection, args and sortOrder are ignored, so every caller gets these five columns
            // for every file.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_id", "bucket_display_name", "bucket_id", "datetaken"});
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // listFiles gives null when the folder is missing, and the loop's null check then
            // yields an empty cursor.
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Ids count from 1 by index, so the third file gets 3; all rows share one bucket
                // id, the hash of the lower-cased folder path.
                cursor.addRow(new Object[]{files[i].getPath(), i + 1, dir.getName(), String.valueOf(dir.getPath().toLowerCase().hashCode()), files[i].lastModified()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Registered before the activity is built so that queries it makes to authority "media"
        // while starting reach Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records a permission request but never answers it, so the grant and the
        // callback are made here; null means nothing was asked.
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png").getAbsoluteFile();
        // mkdirs lets the first run write even where target/start does not yet exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png);
    }
}
