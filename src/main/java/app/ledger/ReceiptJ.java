/*
 * ReceiptBase variant that adds only its own serialization version id.
 */
package app.ledger;

public class ReceiptJ extends ReceiptBase {
	
	private static final long serialVersionUID = 3698489121293815288L;

}
