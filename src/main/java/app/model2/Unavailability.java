/*
 * Holds an availability entry's own id, parent id, title, configuration, detail entry and seven
 * boolean flags. It reports id as the first id and parentId as the second. equals and hashCode
 * cover id, parentId, detail and the seven flags but not title or config, so two entries that
 * differ only in title or config compare equal.
 */
package app.model2;

public class Unavailability implements Identifiable {
    private static final long serialVersionUID = -2964720782341673830L;
	private String title;
    private boolean ready;
    private boolean enabled;
    private boolean expanded;
    private boolean pinned;
    private boolean archived;
    private boolean deleted;
    private boolean visible;
    private Long id;
    private Long parentId;
    /**
     * Set only through the three-argument constructor, and left out of equals and hashCode.
     */
    private Customer2 config;
    private NamedEntry detail;
    /**
     * Leaves every id and reference null and every flag false.
     */
    public Unavailability() {}
    public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
    public void setReady(boolean ready) {
		this.ready = ready;
	}
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
    public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
    public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
    public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	public NamedEntry getDetail() {
		return detail;
	}
	/**
	 * Checks that both are of the same class, then compares id, parentId and detail with null
	 * equal only to null, then each flag in turn; for detail, its own equals decides. Example: two
	 * entries with id 5, parent 2, equal details and the same flags are equal even if one has the
	 * title "A" and the other has no title.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass, so an instance of a subclass never equals an Unavailability.
		if (getClass() != obj.getClass())
			return false;
		Unavailability other = (Unavailability) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (parentId == null) {
			if (other.parentId != null)
				return false;
		} else if (!parentId.equals(other.parentId))
			return false;
		if (detail == null) {
			if (other.detail != null)
				return false;
		} else if (!detail.equals(other.detail))
			return false;
		if (ready != other.ready)
			return false;
		if (enabled != other.enabled)
			return false;
		if (expanded != other.expanded)
			return false;
		if (pinned != other.pinned)
			return false;
		if (archived != other.archived)
			return false;
		if (deleted != other.deleted)
			return false;
		if (visible != other.visible)
			return false;
		return true;
	}
	public String getTitle() {
		return title;
	}
	public Long getParentId() {
		return parentId;
	}
    @Override
    public Long getFirstId() {
        return id;
    }
	@Override
	public Long getSecondId() {
		return parentId;
	}
	/**
	 * Uses multiplier 31 from 1, hashing id, parentId and detail, then each flag as 1 or 0
	 * in declaration order; like equals, it leaves title and config out.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		result = prime * result + ((detail == null) ? 0 : detail.hashCode());
		result = prime * result
				+ (ready ? 1 : 0);
		result = prime * result + (enabled ? 1 : 0);
		result = prime * result + (expanded ? 1 : 0);
		result = prime * result + (pinned ? 1 : 0);
		result = prime * result + (archived ? 1 : 0);
		result = prime * result + (deleted ? 1 : 0);
		result = prime * result + (visible ? 1 : 0);
		return result;
	}
	public boolean isVisible() {
		return visible;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public boolean isReady() {
		return ready;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public boolean isPinned() {
		return pinned;
	}
	public boolean isArchived() {
		return archived;
	}
	public void setDetail(NamedEntry detail) {
		this.detail = detail;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Writes the same field as setId, and getFirstId then returns that value.
	 */
	public void setFirstId(Long id) {
		this.id = id;
	}

	/**
	 * Leaves id null and every flag false. An entry built this way equals one built with the
	 * no-arg constructor followed by setParentId and setDetail with the same values, because
	 * config is ignored.
	 */
	public Unavailability(Long parentId, Customer2 config, NamedEntry detail) {
		this.parentId = parentId;
		this.config = config;
		this.detail = detail;
	}
}
