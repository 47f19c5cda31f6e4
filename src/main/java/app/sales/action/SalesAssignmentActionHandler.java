/*
 * Builds and runs the action menu for one sales assignment at a tour stop, using the stop
 * (tourItem) and its activity (tourItemActivity) given at construction. getOptions combines the
 * assignment status, any booking returned by findTourItem and the linked non-definitive invoice to
 * add view, reason and related-document entries, then prunes them by the invoice's sending state.
 * performAction hands each type to a helper. Reason edits go through SalesAssignmentActivity2
 * dialogs, and adding a reason may first open a survey whose onFinish continues to the edit
 * dialog. Related-document delete and cancel go through CancelInvoiceAction, and deleting an
 * unexecuted reason first checks vehicle stock according to the VehicleInventoryControlType
 * setting.
 */
package app.sales.action;

import app.model2.SalesAssignment;
import app.model2.SortableDocument;
import app.model2.AbstractRecord;
import app.model2.DrataNoItem;
import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.ServiceOrder;
import app.model2.DocumentRecord;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;

import app.ui.helpers.UiHelper;
import app.ui.helpers.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.sa.SalesAssignmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.service.VisitService;
import app.service.StockService;
import app.service.CustomerService;

import app.sales.ServiceLocator;

import app.pricing2.StockAllocator;

import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;

import app.survey.ui.SurveyDistributionDialogHelper;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;

import app.state.ReadinessChecks;

import app.inventory2.BitmapFileStore;

import app.product.expiry.CancelInvoiceAction;

public class SalesAssignmentActionHandler extends BaseOptionsProvider<SalesAssignment> {
    /**
     * Supplies the fail-action lookup list read by hasFailAction.
     */
    private StockService configService = ServiceLocator.getStockService();
    /**
     * Passed to every SalesAssignmentActivity2 this class creates, and used by checkInventory to
     * reload the assignment for update.
     */
    private VisitService assignmentService = ServiceLocator.getVisitService();
    /**
     * Finds the invoice linked to an assignment, both for building options and for the cancel and
     * delete actions.
     */
    private CustomerService tourService = ServiceLocator.getCustomerService();
    /**
     * The stop's place id keys the survey state and the booking lookup, and the place itself is
     * passed to the editor activity.
     */
    private ServiceOrder tourItem;
    private Assignment2 tourItemActivity;

    public SalesAssignmentActionHandler(Activity activity, ServiceOrder tourItem, Assignment2 tourItemActivity) {
        super(activity);
        this.tourItem = tourItem;
        this.tourItemActivity = tourItemActivity;
    }

    /**
     * getOptions uses this lookup, which is not wrapped in a try block; the actions use
     * findDocument, which swallows failures.
     */
    private NonDefinitiveInvoice findDocumentById(Long id) {
        return this.tourService.findInvoiceStatusBySalesAssignment(id);
    }

