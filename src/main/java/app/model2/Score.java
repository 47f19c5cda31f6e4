package app.model2;

/**
 * One container line of a vehicle repository delivery (TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER):
 * firstId/ticketId the container, parentId the unit or main broker, ownerId the unit, weight the total
 * quantity, score the delivered amount, enabled a custom-priced line; unitName, containerName and
 * containerCode are read with the line for display.
 */
public class Score implements Identifiable {
	private Long firstId;
	private Long ownerId;
	private Long parentId;
	private Long ticketId;
	private Double weight;
	private Double score;
	private boolean enabled;
	private String unitName;
	private String containerName;
	private String containerCode;

	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Long getTicketId() { return ticketId; }
	public void setTicketId(Long ticketId) { this.ticketId = ticketId; }
	public Double getWeight() { return weight; }
	public void setWeight(Double weight) { this.weight = weight; }
	public Double getScore() { return score; }
	public Double getRawScore() { return score; }
	public void setScore(Double score) { this.score = score; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public String getUnitName() { return unitName; }
	public void setUnitName(String unitName) { this.unitName = unitName; }
	public String getContainerName() { return containerName; }
	public void setContainerName(String containerName) { this.containerName = containerName; }
	public String getContainerCode() { return containerCode; }
	public void setContainerCode(String containerCode) { this.containerCode = containerCode; }
	public Long getSecondId() { return null; }
}
