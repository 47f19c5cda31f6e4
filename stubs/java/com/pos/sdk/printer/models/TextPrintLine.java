// Stand-in for the POI (com.pos.sdk) printer SDK (not on a public registry): a text line.
package com.pos.sdk.printer.models;

public class TextPrintLine extends PrintLine {
    public final String content;

    public TextPrintLine(String content) {
        this(content, 0);
    }

    public TextPrintLine(String content, int position) {
        super(position);
        this.content = content;
    }
}
