/*
 * Keeps each record store in memory as a map from record id to bytes sorted by id. It mirrors that
 * map to one file per store under the RMS root and rewrites the whole file after every add.
 * openRecordStore shares one instance per name through openStores and counts the opens.
 * closeRecordStore decrements that count and drops the instance at zero, and every instance method
 * first checks that the count is positive. The statics and the instance methods all synchronize on
 * RecordStore.class, so stores used from different threads go through one lock.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.briviro.core.JavaApplicationManager;

/**
 * 记录存储。每个存储是 RMS 根目录下的一个文件，所以退出应用后数据仍在。
 * An open store has one shared instance with an open count. When the count drops to 0 the instance
 * is dropped, so the next open reads the store again from its file.
 */
public class RecordStore {

    /**
     * A name is present here exactly while its open count is above zero, and deleteRecordStore
     * relies on that.
     */
    private static final HashMap<String, RecordStore> openStores = new HashMap<String, RecordStore>();

    private final String name;
    private final File file;
    /**
     * Opens not yet matched by a close; zero makes every instance method throw
     * RecordStoreNotOpenException.
     */
    private int openCount;
    /**
     * Saved in the file header, so ids keep rising after the store is reopened.
     */
    private int nextRecordId = 1;
    /**
     * 记录号到记录数据，按记录号排序
     */
    private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();

    private RecordStore(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public static synchronized RecordStore openRecordStore(
            String recordStoreName, boolean createIfNecessary)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException {
        RecordStore store = openStores.get(recordStoreName);
        if (store == null) {
            File file = fileOf(recordStoreName);
            store = new RecordStore(recordStoreName, file);
            // An existing file is read whatever createIfNecessary says. A missing one is created
            // by writing an empty store: next id 1, count 0.
            if (file.exists()) {
                store.load();
            } else if (createIfNecessary) {
                store.save();
            } else {
                throw new RecordStoreNotFoundException(recordStoreName);
            }
            openStores.put(recordStoreName, store);
        }
        // The count goes up on both the cached path and the new path, so two opens followed by one
        // close leave the store open.
        store.openCount++;
        return store;
    }

    public static synchronized void deleteRecordStore(String recordStoreName)
            throws RecordStoreException, RecordStoreNotFoundException {
        // Deleting is refused while any open remains, because the live instance would rewrite the
        // file on its next add.
        if (openStores.containsKey(recordStoreName)) {
            throw new RecordStoreException(recordStoreName + " is open");
        }
        File file = fileOf(recordStoreName);
        if (!file.exists()) {
            throw new RecordStoreNotFoundException(recordStoreName);
        }
        if (!file.delete()) {
            throw new RecordStoreException("Cannot delete " + recordStoreName);
        }
    }

    public void closeRecordStore() throws RecordStoreNotOpenException,
            RecordStoreException {
        synchronized (RecordStore.class) {
            // Checking first means that an extra close throws instead of driving the count below
            // zero.
            checkOpen();
            openCount--;
            if (openCount == 0) {
                openStores.remove(name);
            }
        }
    }

    public int addRecord(byte[] data, int offset, int numBytes)
            throws RecordStoreNotOpenException, RecordStoreException,
            RecordStoreFullException {
        synchronized (RecordStore.class) {
            checkOpen();
            // The caller's array is copied. With numBytes 0 the record is empty and arraycopy is
            // skipped, so data may then be null.
            byte[] copy = new byte[numBytes];
            if (numBytes > 0) {
                System.arraycopy(data, offset, copy, 0, numBytes);
            }
            int id = nextRecordId;
            records.put(id, copy);
            nextRecordId++;
            // If the write fails, the record and the id are rolled back, so memory matches the
            // last successful save.
            try {
                save();
            } catch (RecordStoreException e) {
                records.remove(id);
                nextRecordId--;
                throw e;
            }
            return id;
        }
    }

    public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
            InvalidRecordIDException, RecordStoreException {
        synchronized (RecordStore.class) {
            checkOpen();
            byte[] data = records.get(recordId);
            if (data == null) {
                throw new InvalidRecordIDException(name + ": " + recordId);
            }
            // A record without data reads as null.
            return data.length == 0 ? null : data.clone();
        }
    }

    public RecordEnumeration enumerateRecords(RecordFilter filter,
            final RecordComparator comparator, boolean keepUpdated)
            throws RecordStoreNotOpenException {
        synchronized (RecordStore.class) {
            checkOpen();
            // The enumeration is a snapshot of the record ids; it does not follow later changes.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // The map iterates in ascending id order, so without a comparator the enumeration
            // follows ids.
            for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
                if (filter == null || filter.matches(e.getValue())) {
                    ids.add(e.getKey());
                }
            }
            if (comparator != null) {
                // Collections.sort is stable, so records the comparator ranks as equal keep
                // ascending id order.
                Collections.sort(ids, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer a, Integer b) {
                        // The comparator receives the stored arrays themselves, and an empty
                        // record arrives as a zero-length array rather than null.
                        return comparator.compare(records.get(a), records.get(b));
                    }
                });
            }
            return new Enumeration(ids);
        }
    }

    private void checkOpen() throws RecordStoreNotOpenException {
        if (openCount == 0) {
            throw new RecordStoreNotOpenException(name);
        }
    }

    /**
     * This needs initRMS to have set the root. Names are URL-encoded so that any name gives one
     * flat file name, e.g. "a b/c" becomes "a+b%2Fc.rms".
     */
    private static File fileOf(String recordStoreName) {
        try {
            return new File(JavaApplicationManager.getInstance().getRmsRoot(),
                    URLEncoder.encode(recordStoreName, "UTF-8") + ".rms");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * 文件格式: int 下一个记录号, int 记录数, 然后每条记录 int 记录号, int 长度, 数据
     */
    private void load() throws RecordStoreException {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            nextRecordId = in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                // Each record's length comes before its bytes, and readFully throws EOFException
                // if the file ends early.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } catch (IOException e) {
            // Any read failure, including a truncated file, reaches the caller as a
            // RecordStoreException.
            throw new RecordStoreException(name + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void save() throws RecordStoreException {
        DataOutputStream out = null;
        try {
            // Opening the stream truncates the file, so the whole store is written again. One
            // 3-byte record gives 4+4+4+4+3 = 19 bytes.
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(nextRecordId);
            out.writeInt(records.size());
            for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
            // The stream is closed inside try so that a failing close is reported. Setting out to
            // null stops the finally block from closing it a second time.
            out.close();
            out = null;
        } catch (IOException e) {
            throw new RecordStoreException(name + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The cursor walks a fixed list of ids, and its index only moves forward, so it cannot
     * restart.
     */
    private static class Enumeration implements RecordEnumeration {

        private final ArrayList<Integer> ids;
        private int index;

        Enumeration(ArrayList<Integer> ids) {
            this.ids = ids;
        }

        @Override
        public boolean hasNextElement() {
            return index < ids.size();
        }

        @Override
        public int nextRecordId() throws InvalidRecordIDException {
            if (index >= ids.size()) {
                throw new InvalidRecordIDException("No more records");
            }
            return ids.get(index++);
        }
    }
}
