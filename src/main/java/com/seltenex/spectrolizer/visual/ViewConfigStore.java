package com.seltenex.spectrolizer.visual;

import com.seltenex.spectrolizer.uiproxy.UiProxy;

/**
 * Holds the one view-configuration proxy that every caller shares until it is released.
 */
public class ViewConfigStore {
    private UiProxy configProxy;

    public UiProxy getConfigProxy() {
        if (configProxy == null) {
            configProxy = new UiProxy() {
            };
        }
        return configProxy;
    }

    public void release() {
        configProxy = null;
    }
}
