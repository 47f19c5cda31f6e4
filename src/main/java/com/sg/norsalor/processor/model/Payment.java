/*
 * Copies a Document3 into a flat payment record: fromData reads the tour id through the contact,
 * tour item and tour chain, and the customer id from the status. It reads the invoice id and type
 * from the branch, and the location fields from the payment term. It also builds one PaymentItem
 * per document item. Each optional source object is null-checked and leaves its target fields
 * untouched when absent. The contact chain and the status are dereferenced without checks, so they
 * must be present.
 */
package com.sg.norsalor.processor.model;

import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.LocationRecord;
import app.model2.NamedEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Payment implements ModelConvertor<Document3> {

    /**
     * Invoice document id
     */
    private String serverInvoiceId;

    /**
     * Customer's id.
     */
    private Long customerId;

    /**
     * 1 for invoice, 0 for others
     */
    private int type;

    /**
     * Latitude of the payment's location record.
     */
    private Double latitude;

    /**
     * Longitude of the payment's location record.
     */
    private Double longitude;

    /**
     * Accuracy of the payment's location record.
     */
    private Double accuracy;

    /**
     * Provider of the location record.
     */
    private Long provider;

    /**
     * Id of the tour.
     */
    private Long tourId;

    /**
     * Operation date.
     */
    private Date operationDate;

    /**
     * The change date on the device.
     */
    private Date deviceChangeDate;
    /**
     * State of the mobile data on the device.
     */
    private Long deviceMobileDataState;

    /**
     * Pay details include bank, due date, amount, etc...
     */
    private List<PaymentItem> items;


    @Override
    public void fromData(Document3 data) {
        // Every link in this chain (contact, tour item, tour) must be non-null, or a
        // NullPointerException escapes fromData before any other field is set.
        tourId = data.getContact().getTourItem().getTour().getTourId();
        customerId = data.getStatus().getCustomerId();
        // The type becomes 1 only when a branch is present. Otherwise it keeps its current value,
        // which is 0 on a fresh instance.
        if (data.getBranch() != null) {
            // A present branch must carry a non-null server key, because toString is called on it
            // directly.
            serverInvoiceId = data.getBranch().getSrvPk().toString();
            type = 1;
        }
        LocationRecord paymentTerm = data.getPaymentTerm();
        // Without a payment term, latitude, longitude, accuracy and provider keep their current
        // values, all null on a fresh instance.
        if (paymentTerm != null) {
            latitude = paymentTerm.getLatitude();
            longitude = paymentTerm.getLongitude();
            accuracy = paymentTerm.getAccuracy();
            // This local variable shadows the int field type, so the field set from the branch
            // above is not changed here.
            NamedEntry type = paymentTerm.getProviderType();
            if (type != null) {
                // The sort key is parsed as a decimal number, so "42" gives 42L. A null or
                // non-numeric key throws NumberFormatException.
                provider = Long.valueOf(type.getSortKey());
            }
        }
        operationDate = data.getIssueDate();
        deviceChangeDate = data.getReceiptDate();
        if (data.getShippingAddress() != null) {
            // Converted with Long.valueOf the same way as the provider. Without a shipping address
            // the field keeps its current value.
            deviceMobileDataState = Long.valueOf(data.getShippingAddress().getSortKey());
        }
        // The list is replaced on every call, so items is never null afterwards and holds no
        // entries from an earlier conversion.
        items = new ArrayList<>();

        List<DocumentItem> paymentItems = data.getItems();
        if (paymentItems != null) {
            // Items are converted in source order. A null item list leaves the fresh list empty.
            for (DocumentItem d : paymentItems) {
                PaymentItem item = new PaymentItem();
                item.fromData(d);
                items.add(item);
            }
        }

    }

    @Override
    public Document3 toData() {
        return null;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Date getDeviceChangeDate() {
        return deviceChangeDate;
    }

    public Long getDeviceMobileDataState() {
        return deviceMobileDataState;
    }

    public List<PaymentItem> getItems() {
        return items;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    public Long getProvider() {
        return provider;
    }

    public String getServerInvoiceId() {
        return serverInvoiceId;
    }

    public Long getTourId() {
        return tourId;
    }

    public int getType() {
        return type;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setDeviceChangeDate(Date deviceChangeDate) {
        this.deviceChangeDate = deviceChangeDate;
    }

    public void setDeviceMobileDataState(Long deviceMobileDataState) {
        this.deviceMobileDataState = deviceMobileDataState;
    }

    public void setItems(List<PaymentItem> items) {
        this.items = items;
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

    public void setServerInvoiceId(String serverInvoiceId) {
        this.serverInvoiceId = serverInvoiceId;
    }

    public void setTourId(Long tourId) {
        this.tourId = tourId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
