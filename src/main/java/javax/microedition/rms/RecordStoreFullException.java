/*
 * Subtype for a store with no room left; openRecordStore and addRecord declare it.
 */
package javax.microedition.rms;

/**
 * 存储空间已满。
 */
public class RecordStoreFullException extends RecordStoreException {

    public RecordStoreFullException(String message) {
        super(message);
    }
}
