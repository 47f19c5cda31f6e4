/*
 * Holds one product's quantity and money figures for a sales document line and derives totals from
 * them. Setters take Doubles and store BigDecimals. getFinalValue and getNetValue choose between
 * computeNetQuantity and computeAlternateNetQuantity by the product's flag. Most getters then pass
 * a figure through convertToRatio, which rescales it with the first and third measurement units
 * unless the line has a custom price. mergeLine folds another line's figures into this one, and
 * findSourceEntity and findSourceUnit look up the record a sales document item points at.
 */
package app.sales.order;

import app.model2.AbstractRecord;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.Product2;
import app.model2.ProductDetail;
import app.model2.SalesAssignment;
import app.model2.DrataNoItem;
import model.SalesDocItem;
import app.model2.SortableDocument;

import app.expandable.ExpandableItem;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.MeasurementUnit;

import java.io.Serializable;
import java.math.BigDecimal;

import app.order3.TellaTecData;
import app.order3.TellaTecItemData;
import app.sales.ServiceLocator;
import app.sales2.DrataNoGateway;
import app.service.VisitService;

public class OrderLine implements Serializable, ExpandableItem {

	private static final long serialVersionUID = 1L;
	/**
	 * Every amount starts at zero, so sums and getters work before any setter runs.
	 */
	private BigDecimal initialQuantity = BigDecimal.ZERO;
	private BigDecimal receivedQuantity = BigDecimal.ZERO;
	private boolean hasDiscount;
	private int dataType;
	@NonNull
	private final Product2 product;
	private BigDecimal returnedQuantity = BigDecimal.ZERO;
	private BigDecimal damagedQuantity = BigDecimal.ZERO;
	private BigDecimal soldQuantity = BigDecimal.ZERO;
	private BigDecimal lostQuantity = BigDecimal.ZERO;
	private BigDecimal discountValue = BigDecimal.ZERO;
	private ProductDetail source;
	private BigDecimal transferredQuantity = BigDecimal.ZERO;
	private BigDecimal refundValue = BigDecimal.ZERO;
	private BigDecimal adjustmentValue = BigDecimal.ZERO;
	private BigDecimal exchangeQuantity = BigDecimal.ZERO;
	private BigDecimal extraValue = BigDecimal.ZERO;
	private boolean customPrice;
	private BigDecimal remainingQuantity = BigDecimal.ZERO;
	private BigDecimal reservedValue = BigDecimal.ZERO;
	private MeasurementUnit firstUnit;
	private MeasurementUnit secondUnit;
	private MeasurementUnit thirdUnit;
	private boolean hasTax;
	/**
	 * Starts as the same zero instance as reservedValue; BigDecimal is immutable, so setTaxAmount
	 * replaces it without touching reservedValue.
	 */
	private BigDecimal taxAmount = reservedValue;
	/**
	 * Null until selectQuantity accepts a value, so getSelectedQuantity throws
	 * NullPointerException before that.
	 */
	private BigDecimal selectedQuantity;
	private Long unitId;

	/**
	 * Only the id is set on the product; title, code and flag arrive later through the setters.
	 */
	public OrderLine(@NonNull Long productId) {
		this.product = new Product2(productId);
	}

	/**
	 * Computes initial - sold - transferred - exchange - extra + remaining + received, then
	 * removes discount and tax by flag. Example with base 10, discount 2 and tax 3: discount only
	 * gives 8, tax only gives 7, and both give 10 - 2 - (3 - 2) = 7, so the discount drops out and
	 * only the tax is removed.
	 */
	private BigDecimal computeNetQuantity() {
		BigDecimal finalUnitPrice = initialQuantity.subtract(soldQuantity).subtract(transferredQuantity)
				.subtract(exchangeQuantity).subtract(extraValue).add(remainingQuantity).add(receivedQuantity);
		if (hasDiscount) {
			finalUnitPrice = finalUnitPrice.subtract(discountValue);
		}
		if (hasTax && hasDiscount) {
			finalUnitPrice = finalUnitPrice.subtract(taxAmount.subtract(discountValue));
		} else if (hasTax) {
			finalUnitPrice = finalUnitPrice.subtract(taxAmount);
		}
		return finalUnitPrice;
	}

