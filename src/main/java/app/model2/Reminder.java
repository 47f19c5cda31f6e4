package app.model2;

import androidx.annotation.Nullable;

import app.sync.SurveyStatus;

import java.util.Date;

/**
 * A reminder with parent id and level fields; it has no equals or hashCode, so instances match
 * only by identity.
 */
public class  Reminder implements Identifiable {
    private static final long serialVersionUID = 6745290290399453712L;

    private Long firstId;
    private Long secondId;
    private Long parentId;
    private Long level;
    /**
     * Holds the value that getSurveyStatus converts into a SurveyStatus.
     */
    private Address2 address;
    private Long ownerId;
    private String title;
    private Date dueDate;
    private Date createDate;
    /**
     * notified and remindAt can be set but have no getters here.
     */
    private Boolean notified;
    private Date remindAt;
    private Long priority;
    private Boolean done;
    private LocationRecord classification;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setNotified(Boolean notified) {
        this.notified = notified;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }

    public void setClassification(LocationRecord classification) {
        this.classification = classification;
    }

    public void setAddress(Address2 address) {
        this.address = address;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public Long getLevel() {
        return this.level;
    }

    public Long getOwnerId() {
        return this.ownerId;
    }

    @Override
    public Long getFirstId() {
        return this.firstId;
    }

    public Long getId() {
        return this.firstId;
    }

    @Override
    public Long getSecondId() {
        return this.secondId;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public String getTitle() {
        return this.title;
    }

    public Boolean getDone() {
        return this.done;
    }

    public LocationRecord getClassification() {
        return this.classification;
    }

    public Address2 getAddress() {
        return this.address;
    }

    public Long getSecondIdValue() {
        return this.secondId;
    }

    public Long getPriority() {
        return this.priority;
    }

    @Nullable
    public SurveyStatus getSurveyStatus() {
        // The survey status is derived from the address field, not stored separately.
        return SurveyStatus.valueOf(this.address);
    }

    public void setRemindAt(Date remindAt) {
        this.remindAt = remindAt;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setLevel(Long level) {
        this.level = level;
    }
}
