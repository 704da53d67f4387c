/*
 * Shows a saved photo, whose file path comes in the "FinalURI" extra, and sends it to another app
 * chosen by the user through a content uri.
 */
package com.video.effectsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.utils.AdmobGeneral;

import java.io.File;

/**
 * Shows one saved photo, given as a file path in "FinalURI", and shares it.
 */
public class PhotoShareActivity extends Activity {
    RelativeLayout btn_back;
    LinearLayout btn_share;
    ImageView iv_photo;
    String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout admobBanner = findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, admobBanner);

        // A file path, not a uri; it is loaded for display and turned into a content uri when
        // sharing.
        photoPath = getIntent().getStringExtra("FinalURI");
        btn_back = findViewById(R.id.btn_back);
        btn_share = findViewById(R.id.btn_share);
        iv_photo = findViewById(R.id.iv_photo);
        Glide.with(this).load(photoPath).into(iv_photo);

        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // FileProvider serves the file only if a provider with this authority, the package
                // name plus ".provider", covers that folder.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PhotoShareActivity.this, getPackageName() + ".provider", new File(photoPath)));
                // Lets the receiving app read the content uri without storage permission of its
                // own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Photo With"));
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
