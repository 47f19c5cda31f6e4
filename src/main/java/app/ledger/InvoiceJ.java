/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceJ extends ExtendedRecord {
	
	private static final long serialVersionUID = 1723896215192123149L;

}
