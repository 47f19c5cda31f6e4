/*
 * Entity2 holder for a list of workflow Contacts, with kind code 13 and meta inherited from
 * ExtraBase. Id, memo, number and both ids are null. getDate returns the current time on every
 * call, so successive dates can differ.
 */
package app.ledger;

import app.util.DateTimeUtils;
import app.workflow.Contact;

import java.util.Date;
import java.util.List;

public class ExtraItemsB extends ExtraBase {
	
	private static final long serialVersionUID = -7750795772739769082L;
	
	private List<Contact> items;

	@Override
	public int getKind() {
		return 13;
	}

	@Override
	public Long getId() {
		return null;
	}

	@Override
	public String getMemo() {
		return null;
	}

	public List<Contact> getItems() {
		return items;
	}

	public void setItems(List<Contact> items) {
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
