// Stand-in for the PAX NeptuneLite SDK (not on a public registry). The DAL's printer does no I/O:
// it keeps the bitmaps of the jobs it started and reports success (0) like an idle device.
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;

import java.util.ArrayList;
import java.util.List;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();
    /** Bitmaps of each started job, in order. */
    public static final List<Bitmap> printed = new ArrayList<>();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        return () -> new IPrinter() {
            private final List<Bitmap> queue = new ArrayList<>();

            public void init() { queue.clear(); }

            public void setGray(int level) { }

            public void printBitmap(Bitmap bitmap) { queue.add(bitmap); }

            public void step(int pixels) { }

            public int start() {
                printed.addAll(queue);
                queue.clear();
                return 0;
            }
        };
    }
}
