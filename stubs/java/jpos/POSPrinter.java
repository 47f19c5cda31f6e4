// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
// It does no I/O: open needs the logical name saved in BXLConfigLoader, enabling reports the idle
// status to the listeners, and printBitmap keeps the bitmaps it was given.
package jpos;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvilia.config.editor.BXLConfigLoader;

import java.util.ArrayList;
import java.util.List;

import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class POSPrinter {
    /** Bitmaps of each printBitmap call, in order. */
    public static final List<Bitmap> printed = new ArrayList<>();
    private final List<StatusUpdateListener> statusListeners = new ArrayList<>();
    private final List<OutputCompleteListener> outputListeners = new ArrayList<>();
    private String logicalName;
    private boolean claimed, deviceEnabled, asyncMode;

    public POSPrinter(Context context) {
    }

    public void addStatusUpdateListener(StatusUpdateListener l) { statusListeners.add(l); }

    public void addErrorListener(ErrorListener l) { }

    public void addOutputCompleteListener(OutputCompleteListener l) { outputListeners.add(l); }

    public void addDirectIOListener(DirectIOListener l) { }

    public void open(String logicalName) throws JposException {
        if (!BXLConfigLoader.hasEntry(logicalName)) throw new JposException(109, "No entry for " + logicalName);
        this.logicalName = logicalName;
    }

    public void claim(int timeout) throws JposException {
        if (logicalName == null) throw new JposException(101, "Not opened");
        claimed = true;
    }

    public boolean getClaimed() { return claimed; }

    public boolean getDeviceEnabled() { return deviceEnabled; }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        if (!claimed) throw new JposException(103, "Not claimed");
        deviceEnabled = enabled;
        if (enabled)
            for (StatusUpdateListener l : new ArrayList<>(statusListeners))
                l.statusUpdateOccurred(new StatusUpdateEvent(this, POSPrinterConst.PTR_SUE_IDLE));
    }

    public boolean getAsyncMode() { return asyncMode; }

    public void setAsyncMode(boolean asyncMode) { this.asyncMode = asyncMode; }

    public void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws JposException {
        if (!deviceEnabled) throw new JposException(105, "Disabled");
        printed.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        for (OutputCompleteListener l : new ArrayList<>(outputListeners))
            l.outputCompleteOccurred(new OutputCompleteEvent(this, printed.size()));
    }

    public void release() {
        deviceEnabled = false;
        claimed = false;
    }

    public void close() {
        release();
        logicalName = null;
    }
}
