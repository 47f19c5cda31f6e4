/*
 * Activity contract for the item lists: DrataNoHost plus an item-chosen callback.
 */
package app.returninvoice;

import app.model2.ReturnInvoiceItemData;

import app.norrilia.DrataNoHost;

public interface DrataNoItemListListener extends DrataNoHost {
    void onItemChosen(ReturnInvoiceItemData item);
}
