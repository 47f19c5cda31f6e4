/*
 * Entity2 holder for a list of workflow Items, with kind code 12 and meta inherited from
 * ExtraBase. Id, memo, number and both ids are null. getDate returns the current time on every
 * call, so successive dates can differ.
 */
package app.ledger;

import app.util.DateTimeUtils;
import app.workflow.Item;

import java.util.Date;
import java.util.List;

public class ExtraItemsA extends ExtraBase {
	
	private static final long serialVersionUID = 5044009731330093796L;
	
	private List<Item> items;

	@Override
	public int getKind() {
		return 12;
	}

	@Override
	public Long getId() {
		return null;
	}

	@Override
	public String getMemo() {
		return null;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	@Override
	public Long getFirstId() {
		return null;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	@Override
	public String getNumber() {
		return null;
	}

	@Override
	public Date getDate() {
		return new Date(DateTimeUtils.getCurrentTimeMillis());
	}

}
