package model;

import app.model2.OrderItem2;

public class TrackingFactorPriority implements java.io.Serializable {
	private Long id;
	private Integer index;
	private OrderItem2 trackingFactor;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public void setIndex(Integer index) { this.index = index; }
	public void setTrackingFactor(OrderItem2 trackingFactor) { this.trackingFactor = trackingFactor; }
}

