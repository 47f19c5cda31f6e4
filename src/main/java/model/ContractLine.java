package model;


public class ContractLine implements java.io.Serializable {
	private Long ownerId;
	private Long parentId;
	private Object rawScore;
	private Long ticketId;
	private Double weight;
	private Double score;

	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Object getRawScore() { return rawScore; }
	public Long getTicketId() { return ticketId; }
	public void setTicketId(Long ticketId) { this.ticketId = ticketId; }
	public Double getWeight() { return weight; }
	public void setWeight(Double weight) { this.weight = weight; }
	public void setScore(Double score) { this.score = score; }
}

