/*
 * Describes one report parameter and converts it one way into a Contract. toData copies name to
 * title, title to code and the default value to description, and wraps the type and the optional
 * reference as NamedEntry statuses tagged by fixed codes. It also stores the mandatory flag as
 * enabled and turns each lookup value into a ContractItem through that value's own toData.
 * fromData is empty, so nothing is ever read back from a Contract.
 */
package com.sg.norsalor.processor.model;

import app.model2.Contract;
import app.model2.ContractItem;
import app.model2.NamedEntry;

import java.util.ArrayList;
import java.util.List;

public class ReportParameter implements ModelConvertor<Contract> {

	private String defaultValue;

	private boolean isMandatory;

	private String name;

	private Long reference;

	private String title;

	private Long type;

	private List<ReportParameterLookup> values;

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getName() {
		return name;
	}

	public Long getReference() {
		return reference;
	}

	public String getTitle() {
		return title;
	}

	public Long getType() {
		return type;
	}

	public List<ReportParameterLookup> getValues() {
		return values;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReference(Long reference) {
		this.reference = reference;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public void setValues(List<ReportParameterLookup> values) {
		this.values = values;
	}

	@Override
	public void fromData(Contract data) {
	}

	@Override
	public Contract toData() {
		Contract data = new Contract();
		data.setTitle(name);
		data.setCode(title);
		data.setDescription(defaultValue);
		NamedEntry type = new NamedEntry();
		// type must be set before toData is called, since toString on a null Long throws
		// NullPointerException; a type of 3 becomes the sort key "3".
		type.setSortKey(this.type.toString());
		type.setCode("REPORT_PARAMETER_TYPE");
		data.setPrimaryStatus(type);
		// Without a reference the secondary status is left unset rather than given an empty entry.
		if (reference != null) {
			NamedEntry reference = new NamedEntry();
			reference.setSortKey(this.reference.toString());
			reference.setCode("REPORT_PARAMETER_REFERENCE_TYPE");
			data.setSecondaryStatus(reference);
		}
		data.setEnabled(isMandatory);
		List<ContractItem> itemDataList = new ArrayList<ContractItem>();
		// A null values list still yields an empty item list, so the Contract is never given null
		// items.
		if (values != null)
			for (ReportParameterLookup reportParameterLookup : values) {
				itemDataList.add(reportParameterLookup.toData());
			}
		data.setItems(itemDataList);

		return data;
	}
}
