/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptC extends ReceiptBase {
	
	private static final long serialVersionUID = 3748956789898978978L;

}
