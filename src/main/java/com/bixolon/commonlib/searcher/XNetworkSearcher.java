/*
 * Finds network printers by UDP broadcast. discover clears the shared device map and starts one
 * BroadcastThread for each recognised filter entry. Each thread sends a probe over and over until
 * its timeout, parses replies into XNetworkPrinter objects keyed by MAC address, and reports new
 * ones through the callback. Threads add to the map while getScanDevices reads a snapshot, so
 * every access locks the map itself. init must run before discover, because it creates the map and
 * sets the default filter to both Wi-Fi and Ethernet.
 */
package com.bixolon.commonlib.searcher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XUdpSocket;

import java.util.ArrayList;
import java.util.HashMap;

public class XNetworkSearcher extends XSearcher {
    private final String TAG = "XNetworkSearcher";

    /**
     * Keyed by MAC address, so a printer that answers repeated probes is reported only once per
     * discover; created in init.
     */
    private HashMap<String, XNetworkPrinter> devices;

    public XNetworkSearcher(@NonNull Context context, @NonNull SearcherCallback searcherCallback) {
        super(context, searcherCallback);
        init();
    }

    /**
     * Below API level M the check inside the loop is skipped, so the result is true; from M on,
     * any listed permission that is not granted makes it false.
     */
    private boolean checkPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.INTERNET);

        for (String p : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                    return false;
        }

        return true;
    }

    @Override
    public void cancelDiscover() {

    }

    @Override
    public void discover(int timeOut) {
        if (!checkPermission()) searcherCallback.errorOccurred("Has not network permission.");

        // Clearing under the map's own lock keeps threads still running from an earlier discover
        // from racing the clear.
        synchronized (devices) {
            devices.clear();
        }
        // Entries other than WIFI or ETHERNET are skipped, so a filter with neither starts no
        // thread and no searchComplete follows.
        for (String s : filter) {
            // Wi-Fi and Ethernet printers answer on different UDP ports
            int localPort;
            int remotePort;
            int type;
            if (s.equals("WIFI")) {
                localPort = 9000;
                remotePort = 3337;
                // The type is handed to XNetworkPrinter.parser and later to searchComplete, so the
                // caller can tell which search finished.
                type = 2;
            } else if (s.equals("ETHERNET")) {
                localPort = 48780;
                remotePort = 48781;
                type = 3;
            } else continue;
            new BroadcastThread("0.0.0.0", localPort, "255.255.255.255", remotePort, timeOut, type).start();
        }
    }

    @Override
    public Object[] getScanDevices() {
        synchronized (devices) {
            return devices.values().toArray(new XNetworkPrinter[0]);
        }
    }

    @Override
    public void init() {
        super.init();
        devices = new HashMap<>();

        setFilter(new String[] {"WIFI", "ETHERNET"});
    }

    public class BroadcastThread extends Thread {
        private final String localIp, remoteIp;
        private final int localPort, remotePort, timeout, searchType;

        public BroadcastThread(String localIp, int localPort, String remoteIp, int remotePort, int timeout, int searchType) {
            this.localIp = localIp;
            this.localPort = localPort;
            this.remoteIp = remoteIp;
            this.remotePort = remotePort;
            this.timeout = timeout;
            this.searchType = searchType;
        }

        /**
         * If the socket cannot be created, errorOccurred is reported and searchComplete is not
         * called for this type.
         */
        @Override
        public void run() {
            XUdpSocket udpSocket = new XUdpSocket();
            if (!udpSocket.Create(localIp, localPort, remoteIp, remotePort)) {
                searcherCallback.errorOccurred("Fail to create UDP socket.");
                return;
            }

            try {
                String broadcast = "__[I_F]__[PRT_REG]";
                // The Ethernet search (type 3) sends a different probe payload from the Wi-Fi one.
                if (searchType == 3) broadcast = "FIND";

                long begin = System.currentTimeMillis();
                // Each pass sends one probe and, only when every byte went out, makes two Receive
                // calls; the time check comes after the pass, so with timeout 3000 a pass that
                // starts at 2999 ms still runs in full.
                do {
                    if (broadcast.length() == udpSocket.Send(broadcast.getBytes(), broadcast.length())) {
                        for (int i = 0; i < 2; i++) {
                            byte[] buffer = udpSocket.Receive();
                            if (buffer != null && buffer.length > 0) {
                                XNetworkPrinter device = new XNetworkPrinter();
                                // A reply that fails to parse is dropped and the loop goes on.
                                if (!device.parser(buffer, searchType)) continue;
                                synchronized (devices) {
                                    // A repeated MAC skips the callback, and the callback itself
                                    // runs outside the lock.
                                    if (devices.containsKey(device.getMacAddress())) continue;
                                    devices.put(device.getMacAddress(), device);
                                }
                                searcherCallback.searchedDevice(device, true);
                            }
                        }
                    }
                } while (!isInterrupted() && (System.currentTimeMillis() - begin < timeout));
            } catch (Exception e) {
                LogService.LogE(2, TAG, "BroadcastThread(" + searchType + ") : " + e.toString());
            }
            // Close and searchComplete also run after an exception, because the catch only logs
            // it.
            udpSocket.Close();
            searcherCallback.searchComplete(searchType);
        }
    }
}
