/*
 * Summary fragment whose only customization is the medium customer layout it inflates.
 */
package com.sg.norsalor.ui.print.layout;

import app.listing.AbstractSummaryFragment;

import com.sg.norsalor.R;

public class PrintableCustomerFragmentMedium extends AbstractSummaryFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.printable_customer_layout_medium;
	}

}
