/*
 * Turns the user's photos and an optional music track into a video laid over a downloaded effect.
 * onCreate reads the effect from the intent and measures its extracted output.mp4. The add-photo
 * button, adapter taps and the music screen fill imageList and audioClass through
 * onActivityResult. The create button builds one FFmpeg command in createVideo and runs it in
 * executeCommand, whose callbacks show progress and then open the export screen. durationMs, set
 * once in onCreate, fixes each photo's time, the length sent to the music screen and the progress
 * percentage.
 */
package com.video.effectsmaker.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.ImageSelectionAdapter;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.modalclass.AudioClass;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.BaseActivity;
import com.video.effectsmaker.utils.StringUtils;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.parceler.Parcels;

/**
 * Collects photos and optional music, then renders them as a slideshow screen-blended with the
 * effect's output.mp4.
 */
public class EditMagicalVideoActivity extends BaseActivity {
    public static final String START_TIME = "START_TIME";
    public static final String AUDIO_PATH = "AUDIO_PATH";
    /**
     * Request codes that tell gallery results from music results in onActivityResult.
     */
    private static final int SELECT_IMAGE = 201;
    private static final int SELECT_AUDIO = 202;

    EffectClass effectClass;
    File effectVideo;
    /**
     * Length of the effect video in milliseconds; createVideo and the progress callback both
     * divide by it.
     */
    long durationMs;
    ArrayList<String> imageList = new ArrayList<>();
    /**
     * -1 means the next picked image is appended; an index means it replaces that entry of
     * imageList.
     */
    int replacePosition = -1;
    ImageSelectionAdapter imageSelectionAdapter;
    AudioClass audioClass;
    /**
     * Kept as text because it goes straight to FFmpeg's -ss; "0" starts the music at its
     * beginning.
     */
    String startTime = "0";
    String outputPath;
    RelativeLayout rl_progress;
    CustomTextView tv_progress;
    CustomTextView tv_music;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editmagicalvideo_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout admobBanner = findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, admobBanner);

        effectClass = Parcels.unwrap(getIntent().getParcelableExtra(StringUtils.EFFECT));
        // The effect's frames are read from the data folder plus the asset name without folders or
        // extension, so "effects/rain.zip" gives .../data/rain/output.mp4.
        effectVideo = new File(Utils.getDataDirectoryPath(this) + Utils.getFileNameFromPath(effectClass.getAsset_name()), "output.mp4");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(effectVideo.getAbsolutePath());
        durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        rl_progress = findViewById(R.id.rl_progress);
        tv_progress = findViewById(R.id.tv_progress);
        tv_music = findViewById(R.id.tv_music);
        RecyclerView rv_images = findViewById(R.id.rv_images);
        rv_images.setLayoutManager(new GridLayoutManager(this, 3));
        imageSelectionAdapter = new ImageSelectionAdapter(this);
        rv_images.setAdapter(imageSelectionAdapter);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_addphoto).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset here so that a pick made after tapping an existing photo does not keep
                // replacing that photo.
                replacePosition = -1;
                openGallery();
            }
        });
        findViewById(R.id.btn_music).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EditMagicalVideoActivity.this, MagicalAudioListActivity.class);
                // The music screen gets the length in whole seconds, rounded up: 15200 ms gives
                // 16.
                intent.putExtra("DURATION", (int) Math.ceil(durationMs / 1000.0));
                startActivityForResult(intent, SELECT_AUDIO);
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // createVideo splits the length by the photo count and concatenates that many
                // inputs, so an empty list is stopped here.
                if (imageList.isEmpty()) {
                    Toast.makeText(EditMagicalVideoActivity.this, "Add at least one photo", Toast.LENGTH_LONG).show();
                } else {
                    createVideo();
                }
            }
        });
    }

    /**
     * Called with a position in imageList; the next picked image replaces the photo at that
     * position.
     */
    public void clickedOnImageSelectionAdapter(int position) {
        replacePosition = position;
        openGallery();
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves every field unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == SELECT_IMAGE && data.getData() != null) {
            String path = Utils.getRealPath(this, data.getData());
            if (replacePosition >= 0) {
                imageList.set(replacePosition, path);
            } else {
                imageList.add(path);
            }
            // The adapter is handed the whole list again after each add or replace.
            imageSelectionAdapter.setImages(imageList);
        } else if (requestCode == SELECT_AUDIO) {
            // The music screen returns the start as text and the track wrapped by Parceler.
            startTime = data.getStringExtra(START_TIME);
            audioClass = Parcels.unwrap(data.getParcelableExtra(AUDIO_PATH));
            tv_music.setText(audioClass.getAudioName());
        }
    }

    /**
     * Each photo is shown for an equal share of the effect's length, fitted into the effect's
     * frame, then blended with output.mp4 in screen mode; the music, if any, starts at startTime.
     */
    public void createVideo() {
        // A width of 540 means a portrait frame; any other width is treated as landscape.
        String size = effectClass.getWidth() == 540 ? "540:960" : "960:540";
        int count = imageList.size();
        outputPath = new File(Utils.getDataDirectoryPath(this), "Magical_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        ArrayList<String> cmd = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each photo is a looped still lasting an equal share of the effect: 15000 ms and 3
            // photos give -t 5.0 each.
            cmd.addAll(Arrays.asList("-loop", "1", "-t", String.valueOf(durationMs / 1000f / count), "-i", imageList.get(i)));
            // Scales each photo to fit inside the frame while keeping its aspect ratio, centres it
            // on padding (negative pad offsets centre in FFmpeg), fixes 25 fps and converts it to
            // planar RGB.
            filter.append("[").append(i).append(":v]scale=").append(size).append(":force_original_aspect_ratio=decrease,pad=")
                    .append(size).append(":-1:-1,setsar=1,fps=25,format=gbrp[v").append(i).append("];");
        }
        // The labels v0, v1, … are fed to concat in list order, so the photos play in the order
        // they were added.
        for (int i = 0; i < count; i++) {
            filter.append("[v").append(i).append("]");
        }
        // The effect is input number count because the photos take 0 to count-1; with 2 photos it
        // is [2:v]. The screen blend works on RGB channels and stops with the shorter stream;
        // yuv420p suits libx264.
        filter.append("concat=n=").append(count).append("[s];[").append(count).append(":v]scale=").append(size)
                .append(",setsar=1,format=gbrp[e];[s][e]blend=all_mode=screen:shortest=1,format=yuv420p[out]");
        // Added after every photo so the input numbering used in the filter stays correct.
        cmd.addAll(Arrays.asList("-i", effectVideo.getAbsolutePath()));
        if (audioClass != null) {
            // Placed before its -i, -ss seeks within the music input only.
            cmd.addAll(Arrays.asList("-ss", startTime, "-i", audioClass.getAudioPath()));
        }
        cmd.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[out]"));
        if (audioClass != null) {
            // The music is input count+1, just after the effect video.
            cmd.addAll(Arrays.asList("-map", (count + 1) + ":a"));
        }
        // The final -t cuts the output to the effect's length even when the music is longer.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-t", String.valueOf(durationMs / 1000f), outputPath));
        executeCommand(cmd.toArray(new String[0]));
    }

    public void executeCommand(String[] command) {
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                public void onStart() {
                    tv_progress.setText("0 %");
                    rl_progress.setVisibility(View.VISIBLE);
                }

                public void onProgress(String message) {
                    // Pulls FFmpeg's time=HH:MM:SS.ss from each progress line.
                    Matcher m = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)").matcher(message);
                    while (m.find()) {
                        float sec = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3));
                        // Seconds are turned into milliseconds and then a percentage:
                        // time=00:00:03.00 with durationMs 15000 gives 3*100000/15000 = 20 %; the
                        // value is capped at 100.
                        tv_progress.setText(Math.min(100, (int) (sec * 100000 / durationMs)) + " %");
                    }
                }

                public void onSuccess(String message) {
                    // The export screen gets the effect and the new file; finish removes this
                    // screen from the back stack.
                    Intent intent = new Intent(EditMagicalVideoActivity.this, ExportMagicalVideoActivity.class);
                    intent.putExtra(StringUtils.EFFECT, Parcels.wrap(effectClass));
                    intent.putExtra(StringUtils.SAVED_FILE_PATH, outputPath);
                    startActivity(intent);
                    finish();
                }

                public void onFailure(String message) {
                    // The overlay is hidden and imageList is kept, so the user can press create
                    // again.
                    rl_progress.setVisibility(View.GONE);
                    Toast.makeText(EditMagicalVideoActivity.this, "Video could not be created", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
