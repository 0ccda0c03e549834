/*
 * Sends GET and POST requests over HttpURLConnection through one shared instance and returns the
 * response body as a UTF-8 string. All three public methods pass into request, which adds headers,
 * writes any body, rejects non-2xx codes, unwraps gzip or deflate encoding and reads the stream
 * fully. Any failure yields null, which callers cannot tell apart from a rejected status.
 */
package com.velneto.app.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;

/**
 * http请求，返回响应内容，失败时返回null
 */
public class ExRHttpClient {
	private static ExRHttpClient instance = new ExRHttpClient();

	private ExRHttpClient() {
	}

	public static ExRHttpClient getInstance() {
		return instance;
	}

	/*
	 * 发送get请求
	 */
	public String get(String url, List<Header> headers) {
		return request("GET", url, headers, null);
	}

	/*
	 * 发送post请求，内容为json
	 */
	public String post(String url, String postContent) {
		// A null body is sent as an empty one, so this POST always writes output and gets the JSON
		// content type.
		return request("POST", url, null, postContent == null ? "" : postContent);
	}

	/*
	 * 带请求头发送post请求
	 */
	public String postAsStream(String url, List<Header> headers, String postContent) {
		// When headers are given, request sets no Content-Type, so the caller's headers must carry
		// it.
		return request("POST", url, headers, postContent == null ? "" : postContent);
	}

	private String request(String method, String url, List<Header> headers, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Header h : headers) {
					conn.setRequestProperty(h.getName(), h.getValue());
				}
			}
			if (body != null) {
				if (headers == null) {
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division keeps only the status class: 204 / 100 = 2 passes, while 304 / 100
			// = 3 and 404 / 100 = 4 return null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			// The Content-Encoding header may be null, so equalsIgnoreCase is called on the
			// literal to avoid a null dereference.
			if ("gzip".equalsIgnoreCase(encoding)) {
				in = new GZIPInputStream(in);
			} else if ("deflate".equalsIgnoreCase(encoding)) {
				in = new InflaterInputStream(in);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return and caught exceptions.
				conn.disconnect();
			}
		}
	}
}
