package app.workflow;

public class Item implements app.model2.Identifiable {
	private Long routeId;
	private Integer orderNumber;
	private String code;
	private String label;
	private String note;

	public Long getRouteId() { return routeId; }
	public void setRouteId(Long routeId) { this.routeId = routeId; }
	public Integer getOrderNumber() { return orderNumber; }
	public void setOrderNumber(Integer orderNumber) { this.orderNumber = orderNumber; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }

	/** A report row: no ids of its own. */
	@Override
	public Long getFirstId() { return null; }

	@Override
	public Long getSecondId() { return null; }
}
