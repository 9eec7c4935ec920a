/*
 * Thrown for an unknown record id or an exhausted enumeration.
 */
package javax.microedition.rms;

/**
 * 记录号无效。
 */
public class InvalidRecordIDException extends RecordStoreException {

    public InvalidRecordIDException(String message) {
        super(message);
    }
}
