/*
 * Static media entry point: createPlayer passes the stream and content type straight to
 * DeviceManager.device, which must already be loaded.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.briviro.core.DeviceManager;

/**
 * 创建播放器，交给当前设备处理。
 */
public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        return DeviceManager.device.createPlayer(stream, type);
    }
}
