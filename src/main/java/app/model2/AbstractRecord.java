package app.model2;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

/**
 * Base for value records. The two decimal values are kept as BigDecimal and exposed as plain
 * strings.
 */
public abstract class AbstractRecord implements Identifiable, Comparable<AbstractRecord>, Cloneable {

    private String name;
    @Nullable
    private BigDecimal valueValue;
    @Nullable
    private BigDecimal priceVal;
    private Integer quantity;
    private Long firstId;
    private Long secondId;
    private Double rate;

    @Nullable
    public String getValueString() {
        // toPlainString avoids exponent notation, so 1E+3 reads as "1000".
        if (valueValue != null) {
            return valueValue.toPlainString();
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getPriceString() {
        if (priceVal != null) {
            return priceVal.toPlainString();
        } else {
            return null;
        }
    }

    public Integer getQuantity() {
        return quantity;
    }

    @Override
    public Long getFirstId() {
        return firstId;
    }

    public Long getId() {
        return firstId;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    public Double getRate() {
        return rate;
    }

    /**
     * This returns the same value as getSecondId.
     */
    public Long getLinkId() {
        return secondId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceValue(@Nullable String priceValue) {
        // "-1.0" and the empty string both clear the price. Any other text must parse as
        // BigDecimal, otherwise NumberFormatException is thrown.
        if (priceValue != null && !priceValue.equals("-1.0") && !priceValue.isEmpty()) {
            this.priceVal = new BigDecimal(priceValue);
        } else
            this.priceVal = null;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    public void setValue(String value) {
        // An empty or null value clears the field. Other text must be a valid decimal.
        if (value != null && !value.isEmpty())
            this.valueValue = new BigDecimal(value);
        else
            this.valueValue = null;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    protected AbstractRecord() {
    }

    protected AbstractRecord(Double rate, Long firstId, Integer quantity, String name) {
        this.rate = rate;
        this.firstId = firstId;
        this.quantity = quantity;
        this.name = name;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
