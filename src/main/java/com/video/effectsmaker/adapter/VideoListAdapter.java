/*
 * Feeds a RecyclerView grid in one of two modes that the constructor flag fixes: remote effect
 * previews (EffectClass) or saved video paths. Binding sizes each thumbnail's height from the
 * screen width and the video's width, then loads the image with Glide. Taps go to
 * SavedVideoActivity or CreateMagicalVideoActivity, so the context must be the activity that
 * matches the mode. Each mode reads only its own list, and the replace and add methods redraw the
 * whole grid.
 */
package com.video.effectsmaker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.CreateMagicalVideoActivity;
import com.video.effectsmaker.activity.SavedVideoActivity;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

    /**
     * Read only when not in downloaded mode. replaceVideoList swaps this list and addToVideoList
     * appends to it.
     */
    public List<EffectClass> effectList = new ArrayList<>();

    Context context;
    /**
     * Set once in the constructor. It selects the list, the binding branch and the activity that
     * receives taps.
     */
    boolean isDownloadedActivity = false;
    /**
     * Saved video paths, read only in downloaded mode. Each path goes to both Utils.getVideoWidth
     * and Glide.
     */
    public List<String> videosList = new ArrayList<>();

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView effectImageView;
        CustomTextView effectNameTextView;
        View effectGradientView;

        MyViewHolder(View view) {
            super(view);
            this.effectImageView = (ImageView) view.findViewById(R.id.iv_theme_image);
            this.effectNameTextView = (CustomTextView) view.findViewById(R.id.tv_theme_name);
            this.effectGradientView = view.findViewById(R.id.gradient_view);
        }
    }

    public VideoListAdapter(Context activityContext, boolean isDownloadedActivity) {
        this.context = activityContext;
        this.isDownloadedActivity = isDownloadedActivity;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_adapter, parent, false));
    }

    @SuppressLint("WrongConstant")
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width minus 16dp. For example, 1080px at 3x density gives 540 - 48 =
        // 492px, which is the base size that getVideoHeight scales.
        int imageViewHeight = (displayMetrics.widthPixels / 2) - Utils.dpToPx((Activity) this.context, 16);
        ViewGroup.LayoutParams params = holder.effectImageView.getLayoutParams();
        if (this.isDownloadedActivity) {
            // The height comes from each file's own width, so saved videos can get different
            // aspect ratios in the same grid.
            params.height = getVideoHeight(Utils.getVideoWidth(this.videosList.get(position)), imageViewHeight);
            holder.effectImageView.setLayoutParams(params);
            Glide.with(this.context).load(this.videosList.get(position)).centerCrop().into(holder.effectImageView);
            // Saved videos show no name or gradient overlay.
            holder.effectNameTextView.setVisibility(View.GONE);
            holder.effectGradientView.setVisibility(View.GONE);
        } else {
            EffectClass effect = this.effectList.get(position);
            params.height = getVideoHeight(effect.getWidth(), imageViewHeight);
            holder.effectImageView.setLayoutParams(params);
            // A width of 960 gets the horizontal placeholder, and every other width, 540 included,
            // gets the vertical one.
            if (effect.getWidth() == 960)
                Glide.with(this.context).load(effect.getImage_url()).placeholder(R.drawable.horizontal_placeholder).into(holder.effectImageView);
            else
                Glide.with(this.context).load(effect.getImage_url()).placeholder(R.drawable.vertical_placeholder).into(holder.effectImageView);

            // The name and gradient stay visible in this mode, because only the downloaded branch
            // hides them and an adapter never changes mode.
            holder.effectNameTextView.setText(effect.getName());
        }
        // Only the image reacts to taps. The saved-video path passes a null effect, and the effect
        // path passes an empty video path.
        holder.effectImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isDownloadedActivity)
                    ((SavedVideoActivity) context).checkAndOpenVideoPlayerActivity(null, videosList.get(position));
                else
                    ((CreateMagicalVideoActivity) context).checkAndOpenVideoPlayerActivity(effectList.get(position), "");
            }
        });
    }

    /**
     * Stores the caller's list itself, and a later addToVideoList appends into that same object,
     * so the list must be mutable.
     */
    public void replaceVideoList(List<EffectClass> effectList) {
        this.effectList = effectList;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, then redraws every item instead of only the new range.
     */
    public void addToVideoList(List<EffectClass> effectList) {
        this.effectList.addAll(effectList);
        notifyDataSetChanged();
    }

    public void replaceDownloadedVideoList(List<String> videosList) {
        this.videosList = videosList;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        if (this.isDownloadedActivity)
            return this.videosList.size();
        return this.effectList.size();
    }

    /**
     * A width of 540 is treated as portrait and scaled 16:9 taller (492 becomes 874). Any other
     * width is scaled 9:16 (492 becomes 276). Integer division truncates both results.
     */
    private int getVideoHeight(int videoWidth, int imageViewHeight) {
        if (videoWidth == 540)
            return (imageViewHeight * 16) / 9;

        return (imageViewHeight * 9) / 16;
    }
}
