/*
 * Sends the API's requests through one shared DefaultHttpClient. createHttpPost and createHttpGet
 * build UTF-8 form or query requests, and execute sends them and rejects any status other than
 * 200. doHttpRequest then turns the reply body into a parsed object, and doHttpPost turns it into
 * a string.
 */
package com.welrolio.groupforpad.network;

import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.parsers.AbstractXmlParser;
import com.welrolio.groupforpad.parsers.AbstractXmlParserForTenPay;
import com.welrolio.groupforpad.parsers.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds the UTF-8 form requests of the API and runs a parser on each reply. Any status but 200
 * is a GroupPurchaseException; the server reports its own errors inside the XML.
 */
public abstract class AbstractHttpApi implements HttpApi {

	private final DefaultHttpClient mHttpClient;

	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
		mHttpClient = httpClient;
	}

	/**
	 * The same client as HttpGetData's: 15 s timeouts, redirects not followed.
	 */
	public static DefaultHttpClient createHttpClient() {
		return HttpGetData.createHttpClient();
	}

	@Override
	public Object doHttpRequest(HttpRequestBase request, Parser parser)
			throws GroupPurchaseException, IOException {
		HttpResponse response = execute(request);
		// The body stream goes to the XML pull parser unread; parsing consumes it.
		InputStream body = response.getEntity().getContent();
		// TenPay's replies are GB2312 and must not be re-decoded as UTF-8.
		XmlPullParser xml = parser instanceof AbstractXmlParserForTenPay
				? AbstractXmlParserForTenPay.createXmlPullParser(body)
				: AbstractXmlParser.createXmlPullParser(body);
		// The result of parse is returned unchanged, so callers cast it to the type their parser
		// yields, such as a Group or a Response.
		return parser.parse(xml);
	}

	@Override
	public String doHttpPost(String url, NameValuePair... nameValuePairs)
			throws GroupPurchaseException, IOException {
		HttpResponse response = execute(createHttpPost(url, nameValuePairs));
		// Uses the charset declared by the response and falls back to UTF-8 only when none is
		// given.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	@Override
	public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
		HttpPost httpPost = new HttpPost(url);
		try {
			// UTF-8 is always supported, so the catch only turns the checked exception into an
			// unchecked one.
			httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(nameValuePairs), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return httpPost;
	}

	@Override
	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		// With no pairs the url is used as is, with no trailing question mark.
		if (nameValuePairs.length == 0) {
			return new HttpGet(url);
		}
		// Pairs are URL-encoded and joined with &, so city=1 and page=2 give url?city=1&page=2.
		return new HttpGet(url + "?" + URLEncodedUtils.format(Arrays.asList(nameValuePairs), "UTF-8"));
	}

	private HttpResponse execute(HttpRequestBase request) throws GroupPurchaseException,
			IOException {
		HttpResponse response = mHttpClient.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != 200) {
			// The body is drained before throwing so the client's connection can be reused.
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			throw new GroupPurchaseException("网络连接失败，请稍后重试");
		}
		return response;
	}
}
