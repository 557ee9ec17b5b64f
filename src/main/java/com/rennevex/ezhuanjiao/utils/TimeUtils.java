/*
 * Formats and parses times, builds relative labels such as "N分钟前" or "昨天", and maps a birthday to
 * its star sign. Relative labels compare against the device clock and the start of the current day
 * in the default time zone.
 */
package com.rennevex.ezhuanjiao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    //每月中星座交替的日期，之前为CONSTELLATIONS[月]，当天起为CONSTELLATIONS[月+1]
    private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * There are 13 entries, so month + 1 stays in range for December (index 12 is Capricorn
     * again).
     */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 毫秒转成指定格式的时间
     */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }

    public static Date longToDate(long timeInMillis) {
        return new Date(timeInMillis);
    }

    /**
     * 时间字符串转成毫秒，解析失败返回0
     */
    public static long strToLong(SimpleDateFormat dateFormat, String time) {
        try {
            // Returns 0 when the string does not match the format.
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 友好时间显示：刚刚、N分钟前、N小时前、昨天、前天、N天前，更早的显示日期
     *
     * @param time yyyy-MM-dd HH:mm:ss
     */
    public static String friendlyTime(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            // An unparseable string is returned unchanged.
            return time;
        }
        long diff = getCurrentTimeInLong() - date.getTime();
        if (diff < 0) {
            // Future times show the first 16 characters, yyyy-MM-dd HH:mm.
            return time.substring(0, 16);
        } else if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        // today becomes midnight at the start of the current day, the boundary between "N小时前" and
        // day counts.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date.getTime() >= today.getTimeInMillis()) {
            // Reached only when the time is at least an hour old and still today, so the label is
            // whole hours.
            return diff / HOUR + "小时前";
        }
        // Counts calendar days before today. A time at 23:00 yesterday gives (1 h − 1 ms) / DAY +
        // 1 = 1, yesterday at 00:00 also gives 1, and 00:00 two days ago gives 2.
        long days = (today.getTimeInMillis() - date.getTime() - 1) / DAY + 1;
        if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days <= 7) {
            return days + "天前";
        }
        // Times more than 7 days back show only the date part, yyyy-MM-dd.
        return time.substring(0, 10);
    }

    /**
     * 生日对应的星座
     */
    public static String getConstellation(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // For example, 19 January (month 0, edge 20) gives 摩羯座, 20 January gives 水瓶座, and 22
        // December gives index 12, 摩羯座.
        return day < EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }
}
