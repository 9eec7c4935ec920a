package org.briviro.plugin.gcf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.StreamConnection;

/**
 * 套接字连接 (socket://主机:端口)，用 java.net.Socket 实现。
 */
public class AndroidSocketConnection implements StreamConnection {

	private final Socket socket;

	public AndroidSocketConnection(String name, int mode, boolean timeouts)
			throws IOException {
		String address = name.substring("socket://".length());
		int colon = address.lastIndexOf(':');
		if (colon < 0) {
			throw new IllegalArgumentException("No port in " + name);
		}
		socket = new Socket(address.substring(0, colon),
				Integer.parseInt(address.substring(colon + 1)));
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
