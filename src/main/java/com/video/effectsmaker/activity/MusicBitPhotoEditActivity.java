/*
 * Shows a large native ad and two choices. The original-photo button opens
 * MusicBitVideoRenderingActivity with "intentfrom" set to "skip", and the edit button opens
 * MusicBitPhotoStickerTextActivity. Neither choice finishes this screen, so going back from either
 * returns here, while the on-screen back arrow closes it through onBackPressed.
 */
package com.video.effectsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.utils.AdmobGeneral;

public class MusicBitPhotoEditActivity extends Activity {

    LinearLayout btn_originalphoto, btn_editphoto;
    ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicbitphotoedit_activity);
        // The screen stays on and the status bar is hidden while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout admobNativeLarge = findViewById(R.id.admobNativeLarge);
        AdmobGeneral.getInstance().loadAdmobNativeWithLoader(MusicBitPhotoEditActivity.this, admobNativeLarge);

        btn_originalphoto = (LinearLayout) findViewById(R.id.btn_originalphoto);
        btn_editphoto = (LinearLayout) findViewById(R.id.btn_editphoto);
        back = (ImageView) findViewById(R.id.img_back);

        btn_originalphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicBitPhotoEditActivity.this, MusicBitVideoRenderingActivity.class);
                // Only this path sets the "intentfrom" extra; the edit path starts its screen with
                // no extras.
                intent.putExtra("intentfrom", "skip");
                startActivity(intent);
            }
        });

        btn_editphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicBitPhotoEditActivity.this,MusicBitPhotoStickerTextActivity.class);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the arrow through the same close path as the system back key.
                onBackPressed();
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
