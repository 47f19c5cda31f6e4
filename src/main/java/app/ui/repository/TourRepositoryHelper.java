/*
 * Handles the repository side of a tour screen for a TourFragment. It sends the cancel request,
 * processes the delivery and cancel results that reach onActivityResult, and colours two status
 * tabs from the latest agreement's status code. onActivityResult routes EXTRA_RESULT_CODE 1 to
 * cancel handling and 2 to delivery handling, then always refreshes the fragment's buttons and
 * tour view. Both handlers read a VehicleRepositoryKey from the callback intent and use its
 * sequence to decide whether to rewrite every assignment of the tour's latest agreement.
 */
package app.ui.repository;

import app.model2.Agreement;
import app.model2.NamedEntry;
import app.model2.OrderDocument;

import app.ui.helpers.UiHelper;

import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.StockService;

import app.vehiclerepository.VehicleRepositoryKey;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.tour.TourFragment;
import com.sg.norsalor.ui.vehiclerepository.VehicleRepositoryDeliveryActivity;

import java.util.List;

public class TourRepositoryHelper {

	private Activity activity;
	private DocumentService2 session;
	private InventoryService2 repositoryManager;
	private InventoryService2 deliveryService = ServiceLocator.getInventoryService2();
	private StockService statusLookup = ServiceLocator.getStockService();
	private ReceiptRepository distributionLines = ServiceLocator.getReceiptRepository();
	private TourFragment fragment;

