// Stand-in for the host app's module proxy factory: one proxy instance per proxy class.
package com.torbedor.iReader.module.proxy;

public final class ProxyFactory {

    private static final AdProxy AD_PROXY = new AdProxy();
    private static final MainProxy MAIN_PROXY = new MainProxy();

    private ProxyFactory() {
    }

    /** The proxy of the given class (AdProxy or MainProxy), or null for a class it has none of. */
    public static Object createProxy(Class<?> proxyClass) {
        if (proxyClass == AdProxy.class) {
            return AD_PROXY;
        }
        if (proxyClass == MainProxy.class) {
            return MAIN_PROXY;
        }
        return null;
    }
}
