/*
 * Carries the response to a survey instance submission and converts it into a Tag2; only toData
 * does any work. It maps id to the first id, clientId to the second id, status to level and
 * warnings to values, and copies the date as it is.
 */
package com.sg.norsalor.processor.model;

import app.model2.Tag2;

import java.util.Date;
import java.util.List;

public class GarlaToInstanceResponseResult implements ModelConvertor<Tag2> {

	private Long id;

	private String clientId;

	private Date date;

	private int status;

	private List<String> warnings;

	public String getClientId() {
		return clientId;
	}

	public Date getDate() {
		return date;
	}

	public Long getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}

	/**
	 * Reads nothing from data, so the fields come only from the setters.
	 */
	@Override
	public void fromData(Tag2 data) {
	}

	@Override
	public Tag2 toData() {
		Tag2 res = new Tag2();

		res.setFirstId(id);
		res.setSecondId(clientId);
		res.setDate(date);
		res.setLevel(status);
		res.setValues(warnings);
		return res;
	}
}
