/*
 * Carries ascending flags and priority method numbers for orders and invoices, exposed as an
 * Identifiable whose two ids are both returned as null.
 */
package com.sg.norsalor.processor.model;

import app.model2.Identifiable;

public class ProductPriorityResult implements Identifiable {

	/**
	 * Pins the class's identity for Java serialization.
	 */
	private static final long serialVersionUID = 1905701325064198721L;

	/**
	 * The fields have package access, so classes in this package can read and write them without
	 * the accessors.
	 */
	Boolean invoiceIsAscending;

	Integer invoicePriorityMethod;

	Boolean orderIsAscending;

	Integer orderPriorityMethod;

	@Override
	public Long getFirstId() {
		return null;
	}

	public Integer getInvoicePriorityMethod() {
		return invoicePriorityMethod;
	}

	public Integer getOrderPriorityMethod() {
		return orderPriorityMethod;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	/**
	 * Boolean wrappers, so these return null when no value was set.
	 */
	public Boolean isInvoiceIsAscending() {
		return invoiceIsAscending;
	}

	public Boolean isOrderIsAscending() {
		return orderIsAscending;
	}

	public void setInvoiceIsAscending(Boolean invoiceIsAscending) {
		this.invoiceIsAscending = invoiceIsAscending;
	}

	public void setInvoicePriorityMethod(Integer invoicePriorityMethod) {
		this.invoicePriorityMethod = invoicePriorityMethod;
	}

	public void setOrderIsAscending(Boolean orderIsAscending) {
		this.orderIsAscending = orderIsAscending;
	}

	public void setOrderPriorityMethod(Integer orderPriorityMethod) {
		this.orderPriorityMethod = orderPriorityMethod;
	}

}
