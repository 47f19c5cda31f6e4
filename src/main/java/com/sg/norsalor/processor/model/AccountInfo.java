/*
 * Customer account summary (balances, cheque groups, unsettled-invoice figures, first invoice)
 * that converts one way into a SalesDocument2 by reusing that model's generic fields. Each cheque
 * group contributes a count, a total and a list of AccountReceiptItem lines. accountBalances
 * entries become DocumentHeader rows through DetailedAccountInfo.toData. A few nullable wrappers
 * are read through getters that substitute 0, 0.0 or false, and toData uses those getters for
 * them.
 */
package com.sg.norsalor.processor.model;

import app.model2.DocumentHeader;
import app.model2.SalesDocument2;
import app.model2.AccountDetail;
import app.model2.NamedEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountInfo implements ModelConvertor<SalesDocument2> {
	private List<DetailedAccountInfo> accountBalances;
	private String balance;
	private Long customerId;

	private Integer elapsedTimeSinceFirstUnSettledInvoice;

	private Date firstInvoiceDate;
	private String firstInvoiceNetPrice;
	private String firstInvoiceNumber;
	private Boolean isCustomerBlocked;
	private Integer numberOfReceivedCheques;
	private Integer numberOfRejectedCheques;
	private Integer numberOfUnSettledInvoices;

	private Integer numberOfUnSettledInvoicesPassedDueDate;
	private Integer numberOfUnreceivedCheques;
	private String onCreditBalance;
	private List<AccountReceiptItem> receivedCheques;
	private String receivedChequesTotalAmount;
	private List<AccountReceiptItem> rejectedCheques;
	private String rejectedChequesTotalAmount;
	private String unSettledInvoicesTotalAmount;

	/**
	 * Amount past the due date is held as a Double, unlike the other amounts, which are strings.
	 */
	private Double unSettledInvoicesTotalAmountPassedDueDate;
	private List<AccountReceiptItem> unreceivedCheques;
	private String unreceivedChequesTotalAmount;

	public String getBalance() {
		return this.balance;
	}

	/**
	 * Null counts as not blocked, so the result is true only when the flag was explicitly set to
	 * true.
	 */
	public boolean getCustomerBlocked() {
		return this.isCustomerBlocked != null && this.isCustomerBlocked;
	}

	public Long getCustomerId() {
		return this.customerId;
	}

	/**
	 * Returns 0 for null, since unboxing a null Integer into int would throw.
	 */
	public int getElapsedTimeSinceFirstUnSettledInvoice() {
		return this.elapsedTimeSinceFirstUnSettledInvoice == null ? 0 :
				this.elapsedTimeSinceFirstUnSettledInvoice;
	}

	public Date getFirstInvoiceDate() {
		return this.firstInvoiceDate;
	}

	public String getFirstInvoiceNetPrice() {
		return this.firstInvoiceNetPrice;
	}

	public String getFirstInvoiceNumber() {
		return this.firstInvoiceNumber;
	}

	/**
	 * Unlike the passed-due count, these counts are returned as Integer and may be null.
	 */
	public Integer getNumberOfReceivedCheques() {
		return this.numberOfReceivedCheques;
	}

	public Integer getNumberOfRejectedCheques() {
		return this.numberOfRejectedCheques;
	}

	public Integer getNumberOfUnSettledInvoices() {
		return this.numberOfUnSettledInvoices;
	}

	public int getNumberOfUnSettledInvoicesPassedDueDate() {
		return this.numberOfUnSettledInvoicesPassedDueDate == null ?
				0 : this.numberOfUnSettledInvoicesPassedDueDate;
	}

	public Integer getNumberOfUnreceivedCheques() {
		return this.numberOfUnreceivedCheques;
	}

	public String getOnCreditBalance() {
		return this.onCreditBalance;
	}

	public List<AccountReceiptItem> getReceivedCheques() {
		return this.receivedCheques;
	}

	public String getReceivedChequesTotalAmount() {
		return this.receivedChequesTotalAmount;
	}

	public List<AccountReceiptItem> getRejectedCheques() {
		return this.rejectedCheques;
	}

	public String getRejectedChequesTotalAmount() {
		return this.rejectedChequesTotalAmount;
	}

	public String getUnSettledInvoicesTotalAmount() {
		return this.unSettledInvoicesTotalAmount;
	}

	/**
	 * Null becomes 0.0, so toData can pass a primitive discount rate.
	 */
	public double getUnSettledInvoicesTotalAmountPassedDueDate() {
		return this.unSettledInvoicesTotalAmountPassedDueDate == null ?
				0.0d : this.unSettledInvoicesTotalAmountPassedDueDate;
	}

	public List<AccountReceiptItem> getUnreceivedCheques() {
		return this.unreceivedCheques;
	}

	public String getUnreceivedChequesTotalAmount() {
		return this.unreceivedChequesTotalAmount;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setCustomerBlocked(Boolean customerBlocked) {
		this.isCustomerBlocked = customerBlocked;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setElapsedTimeSinceFirstUnSettledInvoice(Integer elapsedTimeSinceFirstUnSettledInvoice) {
		this.elapsedTimeSinceFirstUnSettledInvoice = elapsedTimeSinceFirstUnSettledInvoice;
	}

	public void setFirstInvoiceDate(Date firstInvoiceDate) {
		this.firstInvoiceDate = firstInvoiceDate;
	}

	public void setFirstInvoiceNetPrice(String firstInvoiceNetPrice) {
		this.firstInvoiceNetPrice = firstInvoiceNetPrice;
	}

	public void setFirstInvoiceNumber(String firstInvoiceNumber) {
		this.firstInvoiceNumber = firstInvoiceNumber;
	}

	public void setNumberOfReceivedCheques(Integer numberOfReceivedCheques) {
		this.numberOfReceivedCheques = numberOfReceivedCheques;
	}

	public void setNumberOfRejectedCheques(Integer numberOfRejectedCheques) {
		this.numberOfRejectedCheques = numberOfRejectedCheques;
	}

	public void setNumberOfUnSettledInvoices(Integer numberOfUnSettledInvoices) {
		this.numberOfUnSettledInvoices = numberOfUnSettledInvoices;
	}

	public void setNumberOfUnSettledInvoicesPassedDueDate(Integer numberOfUnSettledInvoicesPassedDueDate) {
		this.numberOfUnSettledInvoicesPassedDueDate = numberOfUnSettledInvoicesPassedDueDate;
	}

	public void setNumberOfUnreceivedCheques(Integer numberOfUnreceivedCheques) {
		this.numberOfUnreceivedCheques = numberOfUnreceivedCheques;
	}

	public void setOnCreditBalance(String onCreditBalance) {
		this.onCreditBalance = onCreditBalance;
	}

	public void setReceivedCheques(List<AccountReceiptItem> receivedCheques) {
		this.receivedCheques = receivedCheques;
	}

	public void setReceivedChequesTotalAmount(String receivedChequesTotalAmount) {
		this.receivedChequesTotalAmount = receivedChequesTotalAmount;
	}

	public void setRejectedCheques(List<AccountReceiptItem> rejectedCheques) {
		this.rejectedCheques = rejectedCheques;
	}

	public void setRejectedChequesTotalAmount(String rejectedChequesTotalAmount) {
		this.rejectedChequesTotalAmount = rejectedChequesTotalAmount;
	}

	public void setUnSettledInvoicesTotalAmount(String unSettledInvoicesTotalAmount) {
		this.unSettledInvoicesTotalAmount = unSettledInvoicesTotalAmount;
	}

	public void setUnSettledInvoicesTotalAmountPassedDueDate(Double unSettledInvoicesTotalAmountPassedDueDate) {
		this.unSettledInvoicesTotalAmountPassedDueDate = unSettledInvoicesTotalAmountPassedDueDate;
	}

	public void setUnreceivedCheques(List<AccountReceiptItem> unreceivedCheques) {
		this.unreceivedCheques = unreceivedCheques;
	}

	public void setUnreceivedChequesTotalAmount(String unreceivedChequesTotalAmount) {
		this.unreceivedChequesTotalAmount = unreceivedChequesTotalAmount;
	}

	/**
	 * Conversion is one way; calling this always throws UnsupportedOperationException.
	 */
	@Override
	public void fromData(SalesDocument2 model) {
		throw new UnsupportedOperationException("Not implemented operation");
	}

	/**
	 * Received cheques fill paymentCount, note and lines. Unreceived cheques fill revision, status
	 * and discounts. Rejected cheques fill statusCode, reference and payments.
	 */
	@Override
	public SalesDocument2 toData() {
		SalesDocument2 model = new SalesDocument2();

		// The unsettled invoice count and total become version and number; the count may be null.
		model.setVersion(this.numberOfUnSettledInvoices);
		model.setNumber(unSettledInvoicesTotalAmount);

		model.setPaymentCount(this.numberOfReceivedCheques);
		model.setNote(this.receivedChequesTotalAmount);

		// A null group yields an empty list rather than null.
		List<AccountDetail> docItems = new ArrayList<>();
		if (receivedCheques != null) {
			for (AccountReceiptItem source : receivedCheques) {
				AccountDetail target = source.toData();
				// Every cheque item gets item type sort key "3". The receive-type sort key tells
				// the groups apart: "1" for received, "2" for unreceived and "3" for rejected.
				NamedEntry itemType = new NamedEntry();
				itemType.setCode("RECEIPT_ITEM_TYPE");
				itemType.setSortKey("3");
				target.setItemType(itemType);
				NamedEntry itemRcvType = new NamedEntry();
				itemRcvType.setCode("RECEIPT_ITEM_RCV_TYPE");
				itemRcvType.setSortKey("1");
				target.setReceiveType(itemRcvType);
				docItems.add(target);
			}
		}
		model.setLines(docItems);

		model.setRevision(this.numberOfUnreceivedCheques);
		model.setStatus(this.unreceivedChequesTotalAmount);

		// Rebinding docItems to a new list keeps the lines list already handed to the model
		// separate from the discounts built next.
		docItems = new ArrayList<>();
		if (unreceivedCheques != null) {
			for (AccountReceiptItem source : unreceivedCheques) {
				AccountDetail target = source.toData();
				NamedEntry itemType = new NamedEntry();
				itemType.setCode("RECEIPT_ITEM_TYPE");
				itemType.setSortKey("3");
				target.setItemType(itemType);
				NamedEntry itemRcvType = new NamedEntry();
				itemRcvType.setCode("RECEIPT_ITEM_RCV_TYPE");
				// Sort key "2" marks these lines as unreceived cheques.
				itemRcvType.setSortKey("2");
				target.setReceiveType(itemRcvType);
				docItems.add(target);
			}
		}
		model.setDiscounts(docItems);

		model.setStatusCode(this.numberOfRejectedCheques);
		model.setReference(this.rejectedChequesTotalAmount);

		docItems = new ArrayList<>();
		if (rejectedCheques != null) {
			for (AccountReceiptItem source : rejectedCheques) {
				AccountDetail target = source.toData();
				NamedEntry itemType = new NamedEntry();
				itemType.setCode("RECEIPT_ITEM_TYPE");
				itemType.setSortKey("3");
				target.setItemType(itemType);
				NamedEntry itemRcvType = new NamedEntry();
				itemRcvType.setCode("RECEIPT_ITEM_RCV_TYPE");
				// Sort key "3" marks these lines as rejected cheques; the item type key is also
				// "3", as in all three groups.
				itemRcvType.setSortKey("3");
				target.setReceiveType(itemRcvType);
				docItems.add(target);
			}
		}
		model.setPayments(docItems);

		// onCreditBalance and balance stay strings and go into the two payment-terms fields.
		model.setPaymentTermsText(this.onCreditBalance);

		model.setPaymentTerms(this.balance);

		List<DocumentHeader> docSummaries = new ArrayList<>();
		// Each account balance is converted by its own toData; null accountBalances gives an empty
		// taxes list.
		if (accountBalances != null) {
			for (DetailedAccountInfo source : accountBalances) {
				DocumentHeader target = source.toData();
				docSummaries.add(target);
			}
		}
		model.setTaxes(docSummaries);

		// First-invoice data maps to issueDate, taxNote and subtitle; customerId becomes secondId.
		model.setIssueDate(this.firstInvoiceDate);
		model.setTaxNote(this.firstInvoiceNetPrice);
		model.setSubtitle(this.firstInvoiceNumber);

		model.setSecondId(this.customerId);

		// These three go through the defaulting getters; for example, a null passed-due amount is
		// sent as discountRate 0.0.
		model.setItemCount(this.getNumberOfUnSettledInvoicesPassedDueDate());
		model.setDiscountRate(this.getUnSettledInvoicesTotalAmountPassedDueDate());
		model.setSequence(this.getElapsedTimeSinceFirstUnSettledInvoice());

		// printed carries the blocked flag, which is false when it was never set.
		model.setPrinted(this.getCustomerBlocked());
		return model;
	}
}
