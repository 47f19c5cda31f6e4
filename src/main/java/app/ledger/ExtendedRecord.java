/*
 * Adapts one SalesDocument header, a Document2 meta and externally computed amounts into the text
 * getters a printed document reads, behind Entity2. setHeader must run first: it stores the header
 * and copies its customer record into status, which the status-based getters read. Header getters
 * either throw IllegalStateException through checkInitialized or fall back to blank text through
 * nonNull when a nested part is missing. Discount, balance and total text come only from the
 * Double values passed to their setters, not from the header. The two lists are held as given for
 * the line and item rows.
 */
package app.ledger;

import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Customer2;
import app.model2.Document2;
import app.model2.Entity2;
import app.model2.ListContainer;
import app.model2.NonDefinitiveInvoice;
import app.model2.OrderData;
import app.model2.Registrant;
import app.model2.ReturnInvoiceData;
import app.model2.PelriVoData;
import app.model2.PelriVoRequestData;
import app.model2.SalesDocument;
import app.model2.SelectedSaleDocument;
import app.order3.TellaTecData;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

/**
 * Subclasses add only a serialization id, so every behaviour lives here.
 */
public abstract class ExtendedRecord implements Entity2 {
	
	private static final long serialVersionUID = -9123902701160139179L;
	
	private SalesDocument header;
	private Document2 meta;
	private Customer2 status;
	
	/**
	 * These amounts are set from outside, and each text getter formats one of them without
	 * consulting the header.
	 */
	private Double amountValue;
	private Double totalValue;
	private Double balanceValue;
	
	private List<ReceiptBase> items;
	private List<LineEntry> lines;

	/**
	 * Guard used by header getters so that a missing header fails with IllegalStateException
	 * rather than deeper inside a getter.
	 */
	private void checkInitialized() {
		if(header == null) throw new IllegalStateException();
	}
	
	/**
	 * Maps null to the empty string, so callers get blank text instead of null.
	 */
	private String nonNull(String text) {
		return (text != null) ? text : "";
	}

	/**
	 * Reads the header without a guard, so setHeader must come first. The result is blank when
	 * there is no contact info; otherwise the contact info is expected to carry a names object.
	 */
	public String getFirstName() {
		if(header.getContactInfo() != null)
			return nonNull(header.getContactInfo().getNames().getFirstName());
		return "";
	}

	public String getLastName() {
		if(header.getContactInfo() != null)
			return nonNull(header.getContactInfo().getNames().getLastName());
		return "";
	}

	public String getNationalId() {
		if(header.getContactInfo() != null)
			return nonNull(header.getContactInfo().getNames().getNationalId());
		return "";
	}

	// Kind code depends on the concrete document type
	@Override
	public int getKind() {
		// Types are tested in this order and the first match wins, so a header of several listed
		// types gets the earliest code. For example, an OrderData whose isApproved is true yields
		// 2 and otherwise 1. A header of none of these types throws IllegalStateException.
		if(header == null) throw new IllegalStateException();
		if(header instanceof OrderData) {
			return header.isApproved() ? 2 : 1;
		} else if(header instanceof ListContainer) {
			return 3;
		} else if(header instanceof ColdDefinitiveInvoiceData) {
			return 5;
		} else if(header instanceof NonDefinitiveInvoice) {
			return 4;
		} else if(header instanceof Registrant) {
			return 8;
		} else if(header instanceof TellaTecData) {
			return 23;
		} else if(header instanceof ReturnInvoiceData) {
			return 6;
		} else if(header instanceof PelriVoData) {
			return 7;
		} else if(header instanceof PelriVoRequestData) {
			return 9;
		} else if(header instanceof SelectedSaleDocument) {
			return 22;
		}
		throw new IllegalStateException();
	}

	public String getHeaderText() {
		return header.getComment();
	}

	/**
	 * Formats amountValue rather than a header field; the result is blank whenever the formatter
	 * returns null.
	 */
	public String getDiscountText() {
		return nonNull(AppUtils.formatPriceDetailed(amountValue));
	}

	public String getNetText() {
		checkInitialized();
		return nonNull(AppUtils.formatDecimal(header.getNetValue()));
	}

	public String getBalanceText() {
		return nonNull(AppUtils.formatPriceDetailed(balanceValue));
	}

