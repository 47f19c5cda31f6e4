/*
 * Holds one account or cheque line as plain get and set state: texts, dates, two lookup entries, a
 * selectable item, links to sales documents, and the cheque fields. There is no validation, so
 * every value stays exactly as set, including null. The Identifiable key is the id alone. Two
 * extra setters, setItemType and setReceiptType, write the same fields as setType and
 * setReceiveType.
 */
package app.model2;

import java.util.Date;

public class AccountDetail implements Identifiable {
    /**
     * Stream version that Java serialization checks when an instance is serialized; changing it
     * makes earlier stored instances unreadable.
     */
    private static final long serialVersionUID = 3903628262017353718L;

    private Long id;

    private String number;

    private String comment;

    private String note;

    private String remark;

    private String code;

    private String reference;

    private String description;

    private Date startDate;

    private Date endDate;

    private Date dueDate;

    /**
     * First lookup entry; the second one is held separately in secondEntry, and the type fields
     * below are a third and fourth lookup.
     */
    private NamedEntry entry;

    private NamedEntry secondEntry;

    private SelectableItem3 item;

    private SalesDocument2 document;

    // The account receipt (cheque) side: type and receive type lookups, account and Sayad numbers,
    // amount as text, bank and branch.
    private NamedEntry type;
    private NamedEntry receiveType;
    private String accountNumber;
    /**
     * Kept as text, so this class does no parsing or rounding; whatever string is set comes back
     * unchanged.
     */
    private String amount;
    private String sayadNumber;
    private SelectableItem3 bank;
    private String branch;
    private Date changeDate;
    private Date createDate;
    private SalesDocument2 invoice;

    public Date getStartDate() {
        return startDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Only the id takes part in the Identifiable key, and getSecondId reports null, so a line is
     * told apart by its id alone; the key is null until setId runs.
     */
    @Override
    public Long getFirstId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    public String getNote() {
        return note;
    }
    
    public String getRemark() {
        return remark;
    }

    public String getDescription() {
        return description;
    }

    public void setDocument(SalesDocument2 document) {
        this.document = document;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItem(SelectableItem3 item) {
        this.item = item;
    }

    public SelectableItem3 getItem() {
        return item;
    }

    public NamedEntry getEntry() {
        return entry;
    }

    public void setEntry(NamedEntry entry) {
        this.entry = entry;
    }

    public NamedEntry getSecondEntry() {
        return secondEntry;
    }

    public void setSecondEntry(NamedEntry secondEntry) {
        this.secondEntry = secondEntry;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public NamedEntry getType() {
        return type;
    }

    public void setType(NamedEntry type) {
        this.type = type;
    }

    /**
     * Writes the same field as setType, so whichever of the two runs last decides what getType
     * returns.
     */
    public void setItemType(NamedEntry type) {
        this.type = type;
    }

    public NamedEntry getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(NamedEntry receiveType) {
        this.receiveType = receiveType;
    }

    /**
     * Writes the same field as setReceiveType, so the last call of either name decides what
     * getReceiveType returns.
     */
    public void setReceiptType(NamedEntry receiveType) {
        this.receiveType = receiveType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSayadNumber() {
        return sayadNumber;
    }

    public void setSayadNumber(String sayadNumber) {
        this.sayadNumber = sayadNumber;
    }

    public SelectableItem3 getBank() {
        return bank;
    }

    public void setBank(SelectableItem3 bank) {
        this.bank = bank;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setInvoice(SalesDocument2 invoice) {
        this.invoice = invoice;
    }
}
