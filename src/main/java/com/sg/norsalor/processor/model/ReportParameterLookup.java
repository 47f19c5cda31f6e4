package com.sg.norsalor.processor.model;

import app.model2.ContractItem;

/**
 * One selectable value of a report parameter as the server sends it: its code and title, stored as
 * a ContractItem (a TBL_DM_REPORT_PARAMETER_LOOKUP row).
 */
public class ReportParameterLookup implements ModelConvertor<ContractItem> {
	private String code;
	private String title;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	@Override
	public void fromData(ContractItem data) {
		code = data.getCode();
		title = data.getTitle();
	}

	@Override
	public ContractItem toData() {
		ContractItem data = new ContractItem();
		data.setCode(code);
		data.setTitle(title);
		return data;
	}
}
