/*
 * Three combination kinds, each mapped to Integer state 1, 2 or 3 through value().
 */
package R;

public enum CombinationType {

	SINGLE(1), COMBINED(2), FIXED_COMBINED(3);
	private Integer state;

	CombinationType(Integer state) {
		this.state = state;
	}

	public Integer value() {
		return state;
	}
}
