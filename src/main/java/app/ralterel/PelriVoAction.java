/*
 * Records why a return permit was not executed, as a booking keyed by the current tour, the tour
 * item's place, a status id and the permit's id. loadData prefills the dialog's reason and fail
 * action from an existing booking. applyDocument then either updates that booking or builds a new
 * one, saves it, sets the permit's return-permit status to "3" and sends it when requested. Every
 * booking lookup here goes through loadUnexecutedReason, so they all share one key. The provider
 * in this package creates a fresh instance for each action and drives it through showReasonDialog
 * or validateAndEdit.
 */
package app.ralterel;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.ProductRef;
import app.model2.PelriVoData;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.sales.ServiceLocator;
import app.sales.action.UnexecutedReasonBase;

import app.service.ContractService;
import app.service.SaleService;

import app.tour.DistributionGuard;
import app.tour.TourRules;

import app.ui.helpers.UiHelper;

import app.util.DateTimeUtils;

import android.app.Activity;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PelriVoAction extends UnexecutedReasonBase {

    /**
     * Status writes go through this service: applyReason and applyDocument both set the
     * "RETURN_PERMIT_STATUS_TYPE" value with it.
     */
    private ContractService statusService = ServiceLocator.getContractService();

    public PelriVoAction(SaleService saleService, SalesDocument document, ServiceOrder place, Assignment2 tourItemActivity, Activity activity) {
        super(saleService, document, place, tourItemActivity, activity);
    }

    @Override
    protected String getActionType() {
        return "DEFAULT_RETURN_PERMIT_INVOICE_NO_RETURN_NEXT_OPERATION";
    }

    @Override
    protected String getFailActionType() {
        // The provider reads this same lookup key in isFailActionAllowed to decide whether reason
        // actions are offered at all.
        return "RETURN_PERMIT_FAIL_ACTION_TYPE";
    }

    @Override
    protected Booking loadUnexecutedReason() throws BusinessException {
        // Holds the current tour id, the first of the four keys that identify the booking.
        Long salesOrg = documentService.getCurrentTourId();
        // Callers treat a null result as no recorded reason for this permit.
        return documentService.findTourItem(salesOrg, tourItem.getPlace().getId(), user.getStatus().getId(), this.document.getId());
    }

    @Override
    protected List<ProductRef> loadReasons() {
        // Starts as an empty list, so a failed lookup returns an empty list after the error
        // dialog.
        List<ProductRef> reasons = new ArrayList<>();
        try {
            reasons = documentService.listProductRefsByAddress(user.getStatus());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.title_alert, e);
        }
        return reasons;
    }

    @Override
    protected void loadData(SalesDocument document) {
        // The base loading runs first, so the existing booking's reason and fail action set below
        // are the last values written.
        super.loadData(document);
        try {
            // A lookup failure is swallowed, and the dialog keeps whatever selection the base
            // loading produced.
            Booking unexecutedReason = loadUnexecutedReason();
            if (unexecutedReason != null) {
                this.selectedReason = unexecutedReason.getApprover();
                this.selectedFailAction = unexecutedReason.getFallbackPhase();
            }
        } catch (BusinessException e) {
            /* we are fine */
        }
    }

    @Override
    public void applyReason(Booking booking) throws BusinessException {
        // Links the booking's route to the user id, then marks that route's return-permit status
        // as "1". If linkSource throws, the status is not changed.
        documentService.linkSource(user.getId(), booking.getRoute());
        statusService.updateClientNames(booking.getRoute().getId(),
                "RETURN_PERMIT_STATUS_TYPE", "1");
    }

    @Override
    public void applyDocument(SalesDocument document, LocationRecord classification, ProductRef reason) {
        Booking unexecutedReason = null;
        try {
            // The same four-key lookup picks the branch: an existing booking is updated in place,
            // otherwise a new one is built for this permit.
            unexecutedReason = loadUnexecutedReason();
            if (unexecutedReason != null) {
                unexecutedReason.setApprover(reason);
                unexecutedReason.setFallbackPhase(selectedFailAction);
                unexecutedReason.setRemark(remark);

                if (classification != null) {
                    unexecutedReason.setClassification(classification);
                    // The issue date is stamped only together with a classification, so changing
                    // just the reason or remark keeps the earlier date.
                    unexecutedReason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                }
                try {
                    // Order matters: the status is set to "3" only after the save succeeds, and
                    // sending comes last. A failed save therefore leaves the status unchanged,
                    // skips sending and shows the user message instead.
                    documentService.updateBooking(unexecutedReason);
                    // The provider's getOptions offers its edit and cancel entries for a permit
                    // whose status sort key is "3".
                    statusService.updateClientNames(document.getId(),
                            "RETURN_PERMIT_STATUS_TYPE", "3");
                    if (sendRequested) {
                        sendUnexecutedReason(unexecutedReason);
                    }
                } catch (BusinessException e) {
                    UiHelper.showSimpleMessageDialog(activity, R.string.title_alert, e.getUserMessage(activity));
                }
            } else {
                Booking newUnexecutedReason = new Booking();
                newUnexecutedReason.setOwner(user);
                newUnexecutedReason.setApprover(reason);
                newUnexecutedReason.setFallbackPhase(selectedFailAction);
                newUnexecutedReason.setRemark(remark);

                if (classification != null) {
                    newUnexecutedReason.setClassification(classification);
                    newUnexecutedReason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                }

                // New reasons require the document to be a PelriVoData; any other type throws
                // ClassCastException here.
                PelriVoData pelriVo = (PelriVoData) document;
                // A new booking starts with no reviewer, is routed to this permit and gets its
                // final phase from the "SENDING_UNEXECUTED_REASON_TYPE" entry with key "1".
                // getOptions later reads that final phase's sort key to decide whether editing is
                // offered.
                newUnexecutedReason.setReviewer(null);
                newUnexecutedReason.setRoute(pelriVo);
                newUnexecutedReason.setFinalPhase(bo.findAddress("SENDING_UNEXECUTED_REASON_TYPE", "1"));

                try {
                    documentService.saveBooking(newUnexecutedReason);
                    statusService.updateClientNames(document.getId(),
                            "RETURN_PERMIT_STATUS_TYPE", "3");
                    if (sendRequested) {
                        sendUnexecutedReason(newUnexecutedReason);
                    }
                } catch (BusinessException e) {
                    UiHelper.showSimpleMessageDialog(activity, R.string.title_alert, e.getUserMessage(activity));
                }
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.title_alert, e.getUserMessage(activity));
        }

        // These two calls run after every path, including failed lookups and failed saves.
        sendAfterChangeBroadcast();
        TourRules.startTourIfNeeded(activity);
    }

    protected void editExisting(SalesDocument document) {
        try {
            Booking unexecutedReason = loadUnexecutedReason();
            if (unexecutedReason != null) {
                // When no booking exists, nothing is shown.
                showReasonChoice(unexecutedReason);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.title_alert, e);
        }
    }

    protected void validateAndEdit() {
        try {
            // Stops at the first failed guard: the proceed check, then distribution access, then
            // the booking must exist before editExisting loads it again.
            if (!canProceed(activity, document.getId())) {
                return;
            }

            if (!DistributionGuard.canAccess(activity, (SalesDocument) document)) {
                return;
            }

            Long organizationId = documentService.getCurrentTourId();
            if (documentService.hasBooking(organizationId, tourItem.getPlace().getId(), user.getStatus().getId(), document.getId())) {
                editExisting((SalesDocument) document);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.title_alert, e);
        }
    }

    @Override
    protected int getDialogTitle(){
        return R.string.return_permit_unexecuted_reason_dialog_title;
    }

    /**
     * Does nothing. The provider starts this action through showReasonDialog or validateAndEdit
     * instead.
     */
    @Override
    public void execute(Activity activity) {}

}
