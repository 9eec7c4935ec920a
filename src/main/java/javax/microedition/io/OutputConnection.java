/*
 * The writing half, which StreamConnection joins with InputConnection for two-way connections.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 可以写出数据的连接。
 */
public interface OutputConnection extends Connection {

    public OutputStream openOutputStream() throws IOException;
}
