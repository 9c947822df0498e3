/*
 * Formats and parses times with SimpleDateFormat, and builds the relative labels for chat lists by
 * comparing a timestamp with local midnight. Each call creates its own formatter.
 */
package com.zalletia.saas.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换；消息时间以 "yyyy-MM-dd HH:mm:ss" 字符串保存
 */
public class TimeUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按 format 格式化时间
     */
    public static String getTime(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss" 格式的时间
     *
     * @return 不能解析时为 null
     */
    public static Date getDateTime(String time) {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT).parse(time);
        } catch (ParseException e) {
            L.e("TimeUtil", "不能解析时间：" + time);
            return null;
        }
    }

    /**
     * 聊天列表里显示的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，前天 "前天 HH:mm"，
     * 今年更早的 "MM-dd HH:mm"，往年的 "yyyy-MM-dd HH:mm"
     *
     * @param timesamp 毫秒时间戳
     */
    public static String getChatTime(long timesamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timesamp);
        Calendar today = Calendar.getInstance();
        // Zeroing these fields moves today back to local midnight, which is the lower bound for
        // today's messages.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Date date = time.getTime();
        // Any time from today's midnight on, future days included, shows only HH:mm.
        if (!time.before(today)) {
            return getTime(date, "HH:mm");
        }
        // Each step moves the bound back one midnight: a message at 23:00 the day before is before
        // today's midnight but not before yesterday's, so it shows 昨天 23:00.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (!time.before(today)) {
            return "昨天 " + getTime(date, "HH:mm");
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (!time.before(today)) {
            return "前天 " + getTime(date, "HH:mm");
        }
        // Compares against the current calendar year, not a distance in days.
        if (time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return getTime(date, "MM-dd HH:mm");
        }
        return getTime(date, "yyyy-MM-dd HH:mm");
    }
}
