/*
 * Shows video effects in a two-column grid in either newest or popular order, loading ten items
 * per request. fetchEffectsList loads the first page of the current order and replaces the list.
 * fetchNextEffectsPage appends the following page when scrolling reaches the end. Both methods
 * share isFetching, so only one list request is pending at a time. Each request records the order
 * it was made for, and an answer for an order no longer selected is ignored. onCreate also writes
 * a watermark image once, and asks for the latest release only when checkLatestVersionTime allows
 * it. A connectivity listener is registered in onCreate, removed in onDestroy, and retries the
 * first page when the network returns and the list is still empty.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.video.effectsmaker.Service.ResponseData;
import com.video.effectsmaker.Service.VideoStatusClient;
import com.video.effectsmaker.Service.VideoStatusService;
import com.video.effectsmaker.adapter.VideoListAdapter;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.custom.VideoThemeItemDecoration;
import com.video.effectsmaker.mApplication;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.modalclass.WhatsNewObject;
import com.video.effectsmaker.utils.BaseActivity;
import com.video.effectsmaker.utils.EndlessOnScrollListener;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateMagicalVideoActivity extends BaseActivity implements InternetConnectivityListener {

    LinearLayout newestFrameLayout;

    LinearLayout popularFrameLayout;

    RecyclerView frameListRecyclerView;

    CustomTextView newestTextView;

    CustomTextView popularTextView;


    LinearLayout layout_newest;

    LinearLayout layout_popular;

    RelativeLayout noInternetLayout;

    RelativeLayout btn_back;

    LinearLayout progressContainer;

    VideoListAdapter homeVideoListAdapter;

    /**
     * Holds the last page received from the server, not the whole list; the adapter keeps what is
     * on screen.
     */
    List<EffectClass> effectList = new ArrayList<>();

    Dialog whatsNewDialog;

    TextView versionNameTextView;

    TextView whatsNewTextView;

    /**
     * Set false when a page comes back empty, which stops scroll-triggered paging until a later
     * non-empty page sets it true again.
     */
    boolean hasMoreContents = true;

    /**
     * True while a list request is pending; every fetch method returns without doing anything
     * while it is set.
     */
    boolean isFetching = false;

    /**
     * Sent as order_by on every list request, so it must hold one of the VideoListType values;
     * popular is the initial order.
     */
    int listType = VideoListType.POPULAR.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createmagiclavideo_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SavedVideoActivity.isCheckActivity = false;
        frameListRecyclerView = (RecyclerView) findViewById(R.id.rv_frame_list);
        layout_popular = (LinearLayout) findViewById(R.id.layout_popular);
        layout_newest = (LinearLayout) findViewById(R.id.layout_newest);
        newestFrameLayout = (LinearLayout) findViewById(R.id.fl_newest);
        newestTextView = (CustomTextView) findViewById(R.id.tv_newest);
        noInternetLayout = (RelativeLayout) findViewById(R.id.rv_no_internet);
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateMagicalVideoActivity.this.onBackPressed();
            }
        });
        popularFrameLayout = (LinearLayout) findViewById(R.id.fl_popular);
        popularTextView = (CustomTextView) findViewById(R.id.tv_popular);
        progressContainer = (LinearLayout) findViewById(R.id.lv_progress_container);
        // Registered before the adapter exists, which is why onInternetConnectivityChanged checks
        // the adapter for null.
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);

        whatsNewDialog = new Dialog(this);
        whatsNewDialog.setContentView(R.layout.dialog_whats_new);
        versionNameTextView = whatsNewDialog.findViewById(R.id.tv_version_name);
        whatsNewTextView = whatsNewDialog.findViewById(R.id.tv_whats_new);
        whatsNewDialog.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsNewDialog.dismiss();
            }
        });

        // Catching Throwable also covers errors such as running out of memory while decoding the
        // bitmap, so the screen still opens without the watermark file.
        try {
            addAppImageToDirectory();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs asynchronously and does not block the list setup that follows.
        callLatestVersionAPI();
        // Ends with the first page request, so opening the screen starts loading the list.
        setVideoListRecyclerViewAdapter();

        popularFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the tab that is already selected does nothing, so no extra request is
                // made.
                if (listType != VideoListType.POPULAR.getValue()) {
                    listType = VideoListType.POPULAR.getValue();

                    layout_popular.setBackgroundResource(R.drawable.customstartbg);
                    layout_newest.setBackgroundResource(0);
                    popularTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorWhite));
                    // Both labels get the same color, so only the background drawable marks the
                    // selected tab.
                    newestTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorWhite));
                    // A reset fetch asks for the first page of the new order; a load still pending
                    // for the old order is dropped when it answers, so it does not block this one.
                    isFetching = false;
                    fetchEffectsList(true);
                }

            }
        });
        newestFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listType != VideoListType.NEWEST.getValue()) {
                    listType = VideoListType.NEWEST.getValue();
                    layout_popular.setBackgroundResource(0);
                    layout_newest.setBackgroundResource(R.drawable.customstartbg);
                    newestTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorWhite));
                    popularTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorWhite));
                    isFetching = false;
                    fetchEffectsList(true);
                }

            }
        });
    }

    public void setVideoListRecyclerViewAdapter() {
        // Two columns that scroll vertically; items of different heights are laid out in staggered
        // columns.
        frameListRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        homeVideoListAdapter = new VideoListAdapter(this, false);
        frameListRecyclerView.addItemDecoration(new VideoThemeItemDecoration(mApplication.getContext(), 8));
        frameListRecyclerView.setAdapter(homeVideoListAdapter);
        // With no item animator, replaced and appended pages appear without change animations.
        frameListRecyclerView.setItemAnimator(null);
        frameListRecyclerView.addOnScrollListener(new EndlessOnScrollListener() {
            @Override
            public void onScrolledToEnd() {
                // Once a page comes back empty, reaching the end no longer sends requests for this
                // order.
                if (hasMoreContents) {
                    fetchNextEffectsPage(false);
                }
            }
        });
        fetchEffectsList(true);
    }

    @SuppressLint("WrongConstant")
    public void setProgressView() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void hiderProgressView() {
        progressContainer.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void fetchNextEffectsPage(boolean reset) {
        // With no connection, no request is sent; the no-connection view is shown only if the list
        // is empty, so items already shown stay visible.
        if (Utils.isConnectingToInternet(CreateMagicalVideoActivity.this)) {


            // A call made while another request is pending is dropped, not queued.
            if (!isFetching) {
                // The spinner appears only for a reset or an empty list, so appending pages load
                // without covering the grid.
                if (reset || homeVideoListAdapter.getItemCount() == 0) {
                    setProgressView();
                }
                isFetching = true;
                // Captured so the callbacks can tell whether the user switched order while the
                // request was pending.
                final int requestedType = listType;

                // Skip is the number of items already shown. With 20 items it is 20, and limit 10
                // asks for items 20 to 29. With 0 items it is null, so the parameter is left out.
                Call<ResponseData<List<EffectClass>>> call = VideoStatusClient.getClient().create(VideoStatusService.class).getEffectsList(homeVideoListAdapter.getItemCount() != 0 ? homeVideoListAdapter.getItemCount() : null, 10, listType, null);
                call.enqueue(new Callback<ResponseData<List<EffectClass>>>() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onResponse(Call<ResponseData<List<EffectClass>>> call, Response<ResponseData<List<EffectClass>>> response) {
                        // A page of an order that is no longer selected is dropped; the reset
                        // fetch of the new order is still pending.
                        if (requestedType != listType) {
                            return;
                        }
                        try {

                            // The spinner and the flag are cleared before the status is checked,
                            // so a non-success status still lets the next request go out.
                            hiderProgressView();
                            isFetching = false;

                            if (response.isSuccessful()) {

                                if (frameListRecyclerView.getVisibility() == View.GONE) {
                                    frameListRecyclerView.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }

                                // An empty page ends paging; a non-empty one is appended after the
                                // existing items.
                                hasMoreContents = !response.body().getData().isEmpty();
                                effectList = response.body().getData();
                                homeVideoListAdapter.addToVideoList(effectList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseData<List<EffectClass>>> call, Throwable t) {
                        // A stale failure must not clear isFetching, because the flag now belongs
                        // to the reset request of the new order.
                        if (requestedType != listType) {
                            return;
                        }
                        // A failed next page leaves the grid as it is; the next time scrolling
                        // reaches the end, the request is tried again.
                        isFetching = false;
                        hiderProgressView();

                    }
                });
            }
        } else if (homeVideoListAdapter.getItemCount() <= 0) {
            frameListRecyclerView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    public void fetchEffectsList(boolean reset) {
        if (Utils.isConnectingToInternet(CreateMagicalVideoActivity.this)) {


            if (!isFetching) {
                // Same guard and spinner rule as in fetchNextEffectsPage.
                if (reset || homeVideoListAdapter.getItemCount() == 0) {
                    setProgressView();
                }
                isFetching = true;
                final int requestedType = listType;

                // A reset or an empty list leaves skip out and asks for the first page; otherwise
                // skip is the current item count, for example 30 with 30 items shown.
                Call<ResponseData<List<EffectClass>>> call = VideoStatusClient.getClient().create(VideoStatusService.class).getEffectsList(reset || homeVideoListAdapter.getItemCount() == 0 ? null : homeVideoListAdapter.getItemCount(), 10, listType, null);
                call.enqueue(new Callback<ResponseData<List<EffectClass>>>() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onResponse(Call<ResponseData<List<EffectClass>>> call, Response<ResponseData<List<EffectClass>>> response) {
                        if (requestedType != listType) {
                            return;
                        }
                        try {

                            hiderProgressView();
                            // Cleared here even for a non-success status, so later taps or scrolls
                            // are not blocked.
                            isFetching = false;

                            if (response.isSuccessful()) {

                                if (frameListRecyclerView.getVisibility() == View.GONE) {
                                    frameListRecyclerView.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }

                                hasMoreContents = !response.body().getData().isEmpty();
                                effectList = response.body().getData();

                                // A non-empty first page replaces what the grid shows; an empty
                                // one is passed to addToVideoList instead, and hasMoreContents
                                // stays false.
                                if (hasMoreContents) {
                                    homeVideoListAdapter.replaceVideoList(effectList);
                                } else {
                                    homeVideoListAdapter.addToVideoList(effectList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseData<List<EffectClass>>> call, Throwable t) {
                        if (requestedType != listType) {
                            return;
                        }
                        isFetching = false;
                        // The spinner goes; an empty list shows the no-connection view instead.
                        hiderProgressView();
                        if (homeVideoListAdapter.getItemCount() <= 0) {
                            frameListRecyclerView.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }

        } else if (homeVideoListAdapter.getItemCount() <= 0) {
            frameListRecyclerView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /*********** check app latest version **********/
    public void callLatestVersionAPI() {

        // The server is asked only when the time gate opens; a closed gate means no request and no
        // dialog.
        if (checkLatestVersionTime()) {

            Call<ResponseData<WhatsNewObject>> call = VideoStatusClient.getClient().create(VideoStatusService.class).getLatestRelease();

            call.enqueue(new Callback<ResponseData<WhatsNewObject>>() {

                @Override
                public void onResponse(Call<ResponseData<WhatsNewObject>> call, Response<ResponseData<WhatsNewObject>> response) {

                    // An unsuccessful reply has no body, so the chained getters throw and the
                    // catch drops it without showing a dialog.
                    try {

                        // A dialog is shown only for a server version number greater than the
                        // installed version code.
                        if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < response.body().getData().getVersion()) {


                            whatsNewTextView.setText(response.body().getData().getWhats_new());
                            // The server's version name is followed by the localized new-version
                            // text.
                            versionNameTextView.setText(response.body().getData().getVersion_name() + " " + getString(R.string.new_version_available));
                            whatsNewDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed version request is ignored; the gate has already saved the new check
                // time.
                @Override
                public void onFailure(Call<ResponseData<WhatsNewObject>> call, Throwable t) {

                }
            });
        }

    }

    /**
     * Keeps the last check time as a "yyyy-MM-dd HH:mm:ss" string in accountProvider. With no
     * stored time it saves the current time and returns false, so the first launch never checks.
     * After that it returns true and saves the current time only when more than 24 whole hours
     * have passed. For example, with 10:00 stored, 10:59 the next day gives 24 hours and false,
     * while 11:00 gives 25 and true.
     */
    public boolean checkLatestVersionTime() {
        try {

            Calendar c = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            // Formatting and parsing back drops the milliseconds, so both times are compared with
            // second precision.
            String currentTime = dateFormat.format(c.getTime());

            if ("".equals(accountProvider.getCheckAppVersionTime())) {
                accountProvider.setCheckAppVersionTime(currentTime);
                return false;
            } else {

                Date d1 = null;
                Date d2 = null;

                d1 = dateFormat.parse(currentTime);
                d2 = dateFormat.parse(accountProvider.getCheckAppVersionTime());

                // A clock set back before the stored time gives a negative difference, so the
                // method keeps returning false.
                long diff = d1.getTime() - d2.getTime();

                long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

                if (diffHours > 24) {
                    accountProvider.setCheckAppVersionTime(currentTime);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        // A stored string that cannot be parsed lands here, and no check is made.
        return false;
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            // Reloads only when nothing is listed, so a reconnect does not replace items already
            // shown.
            if (homeVideoListAdapter != null && homeVideoListAdapter.getItemCount() == 0) {
                fetchEffectsList(true);
            }
        }
    }

    /**
     * The numbers are what order_by carries to the server: 1 for newest, 2 for popular.
     */
    public enum VideoListType {
        NEWEST(1),
        POPULAR(2);

        private final int value;

        VideoListType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public void addAppImageToDirectory() {

        // The file name comes from a string resource and is added to the data directory path.
        String outputBgFile = Utils.getDataDirectoryPath(CreateMagicalVideoActivity.this) + getString(R.string.app_mark);

        // The file is written only once; later launches find it and skip decoding.
        if (!new File(outputBgFile).exists()) {


            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.mvvideomakerwatermark); // decoding the watermark drawable

            // Forced to 100 by 100 pixels whatever the source aspect ratio, without filtering.
            Bitmap localBitmap = Bitmap.createScaledBitmap(image, 100, 100, false); // converting original bitmap into scaled bitmap

            // Try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(Utils.getDataDirectoryPath(CreateMagicalVideoActivity.this) + getString(R.string.app_mark))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                localBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared checker so it stops calling back into a destroyed activity.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

}
