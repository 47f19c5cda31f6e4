/*
 * Print-document fragment for the medium invoice footer: it picks the medium layout and wraps the
 * inherited document's line list in a DetailAdapterLayoutTwo.
 */
package com.sg.norsalor.ui.print.layout;

import app.listing.AbstractDetailAdapter;
import app.listing.DetailAdapterLayoutTwo;
import app.listing.PrintDocumentFragment;

import android.os.Bundle;

import com.sg.norsalor.R;

public class PrintableInvoiceFooterFragmentMedium extends PrintDocumentFragment {

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

	}

	@Override
	protected AbstractDetailAdapter createAdapter() {
		// The inherited document must be set and the fragment attached before this is called, or
		// the dereference throws.
		return new DetailAdapterLayoutTwo(getActivity()
				.getApplicationContext(), document.getLineList());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.printable_invoice_footer_layout_medium;
	}
}
