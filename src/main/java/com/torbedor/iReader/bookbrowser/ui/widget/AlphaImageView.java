/*
 * ImageView that shows press feedback by dimming itself to half opacity while pressed.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {
    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // This runs after super, so the pressed state is already updated. Release sets alpha back
        // to 1.0, replacing any alpha set on the view elsewhere.
        setAlpha(pressed ? 0.5f : 1.0f);

    }
}
