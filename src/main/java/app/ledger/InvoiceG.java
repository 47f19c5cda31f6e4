/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceG extends ExtendedRecord {
	
	private static final long serialVersionUID = -4079132255171736965L;

}
