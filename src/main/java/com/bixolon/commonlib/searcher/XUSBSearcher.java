/*
 * Lists attached USB devices, reports those whose vendor and product IDs match the filter, and
 * handles the answer to a USB permission request. discover walks UsbManager's device list once,
 * adds matches to a set and reports each new one with its current permission. It then calls
 * cancelDiscover, which reports searchComplete with type 4. requestUsbPermission sends a
 * PendingIntent that returns to the receiver registered in init, and the receiver reports the
 * device again with its new permission state. Each public USB call first checks through
 * isUsbSupport that a UsbManager exists.
 */
package com.bixolon.commonlib.searcher;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class XUSBSearcher extends XSearcher {
    private final String TAG = "XUSBSearcher";
    private final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Only the permission action leads to a callback; other registered actions, such as
     * ACTION_CLOSE_SYSTEM_DIALOGS, return without effect.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;

            if (action.equals(ACTION_USB_PERMISSION)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Permission is read again from UsbManager, so the callback carries the state the
                // system now reports.
                if (usbDevice != null) searcherCallback.searchedDevice(usbDevice, hasUsbPermission(usbDevice));
            }
        }
    };

    /**
     * A set, so a device already held is not reported twice within one discover; it is cleared at
     * the start of each discover.
     */
    private HashSet<UsbDevice> devices;
    private UsbManager usbManager;

    public XUSBSearcher(@NonNull Context context, @NonNull SearcherCallback searcherCallback) {
        super(context, searcherCallback);
        init();
    }

    @Override
    public void cancelDiscover() {
        if (!isUsbSupport()) return;
        searcherCallback.searchComplete(4);
    }

    @Override
    public void discover(int timeOut) {
        if (!isUsbSupport()) return;

        devices.clear();
        HashMap<String, UsbDevice> usbList = usbManager.getDeviceList();
        for (UsbDevice device : usbList.values()) {
            // Builds keys such as VID_1504&PID_0001 for vendor 0x1504 and product 0x0001, with
            // four uppercase hex digits each, matching the form of the filter strings.
            String product = String.format(Locale.getDefault(), "VID_%04X&PID_%04X", device.getVendorId(), device.getProductId());
            if (isFilterJam(product)) {
                if (devices.add(device)) searcherCallback.searchedDevice(device, usbManager.hasPermission(device));
            }
        }
        // The scan is synchronous, so completion is reported right after the list is walked;
        // timeOut plays no part.
        cancelDiscover();
    }

    @Override
    public Object[] getScanDevices() {
        return devices.toArray(new UsbDevice[0]);
    }

    @Override
    public boolean hasUsbPermission(UsbDevice usbDevice) {
        if (!isUsbSupport()) return false;
        return usbManager.hasPermission(usbDevice);
    }

    @Override
    public void init() {
        super.init();

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Without a UsbManager the receiver is not registered, and every later USB call reports an
        // error through isUsbSupport.
        if (usbManager != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction(ACTION_USB_PERMISSION);
            context.registerReceiver(broadcastReceiver, intentFilter);
        }

        devices = new HashSet<>();

        // The default filter matches either of these two vendor IDs with any product ID.
        setFilter(new String[] {"VID_1504", "VID_0D8F"});
    }

    /**
     * A filter entry is "VID_xxxx", "PID_xxxx" or "VID_xxxx&PID_xxxx"; a lone VID or PID has to
     * match that half, and a pair has to match both. For example, filter VID_1504 accepts
     * VID_1504&PID_0001, while VID_1504&PID_0002 rejects it. A null or empty filter accepts
     * everything, and a product string without exactly one & is rejected.
     */
    @Override
    public boolean isFilterJam(String product) {
        String[] filter = getFilter();
        if (filter == null || filter.length == 0) return true;

        String[] productInfo = product.split("&");
        if (productInfo.length != 2) return false;

        String vid = productInfo[0];
        String pid = productInfo[1];

        for (String f : filter) {
            String[] split = f.split("&");
            if (split.length == 1) {
                if (split[0].startsWith("VID") && split[0].equals(vid)) return true;
                else if (split[0].startsWith("PID") && split[0].equals(pid)) return true;
            } else if (split.length == 2) {
                if (split[0].startsWith("VID") && split[0].equals(vid) && split[1].startsWith("PID") && split[1].equals(pid)) return true;
            }
        }

        return false;
    }

    protected boolean isUsbSupport() {
        if (usbManager == null) searcherCallback.errorOccurred("Not supported API.(UsbManager is null)");
        return usbManager != null;
    }

    @SuppressLint({ "NewApi", "UnspecifiedImmutableFlag" })
    @Override
    public void requestUsbPermission(UsbDevice usbDevice) {
        if (!isUsbSupport()) return;

        int flags = 0;
        // From Android S a PendingIntent must state its mutability; FLAG_MUTABLE lets the system
        // add EXTRA_DEVICE and the grant result to the returned intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags = PendingIntent.FLAG_MUTABLE;

        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // Setting the package keeps the broadcast inside this app, where the receiver registered
        // in init picks it up.
        intent.setPackage(context.getPackageName());
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        // A device that already has permission gets no request, so the receiver is not triggered
        // for it.
        if (!usbManager.hasPermission(usbDevice)) usbManager.requestPermission(usbDevice, permissionIntent);
    }
}
