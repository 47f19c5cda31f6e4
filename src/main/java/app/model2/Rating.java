/*
 * Holds a measurement record, a value, a flag and a local id; getUnit, getQuantity and
 * getVehicleRepository read unitData, value and flagged under other names. Equality and hashing
 * use only unitData and value, so ratings that differ only in id or flag compare equal.
 */
package app.model2;

public class Rating implements Identifiable {
    private static final long serialVersionUID = 8786496987217312514L;

    private Long firstId;
    private MeasurementRecord unitData;
    private Double value;
    private Boolean flagged;

    public MeasurementRecord getUnitData() {
        return this.unitData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;
        Rating other = (Rating) obj;
        if (unitData == null) {
            if (other.unitData != null)
                return false;
        } else if (!unitData.equals(other.unitData))
            return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ, while NaN equals NaN.
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    public Double getValue() {
        return this.value;
    }

    public Boolean getFlagged() {
        return this.flagged;
    }

    @Override
    public Long getFirstId() {
        return this.firstId;
    }

    @Override
    public Long getSecondId() {
        // There is no second key, so this is always null.
        return null;
    }

    @Override
    public int hashCode() {
        // With unitData and value both null this gives 31 * 31 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((unitData == null) ? 0 : unitData.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setUnitData(MeasurementRecord unitData) {
        this.unitData = unitData;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    // The vehicle-repository amount rows of a distribution assignment read the unit, quantity and
    // vehicle-repository flag by these names.
    public void setId(Long id) {
        this.firstId = id;
    }

    public MeasurementRecord getUnit() {
        return unitData;
    }

    public void setUnit(MeasurementRecord unit) {
        this.unitData = unit;
    }

    public Double getQuantity() {
        return value;
    }

    public void setQuantity(Double quantity) {
        this.value = quantity;
    }

    public Boolean getVehicleRepository() {
        return flagged;
    }

    public void setVehicleRepository(Boolean vehicleRepository) {
        this.flagged = vehicleRepository;
    }
}
