/*
 * Abstract FrameLayout contract for a reading-coin progress widget that also implements
 * IPluginView, with every behaviour left to subclasses. Callers push state in: progress and its
 * maximum, today's coin count, coins to add, book identifiers and tip messages. They also register
 * a ReadAwardManager.ReadAwardCallback and a half-screen task listener, and call release for
 * cleanup. No fields or logic live in this class, so all drawing, timing and callback handling
 * belongs to the concrete subclass.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookbrowser.read.coin.ReadAwardManager;
import com.torbedor.iReader.module.idriver.ad.IPluginView;

public abstract class AbsReadCoinCountDownView extends FrameLayout implements IPluginView {
    /**
     * These mirror FrameLayout's three constructors so a subclass can be created in code or
     * inflated from XML with attributes and a default style.
     */
    public AbsReadCoinCountDownView(@NonNull Context context) {
        super(context);
    }

    public AbsReadCoinCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsReadCoinCountDownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示提示
     *
     * @param msg
     */
    public abstract void showTips(String msg);

    /**
     * 停止翻绿快领取金币的动画
     */
    public abstract void stopAwardAnim();

    /**
     * 设置阅读领取金币监听
     *
     * @param callback
     */
    public abstract void setOnReadAwardCallBack(ReadAwardManager.ReadAwardCallback callback);

    /**
     * 添加金币
     *
     * @param amount
     */
    public abstract void addCoin(int amount);

    /**
     * 设置今日金币数
     */
    public abstract void setTodayGoldCoinCount(int count);

    /**
     * Gives the implementation the book id and cid; neither value is checked for null at this
     * level.
     */
    public abstract void setBookInfo(String bookId, String cid);

    /**
     * 设置进度条进度
     *
     * @param progress
     */
    public abstract void setProgress(int progress);

    /**
     * 获取进度条进度
     *
     * @return
     */
    public abstract int getProgress();

    /**
     * 设置进度条最大进度
     *
     * @param maxProgress
     */
    public abstract void setMaxProgress(int maxProgress);

    /**
     * 获取进度条最大进度
     */
    public abstract int getMaxProgress();

    /**
     * 资源释放
     */
    public abstract void release();

    /**
     * 设置打开半屏任务数据监听
     *
     * @param openHalfTaskH5Listener
     */
    public abstract void setOnOpenHalfTaskH5Listener(OnOpenHalfTaskH5Listener openHalfTaskH5Listener);

    /**
     * 打开半屏任务监听
     */
    public interface OnOpenHalfTaskH5Listener {
        /**
         * 打开半屏
         */
        void onOpen();

        /**
         * 关闭半屏
         */
        void onClose();
    }

}
