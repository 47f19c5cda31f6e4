/*
 * Records or removes the reason an order assignment was not executed, or was only partly
 * delivered, by overriding steps of the base reason flow. A save click goes through
 * onReasonClicked, which may stop on an invoice sending-status check, then into
 * validateAndProceed. applyDocument later either updates the Booking found for the current tour,
 * place and user status, or builds a new one. It saves that booking, optionally sends it, and for
 * full non-execution calls updateClientNames with key "3". The isPartialDelivery flag picks the
 * dialog and error titles, clears the chosen fail action and skips every status update.
 */
package app.tellatec.ui;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.ProductRef;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.order3.TellaTecData;
import app.sales.ServiceLocator;
import app.sales.action.UnexecutedReasonBase;
import app.sales2.DrataNoGateway;
import app.tour.DistributionGuard;
import app.tour.TourRules;
import app.ui.helpers.UiHelper;
import app.util.DateTimeUtils;

import android.app.Activity;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReasonEditTask extends UnexecutedReasonBase {

	/**
	 * Picks the partial-delivery variant over the unexecuted-reason variant; it is set only in the
	 * constructor.
	 */
	private boolean isPartialDelivery;

	/**
	 * Taken from ServiceLocator, not from the constructor argument; that argument reaches only the
	 * superclass.
	 */
	private final DrataNoGateway tellaTecService;

	public ReasonEditTask(DrataNoGateway tellaTecService, SalesDocument document, ServiceOrder tourItem,
			Assignment2 tourItemActivity, Activity activity, boolean isPartialDelivery) {
		super(tellaTecService, document, tourItem, tourItemActivity, activity);
		this.isPartialDelivery = isPartialDelivery;
		this.tellaTecService = ServiceLocator.getDrataNoGateway();
	}

	/**
	 * Loads the non-definitive invoice linked to an order assignment id, passing false for both
	 * flags.
	 */
	private NonDefinitiveInvoice findTourItem(Long orderId) {
		return ServiceLocator.getCustomerService().findInvoiceByOrderAssignment(orderId, false, false);
	}

	/**
	 * Blocks the save when the document is a TellaTecData whose linked invoice has status code
	 * SENDING_SALES_DOC_TYPE with any sort key other than "2"; an error dialog is shown and
	 * nothing is saved.
	 */
	private void onReasonClicked(SalesDocument document, View v) {
		if (document instanceof TellaTecData) {
			NonDefinitiveInvoice makeDef = findTourItem(document.getId());
			if(makeDef != null) {


				if (makeDef != null && makeDef.getStatus() != null) {
					String makeDefType = makeDef.getStatus().getCode();
					String makeDefKey = makeDef.getStatus().getSortKey();

					if (makeDefType.equals("SENDING_SALES_DOC_TYPE")) {
						if (!makeDefKey.equals("2")) {
							UiHelper.showErrorDialog(activity, R.string.illogical_status_make_def_title, R.string.illogical_status_make_def_message);
							return;
						}
					}
				}
			}
		}

		// Set before validation so that applyDocument also sends the saved booking.
		sendRequested = true;
		validateAndProceed(document);
	}

	/**
	 * The status test reads the task's own document field, while the salesDocument parameter is
	 * what gets passed on.
	 */
	@Override
	protected void validateAndProceed(SalesDocument salesDocument) {
		// Delivered order assignments are saved without a fail action
		if (document instanceof TellaTecData) {
			NamedEntry tellaTecStatus = document.getStatus();
			if (tellaTecStatus.getCode().equals("ORDER_ASSIGNMENT_STATUS_TYPE") &&
					(tellaTecStatus.getSortKey().equals("5") || tellaTecStatus.getSortKey()
							.equals("6"))) {
				applyWithoutFailAction(salesDocument);
				return;
			}
		}

		super.validateAndProceed(salesDocument);
	}

	@Override
	public void applyReason(Booking bookingResponse) throws BusinessException {
		documentService.linkSource(user.getId(), bookingResponse.getSource());

		if(!isPartialDelivery) {
			tellaTecService.updateClientNames(bookingResponse.getSource().getId(), "ORDER_ASSIGNMENT_STATUS_TYPE",
					"1");
		}
	}

	@Override
	protected String getActionType() {
		return "DEFAULT_ORDER_ASSIGNMENT_NO_DELIVERY_NEXT_OPERATION";
	}

	@Override
	protected String getFailActionType() {
		if (document instanceof TellaTecData) {
			NamedEntry tellaTecStatus = document.getStatus();
			if (tellaTecStatus.getCode().equals("ORDER_ASSIGNMENT_STATUS_TYPE") &&
					(tellaTecStatus.getSortKey().equals("5") || tellaTecStatus.getSortKey()
							.equals("6"))) {
				return null;
			}
		}

		return "ORDER_ASSIGNMENT_FAIL_ACTION_TYPE";
	}

	@Override
	protected int getDialogTitle() {
		if (isPartialDelivery) {
			return R.string.partial_delivery_reason_dialog_title;
		} else {
			return R.string.unexecuted_reason_dialog_title;
		}
	}



	@Override
	protected View.OnClickListener createSaveAndSendListener(SalesDocument document) {
		return v -> onReasonClicked(document, v);
	}

	@Override
	protected Booking loadUnexecutedReason() throws BusinessException {
		Long userId = documentService.getCurrentTourId();
		Booking response = documentService.findTourItem(userId, this.tourItem.getPlace()
				.getId(), this.user.getStatus()
				.getId(), this.document);

		return response;
	}

	@Override
	protected List<ProductRef> loadReasons() {
		List<ProductRef> reasons = new ArrayList<>();
		try {
			reasons = documentService.listProductRefsByAddress(user.getStatus());
		} catch (BusinessException e) {

			int dialogTitle = isPartialDelivery ? R.string.problem_sending_partial_delivery_reason
					: R.string.problem_sending_unexecuted_reason;
			UiHelper.showExceptionDialog(activity, dialogTitle, e);
		}

		return reasons;
	}

	@Override
	protected void applyDocument(SalesDocument salesDocument, LocationRecord placeReference,
			ProductRef responsibleMember) {
		try {
			Booking response = loadUnexecutedReason();

			if (isPartialDelivery) {
				// Partial delivery never keeps a fail action, so setFallbackPhase below receives
				// null.
				this.selectedFailAction = null;
			}

			if (response != null) {
				response.setApprover(responsibleMember);
				response.setFallbackPhase(selectedFailAction);
				response.setRemark(remark);

				int dialogTitle = isPartialDelivery ? R.string.problem_sending_partial_delivery_reason
						: R.string.problem_sending_unexecuted_reason;

				// Classification and issue date change only when a place reference is given, so an
				// existing booking keeps its earlier values otherwise.
				if (placeReference != null) {
					response.setClassification(placeReference);
					response.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
				}

				try {
					documentService.saveBooking(response);

					if(!isPartialDelivery) {
						tellaTecService.updateClientNames(salesDocument.getId(), "ORDER_ASSIGNMENT_STATUS_TYPE",
							"3");
					}

					if (sendRequested) {
						sendUnexecutedReason(response);
					}
				} catch (BusinessException e) {
					UiHelper.showSimpleMessageDialog(activity, dialogTitle, e.getMessage(activity));
				}
			} else {
				// A new booking is owned by the current user, has no route, and takes its final
				// phase from the SENDING_UNEXECUTED_REASON_TYPE lookup with key "1". The source
				// cast assumes the document is a TellaTecData.
				response = new Booking();
				response.setOwner(user);
				response.setApprover(responsibleMember);
				response.setFallbackPhase(selectedFailAction);
				response.setRemark(remark);
				response.setSource((TellaTecData) salesDocument);
				response.setRoute(null);
				response.setFinalPhase(bo.findAddress(
						"SENDING_UNEXECUTED_REASON_TYPE",
						"1"));

				if (placeReference != null) {
					response.setClassification(placeReference);
					response.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
				}

				int dialogTitle = isPartialDelivery ? R.string.problem_sending_partial_delivery_reason
						: R.string.problem_sending_unexecuted_reason;
				try {
					documentService.saveBooking(response);

					if(!isPartialDelivery) {
						tellaTecService.updateClientNames(salesDocument.getId(), "ORDER_ASSIGNMENT_STATUS_TYPE",
								"3");
					}

					if (sendRequested) {
						sendUnexecutedReason(response);
					}
				} catch (BusinessException e) {
					UiHelper.showSimpleMessageDialog(activity, dialogTitle, e.getMessage(activity));
				}
			}
		} catch (BusinessException e) {
			int dialogTitle = isPartialDelivery ? R.string.problem_sending_partial_delivery_reason
					: R.string.problem_sending_unexecuted_reason;
			UiHelper.showExceptionDialog(activity, dialogTitle, e);
		}

		// Runs after every path, including load or save failures.
		sendAfterChangeBroadcast();
		TourRules.startTourIfNeeded(activity);
	}

	/**
	 * Shows the reason choice only when a booking already exists; a load failure uses a title
	 * specific to the variant.
	 */
	protected void openReasonEditor(SalesDocument order) {
		try {
			Booking response = loadUnexecutedReason();
			if (response != null) {
				showReasonChoice(response);
			}
		} catch (BusinessException e) {
			int dialogTitle = isPartialDelivery ? R.string.problem_sending_partial_delivery_reason
					: R.string.action_open_unexecuted_reason_error;

			UiHelper.showExceptionDialog(activity, dialogTitle, e);
		}
	}

	/**
	 * Left empty; callers start this task through showReasonDialog or deleteReason instead.
	 */
	@Override
	public void execute(Activity activity) {
	}

	/**
	 * Checks canProceed and DistributionGuard access first, returning silently if either refuses.
	 * It then asks hasBooking with the same keys as loadUnexecutedReason and opens the reason
	 * editor only when that returns true.
	 */
	protected void deleteReason() {
		try {
			if ( ! canProceed(this.activity, this.document.getId())) {
				return;
			}

			if ( ! DistributionGuard.canAccess(this.activity, (SalesDocument) this.document)) {
				return;
			}

			Long userId = documentService.getCurrentTourId();
			boolean deleted = documentService.hasBooking(userId, this.tourItem.getPlace()
					.getId(), this.user.getStatus()
					.getId(), this.document);
			if (deleted) {
				openReasonEditor((SalesDocument) this.document);
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(activity, R.string.action_delete_unexecuted_reason_error,
					e);
		}
	}

}
