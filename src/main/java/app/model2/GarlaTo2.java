/*
 * Survey definition: a title, a kind, ordering values, dates, and four lists of unit selections,
 * lookup options, form fields and scheduled activities. Most data has several accessor names over
 * one field: getName uses title, getType uses kind, getSrvPk uses secondId, isActive uses enabled,
 * and each list has several getters and setters that share one reference. Setters store lists
 * without copying, so a list passed in stays shared with the caller, and the most recent setter
 * for a field wins. equals and hashCode leave firstId out, so two objects that differ only in
 * firstId compare equal.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GarlaTo2 implements Identifiable{
    private static final long serialVersionUID = 5902390290399453712L;

    private Long firstId;
    private Long secondId;
    private String title;
    private Integer priority;
    private Integer rank;
    private String description;
    private Integer kind;
    private Boolean enabled;
    private Date startDate;
    private Date endDate;

    /**
     * Each list starts empty, but any setter can replace it with the caller's list, null included.
     */
    private List<UnitSelection> unitSelections = new ArrayList<>();
    private List<LookupOption> lookupOptions = new ArrayList<>();
    private List<FormField> formFields = new ArrayList<>();
    private List<ScheduledActivity> activities = new ArrayList<>();
    /** The survey's sub type and the entity (customer, product ...) it is about. */
    private Integer subType;
    private Integer entityId;
    private String entityTitle;
    private Date createDate;
    private Date changeDate;

    public void setUnitSelections(List<UnitSelection> unitSelections) {
        this.unitSelections = unitSelections;
    }

    public void setLookupOptions(List<LookupOption> lookupOptions) {
        this.lookupOptions = lookupOptions;
    }

    public void setKind(java.lang.Integer kind) {
        this.kind = kind;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public void setFormFields(List<FormField> formFields) {
        this.formFields = formFields;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public void setActivities(List<ScheduledActivity> activities) {
        this.activities = activities;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setRank(java.lang.Integer rank) {
        this.rank = rank;
    }

    public void setPriority(java.lang.Integer priority) {
        this.priority = priority;
    }

    public java.lang.Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Compares secondId, title, priority, rank, description and kind; firstId, enabled, the dates,
     * subType, the entity fields and all four lists have no effect.
     */
    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass instance never compares equal.
        if (getClass() != obj.getClass())
            return false;
        GarlaTo2 other = (GarlaTo2) obj;
        if (secondId == null) {
            if (other.secondId != null)
                return false;
        } else if (!secondId.equals(other.secondId))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (priority == null) {
            if (other.priority != null)
                return false;
        } else if (!priority.equals(other.priority))
            return false;
        if (rank == null) {
            if (other.rank != null)
                return false;
        } else if (!rank.equals(other.rank))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (kind == null) {
            if (other.kind != null)
                return false;
        } else if (!kind.equals(other.kind))
            return false;
        return true;
    }

    public List<UnitSelection> getUnitSelections() {
        return this.unitSelections;
    }

    public List<LookupOption> getLookupOptions() {
        return this.lookupOptions;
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

    @Override
    public int hashCode() {
        // Folds the same six fields as equals, as result = 24 * result + h with a null field
        // counting as 0; with all of them null this gives 24^6 = 191102976, and larger values wrap
        // in int arithmetic.
        final int prime = 24;
        int result = 1;
        result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
        result = prime * result + ((priority == null) ? 0 : priority.hashCode());
        result = prime * result + ((rank == null) ? 0 : rank.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((kind == null) ? 0 : kind.hashCode());
        return result;
    }

    public java.lang.Integer getKind() {
        return this.kind;
    }

    public java.lang.String getDescription() {
        return this.description;
    }

    public List<FormField> getFormFields() {
        return this.formFields;
    }

    public java.lang.String getTitle() {
        return this.title;
    }

    public List<ScheduledActivity> getActivities() {
        return this.activities;
    }

    public Long getSecondIdValue() {
        return this.secondId;
    }

    public java.lang.Integer getRank() {
        return this.rank;
    }

    @Override
    public java.lang.String toString() {
        // Object's toString prints the class name and the hex of hashCode(), so the text changes
        // whenever one of the six compared fields changes.
        return super.toString();
    }

    public java.lang.Integer getPriority() {
        return this.priority;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setId(Long id) {
        this.firstId = id;
    }

    /** The survey's server key. */
    public Long getSrvPk() {
        return secondId;
    }

    public void setSrvPk(Long srvPk) {
        this.secondId = srvPk;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    /** The survey type (TYPE column). */
    public Integer getType() {
        return kind;
    }

    public void setType(Integer type) {
        this.kind = type;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public boolean isActive() {
        // A null or FALSE enabled value both read as inactive.
        return Boolean.TRUE.equals(enabled);
    }

    public void setActive(boolean active) {
        // Autoboxes into enabled, so after this call getEnabled is never null.
        this.enabled = active;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public String getEntityTitle() {
        return entityTitle;
    }

    public void setEntityTitle(String entityTitle) {
        this.entityTitle = entityTitle;
    }

    /** The entities (units) the survey asks about; they are also a question's selections. */
    public List<UnitSelection> getEntities() {
        // Returns the same list object as getUnitSelections and getSelections; setEntities and
        // setUnitSelections both replace it.
        return unitSelections;
    }

    public void setEntities(List<UnitSelection> entities) {
        this.unitSelections = entities;
    }

    public List<UnitSelection> getSelections() {
        return unitSelections;
    }

    /** The entity groups the survey is planned for. */
    public List<LookupOption> getEntityGroups() {
        // Returns the same list object as getLookupOptions and getEntityGroupNodes; any of the
        // three setters replaces it for all of them.
        return lookupOptions;
    }

    public void setEntityGroups(List<LookupOption> entityGroups) {
        this.lookupOptions = entityGroups;
    }

    public List<LookupOption> getEntityGroupNodes() {
        return lookupOptions;
    }

    public void setEntityGroupNodes(List<LookupOption> entityGroupNodes) {
        this.lookupOptions = entityGroupNodes;
    }

    /** The survey's field specs (its questions' fields). */
    public List<FormField> getFieldSpecs() {
        return formFields;
    }

    /**
     * Returns the same list as getFormFields and getFieldSpecs.
     */
    public List<FormField> getFields() {
        return formFields;
    }

    /** The activities the survey is required in or depends on. */
    public List<ScheduledActivity> getScheduledActivities() {
        return activities;
    }

    public List<ScheduledActivity> getRequiredInActivities() {
        return activities;
    }

    /**
     * setRequiredInActivities, setActivityDependencies and setActivities all replace the one
     * activities list, so when two of them are called only the last list is kept.
     */
    public void setRequiredInActivities(List<ScheduledActivity> activities) {
        this.activities = activities;
    }

    public List<ScheduledActivity> getActivityDependencies() {
        return activities;
    }

    public void setActivityDependencies(List<ScheduledActivity> activities) {
        this.activities = activities;
    }

    public void setFieldSpecs(List<FormField> fieldSpecs) {
        this.formFields = fieldSpecs;
    }
}
