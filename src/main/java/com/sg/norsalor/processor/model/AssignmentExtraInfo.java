package com.sg.norsalor.processor.model;

import app.model2.CountItem;

/**
 * One extra info line of a distribution assignment: its server key and description (stored as the
 * CountItem's total and name, as DistributionAssignmentDaoImpl keeps them).
 */
public class AssignmentExtraInfo implements ModelConvertor<CountItem> {

	private Long id;
	private String description;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void fromData(CountItem data) {
		id = data.getTotal();
		description = data.getName();
	}

	@Override
	public CountItem toData() {
		CountItem data = new CountItem();
		if (id != null)
			data.setTotal(id);
		data.setName(description);
		return data;
	}
}
