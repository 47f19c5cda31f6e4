/*
 * Serves as an autocomplete entry holding an id, display text, a secondary id, a kind, active and
 * visible flags, and two timestamps. The autocomplete text is the stored text, the summary is
 * null, and selection is always reported as false. Equality and hashing rest on secondaryId alone,
 * which getSecondId also returns, while id serves getFirstId.
 */
package app.model2;

import app.ui.numeric.AutoCompleteItem;

import java.util.Date;

public class ProductRef implements AutoCompleteItem {

	private static final long serialVersionUID = 1834492747012749667L;

	private Long id;

	private String text;

	private Long secondaryId;

	private NamedEntry kind;

	private boolean active;

	private Date updatedAt;

	private Date createdAt;

	private boolean visible;

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Two refs with equal secondaryId are equal even when id, text or flags differ, and two refs
	 * with null secondaryId are equal as well. hashCode uses the same single field, which keeps
	 * the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ProductRef other = (ProductRef) obj;
		if (secondaryId == null) {
			if (other.secondaryId != null) {
				return false;
			}
		}
		else if (!secondaryId.equals(other.secondaryId)) {
			return false;
		}
		return true;
	}

	public boolean isActive() {
		return active;
	}

	public NamedEntry getKind() {
		return kind;
	}

	/**
	 * The code is a fixed literal and does not depend on any field of the entry.
	 */
	@Override
	public String getAutoCompleteCode() {
		return "";
	}

	@Override
	public String getAutoCompleteSummary() {
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return text;
	}

	@Override
	public Long getFirstId() {
		return id;
	}

	public Long getId() {
		return id;
	}

	@Override
	public Long getSecondId() {
		return secondaryId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((secondaryId == null) ? 0 : secondaryId.hashCode());
		return result;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	public String getText() {
		return text;
	}

	public Long getSecondaryId() {
		return secondaryId;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setKind(NamedEntry kind) {
		this.kind = kind;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSecondaryId(Long secondaryId) {
		this.secondaryId = secondaryId;
	}

}
