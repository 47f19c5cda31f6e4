package app.model2;

import java.util.Date;

/**
 * A return reason (TBL_DM_RETURN_REASON): server key, code, reason text, description and state.
 */
public class Resource2 implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long firstId;
	private Long ownerId;
	private String code;
	private String label;
	private String description;
	private int count;
	private Date createdDate;
	private Date updatedDate;

	@Override
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getId() { return firstId; }
	public void setId(Long id) { this.firstId = id; }
	/** The server key (SRV_PK). */
	@Override
	public Long getSecondId() { return ownerId; }
	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Long getKey() { return ownerId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	/** The reason text (REASON); shown as the reason's title and name. */
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getTitle() { return label; }
	public String getName() { return label; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/** The state column (STATE). */
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public Date getCreatedDate() { return createdDate; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public Date getUpdatedDate() { return updatedDate; }
	public void setUpdatedDate(Date updatedDate) { this.updatedDate = updatedDate; }

	@Override
	public String toString() { return label; }
}
