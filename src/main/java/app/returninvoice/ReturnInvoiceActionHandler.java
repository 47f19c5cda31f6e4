/*
 * Drives the cancel and delete actions for a return invoice. Both paths first check vehicle
 * inventory: items that fail produce a warning dialog whose choice of variant comes from the
 * "VehicleInventoryControlType" setting. Cancelling asks for a reason, reloads the document and
 * sends a cancel REST request only for certain sending type and status values. Deleting is refused
 * when a payment or tax entry references the invoice; otherwise it falls through to the base
 * action dialog. performAction sends the delete request for a given entity. The three services are
 * resolved once from ServiceLocator in the constructor and shared by all methods.
 */
package app.returninvoice;

import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.product.expiry.DrataNoActions;
import app.sales.ServiceLocator;
import app.service.ClientService;
import app.service.InventoryService;
import app.service.OrderService;
import app.service.SettingsService;
import app.tour.TourRules;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceActionHandler extends DrataNoActions {

	private InventoryService itemService;
	private OrderService referenceDocService;
	private SettingsService parameterService;

	public ReturnInvoiceActionHandler(SalesDocument document) {
		super(ServiceLocator.getClientService(), document);
		itemService = ServiceLocator.getInventoryService();
		referenceDocService = ServiceLocator.getOrderService();
		parameterService = ServiceLocator.getSettingsService();
	}

	/**
	 * Runs when the user confirms the inventory warning during a cancel, and moves on to asking
	 * for the cancel reason; the dialog and button arguments are not used.
	 */
	private void onChooseCancel(Activity activity, DialogInterface dialog, int which) {
		showReasonDialog(activity);
	}

	/**
	 * Calls the superclass dialog directly rather than this class's override, so the payment,
	 * tax-entry and inventory checks are not run a second time after the user has already
	 * confirmed the inventory warning.
	 */
	private void onChooseDelete(Activity activity, DialogInterface dialog, int which) {
		super.showActionDialog(activity);
	}

	private void cancelWithReason(Activity activity, String reason) {
		try {
			// Reloads the document by id through the client service; the cast assumes the returned
			// object is a ReturnInvoiceData.
			ReturnInvoiceData returnInvoiceData = (ReturnInvoiceData) ((ClientService) salesService).findClientForUpdate(document.getId(), true, true);
			String reqDocType = returnInvoiceData.getSendingType().getType();
			String reqDocStatus = returnInvoiceData.getSendingType().getCode();
			returnInvoiceData.setNote(reason);
			// A request is sent only when the sending type is "SENDING_SALES_DOC_TYPE" and its
			// code is "2" or "7". In every other case the reason is stored only on the reloaded
			// object and the method returns without sending anything.
			if (reqDocType.equals("SENDING_SALES_DOC_TYPE") && (reqDocStatus.equals("2") || reqDocStatus.equals("7"))) {
				sendCancelRequest(activity, returnInvoiceData);
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(activity, R.string.return_invoice_cancel_action_title, e);
		}
	}

	private void showReasonDialog(final Activity activity) {
		// The cast requires the activity to be a FragmentActivity, because the reason dialog is
		// shown through the support fragment manager.
		FragmentActivity fragmentActivity = (FragmentActivity) activity;
		EditTextDialog.newInstance(
			activity.getString(R.string.return_invoice_cancel_action_title),
			activity.getString(R.string.cancel_order_reason_hint),
			reason -> cancelWithReason(activity, reason), null)
			.show(fragmentActivity.getSupportFragmentManager(), null);
	}

	private void showInventoryControlDialog(Context context, String showDialog, List<DrataNoItem> unchecked, DialogInterface.OnClickListener listener) {
		String message = UiHelper.buildCustomerNames(context, unchecked);
		// Value "1" shows confirm and cancel buttons, and confirm runs the given listener. Value
		// "2" only shows the item names, with no way to continue. Any other value shows a fixed
		// error. "0" does not reach this point because the finder returns null when the control
		// type is "0".
		switch (showDialog) {
			default:
				UiHelper.showErrorDialog(context, R.string.system_message, R.string.vehicle_inventory_control_can_not_return);
				break;
			case "1":
				UiHelper.showMessageDialogWithCancel(context, R.string.system_message, message, R.string.confirm, listener, R.string.cancel, null);
				break;
			case "2":
				UiHelper.showSimpleMessageDialog(context, R.string.system_message, message);
				break;
		}
	}

	// Items that fail the vehicle inventory check, or null when none fail or the check is off
	private List<DrataNoItem> findItemsOutsideInventory() throws BusinessException {
		// A setting of "0" turns the vehicle inventory check off entirely.
		String showDialog = parameterService.getSettingString("VehicleInventoryControlType");
		List<DrataNoItem> unchecked = null;
		List<DrataNoItem> drataNoItems = document.getDrataNoItems();

		if (!showDialog.equals("0")) {
			if (!drataNoItems.isEmpty()) {
				for (DrataNoItem item : drataNoItems) {
					// Builds a zero-quantity probe with the item's product, stock type and, for
					// return items, its restocked flag, and checks it against the whole item list.
					// An item is collected when isVehicleMissing returns false for its probe.
					ReturnInvoiceItemData temp = new ReturnInvoiceItemData();
					temp.setProduct(item.getProduct());
					temp.setQuantity(0d);
					temp.setStockType(item.getStockType());
					if (item instanceof ReturnInvoiceItemData) {
						temp.setRestocked(((ReturnInvoiceItemData) item).isRestocked());
					}
					if (!VehicleQuantityFormatter.isVehicleMissing(temp, drataNoItems, false, null, null)) {
						// The list is created only on the first failing item, so callers see null
						// rather than an empty list when nothing needs reporting.
						if (unchecked == null)
							unchecked = new ArrayList<>();
						unchecked.add(item);
					}
				}
			}
		}
		return unchecked;
	}

	private void sendCancelRequest(Activity activity, ReturnInvoiceData returnInvoiceData) {
		// The cancel request carries the document GUID and the reason saved as the note, and asks
		// the controller for progress and confirm dialogs.
		Intent intent = new Intent();
		intent.putExtra("SALES_DOC_GUID", returnInvoiceData.getGuid());
		intent.putExtra("SALES_DOC_CANCEL_REASON", returnInvoiceData.getNote());
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_CANCEL_RETURN_INVOICE", intent, null);
		TourRules.startTourIfNeeded(activity);
	}

	@Override
	public void execute(final Activity activity) {
		try {
			// Cancel flow: warn about failing items first; with no failures, go straight to the
			// reason prompt.
			List<DrataNoItem> unchecked = findItemsOutsideInventory();
			if (unchecked != null) {
				// Re-reads the setting to choose which warning dialog variant to show.
				String showDialog = parameterService.getSettingString("VehicleInventoryControlType");
				showInventoryControlDialog(activity, showDialog, unchecked, (dialog, which) -> onChooseCancel(activity, dialog, which));
			} else {
				showReasonDialog(activity);
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(activity, R.string.return_invoice_cancel_action_title, e);
		}
	}

	@Override
	public void showActionDialog(final Activity activity) {
		ReturnInvoiceData ri = (ReturnInvoiceData) document;
		// A null document skips all checks and goes straight to the base dialog.
		if (ri != null) {
			try {
				// Any payment found for this invoice under "RETURN_INVOICE" blocks deletion.
				Object order = referenceDocService.findPaymentByInvoice(ri.getId(), "RETURN_INVOICE");
				if (order != null) {
					UiHelper.showErrorDialog(activity, R.string.return_invoice, R.string.fi_ri_error_1);
					return;
				}
				Customer2 customer = ri.getCustomer();
				// Looks up tax entries for this customer and invoice id with the filter value "4";
				// any result blocks deletion.
				List<?> taxEntries = itemService.listTaxEntriesInPeriod(
					null,
					null,
					customer.getId(),
					"4",
					null,
					null,
					null,
					null,
					null,
					ri.getId());
				if (!taxEntries.isEmpty()) {
					UiHelper.showErrorDialog(activity, R.string.return_invoice, R.string.fi_ri_error_2);
					return;
				}
				List<DrataNoItem> unchecked = findItemsOutsideInventory();
				if (unchecked != null) {
					String showDialog = parameterService.getSettingString("VehicleInventoryControlType");
					showInventoryControlDialog(activity, showDialog, unchecked, (dialog, which) -> onChooseDelete(activity, dialog, which));
				} else {
					// No failing items, so the normal delete dialog is shown.
					super.showActionDialog(activity);
				}
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(activity, R.string.return_invoice, e);
			}
		} else {
			super.showActionDialog(activity);
		}
	}

	@Override
	protected void performAction(Activity a, BaseEntity entity) {
		// The delete request carries only the entity's GUID, plus the progress and confirm dialog
		// flags.
		Intent intent = new Intent();
		intent.putExtra("SALES_DOC_GUID", entity.getGuid());
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		RestServiceController.getInstance().sendRequest(a, "ACTION_TYPE_DELETE_RETURN_INVOICE_DATA", intent, null);
		TourRules.startTourIfNeeded(a);
	}
}
