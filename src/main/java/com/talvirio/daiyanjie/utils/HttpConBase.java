/*
 * Sends the body as a JSON POST encoded in the given charset, reads the whole answer into memory
 * and decodes it with the same charset. Connecting may take up to 10 seconds and reading up to 20.
 * A timeout or an HTTP error status surfaces as an IOException from getInputStream, and the
 * connection is always disconnected.
 */
package com.talvirio.daiyanjie.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to the backend and returns the answer's text.
 */
public class HttpConBase {

	public static String getJsonByPost(String url, String body, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(charset));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}

	//banner请求，同getJsonByPost
	public static String getJsonByPostbanner(String url, String body, String charset) throws IOException {
		return getJsonByPost(url, body, charset);
	}
}
