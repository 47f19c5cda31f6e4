/*
 * Carries the result of sending a delivery and converts in one direction only. toData puts the
 * delivery id in the key's primary id, the error message in its code and the status in its
 * sequence. fromData does nothing.
 */
package com.sg.norsalor.processor.model;

import java.io.Serializable;

import app.vehiclerepository.VehicleRepositoryKey;

public class VehicleRepositorySendDeliveryResult implements Serializable, ModelConvertor<VehicleRepositoryKey> {
	private static final long serialVersionUID = 1L;
	private Long deliveryId;
	private String errorMessage;
	/**
	 * A primitive int, so a status that was never set is sent as sequence 0.
	 */
	private int status;

	public Long getDeliveryId() {
		return deliveryId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatus() {
		return status;
	}

	public void setDeliveryId(Long deliveryId) {
		this.deliveryId = deliveryId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void fromData(VehicleRepositoryKey data) {
	}

	@Override
	public VehicleRepositoryKey toData() {
		VehicleRepositoryKey data = new VehicleRepositoryKey();
		data.setPrimaryId(deliveryId);
		data.setCode(errorMessage);
		data.setSequence(status);
		return data;
	}
}
