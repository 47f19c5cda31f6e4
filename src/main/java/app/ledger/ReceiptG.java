/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptG extends ReceiptBase {
	
	private static final long serialVersionUID = -3014194300365463734L;

}
