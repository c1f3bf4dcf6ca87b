/*
 * Runnable that plays the collapse animation of the layout's message view, and does nothing when
 * that view is null.
 */
package com.torbedor.iReader.module.driver.ui;

class CollapseRunnable implements Runnable
{
    private RaldeRoLayout layout;

    CollapseRunnable(RaldeRoLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        if (layout.messageView != null)
        {
            layout.messageView.playCollapseAnimation();
        }
    }
}
