/*
 * Base for the printer searchers. It holds the context, the callback and a string filter, and
 * gives defaults that subclasses override. The unsupported operations report "Not supported API."
 * through errorOccurred and return null or false. Subclasses call init from their own constructors
 * and then set their own filter.
 */
package com.bixolon.commonlib.searcher;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

public class XSearcher {
    private final String TAG = "XSearcher";

    /**
     * Shared with subclasses and their worker threads; every result and error leaves through this
     * one callback.
     */
    protected final SearcherCallback searcherCallback;

    protected String[] filter;
    protected Context context;

    public XSearcher(@NonNull Context context, @NonNull SearcherCallback searcherCallback) {
        this.context = context;
        this.searcherCallback = searcherCallback;
    }

    public void cancelDiscover() {

    }

    public void discover(int timeOut) {

    }

    public String[] getFilter() {
        return filter;
    }

    public BluetoothDevice[] getPairedDevices() {
        searcherCallback.errorOccurred("Not supported API.");
        return null;
    }

    public Object[] getScanDevices() {
        searcherCallback.errorOccurred("Not supported API.");
        return null;
    }

    public boolean hasUsbPermission(UsbDevice usbDevice) {
        searcherCallback.errorOccurred("Not supported API.");
        return false;
    }

    protected void init() {
        filter = null;
    }

    /**
     * The default accepts every product; XUSBSearcher replaces it with VID/PID matching.
     */
    public boolean isFilterJam(String product) {
        return true;
    }

    public void requestBluetoothPairing(BluetoothDevice bluetoothDevice) {
        searcherCallback.errorOccurred("Not supported API.");
    }

    public void requestUsbPermission(UsbDevice usbDevice) {
        searcherCallback.errorOccurred("Not supported API.");
    }

    public void setFilter(String[] filter) {
        this.filter = filter;
    }

    /**
     * searchComplete receives the search type (2 for Wi-Fi, 3 for Ethernet, 4 for USB in the
     * subclasses here); searchedDevice passes the device and whether access is already granted.
     */
    public interface SearcherCallback {
        void errorOccurred(String msg);
        void searchComplete(int type);
        void searchedDevice(Object object, boolean hasPermission);
    }
}
