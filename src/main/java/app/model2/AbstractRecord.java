/*
 * Base for identifiable, cloneable line records that hold a name, an index, a quantity and two
 * optional decimals, which are set from strings and read back as plain strings. The value and the
 * price are parsed into BigDecimal, so they keep exactly the digits given. Several accessors are
 * aliases: getId returns firstId, getLinkId returns secondId, and getRate and setRate use the
 * quantity field. The class implements Comparable without defining compareTo, so each concrete
 * subclass supplies the ordering.
 */
package app.model2;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

public abstract class AbstractRecord implements Identifiable, Comparable<AbstractRecord>, Cloneable {

    private String name;
    @Nullable
    private BigDecimal valueValue;
    @Nullable
    private BigDecimal priceVal;
    private Integer itemIndex;
    private Long firstId;
    private Long secondId;
    private Double quantity;

    /**
     * toPlainString avoids exponent notation, so a value set as "1E+3" reads back as "1000", while
     * "12.50" keeps its scale and reads back as "12.50".
     */
    @Nullable
    public String getValueString() {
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

    /** The line's quantity (the same value as getRate). */
    public Double getQuantity() {
        return quantity;
    }

    /** The line's index in its document. */
    public Integer getItemIndex() {
        return itemIndex;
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
        return quantity;
    }

    public Long getLinkId() {
        return secondId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null, an empty string and exactly "-1.0" all clear the price. "-1" and "-1.00" do not match
     * and are parsed, and any non-numeric text throws NumberFormatException from the BigDecimal
     * constructor.
     */
    public void setPriceValue(@Nullable String priceValue) {
        if (priceValue != null && !priceValue.equals("-1.0") && !priceValue.isEmpty()) {
            this.priceVal = new BigDecimal(priceValue);
        } else
            this.priceVal = null;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }

    /**
     * Unlike setPriceValue there is no "-1.0" case, so that string is stored as a value;
     * non-numeric text throws NumberFormatException.
     */
    public void setValue(String value) {
        if (value != null && !value.isEmpty())
            this.valueValue = new BigDecimal(value);
        else
            this.valueValue = null;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setItemIndex(Integer itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setRate(Double rate) {
        this.quantity = rate;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    protected AbstractRecord() {
    }

    /**
     * Leaves the value, the price and secondId null.
     */
    protected AbstractRecord(Double quantity, Long firstId, Integer itemIndex, String name) {
        this.quantity = quantity;
        this.firstId = firstId;
        this.itemIndex = itemIndex;
        this.name = name;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
