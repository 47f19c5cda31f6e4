/*
 * Maps a LinkedPair to a product id, a unit id and a list of QuotaItem entries and back, with each
 * FormLink converted by its own QuotaItem.
 */
package com.sg.norsalor.processor.model;

import app.model2.FormLink;
import app.model2.LinkedPair;
import app.model2.MeasurementRecord;
import app.model2.Product2;

import java.util.ArrayList;
import java.util.List;

public class ProductQuota implements ModelConvertor<LinkedPair> {

	private Long productId;
	private Long productUnitId;
	private List<QuotaItem> quota;

	public Long getProductId() {
		return productId;
	}

	public Long getProductUnitId() {
		return productUnitId;
	}

	public List<QuotaItem> getQuota() {
		return quota;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setProductUnitId(Long productUnitId) {
		this.productUnitId = productUnitId;
	}

	public void setQuota(List<QuotaItem> quota) {
		this.quota = quota;
	}

	@Override
	public void fromData(LinkedPair linkedPair) {
		// First and second are read without null checks, so a LinkedPair needs both.
		this.productId = linkedPair.getFirst().getAmount();
		this.productUnitId = linkedPair.getSecond().getSecondaryId();
		// A null or empty item list leaves quota as it was, so a reused instance keeps its earlier
		// items.
		if (linkedPair.getItems() != null && linkedPair.getItems().size() > 0) {
			this.quota = new ArrayList<QuotaItem>();
			for (FormLink link : linkedPair.getItems()) {
				QuotaItem item = new QuotaItem();
				item.fromData(link);
				this.quota.add(item);
			}
		}
	}

	@Override
	public LinkedPair toData() {
		LinkedPair data = new LinkedPair();
		Product2 product = new Product2();
		product.setAmount(productId);
		data.setFirst(product);
		MeasurementRecord record = new MeasurementRecord();
		record.setSecondaryId(productUnitId);
		data.setSecond(record);
		// Items are only set on the outgoing LinkedPair when quota holds at least one entry, so an
		// empty list sends nothing.
		if (quota != null && quota.size() > 0) {
			List<FormLink> items = new ArrayList<FormLink>();
			for (QuotaItem item : quota) {
				items.add(item.toData());
			}
			data.setItems(items);
		}
		return data;
	}
}
