/*
 * Derives identifiers the app reports: a hashed device id and a numeric channel id taken from the
 * tail of a channel name.
 */
package com.welrolio.groupforpad.utils;

import android.content.Context;
import android.provider.Settings;

public class STIDUtil {

	/**
	 * The statistics id of this installation: the MD5 (32 lowercase hex digits) of the device's
	 * ANDROID_ID, so the device is counted without sending its id.
	 */
	public static String toSTID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Devices without an ANDROID_ID all hash the same input, so they share one id.
		return MD5.toMD5(androidId == null ? "" : androidId);
	}

	/**
	 * The channel id inside a channel name: its trailing digits ("pad_1001" gives "1001"), "0" when
	 * it has none, null for no name. The name has letters because a numeric manifest meta-data
	 * value is not read back as a string.
	 */
	public static String getChannelIdByChannelName(String channelName) {
		if (channelName == null) {
			return null;
		}
		int start = channelName.length();
		// Only trailing digits count: "ch12a" ends in a letter, so start stays at the length and
		// "0" comes back.
		while (start > 0 && Character.isDigit(channelName.charAt(start - 1))) {
			start--;
		}
		return start == channelName.length() ? "0" : channelName.substring(start);
	}
}
