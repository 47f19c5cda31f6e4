/*
 * Maps a form item to a field definition with an id, a title, a numeric type and a mandatory flag.
 * The type is stored as a FIELD_TYPE named entry whose sort key is the number as text.
 */
package com.sg.norsalor.processor.model;

import app.model2.FormItem;
import app.model2.NamedEntry;

public class ExtraField implements ModelConvertor<FormItem> {
	private Long id;
	private String title;
	private Long type;
	private boolean mandatory;

	public ExtraField() {
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Long getType() {
		return type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public ExtraField(Long id, String title, Long type, boolean mandatory) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.mandatory = mandatory;
	}

	@Override
	public void fromData(FormItem dataObj) {
		id = dataObj.getServerPk();
		title = dataObj.getTitle();
		mandatory = dataObj.getMandatory();
		if (dataObj.getType() != null) {
			// The sort key is parsed as a number, so "3" becomes 3L. A non-numeric key throws
			// NumberFormatException, and a null type entry leaves type unchanged.
			type = Long.valueOf(dataObj.getType().getSortKey());
		}
	}

	@Override
	public FormItem toData() {
		FormItem formItem = new FormItem();
		formItem.setServerPk(id);
		formItem.setTitle(title);
		formItem.setMandatory(mandatory);
		NamedEntry namedEntry = new NamedEntry();
		namedEntry.setCode("FIELD_TYPE");
		// type must be set before toData, because it is converted with toString.
		namedEntry.setSortKey(type.toString());
		formItem.setType(namedEntry);
		return formItem;
	}
}
