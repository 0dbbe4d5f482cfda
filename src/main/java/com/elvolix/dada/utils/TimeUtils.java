package com.elvolix.dada.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * A time given in epoch seconds, as shown in lists: 刚刚, N分钟前, N小时前, N天前, or the date
     * once it is a month or more old.
     */
    public static String getStandardDate(String seconds) {
        long time;
        try {
            time = Long.parseLong(seconds.trim()) * 1000;
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        long diff = System.currentTimeMillis() - time;
        long minutes = diff / (60 * 1000);
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1) {
            return "刚刚";
        } else if (hours < 1) {
            return minutes + "分钟前";
        } else if (days < 1) {
            return hours + "小时前";
        } else if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
