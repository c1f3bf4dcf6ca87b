// Stand-in for the host app's main module proxy: the host's settings the plug-in asks about.
package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.plugin.PluginRely;

public class MainProxy {

    MainProxy() {
    }

    /** Whether the host shows its night theme (the host's night setting, see PluginRely). */
    public boolean enableNight() {
        return PluginRely.getEnableNight();
    }
}
