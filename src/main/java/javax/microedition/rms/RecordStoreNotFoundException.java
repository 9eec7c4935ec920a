/*
 * Thrown when a store's file is missing and it is opened without creating it, or deleted.
 */
package javax.microedition.rms;

/**
 * 记录存储不存在。
 */
public class RecordStoreNotFoundException extends RecordStoreException {

    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
