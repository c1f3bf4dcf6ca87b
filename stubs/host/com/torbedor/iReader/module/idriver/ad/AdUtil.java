// Stand-in for the host app's ad helper: whether the ad proxy has an ad for a position.
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.module.proxy.AdProxy;

public final class AdUtil {

    private AdUtil() {
    }

    /**
     * True when proxy has an ad for position. The stand-in ad proxy has none unless a test turns
     * one on with AdProxy.setAdAvailable(position, true).
     */
    public static boolean isShowAd(AdProxy proxy, String position) {
        return proxy != null && proxy.isAdAvailable(position);
    }
}
