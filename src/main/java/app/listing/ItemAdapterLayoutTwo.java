/*
 * Item adapter that only picks a fixed row layout resource ID; the list sorting and row binding
 * are inherited from AbstractItemAdapter.
 */
package app.listing;

import app.ledger.InvoiceLine;
import app.ledger.LineItem;

import android.content.Context;

import java.util.List;

public class ItemAdapterLayoutTwo extends AbstractItemAdapter {

    public ItemAdapterLayoutTwo(Context context, InvoiceLine model, List<LineItem> items) {
        super(context, model, items);
    }

    @Override
    protected int getItemLayoutId() {
        return 2131558899;
    }
}
