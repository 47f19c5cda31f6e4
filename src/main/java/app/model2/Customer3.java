/*
 * A simple identifiable record of id, name and date, with value equality over all three fields.
 * The name field also serves as message and text, so setName, setMessage and setText overwrite one
 * another.
 */
package app.model2;

import java.util.Date;

public class Customer3 implements Identifiable
{
	private static final long serialVersionUID = 5937397573060814598L;

	private Long id;

	private String name;

	private Date date;

	public String getName() {
		return name;
	}

	public void setId(Long id) {

		this.id = id;
	}

	public void setName(String name) {

		this.name = name;
	}

	/**
	 * Two instances are equal only if they have the same runtime class and equal id, date and
	 * name, where null matches only null; a subclass instance is never equal to a Customer3.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {

			return true;
		}

		if (o == null) {

			return false;
		}

		if (getClass() != o.getClass()) {

			return false;
		}

		final Customer3 another = (Customer3) o;

		if (id == null) {

			if (another.id != null) {

				return false;
			}

		} else if (!id.equals(another.id)) {

			return false;
		}

		if (date == null) {

			if (another.date != null) {

				return false;
			}

		} else if (!date.equals(another.date)) {

			return false;
		}

		if (name == null) {

			if (another.name != null) {

				return false;
			}

		} else if (!name.equals(another.name)) {

			return false;
		}

		return true;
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

		return null;
	}

	/**
	 * Mixes name, id and date with the 31 multiplier; with name and date null and id 5, result
	 * goes 1, then 31, then 31*31+5 = 966, then 966*31 = 29946.
	 */
	@Override
	public int hashCode() {

		final int prime = 31;

		int result = 1;

		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());

		return result;
	}

	/** As a message (an error or info text), the text is kept in the name. */
	public String getMessage() {
		return name;
	}

	/**
	 * Overwrites the name, so getName, getMessage and getText all return the message afterwards.
	 */
	public void setMessage(String message) {
		this.name = message;
	}

	public String getText() {
		return name;
	}

	public void setText(String text) {
		this.name = text;
	}
}
