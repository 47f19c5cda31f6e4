/*
 * Order fragment for the small print size; it only picks the header layout, and setArguments adds
 * nothing to the superclass call.
 */
package com.sg.norsalor.ui.print.layout;

import app.listing.AbstractOrderFragment;

import android.os.Bundle;

import com.sg.norsalor.R;

public class PrintableHeaderFragmentSmall extends AbstractOrderFragment {
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.printable_header_layout_small;
	}
}
