package app.model2;

/**
 * An order assignment (sales assignment) document with its header lookups and lines.
 */
public class SalesAssignment extends Registrant {

	private static final long serialVersionUID = 1L;

	/** The plant (FK_PLANT). */
	private Document4 contact;
	/** The store (FK_STORE). */
	private FormSection secondContact;
	/** The distribution shift (FK_DISTRIBUTION_SHIFT). */
	private DistributionShiftData status4;
	/** The sales employee's name (SALES_EMPLOYEE_NAME). */
	private String label;
	/** The distribution assignment it belongs to (FK_DIST_ASSIGNMENT). */
	private OrderDocument region;
	/** Where it was registered (LATITUDE, LONGITUDE, FK_LKP_PROVIDER). */
	private LocationRecord location;
	/** The tour item it was made at (FK_TOUR_ITEM). */
	private ServiceOrder tourItem;
	/** The total shown on the tour item row: the assignment's price (PRICE). */
	public Double getTotalPrice() { return getPrice(); }

	@Override
	public Document4 getContact() { return contact; }
	public void setContact(Document4 contact) { this.contact = contact; }
	@Override
	public FormSection getSecondContact() { return secondContact; }
	public void setSecondContact(FormSection secondContact) { this.secondContact = secondContact; }
	/** The assignment's status (FK_LKP_STATUS): one value under the names its DAO and the visit's list use. */
	@Override
	public NamedEntry getStatusLookup() { return getStatus(); }
	@Override
	public void setStatusLookup(NamedEntry statusLookup) { setStatus(statusLookup); }
	public DistributionShiftData getStatus4() { return status4; }
	/** The server model hands the shift over as the assignment's status. */
	public void setStatus(DistributionShiftData status4) { this.status4 = status4; }
	@Override
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	@Override
	public OrderDocument getRegion() { return region; }
	public void setRegion(OrderDocument region) { this.region = region; }
	@Override
	public LocationRecord getLocation() { return location; }
	public void setLocation(LocationRecord location) { this.location = location; }
	public ServiceOrder getTourItem() { return tourItem; }
	public void setTourItem(ServiceOrder tourItem) { this.tourItem = tourItem; }
}
