package app.model2;

import java.util.Date;

public class LocationRecord implements Identifiable {
	private Long id;
	private String label;
	private Double latitude;
	private Double longitude;
	private Double accuracy;
	private Date createDate;
	private Date changeDate;
	private NamedEntry providerType;
	private NamedEntry status;
	private Customer3 source;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Double getLatitude() { return latitude; }
	public void setLatitude(Double latitude) { this.latitude = latitude; }
	public Double getLongitude() { return longitude; }
	public void setLongitude(Double longitude) { this.longitude = longitude; }
	public Double getAccuracy() { return accuracy; }
	public void setAccuracy(Double accuracy) { this.accuracy = accuracy; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public Date getChangeDate() { return changeDate; }
	public void setChangeDate(Date changeDate) { this.changeDate = changeDate; }
	public NamedEntry getProviderType() { return providerType; }
	public void setProviderType(NamedEntry providerType) { this.providerType = providerType; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public Customer3 getSource() { return source; }
	public void setSource(Customer3 source) { this.source = source; }
	/** Identified by its id alone. */
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return null; }
}
