package com.sg.norsalor.processor.model;

import app.model2.DistributionShiftData;

/**
 * A distribution shift as the server sends it: server id and name.
 */
public class DistributionShift implements ModelConvertor<DistributionShiftData> {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void fromData(DistributionShiftData data) {
        id = data.getShiftId();
        name = data.getName();
    }

    @Override
    public DistributionShiftData toData() {
        DistributionShiftData shift = new DistributionShiftData();
        shift.setShiftId(id);
        shift.setName(name);
        return shift;
    }
}
