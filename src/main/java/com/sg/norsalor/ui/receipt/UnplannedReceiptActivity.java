/*
 * Runs the receipt screen for an unplanned call, started either from the tour or with the id of a
 * tour item. onCreate reads the intent extras to load the service order and its segments, then
 * loads data. The receipt comes from inventoryService as the user's receipt not linked to the
 * built assignment, and its status is set to the entry with key "1". If the tour already holds the
 * selected receipt, a confirm dialog is shown; a positive answer saves the receipt under the
 * assignment and finishes the flow. After saving, a tour-started screen returns to TourActivity
 * and any other finishes.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Assignment2;
import app.model2.ExtendedSalesDocument;
import app.model2.NamedEntry;
import app.model2.ServiceOrder;
import app.model2.Ticket;

import helpers.DialogHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.tour.TourActivity;

import java.util.List;

import app.tour.Refreshable;

public class UnplannedReceiptActivity extends ReceiptActivity {
	
	private DialogInterface.OnClickListener createConfirmListener() {
		return this::onConfirmResult;
	}

	/**
	 * Loads the user's service order only once; a failed lookup leaves it null and the next call
	 * tries again.
	 */
	private ServiceOrder loadTourReceipt() {
		if (serviceOrder == null) {
			try {
				serviceOrder = tourService.getServiceOrder(user.getId());
			} catch (BusinessException e) {
			}
		}
		return serviceOrder;
	}

	private void onConfirmResult(DialogInterface dialog, int which) {
		// Any button other than the positive one leaves the receipt unsaved and the screen open.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				Assignment2 assignment = buildAssignment();
				// The assignment is set as the receipt's type before saving, so the stored receipt
				// points to it.
				receipt.setType(assignment);
				inventoryService.saveReceiptUnderActivity(receipt, assignment.getId());
				finishFlow();
			} catch (BusinessException e) {
				DialogHelper.showExceptionDialog(this,
						2131888326, e);
			}
		}
	}

	private void showConfirmDialog() {
		DialogHelper.showOptionalDialog(this,
				R.string.base_confirm_dialog_title,
				R.string.unplanned_customer_used_message,
				R.string.unplanned_customer_delete_message,
				createConfirmListener(), 2131886268, null);
	}

	@Override
	public int getTitleResId() {
		return R.string.label_unplanned_calls;
	}
	
	@Override
	@Nullable
	protected ExtendedSalesDocument getExtendedDocument() {
		return null;
	}

	@Override
	protected void loadSelectedReceipt() {
		try {
			Assignment2 assignment = buildAssignment();
			if (assignment != null) {
				receipt = inventoryService.findUnlinkedReceipt(user.getId(), assignment.getId());
			}
		} catch (BusinessException e) {
		}

		super.loadSelectedReceipt();
	}

	/**
	 * Stops when canProceed fails; when the tour already holds the selected receipt, the confirm
	 * dialog replaces the normal refresh.
	 */
	@Override
	protected void refreshReceipts(Refreshable listener) {
		if (!canProceed()) {
			return;
		}
		setDefaultStatus();
		applyReceipt(receipt);
		if (fromTour && serviceOrder != null) {
			if (tourService.checkTourItem(serviceOrder.getId(),
					getSelectedReceipt().getId())) {
				showConfirmDialog();
				return;
			}
		}
		super.refreshReceipts(listener);
	}
	
	@Override
	protected void processItems(List<Ticket> dataList, ProductExpDateState product, Refreshable listener) {
		// No item check is done here; control passes straight to the product state.
		product.proceed(listener);
	}

	@Override
	protected void setDefaultStatus() {
		NamedEntry status = referenceService.getNamedEntry(
				"RECEIPT_STATUS_TYPE", "1");
		receipt.setStatus(status);
	}

	@Override
	protected void clearDraft() {
	}

	@Override
	protected void onFinishedSaving(boolean sending) {
		super.onFinishedSaving(sending);
		if (fromTour) {
			Intent myIntent = new Intent(this, TourActivity.class);
			// CLEAR_TOP removes the screens above an existing TourActivity instead of stacking a
			// new one.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		} else {
			finish();
		}
	}

	@Override
	protected void onPrepareExit() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_tour_unplanned_receipt, true);
		fromTour = getIntent()
				.getBooleanExtra("IS_FROM_TOUR", false);
		if (fromTour) {
			serviceOrder = loadTourReceipt();
			try {
				if (serviceOrder == null) {
					tourItem = tourService.getTourItem(false, false);
				} else {
					tourItem = serviceOrder.getSegments();
				}
			} catch (BusinessException e) {
			}
		} else {
			// -1 is the default for a missing extra; then no service order is loaded and tourItem
			// is left unchanged.
			long id = getIntent().getLongExtra("TOUR_ITEM_ID", -1);
			if (id != -1)
				try {
					serviceOrder = tourService.getServiceOrderById(id, false, false);
				} catch (BusinessException e) {
				}
			if (serviceOrder != null)
				tourItem = serviceOrder.getSegments();
		}
		loadData();
	}

	@Override
	public String getReceiptType() {
		return "0";
	}
}
