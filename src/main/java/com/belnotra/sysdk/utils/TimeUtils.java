/*
 * Reads today's year, month and day from the default Calendar, and formats second-based Unix
 * timestamps with SimpleDateFormat.
 */
package com.belnotra.sysdk.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static int getCurrentYear() {

		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}

	/**
	 * The value is zero-based, as Calendar.MONTH is: January is 0 and December is 11.
	 */
	public static int getCurrentMonth() {

		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.MONTH);
	}

	public static int getCurrentDay() {

		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.DATE);
	}

	/**
	 * 时间戳转时间
	 * dateFormat：时间格式
	 * timeStamp：时间戳
	 */
	public static String formatDate(String dateFormat, String timeStamp) {
		// Empty, "0" or non-numeric input returns ""; any other value goes to the long overload.
		if (TextUtils.isEmpty(timeStamp) || "0".equals(timeStamp)) {
			return "";
		} else {
			long timeLong = 0;
			try {
				timeLong = Long.valueOf(timeStamp);
			} catch (Exception e) {
				return "";
			}
			return formatDate(dateFormat, timeLong);
		}
	}

	//时间戳转时间年月日
	public static String formatDate(String dateFormat, long timeStamp) {
		if (timeStamp == 0L) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		// The input is in seconds, and multiplying by 1000 gives the milliseconds SimpleDateFormat
		// expects: 86400 becomes 86400000.
		return sdf.format(timeStamp * 1000);
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isToday(long times) {
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyMMdd");
		String now = sf.format(date);
		String day = sf.format(new Date(times * 1000));

		return day.equals(now);
	}


}
