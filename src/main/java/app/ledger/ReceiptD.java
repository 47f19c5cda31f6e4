/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptD extends ReceiptBase {
	
	private static final long serialVersionUID = 2027968327859048238L;

}
