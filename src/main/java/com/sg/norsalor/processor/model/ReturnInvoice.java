/*
 * Models a return invoice and maps it to and from a ReturnInvoiceData on top of the base document
 * conversion. fromData first lets the base class fill the shared fields. It then rebuilds the item
 * lines, the policy results (kept as attachments), the replaced items (kept as payments) and the
 * adjustment data, and copies the permit, user, account, plant, store and flag values out of their
 * holder objects. toData reverses this by wrapping each id in a fresh holder that carries only
 * that id. The three factory methods fix the concrete data, item and policy result classes, and
 * the casts in both conversions depend on them.
 */
package com.sg.norsalor.processor.model;

import app.model2.AdjustmentRecord;
import app.model2.AbstractDocument;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.PelriVoData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Suggestion;

import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoice extends ProductDrataNo {

	private Long accountId;

	private List<SalesAccount> accounts;

	private List<AdjustmentServerPrerequisite> adjustmentData;

	/**
	 * Read from and written to the data object's sent flag.
	 */
	private boolean adjustmentPolicyIsEditable;

	/**
	 * Boxed so that null can mean not set, in which case toData leaves the finished flag
	 * untouched.
	 */
	private Boolean applyAdjustmentCalculation;

	/**
	 * Starts empty so that getItems returns a list even before any fromData call.
	 */
	private List<ReturnInvoiceItem> items = new ArrayList<ReturnInvoiceItem>();

	/**
	 * plantId and storeId have no accessors here; only fromData sets them and only toData reads
	 * them.
	 */
	private Long plantId;

	private List<ReturnInvoiceSalesPolicyResult> policyResults;

	private List<ReturnInvoiceReplacedItem> replacedItems;

	private Long pelriVoId;

	private String salesEmployeeName;

	private Long storeId;

	private Long userId;

	{
		// accounts starts empty, and neither conversion reads or writes it, so it holds only what
		// setAccounts supplies.
		accounts = new ArrayList<SalesAccount>();
	}

	public Long getAccountId() {
		return accountId;
	}

	public List<SalesAccount> getAccounts() {
		return accounts;
	}

	public List<AdjustmentServerPrerequisite> getAdjustmentData() {
		return adjustmentData;
	}

	public Boolean getApplyAdjustmentCalculations() {
		return applyAdjustmentCalculation;
	}

	public List<ReturnInvoiceItem> getItems() {
		return items;
	}

	public List<ReturnInvoiceSalesPolicyResult> getPolicyResults() {
		return policyResults;
	}

	public List<ReturnInvoiceReplacedItem> getReplacedItems() {
		return replacedItems;

	}

	public Long getPelriVoId() {
		return pelriVoId;
	}

	public String getSalesEmployeeName() {
		return salesEmployeeName;
	}

	public Long getUserId() {
		return userId;
	}

	public boolean isAdjustmentPolicyIsEditable() {
		return adjustmentPolicyIsEditable;
	}

	@Override
	public SalesDocument newDrataNoDataObj() {
		return new ReturnInvoiceData();
	}

	@Override
	public ProductDrataNoItem newDrataNoItemObj() {
		return new ReturnInvoiceItem();
	}

	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new ReturnInvoiceSalesPolicyResult();
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public void setAccounts(List<SalesAccount> accounts) {
		this.accounts = accounts;
	}

	public void setAdjustmentData(List<AdjustmentServerPrerequisite> adjustmentData) {
		this.adjustmentData = adjustmentData;
	}

	public void setAdjustmentPolicyIsEditable(boolean adjustmentPolicyIsEditable) {
		this.adjustmentPolicyIsEditable = adjustmentPolicyIsEditable;
	}

	public void setApplyAdjustmentCalculations(Boolean applyAdjustmentCalculation) {
		this.applyAdjustmentCalculation = applyAdjustmentCalculation;
	}

	public void setItems(List<ReturnInvoiceItem> items) {
		this.items = items;
	}

	public void setPolicyResults(List<ReturnInvoiceSalesPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	public void setReplacedItems(List<ReturnInvoiceReplacedItem> replacedItems) {
		this.replacedItems = replacedItems;
	}

	public void setPelriVoId(Long pelriVoId) {
		this.pelriVoId = pelriVoId;
	}

	public void setSalesEmployeeName(String salesEmployeeName) {
		this.salesEmployeeName = salesEmployeeName;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Override
	public void fromData(SalesDocument data) {
		// The base class fills its fields first, and the steps below add only the return-invoice
		// parts.
		super.fromData(data);
		// A fresh list is made on each call, so calling fromData twice does not append duplicate
		// items.
		items = new ArrayList<ReturnInvoiceItem>();
		// getDrataNoItems must not return null here, because the list is iterated without a check.
		for (DrataNoItem itemData : data.getDrataNoItems()) {
			ProductDrataNoItem item = newDrataNoItemObj();
			item.fromData(itemData);
			// The cast holds because newDrataNoItemObj always creates a ReturnInvoiceItem.
			items.add((ReturnInvoiceItem) item);
		}

		// Policy results come from the attachments; null attachments give an empty list, not null.
		policyResults = new ArrayList<ReturnInvoiceSalesPolicyResult>();
		List<AbstractDocument> policyResultList = data.getAttachments();
		if (policyResultList != null) {
			for (AbstractDocument result : policyResultList) {
				DrataNoPolicyResult brobResult = newDrataNoPolicyResultObj();
				brobResult.fromData(result);
				policyResults.add((ReturnInvoiceSalesPolicyResult) brobResult);
			}
		}

		// Throws ClassCastException unless the data object is a ReturnInvoiceData, as
		// newDrataNoDataObj produces.
		ReturnInvoiceData returnInvoiceData = (ReturnInvoiceData) data;

		if (returnInvoiceData.getHeader() != null)
			pelriVoId = returnInvoiceData.getHeader().getSrvPk(); // the permit's server key, as the user's (getSrvPk)

		salesEmployeeName = returnInvoiceData.getRemark();

		// userId becomes null when the data has no user, clearing any earlier value. The header,
		// account, payment and shipment steps differ: they keep the old value when their holder is
		// null.
		userId = returnInvoiceData.getUser() == null ? null : returnInvoiceData.getUser().getSrvPk();

		if (returnInvoiceData.getAccount() != null)
			accountId = returnInvoiceData.getAccount().getSecondaryId();

		if (returnInvoiceData.getPayment() != null)
			plantId = returnInvoiceData.getPayment().getParentId();

		if (returnInvoiceData.getShipment() != null)
			storeId = returnInvoiceData.getShipment().getServerPk();

		// Replaced items are kept in the data's payments list.
		replacedItems = new ArrayList<ReturnInvoiceReplacedItem>();
		List<ReturnInvoiceReplacedItemData> replacedItemDataList = returnInvoiceData.getPayments();
		if (replacedItemDataList != null) {
			for (ReturnInvoiceReplacedItemData replacedItemData : replacedItemDataList) {
				ReturnInvoiceReplacedItem replacedItem = new ReturnInvoiceReplacedItem();
				replacedItem.fromData(replacedItemData);
				replacedItems.add(replacedItem);
			}
		}

		// Only a non-null finished flag overwrites applyAdjustmentCalculation, so a null keeps the
		// value it had.
		if (returnInvoiceData.getFinished() != null)
			applyAdjustmentCalculation = returnInvoiceData.getFinished();

		// Without details adjustmentData keeps its previous value; with details it gets a new list
		// holding one entry per record.
		if (returnInvoiceData.getDetails() != null) {
			List<AdjustmentServerPrerequisite> adjustmentDataList = new ArrayList<AdjustmentServerPrerequisite>();
			for (AdjustmentRecord actionSheet : returnInvoiceData.getDetails()) {
				AdjustmentServerPrerequisite adjustmentServerPrerequisite = new AdjustmentServerPrerequisite();
				adjustmentServerPrerequisite.fromData(actionSheet);
				adjustmentDataList.add(adjustmentServerPrerequisite);
			}
			adjustmentData = adjustmentDataList;
		}

		// The sent flag is copied with no null check, and toData writes it back the same way.
		adjustmentPolicyIsEditable = returnInvoiceData.isSent();

	}

	@Override
	public SalesDocument toData() {
		ReturnInvoiceData data;

		// Relies on the base toData building through newDrataNoDataObj, so the cast to
		// ReturnInvoiceData holds.
		data = (ReturnInvoiceData) super.toData();

		// A null items list is sent as an empty list.
		List<DrataNoItem> drataNoItems = new ArrayList<DrataNoItem>();
		if (items != null)
			for (ProductDrataNoItem item : items) {
				drataNoItems.add(item.toData());
			}
		data.setDrataNoItems(drataNoItems);

		List<AbstractDocument> attachments = new ArrayList<AbstractDocument>();
		if (policyResults != null) {
			for (DrataNoPolicyResult policyResult : policyResults) {
				attachments.add(policyResult.toData());
			}
		}
		data.setAttachments(attachments);

		// The header holder carries only the id and is omitted when pelriVoId is null.
		if (pelriVoId != null) {
			PelriVoData header = new PelriVoData();
			header.setId(pelriVoId);
			data.setHeader(header);
		}

		// An account holder is set even when accountId is null, so the data never lacks an account
		// object.
		Suggestion account = new Suggestion();
		account.setSecondaryId(accountId);
		data.setAccount(account);

		if (userId != null) {
			UserData user = new UserData();
			user.setSrvPk(userId);
			data.setUser(user);
		}

		data.setRemark(salesEmployeeName);

		if (plantId != null) {
			Document4 payment = new Document4();
			payment.setParentId(plantId);
			data.setPayment(payment);
		}

		if (storeId != null) {
			FormSection shipment = new FormSection();
			shipment.setServerPk(storeId);
			data.setShipment(shipment);
		}

		List<ReturnInvoiceReplacedItemData> replacedItemDataList = new ArrayList<ReturnInvoiceReplacedItemData>();
		// Unlike items and attachments, payments are left unset when replacedItems is null rather
		// than set to an empty list.
		if (replacedItems != null) {
			for (ReturnInvoiceReplacedItem replacedItem : replacedItems) {
				replacedItemDataList.add(replacedItem.toData());
			}
			data.setPayments(replacedItemDataList);
		}

		// A null flag leaves finished as the data object already has it.
		if (applyAdjustmentCalculation != null)
			data.setFinished(applyAdjustmentCalculation);

		// When adjustmentData is null, details stays unset.
		if (adjustmentData != null) {
			List<AdjustmentRecord> actionSheetList = new ArrayList<AdjustmentRecord>();
			for (AdjustmentServerPrerequisite adjustmentServerPrerequisite : adjustmentData) {
				actionSheetList.add(adjustmentServerPrerequisite.toData());
			}

			data.setDetails(actionSheetList);
		}

		data.setSent(adjustmentPolicyIsEditable);
		return data;
	}
}
