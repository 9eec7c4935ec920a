/*
 * Message whose body is plain text, read and set as a String.
 */
package javax.wireless.messaging;

/**
 * 文本短消息。
 */
public interface TextMessage extends Message {

    public String getPayloadText();

    public void setPayloadText(String data);
}
