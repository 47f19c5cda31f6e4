/*
 * Records a Booking for a sales assignment, building on UnexecutedReasonBase. It loads the booking
 * for the current tour, place and user status, or creates one, then fills it with the chosen
 * reason, fail action and remark, saves it and optionally sends it. returnMode changes the error
 * and title resources, clears the fail action and skips the updateClientNames calls. The
 * save-and-send listener first blocks assignments whose invoice status is SENDING_SALES_DOC_TYPE
 * with a sort key other than 2, then sets sendRequested before validation. Assignments whose
 * status sort key is 5 or 6 skip the base validation and get no fail action type.
 */
package app.sales.action;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.ProductRef;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.util.DateTimeUtils;

import app.ui.helpers.DialogHelper;

import android.app.Activity;
import android.view.View;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.service.CustomerService;
import app.service.SaleService;
import app.service.VisitService;

import app.sales.ServiceLocator;

import app.tour.DistributionGuard;
import app.tour.TourRules;

public class SalesAssignmentActivity2 extends UnexecutedReasonBase {
    /**
     * When true, updateClientNames is never called, the fail action is cleared before saving, and
     * return-specific message and title resources are used.
     */
    private boolean returnMode;
    private VisitService assignmentService;

    public SalesAssignmentActivity2(SaleService documentService, SalesDocument tourItem, ServiceOrder user, Assignment2 assignment, Activity activity, boolean returnMode) {
        super(documentService, tourItem, user, assignment, activity);
        this.returnMode = returnMode;
        this.assignmentService = ServiceLocator.getVisitService();
    }

    /**
     * Static bridge that the anonymous click listener uses to reach fetchDocument on the enclosing
     * instance.
     */
    static NonDefinitiveInvoice loadDocument(SalesAssignmentActivity2 associatedDocument, Long customerFile) {
        return associatedDocument.fetchDocument(customerFile);
    }

    /**
     * Looks up the invoice for the given assignment id through the customer service. A
     * BusinessException is swallowed and yields null, which the click listener treats as no
     * invoice.
     */
    private NonDefinitiveInvoice fetchDocument(Long documentId) {
        CustomerService customerService = ServiceLocator.getCustomerService();
        NonDefinitiveInvoice storeLDefinitive = null;
        try {
            storeLDefinitive = customerService.findInvoiceBySalesAssignment(documentId, false, false);
        } catch (BusinessException e) {
            // a failed lookup leaves the result null
        }
        return storeLDefinitive;
    }


    @Override
    protected void validateAndProceed(SalesDocument tourItem) {


        // Assignments with status code SALES_ASSIGNMENT_STATUS_TYPE and sort key 5 or 6 go
        // straight to handleAction instead of the base validation.
        if (document instanceof SalesAssignment) {
            NamedEntry tstype = document.getStatus();
            if (tstype.getCode().equals("SALES_ASSIGNMENT_STATUS_TYPE") && (tstype.getSortKey().equals("5") ||
                    tstype.getSortKey().equals("6"))) {
                handleAction(tourItem);
                return;
            }
        }
        super.validateAndProceed(tourItem);
    }

    @Override
    public void applyReason(Booking unexecutedReason) throws BusinessException {
        // Links the user id to the assignment the booking references. Outside return mode it then
        // calls updateClientNames with that assignment's id, the status type and "1".
        documentService.linkSource(user.getId(), unexecutedReason.getReviewer());
        if (!returnMode) {
            assignmentService.updateClientNames(unexecutedReason.getReviewer().getId(), "SALES_ASSIGNMENT_STATUS_TYPE", "1");
        }

    }

    @Override
    protected String getActionType() {
        return "DEFAULT_SALES_ASSIGNMENT_NO_DELIVERY_NEXT_OPERATION";
    }

    @Override
    protected String getFailActionType() {

        // Same sort key 5 or 6 check as validateAndProceed: those assignments get a null fail
        // action type, and all others get the fixed fail action type.
        if (document instanceof SalesAssignment) {
            NamedEntry tstype = document.getStatus();
            if (tstype.getCode().equals("SALES_ASSIGNMENT_STATUS_TYPE")
                    && (tstype.getSortKey().equals("5") ||
                    tstype.getSortKey().equals("6"))) {
                return null;
            }
        }
        return "SALES_ASSIGNMENT_FAIL_ACTION_TYPE";
    }

    @Override
    protected int getDialogTitle() {
        // The title resource depends only on returnMode.
        if (returnMode)
            return 2131888096;
        else
            return 2131887989;
    }

