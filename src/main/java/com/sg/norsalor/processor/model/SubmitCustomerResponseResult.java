/*
 * Holds the result of submitting a customer, with its addresses and unavailability entries, and
 * flattens it into a ContainerItem. toData puts guid, code and customer id into the item's name,
 * title and id. It then converts each address into a KeyValue for the item's items and each
 * unavailability entry into a NamedKey for its children, keeping list order.
 */
package com.sg.norsalor.processor.model;

import app.model2.ContainerItem;
import app.model2.KeyValue;
import app.model2.NamedKey;

import java.util.ArrayList;
import java.util.List;

public class SubmitCustomerResponseResult implements
        ModelConvertor<ContainerItem> {
    private static final long serialVersionUID = 26640379120457674L;
    private List<SubmitCustomerAddressesResponseResult> addresses;
    private String code;
    private Long customerId;
    private String guid;
    /**
     * In toData each entry becomes one NamedKey child of the container item.
     */
    private List<SubmitCustomerUnavailabilityInfosResponseResult> customerUnavailabilityInfos;

    public List<SubmitCustomerAddressesResponseResult> getAddressesResult() {
        return this.addresses;
    }

    public String getCode() {
        return this.code;
    }

    public Long getCustomerId() {
        return this.customerId;
    }

    public String getGuid() {
        return this.guid;
    }

    public List<SubmitCustomerUnavailabilityInfosResponseResult> getUnavailabilityInfosResult() {
        return this.customerUnavailabilityInfos;
    }

    public void setAddressesResult(
            List<SubmitCustomerAddressesResponseResult> addresses) {
        this.addresses = addresses;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setUnavailabilityInfosResult(
            List<SubmitCustomerUnavailabilityInfosResponseResult> customerUnavailabilityInfos) {
        this.customerUnavailabilityInfos = customerUnavailabilityInfos;
    }

    @Override
    public void fromData(ContainerItem data) {

    }

    @Override
    public ContainerItem toData() {
        ContainerItem item = new ContainerItem();
        item.setName(getGuid());
        item.setTitle(this.getCode());
        item.setId(getCustomerId());
        List<KeyValue> keyValues = new ArrayList<>();
        // Both lists must be set before toData runs, since iterating a null list throws
        // NullPointerException. An empty list yields an empty item list.
        for (SubmitCustomerAddressesResponseResult unavailabilityInfos : addresses) {
            keyValues.add(unavailabilityInfos.toData());
        }
        item.setItems(keyValues);
        List<NamedKey> namedKeys = new ArrayList<>();
        for (SubmitCustomerUnavailabilityInfosResponseResult unavailabilityInfos : customerUnavailabilityInfos) {
            namedKeys.add(unavailabilityInfos.toData());
        }
        item.setChildren(namedKeys);
        return item;
    }

}