	/**
	 * The activity is taken from the fragment once, here, so the fragment must be attached when
	 * this helper is built.
	 */
	public TourRepositoryHelper(TourFragment fragment) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.repositoryManager = ServiceLocator.getInventoryService2();
		this.session = ServiceLocator.getDocumentService();
	}

	private void showError(String message) {
		UiHelper.showSimpleMessageDialog(activity, R.string.error_dialog_title,
				message);
	}

	/**
	 * Sends the cancel action with both progress and confirmation dialogs requested and no
	 * callback object.
	 */
	private void sendCancelRequest() {
		Intent requestIntent = new Intent();
		requestIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
		requestIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
		RestServiceController.getInstance().sendRequest(activity,
				"ACTION_TYPE_CANCEL_VEHICLE_REPOSITORY_DELIVERY",
				requestIntent, null);
	}

	/**
	 * Applies the given status to every receipt of the tour's last agreement; with no agreement
	 * nothing changes, and a failure stops the loop and reaches the caller, leaving earlier
	 * receipts updated.
	 */
	private void deliverAllLines(NamedEntry status) throws BusinessException {
		Long courseId = session.getCurrentTourId();
		Agreement agreement = repositoryManager.getLatestAgreement(courseId);
		if (agreement != null) {
			List<OrderDocument> list = distributionLines.listAssignmentsByTourAndDelivery(
					courseId, agreement.getId(), false);
			for (OrderDocument deliveryLine : list) {
				distributionLines.updateAssignmentStatusAndDelivery(deliveryLine.getId(),
						agreement.getId(), status, null);
			}
		}
	}

	/**
	 * With a callback intent, sequence 1 sets every assignment to distribution status 7, then sets
	 * the agreement to sending status 4, then shows the key's code. If the assignment update
	 * throws, the agreement keeps its status. Any other sequence only shows the code. Without a
	 * callback, a non-empty exception message is shown with its details.
	 */
	private void handleDeliveryResult(Intent intent) {
		Intent callbackIntent = intent
				.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
		if (callbackIntent != null) {
			// The key extra is dereferenced without a check, so a callback intent must carry it.
			VehicleRepositoryKey key = (VehicleRepositoryKey) callbackIntent
					.getSerializableExtra("VEHICLE_REPOSITORY_DELIVERY");
			Long repositoryId = key.getPrimaryId();
			try {
				if (key.getSequence() == 1) {
					deliverAllLines(statusLookup
							.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "7"));
					repositoryManager.updateAgreementStatus(repositoryId,
							"SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE", "4");
					showError(key.getCode());
				} else {
					showError(key.getCode());
				}
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(activity, R.string.error_dialog_title, e);
			}
		} else {
			String exceptionMessage = intent
					.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
			if (exceptionMessage != null
					&& !exceptionMessage.equalsIgnoreCase("")) {
				String detailedExceptionMsg = intent
						.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
				UiHelper.showDetailedDialog(activity, R.string.failure_dialog_title,
						exceptionMessage, detailedExceptionMsg);
			}
		}
	}

	/**
	 * Sequence 0 or 2 sets the assignments to status 3 before deleting the latest agreement; this
	 * order matters because deliverAllLines finds the assignments through that agreement. Sequence
	 * 1 shows the key's code. Other sequences, and a missing callback, show nothing.
	 */
	private void handleCancelResult(Intent intent) {
		Intent callbackIntent = intent
				.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
		if (callbackIntent != null) {
			VehicleRepositoryKey key = (VehicleRepositoryKey) callbackIntent
					.getSerializableExtra("VEHICLE_REPOSITORY_DELIVERY");
			key.getPrimaryId();
			try {
				switch (key.getSequence()) {
				case 0:
				case 2:
					deliverAllLines(statusLookup.findAddress(
							"DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "3"));
					deliveryService.deleteLatestAgreement(session.getCurrentTourId());
					showSuccessMessage();
					break;
				case 1:
					showError(key.getCode());
					break;
				}
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(activity, R.string.error_dialog_title, e);
			}
		}
	}

	/**
	 * Restores the theme's selectableItemBackground; the TypedArray is recycled after reading, as
	 * the framework requires for styled attribute arrays.
	 */
	private void setDrawableBackground(View view) {
        int[] attrs = new int[] {R.attr.selectableItemBackground};
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = typedArray.getDrawable(0);
        typedArray.recycle();
        view.setBackgroundDrawable(drawableFromTheme);
    }

	private void setGreenBackground(View view) {
		view.setBackgroundResource(R.drawable.normal_tab);
	}

	private void setRedBackground(View view) {
		view.setBackgroundResource(R.drawable.offline_tab);
	}

	/**
	 * The activity must be a BaseActivity, because its content root view anchors the snackbar.
	 */
	protected void showSuccessMessage() {
		UiHelper.showSnackbarLong(activity, ((BaseActivity)activity).getContentRootView(),
				 activity.getString(R.string.vehicle_repository_cancel_success_message));
	}

	public void onActivityResult(Intent intent) {
		// A missing extra defaults to 2, so such a result is handled as a delivery result.
		int operationCode = intent.getIntExtra(
				"EXTRA_RESULT_CODE", 2);
		try {
			// 1: result of a cancel request, 2: result of a delivery request
			if (operationCode == 1) {
				handleCancelResult(intent);
			} else if (operationCode == 2) {
				handleDeliveryResult(intent);
			}
		} finally {
			fragment.updateButtons();
			fragment.refreshTourView();
		}
	}

	public void onCancelRequested(Long reason) throws BusinessException {
		sendCancelRequest();
	}

	public void openRepositoryScreen(View view) {
		Intent intent = new Intent(activity,
				VehicleRepositoryDeliveryActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Status 2 shows only the left tab in red and 3 shows it in green. Status 5 shows only the
	 * right tab in red, 4 shows it in green, and 1 shows it with the theme background. Any other
	 * code leaves both tabs unchanged, and a null status throws.
	 */
	public void updateStatusViews(String status, View leftTab, View rightTab) {
		if (status.equals("2")) {
			leftTab.setVisibility(View.VISIBLE);
			rightTab.setVisibility(View.GONE);
			setRedBackground(leftTab);
		} else if (status.equals("5")) {
			leftTab.setVisibility(View.GONE);
			rightTab.setVisibility(View.VISIBLE);
			setRedBackground(rightTab);
		} else if (status.equals("4")) {
			leftTab.setVisibility(View.GONE);
			rightTab.setVisibility(View.VISIBLE);
			setGreenBackground(rightTab);
		} else if (status.equals("1")) {
			leftTab.setVisibility(View.GONE);
			rightTab.setVisibility(View.VISIBLE);
			setDrawableBackground(rightTab);
		} else if (status.equals("3")) {
			leftTab.setVisibility(View.VISIBLE);
			rightTab.setVisibility(View.GONE);
			setGreenBackground(leftTab);
		}
	}

	/**
	 * Leaves the tabs untouched when the tour has no agreement; a lookup failure is shown in a
	 * dialog rather than thrown.
	 */
	public void refreshStatusButtons(Button leftTab, Button rightTab) {
		try {
			Agreement lastAgreement = repositoryManager.getLatestAgreement(session.getCurrentTourId());
			if (lastAgreement != null) {
				String status = lastAgreement.getAddress().getCode();
				updateStatusViews(status, leftTab, rightTab);
			}
		} catch (BusinessException e) {
			// dialog title string resource
			UiHelper.showExceptionDialog(activity, 2131886888, e);
		}
	}
}
