package com.sg.norsalor.processor.model;

import app.model2.KeyedReference;

/**
 * A tracking factor as the server sends it: server id and name. On the client it is a
 * KeyedReference whose weight holds the server key and whose label holds the name.
 */
public class TrackingFactor implements ModelConvertor<KeyedReference>, java.io.Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void fromData(KeyedReference data) {
        id = data.getServerPk();
        name = data.getName();
    }

    @Override
    public KeyedReference toData() {
        KeyedReference trackingFactor = new KeyedReference();
        trackingFactor.setServerPk(id);
        trackingFactor.setName(name);
        return trackingFactor;
    }
}
