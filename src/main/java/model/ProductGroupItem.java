package model;


public class ProductGroupItem implements java.io.Serializable {
	private Object productSrvPk;

	public Object getProductSrvPk() { return productSrvPk; }
}

