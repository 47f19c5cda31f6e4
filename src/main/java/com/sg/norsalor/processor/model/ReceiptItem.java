/*
 * Reads one Ticket into a receipt item's fields and serves as the per-line part of
 * Receipt.fromData; only fromData fills anything. Plain fields map one to one: number, name as
 * account number, tag as branch, label as branch code, date as due date, note as description and
 * comment as cheque number. Type, bank, return invoice and bank account come from nested objects
 * that may be absent.
 */
package com.sg.norsalor.processor.model;

import app.model2.Ticket;

import java.util.Date;

public class ReceiptItem implements ModelConvertor<Ticket> {
    /**
     * Filled from the ticket's name, not a field named for accounts.
     */
    private String accountNumber;
    private String amount;
    private Long bankAccountId;
    private Long bankId;
    private String branch;
    private String branchCode;
    private String chequeSayadNumber;
    private String description;
    /**
     * The ticket's date, copied as the same Date reference.
     */
    private Date dueDate;
    private String number;
    private Long returnInvoiceId;
    /**
     * Kept as the raw sort-key string, whereas Receipt parses its sort keys into longs.
     */
    private String type;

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

    public String getBranchCode() {
        return this.branchCode;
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

    public Long getReturnInvoiceId() {
        return this.returnInvoiceId;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The getter and setter spell the property with a lowercase b, so callers must use
     * getbankAccountId and setbankAccountId exactly.
     */
    public Long getbankAccountId() {
        return this.bankAccountId;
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

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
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

    public void setReturnInvoiceId(Long returnInvoiceId) {
        this.returnInvoiceId = returnInvoiceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setbankAccountId(Long bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    @Override
    public void fromData(Ticket ticket) {
        // Each nested object is checked on its own; when one is absent its field keeps its earlier
        // value, which is null on a new item.
        if (ticket.getContact() != null) {
            this.type = ticket.getContact().getSortKey();
        }
        this.number = ticket.getNumber();
        this.accountNumber = ticket.getName();
        // the item's amount is its code (TBL_DM_RECEIPT_ITEM.AMOUNT, as the receipt DAO and screens keep it)
        this.amount = ticket.getCode();
        if (ticket.getState() != null) {
            // bankId comes from the state's server key.
            this.bankId = ticket.getState().getServerPk();
        }
        if (ticket.getAccount() != null) {
            // returnInvoiceId is the account's id.
            this.returnInvoiceId = ticket.getAccount().getId();
        }
        if (ticket.getStatus() != null) {
            // bankAccountId is the status's server id.
            this.bankAccountId = ticket.getStatus().getServerId();
        }
        this.branch = ticket.getTag();
        this.branchCode = ticket.getLabel();
        this.dueDate = ticket.getDate();
        this.description = ticket.getNote();
        this.chequeSayadNumber = ticket.getComment();
    }

    @Override
    public Ticket toData() {
        return null;
    }
}
