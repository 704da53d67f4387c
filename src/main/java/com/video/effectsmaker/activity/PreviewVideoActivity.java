/*
 * Previews a video with ExoPlayer in one of two modes, chosen by whether the launching intent
 * carries an effect. With no effect, it loops a saved file whose path came in the intent and
 * offers share and delete. With an effect, a background task first looks for an already extracted
 * output.mp4 for that effect and otherwise streams the effect's video URL. The create button then
 * downloads the effect's zip asset, checks that no entry escapes the target folder, extracts it
 * into the data directory and opens the next screen. videoUrl, fileName, the player, the download
 * manager and the download dialog are shared across these steps. setDownloadDialog must have built
 * the manager and dialog before downloadFile runs, and fileName is only known after the background
 * task finishes.
 */
package com.video.effectsmaker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.BaseActivity;
import com.video.effectsmaker.utils.StringUtils;
import com.video.effectsmaker.utils.Utils;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;

import org.parceler.Parcels;

/**
 * Screen that plays one video, loops it, and in effect mode turns into the entry point for
 * downloading and unpacking that effect's assets.
 */
public class PreviewVideoActivity extends BaseActivity {

    PlayerView playerView;
    FrameLayout playerFrame;
    SimpleExoPlayer simpleExoPlayer;
    DefaultHttpDataSourceFactory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    MediaSource mediaSource;
    ImageView shareVideoCardView;
    LinearLayout videoActionLayout;
    ImageView deleteVideoCardView;
    Handler adHandler = new Handler();
    ImageView pauseBtn;
    ImageView playBtn;
    TrackSelector trackSelector;
    /**
     * Window index used with playbackPosition when seeking; it is never changed from 0 here, so
     * seeks target the first window.
     */
    int currentWindow = 0;
    EffectClass effectClass;
    Dialog downloadDialog;
    RoundedHorizontalProgressBar downloadProgress;
    Handler downloadHandler = new Handler();
    /**
     * Name of the effect's asset folder, set by GetDataFromLocal. It is used both as the subfolder
     * under the data directory and as the download file name; it stays empty until that task has
     * run.
     */
    String fileName = "";
    ProgressBar loaderView;
    boolean isPlayerIsPlaying = true;
    /**
     * Set once, at the first STATE_READY in effect mode, so the create button is revealed only on
     * first readiness.
     */
    boolean isVideoStarted = false;
    /**
     * Id returned by downloadManager.add, kept so the cancel button and the dialog's dismiss
     * listener can cancel that request.
     */
    int fileDownloadingId;
    DownloadManager downloadManager;
    /**
     * Previous download percentage, used as the start value of the next progress animation so the
     * bar moves forward from where it was.
     */
    int lastPercentage = 0;
    /**
     * Position in milliseconds to seek to; reset to 0 when playback ends.
     */
    long playbackPosition = 0;
    /**
     * Source of playback: the saved file path from the intent, then possibly replaced by the
     * effect's video URL and, if found, by the local extracted output.mp4 path.
     */
    String videoUrl="";
    LinearLayout createVideoBtn;
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previewvideo_activity);
        // Keeps the display awake while the preview plays and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        CustomTextView txtCreateVideo = (CustomTextView) findViewById(R.id.txt_createvideo);
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animblink);
        txtCreateVideo.setAnimation(startAnimation);

        loaderView = findViewById(R.id.pb_loader);
        pauseBtn = findViewById(R.id.iv_pause);
        deleteVideoCardView = findViewById(R.id.cv_delete);

        // A null effect selects the saved-video mode further down; a non-null one selects effect
        // mode.
        effectClass = Parcels.unwrap(getIntent().getParcelableExtra(StringUtils.EFFECT));
        // Only meaningful in saved-video mode; effect mode overwrites it with the effect's video
        // URL.
        videoUrl = getIntent().getStringExtra(StringUtils.SAVED_FILE_PATH);

        deleteVideoCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteDialog();
            }
        });

        createVideoBtn=findViewById(R.id.create_button);
        createVideoBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Both read and write storage permission must already be granted. No request is
                // made here, only a toast when one is missing.
                if (checkStoragePermission()) {
                    downloadFile();
                } else {
                    Toast.makeText(PreviewVideoActivity.this, getString(R.string.no_permission_text), Toast.LENGTH_LONG).show();
                }

            }
        });



        findViewById(R.id.ib_icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToActivity();
            }
        });

        playBtn = (ImageView) findViewById(R.id.iv_play);
        playerFrame = (FrameLayout) findViewById(R.id.fm_video_frame);
        playerView = (PlayerView) findViewById(R.id.pv_video_player);

        shareVideoCardView = (ImageView) findViewById(R.id.cv_share);
        videoActionLayout = (LinearLayout) findViewById(R.id.ll_video_action);
        shareVideoCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares videoUrl as a file Uri. The share control lives in videoActionLayout,
                // which is visible only in saved-video mode, so this is always a local path.
                File file = new File(videoUrl);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(file));
                startActivity(Intent.createChooser(share, "Share Magical Video With"));
            }
        });

        Button fullPlayerButton = (Button) findViewById(R.id.bt_full_player);
        fullPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlayerIsPlaying starts true because the player is started with playWhenReady
                // set; it flips after each tap to track the toggle, and onPause clears it.
                if (isPlayerIsPlaying) {
                    pauseVideoPlaying();
                } else {
                    playVideoPlaying();
                }
                isPlayerIsPlaying = !isPlayerIsPlaying;
            }
        });

        // Saved-video mode starts the player at once. Effect mode first resolves a local copy on a
        // background task, which then starts the player itself.
        if (effectClass == null) {
            videoActionLayout.setVisibility(View.VISIBLE);
            createVideoBtn.setVisibility(View.GONE);
            setExoPlayer();
        } else {
            videoUrl = effectClass.getVideo_url();
            videoActionLayout.setVisibility(View.GONE);
            new GetDataFromLocal().execute();
        }
        // Does nothing in saved-video mode, so downloadManager and downloadDialog stay null there.
        // The only caller of downloadFile is the create button, which is hidden in that mode.
        setDownloadDialog();

    }


    /**
     * Confirmation dialog for deleting the saved video. It cannot be dismissed by back or outside
     * taps, so only the yes and no labels close it.
     */
    public void DeleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCancelable(false);

        final CustomTextView noTextView = (CustomTextView) dialog.findViewById(R.id.txt_no);
        final CustomTextView yesTextView = (CustomTextView) dialog.findViewById(R.id.txt_yes);

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result of file.delete is not checked. RESULT_OK is returned to the caller
                // whether or not a file was removed.
                File file = new File(videoUrl);

                if (file.exists()) {
                    file.delete();
                }
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any runnables still queued on the two handlers so none run after the screen is
        // gone.
        adHandler.removeCallbacksAndMessages(null);
        downloadHandler.removeCallbacksAndMessages(null);
        // However the screen was left, the download manager and the player are released.
        if (downloadManager != null) {
            downloadManager.release();
        }
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideoPlaying();
        // Marks the player as paused so the next tap on the full-player button resumes instead of
        // pausing again.
        isPlayerIsPlaying = false;


    }

    /**
     * Returns true only when both the read and the write storage permissions are granted.
     */
    public boolean checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        goBackToActivity();
    }

    /**
     * Both branches tear down playback and downloads the same way. They differ only in the
     * destination: SavedVideoActivity when its static isCheckActivity flag is set,
     * CreateMagicalVideoActivity otherwise.
     */
    public void goBackToActivity() {
        if (SavedVideoActivity.isCheckActivity) {
            pauseVideoPlaying();
            if (simpleExoPlayer != null) {
                // Playback is stopped before the player is stopped and released, and the download
                // manager is released before leaving.
                simpleExoPlayer.setPlayWhenReady(false);
            }
            if (downloadManager != null) {
                downloadManager.release();
            }
            if (simpleExoPlayer != null) {
                simpleExoPlayer.stop();
                simpleExoPlayer.release();
            }
            startActivity(new Intent(PreviewVideoActivity.this, SavedVideoActivity.class));
            finish();
        } else {
            pauseVideoPlaying();
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
            if (downloadManager != null) {
                downloadManager.release();
            }
            if (simpleExoPlayer != null) {
                simpleExoPlayer.stop();
                simpleExoPlayer.release();
            }
            startActivity(new Intent(PreviewVideoActivity.this, CreateMagicalVideoActivity.class));
            finish();
        }
    }

    @SuppressLint("WrongConstant")
    public void playVideoPlaying() {
        // Swaps the icons at once, then hides the pause icon after 1000 ms, so it only flashes as
        // feedback.
        playBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.VISIBLE);
        // Like pauseVideoPlaying, does nothing to a player that does not exist yet.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }

        // A fresh Handler is created on each call. It posts to the main looper because it is built
        // on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pauseBtn.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @SuppressLint("WrongConstant")
    public void pauseVideoPlaying() {
        // When no player exists, neither icon changes. Otherwise the play icon is shown and then
        // hidden after 1000 ms.
        if (simpleExoPlayer != null) {
            pauseBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    playBtn.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    @SuppressLint("WrongConstant")
    public void setExoPlayer() {
        try {
            // Adaptive track selection is given a bandwidth meter that always reports an estimate
            // of 0 and accepts no listeners.
            TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
                    new BandwidthMeter() {
                        @Override
                        public long getBitrateEstimate() {
                            return 0;
                        }

                        public void addEventListener(Handler eventHandler, EventListener eventListener) {

                        }

                        public void removeEventListener(EventListener eventListener) {

                        }

                        public TransferListener getTransferListener() {
                            return null;
                        }
                    });
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        } catch (Exception e) {

            // A failure while building the selector or player is only logged, and setup continues
            // below.
            Log.e("videoActivity", "exp_player" + e.toString());

        }
        // HTTP source factory for the remote case, kept in a field and used when videoUrl is not
        // an existing file.
        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();

        Uri mp4VideoUri = Uri.parse(videoUrl);

        // The URI string is treated as a filesystem path. For example, an extracted
        // "/…/output.mp4" exists and takes the local branch, while an http URL does not exist as a
        // file and falls back to HTTP.
        File mFile = new File(mp4VideoUri.toString());

        // Local files need a non-HTTP data source
        if (mFile.exists()) {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ua");
            mediaSource = new ExtractorMediaSource(mp4VideoUri,
                    dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        } else {
            mediaSource = new ExtractorMediaSource(mp4VideoUri,
                    dataSourceFactory, extractorsFactory, null, null);
        }

        playerView.setPlayer(simpleExoPlayer);

        // Prepares with resetPosition true and resetState false.
        simpleExoPlayer.prepare(mediaSource, true, false);

        // Loops the video indefinitely and starts as soon as it is ready, matching the initial
        // true value of isPlayerIsPlaying.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        simpleExoPlayer.setPlayWhenReady(true);
        isPlayerIsPlaying = true;

        setExoPlayerListeners();
    }

    public void setExoPlayerListeners() {

        // Most callbacks only log. The state-change callback drives the loader, the create button
        // and restarting after the end.
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (simpleExoPlayer != null) {
                        // Buffering shows the loader. Ready hides it and, the first time in effect
                        // mode, reveals the create button. Ended seeks back to 0 and resumes.
                        if (playbackState == Player.STATE_BUFFERING) {
                            loaderView.setVisibility(View.VISIBLE);
                        } else if (playbackState == Player.STATE_READY) {
                            if (!isVideoStarted) {
                                if (effectClass != null) {
                                    isVideoStarted = true;
                                    createVideoBtn.setVisibility(View.VISIBLE);
                                }
                            }
                            loaderView.setVisibility(View.GONE);
                        } else if (playbackState == Player.STATE_ENDED) {

                            if (simpleExoPlayer != null) {
                                playbackPosition = 0;
                                simpleExoPlayer.seekTo(currentWindow, playbackPosition);
                                simpleExoPlayer.setPlayWhenReady(true);
                            }
                        }
                    }

                } catch (Error er) {
                    Log.e("ERROR", er.getMessage());
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }
        });


        // Seeks to the stored window and position, then prepares the same mediaSource a second
        // time.
        simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        simpleExoPlayer.prepare(mediaSource, true, false);
    }

    public void downloadFile() {
        // Pauses the preview while the asset is fetched or the next screen opens.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        // An existing folder named fileName in the data directory means the asset was already
        // extracted, so the download is skipped and the next screen opens directly.
        if (new File(Utils.getDataDirectoryPath(this) + fileName).exists()) {
            checkAndOpenCreateVideoActivity(effectClass);
        } else {
            downloadDialog.show();

            // The request retries up to 5 times, 2 seconds apart, and reports progress every
            // second at high priority. It writes the zip into the download directory under
            // fileName, while extraction targets the data directory.
            DownloadRequest downloadRequest = new DownloadRequest.Builder()
                    .url(effectClass.getAsset_url())
                    .retryTime(5)
                    .retryInterval(2, TimeUnit.SECONDS)
                    .progressInterval(1L, TimeUnit.SECONDS)
                    .priority(Priority.HIGH)
                    .allowedNetworkTypes(1)
                    .destinationFilePath(Utils.getDownloadDirectoryPath(this) + fileName)
                    .downloadCallback(new DownloadCallback() {
                        @Override
                        public void onStart(int downloadId, long totalBytes) {
                            Log.e("onStart: ", "");

                        }

                        @Override
                        public void onRetry(int downloadId) {
                            Log.e("onRetry: ", "");
                        }

                        @Override
                        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                            // Integer percentage: 3,500,000 of 7,000,000 bytes gives 350,000,000 /
                            // 7,000,000 = 50.
                            long progress = bytesWritten * 100 / totalBytes;
                            Log.d("DOWNLOAD_PROGRESS", " " + progress);

                            int downloadedProgress = (int) progress;

                            // Animates from the previous percentage to the new one, then stores
                            // the new value for the next report.
                            downloadProgress.animateProgress(0, lastPercentage, downloadedProgress);

                            lastPercentage = downloadedProgress;
                        }

                        @Override
                        public void onSuccess(final int downloadId, final String filePath) {
                            // The interstitial is shown first. Extraction and navigation happen
                            // only in its callback.
                            AdmobGeneral.getInstance().displayAdmobInterstitial(PreviewVideoActivity.this,
                                    new AdmobGeneral.AdmobCallback() {
                                        @Override
                                        public void callbackCall() {

                                            Log.e("onSuccess: ", "");
                                            try {
                                                Toast.makeText(PreviewVideoActivity.this, "Downloaded successfully", Toast.LENGTH_LONG).show();

                                                // Target is dataDir + fileName + separator, the same
                                                // folder downloadFile checks for existence next
                                                // time.
                                                String target = Utils.getDataDirectoryPath(PreviewVideoActivity.this) +
                                                        fileName + File.separator;

                                                // An archive with any entry resolving outside the
                                                // target is rejected: the zip is deleted, the dialog
                                                // dismissed, and nothing is extracted.
                                                if (!entriesStayInside(filePath, target)) {
                                                    Log.e("UNZIP: ", "entry outside target directory");
                                                    new File(filePath).delete();
                                                    downloadDialog.dismiss();
                                                    return;
                                                }

                                                ZipArchive zipArchive = new ZipArchive();
                                                zipArchive.unzip(filePath,
                                                        target,
                                                        "");

                                                // The zip is removed once extracted, so only the
                                                // unpacked folder remains as the cached copy.
                                                new File(filePath).delete();

                                                checkAndOpenCreateVideoActivity(effectClass);
                                                // Dismissing also runs the dialog's dismiss
                                                // listener, which calls cancel with this download's
                                                // id.
                                                downloadDialog.dismiss();

                                            } catch (Error e) {
                                                Log.e("IOEXCEPTION: ", e.toString());
                                            }
                                        }
                                    });

                        }

                        @Override
                        public void onFailure(final int downloadId, final int errorCode, final String errorMessage) {
                            Log.e("Failed Download: ", errorMessage);
                            // Dismissing the dialog here also runs the cancel listener before the
                            // failure toast is shown.
                            downloadDialog.dismiss();
                            Toast.makeText(PreviewVideoActivity.this, "Download failed", Toast.LENGTH_LONG).show();
                        }
                    })
                    .build();

            // The id is stored so later cancels target this request.
            fileDownloadingId = downloadManager.add(downloadRequest);

        }

    }

    /**
     * Returns true only if every entry's canonical path equals the target folder or lies beneath
     * it. For a target "/data/x/", the base is "/data/x": an entry "a/b.mp4" gives
     * "/data/x/a/b.mp4" and passes, while "../y" gives "/data/y" and fails. Comparing against base
     * plus separator keeps "/data/xy" from matching "/data/x". Any IOException, including an
     * unreadable zip, yields false, and the ZipFile is closed in every case.
     */
    private static boolean entriesStayInside(String zipPath, String targetDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String basePath = new File(targetDir).getCanonicalPath();
            String base = basePath + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String path = new File(targetDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Cancels the tracked request and then the dialog. Cancelling the dialog dismisses it, which
     * runs the dismiss listener and cancels the same id once more.
     */
    public static void cancelDownload(PreviewVideoActivity videoActivity, View view) {
        videoActivity.downloadManager.cancel(videoActivity.fileDownloadingId);
        videoActivity.downloadDialog.cancel();
    }

    /**
     * Only in effect mode: builds an OkHttp-backed download manager with a pool of 3 threads, plus
     * a modal dialog showing the effect name, a progress bar, a native ad and a cancel label.
     */
    public void setDownloadDialog() {
        if (effectClass != null) {
            downloadManager = new DownloadManager.Builder().context(this)
                    .downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()))
                    .threadPoolSize(3)
                    .build();

            downloadDialog = new Dialog(this);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.download_dialog);
            downloadDialog.setCanceledOnTouchOutside(false);
            // Back and outside taps cannot close the dialog, so only the cancel label or code
            // paths close it.
            downloadDialog.setCancelable(false);

            FrameLayout adLayout = downloadDialog.findViewById(R.id.admobNativeLarge);
            AdmobGeneral.getInstance().loadAdmobNativeWithLoader(this, adLayout);

            // Every way the dialog closes, whether success, failure, rejection or cancel, passes
            // through this cancel of fileDownloadingId.
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface dialogInterface) {
                                  downloadManager.cancel(fileDownloadingId);
                              }
                          }
            );
            CustomTextView tv_effect_name = (CustomTextView) downloadDialog.findViewById(R.id.tv_effect_name);
            tv_effect_name.setText(effectClass.getName());

            downloadProgress = (RoundedHorizontalProgressBar) downloadDialog.findViewById(R.id.rh_progress_bar);

            CustomTextView cancelBtn = (CustomTextView) downloadDialog.findViewById(R.id.txt_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelDownload(PreviewVideoActivity.this, v);
                }
            });

        }
    }

    /**
     * Resolves fileName and a local preview path off the UI thread, then starts the player on the
     * UI thread in onPostExecute, so setExoPlayer sees the updated videoUrl.
     */
    private class GetDataFromLocal extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            setExoPlayer();
        }

        @Override
        public Void doInBackground(Void... params) {
            if (effectClass != null) {
                // The folder name comes from the effect's asset name via Utils and is reused by
                // downloadFile and the extraction target.
                fileName = Utils.getFileNameFromPath(effectClass.getAsset_name());
                File applicationDirectory = new File(Utils.getDataDirectoryPath(PreviewVideoActivity.this) + fileName);
                // Use the already extracted preview video if present
                if (applicationDirectory.exists()) {
                    // Only files directly inside the folder are checked. The first one named
                    // output.mp4 replaces videoUrl; if none matches, the effect's remote video URL
                    // is kept.
                    File[] dataFile = applicationDirectory.listFiles();
                    for (File file : dataFile) {
                        if (file.getName().equals("output.mp4")) {
                            videoUrl = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
            return null;
        }
    }

}
