package model;


public class SalesOffice implements java.io.Serializable {
	private Long secondaryId;

	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
}

