/*
 * Turns one tour visit into a ServiceOrder for the data layer. toData attaches a customer
 * reference built from customerId, and a route only when an address id is present. It adds one
 * activity segment for each enabled flag. It then converts each child list (sales assignments,
 * sale request assignments, return permits, invoices, collection items and surveys) through that
 * child's own toData. Null child lists are treated as empty, so the order gets empty lists rather
 * than nulls, and survey reminders are also stamped with this item's customer id and id.
 */
package com.sg.norsalor.processor.model;

import app.model2.PelriVoData;
import app.model2.Settings2;
import app.model2.Customer2;
import app.model2.Reminder;
import app.model2.Assignment2;
import app.model2.ServiceOrder;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.NamedEntry;
import app.model2.InvoiceSummary2;

import app.order3.TellaTecData;

import com.sg.norsalor.processor.model.order_assignment.TellaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * toData accepts any field as null: child lists are read as empty, and a null addressId or index
 * is simply not carried into the order.
 */
public class TourItem implements ModelConvertor<ServiceOrder> {

	private List<ColdDefinitiveInvoice> coldDefinitiveInvoices;

	private List<CollectionListItem> collectionListItems;

	private List<GarlaToInstance> customerSurveys;
	private List<PelriVo> returnPermits;
	private List<TellaTec> saleRequestAssignments;
	private List<SalesAssignment> salesAssignments;
	private Long id;
	private Long index;
	private Long customerId;
	private Long addressId;
	private Boolean hasOrderTaking;
	private Boolean hasCollection;
	private Boolean hasHotSales;
	private Boolean hasDistribution;
	private Boolean hasReturn;
	private Boolean hasSurvey;

	public TourItem () {

	}

	public Long getAddressId() {
		return this.addressId;
	}

	public List<ColdDefinitiveInvoice> getColdDefinitiveInvoices() {
		return this.coldDefinitiveInvoices;
	}

	public List<CollectionListItem> getCollectionListItems() {
		return this.collectionListItems;
	}

	public Long getCustomerId() {
		return this.customerId;
	}

	public List<GarlaToInstance> getCustomerSurveys() {
		return this.customerSurveys;
	}

	public Boolean getHasCollection() {
		return this.hasCollection;
	}

	/**
	 * Exposes the hasSurvey field under the HasGarlaTo name; setHasGarlaTo writes the same field.
	 */
	public Boolean getHasGarlaTo() {
		return this.hasSurvey;
	}

	public Boolean getHasDistribution() {
		return this.hasDistribution;
	}

	public Boolean getHasHotSales() {
		return this.hasHotSales;
	}

	public Boolean getHasOrderTaking() {
		return this.hasOrderTaking;
	}

	public Boolean getHasReturn() {
		return this.hasReturn;
	}

	public Long getId() {
		return this.id;
	}

	public Long getIndex() {
		return this.index;
	}

	public List<PelriVo> getReturnPermits() {
		return this.returnPermits;
	}

	public List<TellaTec> getSaleRequestAssignments() {
		return this.saleRequestAssignments;
	}

	public List<SalesAssignment> getSalesAssignments() {
		return this.salesAssignments;
	}

	public void setAddressId(final Long addressId) {
		this.addressId = addressId;
	}

	public void setColdDefinitiveInvoices(final List<ColdDefinitiveInvoice> coldDefinitiveInvoices) {
		this.coldDefinitiveInvoices = coldDefinitiveInvoices;
	}

	public void setCollectionListItems(final List<CollectionListItem> collectionListItems) {
		this.collectionListItems = collectionListItems;
	}

	public void setCustomerId(final Long customerId) {
		this.customerId = customerId;
	}

	public void setCustomerSurveys(final List<GarlaToInstance> customerSurveys) {
		this.customerSurveys = customerSurveys;
	}

	public void setHasCollection(final Boolean hasCollection) {
		this.hasCollection = hasCollection;
	}

	public void setHasGarlaTo(final Boolean hasSurvey) {
		this.hasSurvey = hasSurvey;
	}

	public void setHasDistribution(final Boolean hasDistribution) {
		this.hasDistribution = hasDistribution;
	}

	public void setHasHotSales(final Boolean hasHotSales) {
		this.hasHotSales = hasHotSales;
	}

	public void setHasOrderTaking(final Boolean hasOrderTaking) {
		this.hasOrderTaking = hasOrderTaking;
	}

