/*
 * Builds the action menu for one order assignment inside a tour visit and carries out the chosen
 * entry. getOptions starts from the base options and adds entries based on the assignment's status
 * sort key, whether a Booking exists for the current tour, place and activity status, the linked
 * invoice's released, closed and sending-status values, and permission checks. performAction maps
 * each ActionType to a handler. Each reason handler builds a fresh ReasonEditTask with the
 * matching isPartialDelivery flag. Adding a reason first requires customer survey "3" to be done,
 * and deleting an unexecuted reason first runs a vehicle inventory check.
 */
package app.tellatec.ui;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;
import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;
import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.DrataNoItem;
import app.model2.ServiceOrder;
import app.order3.TellaTecData;
import app.order3.TellaTecItemData;
import app.state.ReadinessChecks;
import app.pricing2.StockAllocator;
import app.product.expiry.CancelInvoiceAction;
import app.sales.ServiceLocator;
import app.sales.action.BaseOptionsProvider;
import app.sales2.DrataNoGateway;
import app.service.CustomerService;
import app.service.StockService;
import app.survey.ui.SurveyDistributionDialogHelper;
import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.tellaTec.TellaTecActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.SalesDocItem;

public class TellaTecActions extends BaseOptionsProvider<TellaTecData> {

	/**
	 * Supply the place and status id for booking lookups and the ids passed to the view screen.
	 */
	private final ServiceOrder tourItem;
	private final Assignment2 tourItemActivity;

	/**
	 * Resolved once per instance, when it is constructed.
	 */
	private final StockService parameterService = ServiceLocator.getStockService();
	private final DrataNoGateway tellaTecService = ServiceLocator.getDrataNoGateway();
	private final CustomerService documentService = ServiceLocator.getCustomerService();

	public TellaTecActions(Activity activity, ServiceOrder tourItem, Assignment2 tourItemActivity) {
		super(activity);
		this.tourItem = tourItem;
		this.tourItemActivity = tourItemActivity;
	}

