/*
 * A flat holder for an action-sheet row: ids for parent, owner, group, type and start, a numeric
 * code, rank and count, several free-text fields and a date. Every field has a plain setter and
 * getter with no checks, so a null passed in is returned as null. For Identifiable the pair (id,
 * ownerId) is the key, unlike the classes here whose second id is always null.
 */
package app.model2;

import java.util.Date;

public class ActionSheet implements Identifiable {

    /**
     * Read both through getId and as the first Identifiable key.
     */
    private Long id;

    private Long parentId;

    /**
     * Also serves as the second Identifiable key, so it should be set before the sheet is compared
     * or looked up by its key pair.
     */
    private Long ownerId;

    /**
     * Stored as a Long, unlike the text fields, so a code cannot carry leading zeros or letters.
     */
    private Long code;

    private String caption;

    private String label;

    private String text;

    private String description;

    private String note;

    private Long groupId;

    private Date date;

    private String title;

    private String subtitle;

    private String summary;

    private Long rank;

    private Long typeId;

    private String alias;

    /**
     * A boxed Long, so an unset count reads as null rather than 0.
     */
    private Long count;

    private String remark;

    private Long startId;

    private String detail;

    private String info;

    public void setId(Long id) {
        this.id = id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getText() {
        return text;
    }

    public String getAlias() {
        return alias;
    }

    public String getRemark() {
        return remark;
    }

    public String getNote() {
        return note;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getStartId() {
        return startId;
    }

    public Long getCount() {
        return count;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getRank() {
        return rank;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getCode() {
        return code;
    }

    public Long getId() {
        return id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getCaption() {
        return caption;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    /**
     * The owner id is the second key, so two sheets with the same id but different owners give
     * different key pairs; the second key is null until setOwnerId runs.
     */
    @Override
    public Long getSecondId() {
        return ownerId;
    }

    public String getInfo() {
        return info;
    }

}
