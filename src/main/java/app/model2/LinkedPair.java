package app.model2;

import java.util.List;

/**
 * A product quota: the product, its unit and the quota rows.
 */
public class LinkedPair implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Product2 first;
	private MeasurementRecord second;
	private List<FormLink> items;

	public Product2 getFirst() { return first; }
	public void setFirst(Product2 first) { this.first = first; }
	public MeasurementRecord getSecond() { return second; }
	public void setSecond(MeasurementRecord second) { this.second = second; }
	// exceptions key the pair by its product and its measurement unit
	@Override
	public Long getFirstId() { return first != null ? first.getId() : null; }
	@Override
	public Long getSecondId() { return second != null ? second.getId() : null; }
	public List<FormLink> getItems() { return items; }
	public void setItems(List<FormLink> items) { this.items = items; }
}
