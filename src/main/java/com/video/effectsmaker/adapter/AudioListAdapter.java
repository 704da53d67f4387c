/*
 * Shows a list of audio tracks, each row with a name, an album and optional artwork, and marks at
 * most one row as playing. The hosting MagicalAudioListActivity sets the playing row through
 * setAudioPlayingPausePosition, which redraws every row. A tap on a row, or on the use card of the
 * playing row, is passed back to that activity with the row's position. The adapter keeps its own
 * copy of the list it was given at construction.
 */
package com.video.effectsmaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.MagicalAudioListActivity;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.modalclass.AudioClass;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.MyViewHolder> {

    public Context context;
    /**
     * Filled by copying the constructor's list into a new list, so adding or removing items in the
     * caller's list afterwards does not change what is shown.
     */
    private ArrayList<AudioClass> audioList = new ArrayList<>();
    public int audioPausePosition = -1;
    /**
     * -1 means no row is playing: positions start at 0, so no row matches and every row shows its
     * play icon.
     */
    private int audioPlayingPosition = -1;

    public AudioListAdapter(Context context, ArrayList<AudioClass> audioList) {
        this.context = context;
        this.audioList.addAll(audioList);
    }

    /**
     * Both positions are replaced together and the whole list is rebound. The row that was playing
     * goes back to its play icon, and the new one shows pause and the use card. For example,
     * moving from 2 to 5 redraws rows 2 and 5 along with all the others.
     */
    public void setAudioPlayingPausePosition(int audioPlayingPosition, int audioPausePosition) {
        this.audioPlayingPosition = audioPlayingPosition;
        this.audioPausePosition = audioPausePosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_adapter, parent, false));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull AudioListAdapter.MyViewHolder holder, final int position) {

        AudioClass audioClass = audioList.get(position);

        holder.audioNameTextView.setText(audioClass.getAudioName());
        holder.audioAlbumTextView.setText(audioClass.getAlbumName());

        holder.audioAlbumTextView.setMaxLines(1);

        // The image load runs only when getImage() is non-null; a recycled row with no image is
        // cleared of the artwork it last showed.
        if (audioList.get(position).getImage() != null) {
            try {
                Glide.with(this.context).load(audioClass.getImage()).centerCrop().into(holder.audioBackgroundImageView);
            } catch (Exception e) {
                Log.e("Errr: ", e.toString());
            }
        } else {
            Glide.with(this.context).clear(holder.audioBackgroundImageView);
        }
        // The playing row swaps play for pause and shows the use card. Every other row hides the
        // card with INVISIBLE, which keeps its space in the layout, while the icons use GONE and
        // give up their space.
        if (audioPlayingPosition == position) {
            holder.audioPlayImageView.setVisibility(View.GONE);
            holder.audioPauseImageView.setVisibility(View.VISIBLE);
            holder.useCardView.setVisibility(View.VISIBLE);
        } else {
            holder.audioPlayImageView.setVisibility(View.VISIBLE);
            holder.audioPauseImageView.setVisibility(View.GONE);
            holder.useCardView.setVisibility(View.INVISIBLE);
        }
        // The context given to the constructor must be a MagicalAudioListActivity, or the cast
        // fails when the row is tapped. The position passed is the one this row had when it was
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MagicalAudioListActivity) context).clickedAudioPlay(position);
            }
        });
        holder.useCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MagicalAudioListActivity) context).clickedAudioUse(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (audioList != null) {
            return audioList.size();
        }
        return 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextView audioNameTextView, audioAlbumTextView;
        ImageView audioPlayImageView, audioPauseImageView, audioBackgroundImageView;
        CardView audioImageCardView, useCardView;

        /**
         * The child views are looked up once for each inflated row and reused on every bind of
         * that holder.
         */
        MyViewHolder(View itemView) {
            super(itemView);

            audioNameTextView = itemView.findViewById(R.id.tv_audio_name);
            audioAlbumTextView = itemView.findViewById(R.id.tv_audio_album);
            audioImageCardView = itemView.findViewById(R.id.cv_play_pause);
            audioPlayImageView = itemView.findViewById(R.id.ic_action_play);
            audioPauseImageView = itemView.findViewById(R.id.ic_action_pause);
            audioBackgroundImageView = itemView.findViewById(R.id.ic_background_image);
            useCardView = itemView.findViewById(R.id.cv_use);
        }
    }
}