	/**
	 * Differs from computeNetQuantity: it subtracts lost instead of extra, ignores remaining and
	 * tax, and applies the discount only when hasDiscount is set. Example: initial 10, sold 3,
	 * lost 1, received 2, discount 1 gives 8, or 7 with the discount.
	 */
	private BigDecimal computeAlternateNetQuantity() {
		BigDecimal finalUnitPrice = initialQuantity.subtract(soldQuantity).subtract(lostQuantity)
				.subtract(transferredQuantity).subtract(exchangeQuantity).add(receivedQuantity);
		BigDecimal discount = discountValue;
		if (hasDiscount) {
			finalUnitPrice = finalUnitPrice.subtract(discount);
		}
		return finalUnitPrice;
	}

	/**
	 * With a custom price the raw double is returned. Otherwise the value is floored to 4 decimals
	 * (1.23456 becomes 1.2345, -1.23456 becomes -1.2346). It is then multiplied by third.DS *
	 * first.SD / (third.SD * first.DS): 2.5 with ratios 12, 1, 1, 1 gives 30. Both units must be
	 * set in that case, or a NullPointerException follows.
	 */
	private Double convertToRatio(BigDecimal preRatioValue) {
		double unitPrice = preRatioValue.add(BigDecimal.ZERO).setScale(4, BigDecimal.ROUND_FLOOR).doubleValue();
		double unitPrice2 = preRatioValue.doubleValue();
		return isCustomPrice() ? unitPrice2 : (unitPrice * getThirdUnit().getDSRatio() * getFirstUnit().getSDRatio())
				/ (getThirdUnit().getSDRatio() * getFirstUnit().getDSRatio());
	}

	/**
	 * Returned unconverted, unlike the getters that pass through convertToRatio.
	 */
	public Double getSoldQuantity() {
		return soldQuantity.doubleValue();
	}

	public MeasurementUnit getFirstUnit() {
		return firstUnit;
	}

