/*
 * Drives each frame of ShakeScatterView's animations. On each ValueAnimator tick it turns the
 * animated fraction into time within the current mode, writes the view's offset, rotation, alpha
 * and text fields, and then invalidates so onDraw paints them. Mode 1 runs a timeline of slide-in,
 * wiggles, a hop and a text reveal, and mode 2 slides the text pill away and dims. Mode 3 rolls
 * the icon in and wiggles it, and mode 4 swaps the icon for the transition bitmap. It also sets
 * animRunning, which updateAlpha reads to choose between the active and the resting alpha.
 */
package com.torbedor.iReader.module.driver.animation;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private ShakeScatterView view;

    AnimationUpdateListener(ShakeScatterView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedFraction runs from 0 to 1 over getDuration(). Modes 1 and 3 scale it back to
        // milliseconds so that the phase bounds below read as times.
        float ratio = animation.getAnimatedFraction();
        if (view.mode == 1) {
            float currentTimeMillis = view.getDuration() * ratio;
            // Slide-in for the first 200 ms: at 100 ms, offsetX is half of bigSize and alpha is
            // 0.5 (0.2 in night or dark mode). startAnimation sets keepAnimating from enabled, so
            // a disabled shake skips this phase. Any later frame clears keepAnimating, so the
            // phase never replays.
            if (currentTimeMillis < 200 && view.keepAnimating) {
                view.textHidden = true;
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.rotation = 0;
                view.offsetX = (200 - currentTimeMillis) / 200F * ShakeScatterView.bigSize;
                if (view.nightMode || view.darkBg) {
                    view.alpha = (currentTimeMillis / 200F) * 0.4F;
                } else {
                    view.alpha = (currentTimeMillis / 200F);
                }
            } else {
                view.keepAnimating = false;
            }

            // Rest spans before and between the two wiggles. All the time ranges below are
            // disjoint, so their order does not matter. updateAlpha restores the alpha of a
            // running, enabled shake.
            if ((currentTimeMillis >= 200 && currentTimeMillis < 300)
                    || (currentTimeMillis >= 200 + 260 && currentTimeMillis < 200 + 460)) {
                view.textHidden = true;
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.rotation = 0;
                view.updateAlpha();
            }
            // Each wiggle is four 40 ms legs at 0.25 degrees per ms: 0 to 10 degrees, back to 0,
            // on to -10, and back to 0. The first wiggle runs from 300 to 460 ms, and the second
            // repeats it 360 ms later, from 660 to 820 ms.
            if (currentTimeMillis >= 300 && currentTimeMillis < 300 + 40) {
                view.textHidden = true;
                view.rotation = 0.25f * (currentTimeMillis - 300);
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 200 + 460 && currentTimeMillis < 200 + 500) {
                view.textHidden = true;
                view.rotation = 0.25f * (currentTimeMillis - (200 + 460));
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 340 && currentTimeMillis < 340 + 40) {
                view.textHidden = true;
                view.rotation = 0.25f * (380 - currentTimeMillis);
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 200 + 500 && currentTimeMillis < 200 + 540) {
                view.textHidden = true;
                view.rotation = 0.25f * (740 - currentTimeMillis);
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 380 && currentTimeMillis < 380 + 40) {
                view.textHidden = true;
                view.rotation = -1 * 0.25f * (currentTimeMillis - 380);
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 200 + 540 && currentTimeMillis < 200 + 580) {
                view.textHidden = true;
                view.rotation = -1 * 0.25f * (currentTimeMillis - (200 + 540));
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 420 && currentTimeMillis < 420 + 40) {
                view.textHidden = true;
                view.rotation = -1 * 0.25f * (460 - currentTimeMillis);
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 200 + 580 && currentTimeMillis < 200 + 620) {
                view.textHidden = true;
                view.rotation = -1 * 0.25f * (820 - currentTimeMillis);
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.updateAlpha();
            }
            // Hop: offsetY rises to -20 px over 130 ms, then returns to 0 by 1200 ms. At 1035 ms
            // it is -10.
            if (currentTimeMillis >= 970
                    && currentTimeMillis < 1100) {
                view.textHidden = true;
                view.textOffsetX = 0;
                view.offsetX = 0;
                view.rotation = 0;
                view.offsetY = -1 * 20 * (currentTimeMillis - 970) / 130;
                view.updateAlpha();
            }
            if (currentTimeMillis >= 1100 && currentTimeMillis < 1200) {
                view.textHidden = true;
                view.textOffsetX = 0;
                view.offsetX = 0;
                view.rotation = 0;
                view.offsetY = -1 * 20 * (1200 - currentTimeMillis) / 100;
                view.updateAlpha();
            }
            // From 1200 to 2600 ms the icon rests. The spans 820 to 970 ms and 2600 to 2800 ms
            // have no branch, so the values from the last frame before them remain.
            if (currentTimeMillis >= 1200 && currentTimeMillis < 2600) {
                view.textHidden = true;
                view.textOffsetX = 0;
                view.offsetY = 0;
                view.offsetX = 0;
                view.rotation = 0;
                view.updateAlpha();
                // 让第一帧立刻上屏
                if (view.svgaView != null && !view.svgaView.isAnimating()) {
                    view.svgaView.stepToFrame(0, true);
                }
            }
            // Text reveal: the pill becomes visible and textOffsetX falls from contentWidth to 0
            // over the last 200 ms, so the pill slides in from the right. At 2900 ms the offset is
            // half of contentWidth.
            if (currentTimeMillis >= 2800 && currentTimeMillis < 3000) {
                view.textHidden = false;
                view.offsetY = 0;
                view.offsetX = 0;
                view.rotation = 0;
                view.updateAlpha();
                view.textOffsetX = view.contentWidth * (3000 - currentTimeMillis) / 200f;
            }
        }

        // Mode 2 is started by HideRunnable and lasts 300 ms.
        if (view.mode == 2) {
            if (!TextUtils.isEmpty(view.text)) {
                // Reverses mode 1's end. The pill slides out to contentWidth, and textHidden turns
                // true on the last frame, which hides it.
                view.textHidden = ratio >= 1;
                view.textOffsetX = view.contentWidth * ratio;
            } else {
                view.textHidden = true;
                view.textOffsetX = 0;
            }
            view.offsetY = 0;
            view.offsetX = 0;
            view.rotation = 0;
            // Alpha falls from the active value to the resting value that updateAlpha picks once
            // animRunning is false. It goes from 0.4 to 0.2 in night or dark mode and from 1 to
            // 0.5 otherwise, so the end matches later updateAlpha calls.
            int bgColor = PluginRely.getRenderConfig().getBgColor();
            boolean darkBg = bgColor == Color.BLACK
                    || bgColor == 0xFF001D29
                    || bgColor == 0xFF393430;
            if (view.nightMode || darkBg) {
                view.alpha = 0.4F - 0.2F * ratio;
            } else {
                view.alpha = 1 - 0.5F * ratio;
            }
        }

        //书城进入轻翻效果。
        if (view.mode == 3) {
            // Mode 3 lasts 1000 ms. For the first 300 ms the icon rolls in from bigSize to the
            // right while turning from 270 degrees to 0. At 150 ms, both values are halfway.
            float currentTimeMillis = view.getDuration() * ratio;
            if (currentTimeMillis < 300 && view.keepAnimating) {
                view.rotation = 270 * ((300 - currentTimeMillis) / 300F);
                view.offsetX = ShakeScatterView.bigSize * ((300 - currentTimeMillis) / 300F);
            } else {
                view.keepAnimating = false;
            }

            // Rest spans surround two wiggles shaped like mode 1's, one from 450 to 610 ms and one
            // from 810 to 970 ms. Mode 3 never writes alpha or offsetY here.
            if ((currentTimeMillis >= 300 && currentTimeMillis < 450)
                    || (currentTimeMillis >= 610 && currentTimeMillis < 810)
                    || (currentTimeMillis >= 970 && currentTimeMillis < 1000)) {
                view.offsetX = 0;
                view.rotation = 0;
            }

            if (currentTimeMillis >= 450 && currentTimeMillis < 490) {
                view.rotation = 0.25f * (currentTimeMillis - 450);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 810 && currentTimeMillis < 850) {
                view.rotation = 0.25f * (currentTimeMillis - 810);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 490 && currentTimeMillis < 530) {
                view.rotation = 0.25f * (530 - currentTimeMillis);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 850 && currentTimeMillis < 890) {
                view.rotation = 0.25f * (890 - currentTimeMillis);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 530 && currentTimeMillis < 570) {
                view.rotation = -1 * 0.25f * (currentTimeMillis - 530);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 890 && currentTimeMillis < 930) {
                view.rotation = -1 * 0.25f * (currentTimeMillis - 890);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 570 && currentTimeMillis < 610) {
                view.rotation = -1 * 0.25f * (610 - currentTimeMillis);
                view.offsetX = 0;
            }
            if (currentTimeMillis >= 930 && currentTimeMillis < 970) {
                view.rotation = -1 * 0.25f * (970 - currentTimeMillis);
                view.offsetX = 0;
            }
        }

        // 阅读页轻翻效果
        if (view.mode == 4) {
            // This runs only when a transition bitmap is set; without one, mode 4 changes nothing.
            // Over 200 ms, the shared offsetX moves both the old icon and the new bitmap left by
            // bigSize. The new bitmap starts bigSize to the right of the icon, so it ends where
            // the icon was. The old icon fades quickly, as 1 - ratio^0.2, while the new one
            // appears late, as ratio^5. At ratio 0.5 these are about 0.13 and 0.03.
            if (!ShakeScatterView.isBitmapInvalid(view.transBitmap)) {//转场动画图按比例向左移去
                view.offsetX = -1 * ratio * ShakeScatterView.bigSize;
                view.alphaTrans = (float) Math.pow(ratio, 5);
                view.alpha = 1 - (float) Math.pow(ratio, 0.2F);
            }
        }
        view.invalidate();
        // updateAlpha calls made earlier in this method see the previous frame's value. On the
        // first frame that value is false, because startAnimation clears it.
        view.animRunning = ratio < 1;
    }
}
