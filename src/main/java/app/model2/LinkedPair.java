package app.model2;

import java.util.List;

/**
 * A product quota: the product, its unit and the quota rows.
 */
public class LinkedPair implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Product2 first;
	private MeasurementRecord second;
	private List<FormLink> items;

	public Product2 getFirst() { return first; }
	public void setFirst(Product2 first) { this.first = first; }
	public MeasurementRecord getSecond() { return second; }
	public void setSecond(MeasurementRecord second) { this.second = second; }
	public List<FormLink> getItems() { return items; }
	public void setItems(List<FormLink> items) { this.items = items; }
}
