/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptI extends ReceiptBase {
	
	private static final long serialVersionUID = 5489293977890234128L;

}
