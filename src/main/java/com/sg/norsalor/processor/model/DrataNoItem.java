package com.sg.norsalor.processor.model;

/**
 * Fee and quantity are kept as text; subclasses do any numeric handling.
 */
public abstract class DrataNoItem {

	private String fee;
	private String quantity;

	/**
	 * @return the fee
	 */
	public String getFee() {
		return fee;
	}

	/**
	 * @return the quantity
	 */
	public String getQuantity() {
		return quantity;
	}

	/**
	 * @param fee the fee to set
	 */
	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
