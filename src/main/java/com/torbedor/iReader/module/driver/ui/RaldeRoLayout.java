/*
 * Shows a message through the child view and decides whether to play an expand animation. That
 * animation plays at most once per user per day and is tracked by a timestamp in SPHelperTemp. It
 * then posts a 15-second CollapseRunnable on the caller's handler. Touches outside the layout's
 * on-screen rectangle are rejected in dispatchTouchEvent. onTouchEvent tracks down time and
 * movement, and an up event counts as a click only if it comes quickly and without movement.
 */
package com.torbedor.iReader.module.driver.ui;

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
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Frame holding one RaldeRoView. It refuses touches outside its own bounds and reports short
 * taps that do not move as clicks.
 */
public class RaldeRoLayout extends FrameLayout {
    /**
     * The single child. It is created in initView with a fixed 41 dip height and wrap-content
     * width.
     */
    RaldeRoView messageView;
    private String message;

    private Point downPoint = new Point();
    private Point movePoint = new Point();
    private boolean touchMoved;
    private long downTime;
    /**
     * Scaled system touch slop. Movement at or beyond it cancels a pending click.
     */
    private int touchSlop;
    private OnMessageClickListener clickListener;

    public RaldeRoLayout(@NonNull Context context) {
        this(context, null);
    }

    public RaldeRoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaldeRoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        messageView = new RaldeRoView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppUtils.dipToPixel2(41));
        messageView.setLayoutParams(lp);
        addView(messageView);
    }

    public void showMessageView(String msg, int bgColor, int textColor, Handler handler) {
        this.message = msg;
        messageView.performShowView(msg, bgColor, textColor);

        // The key includes the user name, so each user keeps a separate last-expand time.
        String keyStr = "timestamp_message" + PluginRely.getUserName();
        long lastTime = SPHelperTemp.getInstance().getLong(keyStr, 0);
        // 距上次展开超过一天时才播放展开动画
        if (lastTime == 0 || PluginRely.getServerTimeOrPhoneTime() > (lastTime + 86400000L)) {
            // The time is stored before animating, so another call within the next day takes the
            // expanded-state branch.
            SPHelperTemp.getInstance().setLong(keyStr, PluginRely.getServerTimeOrPhoneTime());
            messageView.playExpandAnimation();
            if (handler != null) {
                // The collapse runs 15 seconds later, and only if a handler was supplied. With a
                // null handler the view stays expanded.
                handler.postDelayed(new CollapseRunnable(this), 15 * 1000);
            }
        } else {
            messageView.showViewAsExpandedState();
        }
    }

    public void performOnThemeChange(int bgColor, int textColor) {
        messageView.performOnThemeChange(bgColor, textColor);
    }

    /**
     * Returns true if either message is empty or they differ. For example, "a" against "a" gives
     * false, while null against "a" gives true.
     */
    public boolean isShowTextChanged(String message) {
        return TextUtils.isEmpty(this.message) || TextUtils.isEmpty(message) ||
                !this.message.equals(message);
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
        // Bounds are strict, so a touch exactly on the left or top edge is also rejected.
        if (!(x > minX && x < maxX && y > minY && y < maxY)) {
            dispatch = false;
        }

        // Returning false for outside touches keeps them from reaching children or onTouchEvent.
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
                // Once the AppUtils.calculateA2B value between the down and current points reaches
                // touchSlop, the gesture stays marked as moved until the next down event.
                if (AppUtils.calculateA2B(downPoint, movePoint) >= touchSlop) {
                    touchMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs no movement, a listener, and under 200 ms between down and up. For
                // example, an up 250 ms after down is not a click.
                if (!touchMoved && null != clickListener
                        && SystemClock.uptimeMillis() - downTime < 200) {
                    clickListener.onClick(this);
                }
            // ACTION_UP falls through on purpose, so touchMoved is reset after every up as well as
            // on cancel and outside events.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchMoved = false;
                break;
            default:
                break;
        }
        // Always consuming the event keeps the move and up events coming after a down, so click
        // detection works.
        return true;
    }

    /**
     * @param clickListener the onMessageClickListener to set
     */
    public void setOnMessageClickListener(OnMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnMessageClickListener {
        void onClick(View view);
    }
}
