package app.model2;

import java.util.Date;
import java.util.List;

public class UnitSelection implements Identifiable {
	private Long categoryId;
	private Boolean dynamic;
	private Boolean favorite;
	private Long id;
	private Boolean mandatory;
	private String name;
	private Long ownerId;
	private Long parentId;
	private Object payload;
	private Integer rowNo;
	private Long serverPk;
	private Object sortIndex;
	private Integer type;
	private List<Long> unitIds;

	public Long getCategoryId() { return categoryId; }
	public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
	public Boolean getDynamic() { return dynamic; }
	public void setDynamic(Boolean dynamic) { this.dynamic = dynamic; }
	public Boolean getFavorite() { return favorite; }
	public void setFavorite(Boolean favorite) { this.favorite = favorite; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Boolean getMandatory() { return mandatory; }
	public void setMandatory(Boolean mandatory) { this.mandatory = mandatory; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Object getPayload() { return payload; }
	public void setPayload(Object payload) { this.payload = payload; }
	public Integer getRowNo() { return rowNo; }
	public void setRowNo(Integer rowNo) { this.rowNo = rowNo; }
	public Long getServerPk() { return serverPk; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
	public Object getSortIndex() { return sortIndex; }
	public void setSortIndex(Object sortIndex) { this.sortIndex = sortIndex; }
	public Integer getType() { return type; }
	public void setType(Integer type) { this.type = type; }
	public List<Long> getUnitIds() { return unitIds; }
	public void setUnitIds(List<Long> unitIds) { this.unitIds = unitIds; }
	public boolean isMandatory() { return Boolean.TRUE.equals(mandatory); }
	/** The local id. */
	public Long getFirstId() { return id; }
	/** The server key. */
	public Long getSecondId() { return serverPk; }
}
