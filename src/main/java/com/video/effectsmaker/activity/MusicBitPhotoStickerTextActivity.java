/*
 * Puts one sticker and one line of text on each photo of the static
 * MusicBitVideoPlayActivity.photo_list and starts rendering. onCreate previews the first photo and
 * lists the sticker assets; a tap in the sticker list sets selectedSticker and shows it. Done runs
 * saveEditedPhotos, which draws on full-size copies, saves them as PNGs, writes their paths back
 * into photo_list and opens the rendering screen.
 */
package com.video.effectsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.StickerListAdapter;
import com.video.effectsmaker.stickerview.Color_Module;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.Eva;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Draws one chosen sticker (top right) and a text (bottom centre) on every chosen photo, saves the
 * results as PNGs and renders the video from them.
 */
public class MusicBitPhotoStickerTextActivity extends Activity {
    RelativeLayout btn_back;
    LinearLayout btn_done;
    ImageView iv_photo;
    ImageView iv_sticker;
    EditText et_text;
    RecyclerView rv_sticker;
    ArrayList<Color_Module> stickerList = new ArrayList<>();
    /**
     * Stays null until a sticker is tapped; then no sticker is drawn.
     */
    Color_Module selectedSticker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicbitphotostickertext_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout admobBanner = findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, admobBanner);

        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
        iv_photo = findViewById(R.id.iv_photo);
        iv_sticker = findViewById(R.id.iv_sticker);
        et_text = findViewById(R.id.et_text);
        rv_sticker = findViewById(R.id.rv_sticker);
        // The preview shows only the first photo, so photo_list must hold at least one entry here.
        Glide.with(this).load(MusicBitVideoPlayActivity.photo_list.get(0)).into(iv_photo);
        try {
            // Every file under the "stickers" asset folder becomes one entry; if listing fails the
            // sticker list stays empty.
            for (String name : getAssets().list("stickers")) {
                stickerList.add(new Color_Module("stickers/", name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rv_sticker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_sticker.setAdapter(new StickerListAdapter(this, stickerList));

        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveEditedPhotos();
            }
        });
    }

    /**
     * Called with a position in stickerList.
     */
    public void clickedOnStickerListAdapter(int position) {
        selectedSticker = stickerList.get(position);
        iv_sticker.setImageBitmap(Eva.getBitmapFromAsset(selectedSticker.getDirName() + selectedSticker.getFileName(), this));
    }

    public void saveEditedPhotos() {
        // The shared list itself, not a copy: entries are replaced in place below.
        ArrayList<String> photos = MusicBitVideoPlayActivity.photo_list;
        String text = et_text.getText().toString();
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/MV Video Maker - Photo/");
        folder.mkdirs();
        try {
            // The sticker is decoded once and reused for every photo.
            Bitmap sticker = selectedSticker == null ? null : Eva.getBitmapFromAsset(selectedSticker.getDirName() + selectedSticker.getFileName(), this);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setShadowLayer(4, 2, 2, Color.BLACK);
            for (int i = 0; i < photos.size(); i++) {
                // Empty entries are passed over and stay empty.
                if (photos.get(i).isEmpty()) {
                    continue;
                }
                // Decoded bitmaps cannot be drawn on, so a mutable copy is made.
                Bitmap photo = BitmapFactory.decodeFile(photos.get(i)).copy(Bitmap.Config.ARGB_8888, true);
                int w = photo.getWidth();
                Canvas canvas = new Canvas(photo);
                if (sticker != null) {
                    // The sticker is a third of the photo width, inset by a twentieth from the top
                    // and right, its height kept in proportion. For w=1080 and a square sticker:
                    // size 360, rectangle 666,54 to 1026,414.
                    int size = w / 3;
                    canvas.drawBitmap(sticker, null, new Rect(w - size - w / 20, w / 20, w - w / 20, w / 20 + size * sticker.getHeight() / sticker.getWidth()), null);
                }
                // Text size and bottom margin are a twelfth of the width: for w=1080 the text is
                // 90 px high, centred at x=540, with its baseline 90 px above the bottom.
                paint.setTextSize(w / 12f);
                canvas.drawText(text, w / 2f, photo.getHeight() - w / 12f, paint);
                // Time plus index keeps names distinct inside one pass of the loop.
                File file = new File(folder, "Photo_" + System.currentTimeMillis() + "_" + i + ".png");
                FileOutputStream out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // From here on photo_list points at the edited copy of this photo.
                photos.set(i, file.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure stops at that photo: earlier entries already point at their saved copies
            // and the rendering screen is not opened.
            Toast.makeText(this, "Photo could not be saved", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, MusicBitVideoRenderingActivity.class);
        // Tells the rendering screen that it was opened from this edit step.
        intent.putExtra("intentfrom", "edit");
        startActivity(intent);
        finish();
    }
}
