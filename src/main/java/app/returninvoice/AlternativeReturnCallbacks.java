/*
 * Contract the alternative-return screen fulfils for its list adapter and dialogs: mode flags,
 * invoice and settings access, selection, and list refresh.
 */
package app.returninvoice;

import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.order.cache.OrderPolicyCache;

public interface AlternativeReturnCallbacks {
    void onItemSelected(ReturnInvoiceItemData item);

    boolean isEditable();

    boolean isLocked();

    void refreshList();

    OrderPolicyCache getReturnSettings();

    String getDocumentNumber();

    boolean isReadOnly();

    ReturnInvoiceData getInvoice();
}
