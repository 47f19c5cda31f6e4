/*
 * Models a replacement line of a return and maps it to and from ReturnInvoiceReplacedItemData. It
 * holds product and unit ids, a quantity as text, a fee, two tolerances, an editable flag,
 * optional tracking factors and a string id. The data object keeps these fields under other names:
 * isEditable is its replaced flag, the reduction tolerance its replacement amount, the addition
 * tolerance its return amount, and productId its product's amount. toData always builds a fresh
 * product-unit holder, while the tracking factors and the id are written only when present.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceReplacedItemData;

public class ReturnInvoiceReplacedItem implements ModelConvertor<ReturnInvoiceReplacedItemData>{

	private String clientId;
	
	private String fee;
	
	private Double feeAdditionTolerance;

	private Double feeReductionTolerance;
	
	private Boolean isEditable;

	private Long productId;


	private String quantity;
	

	private TrackingFactorCollection trackingFactorCollection;
	
	private Long unitId;

	public String getClientId() {
		return clientId;
	}

	public String getFee() {
		return fee;
	}

	public Double getFeeAdditionTolerance() {
		return feeAdditionTolerance;
	}


	public Double getFeeReductionTolerance() {
		return feeReductionTolerance;
	}
	
	public Boolean getIsEditable() {
		return isEditable;
	}

	public Long getProductId() {
		return productId;
	}

	public String getQuantity() {
		return quantity;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setFeeAdditionTolerance(Double feeAdditionTolerance) {
		this.feeAdditionTolerance = feeAdditionTolerance;
	}

	public void setFeeReductionTolerance(Double feeReductionTolerance) {
		this.feeReductionTolerance = feeReductionTolerance;
	}

	public void setIsEditable(Boolean isEditable) {
		this.isEditable = isEditable;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	
	public void setTrackingFactorCollection(
			TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	@Override
	public void fromData(ReturnInvoiceReplacedItemData data) {
		// The data must have a product unit with both a product and a unit, since these are
		// dereferenced without checks.
		productId = data.getProductUnit().getProduct().getAmount();
		unitId =  data.getProductUnit().getUnit().getId();
		// A missing quantity becomes the empty string, which toData leaves unset; otherwise
		// toData parses it with Double.parseDouble, so 2.0 becomes "2.0" and then 2.0 again.
		quantity = data.getQuantity() != null ? data.getQuantity().toString() : "";
		fee = data.getFee();
		isEditable = data.isReplaced();
		feeReductionTolerance = data.getReplacementAmount();
		feeAdditionTolerance = data.getReturnAmount();
		// Without tracking data, the field keeps its earlier value.
		if (data.getTrackingFactorCollection() != null ) { 
			trackingFactorCollection = new TrackingFactorCollection();
			trackingFactorCollection.fromData(data.getTrackingFactorCollection());
		}
		
		// The id is kept as its decimal string, so 7 becomes "7".
		if(data.getId() != null)
			clientId = data.getId().toString();
	}

	@Override
	public ReturnInvoiceReplacedItemData toData() {
		ReturnInvoiceReplacedItemData data = new ReturnInvoiceReplacedItemData();
		
		// The holders are built even when unitId or productId is null, so the result always has a
		// product unit.
		MeasurementRecord measurementUnitData = new MeasurementRecord();
		measurementUnitData.setId(unitId);
		Product2 product = new Product2();
		product.setAmount(productId);
		ProductUnit productUnit = new ProductUnit();
		productUnit.setUnit(measurementUnitData);
		productUnit.setProduct(product);
		data.setProductUnit(productUnit);
		data.setFee(fee);
		// Double.parseDouble throws NumberFormatException for text that is not a number, such as
		// "2,5".
		if (quantity != null && !quantity.isEmpty())
			data.setQuantity(Double.parseDouble(quantity));
		data.setReplaced(isEditable);
		data.setReplacementAmount(feeReductionTolerance);
		data.setReturnAmount(feeAdditionTolerance);
		if (trackingFactorCollection != null )
			data.setTrackingFactorCollection(trackingFactorCollection.toData());
		
		// Long.valueOf turns "7" back into 7L and throws NumberFormatException for non-numeric
		// text.
		if(clientId != null && !clientId.isEmpty())
			data.setId(Long.valueOf(clientId));
		
		return data;
	}

}
