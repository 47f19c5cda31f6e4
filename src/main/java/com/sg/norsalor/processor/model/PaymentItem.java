/*
 * Copies the fields of one DocumentItem into payment-detail values, as used for each entry of
 * Payment's item list. Source fields are mapped under different names, and values are kept as the
 * source returns them without parsing.
 */
package com.sg.norsalor.processor.model;

import app.model2.DocumentItem;

import java.util.Date;

public class PaymentItem implements ModelConvertor<DocumentItem> {

    private String type;
    private String number;
    private Date dueDate;
    private String amount;
    private String branch;
    private String branchCode;
    private String description;
    private String accountNumber;
    private Long bankId;

    @Override
    public void fromData(DocumentItem data) {

        // Without a product, type keeps its current value, which is null on a fresh instance.
        if (data.getProduct() != null) {
            type = data.getProduct().getSortKey();
        }
        number = data.getNumber();
        // The account number comes from the item's summary and the amount from its code. The
        // amount stays a String and is not parsed as a number.
        accountNumber = data.getSummary();
        amount = data.getCode();
        // The bank id is the unit's server key. It is left unchanged when the item has no unit.
        if (data.getUnit() != null) {
            bankId = data.getUnit().getServerPk();
        }
        // The branch comes from the note, the branch code from the remark, the due date from the
        // date and the description from the label.
        branch = data.getNote();
        branchCode = data.getRemark();
        dueDate = data.getDate();
        description = data.getLabel();
    }

    @Override
    public DocumentItem toData() {
        return null;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public Long getBankId() {
        return bankId;
    }

    public String getBranch() {
        return branch;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getDescription() {
        return description;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }
}
