/*
 * Builds the list of actions offered for one invoice row of a customer account screen and carries
 * out whichever action the user picks. buildReceiptActions stores the invoice and receipt lists it
 * is given, then chooses actions from the invoice phase, its matched receipt, the collected total,
 * the read-only flag, readiness checks and user roles. performAction dispatches the chosen
 * ActionType to private handlers that validate state, show dialogs, start the receipt screen or
 * send REST requests, all indexing the shared invoices and receipts lists by row position. Those
 * lists must therefore be set (buildReceiptActions or setInvoices) before performAction runs for a
 * position. customerAccount and selectedAccount are loaded lazily by ensureCustomerAccount and
 * cleared by releaseAccountLock, and COPY_ITEMS completes later through onInvoiceUpdated.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.ProcessRecord;
import app.model2.ServiceOrder;

import app.util.UserRoles;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.tour.TourRules;

import app.association.ui.InvoiceActionsDelegate;
import app.association.ui.ReturnActionHelper;
import app.association.ui.HotSalesInvoiceLauncher;
import app.association.ui.OrderLauncher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;

import app.documents.ui.SurveyDialogHelper;

import app.documents.ui.SurveyListener;

import app.survey.HotSaleSurveyHandler;

import app.garlato.orderdialog.CSOrderDialogs;

import app.invoice.ui.InvoiceChangeListener;

import app.list.PaymentStatusUpdater;

import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.StockService;

import app.receipt.ReceiptCalculator;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import presence.PresenceDurations;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerAccountReceiptActions implements InvoiceChangeListener {

	/**
	 * Customer of the account; used for status checks, surveys, the receipt screen extras and the
	 * activity lookup in ensureCustomerAccount.
	 */
	private Customer2 customer;
	/**
	 * Rows of the list, indexed by every position argument in this class; replaced on each
	 * buildReceiptActions call or through setInvoices.
	 */
	private List<Order4> invoices;
	/**
	 * Taken from selectedAccount.getGrade() in ensureCustomerAccount; supplies the place id for
	 * tour booking lookups and the segments scanned by cancelReceipt. Set back to null by
	 * releaseAccountLock.
	 */
	private ServiceOrder customerAccount;
	/**
	 * Assignment found by ensureCustomerAccount for the customer and the activity type from
	 * getActivityType; its status id is part of the booking lookups.
	 */
	private Assignment2 selectedAccount;
	/**
	 * List adapter used both for lookups (registered invoice, collection item, collection total,
	 * receipt by item id) and for reloading after a receipt is cancelled.
	 */
	private ReceiptListAdapter invoiceManager;
	private BaseActivity activity;
	/**
	 * Chooses between the two action sets in buildReceiptActions: return and copy actions when
	 * true, receipt editing actions when false. EDIT_INVOICE is only offered when false.
	 */
	private boolean readOnly;
	/**
	 * Row last sent through EDIT_INVOICE; package-visible.
	 */
	int editPosition = 0;
	/**
	 * Receipts passed to the latest buildReceiptActions call; findReceipt searches it by document
	 * id, and replaceReceipt and removeReceiptFromList change it in place.
	 */
	private List<ProcessRecord> receipts;
	private DocumentService2 documentService;
	private InventoryService inventoryService;
	private StockService stockService;

	private ReturnActionHelper returnInvoiceHelper;
	private HotSalesInvoiceLauncher hotCopyHelper;
	private OrderLauncher orderCopyHelper;

	/**
	 * Row remembered by COPY_TO_HOT and COPY_ITEMS; onInvoiceUpdated reads whichever of the two
	 * set it last.
	 */
	private int selectedPosition;

	/**
	 * Services come from ServiceLocator rather than the caller. The activity is cast to
	 * BaseActivity, so passing any other Activity throws ClassCastException here; the three launch
	 * helpers receive the uncast activity.
	 */
	public CustomerAccountReceiptActions(Activity activity, Customer2 customer, ServiceOrder customerAccount,
			Assignment2 selectedAccount, ReceiptListAdapter invoiceManager, boolean readOnly) {

		documentService = ServiceLocator.getDocumentService2();
		inventoryService = ServiceLocator.getInventoryService();
		stockService = ServiceLocator.getStockService();

		this.activity = (BaseActivity) activity;
		this.customer = customer;
		this.customerAccount = customerAccount;
		this.selectedAccount = selectedAccount;
		this.invoiceManager = invoiceManager;
		this.readOnly = readOnly;
		returnInvoiceHelper = new ReturnActionHelper(activity);
		hotCopyHelper = new HotSalesInvoiceLauncher(activity);
		orderCopyHelper = new OrderLauncher(activity);
	}

	/**
	 * Runs as the visit callback from registerReceipt, opening the receipt screen only after
	 * PresenceDurations has started the visit.
	 */
	private void openReceiptCallback(int position, Order4 selectedInvoice) {
		openLatestInvoiceReceipt(position, selectedInvoice);
	}

	/**
	 * Copies the invoice at position into a hot sale. If the hot sale survey (type "2") is already
	 * DONE for the account customer the copy runs at once; otherwise the survey opens and the copy
	 * runs from onFinish. The invoice is read from invoices when the callback fires, so the list
	 * must still hold that row then.
	 */
	private void copyInvoiceToHot(final int position, Customer2 customer) {

		if (!AppUtils.checkStatus(activity, customer, null))
			return;

		HotSaleSurveyHandler hotSaleSurveyHandler = new HotSaleSurveyHandler();

		SurveyDialogHelper.CompletionState completionState = hotSaleSurveyHandler
				.getCompletionState(CustomerAccountReceiptActions.this.customer.getId(), "2", false);

		if (completionState == SurveyDialogHelper.CompletionState.DONE) {
			hotCopyHelper.copyInvoice(invoices.get(position));
		} else {
			hotSaleSurveyHandler.openSurvey(activity, CustomerAccountReceiptActions.this.customer, Boolean.TRUE,
					"2", false, null, new SurveyListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							hotCopyHelper.copyInvoice(invoices.get(position));

						}
					}, null, completionState);
		}

	}

	/**
	 * Same flow as copyInvoiceToHot with the order survey (type "1"), but onStart already calls
	 * orderInvoice with true and onFinish calls it again with false. When the survey is DONE only
	 * the false call is made.
	 */
	private void copyInvoiceToOrder(final int position, Customer2 customer) {

		if (!AppUtils.checkStatus(activity, customer, null))
			return;

		final CSOrderDialogs csOrderDialogs = new CSOrderDialogs();

		SurveyDialogHelper.CompletionState completionState = csOrderDialogs
				.getCompletionState(CustomerAccountReceiptActions.this.customer.getId(), "1", false);

		if (completionState == SurveyDialogHelper.CompletionState.DONE) {
			orderCopyHelper.orderInvoice(invoices.get(position), false);
		} else {
			csOrderDialogs.openSurvey(activity, CustomerAccountReceiptActions.this.customer,
					Boolean.TRUE, "1", false, null, new SurveyListener() {

						@Override
						public void onStart() {
							orderCopyHelper.orderInvoice(
									invoices.get(position), true);
						}

						@Override
						public void onFinish() {
							orderCopyHelper.orderInvoice(
									invoices.get(position), false);

						}
					}, null, completionState);
		}

	}

	/**
	 * Variant of copyInvoiceToOrder that orders the row's items for another customer, the one
	 * picked in the customer list dialog. checkStatus and the copy use that chosen customer, while
	 * the survey state is still read for this account's own customer field.
	 */
	private void copyItemsToOrderFor(final Customer2 customer, final int position) {
		if (!AppUtils.checkStatus(activity, customer, null))
			return;

		final CSOrderDialogs csOrderDialogs = new CSOrderDialogs();

		SurveyDialogHelper.CompletionState completionState = csOrderDialogs
				.getCompletionState(CustomerAccountReceiptActions.this.customer.getId(), "1", false);

		if (completionState == SurveyDialogHelper.CompletionState.DONE) {
			orderCopyHelper.orderInvoiceWithCustomer(
					invoices.get(position), false, customer);
		} else {
			csOrderDialogs.openSurvey(activity, CustomerAccountReceiptActions.this.customer,
					Boolean.TRUE, "1", false, null, new SurveyListener() {

						@Override
						public void onStart() {
							orderCopyHelper
									.orderInvoiceWithCustomer(
											invoices.get(
													position), true, customer);
						}

						@Override
						public void onFinish() {
							orderCopyHelper
									.orderInvoiceWithCustomer(
											invoices.get(
													position), false, customer);

						}
					}, null, completionState);
		}
	}

	/**
	 * A return is only requested for an invoice with a workflow; without one an error dialog is
	 * shown and nothing is sent.
	 */
	private void returnInvoice(int position, Customer2 customer) {

		if (!AppUtils.checkStatus(activity, customer, null))
			return;

		if (invoices.get(position).getWorkflow() != null) {
			returnInvoiceHelper.requestReturnInvoice(invoices.get(position));
		} else {
			UiHelper.showErrorDialog(activity, R.string.settlement_return_invoice_error_message,
					R.string.base_information_error_title);
		}
	}

	/**
	 * Same workflow check as returnInvoice, but requests a return permit through the same helper.
	 */
	private void pelriVo(int position, Customer2 customer) {

		if (!AppUtils.checkStatus(activity, customer, null))
			return;

		if (invoices.get(position).getWorkflow() != null) {
			returnInvoiceHelper.requestPelriVo(invoices.get(position));
		} else {
			UiHelper.showErrorDialog(activity, R.string.return_permit_error_message,
					R.string.base_information_error_title);
		}
	}

	/**
	 * Serves both REGISTER_RECEIPT and EDIT_RECEIPT. An invoice without an agent is refused, and
	 * so is one for which the adapter already finds a registered entity, whose number is put into
	 * the message. Otherwise a visit is started and the receipt screen opens from its callback.
	 */
	private void registerReceipt(int position) {
		final Order4 selectedInvoice = invoices.get(position);

		if (selectedInvoice.getAgent() == null) {
			UiHelper.showErrorDialog(activity, R.string.order_serial_empty_message,
					R.string.order_list_can_not_delete_title);
			return;
		}

		BaseEntity receipt = invoiceManager.findInvoice(selectedInvoice);
		if (receipt != null) {
			String message = String.format(activity.getString(R.string.receipt_already_registered_message),
					receipt.getNumber());
			UiHelper.showSimpleMessageDialog(activity, R.string.order_serial_empty_message, message);
			return;
		}

		PresenceDurations.startVisitNoListener(activity, customer, () ->
				openReceiptCallback(position, selectedInvoice));

	}

	/**
	 * Removes only the first action of the given type; the break ends the scan there, so a later
	 * duplicate of the same type would stay in the list.
	 */
	private void removeAction(List<ActionItem> items, ActionType type) {
		Iterator<ActionItem> iter = items.iterator();
		while (iter.hasNext()) {
			if (iter.next().getType() == type) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Puts pr in place of every local receipt whose document id equals the order id, so later
	 * findReceipt calls see the updated type; does nothing before buildReceiptActions has set
	 * receipts.
	 */
	private void replaceReceipt(Order4 order, ProcessRecord pr) {
		if (receipts == null)
			return;

		for (int i = 0; i < receipts.size(); i++) {
			ProcessRecord receipt = receipts.get(i);
			if (receipt.getDocument() != null && receipt.getDocument().getId().equals(order.getId()))
				receipts.set(i, pr);
		}
	}

	/**
	 * The settlement date is passed as epoch milliseconds in a Long and the period as computed by
	 * ReceiptCalculator. The screen is started for a result with request code 10, so the outcome
	 * returns to the hosting activity.
	 */
	private void openLatestInvoiceReceipt(int position, Order4 order) {

		Intent intent = new Intent(activity, LatestInvoiceReceiptActivity.class);
		intent.putExtra("LATEST_INVOICE_INFO_DATA", order);
		intent.putExtra("CUSTOMER_DATA", customer);
		intent.putExtra("IS_FROM_TOUR", false);
		intent.putExtra("SETTLEMENT_DATE", Long.valueOf(ReceiptCalculator.getLatestInvoiceDate(order).getTime()));
		intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getLatestInvoicePeriod(order));
		intent.putExtra("POSITION", position);
		activity.startActivityForResult(intent, 10);
	}

	/**
	 * Adding and editing an unexecuted reason share one flow; the delegate in editUnexecutedReason
	 * decides what it shows.
	 */
	private void addUnexecutedReason(int position) {
		editUnexecutedReason(position);
	}

	/**
	 * True only when all hold: the invoice has a phase, its net is zero by signum (so 0.00
	 * counts), there is no receipt or the receipt type key is "3", the readiness check allows it,
	 * and the phase has code LATEST_INVOICES_INFO_STATE_TYPE with key "2". Example: net 0.00, no
	 * receipt, matching phase and check passing gives true; a net of 5 gives false however the
	 * rest looks.
	 */
	private boolean isLatestInvoiceEditable(ProcessRecord pr, Order4 order) {

		NamedEntry latestInvoiceStatus = order.getPhase();

		return latestInvoiceStatus != null && order.getNet().signum() == 0
				&& (pr == null || pr.getType().getSortKey().equals("3"))
				&& ReadinessChecks.canChangeFeeInTorroFen() && latestInvoiceStatus.getCode()
				.equals("LATEST_INVOICES_INFO_STATE_TYPE")
				&& latestInvoiceStatus.getSortKey().equals("2");
	}

	/**
	 * Returns true when pr is null or has no payment, tour item or tour. It returns false
	 * only when that tour's id differs from the current tour id.
	 */
	private boolean isReceiptOwnedByUser(ProcessRecord pr) {
		if (pr != null) {
			Long cyvoTroId = documentService.getCurrentTourId();
			if (pr.getPayment() != null && pr.getPayment().getTourItem() != null && pr.getPayment().getTourItem().getTour() != null)
				return pr.getPayment().getTourItem().getTour().getId().equals(cyvoTroId);
		}
		return true;
	}

	/**
	 * Looks up the invoice's latest receipt in the current tour and shows one delete dialog chosen
	 * by the receipt status key and whether it has a flagged item; with no receipt nothing is
	 * shown. A BusinessException from the lookup ends the method with no dialog.
	 */
	private void showReceiptOptions(final int position) {

		final Order4 selectedInvoice = invoices.get(position);

		final ProcessRecord pr;

		try {
			pr = inventoryService.findLatestInvoiceReceipt(selectedInvoice.getId(),
					documentService.getCurrentTourId());

			if (pr != null) {
				// Invoice ids are collected before the dialog is shown; updateReturnStatuses below
				// is called once the showDialog call returns, from this method and not from the
				// button listeners.
				PaymentStatusUpdater updater = new PaymentStatusUpdater(pr);
				updater.collectInvoiceIds();

				// Assumes the receipt has a status; its sort key picks the dialog message and
				// listener below.
				String type = pr.getStatus().getSortKey();

				if (ReceiptCalculator.hasFlaggedReceiptItem(pr)) {
					// Flagged receipt with status key "1": the button deletes every receipt in its
					// groups through confirmDeleteReceipt, which cancels each matching row.
					if (type.equals("1")) {
						UiHelper.showDialog(activity, R.string.delete_warning_title,
								R.string.settlement_has_children_confirm_delete_message,
								R.string.general_close, (dialog, which) ->
										confirmDeleteReceipt(pr, dialog, which));
					} else {
						UiHelper
								.showDialog(activity,
										R.string.delete_warning_title,
										R.string.settlement_has_children_delete_message,
										R.string.delete_warning_delete_button,
										createDeleteReceiptListener(pr, position));
					}
				} else {
					// Unflagged receipt with status key "1" is removed from the tour by
					// cancelReceipt, not deleted.
					if (type.equals("1")) {
						UiHelper
								.showDialog(activity,
										R.string.delete_warning_title,
										R.string.settlement_remove_from_tour_message,
										R.string.delete_warning_delete_button,
										createConfirmRemoveListener(position));
					} else if (type.equalsIgnoreCase("2")
							|| type.equalsIgnoreCase("5")
							|| type.equalsIgnoreCase("4")) {
						UiHelper
								.showDialog(activity,
										R.string.delete_warning_title,
										R.string.settlement_confirm_delete_message,
										R.string.delete_warning_delete_button,
										createDeleteReceiptListener(pr, position));
					} else {

						UiHelper
								.showDialog(activity,
										R.string.delete_warning_title,
										R.string.settlement_confirm_delete_message,
										R.string.delete_warning_delete_button,
										createDeleteReceiptListener(pr, position));
					}
				}

				updater.updateReturnStatuses();
			}
		} catch (BusinessException e) {
		}

	}

	/**
	 * The dialog and button arguments are not used; the receipt's distinct group identifiers
	 * decide what gets cancelled.
	 */
	private void confirmDeleteReceipt(ProcessRecord pr, DialogInterface dialog, int which) {
		String[] ids = ReceiptCalculator.distinctGroupIdentifiers(pr);

		deleteReceiptsFromData(ids);
	}

	/**
	 * positions are found before any cancel runs, and the adapter is reloaded after each cancel.
	 * An invoice that is not in the list (indexOf returns -1) is skipped.
	 */
	private void deleteReceiptsFromData(String[] ids) {
		try {
			for (String id : ids) {
				List<ProcessRecord> groupedReceipts = inventoryService.listReceiptsByGroup(id);

				List<Integer> positions = new ArrayList<>();
				for (ProcessRecord receipt : groupedReceipts) {
					Order4 po = invoiceManager.findReceiptByItemId(receipt.getId());
					// po can be null when the adapter finds no invoice for the receipt, hence the
					// null check alongside index >= 0.
					int index = invoices.indexOf(po);
					if (po != null && index >= 0) {
						positions.add(index);
					}
				}

				if (!positions.isEmpty()) {
					for (Integer position : positions) {
						cancelReceipt(position);
						invoiceManager.reload();
					}

					// Runs once per group identifier that matched at least one row. Example: ids
					// {A, B} where A matches two rows and B none gives two cancels, two reloads
					// and one startTourIfNeeded call.
					TourRules.startTourIfNeeded(activity);
				}
			}
		} catch (BusinessException e) {
			// The first failing group lookup stops the loop, so groups after it are not processed.
			UiHelper.showExceptionDialog(activity, R.string.general_error_dialog_title, e);
		}
	}

	/**
	 * Wraps confirmDeleteReceipts as a dialog button listener, keeping pr and position for when
	 * the button is pressed.
	 */
	private DialogInterface.OnClickListener createDeleteReceiptListener(final ProcessRecord pr,
																		final int position) {
		return (dialog, which) ->
				confirmDeleteReceipts(pr, position,
						dialog, which);
	}

	/**
	 * For a flagged receipt, every receipt sharing its group identifiers is deleted together. A
	 * failed group lookup shows an error and nothing is sent.
	 */
	private void confirmDeleteReceipts(final ProcessRecord pr, final int position,
									   DialogInterface dialog, int which) {

		List<ProcessRecord> itemsToRemove = new ArrayList<>();

		if (ReceiptCalculator.hasFlaggedReceiptItem(pr)) {
			String[] ids = ReceiptCalculator.distinctGroupIdentifiers(pr);
			// A flagged receipt with no group identifiers leaves itemsToRemove empty, and that
			// empty list is still sent below.
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					try {
						itemsToRemove.addAll(inventoryService.listReceiptsByGroup(id));
					} catch (BusinessException e) {
						UiHelper.showExceptionDialog(activity, R.string.general_error_dialog_title, e);
						return;
					}
				}
			}
		} else {
			itemsToRemove.add(pr);
		}

		sendDeleteReceiptData(itemsToRemove, position);

		// Called right after the request is handed to RestServiceController, not after its
		// response.
		TourRules.startTourIfNeeded(activity);
	}

	private DialogInterface.OnClickListener createConfirmRemoveListener(final int position) {
		return (dialog, which) -> confirmRemoveAt(position, dialog, which);
	}

	/**
	 * Cancels the receipt locally, reloads the adapter so the row reflects it, then lets the tour
	 * start if its rules require.
	 */
	private void confirmRemoveAt(final int position, DialogInterface dialog, int which) {
		cancelReceipt(position);
		invoiceManager.reload();
		TourRules.startTourIfNeeded(activity);
	}

	private void sendDeleteReceiptData(List<ProcessRecord> itemsToRemove, final int position) {

		Intent intent = new Intent();
		// itemsToRemove is always built as an ArrayList, so the cast to Serializable holds for the
		// Intent extra.
		intent.putExtra("RECEIPT_DATA_LIST", (Serializable) itemsToRemove);
		intent.putExtra("RECEIPT_DATA_LIST_INDEX", position);
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		// The delete is sent asynchronously through the REST controller with progress and confirm
		// dialogs enabled and no callback given here.
		RestServiceController.getInstance().sendRequest(activity, "DELETE_RECEIPT_DATA", intent, null);
	}

	/**
	 * Drops local receipts whose document id equals the invoice id; does nothing when receipts has
	 * not been set.
	 */
	private void removeReceiptFromList(Order4 selectedInvoice) {
		if (receipts == null)
			return;

		for (int i = 0; i < receipts.size(); i++) {
			ProcessRecord receipt = receipts.get(i);
			if (receipt.getDocument() != null && receipt.getDocument().getId().equals(selectedInvoice.getId()))
				receipts.remove(i);
		}
	}

	/**
	 * Entry point for DELETE_RECEIPT. An invoice the adapter already finds registered is refused
	 * with its number in the message; otherwise deletion checks run and, if they pass,
	 * showReceiptOptions offers the delete dialog.
	 */
	private void deleteReceipt(int position) {

		Order4 selectedInvoice = invoices.get(position);

		BaseEntity receipt = invoiceManager.findInvoice(selectedInvoice);
		if (receipt != null) {
			String message = String.format(activity.getString(R.string.invoice_already_registered_message),
					receipt.getNumber());
			UiHelper.showSimpleMessageDialog(activity, R.string.settlement_delete_receipt_text, message);
			return;
		}

		// Deletion is blocked when any receipt in the group is active or closed. hasCancelled and
		// hasClosed build up across ids, and the options dialog opens once after all ids.
		ProcessRecord selectedReceiptItem = findReceipt(position);

		try {
			if (ReceiptCalculator.hasFlaggedReceiptItem(selectedReceiptItem)) {
				String[] ids = ReceiptCalculator.distinctGroupIdentifiers(selectedReceiptItem);
				if (ids != null && ids.length > 0) {
					boolean allCancelled = true;
					boolean hasClosed = false;
					boolean hasCancelled = false;

					for (String id : ids) {
						List<ProcessRecord> groupedReceipts = inventoryService.listReceiptsByGroup(id);

						for (ProcessRecord pr : groupedReceipts) {
							// isDeleteAllowed is skipped once allCancelled is false because of
							// short circuiting. Example: group [r1, r2] where r1 is refused gives
							// allCancelled false, r2 is never checked and no options dialog opens.
							// isDeleteAllowed may itself show an error dialog and release the
							// account lock.
							allCancelled = allCancelled && isDeleteAllowed(activity, pr);
							hasClosed = hasClosed || pr.isClosed();
							hasCancelled = hasCancelled || pr.isActive();
						}

						// Tested after each group's receipts, so an active or closed receipt in
						// the first group stops the method before later groups are fetched.
						if (hasCancelled || hasClosed) {
							UiHelper.showErrorDialog(activity, R.string.settlement_delete_receipt_text,
									R.string.grouped_receipt_delete_block_message);
							return;
						}
					}
					if (allCancelled) {
						showReceiptOptions(position);
					}
				} else if (isDeleteAllowed(activity, selectedReceiptItem)) {
					showReceiptOptions(position);
				}
			} else if (isDeleteAllowed(activity, selectedReceiptItem)) {
				showReceiptOptions(position);
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(activity, R.string.general_error_dialog_title, e);
		}
	}

	/**
	 * Registered invoices are refused as in deleteReceipt. The account is loaded first because the
	 * delegate needs it, and the delegate gets no invoice and runs checkAndShowStatus.
	 */
	private void deleteUnexecutedReason(int position) {

		Order4 selectedInvoice = invoices.get(position);

		BaseEntity receipt = invoiceManager.findInvoice(selectedInvoice);
		if (receipt != null) {
			String message = String.format(activity.getString(R.string.delete_unexecuted_invoice_registered_message),
					receipt.getNumber());
			UiHelper.showSimpleMessageDialog(activity, R.string.delete_order_message, message);
			return;
		}

		ensureCustomerAccount();

		ProcessRecord receiptItem = findReceipt(position);

		new InvoiceActionsDelegate(activity, customerAccount, selectedAccount, invoiceManager, this, receiptItem, null)
				.checkAndShowStatus();
	}

	/**
	 * Highlights the row and asks the server for the modified invoice by the row's linked id; the
	 * answer is handled through the REST controller, not here.
	 */
	private void requestTorroFen(int position) {

		invoiceManager.setHighlightPosition(position);

		Intent intent = new Intent();
		intent.putExtra("INVOICE_MODIFIED_ID", invoices.get(position).getLinkedId());
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		RestServiceController.getInstance().sendRequest(activity, "GET_MODIFIED_INVOICE", intent, null);
	}

	/**
	 * Same guards as deleteUnexecutedReason, but the delegate also gets the invoice and opens its
	 * editing view with setUpView.
	 */
	private void editUnexecutedReason(int position) {

		Order4 selectedInvoice = invoices.get(position);

		BaseEntity receipt = invoiceManager.findInvoice(selectedInvoice);
		if (receipt != null) {
			String message = String.format(activity.getString(R.string.edit_unexecuted_invoice_registered_message),
					receipt.getNumber());
			UiHelper.showSimpleMessageDialog(activity, R.string.settlement_remove_from_tour_order_message, message);
			return;
		}

		ensureCustomerAccount();

		ProcessRecord receiptItem = findReceipt(position);

		new InvoiceActionsDelegate(activity, customerAccount, selectedAccount, invoiceManager, this, receiptItem,
				invoices.get(position)).setUpView();
	}

	/**
	 * Prefers the first local receipt whose document id equals the invoice id and falls back to
	 * the adapter's collection item. receipts must already be set by buildReceiptActions, or the
	 * loop throws NullPointerException.
	 */
	private ProcessRecord findReceipt(int position) {
		Order4 po = invoices.get(position);
		for (ProcessRecord receipt : receipts) {
			if (receipt.getDocument() != null && receipt.getDocument().getId().equals(po.getId())) {
				return receipt;
			}
		}

		return invoiceManager.getCollectionItem(po);
	}

	/**
	 * Reads the lookup entry with key ACTIVITY_TYPE and code "4"; the same entry is used to find
	 * the assignment and to update its status on release.
	 */
	private NamedEntry getActivityType() {
		return ServiceLocator.getStockService().findAddress("ACTIVITY_TYPE", "4");
	}

	/**
	 * Dispatches one chosen action for a row. DETAIL, which buildReceiptActions always adds first,
	 * is not handled here and reaches the default branch, so callers must handle it before calling
	 * this method.
	 */
	public void performAction(ActionItem.ActionType type, int position) {
		switch (type) {
			case DELETE_RECEIPT:
				deleteReceipt(position);
				break;
			case REGISTER_RECEIPT:
				registerReceipt(position);
				break;
			case EDIT_RECEIPT:
				registerReceipt(position);
				break;
			case ADD_UNEXECUTED_REASON:
				// Customers with type id 5 go through an extra check that can stop the action
				// before the reason flow starts.
				if (customer.getCustomerTypeId() == 5) {
					if (!AppUtils.checkAndShowError(activity))
						return;
				}
				addUnexecutedReason(position);
				break;
			case EDIT_INVOICE:
				editPosition = position;
				requestTorroFen(position);
				break;
			case EDIT_UNEXECUTED_REASON:
				editUnexecutedReason(position);
				break;
			case DELETE_UNEXECUTED_REASON:
				deleteUnexecutedReason(position);
				break;
			case RETURN_INVOICE_WITH_BASE:
				// Return and copy actions are skipped when the outdated information alert is
				// shown, that is when showOutdatedInformationAlert returns true.
				if (!PelriVoSettings.showOutdatedInformationAlert(activity))
					returnInvoice(position, customer);
				break;
			case RETURN_PERMIT_WITH_BASE:
				if (!PelriVoSettings.showOutdatedInformationAlert(activity))
					pelriVo(position, customer);
				break;
			case COPY_TO_HOT:
				// The position is stored before the alert check, so it is updated even when the
				// copy does not run.
				selectedPosition = position;
				if (!PelriVoSettings.showOutdatedInformationAlert(activity))
					copyInvoiceToHot(position, customer);
				break;
			case COPY_TO_ORDER:
				if (!PelriVoSettings.showOutdatedInformationAlert(activity))
					copyInvoiceToOrder(position, customer);
				break;
			case COPY_ITEMS:
				// Only the customer list dialog opens here; the copy itself runs later in
				// onInvoiceUpdated with the stored position and the chosen customer.
				selectedPosition = position;
				if (!PelriVoSettings.showOutdatedInformationAlert(activity))
					UiHelper.showCustomerListDialog(activity, this);
				break;
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Replaces the shared list without touching receipts; positions passed afterwards index this
	 * list.
	 */
	public void setInvoices(List<Order4> invoices) {
		this.invoices = invoices;
	}

	/**
	 * Updates the assignment status with the activity type and then clears both fields, so the
	 * next ensureCustomerAccount loads them again. If the update fails both fields stay set and
	 * the error message is shown.
	 */
	public void releaseAccountLock() {
		if (customerAccount != null && selectedAccount != null) {
			try {
				NamedEntry activityType = getActivityType();
				documentService.updateAssignmentStatus(selectedAccount.getId(), activityType);
				selectedAccount = null;
				customerAccount = null;
			} catch (BusinessException e) {
				UiHelper.showSimpleMessageDialog(activity, R.string.general_error_dialog_title, e.getMessage());
			}
		}
	}

	/**
	 * Reloads both fields when either is null. If findActivity throws, the fields keep their
	 * previous values, which may still be null for callers that use them afterwards.
	 */
	public void ensureCustomerAccount() {
		if (customerAccount == null || selectedAccount == null) {
			try {
				NamedEntry activityType = getActivityType();
				selectedAccount = documentService.findActivity(customer, null, activityType);
				customerAccount = selectedAccount.getGrade();
			} catch (BusinessException e) {
				UiHelper.showSimpleMessageDialog(activity, R.string.general_error_dialog_title, e.getMessage());
			}
		}
	}

	/**
	 * Refuses deletion, with an error dialog, when the current tour already holds a booking for
	 * this receipt; the place id comes from customerAccount, or from the customer when no account
	 * is loaded. Then the account is loaded and the document header status decides, and a refusal
	 * releases the account lock. Throws BusinessException from the lookups to the caller.
	 */
	protected boolean isDeleteAllowed(Activity activity, ProcessRecord receiptItem) throws BusinessException {

		if (receiptItem != null) {
			Long cyvoTroId = documentService.getCurrentTourId();
			Booking bk = documentService.findTourItem(cyvoTroId,
					(customerAccount != null ? customerAccount.getPlace() : customer).getId(),
					receiptItem.getPayment().getStatus().getId(), receiptItem.getId());
			if (bk != null) {
				UiHelper.showErrorDialog(activity, R.string.settlement_delete_receipt_text,
						R.string.using_inventory_cancel_class_booking);
				return false;
			}
		}

		ensureCustomerAccount();

		boolean allowed = UiHelper.checkOrderStatusAllowed(activity,
				documentService.findDocumentHeader(customerAccount.getCustomer().getId(), false, false).getStatus().getSortKey());
		if (!allowed) {
			releaseAccountLock();
		}

		return allowed;
	}

	/**
	 * Cancels the receipt of the row at position. It does not call ensureCustomerAccount, so
	 * selectedAccount and customerAccount must already be loaded. Shared by deleteReceiptsFromData
	 * and confirmRemoveAt.
	 */
	public void cancelReceipt(int position) {

		Order4 selectedInvoice = invoices.get(position);

		Assignment2 account = selectedAccount;

		// When the selected assignment has no id, the first segment of the account with status key
		// "4" is used instead.
		if (selectedAccount.getId() == null) {
			account = null;
			for (Assignment2 seg : customerAccount.getSegments()) {
				if (seg.getStatus().getSortKey().equals("4")) {
					account = seg;
					break;
				}
			}
		}

		try {
			ProcessRecord receiptItem = inventoryService.findLatestInvoiceReceipt(selectedInvoice.getId(),
					documentService.getCurrentTourId());
			if (receiptItem != null) {
				PaymentStatusUpdater updater = new PaymentStatusUpdater(receiptItem);
				updater.collectInvoiceIds();
				Long cyvoTroId = documentService.getCurrentTourId();
				Booking booking = documentService.findTourItem(cyvoTroId,
						customerAccount.getPlace().getId(), account.getStatus().getId(), receiptItem.getId());
				if (booking != null) {
					// With a tour booking the receipt is kept: its items are cleared, its type
					// becomes the RECEIPT_STATUS_TYPE entry with code "3", and the local list is
					// updated, so buildReceiptActions then offers the unexecuted reason actions
					// for it.
					inventoryService.clearReceiptItems(receiptItem.getId());
					NamedEntry receiptStatus = stockService
							.findAddress("RECEIPT_STATUS_TYPE", "3");
					receiptItem.setType(receiptStatus);
					inventoryService.updateReceipt(receiptItem);
					replaceReceipt(selectedInvoice, receiptItem);
					UiHelper.showSnackbarLong(activity, activity.getContentRootView(),
							activity.getString(R.string.sent_to_approval_workflow_message));
				} else {
					// Without a booking the inventory call is made, its result is not used, and
					// the receipt is dropped from the local list.
					inventoryService.isInventoryInZone(receiptItem.getId(), account.getId(), account.getStatus());

					removeReceiptFromList(selectedInvoice);
					UiHelper.showSnackbarLong(activity, activity.getContentRootView(),
							activity.getString(R.string.sent_to_approval_workflow_message));
				}
				updater.updateReturnStatuses();
			}
		} catch (BusinessException e) {
		}
	}

	/**
	 * Stores localReceipts and invoices as the shared lists that the handlers read, then returns
	 * the actions for the row at position. DETAIL is always first; when includeReceiptItem is
	 * false only DETAIL and possibly EDIT_INVOICE are returned.
	 */
	public List<ActionItem> buildReceiptActions(int position, List<Order4> invoices,
												List<ProcessRecord> localReceipts, boolean includeReceiptItem) {
		List<ActionItem> actions = new ArrayList<>();

		this.receipts = localReceipts;
		this.invoices = invoices;

		Order4 order = invoices.get(position);

		ProcessRecord receiptItem = findReceipt(position);

		BigDecimal collectedSum = invoiceManager.getCollectionTotal(order);

		NamedEntry receiptStatus;

		// isCancelled uses the receipt status key, not its type key; a status key of "3" hides
		// DELETE_RECEIPT below.
		boolean isCancelled = false;
		if (receiptItem != null && (receiptStatus = receiptItem.getStatus()) != null &&
				receiptStatus.getSortKey().equals("3")) {
			isCancelled = true;
		}

		actions.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.order_info_action, R.drawable.ic_zoom_red,
				R.color.ui_item_order_detail));

		if (isLatestInvoiceEditable(receiptItem, order) && !readOnly) {
			actions.add(new ActionItem(ActionItem.ActionType.EDIT_INVOICE, R.string.order_action_edit_modified_invoice,
					R.drawable.ic_edit_red, R.color.ui_action_order_color));
		}

		if (includeReceiptItem) {
			// A receipt tied to another tour gets only the actions added so far.
			if (!isReceiptOwnedByUser(receiptItem)) {
				return actions;
			}

			NamedEntry latestInvoiceStatus = order.getPhase();
			// torroFen holds when the invoice phase has code LATEST_INVOICES_INFO_STATE_TYPE with
			// key "2"; the return actions below need it.
			boolean torroFen = latestInvoiceStatus != null &&
					latestInvoiceStatus.getCode().equals("LATEST_INVOICES_INFO_STATE_TYPE") &&
					latestInvoiceStatus.getSortKey().equals("2");

			// In read-only mode the actions depend on feature checks and user roles: return
			// permit, return invoice, copy to hot sale, and copy to order or copy items.
			if (readOnly) {
				if (ReadinessChecks.isPelriVoEnabled() && torroFen)
					actions.add(new ActionItem(ActionType.RETURN_PERMIT_WITH_BASE, R.string.product_option_return_permit,
							R.drawable.ic_permission_red, R.color.ui_action_return_permit_color));

				if ((ReadinessChecks.canRegisterGoodReturnProduct() ||
						ReadinessChecks.canRegisterWasteReturnProduct()) &&
						ReadinessChecks.isReturnWithBaseEnabled() && torroFen && (UserRoles.isDistributionAgent() ||
						UserRoles.isDistributionAgentRole() || UserRoles.isHotSeller() || UserRoles.isHotSellerRole()))
					actions.add(new ActionItem(ActionType.RETURN_INVOICE_WITH_BASE, R.string.product_option_return_invoice_register,
							R.drawable.ic_return_red, R.color.ui_action_return_invoice_color));

				if (UserRoles.isHotSeller() || UserRoles.isHotSellerRole())
					actions.add(new ActionItem(ActionType.COPY_TO_HOT, R.string.order_action_list_add_hot_sale,
							R.drawable.ic_hot_sale_red, R.color.ui_action_copy_color));

				if (UserRoles.isVisitor() || UserRoles.isVisitorRole()) {
					actions.add(new ActionItem(ActionType.COPY_TO_ORDER, R.string.order_action_list_copy_order,
							R.drawable.ic_order_copy_red, R.color.ui_action_copy_order_color));
					actions.add(new ActionItem(ActionType.COPY_ITEMS, R.string.order_action_list_copy_items,
							R.drawable.ic_copy_items_red, R.color.ui_action_copy_items_color));
				}
			} else {
				// With a receipt, type key "3" gets the unexecuted reason edit and delete actions;
				// any other type gets EDIT_RECEIPT and possibly DELETE_RECEIPT. This branch
				// returns early either way.
				if (receiptItem != null) {
					if (receiptItem.getType().getSortKey().equals("3")) {
						actions.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON, R.string.settlement_edit_unexecuted_message,
								R.drawable.ic_unexecuted_red, R.color.ui_confirm_received_item));

						actions.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
								R.string.delete_order_message, R.drawable.ic_no_bill_delete_red,
								R.color.ui_action_delete_color));
					} else {
						if (ReadinessChecks.canRegisterUnplannedReceipt())
							actions.add(new ActionItem(ActionItem.ActionType.EDIT_RECEIPT,
									R.string.settlement_edit_receipt_amount_text, R.drawable.ic_receipt_red,
									R.color.ui_action_edit_receipt_color));

						// DELETE_RECEIPT is offered only for a receipt that is neither active nor
						// closed, whose status key is not "3", and only when deletion is enabled.
						if (!receiptItem.isActive() && !isCancelled && !receiptItem.isClosed() && ReadinessChecks.isReceiptDeleteEnabled()) {
							actions.add(new ActionItem(ActionType.DELETE_RECEIPT, R.string.settlement_delete_receipt_text,
									R.drawable.ic_delete_red, R.color.ui_action_delete_color));
						}
					}
					return actions;
				}

				// A positive collected total offers editing the receipt amount; zero or less
				// offers registering one. Example: 0.00 has signum 0, so REGISTER_RECEIPT is
				// offered.
				if (collectedSum.signum() > 0) {
					if (ReadinessChecks.canRegisterUnplannedReceipt())
						actions.add(new ActionItem(ActionItem.ActionType.EDIT_RECEIPT,
								R.string.settlement_edit_receipt_amount_text, R.drawable.ic_receipt_red,
								R.color.ui_action_edit_receipt_color));
				} else {
					if (ReadinessChecks.canRegisterUnplannedReceipt())
						actions.add(new ActionItem(ActionItem.ActionType.REGISTER_RECEIPT,
								R.string.order_serial_empty_message, R.drawable.ic_register_red,
								R.color.ui_item_order_item_detail));
				}

				if (null == receiptItem) {

					if (ReadinessChecks.canRegisterUnplannedReceipt())
						actions.add(new ActionItem(ActionItem.ActionType.ADD_UNEXECUTED_REASON,
								R.string.settlement_remove_from_tour_order_message, R.drawable.ic_add_unexecuted_red,
								R.color.ui_item_not_editable_negative_background));
				} else {

					String type = receiptItem.getType().getSortKey();

					String statusKey = (receiptItem.getStatus() == null) ? null
							: receiptItem.getStatus().getSortKey();

					Booking bk;
					String status;

					if (type.equals("2") || type.equals("3")) {
						ensureCustomerAccount();
						try {
							Long cyvoTroId = documentService.getCurrentTourId();
							bk = documentService.findTourItem(cyvoTroId,
									customerAccount.getPlace().getId(),
									selectedAccount.getStatus().getId(), receiptItem.getId());
							status = bk != null && bk.getFinalPhase() != null ? bk.getFinalPhase().getSortKey()
									: null;
						} catch (BusinessException e) {
							bk = null;
							status = null;
						}
					} else {
						bk = null;
						status = null;
					}

					if (type.equals("1")) {
						if (statusKey.equals("2") || statusKey.equals("5")) {
							removeAction(actions, ActionType.EDIT_RECEIPT);
						}

						if (!receiptItem.isActive() && !isCancelled && !receiptItem.isClosed() && ReadinessChecks.isReceiptDeleteEnabled()) {
							actions.add(new ActionItem(ActionType.DELETE_RECEIPT, R.string.settlement_delete_receipt_text,
									R.drawable.ic_delete_red, R.color.ui_action_delete_color));
						}
					} else if (type.equals("2")) {
						if (bk != null) {
							if (status != null && !(status.equals("2") ||
									status.equals("5"))) {
								actions.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON,
										R.string.settlement_edit_unexecuted_message, R.drawable.ic_unexecuted_red,
										R.color.ui_confirm_received_item));
							}

							actions.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
									R.string.delete_order_message, R.drawable.ic_no_bill_delete_red,
									R.color.ui_action_delete_color));
						} else {
							if (ReadinessChecks.canRegisterUnplannedReceipt())
								actions.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON,
										R.string.settlement_remove_from_tour_order_message, R.drawable.ic_add_unexecuted_red,
										R.color.ui_item_not_editable_negative_background));
						}

						if (!receiptItem.isActive() && !isCancelled && !receiptItem.isClosed() && ReadinessChecks.isReceiptDeleteEnabled()) {
							actions.add(new ActionItem(ActionType.DELETE_RECEIPT, R.string.settlement_delete_receipt_text,
									R.drawable.ic_delete_red, R.color.ui_action_delete_color));
						}
					} else if (type.equals("3")) {
						if (bk != null) {
							if (status != null && !(status.equals("2")
									|| status.equals("5"))) {
								actions.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON,
										R.string.settlement_edit_unexecuted_message, R.drawable.ic_unexecuted_red,
										R.color.ui_confirm_received_item));
							}

							actions.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
									R.string.delete_order_message, R.drawable.ic_no_bill_delete_red,
									R.color.ui_action_delete_color));
						} else {
							if (ReadinessChecks.canRegisterUnplannedReceipt())
								actions.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON,
										R.string.settlement_remove_from_tour_order_message, R.drawable.ic_add_unexecuted_red,
										R.color.ui_item_not_editable_negative_background));
						}

						removeAction(actions, ActionType.REGISTER_RECEIPT);
						removeAction(actions, ActionType.EDIT_RECEIPT);
					}
				}
			}
		}

		return actions;
	}

	/**
	 * Receives the customer picked after COPY_ITEMS and orders the stored row's items for that
	 * customer.
	 */
	@Override
	public void onInvoiceUpdated(Customer2 customer) {
		copyItemsToOrderFor(customer, selectedPosition);
	}
}
