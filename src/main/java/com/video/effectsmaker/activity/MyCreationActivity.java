/*
 * Menu screen that opens the saved mbit video, saved video and saved photo lists, spacing out
 * interstitial ads with a 30-second timer. datecount holds the time of onCreate or of the last ad
 * callback. Each button measures the seconds since then. At 30 or more it shows the ad and opens
 * its screen from the ad callback, resetting datecount; otherwise it opens the screen directly.
 */
package com.video.effectsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.utils.AdmobGeneral;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyCreationActivity extends Activity {
    RelativeLayout btn_back;
    LinearLayout btn_savedmbitvideo;
    LinearLayout btn_savedphoto;
    LinearLayout btn_savedvideo;
    /**
     * datecount marks when onCreate ran or when the last ad callback fired; currentDate only holds
     * the time of the latest tap.
     */
    Date currentDate, datecount;
    long diffInMs;
    long diffInSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.admobNativeLarge);
        AdmobGeneral.getInstance().loadAdmobNativeWithLoader(this, frameLayout);
        datecount = new Date();
        btn_savedmbitvideo = (LinearLayout) findViewById(R.id.btn_savedmbitvideo);
        btn_savedvideo = (LinearLayout) findViewById(R.id.btn_savedvideo);
        btn_savedphoto = (LinearLayout) findViewById(R.id.btn_savedphoto);
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_savedmbitvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentDate = new Date();
                diffInMs = currentDate.getTime() - datecount.getTime();
                // toSeconds truncates, so 29,999 ms counts as 29 and the ad waits for a full 30 s.
                // Example: 45 s since datecount takes the ad path, while 12 s opens the screen
                // directly.
                diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                if (diffInSec >= 30) {
                    AdmobGeneral.getInstance().displayAdmobInterstitial(MyCreationActivity.this, new AdmobGeneral.AdmobCallback() {
                        @Override
                        public void callbackCall() {
                            startActivity(new Intent(MyCreationActivity.this.getApplicationContext(), SavedMBitVideoActivity.class));
                            // Reset only on the ad path, so direct opens do not restart the
                            // 30-second window.
                            datecount = new Date();
                        }
                    });
                    // Returning here keeps the direct startActivity below from also running and
                    // opening the screen twice.
                    return;
                }
                startActivity(new Intent(getApplicationContext(), SavedMBitVideoActivity.class));
            }
        });
        btn_savedvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentDate = new Date();
                diffInMs = currentDate.getTime() - datecount.getTime();
                diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                if (diffInSec >= 30) {
                    AdmobGeneral.getInstance().displayAdmobInterstitial(MyCreationActivity.this, new AdmobGeneral.AdmobCallback() {
                        @Override
                        public void callbackCall() {
                            startActivity(new Intent(MyCreationActivity.this.getApplicationContext(), SavedVideoActivity.class));
                            datecount = new Date();
                        }
                    });
                    return;
                }
                startActivity(new Intent(getApplicationContext(), SavedVideoActivity.class));
            }
        });
        btn_savedphoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentDate = new Date();
                diffInMs = currentDate.getTime() - datecount.getTime();
                diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                if (diffInSec >= 30) {
                    AdmobGeneral.getInstance().displayAdmobInterstitial(MyCreationActivity.this, new AdmobGeneral.AdmobCallback() {
                        @Override
                        public void callbackCall() {
                            startActivity(new Intent(MyCreationActivity.this.getApplicationContext(), SavedPhotoActivity.class));
                            datecount = new Date();
                        }
                    });
                    return;
                }
                startActivity(new Intent(getApplicationContext(), SavedPhotoActivity.class));
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Closes this screen; the back button in the layout is routed here too.
     */
    public void onBackPressed() {
        finish();
    }
}
