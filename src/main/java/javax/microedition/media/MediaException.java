package javax.microedition.media;

import java.io.IOException;

/**
 * 媒体操作失败。
 * It extends IOException, not Exception: MIDPDevice.createPlayer throws it from methods that
 * declare only IOException.
 */
public class MediaException extends IOException {

    public MediaException() {
        super();
    }

    public MediaException(String reason) {
        super(reason);
    }
}
