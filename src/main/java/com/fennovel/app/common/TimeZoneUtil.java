package com.fennovel.app.common;

import java.util.TimeZone;

/**
 * The device's time zone as a GMT offset.
 */
public class TimeZoneUtil {

    /** The current offset from GMT, e.g. "GMT+08:00". */
    public static String getCurrentTimeZone() {
        int vMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format("GMT%s%02d:%02d", vMinutes < 0 ? "-" : "+", Math.abs(vMinutes) / 60, Math.abs(vMinutes) % 60);
    }

    /** The whole hours of a "GMT+hh:mm" offset, e.g. "GMT+08:00" gives 8, "GMT-05:00" gives -5. */
    public static int cmp(String pTimeZone) {
        String vOffset = pTimeZone.replace("GMT", "");
        if (vOffset.isEmpty()) {
            return 0;
        }
        int vHours = Integer.parseInt(vOffset.substring(1).split(":")[0]);
        return vOffset.charAt(0) == '-' ? -vHours : vHours;
    }
}
