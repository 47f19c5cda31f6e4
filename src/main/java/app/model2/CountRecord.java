/*
 * Holds a set of Long counters (quantity, total, limit) under an id and a parent id, plus two
 * Boolean flags, and defines value equality over them. equals compares all seven fields, while
 * hashCode mixes only the five Long fields. Records that are equal still hash alike, so the class
 * can serve as a hash key.
 */
package app.model2;

public class CountRecord implements Identifiable {
	private Long firstId;
	private Long quantity;
	private Long total;
	private Long parentId;
	private Boolean enabled;
	private Long limit;
	private Boolean active;
	public Long getTotal() {
		return total;
	}
	/**
	 * Compares field by field with null matching only null, returning false at the first
	 * difference. A subclass instance never equals a CountRecord because getClass must match.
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
		CountRecord other = (CountRecord) obj;
		if (firstId == null) {
			if (other.firstId != null) {
				return false;
			}
		} else if (!firstId.equals(other.firstId)) {
			return false;
		}
		if (quantity == null) {
			if (other.quantity != null) {
				return false;
			}
		} else if (!quantity.equals(other.quantity)) {
			return false;
		}
		if (parentId == null) {
			if (other.parentId != null) {
				return false;
			}
		} else if (!parentId.equals(other.parentId)) {
			return false;
		}
		if (total == null) {
			if (other.total != null) {
				return false;
			}
		} else if (!total.equals(other.total)) {
			return false;
		}
		if (limit == null) {
			if (other.limit != null) {
				return false;
			}
		} else if (!limit.equals(other.limit)) {
			return false;
		}
		// The Boolean fields are compared by value, so distinct Boolean instances with the same value
		// compare equal.
		if (enabled == null ? other.enabled != null : !enabled.equals(other.enabled)) {
			return false;
		}
		if (active == null ? other.active != null : !active.equals(other.active)) {
			return false;
		}
		return true;
	}
	public Long getLimit() {
		return limit;
	}
	public Long getQuantity() {
		return quantity;
	}
	@Override
	public Long getFirstId() {
		return firstId;
	}
	/**
	 * Only the first id is reported; the second slot is always null here.
	 */
	@Override
	public Long getSecondId() {
		return null;
	}
	/**
	 * Skips enabled and active, so records that differ only in those flags collide in a hash table
	 * but are still told apart by equals. Example: with all five Long fields null the result is
	 * 31^5 = 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
		result = prime * result + ((quantity == null) ? 0 : quantity.hashCode());
		result = prime * result + ((total == null) ? 0 : total.hashCode());
		result = prime * result + ((limit == null) ? 0 : limit.hashCode());
		return result;
	}
	public Long getParentId() {
		return parentId;
	}
	public Boolean getEnabled() {
		return enabled;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	/**
	 * Takes a primitive long, so the id can't be cleared to null through this setter; the value is
	 * boxed on assignment.
	 */
	public void setFirstId(long id) {
		this.firstId = id;
	}
	public void setTotal(Long total) {
		this.total = total;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	public void setLimit(Long limit) {
		this.limit = limit;
	}
	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
}
