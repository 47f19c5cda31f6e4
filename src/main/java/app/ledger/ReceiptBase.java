package app.ledger;

import app.model2.DocumentRecord;
import app.model2.Identifiable;
import app.model2.OrderItemData;
import app.model2.DrataNoItem;
import app.util.AppUtils;

import java.util.Objects;

/**
 * Read-only view of one DrataNoItem; ordering follows the item's position, and most getters
 * return an empty string when the line has no product. The row prints the product's code and
 * name (getCode, getCurrency) and the quantity with its unit's name (getNumber, getReference).
 */
public abstract class ReceiptBase implements Comparable<ReceiptBase>, Identifiable {
	
	private static final long serialVersionUID = 8591891106382389594L;
	
	private DrataNoItem entry;
	
	/**
	 * Every getter that reads entry calls this first, so an unset entry fails with
	 * IllegalStateException rather than a NullPointerException deep inside.
	 */
	private void checkInitialized() {
		if(entry == null) throw new IllegalStateException();
	}
	
	private String nonNull(String text) {
		return (text != null) ? text : "";
	}

	@Override
	public int compareTo(ReceiptBase other) {
		// Objects.equals handles two equal boxed positions, including both null, before the
		// unboxing comparison on the next line runs.
		if(Objects.equals(entry.getPosition(), other.entry.getPosition())) return 0;
		return (entry.getPosition() > other.entry.getPosition()) ? 1 : -1;
	}

	public String getAmount() {
		checkInitialized();
		return nonNull(AppUtils.formatDecimal(entry.getValue()));
	}

	public Long getFirstId() {
		return (entry != null) ? entry.getFirstId() : null;
	}

	public String getNumber() {
		checkInitialized();
		// With no product the row shows blank, even when a quantity is present.
		if(entry.getProduct() == null) return "";
		return nonNull(entry.getQuantity().toString());
	}

	public Long getSecondId() {
		return (entry != null) ? entry.getSecondId() : null;
	}

	public String getTotal() {
		checkInitialized();
		// A stored total always wins; only when it is absent and both value and quantity exist is
		// it computed, e.g. value "2.5" times quantity 4 gives 10.0.
		if(entry.getTotal() != null || entry.getValue() == null || entry.getQuantity() == null)
			return nonNull(AppUtils.formatDecimal(entry.getTotal()));
		// Without a stored total, derive it from value times quantity
		double amount = Double.parseDouble(entry.getValue()) * entry.getQuantity().doubleValue();
		return nonNull(AppUtils.formatDecimal(String.valueOf(amount)));
	}

	public String getCode() {
		checkInitialized();
		if(entry.getProduct() == null) return "";
		return nonNull(entry.getProduct().getCode());
	}

	public String getDescription() {
		checkInitialized();
		if(entry.getProduct() == null) return "";
		DocumentRecord itemRecord = null;
		// Order items keep their record on a detail object, so a missing detail yields a blank
		// description.
		if(entry instanceof OrderItemData) {
			OrderItemData itemData = (OrderItemData) entry;
			if(itemData.getDetail() != null) itemRecord = itemData.getDetail().getDetail();
		} else {
			itemRecord = entry.getRecord();
		}
		if(itemRecord == null) return "";
		return nonNull(itemRecord.formatSummary());
	}

	public Boolean getPaid() {
		checkInitialized();
		// A row without product counts as not paid rather than null; a free (prize) line is marked.
		if(entry.getProduct() == null) return Boolean.FALSE;
		return entry.isFreeOfCharge();
	}

	public String getCurrency() {
		checkInitialized();
		if(entry.getProduct() == null) return "";
		return nonNull(entry.getProduct().getName());
	}

	public DrataNoItem getEntry() {
		return entry;
	}

	public String getReference() {
		checkInitialized();
		if(entry.getProduct() == null) return "";
		return nonNull(entry.getProductUnit().getName());
	}
	
	public ReceiptBase() {
	}

	public void setEntry(DrataNoItem entry) {
		this.entry = entry;
	}

}
