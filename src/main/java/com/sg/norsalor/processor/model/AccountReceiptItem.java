/*
 * Single cheque or receipt line, converted one way into an AccountDetail for the cheque lists that
 * AccountInfo.toData builds.
 */
package com.sg.norsalor.processor.model;

import app.model2.AccountDetail;
import app.model2.SelectableItem3;

import java.util.Date;

public class AccountReceiptItem implements ModelConvertor<AccountDetail> {
	private String accountNumber;
	private String amount;
	private Long bankId;
	private String branch;
	private String chequeSayadNumber;
	private String description;
	private Date dueDate;
	private String number;

	public String getAccountNumber() {
		return this.accountNumber;
	}

	public String getAmount() {
		return this.amount;
	}

	public Long getBankId() {
		return this.bankId;
	}

	public String getBranch() {
		return this.branch;
	}

	public String getChequeSayadNumber() {
		return this.chequeSayadNumber;
	}

	public String getDescription() {
		return this.description;
	}

	public Date getDueDate() {
		return this.dueDate;
	}

	public String getNumber() {
		return this.number;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setBankId(Long bankId) {
		this.bankId = bankId;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setChequeSayadNumber(String chequeSayadNumber) {
		this.chequeSayadNumber = chequeSayadNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Conversion is one way; this always throws UnsupportedOperationException.
	 */
	@Override
	public void fromData(AccountDetail model) {
		throw new UnsupportedOperationException("Not implemented operation");
	}

	@Override
	public AccountDetail toData() {
		// Amount stays a string and chequeSayadNumber is copied to sayadNumber. The other fields
		// keep their names, and nulls pass through.
		AccountDetail model = new AccountDetail();
		model.setNumber(this.number);
		model.setAccountNumber(this.accountNumber);
		model.setAmount(this.amount);
		model.setSayadNumber(this.chequeSayadNumber);
		// The bank is sent as a SelectableItem3 that carries only bankId as its server key, and it
		// is attached even when bankId is null.
		SelectableItem3 bank = new SelectableItem3();
		bank.setServerPk(this.bankId);

		model.setBank(bank);
		model.setBranch(this.branch);
		model.setDueDate(this.dueDate);
		model.setDescription(this.description);
		return model;
	}
}
