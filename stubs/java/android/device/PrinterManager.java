// Stand-in for Urovo's device SDK class android.device.PrinterManager (not on a public registry).
// It does no I/O: printPage keeps the bitmaps drawn on the page and the status is 0 (ready).
package android.device;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterManager {
    /** Bitmaps of each printed page, in order. */
    public static final List<Bitmap> printed = new ArrayList<>();
    private final List<Bitmap> page = new ArrayList<>();

    public void open() { }

    public void close() { }

    public int getStatus() { return 0; }

    public int setupPage(int width, int height) {
        page.clear();
        return 0;
    }

    public int clearPage() {
        page.clear();
        return 0;
    }

    public int drawBitmap(Bitmap bitmap, int x, int y) {
        page.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return 0;
    }

    public int printPage(int rotate) {
        printed.addAll(page);
        page.clear();
        return 0;
    }

    public int paperFeed(int pixels) { return 0; }
}
