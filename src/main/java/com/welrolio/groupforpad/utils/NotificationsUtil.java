/*
 * Reports a caught exception to the user by showing its message as a short toast.
 */
package com.welrolio.groupforpad.utils;

import android.content.Context;
import android.widget.Toast;

public class NotificationsUtil {

	/**
	 * Shows the failure's message in a toast.
	 */
	public static void ToastReasonForFailure(Context context, Exception e) {
		Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