    private void addPartialDeliveryReason(final SalesAssignment salesAssignment) {
        SurveyDialogHelper surveyDialogHelper = new SurveyDistributionDialogHelper();

        // Survey completion for the stop's place with type "3". DONE goes straight to the reason
        // dialog; any other state opens the survey first and passes that state along.
        SurveyDialogHelper.CompletionState state = surveyDialogHelper.getCompletionState(this.tourItem.getPlace().getId(), "3", true);


        if (state == SurveyDialogHelper.CompletionState.DONE) {
            editPartialDeliveryReason(salesAssignment);
        } else {
            surveyDialogHelper.openSurvey(activity, this.tourItem.getPlace(), Boolean.valueOf(false), "3", true, salesAssignment, new SurveyListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // Only onFinish reacts, and it reaches the private edit method through the
                    // static bridge at the end of the class.
                    SalesAssignmentActionHandler.runPartialDeliveryCheck(SalesAssignmentActionHandler.this, salesAssignment);
                }
            }, null, state);
        }
    }

    /**
     * Applies the same survey gate as addPartialDeliveryReason, with the same place and type "3",
     * but ends in the unexecuted-reason dialog.
     */
    private void addUnexecutedReason(final SalesAssignment salesAssignment) {
        SurveyDialogHelper surveyDialogHelper = new SurveyDistributionDialogHelper();
        SurveyDialogHelper.CompletionState state = surveyDialogHelper.getCompletionState(this.tourItem.getPlace().getId(), "3", true);


        if (state == SurveyDialogHelper.CompletionState.DONE) {
            editUnexecutedReason(salesAssignment);
        } else {
            surveyDialogHelper.openSurvey(activity, this.tourItem.getPlace(), Boolean.valueOf(false), "3", true, salesAssignment, new SurveyListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    SalesAssignmentActionHandler.runUnexecutedReasonCheck(SalesAssignmentActionHandler.this, salesAssignment);
                }
            }, null, state);
        }
    }

    /**
     * Returns true at the first lookup whose sort key has its permission: "1" needs cancel, "2"
     * redistribute and "3" close. Other keys are skipped, and an empty list gives false. For
     * example, with lookups "1" and "3" and only close allowed, the first entry fails and the
     * second returns true.
     */
    private boolean hasFailAction() {
        Iterator it = this.configService.listLookups("SALES_ASSIGNMENT_FAIL_ACTION_TYPE").iterator();
        while (it.hasNext()) {
            NamedEntry namedEntry = (NamedEntry) it.next();
            if (namedEntry.getSortKey().equals("1")) {
                if (ReadinessChecks.canCancelSalesAssignment()) {
                    return true;
                }
            } else if (namedEntry.getSortKey().equals("2")) {
                if (ReadinessChecks.canRedistributeSalesAssignment()) {
                    return true;
                }
            } else if (namedEntry.getSortKey().equals("3") && ReadinessChecks.canCloseSalesAssignment()) {
                return true;
            }
        }
        return false;
    }

    private void viewSalesAssignment(SalesAssignment salesAssignment) {
        // Opens the assignment editor marked as coming from a tour. The place object itself goes
        // in as CUSTOMER_DATA, so its type must be one an Intent extra accepts.
        Intent intent = new Intent(this.activity, SalesAssignmentActivity.class);
        intent.putExtra("TOUR_ITEM_ID", this.tourItem.getId());
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", this.tourItemActivity.getId());
        intent.putExtra("CUSTOMER_DATA", this.tourItem.getPlace());
        intent.putExtra("SALES_ASSIGNMENT_ID", salesAssignment.getId());
        intent.putExtra("IS_FROM_TOUR", true);
        this.activity.startActivity(intent);
    }

    /**
     * Button handler for the setting-"1" dialog in showInventoryError. It ignores the dialog and
     * button arguments and opens the unexecuted-reason flow.
     */
    private void onRetryConfirmed(SalesAssignment salesAssignment, DialogInterface dialogInterface, int i) {
        openUnexecutedReason(salesAssignment);
    }

    /**
     * Removes, through the iterator, every item whose type is among the given ones. The inner
     * break stops at the first match, so each item is removed at most once.
     */
    private void removeActions(List<ActionItem> list, ActionType... actionTypeArr) {
        Iterator<ActionItem> it = list.iterator();
        while (it.hasNext()) {
            ActionItem actionItem = it.next();
            for (ActionType actionType : actionTypeArr) {
                if (actionItem.getType() == actionType) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private void openUnexecutedReason(SalesAssignment salesAssignment) {
        // Built with false, like editUnexecutedReason; the partial-delivery helpers pass true.
        new SalesAssignmentActivity2(this.assignmentService, salesAssignment, this.tourItem, this.tourItemActivity, this.activity, false).checkAndSubmit();
    }

    private void showInventoryError(String settingValue, SalesAssignment salesAssignment) {
        String infoMessage = this.activity.getString(2131889155);
        String confirmMessage = this.activity.getString(2131889285);
        // Setting "1" asks the user and can continue to the unexecuted-reason flow. Setting "2"
        // only informs, and any other value shows a fixed error.
        switch (settingValue) {
            case "1":
                UiHelper.showMessageDialogWithCancel(this.activity, 2131889154, confirmMessage, 2131886432, (dialogInterface, which) -> onRetryConfirmed(salesAssignment, dialogInterface, which), 2131886268, null);
                return;
            case "2":
                UiHelper.showSimpleMessageDialog(this.activity, 2131889154, infoMessage);
                return;
            default:
                UiHelper.showErrorDialog(this.activity, 2131889154, 2131889235);
                return;
        }
    }

    private boolean checkInventory(SalesAssignment salesAssignment) {
        String settingValue = ServiceLocator.getSettingsService().getSettingString("VehicleInventoryControlType");
        // Setting "0" skips the whole stock check. A null setting would throw at equals.
        if (settingValue.equals("0")) {
            return true;
        }
        // Sum up the quantities per product and document record, converted to the base unit
        Map itemsByKey = new HashMap<>();
        // Items are grouped by product id and document record id. Items without a record share one
        // key per product.
        for (DrataNoItem drataNoItem : ((SalesAssignment) this.assignmentService.findClientForUpdate(salesAssignment.getId(), true, true)).getDrataNoItems()) {
            DocumentRecord documentRecord = drataNoItem.getDocumentRecord();
            String recordId = "";
            if (documentRecord != null) {
                recordId = "" + drataNoItem.getDocumentRecord().getId();
            }
            String key = drataNoItem.getProductUnit().getProduct().getId() + "." + recordId;
            AbstractRecord abstractRecord = (SortableDocument) itemsByKey.get(key);
            Double factor = drataNoItem.getProductUnit().getFactor();
            double baseFactor = drataNoItem.getProductUnit().getDivisor();
            // Worked example: rate 6 with divisor 2 and factor 12 gives 6 / 2 * 12 = 36.
            double rate = drataNoItem.getRate() / baseFactor * factor;
            Double valueOf = rate;
            // The first item of a key becomes the accumulator, and its own rate is overwritten
            // with the converted value. Later items only add to it, so the loaded items are
            // changed in place.
            if (abstractRecord == null) {
                drataNoItem.setRate(valueOf);
                abstractRecord = (SortableDocument) drataNoItem;
            } else {
                abstractRecord.setRate(abstractRecord.getRate() + rate);
            }
            itemsByKey.put(key, abstractRecord);
        }
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) itemsByKey.entrySet()) {
            SortableDocument sortableDocument = (SortableDocument) entry.getValue();
            Double factor2 = sortableDocument.getProductUnit().getFactor();
            Double baseFactor2 = sortableDocument.getProductUnit().getDivisor();
            // Converts each sum back into the first item's unit: 36 / 12 * 2 = 6. Items of one key
            // with different units are therefore summed in a common unit and expressed in the
            // first item's unit.
            sortableDocument.setRate(sortableDocument.getRate() / factor2 * baseFactor2);
            // A null result from filterBlocked counts as available.
            if (StockAllocator.filterBlocked(sortableDocument, new ArrayList<>(), false, null, null) == null) {
                i++;
            }
        }
        // Every key must pass. An assignment with no items passes because 0 equals 0.
        if (i == itemsByKey.size()) {
            return true;
        }
        // Any failing key shows the dialog variant for the setting and makes the method return
        // false.
        showInventoryError(settingValue, salesAssignment);
        return false;
    }

    private void editPartialDeliveryReason(SalesAssignment salesAssignment) {
        new SalesAssignmentActivity2(this.assignmentService, salesAssignment, this.tourItem, this.tourItemActivity, this.activity, true).showReasonDialog();
    }

    private void deletePartialDeliveryReason(SalesAssignment salesAssignment) {
        // Deleting a partial-delivery reason goes straight to checkAndSubmit, without the stock
        // check that deleteUnexecutedReason performs.
        new SalesAssignmentActivity2(this.assignmentService, salesAssignment, this.tourItem, this.tourItemActivity, this.activity, true).checkAndSubmit();
    }

    private void deleteUnexecutedReason(SalesAssignment salesAssignment) {
        try {
            if (false) {
                throw (BusinessException) null;
            }
            // When the check fails, showInventoryError can still lead to openUnexecutedReason
            // through the setting-"1" dialog. A BusinessException is only printed.
            if (checkInventory(salesAssignment)) {
                openUnexecutedReason(salesAssignment);
            }
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    private void editUnexecutedReason(SalesAssignment salesAssignment) {
        new SalesAssignmentActivity2(this.assignmentService, salesAssignment, this.tourItem, this.tourItemActivity, this.activity, false).showReasonDialog();
    }

    public void cancelRelatedCondition(SalesAssignment salesAssignment) {
        Booking booking = null;
        try {
            // Any lookup failure leaves booking null, which counts as no booking.
            Long userId = settings.getCurrentTourId();
            booking = settings.findTourItem(userId, this.tourItem.getPlace().getId(), this.tourItemActivity.getStatus().getId(), salesAssignment);
        } catch (BusinessException e) {
        }
        // A booking for this stop, activity status and assignment blocks the cancel with an error.
        if (booking != null) {
            UiHelper.showErrorDialog(this.activity, 2131886277, 2131886703);
            return;
        }
        // The invoice may be null when findDocument failed; it is passed on unchecked, and the
        // cancel calls execute directly.
        NonDefinitiveInvoice findDocument = findDocument(salesAssignment.getId());
        new CancelInvoiceAction(findDocument).execute(this.activity);
    }

    public void deleteRelatedCondition(SalesAssignment salesAssignment) {
        // Public entry that sets no post-confirmation hook.
        deleteRelatedCondition(salesAssignment, null);
    }

    /** As above; onConfirmed (null for none) runs once the user confirms the delete. */
    void deleteRelatedCondition(SalesAssignment salesAssignment, Runnable onConfirmed) {
        Booking booking = null;
        try {
            Long userId = settings.getCurrentTourId();
            booking = settings.findTourItem(userId, this.tourItem.getPlace().getId(), this.tourItemActivity.getStatus().getId(), salesAssignment);
        } catch (BusinessException e) {
        }
        // Uses the same booking guard as cancelRelatedCondition with its own title and message.
        // This path calls showActionDialog, while the cancel path calls execute.
        if (booking != null) {
            UiHelper.showErrorDialog(this.activity, 2131886665, 2131886704);
            return;
        }
        NonDefinitiveInvoice findDocument = findDocument(salesAssignment.getId());
        CancelInvoiceAction action = new CancelInvoiceAction(findDocument);
        action.onConfirmed = onConfirmed;
        action.showActionDialog(this.activity);
    }

    private NonDefinitiveInvoice findDocument(Long assignmentId) {
        NonDefinitiveInvoice nonDefinitiveInvoice = null;
        try {
            if (false) {
                throw (BusinessException) null;
            }
            // A BusinessException yields null.
            nonDefinitiveInvoice = this.tourService.findInvoiceBySalesAssignment(assignmentId, false, false);
        } catch (BusinessException e) {
        }
        return nonDefinitiveInvoice;
    }

    @Override
    public List<ActionItem> getOptions(@NonNull SalesAssignment salesAssignment) {
        List options = new ArrayList<>(super.getOptions(salesAssignment));
        Booking booking = null;
        try {
            Long userId = settings.getCurrentTourId();
            booking = settings.findTourItem(userId, this.tourItem.getPlace().getId(), this.tourItemActivity.getStatus().getId(), salesAssignment);
        } catch (BusinessException e) {
        }
        // VIEW_SALES_ASSIGNMENT is always offered.
        options.add(new ActionItem(ActionType.VIEW_SALES_ASSIGNMENT, 2131889257, 2131231577, 2131100139));
        String code = salesAssignment.getStatus().getCode();
        String sortKey = salesAssignment.getStatus().getSortKey();
        // ADD_UNEXECUTED_REASON needs status code SALES_ASSIGNMENT_STATUS_TYPE, key "1" and at
        // least one permitted fail action.
        if (code.equals("SALES_ASSIGNMENT_STATUS_TYPE") && sortKey.equals("1") && hasFailAction()) {
            options.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON, 2131886162, 2131231535, 2131099853));
        }
        NonDefinitiveInvoice findDocumentById = findDocumentById(salesAssignment.getId());
        if (findDocumentById != null) {
            // The invoice's flags are Boolean objects, and null counts as false.
            boolean sent = findDocumentById.isSent() != null && findDocumentById.isSent();
            boolean closed = findDocumentById.getClosed() != null && findDocumentById.getClosed();
            if (code.equals("SALES_ASSIGNMENT_STATUS_TYPE")) {
                // Keys other than "2" and "5" offer only delete. Keys "2" and "5" offer delete and
                // cancel, each behind its own permission. Neither is offered for a sent or closed
                // invoice.
                if (!sortKey.equals("2") && !sortKey.equals("5")) {
                    if (!sent && !closed && ReadinessChecks.canDelete()) {
                        options.add(new ActionItem(ActionType.DELETE_RELATED_CNDI, 2131886711, 2131231544, 2131100126));
                    }
                } else if (!sent && !closed) {
                    if (ReadinessChecks.canDelete()) {
                        options.add(new ActionItem(ActionType.DELETE_RELATED_CNDI, 2131886711, 2131231544, 2131100126));
                    }
                    if (ReadinessChecks.canRevoke()) {
                        options.add(new ActionItem(ActionType.CANCEL_RELATED_CNDI, 2131886288, 2131231567, 2131100135));
                    }
                }
            }
        }
        if (booking != null) {
            // With a booking, status key "3" gives the unexecuted-reason entries and removes
            // DETAIL; any other key gives the partial-delivery entries. Editing is hidden when the
            // booking's final phase key is "2" or "5", and the delete entry is always added.
            if (sortKey.equals("3")) {
                String phase = booking.getFinalPhase().getSortKey();
                if (!phase.equals("2") && !phase.equals("5") && hasFailAction()) {
                    options.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON, 2131886849, 2131231556, 2131100130));
                }
                options.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON, 2131886727, 2131231548, 2131100126));
                removeOption(options, ActionType.DETAIL);
            } else {
                String phase = booking.getFinalPhase().getSortKey();
                if (!phase.equals("2") && !phase.equals("5")) {
                    options.add(new ActionItem(ActionType.EDIT_PARTIAL_DELIVERY_REASON, 2131886845, 2131231557, 2131100128));
                }
                options.add(new ActionItem(ActionType.DELETE_PARTIAL_DELIVERY_REASON, 2131886701, 2131231549, 2131100126));
            }
        } else if ((sortKey.equals("5") || sortKey.equals("6")) && ReadinessChecks.isPartialDeliveryReasonAllowed()) {
            options.add(new ActionItem(ActionType.ADD_PARTIAL_DELIVERY_REASON, 2131886155, 2131231537, 2131099853));
        }
        if (findDocumentById != null) {
            String documentCode = findDocumentById.getStatus().getCode();
            String documentSortKey = findDocumentById.getStatus().getSortKey();
            if (documentCode.equals("SENDING_SALES_DOC_TYPE")) {
                // Sending states "3", "5" and "7" strip the related-document and unexecuted-reason
                // entries and add the detail entry. Partial-delivery entries stay. State "5" then
                // restores delete and "7" restores cancel, each under its permission; for example,
                // "5" with both permissions ends with delete but without cancel.
                switch (documentSortKey) {
                    case "3":
                        removeActions(options, ActionType.DELETE_RELATED_CNDI, ActionType.CANCEL_RELATED_CNDI, ActionType.ADD_UNEXECUTED_REASON, ActionType.EDIT_UNEXECUTED_REASON, ActionType.DELETE_UNEXECUTED_REASON);
                        addDetailOption(options);
                        break;
                    case "5":
                        removeActions(options, ActionType.DELETE_RELATED_CNDI, ActionType.CANCEL_RELATED_CNDI, ActionType.ADD_UNEXECUTED_REASON, ActionType.EDIT_UNEXECUTED_REASON, ActionType.DELETE_UNEXECUTED_REASON);
                        addDetailOption(options);
                        if (ReadinessChecks.canDelete()) {
                            options.add(new ActionItem(ActionType.DELETE_RELATED_CNDI, 2131886711, 2131231544, 2131100126));
                        }
                        break;
                    case "7":
                        removeActions(options, ActionType.DELETE_RELATED_CNDI, ActionType.CANCEL_RELATED_CNDI, ActionType.ADD_UNEXECUTED_REASON, ActionType.EDIT_UNEXECUTED_REASON, ActionType.DELETE_UNEXECUTED_REASON);
                        addDetailOption(options);
                        if (ReadinessChecks.canRevoke()) {
                            options.add(new ActionItem(ActionType.CANCEL_RELATED_CNDI, 2131886288, 2131231567, 2131100135));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return options;
    }

    @Override
    public void performAction(ActionType actionType, SalesAssignment salesAssignment) {
        switch (actionType) {
            case VIEW_SALES_ASSIGNMENT:
                this.viewSalesAssignment(salesAssignment);
                return;
            case ADD_UNEXECUTED_REASON:
                // Only a customer in state 5 needs the extra check to pass; for any other state
                // the reason flow opens directly.
                if (salesAssignment.getCustomer().getState().longValue() == 5L && !AppUtils.checkAndShowError(this.activity)) {
                    return;
                }
                addUnexecutedReason(salesAssignment);
                return;
            case EDIT_UNEXECUTED_REASON:
                editUnexecutedReason(salesAssignment);
                return;
            case DELETE_UNEXECUTED_REASON:
                deleteUnexecutedReason(salesAssignment);
                return;
            case ADD_PARTIAL_DELIVERY_REASON:
                addPartialDeliveryReason(salesAssignment);
                return;
            case EDIT_PARTIAL_DELIVERY_REASON:
                editPartialDeliveryReason(salesAssignment);
                return;
            case DELETE_PARTIAL_DELIVERY_REASON:
                deletePartialDeliveryReason(salesAssignment);
                return;
            case DELETE_RELATED_CNDI:
                // The image is removed only once the user confirms the related document's delete.
                deleteRelatedCondition(salesAssignment, () -> BitmapFileStore.Companion.deleteImage(activity, salesAssignment.getCode()));
                return;
            case CANCEL_RELATED_CNDI:
                cancelRelatedCondition(salesAssignment);
                return;
            default:
                // This override never passes other types to the superclass, so they throw.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Static bridge that lets the anonymous survey listener reach the private partial-delivery
     * edit once the survey finishes.
     */
    static void runPartialDeliveryCheck(SalesAssignmentActionHandler handler, final SalesAssignment assignment) {
        handler.editPartialDeliveryReason(assignment);
    }

    /**
     * Same bridge for the unexecuted-reason survey listener.
     */
    static void runUnexecutedReasonCheck(SalesAssignmentActionHandler handler, final SalesAssignment assignment) {
        handler.editUnexecutedReason(assignment);
    }
}
