/*
 * A group of order item groups that also stands as an autocomplete item offering no code, summary
 * or text and never selected. Its own items list, initially empty, is what itemList hands to
 * BaseEntity, while getChildren passes through the base's children. Several getters are aliases of
 * one value: client id and GUID share the guid field, date and register date both use the base's
 * start date, and getTiac and getTourItemActivity return the same field. It keeps three separate
 * status-like values: the status field through getStatus2, the state field through getState, and
 * the base's status through getStateLookup.
 */
package app.model2;

import java.util.Date;

import com.sg.norsalor.data.MainBrokerData;

import app.ui.numeric.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The type argument makes the base's children OrderItemGroup, the same element type as the items
 * list.
 */
public class OrderGroupData extends BaseEntity<OrderItemGroup> implements AutoCompleteItem {

	private Long key;
	private String text;
	/**
	 * Starts empty rather than null so itemList and getItems return a usable list before any
	 * setItems call; setItems replaces the list object itself and can set it to null.
	 */
	private List<OrderItemGroup> items = new ArrayList<OrderItemGroup>();
	private FormSection status;
	private Settings2 detail;
	private MainBrokerData mainBroker;
	/**
	 * Plain flags, false until set; no other method of this class reads them.
	 */
	private boolean enabled;
	private boolean visible;
	private boolean printed;
	private boolean shared;
	private boolean locked;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setItems(List<OrderItemGroup> items) {
		this.items = items;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMainBroker(MainBrokerData mainBroker) {
		this.mainBroker = mainBroker;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setStatus(FormSection status) {
		this.status = status;
	}

	/**
	 * Returns null, as do the summary and text below, so autocomplete lists get no display values
	 * from a group.
	 */
	@Override
	public String getAutoCompleteCode() {
		return null;
	}

	@Override
	public String getAutoCompleteSummary() {
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return null;
	}

	/**
	 * Always false; the group keeps no selected flag.
	 */
	@Override
	public boolean isSelected() {
		return false;
	}

	/**
	 * The text is returned here but is not offered as the autocomplete text.
	 */
	public String getText() {
		return text;
	}

	public Long getKey() {
		return key;
	}

	public Settings2 getDetail() {
		return detail;
	}

	public void setDetail(Settings2 detail) {
		this.detail = detail;
	}

	public List<OrderItemGroup> getItems() {
		return items;
	}

	public MainBrokerData getMainBroker() {
		return mainBroker;
	}

	public FormSection getStatus2() {
		return status;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Only passes the base's result through; it does not read the items field.
	 */
	@Override
	public List<OrderItemGroup> getChildren() {
		return super.getChildren();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPrinted() {
		return printed;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isShared() {
		return shared;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	/**
	 * Returns the same list object as getItems, so changes made through either one show in both.
	 */
	@Override
	public List<OrderItemGroup> itemList() {
		return items;
	}

	private String clientId;
	private String code;
	private Customer2 contactInfo;
	private Order2 currency;
	private Object customerData;
	private Customer2 customerRecord;
	private String description;
	private Object documentStatus;
	private NamedEntry entry;
	/**
	 * A separate field from serverError; setErrorInfo does not change what getServerError returns.
	 */
	private Customer3 errorInfo;
	private String guid;
	/**
	 * Prices are held as strings, so this class does no arithmetic or rounding on them.
	 */
	private String netPrice;
	private String netValue;
	/**
	 * Kept apart from the register date: setOperationDate does not touch the base's start date.
	 */
	private Date operationDate;
	private Object owner;
	private Object payer;
	private Object product;
	private UserLocationPeriod registrant;
	private Object rows;
	/** The server's error message (TBL_DM_ERROR_MESSAGE). */
	private Customer3 serverError;
	private Long srvPk;
	private NamedEntry state;
	private Object tour;
	private Object tourItem;
	private Assignment2 tourItemActivity;
	private NamedEntry type;
	private String uniqueId;
	private String counterPartName;
	private Long counterPartSrvPk;
	private Boolean deliveryDoc;
	private Long itemsCount;
	private Double itemsQuantity;
	private Boolean latestDoc;
	private Boolean returnDoc;
	private FormSection store;

	/** The document's client id is its GUID (LanriMexDao GUID; the send's answer names it so). */
	public String getClientId() { return guid; }
	/**
	 * Writes the guid field, so setClientId and setGuid overwrite each other.
	 */
	public void setClientId(String clientId) { this.guid = clientId; }
	/**
	 * Returns the code field, which is kept apart from the GUID.
	 */
	public String getCode() { return code; }
	public Customer2 getContactInfo() { return contactInfo; }
	public Order2 getCurrency() { return currency; }
	public void setCurrency(Order2 currency) { this.currency = currency; }
	public Object getCustomerData() { return customerData; }
	public Customer2 getCustomerRecord() { return customerRecord; }
	/** The document's date is its register date (the base's start date): the server's date, LanriMexDao's REGISTER_DATE and the document list's date. */
	public Date getDate() { return getStartDate(); }
	/**
	 * Writes the base's start date, so setDate and setRegisterDate overwrite each other.
	 */
	public void setDate(Date date) { setStartDate(date); }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Object getDocumentStatus() { return documentStatus; }
	public NamedEntry getEntry() { return entry; }
	public Customer3 getErrorInfo() { return errorInfo; }
	public void setErrorInfo(Customer3 errorInfo) { this.errorInfo = errorInfo; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public String getNetValue() { return netValue; }
	public Date getOperationDate() { return operationDate; }
	public void setOperationDate(Date operationDate) { this.operationDate = operationDate; }
	public Object getOwner() { return owner; }
	public Object getPayer() { return payer; }
	public void setPayer(Object payer) { this.payer = payer; }
	public Object getProduct() { return product; }
	/** The register date is the base's start date, which the first commit's document list (DocumentListAdapter2) reads. */
	public Date getRegisterDate() { return getStartDate(); }
	public void setRegisterDate(Date registerDate) { setStartDate(registerDate); }
	public UserLocationPeriod getRegistrant() { return registrant; }
	public void setRegistrant(UserLocationPeriod registrant) { this.registrant = registrant; }
	public Object getRows() { return rows; }
	public Customer3 getServerError() { return serverError; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public NamedEntry getState() { return state; }
	/** The state lookup is the document's status (FK_LKP_STATUS, which LanriMexDao reads; the visit's container page's actions read it). */
	public NamedEntry getStateLookup() { return getStatus(); }
	/** The tour item activity (FK_TIAC), as the writers name it. */
	public Assignment2 getTiac() { return tourItemActivity; }
	public Object getTour() { return tour; }
	public Object getTourItem() { return tourItem; }
	public Assignment2 getTourItemActivity() { return tourItemActivity; }
	public void setTourItemActivity(Assignment2 tourItemActivity) { this.tourItemActivity = tourItemActivity; }
	public NamedEntry getType() { return type; }
	public String getUniqueId() { return uniqueId; }
	public void setCounterPartName(String counterPartName) { this.counterPartName = counterPartName; }
	public void setCounterPartSrvPk(Long counterPartSrvPk) { this.counterPartSrvPk = counterPartSrvPk; }
	public void setDeliveryDoc(Boolean deliveryDoc) { this.deliveryDoc = deliveryDoc; }
	/**
	 * Stores the id as the base class's first id.
	 */
	public void setId(Long id) { setFirstId(id); }
	public void setItemsCount(Long itemsCount) { this.itemsCount = itemsCount; }
	public void setItemsQuantity(Double itemsQuantity) { this.itemsQuantity = itemsQuantity; }
	public void setLatestDoc(Boolean latestDoc) { this.latestDoc = latestDoc; }
	public void setReturnDoc(Boolean returnDoc) { this.returnDoc = returnDoc; }
	public void setStore(FormSection store) { this.store = store; }
}
