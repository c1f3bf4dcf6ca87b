// Stand-in for the host app's interface of the views a plug-in hands to the host's reader. The
// host forwards its lifecycle and transact calls to them.
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.BackCallable;

public interface IPluginView {

    /** A command from the host ("transact_command" in bundle); returns the reply or null. */
    Bundle transact(Bundle bundle, BackCallable callable);

    void onResume();

    void onPause();

    void onDestroy();

    /** The callback for the view's replies to the host; views that reply override it. */
    default void setBackCallable(BackCallable callable) {
    }

    /** As setBackCallable, under the name some views use. */
    default void setCallBack(BackCallable callable) {
    }

    /** The page url of views that show one. */
    default void setUrl(String url) {
    }
}
