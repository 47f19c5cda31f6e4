package model;

public class TrackingFactor implements java.io.Serializable {
	private Long id;
	private String name;
	private Long srvPk;

	public void setId(Long id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
}
