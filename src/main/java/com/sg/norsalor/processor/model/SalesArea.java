package com.sg.norsalor.processor.model;

import app.model2.ContactLink;

/**
 * A sales area as the server sends it: server id, name and code.
 */
public class SalesArea implements ModelConvertor<ContactLink> {

    private Long id;
    private String name;
    private String code;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public void fromData(ContactLink data) {
        id = data.getSecondId();
        name = data.getCode();
    }

    /** The sales area's name is kept as the ContactLink's code (its NAME column). */
    @Override
    public ContactLink toData() {
        ContactLink area = new ContactLink();
        area.setSecondId(id);
        area.setCode(name);
        return area;
    }
}
