/*
 * Drives the closing sequence frame by frame: for the first third of the progress the pill slides
 * right by contentWidth until its clip hides it, and after that it stays hidden. Only the closed
 * box stays visible, its rotation and offset kept at the zeros resetState set. By day the box
 * stays opaque until 0.66 and then fades toward 0.5; at night it holds 0.3.
 */
package com.torbedor.iReader.module.driver.animation;

import android.animation.ValueAnimator;

/**
 * 收起动画
 */
final class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private BoxAnimationView view;

    CollapseUpdateListener(BoxAnimationView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        final float progress = animation.getAnimatedFraction();
        // 根据每帧的播放进度来处理图形的移动、旋转、缩放、变换等动画
        // 0.00 - 0.33 背景区域（文字和背景）右移   背景显示
        view.bgHidden = progress > 0.33f;
        view.closedBoxHidden = false;
        view.openBoxHidden = true;
        view.light1Hidden = true;
        view.light2Hidden = true;
        view.light3Hidden = true;

        // 文本跟背景图同步移动
        if (!view.bgHidden) { // progress 0.00 - 0.33
            final float tmpOffsetX = view.contentWidth;
            if (progress >= 0.00f && progress <= 0.33f) {
                view.offsetX = tmpOffsetX * (progress / 0.33f);
            }
        }

        // 根据夜间模式改变宝箱图标的透明度
        // 在夜晚模式下透明度为0.3f，日间模式由不透明逐渐变为0.5
        if (!view.closedBoxHidden) {
            if (progress < 0.66f) {                                // 0.00 - 0.66
                view.boxAlpha = !view.nightMode ? 1 : 0.3f;
            } else if (progress >= 0.66f && progress <= 0.83f) {  // 0.66 - 0.83
                // For example, at progress 0.74 by day the alpha is 1 - 0.08 / 0.16 * 0.5 = 0.75.
                view.boxAlpha = view.nightMode ? 0.3f : 1 - (progress - 0.66f) / 0.16f * 0.5f;
            } else {
                view.boxAlpha = view.nightMode ? 0.3f : 0.5f;
            }
        }

        // 动画期间内刷新控件
        view.invalidate();
    }
}
