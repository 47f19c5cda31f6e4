/*
 * Builds a DocumentHeader from account details in one direction only. fromData throws
 * UnsupportedOperationException, and toData copies the four strings unchanged into generic header
 * fields.
 */
package com.sg.norsalor.processor.model;

import app.model2.DocumentHeader;

public class DetailedAccountInfo implements ModelConvertor<DocumentHeader> {

	private String accountTitle;
	private String accountNumber;
	private String balance;
	private String onCreditBalance;

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountTitle() {
		return accountTitle;
	}

	public String getBalance() {
		return balance;
	}

	public String getOnCreditBalance() {
		return onCreditBalance;
	}

	public void setAccountNumber(final String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAccountTitle(final String accountTitle) {
		this.accountTitle = accountTitle;
	}

	public void setBalance(final String balance) {
		this.balance = balance;
	}

	public void setOnCreditBalance(final String onCreditBalance) {
		this.onCreditBalance = onCreditBalance;
	}

	@Override
	public void fromData(final DocumentHeader data) {
		throw new UnsupportedOperationException("Not implemented operation");
	}

	@Override
	public DocumentHeader toData() {
		// Mapping: accountNumber goes to number, accountTitle to description, onCreditBalance to
		// note and balance to code. The balances stay text, with no parsing or formatting.
		DocumentHeader res = new DocumentHeader();
		res.setNumber(accountNumber);
		res.setDescription(accountTitle);
		res.setNote(onCreditBalance);
		res.setCode(balance);
		return res;
	}

}
