/*
 * Order-item variant of the price dialog: the header shows the product description, margin rows
 * are enabled, and a caller-supplied text fills the warning view. newInstance sets both fields
 * before the dialog is shown. onCreateView writes the text into the view that the base class
 * built.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

public class ProductOrderItemPricesDialog extends ProductItemPricesDialog {

	private String text;

	/**
	 * new instance
	 *
	 * @param drataNo used in sales doc
	 * @param text     text
	 * @return new instance
	 */
	public static ProductOrderItemPricesDialog newInstance(Product2 drataNo, String text) {
		ProductOrderItemPricesDialog dialog = new ProductOrderItemPricesDialog();
		dialog.drataNo = drataNo;
		dialog.text = text;
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getPriceText() {
		return drataNo.getDescription();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isProfitMarginEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The warning view exists only after the base class has inflated the layout, so super must
		// run first.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		DmTextView warningView = rootView.findViewById(R.id.warningText);
		warningView.setText(text);
		return rootView;
	}
}
