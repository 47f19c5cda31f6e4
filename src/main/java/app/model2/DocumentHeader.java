package app.model2;

import java.util.Date;

/**
 * One account detail of a customer's account info (owner): number and description are the account number
 * and title, note and code the on-credit balance and the balance as text; start and end dates are the
 * change and create dates.
 */
public class DocumentHeader implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private SalesDocument2 owner;
    private String number;
    private String description;
    private String note;
    private String code;
    private Date startDate;
    private Date endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SalesDocument2 getOwner() {
        return owner;
    }

    public void setOwner(SalesDocument2 owner) {
        this.owner = owner;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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
