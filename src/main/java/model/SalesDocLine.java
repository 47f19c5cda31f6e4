package model;

import app.model2.ProductUnit;

public class SalesDocLine implements java.io.Serializable {
	private Object amount;
	private Object autoCompleteItem;
	private Object detail;
	private Integer discount;
	private Object document;
	private Object quantity;
	private Object replacedItems;
	private ProductUnit unit;
	private Boolean restocked;

	public Object getAmount() { return amount; }
	public Object getAutoCompleteItem() { return autoCompleteItem; }
	public Object getDetail() { return detail; }
	public Integer getDiscount() { return discount; }
	public Object getDocument() { return document; }
	public Object getQuantity() { return quantity; }
	public Object getReplacedItems() { return replacedItems; }
	public ProductUnit getUnit() { return unit; }
	public void setUnit(ProductUnit unit) { this.unit = unit; }
	public void setRestocked(Boolean restocked) { this.restocked = restocked; }
}

