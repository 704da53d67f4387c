package com.video.effectsmaker.utils;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The app's entry to the ad service. No interstitial is ever shown, so the callback runs at once.
 */
public class AdmobGeneral {

    private static AdmobGeneral instance;

    public interface AdmobCallback {
        void callbackCall();
    }

    public static synchronized AdmobGeneral getInstance() {
        if (instance == null) {
            instance = new AdmobGeneral();
        }
        return instance;
    }

    public void loadAdmobbannerWithLoader(Activity activity, LinearLayout container) {
        AdView adView = new AdView(activity, null);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadAdmobNativeWithLoader(Activity activity, FrameLayout container) {
        // no native ad to show
    }

    public void displayAdmobInterstitial(Activity activity, AdmobCallback callback) {
        callback.callbackCall();
    }
}
