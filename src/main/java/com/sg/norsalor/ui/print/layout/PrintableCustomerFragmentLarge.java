/*
 * Summary fragment whose only customization is the large customer layout it inflates.
 */
package com.sg.norsalor.ui.print.layout;

import app.listing.AbstractSummaryFragment;

import com.sg.norsalor.R;

public class PrintableCustomerFragmentLarge extends AbstractSummaryFragment {



	@Override
	protected int getLayoutId() {
		return R.layout.printable_customer_layout_large;
	}
}
