/*
 * Models one line of a return invoice and maps it to and from a ReturnInvoiceItemData on top of
 * the base item conversion. Both directions delegate to the base class first and then cast to
 * ReturnInvoiceItemData, so the data object must be of the type that newDrataNoItemDataObj
 * creates. The line's policy results, permit line, return reason, invoice line, replaced lots and
 * adjustment values are each carried in a holder or list on the data object. The database id
 * travels as the string clientId.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.Item;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.ReturnItemData;
import app.model2.ReturnInvoiceItemData;
import app.model2.Resource2;
import app.model2.DrataNoItem;

import java.util.ArrayList;
import java.util.List;

import app.calc.AutoCompletePair;

public class ReturnInvoiceItem extends ProductDrataNoItem {
	private AdjustmentValues adjustmentValues;

	private String clientId;

	private Long invoiceItemId;

	/**
	 * Stored in the data object's taxable flag.
	 */
	private boolean isReplaced;

	/**
	 * Stored in the data object's restocked flag.
	 */
	private boolean isWaste;

	private List<ReturnInvoiceSalesPolicyResult> policyResults;

	private List<ReturnInvoiceReplacedItem> replacedItems;

	private Long pelriVoItemId;

	private Long returnReasonId;

	private double wasteSharePercentage;

	public AdjustmentValues getAdjustmentValues() {
		return adjustmentValues;
	}

	public String getClientId() {
		return clientId;
	}

	public Long getInvoiceItemId() {
		return invoiceItemId;
	}

	public boolean getIsWaste() {
		return isWaste;
	}

	public List<ReturnInvoiceSalesPolicyResult> getPolicyResults() {
		return policyResults;
	}

	public List<ReturnInvoiceReplacedItem> getReplacedItems() {
		return replacedItems;
	}

	public Long getPelriVoItemId() {
		return pelriVoItemId;
	}

	public Long getReturnReasonId() {
		return returnReasonId;
	}

	public double getWasteSharePercentage() {
		return wasteSharePercentage;
	}

	public boolean isReplaced() {
		return isReplaced;
	}

	@Override
	public DrataNoItem newDrataNoItemDataObj() {
		return new ReturnInvoiceItemData();
	}

	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new ReturnInvoiceSalesPolicyResult();
	}

	public void setAdjustmentValues(AdjustmentValues adjustmentValues) {
		this.adjustmentValues = adjustmentValues;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setInvoiceItemId(Long invoiceItemId) {
		this.invoiceItemId = invoiceItemId;
	}

	public void setIsWaste(boolean isWaste) {
		this.isWaste = isWaste;
	}

	public void setPolicyResults(List<ReturnInvoiceSalesPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	public void setReplaced(boolean isReplaced) {
		this.isReplaced = isReplaced;
	}

	public void setReplacedItems(List<ReturnInvoiceReplacedItem> replacedItems) {
		this.replacedItems = replacedItems;
	}

	public void setPelriVoItemId(Long pelriVoItemId) {
		this.pelriVoItemId = pelriVoItemId;
	}

	public void setReturnReasonId(Long returnReasonId) {
		this.returnReasonId = returnReasonId;
	}

	public void setWasteSharePercentage(double wasteSharePercentage) {
		this.wasteSharePercentage = wasteSharePercentage;
	}

	@Override
	public void fromData(DrataNoItem data) {
		super.fromData(data);
		// Rebuilt on each call, and a null list on the data yields an empty list.
		policyResults = new ArrayList<ReturnInvoiceSalesPolicyResult>();
		List<AbstractDocument> policyResultList = data.getPolicyResults();
		if (policyResultList != null) {
			for (AbstractDocument policyResult : policyResultList) {
				DrataNoPolicyResult brobResult = newDrataNoPolicyResultObj();
				brobResult.fromData(policyResult);
				policyResults.add((ReturnInvoiceSalesPolicyResult) brobResult);
			}
		}

		// Throws ClassCastException for any other DrataNoItem subtype.
		ReturnInvoiceItemData returnInvoiceItemData = (ReturnInvoiceItemData) data;
		if (returnInvoiceItemData.getDelivery() != null)
			pelriVoItemId = returnInvoiceItemData.getDelivery().getSecondId(); // the permit line's server key, as invoiceItemId

		// Without a discount holder, returnReasonId keeps its earlier value.
		if (returnInvoiceItemData.getDiscount() != null)
			returnReasonId = returnInvoiceItemData.getDiscount().getOwnerId();

		isWaste = returnInvoiceItemData.isRestocked();

		wasteSharePercentage = returnInvoiceItemData.getQuantity4();

		if (returnInvoiceItemData.getUnit() != null)
			invoiceItemId = returnInvoiceItemData.getUnit().getItem().getSecondId();

		isReplaced = returnInvoiceItemData.isTaxable();

		// Replaced items are read from the lots list.
		replacedItems = new ArrayList<ReturnInvoiceReplacedItem>();
		List<ReturnInvoiceReplacedItemData> replacedItemDataList = returnInvoiceItemData.getLots();
		if (replacedItemDataList != null) {
			for (ReturnInvoiceReplacedItemData replacedItemData : replacedItemDataList) {
				ReturnInvoiceReplacedItem replacedItem = new ReturnInvoiceReplacedItem();
				replacedItem.fromData(replacedItemData);
				replacedItems.add(replacedItem);
			}
		}

		// adjustmentValues is replaced only when a status exists; otherwise the earlier object
		// stays.
		if (returnInvoiceItemData.getStatus() != null) {
			adjustmentValues = new AdjustmentValues();
			adjustmentValues.fromData(returnInvoiceItemData.getStatus());
		}

		// clientId is the decimal form of the id, so an id of 42 becomes "42", which toData parses
		// back.
		if (data.getId() != null)
			clientId = data.getId().toString();
	}

	@Override
	public DrataNoItem toData() {
		// The base class builds this object through newDrataNoItemDataObj, so the cast below
		// holds.
		DrataNoItem data = super.toData();
		ReturnInvoiceItemData returnInvoiceItemData = (ReturnInvoiceItemData) data;

		// This local list shadows the field, which is why the loop reads this.policyResults.
		List<AbstractDocument> policyResults = new ArrayList<AbstractDocument>();
		if (this.policyResults != null) {
			for (DrataNoPolicyResult policyResult : this.policyResults) {
				policyResults.add(policyResult.toData());
			}
		}
		data.setPolicyResults(policyResults);

		// Each id is wrapped in a new holder that carries only that id, and the holder is omitted
		// when the id is null.
		if (pelriVoItemId != null) {
			ReturnItemData delivery = new ReturnItemData();
			delivery.setSecondId(pelriVoItemId);
			returnInvoiceItemData.setDelivery(delivery);
		}

		if (returnReasonId != null) {
			Resource2 discount = new Resource2();
			discount.setOwnerId(returnReasonId);
			returnInvoiceItemData.setDiscount(discount);
		}

		returnInvoiceItemData.setRestocked(isWaste);

		returnInvoiceItemData.setWasteSharePercentage(wasteSharePercentage);

		// The invoice line id goes two levels deep: into an Item, which goes into an
		// AutoCompletePair that is set as the unit.
		if (invoiceItemId != null) {
			AutoCompletePair autoCompletePair = new AutoCompletePair();
			Item appointment = new Item();
			appointment.setSecondId(invoiceItemId);
			autoCompletePair.setItem(appointment);
			returnInvoiceItemData.setUnit(autoCompletePair);
		}

		returnInvoiceItemData.setTaxable(isReplaced);

		List<ReturnInvoiceReplacedItemData> replacedItemDataList = new ArrayList<ReturnInvoiceReplacedItemData>();
		// Lots stay unset when replacedItems is null.
		if (replacedItems != null) {
			for (ReturnInvoiceReplacedItem replacedItem : replacedItems) {
				replacedItemDataList.add(replacedItem.toData());
			}

			returnInvoiceItemData.setLots(replacedItemDataList);
		}

		if (adjustmentValues != null)
			returnInvoiceItemData.setStatus(adjustmentValues.toData());

		// An empty or null clientId leaves the id unset; Long.valueOf throws NumberFormatException
		// if the text is not a whole number.
		if (clientId != null && !clientId.isEmpty())
			data.setId(Long.valueOf(clientId));

		return data;
	}

}
