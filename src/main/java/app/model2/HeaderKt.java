/*
 * Groups a product, one order item and a list of options, keyed for Identifiable by the product's
 * id alone, with no second id.
 */
package app.model2;

import java.util.List;

public class HeaderKt implements Identifiable {

	private static final long serialVersionUID = 7913019347890189946L;

	private List<DrataNoItem> options;
	private Category2 product;
	private OrderItem2 item;

	public List<DrataNoItem> getOptions() {
		return options;
	}

	public Category2 getProduct() {
		return product;
	}

	public OrderItem2 getItem() {
		return item;
	}

	@Override
	public Long getFirstId() {
		// Returns null when no product is set, so the key itself can be null.
		return product != null ? product.getId() : null;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public void setOptions(List<DrataNoItem> options) {
		this.options = options;
	}

	public void setProduct(Category2 product) {
		this.product = product;
	}

	public void setItem(OrderItem2 item) {
		this.item = item;
	}
}
