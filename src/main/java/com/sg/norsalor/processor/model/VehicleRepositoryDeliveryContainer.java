/*
 * Converts a delivery container to and from a Score; VehicleRepositoryDelivery builds one for each
 * agreement line. toData copies the fields straight across. fromData also makes two service
 * lookups: it turns the owner id into the id of the default measurement unit, and the parent id
 * into a broker's primary key.
 */
package com.sg.norsalor.processor.model;

import app.model2.Score;

import com.sg.norsalor.business.exception.BusinessException;

import app.sales.ServiceLocator;

/**
 * Maps one delivery container to and from a Score.
 */
public class VehicleRepositoryDeliveryContainer implements ModelConvertor<Score> {
	private Long containerId;
	private Long unitId;
	private Long mainBrokerId;
	private double deliveryQuantity;
	private double totalQuantity;

	public Long getContainerId() {
		return containerId;
	}

	public double getDeliveryQuantity() {
		return deliveryQuantity;
	}

	public Long getMainBrokerId() {
		return mainBrokerId;
	}

	public double getTotalQuantity() {
		return totalQuantity;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setContainerId(Long containerId) {
		this.containerId = containerId;
	}

	public void setDeliveryQuantity(double deliveryQuantity) {
		this.deliveryQuantity = deliveryQuantity;
	}

	public void setMainBrokerId(Long mainBrokerId) {
		this.mainBrokerId = mainBrokerId;
	}

	public void setTotalQuantity(double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	@Override
	public void fromData(Score data) {
		containerId = data.getTicketId();
		// Both lookups share one try block. If the unit lookup throws BusinessException, the
		// broker lookup is skipped and both ids keep their previous values.
		try {
			unitId = ServiceLocator.getUnitService().getDefaultMeasurementUnit(
							data.getOwnerId()).getId();
			mainBrokerId = ServiceLocator.getBrokerService().findBroker(data.getParentId())
							.getSrvPk();
		} catch (BusinessException e) {
		}
		totalQuantity = data.getWeight();
		// The value read from the raw score goes back out through setScore in toData.
		deliveryQuantity = data.getRawScore();
	}

	@Override
	public Score toData() {
		Score data = new Score();
		data.setTicketId(containerId);
		// The resolved unit id is written as the owner id, so a round trip replaces the original
		// owner id with the unit id. In the same way, the broker key replaces the parent id.
		data.setOwnerId(unitId);
		data.setParentId(mainBrokerId);
		data.setWeight(totalQuantity);
		data.setScore(deliveryQuantity);
		return data;
	}
}
