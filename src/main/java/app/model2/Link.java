/*
 * Pairs a measurement record with a numeric value and has no keys: getFirstId and getSecondId
 * always return null. It does not override equals, so two links are equal only if they are the
 * same object.
 */
package app.model2;

public class Link implements Identifiable {
    private static final long serialVersionUID = 3297061614720694168L;

    private MeasurementRecord unitData;
    private Double value;

    public MeasurementRecord getUnitData() {
        return this.unitData;
    }

    public Double getValue() {
        return this.value;
    }

    public void setUnitData(MeasurementRecord data) {
        this.unitData = data;
    }

    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
