package javax.microedition.io;

import java.io.IOException;

/**
 * 通用连接的基类型，由 {@link Connector#open} 得到。
 */
public interface Connection {

    public void close() throws IOException;
}
