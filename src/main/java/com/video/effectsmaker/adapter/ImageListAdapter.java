/*
 * Shows image thumbnails from a list of file paths and reports a tapped row to
 * MusicBitVideoPlayActivity through goToGallery with its position. The list is kept by reference,
 * so the caller's later changes appear once the adapter is notified. Each thumbnail is loaded with
 * Glide's memory and disk caches turned off.
 */
package com.video.effectsmaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.MusicBitVideoPlayActivity;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.MyViewHolder> {
    ArrayList<String> list;
    Context context;
    DisplayMetrics metrics;

    public ImageListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        // Stored as given, not copied: the adapter and the caller share one list object.
        this.list = list;
        metrics = context.getResources().getDisplayMetrics();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imagelist_adapter, parent, false));
    }

    /**
     * Each element must be non-null, because the check calls equals on it. An empty string marks a
     * slot that has no image.
     */
    @Override
    public void onBindViewHolder(@NonNull final ImageListAdapter.MyViewHolder holder, final int position) {

        // An empty path clears the row, so a recycled row does not keep its previous thumbnail.
        if (!list.get(position).equals("")) {
            // Both caches are skipped, so a file that changed at the same path is read again
            // instead of being served from an earlier copy.
            Glide.with(this.context)
                    .load(list.get(position))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.img_thumb);
        } else {
            Glide.with(this.context).clear(holder.img_thumb);
            holder.img_thumb.setImageDrawable(null);
        }


        // The cast needs the context passed to the constructor to be a MusicBitVideoPlayActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MusicBitVideoPlayActivity) context).goToGallery(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView img_thumb;
        ImageView img_thumb_add;
        RelativeLayout relative;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            img_thumb = itemView.findViewById(R.id.img_thumb);
            img_thumb_add = itemView.findViewById(R.id.img_thumb_add);
            relative = itemView.findViewById(R.id.relative_images);
            // The same layout params are read and set back, so the row keeps the size given in the
            // inflated layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            relative.setLayoutParams(layoutParams);
        }
    }
}
