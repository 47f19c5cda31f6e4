package app.model2;

/**
 * A product group, known by its code.
 */
public class ProductGroup implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() { return code; }
}
