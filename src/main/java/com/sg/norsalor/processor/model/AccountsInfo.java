/*
 * Builds an AccountsData from a customer's AccountInfo list, producing one SalesDocument2 per
 * entry. Each entry's invoice and cheque counts and totals, balances and first-invoice details are
 * copied into document fields. Each of the three cheque lists is converted item by item through
 * AccountReceiptItem.toData. Each item is then tagged with an item type and a receive type before
 * being attached to the document. Conversion only runs outward, because fromData does nothing.
 */
package com.sg.norsalor.processor.model;

import app.model2.AccountDetail;
import app.model2.AccountsData;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;

import java.util.ArrayList;
import java.util.List;

public class AccountsInfo implements ModelConvertor<AccountsData> {

	private List<AccountInfo> accountInfoList;

	/**
	 * Kept alongside the list, but toData never writes it to the output.
	 */
	private Long customerId;

	public List<AccountInfo> getAccountInfoList() {
		return accountInfoList;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setAccountInfoList(List<AccountInfo> accountInfoList) {
		this.accountInfoList = accountInfoList;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	/**
	 * Empty, so calling fromData leaves both fields untouched and nothing is read from the
	 * AccountsData.
	 */
	@Override
	public void fromData(AccountsData data) {
	}

	@Override
	public AccountsData toData() {
		AccountsData accountsData = new AccountsData();


		// The list must be non-null, because a null list throws NullPointerException when the loop
		// starts. An empty list yields an AccountsData with no documents.
		for (AccountInfo accountInfo : getAccountInfoList()) {
			SalesDocument2 salesDocument = new SalesDocument2();
			// Counters and totals land in document fields whose names don't describe them, for
			// example the unsettled invoice count goes into version and its total into number.
			// Keep each pairing intact when editing, since readers of SalesDocument2 depend on it.
			salesDocument.setVersion(accountInfo.getNumberOfUnSettledInvoices());
			salesDocument.setNumber(accountInfo.getUnSettledInvoicesTotalAmount());
			salesDocument.setPaymentCount(accountInfo.getNumberOfReceivedCheques());
			salesDocument.setNote(accountInfo.getReceivedChequesTotalAmount());
			List<AccountDetail> receivedCheques = new ArrayList<AccountDetail>();

			// A null cheque list is skipped, so the document still gets an empty list rather than
			// null.
			if (accountInfo.getReceivedCheques() != null) {
				for (AccountReceiptItem pair : accountInfo.getReceivedCheques()) {
					AccountDetail accountDetail = pair.toData();
					NamedEntry itemType = new NamedEntry();
					itemType.setName("RECEIPT_ITEM_TYPE");
					// All three cheque groups share item type "3", and only the receive type
					// differs: "1" for received, "2" for unreceived and "3" for rejected. That
					// value is the only mark left on each AccountDetail of which group it came
					// from.
					itemType.setValue("3");
					accountDetail.setItemType(itemType);
					NamedEntry receiptType = new NamedEntry();
					receiptType.setName("RECEIPT_ITEM_RCV_TYPE");
					receiptType.setValue("1");
					accountDetail.setReceiptType(receiptType);
					receivedCheques.add(accountDetail);
				}
			}
			// Received cheques go to lines, unreceived cheques to discounts, and rejected cheques
			// to payments.
			salesDocument.setLines(receivedCheques);

			salesDocument.setRevision(accountInfo.getNumberOfUnreceivedCheques());
			salesDocument.setStatus(accountInfo.getUnreceivedChequesTotalAmount());

			List<AccountDetail> unReceivedCheques = new ArrayList<AccountDetail>();

			if (accountInfo.getUnreceivedCheques() != null) {
				for (AccountReceiptItem pair : accountInfo.getUnreceivedCheques()) {
					AccountDetail accountDetail = pair.toData();
					NamedEntry itemType = new NamedEntry();
					itemType.setName("RECEIPT_ITEM_TYPE");
					itemType.setValue("3");
					accountDetail.setItemType(itemType);
					NamedEntry receiptType = new NamedEntry();
					receiptType.setName("RECEIPT_ITEM_RCV_TYPE");
					receiptType.setValue("2");
					accountDetail.setReceiptType(receiptType);
					unReceivedCheques.add(accountDetail);
				}
			}
			salesDocument.setDiscounts(unReceivedCheques);

			salesDocument.setStatusCode(accountInfo.getNumberOfRejectedCheques());
			salesDocument.setReference(accountInfo.getRejectedChequesTotalAmount());

			List<AccountDetail> rejectedCheques = new ArrayList<AccountDetail>();

			if (accountInfo.getRejectedCheques() != null) {
				for (AccountReceiptItem pair : accountInfo.getRejectedCheques()) {
					AccountDetail accountDetail = pair.toData();
					NamedEntry itemType = new NamedEntry();
					itemType.setName("RECEIPT_ITEM_TYPE");
					itemType.setValue("3");
					accountDetail.setItemType(itemType);
					NamedEntry receiptType = new NamedEntry();
					receiptType.setName("RECEIPT_ITEM_RCV_TYPE");
					receiptType.setValue("3");
					accountDetail.setReceiptType(receiptType);
					rejectedCheques.add(accountDetail);
				}
			}
			salesDocument.setPayments(rejectedCheques);

			salesDocument.setPaymentTermsText(accountInfo.getOnCreditBalance());
			salesDocument.setPaymentTerms(accountInfo.getBalance());

			// The first invoice's date, net price and number become the issue date, tax note and
			// subtitle.
			salesDocument.setIssueDate(accountInfo.getFirstInvoiceDate());
			salesDocument.setTaxNote(accountInfo.getFirstInvoiceNetPrice());
			salesDocument.setSubtitle(accountInfo.getFirstInvoiceNumber());

			accountsData.add(salesDocument);
		}
		return accountsData;
	}
}
