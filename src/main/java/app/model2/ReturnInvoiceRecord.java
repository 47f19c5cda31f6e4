/*
 * An AbstractDocument subtype that adds nothing but its serialization version id.
 */
package app.model2;

public class ReturnInvoiceRecord extends AbstractDocument {

	private static final long serialVersionUID = 2892739417293871014L;

}
