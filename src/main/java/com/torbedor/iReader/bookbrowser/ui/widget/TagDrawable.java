/*
 * Builds a drawable that draws a short string as a vertical column of characters, one per row,
 * over a tag background image. Each row is one font line tall, and the background width comes from
 * one sample glyph plus the left and right padding. The background rectangle is cached in mRcBg by
 * updateRect. Every setter that can change it resets the cache to null and calls invalidateSelf,
 * so the next draw measures again.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;

public class TagDrawable extends Drawable {

	/**
	 * Background image. Its bounds are set to the cached rectangle on each draw.
	 */
	private Drawable mBpBg;

	private Paint mPaint;

	/**
	 * Text drawn top to bottom. When it is null or empty, draw paints nothing at all, not even the
	 * background.
	 */
	private String mStr;

	private int mPaddingLeft;
	private int mPaddingRight;
	private int mPaddingBottom;
	private int mPaddingTop;

	/**
	 * Cached bounds, measured from the origin. A null value means they must be measured again.
	 */
	private Rect mRcBg;

	public TagDrawable(Context context, String text) {
		this.mStr = text;

		Resources resources = context.getResources();

		mBpBg = resources.getDrawable(R.drawable.icon_tag_bg);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		// Defaults are 9dp white text and 2dp padding on the left, top and right with 5dp at the
		// bottom. The four-argument setPadding takes its values in the order left, top, right,
		// bottom.
		setTextSize(AppUtils.dipToPixel(context, 9));

		int padding = AppUtils.dipToPixel(context, 2);
		setPadding(padding, AppUtils.dipToPixel(context, 2), padding,
				AppUtils.dipToPixel(context, 5));
	}

	public void setTextSize(float size) {
		this.mPaint.setTextSize(size);
		mRcBg = null;
		invalidateSelf();
	}

	public void setTextColor(int color) {
		this.mPaint.setColor(color);
		mRcBg = null;
		invalidateSelf();
	}

	public void setPadding(int padding) {
		setPadding(padding, padding, padding, padding);
	}

	public void setText(String text) {
		mStr = text;
		mRcBg = null;
		invalidateSelf();
	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.mPaddingLeft = left;
		this.mPaddingRight = right;
		this.mPaddingBottom = bottom;
		this.mPaddingTop = top;
		mRcBg = null;

		invalidateSelf();
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (TextUtils.isEmpty(mStr)) {
			return;
		}
		updateRect();
		mBpBg.setBounds(mRcBg);
		mBpBg.draw(canvas);

		for (int i = 0; i < mStr.length(); i++) {
			String c = String.valueOf(mStr.charAt(i));
			// Each character is centred on its own measured width.
			float x = mRcBg.centerX() - mPaint.measureText(c) / 2;
			float y = 0;
			int top = mPaddingTop;
			// The baseline centres row i within its line: top plus half of the negated
			// ascent-plus-descent plus (i + 0.5) line heights. With ascent -10 and descent 3, the
			// line height is 13, so row 0 has its baseline at top + 3.5 + 6.5 = top + 10.
			y = top
					- (((mPaint.getFontMetrics().ascent + mPaint
							.getFontMetrics().descent) / 2))
					+ (i + 0.5f)
					* (mPaint.getFontMetrics().descent - mPaint
							.getFontMetrics().ascent);

			canvas.drawText(c, x, y, mPaint);
		}
	}

	public Rect updateRect() {
		if (mRcBg == null) {
			mRcBg = new Rect();
			int count = 1;
			// Every row gets the width of this one glyph, whatever the characters in the text are.
			int w = (int) (mPaint.measureText("正") + mPaddingLeft + mPaddingRight);
			int h = mPaddingTop + mPaddingBottom;
			int textHeight = (int) (mPaint.getFontMetrics().descent - mPaint
					.getFontMetrics().ascent);
			// Null or empty text still reserves the height of one row.
			if (!TextUtils.isEmpty(mStr)) {
				count = mStr.length();
			}

			// Height is the top and bottom padding plus one truncated line height per character.
			// With 2px and 5px padding, a 13px line and 3 characters, that is 7 + 39 = 46.
			for (int i = 0; i < count; i++) {
				h += textHeight;
			}

			mRcBg.set(0, 0, w, h);
		}

		return mRcBg;
	}

	@Override
	public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
		// Alpha and colour filter apply only to the text paint; the background drawable is not
		// changed.
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
