/*
 * Adds no state or behavior to AbstractDocument beyond its own serialization id.
 */
package app.model2;

public class ValdeVelBase extends AbstractDocument {

	private static final long serialVersionUID = 7018230148290389711L;

}
