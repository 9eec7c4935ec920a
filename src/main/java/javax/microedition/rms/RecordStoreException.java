/*
 * Checked base of all RMS exceptions; I/O errors are wrapped in it with the store's name.
 */
package javax.microedition.rms;

/**
 * 记录存储的一般异常，其余 RMS 异常都继承它。
 */
public class RecordStoreException extends Exception {

    public RecordStoreException(String message) {
        super(message);
    }
}
