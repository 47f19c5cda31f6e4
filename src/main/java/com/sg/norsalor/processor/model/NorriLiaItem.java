/*
 * Maps an OrderItem2 to flat ids and a quantity string and back. The detail goes to
 * TrackingFactorCollection and the product to ProductGroup, so each nested model does its own
 * conversion.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.OrderItem2;
import app.model2.Product2;

public class NorriLiaItem implements ModelConvertor<OrderItem2> {
	private Long id;
	private ProductGroup productGroup;
	private Long productId;
	/**
	 * Taken from the order item's label and kept as text.
	 */
	private String quantity;
	private TrackingFactorCollection trackingFactorCollection;
	private Long unitId;

	public Long getId() {
		return id;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public Long getProductId() {
		return productId;
	}

	public String getQuantity() {
		return quantity;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	@Override
	public void fromData(OrderItem2 orderItem) {
		this.quantity = orderItem.getLabel();
		this.id = orderItem.getCode();
		// Without a delivery option, productId keeps its previous value; with one, the option's
		// amount becomes the product id.
		if (orderItem.getDeliveryOption() != null) {
			this.productId = orderItem.getDeliveryOption().getAmount();
		}
		// priceInfo is read without a null check, so every incoming item needs one.
		this.unitId = orderItem.getPriceInfo().getSecondaryId();
		if (orderItem.getDetail() != null) {
			// An existing collection is filled in place instead of replaced, so one shared through
			// the setter is changed too; the same holds for productGroup below.
			if (trackingFactorCollection == null) {
				trackingFactorCollection = new TrackingFactorCollection();
			}
			trackingFactorCollection.fromData(orderItem.getDetail());
		}
		if (orderItem.getProduct() != null) {
			if (productGroup == null) {
				productGroup = new ProductGroup();
			}
			productGroup.fromData(orderItem.getProduct());
		}
	}

	@Override
	public OrderItem2 toData() {
		OrderItem2 data = new OrderItem2();
		data.setCode(id);
		if (productId != null) {
			Product2 product = new Product2();
			product.setAmount(productId);
			data.setDeliveryOption(product);
		}
		data.setLabel(quantity);
		if (trackingFactorCollection != null) {
			data.setDetail(trackingFactorCollection.toData());
		}
		// A MeasurementRecord is always attached, even when unitId is null, whereas delivery
		// option, detail and product are only set when their source is present.
		MeasurementRecord mr = new MeasurementRecord();
		mr.setSecondaryId(unitId);
		data.setPriceInfo(mr);
		if (productGroup != null) {
			data.setProduct(productGroup.toData());
		}
		return data;
	}
}
