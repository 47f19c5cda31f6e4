/*
 * Holds one scored, ordered choice with optional text, tied to an owner product and an attachment
 * record; it defines no equals, hashCode or ordering here.
 */
package app.model2;

import androidx.annotation.Nullable;

public class Choice implements Identifiable {

	@Nullable
	private String text;
	private Double score;
	private Integer sortOrder;
	private Product2 owner;
	private MeasurementRecord attachment;

	@Nullable
	public String getText() {
		return text;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public Product2 getOwner() {
		return owner;
	}

	/**
	 * Both ids are always null, so an instance carries no identifier through Identifiable.
	 */
	@Override
	public Long getFirstId() {
		return null;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public Double getScore() {
		return score;
	}

	public MeasurementRecord getAttachment() {
		return attachment;
	}

	public void setText(@Nullable final String text) {
		this.text = text;
	}

	public void setSortOrder(final Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setOwner(final Product2 owner) {
		this.owner = owner;
	}

	public void setScore(final Double score) {
		this.score = score;
	}

	public void setAttachment(final MeasurementRecord attachment) {
		this.attachment = attachment;
	}
}
