/*
 * Static helpers that build drawables, paints and color state lists from app resources or given
 * colors, and render a drawable into a bitmap. Resources always come from the plugin host's
 * application context, so no caller passes a Context.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.plugin.PluginRely;

public final class DrawableUtils {
	/**
	 * Shared template that each getPaint call copies; it is private and never handed out, so no
	 * caller can change it for the others.
	 */
	private static final Paint defaultPaint = new Paint();

	public static Drawable getDrawable(int resId) {
		return PluginRely.getAppContext().getResources().getDrawable(resId);
	}

	public static Paint getPaint() {
		return getPaint(0);
	}

	public static Paint getPaint(int flags) {
		Paint paint = new Paint(defaultPaint);
		// setFlags replaces the copied flags instead of adding to them, so every paint gets
		// dithering plus exactly the flags passed; getPaint() passes 0.
		paint.setFlags(Paint.DITHER_FLAG | flags);
		return paint;
	}

	/** background get */
	public static Drawable getItemBackground() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_pressed},
				new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.item_pressed_color)));
		// The empty state set matches every state, so it must be added after the pressed entry; a
		// StateListDrawable uses the first entry that matches.
		background.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(R.color.transparent)));
		return background;
	}

	public static Drawable getPressedStateList(Drawable noramlDrawable, Drawable pressedDrawable) {
		StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        sld.addState(new int[]{}, noramlDrawable);
		return sld;
	}

	public static ColorStateList getPressedColorStateList(int pressed, int normal) {
		int[] colors = new int[]{pressed, normal};
		int[][] states = new int[2][];
		// The pressed color needs both pressed and enabled; a view that is pressed but disabled
		// falls through to the normal color.
		states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
		states[1] = new int[]{};
		return new ColorStateList(states, colors);
	}

	public static ColorStateList getColorStateList(int[] states, int[] colors) {
        // colors needs two entries: the first for the given states, the second for every other
        // state.
        return new ColorStateList(new int[][]{states, new int[]{}}, colors);
	}

	public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] radius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// setCornerRadii takes eight values, an x and a y radius per corner, starting at the top
		// left and going clockwise.
		drawable.setCornerRadii(radius);
		drawable.setColor(color);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, int[] grandientColor, float[] radius) {
		// No fill color is set, so the left-to-right gradient fills the rectangle.
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, grandientColor);
		/*第一个参数为渐变色梯度的方向
		 int[] colors为渐变色
		 */
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(radius);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	public static final Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable needs a positive intrinsic size: a ColorDrawable reports -1, and
		// createBitmap rejects sizes of zero or less. Opaque drawables get RGB_565, which uses
		// half the memory of ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
