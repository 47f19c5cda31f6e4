/*
 * Converts a distribution product between this model and its app.model2 counterpart, and leaves
 * the choice of concrete data object to subclasses through newDistributionProductDataObj. fromData
 * wraps each rating from the data in a ProductAmount, and toData turns each ProductAmount back
 * into a rating.
 */
package com.sg.norsalor.processor.model;

import app.model2.Product2;
import app.model2.Rating;

import java.util.ArrayList;
import java.util.List;

public abstract class DistributionProduct implements ModelConvertor<app.model2.DistributionProduct> {
	private List<ProductAmount> productAmounts;
	private Long productId;
	private TrackingFactorCollection trackingFactorCollection;


	public List<ProductAmount> getProductAmounts() {
		return productAmounts;
	}

	public Long getProductId() {
		return productId;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public void setProductAmounts(List<ProductAmount> productAmounts) {
		this.productAmounts = productAmounts;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}
	
	@Override
	public void fromData(app.model2.DistributionProduct dataObj) {
		// The product id travels in the Product2 amount field, and toData writes it back the same
		// way.
		productId = dataObj.getProduct().getAmount();
		// A fresh list is built on each call, so a null amounts list on the data side gives an
		// empty list rather than null.
		productAmounts = new ArrayList<>();
		List<Rating> data = dataObj.getAmounts();
		if (data != null) {
			for (Rating rating : data) {
				ProductAmount productAmount = new ProductAmount();
				productAmount.fromData(rating);
				productAmounts.add(productAmount);
			}
		}
		if (dataObj.getTrackingFactors() != null) {
			trackingFactorCollection.fromData(dataObj.getTrackingFactors());
		}
	}

	@Override
	public app.model2.DistributionProduct toData() {
		app.model2.DistributionProduct dataObj = newDistributionProductDataObj();
		Product2 product = new Product2();
		product.setAmount(productId);
		dataObj.setProduct(product);
		List<Rating> amounts = new ArrayList<>();
		// productAmounts must be non-null here; fromData or the setter sets it.
		for (ProductAmount productAmount : productAmounts) {
			amounts.add(productAmount.toData());
		}
		if (trackingFactorCollection != null) {
			dataObj.setTrackingFactors(trackingFactorCollection.toData());	
		}
		dataObj.setAmounts(amounts);
		return dataObj;
	}

	public abstract app.model2.DistributionProduct newDistributionProductDataObj();

}
