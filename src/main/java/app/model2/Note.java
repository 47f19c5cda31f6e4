package app.model2;


public class Note implements Identifiable {
	private MeasurementRecord attachment;
	private Product2 owner;
	private Double score;
	private Integer sortOrder;
	private String text;

	public MeasurementRecord getAttachment() { return attachment; }
	public void setAttachment(MeasurementRecord attachment) { this.attachment = attachment; }
	public Product2 getOwner() { return owner; }
	public void setOwner(Product2 owner) { this.owner = owner; }
	public Double getScore() { return score; }
	public void setScore(Double score) { this.score = score; }
	public Integer getSortOrder() { return sortOrder; }
	public void setSortOrder(Integer sortOrder) { this.sortOrder = sortOrder; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	/** A recommended item is keyed by its product and unit. */
	public Long getFirstId() { return owner != null ? owner.getId() : null; }
	public Long getSecondId() { return attachment != null ? attachment.getId() : null; }
}
