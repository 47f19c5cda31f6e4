/*
 * Connects the device to a Wi-Fi printer whose SSID is stored in the user's settings, then prints
 * through the Android print framework. connect cycles Wi-Fi, starts a scan, registers
 * WifiStateReceiver for connectivity broadcasts and shows a progress dialog, and the receiver
 * drives the rest. On each Wi-Fi-connected broadcast it checks the scan results, switches to the
 * saved network if needed, and then either reports an error or prints. After a failure or a
 * finished print job, Wi-Fi is switched off again.
 */
package app.print.receipt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import androidx.annotation.NonNull;

import app.print2.DmPrintDocumentAdapter;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import com.sg.norsalor.R;

import java.util.List;

/**
 * Wifi Printer connector
 * connect to user selected wifi and print document
 */
public class WifiPrinterConnector extends BasePrintHelper {
    public static final String TAG = "V3.h";

    /**
     * Passed to the print document adapter; the connection itself uses the stored SSID, not this
     * name.
     */
    @NonNull
    private final String printerName;
    private ProgressDialog progressDialog;
    /**
     * Bare SSID from settings; the receiver compares it as is with scan results and in quoted form
     * with connection data.
     */
    private String selectedSsid;
    private WifiManager wifiManager;
    private WifiStateReceiver receiver;
    private final SettingsService settings;

    public WifiPrinterConnector(@NonNull Activity context, @NonNull String printerName) {
        super(context);
        settings = ServiceLocator.getSettingsService();
        this.printerName = printerName;
    }

