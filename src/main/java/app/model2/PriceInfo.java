/*
 * Holds a label, an int code that defaults to 0 and a Booking rule. Both Identifiable ids always
 * return null, so the object carries no key of its own.
 */
package app.model2;

public class PriceInfo implements Identifiable {

	private static final long serialVersionUID = -6161247846984460168L;

	private String label;

	private int code;

	private Booking rule;

	public String getLabel() {
		return label;
	}

	public int getCode() {
		return code;
	}

	public Booking getRule() {
		return rule;
	}

	@Override
	public Long getFirstId() {
		return null;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setRule(Booking rule) {
		this.rule = rule;
	}

}
