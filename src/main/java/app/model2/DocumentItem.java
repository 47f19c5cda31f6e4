package app.model2;

import java.util.Date;

/**
 * One item of a payment (TBL_DM_PAYMENT_ITEM): product is the item type lookup (PAYMENT_ITEM_TYPE), code the
 * amount as text, summary the account number, unit the bank, note and remark the branch and its code, date the
 * due date, label the description.
 */
public class DocumentItem implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Document3 document;
    private NamedEntry product;
    private String number;
    private String summary;
    private String code;
    private SelectableItem3 unit;
    private String note;
    private String remark;
    private Date date;
    private String label;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Document3 getDocument() {
        return document;
    }

    public void setDocument(Document3 document) {
        this.document = document;
    }

    public NamedEntry getProduct() {
        return product;
    }

    public void setProduct(NamedEntry product) {
        this.product = product;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public SelectableItem3 getUnit() {
        return unit;
    }

    public void setUnit(SelectableItem3 unit) {
        this.unit = unit;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return null;
    }
}
