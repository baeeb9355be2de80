package com.seltenex.spectrolizer.ui.proxies;

import com.seltenex.spectrolizer.uiproxy.UiProxy;

public class AVSyncSettingsProxy implements UiProxy {
}
