package app.model2;

import java.util.Date;
import java.util.List;

public class Suggestion2 implements java.io.Serializable {
	private Boolean active;
	private Object amount;
	private List<Object> attributes;
	private List<Object> barcodes;
	private Object brand;
	private Object category;
	private String code;
	private Object comment;
	private String description;
	private Object detail;
	private Double discount;
	private Date endDate;
	private Boolean favorite;
	private Object firstIdValue;
	private Boolean flagged;
	private Boolean hidden;
	private Long id;
	private List images;
	private Object key;
	private Integer level;
	private Object meta;
	private Date modifiedDate;
	private String name;
	private Object note;
	private String number;
	private List<Object> options;
	private Object plant;
	private Double price;
	private Date startDate;
	private Object unit;
	private Object version;
	private Object weight;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Object getAmount() { return amount; }
	public void setAmount(Object amount) { this.amount = amount; }
	public List<Object> getAttributes() { return attributes; }
	public void setAttributes(List<Object> attributes) { this.attributes = attributes; }
	public List<Object> getBarcodes() { return barcodes; }
	public void setBarcodes(List<Object> barcodes) { this.barcodes = barcodes; }
	public Object getBrand() { return brand; }
	public void setBrand(Object brand) { this.brand = brand; }
	public Object getCategory() { return category; }
	public void setCategory(Object category) { this.category = category; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Object getComment() { return comment; }
	public void setComment(Object comment) { this.comment = comment; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Object getDetail() { return detail; }
	public void setDetail(Object detail) { this.detail = detail; }
	public Double getDiscount() { return discount; }
	public void setDiscount(Double discount) { this.discount = discount; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	public Boolean getFavorite() { return favorite; }
	public void setFavorite(Boolean favorite) { this.favorite = favorite; }
	public Object getFirstIdValue() { return firstIdValue; }
	public void setFirstIdValue(Object firstIdValue) { this.firstIdValue = firstIdValue; }
	public Boolean getFlagged() { return flagged; }
	public void setFlagged(Boolean flagged) { this.flagged = flagged; }
	public Boolean getHidden() { return hidden; }
	public void setHidden(Boolean hidden) { this.hidden = hidden; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public List getImages() { return images; }
	public void setImages(List images) { this.images = images; }
	public Object getKey() { return key; }
	public void setKey(Object key) { this.key = key; }
	public Integer getLevel() { return level; }
	public void setLevel(Integer level) { this.level = level; }
	public Object getMeta() { return meta; }
	public void setMeta(Object meta) { this.meta = meta; }
	public Date getModifiedDate() { return modifiedDate; }
	public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getNote() { return note; }
	public void setNote(Object note) { this.note = note; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public List<Object> getOptions() { return options; }
	public void setOptions(List<Object> options) { this.options = options; }
	public Object getPlant() { return plant; }
	public void setPlant(Object plant) { this.plant = plant; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Object getUnit() { return unit; }
	public void setUnit(Object unit) { this.unit = unit; }
	public Object getVersion() { return version; }
	public void setVersion(Object version) { this.version = version; }
	public Object getWeight() { return weight; }
	public void setWeight(Object weight) { this.weight = weight; }
	public boolean isHidden() { return Boolean.TRUE.equals(hidden); }
}
