/*
 * Resolves colors, drawables, pixel dimensions and resource ids either through the ThemeManager
 * singleton or through the context's own Resources, choosing on each call with isRunningInOppo.
 * That check needs an app version code of at least 730 and a host package name with a fixed
 * prefix; otherwise the standard Resources lookup is used. It also holds a dip-to-pixel converter
 * and a reflective field lookup.
 */
package com.torbedor.iReader.theme.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;

import java.lang.reflect.Field;

public final class ThemeCompat {
    
    public static boolean isRunningInOppo() {
        boolean inOppo = false;
        // Below version code 730 the package name is never read, so the result stays false.
        if ( AppUtils.getVersionCode() >= 730 ) {
            String pkgName = PluginRely.getPackageName();
            // A null or empty package name also leaves the result false.
            if(!TextUtils.isEmpty(pkgName)){
                inOppo = pkgName.startsWith("com.oppo.reader");
            }
        }
        return inOppo;
    }
    
    /**
     * @function 根据传入的上下文资源索引获取对应的颜色值
     * 
     * @param context 活动的上下文，一般都是activity
     * @param resId  资源索引，注意资源属于颜色
     * @return 返回当前主题对应的颜色值
     */
    public static int getColor(@NonNull Context context, @ColorRes int resId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getColor(resId);
        }
        return context.getResources().getColor(resId);
    }

    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getDrawable(id);
        }
        return context.getResources().getDrawable(id);
    }
    
    public static int getDimenPixel(@NonNull Context context, @DimenRes int resId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getDimensionPixelSize(resId);
        }
        return context.getResources().getDimensionPixelSize(resId);
    }

    @Deprecated
    public static final int dipToPixel(Context context, int dip) {
        // Adds 1 before truncating, so exact results come out one pixel larger: 10 dip at density
        // 1.5 gives 15 + 1 = 16.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 1);
    }
    
    public static Field getField(Object obj, String fieldName) {
        Field field = null;
    
        if (obj != null) {
            Class<?> clazz = obj.getClass();
            // Walks up the superclass chain from the object's own class, and the first class
            // declaring the name wins, so a subclass field shadows a superclass one. Lookup
            // failures are swallowed so the search goes on. Returns null for a null object or when
            // no class declares the field.
            while (field == null && clazz != null) {
                try {
                    field = clazz.getDeclaredField(fieldName);
    
                    if (field != null) {
                        field.setAccessible(true);
                    }
                } catch (Exception e) {
                    
                }
    
                if (field == null) {
                    clazz = clazz.getSuperclass();
                }
            }
        }
    
        return field;
    }
    
    public static int getIdentifier(@NonNull Context context, @AnyRes int resId) {
        if (isRunningInOppo()) {
            // Turns the app's id into its type and entry name and asks ThemeManager for an id with
            // the same name and type. A result of 0 means no match, and the original id is kept.
            String type = context.getResources().getResourceTypeName(resId);
            String entryName = context.getResources().getResourceEntryName(resId);
            int obtainId = ThemeManager.getInstance().getIdentifier(entryName, type);
            if (obtainId != 0) {
                resId = obtainId;
            }
        }
        return resId;
    }
    
}
