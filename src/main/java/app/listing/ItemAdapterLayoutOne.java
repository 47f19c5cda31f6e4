/*
 * Item adapter that only supplies a fixed row layout resource ID; sorting and row binding both
 * happen in AbstractItemAdapter.
 */
package app.listing;

import app.ledger.InvoiceLine;
import app.ledger.LineItem;

import android.content.Context;

import java.util.List;

public class ItemAdapterLayoutOne extends AbstractItemAdapter {

    public ItemAdapterLayoutOne(Context context, InvoiceLine model, List<LineItem> items) {
        super(context, model, items);
    }

    @Override
    protected int getItemLayoutId() {
        return 2131558898;
    }
}
