package app.sales;

import app.service.Named;

/**
 * Provider that always reports the same type code.
 *
 */
public class FixedTypeProvider implements Named {

	/**
	 * Constructor.
	 */
	public FixedTypeProvider() {
		super();
	}

	@Override
	public String getName() {
		// Always "3", whatever the instance.
		return "3";
	}
}
