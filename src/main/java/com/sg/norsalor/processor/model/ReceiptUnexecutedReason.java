/*
 * Records why a tour item's activity was not carried out, read from a DispatchOrder, and copies
 * itself into a TourItemActivityUnexecutedReason. fromData takes the tour, tour item and customer
 * ids as strings and picks the first present linked document for docId and a string type code. It
 * then reads the reason id, location, provider and start date.
 * convertToTourItemActivityUnexecutedReason passes every field through unchanged, so it gives
 * useful output only after fromData or the setters have filled them.
 */
package com.sg.norsalor.processor.model;

import app.model2.DispatchOrder;
import app.model2.LocationRecord;
import app.model2.NamedEntry;

import java.util.Date;

public class ReceiptUnexecutedReason implements ModelConvertor<DispatchOrder> {
    private Double accuracy;
    /**
     * Ids of tour, tour item and customer are held as strings, produced by toString on the source
     * ids.
     */
    private String customerId;
    private Long docId;
    private Double latitude;
    private Double longitude;
    private Date operationDate;
    private Long provider;
    private Long reasonId;
    private String tourId;
    private String tourItemId;
    /**
     * Type code as a string, one of "3", "5", "7", "9" or "10" after fromData, or null when no
     * linked document was found.
     */
    private String type;

    /**
     * A plain field-by-field copy with no conversion or checks; called on a new object it yields a
     * reason whose fields are all null.
     */
    public TourItemActivityUnexecutedReason convertToTourItemActivityUnexecutedReason() {
        TourItemActivityUnexecutedReason tourItemActivityUnexecutedReason = new TourItemActivityUnexecutedReason();
        tourItemActivityUnexecutedReason.setTourId(this.tourId);
        tourItemActivityUnexecutedReason.setTourItemId(this.tourItemId);
        tourItemActivityUnexecutedReason.setCustomerId(this.customerId);
        tourItemActivityUnexecutedReason.setDocId(this.docId);
        tourItemActivityUnexecutedReason.setType(this.type);
        tourItemActivityUnexecutedReason.setReasonId(this.reasonId);
        tourItemActivityUnexecutedReason.setLatitude(this.latitude);
        tourItemActivityUnexecutedReason.setLongitude(this.longitude);
        tourItemActivityUnexecutedReason.setAccuracy(this.accuracy);
        tourItemActivityUnexecutedReason.setProvider(this.provider);
        tourItemActivityUnexecutedReason.setOperationDate(this.operationDate);
        return tourItemActivityUnexecutedReason;
    }

    public Double getAccuracy() {
        return this.accuracy;
    }

    public String getCustomerId() {
        return this.customerId;
    }

    public Long getDocId() {
        return this.docId;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public Date getOperationDate() {
        return this.operationDate;
    }

    public Long getProvider() {
        return this.provider;
    }

    public Long getReasonId() {
        return this.reasonId;
    }

    public String getTourId() {
        return this.tourId;
    }

    public String getTourItemId() {
        return this.tourItemId;
    }

    public String getType() {
        return this.type;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    public void setProvider(Long provider) {
        this.provider = provider;
    }

    public void setReasonId(Long reasonId) {
        this.reasonId = reasonId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setTourItemId(String tourItemId) {
        this.tourItemId = tourItemId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void fromData(DispatchOrder dispatchOrder) {
        // Owner, tour item, tour and their ids must all be non-null, as must priority, its id and
        // the cargo below; any missing one throws NullPointerException.
        this.tourId = dispatchOrder.getOwner().getTourItem().getTour().getId().toString();
        this.tourItemId = dispatchOrder.getOwner().getTourItem().getId().toString();
        // The customer is the priority's id, turned into a string.
        this.customerId = dispatchOrder.getPriority().getId().toString();
        // The first non-null link wins in this order: location, schedule, route, vehicle, driver,
        // giving type codes "3", "7", "5", "9" and "10". If none is present, docId and type are
        // left unchanged, null on a new object.
        if (dispatchOrder.getLocation() != null) {
            setDocId(dispatchOrder.getLocation().getId());
            setType("3");
        } else if (dispatchOrder.getSchedule() != null) {
            setDocId(dispatchOrder.getSchedule().getId());
            setType("7");
        } else if (dispatchOrder.getRoute() != null) {
            setDocId(dispatchOrder.getRoute().getId());
            setType("5");
        } else if (dispatchOrder.getVehicle() != null) {
            setDocId(dispatchOrder.getVehicle().getId());
            setType("9");
        } else if (dispatchOrder.getDriver() != null) {
            setDocId(dispatchOrder.getDriver().getId());
            setType("10");
        }
        // The reason id is the cargo's id.
        this.reasonId = dispatchOrder.getCargo().getId();
        LocationRecord service = dispatchOrder.getService();
        // Without a service record the coordinates, accuracy and provider stay null; provider also
        // needs a provider type.
        if (service != null) {
            this.latitude = service.getLatitude();
            this.longitude = service.getLongitude();
            this.accuracy = service.getAccuracy();
            NamedEntry providerType = service.getProviderType();
            if (providerType != null) {
                // The provider sort key is parsed as a long, so a non-numeric key throws
                // NumberFormatException.
                this.provider = Long.valueOf(providerType.getSortKey());
            }
        }
        // The operation date is the dispatch order's start date.
        this.operationDate = dispatchOrder.getStartDate();
    }

    @Override
    public DispatchOrder toData() {
        return null;
    }
}
