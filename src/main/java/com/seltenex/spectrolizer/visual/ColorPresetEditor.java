package com.seltenex.spectrolizer.visual;

import com.seltenex.spectrolizer.uiproxy.UiProxy;

public class ColorPresetEditor implements UiProxy {
}