	public void setFirstUnit(MeasurementUnit firstUnit) {
		this.firstUnit = firstUnit;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public void setSecondUnit(MeasurementUnit secondUnit) {
		this.secondUnit = secondUnit;
	}

	public MeasurementUnit getSecondUnit() {
		return secondUnit;
	}

	public void setThirdUnit(MeasurementUnit thirdUnit) {
		this.thirdUnit = thirdUnit;
	}

	public MeasurementUnit getThirdUnit() {
		return thirdUnit;
	}

	public void setCustomPrice(boolean customPrice) {
		this.customPrice = customPrice;
	}

	/**
	 * The argument must be a ColdNonDefinitiveInvoiceItemData, or the cast throws. Its status
	 * record's id finds the owning TellaTec, which is loaded again through findClientForUpdate and
	 * scanned for an item with the same id. The result is null for null input, a missing status,
	 * no match, or a BusinessException.
	 */
	public TellaTecItemData findSourceEntity(SalesDocItem dataOfOrder) {
		if (dataOfOrder == null) {
			return null;
		}
		AbstractRecord deliveryItem = ((ColdNonDefinitiveInvoiceItemData) dataOfOrder).getStatus();
		if (deliveryItem == null) {
			return null;
		}

		TellaTecItemData itemData = null;
		DrataNoGateway drataNoGateway = ServiceLocator.getDrataNoGateway();
		try {
			TellaTecData assignmentData = (TellaTecData) drataNoGateway
					.findClientForUpdate(drataNoGateway.getTellaTec(deliveryItem.getId()).getId(), true, false);
			for (TellaTecItemData item : assignmentData.getItems()) {
				// Compares the primitive values, because == on two Long objects compares
				// references.
				if (item.getId().longValue() == deliveryItem.getId().longValue()) {
					itemData = item;
					break;
				}
			}
		} catch (BusinessException e) {
			// lookup failed: no item is returned
		}
		return itemData;
	}

	public void setProductName(String productName) {
		getProduct().setTitle(productName);
	}

	/**
	 * Returns the product code, which setProductCode writes; the name that setProductName writes
	 * (as the title) is getProductTitle's.
	 */
	public String getProductName() {
		return getProduct().getCode();
	}

	public void setProductCode(String productCode) {
		getProduct().setCode(productCode);
	}

	/**
	 * BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 is stored as exactly
	 * 0.1. A null argument throws NullPointerException when it is unboxed; the other Double
	 * setters behave the same.
	 */
	public void setExchangeQuantity(Double exchangeQuantity) {
		this.exchangeQuantity = BigDecimal.valueOf(exchangeQuantity);
	}

	public @NonNull
	Product2 getProduct() {
		return product;
	}

	public void setDiscountValue(Double discountValue) {
		this.discountValue = BigDecimal.valueOf(discountValue);
	}

	public Long getProductId() {
		return getProduct().getId();
	}

	public void setRefundValue(Double refundValue) {
		this.refundValue = BigDecimal.valueOf(refundValue);
	}

	public String getProductTitle() {
		return getProduct().getName();
	}

	public void setAdjustmentValue(Double adjustmentValue) {
		this.adjustmentValue = BigDecimal.valueOf(adjustmentValue);
	}

	/**
	 * A true product flag selects computeNetQuantity; false selects computeAlternateNetQuantity.
	 * The result is then unit-converted.
	 */
	public Double getFinalValue() {
		BigDecimal finalValue = product.getFlag() ? computeNetQuantity()
				: computeAlternateNetQuantity();
		return convertToRatio(finalValue);
	}

	public void setRemainingQuantity(Double remainingQuantity) {
		this.remainingQuantity = BigDecimal.valueOf(remainingQuantity);
	}

	public void setReceivedQuantity(Double receivedQuantity) {
		this.receivedQuantity = BigDecimal.valueOf(receivedQuantity);
	}

	/**
	 * The same base as getFinalValue, less damaged and adjustment. Example: base 7, damaged 1 and
	 * adjustment 0.5 give 5.5 before conversion.
	 */
	public Double getNetValue() {
		BigDecimal netUnitValue = product.getFlag() ?
				computeNetQuantity().subtract(damagedQuantity).subtract(adjustmentValue)
				: computeAlternateNetQuantity().subtract(damagedQuantity).subtract(adjustmentValue);
		return convertToRatio(netUnitValue);
	}

	public void setReturnedQuantity(Double returnedQuantity) {
		this.returnedQuantity = BigDecimal.valueOf(returnedQuantity);
	}

	public void setInitialQuantity(Double initialQuantity) {
		this.initialQuantity = BigDecimal.valueOf(initialQuantity);
	}

	/**
	 * Returned less refund, e.g. 4 - 1.5 = 2.5, then converted.
	 */
	public Double getNetReturnValue() {
		BigDecimal netReturnedValue = returnedQuantity.subtract(refundValue);
		return convertToRatio(netReturnedValue);
	}

	public Double getExchangeQuantity() {
		return exchangeQuantity.doubleValue();
	}

	public void setSource(ProductDetail source) {
		this.source = source;
	}

	public Double getDiscountValue() {
		return convertToRatio(discountValue);
	}

	public void setDamagedQuantity(Double damagedQuantity) {
		this.damagedQuantity = BigDecimal.valueOf(damagedQuantity);
	}

	public Double getRefundValue() {
		return convertToRatio(refundValue);
	}

	public void setLostQuantity(Double lostQuantity) {
		this.lostQuantity = BigDecimal.valueOf(lostQuantity);
	}

	public void setTransferredQuantity(Double transferredQuantity) {
		this.transferredQuantity = BigDecimal.valueOf(transferredQuantity);
	}

	public Double getAdjustmentValue() {
		return convertToRatio(adjustmentValue);
	}

	public Double getRemainingValue() {
		return convertToRatio(remainingQuantity);
	}

	/**
	 * Always checks against computeNetQuantity, whatever the product flag, and in unconverted
	 * units. With a net of 7, selecting 7 succeeds, while 7.5 returns false and keeps any earlier
	 * selection.
	 */
	public boolean selectQuantity(double selectedQuantity) {
		BigDecimal selectedValue = BigDecimal.valueOf(selectedQuantity);
		if (selectedValue.compareTo(computeNetQuantity()) <= 0) {
			this.selectedQuantity = selectedValue;
			return true;
		} else
			return false;
	}

	public Double getReceivedValue() {
		return convertToRatio(receivedQuantity);
	}

	public Double getReturnedValue() {
		return convertToRatio(returnedQuantity);
	}

	/**
	 * Works like findSourceEntity but follows the delivery record. Through the visit service it
	 * loads the customer group's SalesAssignment and scans its assignment list.
	 */
	public SortableDocument findSourceUnit(SalesDocItem dataOfOrder) {
		if (dataOfOrder == null) {
			return null;
		}
		AbstractRecord deliveryItem = ((ColdNonDefinitiveInvoiceItemData) dataOfOrder).getDelivery();
		if (deliveryItem == null) {
			return null;
		}

		SortableDocument itemData = null;
		VisitService visitService = ServiceLocator.getVisitService();
		try {
			SalesAssignment assignmentData = (SalesAssignment) visitService
					.findClientForUpdate(visitService.findCustomerGroup(deliveryItem.getId()).getId(), true, false);
			for (SortableDocument item : assignmentData.getAssignmentList()) {
				if (item.getId().longValue() == deliveryItem.getId().longValue()) {
					itemData = item;
					break;
				}
			}
		} catch (BusinessException e) {
			// lookup failed: no item is returned
		}

		return itemData;
	}

	public Double getInitialValue() {
		return convertToRatio(initialQuantity);
	}

	public ProductDetail getSource() {
		return source;
	}

	public int getDataType() {
		return dataType;
	}

	public Double getDamagedValue() {
		return convertToRatio(damagedQuantity);
	}

	public Double getLostValue() {
		return convertToRatio(lostQuantity);
	}

	public Double getTransferredValue() {
		return convertToRatio(transferredQuantity);
	}

	public double getSelectedQuantity() {
		return selectedQuantity.doubleValue();
	}

	public boolean isCustomPrice() {
		return customPrice;
	}

	/**
	 * Adds thirteen figures from the other line. Flags, units, dataType, source, taxAmount,
	 * reservedValue and selectedQuantity stay as they are. Nothing checks that both lines share a
	 * product, so callers must match them first.
	 */
	public void mergeLine(OrderLine orderLine) {

		this.initialQuantity = this.initialQuantity.add(orderLine.initialQuantity);
		this.receivedQuantity = this.receivedQuantity.add(orderLine.receivedQuantity);
		this.returnedQuantity = this.returnedQuantity.add(orderLine.returnedQuantity);
		this.damagedQuantity = this.damagedQuantity.add(orderLine.damagedQuantity);
		this.soldQuantity = this.soldQuantity.add(orderLine.soldQuantity);
		this.lostQuantity = this.lostQuantity.add(orderLine.lostQuantity);
		this.transferredQuantity = this.transferredQuantity.add(orderLine.transferredQuantity);
		this.discountValue = this.discountValue.add(orderLine.discountValue);
		this.refundValue = this.refundValue.add(orderLine.refundValue);
		this.adjustmentValue = this.adjustmentValue.add(orderLine.adjustmentValue);
		this.exchangeQuantity = this.exchangeQuantity.add(orderLine.exchangeQuantity);
		this.extraValue = this.extraValue.add(orderLine.extraValue);
		this.remainingQuantity = this.remainingQuantity.add(orderLine.remainingQuantity);
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setExtraValue(Double extraValue) {
		this.extraValue = BigDecimal.valueOf(extraValue);
	}

	/**
	 * Only affects computeNetQuantity, and only while hasTax is set.
	 */
	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = BigDecimal.valueOf(taxAmount);
	}

	public Double getExtraValue() {
		return convertToRatio(extraValue);
	}

	/**
	 * Returned unconverted, unlike most money getters.
	 */
	public Double getTaxAmount() {
		return taxAmount.doubleValue();
	}

	public void setHasTax(boolean hasTax) {
		this.hasTax = hasTax;
	}

	/**
	 * The sum of sold, transferred, exchange, lost and adjustment; damaged and extra are not
	 * included. It is converted like the other values.
	 */
	public Double getTotalDeductions() {
		BigDecimal totalDeductions = soldQuantity.add(transferredQuantity)
				.add(exchangeQuantity).add(lostQuantity).add(adjustmentValue);
		return convertToRatio(totalDeductions);
	}

	public void setHasDiscount(boolean discountFlag) {
		this.hasDiscount = discountFlag;
	}

	public void setSoldQuantity(Double soldQuantity) {
		this.soldQuantity = BigDecimal.valueOf(soldQuantity);
	}

	public void setProductFlag(Boolean flag) {
		getProduct().setFlag(flag);
	}

	/**
	 * Returned unconverted; nothing in this class changes it from zero.
	 */
	public Double getReservedValue() {
		return reservedValue.doubleValue();
	}
}
