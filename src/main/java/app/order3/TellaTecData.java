/*
 * Holds one assignment as a SalesDocument subclass, mostly as plain fields each set and read
 * through its own accessor. Items stay in the superclass's item list, and getItems hands them out
 * as TellaTecItemData. The status comes from the superclass type through TellaTecStatus.valueOf.
 * Several getters are named differently from their setters: setSequence pairs with getSequence2,
 * setStartDate with getStartDate3, setCustomer with getCustomer6, setRoute with getRouteAccount
 * and setOrder with getOrderDocument.
 */
package app.order3;

import app.model2.CodeRef;
import app.model2.DistributionShiftData;
import app.model2.Document4;
import app.model2.Enrollment;
import app.model2.FormSection;
import app.model2.LocationRecord;
import app.model2.OrderDocument;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.Settings2;
import app.model2.Suggestion;

import app.sync.TellaTecStatus;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Assignment document whose sales doc items are expected to be TellaTecItemData.
 */
public class TellaTecData extends SalesDocument {

    private static final long serialVersionUID = -4186437253051506749L;

    /**
     * Contract, order and reason may each be null; their setters and getters carry the same
     * annotation, so callers must check before use.
     */
    @Nullable
    private FormSection contract;
    @Nullable
    private Document4 order;
    @Nullable
    private CodeRef reason;
    /**
     * Start and end dates are kept exactly as given; nothing here checks that start precedes end.
     */
    private Date startDate;
    private Date endDate;
    private DistributionShiftData customer;
    private Suggestion route;
    /** The total shown on the tour item row: the assignment's price (PRICE). */
    public Double getTotalPrice() {
        return getPrice();
    }
    private OrderDocument period;
    private Enrollment schedule;
    private ServiceOrder warehouse;
    /**
     * Written by setSequence and read by getSequence2; the field carries the suffix, the setter
     * does not.
     */
    private Long sequence2;
    private String note;
    private Long assignedId;
    /** The customer address (FK_ADRS) and the location the assignment was registered at. */
    private Settings2 address;
    private LocationRecord location;

    /**
     * Overrides the SalesDocument accessor and answers from this class's own field, so only
     * setAddress here changes what it returns.
     */
    @Override
    public Settings2 getAddress() {
        return address;
    }

    public void setAddress(Settings2 address) {
        this.address = address;
    }

    /**
     * Same pattern as getAddress: the location comes only from this class's field, set through
     * setLocation.
     */
    @Override
    public LocationRecord getLocation() {
        return location;
    }

    public void setLocation(LocationRecord location) {
        this.location = location;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPeriod(OrderDocument period) {
        this.period = period;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setCustomer(DistributionShiftData customer) {
        this.customer = customer;
    }

    public void setOrder(@Nullable Document4 order) {
        this.order = order;
    }

    public void setReason(@Nullable CodeRef reason) {
        this.reason = reason;
    }

    public void setRoute(Suggestion route) {
        this.route = route;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setContract(@Nullable FormSection contract) {
        this.contract = contract;
    }

    public void setSchedule(Enrollment schedule) {
        this.schedule = schedule;
    }

    public void setWarehouse(ServiceOrder warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Stores into sequence2, the value getSequence2 returns.
     */
    public void setSequence(Long sequence) {
        this.sequence2 = sequence;
    }

    public Long getAssignedId() {
        return this.assignedId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public OrderDocument getPeriod() {
        return this.period;
    }

    /**
     * Returns the date stored by setStartDate.
     */
    public Date getStartDate3() {
        return startDate;
    }

    /**
     * Returns the value stored by setCustomer.
     */
    public DistributionShiftData getCustomer6() {
        return customer;
    }

    /**
     * Builds a new list each call; throws ClassCastException if any stored item is another
     * DrataNoItem subtype.
     */
    public List<TellaTecItemData> getItems() {
        List<TellaTecItemData> items = new ArrayList<>();
        // Walks the superclass list, so items added to the returned copy do not reach the
        // document.
        for (DrataNoItem item : super.getDrataNoItems()) {
            items.add((TellaTecItemData) item);
        }
        return items;
    }

    @Nullable
    public Document4 getOrderDocument() {
        return order;
    }

    @Nullable
    public CodeRef getReason() {
        return reason;
    }

    /**
     * Returns the Suggestion stored by setRoute.
     */
    public Suggestion getRouteAccount() {
        return route;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String toString() {
        // Prefixes the superclass text so the assignment can be told apart from other sales
        // documents in logs.
        return "TellaTecData " + super.toString();
    }

    /**
     * The assignment status read from the type entry; null when there is none or when the entry
     * is not an ORDER_ASSIGNMENT_STATUS_TYPE lookup.
     */
    @Nullable
    public TellaTecStatus getTellaTecStatus() {
        // The null check comes first, so valueOf is never called with a null type.
        return getType() == null ? null : TellaTecStatus.valueOf(getType());
    }

    @Nullable
    public FormSection getContract() {
        return contract;
    }

    public ServiceOrder getWarehouse() {
        return warehouse;
    }

    public Long getSequence2() {
        return sequence2;
    }

    public void setAssignedId(Long assignedId) {
        this.assignedId = assignedId;
    }
}
