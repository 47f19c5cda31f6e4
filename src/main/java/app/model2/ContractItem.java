package app.model2;

import java.util.Date;

/**
 * One lookup value of a report parameter (TBL_DM_REPORT_PARAMETER_LOOKUP): title holds the CODE column
 * and code the TITLE column, as the report DAO reads and writes them; parent is the parameter.
 */
public class ContractItem implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    private String code;
    private Contract parent;
    private Date changeDate;
    private Date createDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFirstId() {
        return id;
    }

    public Long getSecondId() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Contract getParent() {
        return parent;
    }

    public void setParent(Contract parent) {
        this.parent = parent;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
