// Stand-in for the host app's theme manager: it resolves resources against the host's current
// theme. The stand-in host has one theme, its application resources, so ids and names resolve
// there.
package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.plugin.PluginRely;

public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public int getColor(int resId) {
        Context context = PluginRely.getAppContext();
        return context.getResources().getColor(resId, context.getTheme());
    }

    public int getDimensionPixelSize(int resId) {
        return PluginRely.getAppContext().getResources().getDimensionPixelSize(resId);
    }

    public Drawable getDrawable(int resId) {
        Context context = PluginRely.getAppContext();
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    /**
     * The id of the theme's resource named entryName of type typeName ("color", "drawable",
     * "dimen" ...), or 0 when the theme has none.
     */
    public int getIdentifier(String entryName, String typeName) {
        Context context = PluginRely.getAppContext();
        if (context == null || entryName == null || typeName == null) {
            return 0;
        }
        Resources res = context.getResources();
        return res.getIdentifier(entryName, typeName, context.getPackageName());
    }
}
