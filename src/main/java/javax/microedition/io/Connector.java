/*
 * Opens connections by handing the address, mode and timeout flag to the current device, which
 * chooses the handler by protocol.
 */
package javax.microedition.io;

import java.io.IOException;

import org.briviro.core.DeviceManager;

/**
 * 打开连接，交给当前设备按地址的协议处理。
 */
public class Connector {

    public static final int READ = 1;

    public static final int WRITE = 2;

    /**
     * The READ and WRITE bits together, 1 | 2.
     */
    public static final int READ_WRITE = 3;

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        // Asks for read and write access with no timeouts.
        return open(name, READ_WRITE, false);
    }

    public static Connection open(String name, int mode, boolean timeouts)
            throws IOException {
        return DeviceManager.device.open(name, mode, timeouts);
    }
}
