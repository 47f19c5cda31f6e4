/*
 * Carries the product unit that one quick document row points at, together with the survey answer
 * id, related ids, an optional discount and a planned flag.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Identifiable;
import app.model2.ProductUnit;

import java.util.List;

public class QuickDocTarget implements Identifiable {

	private static final long serialVersionUID = 664761175580133986L;
	private Long id;
	private ProductUnit document;
	/**
	 * The helper's build methods never set the discount, so it stays null unless set elsewhere.
	 */
	private Double discount;
	private boolean planned;
	private List<Long> ids;
	
	
	/**
	 * The Identifiable first id is the answer id; the second id is always null.
	 */
	@Override
	public Long getFirstId() {
		return id;
	}

	@Override
	public Long getSecondId() {
		return null;
	}


	public List<Long> getIds() {
		return ids;
	}
	public void setId(Long id) {
		this.id = id;
	}


	public Long getId() {
		return id;
	}


	public ProductUnit getDocument() {
		return document;
	}


	public Double getDiscount() {
		return discount;
	}


	public boolean isPlanned() {
		return planned;
	}


	public void setPlanned(boolean planned) {
		this.planned = planned;
	}


	public void setDocument(ProductUnit document) {
		this.document = document;
	}


	public void setDiscount(Double discount) {
		this.discount = discount;
	}


	public void setIds(List<Long> ids) {
		this.ids = ids;
	}
	
}
