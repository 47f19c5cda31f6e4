package com.sg.norsalor.processor.model;

import app.model2.ContactLink;
import app.model2.MeasurementRecord;
import app.model2.NamedEntry;
import app.model2.Offer;
import app.model2.OrderCondition;
import app.model2.OrderItem2;
import app.model2.Product2;
import app.model2.ProductUnit;

import java.util.Locale;

/**
 * Abstract sales document line that converts to and from app.model2.DrataNoItem; subclasses supply the
 * data and policy result factories.
 */
public abstract class ProductDrataNoItem extends DrataNoItem implements
		ModelConvertor<app.model2.DrataNoItem> {

	private Long productId;

	private Long unitId;

	private String additionAmount;

	private String reductionAmount;

	private String price;

	private String netPrice;

	private Integer type;

	private Long freeProductPolicyId;

	private Long freeProductConditionRowId;

	private Long salesAreaId;

	/**
	 * Technical Index for order item
	 */
	private Integer index;

	private TrackingFactorCollection trackingFactorCollection;

	private String priceBasedFee;

	private String description;

	private Integer parentItemIndex;

	private String priceBasedUnitRef;

	private Long norriLiaId;

	private String norriLiaQuantity;

	private Long norriLiaItemId;


	/**
	 * settlement period
	 */
	private String settlementPeriod;

	/**
	 * Inclusive related initial quantity
	 */
	private String inclusiveRelatedInitialQuantity;

	/**
	 * Inclusive related initial unit
	 */
	private String inclusiveRelatedInitialUnit;

	/**
	 * productId of the original free products policy linked
	 */
	private String originalFreeProductId;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final ProductDrataNoItem other = (ProductDrataNoItem) obj;

		// Product, unit and quantity together decide equality; prices, type and index are ignored.
		if (this.productId == null) {
			if (other.productId != null) {
				return false;
			}
		} else if (!this.productId.equals(other.productId)) {
			return false;
		}

		if (this.unitId == null) {
			if (other.unitId != null) {
				return false;
			}
		} else if (!this.unitId.equals(other.unitId)) {
			return false;
		}

		// Quantity is compared as text, so "1.000000" and "1" differ even when equal in value.
		if (getQuantity() == null) {
			if (other.getQuantity() != null) {
				return false;
			}
		}else if (!getQuantity().equals(other.getQuantity())){
			return false;
		}

		return true;
	}

	/**
	 * @return the additionAmount
	 */
	public String getAdditionAmount() {
		return this.additionAmount;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the freeProductConditionRowId
	 */
	public Long getFreeProductConditionRowId() {
		return this.freeProductConditionRowId;
	}

	/**
	 * @return the freeProductPolicyId
	 */
	public Long getFreeProductPolicyId() {
		return this.freeProductPolicyId;
	}

	/**
	 * @return initial quantity value
	 */
	public String getInclusiveRelatedInitialQuantity() {
		return this.inclusiveRelatedInitialQuantity;
	}

	/**
	 * @return initial unit value
	 */
	public String getInclusiveRelatedInitialUnit() {
		return this.inclusiveRelatedInitialUnit;
	}

	/**
	 * @return the index
	 */
	public Integer getIndex() {
		return this.index;
	}

	/**
	 * @return the netPrice
	 */
	public String getNetPrice() {
		return netPrice;
	}

	/**
	 * @return the parentItemIndex
	 */
	public Integer getParentItemIndex() {
		return this.parentItemIndex;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return this.price;
	}

	/**
	 * @return the priceBasedFee
	 */
	public String getPriceBasedFee() {
		return this.priceBasedFee;
	}

	/**
	 * @return the priceBasedUnitRef
	 */
	public String getPriceBasedUnitRef() {
		return this.priceBasedUnitRef;
	}

	/**
	 * @return the productId
	 */
	public Long getProductId() {
		return this.productId;
	}

	/**
	 * @return the reductionAmount
	 */
	public String getReductionAmount() {
		return reductionAmount;
	}

	/**
	 * @return the salesAreaId
	 */
	public Long getSalesAreaId() {
		return salesAreaId;
	}

	/**
	 * @return the settlementPeriod
	 */
	public String getSettlementPeriod() {
		return this.settlementPeriod;
	}

	/**
	 * @return the trackingFactorCollection
	 */
	public TrackingFactorCollection getTrackingFactorCollection() {
		return this.trackingFactorCollection;
	}

	/**
	 * @return the type
	 */
	public Integer getType() {
		return this.type;
	}

	/**
	 * @return the unitId
	 */
	public Long getUnitId() {
		return this.unitId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same three fields as equals, each null counting as 0, so equal items hash
		// alike.
		result = prime * result + (productId == null ? 0 : productId.hashCode());
		result = prime * result + (unitId == null ? 0 : unitId.hashCode());
		result = prime * result + (this.getQuantity() != null ? this.getQuantity().hashCode() : 0);
		return result;
	}

	/**
	 * @return new app.model2.DrataNoItem object
	 */
	public abstract app.model2.DrataNoItem newDrataNoItemDataObj();

	/**
	 * @return new DrataNoPolicyResult object
	 */
	public abstract DrataNoPolicyResult newDrataNoPolicyResultObj();

	/**
	 * @param additionAmount
	 *            the additionAmount to set
	 */
	public void setAdditionAmount(final String additionAmount) {
		this.additionAmount = additionAmount;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @param freeProductConditionRowId
	 *            the freeProductConditionRowId to set
	 */
	public void setFreeProductConditionRowId(
			final Long freeProductConditionRowId) {
		this.freeProductConditionRowId = freeProductConditionRowId;
	}

	/**
	 * @param freeProductPolicyId
	 *            the freeProductPolicyId to set
	 */
	public void setFreeProductPolicyId(final Long freeProductPolicyId) {
		this.freeProductPolicyId = freeProductPolicyId;
	}

	/**
	 * @param inclusiveRelatedInitialQuantity
	 *            quantity value
	 */
	public void setInclusiveRelatedInitialQuantity(
			final String inclusiveRelatedInitialQuantity) {
		this.inclusiveRelatedInitialQuantity = inclusiveRelatedInitialQuantity;
	}

	/**
	 * @param inclusiveRelatedInitialUnit
	 *            unit value
	 */
	public void setInclusiveRelatedInitialUnit(
			final String inclusiveRelatedInitialUnit) {
		this.inclusiveRelatedInitialUnit = inclusiveRelatedInitialUnit;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(final Integer index) {
		this.index = index;
	}

	/**
	 * @param netPrice
	 *            the netPrice to set
	 */
	public void setNetPrice(final String netPrice) {
		this.netPrice = netPrice;
	}

	/**
	 * @param parentItemIndex
	 *            the parentItemIndex to set
	 */
	public void setParentItemIndex(final Integer parentItemIndex) {
		this.parentItemIndex = parentItemIndex;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(final String price) {
		this.price = price;
	}

	/**
	 * @param priceBasedFee
	 *            the priceBasedFee to set
	 */
	public void setPriceBasedFee(final String priceBasedFee) {
		this.priceBasedFee = priceBasedFee;
	}

	/**
	 * @param priceBasedUnitRef
	 *            the priceBasedUnitRef to set
	 */
	public void setPriceBasedUnitRef(final String priceBasedUnitRef) {
		this.priceBasedUnitRef = priceBasedUnitRef;
	}

	/**
	 * @param productId
	 *            the productId to set
	 */
	public void setProductId(final Long productId) {
		this.productId = productId;
	}

	/**
	 * @param reductionAmount
	 *            the reductionAmount to set
	 */
	public void setReductionAmount(final String reductionAmount) {
		this.reductionAmount = reductionAmount;
	}

	/**
	 * @param salesAreaId
	 *            the salesAreaId to set
	 */
	public void setSalesAreaId(final Long salesAreaId) {
		this.salesAreaId = salesAreaId;
	}

	public void setSettlementPeriod(final String settlementPeriod) {
		this.settlementPeriod = settlementPeriod;
	}

	/**
	 * @param trackingFactorCollection
	 *            the trackingFactorCollection to set
	 */
	public void setTrackingFactorCollection(
			final TrackingFactorCollection trackingFactorCollection) {
		this.trackingFactorCollection = trackingFactorCollection;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final Integer type) {
		this.type = type;
	}

	/**
	 * @param unitId
	 *            the unitId to set
	 */
	public void setUnitId(final Long unitId) {
		this.unitId = unitId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(final app.model2.DrataNoItem data) {
		// The product id is read from the product's amount and the unit id from the unit's
		// secondaryId; both links must be present.
		this.productId = data.getProductUnit().getProduct().getAmount();
		this.unitId = data.getProductUnit().getUnit().getSecondaryId();
		// A quantity is written with six decimals in ENGLISH locale, so 2.5 becomes "2.500000"
		// with a dot whatever the device locale; a null quantity becomes an empty string.
		this.setQuantity(data.getQuantity() != null ? String.format(Locale.ENGLISH,"%f",data.getQuantity()) : "");
		this.index = data.getIndex();
		this.description = data.getDescription();
		this.setFee(data.getFee());
		this.price = data.getPrice();
		this.netPrice = data.getNetPrice();
		this.additionAmount = data.getAdditionAmount();
		this.reductionAmount = data.getReductionAmount();
		// The item type sort key must be numeric and present, or parsing throws.
		this.type = Integer.parseInt(data.getItemType().getSortKey());
		// Only the parent's index is kept; toData rebuilds a parent holding just that index.
		this.parentItemIndex = data.getParentItem() != null ? data
				.getParentItem().getIndex() : null;
		this.freeProductPolicyId = data.getFreeProductCondition() != null ? data
				.getFreeProductCondition().getLinkedId() : null;
		this.freeProductConditionRowId = data.getFreeProductConditionRowId();
		this.salesAreaId = data.getSalesArea() != null ? data.getSalesArea()
				.getSecondId() : null;
		if (data.getProductDetail() != null) {
			this.trackingFactorCollection = new TrackingFactorCollection();
			this.trackingFactorCollection.fromData(data.getProductDetail());
		}

		this.settlementPeriod = data.getSettlementPeriod();

		if (data.getNorriLia() != null) {
			this.norriLiaId = data.getNorriLia().getBaseId();
		}

		if (data.getNorriLiaItem() != null) {
			this.norriLiaItemId = data.getNorriLiaItem().getCode();
		}

		if (data.getNorriLiaQuantity() != null) {
			// The pack quantity uses the same six-decimal ENGLISH format, so toData can parse it
			// back with Double.valueOf.
			this.norriLiaQuantity = String.format(Locale.ENGLISH,"%f",data.getNorriLiaQuantity());
		}

		// Without a price based unit reference, the item's own unit id is used as text, for
		// example unit 7 gives "7".
		if (data.getPriceBasedUnitRef() == null) {
			this.priceBasedUnitRef = data.getProductUnit().getUnit()
					.getSecondaryId().toString();
		} else {
			this.priceBasedUnitRef = data.getPriceBasedUnitRef().toString();
		}

		if (data.getPriceBasedFee() == null) {
			// A missing price based fee defaults to "0", so toData never sends null for it after
			// fromData.
			this.priceBasedFee = "0";
		} else {
			this.priceBasedFee = data.getPriceBasedFee().toString();
		}

		this.inclusiveRelatedInitialQuantity = data
				.getInclusiveRelatedInitialQuantity();
		this.inclusiveRelatedInitialUnit = data.getInclusiveRelatedInitialUnit();

		this.originalFreeProductId = data.getOriginalFreeProductId();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public app.model2.DrataNoItem toData() {
		final app.model2.DrataNoItem saleDocItem = newDrataNoItemDataObj();
		saleDocItem.setIndex(this.index);
		// An empty quantity, which fromData sets for a null quantity, or a null quantity is sent
		// as null.
		saleDocItem.setQuantity(getQuantity() == null || getQuantity().isEmpty() ? null : Double.valueOf(getQuantity()));
		saleDocItem.setDescription(this.description);
		saleDocItem.setProductId(this.productId);
		final MeasurementRecord measurement = new MeasurementRecord();
		measurement.setSecondaryId(this.unitId);
		final Product2 product2 = new Product2();
		// The product id is written twice, directly and as the amount of the product inside the
		// product unit, matching where fromData reads it.
		product2.setAmount(this.productId);
		final ProductUnit productUnit = new ProductUnit();
		productUnit.setUnit(measurement);
		productUnit.setProduct(product2);
		saleDocItem.setProductUnit(productUnit);
		saleDocItem.setFee(getFee());
		saleDocItem.setPrice(this.price);
		saleDocItem.setNetPrice(this.netPrice);
		saleDocItem.setAdditionAmount(this.additionAmount);
		saleDocItem.setReductionAmount(this.reductionAmount);

		if (this.parentItemIndex != null) {
			final app.model2.DrataNoItem parentItem = newDrataNoItemDataObj();
			parentItem.setIndex(this.parentItemIndex);
			saleDocItem.setParentItem(parentItem);
		}

		if (this.freeProductPolicyId != null) {
			final OrderCondition orderCondition = new OrderCondition();
			orderCondition.setLinkedId(this.freeProductPolicyId);
			saleDocItem.setFreeProductCondition(orderCondition);
		}

		final NamedEntry ne = new NamedEntry();
		ne.setCode("ITEM_TYPE");
		// Throws NullPointerException when type is null.
		ne.setSortKey(this.type.toString());
		saleDocItem.setItemType(ne);

		saleDocItem.setFreeProductConditionRowId(this.freeProductConditionRowId);

		if (this.salesAreaId != null) {
			final ContactLink contactLink = new ContactLink();
			contactLink.setSecondId(this.salesAreaId);
			saleDocItem.setSalesArea(contactLink);
		}

		if (this.trackingFactorCollection != null) {
			saleDocItem.setProductDetail(this.trackingFactorCollection
					.toData());
		}

		if (this.norriLiaId != null) {
			final Offer offer = new Offer();
			offer.setFirstId(this.norriLiaId);
			saleDocItem.setNorriLia(offer);
		}

		if (this.norriLiaItemId != null) {
			final OrderItem2 oi = new OrderItem2();
			oi.setId(this.norriLiaItemId);
			saleDocItem.setNorriLiaItem(oi);
		}

		if (this.norriLiaQuantity != null) {
			saleDocItem
					.setNorriLiaQuantity(Double
							.valueOf(this.norriLiaQuantity));
		}

		saleDocItem.setSettlementPeriod(this.settlementPeriod);

		// The line keeps the price based fee and unit reference as numbers; they travel as text.
		saleDocItem.setPriceBasedFee(this.priceBasedFee == null ? null : Double.valueOf(this.priceBasedFee));
		saleDocItem.setPriceBasedUnitRef(this.priceBasedUnitRef == null ? null : Long.valueOf(this.priceBasedUnitRef));

		saleDocItem
				.setInclusiveRelatedInitialQuantity(this.inclusiveRelatedInitialQuantity);
		saleDocItem.setInclusiveRelatedInitialUnit(this.inclusiveRelatedInitialUnit);

		saleDocItem.setOriginalFreeProductId(this.originalFreeProductId);

		return saleDocItem;
	}
}
