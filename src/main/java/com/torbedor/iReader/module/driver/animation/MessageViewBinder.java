/*
 * Adapts the binder interface to a RaldeRoPresenter. transact records the callback, the
 * message-view calls create, show or hide the floating view, and theme changes are passed on.
 */
package com.torbedor.iReader.module.driver.animation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.browser.IBookBrowserBinder;

/**
 * Every call is forwarded to one RaldeRoPresenter.
 */
public final class MessageViewBinder implements IBookBrowserBinder {

    private RaldeRoPresenter presenter = new RaldeRoPresenter();

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        // Only the callback is kept by the presenter, and the bundle result is always null.
        presenter.transact(bundle, callback);
        return null;
    }

    @Override
    public Object transactObject(int transactCode, Object object, Callback callback) {
        // Object transactions are ignored whatever the code or object, and the result is null.
        return null;
    }

    @Override
    public View getMessageView(Context context, Handler handler) {
        return presenter.getMessageView(context, handler);
    }

    @Override
    public void showMessageView(Bundle bundle) {
        presenter.showFromBundle(bundle);
    }

    @Override
    public void hideMessageView(String action) {
        // The action string is not used. Hiding always sends clearData to the callback and
        // detaches the view.
        presenter.hideMessage();
    }

    @Override
    public void onThemeChange() {
        presenter.onThemeChange();
    }

}
