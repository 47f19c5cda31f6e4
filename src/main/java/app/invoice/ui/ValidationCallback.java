/*
 * Callback that receives the Customer2 once it has been validated.
 */
package app.invoice.ui;

import app.model2.Customer2;

public interface ValidationCallback {
    void onValidated(Customer2 customer);
}
