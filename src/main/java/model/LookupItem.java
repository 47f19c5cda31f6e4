package model;


public class LookupItem implements java.io.Serializable {
	private Long id;

	public Long getId() { return id; }
}

