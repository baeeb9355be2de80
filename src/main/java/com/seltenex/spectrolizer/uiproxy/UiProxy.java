package com.seltenex.spectrolizer.uiproxy;

/**
 * An object that the UI looks up by id through ProxyRegistry.
 */
public interface UiProxy {
}
