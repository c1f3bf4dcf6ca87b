/*
 * Scripts the opening sequence over the animator's 0-to-1 fraction, writing the view's fields and
 * invalidating on each frame. The closed box swings until 0.26 and hops until 0.40, bursts one to
 * three appear in turn from 0.40 to 0.66, and the box fades out at 0.50 while the bouncing
 * half-open lid stands in until 0.96. From 0.41 the pill slides in from the right and settles by
 * 0.66. Visibility is decided first, and hidden parts keep their last values.
 */
package com.torbedor.iReader.module.driver.animation;

import android.animation.ValueAnimator;

/**
 * 展开动画
 */
final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private BoxAnimationView view;

    ExpandUpdateListener(BoxAnimationView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();

        // 根据每帧的播放进度来处理图形的移动、旋转、缩放、变换等动画
        // 先根据进度确定各部分是否隐藏
        view.bgHidden = progress < 0.41f;
        view.closedBoxHidden = progress >= 0.51f && progress <= 0.96f;
        view.openBoxHidden = !(progress >= 0.50f && progress <= 0.96f);
        view.light1Hidden = !(progress >= 0.40f && progress <= 0.50f);
        view.light2Hidden = !(progress >= 0.50f && progress <= 0.60f);
        view.light3Hidden = !(progress >= 0.60f && progress <= 0.66f);

        // 文本跟背景图同步移动
        if (!view.bgHidden) { // progress 0.41 - 1.00
            float tmpOffsetX = view.contentWidth;
            if (progress >= 0.41f && progress <= 0.66f) {
                // Falls linearly from contentWidth to 0, so at 0.535 the offset is half of
                // contentWidth.
                tmpOffsetX = tmpOffsetX * (1 - (progress - 0.41f) / 0.25f); // 0.41 - 0.66 左移进入
                view.offsetX = tmpOffsetX;
            } else if (progress > 0.66f) {                            // 0.66 - 1
                view.offsetX = 0;
            } else {
                view.offsetX = tmpOffsetX;
            }
        }

        // 宝箱图标左右摆动
        if (!view.closedBoxHidden) {
            if (progress >= 0.00f && progress < 0.06f) {            // 0.00 - 0.06
                // Each segment starts at ±12 degrees and moves toward the other side; at 0.06 the
                // first gives -12 + 0.9 * 24 = 9.6 before the next restarts at 12, and the last,
                // using 12, ends at 1.2.
                view.boxRotation = view.interpolate(-12.00f, progress, 24);
            } else if (progress >= 0.06f && progress < 0.13f) {    // 0.06 - 0.13
                view.boxRotation = view.interpolate(12.00f, -(progress - 0.06f), 24);
            } else if (progress >= 0.13f && progress < 0.20f) {    //  0.13 - 0.20
                view.boxRotation = view.interpolate(-12.00f, progress - 0.13f, 24);
            } else if (progress >= 0.20f && progress < 0.26f) {    // 0.20 - 0.26
                view.boxRotation = view.interpolate(12.00f, -(progress - 0.20f), 12);
            } else {
                view.boxRotation = 0;
            }
        }

        // 宝箱图标上下跳动
        if (!view.closedBoxHidden) {
            if ((progress >= 0.00f && progress < 0.26f)) {            // 0.00 - 0.26 盒子不动
                view.boxOffsetY = 0;
            } else if (progress >= 0.26f && progress < 0.33f) { // 0.26 - 0.33
                // Negative y moves up: at 0.30 the offset is half of -bounceOffset, and it nears
                // -bounceOffset at 0.33; the next branch brings it back to about 0 by 0.40, and
                // exactly 0.33 falls to the else and gives 0.
                view.boxOffsetY = -BoxAnimationView.bounceOffset * (progress - 0.26666668f) / view.stepFraction;
            } else if (progress > 0.33f && progress < 0.40f) {   // 0.33 - 0.40
                view.boxOffsetY = (1 - (progress - 0.33f) / view.stepFraction) * (-BoxAnimationView.bounceOffset);
            } else {
                view.boxOffsetY = 0;
            }
        }

        // 半开的宝盖在夜晚模式透明度为0.5，日间模式不透明
        if (!view.openBoxHidden) {
            view.lidAlpha = view.nightMode ? 0.5f : 1;
        }

        // 根据夜间模式改变宝箱图标的透明度
        // 在夜晚模式下透明度为0.5f，日间模式为不透明，0.50 - 0.51 之间逐渐消失
        if (!view.closedBoxHidden) {
            if (progress >= 0.00f && progress < 0.50f) {
                view.boxAlpha = !view.nightMode ? 1 : 0.5f;
            } else if (progress >= 0.50f && progress <= 0.51f) {
                view.boxAlpha = view.nightMode ? 0.5f : 1;
                // Drops from 1 (night 0.5) toward 0 across the 0.01 span, clamped at 0.
                view.boxAlpha -= (progress - 0.50f) / 0.01f;
                if (view.boxAlpha < 0) view.boxAlpha = 0;
            } else if (progress >= 0.96f && progress <= 1.0f) {
                view.boxAlpha = !view.nightMode ? 1 : 0.5f;
            } else {
                view.boxAlpha = 0;
            }
        }

        // 光束缩放
        if (!view.light1Hidden) {
            if (progress >= 0.40f && progress < 0.50f) {
                // Grows from 0.2 to 0.9 scale; at 0.45 it is 0.2 + 0.5 * 0.7 = 0.55.
                view.lightScale1 = 0.2f + (progress - 0.40f) / 0.10f * 0.7f;
            } else {
                view.lightScale1 = 0.9f;
            }
        }
        if (!view.light2Hidden) {
            if (progress >= 0.50f && progress < 0.56f) {
                view.lightScale2 = 0.9f + (progress - 0.5f) / 0.06f * 0.2f;
            } else {
                view.lightScale2 = 1.1f;
            }
        }

        // 光束透明度变换过程
        if (!view.light1Hidden) {
            if (progress >= 0.40f && progress < 0.50f) {
                view.light1Alpha = view.nightMode ? 0.5f : 1;
            }
        }
        // 高光2、高光3完全显示时候透明度夜间模式为0.5，日间为1
        if (!view.light2Hidden) {
            if (progress >= 0.56f && progress < 0.60f) {
                view.light2Alpha = view.nightMode ? 0.5f : 1;
                // By day the alpha reaches 0 at 0.59 and at night at 0.575; the clamp holds it at
                // 0 until the burst hides after 0.60.
                view.light2Alpha -= (progress - 0.56f) / 0.03f;
                if (view.light2Alpha < 0) view.light2Alpha = 0;
            } else {
                view.light2Alpha = view.nightMode ? 0.5f : 1;
            }
        }

        if (!view.light3Hidden) {
            if (progress >= 0.63f && progress < 0.66f) {
                view.light3Alpha = !view.nightMode ? 1 : 0.5f;
                view.light3Alpha -= (progress - 0.63f) / 0.03f;
                if (view.light3Alpha < 0) view.light3Alpha = 0;
            } else {
                view.light3Alpha = !view.nightMode ? 1 : 0.5f;
            }
        }

        // 半开盖子上下跳动
        if (!view.openBoxHidden) {
            // Swings the lid between about plus and minus a tenth of iconSize over four segments
            // and ends at 0 by 0.96; for example, at 0.555 the first segment gives 0.1s - 0.2s *
            // 0.5 = 0.
            float tmpLidOffsetY = BoxAnimationView.iconSize;
            if (progress >= 0.5f && progress < 0.61f) {
                view.lidOffsetY = 0.1f * tmpLidOffsetY - 0.2f * tmpLidOffsetY * ((progress - 0.5f) / 0.11f);
            } else if (progress >= 0.61f && progress < 0.73f) {
                view.lidOffsetY = 0.2f * tmpLidOffsetY * ((progress - 0.61f) / 0.11f) + -0.1f * tmpLidOffsetY;
            } else if (progress >= 0.73f && progress < 0.85f) {
                view.lidOffsetY = 0.1f * tmpLidOffsetY - 0.2f * tmpLidOffsetY * ((progress - 0.73f) / 0.11f);
            } else if (progress >= 0.85f && progress <= 0.96f) {
                view.lidOffsetY = 0.1f * tmpLidOffsetY * ((progress - 0.85f) / 0.11f) + -0.1f * tmpLidOffsetY;
            } else {
                view.lidOffsetY = 0;
            }
        }

        // 动画期间内刷新控件
        view.invalidate();
    }
}
