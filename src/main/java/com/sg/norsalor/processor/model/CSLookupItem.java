package com.sg.norsalor.processor.model;

import app.model2.NamedRecord;

/**
 * One choice of a customer extra field of lookup type: server id and name.
 */
public class CSLookupItem implements ModelConvertor<NamedRecord> {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void fromData(NamedRecord data) {
        id = data.getSrvPk();
        name = data.getName();
    }

    @Override
    public NamedRecord toData() {
        NamedRecord record = new NamedRecord();
        record.setSrvPk(id);
        record.setName(name);
        return record;
    }
}
