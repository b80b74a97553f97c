/*
 * Converts between the pattern yyyy-MM-dd HH:mm:ss and epoch times, and offsets such a time by
 * hours or days, in the device's default time zone. Each call builds its own SimpleDateFormat.
 */
package com.cybeno.bluetoothsdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil2 {
    /**
     * Selectors for getAddTime's field argument: 1 adds days, 0 adds hours, and any other value
     * returns the parsed time unchanged.
     */
    public static int DATE = 1;
    public static int HOUR_OF_DAY = 0;


    public static String getDate(long timestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }

    public static String getRangeTime(long time){
        Date date = new Date();
        // Elapsed seconds as a decimal string, e.g. a time 1500 ms before now gives "1.5".
        double second = (double) (date.getTime() - time) / 1000;
        return second + "";
    }

    public static long transFormData2Long(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            date1 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Seconds, unlike getTimeMillis, which returns milliseconds.
        return date1.getTime() / 1000;
    }

    public static long getTimeMillis(String startDate) {
        String str = startDate;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = df.parse(str);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparseable string yields 0 instead of an exception.
        return 0;
    }

    public static Date getAddTime(String startDate, int time, int field) {

        Date dd = new Date(getTimeMillis(startDate));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dd);
        switch (field){
            case 0:
                calendar.add(Calendar.HOUR_OF_DAY, time);
                break;
            case 1:
                calendar.add(Calendar.DATE, time);
                break;
        }

        dd = calendar.getTime();
        return dd;
    }
}
