/*
 * Simple row made of an amount, a label and a direction, with getters that replace null by blank
 * text or zero.
 */
package app.ledger;

import app.model2.Identifiable;
import app.util.AppUtils;

public class LineEntry implements Identifiable {
	
	private static final long serialVersionUID = 5005332618806956400L;
	
	public static enum Direction { DECREADING, INCREASING; }
	
	private Double amount;
	private String text;
	private Direction direction;
	
	private String nonNull(String text) {
		return (text != null) ? text : "";
	}
	
	public String getAmountText() {
		// The text form goes through the price formatter, while getAmount returns the raw number.
		return nonNull(AppUtils.formatPriceDetailed(amount));
	}
	
	public Double getAmount() {
		// Null reads as 0.0, so callers that add amounts need no null check.
		return (amount != null) ? amount : 0.0;
	}

	@Override
	public Long getFirstId() {
		return null;
	}

	@Override
	public Long getSecondId() {
		return null;
	}
	
	public String getText() {
		return nonNull(text);
	}
	
	public Direction getDirection() {
		return direction;
	}
	
	public LineEntry() {
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

}
