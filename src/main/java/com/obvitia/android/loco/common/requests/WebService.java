/*
 * Each request goes to the stored base URL with the target appended, carries every added header,
 * and for POST and PUT sends the JSON body as UTF-8 before the response is read. The status is
 * written to mHttpResponseCode on the shared instance, so read it right after the call that set
 * it; a later call overwrites it. Any connection or I/O failure is thrown to the caller.
 */
package com.obvitia.android.loco.common.requests;

import android.os.Bundle;
import android.util.Log;

import com.obvitia.android.loco.common.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Plain HTTP client for one base URL: GET with query params, POST and PUT with a JSON body. The
 * body text is returned for any status; the status stays in mHttpResponseCode.
 */
public class WebService {
	private static final String TAG = "WebService";

	private String webServiceUrl = "";
	private List<RequestHeader> requestHeaders = new LinkedList<RequestHeader>();
	/**
	 * Null until the first response arrives; after that it holds the last status, including 4xx
	 * and 5xx codes.
	 */
	public Integer mHttpResponseCode = null;

	public String getWebServiceUrl() {
		return webServiceUrl;
	}
	public void setWebServiceUrl(String webServiceUrl) {
		this.webServiceUrl = webServiceUrl;
	}
	public Integer getHttpResponseCode() {
		return mHttpResponseCode;
	}

	/**
	 * Headers only accumulate. If a key is added twice, both entries are applied in turn, and
	 * setRequestProperty keeps the later value.
	 */
	public void addRequestHeader(final String key, final String value) {
		requestHeaders.add(new RequestHeader() {
			public String getKey() {
				return key;
			}
			public String getValue() {
				return value;
			}
		});
	}

	// params become the query string, e.g. ?latlng=52.5%2C13.4&sensor=true
	public String webGet(String target, Bundle params) throws Exception {
		StringBuilder query = new StringBuilder();
		// The query starts with "?", so the target must not already carry one. A null value is
		// written as the text "null", because of the "" + concatenation.
		for (String key : params.keySet()) {
			query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
					.append("=").append(URLEncoder.encode("" + params.get(key), "UTF-8"));
		}
		// An empty Bundle adds nothing, so the target is requested as given.
		return invoke("GET", target + query, null);
	}

	public String webInvokeWithJson(String target, String jsonBody) throws Exception {
		return invoke("POST", target, jsonBody);
	}

	public String webInvokeWithJsonPUT(String target, String jsonBody) throws Exception {
		return invoke("PUT", target, jsonBody);
	}

	private String invoke(String method, String target, String jsonBody) throws Exception {
		// The base URL and the target are joined as plain text, so exactly one of them must supply
		// the slash between them.
		HttpURLConnection connection = (HttpURLConnection) new URL(webServiceUrl + target).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			for (RequestHeader header : requestHeaders) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (jsonBody != null) {
				connection.setDoOutput(true);
				// This is set after the caller's headers, so it replaces any Content-Type added
				// through addRequestHeader.
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(jsonBody.getBytes("UTF-8"));
				out.close();
			}
			// Calling getResponseCode sends the request and waits for the status, bounded by the
			// 15 s connect timeout and the 30 s read timeout.
			mHttpResponseCode = connection.getResponseCode();
			// An error status is read from the error stream. That stream can be null, and the
			// method then returns an empty body.
			InputStream in = mHttpResponseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) body.write(buffer, 0, n);
				in.close();
			}
			if (AppContext.isDebugMode()) Log.d(TAG, method + " " + target + " -> " + mHttpResponseCode);
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} finally {
			// The connection is disconnected in finally, so it is released on a thrown exception
			// as well as on a return.
			connection.disconnect();
		}
	}
}
