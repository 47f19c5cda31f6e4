/*
 * Drives a Bixolon printer over Bluetooth and prints a stored report image on it. connect() asks
 * the library to look for paired printers, and the library answers through the handler. The
 * handler then connects straight away or lets the user pick a device, and on the connected state
 * it prints the report. The connected and connectionLost flags are shared between the handler,
 * handleToast and connect(). Messages are shown as snackbars on the context, so the context must
 * be a BaseActivity.
 */
package app.printer3;

import app.ui.helpers.UiHelper;

import app.print.receipt.PrintCallback;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.printer.PrinterType;

import com.bixolon.printer.BixolonPrinter;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

import java.io.File;
import java.util.Set;

public class PrinterService implements printer.Printer {

    /**
     * Created in the constructor with the handler below; all printer events come back through that
     * handler.
     */
    private BixolonPrinter printer;
    private Context context;
    private PrintCallback listener;
    /**
     * Set only by connection-state messages in the handler; connect() reads it to skip a new
     * printer search.
     */
    private boolean connected = false;
    /**
     * Set just before a disconnect made from the handler, so handleToast drops the next "Device
     * connection was lost" text once and then clears the flag.
     */
    private boolean connectionLost = false;
    private final PrinterType printerType;

    public PrinterService(Context context, PrintCallback listener, @NonNull PrinterType printerType) {
        this.context = context;
        this.listener = listener;
        this.printerType = printerType;
        // Field initializers run before the constructor body, so handler is already built when it
        // is passed here.
        printer = new BixolonPrinter(context, handler, null);
    }


