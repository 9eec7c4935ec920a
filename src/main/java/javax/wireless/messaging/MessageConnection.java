package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * 短消息连接。"sms://号码" 是发送用的客户端连接。
 */
public interface MessageConnection extends Connection {

    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type);

    /**
     * @return 发送这条消息需要的短信条数, 0 if it cannot be sent
     */
    public int numberOfSegments(Message msg);

    /**
     * Returns only once the message has been sent.
     */
    public void send(Message msg) throws IOException, InterruptedIOException;
}
