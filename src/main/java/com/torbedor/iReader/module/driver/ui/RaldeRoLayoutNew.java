/*
 * Lays out a message view and a 41 dip SVGA view, and starts parsing the scatter asset as soon as
 * the layout is built. showMessageView stores the message, type, colors and animation flags, then
 * updateView picks a bitmap by type and runs a transition or shake-scatter animation. lastType
 * carries over between calls so a repeated type can change without its image, and clearAnimation
 * resets it. Touch handling matches RaldeRoLayout: touches outside the bounds are dropped and
 * quick taps without movement fire the listener.
 */
package com.torbedor.iReader.module.driver.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Frame with a RaldeRoViewNew and a 41 dip SVGA view. It shows a typed message using either a
 * transition or a shake-scatter animation.
 */
public class RaldeRoLayoutNew extends FrameLayout {
    private RaldeRoViewNew messageView;
    /**
     * Handed to the message view only after a shake-scatter animation starts. Its alpha is lowered
     * in night mode.
     */
    SVGAImageView svgaView;

    private Point downPoint = new Point();
    private Point movePoint = new Point();
    private boolean touchMoved;
    private long downTime;
    private int touchSlop;
    private OnMessageClickListener clickListener;
    private SVGAParser svgaParser;

    private String type;

    /**
     * The type of the previous updateView. It is compared against the new type to choose the
     * transition-change argument.
     */
    private String lastType;
    private int bubbleColor;
    private int textColor;
    private boolean transIn;
    private boolean useTransition;
    private String message;

    public RaldeRoLayoutNew(@NonNull Context context) {
        this(context, null);
    }

    public RaldeRoLayoutNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaldeRoLayoutNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        messageView = new RaldeRoViewNew(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(lp);
        addView(messageView);

        svgaView = new SVGAImageView(context);
        // A fixed 41 by 41 dip square, added after the message view so it is drawn above it.
        FrameLayout.LayoutParams svgaParams = new FrameLayout.LayoutParams(AppUtils.dipToPixel2(41), AppUtils.dipToPixel2(41));
        svgaView.setLayoutParams(svgaParams);
        addView(svgaView);
        svgaParser = new SVGAParser(getContext());
        // Parsing of the scatter.svga asset begins at construction, and its result goes to a
        // listener that holds this layout.
        svgaParser.parse("scatter.svga",new SvgaParseListener(this));

    }

    private void updateView() {
        setVisibility(VISIBLE);
        Bitmap bitmap;
        // Known types map to their own drawables. Any other type, including null, gets the
        // chongchai drawable.
        if ("cashier".equals(type)) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.chongzeng);
        } else if ("vip".equals(type)) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.vip);
        } else if ("welfarecard".equals(type)) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.welfare);
        } else {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.chongchai);
        }
        // In night mode the SVGA view is drawn at 40% opacity, and at full opacity otherwise.
        if (PluginRely.getEnableNight()) {
            svgaView.setAlpha(0.4f);
        } else {
            svgaView.setAlpha(1f);
        }
        messageView.setType(type);
        if (useTransition) {
            if (transIn) {
                messageView.performTransInAnim(bitmap);
            } else {
                // Repeating the last shown type passes no bitmap, while a new or null type passes
                // its image.
                if (type != null && type.equals(lastType)) {
                    // Reached only when type is non-null and equals lastType. A new or null type
                    // takes the next branch and passes its bitmap.
                    messageView.performTransChangeAnim(null);
                } else {
                    messageView.performTransChangeAnim(bitmap);
                }
            }
        } else {
            messageView.performShakeScatterAnim( bitmap,message,bubbleColor, textColor, transIn);
            // The SVGA view is handed over only on the scatter path. The transition paths never
            // receive it.
            messageView.setSvgaImageView(svgaView);
        }
        // Recorded on every call, whichever branch ran, so the next call compares against this
        // type.
        lastType = type;
    }

    public void performOnThemeChange(int bgColor, int textColor) {
        messageView.performOnThemeChange(bgColor, textColor);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustTopMargin();
    }

    /**
     * Sets the message view's top margin to the render config's info bar top height minus the 40
     * dip pixel value. It applies only on versions past the gated one and when a config and frame
     * layout params exist.
     */
    private void adjustTopMargin() {
        if (AppUtils.isVersionAbove7410400()
                && PluginRely.getRenderConfig() != null
                && messageView != null
                && messageView.getLayoutParams() != null
                && messageView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            LayoutParams layoutParams = (LayoutParams) messageView.getLayoutParams();
            int newTopMargin = PluginRely.getRenderConfig().getInfoBarTopHeight() - AppUtils.dipToPixel2(40);
            // The params are written back only when the margin changes, which avoids needless
            // layout passes on repeated configuration changes.
            if (layoutParams.topMargin != newTopMargin) {
                layoutParams.topMargin = newTopMargin;
                messageView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatch = true;
        int[] location = new int[2];
        getLocationOnScreen(location);
        int minX = location[0];
        int minY = location[1];
        int maxX = minX+getMeasuredWidth();
        int maxY = minY+getMeasuredHeight();
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // Bounds are strict here too, so a touch on an edge pixel is rejected and
        // dispatchTouchEvent returns false.
        if (!(x > minX && x < maxX && y > minY && y < maxY)) {
            dispatch = false;
        }

        return dispatch ? super.dispatchTouchEvent(ev) : dispatch;    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int curX = (int) event.getX();
        int curY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(curX, curY);
                touchMoved = false;
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.set(curX, curY);
                // Crossing touchSlop marks the gesture as moved until the next down, so the
                // following up is not a click.
                if (AppUtils.calculateA2B(downPoint, movePoint) >= touchSlop) {
                    touchMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!touchMoved && null != clickListener
                        && SystemClock.uptimeMillis() - downTime < 200) {
                    clickListener.onClick(this);
                }
            // ACTION_UP falls through to reset touchMoved, as cancel and outside events do.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchMoved = false;
                break;
            default:
                break;
        }
        // Always returns true, so the layout keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Stores every argument before updateView reads them. With useTransition, transIn picks the
     * in animation over the change animation. Without it, transIn is passed through to the
     * scatter animation.
     */
    public void showMessageView(String message, String type, int bubbleColor, int textColor, boolean transIn, boolean useTransition) {
        this.message = message;
        this.type = type;
        this.bubbleColor = bubbleColor;
        this.textColor = textColor;
        this.transIn = transIn;
        this.useTransition = useTransition;
        updateView();
    }

    /**
     * Returns false while the message view is missing, and otherwise reports the child's animation
     * state.
     */
    public boolean inAnimating() {
        if (messageView != null) {
            return messageView.inAnimating();
        }
        return false;
    }

    public void setOnMessageClickListener(OnMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void clearAnimation() {
        // Resetting lastType to "" means the next change transition passes a bitmap, unless that
        // type is itself "".
        lastType = "";
        messageView.clearAnimation();
    }

    public interface OnMessageClickListener {
        void onClick(View view);
    }
}
