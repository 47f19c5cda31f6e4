package app.model2;

/**
 * A line of a modified sales document (TorroFen).
 */
public class ModifiedSaleDocItemData extends DrataNoItem {

	private static final long serialVersionUID = 1L;
}
