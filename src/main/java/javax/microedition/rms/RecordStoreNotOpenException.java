/*
 * Thrown by instance methods once the store's open count is zero.
 */
package javax.microedition.rms;

/**
 * 记录存储未打开。
 */
public class RecordStoreNotOpenException extends RecordStoreException {

    public RecordStoreNotOpenException(String message) {
        super(message);
    }
}