    @Override
    protected View.OnClickListener createSaveAndSendListener(SalesDocument tourItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An assignment whose linked invoice has status code SENDING_SALES_DOC_TYPE and a
                // sort key other than 2 stops with a message. A missing invoice or status lets the
                // send go ahead.
                if (tourItem instanceof SalesAssignment) {
                    NonDefinitiveInvoice salesAssignment = loadDocument(SalesAssignmentActivity2.this, tourItem.getId());
                    if (salesAssignment != null) {
                        NamedEntry ts = salesAssignment.getStatus();
                        if (ts != null) {
                            String type = ts.getCode();
                            String subtype = ts.getSortKey();

                            if (type.equals("SENDING_SALES_DOC_TYPE") && !subtype.equals("2")) {
                                DialogHelper.showMessage(activity, 2131888836, 2131888533);
                                return;
                            }
                        }
                    }
                }
                // sendRequested is set before validation so that applyDocument, when it runs,
                // sends the booking after saving it.
                sendRequested = true;
                validateAndProceed(tourItem);

            }
        };
    }

    @Override
    protected Booking loadUnexecutedReason() throws BusinessException {
        // The booking is found by the current tour id, the tour item's place, the user's status id
        // and the document; a null result means none exists yet.
        Long tStatus = documentService.getCurrentTourId();
        return documentService.findTourItem(tStatus, tourItem.getPlace().getId(), user.getStatus().getId(), document);
    }

    @Override
    protected List<ProductRef> loadReasons() {
        // On a BusinessException an error is shown and the empty list is returned, so the result
        // is never null.
        List<ProductRef> result = new ArrayList<ProductRef>();
        try {
            final List<ProductRef> noDeliveryReasons = documentService.listProductRefsByAddress(user.getStatus());
            result = noDeliveryReasons;
        } catch (BusinessException be) {
            int failMessage = returnMode ? 2131886702 : 2131887097;
            DialogHelper.showBusinessError(activity, failMessage, be);
        }
        return result;
    }

    @Override
    protected void applyDocument(SalesDocument tourItem, LocationRecord selectedReason, ProductRef withDefinitiveInvoice) {
        try {


            // Both branches set the approver, fail action and remark and, when a reason is chosen,
            // the classification with the current time as issue date. An existing booking is
            // updated; a missing one is created and saved.
            Booking unexecutedReason = loadUnexecutedReason();

            // In return mode the fail action is cleared before it is copied into the booking.
            if (returnMode) {
                selectedFailAction = null;
            }

            if (unexecutedReason != null) {
                unexecutedReason.setApprover(withDefinitiveInvoice);
                unexecutedReason.setFallbackPhase(selectedFailAction);
                unexecutedReason.setRemark(remark);
                int dendingErrorText = returnMode ? 2131886702 : 2131887097;
                if (selectedReason != null) {
                    unexecutedReason.setClassification(selectedReason);
                    unexecutedReason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                }
                try {
                    documentService.updateBooking(unexecutedReason);
                    // Outside return mode, updateClientNames is called with the assignment id and
                    // key "3" after a successful update. A BusinessException from the update, the
                    // status call or the send shows the mode's error and skips the remaining
                    // steps.
                    if (!returnMode) {
                        assignmentService.updateClientNames(tourItem.getId(), "SALES_ASSIGNMENT_STATUS_TYPE", "3");
                    }
                    if (sendRequested) {
                        sendUnexecutedReason(unexecutedReason);
                    }
                } catch (BusinessException e) {
                    DialogHelper.showErrorMessage(activity, dendingErrorText,
                            e.getUserMessage(activity));
                }
            } else {
                // A new booking is owned by the user, references the tour item as a
                // SalesAssignment, has no route, and starts in the phase looked up for
                // SENDING_UNEXECUTED_REASON_TYPE with key "1".
                unexecutedReason = new Booking();
                unexecutedReason.setOwner(user);
                unexecutedReason.setApprover(withDefinitiveInvoice);
                unexecutedReason.setFallbackPhase(selectedFailAction);
                unexecutedReason.setRemark(remark);
                unexecutedReason.setReviewer((SalesAssignment) tourItem);
                unexecutedReason.setRoute(null);
                unexecutedReason.setFinalPhase(bo.findAddress("SENDING_UNEXECUTED_REASON_TYPE", "1"));
                if (selectedReason != null) {
                    unexecutedReason.setClassification(selectedReason);
                    unexecutedReason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));

                }
                int failMessage = returnMode ? 2131886702 : 2131887097;
                try {
                    documentService.saveBooking(unexecutedReason);
                    if (!returnMode) {
                        assignmentService.updateClientNames(tourItem.getId(), "SALES_ASSIGNMENT_STATUS_TYPE", "3");
                    }
                    if (sendRequested) {
                        sendUnexecutedReason(unexecutedReason);
                    }
                } catch (BusinessException e) {
                    DialogHelper.showErrorMessage(activity, failMessage,
                            e.getUserMessage(activity));
                }
            }
        } catch (BusinessException be) {
            int failMessage = returnMode ? 2131886702 : 2131887097;
            DialogHelper.showBusinessError(activity, failMessage, be);
        }

        // The broadcast and tour start run after every attempt, whether saving succeeded or
        // failed.
        sendAfterChangeBroadcast();
        TourRules.startTourIfNeeded(activity);
    }

    /**
     * Shows the reason choice only when a booking already exists; when there is none, nothing
     * happens.
     */
    protected void finishDocument(SalesDocument tourItem) {
        try {

            {
                Booking unexecutedReason = loadUnexecutedReason();

                if (unexecutedReason != null) {
                    showReasonChoice(unexecutedReason);
                }
            }

        } catch (BusinessException be) {
            // Return mode swaps the default error resource for the return-specific one.
            int errorID = 2131886732;
            if (returnMode)
                errorID = 2131886702;
            DialogHelper.showBusinessError(activity, errorID, be);
        }
    }

    @Override
    public void execute(Activity activity) {

    }

    /**
     * Stops silently when canProceed or DistributionGuard.canAccess rejects the document.
     * Otherwise finishDocument runs only if hasBooking reports a booking for the current tour,
     * place and user status.
     */
    protected void checkAndSubmit() {
        try {
            if (!canProceed(activity, document.getId())) return;
            if (!DistributionGuard.canAccess(activity, (SalesDocument) document)) return;

            Long tStatus = documentService.getCurrentTourId();
            boolean canFinish = this.documentService.hasBooking(tStatus, tourItem.getPlace().getId(), user.getStatus().getId(), document);
            if (canFinish) {
                finishDocument((SalesDocument) document);
            }

        } catch (BusinessException be) {
            DialogHelper.showBusinessError(activity, 2131886888, be);
        }

    }

}
