// Stand-in for the POI (com.pos.sdk) printer SDK (not on a public registry). It does no I/O:
// beginPrint keeps the queued lines as one printed job and reports start and finish.
package com.pos.sdk.printer;

import android.content.Context;

import com.pos.sdk.printer.models.PrintLine;

import java.util.ArrayList;
import java.util.List;

public class POIPrinterManager {
    public interface IPrinterListener {
        void onStart();

        void onFinish();

        void onError(int code, String msg);
    }

    /** Lines of each printed job, in order. */
    public static final List<List<PrintLine>> printed = new ArrayList<>();
    private final List<PrintLine> lines = new ArrayList<>();

    public POIPrinterManager(Context context) {
    }

    public void open() { }

    public void close() { lines.clear(); }

    /** 0: ready (4 would be out of paper). */
    public int getPrinterState() { return 0; }

    public void setPrintGray(int gray) { }

    public void setLineSpace(int space) { }

    public void addPrintLine(PrintLine line) { lines.add(line); }

    public void beginPrint(IPrinterListener listener) {
        listener.onStart();
        printed.add(new ArrayList<>(lines));
        lines.clear();
        listener.onFinish();
    }
}
