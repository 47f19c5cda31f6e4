/*
 * A sales document for an order: it adds a date, store, optional customer, reason, quantity and
 * status, seller and order ids, a closed flag and many server-side fields to SalesDocument. Its
 * code and client id are not stored separately but read and write the base's GUID, and its name is
 * the base price as text. Lines are kept as the base's children and handed out as OrderItemData
 * through a casting copy.
 */
package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderData extends SalesDocument {

	/**
	 * Changing this value makes Java serialization reject instances written under the old one.
	 */
	private static final long serialVersionUID = -4186437253051506749L;
	/**
	 * Held in this class's own field; getDate and setDate do not go through the base document.
	 */
	private Date date;
	private DistributionShiftData store;
	@Nullable
	private Document4 customer4;
	@Nullable
	private CodeRef reason;
	@Nullable
	private Integer quantity2;
	/**
	 * Starts as an empty string so the comment is never null unless a caller passes null against
	 * the annotation.
	 */
	@NonNull
	private String comment2 = "";
	@Nullable
	private FormSection status;
	private Long orderId;
	private Long sellerId;
	private boolean closed2;

	/** An order's code and client id are its GUID: the key of its sending and of the server's answers. */
	@Override
	public String getCode() { return getGuid(); }
	/**
	 * Writes the GUID as well, so setCode, setClientId and setGuid overwrite one another and the
	 * last call wins.
	 */
	@Override
	public void setCode(String code) { setGuid(code); }
	@Override
	public String getClientId() { return getGuid(); }
	@Override
	public void setClientId(String clientId) { setGuid(clientId); }
	/** The tour item lists show an order's name as its amount: its price. */
	@Override
	public String getName() { return getPrice() == null ? null : String.valueOf(getPrice()); }

	public void setClosed(boolean closed) {
		this.closed2 = closed;
	}

	/**
	 * Copies the given lines into a new ArrayList before handing it to the base, so later changes
	 * to the caller's list do not reach the children; a null argument throws NullPointerException
	 * from the ArrayList constructor.
	 */
	public void setItems(List<? extends DrataNoItem> value) {
		super.setChildren(new ArrayList<DrataNoItem>(value));
	}

	public void setCustomer(@Nullable Document4 customer) {
		this.customer4 = customer;
	}

	public void setReason(@Nullable CodeRef reason) {
		this.reason = reason;
	}

	public void setQuantity(@Nullable Integer quantity) {
		this.quantity2 = quantity;
	}

	public void setStatus(@Nullable FormSection status) {
		this.status = status;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Long getSellerId() {
		return sellerId;
	}

	@NonNull
	public String getComment2() {
		return comment2;
	}

	public Date getDate() {
		return this.date;
	}

	public DistributionShiftData getStore() {
		return this.store;
	}

	/**
	 * Builds a new list on every call, so adding to or removing from the result leaves the
	 * children unchanged; each child is cast to OrderItemData, and a child of another line type
	 * throws ClassCastException.
	 */
	public List<OrderItemData> getItems() {
		List<OrderItemData> xItems = new ArrayList<>();
		for (DrataNoItem oI : super.getChildren())
			xItems.add((OrderItemData) oI);
		return xItems;
	}

	@Nullable
	public Document4 getCustomer3() {
		return this.customer4;
	}

	@Nullable
	public CodeRef getReason() {
		return this.reason;
	}

	@Nullable
	public Integer getQuantity2() {
		return quantity2;
	}

	@Nullable
	public FormSection getStatus3() {
		return this.status;
	}

	public Long getOrderId() {
		return this.orderId;
	}

	public boolean isClosed() {
		return closed2;
	}

	public void setSellerId(Long sellerId) {
		this.sellerId = sellerId;
	}

	public void setComment2(@NonNull String comment2) {
		this.comment2 = comment2;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setStore(DistributionShiftData store) {
		this.store = store;
	}

	@Override
	@NonNull
	public String toString() {
		// Puts the class name before the base text, so printed orders can be told apart from other
		// sales documents that share the base's text.
		return "OrderData " + super.toString();
	}

	private CodeRef alternativeVisitor;
	private Object brand;
	private Object brokerRef;
	private Object created;
	private List<AbstractDocument> discounts;
	private Object documentNumber;
	private Boolean isCalculated;
	private Boolean isPrinted;
	private Boolean isShared;
	private Object orderItemRef;
	private Object orderItems;
	private Object orderLines;
	private Object orderStore;
	private Plan plan;
	private String referenceCode;
	private DatedRef sendResult;
	private Customer3 serverError;
	private Long serverId;
	private Long serverPk;
	private Integer settlementRespiteRequestValue;
	private Object taxRef;
	private Long visitorBrandId;
	private Object warehouseInfo;
	private Boolean sent;
	private Object addressInfo;
	private Object customerInfo;
	private Object deliveryInfo;
	private Object paymentInfo;
	private Boolean seenRecommendedItems;

	public CodeRef getAlternativeVisitor() { return alternativeVisitor; }
	public void setAlternativeVisitor(CodeRef alternativeVisitor) { this.alternativeVisitor = alternativeVisitor; }
	public Object getBrand() { return brand; }
	public Object getBrokerRef() { return brokerRef; }
	public Object getCreated() { return created; }
	public List<AbstractDocument> getDiscounts() { return discounts; }
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getDiscounts.
	 */
	public void setDiscounts(List<AbstractDocument> discounts) { this.discounts = discounts; }
	public Object getDocumentNumber() { return documentNumber; }
	/**
	 * Reads the base class's getCalculated rather than this class's isCalculated field.
	 */
	public Boolean getIsCalculated() { return getCalculated(); }
	public Boolean getIsPrinted() { return isPrinted; }
	public Boolean getIsShared() { return isShared; }
	public Object getOrderItemRef() { return orderItemRef; }
	public Object getOrderItems() { return orderItems; }
	public Object getOrderLines() { return orderLines; }
	public Object getOrderStore() { return orderStore; }
	public Plan getPlan() { return plan; }
	public void setPlan(Plan plan) { this.plan = plan; }
	public String getReferenceCode() { return referenceCode; }
	public DatedRef getSendResult() { return sendResult; }
	public void setSendResult(DatedRef sendResult) { this.sendResult = sendResult; }
	public Customer3 getServerError() { return serverError; }
	public void setServerError(Customer3 serverError) { this.serverError = serverError; }

	/** The location of an order is always a LocationRecord (OrderRepository reads it so). */
	@Override
	public LocationRecord getLocation() { return super.getLocation(); }
	public Long getServerId() { return serverId; }
	public Long getServerPk() { return serverPk; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
	public Integer getSettlementRespiteRequestValue() { return settlementRespiteRequestValue; }
	public void setSettlementRespiteRequestValue(Integer settlementRespiteRequestValue) { this.settlementRespiteRequestValue = settlementRespiteRequestValue; }
	public Object getTaxRef() { return taxRef; }
	public Long getVisitorBrandId() { return visitorBrandId; }
	public void setVisitorBrandId(Long visitorBrandId) { this.visitorBrandId = visitorBrandId; }
	public Object getWarehouseInfo() { return warehouseInfo; }
	/**
	 * Treats a null sent flag as false, so an order whose flag was never set reports itself as not
	 * sent.
	 */
	public boolean isSent() { return Boolean.TRUE.equals(sent); }
	public void setAddressInfo(Object addressInfo) { this.addressInfo = addressInfo; }
	public void setCustomerInfo(Object customerInfo) { this.customerInfo = customerInfo; }
	public void setDeliveryInfo(Object deliveryInfo) { this.deliveryInfo = deliveryInfo; }
	public void setPaymentInfo(Object paymentInfo) { this.paymentInfo = paymentInfo; }
	/** The latest invoice's priority, as OrderBuilder copies it (no column holds it in this version). */
	private String priority;
	public void setPriority(String priority) { this.priority = priority; }
	/**
	 * Returns the boxed flag as stored, so it is null until set, and unboxing it without a check
	 * throws NullPointerException.
	 */
	public Boolean hasSeenRecommendedItems() { return seenRecommendedItems; }
	public void setSeenRecommendedItems(Boolean seenRecommendedItems) { this.seenRecommendedItems = seenRecommendedItems; }
}
