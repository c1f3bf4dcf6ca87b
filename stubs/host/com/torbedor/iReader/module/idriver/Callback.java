// Stand-in for the host app's callback that the host hands to the plug-in's binder and ad proxy.
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface Callback {

    void onReply(Bundle data, Object... params);
}
