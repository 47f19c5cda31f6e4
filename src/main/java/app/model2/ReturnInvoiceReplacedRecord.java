package app.model2;

/**
 * Adds no state of its own; all data comes from ExtendedSalesDocument.
 */
public class ReturnInvoiceReplacedRecord extends ExtendedSalesDocument {

	private static final long serialVersionUID = 8258101908028464278L;

}
