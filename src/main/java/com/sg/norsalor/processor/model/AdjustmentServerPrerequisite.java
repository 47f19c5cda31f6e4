/*
 * Holds one adjustment record. It stores references to the document, the invoice and its item, two
 * business policies, free product items and units, and a related return item. It also stores price
 * and value amounts for several stages: initial, previous adjustments, new, adjustment and
 * applied. fromData copies every field from an AdjustmentRecord, and toData builds a fresh record
 * with the same fields. A round trip therefore keeps all the values. Amounts stay strings
 * throughout, and nothing here parses, checks or computes them.
 */
package com.sg.norsalor.processor.model;

import app.model2.AdjustmentRecord;

import java.util.Date;

public class AdjustmentServerPrerequisite implements
		ModelConvertor<AdjustmentRecord> {

	/**
	 * Reference fields are boxed Longs, so null means unset and passes through both conversions
	 * unchanged.
	 */
	private Long adjustmentBusinessPolicyRef;

	/**
	 * Prices and values are kept as strings and copied verbatim. Any numeric format or rounding
	 * rule belongs to whoever produces or consumes the AdjustmentRecord.
	 */
	private String adjustmentPrice;

	private String adjustmentValue;

	/**
	 * Stored as a free string, and this class places no restriction on its values.
	 */
	private String applyType;

	private String applyedAdjustmentPrice;

	private String applyedAdjustmentValue;

	private Long documentRef;

	/**
	 * Also a free string, copied as is in both directions.
	 */
	private String documentType;

	private Long id;

	private String initialPrice;

	private String initialValue;

	private Long invoiceBusinessPolicyRef;

	private Long invoiceFreeProductItemRef;

	private Long invoiceFreeProductUnitRef;

	private Long invoiceItemRef;

	private Long invoiceRef;

	private String newPrice;

	private String newValue;

	private String previousAdjustmentsPrices;

	private String previousAdjustmentsValues;

	/**
	 * The Date reference is stored as given by the setter and by fromData, without copying, so
	 * later changes to that Date object show through here.
	 */
	private Date registerDateTime;

	private Long relatedReturnDocumentFreeProductItemRef;

	/**
	 * The accessors are plain reads and writes with no validation. fromData and toData use the
	 * fields directly, so a check added to a setter would not apply during conversion.
	 */
	public Long getAdjustmentBusinessPolicyRef() {
		return adjustmentBusinessPolicyRef;
	}

	public String getAdjustmentPrice() {
		return adjustmentPrice;
	}

	public String getAdjustmentValue() {
		return adjustmentValue;
	}

	public String getApplyType() {
		return applyType;
	}

	public String getApplyedAdjustmentPrice() {
		return applyedAdjustmentPrice;
	}

	public String getApplyedAdjustmentValue() {
		return applyedAdjustmentValue;
	}

	public Long getDocumentRef() {
		return documentRef;
	}

	public String getDocumentType() {
		return documentType;
	}

	public Long getId() {
		return id;
	}

	public String getInitialPrice() {
		return initialPrice;
	}

	public String getInitialValue() {
		return initialValue;
	}

	public Long getInvoiceBusinessPolicyRef() {
		return invoiceBusinessPolicyRef;
	}

	public Long getInvoiceFreeProductItemRef() {
		return invoiceFreeProductItemRef;
	}

	public Long getInvoiceFreeProductUnitRef() {
		return invoiceFreeProductUnitRef;
	}

	public Long getInvoiceItemRef() {
		return invoiceItemRef;
	}

	public Long getInvoiceRef() {
		return invoiceRef;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getPreviousAdjustmentsPrices() {
		return previousAdjustmentsPrices;
	}

	public String getPreviousAdjustmentsValues() {
		return previousAdjustmentsValues;
	}

	public Date getRegisterDateTime() {
		return registerDateTime;
	}

	public Long getRelatedReturnDocumentFreeProductItemRef() {
		return relatedReturnDocumentFreeProductItemRef;
	}

	public void setAdjustmentBusinessPolicyRef(Long adjustmentBusinessPolicyRef) {
		this.adjustmentBusinessPolicyRef = adjustmentBusinessPolicyRef;
	}

	public void setAdjustmentPrice(String adjustmentPrice) {
		this.adjustmentPrice = adjustmentPrice;
	}

	public void setAdjustmentValue(String adjustmentValue) {
		this.adjustmentValue = adjustmentValue;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public void setApplyedAdjustmentPrice(String applyedAdjustmentPrice) {
		this.applyedAdjustmentPrice = applyedAdjustmentPrice;
	}

	public void setApplyedAdjustmentValue(String applyedAdjustmentValue) {
		this.applyedAdjustmentValue = applyedAdjustmentValue;
	}

	public void setDocumentRef(Long documentRef) {
		this.documentRef = documentRef;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInitialPrice(String initialPrice) {
		this.initialPrice = initialPrice;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public void setInvoiceBusinessPolicyRef(Long invoiceBusinessPolicyRef) {
		this.invoiceBusinessPolicyRef = invoiceBusinessPolicyRef;
	}

	public void setInvoiceFreeProductItemRef(Long invoiceFreeProductItemRef) {
		this.invoiceFreeProductItemRef = invoiceFreeProductItemRef;
	}

	public void setInvoiceFreeProductUnitRef(Long invoiceFreeProductUnitRef) {
		this.invoiceFreeProductUnitRef = invoiceFreeProductUnitRef;
	}

	public void setInvoiceItemRef(Long invoiceItemRef) {
		this.invoiceItemRef = invoiceItemRef;
	}

	public void setInvoiceRef(Long invoiceRef) {
		this.invoiceRef = invoiceRef;
	}

	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public void setPreviousAdjustmentsPrices(String previousAdjustmentsPrices) {
		this.previousAdjustmentsPrices = previousAdjustmentsPrices;
	}

	public void setPreviousAdjustmentsValues(String previousAdjustmentsValues) {
		this.previousAdjustmentsValues = previousAdjustmentsValues;
	}

	public void setRegisterDateTime(Date registerDateTime) {
		this.registerDateTime = registerDateTime;
	}

	public void setRelatedReturnDocumentFreeProductItemRef(
			Long relatedReturnDocumentFreeProductItemRef) {
		this.relatedReturnDocumentFreeProductItemRef = relatedReturnDocumentFreeProductItemRef;
	}

	@Override
	public void fromData(AdjustmentRecord from) {
		// Fields are read in the same order toData writes them. A new field must be added to both
		// methods, or a round trip silently drops it.
		id = from.getId();
		documentType = from.getDocumentType();
		documentRef = from.getDocumentRef();
        invoiceRef = from.getInvoiceRef();
		invoiceItemRef = from.getInvoiceItemRef();
		invoiceBusinessPolicyRef = from.getInvoiceBusinessPolicyRef();
		initialValue = from.getInitialValue();
		initialPrice = from.getInitialPrice();
		previousAdjustmentsValues = from.getPreviousAdjustmentsValues();
		previousAdjustmentsPrices = from.getPreviousAdjustmentsPrices();
		newValue = from.getNewValue();
		newPrice = from.getNewPrice();
		adjustmentValue = from.getAdjustmentValue();
		adjustmentPrice = from.getAdjustmentPrice();
		applyedAdjustmentValue = from.getApplyedAdjustmentValue();
		applyedAdjustmentPrice = from.getApplyedAdjustmentPrice();
		adjustmentBusinessPolicyRef = from.getAdjustmentBusinessPolicyRef();
		invoiceFreeProductUnitRef = from.getInvoiceFreeProductUnitRef();
		invoiceFreeProductItemRef = from.getInvoiceFreeProductItemRef();
		// The related return item reference is mapped one-to-one like the other references, even
		// though it comes after the free product unit and item refs.
		relatedReturnDocumentFreeProductItemRef = from
				.getRelatedReturnDocumentFreeProductItemRef();
		applyType = from.getApplyType();
		registerDateTime = from.getRegisterDateTime();

	}

	@Override
	public AdjustmentRecord toData() {
		// Each call builds a new record and leaves this object unchanged, so toData can be called
		// repeatedly.
		AdjustmentRecord to = new AdjustmentRecord();
		to.setId(id);
		to.setDocumentType(documentType);
		to.setDocumentRef(documentRef);
        to.setInvoiceRef(invoiceRef);
		to.setInvoiceItemRef(invoiceItemRef);
		to.setInvoiceBusinessPolicyRef(invoiceBusinessPolicyRef);
		to.setInitialValue(initialValue);
		to.setInitialPrice(initialPrice);
		to.setPreviousAdjustmentsValues(previousAdjustmentsValues);
		to.setPreviousAdjustmentsPrices(previousAdjustmentsPrices);
		to.setNewValue(newValue);
		to.setNewPrice(newPrice);
		to.setAdjustmentValue(adjustmentValue);
		to.setAdjustmentPrice(adjustmentPrice);
		to.setApplyedAdjustmentValue(applyedAdjustmentValue);
		to.setApplyedAdjustmentPrice(applyedAdjustmentPrice);
		to.setAdjustmentBusinessPolicyRef(adjustmentBusinessPolicyRef);
		to.setInvoiceFreeProductUnitRef(invoiceFreeProductUnitRef);
		to.setInvoiceFreeProductItemRef(invoiceFreeProductItemRef);
		to.setRelatedReturnDocumentFreeProductItemRef(relatedReturnDocumentFreeProductItemRef);
		to.setApplyType(applyType);
		to.setRegisterDateTime(registerDateTime);

		return to;
	}

}
