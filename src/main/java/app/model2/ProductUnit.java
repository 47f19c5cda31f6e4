package app.model2;

import androidx.annotation.Nullable;

import app.ui.numeric.AutoCompleteItem;

/**
 * Unit of measure for a product, used as an autocomplete entry with its name as the display text.
 */
public class ProductUnit implements AutoCompleteItem {
    private static final long serialVersionUID = -6567336632665608791L;

    private Product2 product;

    private Boolean main;

    private MeasurementRecord measurement;

    private String name;

    /**
     * Both ratios are compared by Double.equals, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    private Double dsRatio;

    private Double sdRatio;

    private Long id;

    @Nullable private Double minQuantity;

    @Nullable private Double maxQuantity;

    private Boolean active;

    private Double volume;

    private Double weight;

    private Boolean suspended;

    /**
     * Equality uses id, main and both ratios only. Name, measurement, product, limits and active
     * are ignored, so units differing only by name are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ProductUnit another = (ProductUnit) obj;

        if (id == null) {

            if (another.id != null) {
                return false;
            }
        } else if (!id.equals(another.id)) {
            return false;
        }

        if (main == null) {

            if (another.main != null) {
                return false;
            }
        } else if (!main.equals(another.main)) {
            return false;
        }

        if (dsRatio == null) {

            if (another.dsRatio != null) {
                return false;
            }
        } else if (!dsRatio.equals(another.dsRatio)) {
            return false;
        }

        if (sdRatio == null) {

            if (another.sdRatio != null) {
                return false;
            }
        } else if (!sdRatio.equals(another.sdRatio)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "ProductUnitData ["
                + "name=" + name + ", id=" + id + ", isMain=" + main + ", "
                + "dSRatio="
                + dsRatio + ", sDRatio=" + sdRatio + "]";
    }

    @Override
    public String getAutoCompleteText() {
        return name;
    }

    /**
     * Needs a measurement set. A null secondary id gives the text "null".
     */
    @Override
    public String getAutoCompleteCode() {

        return String.valueOf(measurement.getSecondaryId());
    }

    @Override
    public String getAutoCompleteSummary() {
        return null;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    /**
     * Always false; selection is not tracked for units.
     */
    @Override
    public boolean isSelected() {

        return false;
    }

    /**
     * Hashes the same four fields equals compares, keeping the equals and hashCode contract.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((main == null) ? 0 : main.hashCode());
        result = prime * result
                + ((dsRatio == null) ? 0 : dsRatio.hashCode());
        result = prime * result
                + ((sdRatio == null) ? 0 : sdRatio.hashCode());
        return result;
    }

    public Double getDsRatio() {
        return dsRatio;
    }

    public String getName() {
        return name;
    }

    /** The measurement unit's name, as a product price row names its unit. */
    public String getCode() {
        return name;
    }

    public Double getSdRatio() {
        return sdRatio;
    }

    @Nullable
    public Double getMaxQuantity() {
        return maxQuantity;
    }

    @Nullable
    public Double getMinQuantity() {
        return minQuantity;
    }

    public Boolean getMain() {
        return main;
    }

    public MeasurementRecord getMeasurement() {
        return measurement;
    }

    public Product2 getProduct() {
        return product;
    }

    public void setDsRatio(Double dsRatio) {
        this.dsRatio = dsRatio;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMain(Boolean main) {
        this.main = main;
    }

    public void setMeasurement(MeasurementRecord measurement) {
        this.measurement = measurement;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduct(Product2 product) {
        this.product = product;
    }

    public void setSdRatio(Double sdRatio) {
        this.sdRatio = sdRatio;
    }

    public void setMinQuantity(@Nullable Double minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setMaxQuantity(@Nullable Double maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public Long getId() {
        return id;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getActive() {
        return active;
    }

    /** The measurement unit of this product unit. */
    public MeasurementRecord getUnit() {
        return measurement;
    }

    public void setUnit(MeasurementRecord unit) {
        this.measurement = unit;
    }

    public Double getDSRatio() {
        return dsRatio;
    }

    public void setDSRatio(Double dsRatio) {
        this.dsRatio = dsRatio;
    }

    public Double getSDRatio() {
        return sdRatio;
    }

    public void setSDRatio(Double sdRatio) {
        this.sdRatio = sdRatio;
    }

    /**
     * Factor and divisor of a quantity in this unit: amount * factor / divisor gives the amount
     * in the base unit (the DS and SD ratios).
     */
    public Double getFactor() {
        return dsRatio;
    }

    public Double getDivisor() {
        return sdRatio;
    }

    /** The packaging factor of a quantity in this unit (the DS ratio). */
    public Double getPackagingFactor() {
        return dsRatio;
    }

    /** The package quantity that the factor is given for (the SD ratio). */
    public Double getPackagingQuantity() {
        return sdRatio;
    }

    /** The main unit of the product is its default one. */
    public boolean isDefault() {
        return Boolean.TRUE.equals(main);
    }

    public String getTitle() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public boolean isSuspended() {
        return Boolean.TRUE.equals(suspended);
    }

    public void setSuspended(Boolean suspended) {
        this.suspended = suspended;
    }

    public MeasurementRecord getMeasurementUnit() {
        return measurement;
    }

    /** The product this unit belongs to. */
    public Product2 getMeasure() {
        return product;
    }

    public void setMeasure(Product2 product) {
        this.product = product;
    }
}
