/*
 * Posted with a delay to collapse a TextMessageLayout's message view. It does nothing if that view
 * is null.
 */
package com.torbedor.iReader.module.driver.animation;

final class CollapseRunnable implements Runnable {

    private TextMessageLayout layout;

    CollapseRunnable(TextMessageLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        if (layout.messageView != null) layout.messageView.playCollapseAnimation();
    }

}