	/**
	 * Opens the partial-delivery editor at once when survey "3" is already DONE. Otherwise the
	 * editor opens from the survey's onFinish callback, so it only appears after the survey
	 * finishes.
	 */
	private void addPartialDeliveryReason(final TellaTecData assignment) {
		SurveyDialogHelper helper = new SurveyDistributionDialogHelper();
		SurveyDialogHelper.CompletionState customerEvaluationCheckResult = helper
				.getCompletionState(tourItem.getPlace().getId(), "3", true);
		if (customerEvaluationCheckResult == SurveyDialogHelper.CompletionState.DONE) {
			editPartialDeliveryReason(assignment);
		} else {
			helper.openSurvey(activity, tourItem.getPlace(), false, "3", true,
					assignment, new SurveyListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							editPartialDeliveryReason(assignment);
						}

					}, null, customerEvaluationCheckResult);
		}
	}

	/**
	 * Same survey gate as addPartialDeliveryReason, but it opens the unexecuted-reason editor with
	 * isPartialDelivery false.
	 */
	private void addUnexecutedReason(final TellaTecData assignment) {
		SurveyDialogHelper helper = new SurveyDistributionDialogHelper();
		SurveyDialogHelper.CompletionState customerEvaluationCheckResult = helper
				.getCompletionState(tourItem.getPlace().getId(), "3", true);
		if (customerEvaluationCheckResult == SurveyDialogHelper.CompletionState.DONE) {
			editUnexecutedReason(assignment);
		} else {
			helper.openSurvey(activity, tourItem.getPlace(), false, "3", true,
					assignment, new SurveyListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							editUnexecutedReason(assignment);
						}

					}, null, customerEvaluationCheckResult);
		}

	}

	/**
	 * Returns true at once when setting VehicleInventoryControlType is "0". Otherwise it reloads
	 * the assignment's items and merges them per unit id and document record id, using an empty
	 * record part when there is no record.
	 */
	private boolean isInventoryCheckPassed(TellaTecData assignment) throws BusinessException {
		String allowedToOrder = ServiceLocator.getSettingsService().getSettingString("VehicleInventoryControlType");
		if (allowedToOrder.equals("0")) {
			return true;
		}

		final Map<String, TellaTecItemData> map = new HashMap<>();
		for (DrataNoItem item : ((TellaTecData) tellaTecService.findClientForUpdate(assignment.getId(),
				true, true)).getDrataNoItems()) {
			String invoiceRecord = "";
			if (item.getDocumentRecord() != null) {
				invoiceRecord = item.getDocumentRecord().getId() + "";
			}
			// Items that share a key are merged, for example unit 12 with no record gives "12.",
			// and unit 12 with record 40 gives "12.40".
			String key = item.getPackaging().getUnit().getId() + "." + invoiceRecord;

			TellaTecItemData record = map.get(key);
			Double packagingFactor = item.getPackaging().getPackagingFactor();
			Double packagingQuantity = item.getPackaging().getPackagingQuantity();
			// Converts to a common measure by dividing by packaging quantity and multiplying by
			// the factor; for example 6 / 2 * 12 = 36.
			Double quantity = item.getQuantity()/packagingQuantity*packagingFactor;

			if (record == null) {
				item.setQuantity(quantity);
				// The first item for a key becomes the map record itself, with its quantity
				// overwritten, and later items add their converted amounts to it.
				record = (TellaTecItemData) item;
			} else {
				record.setQuantity(record.getQuantity() + quantity);
			}
			map.put(key, record);
		}

		int passed = 0;
		for (Map.Entry<String, TellaTecItemData> e : map.entrySet()) {
			TellaTecItemData t = e.getValue();
			Double packagingFactor = t.getPackaging().getPackagingFactor();
			Double packagingQuantity = t.getPackaging().getPackagingQuantity();
			// Converts the merged total back using the first item's packaging; for example 36 / 12
			// * 2 = 6.
			Double quantity = t.getQuantity()/packagingFactor;
			t.setQuantity(quantity*packagingQuantity);
			List<TellaTecItemData> stockList = new ArrayList<>();
			SalesDocItem stock = StockAllocator.filterBlocked(t, stockList, false, null, null);
			// A null result from filterBlocked counts as passing; any item that returns a value
			// makes the whole check fail.
			if (stock == null) {
				passed++;
			}
		}

		if (passed != map.size()) {
			showInventoryMessage(allowedToOrder, assignment);
			return false;
		}
		return true;
	}

	/**
	 * Skips the inventory check; it is reached directly or from the confirm button of the
	 * inventory dialog.
	 */
	private void deleteUnexecutedReasonUnchecked(final TellaTecData assignment) {
		ReasonEditTask task = new ReasonEditTask(tellaTecService, assignment, tourItem, tourItemActivity, activity, false);
		task.deleteReason();
	}

	private void deleteUnexecutedReason(final TellaTecData assignment) {
		try {
			if (isInventoryCheckPassed(assignment)) {
				deleteUnexecutedReasonUnchecked(assignment);
			}
		} catch (BusinessException e) {
			// A failure is only printed, with no dialog, and no deletion happens.
			e.printStackTrace();
		}
	}

	private void editPartialDeliveryReason(TellaTecData assignment) {
		ReasonEditTask task = new ReasonEditTask(tellaTecService, assignment, tourItem, tourItemActivity,
				activity, true);
		task.showReasonDialog();
	}

	private void editUnexecutedReason(TellaTecData assignment) {
		ReasonEditTask task = new ReasonEditTask(tellaTecService, assignment, tourItem, tourItemActivity,
				activity, false);
		task.showReasonDialog();
	}

	private void deletePartialDeliveryReason(TellaTecData assignment) {
		ReasonEditTask task = new ReasonEditTask(tellaTecService, assignment, tourItem, tourItemActivity,
				activity, true);
		task.deleteReason();
	}

	private NonDefinitiveInvoice findTellaTec(Long tellaTecId) {
		return documentService.findInvoiceByOrderAssignment(tellaTecId, false, false);
	}

	private NonDefinitiveInvoice findTellaTecDoc(Long tellaTecId) {
		return documentService.findInvoiceStatusByOrderAssignment(tellaTecId);
	}

	/**
	 * Walks the fail-action lookups and returns true at the first sort key, "1", "2" or "3", whose
	 * permission check passes. Other keys are ignored, and an empty list gives false.
	 */
	private boolean hasFailActionPermission() {
		// TODO Magic string
		List<NamedEntry> failActions = parameterService.listLookups("ORDER_ASSIGNMENT_FAIL_ACTION_TYPE");
		for (NamedEntry failAction : failActions) {
			switch (failAction.getSortKey()) {
			case "1":
				if (ReadinessChecks.canCancelSaleRequestAssignment()) {
					return true;
				}
				break;
			case "2":
				if (ReadinessChecks.canRedistributeSaleRequestAssignment()) {
					return true;
				}
				break;
			case "3":
				if (ReadinessChecks.canCloseSaleRequestAssignment()) {
					return true;
				}
				break;
			}
		}

		return false;
	}

	private void onUnexecutedDeleteConfirmed(TellaTecData assignment, DialogInterface dialog, int which) {
		deleteUnexecutedReasonUnchecked(assignment);
	}

	/**
	 * Removes every item whose type is in types. It uses the iterator's remove so the list can
	 * change while it is being walked.
	 */
	private void removeActions(List<ActionItem> actions, ActionItem.ActionType... types) {
		for (Iterator<ActionItem> iterator = actions.iterator(); iterator.hasNext(); ) {
			ActionItem next = iterator.next();
			for (ActionItem.ActionType type : types) {
				if (next.getType() == type) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * With setting "1" the user may confirm, and confirming deletes the reason without a second
	 * check. With "2" an information message is shown, and with any other value an error.
	 */
	private void showInventoryMessage(String allowedToOrder, TellaTecData assignment) {
		String msg1 = activity.getString(R.string.Inventory_for_this_product_is_insufficient);
		String msg2 = activity.getString(R.string.Confirm_Unexecution_Despite_of_Insufficient_Inventory_To_Continue);

		switch (allowedToOrder) {
		case "1":
			UiHelper.showMessageDialogWithCancel(
					activity,
					R.string.Inventory_Of_Vehicle,
					msg2,
					R.string.later,
					(dialog, which) -> onUnexecutedDeleteConfirmed(assignment, dialog, which),
					R.string.cancel,
					null
			);
			break;
		case "2":
			UiHelper.showSimpleMessageDialog(activity, R.string.Inventory_Of_Vehicle, msg1);
			break;
		default:
			UiHelper.showErrorDialog(activity, R.string.Inventory_Of_Vehicle, R.string.Inventory_for_this_product_is_insufficient2);
			break;
		}

	}

	/**
	 * Opens the assignment screen in tour mode, passing the tour item, activity, customer place
	 * and assignment ids.
	 */
	private void viewTellaTec(TellaTecData assignment) {
		Intent intent = new Intent(activity, TellaTecActivity.class);
		intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID", tourItemActivity.getId());
		intent.putExtra("CUSTOMER_DATA", tourItem.getPlace());
		intent.putExtra("ORDER_ASSIGNMENT_ID", assignment.getId());
		intent.putExtra("IS_FROM_TOUR", true);
		activity.startActivity(intent);
	}

	/**
	 * A failed booking lookup counts as no booking. An existing booking blocks the cancel with an
	 * error; otherwise the invoice cancel action runs immediately through execute.
	 */
	public void cancelRelatedCondition(TellaTecData assignment) {
		Booking booking;
		try {
			Long userId = settings.getCurrentTourId();
			booking = settings.findTourItem(userId, tourItem.getPlace().getId(), tourItemActivity
					.getStatus().getId(), assignment);
		} catch (BusinessException e) {
			booking = null;
		}

		if (booking != null) {
			UiHelper.showErrorDialog(activity, R.string.cancel_rel_cnd_title, R.string.cancel_rel_cnrd_invoice_select);
			return;
		}

		NonDefinitiveInvoice customer = findTellaTec(assignment.getId());

		CancelInvoiceAction action = new CancelInvoiceAction(customer);
		action.execute(activity);
	}

	/**
	 * Same as the two-argument form with no confirmation callback.
	 */
	public void deleteRelatedCondition(TellaTecData assignment) {
		deleteRelatedCondition(assignment, null);
	}

	/** As above; onConfirmed (null for none) runs once the user confirms the delete. */
	public void deleteRelatedCondition(TellaTecData assignment, Runnable onConfirmed) {
		Booking booking;
		try {
			Long userId = settings.getCurrentTourId();
			booking = settings.findTourItem(userId, tourItem.getPlace().getId(), tourItemActivity
					.getStatus().getId(), assignment);
		} catch (BusinessException e) {
			booking = null;
		}

		if (booking != null) {
			UiHelper.showErrorDialog(activity, R.string.delete_rel_cnd_title, R.string.delete_rel_cnd_invoice);
			return;
		}

		NonDefinitiveInvoice customer = findTellaTec(assignment.getId());

		CancelInvoiceAction action = new CancelInvoiceAction(customer);
		// Set before the dialog is shown so it is in place when the user confirms.
		action.onConfirmed = onConfirmed;
		action.showActionDialog(activity);
	}


	@Override
	public List<ActionItem> getOptions(@NonNull TellaTecData assignment) {
		// Copies the base options so the additions below leave the list returned by super
		// unchanged.
		List<ActionItem> options = new ArrayList<>(super.getOptions(assignment));
		Booking booking = null;

		try {
			// A lookup failure leaves booking null, which the menu treats as having no recorded
			// reason.
			Long userId = settings.getCurrentTourId();
			booking = settings.findTourItem(userId, tourItem.getPlace().getId(),
					tourItemActivity.getStatus().getId(), assignment);
		} catch (BusinessException e) {
		}

		options.add(new ActionItem(ActionType.VIEW_ORDER_ASSIGNMENT, R.string.view_order_assignment_button, R.drawable.ic_guide, R.color.dark_menu_blue));
		String tellaTecStatusType = assignment.getStatus().getCode();
		String failEntryName = assignment.getStatus().getSortKey();
		// Show Add Unexecuted reason in menu option
		if (tellaTecStatusType.equals("ORDER_ASSIGNMENT_STATUS_TYPE")
				&& failEntryName.equals("1")) {
			if (hasFailActionPermission()) {
				options.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON, R.string.add_unexecuted_reason,
						R.drawable.ic_cancel, R.color.colorPrimaryDark));
			}
		}

		NonDefinitiveInvoice makeDef = findTellaTecDoc(assignment.getId());
		if (makeDef != null) {


			// A null released or closed flag counts as false.
			boolean makeDefRelease = (makeDef.getReleased() != null && makeDef.getReleased()) ? true
					: false;
			boolean makeDefClose = (makeDef.getClosed() != null && makeDef.getClosed()) ? true
					: false;
			if (tellaTecStatusType.equals("ORDER_ASSIGNMENT_STATUS_TYPE")) {
				// Keys "2" and "5" allow both delete and cancel, while every other key allows only
				// delete. Both require the invoice to be neither released nor closed.
				if (failEntryName.equals("2")
						|| failEntryName.equals("5")) {
					if (!makeDefRelease && !makeDefClose) {
						if (ReadinessChecks.canDelete()) {
							options.add(new ActionItem(ActionType.DELETE_RELATED_CNDI,
									R.string.delete_rel_cnd, R.drawable.ic_delete, R.color.colorPrimary));
						}

						if (ReadinessChecks.canRevoke()) {
							options.add(new ActionItem(ActionType.CANCEL_RELATED_CNDI,
									R.string.cancel_rel_cnd, R.drawable.ic_trash, R.color.red));
						}
					}
				} else {
					if (!makeDefRelease && !makeDefClose) {
						if (ReadinessChecks.canDelete()) {
							options.add(new ActionItem(ActionType.DELETE_RELATED_CNDI,
									R.string.delete_rel_cnd, R.drawable.ic_delete, R.color.colorPrimary));
						}
					}

				}
			}


		}


		// With a booking, status key "3" gives the unexecuted-reason entries and drops DETAIL, and
		// every other key gives the partial-delivery entries. Edit is withheld when the booking's
		// final phase key is "2" or "5", but delete is always added.
		if (booking != null) {
			if (failEntryName.equals("3")) {
				String finalPhase = booking.getFinalPhase().getSortKey();
				if (!finalPhase.equals("2")
						&& !finalPhase.equals("5")) {
					if (hasFailActionPermission()) {
						options.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON,
								R.string.edit_unexecuted_reason_button, R.drawable.ic_edit, R.color.colorAccent));
					}
				}
				options.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
						R.string.delete_unexecuted_reason, R.drawable.ic_delete_unexecuted_reason, R.color.colorPrimary));
				removeOption(options, ActionType.DETAIL);
			} else {
				String finalPhase = booking.getFinalPhase().getSortKey();
				if (!finalPhase.equals("2")
						&& !finalPhase.equals("5")) {
					options.add(new ActionItem(ActionType.EDIT_PARTIAL_DELIVERY_REASON,
							R.string.edit_partial_delivery_reason_button, R.drawable.ic_edit_partial_delivery_reason, R.color.colorAccentDark));
				}
				options.add(new ActionItem(ActionType.DELETE_PARTIAL_DELIVERY_REASON,
						R.string.delete_partial_delivery_reason, R.drawable.ic_delete_partial_delivery_reason, R.color.colorPrimary));
			}
		} else {
			// Without a booking, a partial-delivery reason can be added only at keys "5" or "6"
			// with permission.
			if ((failEntryName.equals("5") ||
					failEntryName.equals("6"))
					&& ReadinessChecks.canAddPartialDeliveryReason()) {
				options.add(new ActionItem(ActionType.ADD_PARTIAL_DELIVERY_REASON,
						R.string.add_partial_delivery_reason, R.drawable.ic_add_partial_delivery_reason, R.color.colorPrimaryDark));
			}
		}

		if (makeDef != null) {
			String statusType = makeDef.getStatus().getCode();
			String statusSortKey = makeDef.getStatus().getSortKey();

			// TODO Magic strings
			if (statusType.equals("SENDING_SALES_DOC_TYPE")) {

				// Sending keys "3", "5" and "7" strip the related-condition and unexecuted-reason
				// entries and add the detail entry. Key "5" then re-adds delete and key "7"
				// re-adds cancel, each behind its permission check. Partial-delivery entries are
				// kept, and other keys leave the list unchanged.
				switch (statusSortKey) {
				case "3":
					removeActions(options,
							ActionType.DELETE_RELATED_CNDI,
							ActionType.CANCEL_RELATED_CNDI,
							ActionType.ADD_UNEXECUTED_REASON,
							ActionType.EDIT_UNEXECUTED_REASON,
							ActionType.DELETE_UNEXECUTED_REASON);
					addDetailOption(options);
					break;
				case "5":
					removeActions(options, ActionType.DELETE_RELATED_CNDI, ActionType.CANCEL_RELATED_CNDI,
							ActionType.ADD_UNEXECUTED_REASON,
							ActionType.EDIT_UNEXECUTED_REASON,
							ActionType.DELETE_UNEXECUTED_REASON);
					addDetailOption(options);


					if (ReadinessChecks.canDelete()) {
						options.add(new ActionItem(ActionType.DELETE_RELATED_CNDI,
								R.string.delete_rel_cnd, R.drawable.ic_delete, R.color.colorPrimary));
					}

					break;
				case "7":
					removeActions(options, ActionType.DELETE_RELATED_CNDI, ActionType.CANCEL_RELATED_CNDI, ActionType.ADD_UNEXECUTED_REASON,
							ActionType.EDIT_UNEXECUTED_REASON, ActionType.DELETE_UNEXECUTED_REASON);
					addDetailOption(options);

					if (ReadinessChecks.canRevoke()) {
						options.add(new ActionItem(ActionType.CANCEL_RELATED_CNDI,
								R.string.cancel_rel_cnd, R.drawable.ic_trash, R.color.red));
					}
					break;
				}
			}
		}

		return options;
	}

	@Override
	public void performAction(ActionType action, TellaTecData assignment) {
		switch (action) {
		case VIEW_ORDER_ASSIGNMENT:
			viewTellaTec(assignment);
			break;
		case ADD_UNEXECUTED_REASON:
			// Customers with state 5 need AppUtils.checkAndShowError to return true before a
			// reason can be added.
			if (assignment.getCustomer().getState().longValue() == 5L) {
				if (!AppUtils.checkAndShowError(activity)) {
					return;
				}
			}
			addUnexecutedReason(assignment);
			break;
		case EDIT_UNEXECUTED_REASON:
			editUnexecutedReason(assignment);
			break;
		case DELETE_UNEXECUTED_REASON:
			deleteUnexecutedReason(assignment);
			break;
		case ADD_PARTIAL_DELIVERY_REASON:
			addPartialDeliveryReason(assignment);
			break;
		case EDIT_PARTIAL_DELIVERY_REASON:
			editPartialDeliveryReason(assignment);
			break;
		case DELETE_PARTIAL_DELIVERY_REASON:
			deletePartialDeliveryReason(assignment);
			break;
		case DELETE_RELATED_CNDI:
			deleteRelatedCondition(assignment);
			break;
		case CANCEL_RELATED_CNDI:
			cancelRelatedCondition(assignment);
			break;
		default:
			// Any action type not listed above, including any base option, ends here with an
			// exception.
			throw new UnsupportedOperationException();
		}
	}

}
