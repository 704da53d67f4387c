package com.video.effectsmaker.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps between runs, in SharedPreferences.
 */
public class AccountProvider {

    private static final String PREFS_NAME = "account";
    private static final String CHECK_APP_VERSION_TIME = "check_app_version_time";

    private final SharedPreferences preferences;

    private AccountProvider(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AccountProvider sharedClass(Context context) {
        return new AccountProvider(context);
    }

    /**
     * The time of the last version check, or "" before the first one.
     */
    public String getCheckAppVersionTime() {
        return preferences.getString(CHECK_APP_VERSION_TIME, "");
    }

    public void setCheckAppVersionTime(String time) {
        preferences.edit().putString(CHECK_APP_VERSION_TIME, time).apply();
    }
}
