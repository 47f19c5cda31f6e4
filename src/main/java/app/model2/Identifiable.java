/*
 * A two-part Serializable key; implementations here may return null for either part.
 */
package app.model2;

import java.io.Serializable;

public interface Identifiable extends Serializable {

	Long getFirstId();
	Long getSecondId();
}