    /**
     * Every message returns true, so each one is consumed here, including those that match no
     * case.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        private String deviceName;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case BixolonPrinter.MESSAGE_STATE_CHANGE:
                    // Connection states other than these two are ignored.
                    switch (msg.arg1) {
                        case BixolonPrinter.STATE_CONNECTED:
                            connected = true;
                            // Printing starts as soon as a connection is made, with no separate
                            // call from the caller.
                            printReport(null);
                            break;
                        case BixolonPrinter.STATE_NONE:
                            connected = false;
                            break;
                    }
                    break;
                case 2:
                    UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), "disatch message must be called.");
                    break;
                case 3:
                    Log.d("BixolonPrinterService", "MESSAGE_WRITE");
                    // The library's result is reported as a toast; arg1 values not listed here do
                    // nothing.
                    switch (msg.arg1) {
                        case 10:
                            BaseBundle data = msg.getData();
                            Toast.makeText(context, data.getString("code_page"), Toast.LENGTH_SHORT).show();
                            break;
                        case 11:
                            // Posts a message back to this same handler; no case matches its what
                            // value, so it is consumed with no effect.
                            handler.obtainMessage(2147483644).sendToTarget();
                            Toast.makeText(context, "Complete to set double byte font.", Toast.LENGTH_SHORT).show();
                            break;
                        case 19:
                            // Asks the printer for its NV image key codes again after an image is
                            // defined or removed.
                            printer.getDefinedNvImageKeyCodes();
                            Toast.makeText(context, "Complete to define NV image", Toast.LENGTH_LONG).show();
                            break;
                        case 20:
                            printer.getDefinedNvImageKeyCodes();
                            Toast.makeText(context, "Complete to remove NV image", Toast.LENGTH_LONG).show();
                            break;
                        case 21:
                            printer.disconnect();
                            Toast.makeText(context, "Complete to download firmware.\nPlease reboot the printer.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 4:
                    // Kept in the callback's field and shown to the user.
                    deviceName = msg.getData().getString("device_name");
                    UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), deviceName);
                    break;
                case 5:
                    handleToast(msg);
                    break;
                // paired Bluetooth printers found
                case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
                    // A null set means no paired printers were reported.
                    Set<BluetoothDevice> devices = (Set<BluetoothDevice>) msg.obj;
                    if (devices == null) {
                        UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), context.getString(R.string.MSG_NoDevicesFound));
                    } else {
                        showDeviceChooser(context, devices);
                    }
                    break;
                case 8:
                    UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), context.getString(2131888204));
                    // Set before disconnecting so the lost-connection text that follows is
                    // suppressed in handleToast.
                    connectionLost = true;
                    printer.disconnect();
                    break;
                case 10:
                    // A snackbar appears only when the message carries no object.
                    if (msg.obj == null) {
                        UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), context.getString(2131887941));
                    }
                    break;
                case 12:
                    if (msg.obj == null) {
                        UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), context.getString(2131887941));
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Replaces three known library texts with localized strings. A lost connection after a
     * disconnect made from the handler becomes an empty string, which the length check below
     * hides.
     */
    private void handleToast(Message msg) {
        String toastMessage = msg.getData().getString("toast");
        if (toastMessage.contains("Requested that Bluetooth be enabled")) {
            toastMessage = context.getString(R.string.MSG_EnableBluetooth);
        } else if (toastMessage.contains("Device connection was lost")) {
            if(!connectionLost) {
                toastMessage = context.getString(R.string.MSG_ConnectionLost);
            } else {
                connectionLost = false;
                toastMessage = "";
            }
        } else if (toastMessage.contains("Unable to connect device")) {
            toastMessage = context.getString(R.string.MSG_FailedToConnect);
        }
        // Requires more than one character, so the empty string set above never reaches the
        // screen.
        if (toastMessage != null && toastMessage.length() > 1) {
            UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(), toastMessage);
        }
    }

    /**
     * Fills two arrays in the same iteration order, so an index chosen in the dialog points at the
     * matching device.
     */
    private void showDeviceChooser(Context context, Set<BluetoothDevice> devices) {
        String[] deviceNames = new String[devices.size()];
        int index = 0;
        int deviceArraySize = devices.size();
        final BluetoothDevice[] deviceArray = new BluetoothDevice[deviceArraySize];
        for (BluetoothDevice device : devices) {
            deviceNames[index] = device.getName();
            deviceArray[index] = device;
            index++;
        }
        // With exactly one device it connects without asking. An empty set still reaches the
        // dialog, which then has no items.
        if (deviceArraySize == 1) {
            printer.connect(deviceArray[0].getAddress());
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(context.getString(R.string.MSG_DeviceChooser));
            alert.setItems(deviceNames, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, matching the same position in deviceArray.
                    printer.connect(deviceArray[which].getAddress());

                }
            });
            alert.show();
        }
    }

    @Override
    public void print() {
        // Here print() only closes the printer connection; the actual printing happens in
        // printReport when the connection comes up.
        printer.disconnect();
    }

    @Override
    public int getStatus() {
        // Returns a fixed value for each Bixolon paper width and -1 for any other printer type.
        switch (printerType) {
            case PRINTER_TYPE_BIXOLON_2_INCHES:
                return 406;
            case PRINTER_TYPE_BIXOLON_3_INCHES:
                return 609;
            case PRINTER_TYPE_BIXOLON_4_INCHES:
                return 812;
            default:
                return -1;
        }
    }

    @Override
    public void connect() {
        // The search result arrives in the handler, which then connects; nothing happens while
        // already connected.
        if (!connected) {
            printer.findBluetoothPrinters();
        }
    }

    public void printReport(String data) {
        // The path is fixed under external storage and ignores the argument; if the file is
        // missing, nothing is printed and the listener is not called.
        String privateImageLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SG-Distribution/reports" + File.separator + "sgdist.png";
        File imageFile = new File(privateImageLocation);
        if (imageFile.exists()) {
            if (listener != null)
                listener.onPrintStart();
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), privateImageLocation);
            Bitmap thumbnail = drawable.getBitmap();
            // print the image in slices, one more slice per 100 KB of file size
            int sizeCTM = (int) (imageFile.length() / 100000L);
            int sizeCTM1 = sizeCTM + 1;

            int height = thumbnail.getHeight();
            // For a 1000-pixel image in 3 slices, heightPart is 333, giving rows 0–333, 333–666
            // and 666–1000.
            int heightPart = height / sizeCTM1;
            for (int i = 0; i < sizeCTM1; ++i) {
                int firstRow = i * heightPart;
                int lastRow = (i + 1) * heightPart;

                // The last slice runs to the full height, so the rows lost by the integer division
                // are still printed.
                if (i == sizeCTM) {
                    lastRow = height;
                }
                Bitmap subBitmap = Bitmap.createBitmap(thumbnail, 0, firstRow,
                        thumbnail.getWidth(), lastRow - firstRow);
                printer.printBitmap(subBitmap, 1, -1, 75, false, true, false);
            }
            // Feeds two lines after the last slice, before the listener is told printing has
            // ended.
            printer.lineFeed(2, true);
            if (listener != null)
                listener.onPrintEnd();
        }
    }
}
