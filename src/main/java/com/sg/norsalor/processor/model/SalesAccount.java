package com.sg.norsalor.processor.model;

import app.model2.Suggestion;

/**
 * A customer's sales account as the server sends it: its server id, name and number, stored as a
 * Suggestion (a TBL_DM_SALES_ACCOUNT row).
 */
public class SalesAccount implements ModelConvertor<Suggestion> {
	private Long id;
	private String name;
	private String number;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }

	@Override
	public void fromData(Suggestion data) {
		id = data.getSrvPk();
		name = data.getName();
		number = data.getNumber();
	}

	@Override
	public Suggestion toData() {
		Suggestion data = new Suggestion();
		data.setSrvPk(id);
		data.setSecondaryId(id); // the DAOs look a stored sales account up by its server key under this name
		data.setName(name);
		data.setNumber(number);
		return data;
	}
}
