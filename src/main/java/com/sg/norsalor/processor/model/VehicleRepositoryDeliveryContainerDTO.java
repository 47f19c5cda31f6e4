/*
 * Holds one container's data without conversion logic. It mirrors
 * VehicleRepositoryDeliveryContainer's fields, but uses primitive long ids, so an id that was
 * never set reads as 0 instead of null.
 */
package com.sg.norsalor.processor.model;

public class VehicleRepositoryDeliveryContainerDTO {
	private long containerId;
	private long unitId;
	private long mainBrokerId;
	/**
	 * Delivered amount as opposed to the total in totalQuantity; both are plain doubles that start
	 * at 0.0.
	 */
	private double deliveryQuantity;
	private double totalQuantity;

	public long getContainerId() {
		return containerId;
	}

	public double getDeliveryQuantity() {
		return deliveryQuantity;
	}

	public long getMainBrokerId() {
		return mainBrokerId;
	}

	public double getTotalQuantity() {
		return totalQuantity;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setContainerId(long containerId) {
		this.containerId = containerId;
	}

	public void setDeliveryQuantity(double deliveryQuantity) {
		this.deliveryQuantity = deliveryQuantity;
	}

	public void setMainBrokerId(long mainBrokerId) {
		this.mainBrokerId = mainBrokerId;
	}

	public void setTotalQuantity(double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}
}
