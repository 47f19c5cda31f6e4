/*
 * Holds a small named record with a local id and srvPk, which doubles as its second id through
 * Identifiable. equals and hashCode use all three fields, and toString prints them in a bracketed
 * form.
 */
package app.model2;

public class NamedRecord implements Identifiable {

	private Long firstId;
	private Long srvPk;
	private String name;

	public String getName() {
		return name;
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
		final NamedRecord other = (NamedRecord) obj;
		if (firstId == null) {
			if (other.firstId != null) {
				return false;
			}
		} else if (!firstId.equals(other.firstId)) {
			return false;
		}
		if (srvPk == null) {
			if (other.srvPk != null) {
				return false;
			}
		} else if (!srvPk.equals(other.srvPk)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	public Long getSrvPk() {
		return srvPk;
	}

	public void setFirstId(final Long firstId) {
		this.firstId = firstId;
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
		// srvPk is what Identifiable callers see as the second id, so getSrvPk and getSecondId
		// always agree.
		return srvPk;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null, the result is 31 cubed, 29791.
		result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
		result = prime * result + ((srvPk == null) ? 0 : srvPk.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setSrvPk(final Long srvPk) {
		this.srvPk = srvPk;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Null fields print as the text null; an id of 5, srvPk 12 and name Main give [id = 5,
		// srvPk = 12, name = Main].
		builder.append("[id = ").append(firstId);
		builder.append(", srvPk = ").append(srvPk);
		builder.append(", name = ").append(name);
		builder.append(']');
		return builder.toString();
	}
}
