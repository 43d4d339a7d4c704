package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between date strings and epoch times, in the device's time zone.
 */
public class DateToStringUtils {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Epoch seconds of a date string in the given format (null: "yyyy-MM-dd HH:mm:ss"); 0 when the
     * string is null or does not match.
     */
    public static int date2TimeINT(String pDate, String pFormat) {
        if (pDate == null) {
            return 0;
        }
        try {
            Date vDate = new SimpleDateFormat(pFormat == null ? DEFAULT_FORMAT : pFormat).parse(pDate);
            return (int) (vDate.getTime() / 1000);
        } catch (ParseException e) {
            LogUtil.e(e.toString());
            return 0;
        }
    }

    /** Formats epoch milliseconds (format null: "yyyy-MM-dd HH:mm:ss"). */
    public static String timeStamp2Date(long pMs, String pFormat) {
        return new SimpleDateFormat(pFormat == null ? DEFAULT_FORMAT : pFormat).format(new Date(pMs));
    }
}
