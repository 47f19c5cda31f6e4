/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceI extends ExtendedRecord {
	
	private static final long serialVersionUID = 2789892373892341119L;

}
