/*
 * Adds nothing to AbstractHttpApi. It only passes the client and version to the base constructor
 * so the shared request code can be instantiated.
 */
package com.welrolio.groupforpad.network;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The API over plain requests: no credentials are set on the client, every user-scoped call
 * carries username and password as form fields.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

	public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
		super(httpClient, clientVersion);
	}
}
