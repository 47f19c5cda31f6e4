package model;


public class TourItem implements java.io.Serializable {
	private Object customer;
	private Long id;
	private Object operations;
	private Long secondId;

	public Object getCustomer() { return customer; }
	public Long getId() { return id; }
	public Object getOperations() { return operations; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
}

