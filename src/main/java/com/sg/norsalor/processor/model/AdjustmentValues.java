/*
 * Converts adjustment values to and from a Listing. Quantities are strings here and doubles there:
 * newQuantity maps to maxPrice and oldQuantity maps to minPrice. Unit ids are wrapped in
 * MeasurementRecord secondary ids on the buyer and seller. fromData fills only the applied price,
 * new quantity, new unit id and item id. The old price, old quantity and old unit id are only ever
 * written outward by toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.Listing;
import app.model2.MeasurementRecord;

public class AdjustmentValues implements ModelConvertor<Listing>{

	private String applyedAdjustmentPrice;
	
	private String itemId;

	private String newQuantity;
	private Long newUnitId;
	private String oldPrice;
	private String oldQuantity;
	private Long oldUnitId;

	public String getApplyedAdjustmentPrice() {
		return applyedAdjustmentPrice;
	}

	public String getItemId() {
		return itemId;
	}

	public String getNewQuantity() {
		return newQuantity;
	}

	public Long getNewUnitId() {
		return newUnitId;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getOldQuantity() {
		return oldQuantity;
	}

	public Long getOldUnitId() {
		return oldUnitId;
	}

	public void setApplyedAdjustmentPrice(String applyedAdjustmentPrice) {
		this.applyedAdjustmentPrice = applyedAdjustmentPrice;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setNewQuantity(String newQuantity) {
		this.newQuantity = newQuantity;
	}

	public void setNewUnitId(Long newUnitId) {
		this.newUnitId = newUnitId;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public void setOldQuantity(String oldQuantity) {
		this.oldQuantity = oldQuantity;
	}

	public void setOldUnitId(Long oldUnitId) {
		this.oldUnitId = oldUnitId;
	}

	@Override
	public void fromData(Listing data) {
		applyedAdjustmentPrice = data.getTitle();
		// A missing max price becomes an empty string. toData treats that string as no max
		// price, so these values round trip.
		newQuantity = data.getMaxPrice() != null ? data.getMaxPrice().toString() : "";
		// With no buyer, newUnitId keeps its previous value instead of being reset to null.
		if(data.getBuyer() != null){
			newUnitId = data.getBuyer().getSecondaryId();
		}
		itemId = data.getIdText();
	}

	@Override
	public Listing toData() {
		Listing data = new Listing();
		// Null fields are left unset on the new Listing rather than written out as null.
		if(applyedAdjustmentPrice != null){
			data.setTitle(applyedAdjustmentPrice);
		}
		
		if(oldPrice != null){
			data.setNote(oldPrice);
		}
		
		if(newQuantity != null && !newQuantity.isEmpty()){
			// An empty quantity means no max price. Double.parseDouble throws
			// NumberFormatException for a non-numeric quantity.
			data.setMaxPrice(Double.parseDouble(newQuantity));
		}
		
		if(oldQuantity != null){
			// Unlike newQuantity, an empty oldQuantity is not skipped, so "" throws
			// NumberFormatException. A value such as "2.5" becomes a minPrice of 2.5.
			data.setMinPrice(Double.parseDouble(oldQuantity));
		}
		
		if(newUnitId != null){
			// Each unit id gets its own new MeasurementRecord that carries only the secondary id.
			MeasurementRecord buyerData = new MeasurementRecord();
			buyerData.setSecondaryId(newUnitId);
			data.setBuyer(buyerData);
		}
		
		if(oldUnitId != null){
			MeasurementRecord sellerData = new MeasurementRecord();
			sellerData.setSecondaryId(oldUnitId);
			data.setSeller(sellerData);
		}
		
		// The item id is written even when it is null.
		data.setIdText(itemId);
		
		return data;
	}
	

}
