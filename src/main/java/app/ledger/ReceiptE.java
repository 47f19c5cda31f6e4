/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptE extends ReceiptBase {
	
	private static final long serialVersionUID = -140473857134545260L;

}
