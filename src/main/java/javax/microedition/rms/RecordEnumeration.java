/*
 * Forward-only cursor over record ids; check hasNextElement before each nextRecordId.
 */
package javax.microedition.rms;

/**
 * 记录号的枚举，由 {@link RecordStore#enumerateRecords} 得到。
 */
public interface RecordEnumeration {

    public boolean hasNextElement();

    public int nextRecordId() throws InvalidRecordIDException;
}
