package app.model2;

/**
 * A container product (LormeLix): the container and the product it holds.
 */
public class LormeLixEntity implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long containerId;
	private Long productId;

	public LormeLixEntity(Long containerId, Long productId) {
		this.containerId = containerId;
		this.productId = productId;
	}

	public Long getContainerId() { return containerId; }
	public Long getProductId() { return productId; }
	public Long getFirstId() { return containerId; }
	public Long getSecondId() { return productId; }
}
