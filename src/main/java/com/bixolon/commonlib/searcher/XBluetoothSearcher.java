/*
 * Runs classic Bluetooth discovery and lists paired devices, both limited by an address-prefix
 * filter set up in init. discover registers a receiver for found devices, starts adapter discovery
 * and posts a timeout that calls cancelDiscover. cancelDiscover stops discovery, unregisters the
 * receiver and reports completion with code 0. Found devices go into the devices map keyed by
 * address, and getScanDevices returns them. discover, cancelDiscover and getPairedDevices first
 * pass isBluetoothSupport, which checks permissions, adapter presence and enabled state and
 * reports the first failure through errorOccurred.
 */
package com.bixolon.commonlib.searcher;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.bixolon.commonlib.log.LogService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class XBluetoothSearcher extends XSearcher {

    private final String TAG = "XBluetoothSearcher";

    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothManager bluetoothManager;
    /**
     * Holds found devices keyed by address. It is cleared at the start of each discover, and the
     * LE subclass fills it too.
     */
    protected HashMap<String, BluetoothDevice> devices;

    /**
     * Tracks registration so the receiver is unregistered at most once, because unregistering a
     * receiver that is not registered throws.
     */
    private boolean receiverRegistered;
    private Handler handler;


    public XBluetoothSearcher(@NonNull Context context, @NonNull XSearcher.SearcherCallback callback) {
        super(context, callback);

        init();
    }


    @Override
    public void cancelDiscover() {
        // When the support check fails, this returns without calling searchComplete.
        if (!isBluetoothSupport()) {
            return;
        }

        try {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (receiverRegistered) {
                receiverRegistered = false;
                context.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            // The exception is only logged, and completion is still reported below.
            LogService.LogE(2, TAG, "stopScan : " + e.toString());
        }

        searcherCallback.searchComplete(0);

    }

    /**
     * Below Android M no runtime check is done and this returns true. From M on, the three
     * permissions are checked in order, and the first one not granted stops the check with a
     * single error.
     */
    protected boolean checkPermission() {

        ArrayList<String> requiredPermissions = new ArrayList<>();

        requiredPermissions.add(Manifest.permission.BLUETOOTH);
        requiredPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        for (String permission : requiredPermissions) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    searcherCallback.errorOccurred("Has not bluetooth permission.");
                    return false;
                }
            }
        }

        return true;
    }


    @Override
    public void discover(int time) {
        if (!isBluetoothSupport()) {
            return;
        }

        if (bluetoothAdapter.isDiscovering()) {
            searcherCallback.errorOccurred("Already searching for devices.");
            return;
        }

        devices.clear();

        // The receiver is registered before startDiscovery so no early ACTION_FOUND broadcast is
        // missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        context.registerReceiver(broadcastReceiver, filter);
        receiverRegistered = true;
        bluetoothAdapter.startDiscovery();
        // Removing earlier callbacks keeps a timer left from a previous search from ending this
        // one early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The time value is in milliseconds, and the Handler is bound to the calling thread's
        // Looper.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelDiscover();
            }
        }, time);
    }

    @Override
    public BluetoothDevice[] getPairedDevices() {

        if (!isBluetoothSupport()) {
            return null;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>();

        for (BluetoothDevice device : pairedDevices) {

            if (isFilterJam(device.getAddress())) {
                bluetoothDevices.add(device);
            }
        }

        BluetoothDevice[] result = null;

        if (bluetoothDevices.size() > 0) {

            result = bluetoothDevices.toArray(new BluetoothDevice[0]);

        }

        return result;
    }

    @Override
    public Object[] getScanDevices() {
        return devices.values().toArray(new BluetoothDevice[0]);
    }

    @Override
    protected void init() {
        super.init();

        bluetoothManager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is not available. Either one
        // may still be null, which isBluetoothSupport reports.
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        devices = new HashMap<>();

        // These two address prefixes limit results, and isFilterJam accepts an address that starts
        // with either one.
        String[] sourMacTypes = {"74:F0:7D", "40:19:20"};
        setFilter(sourMacTypes);
    }


    protected boolean isBluetoothSupport() {

        if (!checkPermission()) {
            return false;
        }

        if (bluetoothAdapter == null) {
            searcherCallback.errorOccurred("Bluetooth is not available.");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            searcherCallback.errorOccurred("Bluetooth is not enabled.");
            return false;
        }

        return true;
    }


    @Override
    public boolean isFilterJam(String address) {
        String[] filter = getFilter();

        if (filter == null || filter.length == 0) {
            return true;
        }

        boolean result = false;

        for (String mac : filter) {
            if (address.startsWith(mac)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void requestBluetoothPairing(BluetoothDevice device) {
        cancelDiscover();

        String address = device.getAddress();

        if (isFilterJam(address)) {

            try {

                String deviceIdentifier = "createBond";
                Method method = device.getClass().getMethod(deviceIdentifier, (Class[]) null);
                method.invoke(device, (Object[]) null);

            } catch (Exception e) {
                e.printStackTrace();
                searcherCallback.errorOccurred("Bluetooth pairing request failed.");
            }

        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Devices without a name are skipped, and an address already in the map is not
            // reported again.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null) {
                    String deviceName = bluetoothDevice.getName();
                    String address = bluetoothDevice.getAddress();

                    if (deviceName != null && !deviceName.isEmpty()) {
                        if (address != null && !address.isEmpty()) {

                            if (!devices.containsKey(address)) {
                                if (isFilterJam(address)) {
                                    devices.put(address, bluetoothDevice);
                                    searcherCallback.searchedDevice(bluetoothDevice, true);
                                }
                            }
                        }
                    }
                }

                return;
            }

            // Pairing requests are received but trigger no action.
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                return;
            }
        }
    };

}
