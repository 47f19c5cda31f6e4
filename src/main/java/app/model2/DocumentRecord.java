package app.model2;

import java.util.List;

/** A document line's tracking factors (five ref/key/value/part slots), batch and expiration values. */
public class DocumentRecord extends ProductDetail {
	private Long id;
	private Long productId;
	private Long measurementUnitId;
	private Long batchServerPk;
	private String autoCompleteText;
	private Boolean selected;
	private Object amount;
	private Object barcode;
	private Object conversion;
	private Object discount;
	private Object itemType;
	private Object notice;
	private Object primaryPrice;
	private Object secondaryPrice;
	private Object product;
	private Object productUnit;
	private Object record;
	private Object replacedItem;
	private Object variant;
	private List replacementData;

	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getMeasurementUnitId() { return measurementUnitId; }
	public void setMeasurementUnitId(Long measurementUnitId) { this.measurementUnitId = measurementUnitId; }
	public Long getBatchServerPk() { return batchServerPk; }
	public void setBatchServerPk(Long batchServerPk) { this.batchServerPk = batchServerPk; }
	public void setAutoCompleteText(String autoCompleteText) { this.autoCompleteText = autoCompleteText; }
	public Boolean getSelected() { return selected; }
	public void setSelected(Boolean selected) { this.selected = selected; }
	public Object getAmount() { return amount; }
	public void setAmount(Object amount) { this.amount = amount; }
	public Object getBarcode() { return barcode; }
	public void setBarcode(Object barcode) { this.barcode = barcode; }
	public Object getConversion() { return conversion; }
	public void setConversion(Object conversion) { this.conversion = conversion; }
	public Object getDiscount() { return discount; }
	public void setDiscount(Object discount) { this.discount = discount; }
	public Object getItemType() { return itemType; }
	public void setItemType(Object itemType) { this.itemType = itemType; }
	public Object getNotice() { return notice; }
	public void setNotice(Object notice) { this.notice = notice; }
	public Object getPrimaryPrice() { return primaryPrice; }
	public void setPrimaryPrice(Object primaryPrice) { this.primaryPrice = primaryPrice; }
	public Object getSecondaryPrice() { return secondaryPrice; }
	public void setSecondaryPrice(Object secondaryPrice) { this.secondaryPrice = secondaryPrice; }
	public Object getProduct() { return product; }
	public void setProduct(Object product) { this.product = product; }
	public Object getProductUnit() { return productUnit; }
	public void setProductUnit(Object productUnit) { this.productUnit = productUnit; }
	public Object getRecord() { return record; }
	public void setRecord(Object record) { this.record = record; }
	public Object getReplacedItem() { return replacedItem; }
	public void setReplacedItem(Object replacedItem) { this.replacedItem = replacedItem; }
	public Object getVariant() { return variant; }
	public void setVariant(Object variant) { this.variant = variant; }
	public List getReplacementData() { return replacementData; }
	public void setReplacementData(List replacementData) { this.replacementData = replacementData; }


	// The five tracking factor value/part pairs (key1/count1 .. key5/count5) under the names the DAOs use.
	public String getCode() { return getKey1(); }
	public Long getCodeId() { return getCount1(); }
	public String getUnitCode() { return getKey1(); }
	public Long getUnitId() { return getCount1(); }
	public String getBatchNumber() { return getKey2(); }
	public Long getBatchId() { return getCount2(); }
	public String getPlantCode() { return getKey2(); }
	public Long getPlantId() { return getCount2(); }
	public String getLotNumber() { return getKey3(); }
	public Long getLotId() { return getCount3(); }
	public String getProductCode() { return getKey3(); }
	public String getSerialNumber() { return getKey4(); }
	public Long getSerialId() { return getCount4(); }
	public String getStoreCode() { return getKey4(); }
	public Long getStoreId() { return getCount4(); }
	public String getExpiry() { return getKey5(); }
	public Long getExpiryId() { return getCount5(); }
	public String getBatchCode() { return getKey5(); }

	/** The part ids of the five factors joined with dots; equal collections give equal keys. */
	public String buildKey() {
		return getCount1() + "." + getCount2() + "." + getCount3() + "." + getCount4() + "." + getCount5();
	}

	/** The value titles of the set factors, joined with "،". */
	public String formatSummary() {
		StringBuilder summary = new StringBuilder();
		for (String value : new String[] { getValue1(), getValue2(), getValue3(), getValue4(), getValue5() }) {
			if (value == null) continue;
			if (summary.length() > 0) summary.append("،");
			summary.append(value);
		}
		return summary.toString();
	}

	// The same pairs as title/id by position (the first two ids are the record's own ids).
	public String getFirstTitle() { return getKey1(); }
	public String getSecondTitle() { return getKey2(); }
	public String getThirdTitle() { return getKey3(); }
	public Long getThirdId() { return getCount3(); }
	public String getFourthTitle() { return getKey4(); }
	public Long getFourthId() { return getCount4(); }
	public String getFifthTitle() { return getKey5(); }
	public Long getFifthId() { return getCount5(); }
}
