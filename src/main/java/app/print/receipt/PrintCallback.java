/*
 * Print start and end listener; printView calls onPrintStart before writing.
 */
package app.print.receipt;

public interface PrintCallback {
    void onPrintStart();
    void onPrintEnd();
}
