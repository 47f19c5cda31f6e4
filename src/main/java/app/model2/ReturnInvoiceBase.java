/*
 * Adds no state or behavior to AbstractDocument beyond its own serialization id.
 */
package app.model2;

public class ReturnInvoiceBase extends AbstractDocument {

	private static final long serialVersionUID = 4825623427839035234L;

}
