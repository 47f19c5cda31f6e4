/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceB extends ExtendedRecord {
	
	private static final long serialVersionUID = 3625852356796096249L;

}
