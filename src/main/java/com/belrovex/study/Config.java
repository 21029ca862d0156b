/*
 * Holds process-wide values in one lazily created instance: the application context, the screen
 * size in pixels, the private files directory and the main activity. It also stores string
 * settings in the private "config" shared preferences. getInstance(Context) must run at least once
 * before getSetting or saveSetting, because preferences() reads the context field.
 */
package com.belrovex.study;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class Config {
    public static final String PRIVATE_PATH = "/study";
    public static final String ERROR = "file:///android_asset/error.html";

    private static Config instance;

    public Context context;
    public Activity mainActivity;
    public int screenW, screenH;
    public String privateSavePath;

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Refreshes the shared instance on every call, so the context passed last wins and the screen
     * size is read again.
     */
    public static Config getInstance(Context context) {
        Config config = getInstance();
        config.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        config.screenW = dm.widthPixels;
        config.screenH = dm.heightPixels;
        config.privateSavePath = context.getFilesDir().getAbsolutePath();
        return config;
    }

    public void setActivity(Activity activity) {
        mainActivity = activity;
    }

    SharedPreferences preferences() {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getSetting(String key) {
        // A key that was never saved reads as an empty string, not null.
        return preferences().getString(key, "");
    }

    public void saveSetting(String key, String value) {
        // commit writes before returning, so a later getSetting sees the new value.
        preferences().edit().putString(key, value).commit();
    }
}
