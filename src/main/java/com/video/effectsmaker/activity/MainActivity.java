/*
 * Start screen that asks for storage access and opens the magical video, MBit video and my
 * creation screens. Permission is requested in onCreate only when mApplication reports a check is
 * still needed. Once the answer arrives and no check is needed any more,
 * mApplication.getFolderList runs.
 */
package com.video.effectsmaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.mApplication;
import com.video.effectsmaker.utils.AdmobGeneral;

/**
 * Launcher: opens the magical video, MBit video and my creation screens.
 */
public class MainActivity extends Activity {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION = 101;
    LinearLayout btn_magicalvideo;
    LinearLayout btn_mbitvideo;
    LinearLayout btn_mycreation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout frameLayout = findViewById(R.id.admobNativeLarge);
        AdmobGeneral.getInstance().loadAdmobNativeWithLoader(this, frameLayout);
        // The buttons below are wired whether or not the permissions end up granted.
        if (mApplication.getInstance().needPermissionCheck()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
        }
        btn_magicalvideo = findViewById(R.id.btn_magicalvideo);
        btn_mbitvideo = findViewById(R.id.btn_mbitvideo);
        btn_mycreation = findViewById(R.id.btn_mycreation);
        btn_magicalvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreateMagicalVideoActivity.class));
            }
        });
        btn_mbitvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreateMusicBitVideoActivity.class));
            }
        });
        btn_mycreation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other requests, or a still-needed check, skip loading the folder list.
        if (requestCode == STORAGE_PERMISSION && !mApplication.getInstance().needPermissionCheck()) {
            mApplication.getInstance().getFolderList();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes every activity of this task under this one, so back leaves the app instead of
        // returning to an earlier screen.
        finishAffinity();
    }
}
