/*
 * Plays a finished video from the path in the "videopath" extra, looping it and keeping a seek bar
 * in step. onCreate builds the views, creates a full wake lock, cancels notification 1001,
 * prepares the VideoView and deletes the folder whose path is stored under "path" in the default
 * shared preferences. Playback starts in onPrepared, and seekrunnable then moves the seek bar
 * every 50 ms while the video plays; the play button, onPause and onCompletion stop or restart
 * that loop. The wake lock is created in onCreate, so it exists before onResume first acquires it,
 * and onPause releases it.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MusicBitSavedVideoActivity extends Activity {
    VideoView videoView;
    SeekBar seekVideo;
    int width, height;
    ImageView play_pause;
    DisplayMetrics metrics;
    File videoFile;
    String videoPath;
    int duration = 0;
    /**
     * Created with the activity on the main thread, so seekrunnable runs on the main thread and
     * can touch the views.
     */
    Handler handler = new Handler();
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    @Override
    public void onPause() {
        isPause = true;
        if (videoView.isPlaying()) {
            videoView.pause();
            play_pause.setImageResource(R.drawable.ic_video_play);
            handler.removeCallbacks(seekrunnable);
        }
        // Wake locks are reference-counted by default, so this release balances the acquire from
        // the matching onResume.
        wakeLock.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // The wake lock is acquired on every resume and released again in onPause.
        wakeLock.acquire();
    }

    boolean isVgood = true;
    boolean isPause = false;

    RelativeLayout mainrel;

    @SuppressLint({"WrongConstant", "InvalidWakeLockTag"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.musicbitsavedvideo_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoView = (VideoView) findViewById(R.id.videoView);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        mainrel = (RelativeLayout) findViewById(R.id.videorel);
        play_pause = (ImageView) findViewById(R.id.play_pause);

        metrics = getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on at full brightness while it is
        // held.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        videoPath = null;
        videoPath = getIntent().getStringExtra("videopath");

        cancelNotification();
        // videoPath must be present, because new File throws NullPointerException for a null path.
        videoFile = new File(videoPath);
        initVideoView();

        String pathFile = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("path", "defaultStringIfNothingFound");
        if (pathFile != null) {
            // Drops the last character of the stored path, so a stored "/a/tmp/" becomes "/a/tmp".
            File file1 = new File(removeLastChar(pathFile));
            if (file1.exists()) {
                deleteRecursive(file1);
            }
        }

        mainrel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One tap is a down and an up: only the up toggles the play button.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    // Returning true for the down event is what makes the view receive the later
                    // up event.
                    return true;
                }
                if (play_pause.getVisibility() == View.VISIBLE) {
                    play_pause.setVisibility(View.GONE);
                } else {
                    play_pause.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekrunnable's own setProgress calls also arrive here with fromUser false, and
                // seeking only on user drags keeps those updates from seeking playback every 50
                // ms.
                if (fromUser) {
                    // Progress is in milliseconds, because onPrepared sets the max to the
                    // duration.
                    videoView.seekTo(progress);
                    try {
                        String time = "" + formatTimeUnit(progress);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_pause.setImageResource(R.drawable.ic_video_play);
                    // Removing the runnable stops the 50 ms updates while paused, and the start
                    // branch posts it again.
                    handler.removeCallbacks(seekrunnable);
                } else {
                    videoView.start();
                    play_pause.setImageResource(R.drawable.ic_video_pause);
                    handler.postDelayed(seekrunnable, 50);
                }

            }
        });

    }


    @SuppressLint("WrongConstant")
    public void cancelNotification() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification with id 1001 if it is showing; cancel does nothing when none
        // is.
        notificationManager.cancel(1001);
    }

    public void initVideoView() {
        videoView.setVideoPath(videoPath);
        // Sized to the full display in pixels; the parent has to be a RelativeLayout for these
        // params.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(videoView.getCurrentPosition());
                play_pause.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                seekVideo.setProgress(0);
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    String timeDuration = "" + formatTimeUnit(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isVgood = true;
                // Starts the seek-bar loop once playback has begun.
                handler.postDelayed(seekrunnable, 50);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                isVgood = false;
                Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_LONG).show();
                try {
                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts from the beginning on completion, so the video loops. The seek-bar loop
                // ended when isPlaying went false, which is why it is posted again below.
                play_pause.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                seekVideo.setProgress(0);
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    String timeDuration = "" + formatTimeUnit(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });
    }

    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts itself only while playing, so the loop ends by itself on pause, completion
            // or error.
            if (videoView != null && videoView.isPlaying()) {
                int videocurrent_pos = videoView.getCurrentPosition();
                seekVideo.setProgress(videocurrent_pos);
                try {
                    String videoduration_str = "" + formatTimeUnit(videocurrent_pos);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.postDelayed(seekrunnable, 50);
            }
        }
    };

    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this screen by itself; it only starts
        // MainActivity.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Deletes children before the directory itself, since File.delete fails on a directory that is
     * not empty; listFiles can return null when the directory cannot be read, and then only the
     * directory itself is tried.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
