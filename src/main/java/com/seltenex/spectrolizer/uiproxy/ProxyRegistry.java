package com.seltenex.spectrolizer.uiproxy;

/**
 * Hands out UI proxies by id through the factory that the app registers.
 */
public final class ProxyRegistry {
    public interface ProxyFactory {
        UiProxy createProxy(String proxyId);
    }

    private static ProxyFactory proxyFactory;

    private ProxyRegistry() {
    }

    public static void setProxyFactory(ProxyFactory factory) {
        proxyFactory = factory;
    }

    // Null while no factory is registered, or when the factory knows no such id.
    public static UiProxy getProxy(String proxyId) {
        return proxyFactory == null ? null : proxyFactory.createProxy(proxyId);
    }
}
