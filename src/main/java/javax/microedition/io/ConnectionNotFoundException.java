/*
 * An IOException for a connection type or target that cannot be found, carrying a message.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * 找不到所请求的连接类型或目标。
 */
public class ConnectionNotFoundException extends IOException {

    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
