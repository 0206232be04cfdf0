/*
 * Loads an image into an ImageView without blocking the caller. A worker thread reads the bitmap
 * from a shared URL-keyed cache or downloads it through HttpGetImage, then posts it to a Handler,
 * which sets it on the view. The static imageSet flag records whether the most recently delivered
 * bitmap was non-null.
 */
package com.welrolio.groupforpad.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetImageTask {

	public static boolean imageSet = false;
	public static Map<String, Bitmap> map = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static boolean getImg(final String url, final ImageView imgview) {

		// The Handler binds to the calling thread's Looper, so getImg must be called from a thread
		// that has one for setImageBitmap to run there.
		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap img = (Bitmap) msg.obj;
				if (img != null) {
					imgview.setImageBitmap(img);
					imageSet = true;
				} else {
					imageSet = false;
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {

				Bitmap img = null;
				if (map.containsKey(url)) {
					img = map.get(url);
				} else {
					img = HttpGetImage.getURLBitmap(url);

					if (img != null) {
						map.put(url, img);
					}
					// Past 50 entries the whole cache is emptied instead of evicting one, so the
					// 51st stored bitmap clears everything.
					if (map.size() > 50) {
						map.clear();
						System.gc();
					}
				}

				Message message = handle.obtainMessage(0, img);
				handle.sendMessage(message);
			}
		}).start();
		// Reports the flag as it stands at this moment; this call's own outcome arrives later
		// through the Handler.
		return imageSet;

	}

}
