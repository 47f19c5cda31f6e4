package model;

/**
 * The stock center (warehouse) a sales line draws from; lines and inventory entries are matched
 * by its id.
 */
public class Center implements java.io.Serializable {
	private Long id;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
}
