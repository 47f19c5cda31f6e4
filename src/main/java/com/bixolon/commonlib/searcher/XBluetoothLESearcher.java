/*
 * Scans for Bluetooth LE devices for a fixed time and reports each new named device whose address
 * passes the inherited prefix filter. discover starts a low-power scan and posts a timeout that
 * calls cancelDiscover. cancelDiscover stops the scan, drops the pending timeout and reports
 * completion with code 1. The isScanning flag ties these together: it blocks a second discover,
 * and it makes cancelDiscover do nothing once the scan has ended, so completion is reported once
 * per scan.
 */
package com.bixolon.commonlib.searcher;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XBluetoothLESearcher extends XBluetoothSearcher {
    private final String TAG = "XBluetoothLESearcher";

    private boolean isScanning;
    private BluetoothLeScanner bluetoothLeScanner;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;


    public XBluetoothLESearcher(@NonNull Context context, @NonNull XSearcher.SearcherCallback callback) {

        super(context, callback);
        init();
    }

    @Override
    public void cancelDiscover() {
        if (!isBluetoothSupport()) {
            return;
        }

        // The timeout is removed first so it does not run cancelDiscover again after a manual
        // cancel.
        if(isScanning) {
            if (timeoutHandler != null && timeoutRunnable != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            bluetoothLeScanner.stopScan(scanCallback);
            isScanning = false;
            searcherCallback.searchComplete(1);
        }
    }

    @Override
    public void discover(int time) {

        // This is checked before the support checks, so a second call during a scan reports this
        // error even if Bluetooth has since been turned off.
        if(isScanning) {
            searcherCallback.errorOccurred("Already searching for devices.");
            return;
        }

        if (!isBluetoothSupport()) {
            return;
        }

        isScanning = true;
        // Clearing the found-device map lets devices seen in an earlier scan be reported again.
        devices.clear();


        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        UUID filterUUID = UUID.fromString("00005500-D102-11E1-9B23-74F07D000000");  // 74:F0:7D:00:00:00

        ScanFilter filter = new ScanFilter.Builder().build();

        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(filter);

        bluetoothLeScanner.startScan(filters, settings, scanCallback);
        // The no-argument Handler binds to the calling thread's Looper, so discover must run on a
        // thread that has one. The time value is in milliseconds.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                cancelDiscover();
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, time);

    }

    @Override
    protected void init() {
        super.init();

        isScanning = false;

        // Without an adapter the scanner stays null, and the support checks then reject every scan
        // request.
        if(bluetoothAdapter != null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

    }

    @Override
    protected boolean isBluetoothSupport() {

        if (!super.isBluetoothSupport()) {
            return false;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            searcherCallback.errorOccurred("The host does not support BluetoothLE.");
            return false;
        }

        if(bluetoothLeScanner == null) {
            searcherCallback.errorOccurred("BluetoothLE scanner is not available.");
            return false;
        }

        return true;
    }

    final private ScanCallback scanCallback = new ScanCallback() {
        // Used for both single and batch results. A device is reported only once per scan, keyed
        // by address, and only when it has a non-empty name and a non-empty address that passes
        // isFilterJam.
        public void addScanResult(ScanResult result) {

            BluetoothDevice bluetoothDevice = result.getDevice();

            if(bluetoothDevice != null) {

                String deviceName = bluetoothDevice.getName();
                String address = bluetoothDevice.getAddress();

                if(deviceName != null && !deviceName.isEmpty() && address != null && !address.isEmpty()) {

                    if(!devices.containsKey(address)) {

                        if(isFilterJam(address)) {
                            devices.put(address, bluetoothDevice);
                            searcherCallback.searchedDevice(bluetoothDevice, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                addScanResult(result);
            }
        }

        // This only defers to the base class, so after a failed scan isScanning stays set until
        // the timeout calls cancelDiscover.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            addScanResult(result);
        }
    };

}
