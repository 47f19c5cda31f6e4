/*
 * Holds one invoice summary row on top of ExtendedSalesDocument: number, date, count, unit, stock
 * figures, partner, product, warehouse and a BigDecimal total. Two ids coexist. id is the local
 * row id behind getId and setId, and firstId is the key returned by getFirstId and getId2, while
 * getSecondId always gives null. Equality and hashing use the same twelve content fields and
 * ignore both ids, so two rows with different ids but equal content count as equal. getTitle,
 * getIssueDate, getTotalAmount and getPartyId only forward to plain fields.
 */
package app.model2;

import java.math.BigDecimal;
import java.util.Date;

public class InvoiceSummary2 extends ExtendedSalesDocument implements Identifiable {

	private static final long serialVersionUID = 8756876897687551294L;

	private Long warehouseId;

	private String name;

	private Long count;

	private Date date;

	private String unit;

	private String note;

	private String description;

	private Long partnerId;

	private Long reserved;

	private Long balance;

	private BigDecimal total;

	private Long firstId;

	private Long productId;

	public void setBalance(Long balance) {
		this.balance = balance;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public void setReserved(Long reserved) {
		this.reserved = reserved;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWarehouseId(Long warehouseId) {
		this.warehouseId = warehouseId;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public void setFirstId(Long firstId) {
		this.firstId = firstId;
	}

	/** The local row id (TBL_DM_COLLECTION_LIST_ITEM._id, FK_COLLECTION_LIST_ITEM of its receipts): firstId holds the server key here. */
	private Long id;

	/**
	 * Returns the local row id, not firstId; code that needs the key used by Identifiable lookups
	 * must call getFirstId instead.
	 */
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Requires exactly the same class, so a subclass instance never equals an InvoiceSummary2. A
	 * field matches when both sides are null or equals agrees, and inherited state is not
	 * compared. total uses BigDecimal.equals, which also checks scale, so 1.0 and 1.00 do not
	 * match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		InvoiceSummary2 other = (InvoiceSummary2) obj;
		if (productId == null) {
			if (other.productId != null) {
				return false;
			}
		}
		else if (!productId.equals(other.productId)) {
			return false;
		}
		if (warehouseId == null) {
			if (other.warehouseId != null) {
				return false;
			}
		}
		else if (!warehouseId.equals(other.warehouseId)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		}
		else if (!name.equals(other.name)) {
			return false;
		}
		if (date == null) {
			if (other.date != null) {
				return false;
			}
		}
		else if (!date.equals(other.date)) {
			return false;
		}
		if (count == null) {
			if (other.count != null) {
				return false;
			}
		}
		else if (!count.equals(other.count)) {
			return false;
		}
		if (unit == null) {
			if (other.unit != null) {
				return false;
			}
		}
		else if (!unit.equals(other.unit)) {
			return false;
		}
		if (note == null) {
			if (other.note != null) {
				return false;
			}
		}
		else if (!note.equals(other.note)) {
			return false;
		}
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		}
		else if (!description.equals(other.description)) {
			return false;
		}
		if (partnerId == null) {
			if (other.partnerId != null) {
				return false;
			}
		}
		else if (!partnerId.equals(other.partnerId)) {
			return false;
		}
		if (reserved == null) {
			if (other.reserved != null) {
				return false;
			}
		}
		else if (!reserved.equals(other.reserved)) {
			return false;
		}
		if (balance == null) {
			if (other.balance != null) {
				return false;
			}
		}
		else if (!balance.equals(other.balance)) {
			return false;
		}
		if (total == null) {
			if (other.total != null) {
				return false;
			}
		}
		else if (!total.equals(other.total)) {
			return false;
		}
		return true;
	}

	/**
	 * Mixes the same twelve fields in the same order as equals, so equal objects hash alike, and a
	 * null field adds 0. With only productId set to 7, the first step gives 31 * 1 + 7 = 38, and
	 * each of the eleven later fields multiplies the running value by 31, wrapping on int
	 * overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		result = prime * result + ((warehouseId == null) ? 0 : warehouseId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((count == null) ? 0 : count.hashCode());
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((partnerId == null) ? 0 : partnerId.hashCode());
		result = prime * result + ((reserved == null) ? 0 : reserved.hashCode());
		result = prime * result + ((balance == null) ? 0 : balance.hashCode());
		result = prime * result + ((total == null) ? 0 : total.hashCode());
		return result;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public Long getBalance() {
		return balance;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public Long getReserved() {
		return reserved;
	}

	public Date getDate() {
		return date;
	}

	public String getName3() {
		return name;
	}

	public Long getWarehouseId() {
		return warehouseId;
	}

	public Long getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public String getNote() {
		return note;
	}

	/**
	 * A second name for getFirstId; both read firstId.
	 */
	public Long getId2() {
		return firstId;
	}

	@Override
	public Long getFirstId() {
		return firstId;
	}

	/**
	 * The row carries no second key, so Identifiable callers always get null here.
	 */
	@Override
	public Long getSecondId() {
		return null;
	}

	public String getUnit() {
		return unit;
	}

	public Long getProductId() {
		return productId;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public Date getIssueDate() {
		return getDate();
	}

	public BigDecimal getTotalAmount() {
		return getTotal();
	}

	public Long getPartyId() {
		return getPartnerId();
	}

	/**
	 * getTitle, getName3 and getInvoiceNumber all return the same name field.
	 */
	public String getTitle() {
		return getName3();
	}

	/** The invoice number (INVOICE_NUMBER, held in name). */
	public String getInvoiceNumber() {
		return name;
	}
}
