package printer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.print.receipt.PrintCallback;

/**
 * Base of the text printers that PrinterFactory.createTextPrinter returns. printText runs down
 * print, printString, writeText, sendText, printTextLines and renderAndPrint; each driver overrides
 * the step where it talks to its device. Drivers that write raw bytes get a socket to the printer
 * whose address ("host" or "host:port", port 9100 by default) is the PRINTER_ADDRESS setting.
 */
public abstract class BasePrinter {
    public static final String PRINTER_ADDRESS = "printer_address";
    private final Context context;
    private final PrintCallback callback;
    private Socket socket;

    public BasePrinter(Context context, PrintCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public PrintCallback getCallback() {
        return callback;
    }

    public void connect() {
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.v("PRINT ERROR", String.valueOf(e.getMessage()));
        }
        socket = null;
    }

    protected OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            String address = PreferenceManager.getDefaultSharedPreferences(context).getString(PRINTER_ADDRESS, "");
            if (address.isEmpty()) throw new IOException("No printer address set");
            String[] hostPort = address.split(":");
            Socket s = new Socket();
            s.connect(new InetSocketAddress(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 9100), 5000);
            socket = s;
        }
        return socket.getOutputStream();
    }

    public void disconnect() {
        onDisconnected();
    }

    protected void onDisconnected() {
        close();
    }

    public int getStatus() {
        return 0;
    }

    public int getCharsPerLine() {
        return 35;
    }

    public int getLineWidth() {
        return getCharsPerLine();
    }

    public int getPaperWidth() {
        return getLineWidth();
    }

    protected int getLeftOffset() {
        return 0;
    }

    protected int getLineHeight() {
        return 24;
    }

    public void printText(String data) {
        print(data);
    }

    public void print(String data) {
        printString(data);
    }

    public void printString(String data) {
        callback.onPrintStart();
        try {
            writeText(data);
        } catch (IOException e) {
            Log.v("PRINT ERROR", String.valueOf(e.getMessage()));
        }
        callback.onPrintEnd();
    }

    protected void writeText(String data) throws IOException {
        sendText(data);
    }

    protected void sendText(String data) throws IOException {
        printTextLines(data);
    }

    protected void printTextLines(String data) throws IOException {
        renderAndPrint(data);
    }

    protected void renderAndPrint(String data) throws IOException {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " prints no text");
    }
}
