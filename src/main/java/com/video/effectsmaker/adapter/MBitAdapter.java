/*
 * Lists saved video files by path as thumbnails that the user can open, share or delete. Every row
 * is sized from screen metrics read once in the constructor. A tap on the row opens
 * MusicBitShareVideoActivity with the position and path. The share button sends the file in an
 * ACTION_SEND intent. The delete button removes the file, tells the media scanner, and drops the
 * path from the list, which is the same list object the caller passed in.
 */
package com.video.effectsmaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.MusicBitShareVideoActivity;

import java.io.File;
import java.util.ArrayList;

public class MBitAdapter extends RecyclerView.Adapter<MBitAdapter.MyViewHolder> {
    ArrayList<String> arr = new ArrayList<>();
    Context context;
    /**
     * Shared by all rows and click handlers. Each use reassigns it first, so it holds whichever
     * path was bound or touched last.
     */
    File file;

    int width;
    WindowManager windowManager;
    DisplayMetrics metrics;
    int height;
    Display display;

    @SuppressLint("WrongConstant")
    public MBitAdapter(Context context, ArrayList<String> arr) {
        this.context = context;
        this.arr = arr;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        this.metrics =new DisplayMetrics();
        this.display.getMetrics(this.metrics);
        // Each thumbnail is half the screen width by half the screen height less 160 pixels. On a
        // 1080x1920 display that gives 540 by 800.
        this.width = this.metrics.widthPixels / 2;
        this.height = (this.metrics.heightPixels / 2) - 160;
    }

    public int getItemCount() {
        return this.arr.size();
    }

    @SuppressLint("ResourceType")
    public void onBindViewHolder(MyViewHolder holder, int position) {
        this.file= new File(this.arr.get(position));
        // Glide is given the video file's URI and draws a frame from it, showing the placeholder
        // until that frame loads.
        Uri imguri = Uri.parse("file://" + this.arr.get(position));

        // The image and its container each get their own LayoutParams object of the same size,
        // both centered in their parent.
        RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(this.width, this.height);
        layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.img_border.setLayoutParams(layoutparam);
        RelativeLayout.LayoutParams layoutparam2=new RelativeLayout.LayoutParams(this.width, this.height);
        layoutparam2.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.rl_imagethumb.setLayoutParams(layoutparam2);
        Glide.with(this.context).load(imguri.toString()).placeholder( R.drawable.vertical_placeholder).into(holder.img_border);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context, MusicBitShareVideoActivity.class);
                // The position is sent as a String, so the receiving activity has to read it with
                // getStringExtra.
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("filepath", arr.get(position));
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.ivBtnshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                file= new File(arr.get(position));
                if (file.exists()) {
                    Log.e("Share Video FIle", "Exists");
                    // From Android M on, the file is exposed through a FileProvider URI whose
                    // authority is the package name plus ".provider", and that authority must
                    // match the provider declared in the manifest. Older versions send a plain
                    // file URI.
                    Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file) : Uri.fromFile(file);
                    sharingIntent.setType("video/mp4");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sharingIntent);
                    return;
                }
                Toast.makeText(context, "File Does Not Exist!!", Toast.LENGTH_LONG).show();
            }
        });
        holder.ivBtnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                file= new File(arr.get(position));
                // Deletion counts as failed only when delete returns false and the file still
                // exists. A file that is already gone is still removed from the list.
                if (!file.delete() && file.exists()) {
                    Toast.makeText(context, "File Could Not Be Deleted!!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Scanning the single path lets the media store drop the deleted video. Before
                // KITKAT, the whole external storage is announced as mounted instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaIntent.setData(Uri.fromFile(file));
                    context.sendBroadcast(mediaIntent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                // arr is the caller's list object, so this removal changes the caller's list as
                // well.
                arr.remove(position);
                notifyItemRemoved(position);
                // rebind the following items so their click positions stay current
                notifyItemRangeChanged(position,arr.size());

            }
        });


    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbit_adapter, parent, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_border;
        RelativeLayout rl_imagethumb;
        ImageView ivBtnshare;
        ImageView ivBtnDelete;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.rl_imagethumb = (RelativeLayout) itemView.findViewById(R.id.rl_imagethumb);
            this.img_border = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
            ivBtnshare = (ImageView)itemView.findViewById(R.id.ivBtnshare);
            ivBtnDelete = (ImageView)itemView.findViewById(R.id.ivBtnDelete);
        }
    }
}
