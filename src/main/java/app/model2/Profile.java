package app.model2;

/**
 * A payment agreement (TBL_DM_PAYMENT_AGREEMENT): its name is kept as the code, the server key as
 * the owner id; active means credit payment.
 */
public class Profile implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long firstId;
	private Long ownerId;
	private String code;
	private boolean deleted;
	private boolean active;

	@Override
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getId() { return firstId; }
	@Override
	public Long getSecondId() { return ownerId; }
	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return code; }
	public String getTitle() { return code; }
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean deleted) { this.deleted = deleted; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }

	@Override
	public String toString() { return code; }
}
