/*
 * Settings2 is reused as the carrier, and fromData reads exactly the three fields toData writes,
 * so a response sent through toData and back through fromData keeps its id, status and message.
 */
package com.sg.norsalor.processor.model;

import app.model2.Settings2;

import java.io.Serializable;

/**
 * Carries the result of a cancel request inside a Settings2: label holds the assignment id, city
 * the status and zip the error message.
 */
public class CancelDistributionAssignmentResponse implements Serializable, ModelConvertor<Settings2> {

	/**
	 * A fixed serialVersionUID keeps serialized responses readable after class changes that Java
	 * serialization treats as compatible.
	 */
	private static final long serialVersionUID = 8536946693047909485L;
	
	private String distributionAssignmentId;
	private String errorMessage;
	private String status;
	
	public String getDistributionAssignmentId() {
		return distributionAssignmentId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setDistributionAssignmentId(String distributionAssignmentId) {
		this.distributionAssignmentId = distributionAssignmentId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void fromData(Settings2 data) {

		this.distributionAssignmentId = data.getLabel();
		this.status = data.getCity();
		this.errorMessage = data.getZip();
	}

	@Override
	public Settings2 toData() {
		// Only label, city and zip are set; every other Settings2 field keeps the value its
		// constructor gives it.
		Settings2 address = new Settings2();

		address.setLabel(this.distributionAssignmentId );
		address.setZip(this.errorMessage);
		address.setCity(this.status);

		return address;
	}

}
