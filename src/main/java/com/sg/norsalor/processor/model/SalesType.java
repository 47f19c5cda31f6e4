package com.sg.norsalor.processor.model;

import app.model2.SalesArea2;

/**
 * A sales type as the server sends it: server id, name and code.
 */
public class SalesType implements ModelConvertor<SalesArea2> {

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
    public void fromData(SalesArea2 data) {
        id = data.getLinkedId();
        name = data.getName();
    }

    @Override
    public SalesArea2 toData() {
        SalesArea2 type = new SalesArea2();
        type.setLinkedId(id);
        type.setName(name);
        return type;
    }
}
