/*
 * Describes a measurement by name, with a scale, a value range, a threshold and two flags, keyed
 * by a first id and a secondary id. Identity for equals and hashCode rests only on name and
 * secondaryId, so two records with the same pair are equal whatever their ids or values. Several
 * aliases reach the same fields: getId and setId map to firstId, while getServerId, setServerId
 * and getSrvPk map to secondaryId.
 */
package app.model2;

public class MeasurementRecord implements Identifiable {
	private static final long serialVersionUID = -7872689465704728024L;
	private Long firstId, secondaryId;
	private String name;
	private Double scale, minValue, maxValue, threshold;
	/**
	 * flagged may be null; enabled is primitive and defaults to false.
	 */
	private Boolean flagged;
	private boolean enabled;
	public void setThreshold(Double threshold) {
		this.threshold = threshold;
	}
	public String getName() {
		return name;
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
		MeasurementRecord other = (MeasurementRecord) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (secondaryId == null) {
			if (other.secondaryId != null) {
				return false;
			}
		} else if (!secondaryId.equals(other.secondaryId)) {
			return false;
		}
		return true;
	}
	public Long getSecondaryId() {
		return secondaryId;
	}
	public Double getScale() {
		return scale;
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
		return secondaryId;
	}
	/**
	 * Mixes the same two fields as equals, so equal records share a hash. With both fields null
	 * the result is 31*31 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((secondaryId == null) ? 0 : secondaryId.hashCode());
		return result;
	}
	public Double getThreshold() {
		return threshold;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public Boolean getFlagged() {
		return flagged;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}
	public void setFirstId(Long measurementDeviceId) {
		this.firstId = measurementDeviceId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
	public void setSecondaryId(Long articleMeasurementId) {
		this.secondaryId = articleMeasurementId;
	}
	public void setFlagged(Boolean flagged) {
		this.flagged = flagged;
	}
	public void setScale(Double scale) {
		this.scale = scale;
	}

	/** The unit's server key, kept as its secondary id. */
	public Long getServerId() {
		return getSecondaryId();
	}

	public void setServerId(Long serverId) {
		setSecondaryId(serverId);
	}

	public Long getSrvPk() {
		return getSecondaryId();
	}

	public void setId(Long id) {
		setFirstId(id);
	}
}
