/*
 * Holds data without conversion logic, putting a product's id and tracking factors together with
 * one amount's unit, broker and quantities in a single flat record. Unlike the Double quantities
 * in VehicleRepositoryDeliveryProductAmount, the quantities here are Strings, and this class
 * neither parses nor formats them.
 */
package com.sg.norsalor.processor.model;

public class VehicleRepositoryDeliveryProductDTO {
	private Long productId;
	private TrackingFactorCollection trackingFactorCollection;
	private Long unitId;
	private Long mainBrokerId;
	/**
	 * All three quantity strings start null and are stored exactly as given.
	 */
	private String healthyQuantity;
	private String wasteQuantity;
	private String healthyDeliveryQuantity;

	public String getHealthyDeliveryQuantity() {
		return healthyDeliveryQuantity;
	}

	public String getHealthyQuantity() {
		return healthyQuantity;
	}

	public Long getMainBrokerId() {
		return mainBrokerId;
	}

	public Long getProductId() {
		return productId;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public Long getUnitId() {
		return unitId;
	}

	public String getWasteQuantity() {
		return wasteQuantity;
	}

	public void setHealthyDeliveryQuantity(String healthyDeliveryQuantity) {
		this.healthyDeliveryQuantity = healthyDeliveryQuantity;
	}

	public void setHealthyQuantity(String healthyQuantity) {
		this.healthyQuantity = healthyQuantity;
	}

	public void setMainBrokerId(Long mainBrokerId) {
		this.mainBrokerId = mainBrokerId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public void setWasteQuantity(String wasteQuantity) {
		this.wasteQuantity = wasteQuantity;
	}
}
