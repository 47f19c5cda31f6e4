// Stand-in for the POI (com.pos.sdk) printer SDK (not on a public registry): one line of a job.
package com.pos.sdk.printer.models;

public abstract class PrintLine {
    public final int position;

    protected PrintLine(int position) {
        this.position = position;
    }
}
