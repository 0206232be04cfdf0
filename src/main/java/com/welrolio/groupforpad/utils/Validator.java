/*
 * Stateless helpers for e-mail checks, request signs and the display of goods times, plus the
 * statistics id shared through a static field.
 */
package com.welrolio.groupforpad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Validator {

	/** The statistics id every API url ends with; set by the application at start. */
	public static String stid;

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean checkEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * The sign of a lottery request: the MD5 (lowercase hex) of the goods id followed by the
	 * request's second value (phone number, verification code or user name).
	 */
	public static String getSign(String goodsId, String value) {
		return MD5.toMD5(goodsId + value);
	}

	/**
	 * A countdown of whole seconds as "N天HH小时MM分SS秒"; the day part is left out under one day.
	 */
	public static String restTime(String seconds) {
		long rest = Long.parseLong(seconds);
		long days = rest / 86400;
		// Example: 90061 seconds is 1 day with 3661 seconds left, giving "1天01小时01分01秒"; a
		// non-number throws NumberFormatException.
		String time = String.format("%02d小时%02d分%02d秒", rest % 86400 / 3600,
				rest % 3600 / 60, rest % 60);
		return days > 0 ? days + "天" + time : time;
	}

	/**
	 * A goods time (Unix seconds) as local "yyyy-MM-dd HH:mm".
	 */
	public static String timeFormat(String unixSeconds) {
		// Seconds times 1000 give milliseconds, formatted in the device's default time zone with a
		// new formatter on each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
				.parseLong(unixSeconds) * 1000));
	}
}
