package com.sg.norsalor.ui.receipt;

import presence.PresenceDurations;
import app.model2.Assignment2;
import app.model2.ExtendedSalesDocument;
import app.model2.NamedEntry;
import app.model2.ServiceOrder;

import app.sales.ServiceLocator;
import app.sync.ActivityType;

import app.ui.helpers.UiHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.tour.TourActivity;

/**
 * A receipt for the customer in CUSTOMER_DATA with no invoice behind it (the customer list's
 * unplanned receipt): its items are the receipt; it hangs under the customer's tour item when the
 * customer is in the current tour.
 */
public class UnplannedReceiptActivity extends ReceiptActivity {

	private boolean sending;

	private DialogInterface.OnClickListener createConfirmListener() {
		return this::onConfirmResult;
	}

	/**
	 * Loads the customer's item in the current tour once and caches it in serviceOrder. A lookup failure leaves it null.
	 */
	private ServiceOrder loadTourReceipt() {
		if (serviceOrder == null) {
			try {
				serviceOrder = ServiceLocator.getTourService().getTourItemByCustomer(customer.getId());
			} catch (BusinessException e) {
			}
		}
		return serviceOrder;
	}

	/** The tour item's receipt activity; null without a tour item. */
	private Assignment2 buildAssignment() {
		if (serviceOrder != null && serviceOrder.getActivities() != null)
			for (Assignment2 activity : serviceOrder.getActivities())
				if (activity.getActivityType() == ActivityType.Receipt)
					return activity;
		return null;
	}

	private void onConfirmResult(DialogInterface dialog, int which) {
		// Only the positive button binds the receipt to the tour item's receipt activity and saves it.
		// Any other button leaves everything unchanged.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Assignment2 assignment = buildAssignment();
			receipt.setPayment(assignment);
			super.saveReceipt(sending);
		}
	}

	private void showConfirmDialog() {
		UiHelper.showOptionalDialog(this,
				R.string.base_confirm_dialog_title,
				R.string.unplanned_customer_used_message,
				R.string.unplanned_customer_delete_message,
				createConfirmListener(), 2131886268, null);
	}

	@Override
	public int getTitleRes() {
		return R.string.label_unplanned_calls;
	}
	
	@Override
	@Nullable
	protected ExtendedSalesDocument createSalesDocument() {
		return null;
	}

	@Override
	protected void saveReceipt(boolean send) {
		sending = send;
		updateReceiptType();
		// From a tour, a customer whose tour item is in the current tour asks for confirmation first.
		// The save is skipped until the user answers.
		if (tourEnabled && serviceOrder != null) {
			if (ServiceLocator.getTourService().hasTourItem(customer.getId())) {
				showConfirmDialog();
				return;
			}
		}
		// A customer with no item in the current tour joins it as an unplanned call; its receipt activity holds the receipt.
		if (tourEnabled && serviceOrder == null) {
			try {
				serviceOrder = ServiceLocator.getTourService().createServiceOrder(customer.getId(),
						lookupService.findAddress("ACTIVITY_TYPE", ActivityType.Receipt.getLookupCode()));
				// the visit begun with the customer off the tour (kept aside) is its new tour item's visit
				PresenceDurations.commitTempDuration(this, serviceOrder.getId(), customer.getId());
				receipt.setPayment(buildAssignment());
			} catch (BusinessException e) {
				UiHelper.showSimpleMessageDialog(this, R.string.error, e.getMessage(this));
				return;
			}
		}
		super.saveReceipt(send);
	}

	@Override
	protected void updateReceiptType() {
		NamedEntry status = lookupService.findAddress(
				"RECEIPT_STATUS_TYPE", "1");
		receipt.setType(status);
	}

	@Override
	protected void bindViews() {
		ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
		// No invoice fixes the currency: the fragment's own choice stands unless one is set.
		if (fragment != null && calculation != null)
			fragment.setInitialItem(calculation);
	}

	@Override
	protected void updateTotals() {
	}

	/** No debt stands behind an unplanned receipt. */
	@Override
	public String getAmountText() {
		return "0";
	}

	@Override
	protected void completeReceipt(boolean needTour) {
		super.completeReceipt(needTour);
		// A flow started from a tour returns to the existing TourActivity. CLEAR_TOP removes the screens stacked above it.
		if (tourEnabled) {
			Intent myIntent = new Intent(this, TourActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_tour_unplanned_receipt, true);
		// tourEnabled (IS_FROM_TOUR) is set by the base before any loading so that later steps can branch on it.
		if (tourEnabled) {
			serviceOrder = loadTourReceipt();
		}
		receiptType = "0";
		initReceipt();
	}
}
