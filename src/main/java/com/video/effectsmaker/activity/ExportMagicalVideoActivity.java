/*
 * Shows a freshly made effect video in an ExoPlayer that restarts from the beginning each time it
 * ends, and lets the user save it to the gallery, share it to other apps or leave the screen.
 * onCreate reads the effect and file path from the intent, sizes the player frame, builds both
 * dialogs, creates the player and wires the buttons, in that order. The activity's methods share
 * the current file path, the saved flag and the player instance. Saving copies the file to a new
 * path, deletes the source, and rebuilds the player so playback and sharing use the new copy.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.provider.AccountProvider;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.BaseActivity;
import com.video.effectsmaker.utils.StringUtils;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.parceler.Parcels;

public class ExportMagicalVideoActivity extends BaseActivity {

    AccountProvider accountProvider;
    CardView playerCardView;
    SimpleExoPlayer simpleExoPlayer;
    PlayerView playerView;
    MediaSource mediaSource;
    DefaultHttpDataSourceFactory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    /**
     * Starts true to match the autoplay in setExoPlayer. The full-view button reads it to decide
     * between pause and play.
     */
    boolean isPlayerIsPlaying = true;
    /**
     * Current file being played and shared. It first holds the intent extra and is replaced by the
     * gallery copy's path once a save succeeds.
     */
    String videoUrl = "";
    ImageView iv_instagram, iv_facebook, iv_whatsapp, iv_more;
    LinearLayout downloadBtn;
    ImageView pauseBtn, playBtn;

    Dialog goBackDialog, saveVideoDialog;

    String newFilePath;
    TrackSelector trackSelector;

    /**
     * The three handlers are only cleared in onDestroy, so callbacks queued on them cannot run
     * after the activity is gone.
     */
    Handler adHandler = new Handler();
    Handler backDialogHandler = new Handler();
    /**
     * Window index and position used when seeking. playbackPosition is reset to zero whenever
     * playback ends.
     */
    int currentWindow = 0;
    long playbackPosition = 0;
    /**
     * Decides what the back and download buttons do. saveVideoToGallery sets it and clears it
     * again on failure.
     */
    boolean isVideoSaved = false;

    EffectClass effectClass;
    LinearLayout btn_creation;
    Handler saveDialogHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exportmagicalvideo_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout admob_banner = findViewById(R.id.admobBanner);

        // The banner loads into the admobBanner container.
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, admob_banner);

        CustomTextView txt_creation = findViewById(R.id.txt_creation);
        txt_creation.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animblink));

        downloadBtn = findViewById(R.id.iv_download);
        pauseBtn = findViewById(R.id.iv_pause);
        playBtn = findViewById(R.id.iv_play);
        playerCardView = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);
        Button fullViewButton = findViewById(R.id.bt_full_player);

        accountProvider = AccountProvider.sharedClass(this);

        // The effect arrives wrapped with Parceler, so it must be unwrapped before its width can
        // be read.
        effectClass = Parcels.unwrap(getIntent().getParcelableExtra(StringUtils.EFFECT));
        videoUrl = getIntent().getStringExtra(StringUtils.SAVED_FILE_PATH);

        // A width of exactly 540 gives a 9:16 portrait frame, and any other width gives a 16:9
        // landscape frame. Both read playerCardView's layout params, so they must run after it is
        // found.
        if (effectClass.getWidth() == 540) {
            setPlayerInPortrait();
        } else {
            setPlayerInLandscape();
        }

        initSaveVideoDialog();
        initWantToBackDialog();
        // Needs videoUrl from the intent, read just above, to choose a data source.
        setExoPlayer();
        inits();

        fullViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag tracks what the user asked for; onPause clears it and a new player
                // sets it, so the next tap toggles the right way.
                if (isPlayerIsPlaying) {
                    pauseVideoPlaying();
                } else {
                    playVideoPlaying();
                }
                isPlayerIsPlaying = !isPlayerIsPlaying;
            }
        });


        RelativeLayout btn_back = findViewById(R.id.btn_back);
        // If the video is already saved, this goes straight on. Otherwise playback pauses and the
        // user is asked whether to save first.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideoSaved) {
                    openMainActivity();
                } else {
                    pauseVideoPlaying();
                    saveVideoDialog.show();
                }
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The save logic runs inside the interstitial callback, after the ad step
                // finishes. A first tap copies the file, and later taps only show the saved path.
                AdmobGeneral.getInstance().displayAdmobInterstitial(ExportMagicalVideoActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {
                        if (isVideoSaved) {
                            Toast.makeText(ExportMagicalVideoActivity.this, getString(R.string.video_is_saved) + " " + videoUrl, Toast.LENGTH_LONG).show();
                        } else {
                            saveVideoToGallery();
                            // Checked again because saveVideoToGallery sets the flag back to false
                            // when the copy throws. Then only its own error toast appears.
                            if (isVideoSaved) {
                                Toast.makeText(ExportMagicalVideoActivity.this, "Video Saved to " + videoUrl, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });

            }
        });

        btn_creation = findViewById(R.id.btn_creation);
        btn_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExportMagicalVideoActivity.this, SavedVideoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideoPlaying();
        isPlayerIsPlaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message on the three handlers before the player is released.
        adHandler.removeCallbacksAndMessages(null);
        saveDialogHandler.removeCallbacksAndMessages(null);
        backDialogHandler.removeCallbacksAndMessages(null);
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }

    /**
     * Fits a 9:16 frame into the height left over. For example, a 2000 px screen at density 3
     * loses 762 px for 254 dp, leaving 1238 px tall and 1238*9/16 = 696 px wide after integer
     * division.
     */
    public void setPlayerInPortrait() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        // space taken by the views around the player
        int bottomButtonHeight = Utils.dpToPx(this, 254);
        int playerParentHeight = screenHeight - bottomButtonHeight;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerCardView.getLayoutParams();
        params.width = (playerParentHeight * 9) / 16;
        params.height = playerParentHeight;
        playerCardView.setLayoutParams(params);
    }

    /**
     * Uses the full width minus 32 dp of side space and derives a 16:9 height. For example, 1080
     * px at density 3 gives 1080-96 = 984 px wide and 984*9/16 = 553 px tall.
     */
    public void setPlayerInLandscape() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels - Utils.dpToPx(this, 32);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerCardView.getLayoutParams();
        params.width = screenWidth;
        params.height = (screenWidth * 9) / 16;
        playerCardView.setLayoutParams(params);
    }

    /**
     * Builds a player whose adaptive track selection gets a bandwidth meter that always estimates
     * 0 and has no transfer listener. It then picks a data source, binds the player view,
     * prepares, starts playback and attaches the looping listener.
     */
    public void setExoPlayer() {


        // Any exception while building the selector or player is caught here and nothing is
        // reported.
        try {
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new BandwidthMeter() {

                public void addEventListener(Handler eventHandler, EventListener eventListener) {

                }

                public void removeEventListener(EventListener eventListener) {

                }

                @Override
                public long getBitrateEstimate() {
                    return 0;
                }

                public TransferListener getTransferListener() {
                    return null;
                }
            }));
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        } catch (Exception e) {
        }
        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();
        Uri video_path = Uri.parse(videoUrl);
        // The parsed URI's string is checked as a filesystem path. An existing local file is read
        // through DefaultDataSourceFactory, and anything else goes through the HTTP factory.
        File videoFile = new File(video_path.toString());
        if (videoFile.exists()) {
            mediaSource = new ExtractorMediaSource(video_path, new DefaultDataSourceFactory(this, "ua"), new DefaultExtractorsFactory(), null, null);
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
        }
        playerView.setPlayer(simpleExoPlayer);
        // Passing true resets the position to the start, and false keeps existing player state.
        simpleExoPlayer.prepare(mediaSource, true, false);
        simpleExoPlayer.setPlayWhenReady(true);
        // Keeps the toggle flag matched to the autoplay, including after a save rebuilds the
        // player.
        isPlayerIsPlaying = true;
        setExoPlayerListeners();
    }

    /**
     * Only STATE_ENDED is acted on. Every other callback is left empty, so errors and track
     * changes are ignored.
     */
    public void setExoPlayerListeners() {
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                try {
                    if (simpleExoPlayer != null) {
                        switch (playbackState) {
                            case Player.STATE_BUFFERING:
                                break;
                            case Player.STATE_ENDED:
                                // loop playback from the start
                                if (simpleExoPlayer != null) {
                                    playbackPosition = 0;
                                    // Seeks back to the stored window at position 0 and resumes,
                                    // giving continuous looping.
                                    simpleExoPlayer.seekTo(currentWindow, playbackPosition);
                                    simpleExoPlayer.setPlayWhenReady(true);
                                }
                                break;
                            case Player.STATE_IDLE:
                                break;
                            case Player.STATE_READY:
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Error e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });
        // Seeks to the stored window and position, then prepares again with the same source as
        // setExoPlayer.
        simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        simpleExoPlayer.prepare(mediaSource, true, false);
    }

    @SuppressLint("WrongConstant")
    public void playVideoPlaying() {
        playBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.VISIBLE);
        simpleExoPlayer.setPlayWhenReady(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseBtn.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @SuppressLint("WrongConstant")
    public void pauseVideoPlaying() {
        if (simpleExoPlayer != null) {
            pauseBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playBtn.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Copies the current file to a new external path from Utils and announces the new file with
     * broadcastForFileSave. It then deletes the source and points videoUrl at the copy, so the
     * share buttons and the rebuilt player use it.
     */
    public void saveVideoToGallery() {
        try {
            // The flag is set before the copy and cleared again if copyFile throws.
            isVideoSaved = true;
            newFilePath = Utils.getExternalOutputFileName(this);
            Utils.copyFile(videoUrl, newFilePath);
            Utils.broadcastForFileSave(this, new File(newFilePath));
            boolean is_delete = new File(videoUrl).delete();
            videoUrl = newFilePath;

            // The old player is stopped, released and replaced. A new player is built for the new
            // path, with the listener added again.
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
            setExoPlayer();
        } catch (IOException e) {
            Log.e("Error: ", e.toString());
            isVideoSaved = false;
            Toast.makeText(this, "Video not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Pauses and updates the icons, then stops and releases the player before finishing the
     * activity.
     */
    public void goBackToActivity() {
        pauseVideoPlaying();
        simpleExoPlayer.setPlayWhenReady(false);
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
        finish();
    }

    /**
     * Stops playback before the dialog appears. Its No button resumes it.
     */
    public void showGoBackDialog() {
        simpleExoPlayer.setPlayWhenReady(false);
        goBackDialog.show();
    }

    /**
     * Despite the name, this opens CreateMagicalVideoActivity. CLEAR_TASK with NEW_TASK removes
     * this activity and the rest of the current task.
     */
    @SuppressLint("WrongConstant")
    public void openMainActivity() {
        Intent intent = new Intent(this, CreateMagicalVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Each of the four buttons sends an ACTION_SEND video/mp4 intent with a file URI through a
     * chooser. Facebook, WhatsApp and Instagram are pinned by package, while "more" leaves the
     * choice open.
     */
    public void inits() {
        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_instagram = findViewById(R.id.iv_instagram);
        iv_more = findViewById(R.id.iv_more);

        iv_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // videoUrl is read at tap time, so after a save this shares the gallery copy
                // rather than the deleted source.
                File file = new File(videoUrl);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.setPackage("com.facebook.katana");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, "Share Magical Video With"));
            }
        });

        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(videoUrl);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, "Share Magical Video With"));
            }
        });
        iv_instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(videoUrl);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.setPackage("com.instagram.android");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, "Share Magical Video With"));
            }
        });
        // No package is set, so any app that accepts video/mp4 can appear in the chooser.
        iv_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(videoUrl);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, "Share Magical Video With"));
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an option. No leaves without saving,
     * and Yes saves first.
     */
    public void initSaveVideoDialog() {
        saveVideoDialog = new Dialog(this);
        saveVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveVideoDialog.setContentView(R.layout.dialog_without_save);
        saveVideoDialog.setCancelable(false);
        saveVideoDialog.findViewById(R.id.txt_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveVideoDialog.dismiss();
                openMainActivity();
            }
        });
        saveVideoDialog.findViewById(R.id.txt_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveVideoDialog.dismiss();
                // The copy finishes before navigation starts. If it throws, the error toast shows
                // and the app still moves on.
                saveVideoToGallery();
                openMainActivity();
            }
        });
    }

    /**
     * No dismisses the dialog and resumes playback. Yes goes to goBackToActivity, which releases
     * the player and finishes.
     */
    public void initWantToBackDialog() {
        goBackDialog = new Dialog(this);
        goBackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goBackDialog.setContentView(R.layout.dialog_go_back);
        goBackDialog.setCancelable(false);
        goBackDialog.findViewById(R.id.txt_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBackDialog.dismiss();
                simpleExoPlayer.setPlayWhenReady(true);
            }
        });
        goBackDialog.findViewById(R.id.txt_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBackDialog.dismiss();
                goBackToActivity();
            }
        });
    }
}
