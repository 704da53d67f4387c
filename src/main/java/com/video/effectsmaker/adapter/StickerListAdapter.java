/*
 * Binds a list of Color_Module entries to a RecyclerView of image items, decoding each item's
 * bitmap from assets at bind time. The list passed in is kept by reference, so changes made later
 * by the caller show only after a notify call on this adapter.
 */
package com.video.effectsmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.MusicBitPhotoStickerTextActivity;
import com.video.effectsmaker.stickerview.Color_Module;
import com.video.effectsmaker.utils.Eva;

import java.util.ArrayList;

/**
 * Shows one asset image per Color_Module; each item's asset path is its dir name followed by its
 * file name, joined with no separator added. Taps call clickedOnStickerListAdapter, so the
 * context must be MusicBitPhotoStickerTextActivity.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.MyViewHolder> {
    Context context;
    ArrayList<Color_Module> array_List;

    public StickerListAdapter(Context context, ArrayList<Color_Module> arrayList) {
        this.context = context;
        this.array_List = arrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
    }

    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        try {
            // Any exception from the asset lookup or decode is caught and ignored, and the
            // ImageView then keeps whatever content it had before this bind.
            holder.image.setImageBitmap(Eva.getBitmapFromAsset(this.array_List.get(position).getDirName() + this.array_List.get(position).getFileName(), this.context));
        } catch (Exception e) {
        }
        // The listener is set again on every bind, so a recycled view reports the position of its
        // current item and not of the item it last showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MusicBitPhotoStickerTextActivity) context).clickedOnStickerListAdapter(position);
            }
        });
    }

    /**
     * The count is read from the shared list each time, so it follows changes made by the caller.
     */
    public int getItemCount() {
        return this.array_List.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
        }
    }

}
