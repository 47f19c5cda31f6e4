/*
 * A user's assignment to a location over a validity period, with an active flag; the record id
 * serves as both getId and the first Identifiable id, the second id is always null, and
 * getLocation and getSalesOffice return the same value. Equality and hash cover every field: the
 * id, the active flag, the user, the location and both dates.
 */
package app.model2;

import com.sg.norsalor.data.UserData;

import java.util.Date;

public class UserLocationPeriod implements Identifiable {

	private static final long serialVersionUID = 8348079294795725604L;
	private Long recordId;
	private UserData user;
	private Account2 location;
	private Date validFrom;
	private Date validTo;

	private boolean active;

	public Account2 getLocation() {
		return location;
	}

	/** The sales office of this period (its location). */
	public Account2 getSalesOffice() {
		return location;
	}

	/**
	 * Matches only objects of exactly this class; two periods with null ids can still be equal
	 * when all their other fields match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserLocationPeriod other = (UserLocationPeriod) obj;
		if (recordId == null) {
			if (other.recordId != null)
				return false;
		} else if (!recordId.equals(other.recordId)) {
			return false;
		}
		if (active != other.active)
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (validTo == null) {
			if (other.validTo != null)
				return false;
		} else if (!validTo.equals(other.validTo))
			return false;
		if (validFrom == null) {
			if (other.validFrom != null)
				return false;
		} else if (!validFrom.equals(other.validFrom))
			return false;
		return true;
	}

	/**
	 * The flag adds 1231 for true and 1237 for false, as Boolean.hashCode does; with every field
	 * null and active false the result is 2029899158. Date objects are mutable, so changing one
	 * after the period enters a hash set or becomes a map key loses it there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((recordId == null) ? 0 : recordId.hashCode());
		result = prime * result + (active ? 1231 : 1237);
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((validTo == null) ? 0 : validTo.hashCode());
		result = prime * result + ((validFrom == null) ? 0 : validFrom.hashCode());
		return result;
	}

	public UserData getUser() {
		return user;
	}

	public void setValidTo(Date to) {
		this.validTo = to;
	}

	@Override
	public Long getFirstId() {
		return this.recordId;
	}

	public Long getId() {
		return this.recordId;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public void setValidFrom(Date from) {
		this.validFrom = from;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setRecordId(Long id) {
		this.recordId = id;
	}

	public void setLocation(Account2 location) {
		this.location = location;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

}
