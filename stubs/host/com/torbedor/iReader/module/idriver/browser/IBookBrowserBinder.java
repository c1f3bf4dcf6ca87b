// Stand-in for the host app's interface of the reader plug-in's binder: the host's reader calls
// it for the floating message view, the coin and chapter-reward views and the chapter-end
// recommendations. The members a message-only binder need not supply have default bodies.
package com.torbedor.iReader.module.idriver.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IPluginView;

public interface IBookBrowserBinder {

    /** A command from the host ("transact_command" in bundle); returns the reply or null. */
    Bundle transact(Bundle bundle, Callback callback);

    Object transactObject(int type, Object params, Callback callback);

    View getMessageView(Context context, Handler handler);

    void showMessageView(Bundle bundle);

    void hideMessageView(String eventType);

    void onThemeChange();

    /** The reading-time coin view; null when the binder offers none. */
    default IPluginView getCoinCountDownView(Context context, Handler handler, Bundle bundle,
            BackCallable callback) {
        return null;
    }

    /** The chapter-reward view; null when the binder offers none. */
    default IPluginView getChapterRewardView(Context context, Handler handler, Bundle bundle,
            BackCallable callback) {
        return null;
    }

    /** The chapter-end recommendation view; null when the binder offers none. */
    default IPluginView getChapterRecommendView(Context context, Handler handler, BackCallable callback) {
        return null;
    }

    /** Where a chapter-end recommendation goes; null when the binder has none. */
    default Bundle showRecBookPos(Bundle recBookData) {
        return null;
    }

    /** The read-sign view; null when the binder offers none. */
    default IPluginView getReadSignView(Context context, Handler handler, BackCallable callback) {
        return null;
    }

    default void updateRecViewData() {
    }

    default void initNewRecBookData(Bundle bookData) {
    }

    default void notifyAddBookShelf(Bundle data) {
    }
}
