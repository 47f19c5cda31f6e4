/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceD extends ExtendedRecord {
	
	private static final long serialVersionUID = -9151544200665313249L;

}
