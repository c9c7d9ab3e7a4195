/*
 * Converts the current time and stored timestamps to formatted dates, using whole seconds since
 * the epoch rather than milliseconds.
 */
package com.qualatia.tips.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static long getTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The input is in seconds, as from getTimeStamp, so it is multiplied by 1000 before building
     * the Date. It is formatted in the default time zone as year.month.day.
     */
    public static String getDateToString(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date d = new Date(time * 1000);
        String date = formatter.format(d);
        return date;
    }

    public static String getDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        Date d = new Date(time * 1000);
        return formatter.format(d);
    }

}
