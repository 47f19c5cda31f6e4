/*
 * Turns a list of Price models into PricingRecord entries for one product, stamping productRef on
 * each record as its stock id.
 */
package com.sg.norsalor.processor.model;

import app.model2.PricingRecord;

import java.util.ArrayList;
import java.util.List;

public class ProductPrice implements ModelConvertor<List<PricingRecord>> {

	private Long productRef;
	/**
	 * Starts empty, so toData on a fresh instance returns an empty list. It must not be set to
	 * null, because toData iterates it directly.
	 */
	private List<Price> prices = new ArrayList<Price>();

	@Override
	public void fromData(List<PricingRecord> data) {
	}

	public List<Price> getPrices() {
		return prices;
	}

	public Long getProductRef() {
		return productRef;
	}

	public void setPrices(List<Price> prices) {
		this.prices = prices;
	}

	public void setProductRef(Long productRef) {
		this.productRef = productRef;
	}

	@Override
	public List<PricingRecord> toData() {
		List<PricingRecord> list = new ArrayList<PricingRecord>();
		for (Price price : prices) {
			PricingRecord record = price.toData();
			record.setStockId(productRef);
			list.add(record);
		}
		return list;
	}
}
