/*
 * Maps the per-app heap limit that the system reports to one of three levels, 1 to 3.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Sorts the device by the heap the system gives the app.
 */
public class MemoryLevelUtil {

    public static final int MEMORY_LEVEL_LOW = 1;
    public static final int MEMORY_LEVEL_MIDDLE = 2;
    public static final int MEMORY_LEVEL_HIGH = 3;

    /**
     * 1 (low) for a heap of at most 64 MB or a low-RAM device, 2 (middle) for at most 128 MB,
     * 3 (high) above that. Without a context or an ActivityManager the answer is 1, the safe
     * side.
     */
    public static int getAppMemeryLevel(Context context) {
        if (context == null) {
            return MEMORY_LEVEL_LOW;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A low-RAM device is level 1 whatever its heap limit.
        if (am == null || am.isLowRamDevice()) {
            return MEMORY_LEVEL_LOW;
        }
        // getMemoryClass is the normal heap limit in megabytes: 64 gives 1, 96 gives 2 and 256
        // gives 3.
        int memoryClass = am.getMemoryClass();
        if (memoryClass <= 64) {
            return MEMORY_LEVEL_LOW;
        } else if (memoryClass <= 128) {
            return MEMORY_LEVEL_MIDDLE;
        }
        return MEMORY_LEVEL_HIGH;
    }
}
