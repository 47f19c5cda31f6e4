/*
 * Adapts one OrderGroupData and a Document2 meta into printable text getters behind Entity2,
 * reading codes and terms from the group's detail. setOrderGroup must run first, because it also
 * copies the group's customer record into status for the code getters. Guarded getters throw
 * IllegalStateException without a group and return blank where a nested part is missing. The
 * LineItem list is stored as given for the row section.
 */
package app.ledger;

import app.model2.Customer2;
import app.model2.Document2;
import app.model2.Entity2;
import app.model2.OrderGroupData;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

public class InvoiceLine implements Entity2 {
	
	private static final long serialVersionUID = 3127394172893729951L;
	
	private OrderGroupData orderGroup;
	private Document2 meta;
	private Customer2 status;
	private List<LineItem> lines;

	private void checkInitialized() {
		if(orderGroup == null) throw new IllegalStateException();
	}
	
	private String nonNull(String text) {
		return (text != null) ? text : "";
	}
	
	/** The container document's description, shown under its lines. */
	public String getHeaderText() {
		checkInitialized();
		return orderGroup.getDescription();
	}

	public String getNetText() {
		checkInitialized();
		return nonNull(AppUtils.formatDecimal(orderGroup.getNetValue()));
	}
	
	public String getNoteOne() {
		// Meta has no guard, so setMeta must precede the four note getters.
		return nonNull(meta.getSubject());
	}
	
	public String getNoteTwo() {
		return nonNull(meta.getSize());
	}
	
	@Override
	public int getKind() {
		if(orderGroup == null) throw new IllegalStateException();
		// Kind follows the group's visibility: 19 when isVisible is true, otherwise 20.
		return (orderGroup.isVisible()) ? 19 : 20;
	}

	public String getNoteThree() {
		return nonNull(meta.getContent());
	}

	public String getNoteFour() {
		return nonNull(meta.getNoteText());
	}
	
	public void setOrderGroup(OrderGroupData orderGroup) {
		this.orderGroup = orderGroup;
		// Status is reset from each new group, which keeps it in step with orderGroup.
		this.status = orderGroup.getCustomerRecord();
		checkInitialized();
	}
	
	public void setLines(List<LineItem> lines) {
		this.lines = lines;
	}
	
	public InvoiceLine() {
	}

	public void setMeta(Document2 meta) {
		this.meta = meta;
	}
	
	@Override
	public Long getId() {
		checkInitialized();
		return orderGroup.getId();
	}

	@Override
	public String getMemo() {
		checkInitialized();
		return orderGroup.getNote();
	}

	public String getAmountText() {
		checkInitialized();
		// A group without detail gives a blank code; the two term getters below apply the same
		// rule.
		if(orderGroup.getDetail() == null) return "";
		return nonNull(orderGroup.getDetail().getCode());
	}

	public String getStatusText() {
		// Reads the customer record taken in setOrderGroup, so that call must come first.
		return nonNull(status.getEconomicCode());
	}

	@Override
	public Long getFirstId() {
		return (orderGroup != null) ? orderGroup.getFirstId() : null;
	}

	@Override
	public Long getSecondId() {
		return (orderGroup != null) ? orderGroup.getSecondId() : null;
	}

	public String getNumber() {
		checkInitialized();
		return nonNull(orderGroup.getNumber());
	}

	public String getTermText() {
		return nonNull(status.getTaxCode());
	}

	public String getTotalNetText() {
		return nonNull(status.getNetCode());
	}

	public String getTermOne() {
		checkInitialized();
		if(orderGroup.getDetail() == null) return "";
		return nonNull(orderGroup.getDetail().getTerm1());
	}

	public String getTermTwo() {
		checkInitialized();
		if(orderGroup.getDetail() == null) return "";
		return nonNull(orderGroup.getDetail().getTerm2());
	}

	@Override
	public Document2 getMeta() {
		return meta;
	}

	public List<LineItem> getLineList() {
		return lines;
	}

	public String getCustomerName() {
		checkInitialized();
		if(orderGroup.getContactInfo() == null || orderGroup.getContactInfo().getOwner() == null)
			return "";
		return nonNull(orderGroup.getContactInfo().getOwner().getName());
	}

	public String getSalutationText() {
		// Unlike getCustomerName, the four name getters do no initialization check and expect the
		// contact info and its names to be present.
		return nonNull(orderGroup.getContactInfo().getNames().getSalutation());
	}

	public String getFirstNameText() {
		return nonNull(orderGroup.getContactInfo().getNames().getFirstName());
	}

	public String getLastNameText() {
		return nonNull(orderGroup.getContactInfo().getNames().getLastName());
	}

	public String getNationalIdText() {
		return nonNull(orderGroup.getContactInfo().getNames().getNationalId());
	}

	@Override
	public Date getDate() {
		checkInitialized();
		// The start date wins over the creation date; with neither set, the result is null.
		if(orderGroup.getStartDate() != null) return orderGroup.getStartDate();
		return orderGroup.getCreateDate();
	}

}
