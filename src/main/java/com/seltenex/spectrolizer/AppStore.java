package com.seltenex.spectrolizer;

/**
 * The app's store. No billing service exists here, so nothing is ever purchased; the store only
 * follows the app's lifecycle.
 */
public class AppStore {
    private boolean loaded;

    public AppStore(App app) {
    }

    public void load() {
        loaded = true;
    }

    public void onHostChanged() {
    }

    public void stop() {
    }

    public void release() {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
