/*
 * Holds three measurement units, a Product2 conversion and a quantity, all filled in through
 * setters after the empty constructor. The quantity can be read as set or floored to two decimal
 * places.
 */
package app.distribution.query;

import app.model2.Product2;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.math.BigDecimal;

public class ProductUnits {

	private MeasurementUnit primaryUnit;
	private MeasurementUnit secondaryUnit;
	private MeasurementUnit tertiaryUnit;
	private Product2 conversion;
	private Double amount;

	public ProductUnits() {
		
	}
	
	/**
	 * Going through Double.toString gives BigDecimal the short decimal form. So 2.35 stays 2.35,
	 * where the raw binary double would floor to 2.34. ROUND_FLOOR rounds toward negative
	 * infinity, so -2.341 gives -2.35.
	 */
	private Double roundToTwoDecimals(Double val) {
		String value = Double.toString(val);
		BigDecimal bigDecimalValue = new BigDecimal(value);
		bigDecimalValue = bigDecimalValue.setScale(2, BigDecimal.ROUND_FLOOR);
		return bigDecimalValue.doubleValue();
	}
	
	public MeasurementUnit getSecondaryUnit() {
		return secondaryUnit;
	}
	public MeasurementUnit getPrimaryUnit() {
		return primaryUnit;
	}
	public MeasurementUnit getTertiaryUnit() {
		return tertiaryUnit;
	}
	public Product2 getConversion() {
		return conversion;
	}
	/**
	 * Needs a non-null amount, because the unboxing in roundToTwoDecimals fails on null.
	 */
	public Double getRoundedAmount() {
		return roundToTwoDecimals(amount);
	}
	/** The amount as set, unrounded; null when none has been set. */
	public Double getQuantity() {
		return amount;
	}
	public void setSecondaryUnit(MeasurementUnit secondaryUnit) {
		this.secondaryUnit = secondaryUnit;
	}
	public void setPrimaryUnit(MeasurementUnit primaryUnit) {
		this.primaryUnit = primaryUnit;
	}
	public void setTertiaryUnit(MeasurementUnit tertiaryUnit) {
		this.tertiaryUnit = tertiaryUnit;
	}
	public void setConversion(Product2 conversion) {
		this.conversion = conversion;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	
}
