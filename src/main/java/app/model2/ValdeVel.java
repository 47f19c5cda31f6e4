package app.model2;


public class ValdeVel implements java.io.Serializable {
	private Object deliveryReference;
	private Long id;
	private Object statusReference;
	private Object tourActivity;

	public Object getDeliveryReference() { return deliveryReference; }
	public Long getId() { return id; }
	public Object getStatusReference() { return statusReference; }
	public Object getTourActivity() { return tourActivity; }
}

