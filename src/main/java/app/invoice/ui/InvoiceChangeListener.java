/*
 * Callback that receives the Customer2 whose invoice changed.
 */
package app.invoice.ui;

import app.model2.Customer2;

public interface InvoiceChangeListener {
    void onInvoiceUpdated(Customer2 s);
}
