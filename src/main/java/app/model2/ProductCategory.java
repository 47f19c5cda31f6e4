package app.model2;

/**
 * A product's category as the receipt rows print it: its code and the unit it is counted in.
 */
public class ProductCategory implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String unit;

	public String getCode() { return code; }
	public String getUnit() { return unit; }
}
