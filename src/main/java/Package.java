/*
 * Reads a packed resource archive. init parses an index resource into parallel static arrays
 * holding each entry's name, size, starting part number and byte offset. getFileByteFromPackage
 * then rebuilds one entry by joining bytes from consecutive part files in the index's directory.
 * All methods share this static state, so lookups return false or null until init has filled
 * fileNames. When setUseCache(true) is on, part contents are kept in a hashtable keyed by part
 * path, and clearCache or setUseCache(false) drops that table.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.briviro.core.DeviceManager;

public final class Package {
    /**
     * Format version expected in the byte after the header; any other value makes init return
     * false.
     */
    private static final byte pakVersion = 1;
    private static final String HEAD = "jzy";

    private static String[] fileNames;
    private static int[] fileSize;
    /**
     * Part number where each entry begins, read as an unsigned byte, so it ranges from 0 to 255.
     */
    private static short[] pakIndex;
    /**
     * Offset into the entry's first part file at which its bytes start.
     */
    private static int[] fileStartIndex;
    private static int fileAmount;
    private static Hashtable hashtable;
    private static String pakPath;
    private static String pakPreName;
    private static boolean useCache;

    public static void clearCache() {
        if (hashtable != null) {
            hashtable.clear();
            hashtable = null;
        }
    }

    public static boolean fileNameExist(String filename) {
        boolean bl = true;
        if (filename == null) {
            bl = false;
        } else {
            // Stored names carry no leading slash, so one is stripped and "/a.png" and "a.png"
            // match the same entry.
            if (filename.startsWith("/")) {
                filename = filename.substring(1);
            }
            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; i++) {
                    if (filename.equals(fileNames[i])) {
                        return bl;
                    }
                }
            }
            bl = false;
        }
        return bl;
    }

    public synchronized static byte[] getFileByteFromPackage(String filename) {
        byte[] buf = null;
        if (filename.startsWith("/")) {
            filename = filename.substring(1);
        }
        // A name that is not listed, or an index that is not loaded, leaves buf null and the
        // method returns null.
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                if (filename.equals(fileNames[i])) {
                    int index = pakIndex[i];
                    int readSize = 0;
                    int size = fileSize[i];
                    int tmp = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads part files index, index+1 and so on until the entry's size is used up;
                    // readSize counts the parts already read.
                    while (size > 0) {
                        String fname = pakPath + "/"  + pakPreName + (index + readSize);
                        buf = null;
                        if (useCache) {
                            if (hashtable != null) {
                                buf = (byte[])hashtable.get(fname);
                            }
                        }
                        if (buf == null) {
                            buf = Tools.getBytesFromFile(fname, false);
                            if (buf != null) {
                                if (useCache) {
                                    if (hashtable == null) {
                                        hashtable = new Hashtable();
                                    }
                                    hashtable.put(fname, buf);
                                }
                            } else {
                                // A missing part makes the whole lookup return null rather than
                                // partial bytes.
                                System.out.println("读取包文件" + fname + "失败");
                                return null;
                            }
                        }
                        // Only the first part starts at the stored offset, and later parts are
                        // read from byte 0. Example: with size 250, offset 900 and 1000-byte
                        // parts, 100 bytes are copied from the first part and 150 from the next.
                        if (readSize == 0) {
                            tmp = size > (buf.length - fileStartIndex[i]) ? (buf.length - fileStartIndex[i]) : size;
                            baos.write(buf, fileStartIndex[i], tmp);
                            size -= tmp;
                        } else {
                            tmp = size > buf.length ?  buf.length : size;
                            baos.write(buf, 0, tmp);
                            size -= tmp;
                        }
                        buf = null;
                        readSize++;
                    }
                    buf = baos.toByteArray();
                    break;
                }
            }
        }
        return buf;
    }

    public static boolean init(String filePath) {
        boolean b = true;
        try {
            InputStream is = DeviceManager.device.getResourceAsStream(filePath);
            if (is == null) {
                b = false;
            } else {
                DataInputStream reader = new DataInputStream(is);
                byte[] headBuffer = new byte[3];
                try {
                    reader.readFully(headBuffer);
                    // Layout: the three bytes "jzy", the version byte, the part-name prefix, the
                    // entry count, then for each entry its name, size, part byte and offset, in
                    // that order.
                    if(HEAD.equals(new String(headBuffer)) && pakVersion == reader.readByte()) {
                        pakPreName = reader.readUTF();
                        fileAmount = reader.readInt();
                        fileNames = new String[fileAmount];
                        fileSize = new int[fileAmount];
                        pakIndex = new short[fileAmount];
                        fileStartIndex = new int[fileAmount];
                        for (int i = 0; i < fileAmount; i++) {
                            fileNames[i] = reader.readUTF();
                            fileSize[i] = reader.readInt();
                            pakIndex[i] = (short) (reader.readByte() & 0xff);
                            fileStartIndex[i] = reader.readInt();
                        }
                        // Parts are looked up beside the index, so "/pak/idx" gives pakPath
                        // "/pak". A path with no '/' makes substring throw, and the outer catch
                        // turns that into false.
                        pakPath = filePath.substring(0, filePath.lastIndexOf('/'));
                    } else {
                        b = false;
                    }
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    b = false;
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    public static void setUseCache(boolean use) {
        useCache = use;
        if (!useCache) {
            // Dropping the table frees every cached part once caching is turned off.
            hashtable = null;
        }
    }
}
