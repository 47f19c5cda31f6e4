package app.model2;

import java.util.Date;
import java.util.List;

/** A product as the search and item-selection screens show it; it adds the cart fields to SearchResult. */
public class CartItem extends SearchResult {
	private Object adjusted;
	private ProductCategory category;
	private String code2;
	private Boolean container;
	private Object defaultUnit;
	private Date definitionDate;
	private String docName;
	private String docNumber;
	private DocumentRecord documentRecord;
	private Object expanded;
	private Date expirationDate;
	private Object firstAttribute;
	private Object firstIdValue;
	private Integer flag;
	private Boolean free;
	private Date imagesLastFetchDate;
	private String latinName;
	private List<Object> linkedItems;
	private Object netValue;
	private Double price;
	private String priceInfo;
	private Object product;
	private String productCode;
	private List<Attachment2> productPacks;
	private Date productionDate;
	private Object question;
	private String rawCode;
	private Object returnAmount;
	private String secondCode;
	private Boolean secondaryReturnType;
	private Object section;
	private ProductInventoryData selectedInventory;
	private String stock;
	private Date stockDate;
	private Long stockId;
	private List<Object> subItems;
	private Boolean suspended;
	private String text;
	private Object trackingFactorPriority;
	private Boolean visible;

	public CartItem(Long id) {
		super(id);
	}

