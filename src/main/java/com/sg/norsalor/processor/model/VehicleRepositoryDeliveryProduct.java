/*
 * Converts a product between this bean and a CustomerGroup, and VehicleRepositoryDelivery calls it
 * once for each agreement rate. It hands the optional category to TrackingFactorCollection and
 * each member Commission to its own VehicleRepositoryDeliveryProductAmount. toData reverses each
 * step and asks those helpers for their records.
 */
package com.sg.norsalor.processor.model;

import app.model2.Commission;
import app.model2.Product2;
import app.model2.CustomerGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps one delivered product to and from a CustomerGroup, with per-unit amounts carried as commissions.
 */
public class VehicleRepositoryDeliveryProduct implements ModelConvertor<CustomerGroup> {
	private Long productId;
	private TrackingFactorCollection trackingFactorCollection;
	/**
	 * Starts null, and toData loops over it without a check, so a bean must go through fromData or
	 * this list's setter before toData is called.
	 */
	private List<VehicleRepositoryDeliveryProductAmount> vehicleRepositoryDeliveryProductAmounts;

	public Long getProductId() {
		return productId;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public List<VehicleRepositoryDeliveryProductAmount> getVehicleRepositoryDeliveryProductAmounts() {
		return vehicleRepositoryDeliveryProductAmounts;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	public void setVehicleRepositoryDeliveryProductAmounts(
			List<VehicleRepositoryDeliveryProductAmount> vehicleRepositoryDeliveryProductAmounts) {
		this.vehicleRepositoryDeliveryProductAmounts = vehicleRepositoryDeliveryProductAmounts;
	}

	@Override
	public void fromData(CustomerGroup data) {
		// The product id comes from the sales office's amount field; the sales office is used with
		// no null check, so the group must have one.
		productId = data.getSalesOffice().getAmount();
		// Without a category, trackingFactorCollection keeps its previous value and is not reset.
		if (data.getCategory() != null) {
			trackingFactorCollection = new TrackingFactorCollection();
			trackingFactorCollection.fromData(data.getCategory());
		}
		List<VehicleRepositoryDeliveryProductAmount> listVehicleRepositoryDeliveryProductAmount = new ArrayList<VehicleRepositoryDeliveryProductAmount>();
		// The field points to the new list before it is filled. Each call therefore replaces the
		// amounts, and a group with no members gives an empty list, not null.
		vehicleRepositoryDeliveryProductAmounts = listVehicleRepositoryDeliveryProductAmount;
		List<Commission> commissions = data.getMembers();
		if (commissions != null) {
			for (Commission commission : commissions) {
				VehicleRepositoryDeliveryProductAmount mVehicleRepositoryDeliveryProductAmount = new VehicleRepositoryDeliveryProductAmount();
				mVehicleRepositoryDeliveryProductAmount.fromData(commission);
				listVehicleRepositoryDeliveryProductAmount.add(mVehicleRepositoryDeliveryProductAmount);
			}
		}
	}

	@Override
	public CustomerGroup toData() {
		CustomerGroup data = new CustomerGroup();
		Product2 product2 = new Product2();
		// Goes back into the amount field of a new Product2, matching where fromData read it.
		product2.setAmount(productId);
		data.setSalesOffice(product2);
		ArrayList<Commission> commissions = new ArrayList<Commission>();
		for (VehicleRepositoryDeliveryProductAmount productAmount : vehicleRepositoryDeliveryProductAmounts) {
			commissions.add(productAmount.toData());
		}
		data.setMembers(commissions);
		// The category is only set when one exists, so a group read without a category comes back
		// without one.
		if (trackingFactorCollection != null) {
			data.setCategory(trackingFactorCollection.toData());
		}
		return data;
	}
}
