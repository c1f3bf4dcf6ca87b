/*
 * Static helpers for a plugin that runs inside a host app. They cover unit conversion, enabling
 * and disabling views, the soft keyboard, colors, dates and number formatting. They also build
 * request parameters and look up host data. Several of them reach host classes by reflection, or
 * through PluginRely, depending on the host version from getVersionCode. That value is cached in a
 * static field after the first successful lookup. Reflection failures are caught and replaced with
 * defaults, so callers never see those exceptions.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AppUtils {

    @Deprecated
    public final static int dipToPixel(Context context, int dip) {
        // Adding 1 before truncating makes whole results one pixel larger. For example, 10dp at
        // density 2 gives 20 + 1 = 21.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 1);
    }

    @Deprecated
    public final static int dipToPixel(Context context, float dipFloat) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipFloat, context.getResources().getDisplayMetrics()) + 1);
    }

    public final static int dipToPixel(Resources res, int dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics()) + 1);
    }

    public final static float dipToPixel3(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public final static float dipToPixel4(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, APP.getAppContext().getResources().getDisplayMetrics());
    }

    public final static int dipToPixel2(int dip) {
        return dipToPixel2(APP.getAppContext(), dip);
    }

    public final static int dipToPixel2(Context context, int dip) {
        // If the resources or display metrics are missing, the scale stays 0 and every input gives
        // 0.
        float scale = 0.0F;
        if (context.getResources() != null && context.getResources().getDisplayMetrics() != null) {
            scale = context.getResources().getDisplayMetrics().density;
        }
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3dp at density
        // 2.75 gives 8.25 + 0.5, which truncates to 8.
        return (int) (dip * scale + 0.5F);
    }

    public final static int spToPixel(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 1);
    }

    /** background get */
    public static Drawable getItemBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
        // The empty state set matches every state, so it has to be added after the pressed state.
        // StateListDrawable uses the first state that matches.
        background.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
        return background;
    }

    public static boolean isScreenPortrait() {
        return APP.isScreenPortrait;
    }

    public static void enableView(View... view) {
        for (int i = 0; i < view.length; i++) {
            if (view[i] != null) {
                view[i].setEnabled(true);
                view[i].setClickable(true);
            } else {
                continue;
            }
        }
    }

    public static void disableView(View... view) {
        for (int i = 0; i < view.length; i++) {
            if (view[i] != null) {
                view[i].setEnabled(false);
                view[i].setClickable(false);
            } else {
                continue;
            }
        }
    }

    public static void addSignParam(Map<String, String> param) {
        int pluginVersion = AppUtils.getVersionCode();
        // Above this threshold PluginRely signs the map. Otherwise a static addSignParam(Map) on a
        // host class is called by reflection, and if that fails the map is left unsigned.
        if (pluginVersion > 720) {
            PluginRely.addSignParam(param);
        } else {
            try {
                Class appACC = Class.forName("com.torbedor.iReader.account.AccountHandler");
                Method addSign = appACC.getDeclaredMethod("addSignParam", Map.class);
                addSign.invoke(null, param);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final static String getUrledParamStr(Map<String, String> params) {
        if (params == null)
            return "";
        // This changes the caller's map: pluginVersion is added or overwritten before encoding.
        params.put("pluginVersion", "9");
        String result = "";
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        String key;
        String value;
        for (Map.Entry<String, String> entry : entrys) {
            if (entry != null) {
                key = entry.getKey();
                value = entry.getValue();
                // Entries with a null, empty or whitespace-only key or value are dropped. Only
                // values are URL-encoded, so keys are appended as they are.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue())
                            + "&");
                }
            }
        }
        String r = sb.toString();
        if (r.length() > 0) {
            // Removes the trailing separator. For example, {a=1} with pluginVersion gives
            // "a=1&pluginVersion=9", with order set by the map's iteration.
            result = r.substring(0, r.length() - 1);
        }
        return result;
    }

    public static boolean isRecycle(Bitmap bitmap) {
        // A null bitmap counts as recycled, so callers can test both with one call.
        return bitmap == null ? true : bitmap.isRecycled();
    }

    public static boolean isEmptyNull(String str) {
        // True for null, for an empty or whitespace-only string, and for the text null in any
        // letter case.
        return isEmpty(str) ? true : str.equalsIgnoreCase("null");
    }

    public static boolean isEmpty(String str) {
        return str == null ? true : str.trim().length() == 0;
    }

    public static boolean isVersionAbove790() {
        return getVersionCode() >= 79000;
    }

    public static boolean isVersionAbove7220000(){
        return getVersionCode() >= 7220000;
    }

    public static boolean isVersionAbove7380000() {
        return getVersionCode() >= 7380000;
    }

    public static boolean isVersionAbove72109() {
        return getVersionCode() >= 7210900;
    }

    public static boolean isVersionAbove7410000() {
        return getVersionCode() >= 7410000;
    }

    public static boolean isVersionAbove7410400() {
        return getVersionCode() >= 7410400;
    }

    public static boolean isVersionAbove7410500() {
        return getVersionCode() >= 7410500;
    }

    public static boolean isVersionAbove7410600() {
        return getVersionCode() >= 7410600;
    }

    public static boolean isVersionAbove7420000() {
        return getVersionCode() >= 7420000;
    }

    public static boolean isVersionAbove7420400() {
        return getVersionCode() >= 7420400;
    }

    private static int cachedVersionCode = -1;
    public static int getVersionCode() {
        // A value of 0 or less means no lookup has succeeded yet, so a failed lookup is tried
        // again on the next call.
        if (cachedVersionCode <= 0) {
            int versionCode;
            Method getAPIVersion = getMethod(PluginRely.class, "getAPIVersion");
            if (getAPIVersion != null) {
                try {
                    // A value from getAPIVersion is cached and returned here, before the cap
                    // below, so only the package fallback is capped.
                    versionCode = (Integer) getAPIVersion.invoke(null);
                    cachedVersionCode = versionCode;
                    return versionCode;
                } catch (Throwable e) {
                }
            }

            if (cachedVersionCode <= 0) {
                Context context = PluginRely.getAppContext();
                try {
                    // Falls back to the versionCode of the host package. If this also fails, -1 is
                    // cached and returned.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    cachedVersionCode = pi.versionCode;
                } catch (Exception e) {
                    LOG.E("iReader_log", "Could not get versionCode:" + e);
                }
            }

            if (cachedVersionCode > 1000) {
                // version codes above 1000 fall back to 730
                cachedVersionCode = 730;
            }
        }
        return cachedVersionCode;
    }

    public static Method getMethod(Class<?> cls, String methodName, Class<?>... parameter) {
        Method method = null;
        // Walks up from cls through its superclasses and stops at the first class that declares
        // the method. Returns null if none does.
        while (method == null && cls != null) {
            try {
                method = cls.getDeclaredMethod(methodName, parameter);
                if (method != null) {
                    // setAccessible lets private or protected methods found here be invoked.
                    method.setAccessible(true);
                }
            } catch (Exception e) {

            }

            if (method == null) {
                cls = cls.getSuperclass();
            }
        }

        return method;
    }

    public static String getDeviveId() {
        String id = "ffffffffffffffffffffffff";
        Class<?> cls;
        try {
            cls = Class.forName("com.torbedor.iReader.app.DeviceInfor");
            if (cls == null) {
                return id;
            }
            final Method scheme = cls.getMethod("getOriginIMEI");
            if (scheme != null) {
                scheme.setAccessible(true);
                // Returns whatever the host method returns, which may be null. The fixed default
                // is returned only if the lookup or the call throws.
                return (String) scheme.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public static int getNetType() {
        Class<?> cls;
        int id = 2;
        try {
            cls = Class.forName("com.torbedor.iReader.app.DeviceInfor");
            if (cls == null) {
                return id;
            }
            final Method scheme = cls.getMethod("parserNetType");
            if (scheme != null) {
                scheme.setAccessible(true);
                // If the call returns null, unboxing it throws, the catch handles that, and the
                // default 2 is returned.
                return (Integer) scheme.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void showSoftInput(View v, boolean checked) {
        InputMethodManager im = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null || v == null) {
            return;
        }
        try {
            boolean success = im.showSoftInput(v, 0);
            if (checked && !success) {
                // When checked is set and the first request fails, one retry is posted 200ms
                // later. Runtime errors from the input manager are swallowed.
                v.postDelayed(new ShowSoftInputRunnable(im, v), 200);
            }
        } catch (RuntimeException e) {
            return;
        }
    }

    public static void hideSoftInput(View v) {
        InputMethodManager im = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if no view is active in the input method or v is null. The manager itself
        // is not checked for null here.
        if (im.isActive()) {
            if (v != null)
                im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int calculateA2B(Point a, Point b) {
        int x = a.x - b.x;
        int y = a.y - b.y;
        // Straight-line distance, truncated. For example, (0,0) and (3,4) give sqrt(25) = 5.
        return (int) Math.sqrt(x * x + y * y);
    }

    public static int getColorWithAlpha(float alpha, int baseColor) {
        // alpha is clamped to 0..255 after scaling and moved into the top byte. For example, 0.5
        // gives 127 (0x7F), so 0xFF123456 becomes 0x7F123456.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        // Adding is the same as OR here, because the alpha and rgb bits do not overlap.
        return a + rgb;
    }

    public static boolean inQuickClick() {
        return PluginRely.inQuickClick();
    }

    public static boolean isFreeMode() {
        return PluginRely.isCurrentFreeMode();
    }

    public static boolean isReadDarkBg(Context context) {
        // The context argument is not used. The result comes from the host's night setting.
        return PluginRely.getEnableNight();
    }

    public static boolean isRunningInVivo() {
        // Compares the device manufacturer with a fixed name, ignoring case.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void setForceDarkAllowed(View view, boolean allow) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setForceDarkAllowed exists only from API 29 (Q), so older devices skip it.
            view.setForceDarkAllowed(allow);
        }
    }

    public static void setLayoutParamsTopMarginOfDiffShapeScreen(ViewGroup parent, ViewGroup.MarginLayoutParams layoutParams) {
        layoutParams.topMargin = PluginRely.getDiffShapeScreenTopPadding();
        // The params are applied to parent itself, so they must be of the type parent's own
        // container expects.
        parent.setLayoutParams(layoutParams);
    }

    public static void trackClick(String moduleName, String eventName, String position) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", moduleName);
            json.put("event_name", eventName);
            json.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even if a put fails, possibly with some fields missing.
        PluginRely.track2SensorData("click_event", json);
    }

    public static String getStackTraceString(String msg) {
        // The new Throwable records the current call stack, so the result shows where this was
        // called from.
        return msg + "\n" + Log.getStackTraceString(new Throwable());
    }

    public static boolean isSameDay(long time1, long time2) {
        // Two times are on the same day when their yyyyMMdd strings match in the default time
        // zone.
        return getFormatDate(time1).equals(getFormatDate(time2));
    }

    /** yyyyMMdd of the given time, e.g. 20201103 */
    public static String getFormatDate(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
    }

    public static long getDayEndTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Sets the last millisecond of that calendar day in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static int getIntValue(String value) {
        return castToInt(value, 0);
    }

    public static int castToInt(String value, int defaultValue) {
        try {
            // Surrounding whitespace is trimmed. Null, empty, decimal or out-of-range input
            // throws, and the catch returns defaultValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** 12345 -> 1.2万 */
    public static String formatNumberNew(int number) {
        // Numbers below 10000, negatives included, are returned unformatted.
        if (number < 10000) {
            return String.valueOf(number);
        }
        // At most one decimal is kept. For example, 20000 gives "2万" and 15000 gives "1.5万".
        return new DecimalFormat("0.#").format(number / 10000f) + "万";
    }

    public static final Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables use RGB_565 and all others ARGB_8888. createBitmap throws if the
        // drawable has no positive intrinsic width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's own bounds, and that change stays after the call.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
