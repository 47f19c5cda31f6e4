package app.model2;

/** A tour (the round a user makes through his customers); its orders and documents refer to it by id. */
public class Tour implements java.io.Serializable {
	private Long id;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
}
