/*
 * Plays one video file, whose path arrives in the intent extra "filepath", in a view sized to the
 * whole display, with a seek bar and a play/pause button. onCreate binds the views, creates the
 * wake lock, cancels notification 1001, prepares playback through initVideoView and deletes the
 * directory stored under the preference "path". While the video plays, seekrunnable copies the
 * position into the seek bar through the shared handler; prepare, completion and the play button
 * post it, and pause and error remove it. The wake lock is released in onPause and acquired again
 * in onResume.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * State lives in fields shared by the lifecycle callbacks and the anonymous listeners, all of
 * which run on the main thread, where the handler was created.
 */
public class MusicBitShareVideoActivity extends Activity {

    String videoPath;

    PowerManager powerManager;

    PowerManager.WakeLock wakeLock;

    DisplayMetrics metrics;

    SeekBar seekVideo;
    VideoView videoView;
    RelativeLayout mainrel;
    File videoFile;
    int height;
    int width;
    /**
     * Length in milliseconds from the MediaPlayer, used as the seek bar maximum so that progress
     * and playback position share one unit.
     */
    int duration = 0;
    Handler handler = new Handler();
    /**
     * Set true when the video prepares or completes, and false when the player reports an error.
     */
    boolean isVgood = true;
    boolean isPause = false;
    ImageView play_pause;

    /**
     * Reposts itself only while the video is playing, so the loop ends by itself once playback
     * stops; any code that resumes playback must post it again.
     */
    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {

                // Milliseconds, the same unit as the seek bar maximum, so the position maps
                // straight to progress.
                int p = videoView.getCurrentPosition();
                seekVideo.setProgress(p);

                try {
                    String time = "" + formatTimeUnit(p);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.postDelayed(seekrunnable, 50);
            }

        }

    };

    @Override
    public void onPause() {
        isPause = true;
        // Playback is paused and the icon set to play; onResume does not restart the video, so the
        // user must tap to continue.
        if (videoView.isPlaying()) {
            videoView.pause();
            play_pause.setImageResource(R.drawable.ic_video_play);
            handler.removeCallbacks(seekrunnable);
        }
        // The isHeld check keeps release from running on a lock that is not held, which Android
        // rejects with a RuntimeException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // Acquired with no timeout and paired with the release in onPause; onCreate has always run
        // first, so wakeLock is set.
        wakeLock.acquire();
    }

    @SuppressLint({"WrongConstant", "InvalidWakeLockTag"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.musicbitsavedvideo_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoView = (VideoView) findViewById(R.id.videoView);

        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        mainrel = (RelativeLayout) findViewById(R.id.videorel);
        play_pause = (ImageView) findViewById(R.id.play_pause);

        metrics = getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen and CPU on; it must exist before onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");


        // The intent must carry extras with "filepath", or getExtras() or the path is null and the
        // later calls fail.
        videoPath = this.getIntent().getExtras().getString("filepath");
        this.cancelNotification();

        this.videoFile = new File(videoPath);

        this.initVideoView();


        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // getString returns the fallback string when the key is absent, so the null check only
        // catches a stored null.
        String existsPath = sharedPrefs.getString("path", "defaultStringIfNothingFound");
        if (existsPath != null) {
            // Drops the final character, so a stored "/x/y/" becomes the directory "/x/y"; an
            // empty stored string would make substring throw.
            File directory = new File(removeLastChar(existsPath));
            if (directory.exists()) {
                deleteRecursive(directory);
            }

        }

        mainrel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // One tap is a down and an up: only the up toggles the play button.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // Only the button's visibility changes here; playback goes on as before.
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
                // The check matters because the seek runnable calls setProgress every 50 ms, and
                // without it each update would seek the video back onto itself.
                if (fromUser) {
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
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                // The branch follows the player's real state rather than a flag, so it stays right
                // after completion or an error.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_pause.setImageResource(R.drawable.ic_video_play);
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
        ((NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);

    }

    public void initVideoView() {
        this.videoView.setVideoPath(this.videoPath);
        // Uses the display pixel sizes read in onCreate, so this must run after height and width
        // are set.
        this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(this.width, this.height));


        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(videoView.getCurrentPosition());
                play_pause.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                seekVideo.setProgress(0);
                // Duration is known only once the player is prepared, so the seek bar range is set
                // here and not in onCreate.
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    String time = "" + formatTimeUnit(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isVgood = false;

                Toast.makeText(MusicBitShareVideoActivity.this.getApplicationContext(),
                        "Video Player Supporting issue.", Toast.LENGTH_LONG)
                        .show();
                try {
                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true marks the error as handled, so VideoView shows no default dialog
                // and does not call the completion listener.
                return true;
            }
        });
        // Loop playback: restart from the beginning when the video ends
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                play_pause.setImageResource(R.drawable.ic_video_pause);
                // Calling start on a finished video plays it again from the start, which gives the
                // loop.
                videoView.start();
                seekVideo.setProgress(0);
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    String time = "" + formatTimeUnit(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });


    }

    /**
     * Minutes, then the seconds left after whole minutes; 125000 ms gives 2 minutes and 125 - 120
     * = 5 seconds, so "02:05". Minutes have no limit (3600000 ms gives "60:00") and part seconds
     * are dropped.
     */
    @SuppressLint({"NewApi"})
    public static String formatTimeUnit(long millis)
            throws ParseException {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    /**
     * Needs a non-empty string; for "" the end index is -1 and substring throws.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    @Override
    public void onBackPressed() {



        super.onBackPressed();
    }


    /**
     * Depth-first, so children are deleted before their parent, since File.delete does not remove
     * a non-empty directory; listFiles gives null for an unreadable directory, and then only the
     * directory itself is tried.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }


        fileOrDirectory.delete();
    }
}
