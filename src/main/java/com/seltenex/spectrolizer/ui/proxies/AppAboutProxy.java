package com.seltenex.spectrolizer.ui.proxies;

import com.seltenex.spectrolizer.uiproxy.UiProxy;

public class AppAboutProxy implements UiProxy {
}
