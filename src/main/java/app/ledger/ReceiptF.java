/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptF extends ReceiptBase {
	
	private static final long serialVersionUID = 2786879317986534278L;

}
