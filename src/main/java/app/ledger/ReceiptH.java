/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptH extends ReceiptBase {
	
	private static final long serialVersionUID = 8680896250262684563L;

}
