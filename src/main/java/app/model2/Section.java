/*
 * Holds a positioned entry with owner and parent location records, flags, and created and updated
 * dates. getSecondId always returns null, even after setSecondId; the stored value is read only
 * through getSecondIdValue. The enabled and visible flags are primitives, so they read false until
 * set. equals is not overridden, so two sections are equal only if they are the same object.
 */
package app.model2;

import java.util.Date;

public class Section implements Identifiable {
    private Long firstId;
    private Long secondId;
    private LocationRecord owner;
    private boolean enabled;
    private Date createdDate;
    private LocationRecord parent;
    private boolean visible;
    private Date updatedDate;
    /**
     * Boxed, so it is null until setPosition runs.
     */
    private Long position;

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public LocationRecord getOwner() {
        return owner;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public LocationRecord getParent() {
        return parent;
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
        return null;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public Long getPosition() {
        return position;
    }

    public Long getSecondIdValue() {
        return secondId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOwner(LocationRecord owner) {
        this.owner = owner;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setParent(LocationRecord parent) {
        this.parent = parent;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
