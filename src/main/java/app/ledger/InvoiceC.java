/*
 * ExtendedRecord variant that adds only its own serialization version id.
 */
package app.ledger;

public class InvoiceC extends ExtendedRecord {
	
	private static final long serialVersionUID = 4897135426788524549L;

}
