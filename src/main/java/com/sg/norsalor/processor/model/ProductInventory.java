/*
 * Maps ProductInventoryData to flat inventory fields and back. fromData pulls the product and unit
 * ids out of the nested category, plus the optional store and plant keys. toData rebuilds those
 * nested objects from the ids. Both directions hand the detail to TrackingFactorCollection.
 */
package com.sg.norsalor.processor.model;

import app.model2.FormSection;
import app.model2.MeasurementRecord;
import app.model2.Plan;
import app.model2.Product2;
import app.model2.ProductInventoryData;
import app.model2.ProductUnit;

public class ProductInventory implements ModelConvertor<ProductInventoryData> {

	/**
	 * Stored in and read from the data's discount field.
	 */
	private Double actualInventory;

	private Long mainUnitId;

	/**
	 * Stored in and read from the data's price field.
	 */
	private Double physicalInventory;

	private Long plantId;

	private Long productId;

	private Long storeId;

	private TrackingFactorCollection trackingFactorCollection;

	public Double getActualInventory() {
		return actualInventory;
	}

	public Long getMainUnitId() {
		return mainUnitId;
	}

	public Double getPhysicalInventory() {
		return physicalInventory;
	}

	public Long getPlantId() {
		return plantId;
	}

	public Long getProductId() {
		return productId;
	}

	public Long getStoreId() {
		return storeId;
	}

	public TrackingFactorCollection getTrackingFactorCollection() {
		return trackingFactorCollection;
	}

	public void setActualInventory(Double actualInventory) {
		this.actualInventory = actualInventory;
	}

	public void setMainUnitId(Long mainUnitId) {
		this.mainUnitId = mainUnitId;
	}

	public void setPhysicalInventory(Double physicalInventory) {
		this.physicalInventory = physicalInventory;
	}

	public void setPlantId(Long plantId) {
		this.plantId = plantId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public void setTrackingFactorCollection(TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	@Override
	public void fromData(ProductInventoryData data) {
		this.actualInventory = data.getDiscount();
		this.physicalInventory = data.getPrice();
		// The category, its product and its measurement are read without null checks, so each must
		// be present.
		this.productId = data.getCategory().getProduct().getAmount();
		this.mainUnitId = data.getCategory().getMeasurement().getSecondaryId();
		// Brand and unit are optional. For a brand with server key 42, storeId becomes 42, and
		// toData sends it back as a FormSection with server key 42.
		this.storeId = data.getBrand() != null ? data.getBrand().getServerPk() : null;
		this.plantId = data.getUnit() != null ? data.getUnit().getParentId() : null;
		if (data.getDetail() != null) {
			// An existing collection is reused and filled in place rather than replaced, so a
			// caller holding it sees the new values.
			if (trackingFactorCollection == null) {
				trackingFactorCollection = new TrackingFactorCollection();
			}
			trackingFactorCollection.fromData(data.getDetail());
		}
	}

	@Override
	public ProductInventoryData toData() {
		ProductInventoryData data = new ProductInventoryData();
		data.setDiscount(actualInventory);
		data.setPrice(physicalInventory);
		ProductUnit category = new ProductUnit();
		// The rebuilt category is always marked active, whatever the incoming data held.
		category.setActive(Boolean.TRUE);
		Product2 product = new Product2();
		product.setAmount(productId);
		category.setProduct(product);
		MeasurementRecord mr = new MeasurementRecord();
		mr.setSecondaryId(mainUnitId);
		category.setMeasurement(mr);
		data.setCategory(category);
		// Store and plant are only attached when set, mirroring the null checks in fromData; they carry
		// the server keys, which the inventory's stores look up (StoreDao, PlantDao by SRV_PK).
		if (storeId != null) {
			FormSection brand = new FormSection();
			brand.setServerPk(storeId);
			data.setBrand(brand);
		}
		if (plantId != null) {
			Plan unit = new Plan();
			unit.setParentId(plantId);
			data.setUnit(unit);
		}
		// Detail is left unset when no collection is held.
		if (trackingFactorCollection != null) {
			data.setDetail(trackingFactorCollection.toData());
		}
		return data;
	}
}
