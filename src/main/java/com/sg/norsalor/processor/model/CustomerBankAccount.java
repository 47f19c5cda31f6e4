/*
 * Maps a customer bank account onto a SelectableItem, using the item's generic slots for its
 * fields: id in amount, account number in code, branch code in name, branch name in summary, and
 * bank id as the server key of the item's type. fromData and toData use this same mapping.
 */
package com.sg.norsalor.processor.model;

import app.model2.SelectableItem;
import app.model2.SelectableItem3;

public class CustomerBankAccount implements ModelConvertor<SelectableItem> {

    private Long id;
    private String accountNumber;
    private Long bankId;
    private String branchName;
    private String branchCode;

    public String getAccountNumber() {
        return accountNumber;
    }

    public Long getBankId() {
        return bankId;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public Long getId() {
        return id;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBankId(Long bankId) {
        this.bankId = bankId;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void fromData(SelectableItem dataModel) {
        // The item must carry a type, because the bank id is read from the type's server key
        // directly.
        this.id = dataModel.getAmount();
        this.accountNumber = dataModel.getCode();
        this.bankId = dataModel.getType().getServerPk();
        this.branchName = dataModel.getSummary();
        this.branchCode = dataModel.getName();
    }

    @Override
    public SelectableItem toData() {
        SelectableItem dataModel = new SelectableItem();
        dataModel.setAmount(this.getId());
        dataModel.setCode(this.getAccountNumber());

        // The bank id is wrapped in a SelectableItem3 as its server key, the same place fromData
        // reads it from.
        SelectableItem3 entry = new SelectableItem3();
        entry.setServerPk(bankId);
        dataModel.setType(entry);

        dataModel.setName(this.getBranchCode());
        dataModel.setSummary(this.getBranchName());
        return dataModel;
    }

}
