/*
 * Holds a header's id, name, code and start and end dates. As an Identifiable it is keyed by its
 * id alone: getFirstId returns the same value as getId, and getSecondId is always null.
 */
package app.model3;

import app.model2.Identifiable;

import java.util.Date;

public class DocumentHeader implements Identifiable {
    private Long id;
    private String name;
    private String code;
    private Date startDate;
    private Date endDate;

    public DocumentHeader() {
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getId() {
        return id;
    }

    /**
     * A fixed null keeps the header's identity one-part, unlike DocumentInfo, whose second id is
     * its parent.
     */
    @Override
    public Long getSecondId() {
        return null;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
