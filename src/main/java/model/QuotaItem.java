package model;


public class QuotaItem implements java.io.Serializable {
	private Double amount;
	private String description;
	private Boolean plantMatched;
	private Boolean storeMatched;
	private Integer type;
	private Long typeReference;
	private String unitName;

	public void setAmount(Double amount) { this.amount = amount; }
	public void setDescription(String description) { this.description = description; }
	public void setPlantMatched(Boolean plantMatched) { this.plantMatched = plantMatched; }
	public void setStoreMatched(Boolean storeMatched) { this.storeMatched = storeMatched; }
	public void setType(Integer type) { this.type = type; }
	public void setTypeReference(Long typeReference) { this.typeReference = typeReference; }
	public void setUnitName(String unitName) { this.unitName = unitName; }
}

