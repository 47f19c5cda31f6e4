/*
 * A category row for selection screens, built on ContactProfile, that adds one chosen Attribute
 * plus selected, enabled and recently-changed flags. Several accessor names are aliases. The
 * attribute getters and setters all read or write the single attribute field. setValueSelected and
 * setHasValue both write the selected flag. getValues, getTags and getTitle hand back the
 * inherited attributes and name.
 */
package app.model2;

import java.util.List;

public class Category3 extends ContactProfile {
	private static final long serialVersionUID = 2945782788122259708L;

	/**
	 * The single field behind getAttribute, getSelectedAttribute and getSelectedValue;
	 * setAttribute, setSelectedAttribute and setValue each overwrite it.
	 */
	private Attribute attribute;

	private boolean selected;

	private boolean enabled;

	/** Set on the row whose value was chosen last. */
	private boolean recentlyChanged;

	public boolean isSelected() {

		return selected;
	}

	public void setSelected(boolean selected) {

		this.selected = selected;
	}

	public Attribute getAttribute() {

		return attribute;
	}
	public void setAttribute(Attribute attribute) {

		this.attribute = attribute;
	}

	public boolean isEnabled() {

		return enabled;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	/** The attribute chosen for this category (null when none is). */
	public Attribute getSelectedAttribute() {
		return attribute;
	}

	public void setSelectedAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public Attribute getSelectedValue() {
		return attribute;
	}

	public void setValue(Attribute value) {
		this.attribute = value;
	}

	public void setValueSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Writes the same flag as setSelected and setValueSelected, so the last of these calls decides
	 * what isSelected returns.
	 */
	public void setHasValue(boolean hasValue) {
		this.selected = hasValue;
	}

	public boolean isRecentlyChanged() {
		return recentlyChanged;
	}

	public void setRecentlyChanged(boolean recentlyChanged) {
		this.recentlyChanged = recentlyChanged;
	}

	/** The category's attributes, which are its possible values (tags). */
	public List<Attribute> getValues() {
		// Delegates to the inherited list, so changes made to the returned list show up through
		// getTags as well.
		return getAttributes();
	}

	public List<Attribute> getTags() {
		return getAttributes();
	}

	public String getTitle() {
		return getName();
	}
}
