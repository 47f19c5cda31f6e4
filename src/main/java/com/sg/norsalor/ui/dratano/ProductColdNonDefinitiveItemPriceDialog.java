package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import model.SalesDocItem;

import app.order.cache.OrderPolicyCache;

import app.ui.vehicle.VehicleQuantityFormatter;

import java.util.List;

/**
 * Price dialog whose price text is built from the related items and pricing params, with profit
 * margin rows on.
 */
public class ProductColdNonDefinitiveItemPriceDialog extends ProductItemPricesDialog {

    private List<? extends SalesDocItem> items;
    private OrderPolicyCache pricingParams;

    /**
     * new instance
     *
     * @param drataNo used in sales doc
     * @param items relation item info
     * @param pricingParams params to compute sales doc item price (like unit)
     * @return new instance
     */
    public static ProductColdNonDefinitiveItemPriceDialog newInstance(Product2 drataNo, List<? extends SalesDocItem> items, OrderPolicyCache pricingParams) {
        ProductColdNonDefinitiveItemPriceDialog dialog = new ProductColdNonDefinitiveItemPriceDialog();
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
        // The first false is the only flag that differs from the invoice dialog, which passes
        // true.
        return VehicleQuantityFormatter.getQuantityText(drataNo, items, pricingParams, false, false);
    }


    @Override
    protected boolean isProfitMarginEnabled() {
        return true;
    }
}
