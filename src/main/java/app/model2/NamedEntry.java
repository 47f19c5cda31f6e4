/*
 * A lookup entry with an id, an extra id, a name, a code, a sort key and a type; it orders by sort
 * key and can be copied. equals and hashCode use only sortKey, name and code, so entries that
 * differ only in id, extraId or type are equal. clone goes through the copy constructor, which
 * carries over all six fields. Aliases expose the same fields under other names: getValue and
 * setValue work on sortKey, getTypeCode reads code, and getTitle reads name.
 */
package app.model2;

public class NamedEntry implements Identifiable, Comparable<NamedEntry>, Cloneable {
	private static final long serialVersionUID = -1511330034206187955L;
	private Long id;
	private Long extraId;
	private String name, code, sortKey;
	/** The lookup's kind (the enums of app.sync check it before matching the code). */
	private String type;
	/**
	 * Leaves extraId and type null; the copy constructor sets them afterwards.
	 */
	public NamedEntry(Long id, String name, String code, String sortKey) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.sortKey = sortKey;
	}
	/**
	 * Builds a new instance through the copy constructor instead of calling Object.clone, so no
	 * CloneNotSupportedException can arise, and the copy is equal to this entry.
	 */
	@Override
	public NamedEntry clone() {
		return new NamedEntry(this);
	}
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
		NamedEntry other = (NamedEntry) obj;
		if (sortKey == null) {
			if (other.sortKey != null) {
				return false;
			}
		} else if (!sortKey.equals(other.sortKey)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!code.equals(other.code)) {
			return false;
		}
		return true;
	}
	/**
	 * Compares sort keys in String natural order, and a null argument compares as 0. Example: sort
	 * keys "10" and "9" give a negative result, because the comparison goes by characters, not by
	 * number.
	 */
	@Override
	public int compareTo(NamedEntry another) {
		return another != null ? getSortKey().compareTo(another.getSortKey()) : 0;
	}
	public String getSortKey() {
		return sortKey;
	}
	@Override
	public Long getFirstId() {
		return id;
	}
	public Long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	@Override
	public Long getSecondId() {
		return extraId;
	}
	/**
	 * Uses the same three fields as equals, in the order sortKey, name, code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((sortKey == null) ? 0 : sortKey.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		return result;
	}
	public Long getExtraId() {
		return extraId;
	}
	public String getCode() {
		return code;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setExtraId(Long extraId) {
		this.extraId = extraId;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setName(String name) {
		this.name = name;
	}
	public NamedEntry(NamedEntry namedIdObjectData) {
		this(namedIdObjectData.getId(), namedIdObjectData.getName(), namedIdObjectData.getCode(), namedIdObjectData.getSortKey());
		this.extraId = namedIdObjectData.getExtraId();
		this.type = namedIdObjectData.getType();
	}
	public NamedEntry() {
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/** The lookup value, e.g. a status code "2": a lookup row's CODE, which the DAOs read into the sort key (its TYPE into the code). */
	public String getValue() {
		return getSortKey();
	}
	public void setValue(String value) {
		setSortKey(value);
	}

	/** The lookup type this entry belongs to, e.g. "LOCATION_PROVIDER_TYPE": the lookup row's TYPE, read into the code. */
	public String getTypeCode() {
		return getCode();
	}
	public String getTitle() {
		return getName();
	}
}
