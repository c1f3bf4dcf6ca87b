/*
 * Static helpers that read colors, drawables, dimensions and resource ids either from ThemeManager
 * or from the context's own resources. The choice depends on isRunningInOppo, which is checked on
 * every call. The class also has a reflective field lookup and a deprecated dip-to-pixel
 * converter.
 */
package com.torbedor.iReader.compat.bookbrowser;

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

public class BookBrowserCompat {
	/**
	 * Returns true only when the app version code is at least 730 and the shell package name is
	 * non-empty and starts with the fixed prefix below. Otherwise it returns false, including on
	 * older versions.
	 */
	public static boolean isRunningInOppo() {
		if (AppUtils.getVersionCode() >= 730) {
			final String shellPackageName = PluginRely.getPackageName();
			if (!TextUtils.isEmpty(shellPackageName) &&
					shellPackageName.startsWith("com.oppo.reader")) {
				return true;
			}
		}
		return false;
	}
	
	/** 获取颜色 */
    @SuppressWarnings("deprecation")
	public static int getColor(@NonNull Context context, @ColorRes int id) {
    	// The id passed in is a local resource id. In the themed case, ThemeManager is asked to
    	// resolve it instead of the context resources.
    	if (BookBrowserCompat.isRunningInOppo()) {
    		return ThemeManager.getInstance().getColor(id);
    	} else {
    		return context.getResources().getColor(id);
    	}
	}
    
    /** 获取 drawable */
	public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
		if (BookBrowserCompat.isRunningInOppo()) {
    		return ThemeManager.getInstance().getDrawable(id);
    	} else {
    		return context.getResources().getDrawable(id);
    	}
	}
	
	/** 获取尺寸 */
	public static int getDimenPixel(@NonNull Context context, @DimenRes int id) {
		if (BookBrowserCompat.isRunningInOppo()) {
			return ThemeManager.getInstance().getDimensionPixelSize(id);
		} else {
			return context.getResources().getDimensionPixelSize(id);
		}
	}
	
	/** Utils **/
	@Deprecated
	public static final int dipToPixel(Context context, int dip) {
		// Adding 1.0f before the int cast rounds up and adds one on exact values. For example, 10
		// dip at density 1.5 gives 15.0, then 16.0, then 16.
		return (int) (1.0f + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dip,
                    context.getResources().getDisplayMetrics()));
	}
	
	
	/**
	 * 获取对象中指定名称的字段，静态和非静态，找不到时依次查找父类<br/>
	 * 
	 * @param obj 需要获取字段的对象
	 * @param fieldName 要获取的字段名称(区分大小写)
	 * @return 找到的字段，找不到时为 null
	 */
	public static Field getField(Object obj, String fieldName) {
		Field field = null;
		if (obj != null) {
			Class<?> clazz = obj.getClass();
			
			// Walks from the runtime class up through its superclasses until the name is found or
			// the hierarchy ends. It returns null for a null object or an absent name, because
			// lookup exceptions are swallowed.
			while((null == field) && (null != clazz)) {
				try {
					field    = clazz.getDeclaredField(fieldName);
					if (null != field) {
						// Made accessible so private or protected fields can be read or written by
						// the caller.
						field.setAccessible(true);
					}
				} catch (Exception e) {
				}
				
				if (null == field) {
					clazz = clazz.getSuperclass();
				}
			}
		}
		
		return field;
	}
	
	/**
	 * Maps a local resource id to the id ThemeManager holds for the same entry name and type. If
	 * the themed lookup returns 0, the original id is kept.
	 */
	public static int getIdentifier(@NonNull Context context, @AnyRes int blankResId) {
		if(BookBrowserCompat.isRunningInOppo()) {
			final String typeName = context.getResources().getResourceTypeName(blankResId);
			final String resource = context.getResources().getResourceEntryName(blankResId);
			final int id = ThemeManager.getInstance().getIdentifier(resource, typeName);
			if (id != 0) {
				blankResId = id;
			}
		}
		
		return blankResId;
	}
}
