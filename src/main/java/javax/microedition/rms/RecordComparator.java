package javax.microedition.rms;

/**
 * 记录比较器，决定 {@link RecordEnumeration} 中记录的顺序。
 */
public interface RecordComparator {

    public int compare(byte[] rec1, byte[] rec2);
}
