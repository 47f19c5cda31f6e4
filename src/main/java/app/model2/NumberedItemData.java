/*
 * An autocomplete entry with two ids, display text and a code, whose equality and hash cover
 * exactly those four fields and leave the selected flag out. getNumber and getAutoCompleteText
 * both return the text, and the autocomplete summary is always null.
 */
package app.model2;

import app.ui.numeric.AutoCompleteItem;

public class NumberedItemData implements Identifiable, AutoCompleteItem {

	private static final long serialVersionUID = 7249173471901242392L;

	private Long firstId;

	private Long secondId;
	private String text;
	private String code;
	private boolean selected;

	/**
	 * Matches only objects of exactly this class, so a subclass instance never equals one of this
	 * class; a null field matches only a null field on the other side.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NumberedItemData other = (NumberedItemData) obj;
		if (firstId == null) {
			if (other.firstId != null)
				return false;
		} else if (!firstId.equals(other.firstId))
			return false;
		if (secondId == null) {
			if (other.secondId != null)
				return false;
		} else if (!secondId.equals(other.secondId))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		return true;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getAutoCompleteCode() {
		return this.code;
	}

	@Override
	public String getAutoCompleteSummary() {
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return this.text;
	}

	@Override
	public Long getFirstId() {
		return firstId;
	}

	public String getNumber() {
		return text;
	}

	@Override
	public Long getSecondId() {
		return secondId;
	}

	/**
	 * Mixes the same four fields as equals with the factor 31; with all four null the result is 1
	 * multiplied by 31 four times, 923521. Because the setters change these fields, an instance
	 * changed while it is a hash set member or map key can no longer be found there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
		result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		return result;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	public void setFirstId(Long id) {
		this.firstId = id;
	}

	public void setSecondId(Long secondId) {
		this.secondId = secondId;
	}

}
