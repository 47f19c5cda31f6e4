/*
 * Price dialog variant with a blank header price line and no margin rows, because it keeps the
 * base default. The warning view stays in the layout but is hidden. newInstance sets only the
 * product.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;

public class ProductPelriVoRequestItemPricesDialog extends ProductItemPricesDialog {

	/**
	 * new instance
	 *
	 * @param drataNo used in sales doc
	 * @return new instance
	 */
	public static ProductPelriVoRequestItemPricesDialog newInstance(Product2 drataNo) {
		ProductPelriVoRequestItemPricesDialog dialog = new ProductPelriVoRequestItemPricesDialog();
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
		// The base returns null when no product was set, so the check avoids looking up a view
		// that does not exist.
		if (rootView != null) {
			rootView.findViewById(R.id.warningText).setVisibility(View.INVISIBLE);
		}
		return rootView;
	}
}
