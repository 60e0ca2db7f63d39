/*
 * Turns a timestamp in seconds into a display label relative to the current time, using localized
 * string resources. getTimeDiff picks one coarse unit (years, days, hours, minutes or a "just now"
 * text). getTimeDdifference mixes relative minutes for the current day with formatted clock times
 * and dates for older items. Both methods fall back to an "unknown" resource if anything throws.
 */
package com.lanmeto.anysharecloud.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.libcommon.util.TimeUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间的处理
 */
@SuppressLint("SimpleDateFormat")
public class ACTimeUtil {
	public static String getTimeDiff(long timestamp, Context context) {

		// The argument is in seconds and Date wants milliseconds; because timestamp is a long, the
		// multiplication is done in long arithmetic.
		Date one = new Date(timestamp * 1000);
		Date two = new Date();
		String diffTime;
		try {
			long diff = two.getTime() - one.getTime();
			// Integer division truncates, so 90 minutes gives min 90, hour 1 and day 0, which
			// selects the hour branch and shows "1".
			long min = diff / (60 * 1000);
			long hour = diff / (60 * 60 * 1000);
			long day = diff / (24 * 60 * 60 * 1000);
			// Years are counted as 365-day blocks, so leap days are ignored.
			long year = day / 365;
			// A timestamp in the future makes diff negative, so every unit is below 1 and the
			// "just" text is returned.
			if (day >= 1) {
				if (year < 1) {
					diffTime = String
							.format(ValuesUtil.getString(
									R.string.util_time_day, context), day);
				} else {
					diffTime = String
							.format(ValuesUtil.getString(
									R.string.util_time_year, context), year);
				}
			} else {
				if (hour >= 1) {
					diffTime = String
							.format(ValuesUtil.getString(
									R.string.util_time_hour, context), hour);
				} else {
					if (min >= 1) {
						diffTime = String
								.format(ValuesUtil
										.getString(
												R.string.util_time_minute,
												context), min);
					} else {
						diffTime = ValuesUtil.getString(R.string.util_time_just,
								context);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			diffTime = ValuesUtil.getString(R.string.util_time_unknown, context);
		}

		return diffTime;

	}

	/**
	 * 网盘收藏，历史，离线文件 时间差处理：同一天内不足1分钟显示"刚刚"，不足10分钟显示相差几分钟，
	 * 否则显示时分；超过一天显示月/日，超过一年显示年/月/日
	 *
	 * @param timestamp 秒级时间戳
	 * @param context
	 * @return
	 */
	public static String getTimeDdifference(long timestamp, Context context) {
		Date one = new Date(timestamp * 1000);
		Date two = new Date();
		String diffTime = null;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
			SimpleDateFormat fmtStr = new SimpleDateFormat("MM/dd");

			long diff = two.getTime() - one.getTime();
			long min = diff / (60 * 1000);
			long day = diff / (24 * 60 * 60 * 1000);
			long year = day / 365;
			// The condition day > 1 needs at least two full days, so an item 30 hours old (day 1)
			// falls through to the calendar-day checks below.
			if (day > 1) {
				// The full date appears once day / 365 is at least 1, that is 365 days or more.
				if (year >= 1) {
					diffTime = fmt.format(one);
				} else {
					diffTime = fmtStr.format(one);
				}
			} else if (TimeUtil.checkSameDay(one, two)) {
				if (min < 1) {
					diffTime = ValuesUtil.getString(R.string.collection_time_now,
							context);
				} else if (min < 10) {
					// The minute count is joined directly to the resource suffix, so 5 minutes
					// gives "5" followed by that text.
					diffTime = min
							+ ValuesUtil.getString(
									R.string.collection_time_minutes_again,
									context);
				} else {
					diffTime = TimeUtil.getStandardTimeWithHM(one);
				}
			} else {
				// Reached for yesterday's items that are less than two days old, and for future
				// timestamps that fall on a different calendar day.
				diffTime = fmtStr.format(one);
			}

		} catch (Exception e) {
			e.printStackTrace();
			diffTime = ValuesUtil.getString(R.string.collection_time_undifined,
					context);
		}

		return diffTime;

	}

}
