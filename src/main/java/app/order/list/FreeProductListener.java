/*
 * Undo a pending row check, read the sales document, redraw the list.
 */
package app.order.list;

import app.model2.SalesDocument;

public interface FreeProductListener {
    void revertPendingCheck();
    SalesDocument getCurrentDocument();
    void refreshAdapter();
}
