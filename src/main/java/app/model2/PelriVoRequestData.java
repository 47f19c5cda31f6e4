package app.model2;

import androidx.annotation.Nullable;

import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for a return permit; its children are PelriVoRequestItemData.
 */
public class PelriVoRequestData extends SalesDocument {

	private static final long serialVersionUID = -553850136987997708L;
	private UserData user;
	@Nullable
	private Document4 customer;
	private Suggestion agent;
	private List<AdjustmentRecord> products;
	private boolean closed3;
	private boolean approved3;
	// No screen or DAO sets it yet: the request's expiry date, checked before items are added.
	private java.util.Date expireDate;

	/** A request's code and client id are its GUID, as an order's: the key of its sending and of the server's answers. */
	@Override
	public String getCode() { return getGuid(); }
	@Override
	public void setCode(String code) { setGuid(code); }
	@Override
	public String getClientId() { return getGuid(); }
	@Override
	public void setClientId(String clientId) { setGuid(clientId); }

	public java.util.Date getExpireDate() {
		return expireDate;
	}

	public List<AdjustmentRecord> getProducts() {
		return products;
	}

	public boolean isClosed() {
		return closed3;
	}

	/**
	 * Boxes a primitive, so this never returns null; unset means false.
	 */
	public Boolean getApproved3() {
		return approved3;
	}

	@Nullable
	public Document4 getCustomer4() {
		return this.customer;
	}

	/**
	 * A fresh list on each call; a child of another type throws ClassCastException.
	 */
	public List<PelriVoRequestItemData> getItems() {
		List<PelriVoRequestItemData> itemList = new ArrayList<PelriVoRequestItemData>();
		for (DrataNoItem i : super.getChildren()) {
			itemList.add((PelriVoRequestItemData) i);
		}
		return itemList;
	}

	public Suggestion getAgent() {
		return this.agent;
	}

	public UserData getUser() {
		return this.user;
	}

	public void setProducts(List<AdjustmentRecord> products) {
		this.products = products;
	}

	public void setClosed(boolean closed) {
		this.closed3 = closed;
	}

	/**
	 * Unboxes the argument, so passing null throws NullPointerException.
	 */
	public void setApproved3(Boolean approved) {
		this.approved3 = approved;
	}

	@Override
	public String toString() {
		return "PelriVoRequestData " + super.toString();
	}

	public void setCustomer(@Nullable Document4 customer) {
		this.customer = customer;
	}

	/**
	 * Copies the items into a new node list, so the caller's list is not shared with the document.
	 */
	public void setItems(List<PelriVoRequestItemData> items) {
		List<ItemNode> itemList = new ArrayList<ItemNode>();
		itemList.addAll(items);
		super.setChildren(itemList);
	}

	public void setAgent(Suggestion agent) {
		this.agent = agent;
	}

	public void setUser(UserData user) {
		this.user = user;
	}


	/** The location the request was registered at (FK_LOCATION). */
	@Override
	public LocationRecord getLocation() {
		return super.getLocation();
	}
}
