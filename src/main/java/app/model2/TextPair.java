package app.model2;

/**
 * Plain name/code holder with no ids; both id getters return null.
 */
public class TextPair implements Identifiable {
	private static final long serialVersionUID = 3729352314271523451L;
	private String name, code;
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public Long getFirstId() {
		return null;
	}
	@Override
	public Long getSecondId() {
		return null;
	}
	public void setCode(String code) {
		this.code = code;
	}

	/** As a report parameter value: the parameter's id and the value given for it, its code (the forms' pickers set the code). */
	private Long parameterId;

	public Long getParameterId() {
		return parameterId;
	}
	public void setParameterId(Long parameterId) {
		this.parameterId = parameterId;
	}
	public String getValue() {
		return code;
	}
	public void setValue(String value) {
		this.code = value;
	}
}
