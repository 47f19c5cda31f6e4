/*
 * Record with a local id and a server id, parent and level, owner, title, dates, flags and
 * lookups, followed by a second group of fields with plain accessors. That second group has its
 * own srvPk, serverId and serverPk fields, separate from secondId, so setSrvPk does not change
 * what getSecondId returns. The closed, sent and planned flags are read through
 * Boolean.TRUE.equals, so null counts as false. isCompleted, isReadOnly and isSubmitted all return
 * isPlanned. getSurveyStatus derives its result from the address lookup.
 */
package app.model2;

import androidx.annotation.Nullable;

import app.sync.SurveyStatus;

import java.util.Date;

public class  Reminder implements Identifiable {
    private static final long serialVersionUID = 6745290290399453712L;

    private Long firstId;
    private Long secondId;
    private Long parentId;
    private Long level;
    /**
     * Also the input of getSurveyStatus, so changing it changes the derived status.
     */
    private NamedEntry address;
    private Long ownerId;
    private String title;
    private Date dueDate;
    private Date createDate;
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

    public void setAddress(NamedEntry address) {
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

    public NamedEntry getAddress() {
        return this.address;
    }

    public Long getSecondIdValue() {
        return this.secondId;
    }

    public Long getPriority() {
        return this.priority;
    }

    /**
     * Maps the address lookup, not the status field, to a SurveyStatus; SurveyStatus.valueOf is
     * left to handle a null address.
     */
    @Nullable
    public SurveyStatus getSurveyStatus() {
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

	/**
	 * Separate from createDate above: setCreateDate and setCreatedDate write different fields.
	 */
	private Date createdDate;
	private Long customerId;
	/**
	 * Typed as Object, so callers of getDetail, getPricing and getType must cast the result
	 * themselves.
	 */
	private Object detail;
	private Long entityId;
	private NamedEntry finalPhase;
	private Long garlaToId;
	private String guid;
	private LocationRecord location;
	private Object pricing;
	private NamedEntry product;
	private Long questionnaireId;
	private Date sentDate;
	/**
	 * Independent of secondId and of serverId and serverPk below; each of these is written only by
	 * its own setter.
	 */
	private Long srvPk;
	private NamedEntry status;
	private Long surveyId;
	private Long tourItemId;
	private Object type;
	private Boolean closed;
	private Boolean planned;
	private Boolean sent;
	private Date changedDate;
	private String clientId;
	private Long customerSrvPk;
	private Boolean deleted;
	private Date operationDate;
	private Long orderId;
	private Long serverId;
	private Long serverPk;

	public Date getCreatedDate() { return createdDate; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public Long getCustomerId() { return customerId; }
	public void setCustomerId(Long customerId) { this.customerId = customerId; }
	public Object getDetail() { return detail; }
	public void setDetail(Object detail) { this.detail = detail; }
	public Long getEntityId() { return entityId; }
	public NamedEntry getFinalPhase() { return finalPhase; }
	public Long getGarlaToId() { return garlaToId; }
	public void setGarlaToId(Long garlaToId) { this.garlaToId = garlaToId; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public LocationRecord getLocation() { return location; }
	public void setLocation(LocationRecord location) { this.location = location; }
	public Object getPricing() { return pricing; }
	public void setPricing(Object pricing) { this.pricing = pricing; }
	public NamedEntry getProduct() { return product; }
	public void setProduct(NamedEntry product) { this.product = product; }
	public Long getQuestionnaireId() { return questionnaireId; }
	public Date getSentDate() { return sentDate; }
	public void setSentDate(Date sentDate) { this.sentDate = sentDate; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public Long getSurveyId() { return surveyId; }
	public void setSurveyId(Long surveyId) { this.surveyId = surveyId; }
	public Long getTourItemId() { return tourItemId; }
	public void setTourItemId(Long tourItemId) { this.tourItemId = tourItemId; }
	public Object getType() { return type; }
	/**
	 * A null closed value reads as not closed.
	 */
	public boolean isClosed() { return Boolean.TRUE.equals(closed); }
	public void setClosed(Boolean closed) { this.closed = closed; }
	/** The statistics and the extra survey removal read a planned instance as "completed". */
	public boolean isCompleted() { return isPlanned(); }
	public boolean isPlanned() { return Boolean.TRUE.equals(planned); }
	public void setPlanned(Boolean planned) { this.planned = planned; }
	/** The survey tab reads a planned instance as "read only" (it always gets its status's actions) and as "submitted" (offered a not-executed reason while new, emptied rather than removed). */
	public boolean isReadOnly() { return isPlanned(); }
	/**
	 * A null sent value reads as not sent.
	 */
	public boolean isSent() { return Boolean.TRUE.equals(sent); }
	/**
	 * Gives the same answer as isPlanned, isCompleted and isReadOnly, so changing planned flips
	 * all four together.
	 */
	public boolean isSubmitted() { return isPlanned(); }
	public void setChangedDate(Date changedDate) { this.changedDate = changedDate; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public void setCustomerSrvPk(Long customerSrvPk) { this.customerSrvPk = customerSrvPk; }
	public void setDeleted(Boolean deleted) { this.deleted = deleted; }
	/**
	 * Goes through setFirstId, so both getId and getFirstId return the value.
	 */
	public void setId(Long id) { setFirstId(id); }
	public void setOperationDate(Date operationDate) { this.operationDate = operationDate; }
	public void setOrderId(Long orderId) { this.orderId = orderId; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
}
