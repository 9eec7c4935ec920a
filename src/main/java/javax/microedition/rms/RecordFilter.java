/*
 * Predicate given each record's bytes while an enumeration is built.
 */
package javax.microedition.rms;

/**
 * 记录过滤器，决定一条记录是否进入 {@link RecordEnumeration}。
 */
public interface RecordFilter {

    public boolean matches(byte[] candidate);
}
