/*
 * Holds a document's id, a boolean flag, start and end dates, a parent id and an owner id. As an
 * Identifiable it is keyed by the pair of its own id and parentId, so two infos with the same id
 * but different parents give different keys. ownerId is not part of that key.
 */
package app.model3;

import app.model2.Identifiable;

import java.util.Date;

public class DocumentInfo implements Identifiable{
    private Long id;
    private boolean flag;
    private Date startDate;
    private Date endDate;
    private Long parentId;
    private Long ownerId;

    public DocumentInfo() {}

    public Long getParentId() {
        return parentId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns parentId, so calling setParentId changes the second part of this object's
     * Identifiable key.
     */
    @Override
    public Long getSecondId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }
}
