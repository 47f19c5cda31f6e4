/*
 * Adds nothing to AbstractDocument but its own serialization version id.
 */
package app.model2;

public class DefaultReference extends AbstractDocument {
	private static final long serialVersionUID = 4897129371297993614L;
}
