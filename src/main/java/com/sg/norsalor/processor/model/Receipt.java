/*
 * Builds a receipt from a ProcessRecord; only fromData fills the fields. It copies the tour,
 * customer and currency keys, then picks one linked document to supply serverInvoiceId and a
 * numeric type code. Location, accuracy and provider come from the stage, and the two dates and a
 * mobile-data state come from the record. Each step Ticket becomes a ReceiptItem through
 * ReceiptItem.fromData, so the two classes fill one receipt together.
 */
package com.sg.norsalor.processor.model;

import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Receipt implements ModelConvertor<ProcessRecord> {
    private Double accuracy;
    private Long currencyID;
    private Long customerId;
    private Date deviceChangeDate;
    private Long deviceMobileDataState;
    private List<ReceiptItem> items;
    private Double latitude;
    private Double longitude;
    private Date operationDate;
    private Long provider;
    /**
     * Key of the linked document as a string, or null when no document is linked.
     */
    private String serverInvoiceId;
    private Long tourId;
    /**
     * Code telling which kind of document serverInvoiceId points to; fromData sets 1 to 6, and it
     * stays 0 until fromData runs.
     */
    private int type;

    public Double getAccuracy() {
        return this.accuracy;
    }

    public Long getCurrencyID() {
        return this.currencyID;
    }

    public Long getCustomerId() {
        return this.customerId;
    }

    public Date getDeviceChangeDate() {
        return this.deviceChangeDate;
    }

    public Long getDeviceMobileDataState() {
        return this.deviceMobileDataState;
    }

    public List<ReceiptItem> getItems() {
        return this.items;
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

    public String getServerInvoiceId() {
        return this.serverInvoiceId;
    }

    public Long getTourId() {
        return this.tourId;
    }

    public int getType() {
        return this.type;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setCurrencyID(Long currencyID) {
        this.currencyID = currencyID;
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

    public void setItems(List<ReceiptItem> items) {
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

    @Override
    public void fromData(ProcessRecord processRecord) {
        // Payment, tour item, tour, answer and calculation must all be present; any null along
        // these chains throws NullPointerException.
        // the tour's server key, as the payment send takes it
        this.tourId = processRecord.getPayment().getTourItem().getTour().getTourId();
        // the server's keys (SRV_PK) of the customer and the currency, as the payment and order sends take them
        this.customerId = processRecord.getAnswer().getCustomerId();
        this.currencyID = processRecord.getCalculation().getSrvPk();
        // The links are checked in a fixed order and the first non-null one wins, so a record with
        // both a container and a contact gets type 1 and the container's key. Reordering these
        // branches changes which document a receipt is tied to.
        if (processRecord.getContainer() != null) {
            // toString throws NullPointerException if the container exists but its server key is
            // null; the same holds for each branch below.
            this.serverInvoiceId = processRecord.getContainer().getSrvPk().toString();
            this.type = 1;
        } else if (processRecord.getAddress() != null) {
            this.serverInvoiceId = processRecord.getAddress().getSrvPk().toString();
            this.type = 3;
        } else if (processRecord.getContact() != null) {
            this.serverInvoiceId = processRecord.getContact().getSrvPk().toString();
            this.type = 2;
        } else if (processRecord.getBank() != null) {
            // a collection list item keeps its server key as its first id
            this.serverInvoiceId = processRecord.getBank().getFirstId().toString();
            this.type = 4;
        } else if (processRecord.getDocument() != null) {
            // a latest invoice keeps its server key as its linked id
            this.serverInvoiceId = processRecord.getDocument().getLinkedId().toString();
            this.type = 5;
        } else {
            // With no linked document of any kind, the id is null and the type code is 6.
            this.serverInvoiceId = null;
            this.type = 6;
        }
        // Without a stage, latitude, longitude, accuracy and provider all stay null; provider also
        // stays null when the stage has no provider type.
        LocationRecord stage = processRecord.getStage();
        if (stage != null) {
            this.latitude = stage.getLatitude();
            this.longitude = stage.getLongitude();
            this.accuracy = stage.getAccuracy();
            NamedEntry providerType = stage.getProviderType();
            if (providerType != null) {
                // The provider code is the sort key parsed as a long, so a non-numeric key throws
                // NumberFormatException.
                this.provider = Long.valueOf(providerType.getSortKey());
            }
        }
        this.operationDate = processRecord.getCreateDate();
        this.deviceChangeDate = processRecord.getUpdateDate();
        if (processRecord.getResult() != null) {
            // The mobile-data state is parsed the same way from the result's sort key and stays
            // null when there is no result.
            this.deviceMobileDataState = Long.valueOf(processRecord.getResult().getSortKey());
        }
        // items is always replaced by a new list, empty when the record has no steps, so it is
        // never null after fromData.
        this.items = new ArrayList<>();
        List<Ticket> steps = processRecord.getSteps();
        if (steps != null) {
            Iterator<Ticket> it = steps.iterator();
            while (it.hasNext()) {
                ReceiptItem receiptItem = new ReceiptItem();
                // Each ReceiptItem fills itself from one Ticket, and items keeps the order of the
                // steps list.
                receiptItem.fromData(it.next());
                this.items.add(receiptItem);
            }
        }
    }

    @Override
    public ProcessRecord toData() {
        return null;
    }
}
