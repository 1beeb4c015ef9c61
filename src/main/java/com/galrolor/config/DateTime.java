/*
 * Static helpers that format the current time, read the weekday and month name from "yyyy-MM-dd"
 * strings, count the days in a month and turn exam seconds into a clock string.
 */
package com.galrolor.config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the exam timer, the study log and the calendar.
 */
public class DateTime {
	private static final String[] MONTH_CN = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	private static final String[] MONTH_EN = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	// 按格式取得当前时间
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	// yyyy-MM-dd 是星期几，0为星期日
	public static int DateToWeek2(String date) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			// A string that doesn't parse is rethrown as IllegalArgumentException carrying that
			// string.
			throw new IllegalArgumentException(date, e);
		}
		// Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives 0 to 6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	// 某年某月的天数
	public static int getDaysByYearMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// month is 1-based here but 0-based in Calendar. clear drops the current time of day, so
		// only year and month count, and February of a leap year gives 29.
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	// 考试用时，秒数转为 HH:mm:ss
	public static String _ExamTime(int seconds) {
		// Hours don't wrap: 3725 gives 01:02:05 and 90000 gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	// yyyy-MM-dd 的月份，中文或英文
	public static String Month(String date, boolean isCn) {
		// A middle part of "03" gives index 2, so 三月 or Mar. A month outside 01..12 throws
		// ArrayIndexOutOfBoundsException.
		int m = Integer.parseInt(date.split("-")[1]) - 1;
		return isCn ? MONTH_CN[m] : MONTH_EN[m];
	}
}
