/*
 * Backs an AdapterView with saved image files, showing each one as a thumbnail with a delete
 * button. Rows are reused through a ViewHolder kept in the row view's tag. Delete first asks for
 * confirmation in a dialog. On yes, the file at that position is deleted and the static
 * SavedPhotoActivity.RefreshLoad() is called before the dialog closes.
 */
package com.video.effectsmaker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.SavedPhotoActivity;
import com.video.effectsmaker.custom.CustomTextView;

import java.io.File;

public class PhotoSavedAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one inflater, and the most recently constructed adapter
     * sets it.
     */
    static LayoutInflater mLayoutInflater;
    Activity activity;
    String[] file_path;
    String[] file_name;

    @SuppressLint("WrongConstant")
    public PhotoSavedAdapter(Activity activity, String[] file_path, String[] file_name) {
        this.activity = activity;
        this.file_path = file_path;
        this.file_name = file_name;
        mLayoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.file_path.length;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than a file path.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;
        // A null convertView means no row is being reused, so one is inflated and its child views
        // are looked up once and kept in the tag. A reused row gets its holder back from the tag.
        if (vi == null) {
            vi = mLayoutInflater.inflate(R.layout.creation_item, parent, false);
            holder = new ViewHolder();
            holder.gallryImg = (ImageView) vi.findViewById(R.id.img_gallary);
            holder.deleteBtn = (ImageView) vi.findViewById(R.id.img_del);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        Glide.with(this.activity).load(this.file_path[position]).into(holder.gallryImg);
        // The position is stored on the button's tag, and the listener reads the tag when clicked.
        // A reused row has its tag overwritten on each bind, so the click always targets the row's
        // current position.
        holder.deleteBtn.setTag(position);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final int col = (Integer) view.getTag();
                final Dialog dialog = new Dialog(activity);
                // The window background is made transparent; FEATURE_NO_TITLE must be requested
                // before setContentView.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete);
                // Not cancelable: back presses and outside taps do not close it, so only the two
                // buttons dismiss it.
                dialog.setCancelable(false);
                CustomTextView txt_no = (CustomTextView) dialog.findViewById(R.id.txt_no);
                CustomTextView txt_yes = (CustomTextView) dialog.findViewById(R.id.txt_yes);
                txt_no.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                txt_yes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // RefreshLoad runs whether or not the delete call succeeded.
                        new File(file_path[col]).delete();
                        SavedPhotoActivity.RefreshLoad();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return vi;
    }

    static class ViewHolder {
        ImageView deleteBtn;
        ImageView gallryImg;

        ViewHolder() {
        }
    }
}
