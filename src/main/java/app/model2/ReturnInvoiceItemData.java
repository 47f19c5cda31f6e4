/*
 * Holds one return invoice line on top of DrataNoItem, with a listing status, an autocomplete unit
 * pair, a taxable flag, replaced-item lots, the ReturnItemData it relates to, a Resource2 field
 * and a restocked flag. Two fields serve double roles. discount also answers the return reason
 * accessors. quantity4 is read and written by getQuantity4, setQuantity and the waste share
 * percentage accessors. The autocomplete methods give null texts and never report selection.
 */
package app.model2;

import app.calc.AutoCompletePair;
import app.ui.numeric.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReturnInvoiceItemData extends DrataNoItem implements AutoCompleteItem {

	private static final long serialVersionUID = 3890304034290384092L;

	private Listing status;

	private AutoCompletePair unit;

	private boolean taxable;

	private List<ReturnInvoiceReplacedItemData> lots;

	private ReturnItemData delivery;

	private Resource2 discount;

	private boolean restocked;

	private double quantity4;

	public ReturnInvoiceItemData() {
		super();
	}

	public ReturnInvoiceItemData(ProductUnit unit, DocumentRecord producer, Double quantity, Long id, Integer index, String name,
								 DrataNoItem parent, OrderCondition description, NamedEntry region, Long tag, List<AbstractDocument> source,
								 ContactLink basePrice, ReturnItemData delivery, Resource2 discount, boolean restocked, int count) {
		// The int count widens into quantity4, and lots starts as an empty list. The no-argument
		// constructor instead leaves lots null until setLots is called.
		super(unit, producer, quantity, id, index, name, parent, description, region, tag, source, basePrice);
		this.delivery = delivery;
		this.discount = discount;
		this.restocked = restocked;
		quantity4 = count;
		lots = new ArrayList<>();
	}

	public Listing getStatus() {
		return status;
	}

	@Override
	public String getAutoCompleteCode() {
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return null;
	}

	@Override
	public String getAutoCompleteSummary() {
		return null;
	}

	public AutoCompletePair getUnit() {
		return unit;
	}

	public boolean isTaxable() {
		return taxable;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	public boolean isRestocked() {
		return restocked;
	}

	public List<ReturnInvoiceReplacedItemData> getLots() {
		return lots;
	}

	/**
	 * The original line lives in the parent's original-item slot; this cast throws
	 * ClassCastException if something other than this type was stored there.
	 */
	public ReturnInvoiceItemData getOriginal() {
		return (ReturnInvoiceItemData) super.getOriginalItem();
	}

	public ReturnItemData getDelivery() {
		return delivery;
	}

	public Resource2 getDiscount() {
		return discount;
	}

	/** The return reason (FK_RETURN_REASON) is the discount field: the DAOs write and read it as either. */
	@Override
	public Resource2 getReturnReason() {
		return discount;
	}

	@Override
	public void setReturnReason(Resource2 returnReason) {
		this.discount = returnReason;
	}

	public double getQuantity4() {
		return quantity4;
	}

	/**
	 * The waste share percentage (WASTE_SHARE_PERCENTAGE) is kept in quantity4, as
	 * ReturnInvoiceItem maps it.
	 */
	@Override
	public Double getWasteSharePercentage() {
		return quantity4;
	}

	@Override
	public void setWasteSharePercentage(Double wasteSharePercentage) {
		quantity4 = wasteSharePercentage;
	}

	public void setStatus(Listing status) {
		this.status = status;
	}

	public void setUnit(AutoCompletePair unit) {
		this.unit = unit;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show through
	 * getLots.
	 */
	public void setLots(List<ReturnInvoiceReplacedItemData> lots) {
		this.lots = lots;
	}

	public void setOriginal(ReturnInvoiceItemData original) {
		super.setOriginalItem(original);
	}

	public void setDelivery(ReturnItemData delivery) {
		this.delivery = delivery;
	}

	public void setDiscount(Resource2 discount) {
		this.discount = discount;
	}

	public void setRestocked(boolean restocked) {
		this.restocked = restocked;
	}

	/**
	 * Writes quantity4, not the inherited quantity that getQuantity returns and compareTo orders
	 * by.
	 */
	public void setQuantity(double quantity) {
		quantity4 = quantity;
	}

	@Override
	public String toString() {
		return "ReturnInvoiceItemData " + super.toString();
	}

	/**
	 * Orders lines by the inherited quantity. Equal values or both null give 0, 4.0 against 2.5
	 * gives 1, and 2.5 against 4.0 gives -1.
	 */
	@Override
	public int compareTo(AbstractRecord another) {
		if (Objects.equals(getQuantity(), another.getQuantity())) {
			return 0;
		}
		if(getQuantity() > another.getQuantity()) {
			return 1;
		}
		return -1;
	}

}
