// Stand-in for the host app's LinearLayout that darkens itself in the host's night mode: it draws
// a translucent black layer over its children while PluginRely.getEnableNight() is true.
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.torbedor.iReader.plugin.PluginRely;

public class NightShadowLinearLayout extends LinearLayout {

    /** The night layer: black at 50% opacity. */
    private static final int NIGHT_SHADOW_COLOR = Color.argb(0x80, 0, 0, 0);

    public NightShadowLinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (PluginRely.getEnableNight()) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
    }
}
