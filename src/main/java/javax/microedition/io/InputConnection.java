/*
 * Gives a connection a stream to read from; OutputConnection adds the writing side.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 可以读取数据的连接。
 */
public interface InputConnection extends Connection {

    public InputStream openInputStream() throws IOException;
}
