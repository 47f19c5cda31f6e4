package app.model2;

/**
 * A container product (LormeLix): the container and the product it holds.
 */
public class LormeLixEntity implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long containerId;
	private Long productId;

	public Long getContainerId() { return containerId; }
	public Long getProductId() { return productId; }
}
