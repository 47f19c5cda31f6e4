/*
 * Per-sales-office value of an access permission, converted into a DocumentInfo by renaming its
 * fields.
 */
package com.sg.norsalor.processor.model;

import app.model3.DocumentInfo;

import java.util.Date;

public class AccessPermissionValue implements ModelConvertor<DocumentInfo> {
    private Long accessPermissionId;
    private Date changeDate;
    private Date createDate;
    private Long id;
    /**
     * Primitive, so a value that was never set converts as false.
     */
    private boolean permited;
    private Long salesOfficeId;

    public Long getAccessPermissionId() {
        return this.accessPermissionId;
    }

    public Date getChangeDate() {
        return this.changeDate;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public Long getId() {
        return this.id;
    }

    public Long getSalesOfficeId() {
        return this.salesOfficeId;
    }

    public boolean isPermited() {
        return this.permited;
    }

    public void setAccessPermissionId(Long accessPermissionId) {
        this.accessPermissionId = accessPermissionId;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPermited(boolean permited) {
        this.permited = permited;
    }

    public void setSalesOfficeId(Long salesOfficeId) {
        this.salesOfficeId = salesOfficeId;
    }

    /**
     * Does nothing; the model argument is ignored.
     */
    @Override
    public void fromData(DocumentInfo model) {
    }

    @Override
    public DocumentInfo toData() {
        // accessPermissionId becomes parentId, changeDate the end date, createDate the start date,
        // permited the flag and salesOfficeId the owner id, while id keeps its name. Null fields
        // pass through as null.
        DocumentInfo model = new DocumentInfo();
        model.setParentId(this.accessPermissionId);
        model.setEndDate(this.changeDate);
        model.setStartDate(this.createDate);
        model.setId(this.id);
        model.setFlag(this.permited);
        model.setOwnerId(this.salesOfficeId);
        return model;
    }
}
