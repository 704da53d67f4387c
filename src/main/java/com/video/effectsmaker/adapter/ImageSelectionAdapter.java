/*
 * Shows chosen images as center-cropped tiles and reports a tapped tile to
 * EditMagicalVideoActivity by its position. The adapter starts with an empty list and gets its
 * images only through setImages, which swaps in the caller's list and rebinds every tile.
 */
package com.video.effectsmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.EditMagicalVideoActivity;

import java.util.ArrayList;

public class ImageSelectionAdapter extends RecyclerView.Adapter<ImageSelectionAdapter.MyViewHolder> {

    public Context context;
    private ArrayList<String> imageArray = new ArrayList<>();

    /**
     * The given list is used directly, not copied, so the caller keeps owning it. Passing null
     * makes getItemCount return 0, so no tile is bound.
     */
    public void setImages(ArrayList<String> images) {
        imageArray = images;
        notifyDataSetChanged();
    }

    public ImageSelectionAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_selection_adapter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageSelectionAdapter.MyViewHolder holder, final int position) {

        // time-based signature forces a fresh load every bind
        Glide.with(context)
                .load(imageArray.get(position))
                .apply(RequestOptions.centerCropTransform())
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .into(holder.selectedImageView);

        // Only the image view takes the click, not the whole row. The context must be an
        // EditMagicalVideoActivity for the cast to hold.
        holder.selectedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditMagicalVideoActivity) context).clickedOnImageSelectionAdapter(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (imageArray != null) {
            return imageArray.size();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        FrameLayout selectImageLayout;
        ImageView selectedImageView;

        MyViewHolder(View itemView) {
            super(itemView);

            selectedImageView = itemView.findViewById(R.id.iv_selected);
            selectImageLayout = itemView.findViewById(R.id.fl_image_select);
        }
    }
}
