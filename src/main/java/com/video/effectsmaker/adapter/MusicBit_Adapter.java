/*
 * Shows online music-video templates as thumbnail cards. A tap on a card creates a working folder
 * for that position under CreateMusicBitVideoActivity.TARGET_BASE_PATH, stores the folder's path
 * in that activity's static full_folder_path, and starts MusicBitVideoDownloadActivity with the
 * position. The caller's lists line up by index: topics gives the item count, paths and flags, and
 * disc gives the thumbnail URLs. Thumbnails load with Picasso, and only for flagged items.
 */
package com.video.effectsmaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.squareup.picasso.Picasso;
import com.video.effectsmaker.activity.CreateMusicBitVideoActivity;
import com.video.effectsmaker.activity.MusicBitVideoDownloadActivity;
import com.video.effectsmaker.models.Music_Model_online;

import java.io.File;
import java.util.ArrayList;

public class MusicBit_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context activity;
    LayoutInflater inflater;
    ArrayList<Music_Model_online> thumb = new ArrayList<>();
    ArrayList<Music_Model_online> thumbvideo = new ArrayList<>();
    ArrayList<Music_Model_online> topics = new ArrayList<>();


    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView rl_imagethumb;
        ImageView img_border;
        ImageView img_borderthumb;
        RelativeLayout bottom;

        public MyViewHolder(View v) {

            super(v);

            rl_imagethumb =  v.findViewById(R.id.rl_imagethumb);
            img_border = v.findViewById( R.id.ivVideoThumb);
            img_borderthumb = v.findViewById( R.id.imageViewPlayThumb);
            bottom = v.findViewById(R.id.bottom);
        }
    }

    @SuppressLint("WrongConstant")
    public MusicBit_Adapter(Context activity, ArrayList<Music_Model_online> topics, ArrayList<Music_Model_online> thumbvideo, ArrayList<Music_Model_online> disc, ArrayList<Object> arrayList) {

        this.activity = activity;
        this.thumb = disc;
        this.thumbvideo = thumbvideo;
        // topics is copied into the adapter's own list, while disc is kept by reference. disc must
        // have at least as many entries as topics, because binding reads it at the same index.
        this.topics.addAll(topics);
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicbit_adapter, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is caught and printed. If it is thrown before the listener
        // is set, for example when disc is too short, the card has no thumbnail and no tap
        // handler.
        try {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            View v = myViewHolder.itemView;
            // m_name is the last segment of the path after '/'. For "a/b/clip.mp4" it is
            // "clip.mp4".
            final String[] s1 = this.topics.get(position).getStrpath().split("/");
            String m_name = s1[s1.length - 1];
            final String[] s2 = this.topics.get(position).getStrpath().split("/");
            String mp3_path = s2[s2.length - 1];
            String m_path = this.topics.get(position).getStrpath();
            String m_thumbpath = this.thumb.get(position).getStrpath();
            // Only flagged items get a Picasso request for their thumbnail; unflagged items get no
            // image request.
            if (this.topics.get(position).getflag()) {
                new File(Environment.getExternalStorageDirectory() + File.separator + this.activity.getResources().getString(R.string.app_name) + "/.downloadvideo1/" + m_name);
                Picasso.with(this.activity).load(m_thumbpath).into(myViewHolder.img_border);
            }
            myViewHolder.rl_imagethumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int s = position;
                    // The folder path is published through a static field, so the next screen can
                    // read it from CreateMusicBitVideoActivity. Position 3, for example, gives
                    // TARGET_BASE_PATH + "video_3/".
                    CreateMusicBitVideoActivity.full_folder_path = CreateMusicBitVideoActivity.TARGET_BASE_PATH + "video_" + s + "/";
                    File wdir = new File(CreateMusicBitVideoActivity.TARGET_BASE_PATH + "video_" + s);
                    // mkdir creates only the last folder, so TARGET_BASE_PATH must already exist
                    // for this to succeed.
                    if (!wdir.exists()) {
                        wdir.mkdir();
                    }
                    Intent intent1 = new Intent(activity, MusicBitVideoDownloadActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Sent as an int extra, so the receiver has to read it with getIntExtra.
                    intent1.putExtra("position", s);
                    activity.startActivity(intent1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.topics.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as the view type makes every position its own type. RecyclerView pools
     * holders by type, so a holder is never reused at a different position. onCreateViewHolder
     * ignores the type and inflates the same layout every time.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
