package model;

import java.util.Date;
import app.model2.NamedEntry;
import app.model2.SelectableItem3;

public class DocumentLine implements java.io.Serializable {
	private String accountNumber;
	private String amount;
	private SelectableItem3 bank;
	private String branch;
	private String chequeSayadNumber;
	private String description;
	private Date dueDate;
	private NamedEntry itemType;
	private String number;
	private NamedEntry receiveType;

	public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
	public void setAmount(String amount) { this.amount = amount; }
	public void setBank(SelectableItem3 bank) { this.bank = bank; }
	public void setBranch(String branch) { this.branch = branch; }
	public void setChequeSayadNumber(String chequeSayadNumber) { this.chequeSayadNumber = chequeSayadNumber; }
	public void setDescription(String description) { this.description = description; }
	public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
	public void setItemType(NamedEntry itemType) { this.itemType = itemType; }
	public void setNumber(String number) { this.number = number; }
	public void setReceiveType(NamedEntry receiveType) { this.receiveType = receiveType; }
}

