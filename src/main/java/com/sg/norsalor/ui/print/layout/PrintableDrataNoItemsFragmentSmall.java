/*
 * List fragment for the small print size that supplies its items layout and, through
 * createAdapter, a SimpleItemAdapter over the record and its receipt items. The inherited list
 * machinery decides when createAdapter is called.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;

import app.listing.AbstractListFragment;
import app.listing.ItemListAdapter;
import app.listing.SimpleItemAdapter;

import android.os.Bundle;

import com.sg.norsalor.R;

import java.util.List;

public class PrintableDrataNoItemsFragmentSmall extends
        AbstractListFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.printable_fi_items_layout_small;
    }

    @Override
    protected ItemListAdapter createAdapter(ExtendedRecord document,
                                            List<ReceiptBase> items) {
        // getActivity() is dereferenced here, so this throws if the fragment is not attached when
        // the adapter is requested.
        return new SimpleItemAdapter(getActivity().getApplicationContext(), document, items);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

}
