/*
 * Converts one free-product result line to and from an OrderLine: product id, quantity, unit id, a
 * TrackingFactorCollection, the user-change flag, replaceable products and an original free
 * product id. The product id travels in Product2's amount field and the unit id in the details
 * record's secondary id. totalAmount is only a property here and is never read from or written to
 * the OrderLine. The original free product id is kept in the line's note.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.OrderLine;
import app.model2.Product2;
import app.model2.SelectableItem2;

import java.util.ArrayList;
import java.util.List;

public class DrataNoFreeProductResultItem implements ModelConvertor<OrderLine> {

	private boolean changedByUser;
	private String originalFreeProductId;
	private Long productId;
	private Double quantity;
	private List<DrataNoFreeProductListPolicyMember> replacableProducts;
	private String totalAmount;
	private TrackingFactorCollection trackingFactorCollection;
	private Long unitId; 

	public String getOriginalFreeProductId() {
		return originalFreeProductId;
	}

	/**
	 * @return the productId
	 */
	public Long getProductId() {
		return productId;
	}

	/**
	 * @return the quantity
	 */
	public Double getQuantity() {
		return quantity;
	}

	/**
	 * @return the replacableProducts
	 */
	public List<DrataNoFreeProductListPolicyMember> getReplaceableProducts() {
		return replacableProducts;
	}

	/**
	 * @return the totalAmount
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * @return the trackingFactorCollection
	 */
	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	/**
	 * @return the unitId
	 */
	public Long getUnitId() {
		return unitId;
	}

	/**
	 * @return the changedByUser
	 */
	public boolean isChangedByUser() {
		return changedByUser;
	}

	/**
	 * @param changedByUser the changedByUser to set
	 */
	public void setChangedByUser(boolean changedByUser) {
		this.changedByUser = changedByUser;
	}

	/**
	 * @param originalFreeProductId the originalFreeProductId to set
	 */
	public void setOriginalFreeProductId(String originalFreeProductId) {
		this.originalFreeProductId = originalFreeProductId;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(Long productId) {
		this.productId = productId;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	/**
	 * @param replacableProducts the replacableProducts to set
	 */
	public void setReplaceableProducts(List<DrataNoFreeProductListPolicyMember> replacableProducts) {
		this.replacableProducts = replacableProducts;
	}

	/**
	 * @param totalAmount the totalAmount to set
	 */
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}


	/**
	 * @param trackingFactorCollection the trackingFactorCollection to set
	 */
	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	/**
	 * @param unitId the unitId to set
	 */
	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(OrderLine data) {
		// The line must have a product and details; if either is null, a NullPointerException is
		// thrown.
		setProductId(data.getProduct().getAmount());
		setQuantity(data.getAmount());
		setUnitId(data.getDetails().getSecondaryId());

		if (data.getUnit() != null) {
			TrackingFactorCollection coll = new TrackingFactorCollection();
			coll.fromData(data.getUnit().getDetail());
			setTrackingFactorCollection(coll);
		}
		
		// If the line has a status, it replaces any collection built from the unit, so status wins
		// when both are present; toData writes only to status, so a collection read from the unit
		// comes back as status.
		if (data.getStatus() != null) {
			TrackingFactorCollection coll = new TrackingFactorCollection();
			coll.fromData(data.getStatus());
			setTrackingFactorCollection(coll);
		}

		// The line's selected flag is what records whether the user changed it.
		setChangedByUser(data.isSelected());
		
		// A null entry list leaves replacableProducts unchanged instead of clearing it.
		if (data.getEntries() != null) {
			List<DrataNoFreeProductListPolicyMember> replacableProducts = new ArrayList<DrataNoFreeProductListPolicyMember>();
			for (SelectableItem2 replaceableProduct : data.getEntries()) {
				DrataNoFreeProductListPolicyMember replacableProductObj = new DrataNoFreeProductListPolicyMember();
				replacableProductObj.fromData(replaceableProduct);
				replacableProducts.add(replacableProductObj);
			}

			setReplaceableProducts(replacableProducts);
		}
		
		// For example, note "17" keeps "17", while a null or empty note with product amount 42
		// gives "42"; a null product amount in that branch throws NullPointerException.
		if (data.getNote() != null && !data.getNote().isEmpty()) {
			setOriginalFreeProductId(data.getNote());
		} else {
			setOriginalFreeProductId(data.getProduct().getAmount().toString());
		}
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public OrderLine toData() {
		OrderLine res = new OrderLine();
		Product2 productObj = new Product2();
		productObj.setAmount(productId);
		res.setProduct(productObj);
		res.setAmount(quantity);
		
		MeasurementRecord unitObj = new MeasurementRecord();
		unitObj.setSecondaryId(unitId);
		res.setDetails(unitObj);
		
		// With no collection, the line's status is left unset.
		if (trackingFactorCollection != null) {
			res.setStatus(trackingFactorCollection.toData());
		}
		
		if (replacableProducts != null) {
			List<SelectableItem2> entries = new ArrayList<SelectableItem2>();
			for (DrataNoFreeProductListPolicyMember replacableProduct : replacableProducts) {
				entries.add(replacableProduct.toData());
			}
			
			res.setEntries(entries);
		}
		
		res.setSelected(changedByUser);
		// Writing the id back into the note means the fallback in fromData is used only when no
		// original id was ever set.
		res.setNote(getOriginalFreeProductId());
		
		return res;
	}
}
