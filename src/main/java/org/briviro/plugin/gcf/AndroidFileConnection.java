/*
 * Maps a file: URL to a local File and opens plain file streams on it, ignoring mode. Nothing is
 * held open between calls, so close has nothing to release and each caller closes its own stream.
 */
package org.briviro.plugin.gcf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * 文件连接 (file:///路径)，读写本机文件。
 */
public class AndroidFileConnection implements StreamConnection {

	private final File file;

	public AndroidFileConnection(String name, int mode) {
		String path = name.substring("file:".length());
		// file:///sdcard/a gives /sdcard/a
		if (path.startsWith("//")) {
			path = path.substring(2);
		}
		file = new File(path);
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// FileOutputStream truncates an existing file rather than appending to it.
		return new FileOutputStream(file);
	}

	@Override
	public void close() throws IOException {
	}
}