	public Object getAdjusted() { return adjusted; }
	public void setAdjusted(Object adjusted) { this.adjusted = adjusted; }
	public Boolean getArchived() { return isArchived(); }
	public ProductCategory getCategory() { return category; }
	public void setCategory(ProductCategory category) { this.category = category; }
	public String getCode2() { return code2; }
	public void setCode2(String code2) { this.code2 = code2; }
	public Boolean getContainer() { return container; }
	public void setContainer(Boolean container) { this.container = container; }
	public void setDefaultUnit(Object defaultUnit) { this.defaultUnit = defaultUnit; }
	public Date getDefinitionDate() { return definitionDate; }
	public void setDefinitionDate(Date definitionDate) { this.definitionDate = definitionDate; }
	public String getDocName() { return docName; }
	public void setDocName(String docName) { this.docName = docName; }
	public String getDocNumber() { return docNumber; }
	public void setDocNumber(String docNumber) { this.docNumber = docNumber; }
	public DocumentRecord getDocumentRecord() { return documentRecord; }
	public void setDocumentRecord(DocumentRecord documentRecord) { this.documentRecord = documentRecord; }
	public Object getExpanded() { return expanded; }
	public void setExpanded(Object expanded) { this.expanded = expanded; }
	public Date getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }
	public Boolean getFeatured() { return isFeatured(); }
	public void setFirstAttribute(Object firstAttribute) { this.firstAttribute = firstAttribute; }
	public Object getFirstIdValue() { return firstIdValue; }
	public void setFirstIdValue(Object firstIdValue) { this.firstIdValue = firstIdValue; }
	public Boolean getFree() { return free; }
	public void setFree(Boolean free) { this.free = free; }
	public Integer getGift() { return isGift() ? 1 : 0; }
	public Integer getHidden() { return isHidden() ? 1 : 0; }
	public void setId(Long id) { setKey(id); }
	public Date getImagesLastFetchDate() { return imagesLastFetchDate; }
	public void setImagesLastFetchDate(Date imagesLastFetchDate) { this.imagesLastFetchDate = imagesLastFetchDate; }
	public Integer getInStock() { return isInStock() ? 1 : 0; }
	public String getLatinName() { return latinName; }
	public void setLatinName(String latinName) { this.latinName = latinName; }
	public List<Object> getLinkedItems() { return linkedItems; }
	public void setLinkedItems(List<Object> linkedItems) { this.linkedItems = linkedItems; }
	public Boolean getLocked() { return isLocked(); }
	public Object getNetValue() { return netValue; }
	public void setNetValue(Object netValue) { this.netValue = netValue; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public String getPriceInfo() { return priceInfo; }
	public void setPriceInfo(String priceInfo) { this.priceInfo = priceInfo; }
	public Object getProduct() { return product; }
	public void setProduct(Object product) { this.product = product; }
	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
	/** The lists' autocomplete rows show the product's code (CODE, which ProductDao's readers set here). */
	@Override public String getAutoCompleteCode() { return productCode; }
	public void setProductId(Long productId) { setKey(productId); }
	public List<Attachment2> getProductPacks() { return productPacks; }
	public void setProductPacks(List<Attachment2> productPacks) { this.productPacks = productPacks; }
	public void setProductUnits(List productUnits) { setAttributes(productUnits); }
	public Date getProductionDate() { return productionDate; }
	public void setProductionDate(Date productionDate) { this.productionDate = productionDate; }
	public Object getQuestion() { return question; }
	public void setQuestion(Object question) { this.question = question; }
	public String getRawCode() { return rawCode; }
	public void setRawCode(String rawCode) { this.rawCode = rawCode; }
	public Object getReturnAmount() { return returnAmount; }
	public void setReturnAmount(Object returnAmount) { this.returnAmount = returnAmount; }
	public String getSecondCode() { return secondCode; }
	public void setSecondCode(String secondCode) { this.secondCode = secondCode; }
	public Boolean getSecondaryReturnType() { return secondaryReturnType; }
	public void setSecondaryReturnType(Boolean secondaryReturnType) { this.secondaryReturnType = secondaryReturnType; }
	public Object getSection() { return section; }
	public void setSection(Object section) { this.section = section; }
	public Boolean getSelected() { return isSelected(); }
	public ProductInventoryData getSelectedInventory() { return selectedInventory; }
	public void setSelectedInventory(ProductInventoryData selectedInventory) { this.selectedInventory = selectedInventory; }
	public void setServerPk(Long serverPk) { setAmount(serverPk); }
	public void setSrvPk(Long srvPk) { setAmount(srvPk); }
	public String getStock() { return stock; }
	public void setStock(String stock) { this.stock = stock; }
	public Date getStockDate() { return stockDate; }
	public void setStockDate(Date stockDate) { this.stockDate = stockDate; }
	public Long getStockId() { return stockId; }
	public void setStockId(Long stockId) { this.stockId = stockId; }
	public List<Object> getSubItems() { return subItems; }
	public void setSubItems(List<Object> subItems) { this.subItems = subItems; }
	public Boolean getSuspended() { return suspended; }
	public void setSuspended(Boolean suspended) { this.suspended = suspended; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public Object getTrackingFactorPriority() { return trackingFactorPriority; }
	public void setTrackingFactorPriority(Object trackingFactorPriority) { this.trackingFactorPriority = trackingFactorPriority; }
	public void setUnits(List units) { setAttributes(units); }
	public Boolean getVisible() { return visible; }
	public void setVisible(Boolean visible) { this.visible = visible; }

	public boolean isAdjusted() { return Boolean.TRUE.equals(adjusted); }
	public void setSummary(DocumentRecord summary) { this.documentRecord = summary; }

	/** Takes over the product fields and every cart field from another item. */
	public void copyFrom(CartItem other) {
		super.copyFrom(other);
		this.adjusted = other.adjusted;
		this.category = other.category;
		this.code2 = other.code2;
		this.container = other.container;
		this.defaultUnit = other.defaultUnit;
		this.definitionDate = other.definitionDate;
		this.docName = other.docName;
		this.docNumber = other.docNumber;
		this.documentRecord = other.documentRecord;
		this.expanded = other.expanded;
		this.expirationDate = other.expirationDate;
		this.firstAttribute = other.firstAttribute;
		this.firstIdValue = other.firstIdValue;
		this.flag = other.flag;
		this.free = other.free;
		this.imagesLastFetchDate = other.imagesLastFetchDate;
		this.latinName = other.latinName;
		this.linkedItems = other.linkedItems;
		this.netValue = other.netValue;
		this.price = other.price;
		this.priceInfo = other.priceInfo;
		this.product = other.product;
		this.productCode = other.productCode;
		this.productPacks = other.productPacks;
		this.productionDate = other.productionDate;
		this.question = other.question;
		this.rawCode = other.rawCode;
		this.returnAmount = other.returnAmount;
		this.secondCode = other.secondCode;
		this.secondaryReturnType = other.secondaryReturnType;
		this.section = other.section;
		this.selectedInventory = other.selectedInventory;
		this.stock = other.stock;
		this.stockDate = other.stockDate;
		this.stockId = other.stockId;
		this.subItems = other.subItems;
		this.suspended = other.suspended;
		this.text = other.text;
		this.trackingFactorPriority = other.trackingFactorPriority;
		this.visible = other.visible;
	}
}
