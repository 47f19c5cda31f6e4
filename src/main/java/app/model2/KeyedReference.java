package app.model2;

import java.util.Objects;

/** Reference to an object, by id and label. */
public class KeyedReference implements Identifiable {
	private static final long serialVersionUID = -5384885968736952410L;
	private Long id, weight;
	private String label;
	public String getLabel() {
		return label;
	}
	@Override
	public int hashCode() {
		return Objects.hash(id, label, weight);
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
		// hashCode uses the same fields, so two equal references hash alike in
		// hash-based collections.
		KeyedReference other = (KeyedReference) obj;
		if (!Objects.equals(id, other.getId())) {
			return false;
		}
		if (!Objects.equals(label, other.getLabel())) {
			return false;
		}
		if (!Objects.equals(weight, other.getWeight())) {
			return false;
		}
		return true;
	}
	public Long getWeight() {
		return weight;
	}
	public void setId(Long id) {
		this.id = id;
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
		return weight;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setWeight(Long weight) {
		this.weight = weight;
	}
	public KeyedReference() {
	}
	public KeyedReference(Long id, Long weight, String label) {
		super();
		this.id = id;
		this.weight = weight;
		this.label = label;
	}

	/** The tracking factor's name (its label). */
	public String getName() { return label; }
	public void setName(String name) { this.label = name; }
	/** The tracking factor's server key (its weight). */
	public Long getServerPk() { return weight; }
	public void setServerPk(Long serverPk) { this.weight = serverPk; }
	public Long getSrvPk() { return weight; }
}
