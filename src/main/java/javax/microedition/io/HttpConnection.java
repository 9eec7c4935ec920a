/*
 * Adds HTTP request setup and a response code to a connection that reads and writes streams.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * HTTP 连接。请求方法和请求头要在打开流之前设置。
 */
public interface HttpConnection extends StreamConnection {

    public static final String POST = "POST";

    /**
     * The response code of a successful request.
     */
    public static final int HTTP_OK = 200;

    public void setRequestMethod(String method) throws IOException;

    public void setRequestProperty(String key, String value)
            throws IOException;

    public int getResponseCode() throws IOException;
}
