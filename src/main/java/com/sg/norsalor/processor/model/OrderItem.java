/*
 * Adds order-specific data to ProductDrataNoItem: attached policy results, a product name, a
 * recommended flag, an exit-policy reference and a manual tracking-factor setting. fromData runs
 * the parent's conversion, rebuilds the policy results from the source item's attachments, loads a
 * TrackingFactorCollection from the item detail when one exists, and copies the remaining values.
 * toData reverses this on the record the parent builds. Both directions treat the source or result
 * as an OrderItemData.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.OrderItemData;
import app.model2.DrataNoItem;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class OrderItem extends ProductDrataNoItem {

	/**
	 * Null on a new item, and toData sends null as an empty list; fromData rebuilds it each time.
	 */
	private List<OrderSalesPolicyResult> policyResults;
	@Nullable
	private String productName;
	private boolean isRecommended;
	private Long exitPolicyRef;
	private Boolean canSetTrackingFactorManually;

	public OrderItem() {
		super();
	}

	public Boolean getCanSetTrackingFactorManually() {
		return canSetTrackingFactorManually;
	}

	public Long getExitPolicyRef() {
		return exitPolicyRef;
	}

	public List<OrderSalesPolicyResult> getPolicyResults() {
		return policyResults;
	}

	@Nullable
	public String getProductName() {
		return productName;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	@Override
	public DrataNoItem newDrataNoItemDataObj() {
		return new OrderItemData();
	}

	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new OrderSalesPolicyResult();
	}

	public void setCanSetTrackingFactorManually(
			final Boolean canSetTrackingFactorManually) {
		this.canSetTrackingFactorManually = canSetTrackingFactorManually;
	}

	public void setExitPolicyRef(final Long exitPolicyRef) {
		this.exitPolicyRef = exitPolicyRef;
	}

	public void setPolicyResults(
			final List<OrderSalesPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	public void setProductName(@Nullable final String productName) {
		this.productName = productName;
	}

	public void setRecommended(final boolean isRecommended) {
		this.isRecommended = isRecommended;
	}

	@Override
	public void fromData(final DrataNoItem src) {
		super.fromData(src);
		// A fresh list replaces any earlier results, and absent attachments leave it empty.
		this.policyResults = new ArrayList<OrderSalesPolicyResult>();
		final List<AbstractDocument> attachments = src.getPolicyResults();
		if (attachments != null) {
			for (final AbstractDocument attachedPolicyResult : attachments) {
				final DrataNoPolicyResult policyResult = this.newDrataNoPolicyResultObj();
				policyResult.fromData(attachedPolicyResult);
				this.policyResults.add((OrderSalesPolicyResult) policyResult);
			}
		}
		if (src instanceof OrderItemData) {
			final OrderItemData itemData = (OrderItemData) src;
			// The tracking factors come from the detail's own nested detail and are set only when
			// the item has a detail.
			if (itemData.getDetail() != null) {
				final TrackingFactorCollection trackingFactorCollection = new TrackingFactorCollection();
				trackingFactorCollection.fromData(itemData.getDetail()
						.getDetail());
				this.setTrackingFactorCollection(trackingFactorCollection);
			}
		}
		// src must be an OrderItemData here; any other DrataNoItem makes this cast throw
		// ClassCastException.
		final OrderItemData itemData = (OrderItemData) src;
		// The recommended flag rides on the returned flag, and exitPolicyRef on the third quantity
		// slot, which toData writes back through setQuantity.
		this.setRecommended(itemData.isReturned());
		this.exitPolicyRef = itemData.getQuantity3();
		this.canSetTrackingFactorManually = itemData.getApproved();
		this.productName = src.getProductName();
	}

	@Override
	public DrataNoItem toData() {
		final DrataNoItem result = super.toData();
		final List<AbstractDocument> attachedPolicyResults = new ArrayList<AbstractDocument>();
		if (this.policyResults != null) {
			for (final DrataNoPolicyResult policyResult : this.policyResults) {
				attachedPolicyResults.add(policyResult.toData());
			}
		}
		result.setPolicyResults(attachedPolicyResults);
		// Relies on the parent building result through newDrataNoItemDataObj, which returns
		// OrderItemData.
		final OrderItemData itemData = (OrderItemData) result;
		itemData.setReturned(this.isRecommended);
		itemData.setQuantity(this.exitPolicyRef);
		itemData.setApproved(this.canSetTrackingFactorManually);
		result.setProductName(this.productName);
		return result;
	}

}
