package com.seltenex.spectrolizer;

/**
 * The main screen's state, built once by AppManager.
 */
public class MainScreen {
    public MainScreen(App app, boolean visible, boolean enabled) {
    }
}
