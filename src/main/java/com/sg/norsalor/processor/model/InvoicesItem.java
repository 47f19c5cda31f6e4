/*
 * fromData copies nine Item fields into the model, and toData writes the same nine back. toData
 * then adds a TYPE status entry built from type and, when one is set, the tracking schedule.
 * fromData reads neither type nor the tracking collection, so both keep whatever values they
 * already had.
 */
package com.sg.norsalor.processor.model;

import app.model2.Item;
import app.model2.NamedEntry;

/**
 * Invoice line mapped onto an Item; each model field reuses an unrelated Item field.
 */
public class InvoicesItem implements ModelConvertor<Item> {
	/**
	 * Carried in the Item second id, with index in its sequence.
	 */
	private Long id;
	private Integer index;
	/**
	 * Carried in the Item title, while productName goes in its note.
	 */
	private String productCode;
	/**
	 * Carried in the Item group id.
	 */
	private Long productId;
	private String productName;
	/**
	 * Carried in the Item price field.
	 */
	private Double quantity;
	/**
	 * Carried in the Item limit field.
	 */
	private Long salesAreaId;
	private TrackingFactorCollection trackingFactorCollection;
	private Integer type;
	/**
	 * Carried in the Item version field, with unitName in its code field.
	 */
	private Long unitId;
	private String unitName;

	public Long getId() {
		return id;
	}

	public Integer getIndex() {
		return index;
	}

	public String getProductCode() {
		return productCode;
	}

	public Long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public Double getQuantity() {
		return quantity;
	}

	public Long getSalesAreaId() {
		return salesAreaId;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public Integer getType() {
		return type;
	}

	public Long getUnitId() {
		return unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setSalesAreaId(Long salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	@Override
	public void fromData(Item dataObj) {
		id = dataObj.getSecondId();
		index = dataObj.getSequence();
		productId = dataObj.getGroupId();
		productName = dataObj.getNote();
		productCode = dataObj.getTitle();
		unitId = dataObj.getVersion();
		unitName = dataObj.getCode();
		quantity = dataObj.getPrice();
		salesAreaId = dataObj.getLimit();
	}

	@Override
	public Item toData() {
		Item dataObj = new Item();
		dataObj.setSecondId(id);
		dataObj.setSequence(index);
		dataObj.setGroupId(productId);
		dataObj.setTitle(productCode);
		dataObj.setNote(productName);
		dataObj.setVersion(unitId);
		dataObj.setCode(unitName);
		dataObj.setPrice(quantity);
		dataObj.setLimit(salesAreaId);
		NamedEntry namedEntry = new NamedEntry();
		// A null type gives a null sort key, and type 5 gives "5".
		namedEntry.setSortKey(type != null ? type.toString() : null);
		namedEntry.setCode("TYPE");
		dataObj.setStatus(namedEntry);
		// The schedule is set only when a collection exists, so with a null collection the Item
		// schedule stays as newly created.
		if (trackingFactorCollection != null) {
			dataObj.setSchedule(trackingFactorCollection.toData());
		}
		return dataObj;
	}
}
