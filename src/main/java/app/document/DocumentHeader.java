/*
 * Holds a document header: id, parent id, name, description, note, status entry, date range, user
 * data and a list of DocumentRecord entries. It implements Identifiable by giving id as the first
 * id and parent id as the second, so code using Identifiable sees the pair (id, parentId).
 */
package app.document;

import app.model2.Identifiable;
import app.model2.NamedEntry;

import com.sg.norsalor.data.UserData;

import java.util.Date;
import java.util.List;

public class DocumentHeader implements Identifiable {
    private Long id;
    private Long parentId;
    private String description;
    private NamedEntry status;
    private String name;
    private Date startDate;
    private Date endDate;
    /**
     * Stored by reference: setItems keeps the caller's list and getItems returns that same list,
     * so changes made through either are shared.
     */
    private List<DocumentRecord> items;
    private String note;
    private UserData user;

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setStatus(NamedEntry status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public List<DocumentRecord> getItems() {
        return items;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    @Override
    public Long getFirstId() {
        return getId();
    }

    public Long getId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        // Likewise delegates to getParentId; a header without a parent reports null here.
        return getParentId();
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getParentId() {
        return parentId;
    }

    public NamedEntry getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public UserData getUser() {
        return user;
    }

    public void setItems(List<DocumentRecord> items) {
        this.items = items;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
