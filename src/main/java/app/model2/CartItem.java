package app.model2;

import java.util.Date;
import java.util.List;

public class CartItem implements java.io.Serializable {
	private Boolean active;
	private Object adjusted;
	private Long amount;
	private Boolean archived;
	private List attributes;
	private Object category;
	private String code;
	private Object code2;
	private String color;
	private String comment;
	private String comment3;
	private Integer container;
	private Object defaultUnit;
	private Date definitionDate;
	private String description;
	private String description2;
	private Object discount;
	private String docName;
	private String docNumber;
	private Object documentRecord;
	private Date endDate;
	private Object expanded;
	private Date expirationDate;
	private Boolean favorite;
	private Boolean featured;
	private Object firstAttribute;
	private Object firstIdValue;
	private Integer flag;
	private Boolean free;
	private Integer gift;
	private Integer hidden;
	private Long id;
	private Date imagesLastFetchDate;
	private Integer inStock;
	private String label;
	private String latinName;
	private Integer level;
	private List<Object> linkedItems;
	private Boolean locked;
	private Object meta;
	private Date modifiedDate;
	private String name;
	private Object netValue;
	private String note;
	private List<Object> options;
	private List<Object> options2;
	private Integer position;
	private Double price;
	private Object priceInfo;
	private String priceText;
	private List<Object> prices;
	private Object product;
	private String productCode;
	private Long productId;
	private List<Object> productPacks;
	private List productUnits;
	private Date productionDate;
	private Double quantity;
	private Object question;
	private String rawCode;
	private Object returnAmount;
	private Object schedule;
	private Object score;
	private String secondCode;
	private Boolean secondaryReturnType;
	private Object section;
	private Boolean selected;
	private Object selectedInventory;
	private Long serverPk;
	private Object shipping;
	private String size;
	private Long srvPk;
	private Date startDate;
	private String stock;
	private Date stockDate;
	private Long stockId;
	private List<Object> subItems;
	private Integer suspended;
	private String text;
	private String title;
	private Object trackingFactorPriority;
	private List units;
	private Integer version;
	private Boolean visible;
	private Object warranty;
	private Double weight;
	private boolean ready;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Object getAdjusted() { return adjusted; }
	public void setAdjusted(Object adjusted) { this.adjusted = adjusted; }
	public Long getAmount() { return amount; }
	public void setAmount(Long amount) { this.amount = amount; }
	public Boolean getArchived() { return archived; }
	public void setArchived(Boolean archived) { this.archived = archived; }
	public List getAttributes() { return attributes; }
	public void setAttributes(List attributes) { this.attributes = attributes; }
	public Object getCategory() { return category; }
	public void setCategory(Object category) { this.category = category; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Object getCode2() { return code2; }
	public void setCode2(Object code2) { this.code2 = code2; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getComment3() { return comment3; }
	public void setComment3(String comment3) { this.comment3 = comment3; }
	public Integer getContainer() { return container; }
	public void setContainer(Integer container) { this.container = container; }
	public Object getDefaultUnit() { return defaultUnit; }
	public void setDefaultUnit(Object defaultUnit) { this.defaultUnit = defaultUnit; }
	public Date getDefinitionDate() { return definitionDate; }
	public void setDefinitionDate(Date definitionDate) { this.definitionDate = definitionDate; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDescription2() { return description2; }
	public void setDescription2(String description2) { this.description2 = description2; }
	public Object getDiscount() { return discount; }
	public void setDiscount(Object discount) { this.discount = discount; }
	public String getDocName() { return docName; }
	public void setDocName(String docName) { this.docName = docName; }
	public String getDocNumber() { return docNumber; }
	public void setDocNumber(String docNumber) { this.docNumber = docNumber; }
	public Object getDocumentRecord() { return documentRecord; }
	public void setDocumentRecord(Object documentRecord) { this.documentRecord = documentRecord; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	public Object getExpanded() { return expanded; }
	public void setExpanded(Object expanded) { this.expanded = expanded; }
	public Date getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }
	public Boolean getFavorite() { return favorite; }
	public void setFavorite(Boolean favorite) { this.favorite = favorite; }
	public Boolean getFeatured() { return featured; }
	public void setFeatured(Boolean featured) { this.featured = featured; }
	public Object getFirstAttribute() { return firstAttribute; }
	public void setFirstAttribute(Object firstAttribute) { this.firstAttribute = firstAttribute; }
	public Object getFirstIdValue() { return firstIdValue; }
	public void setFirstIdValue(Object firstIdValue) { this.firstIdValue = firstIdValue; }
	public Integer getFlag() { return flag; }
	public void setFlag(Integer flag) { this.flag = flag; }
	public Boolean getFree() { return free; }
	public void setFree(Boolean free) { this.free = free; }
	public Integer getGift() { return gift; }
	public void setGift(Integer gift) { this.gift = gift; }
	public Integer getHidden() { return hidden; }
	public void setHidden(Integer hidden) { this.hidden = hidden; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Date getImagesLastFetchDate() { return imagesLastFetchDate; }
	public void setImagesLastFetchDate(Date imagesLastFetchDate) { this.imagesLastFetchDate = imagesLastFetchDate; }
	public Integer getInStock() { return inStock; }
	public void setInStock(Integer inStock) { this.inStock = inStock; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getLatinName() { return latinName; }
	public void setLatinName(String latinName) { this.latinName = latinName; }
	public Integer getLevel() { return level; }
	public void setLevel(Integer level) { this.level = level; }
	public List<Object> getLinkedItems() { return linkedItems; }
	public void setLinkedItems(List<Object> linkedItems) { this.linkedItems = linkedItems; }
	public Boolean getLocked() { return locked; }
	public void setLocked(Boolean locked) { this.locked = locked; }
	public Object getMeta() { return meta; }
	public void setMeta(Object meta) { this.meta = meta; }
	public Date getModifiedDate() { return modifiedDate; }
	public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getNetValue() { return netValue; }
	public void setNetValue(Object netValue) { this.netValue = netValue; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public List<Object> getOptions() { return options; }
	public void setOptions(List<Object> options) { this.options = options; }
	public List<Object> getOptions2() { return options2; }
	public void setOptions2(List<Object> options2) { this.options2 = options2; }
	public Integer getPosition() { return position; }
	public void setPosition(Integer position) { this.position = position; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Object getPriceInfo() { return priceInfo; }
	public void setPriceInfo(Object priceInfo) { this.priceInfo = priceInfo; }
	public String getPriceText() { return priceText; }
	public void setPriceText(String priceText) { this.priceText = priceText; }
	public List<Object> getPrices() { return prices; }
	public void setPrices(List<Object> prices) { this.prices = prices; }
	public Object getProduct() { return product; }
	public void setProduct(Object product) { this.product = product; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
	public Long getProductId() { return productId; }
	public void setProductId(Long productId) { this.productId = productId; }
	public List<Object> getProductPacks() { return productPacks; }
	public void setProductPacks(List<Object> productPacks) { this.productPacks = productPacks; }
	public List getProductUnits() { return productUnits; }
	public void setProductUnits(List productUnits) { this.productUnits = productUnits; }
	public Date getProductionDate() { return productionDate; }
	public void setProductionDate(Date productionDate) { this.productionDate = productionDate; }
	public Double getQuantity() { return quantity; }
	public void setQuantity(Double quantity) { this.quantity = quantity; }
	public Object getQuestion() { return question; }
	public void setQuestion(Object question) { this.question = question; }
	public String getRawCode() { return rawCode; }
	public void setRawCode(String rawCode) { this.rawCode = rawCode; }
	public Object getReturnAmount() { return returnAmount; }
	public void setReturnAmount(Object returnAmount) { this.returnAmount = returnAmount; }
	public Object getSchedule() { return schedule; }
	public void setSchedule(Object schedule) { this.schedule = schedule; }
	public Object getScore() { return score; }
	public void setScore(Object score) { this.score = score; }
	public String getSecondCode() { return secondCode; }
	public void setSecondCode(String secondCode) { this.secondCode = secondCode; }
	public Boolean getSecondaryReturnType() { return secondaryReturnType; }
	public void setSecondaryReturnType(Boolean secondaryReturnType) { this.secondaryReturnType = secondaryReturnType; }
	public Object getSection() { return section; }
	public void setSection(Object section) { this.section = section; }
	public Boolean getSelected() { return selected; }
	public void setSelected(Boolean selected) { this.selected = selected; }
	public Object getSelectedInventory() { return selectedInventory; }
	public void setSelectedInventory(Object selectedInventory) { this.selectedInventory = selectedInventory; }
	public Long getServerPk() { return serverPk; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
	public Object getShipping() { return shipping; }
	public void setShipping(Object shipping) { this.shipping = shipping; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public String getStock() { return stock; }
	public void setStock(String stock) { this.stock = stock; }
	public Date getStockDate() { return stockDate; }
	public void setStockDate(Date stockDate) { this.stockDate = stockDate; }
	public Long getStockId() { return stockId; }
	public void setStockId(Long stockId) { this.stockId = stockId; }
	public List<Object> getSubItems() { return subItems; }
	public void setSubItems(List<Object> subItems) { this.subItems = subItems; }
	public Integer getSuspended() { return suspended; }
	public void setSuspended(Integer suspended) { this.suspended = suspended; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Object getTrackingFactorPriority() { return trackingFactorPriority; }
	public void setTrackingFactorPriority(Object trackingFactorPriority) { this.trackingFactorPriority = trackingFactorPriority; }
	public List getUnits() { return units; }
	public void setUnits(List units) { this.units = units; }
	public Integer getVersion() { return version; }
	public void setVersion(Integer version) { this.version = version; }
	public Boolean getVisible() { return visible; }
	public void setVisible(Boolean visible) { this.visible = visible; }
	public Object getWarranty() { return warranty; }
	public void setWarranty(Object warranty) { this.warranty = warranty; }
	public Double getWeight() { return weight; }
	public void setWeight(Double weight) { this.weight = weight; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
	public boolean isLocked() { return Boolean.TRUE.equals(locked); }
	public boolean isSelected() { return Boolean.TRUE.equals(selected); }

	public boolean isReady() { return ready; }
	public void setReady(boolean ready) { this.ready = ready; }
	public boolean isArchived() { return Boolean.TRUE.equals(archived); }
	public boolean isAdjusted() { return Boolean.TRUE.equals(adjusted); }
	/** The in-stock flag is kept as a number; any non-zero value means in stock. */
	public boolean isInStock() { return inStock != null && inStock != 0; }
	public boolean hasPosition() { return position != null && position != 0; }
	public void setSummary(DocumentRecord summary) { this.documentRecord = summary; }

	/** Takes over every field from another item. */
	public void copyFrom(CartItem other) {
		this.active = other.active;
		this.adjusted = other.adjusted;
		this.amount = other.amount;
		this.archived = other.archived;
		this.attributes = other.attributes;
		this.category = other.category;
		this.code = other.code;
		this.code2 = other.code2;
		this.color = other.color;
		this.comment = other.comment;
		this.comment3 = other.comment3;
		this.container = other.container;
		this.defaultUnit = other.defaultUnit;
		this.definitionDate = other.definitionDate;
		this.description = other.description;
		this.description2 = other.description2;
		this.discount = other.discount;
		this.docName = other.docName;
		this.docNumber = other.docNumber;
		this.documentRecord = other.documentRecord;
		this.endDate = other.endDate;
		this.expanded = other.expanded;
		this.expirationDate = other.expirationDate;
		this.favorite = other.favorite;
		this.featured = other.featured;
		this.firstAttribute = other.firstAttribute;
		this.firstIdValue = other.firstIdValue;
		this.flag = other.flag;
		this.free = other.free;
		this.gift = other.gift;
		this.hidden = other.hidden;
		this.id = other.id;
		this.imagesLastFetchDate = other.imagesLastFetchDate;
		this.inStock = other.inStock;
		this.label = other.label;
		this.latinName = other.latinName;
		this.level = other.level;
		this.linkedItems = other.linkedItems;
		this.locked = other.locked;
		this.meta = other.meta;
		this.modifiedDate = other.modifiedDate;
		this.name = other.name;
		this.netValue = other.netValue;
		this.note = other.note;
		this.options = other.options;
		this.options2 = other.options2;
		this.position = other.position;
		this.price = other.price;
		this.priceInfo = other.priceInfo;
		this.priceText = other.priceText;
		this.prices = other.prices;
		this.product = other.product;
		this.productCode = other.productCode;
		this.productId = other.productId;
		this.productPacks = other.productPacks;
		this.productUnits = other.productUnits;
		this.productionDate = other.productionDate;
		this.quantity = other.quantity;
		this.question = other.question;
		this.rawCode = other.rawCode;
		this.returnAmount = other.returnAmount;
		this.schedule = other.schedule;
		this.score = other.score;
		this.secondCode = other.secondCode;
		this.secondaryReturnType = other.secondaryReturnType;
		this.section = other.section;
		this.selected = other.selected;
		this.selectedInventory = other.selectedInventory;
		this.serverPk = other.serverPk;
		this.shipping = other.shipping;
		this.size = other.size;
		this.srvPk = other.srvPk;
		this.startDate = other.startDate;
		this.stock = other.stock;
		this.stockDate = other.stockDate;
		this.stockId = other.stockId;
		this.subItems = other.subItems;
		this.suspended = other.suspended;
		this.text = other.text;
		this.title = other.title;
		this.trackingFactorPriority = other.trackingFactorPriority;
		this.units = other.units;
		this.version = other.version;
		this.visible = other.visible;
		this.warranty = other.warranty;
		this.weight = other.weight;
		this.ready = other.ready;
	}
}
