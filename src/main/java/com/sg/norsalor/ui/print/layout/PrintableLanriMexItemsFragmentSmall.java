/*
 * Item-list fragment for the small print size that supplies the container items layout and an
 * ItemAdapterLayoutThree built over the invoice line and its items when the base class asks for
 * one.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.InvoiceLine;
import app.ledger.LineItem;

import app.listing.AbstractItemAdapter;
import app.listing.AbstractItemListFragment;
import app.listing.ItemAdapterLayoutThree;

import android.os.Bundle;

import com.sg.norsalor.R;

import java.util.List;

public class PrintableLanriMexItemsFragmentSmall extends
		AbstractItemListFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.printable_container_doc_items_layout_small;
	}

	@Override
	protected AbstractItemAdapter createAdapter(InvoiceLine doc,
			List<LineItem> items) {
		// getActivity() is dereferenced, so this throws if the adapter is requested while the
		// fragment is detached.
		return new ItemAdapterLayoutThree(getActivity().getApplicationContext(),
				doc, items);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

	}

}
