/*
 * Pairs a product with its list of document records. The Identifiable key is taken from the
 * product, so a product must be set before the key is read.
 */
package app.model2;

import java.util.List;

public class Delivery implements Identifiable {

	private Product2 product;

	private List<DocumentRecord> records;

	public Delivery() {}

	public Product2 getProduct() {
		return product;
	}

	public List<DocumentRecord> getRecords() {
		return records;
	}

	public void setProduct(Product2 product) {

		this.product = product;
	}

	@Override
	public Long getFirstId() {

		// Reads through the product with no null check, so calling this before setProduct throws
		// NullPointerException.
		return product.getAmount();
	}

	@Override
	public Long getSecondId() {

		return product.getId();
	}


	public void setRecords(List<DocumentRecord> records) {
		this.records = records;
	}

	/** The tracking factor collections delivered. */
	public List<DocumentRecord> getDocumentRecords() {
		// Returns the same list object as getRecords.
		return records;
	}
}
