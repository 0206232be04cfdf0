/*
 * Turns an image URL into a Bitmap and keeps a disk copy so later calls skip the network.
 * getURLBitmap filters URLs with isCommonPic and builds a flat file name from the URL's tail. It
 * then either decodes the existing file, found by getFileExist, or streams the download into that
 * file and decodes it. getFilepath picks external storage when it is mounted, otherwise a
 * directory under the app's data, and creates the directory on demand. Every failure returns null.
 */
package com.welrolio.groupforpad.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetImage {

	private final static String TAG = "BitMapUntil";

	public static Bitmap getURLBitmap(String strURL) {
		// 回收资源
		System.gc();
		URL imageUrl = null;
		Bitmap bitmap = null;
		if (isCommonPic(strURL)) {
			if (strURL.lastIndexOf("/") < 0) {
				bitmap = null;
			} else {
				int index = strURL.substring(0, strURL.lastIndexOf("/")).lastIndexOf(
						"/") + 1;
				String imageName = strURL
						.substring(index, strURL.length())
						.replace("/", "@")
						.replace(".", "#");

				// 以倒数第四段路径作为文件名前缀
				String[] parts = strURL.split("/");
				imageName = parts[parts.length-4] + imageName;
				// On a cache hit the file is decoded; a decode or read failure leaves the result
				// null and no download is tried.
				if (getFileExist(imageName)) {
					try {
						FileInputStream fis = new FileInputStream(
								getFilepath() + "/" + imageName);
						bitmap = BitmapFactory.decodeStream(fis);
						// 把流关闭并且释放
						fis.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				} else {
					try {
						// A malformed URL leaves imageUrl null; the exception that follows is
						// caught below.
						imageUrl = new URL(strURL);
					} catch (Exception e) {
					}
					try {
						HttpURLConnection conn = (HttpURLConnection) imageUrl
								.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();

						String imagepath = getFilepath() + "/" + imageName;
						FileOutputStream fos = new FileOutputStream(imagepath);
						byte[] buffer = new byte[512];
						int count;
						for (count = is.read(buffer); count > 0; count = is.read(buffer))
							fos.write(buffer, 0, count);

						bitmap = BitmapFactory.decodeFile(imagepath);

						fos.close();
						is.close();
						return bitmap;
					} catch (Exception e) {
						// Any failure during download or decode deletes the partial file, so a
						// later call will not treat it as cached.
						new File(getFilepath() + "/" + imageName).delete();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Scans the directory listing for an exact name match rather than testing the file's path
	 * directly.
	 */
	private static boolean getFileExist(String imageName) {
		boolean isExist = false;
		File file = new File(getFilepath());
		// 查找目录中是否已有该文件
		String[] names = file.list();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(imageName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	private static String getFilepath() {

		// Both locations are fixed absolute paths. File.getPath drops the trailing separator,
		// which is why callers add "/" before the name.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String filepath;
		if (hasSDCard) { // 优先保存到SD卡中
			filepath = "/sdcard/welrolio/images/";
		} else { // 如果SD卡不存在或无法使用，则无条件保存到机身内存中
			filepath = "/data/data/com.welrolio.groupforpad/cache/pic/";
		}
		File file = new File(filepath);

		// 判断文件目录是否存在
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getPath();
	}

	/**
	 * Passes when the last dot comes after the last slash, as in ".../b.jpg". It also passes when
	 * the URL has neither, and getURLBitmap's slash check then rejects that case.
	 */
	private static boolean isCommonPic(String strURL) {
		boolean state = false;
		int indexA = strURL.lastIndexOf("/");
		int indexB = strURL.lastIndexOf(".");
		if (indexA <= indexB) {
			state = true;
		}
		return state;
	}

}
