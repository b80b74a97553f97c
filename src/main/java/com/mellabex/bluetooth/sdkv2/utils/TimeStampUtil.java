package com.mellabex.bluetooth.sdkv2.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times of the lock protocol: text as "yyyy-MM-dd HH:mm:ss" (or "yyyyMMddHHmmss"), stamps as
 * seconds of that wall-clock time read as GMT, so that whole hours and days divide evenly.
 */
public class TimeStampUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurTimeStr() {
        // Uses the phone's default time zone, so the text is local wall-clock time.
        return new SimpleDateFormat(PATTERN).format(new Date());
    }

    public static long getTimeStamp(String time) {
        SimpleDateFormat format = new SimpleDateFormat(time.contains("-") ? PATTERN : "yyyyMMddHHmmss");
        // Reading the text as GMT keeps the stamp independent of the phone's zone: "1970-01-02
        // 00:00:00" gives 86400.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            // Text that does not parse yields 0 instead of an error.
            return 0;
        }
    }

    /** The stamp's wall-clock time as text. */
    public static String getTimeStr(long stamp) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(stamp * 1000));
    }

    /** Now, as a stamp of the local wall-clock time. */
    public static long getCurrentTimeStamp() {
        return getTimeStamp(getCurTimeStr());
    }
}
