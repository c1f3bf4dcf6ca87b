// Stand-in for the host app's time helpers: the (server-corrected) current time and today's date.
package com.torbedor.iReader.tools;

import java.util.Calendar;

public class DATE {

    /** Current time in ms. The stand-in has no server clock to correct against, so this is the phone's time. */
    public static long getFixedTimeStamp() {
        return System.currentTimeMillis();
    }

    /** Today's date as the number yyyyMMdd (e.g. 20240518), from getFixedTimeStamp(). */
    public static long currDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getFixedTimeStamp());
        return calendar.get(Calendar.YEAR) * 10000L
                + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
