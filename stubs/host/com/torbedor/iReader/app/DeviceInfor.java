// Stand-in for the host app's device information: display size, device id and network type.
package com.torbedor.iReader.app;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torbedor.iReader.plugin.PluginRely;

public class DeviceInfor {

    public static int DisplayWidth() {
        return DisplayWidth(APP.getAppContext());
    }

    public static int DisplayWidth(Context context) {
        DisplayMetrics metrics = metrics(context);
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int DisplayHeight() {
        DisplayMetrics metrics = metrics(APP.getAppContext());
        return metrics == null ? 0 : metrics.heightPixels;
    }

    /** Reached by reflection from the plug-in (AppUtils.getDeviveId). */
    public static String getOriginIMEI() {
        Context context = APP.getAppContext();
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (RuntimeException e) {
                id = null;
            }
        }
        return TextUtils.isEmpty(id) ? "000000000000000" : id;
    }

    /** Reached by reflection from the plug-in (AppUtils.getNetType): same value as PluginRely.getNetType(). */
    public static int parserNetType() {
        return PluginRely.getNetType();
    }

    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            return null;
        }
        return context.getResources().getDisplayMetrics();
    }
}
