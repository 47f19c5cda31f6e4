/*
 * List fragment for the large container-document item rows. getLayoutId returns the large items
 * layout, and createAdapter wraps the document body and its line items in an ItemAdapterLayoutOne.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.LineItem;
import app.ledger.InvoiceLine;

import app.listing.AbstractItemAdapter;
import app.listing.ItemAdapterLayoutOne;
import app.listing.AbstractItemListFragment;

import android.os.Bundle;

import com.sg.norsalor.R;

import java.util.List;

public class PrintableLanriMexItemsFragmentLarge extends AbstractItemListFragment {

	@Override
	protected AbstractItemAdapter createAdapter(InvoiceLine body, List<LineItem> lineItems) {
		// The adapter gets the application context from the host activity, so getActivity must not
		// be null when this runs.
		return new ItemAdapterLayoutOne(this.getActivity().getApplicationContext(), body, lineItems);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_printable_large_container_doc_items;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

}
