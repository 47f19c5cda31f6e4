// Stand-in for the POI (com.pos.sdk) printer SDK (not on a public registry): a bitmap line.
package com.pos.sdk.printer.models;

import android.graphics.Bitmap;

public class BitmapPrintLine extends PrintLine {
    public final Bitmap bitmap;

    public BitmapPrintLine(Bitmap bitmap, int position) {
        super(position);
        this.bitmap = bitmap;
    }
}
