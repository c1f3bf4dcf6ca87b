// Stand-in for the host app's plug-in view callback: the plug-in reports to the host through it
// and may get a reply Bundle back.
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface BackCallable {

    /** @return the host's reply, or null */
    Bundle onReply(Bundle data, Object... params);
}
