/*
 * Wraps an HttpURLConnection opened from the URL, ignoring mode and timeouts. The method and
 * property setters pass straight through and must come before the request is sent, because
 * HttpURLConnection rejects them once it has connected.
 */
package org.briviro.plugin.gcf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.HttpConnection;

/**
 * HTTP 连接 (http://)，用 java.net.HttpURLConnection 实现。
 * The request goes out when the body is written, or at the first call that needs the response.
 */
public class AndroidHttpConnection implements HttpConnection {

	private final HttpURLConnection connection;

	public AndroidHttpConnection(String url, int mode, boolean timeouts)
			throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}

	@Override
	public void setRequestProperty(String key, String value)
			throws IOException {
		connection.setRequestProperty(key, value);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// HttpURLConnection refuses getOutputStream unless doOutput was set first, so the flag is
		// set on every call.
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public void close() throws IOException {
		// disconnect may close the underlying socket, so streams returned earlier should not be
		// read after this.
		connection.disconnect();
	}
}
