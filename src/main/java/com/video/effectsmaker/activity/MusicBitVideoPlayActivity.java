/*
 * Shows a template preview video and a horizontal row of image slots, then collects pictures for
 * those slots. onCreate reads the template folder from the launching intent and adds one empty
 * slot to photo_list for each entry in the "images" array of any file there whose name contains
 * "system_log". It also reads the background video's duration into Utils.time. A slot is filled in
 * two steps: a SELECT_IMAGE or 123 result decodes the picture into galleryImag and starts
 * MusicBitPhotoCropActivity, and the CROP_IMAGE result then writes the cropped path into that
 * slot. photo_list, galleryImag, folder_path, photo_path and videothumbpath are public static
 * fields, so they outlive this activity instance.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.ImageListAdapter;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.utils.AdjustBitmap;
import com.video.effectsmaker.utils.ConfigHelper;
import com.video.effectsmaker.utils.FileUtils;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicBitVideoPlayActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell picker results
     * from crop results.
     */
    private static final int SELECT_IMAGE = 678;
    private static final int CROP_IMAGE = 456;
    /**
     * Holds one entry per template image, in slot order; an empty string marks a slot with no
     * picture yet.
     */
    public static ArrayList<String> photo_list = new ArrayList<>();
    public static String videothumbpath;
    DisplayMetrics metrics;
    int screenheight;
    int screenwidth;
    public static Bitmap galleryImag;
    RelativeLayout btn_back;
    ConfigHelper configHelper;
    /**
     * Gets one empty entry per unit of configHelper.getPlaceholderCount() when the template
     * folder exists.
     */
    public ArrayList<String> placeholders = new ArrayList<>();
    ImageView img_back;
    LinearLayout btn_export;
    LinearLayout layout_video;
    LinearLayout layout_recyclerview;
    CustomTextView txt_export;
    RecyclerView rcv_images;
    ImageListAdapter adapter;
    JSONObject json_obj;
    int position;
    int galleryPosition;
    public static String folder_path;
    public static String photo_path;
    File videoFolder;
    VideoView videoview;
    String videoUri = "";

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.musicbitvideoplay_activity);
            // Clears the static state first, because it survives from an earlier instance of this
            // activity.
            photo_list.clear();
            videothumbpath = null;
            // Keeps the display awake while the preview plays, and hides the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layout_video = (LinearLayout) findViewById(R.id.layout_video);
            metrics = this.getResources().getDisplayMetrics();
            screenheight = metrics.heightPixels;
            screenwidth = metrics.widthPixels;
            txt_export = (CustomTextView) findViewById(R.id.txt_export);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animblink);
            txt_export.setAnimation(anim);

            layout_recyclerview = (LinearLayout) findViewById(R.id.layout_recyclerview);
            btn_back = (RelativeLayout) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            rcv_images = (RecyclerView) findViewById(R.id.rcv_image);
            img_back = (ImageView) findViewById(R.id.img_back);
            btn_export = (LinearLayout) findViewById(R.id.btn_export);
            videoview = (VideoView) findViewById(R.id.videoview);
            position = getIntent().getExtras().getInt("position1");
            videothumbpath = getIntent().getExtras().getString("videothumbpath");
            // Built from thirteen fixed strings; only its video URI and placeholder count are used
            // here.
            configHelper = new ConfigHelper("{pythoncomplex}",
                    "{pythonmerge}",
                    "{pythono}",
                    "{pythonz}",
                    "{pythonf}",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0");
            // Stored in videoUri and only logged in this class.
            videoUri = configHelper.getVideoUri();
            Log.e("vvideo", "" + videoUri);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("position1");
                folder_path = extras.getString("folder_path1");
                Log.e("folder_path", "" + folder_path);
                // A missing folder path leaves videoFolder null, and the exists check below is
                // skipped.
                videoFolder = folder_path != null ? new File(folder_path) : null;
                if (folder_path != null && videoFolder.exists()) {
                    File[] files = videoFolder.listFiles();
                    for (File srcFile : files) {
                        // Every matching file appends its own set of slots and rebuilds the
                        // adapter, so two matching files give two sets of slots.
                        if (srcFile.getName().contains("system_log")) {
                            try {
                                // The file's text is parsed as JSON; a parse
                                // error or a missing "images" key is printed and that file is
                                // skipped.
                                json_obj = new JSONObject(FileUtils.readText(srcFile.getAbsolutePath()));
                                JSONArray json_array_video_images = json_obj.getJSONArray("images");
                                // One empty slot per image the template expects
                                for (int i = 0; i < json_array_video_images.length(); i++) {
                                    photo_list.add("");
                                }
                                // The adapter gets the static photo_list itself, so later changes
                                // to the list reach it.
                                adapter = new ImageListAdapter(MusicBitVideoPlayActivity.this, photo_list);
                                rcv_images.setLayoutManager(new LinearLayoutManager(MusicBitVideoPlayActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                rcv_images.setAdapter(adapter);

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    for (int i = 0; i < configHelper.getPlaceholderCount(); i++) {
                        placeholders.add("");
                    }
                }
            }
            // The view starts even when no thumbnail path was given; it just has no source in that
            // case.
            if (videothumbpath != null)
            videoview.setVideoPath(videothumbpath);
            videoview.start();

            File file;
            if (CreateMusicBitVideoActivity.full_folder_path == null){
                file = new File(folder_path, "background_video.mp4");
            }else {
                file = new File(CreateMusicBitVideoActivity.full_folder_path+"background_video.mp4");
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Uri path;
            // On API 23 and later the file is opened through a FileProvider URI, whose authority
            // is the package name plus ".provider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                path = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            } else {
                path = Uri.fromFile(file);
            }
            Log.d("just_check",""+path);
            retriever.setDataSource(getApplicationContext(), path);
            // The duration comes back as a millisecond string; Long.parseLong throws if it is
            // missing, and the outer catch rethrows it.
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMillisec = Long.parseLong(time);
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For a clip under an hour, index 1 is the seconds: 75500 ms gives "01:15", so
            // Utils.time becomes "15". An hour or longer makes index 1 the minutes.
            Utils.time = convertMillieToHMmSs(timeInMillisec).split(":")[1];

            btn_export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The export button starts MusicBitPhotoEditActivity with no extras and
                    // finishes this activity.
                    Intent intent_launch = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoEditActivity.class);
                    Log.e("fol", "" + folder_path);
                    startActivity(intent_launch);
                    finish();
                }
            });
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Uses integer division, so fractions of a second are dropped. Example: 3725000 ms gives 3725
     * s, then 5 s, 2 min and 1 h, so the result is "01:02:05". With zero hours the hour field is
     * left out. Hours wrap at 24.
     */
    public static String convertMillieToHMmSs(long millie) {
        long seconds = (millie / 1000);
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        switch (requestCode) {
            case CROP_IMAGE:
                // A cancelled crop leaves the slot unchanged.
                if (resultCode == RESULT_OK) {
                    videoview.start();
                    String cropImagePath = data.getStringExtra("crop_image");
                    int cropPosition = data.getIntExtra("position", 0);
                    // Removing and then inserting at the same index replaces the slot and keeps
                    // the list size. The index falls back to 0 when the extra is absent, and an
                    // index past the end throws.
                    photo_list.remove(cropPosition);
                    photo_list.add(cropPosition, cropImagePath);
                    // A new adapter and layout manager are attached instead of updating the old
                    // adapter.
                    adapter = new ImageListAdapter(this, photo_list);
                    rcv_images.setLayoutManager(new LinearLayoutManager(
                            this,LinearLayoutManager.HORIZONTAL, false));
                    rcv_images.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                return;
            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {

                    videoview.start();
                    String imagePath = data.getStringExtra("image_path");
                    int position = data.getIntExtra("position", 0);
                    int rotateValue = getCameraPhotoOrientation(MusicBitVideoPlayActivity.this, imagePath);
                    System.gc();
                    // Decodes the picture through AdjustBitmap.decodeFile with the screen
                    // dimensions, then turns it upright using its EXIF rotation. The result is
                    // kept in the static galleryImag.
                    galleryImag = rotate(AdjustBitmap.decodeFile(new File(imagePath), screenwidth, screenheight), rotateValue);
                    Intent intent_cropactivity = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoCropActivity.class);
                    // Passes the source path and slot position to the crop screen, which can
                    // return the position with the CROP_IMAGE result.
                    intent_cropactivity.putExtra("image_path", imagePath);
                    intent_cropactivity.putExtra("position", position);
                    startActivityForResult(intent_cropactivity, CROP_IMAGE);
                }
                return;
                // Result of goToGallery's GET_CONTENT request: the returned URI is resolved to a
                // file path through Utils.getRealPath, and the crop screen gets the tapped slot.
                case 123:
                if (resultCode == RESULT_OK && data.getData() != null && (uri = data.getData()) != null) {
                    photo_path = Utils.getRealPath(MusicBitVideoPlayActivity.this, uri);


                    int rotateValue = getCameraPhotoOrientation(MusicBitVideoPlayActivity.this, photo_path);
                    System.gc();
                    galleryImag = rotate(AdjustBitmap.decodeFile(new File(photo_path), screenwidth, screenheight), rotateValue);
                    Intent intent_cropactivity = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoCropActivity.class);
                    intent_cropactivity.putExtra("position", galleryPosition);
                    startActivityForResult(intent_cropactivity, CROP_IMAGE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Rotates about the origin and lets createBitmap fit the output bounds, so 90 or 270 degrees
     * swaps width and height. Passing true turns on bilinear filtering.
     */
    public static Bitmap rotate(Bitmap source, int rotate) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(rotate);
        // Rotating Bitmap
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
    }

    /**
     * Maps only the three pure rotation EXIF values to degrees. Any other orientation, including
     * the mirrored ones, gives 0, and so does an EXIF read error, which is caught and printed. The
     * context parameter is not used.
     */
    public int getCameraPhotoOrientation(Context context, String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    public void onBackPressed() {
        // The activity is closed before the cleanup below runs.
        super.onBackPressed();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the stored "path" preference. If the key is absent, the fallback string goes
        // through the same trimming and exists check as a real path.
        String restoredText = sharedPreferences.getString("path", "defaultStringIfNothingFound");
        if (restoredText != null) {
            String path1 = removeLastChar(restoredText);
            File file = new File(path1);
            if (file.exists()) {
                deleteRecursive(file);
            }
        }
        finish();
    }


    /**
     * Drops the final character of the path. The string must not be empty, or substring throws.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);

    }

    /**
     * Opens any app that can return an image; the result arrives under request code 123, and the
     * slot index i is kept for the crop screen.
     */
    public void goToGallery(int i) {
        galleryPosition = i;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 123);
    }

    /**
     * Walks depth first and deletes each directory's children before the directory itself, because
     * File.delete does not remove a directory that still has entries.
     */
    public void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursive(child);
                }
            }
            file.delete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses the preview if it is playing when the activity comes back to the foreground.
        if (videoview != null && videoview.isPlaying()) {
            videoview.pause();
        }
    }
}
