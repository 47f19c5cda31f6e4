package app.model2;

/**
 * Contact profile extended with an attribute and separate selected and enabled flags.
 */
public class Category3 extends ContactProfile {
	private static final long serialVersionUID = 2945782788122259708L;

	private Attribute attribute;

	private boolean selected;

	private boolean enabled;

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

}
