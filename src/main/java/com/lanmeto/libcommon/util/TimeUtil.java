/*
 * Formats dates for display: whether two dates fall on the same day, an hours-and-minutes text, a
 * relative "time ago" text from a timestamp in seconds, and media durations.
 */
package com.lanmeto.libcommon.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

	/** 两个时间是否为同一天（本地时区） */
	public static boolean checkSameDay(Date one, Date two) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(one);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(two);
		// Both calendars use the default time zone, so comparing year and day of year decides the
		// local calendar day.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** 时:分 */
	public static String getStandardTimeWithHM(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * 距今的时间差，timestamp为秒级时间戳（与ACTimeUtil.getTimeDiff相同，但没有Context，文字写死）
	 */
	public static String getTimeDiff(long timestamp) {
		// The seconds are multiplied by 1000 to compare in milliseconds. 2 days and 3 hours ago
		// gives min 3060, hour 51 and day 2, so "2天前"; 400 days gives "1年前". A future timestamp
		// makes min negative and falls through to "刚刚".
		long min = (System.currentTimeMillis() - timestamp * 1000) / (60 * 1000);
		long hour = min / 60;
		long day = hour / 24;
		if (day >= 365) {
			return day / 365 + "年前";
		} else if (day >= 1) {
			return day + "天前";
		} else if (hour >= 1) {
			return hour + "小时前";
		} else if (min >= 1) {
			return min + "分钟前";
		}
		return "刚刚";
	}

	/**
	 * 播放时间：毫秒转为 mm:ss，满一小时为 HH:mm:ss
	 */
	public static String getVideoTimeFormat(int millis) {
		int seconds = millis / 1000;
		// 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05"; 65000 ms gives
		// "01:05".
		int hour = seconds / 3600;
		int minute = seconds / 60 % 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}
}
