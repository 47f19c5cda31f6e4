/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceH extends ExtendedRecord {
	
	private static final long serialVersionUID = 7001107770796360444L;

}
