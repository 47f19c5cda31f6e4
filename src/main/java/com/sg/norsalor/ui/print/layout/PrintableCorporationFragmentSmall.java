/*
 * Detail fragment for the small print size; it only picks the corporation layout, and setArguments
 * adds nothing to the superclass call.
 */
package com.sg.norsalor.ui.print.layout;

import app.listing.AbstractDetailFragment;

import android.os.Bundle;

import com.sg.norsalor.R;

public class PrintableCorporationFragmentSmall extends AbstractDetailFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.printable_corporation_layout_small;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

	}

}
