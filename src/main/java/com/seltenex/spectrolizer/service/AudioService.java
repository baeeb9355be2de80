package com.seltenex.spectrolizer.service;

import com.seltenex.spectrolizer.App;
import com.seltenex.spectrolizer.uiproxy.UiProxy;

/**
 * The app's audio effects; init() makes the one AudioFxManager proxy that it hands out.
 */
public class AudioService {
    private UiProxy audioFxManager;

    public AudioService(App app) {
    }

    public void init() {
        audioFxManager = new UiProxy() {
        };
    }

    public UiProxy getAudioFxManager() {
        return audioFxManager;
    }
}
