package com.seltenex.spectrolizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public class Settings {
    public static final String STOP_FOREGROUND_ON_PAUSE = "stop_foreground_on_pause";

    private final SharedPreferences preferences;

    public Settings(App app) {
        preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // A paused player leaves the foreground by default, so its notification can be dismissed.
    public boolean isStopForegroundOnPause() {
        return preferences.getBoolean(STOP_FOREGROUND_ON_PAUSE, true);
    }
}
