package app.model2;

/**
 * One container line of a vehicle repository delivery (TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER):
 * firstId/ticketId the container, parentId the unit or main broker, ownerId the unit, weight the total
 * quantity, score the delivered amount, enabled a custom-priced line.
 */
public class Score implements java.io.Serializable {
	private Long firstId;
	private Long ownerId;
	private Long parentId;
	private Long ticketId;
	private Double weight;
	private Double score;
	private boolean enabled;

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
	public void setScore(Double score) { this.score = score; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
