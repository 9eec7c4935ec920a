package org.briviro.util;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Handles MIDlet.platformRequest.
 */
public interface PlatformRequestListener {

	/**
	 * @throws ConnectionNotFoundException
	 *             if the URL can not be handled
	 */
	public boolean platformRequest(String URL)
			throws ConnectionNotFoundException;
}
