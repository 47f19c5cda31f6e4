/*
 * Static helpers for return-invoice screens and builders. Some flatten or match items:
 * collectItems gathers sub-items, and findMatchingItem finds an item by product id. Several checks
 * answer yes or no: whether an invoice is allowed, by its PelriVo status or else by the user's
 * tour assignment; whether linked order or inventory records exist; and whether a return may be
 * removed under the current tour. The last pair applies the "DEFAULT_RETURNED_ITEM_TYPE" user
 * setting, either to an item's adjusted flag or to an editing form's checkbox and price field.
 */
package com.sg.norsalor.ui.salesdoceditor.ri;

import app.model2.Assignment2;
import app.model2.Document3;
import app.model2.PelriVoData;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.service.DocumentService2;

import app.state.ReadinessChecks;

import app.sales.ServiceLocator;

import app.util.SessionManager;

import android.widget.CheckBox;
import android.widget.EditText;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceItemHelper {
	/**
	 * A null list gives an empty result. Each element must be a ReturnInvoiceItemData and each
	 * sub-item a DrataNoItem, or a cast fails.
	 */
	public static List<DrataNoItem> collectItems(List<? extends SalesDocItem> items) {
		List<DrataNoItem> stockCollection = new ArrayList<>();
		if (items != null) {
			for (SalesDocItem item : items) {
				ReturnInvoiceItemData returnInvoiceItemData = (ReturnInvoiceItemData) item;
				if (returnInvoiceItemData.getSubItems()
						!= null) {
					for (Object subItem : returnInvoiceItemData
							.getSubItems()) stockCollection.add((DrataNoItem) subItem);
				}
			}
		}
		return stockCollection;
	}

	/**
	 * Compares product ids and keeps scanning after a hit, so the last match in the list wins;
	 * null means no match.
	 */
	public static SalesDocItem findMatchingItem(
			SalesDocItem item,
			List<? extends SalesDocItem> stockCollection
	) {
		SalesDocItem targetDrataNoItem = null;
		for (SalesDocItem drataNoItem : stockCollection) {
			if (item.getProductUnit().getProduct().getId().equals(
					drataNoItem.getProductUnit().getProduct().getId())) {
				targetDrataNoItem = drataNoItem;
			}
		}
		return targetDrataNoItem;
	}

	/**
	 * Checks whether the return invoice is allowed for the given user.
	 *
	 * @return true if it is allowed, else false.
	 */
	public static boolean isReturnInvoiceEligible(ReturnInvoiceData returnInvoiceData, Long activeUserId) {

		PelriVoData pelriVo = returnInvoiceData.getPelriVo();
		if (pelriVo != null) {
			// Status code "2" allows the invoice, and any other code refuses it.
			if (pelriVo.getStatus().getCode().equals("2")) {
				return true;
			} else {
				return false;
			}
		} else {
			// Without PelriVo data, the invoice is allowed only if the user has an assignment
			// whose tour id still exists; a missing assignment or a lookup error gives false.
			DocumentService2 docService = ServiceLocator.getDocumentService();
			try {
				Assignment2 assignment = docService.findAssignment(activeUserId);
				if (assignment != null) {
					Long userGroupId = assignment.getTourItem().getTour().getId();
					return ServiceLocator.getTourService().exists(userGroupId);
				}
			} catch (BusinessException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Returns true if an order record with the RETURN_INVOICE code exists for the sales document.
	 */
	public static boolean hasReturnInvoiceRecord(SalesDocument drataNo) {
		Document3 returnInvoice = null;
		try {
			// A lookup error is treated the same as no record.
			returnInvoice = ServiceLocator.getOrderService().findPaymentByInvoice(drataNo.getId(), "RETURN_INVOICE");
		} catch (BusinessException busEx) {}
		return returnInvoice != null;
	}

	/**
	 * Returns true if inventory has a record with RETURN_INVOICE code
	 */
	public static boolean hasReturnInvoiceLink(SalesDocument drataNo) {
		try {
			return ServiceLocator.getInventoryService().hasInvoiceReceipt(
					drataNo.getId(),
					"RETURN_INVOICE"
			);
		} catch (BusinessException e) {
			// A lookup error counts as no receipt.
			return false;
		}
	}

	/**
	 * True only when the assignment's tour is the current tour and that tour's status code is "0".
	 * Without an assignment, the id stays -1, so the check passes only if the current tour id is
	 * also -1; a null current tour id always gives false.
	 */
	public static boolean isRemovable(Long returnId) {
		DocumentService2 docService = ServiceLocator.getDocumentService();
		Assignment2 assignment = null;
		Long userGroupId = (long) -1;
		boolean validAssignmentStatus = false;
		try {
			assignment = docService.findAssignment(returnId);
		} catch (BusinessException e) {
			e.printStackTrace();
		}
		if (assignment != null) {
			validAssignmentStatus = !assignment.getTourItem().getTour().getStatus().getCode().equals("0");
			userGroupId = assignment.getTourItem().getTour().getId();
		}
		Long activeUserId = docService
				.getCurrentTourId();

		return !(!userGroupId
				.equals(activeUserId) || validAssignmentStatus);
	}

	/**
	 * Changes adjustment state of a return invoice item regarding to the value of {@code DEFAULT_RETURNED_ITEM_TYPE}
	 * settings option and feature readiness
	 * @param returnInvoiceItem ReturnInvoiceItem
	 */
	static void applyDefaultItemType(ReturnInvoiceItemData returnInvoiceItem) {

		// With both return kinds enabled, an absent setting clears adjusted and "2" sets it; any
		// other value leaves it unchanged. Otherwise the single enabled kind decides, and with
		// neither kind enabled nothing changes.
		if (ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()) {
			Long value = ServiceLocator.getSettingsService().findSettingId(
					"DEFAULT_RETURNED_ITEM_TYPE",
					SessionManager.getInstance().getCurrentUserId());
			String adjustOption = value != null ? String.valueOf(
					value) : null;
			if(adjustOption == null) {
				returnInvoiceItem.setAdjusted(false);
			} else if(adjustOption.equals("2")) {
				returnInvoiceItem.setAdjusted(true);
			}
		} else {
			if(ReadinessChecks.canRegisterGoodReturnProduct())
				returnInvoiceItem.setAdjusted(false);
			if(ReadinessChecks.canRegisterWasteReturnProduct())
				returnInvoiceItem.setAdjusted(true);
		}
	}

	/**
	 * Toggles editing fragment adjustment option regarding to the value of DEFAULT_RETURNED_ITEM_TYPE option
	 * @param checkBoxAdjustItem Checkbox
	 * @param editTextReturnedProductPrice EditText
	 */
	public static void applyDefaultReturnType(CheckBox checkBoxAdjustItem,
											  EditText editTextReturnedProductPrice) {
		Long value = ServiceLocator.getSettingsService().findSettingId(
				"DEFAULT_RETURNED_ITEM_TYPE",
				SessionManager.getInstance().getCurrentUserId());
		String adjustOption = value != null ? String.valueOf(
				value) : null;
		// An absent setting leaves both widgets alone. "1" unchecks the box and clears the price,
		// and "2" checks it and sets the price to "0"; other values change nothing.
		if(adjustOption != null) {
			if(adjustOption.equals("1")) {
				checkBoxAdjustItem.setChecked(false);
				editTextReturnedProductPrice.setText("");
			} else if(adjustOption.equals("2")) {
				checkBoxAdjustItem.setChecked(true);
				editTextReturnedProductPrice.setText("0");
			}
		}
	}
}
