/*
 * Holds a titled, dated record with a list of FormSection children and three keys. equals and
 * hashCode use the two ids, the title, the subtitle and both dates; parentId and children have no
 * effect on them. Some getters read other fields: getSrvPk returns parentId, getName returns
 * subtitle and getCode returns title.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Document4 implements Identifiable {
    private static final long serialVersionUID = 7534851236031662456L;

    private Long firstId;
    private Long secondId;

    /** The plant's server key (SRV_PK). */
    private Long parentId;

    private String subtitle;
    private String title;

    private Date startDate;

    private Date endDate;

    /**
     * Starts empty, but setChildren stores the caller's list itself, so after that call the list
     * can be shared with the caller or be null.
     */
    private List<FormSection> children = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass instance never compares equal.
        if (getClass() != obj.getClass())
            return false;
        Document4 other = (Document4) obj;
        if (firstId == null) {
            if (other.firstId != null)
                return false;
        } else if (!firstId.equals(other.firstId))
            return false;
        if (secondId == null) {
            if (other.secondId != null)
                return false;
        } else if (!secondId.equals(other.secondId))
            return false;
        if (subtitle == null) {
            if (other.subtitle != null)
                return false;
        } else if (!subtitle.equals(other.subtitle))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        // Date.equals compares millisecond values, so two Date objects for the same instant match.
        if (endDate == null) {
            if (other.endDate != null)
                return false;
        } else if (!endDate.equals(other.endDate))
            return false;
        if (startDate == null) {
            if (other.startDate != null)
                return false;
        } else if (!startDate.equals(other.startDate))
            return false;
        return true;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Long getSecondIdValue() {
        return secondId;
    }

    @Override
    public Long getFirstId() {
        return firstId;
    }

    public Long getId() {
        return firstId;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    /**
     * Combines the same six fields as equals; with all of them null the result is 31^6 =
     * 887503681.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
        result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
        result = prime * result + ((subtitle == null) ? 0 : subtitle.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
        result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
        return result;
    }

    public List<FormSection> getChildren() {
        return children;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstId(Long id) {
        this.firstId = id;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public void setSecondId(Long value) {
        this.secondId = value;
    }

    public void setChildren(List<FormSection> list) {
        this.children = list;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns parentId, not secondId; use getSecondId or getSecondIdValue for the other key.
     */
    public Long getSrvPk() {
        return parentId;
    }

    /** The plant's name (NAME column). */
    public String getName() {
        return subtitle;
    }

    /** The plant's code (CODE column). */
    public String getCode() {
        return title;
    }
}
