/*
 * Shows a product's prices with an empty header price line and no margin rows, because the base
 * default is kept. The warning text is made invisible, and the factory assigns only the product.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;

public class ProductReturnInvoiceItemPriceDialog extends ProductItemPricesDialog {

	/**
	 * new instance
	 *
	 * @param drataNo used in sales doc
	 * @return new instance
	 */
	public static ProductReturnInvoiceItemPriceDialog newInstance(Product2 drataNo) {
		ProductReturnInvoiceItemPriceDialog dialog = new ProductReturnInvoiceItemPriceDialog();
		dialog.drataNo = drataNo;
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getPriceText() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// INVISIBLE hides the warning view but keeps its space in the layout. The null check skips
		// this step when the base dismissed the dialog.
		if (rootView != null) {
			rootView.findViewById(R.id.warningText).setVisibility(View.INVISIBLE);
		}
		return rootView;
	}
}
