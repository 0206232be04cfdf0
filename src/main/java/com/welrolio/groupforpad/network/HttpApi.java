/*
 * Declares the network operations: building GET or POST requests from a URL plus name-value pairs,
 * sending a POST and returning the body as a string, or running any request through a Parser.
 * Failures reach callers as GroupPurchaseException or IOException.
 */
package com.welrolio.groupforpad.network;

import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.parsers.Parser;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 定义对网络访问的API.
 */
public interface HttpApi {

	String doHttpPost(String url, NameValuePair... nameValuePairs)
			throws GroupPurchaseException, IOException;

	HttpPost createHttpPost(String url, NameValuePair... nameValuePairs);

	HttpGet createHttpGet(String url, NameValuePair... nameValuePairs);

	/**
	 * The result type depends on the Parser supplied, so callers must cast it.
	 */
	Object doHttpRequest(HttpRequestBase request, Parser parser)
			throws GroupPurchaseException, IOException;

}
