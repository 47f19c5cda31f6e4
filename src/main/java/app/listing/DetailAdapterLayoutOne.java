/*
 * Detail adapter that only supplies a fixed row layout resource ID; all binding is done by
 * AbstractDetailAdapter.
 */
package app.listing;

import app.ledger.LineEntry;

import android.content.Context;

import java.util.List;

public class DetailAdapterLayoutOne extends AbstractDetailAdapter {

    public DetailAdapterLayoutOne(Context context, List<LineEntry> items) {
        super(context, items);
    }

    @Override
    protected int getItemLayoutId() {
        return 2131558913;
    }
}
