/*
 * Pairs an address id with its guid and exposes the pair as a KeyValue: toData puts the guid in
 * the key and addressID in the value.
 */
package com.sg.norsalor.processor.model;

import app.model2.KeyValue;

import java.io.Serializable;

public class SubmitCustomerAddressesResponseResult implements Serializable, ModelConvertor<KeyValue> {
    private static final long serialVersionUID = -5877280218839633337L;
    private Long addressID;
    private String guid;

    @Override
    public void fromData(KeyValue data) {

    }

    @Override
    public KeyValue toData() {
        KeyValue keyValue = new KeyValue();
        keyValue.setKey(guid);
        keyValue.setValue(addressID);
        return keyValue;
    }

}
