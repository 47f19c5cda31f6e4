/*
 * Holds one record of a document: id, parent id, code, name, status entry, a byte content payload
 * and a start and end date. Like DocumentHeader, it reports id and parent id as its Identifiable
 * first and second ids.
 */
package app.document;

import app.model2.Identifiable;
import app.model2.NamedEntry;

import java.util.Date;

public class DocumentRecord implements Identifiable {
    private Long id;
    private Long parentId;
    private String code;
    private String name;
    private NamedEntry status;
    private byte[] content;
    private Date startDate;
    private Date endDate;

    /**
     * Returns the very array passed to setContent, so later changes to that array show through
     * here.
     */
    public byte[] getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public NamedEntry getStatus() {
        return status;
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
        // A record with no parent id returns null as its second id.
        return getParentId();
    }

    public String getCode() {
        return code;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setContent(byte[] content) {
        this.content = content;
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

    public void setStatus(NamedEntry status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
