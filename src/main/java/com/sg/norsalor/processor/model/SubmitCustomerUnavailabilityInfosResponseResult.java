/*
 * Pairs an unavailability id with a guid and converts them into a NamedKey, with the guid as the
 * name and the id as the id. SubmitCustomerResponseResult collects these as its container's
 * children.
 */
package com.sg.norsalor.processor.model;

import app.model2.NamedKey;

import java.io.Serializable;

public class SubmitCustomerUnavailabilityInfosResponseResult implements
        Serializable, ModelConvertor<NamedKey> {
    private static final long serialVersionUID = 7300861283710300464L;
    private String guid;
    private Long id;

    public String getGuid() {
        return this.guid;
    }

    public Long getId() {
        return this.id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void fromData(NamedKey data) {

    }

    @Override
    public NamedKey toData() {
        NamedKey key = new NamedKey();
        key.setName(getGuid());
        key.setId(getId());
        return key;
    }

}
