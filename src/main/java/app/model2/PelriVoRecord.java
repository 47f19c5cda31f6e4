/*
 * An AbstractDocument subtype that adds nothing but its serialization version id.
 */
package app.model2;

public class PelriVoRecord extends AbstractDocument {

	private static final long serialVersionUID = 1139520742487971911L;

}
