// Stand-in for the host app's network module proxy; the plug-in uses only its cache modes.
package com.torbedor.iReader.module.proxy;

public class NetProxy {

    private NetProxy() {
    }

    public enum CacheMode {
        /** Always ask the network; no cached answer is used. */
        NET_ONLY(false);

        private final boolean mUseCache;

        CacheMode(boolean useCache) {
            mUseCache = useCache;
        }

        /** The "use cache" flag that PluginRely.getUrlString takes as its first argument. */
        public boolean getRequstType() {
            return mUseCache;
        }
    }
}
