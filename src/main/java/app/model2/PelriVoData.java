/*
 * A SalesDocument with its own date, agent, reference, permit type, request, approval flag, number
 * and geographic location, whose lines are ReturnItemData children. Several values live in the
 * base under other names: setCustomer and getCustomer2 use the base's plant, the status entry is
 * the base's status, and the billing is kept in the field named location.
 */
package app.model2;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PelriVoData extends SalesDocument {

	private static final long serialVersionUID = 5912797120072137969L;

	private Date date;
	private OrderDocument location;

	private Suggestion agent;

	private String reference;

	private ServiceOrder permitType;

	private Enrollment request;

	private Boolean approved2;

	private String number;

	/** Where the permit was registered (LATITUDE, LONGITUDE, FK_LKP_PROVIDER). */
	private LocationRecord geoLocation;

	public LocationRecord getGeoLocation() {
		return geoLocation;
	}

	public void setGeoLocation(LocationRecord geoLocation) {
		this.geoLocation = geoLocation;
	}

	public void setPermitType(ServiceOrder permitType) {
		this.permitType = permitType;
	}

	/**
	 * The overrides keep the number in this class's own field rather than going through the base's
	 * methods.
	 */
	@Override
	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String getNumber() {
		return number;
	}

	/** The permit's status (FK_LKP_STATUS): one value under the names its DAO, actions and return page's row read. */
	@Override
	public NamedEntry getStatusEntry() {
		return getStatus();
	}

	/**
	 * Writes the base's status, so this and setStatus overwrite each other.
	 */
	@Override
	public void setStatusEntry(NamedEntry statusEntry) {
		setStatus(statusEntry);
	}

	public Date getDate() {
		return date;
	}

	/** The distribution assignment (FK_DIST_ASSIGNMENT), the billing of SalesDocument. */
	@Override
	public OrderDocument getBilling() {
		return location;
	}

	/**
	 * The permit's plant (FK_PLANT), kept in SalesDocument's plant as the DAO and the processor read it.
	 */
	@Nullable
	public Document4 getCustomer2() {
		return getPlant();
	}

	/**
	 * Builds a new list on each call; a child that is not a ReturnItemData throws
	 * ClassCastException, and changes to the result do not reach the children.
	 */
	public List<ReturnItemData> getItems() {
		List<ReturnItemData> itemList = new ArrayList<ReturnItemData>();
		for (DrataNoItem i : super.getChildren()) {
			itemList.add((ReturnItemData) i);
		}
		return itemList;
	}

	public Suggestion getAgent() {
		return agent;
	}

	public String getReference() {
		return reference;
	}

	public ServiceOrder getPermitType() {
		return permitType;
	}

	public Boolean getApproved2() {
		return approved2;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public void setBilling(OrderDocument location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return "PelriVoData " + super.toString();
	}

	public void setApproved2(Boolean approved2) {
		this.approved2 = approved2;
	}

	/**
	 * Writes the base's plant, which getCustomer2 and getPlant read back.
	 */
	public void setCustomer(@Nullable Document4 customer) {
		setPlant(customer);
	}

	public void setAgent(Suggestion agent) {
		this.agent = agent;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setRequest(Enrollment request) {
		this.request = request;
	}

}
