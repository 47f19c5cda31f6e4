/*
 * Holds a product quantity in a given unit and converts it both ways with a Rating. The unit is
 * referenced only by its server id, through a MeasurementRecord.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.Rating;

public class ProductAmount implements ModelConvertor<Rating> {
    private Double quantity;

    private Long unitId;

    private Boolean vehicleRepository;

    public ProductAmount() {
    }

    public Double getQuantity() {
        return quantity;
    }

    public Long getUnitId() {
        return unitId;
    }

    public Boolean getVehicleRepository() {
        return vehicleRepository;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public void setVehicleRepository(Boolean vehicleRepository) {
        this.vehicleRepository = vehicleRepository;
    }

    /**
     * The vehicle repository flag is not taken here and stays null.
     */
    public ProductAmount(Long unitId, Double quantity) {
        this.unitId = unitId;
        this.quantity = quantity;
    }

    @Override
    public void fromData(Rating data) {
        // Without a unit, unitId keeps its current value. The quantity and flag are always
        // overwritten, with null if the source has none.
        if (data.getUnit() != null) {
            unitId = data.getUnit().getServerId();
        }
        quantity = data.getQuantity();
        vehicleRepository = data.getVehicleRepository();
    }

    @Override
    public Rating toData() {
        Rating record = new Rating();
        // A MeasurementRecord is always attached, even when unitId is null, so the Rating never
        // has a null unit.
        MeasurementRecord m = new MeasurementRecord();
        m.setServerId(unitId);
        record.setUnit(m);
        record.setQuantity(quantity);
        record.setVehicleRepository(vehicleRepository);
        return record;
    }
}
