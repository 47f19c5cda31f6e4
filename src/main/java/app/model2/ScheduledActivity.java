/*
 * Holds one scheduled-activity record: an id pair, an integer activity type code and two flags.
 * equals compares all five fields while hashCode uses only the two ids and the type, which still
 * keeps equal objects in the same bucket. toString prints the id, the type and the mandatory flag.
 */
package app.model2;

public class ScheduledActivity implements Identifiable {

	private Long firstId;
	private Long secondId;
	private Integer activityType;
	private boolean mandatory;
	private boolean scheduled;

	public Integer getActivityType() {
		return activityType;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ScheduledActivity other = (ScheduledActivity) obj;
		if (firstId == null) {
			if (other.firstId != null) {
				return false;
			}
		} else if (!firstId.equals(other.firstId)) {
			return false;
		}
		if (activityType == null) {
			if (other.activityType != null) {
				return false;
			}
		} else if (!activityType.equals(other.activityType)) {
			return false;
		}
		// Flags count here but not in hashCode: two records differing only in mandatory or
		// scheduled are unequal yet hash alike.
		if (mandatory != other.mandatory) {
			return false;
		}
		if (secondId == null) {
			if (other.secondId != null) {
				return false;
			}
		} else if (!secondId.equals(other.secondId)) {
			return false;
		}
		if (scheduled != other.scheduled) {
			return false;
		}
		return true;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isScheduled() {
		return scheduled;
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

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null, the result is 31 cubed, 29791.
		result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
		result = prime * result + ((activityType == null) ? 0 : activityType.hashCode());
		result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
		return result;
	}

	public void setActivityType(final Integer activityType) {
		this.activityType = activityType;
	}

	public void setFirstId(final Long firstId) {
		this.firstId = firstId;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setScheduled(final boolean scheduled) {
		this.scheduled = scheduled;
	}

	public void setSecondId(final Long secondId) {
		this.secondId = secondId;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[id = ").append(firstId);
		builder.append(", activityType = ").append(activityType);
		// The mandatory flag is printed under this longer label; secondId and scheduled are left
		// out of the text.
		builder.append(", isMandatoryInNonScheduledActivity = ").append(mandatory);
		builder.append(']');
		return builder.toString();
	}
}