    /**
     * connect to selected printer through wifi
     */
    @SuppressLint("NewApi")
    public void connect() {
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Stored per user under the selected_wifi_direct_printer key; without it nothing is
        // registered and only an error dialog shows.
        selectedSsid = settings.findSettingText("selected_wifi_direct_printer", SessionManager.getInstance().getCurrentUserId());

        if (selectedSsid == null) {
            UiHelper.showSimpleDialog(getContext(), R.string.title_dialog_error, R.string.msg_stop_running_processes
                    , R.string.action_confirm, null);
            return;
        }

        // The receiver later reads getScanResults to decide whether the printer is in range.
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
        wifiManager.startScan();


        receiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only connectivity changes are received; broadcasts where the active network is not
        // connected Wi-Fi are ignored, and the receiver waits for a later one.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        getContext().registerReceiver(receiver, intentFilter);

        progressDialog = new ProgressDialog(getContext());
        // Cancelling the dialog unregisters the receiver; otherwise the receiver's final
        // branches dismiss it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getContext().unregisterReceiver(receiver);
            }
        });
        progressDialog.setMessage(getContext().getString(R.string.msg_loading));
        progressDialog.show();

    }

    /**
     * Runs on every connectivity broadcast until unregistered, so one connect can pass through it
     * several times: a broadcast that triggers a network switch returns early, and the next
     * Wi-Fi-connected broadcast re-checks from the start.
     */
    protected class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.i(TAG, " --  CONNECTIVITY_ACTION --- ");
                NetworkInfo wifiNetworkInfo = null;

                ConnectivityManager connectivityManager
                        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {

                    wifiNetworkInfo = connectivityManager.getActiveNetworkInfo();
                }

                if (wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiNetworkInfo.isConnected()) {
                    wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String currentSsid = wifiInfo.getSSID();

                    Log.i(TAG, " -- Wifi connected ---  SSID " + currentSsid);

                    boolean printerFound = false;
                    // Scan results report SSIDs unquoted, so the stored name is compared directly.
                    for (ScanResult scanResult : wifiManager.getScanResults()) {
                        if (selectedSsid.equals(scanResult.SSID)) {
                            printerFound = true;
                            break;
                        }
                    }

                    if (!printerFound) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        UiHelper.showSimpleDialog(getContext(), R.string.title_dialog_error, R.string.cannot_find_printer
                                , R.string.action_confirm, null);
                        wifiManager.setWifiEnabled(false);
                        context.unregisterReceiver(this);
                        return;
                    }

                    // WifiInfo.getSSID wraps a readable SSID in double quotes, and configured
                    // networks store it the same way, so the stored name is quoted before
                    // comparing.
                    if (!currentSsid.equals("\"" + selectedSsid + "\"")) {
                        List<WifiConfiguration> configuredNetworks;
                        configuredNetworks = wifiManager.getConfiguredNetworks();

                        if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
                            for (WifiConfiguration wifiConfiguration : configuredNetworks) {

                                if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + selectedSsid + "\"")) {
                                    // Returns without unregistering; the connectivity broadcast
                                    // that follows the switch brings the receiver back with the
                                    // new SSID.
                                    wifiManager.disconnect();
                                    wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                                    wifiManager.reconnect();
                                    return;

                                }
                            }
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Reached when the printer's network is visible but the device has no
                        // saved configuration for it.
                        UiHelper.showSimpleDialog(getContext(), R.string.title_dialog_error, R.string.cannot_connect_to_printer
                                , R.string.action_confirm, null);
                        wifiManager.setWifiEnabled(false);
                        context.unregisterReceiver(this);
                        return;

                    }

                    Log.i(TAG, "--- connected to Wifi Printer --- SSID " + currentSsid);
                    // Unregistered before printing, so later connectivity changes, including the
                    // Wi-Fi shutdown after the job, do not re-enter the receiver.
                    context.unregisterReceiver(this);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // onPrintStart runs on the thread that delivers the broadcast, while
                    // onPrintEnd later comes from the polling thread.
                    getListener().onPrintStart();

                    @SuppressLint("NewApi") final PrintJob job = printDocument((Activity) getContext());

                    new Thread() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            try {

                                // Polls once a second, and only completion or cancellation ends
                                // the loop; after that Wi-Fi is turned off and onPrintEnd runs on
                                // this background thread.
                                while (!job.isCompleted() && !job.isCancelled()) {
                                    sleep(1000);

                                    Log.i("isCompleted", "" + job.isCompleted());
                                    Log.i("isCancelled", "" + job.isCancelled());
                                }

                                wifiManager.setWifiEnabled(false);

                                interrupt();
                                getListener().onPrintEnd();


                            } catch (InterruptedException ex) {
                                // An interrupted sleep skips both the Wi-Fi shutdown and
                                // onPrintEnd.
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }

        @NonNull
        private PrintJob printDocument(Activity context) {

            PrintManager printManager = (PrintManager) context
                    .getSystemService(Context.PRINT_SERVICE);

            String jobName = context.getString(R.string.app_name) + " Document";
            // Per-user setting codes; a null code leaves that attribute unset.
            String orientationCode = settings.findSettingText("selected_wifi_direct_printer_paper_orientation", SessionManager.getInstance().getCurrentUserId());
            String sizeCode = settings.findSettingText("selected_wifi_direct_printer_paper_size", SessionManager.getInstance().getCurrentUserId());

            PrintAttributes.MediaSize mediaSize = null;
            PrintAttributes printAttributes = null;

            if (sizeCode != null) {
                // Codes 1 to 5 give Letter, Legal, A3, A4 and A5, and any other non-null code
                // throws IllegalArgumentException out of onReceive.
                switch (sizeCode) {
                    case "1":
                        mediaSize = PrintAttributes.MediaSize.NA_LETTER;
                        break;
                    case "2":
                        mediaSize = PrintAttributes.MediaSize.NA_LEGAL;
                        break;
                    case "3":
                        mediaSize = PrintAttributes.MediaSize.ISO_A3;
                        break;
                    case "4":
                        mediaSize = PrintAttributes.MediaSize.ISO_A4;
                        break;
                    case "5":
                        mediaSize = PrintAttributes.MediaSize.ISO_A5;
                        break;
                    default:
                        throw new IllegalArgumentException("sizeCode is not correct");

                }
            }

            if (orientationCode != null) {

                // Code 1 means portrait and 2 landscape; with no size, UNKNOWN_PORTRAIT or
                // UNKNOWN_LANDSCAPE carries the orientation alone. Size 4 with orientation 2 gives
                // ISO_A4.asLandscape().
                switch (orientationCode) {
                    case "1":
                        if (mediaSize == null) {
                            mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
                        } else {
                            mediaSize = mediaSize.asPortrait();
                        }
                        break;
                    case "2":
                        if (mediaSize == null) {
                            mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
                        } else {
                            mediaSize = mediaSize.asLandscape();
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("orientationCode is not correct");
                }
            }

            // With both codes null, null attributes go to PrintManager.print and the framework's
            // defaults apply.
            if (mediaSize != null) {
                printAttributes = new PrintAttributes.Builder().setMediaSize(mediaSize).build();
            }

            // Returns the PrintJob that the polling thread watches.
            return printManager.print(
                    jobName,
                    new DmPrintDocumentAdapter(context, printerName),
                    printAttributes);

        }

    }
}
