package app.order.list;

import app.model2.Invoice;

/**
 * Callbacks from the free-product dialogs back to the list screen.
 */
public interface FreeProductListener {
    void revertPendingCheck();
    Invoice getCurrentDocument();
    void refreshAdapter();
}
