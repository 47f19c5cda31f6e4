package com.sg.norsalor.processor.model;

import app.model2.ContractItem;

/**
 * One value a server-side report parameter can take (id, title shown, code sent back).
 */
public class ReportParameterLookup implements java.io.Serializable {

	private Long id;
	private String title;
	private String code;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ContractItem toData() {
		ContractItem data = new ContractItem();
		data.setId(id);
		data.setTitle(title);
		data.setCode(code);
		return data;
	}
}
