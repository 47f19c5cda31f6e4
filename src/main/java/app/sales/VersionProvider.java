/*
 * A Named whose getName always returns the constant "2".
 */
package app.sales;

import app.service.Named;

public class VersionProvider implements Named {
	@Override
	public String getName() {
		return "2";
	}
}
