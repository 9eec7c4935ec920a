package javax.microedition.io;

/**
 * 既能读也能写的连接。
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
