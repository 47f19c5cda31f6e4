/*
 * Offers and runs unexecuted reason actions for sales documents at a tour stop: adding a reason,
 * editing one, and a delete path that runs an inventory check first. getOptions needs both the
 * tour item and the customer given to the constructor, and reads the document status, the
 * booking's final phase and fail-action permissions. Adding goes through a distribution survey
 * with code "3", which must be complete before the reason dialog opens. The delete path first
 * compares the document's items with vehicle stock according to the VehicleInventoryControlType
 * setting. Reason dialogs and deliveries are handled by ValdeVelCancelDelivery with the cold
 * definitive invoice service.
 */
package app.sales.action;

import app.model2.SalesDocument;
import app.model2.DrataNoItem;
import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.ServiceOrder;
import app.model2.DefinitiveInvoiceItem;
import app.model2.NamedEntry;

import app.ui.helpers.UiHelper;
import app.ui.helpers.AppUtils;

import app.state.ReadinessChecks;
import app.sales.ServiceLocator;
import app.service.SalesService2;
import app.service.StockService;
import app.pricing2.StockAllocator;
import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;
import app.survey.ui.SurveyDistributionDialogHelper;
import app.action.ActionItem;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnexecutedReasonActions extends BaseOptionsProvider<SalesDocument> {

    /**
     * Stock service, used only to list the fail action lookups.
     */
    private StockService settings2;
    /**
     * Holds the cold definitive invoice service (see the constructor); it reloads sales and is
     * handed to ValdeVelCancelDelivery.
     */
    private SalesService2 documentService;

    private ServiceOrder tourItem;
    private Assignment2 customer;

    /**
     * Survey helper, replaced with a new instance on each checkAndAdd call.
     */
    private SurveyDialogHelper sender;

    public UnexecutedReasonActions(Activity activity, ServiceOrder tourItem, Assignment2 customer) {
        super(activity);

        settings2 = ServiceLocator.getStockService();

        // settings, an inherited field, is set to the document service here; it supplies the
        // current tour id and the booking lookup.
        settings = ServiceLocator.getDocumentService();
        documentService = ServiceLocator.getColdDefinitiveInvoiceService();

        this.tourItem = tourItem;
        this.customer = customer;
    }



    /**
     * If survey code "3" is already complete for the tour item's place, the reason dialog opens at
     * once. Otherwise the survey opens, and its onFinish callback opens the dialog after the
     * survey ends.
     */
    private void checkAndAdd(final SalesDocument salesDocument) {
        final SurveyListener listener = new SurveyListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                openAddReason(salesDocument);
            }
        };

        sender = new SurveyDistributionDialogHelper();
        SurveyDialogHelper.CompletionState completionState = sender.getCompletionState(tourItem.getPlace().getId(), "3", true);

        if (completionState == SurveyDialogHelper.CompletionState.DONE) {
            openAddReason(salesDocument);
        } else {
            sender.openSurvey(activity, tourItem.getPlace(), false, "3", true, salesDocument, listener, null, completionState);
        }
    }

    /**
     * Returns true when the check is off (setting "0") or every merged item passes
     * StockAllocator.filterBlocked. Otherwise it shows the setting-specific message and returns
     * false. It works on a freshly loaded copy of the document and overwrites the quantities of
     * that copy's items.
     */
    private boolean checkInventoryQuantities(SalesDocument salesDocument) throws BusinessException {
        String status = ServiceLocator.getSettingsService().getSettingString("VehicleInventoryControlType");
        if (status.equals("0")) return true;
        SalesDocument salesDocument2 = documentService.findSaleBySrvPk(salesDocument.getId(), true, true);
        ServiceLocator.getMeasurementUnitService().findOrderLines(settings.getCurrentTourId());
        Map<String, DefinitiveInvoiceItem> itemMap = new HashMap<>();
        DefinitiveInvoiceItem itemToAdd;
        for (DrataNoItem item : salesDocument2.getDrataNoItems()) {
            // Items are grouped by product id and batch id, for example "12.7", or "12." when
            // there is no batch.
            String batchId = "";
            if(item.getBatch() != null){
                batchId+= "" + item.getBatch().getId();
            }
            String itemId = item.getProductUnit().getProduct().getId() + "."+  batchId;
            DefinitiveInvoiceItem definitiveInvoiceItem = itemMap.get(itemId);
            Double total;

            total = item.getProductUnit().getFactor();
            Double weight = item.getProductUnit().getDivisor();
            Double quantity = item.getQuantity();
            // Converts the line to the base unit as quantity / divisor * factor, so 2 boxes with
            // factor 12 and divisor 1 become 24.
            total = quantity / weight * total;

            // The first line of each key is itself reused as the accumulator, so later lines with
            // the same key add into its quantity.
            if (definitiveInvoiceItem == null) {
                item.setQuantity(total);
                itemToAdd = (DefinitiveInvoiceItem) item;
            } else {
                itemToAdd = definitiveInvoiceItem;
                total = itemToAdd.getQuantity() + total;
                itemToAdd.setQuantity(total);
            }
            itemMap.put(itemId, itemToAdd);
        }

        int enough = 0;

        int total;
        for (Map.Entry<String, DefinitiveInvoiceItem> entry : itemMap.entrySet()) {
            itemToAdd = entry.getValue();
            Double weight = itemToAdd.getProductUnit().getFactor();
            Double value = itemToAdd.getProductUnit().getDivisor();
            Double quantity = itemToAdd.getQuantity();
            // Converts the sum back with the first line's unit, factor and divisor swapping roles.
            // Example: 2 boxes (factor 12) plus 6 pieces (factor 1) give 24 + 6 = 30, then 30 / 12
            // * 1 = 2.5 boxes.
            itemToAdd.setQuantity(quantity / weight * value);
            // A null result from filterBlocked counts the item as covered by stock.
            if (StockAllocator.filterBlocked(itemToAdd, new ArrayList<DefinitiveInvoiceItem>(), false, null, null) == null) {
                ++enough;
            }
        }

        total = itemMap.size();
        // A single short item is enough to stop with a message.
        if (enough != total) {
            this.showInventoryMessage(status, salesDocument);
            return false;
        }

        return true;
    }

    /**
     * A BusinessException here is shown in an error dialog, and nothing is opened.
     */
    private void checkAndEdit(final SalesDocument salesDocument) {
        try {
            if (this.checkInventoryQuantities(salesDocument)) {
                this.openEditReason(salesDocument);
            }
        } catch (BusinessException e) {
            e.printStackTrace();
            UiHelper.showExceptionDialog(activity, R.string.title_error, e);
        }

    }

    private void openEditReason(SalesDocument salesDocument) {
        ValdeVelCancelDelivery helper = new ValdeVelCancelDelivery(documentService, salesDocument, tourItem, customer, activity);
        helper.checkAndDeliver();
    }

    private void openAddReason(SalesDocument salesDocument)  {

        new ValdeVelCancelDelivery(documentService, salesDocument, tourItem, customer, activity).showReasonDialog();
    }

    /**
     * Returns true as soon as one lookup entry's key maps to a granted permission: "3" to
     * redistribution, "1" to cancel with order cancellation, "2" to cancel with order reuse. Other
     * keys are ignored, and an empty list gives false.
     */
    private boolean hasFailActionPermission() {
        List<NamedEntry> failTypes = settings2.listLookups("COLD_DEFINITIVE_INVOICE_FAIL_ACTION_TYPE");
        for (NamedEntry failType : failTypes) {
            if (failType.getSortKey().equals("3")) {
                if (ReadinessChecks.canRedistributeColdDefInvoice()) return true;
            } else if (failType.getSortKey().equals("1")) {
                if (ReadinessChecks.canCancelColdDefInvoiceAndCancelOrder()) return true;
            } else if (failType.getSortKey().equals("2")) {
                if (ReadinessChecks.canCancelColdDefInvoiceAndReuseOrder()) return true;
            }
        }

        return false;
    }

    private void onReasonConfirmed(SalesDocument salesDocument, DialogInterface dialog, int which) {
        openEditReason(salesDocument);
    }

    private void showInventoryMessage(String status, SalesDocument salesDocument) {
        String notEnoughQuantity = activity.getString(R.string.title_description_not_enough_quantity);
        String confirm = activity.getString(R.string.confirm_simple_distribution_not_enough_quantity);

        // Control type "1" asks for confirmation and continues to openEditReason on yes; "2" only
        // informs and stops; any other value shows a general error.
        switch (status) {
            case "1":
                UiHelper.showMessageDialogWithCancel(activity, R.string.title_info, confirm, R.string.title_button_yes, (dialog, which) -> onReasonConfirmed(salesDocument, dialog, which), R.string.title_button_no, null);
                break;
            case "2":
                UiHelper.showSimpleMessageDialog(activity, R.string.title_info, notEnoughQuantity);
                break;
            default:
                UiHelper.showErrorDialog(activity, R.string.title_info, R.string.message_error_general_unknown);
        }
    }




    @Override
    public List<ActionItem> getOptions(@NonNull SalesDocument salesDocument) {
        List<ActionItem> result = new ArrayList<>();

        result.addAll(super.getOptions(salesDocument));

        String entityName = salesDocument.getStatus().getCode();
        String entityCode = salesDocument.getStatus().getSortKey();

        // Cold invoices with key "2" or "4" and sending documents with key "3" or "5" get only the
        // base options, before the tour data is even checked.
        if (entityName.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE")) {
            if (entityCode.equals("2") || entityCode.equals("4")) {
                return result;
            }
        } else if (entityName.equals("SENDING_SALES_DOC_TYPE")) {
            if (entityCode.equals("3") || entityCode.equals("5")) {
                return result;
            }
        }

        // Without a tour item or customer, no reason action is offered.
        if (tourItem == null || customer == null) return result;

        if (entityName.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE")) {

            // add unexecuted reason
            if (entityCode.equals("1") && hasFailActionPermission()) {
                result.add(new ActionItem(ActionItem.ActionType.ADD_UNEXECUTED_REASON, R.string.menu_item_add_unexecuted, R.drawable.ic_edit, R.color.actionAddUnexecuted));
            }

            // edit unexecuted reason
            if (entityCode.equals("3")) {
                // The booking is looked up by current tour, the tour item's place and the
                // customer's status id. A lookup failure shows a dialog while the menu is being
                // built, and the menu still gets DELETE_UNEXECUTED_REASON.
                try {
                    Long bookingId = settings.getCurrentTourId();
                    Long assignmentId = tourItem.getPlace().getId();
                    Long customerId = customer.getStatus().getId();
                    Booking booking = settings.findTourItem(bookingId, assignmentId, customerId, salesDocument);

                    if (booking != null) {
                        String bookingStatus = booking.getFinalPhase().getSortKey();
                        // Editing is withheld when the booking's final phase key is "2" or "5", or
                        // when no fail action permission is granted; no booking also means no
                        // edit.
                        if ((!bookingStatus.equals("2") && !bookingStatus.equals("5")) && hasFailActionPermission()) {
                            result.add(new ActionItem(ActionItem.ActionType.EDIT_UNEXECUTED_REASON, R.string.menu_item_edit, R.drawable.ic_edit_white_24dp, R.color.actionEdit));
                        }
                    }
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity, R.string.title_error, e);
                }

                result.add(new ActionItem(ActionItem.ActionType.DELETE_UNEXECUTED_REASON, R.string.menu_item_delete_unexecuted, R.drawable.ic_delete_unexecuted, R.color.actionDelete));
                // A document with a recorded reason shows no DETAIL option.
                removeOption(result, ActionItem.ActionType.DETAIL);
            }
        } else if (entityName.equals("SENDING_SALES_DOC_TYPE")) {
            if (entityCode.equals("1") || entityCode.equals("3") || entityCode.equals("4")) {
                if (hasFailActionPermission()) {
                    result.add(new ActionItem(ActionItem.ActionType.ADD_UNEXECUTED_REASON, R.string.menu_item_add_unexecuted, R.drawable.ic_edit, R.color.actionAddUnexecuted));
                }
            }
        }

        return result;
    }

    @Override
    public void performAction(ActionItem.ActionType actionType, SalesDocument salesDocument) {
        switch (actionType) {
            case ADD_UNEXECUTED_REASON:
                // For a customer with status id 5, AppUtils.checkAndShowError must pass before a
                // reason is added.
                if (salesDocument.getCustomer().getStatusId().longValue() == 5L) {
                    if(!AppUtils.checkAndShowError(activity)) {
                        return;
                    }
                }
                checkAndAdd(salesDocument);
                return;
            case EDIT_UNEXECUTED_REASON:
                // Opens the reason dialog directly, without the survey step.
                openAddReason(salesDocument);
                return;
            case DELETE_UNEXECUTED_REASON:
                // Runs the inventory check before ValdeVelCancelDelivery.checkAndDeliver.
                checkAndEdit(salesDocument);
                return;
            default:
                // ReturnInvoiceActions relies on this exception to handle its own return action.
                throw new UnsupportedOperationException();
        }

    }
}