	public String getTaxText() {
		checkInitialized();
		// The price is turned into text before formatting, and a missing price passes null to
		// formatDecimal.
		return nonNull(AppUtils.formatDecimal(header.getPrice() != null ? header.getPrice().toString() : null));
	}

	public String getTotalText() {
		return nonNull(AppUtils.formatPriceDetailed(totalValue));
	}

	public String getNoteOne() {
		// Meta has no guard, so setMeta must be called before any of the four note getters.
		return nonNull(meta.getSubject());
	}

	public String getNoteTwo() {
		return nonNull(meta.getSize());
	}

	public String getNoteThree() {
		return nonNull(meta.getContent());
	}

	public String getNoteFour() {
		return nonNull(meta.getNoteText());
	}

	public Long getId() {
		checkInitialized();
		return header.getId();
	}

	@Override
	public String getMemo() {
		checkInitialized();
		return header.getNote();
	}

	public String getAmountText() {
		checkInitialized();
		// A header without a state lookup yields blank rather than throwing; the two term getters
		// below follow the same rule.
		if(header.getStateLookup() == null) return "";
		return nonNull(header.getStateLookup().getCode());
	}

	public String getStatusText() {
		// Status is the header's customer record copied by setHeader, so this getter needs
		// setHeader first.
		return nonNull(status.getEconomicCode());
	}

	public Long getFirstId() {
		return (header != null) ? header.getFirstId() : null;
	}

	public Long getSecondId() {
		return (header != null) ? header.getSecondId() : null;
	}

	public String getNumber() {
		checkInitialized();
		return nonNull(header.getNumber());
	}

	public String getTermText() {
		return nonNull(status.getTaxCode());
	}

	public String getTotalNetText() {
		return nonNull(status.getNetCode());
	}

	public String getTermOne() {
		checkInitialized();
		if(header.getStateLookup() == null) return "";
		return nonNull(header.getStateLookup().getTerm1());
	}

	public String getTermTwo() {
		checkInitialized();
		if(header.getStateLookup() == null) return "";
		return nonNull(header.getStateLookup().getTerm2());
	}

	public Document2 getMeta() {
		return meta;
	}

	public List<LineEntry> getLineList() {
		return lines;
	}
	
	public String getCustomerName() {
		checkInitialized();
		if(header.getPaymentAgreement() == null || header.getPaymentAgreement().getName() == null)
			return "";
		return nonNull(header.getPaymentAgreement().getName());
	}

	public List<ReceiptBase> getItemList() {
		return items;
	}

	public String getFileName() {
		checkInitialized();
		if(header.getContactInfo() == null || header.getContactInfo().getOwner() == null) return "";
		return nonNull(header.getContactInfo().getOwner().getName());
	}

	public SalesDocument getHeader() {
		checkInitialized();
		return header;
	}

	/** The header's settlement date (its date plus its settlement period); null without a period. */
	public Date getSettleDate() {
		return header == null ? null : app.receipt.ReceiptCalculator.calculateSettleDate(header);
	}

	public Date getDate() {
		checkInitialized();
		// Falls back to the creation date, which may itself be null when neither date is set.
		if(header.getStartDate() != null) return header.getStartDate();
		return header.getCreateDate();
	}

	public String getSecondaryText() {
		if(header.getContactInfo() != null)
			return nonNull(header.getContactInfo().getNames().getSalutation());
		return "";
	}
	
	public ExtendedRecord() {
	}

	public void setLines(List<LineEntry> lines) {
		this.lines = lines;
	}

	public void setItems(List<ReceiptBase> items) {
		this.items = items;
	}

	public void setHeader(SalesDocument header) {
		this.header = header;
		// Status is overwritten from each new header, so a later header replaces the earlier
		// customer record as well.
		this.status = header.getCustomerRecord();
		checkInitialized();
	}

	public void setAmountValue(Double amountValue) {
		this.amountValue = amountValue;
	}

	public void setBalanceValue(Double balanceValue) {
		this.balanceValue = balanceValue;
	}

	public void setTotalValue(Double totalValue) {
		this.totalValue = totalValue;
	}

	public void setMeta(Document2 meta) {
		this.meta = meta;
	}

}
