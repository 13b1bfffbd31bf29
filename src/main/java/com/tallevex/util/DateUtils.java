/*
 * Static formatters between millisecond timestamps, date strings and HH:mm:ss durations; each call
 * builds a new SimpleDateFormat, which uses the device's default time zone.
 */
package com.tallevex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、时长格式化工具
 */
public class DateUtils {

    /**
     * 毫秒时间戳转为日期时间字符串
     * @return 形如"2016-05-20 14:30"
     */
    public static String timeMillisToDateString(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 运动日期是否为今天
     * @param runDate 形如"2016-05-20"的日期
     */
    public static boolean isToday(String runDate) {
        if (runDate == null) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // startsWith also accepts a date followed by a time, such as a full date-time string that
        // begins with today's date.
        return runDate.startsWith(today);
    }

    /**
     * 今天之前第几天的日期
     * @param daysAgo 0为今天，1为昨天
     * @return 形如"05-20"，即该天运动日期"yyyy-MM-dd"去掉前5个字符
     */
    public static String getDateStringFromToday(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting on DAY_OF_YEAR rolls across month and year boundaries, so one day before the
        // first of a month gives the previous month's last day.
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 活跃时长（秒）转为显示字符串
     * @return 形如"01:02:03"
     */
    public static String timeSecondsToActiveTime(long seconds) {
        return formatTimeString(seconds * 1000);
    }

    /**
     * 时长（毫秒）转为"HH:mm:ss"，小时超过24时继续累加
     * @return 形如"01:02:03"
     */
    public static String formatTimeString(long timeMillis) {
        // Fractions of a second are truncated: 3723999 ms gives 3723 s, which is 1 h, 2 min and 3
        // s, shown as "01:02:03", and 90000 s gives "25:00:00".
        long totalSeconds = timeMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
