/*
 * Stand-in for the maker's analytics library (com.welrolio.statistic), which can't be had here.
 * It keeps the static calls the app makes and only writes them to the log.
 */
package com.welrolio.statistic;

import android.content.Context;
import android.util.Log;

public class Statistic {
	private static final String TAG = "Statistic";

	public static void start(Context context) {
		Log.d(TAG, "start " + context.getPackageName());
	}

	public static void end() {
		Log.d(TAG, "end");
	}

	public static void callPage(String page) {
		Log.d(TAG, "page " + page);
	}

	public static void pageEnd() {
		Log.d(TAG, "pageEnd");
	}

	public static void callApiCount(String url, String name) {
		Log.d(TAG, "api " + url + " " + name);
	}

	public static void purchas(int type, double count, double money) {
		Log.d(TAG, "purchase " + type + " " + count + " " + money);
	}

	public static void registers(String channel) {
		Log.d(TAG, "register " + channel);
	}
}
