/*
 * Lists video files from the app's external directory in a two-column staggered grid, or shows an
 * empty-state view when none qualify. onCreate creates the adapter in setDownloadedVideoList
 * before fetchDownloadedVideosList fills it, so that order must be kept. When an activity started
 * with request code DELETED_VIDEO returns RESULT_OK, the list is fetched again so the removed file
 * disappears. Creation also sets the static isCheckActivity flag.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.VideoListAdapter;
import com.video.effectsmaker.custom.VideoThemeItemDecoration;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.BaseActivity;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class SavedVideoActivity extends BaseActivity {
    RecyclerView downloadedVideoRecyclerView;
    VideoListAdapter downloadVideoAdapter;
    RelativeLayout iv_back,videoErrorView;
    /**
     * Created on the main thread and cleared in onDestroy, so no queued callback runs after the
     * activity is gone.
     */
    Handler adHandler = new Handler();
    /**
     * Request code that onActivityResult matches to trigger a refetch.
     */
    public static int DELETED_VIDEO = 12;
    ArrayList<String> downloadedVideos = new ArrayList<>();

    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean isCheckActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedvideo_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout adContainer = this.findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, adContainer);

        isCheckActivity = true;

        downloadedVideoRecyclerView = findViewById(R.id.rv_video_list);
        videoErrorView = findViewById(R.id.rv_no_video_view);
        iv_back = findViewById(R.id.btn_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setDownloadedVideoList();
        fetchDownloadedVideosList();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        adHandler.removeCallbacksAndMessages(null);
    }

    public void setDownloadedVideoList() {
        downloadedVideoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        downloadVideoAdapter = new VideoListAdapter(this,true);
        downloadedVideoRecyclerView.addItemDecoration(new VideoThemeItemDecoration(this, 8));
        downloadedVideoRecyclerView.setAdapter(downloadVideoAdapter);
    }

    @SuppressLint("WrongConstant")
    public void fetchDownloadedVideosList() {
        // Cleared first so a refetch rebuilds the list instead of appending duplicates of paths
        // already present.
        downloadedVideos.clear();
        File filePath = new File(Utils.getExternalDirectoryPath(SavedVideoActivity.this));
        File[] allVideos = filePath.listFiles();
        // listFiles returns null for a missing or unreadable directory, leaving the list empty and
        // leading to the empty-state view.
        if (allVideos != null) {
            for (File video : allVideos) {
                if (Utils.isVideoFile(video.getPath())) {
                    // Only files larger than 1024 bytes are kept: a 1024-byte file is skipped,
                    // while a 1025-byte file is listed.
                    if (video.length()>1024) {
                        downloadedVideos.add(video.getPath());
                    }
                }
            }
        }

        // With no qualifying videos, the grid is hidden and the empty-state view is shown instead
        // of the adapter being updated.
        if (downloadedVideos.size() == 0) {
            videoErrorView.setVisibility(View.VISIBLE);
            downloadedVideoRecyclerView.setVisibility(View.GONE);
        } else {

            downloadVideoAdapter.replaceDownloadedVideoList(downloadedVideos);

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result, including a cancelled delete, leaves the list
        // as it is.
        if (resultCode == RESULT_OK && requestCode == DELETED_VIDEO) {
            fetchDownloadedVideosList();
        }
    }

    public void onBackPressed() {
        finish();
    }


}
