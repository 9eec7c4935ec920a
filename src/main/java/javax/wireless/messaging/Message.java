package javax.wireless.messaging;

/**
 * 短消息，由 {@link MessageConnection#newMessage} 创建。
 */
public interface Message {
}
