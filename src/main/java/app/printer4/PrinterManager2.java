/*
 * Prints a logo image file on a paired Bluetooth printer. connect either uses the single bonded
 * device or lets the user pick one, opens it, stores its printer type and starts printReport.
 * printReport loads the logo bytes, and printBytes hands them to a background thread that runs
 * sendInChunks. When sending ends, print closes the connection. The busy flag and the progress
 * dialog are shared between the UI thread and that worker thread. The context must be a
 * BaseActivity, because it is cast to show snackbar messages.
 */
package app.printer4;

import app.ui.helpers.DialogHelper;

import app.print.receipt.PrintCallback;

import printer.Printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.dorvinix.example.util.ByteArrayUtils;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import java.io.File;
import java.util.List;
import java.util.Set;

public class PrinterManager2 implements Printer {

    private VAR.PrinterType printerType = null;
    private RemotePrinter printer = null;
    private boolean printing = false;
    boolean connected = false;
    /**
     * Set before a job thread starts and cleared by sendInChunks on each of its return paths;
     * while it is set, printBytes only shows a wait message.
     */
    private boolean busy = false;
    private Context context;
    private PrintCallback listener;
    private ProgressDialog progressDialog = null;

    public PrinterManager2(Context context, PrintCallback listener) {
        this.context=context;
        this.listener=listener;
        // The dialog cannot be cancelled, so it stays visible until sendInChunks dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string
                .please_wait_dot_dot_dot));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * busy is set and the dialog is shown on the calling thread before the worker starts, so a
     * second call made meanwhile sees busy. When no printer is connected, only a snackbar appears.
     */
    private void printBytes(byte[] mBytes) {
        if (!busy) {
            if (!isConnected()) {
                DialogHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), context.getString(R.string.device_not_found));
            } else {
                progressDialog.show();
                busy = true;
                new Thread() {
                    @Override
                    public void run() {
                        sendInChunks(mBytes);
                    }
                }.start();
            }
        } else {
            DialogHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), context.getString(R.string.wait_for_print_job));
        }
    }

    /**
     * These static accessors are used from the anonymous dialog listener and touch the same fields
     * as direct access.
     */
    private static RemotePrinter getPrinter(PrinterManager2 printerManager2) {
        return printerManager2.printer;
    }

    private static void setPrinter(PrinterManager2 printerManager2,
                                   RemotePrinter remotePrinter) {
        printerManager2.printer=remotePrinter;
    }

    private static void setPrinterType(PrinterManager2 printerManager2,
                                       VAR.PrinterType printerType){
        printerManager2.printerType=printerType;
    }

    /**
     * Parallel name and device arrays let the chooser's selected index map back to its device. One
     * bonded device connects at once; zero or several show the chooser, which is empty when
     * nothing is bonded.
     */
    private void openPrinter(final Context context, Set<BluetoothDevice> pairedDevices) {
        String[] names = new String[pairedDevices.size()];
        int count = 0;
        final BluetoothDevice[] devices = new BluetoothDevice[pairedDevices.size()];
        for (BluetoothDevice device : pairedDevices) {
            names[count] = device.getName();
            devices[count] = device;
            count++;
        }
        if (pairedDevices.size() == 1) {
            printer = new RemotePrinter(VAR.TransType.TRANS_BT, devices[0].getAddress());
            connected = printer.open();
            if (connected) {
                printerType = printer.getPrinterType();
                // Printing starts right after a successful open, with no user step in between.
                printReport(null);
            } else {
                DialogHelper.showSnackbarLong(
                        context,
                        ((BaseActivity) context).getContentRootView(),
                        context.getString(R.string.error_printing));

            }
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.select_device))
                    .setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setPrinter(
                                    PrinterManager2.this,
                                    new RemotePrinter(VAR.TransType.TRANS_BT,devices[which].getAddress()));

                            connected = getPrinter(PrinterManager2.this).open();
                            if (connected) {
                                setPrinterType(
                                        PrinterManager2.this,
                                        getPrinter(PrinterManager2.this).getPrinterType());
                                printReport(null);
                            } else {
                                DialogHelper.showSnackbarLong(
                                        context,
                                        ((BaseActivity) context).getContentRootView(),
                                        context.getString(R.string.error_printing));
                            }
                        }
                    })
                    .show();
        }
    }

    private Set<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.getBondedDevices();
    }

    @Override
    public void print() {
        disconnect();
    }

    @Override
    public int getStatus() {
        return 900;
    }


    @Override
    public void connect() {
        openPrinter(context, getPairedDevices());

    }
    public void disconnect() {
        if (printer != null && printer.isConnected()) {
            printer.close();
        }
    }

    /**
     * Reads sgdist.png from SG-Distribution/reports under external storage and returns null when
     * the file is missing; otherwise INIT_PRINTER is joined with the image, which is converted
     * only when it decoded and the printer type is known.
     */
    public byte[] loadLogoBytes(Context c) {

        byte[] LOGO = null;

        String path =
                Environment
                        .getExternalStorageDirectory()
                        .getAbsolutePath
                                () +
                        File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png";
        File logoFile = new File(path);
        if (logoFile.exists()) {
            BitmapDrawable imgDrawable = new BitmapDrawable(context.getResources(), path);
            Bitmap logoBmp = imgDrawable.getBitmap();

            byte[] printLogo;
            if (logoBmp != null && printerType != null) {
                printLogo = RemotePrinter.ConvertImage(printerType, logoBmp);
            } else {
                printLogo = null;
            }
            LOGO =
                    ByteArrayUtils.twoToOne(
                            ByteArrayUtils.twoToOne(
                                    null,
                                    PrinterCommands.INIT_PRINTER),
                            printLogo);

        }
        return LOGO;

    }

    public boolean isConnected() {
        return printer != null && printer.isConnected();
    }

    public void printReport(String path){
        // Null logo bytes still reach printBytes; sendInChunks then only releases the dialog and
        // the busy flag.
        printBytes(loadLogoBytes(context));
    }

    /**
     * Runs on the worker thread started by printBytes and returns -1 when nothing is sent, else
     * the sum of sendData results. Pieces come from ByteArrayUtils.fen at size 1024, with a 500 ms
     * pause after each, so three pieces add 1.5 s.
     */
    public int sendInChunks(byte[] data) {

        if (data == null) {
            // nothing to print: release the progress dialog and the busy flag
            progressDialog.dismiss();
            busy = false;
            return -1;
        }
        if (listener != null) listener.onPrintStart();
        // onPrintEnd follows onPrintStart even when no printer is connected, so the listener
        // always sees a matching pair once started.
        if (printer == null || !printer.isConnected()) {
            if (listener != null) listener.onPrintEnd();
            progressDialog.dismiss();
            busy = false;
            return -1;
        }
        printing = true;

        int sum = 0;
        List<byte[]> fenBytes = ByteArrayUtils.fen(data, 1024);
        for (int i = 0; i < fenBytes.size(); i++) {
            sum += printer.sendData(fenBytes.get(i));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // dismiss runs on the worker thread.
        progressDialog.dismiss();
        // print() closes the connection, so a later job must call connect again before printBytes
        // finds the printer connected.
        print();
        printing = false;
        busy = false;
        if (listener != null) listener.onPrintEnd();
        return sum;

    }

}
