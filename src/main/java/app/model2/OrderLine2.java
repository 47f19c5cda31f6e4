package app.model2;

import java.util.ArrayList;

public class OrderLine2 implements java.io.Serializable {
	private ArrayList<Object> options;
	private OrderItem2 item;
	private Category2 product;

	public ArrayList<Object> getOptions() { return options; }
	public void setOptions(ArrayList<Object> options) { this.options = options; }
	public void setItem(OrderItem2 item) { this.item = item; }
	public void setProduct(Category2 product) { this.product = product; }
}