	public void setHasReturn(final Boolean hasReturn) {
		this.hasReturn = hasReturn;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setIndex(final Long index) {
		this.index = index;
	}

	public void setReturnPermits(final List<PelriVo> returnPermits) {
		this.returnPermits = returnPermits;
	}

	public void setSaleRequestAssignments(final List<TellaTec> saleRequestAssignments) {
		this.saleRequestAssignments = saleRequestAssignments;
	}

	public void setSalesAssignments(final List<SalesAssignment> salesAssignments) {
		this.salesAssignments = salesAssignments;
	}

	/**
	 * Sets the identity and flag fields in parameter order, with hasSurvey last. All child lists
	 * stay null, which toData reads as empty.
	 */
	public TourItem(final Long id, final Long index, final Long customerId, final Long addressId, final Boolean hasOrderTaking, final Boolean hasCollection, final Boolean hasHotSales,
			final Boolean hasDistribution, final Boolean hasReturn, final Boolean hasSurvey) {
		super();
		this.id = id;
		this.index = index;
		this.customerId = customerId;
		this.addressId = addressId;
		this.hasOrderTaking = hasOrderTaking;
		this.hasCollection = hasCollection;
		this.hasHotSales = hasHotSales;
		this.hasDistribution = hasDistribution;
		this.hasReturn = hasReturn;
		this.hasSurvey = hasSurvey;
	}

	@Override
	public void fromData(final ServiceOrder review) {
	}

	@Override
	public ServiceOrder toData() {
		ServiceOrder serviceOrder = new ServiceOrder();
		// A customer reference is attached even when customerId is null, whereas the route below
		// is set only when addressId is present.
		Customer2 customer = new Customer2();
		customer.setId(this.customerId);
		serviceOrder.setPlace(customer);
		if (this.addressId != null) {
			Settings2 settings = new Settings2();
			settings.setOwnerId(this.addressId);
			serviceOrder.setRoute(settings);
		}
		serviceOrder.setSecondId(this.id);
		// index is narrowed with intValue(), so values beyond the int range wrap: for example,
		// 2147483648 becomes -2147483648. A null index gives a null count.
		serviceOrder.setCount((this.index != null) ? Integer.valueOf(this.index.intValue()) : null);
		// Each true flag adds one activity whose sort key identifies its type. The order added is
		// 1, 2, 3, 5, 4, 7, 9, so segment order does not follow key order. A null flag counts as
		// false.
		serviceOrder.setSegments(new ArrayList<Assignment2>());
		// Every activity shares the code ACTIVITY_TYPE and differs only in its sort key. For
		// example, with hasOrderTaking, hasDistribution and hasCollection true and the feature on,
		// the segments get sort keys 1, 3, 4 and then 9 from the extra block further down.
		if ((this.hasOrderTaking != null) && this.hasOrderTaking) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("1");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		if ((this.hasHotSales != null) && this.hasHotSales) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("2");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		if ((this.hasDistribution != null) && this.hasDistribution) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("3");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		if ((this.hasReturn != null) && this.hasReturn) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("5");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		if ((this.hasCollection != null) && this.hasCollection) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("4");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		// The survey activity needs both the flag and at least one survey. hasSurvey true with a
		// null or empty customerSurveys adds no segment.
		if ((this.hasSurvey != null) && this.hasSurvey && (this.customerSurveys != null) && (this.customerSurveys.size() > 0)) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("7");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		// With the container module, a distribution visit also takes the customer's containers
		// back (the return container activity).
		if ((this.hasDistribution != null) && this.hasDistribution && app.ui.helpers.AppUtils.isFeatureOneEnabled()) {
			final Assignment2 activity = new Assignment2();
			final NamedEntry activityType = new NamedEntry();
			activityType.setCode("ACTIVITY_TYPE");
			activityType.setSortKey("9");
			activity.setStatus(activityType);
			serviceOrder.getSegments().add(activity);
		}
		final List<app.model2.SalesAssignment> assignments = new ArrayList<>();
		// Each child converts itself and the result is cast to the data-layer type, so a child
		// whose toData returns another type throws ClassCastException here. A null list yields an
		// empty assignments list.
		for (final SalesAssignment assignment : (salesAssignments != null) ? salesAssignments : new ArrayList<SalesAssignment>()) {
			assignments.add((app.model2.SalesAssignment) assignment.toData());
		}
		serviceOrder.setSalesAssignments(assignments);
		final List<TellaTecData> extras = new ArrayList<>();
		for (final TellaTec saleRequestAssignment : (saleRequestAssignments != null) ? saleRequestAssignments : new ArrayList<TellaTec>()) {
			extras.add((TellaTecData) saleRequestAssignment.toData());
		}
		serviceOrder.setExtras(extras);
		final List<PelriVoData> discounts = new ArrayList<>();
		// Return permits are carried as the order's discounts, and the cold definitive invoices
		// below as its invoices.
		for (final PelriVo pelriVo : (returnPermits != null) ? returnPermits : new ArrayList<PelriVo>()) {
			discounts.add((PelriVoData) pelriVo.toData());
		}
		serviceOrder.setDiscounts(discounts);
		final List<ColdDefinitiveInvoiceData> invoices = new ArrayList<>();
		for (final ColdDefinitiveInvoice definitiveInvoice : (coldDefinitiveInvoices != null) ? coldDefinitiveInvoices : new ArrayList<ColdDefinitiveInvoice>()) {
			invoices.add((ColdDefinitiveInvoiceData) definitiveInvoice.toData());
		}
		serviceOrder.setInvoices(invoices);
		final List<InvoiceSummary2> collectListItems = new ArrayList<>();
		// Collection list items become the order's fees. No cast is needed, since this toData
		// already yields InvoiceSummary2.
		for (final CollectionListItem collectionListItem : (collectionListItems != null) ? collectionListItems : new ArrayList<CollectionListItem>()) {
			collectListItems.add(collectionListItem.toData());
		}
		serviceOrder.setFees(collectListItems);
		final List<Reminder> customerSurveysReminders = new ArrayList<>();
		// Survey reminders go into the order's payments. Each reminder gets this item's customerId
		// and id after conversion, replacing any value set during conversion, so every reminder
		// points to this visit.
		if (this.customerSurveys != null) {
			for (final GarlaToInstance garlaTo : this.customerSurveys) {
				final Reminder customerSurveysReminder = garlaTo.toData();
				customerSurveysReminder.setCustomerId(this.customerId);
				customerSurveysReminder.setTourItemId(this.id);
				customerSurveysReminders.add(customerSurveysReminder);
			}
		}
		serviceOrder.setPayments(customerSurveysReminders);
		// The returned order and each list set on it are created anew on every call.
		return serviceOrder;
	}
}
