/*
 * Turns a Unix timestamp in seconds into a Chinese relative-time label. It compares the timestamp
 * with the current clock and picks the first range the elapsed seconds fall into, counting months
 * as 30 days and years as 360 days.
 */
package com.baozi.bangbangtang.common;

import java.util.Date;

/**
 * The Class RelativeTimeFormatter.
 */
public class RelativeTimeFormatter {

    /** The Constant SECOND. */
    static final long SECOND = 1;
    /** The Constant MINUTE. */
    static final long MINUTE = 60;
    /** The Constant HOUR. */
    static final long HOUR = 60 * 60;
    /** The Constant DAY. */
    static final long DAY = 60 * 60 * 24;
    /** The Constant MONTH. */
    static final long MONTH = 60 * 60 * 24 * 30;
    /** The Constant YEAR. */
    static final long YEAR = MONTH * 12;

    /**
     * 将时间戳转换为时间格式字符串
     *
     * @param timestamp seconds
     * @return formatted string
     */
    public static String format(long timestamp) {
        // Milliseconds are cut to whole seconds so both sides use the same unit.
        long current = new Date().getTime() / 1000;
        long past = timestamp;

        long elapse = current - past;
        // Timestamps at or after the current second get the same label as anything under a minute
        // old.
        if (elapse <= 0L) {
            return "刚刚";
        }

        if (elapse < MINUTE) {
            return "刚刚";
        } else if (elapse < MINUTE * 2) {
            return "1分钟前";
        } else if (elapse < HOUR) {
            return String.format("%d分钟前", (elapse / MINUTE));
        } else if (elapse < HOUR / 2 * 3) {
            return "1小时前";
        } else if (elapse < DAY) {
            return String.format("%d小时前", (elapse / HOUR));
        } else if (elapse < DAY * 2) {
            return "昨天";
        } else if (elapse < MONTH) {
            return String.format("%d天前", (elapse / DAY));
        } else if (elapse < YEAR) {
            long monthCount = elapse / MONTH;
            // Only elapses from MONTH up to just under twice MONTH give a count of 1. For example,
            // 40 days is 3456000 / 2592000 = 1.
            if (monthCount <= 1L) {
                return "1个月前";
            } else {
                return String.format("%d个月前", monthCount);
            }
        } else {
            long yearCount = elapse / YEAR;
            if (yearCount <= 1L) {
                return "1年前";
            } else {
                return String.format("%d年前", yearCount);
            }
        }
    }
}
