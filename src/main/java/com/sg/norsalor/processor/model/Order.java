/*
 * Models a sales order on top of ProductDrataNo, adding order items, policy results, plant, store,
 * distribution shift, delivery date and an optional alternative visitor. After the parent's
 * fromData, fromData rebuilds the item and policy-result lists from the SalesDocument and copies
 * ids out of its optional references. toData takes the record the parent builds and fills the same
 * parts back in, wrapping each id in a fresh reference object. The factory methods supply the
 * OrderData, OrderItem and OrderSalesPolicyResult types that these conversions cast to.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.CodeRef;
import app.model2.DistributionShiftData;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.OrderData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order extends ProductDrataNo {

	/**
	 * Starts empty and is replaced by fromData; toData iterates it without a null check.
	 */
	private List<OrderItem> items;
	/**
	 * Null until fromData or setPolicyResults sets it; toData treats null as an empty attachment
	 * list.
	 */
	private List<OrderSalesPolicyResult> policyResults;
	private Long plantId;
	private Long storeId;
	private Long distributionShiftId;
	private Date deliveryDate;
	/**
	 * When null, toData attaches no reason reference.
	 */
	@Nullable
	private Long alternativeVisitor;

	public Order() {
		items = new ArrayList<OrderItem>();
	}

	@Nullable
	public Long getAlternativeVisitor() {
		return alternativeVisitor;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public Long getDistributionShiftId() {
		return distributionShiftId;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public Long getPlantId() {
		return plantId;
	}

	public List<OrderSalesPolicyResult> getPolicyResults() {
		return policyResults;
	}

	public Long getStoreId() {
		return storeId;
	}

	@Override
	public SalesDocument newDrataNoDataObj() {
		return new OrderData();
	}

	@Override
	public ProductDrataNoItem newDrataNoItemObj() {
		return new OrderItem();
	}

	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new OrderSalesPolicyResult();
	}

	public void setAlternativeVisitor(@Nullable final Long alternativeVisitor) {
		this.alternativeVisitor = alternativeVisitor;
	}

	public void setDeliveryDate(final Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDistributionShiftId(final Long distributionShiftId) {
		this.distributionShiftId = distributionShiftId;
	}

	public void setItems(final List<OrderItem> items) {
		this.items = items;
	}

	public void setPlantId(final Long plantId) {
		this.plantId = plantId;
	}

	public void setPolicyResults(final List<OrderSalesPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	public void setStoreId(final Long storeId) {
		this.storeId = storeId;
	}

	@Override
	public void fromData(final SalesDocument src) {
		super.fromData(src);
		// New lists replace the old ones, so calling fromData twice does not pile up items or
		// policy results.
		this.items = new ArrayList<OrderItem>();
		for (final DrataNoItem servItem : src.getDrataNoItems()) {
			final ProductDrataNoItem item = this.newDrataNoItemObj();
			item.fromData(servItem);
			// The cast holds because newDrataNoItemObj always returns an OrderItem.
			this.items.add((OrderItem) item);
		}
		this.policyResults = new ArrayList<OrderSalesPolicyResult>();
		// When there are no attachments, the policy-result list is left empty rather than null.
		final List<AbstractDocument> attachments = src.getAttachments();
		if (attachments != null) {
			for (final AbstractDocument attachedPolicyResult : attachments) {
				final DrataNoPolicyResult policyResult = this.newDrataNoPolicyResultObj();
				policyResult.fromData(attachedPolicyResult);
				this.policyResults.add((OrderSalesPolicyResult) policyResult);
			}
		}
		// The source must be an OrderData; any other SalesDocument makes this cast throw
		// ClassCastException.
		final OrderData orderData = (OrderData) src;
		// Each optional reference is copied only when present; when it is absent, the matching
		// field keeps its current value.
		if (orderData.getCustomer3() != null) {
			this.plantId = orderData.getCustomer3().getParentId();
		}
		if (orderData.getStatus3() != null) {
			this.storeId = orderData.getStatus3().getServerPk();
		}
		if (orderData.getStore() != null) {
			this.distributionShiftId = orderData.getStore().getId();
		}
		// The order's date is taken as the delivery date.
		this.deliveryDate = orderData.getDate();
		if (orderData.getReason() != null) {
			this.alternativeVisitor = orderData.getReason().getParentId();
		}
	}

	@Override
	public SalesDocument toData() {
		// Safe to cast only because newDrataNoDataObj returns OrderData, assuming the parent
		// builds its result through it.
		final OrderData result = (OrderData) super.toData();
		final List<DrataNoItem> itemDataList = new ArrayList<DrataNoItem>();
		for (final ProductDrataNoItem item : this.items) {
			itemDataList.add(item.toData());
		}
		result.setDrataNoItems(itemDataList);
		// Attachments are always set, and are empty when policyResults is null.
		final List<AbstractDocument> attachedPolicyResults = new ArrayList<AbstractDocument>();
		if (this.policyResults != null) {
			for (final DrataNoPolicyResult policyResult : this.policyResults) {
				attachedPolicyResults.add(policyResult.toData());
			}
		}
		result.setAttachments(attachedPolicyResults);
		// Each id is wrapped in a new reference object only when non-null, so plantId 7 becomes a
		// Document4 with parent id 7, set as the customer.
		if (this.plantId != null) {
			final Document4 customer = new Document4();
			customer.setParentId(this.plantId);
			result.setCustomer(customer);
		}
		if (this.storeId != null) {
			final FormSection status = new FormSection();
			status.setServerPk(this.storeId);
			result.setStatus(status);
		}
		if (this.distributionShiftId != null) {
			final DistributionShiftData store = new DistributionShiftData();
			store.setId(this.distributionShiftId);
			result.setStore(store);
		}
		// The delivery date is written even when null.
		result.setDate(this.deliveryDate);
		if (this.alternativeVisitor != null) {
			final CodeRef reason = new CodeRef();
			reason.setParentId(this.alternativeVisitor);
			result.setReason(reason);
		}
		return result;
	}

}
