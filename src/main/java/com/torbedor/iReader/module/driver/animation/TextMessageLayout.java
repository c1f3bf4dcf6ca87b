/*
 * Shows a text message in a BoxAnimationView 41dp tall. Each show passes the text and colours to
 * that view. The expand animation plays at most once per 24 hours per user name, using a stored
 * timestamp. After playing, the view is collapsed 15 seconds later through CollapseRunnable when a
 * handler is given. Within the 24 hours, the view is shown already expanded. Touches outside the
 * screen bounds pass through, and a short tap without movement is reported to the click listener.
 */
package com.torbedor.iReader.module.driver.animation;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

public final class TextMessageLayout extends FrameLayout {

    private Point downPoint = new Point();

    private Point movePoint = new Point();

    private OnMessageClickListener clickListener;

    /**
     * Last text shown, compared by isShowTextChanged.
     */
    private String currentText;

    private long pressTime;

    private int touchSlop;

    private boolean moved;

    /**
     * Package-visible so CollapseRunnable can start the collapse animation.
     */
    BoxAnimationView messageView;

    public TextMessageLayout(@NonNull Context context) {
        this(context, null);
    }

    public TextMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMessageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        messageView = new BoxAnimationView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dipToPixel2(41));
        messageView.setLayoutParams(params);
        this.addView(messageView);
    }

    public final void showMessageView(String showText, int backgroundColor, int textColor, Handler handler) {
        this.currentText = showText;
        messageView.performShowView(showText, backgroundColor, textColor);
        // The timestamp is stored per user name.
        String key = "timestamp_message" + PluginRely.getUserName();
        // 历史扩展动画的时间戳
        long expandAnimTimestamp = SPHelperTemp.getInstance().getLong(key, 0);
        // 非当日首次，直接展开
        if (expandAnimTimestamp == 0 || PluginRely.getServerTimeOrPhoneTime() > expandAnimTimestamp + 24 * 60 * 60 * 1000) {
            // The stamp is written before playing. For example, with a stamp at time T, a show at
            // T + 23h goes straight to the expanded state, while a show at T + 25h animates and
            // stores a new stamp.
            SPHelperTemp.getInstance().setLong(key, PluginRely.getServerTimeOrPhoneTime());
            messageView.playExpandAnimation();
            // Without a handler the view stays expanded after the animation. The runnable does
            // nothing if messageView is null by then.
            if (handler != null) handler.postDelayed(new CollapseRunnable(this), 15000);
        } else {
            messageView.showViewAsExpandedState();
        }
    }

    public final void performOnThemeChange(int backgroundColor, int textColor) {
        messageView.performOnThemeChange(backgroundColor, textColor);
    }

    public final boolean isShowTextChanged(String newText) {
        // Either text being empty counts as a change. So "a" against "a" gives false, while ""
        // against "" gives true.
        return TextUtils.isEmpty(currentText) || TextUtils.isEmpty(newText) || !currentText.equals(newText);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are compared with the screen location. Touches outside the bounds
        // (edges excluded) return false so they reach the views beneath.
        final int[] anchor = new int[2];
        getLocationOnScreen(anchor);
        final int left = anchor[0];
        final int top = anchor[1];
        final int right = left + getMeasuredWidth();
        final int bottom = top + getMeasuredHeight();

        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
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
            // A tap needs no movement past touchSlop and a release within 200 ms of the press. The
            // case falls through to reset moved.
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
            // Movement is measured from the down point, and moved stays true until the next up,
            // cancel, outside or down event.
            case MotionEvent.ACTION_MOVE:
                movePoint.set(x, y);
                int distance = AppUtils.calculateA2B(downPoint, movePoint);
                if (distance >= touchSlop) {
                    moved = true;
                }
                return true;
        }
        // All events are consumed so that the up event still reaches this view.
        return true;
    }

    public final void setOnMessageClickListener(OnMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnMessageClickListener {
        void onClick(View view);
    }
}
