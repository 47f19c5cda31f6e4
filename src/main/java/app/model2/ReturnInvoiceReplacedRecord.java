package app.model2;

/**
 * Adds no state of its own; all data comes from ExtendedSalesDocument.
 */
public class ReturnInvoiceReplacedRecord extends ExtendedSalesDocument {

	private static final long serialVersionUID = 8258101908028464278L;

	/** The draft row of an unplanned receipt (AutoReceiptAdapter.addDraftRecord) is no invoice: it needs no payment agreement to stay listed. */
	@Override
	public boolean hasPaymentAgreement() { return false; }

}
