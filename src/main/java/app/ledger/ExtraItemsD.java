/*
 * Entity2 holder for a list of ItemRecords, with kind code 16 and meta inherited from ExtraBase.
 * Id, memo, number and both ids are null. getDate returns the current time on every call, so
 * successive dates can differ.
 */
package app.ledger;

import app.model5.ItemRecord;
import app.util.DateTimeUtils;

import java.util.Date;
import java.util.List;

public class ExtraItemsD extends ExtraBase {
	
	private static final long serialVersionUID = -4523452342345234342L;
	
	private List<ItemRecord> items;

	@Override
	public int getKind() {
		return 16;
	}

	@Override
	public Long getId() {
		return null;
	}

	@Override
	public String getMemo() {
		return null;
	}
	
	public List<ItemRecord> getItems() {
		return items;
	}

	public void setItems(List<ItemRecord> items) {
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
