package model;


public class ProductPackItem implements java.io.Serializable {
	private Long id;
	private Object measurementUnit;
	private Object product;
	private Object productGroup;
	private Object quantity;
	private Object srvPk;
	private Object trackingFactorCollection;

	public Long getId() { return id; }
	public Object getMeasurementUnit() { return measurementUnit; }
	public Object getProduct() { return product; }
	public Object getProductGroup() { return productGroup; }
	public Object getQuantity() { return quantity; }
	public Object getSrvPk() { return srvPk; }
	public Object getTrackingFactorCollection() { return trackingFactorCollection; }
}

