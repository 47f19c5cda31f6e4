/*
 * Converts a LanriMex document to and from an OrderGroupData record. fromData copies the header
 * fields, converts each item through LanriMexItem, and takes ids from the linked currency, store,
 * customer, tour and main broker records. Wherever a link in the record is null, the matching
 * field is left unchanged. toData builds new link records that hold only a key and converts the
 * items back in list order. The id is kept here as text, but it must be numeric for toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.Customer2;
import app.model2.FormSection;
import app.model2.Order2;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared document fields, such as id, number, date and currency, are reached through the
 * inherited setters and getters.
 */
public class LanriMex extends DrataNo implements ModelConvertor<OrderGroupData> {

    /**
     * The counterpart's id and name travel in the record's key and text slots.
     */
    private Long counterPartId;
    private String counterPartName;
    private List<LanriMexItem> items;
    private Long mainBrokerId;
    private Long storeId;

    public LanriMex() {
        super();
    }

    public Long getCounterPartId() {
        return counterPartId;
    }

    public String getCounterPartName() {
        return counterPartName;
    }

    public List<LanriMexItem> getItems() {
        return items;
    }

    public Long getMainBrokerId() {
        return mainBrokerId;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setCounterPartId(Long counterPartId) {
        this.counterPartId = counterPartId;
    }

    public void setCounterPartName(String counterPartName) {
        this.counterPartName = counterPartName;
    }

    public void setItems(List<LanriMexItem> items) {
        this.items = items;
    }

    public void setMainBrokerId(Long mainBrokerId) {
        this.mainBrokerId = mainBrokerId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    @Override
    public void fromData(OrderGroupData data) {

        // A record without an id leaves the current id untouched. A present id such as 42 becomes
        // the text "42".
        if (data.getId() != null) {
            this.setId(data.getId().toString());
        }
        if (data.getCurrency() != null) {
            this.setCurrencyId(data.getCurrency().getOwnerId());
        }
        this.setNumber(data.getNumber());
        this.counterPartName = data.getText();
        this.counterPartId = data.getKey();
        this.setDescription(data.getDescription());
        this.setClientId(data.getClientId());
        if (data.getStatus2() != null) {
            this.storeId = data.getStatus2().getServerPk();
        }
        this.setDate(data.getDate());
        // A null item list leaves the current items as they are. Otherwise they are replaced by a
        // new list in record order.
        if (data.getItems() != null) {
            List<LanriMexItem> items = new ArrayList<>();
            for (OrderItemGroup itemData : data.getItems()) {
                LanriMexItem item = new LanriMexItem();
                item.fromData(itemData);
                items.add(item);
            }
            this.items = items;
        }
        if (data.getCustomer() != null) {
            // the server's key of the customer (SRV_PK, as CustomerDao sets it), as toData's customer
            // (getCustomerBySrvPk) reads it
            this.setCustomerId(data.getCustomer().getServerPk());
        }
        if (data.getTourItemActivity() != null) {
            // Throws NullPointerException if the activity has no tour item or the tour item has no tour.
            // The server's key of the tour (SRV_PK: the tour loaders' secondaryId), as the sales documents send it.
            this.setTourId(data.getTourItemActivity().getTourItem().getTour().getSecondaryId());
        }
        // The main broker key is read from srvPk and written back to srvPk in toData.
        if (data.getMainBroker() != null) {
            this.mainBrokerId = data.getMainBroker().getSrvPk();
        }

    }

    @Override
    public OrderGroupData toData() {
        OrderGroupData orderGroupData = new OrderGroupData();
        // Long.parseLong throws NumberFormatException when the id is null or not a whole number,
        // so toData needs an id such as "42" to be set first.
        orderGroupData.setId(Long.parseLong(this.getId()));
        // the server's id is the document's SRV_PK, as LanriMexDao stores and reads it
        orderGroupData.setSrvPk(orderGroupData.getId());
        orderGroupData.setDate(this.getDate());
        orderGroupData.setClientId(this.getClientId());
        // The currency record carries only the owner id, which is the slot Currency also uses for
        // its id.
        if (this.getCurrencyId() != null) {
            Order2 currencyData = new Order2();
            currencyData.setOwnerId(this.getCurrencyId());
            orderGroupData.setCurrency(currencyData);
        }
        orderGroupData.setNumber(this.getNumber());
        orderGroupData.setText(this.counterPartName);
        orderGroupData.setKey(this.counterPartId);
        // The net price is only written here; fromData does not read it back.
        orderGroupData.setNetPrice(this.getNetPrice());
        orderGroupData.setDescription(this.getDescription());
        if (this.storeId != null) {
            FormSection formSection = new FormSection();
            formSection.setServerPk(this.storeId);
            orderGroupData.setStatus(formSection);
        }
        if (this.getCustomerId() != null) {
            Customer2 customer2 = new Customer2();
            customer2.setId(this.getCustomerId());
            orderGroupData.setCustomer(customer2);
        }
        // Items keep their list order, and a null list leaves the record's items unset.
        if (this.items != null) {
            List<OrderItemGroup> itemList = new ArrayList<>();
            OrderItemGroup orderItemGroup;
            for (LanriMexItem item : this.items) {
                orderItemGroup = item.toData();
                itemList.add(orderItemGroup);
            }
            orderGroupData.setItems(itemList);
        }
        if (this.mainBrokerId != null) {
            MainBrokerData mainBrokerData = new MainBrokerData();
            mainBrokerData.setSrvPk(mainBrokerId);
            orderGroupData.setMainBroker(mainBrokerData);
        }
        return orderGroupData;
    }

}
