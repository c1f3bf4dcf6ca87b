/*
 * Shows a message as an icon animation inside a frame that holds a ShakeScatterView and a 41dp
 * square SVGA view. The constructor starts parsing the scatter animation, and SvgaParseCallback
 * loads the result into svgaView. showMessageView chooses an icon from the message type. It then
 * runs either the shake-scatter animation or, in cartoon mode, an entry or change transition.
 * Touches are accepted only inside the view's screen bounds, and a quick tap without movement is
 * reported to the click listener.
 */
package com.torbedor.iReader.module.driver.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

public final class SvgaMessageLayout extends FrameLayout {

    private String currentType;

    private String currentText;

    /**
     * Type from the previous show, used to decide whether a cartoon change transition needs a new
     * icon. clearAnimation resets it to an empty string.
     */
    private String lastType;

    private boolean performAnim;

    private boolean cartoon;

    private SVGAParser parser;

    private Point downPoint = new Point();

    private Point movePoint = new Point();

    private TextMessageLayout.OnMessageClickListener clickListener;

    /**
     * Uptime at ACTION_DOWN, used for the 200 ms tap window.
     */
    private long pressTime;

    private int touchSlop;

    /**
     * Set once the finger travels at least touchSlop from the down point, and reset on up, cancel,
     * outside and down.
     */
    private boolean moved;

    private int backgroundColor;
    private int textColor;

    /**
     * Package-visible so SvgaParseCallback can set its video item.
     */
    SVGAImageView svgaView;

    private ShakeScatterView animLayout;

    public SvgaMessageLayout(@NonNull Context context) {
        this(context, null);
    }

    public SvgaMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvgaMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        animLayout = new ShakeScatterView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animLayout.setLayoutParams(params);
        // animLayout is added first, so svgaView draws on top of it.
        this.addView(animLayout);

        svgaView = new SVGAImageView(context);
        FrameLayout.LayoutParams svgaParams = new FrameLayout.LayoutParams(AppUtils.dipToPixel2(41), AppUtils.dipToPixel2(41));
        svgaView.setLayoutParams(svgaParams);
        this.addView(svgaView);

        parser = new SVGAParser(getContext());
        // Once parsing completes, the callback installs the animation and sets it to play a single
        // loop.
        parser.parse("scatter.svga", new SvgaParseCallback(this));
    }

    public final void performOnThemeChange(int backgroundColor, int textColor) {
        animLayout.performOnThemeChange(backgroundColor, textColor);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        final int[] anchor = new int[2];
        getLocationOnScreen(anchor);
        final int left = anchor[0];
        final int top = anchor[1];
        final int right = left + getMeasuredWidth();
        final int bottom = top + getMeasuredHeight();

        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // Raw screen coordinates are compared with the screen location. Touches outside the bounds
        // return false and pass to views beneath.
        boolean interceptTouch = x > left && x < right && y > top && y < bottom;

        if (interceptTouch) {
            return super.dispatchTouchEvent(ev);
        } else {
            return interceptTouch;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            // A click fires only without movement and within 200 ms of the press, for example at
            // 150 ms but not at 250 ms. There is no break, so the case falls through and resets
            // moved.
            case MotionEvent.ACTION_UP:
                if (!moved && clickListener != null) {
                    if ((SystemClock.uptimeMillis() - pressTime) < 200) {
                        clickListener.onClick(this);
                    }
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                moved = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                moved = false;
                pressTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.set(x, y);
                int distance = AppUtils.calculateA2B(downPoint, movePoint);
                // The distance is measured from the down point, so moving back towards the start
                // does not clear moved.
                if (distance >= touchSlop) {
                    moved = true;
                }
                return true;
        }
        // Every event is consumed, so the later move and up events keep arriving here.
        return true;
    }

    public final void showMessageView(String showText, String type, int backgroundColor, int textColor,
                                      boolean performAnim, boolean isCartoon) {
        this.currentText = showText;
        this.currentType = type;
        // The two colors are kept and handed to performShakeScatterAnim in that order.
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.performAnim = performAnim;
        this.cartoon = isCartoon;

        // 确保显示
        this.setVisibility(VISIBLE);
        Bitmap iconBitmap = null;
        // A type of cashier, vip or welfarecard selects its own icon. Any other type, including
        // null, gets the default icon.
        if ("cashier".equals(currentType)) {
            iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.chongzeng);
        } else if ("vip".equals(currentType)) {
            iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.vip);
        } else if ("welfarecard".equals(currentType)) {
            iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.welfare);
        } else {
            iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.chongchai);
        }
        // 夜间模式：动画图设置透明度0.4
        if (PluginRely.getEnableNight()) {
            svgaView.setAlpha(0.4f);
        } else {
            svgaView.setAlpha(1f);
        }
        animLayout.setType(currentType);
        if (!cartoon) {
            animLayout.performShakeScatterAnim(iconBitmap, currentText, backgroundColor, textColor, performAnim);
            // The SVGA view is handed over after the shake-scatter animation has started.
            animLayout.setSvgaImageView(svgaView);
        } else {
            // In cartoon mode, an entry animation uses the new icon. Otherwise a repeat of the
            // previous type passes null instead of the icon, and a new or null type passes the
            // icon.
            if (performAnim) {
                animLayout.performTransInAnim(iconBitmap);
            } else if (currentType != null && currentType.equals(lastType)) {
                animLayout.performTransChangeAnim(null);
            } else {
                animLayout.performTransChangeAnim(iconBitmap);
            }
        }
        // Recorded after each show, so the next cartoon change can compare types.
        lastType = currentType;
    }

    /**
     * Reports false when no animation layout exists. RaldeRoPresenter uses the result to drop
     * bundles while an animation runs.
     */
    public boolean inAnimating(){
        if(animLayout != null){
            return animLayout.inAnimating();
        }

        return false;
    }

    public final void setOnMessageClickListener(TextMessageLayout.OnMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void clearAnimation() {
        lastType = "";
        animLayout.clearAnimation();
    }
}
