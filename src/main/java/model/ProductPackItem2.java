package model;


public class ProductPackItem2 implements java.io.Serializable {
	private Object amount;
	private Object autoCompleteItem;
	private Object detail;
	private Object document;
	private Object quantity;
	private Object unit;

	public Object getAmount() { return amount; }
	public Object getAutoCompleteItem() { return autoCompleteItem; }
	public Object getDetail() { return detail; }
	public Object getDocument() { return document; }
	public Object getQuantity() { return quantity; }
	public Object getUnit() { return unit; }
}

