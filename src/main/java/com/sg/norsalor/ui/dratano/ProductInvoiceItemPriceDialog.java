package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import model.SalesDocItem;

import app.order.cache.OrderPolicyCache;

import app.ui.vehicle.VehicleQuantityFormatter;

import java.util.List;

/**
 * Invoice variant of the item price dialog; profit margin rows are on.
 */
public class ProductInvoiceItemPriceDialog extends ProductItemPricesDialog {

	private List<? extends SalesDocItem> items;
	private OrderPolicyCache pricingParams;

	/**
	 * new instance
	 *
	 * @param drataNo      used in sales doc
	 * @param items         relation item info
	 * @param pricingParams params to compute sales doc item price (like unit)
	 * @return new instance
	 */
	public static ProductInvoiceItemPriceDialog newInstance(Product2 drataNo, List<? extends SalesDocItem> items, OrderPolicyCache pricingParams) {
		ProductInvoiceItemPriceDialog dialog = new ProductInvoiceItemPriceDialog();
		dialog.drataNo = drataNo;
		dialog.items = items;
		dialog.pricingParams = pricingParams;
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getPriceText() {
		// Same as the cold non-definitive dialog except the first flag is true.
		return VehicleQuantityFormatter.getQuantityText(drataNo, items, pricingParams, true, false);
	}


	@Override
	protected boolean isProfitMarginEnabled() {
		return true;
	}
}
