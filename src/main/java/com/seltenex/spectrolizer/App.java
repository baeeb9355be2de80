package com.seltenex.spectrolizer;

import android.app.Application;

/**
 * The application named in the manifest. AppManager reads it through getInstance() when it is
 * first touched, so the instance is set before anything else runs.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
