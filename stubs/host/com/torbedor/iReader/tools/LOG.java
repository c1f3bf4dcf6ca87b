// Stand-in for the host app's logger, on android.util.Log.
package com.torbedor.iReader.tools;

import android.util.Log;

public class LOG {

    public static void D(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
