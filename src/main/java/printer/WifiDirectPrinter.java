/*
 * Prints a saved report over a printer's own Wi-Fi network. connect reads the printer SSID saved
 * for the current user, restarts Wi-Fi, scans, and registers a ConnectivityReceiver behind a
 * cancelable progress dialog. On later connectivity broadcasts the receiver prints the PDF or PNG
 * report once the device is on the printer network, waits for the job and turns Wi-Fi off.
 * Otherwise it switches to a saved configuration for that network, or gives up with a dialog.
 * printerSsid, wifiManager and progressDialog are set in startConnection and read by the receiver.
 */
package printer;

import app.print.receipt.DocActionHandler;
import app.print.receipt.PrintCallback;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.print.PrintHelper;

import com.sg.norsalor.R;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class WifiDirectPrinter implements Printer {

    private final SettingsService settings;
    private final Activity activity;
    @NonNull
    private final PrintCallback printListener;
    private WifiManager wifiManager;
    /**
     * Unquoted SSID from settings. It is compared directly with scan results, and with quotes
     * added against the connected and saved network names.
     */
    private String printerSsid;
    private ProgressDialog progressDialog;

    public WifiDirectPrinter(Activity activity, @NonNull final PrintCallback callback) {
        this.settings = ServiceLocator.getSettingsService();
        this.activity = activity;
        this.printListener = callback;
    }


    private void startConnection() {
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Long userId = SessionManager.getInstance().getCurrentUserId();
        // The setting is read per user, so each user can have a different printer network.
        printerSsid = settings.findSettingText("selected_wifi_direct_printer", userId);

        // Without a saved SSID a dialog is shown and nothing is registered or switched.
        if (printerSsid == null) {
            UiHelper.showSimpleDialog(activity, R.string.btn_continue, R.string.title_select_wifi_ssid, R.string.btn_ok, null);

            return;
        }

        // restart Wi-Fi so that a fresh scan is performed
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
        wifiManager.startScan();

        final ConnectivityReceiver myReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver removes itself when it finishes or gives up, and cancelling the progress
        // dialog removes it as well.
        activity.registerReceiver(myReceiver, filter);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        // Cancelling stops listening and turns Wi-Fi off, so no print is started.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.unregisterReceiver(myReceiver);
                wifiManager.setWifiEnabled(false);
            }
        });
        progressDialog.setMessage(activity.getString(R.string.msg_connecting_to_printer));
        progressDialog.show();
    }

    @SuppressWarnings("deprecation")
    private PrintJob printImage(String imagePath) {
        // PrintHelper returns no job object, so the job is found again by searching PrintManager's
        // jobs for the random UUID label. The result is null when no job carries that label.
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintHelper printHelper = new PrintHelper(activity);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        BitmapDrawable ob = new BitmapDrawable(activity.getResources(), imagePath);
        Bitmap bitmap = ob.getBitmap();

        final String jobName = UUID.randomUUID().toString();
        printHelper.printBitmap(jobName, bitmap);

        PrintJob pj = null;
        for (PrintJob job : printManager.getPrintJobs()) {
            if (job.getInfo().getLabel().equals(jobName)) {
                pj = job;
            }
        }
        return pj;
    }

    @Override
    public void print() {


    }

    @Override
    public int getStatus() {
        return 1500;
    }

    @Override
    public void connect() {
        // Passes no name; the network to join is always the one saved in settings.
        connectToPrinter(null);
    }

    public void connectToPrinter(String wifiName) {

        startConnection();
    }

    protected class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            String receivedAction = intent.getAction();

            // Only connectivity changes are handled, matching the single action the filter
            // registers.
            if (receivedAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                Log.i("TAG", " --  CONNECTIVITY_ACTION --- ");
                Log.i("TAG", " --  " + intent.getExtras().toString() + "--- ");


                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();


                // Broadcasts for other network types, or for Wi-Fi that is not yet connected, are
                // ignored, and the receiver stays registered for the next one.
                if (networkInfo != null
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo
                            .isConnected()) {

                        wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        String ssid = wifiManager.getConnectionInfo()
                                .getSSID();

                        Log.e("TAG", " -- Wifi connected ---  SSID " + ssid);

                        boolean connectedToPrinterNetwork = false;


                        List<ScanResult> scanResults = wifiManager.getScanResults();

                        // The printer network must appear in the latest scan, whose results carry
                        // unquoted SSIDs. If it is absent the loop ends and the no-printer dialog
                        // below is shown.
                        for (ScanResult sr : scanResults) {
                            if (printerSsid.equals(sr.SSID)) {


                                // the connected SSID is reported in quotes
                                if (ssid.equals("\"" + printerSsid + "\"")) {

                                    Log.i("TAG", "--- connected to Wifi Printer --- SSID " + ssid);
                                    context.unregisterReceiver(this);
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    printListener.onPrintStart();

                                    // The report is looked up by a fixed base name under external
                                    // storage. The PDF is tried first, and the PNG only when no
                                    // PDF exists.
                                    String fullImagePath = Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath()
                                            + File.separator
                                            + "SG-Distribution/reports"
                                            + File.separator + "sgdist";

                                    PrintJob job = null;
                                    if (new File(fullImagePath + ".pdf").exists()) {
                                        // DocActionHandler is given only the file name, not the
                                        // full path.
                                        DocActionHandler doc = new DocActionHandler(activity, "sgdist" + ".pdf");

                                        job = doc.print();


                                    } else if (new File(fullImagePath + ".png").exists()) {
                                        job = printImage(fullImagePath + ".png");
                                    }
                                    if (job != null) {
                                        final PrintJob printJob = job;

                                        // A background thread polls the job once a second until it
                                        // is completed or cancelled. It then turns Wi-Fi off and
                                        // calls onPrintEnd from that thread, not the UI thread.
                                        new Thread() {
                                            @Override
                                            @SuppressLint("NewApi")
                                            public void run() {
                                                try {

                                                    while (!printJob.isCompleted() && !printJob.isCancelled()) {
                                                        Thread.sleep(1000);

                                                        Log.i("isCompleted", printJob.isCompleted() + "");
                                                        Log.i("isCancelled", printJob.isCancelled() + "");
                                                    }

                                                    wifiManager.setWifiEnabled(false);


                                                    interrupt();

                                                    printListener.onPrintEnd();

                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    } else {
                                        // With no report file, or no job found, Wi-Fi is turned
                                        // off and onPrintEnd is called at once, right after
                                        // onPrintStart.
                                        wifiManager.setWifiEnabled(false);
                                        printListener.onPrintEnd();
                                    }
                                    connectedToPrinterNetwork = true;
                                    break;
                                }


                                // The printer is visible but the device is on another network. The
                                // first saved configuration whose quoted SSID matches is enabled,
                                // disabling the others, and reconnected. The method returns with
                                // the receiver and dialog still in place, so the next broadcast
                                // repeats the check. E.g. on network Office with printer P1 saved,
                                // the device switches to P1, and the next broadcast sees the
                                // quoted P1 and prints.
                                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

                                if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
                                    for (WifiConfiguration wifiConfiguration : configuredNetworks) {

                                        if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + printerSsid + "\"")) {
                                            wifiManager.disconnect();
                                            wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                                            wifiManager.reconnect();
                                            return;
                                        }
                                    }
                                }

                                // No saved configuration matches the printer: the user is told to
                                // set one up, Wi-Fi is turned off and the receiver removes itself.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();


                                UiHelper.showSimpleDialog(activity, R.string.btn_continue, R.string.title_printer_network_not_configured, R.string.btn_ok, null);

                                wifiManager.setWifiEnabled(false);
                                context.unregisterReceiver(this);
                                return;
                            }
                        }
                        // Reached when the scan did not list the printer, because the print branch
                        // sets the flag and leaves the loop with break. The no-printer dialog then
                        // ends the attempt the same way as above.
                        if (!connectedToPrinterNetwork) {

                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();


                            UiHelper.showSimpleDialog(activity, R.string.btn_continue, R.string.title_no_connected_to_any_printer, R.string.btn_ok, null);

                            wifiManager.setWifiEnabled(false);
                            context.unregisterReceiver(this);
                        }
                    }

                }
            }

        }

    }
}
