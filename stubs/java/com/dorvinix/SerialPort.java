// Stand-in for the dorvinix SDK's JNI serial port (its native library is not available). No I/O:
// a device path opens as a ready printer, writes are kept per handle, reads return nothing.
package com.dorvinix;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialPort {
    /** Bytes written to each open handle. */
    public static final Map<Integer, ByteArrayOutputStream> written = new HashMap<>();
    private static int nextHandle = 3;

    public static synchronized int OpenSerial(String device) {
        written.put(nextHandle, new ByteArrayOutputStream());
        return nextHandle++;
    }

    public synchronized int CloseSerial(int handle) {
        return written.containsKey(handle) ? 0 : -1;
    }

    public int CheckUsbDevExists(String device) {
        return 0;
    }

    /** Bits 0x08 and 0x10: online and paper present. */
    public synchronized int GetUsbState(int handle) {
        return written.containsKey(handle) ? 0x18 : 0;
    }

    public int ReadSerial(int handle, byte[] buffer, int length) {
        return 0;
    }

    public synchronized int WriteSerial(int handle, byte[] buffer, int length) {
        ByteArrayOutputStream out = written.get(handle);
        if (out == null) return -1;
        out.write(buffer, 0, length);
        return length;
    }
}
