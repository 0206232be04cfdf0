/*
 * Fetches the city list over HTTP, parses it as XML and falls back to a file cache on external
 * storage when the request fails. getCityList posts through excuteUrl. excuteUrl builds a fresh
 * client on each call and returns a 200 body wrapped in a one-element Vector, or else an error
 * message string, so callers tell the two apart by type. A successful body is written to the cache
 * before parsing; a failed request reads the cache instead, which is seeded from a bundled raw
 * resource the first time. defaultClient and httpPost are static and overwritten on every call, so
 * concurrent calls share them.
 */
package com.welrolio.groupforpad.network;

import android.util.Log;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.activity.Main3Activity;
import com.welrolio.groupforpad.parsers.DredgeCityParser;
import com.welrolio.groupforpad.utils.Validator;
import com.welrolio.statistic.Statistic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpGetData {

	/**
	 * Replaced on every excuteUrl call, so it holds only the most recently built client.
	 */
	public static DefaultHttpClient defaultClient;
	public static HttpPost httpPost;

	/**
	 * 返回值本身是list或是一个string，该方法限city专用
	 * 
	 * @return
	 */
	public static Object getCityList() {
		// Returns either the parser's result or an error message String, so callers must check the
		// type. The station id from Validator becomes the last path segment.
		String url = "http://go.client.welrolio.com/index.php/Seven/mylist/cities/STID/"+Validator.stid;
		Statistic.callApiCount(url,"城市列表");
		httpPost = new HttpPost(url);
		// The form entity is empty; the request's only inputs are in the URL path.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Object reply = null;
		String result;
		DredgeCityParser parser;
		try {
			// 设置编码
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			reply = excuteUrl(httpPost);
			XmlPullParser parse = null;
			// A Vector means excuteUrl saw status 200; any other reply is its failure string.
			if (reply instanceof Vector) {
				try {
					Vector vector = (Vector) reply;
					result = (String) vector.get(0);
					// The body is cached before parsing, so even a body that later fails to parse
					// replaces the previous cache.
					Log.i("aa", result);
					//如果拿到了数据
					setDataToCache("citylist.txt", result);
					parser = new DredgeCityParser();
					parse = toXmlparser(result);
					return parser.parseInner(parse);
				} catch (Exception e) {
					e.printStackTrace();
					result = "服务器繁忙，请稍后重试";
				}
			} else {
				//网络连接不通或者其他
				result = getDataFromCache("citylist.txt");
				// Offline path: the cached text is parsed. If getDataFromCache returns null,
				// toXmlparser throws and the outer catch returns the input-error message.
				parser = new DredgeCityParser();
				parse = toXmlparser(result);
				return parser.parseInner(parse);
			}

		} catch (Exception e) {
			// Reached on encoding, cache-read or parse failures outside the inner try.
			e.printStackTrace();
			result = "格式输入错误";
		}
		return result;

	}

	/**
	 * Wraps the string's bytes in an in-memory stream and returns a new pull parser positioned at
	 * the start of the document; a null string throws NullPointerException.
	 */
	public static XmlPullParser toXmlparser(String result)
			throws XmlPullParserException {

		byte[] data = result.getBytes();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		XmlPullParserFactory pullParserFactory;
		// 获得XmlPullParserFactory实例
		pullParserFactory = XmlPullParserFactory.newInstance();
		// 获得XmlPullParser实例
		XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
		xmlPullParser.setInput(bis, "UTF-8");
		return xmlPullParser;

	}

	/**
	 * Never throws for network errors: protocol and I/O failures become the same failure string as
	 * a non-200 status. A 200 body is read with EntityUtils, which uses the response's declared
	 * charset.
	 */
	public static Object excuteUrl(HttpRequestBase httpRequest) {
		Object reply = null;
		// Each request gets its own new client and connection manager, which is also stored in the
		// static field.
		defaultClient = createHttpClient();
		try {
			HttpResponse response = defaultClient.execute(httpRequest);
			int requestCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; redirects are turned off in createHttpClient, so
			// a 3xx also yields the failure string.
			if (requestCode == 200) {
				String result = EntityUtils.toString(response.getEntity());
				Vector vector = new Vector();
				vector.add(result);
				reply = vector;
			} else {
				// 不正常
				Log.i("aa", requestCode + "code");
				reply = "网络连接失败，请稍后重试";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			reply = "网络连接失败，请稍后重试";
		} catch (IOException e) {
			e.printStackTrace();
			reply = "网络连接失败，请稍后重试";
		}
		return reply;
	}

	/**
	 * 将数据缓存起来
	 * 
	 * @param name
	 *            缓存数据文件名称
	 * @param returnXml
	 */
	public static void setDataToCache(String name, String returnXml)
			throws IOException {
		System.out.println("set to cache...");
		// Each call overwrites the whole file under a fixed external-storage directory with the
		// text's default-charset bytes. Errors are printed and swallowed, so the declared
		// IOException never reaches the caller.
		String directName = "/sdcard/com.welrolio.groupforpad/";
		String fileName = directName + name;
		File file = new File(fileName);
		try {
			// 当目录不存在时，创建目录
			File direct = new File("/sdcard/com.welrolio.groupforpad/");
			if (!direct.exists()) {
				direct.mkdirs();
			}

			// 当文件不存在时，创建文件
			if (!file.exists()) {
				file.createNewFile();
			}

			// 写入文件
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(returnXml.getBytes());
			} finally {
				// Closing in finally releases the stream even when the write fails.
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存中读取数据
	 * 
	 * @param name
	 * @return
	 */
	public static String getDataFromCache(String name) throws IOException {
		System.out.println("get from cache...");
		// A missing file of any name is seeded from the bundled citylist resource. If seeding
		// fails, the error is printed, the read below finds no file, and the method returns null.
		File file = new File("/sdcard/com.welrolio.groupforpad/" + name);
		String directName = "/sdcard/com.welrolio.groupforpad/";
		String fileName = directName + name;
		try {

			try {

				// 缓存不存在时，用内置的城市列表初始化
				if (!new File(fileName).exists()) {
					new File(directName).mkdirs();

					InputStream is = Main3Activity.context.getResources()
							.openRawResource(R.raw.citylist);

					FileOutputStream fos = new FileOutputStream(fileName);

					byte[] buffer = new byte[512];
					int count = is.read(buffer);

					// Copies in 512-byte chunks until read returns -1 at end of stream.
					while (count > 0) {

						fos.write(buffer, 0, count);
						count = is.read(buffer);
					}

					fos.close();
					is.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(file);
			byte[] data = new byte[128];
			int length = 0;
			try {
				// Buffers the whole file in memory 128 bytes at a time, then decodes it with the
				// default charset.
				while ((length = fis.read(data)) > 0) {
					bos.write(data, 0, length);
				}
			} finally {
				fis.close();
			}
			String result = new String(bos.toByteArray());
			bos.close();
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null on any read failure; getCityList's parse step then throws on it.
		return null;
	}

	/**
	 * 
	 * 创建Http客户端，重定向时false
	 * 
	 * @return DefaultHttpClient
	 */
	public static final DefaultHttpClient createHttpClient() {
		// Registers plain sockets on port 80 and the default SSL factory on 443; requests using
		// any other scheme fail.
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		sf = SSLSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("https", sf, 443));
		HttpParams httpParams = createHttpParams();
		// 设置关闭转向跳转
		HttpClientParams.setRedirecting(httpParams, false);
		// The thread-safe pool lets one client serve several threads at once.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParams, supportedSchemes);
		return new DefaultHttpClient(ccm, httpParams);
	}

	/**
	 * 
	 * 设置http连接属性
	 * 
	 * @return HttpParams
	 */
	private static final HttpParams createHttpParams() {
		// Connect and read timeouts are 15 000 ms each, so a stalled request gives up after 15 s
		// in either phase. Stale checking is off, so pooled connections are reused without first
		// being probed. Socket buffers are 8192 bytes.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

}
