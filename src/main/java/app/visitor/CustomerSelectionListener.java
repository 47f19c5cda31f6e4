/*
 * Callback through which the customer list reports the tapped visitor customer.
 */
package app.visitor;

import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;

public interface CustomerSelectionListener {
    void onCustomerSelected(VisitorCustomer customer);
}
