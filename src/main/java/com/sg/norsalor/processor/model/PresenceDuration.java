/*
 * Builds a customer presence record from a Section. fromData first looks up the section's service
 * order through the document service. From that order it resolves either a tour item id or, when
 * there is none, the customer id. It then copies enter and exit times, enter and exit locations
 * converted through Location.fromData, the two in-area flags and an extra duration. A
 * BusinessException from the lookup stops the conversion before any other field is set.
 */
package com.sg.norsalor.processor.model;

import app.model2.Section;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;

public class PresenceDuration implements ModelConvertor<Section> {
    /**
     * Tour item's id. If it's null, customerId must be present.
     */
    private Long tourItemId;

    /**
     * Customer's id, used when there is no tour item id
     */
    private Long customerId;

    /**
     * Enter location
     */
    private Location enterLocation;

    /**
     * Whether enter location is in customer's area
     */
    private boolean enterLocationIsInCustomerArea;

    /**
     * Enter time
     */
    private Date enterTime;

    /**
     * Exit location
     */
    private Location exitLocation;

    /**
     * Whether exit location is in customer's area
     */
    private boolean exitLocationIsInCustomerArea;

    /**
     * Exit time
     */
    private Date exitTime;

    /**
     * Extra presence duration
     */
    private Long extraPresenceDuration;

    @Override
    public void fromData(Section data) {
        try {
            // The order is fetched by the section's second id. The call must return a non-null
            // order, since it is dereferenced at once.
            ServiceOrder order = ServiceLocator.getDocumentService().getServiceOrder(data.getSecondIdValue(), false, false);
            tourItemId = order.getSecondaryId();
            // A secondary id of 0 stands for no tour item: tourItemId is cleared and the customer
            // id is taken from the order's place. Any other value keeps tourItemId and leaves
            // customerId unchanged. The comparison unboxes tourItemId, so a null secondary id
            // throws NullPointerException.
            if (tourItemId == 0l) {
                tourItemId = null;
                customerId = order.getPlace().getCustomerId();
            }
        } catch (BusinessException e) {
            // The checked exception is wrapped in an unchecked one because fromData declares none.
            // Only BusinessException is wrapped, and other exceptions pass through unchanged.
            throw new IllegalStateException("tourItemId and customerId are null", e);
        }
        // The section's created date is used as the enter time and its updated date as the exit
        // time.
        setEnterTime(data.getCreatedDate());
        // The owner holds the enter location and the parent holds the exit location. When either
        // is null, the matching location keeps its current value.
        if (data.getOwner() != null) {
            Location loc = new Location();
            loc.fromData(data.getOwner());
            setEnterLocation(loc);
        }
        // isEnabled supplies the enter in-area flag and isVisible supplies the exit flag. Both are
        // always overwritten.
        setEnterLocationIsInCustomerArea(data.isEnabled());

        setExitTime(data.getUpdatedDate());
        if (data.getParent() != null) {
            Location loc = new Location();
            loc.fromData(data.getParent());
            setExitLocation(loc);
        }
        setExitLocationIsInCustomerArea(data.isVisible());
        // The section's position value is stored as the extra presence duration.
        setExtraPresenceDuration(data.getPosition());
    }

    @Override
    public Section toData() {
        return null;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Location getEnterLocation() {
        return enterLocation;
    }

    public Date getEnterTime() {
        return enterTime;
    }

    public Location getExitLocation() {
        return exitLocation;
    }

    public Date getExitTime() {
        return exitTime;
    }

    public Long getExtraPresenceDuration() {
        return extraPresenceDuration;
    }

    public Long getTourItemId() {
        return tourItemId;
    }

    public boolean isEnterLocationIsInCustomerArea() {
        return enterLocationIsInCustomerArea;
    }

    public boolean isExitLocationIsInCustomerArea() {
        return exitLocationIsInCustomerArea;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setEnterLocation(Location enterLocation) {
        this.enterLocation = enterLocation;
    }

    public void setEnterLocationIsInCustomerArea(boolean enterLocationIsInCustomerArea) {
        this.enterLocationIsInCustomerArea = enterLocationIsInCustomerArea;
    }

    public void setEnterTime(Date enterTime) {
        this.enterTime = enterTime;
    }

    public void setExitLocation(Location exitLocation) {
        this.exitLocation = exitLocation;
    }

    public void setExitLocationIsInCustomerArea(boolean exitLocationIsInCustomerArea) {
        this.exitLocationIsInCustomerArea = exitLocationIsInCustomerArea;
    }

    public void setExitTime(Date exitTime) {
        this.exitTime = exitTime;
    }

    public void setExtraPresenceDuration(Long extraPresenceDuration) {
        this.extraPresenceDuration = extraPresenceDuration;
    }

    public void setTourItemId(Long tourItemId) {
        this.tourItemId = tourItemId;
    }
}
