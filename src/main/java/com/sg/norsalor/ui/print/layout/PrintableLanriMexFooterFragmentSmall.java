/*
 * Binds AbstractTextFragment to the small printable footer layout; setArguments only passes the
 * bundle up to the parent class.
 */
package com.sg.norsalor.ui.print.layout;

import app.listing.AbstractTextFragment;

import android.os.Bundle;

import com.sg.norsalor.R;

public class PrintableLanriMexFooterFragmentSmall extends AbstractTextFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_printable_small_footer;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
	
}
