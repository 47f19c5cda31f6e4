// Stand-in for the Bixolon Android SDK's com.bixolon.printer.BixolonPrinter (not on a public
// registry). No Bluetooth I/O: it reports the bonded devices, "connects" to an address by posting
// the connected state to the handler, and keeps the bitmaps it is asked to print.
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BixolonPrinter {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 2;
    /** Bitmaps of each printBitmap call, in order. */
    public static final List<Bitmap> printed = new ArrayList<>();
    private final Handler handler;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    @SuppressWarnings("MissingPermission")
    public void findBluetoothPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        handler.obtainMessage(MESSAGE_BLUETOOTH_DEVICE_SET, devices == null || devices.isEmpty() ? null : devices).sendToTarget();
    }

    public void connect(String address) {
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
    }

    public void disconnect() {
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, -1).sendToTarget();
    }

    public void getDefinedNvImageKeyCodes() {
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean dither, boolean compress, boolean getResponse) {
        printed.add(bitmap);
    }

    public void lineFeed(int lines, boolean getResponse) {
    }
}
