package app.model2;

import app.network.ApiRequest.ApiOperation;

/**
 * A sync record (one row per API operation): the user, user sales office and sales office keys,
 * the operation, and its level (the sync date or the value stored for that operation).
 */
public class LinkedNode implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** FK_USR */
	private Long srvPk;
	/** FK_USRSLOF */
	private Long parentId;
	/** FK_SLOF */
	private Long sortOrder;
	/** API_NAME */
	private ApiOperation payload;
	/** SYNC_DATE */
	private Long level;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getFirstId() { return id; }
	public Long getSecondId() { return null; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Long getSortOrder() { return sortOrder; }
	public void setSortOrder(Long sortOrder) { this.sortOrder = sortOrder; }
	public ApiOperation getPayload() { return payload; }
	public void setPayload(ApiOperation payload) { this.payload = payload; }
	public Long getLevel() { return level; }
	public void setLevel(Long level) { this.level = level; }
}
