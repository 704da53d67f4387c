package com.video.effectsmaker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class Utils {

    /** The last cropped picture. */
    public static Bitmap cropImg;
    /** Path of the blend image of the chosen template. */
    public static String blend_path;
    /** Length of the template's background video, in seconds, as text. */
    public static String time;

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnectingToInternet(context);
    }

    public static int dpToPx(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The video's width from its metadata, or 0 when it cannot be read.
     */
    public static int getVideoWidth(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.release();
            return width == null ? 0 : Integer.parseInt(width);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Folder of the extracted effects and the watermark, ending in "/". */
    public static String getDataDirectoryPath(Context context) {
        return makeDirectory(new File(context.getFilesDir(), "data"));
    }

    /** Folder the effect archives are downloaded to, ending in "/". */
    public static String getDownloadDirectoryPath(Context context) {
        return makeDirectory(new File(context.getFilesDir(), "download"));
    }

    /** Public folder of the saved videos, ending in "/". */
    public static String getExternalDirectoryPath(Context context) {
        return makeDirectory(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                context.getString(R.string.app_name)));
    }

    /** A new file path in the saved videos folder. */
    public static String getExternalOutputFileName(Context context) {
        return getExternalDirectoryPath(context) + "Video_" + System.currentTimeMillis() + ".mp4";
    }

    private static String makeDirectory(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath() + File.separator;
    }

    public static void copyFile(String source, String destination) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void broadcastForFileSave(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * The file name of path without its folders and extension: "effects/rain.zip" gives "rain".
     */
    public static String getFileNameFromPath(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file path of a picked image: the path of a file: uri, or the _data column of a
     * content: uri (null when there is none).
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
