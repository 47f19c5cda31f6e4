/*
 * Detail adapter that differs from the first only in its fixed row layout resource ID; binding is
 * in AbstractDetailAdapter.
 */
package app.listing;

import app.ledger.LineEntry;

import android.content.Context;

import java.util.List;

public class DetailAdapterLayoutTwo extends AbstractDetailAdapter {

    public DetailAdapterLayoutTwo(Context context, List<LineEntry> items) {
        super(context, items);
    }

    @Override
    protected int getItemLayoutId() {
        return 2131558914;
    }
}
