/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceE extends ExtendedRecord {
	
	private static final long serialVersionUID = 2653143487575983188L;

}
