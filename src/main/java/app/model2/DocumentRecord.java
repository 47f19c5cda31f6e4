package app.model2;

import java.util.List;

/** A document line's tracking factors (five ref/key/value/part slots), batch and expiration values. */
public class DocumentRecord extends ProductDetail {
	private Long id;
	private Long productId;
	private Long measurementUnitId;
	private Long batchServerPk;
	private KeyedReference ref1;
	private String key1;
	private String value1;
	private Long count1;
	private KeyedReference ref2;
	private String key2;
	private String value2;
	private Long count2;
	private KeyedReference ref3;
	private String key3;
	private String value3;
	private Long count3;
	private KeyedReference ref4;
	private String key4;
	private String value4;
	private Long count4;
	private KeyedReference ref5;
	private String key5;
	private String value5;
	private Long count5;
	private Long weight;
	private String note;
	private String comment;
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

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public Long getMeasurementUnitId() { return measurementUnitId; }
	public void setMeasurementUnitId(Long measurementUnitId) { this.measurementUnitId = measurementUnitId; }
	public Long getBatchServerPk() { return batchServerPk; }
	public void setBatchServerPk(Long batchServerPk) { this.batchServerPk = batchServerPk; }
	public KeyedReference getRef1() { return ref1; }
	public void setRef1(KeyedReference ref1) { this.ref1 = ref1; }
	public String getKey1() { return key1; }
	public void setKey1(String key1) { this.key1 = key1; }
	public String getValue1() { return value1; }
	public void setValue1(String value1) { this.value1 = value1; }
	public Long getCount1() { return count1; }
	public void setCount1(Long count1) { this.count1 = count1; }
	public KeyedReference getRef2() { return ref2; }
	public void setRef2(KeyedReference ref2) { this.ref2 = ref2; }
	public String getKey2() { return key2; }
	public void setKey2(String key2) { this.key2 = key2; }
	public String getValue2() { return value2; }
	public void setValue2(String value2) { this.value2 = value2; }
	public Long getCount2() { return count2; }
	public void setCount2(Long count2) { this.count2 = count2; }
	public KeyedReference getRef3() { return ref3; }
	public void setRef3(KeyedReference ref3) { this.ref3 = ref3; }
	public String getKey3() { return key3; }
	public void setKey3(String key3) { this.key3 = key3; }
	public String getValue3() { return value3; }
	public void setValue3(String value3) { this.value3 = value3; }
	public Long getCount3() { return count3; }
	public void setCount3(Long count3) { this.count3 = count3; }
	public KeyedReference getRef4() { return ref4; }
	public void setRef4(KeyedReference ref4) { this.ref4 = ref4; }
	public String getKey4() { return key4; }
	public void setKey4(String key4) { this.key4 = key4; }
	public String getValue4() { return value4; }
	public void setValue4(String value4) { this.value4 = value4; }
	public Long getCount4() { return count4; }
	public void setCount4(Long count4) { this.count4 = count4; }
	public KeyedReference getRef5() { return ref5; }
	public void setRef5(KeyedReference ref5) { this.ref5 = ref5; }
	public String getKey5() { return key5; }
	public void setKey5(String key5) { this.key5 = key5; }
	public String getValue5() { return value5; }
	public void setValue5(String value5) { this.value5 = value5; }
	public Long getCount5() { return count5; }
	public void setCount5(Long count5) { this.count5 = count5; }
	public Long getWeight() { return weight; }
	public void setWeight(Long weight) { this.weight = weight; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getAutoCompleteText() { return autoCompleteText; }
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

	public boolean isSelected() { return Boolean.TRUE.equals(selected); }
}
