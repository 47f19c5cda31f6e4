/*
 * Drives a dialog in which the user records why a tour item was not carried out, optionally with a
 * follow-up fail action and a remark, and then saves or sends it. showReasonDialog checks the
 * document state and access, fills the lists and any stored reason through loadData, and opens one
 * of two dialog layouts. The dialog's listeners update the selection fields and the two change
 * flags. Both save buttons end in handleAction, which reapplies the stored location, fetches a
 * fresh location through the presence flow and locationCallback, or only sends the stored reason.
 * Subclasses supply the reason lists, titles, action types and the actual saving in applyDocument
 * and applyReason.
 */
package app.sales.action;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.ProductRef;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.Settings2;

import app.ui.helpers.UiHelper;

import app.location2.ChangeListener;
import app.location2.LocationHelper;

import com.sg.norsalor.common.gps.LocationFetcher;

import app.location.policy.LocationPolicyFactory;

import presence.PresenceDurations;

import app.product.expiry.DrataNoActions;

import app.sales.ServiceLocator;

import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.SaleService;
import app.service.SettingsService;
import app.service.StockService;

import app.state.ReadinessChecks;

import app.tour.DistributionGuard;
import app.tour.TourRules;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.tour.touritem.TourDialogs;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class UnexecutedReasonBase extends
		DrataNoActions {
	/**
	 * Tour item whose route supplies the reference location and whose customer identifies the
	 * document header read in getDocumentText.
	 */
	protected ServiceOrder tourItem;

	/**
	 * Reasons shown in the reason spinner, indexed directly by spinner position.
	 */
	protected List<ProductRef> reasonItems;

	/**
	 * Reason currently chosen; prefilled from the stored reason and replaced by the spinner
	 * listener only when the id differs.
	 */
	protected ProductRef selectedReason;

	/**
	 * Fail actions left after filterFailActions; when this list is null or empty, the dialog
	 * without a fail action spinner is shown.
	 */
	protected List<NamedEntry> failActions;

	/**
	 * Chosen fail action, null while the empty first spinner entry is selected.
	 */
	protected NamedEntry selectedFailAction;

	protected String actionType;

	/**
	 * Remark text, replaced on every text change by the remark watcher.
	 */
	protected String remark;

	protected StockService bo;

	protected Assignment2 user;
	
	protected DocumentService2 documentService;
	
	protected InventoryService configService;
	
	protected SettingsService settingsService;

	protected Activity activity;

	/**
	 * True when the save-and-send button started the current save and false for a plain save;
	 * sendUnexecutedReason clears it again.
	 */
	protected boolean sendRequested = false;

	/*
	 * Set when the reason or the remark has changed; a new location is then
	 * requested before saving.
	 */
	private boolean gpsRequested = false;

	/*
	 * Set when the fail action selection has changed.
	 */
	private boolean persistPending = false;

	/**
	 * Services come from ServiceLocator, so only the tour item, user and activity vary per
	 * instance.
	 */
	public UnexecutedReasonBase(final SaleService afterService,
			final SalesDocument document, final ServiceOrder tourItem,
			final Assignment2 user, final Activity activity) {
		super(afterService, document);
		this.tourItem = tourItem;
		this.bo = ServiceLocator.getStockService();
		this.documentService = ServiceLocator.getDocumentService();
		this.configService = ServiceLocator.getInventoryService();
		this.settingsService = ServiceLocator.getSettingsService();
		this.user = user;
		this.activity = activity;
	}

	/**
	 * Called from the execute confirmation, where a BusinessException is shown as an exception
	 * dialog.
	 */
	public abstract void applyReason(Booking reason)
			throws BusinessException;

	/**
	 * Receives either the location stored in the existing record or a freshly fetched one,
	 * depending on the path handleAction takes.
	 */
	protected abstract void applyDocument(SalesDocument doc,
                                          LocationRecord gpsData, ProductRef reason);

	protected abstract List<ProductRef> loadReasons();

	protected abstract int getDialogTitle();

	protected abstract Booking loadUnexecutedReason()
			throws BusinessException;

	protected abstract String getActionType();

	protected abstract String getFailActionType();

	/**
	 * Returns the route's stored location, used as the reference for the location request, or null
	 * when the tour item has no route.
	 */
	private LocationRecord getCurrentDocument() {
		Settings2 route = tourItem
				.getRoute();
		if (route != null) {
			return route.getSettings();
		} else {
			return null;
		}
	}

	private AdapterView.OnItemSelectedListener createFailActionListener() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent,
									   final View view, final int position, final long rowId) {
				// position 0 is the empty entry
				if (position == 0) {
					// Choosing the empty entry marks a pending change even when nothing was
					// selected before.
					selectedFailAction = null;
					setPersistPending(UnexecutedReasonBase.this, true);
				} else {
					// Entries after the empty one are shifted by one, so spinner position 3 maps
					// to failActions index 2; on the first real choice the field is still null, so
					// it is set here and the id check below then finds them equal.
					if (selectedFailAction == null) {
						selectedFailAction = failActions
								.get(position - 1);
						setPersistPending(UnexecutedReasonBase.this, true);
					}

					// A different id means the user changed the fail action; reselecting the same
					// entry leaves persistPending untouched.
					if (!selectedFailAction.getId().equals(
							failActions.get(position - 1).getId())) {
						selectedFailAction = failActions.get(position - 1);
						setPersistPending(UnexecutedReasonBase.this, true);
					}
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}

		};
	}

	/**
	 * Fetches the lookup entries for the subclass's fail action type and keeps an entry only if
	 * the readiness check matching its sort key allows it; a null or unknown type, or a sort key
	 * without a check, contributes nothing, so the result may be empty.
	 */
	private List<NamedEntry> filterFailActions() {
		final List<NamedEntry> result = new ArrayList<>();
		List<NamedEntry> temp = new ArrayList<>();

		final String type = getFailActionType();

		if (type != null) {
			temp = bo.listLookups(type);

			// For sales assignments, sort keys 1, 2 and 3 map to cancel, redistribute and close.
			if (type.equals("SALES_ASSIGNMENT_FAIL_ACTION_TYPE")) {
				for (final NamedEntry item : temp) {
					if (item.getSortKey().equals("1")) {
						if (ReadinessChecks.canCancelSalesAssignment()) {
							result.add(item);
						}
					} else if (item.getSortKey().equals("2")) {
						if (ReadinessChecks.canRedistributeSalesAssignment()) {
							result.add(item);
						}
					} else if (item.getSortKey().equals("3")) {
						if (ReadinessChecks.canCloseSalesAssignment()) {
							result.add(item);
						}
					}
				}
			} else if (type.equals("ORDER_ASSIGNMENT_FAIL_ACTION_TYPE")) {
				for (final NamedEntry item : temp) {
					String sortKey = item.getSortKey();
					switch (sortKey) {
						case "1":
							if (ReadinessChecks.canCancelSaleRequestAssignment()) {
								result.add(item);
							}
							break;
						case "2":
							if (ReadinessChecks.canRedistributeSaleRequestAssignment()) {
								result.add(item);
							}
							break;
						case "3":
							if (ReadinessChecks.canCloseSaleRequestAssignment()) {
								result.add(item);
							}
							break;
					}
				}
			} else if (type.equals("RETURN_PERMIT_FAIL_ACTION_TYPE")) {
				// For return permits only keys 1 and 2 are checked, mapped to cancel and reuse.
				for (final NamedEntry item : temp) {
					if (item.getSortKey().equals("1")) {
						if (ReadinessChecks.canCancelPelriVo()) {
							result.add(item);
						}
					} else if (item.getSortKey().equals("2")) {
						if (ReadinessChecks.canReusePelriVo()) {
							result.add(item);
						}
					}
				}
			} else if (type
					.equals("COLD_DEFINITIVE_INVOICE_FAIL_ACTION_TYPE")) {
				// For cold definitive invoices, key 3 redistributes, key 1 cancels invoice and
				// order, and key 2 cancels the invoice but reuses the order.
				for (final NamedEntry item : temp) {
					if (item.getSortKey().equals("3")) {
						if (ReadinessChecks.canRedistributeColdDefInvoice()) {
							result.add(item);
						}
					} else if (item.getSortKey().equals("1")) {
						if (ReadinessChecks.canCancelColdDefInvoiceAndCancelOrder()) {
							result.add(item);
						}
					} else if (item.getSortKey().equals("2")) {
						if (ReadinessChecks.canCancelColdDefInvoiceAndReuseOrder()) {
							result.add(item);
						}
					}
				}
			}
		}
		return result;
	}

	private TextWatcher createRemarkWatcher() {
		return new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
										  final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s,
									  final int start, final int before, final int count) {
				// Every text change both stores the remark and requests a new location, so editing
				// only the remark still forces a location fix before saving.
				UnexecutedReasonBase.this.remark = s.toString();
				setGpsRequested(UnexecutedReasonBase.this, true);
			}

		};
	}

	private AdapterView.OnItemSelectedListener createReasonListener() {
		return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent,
									   final View view, final int position, final long rowId) {
				// Unlike the fail action spinner there is no empty entry, so the position indexes
				// reasonItems directly.
				if (selectedReason == null) {
					selectedReason = reasonItems.get(position);
					setGpsRequested(UnexecutedReasonBase.this, true);
				}

				// When the spinner shows the reason prefilled from storage, the ids match and no
				// new location is requested.
				if (!selectedReason.getId().equals(
						reasonItems.get(position).getId())) {
					selectedReason = reasonItems.get(position);
					setGpsRequested(UnexecutedReasonBase.this, true);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}

		};
	}

	/**
	 * Startet den Prozess, um die GPS-Position abzurufen.
	 * 
	 * @param fetcher
	 *            Ein Objekt, welches den Prozess steuert.
	 */
	private void proceedWithLocation(final LocationFetcher fetcher) {
		// Only a TourItemOperationActivity has its progress dialog hidden before the location
		// request starts.
		if (activity instanceof TourItemOperationActivity) {
			((TourItemOperationActivity) activity).hideProgressDialog();
		}

		// The location result comes back through locationCallback, with the route location passed
		// as reference.
		LocationHelper.handleLocationRequest(locationCallback, activity, selectedReason, fetcher, getCurrentDocument(),
				null);
	}

	/**
	 * Erstellt ein Objekt, welches die GPS-Position ermittelt und startet
	 * daraufhin die weitere Verarbeitung.
	 */
	private void requestLocationAndProceed() {
		// The location policy is chosen from the user's status.
		final LocationFetcher fetcher = LocationPolicyFactory
				.create(activity, user.getStatus());

		// Location is requested only after the presence flow finishes and calls back into
		// proceedWithLocation.
		PresenceDurations.startTourPresenceFlow(activity, tourItem, selectedReason, () -> proceedWithLocation(fetcher));
	}

	/**
	 * Receives the fetched location and saves the dialog's document with it and the reason
	 * selected at that moment.
	 */
	ChangeListener locationCallback = new ChangeListener() {

		@Override
		public void onChange(LocationRecord gpsData) {
			applyDocument((SalesDocument) document, gpsData, selectedReason);
		}
	};

	/**
	 * Shows an error dialog instead of saving when no fail actions were offered or none is chosen;
	 * handleAction runs only with a fail action selected.
	 */
	protected void validateAndProceed(final SalesDocument document_) {
		if (failActions == null || failActions.isEmpty()) {
			UiHelper.showErrorDialog(activity, 2131889174,
					2131887930);
		} else if (selectedFailAction == null) {
			UiHelper.showErrorDialog(activity, 2131889174,
					2131887928);
		} else {
			handleAction(document_);
		}
	}

	/**
	 * Saves as validateAndProceed does, for documents that take no fail action.
	 */
	protected void applyWithoutFailAction(final SalesDocument document_) {
		handleAction(document_);
	}

	/**
	 * Passes the stored reason to the delete request of RestServiceController, asking it to show
	 * progress and confirmation dialogs.
	 */
	protected void deleteUnexecutedReason(final Booking reason) {
		final Intent intent = new Intent();
		intent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA",
				reason);
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		RestServiceController.getInstance().sendRequest(activity,
				"DELETE_UNEXECUTED_REASON_DATA", intent, null);
	}

	@Override
	protected void performAction(Activity activity, final BaseEntity entity) {
	}

	/**
	 * Opens the dialog only when the document state allows it and the distribution guard grants
	 * access; a BusinessException from these checks ends in an exception dialog.
	 */
	public void showReasonDialog() {
		try {
			if (!canProceed(activity, document.getId())) {
				return;
			}
			if (!DistributionGuard.canAccess(activity,
					(SalesDocument) document)) {
				return;
			}

			loadData((SalesDocument) document);

			// Without fail actions, the smaller dialog with only reason and remark is shown.
			if (failActions == null || failActions.isEmpty()) {
				TourDialogs.showPartnerOnlyDialog(activity, getDialogTitle(),
						reasonItems, selectedReason, createReasonListener(),
						remark, createRemarkWatcher(),
						createSaveListener((SalesDocument) document),
						createSaveAndSendListener((SalesDocument) document));
			} else {
				TourDialogs.showWarehouseDialog(activity, getDialogTitle(),
						reasonItems, selectedReason, createReasonListener(),
						failActions, selectedFailAction, actionType,
						createFailActionListener(), remark,
						createRemarkWatcher(),
						createSaveListener((SalesDocument) document),
						createSaveAndSendListener((SalesDocument) document));
			}
		} catch (final BusinessException e) {
			UiHelper.showExceptionDialog(activity, 2131886888, e);
		}
	}
	
	/**
	 * Ignores the id and returns the status sort key of the document header found for the tour
	 * item's customer.
	 */
	@Override
	protected String getDocumentText(Long id) throws BusinessException {
		return documentService.findDocumentHeader(tourItem.getCustomer().getId(), false, false).getStatus().getSortKey();
	}

	/**
	 * Phase 1 of the stored reason leads to a confirmation that executes it; every other phase,
	 * including 2, 4 and 5, leads to one that deletes it, with the label picked from user status
	 * and phase.
	 */
	protected void showReasonChoice(final Booking reason) {
		final String phase = reason.getFinalPhase().getSortKey();
		if (phase.equalsIgnoreCase("1")) {
			final int labelId = UiHelper.getStatusLabelResId(user.getStatus()
					.getSortKey(), phase);
			TourDialogs.showConfirmDialog(activity, labelId, null,
					createExecuteListener(reason));
		} else if (phase.equalsIgnoreCase("2")
				|| phase.equalsIgnoreCase("5")
				|| phase.equalsIgnoreCase("4")) {
			final int labelId = UiHelper.getStatusLabelResId(user.getStatus()
					.getSortKey(), phase);
			TourDialogs.showConfirmDialog(activity, labelId, null,
					createDeleteListener(reason));
		} else {
			final int labelId = UiHelper.getStatusLabelResId(user.getStatus()
					.getSortKey(), phase);
			TourDialogs.showConfirmDialog(activity, labelId, null,
					createDeleteListener(reason));
		}
	}

	/**
	 * The document status from getDocumentText decides, through UiHelper, whether the dialog may
	 * open.
	 */
	protected boolean canProceed(Activity activity, Long id) throws BusinessException {
		String phase = getDocumentText(id);
		return UiHelper.checkInvoiceAllowed(activity, phase);
	}

	protected DialogInterface.OnClickListener createDeleteListener(final Booking reason) {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog,
								final int which) {
				deleteUnexecutedReason(reason);
			}
		};
	}

	/**
	 * A BusinessException from applyReason skips both the broadcast and the tour start.
	 */
	protected DialogInterface.OnClickListener createExecuteListener(final Booking reason) {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog,
								final int which) {
				try {
					applyReason(reason);
					sendAfterChangeBroadcast();
					TourRules.startTourIfNeeded(activity);
				} catch (final BusinessException e) {
					UiHelper.showExceptionDialog(activity,
							2131888523, e);
				}
			}
		};
	}

	protected View.OnClickListener createSaveListener(final SalesDocument document_) {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The flag must be set before validateAndProceed, because handleAction reads it to
				// decide whether to send.
				sendRequested = false;
				validateAndProceed(document_);
			}
		};
	}

	protected View.OnClickListener createSaveAndSendListener(
			final SalesDocument document_) {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				sendRequested = true;
				validateAndProceed(document_);
			}
		};
	}

	/**
	 * Lists are loaded first so the dialog has choices; a stored reason then prefills reason, fail
	 * action and remark, while a BusinessException leaves those fields as they were.
	 */
	protected void loadData(final SalesDocument document) {
		reasonItems = loadReasons();
		failActions = filterFailActions();
		actionType = getActionType();
		try {
			final Booking reason = loadUnexecutedReason();
			if (reason != null) {
				selectedReason = reason.getApprover();
				selectedFailAction = reason.getFallbackPhase();
				remark = reason.getRemark();
			}
		} catch (final BusinessException e) {
			// ignore
		}
	}

	/**
	 * Static setters let the listener inner classes change the private flags.
	 */
	static void setPersistPending(final UnexecutedReasonBase argument, final boolean value) {
		argument.persistPending = value;
	}

	static void setGpsRequested(final UnexecutedReasonBase argument, final boolean value) {
		argument.gpsRequested = value;
	}

	/**
	 * Führt die im Dialog gewünschte Aktion durch.
	 */
	protected void handleAction(final SalesDocument document_) {
		// A fail action change alone reuses the location and reason in the stored record; a reason
		// or remark change always fetches a new location first, whatever else changed; without
		// either flag only save-and-send acts, sending the stored reason, and a plain save does
		// nothing.
		if (persistPending && !gpsRequested) {
			try {
				final Booking reason = loadUnexecutedReason();
				applyDocument(document_, reason.getClassification(), reason.getApprover());
			} catch (final BusinessException e) {
				e.printStackTrace();
				UiHelper.showExceptionDialog(activity, 2131888523, e);
			}
		} else if (gpsRequested) {
			requestLocationAndProceed();
		} else if (sendRequested) {
			try {
				final Booking reason = loadUnexecutedReason();
				sendUnexecutedReason(reason);
			} catch (final BusinessException e) {
				e.printStackTrace();
				UiHelper.showExceptionDialog(activity, 2131888523, e);
			}
		}
	}

	protected void sendUnexecutedReason(final Booking reason) {
		final Intent intent = new Intent();
		intent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA",
				reason);
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		RestServiceController.getInstance().sendRequest(activity,
				"SEND_UNEXECUTED_REASON_DATA", intent, null);
		// Reset so that a later plain save does not send.
		sendRequested = false;
	}

	/**
	 * Tells receivers in this app process, through a local broadcast, that the unexecuted reason
	 * document changed.
	 */
	protected void sendAfterChangeBroadcast() {
		final Intent intent = new Intent(
				"com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
