/*
 * Builds the action menu shown for one return permit in a tour and carries out the entry the user
 * picks. getOptions derives the entries from the permit's status sort key, the related return
 * invoice and its payment, readiness checks and the return-payment licence. performAction maps
 * each entry to a handler. Reason actions go to a new PelriVoAction, invoice actions to
 * ReturnInvoiceActionHandler, payment and permit screens to activities started by intent, and
 * non-local payment deletion to a REST request. The tour item and tour item activity from the
 * constructor feed the lookups and intents, and actionCallback receives position 0 after a
 * confirmed payment deletion.
 */
package app.ralterel;

import app.action.ActionItem;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.Document3;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.PelriVoData;
import app.model2.ServiceOrder;

import app.returninvoice.ItemPositionListener;
import app.returninvoice.ReturnInvoiceActionHandler;

import app.sales.action.BaseOptionsProvider;
import app.sales.ServiceLocator;

import app.service.ClientService;
import app.service.ContractService;
import app.service.OrderService;
import app.service.StockService;

import app.state.ReadinessChecks;

import app.tour.TourRules;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;
import com.sg.norsalor.ui.salesdoceditor.rp.PelriVoActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PelriVoActionProvider extends BaseOptionsProvider<PelriVoData> {

    /**
     * Used only to read the fail-action lookup list in isFailActionAllowed.
     */
    private StockService codeService = ServiceLocator.getStockService();
    /**
     * Passed as the sale service to every PelriVoAction this provider creates.
     */
    private ContractService statusService = ServiceLocator.getContractService();
    /**
     * Finds the return invoice for a permit and the customer id for an invoice.
     */
    private ClientService invoiceService = ServiceLocator.getClientService();
    /**
     * Finds and deletes the payment tied to a return invoice.
     */
    private OrderService paymentService = ServiceLocator.getOrderService();

    private ServiceOrder tourItem;
    private Assignment2 tourItemActivity;
    /**
     * Notified with position 0 after a confirmed payment deletion.
     */
    private final ItemPositionListener actionCallback;

    public PelriVoActionProvider(Activity a, ServiceOrder place, Assignment2 tourActivity,
                                      ItemPositionListener actionCallback) {
        super(a);
        this.tourItem = place;
        this.tourItemActivity = tourActivity;
        this.actionCallback = actionCallback;
    }

    private void addUnexecutedReason(PelriVoData pelriVo) {
        // Adding and editing open the same reason dialog. Whether a booking already exists is
        // decided later, in PelriVoAction.applyDocument.
        editUnexecutedReason(pelriVo);
    }

    private void revokeReturnInvoice(PelriVoData pelriVo) {
        // The invoice is looked up again here, even though getOptions offers REVOKE only when one
        // was found.
        ReturnInvoiceData ri = findReturnInvoice(pelriVo.getId());
        Long customerTypeId = this.invoiceService.getClientCustomerId(ri.getId());
        // The checks run in a fixed order and the first failing one shows its own error: customer
        // type removable, no invoice link, no invoice record, then invoice eligible for that
        // customer type.
        if (ReturnInvoiceItemHelper.isRemovable(customerTypeId)) {
            if (!ReturnInvoiceItemHelper.hasReturnInvoiceLink(ri)) {
                if (!ReturnInvoiceItemHelper.hasReturnInvoiceRecord(ri)) {
                    if (ReturnInvoiceItemHelper.isReturnInvoiceEligible(ri, customerTypeId)) {
                        try {
                            // The invoice is reloaded with the opposite pair of flags from
                            // findReturnInvoice. The handler and the tour start run only if that
                            // reload does not throw.
                            ri = ServiceLocator.getClientService().findReturnInvoiceByPermit(ri.getId(), false, true);
                            new ReturnInvoiceActionHandler(ri).execute(this.activity);
                            TourRules.startTourIfNeeded(this.activity);
                        } catch (BusinessException e) {
                            UiHelper.showSimpleMessageDialog(this.activity, R.string.error_delivery, e.getUserMessage(this.activity));
                        }
                    } else {
                        UiHelper.showErrorDialog(this.activity, R.string.title_error, R.string.return_invoice_not_loaded_error);
                    }
                } else {
                    UiHelper.showErrorDialog(this.activity, R.string.title_error, R.string.return_invoice_not_revoked_error);
                }
            } else {
                UiHelper.showErrorDialog(this.activity, R.string.title_error, R.string.return_permit_not_revoked_error);
            }
        } else {
            UiHelper.showErrorDialog(this.activity, R.string.title_error, R.string.customer_has_external_source_error);
        }
    }

    private void editUnexecutedReason(PelriVoData pelriVo) {
        // Each call creates a new action object, so no reason state carries over between dialogs.
        new PelriVoAction(statusService, pelriVo, tourItem, tourItemActivity, activity).showReasonDialog();
    }

    private void deleteUnexecutedReason(PelriVoData document) {
        // Runs PelriVoAction's guards and, when a booking exists for this permit, opens its reason
        // choice.
        new PelriVoAction(statusService, document, tourItem, tourItemActivity, activity).validateAndEdit();
    }

    /**
     * Uses the status of the tour item's tour (the item carries its tour as its customer);
     * relatedPayment is not read.
     */
    private boolean checkPaymentPermission(Activity activity, Document3 relatedPayment) throws BusinessException {
        NamedEntry tourStatus = ServiceLocator.getDocumentService().findStatus(tourItem.getCustomer().getId());
        // The sort key of the tour's status is handed to UiHelper.checkReturnAllowed, which
        // decides whether the delete dialog is shown.
        return UiHelper.checkReturnAllowed(activity, tourStatus.getSortKey());
    }

    /**
     * Kind "1" is closed locally. Every other kind goes to the server as a delete request, since
     * both inner branches make the same call. Failures are passed to the caller.
     */
    private void deletePayment(Document3 relatedPayment) throws BusinessException {
        // A null payment is ignored.
        if (null!=relatedPayment)
            try {
                // Assumes the payment has a kind. The sort key of that kind picks the path.
                final String geberalNoteKind = relatedPayment.getKind().getSortKey();
                if(geberalNoteKind.equals("1")){
                    // Deletes the payment through paymentService and shows a snackbar.
                    removePayment(relatedPayment);
                } else {
                    if (geberalNoteKind.equalsIgnoreCase("2") ||
                            geberalNoteKind.equalsIgnoreCase("5") ||
                            geberalNoteKind.equalsIgnoreCase("4")) {
                        requestPaymentDeletion(relatedPayment);
                    } else {
                        requestPaymentDeletion(relatedPayment);
                    }
                }
            } catch (BusinessException e ){
                throw e;
            }
    }

    private void requestPaymentDeletion(Document3 relatedPayment){
        // The whole payment and its id travel as extras, with flags asking for a progress dialog
        // and a confirm dialog. The last argument of sendRequest is null.
        Intent intent = new Intent();
        intent.putExtra("PAYMENT_DATA", relatedPayment);
        intent.putExtra("PAYMENT_ID", relatedPayment.getId());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_DELETE_PAYMENT_DATA", intent, null);
    }

    private void deleteRelatedPayment(PelriVoData pelriVo) {
        // A missing invoice, a failed payment lookup or a failed permission check ends the flow
        // without a message from this method.
        ReturnInvoiceData ri = findReturnInvoice(pelriVo.getId());
        if (null!=ri) {
            try {
                Document3 relatedPayment = paymentService.findPaymentByInvoice(ri.getId(), "RETURN_INVOICE");
                // checkPaymentPermission does not look at the payment, so a null payment can still
                // reach the confirm dialog. deletePayment then does nothing for it.
                if (checkPaymentPermission(activity, relatedPayment)) {
                    showDeletePaymentDialog(relatedPayment);
                }
            } catch (BusinessException e) {
                /* we are fine */
            }
        }
    }

    private void openReturnInvoice(PelriVoData pelriVo) {
        ReturnInvoiceData relatedReturn = findReturnInvoice(pelriVo.getId());
        // Registering and editing a payment both open this screen. A failed invoice lookup passes
        // null as the invoice extra.
        Intent intent = new Intent(activity, ReturnInvoicePaymentActivity.class);
        intent.putExtra("RETURN_INVOICE_DATA", relatedReturn);
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
        intent.putExtra("CUSTOMER_DATA", tourItem.getPlace());
        activity.startActivity(intent);
    }

    private void showDeletePaymentDialog(Document3 relatedPayment) {
        DialogInterface.OnClickListener deleteConfirmListener = createDeleteConfirmListener(relatedPayment);
        UiHelper.showDialog(activity, R.string.alert_alert, R.string.do_you_want_to_delete_related_payment, R.string.ok, deleteConfirmListener);
    }

    private DialogInterface.OnClickListener createDeleteConfirmListener(final Document3 payment) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; any other button makes no change here.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        deletePayment(payment);
                        // Runs only if deletePayment did not throw. Errors show the exception's
                        // plain message under the delete-payment title.
                        PelriVoActionProvider.this.actionCallback.onItemPositionChanged(0);
                        TourRules.startTourIfNeeded(activity);
                    } catch (BusinessException e) {
                        UiHelper.showSimpleMessageDialog(PelriVoActionProvider.this.activity, R.string.delete_payment, e.getMessage());
                    }
                }
            }
        };
    }

    private ReturnInvoiceData findReturnInvoice(Long pelriVoId) {
        ReturnInvoiceData result = null;
        try {
            // Failures return null, so every caller treats a lookup error the same as a permit
            // with no return invoice.
            result = this.invoiceService.findReturnInvoiceByPermit(pelriVoId, true, false);
        } catch (BusinessException ignored) {
        }
        return result;
    }

    private boolean isFailActionAllowed() {
        // Returns true at the first match: key "1" needs canCancelPelriVo, key "2" needs
        // canReusePelriVo, and other keys are skipped. An empty list gives false. For example,
        // entries "2" and "3" with canReusePelriVo false give false.
        List<NamedEntry> failActions = codeService.listLookups("RETURN_PERMIT_FAIL_ACTION_TYPE");
        for (NamedEntry failAction : failActions) {
            if (failAction.getSortKey().equals("1")) {
                if (ReadinessChecks.canCancelPelriVo())
                    return true;
            } else if (failAction.getSortKey().equals("2")){
                if (ReadinessChecks.canReusePelriVo())
                    return true;
            }
        }
        return false;
    }

    private void openPelriVo(Long pelriVoId) {
        // IS_FROM_TOUR is always true here. The permit id travels together with the tour item, its
        // activity and the customer.
        Intent intent = new Intent(activity, PelriVoActivity.class);
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", tourItemActivity.getId());
        intent.putExtra("CUSTOMER_DATA", tourItem.getPlace());
        intent.putExtra("RETURN_PERMIT_ID", pelriVoId);
        intent.putExtra("IS_FROM_TOUR", true);
        activity.startActivity(intent);
    }

    public void removePayment(Document3 payment) throws BusinessException {
        // A payment without an id is skipped with no message.
        if (payment.getId()!=null) {
            paymentService.deletePayment(payment.getId());
            // The activity must be a BaseActivity, since the snackbar needs its root view;
            // otherwise the cast throws.
            UiHelper.showSnackbarLong(activity, ((BaseActivity) activity).getContentRootView(),
                    activity.getString(R.string.payment_delete_successfully));
        }
    }

    protected void viewReturnInvoicePayment(PelriVoData pelriVo) {
        // Reached from the DELETE_RELATED_RETURN_INVOICE entry, which opens the invoice's action
        // dialog rather than deleting it directly.
        ReturnInvoiceData returnInvoice = findReturnInvoice(pelriVo.getId());
        new ReturnInvoiceActionHandler(returnInvoice).showActionDialog(activity);
    }

    @Override
    public List<ActionItem> getOptions(@NonNull PelriVoData object) {
        // Starts from a copy of the base options, so the entries added below follow them, and
        // DETAIL can still be removed for status "3".
        final List<ActionItem> options = new ArrayList<>(super.getOptions(object));
        boolean isEnabledByLicence = ReadinessChecks.isReturnPaymentEnabled();
        //The related return invoice.
        ReturnInvoiceData returnInvoice = findReturnInvoice(object.getId());
        //The state of return permit.
        final String pelriVoStatus = object.getStatus().getSortKey();

        // The view entry is added for every status.
        options.add(new ActionItem(ActionItem.ActionType.VIEW_RETURN_PERMIT, R.string.return_permit_list_card_view_return_permit_title, 2131231576, 2131100139));

        // Add unexecuted reason option
        if (pelriVoStatus.equals("1") && isFailActionAllowed()) {
            // Status "1" gets the add-reason entry only if isFailActionAllowed finds a permitted
            // fail action.
            options.add(new ActionItem(ActionItem.ActionType.ADD_UNEXECUTED_REASON, R.string.return_permit_action_add_unexecuted, R.drawable.ic_cancel, 2131099853));
        }

        // Delete/Revoke related return invoice
        if (pelriVoStatus.equals("2") || pelriVoStatus.equals("4")) {
            NamedEntry pelriVoInvoiceType = null;
            if (returnInvoice != null) {
                pelriVoInvoiceType = returnInvoice.getStatus();
            }
            // Invoice entries are withheld only when the invoice status has code
            // "SENDING_SALES_DOC_TYPE" and sort key "3", "5" or "7". A missing invoice passes this
            // test but fails the null checks below. For example, permit status "4" with invoice
            // status SENDING_SALES_DOC_TYPE/"5" shows neither entry.
            if ((pelriVoInvoiceType == null) ||
                    !pelriVoInvoiceType.getCode().equals("SENDING_SALES_DOC_TYPE") ||
                    !(pelriVoInvoiceType.getSortKey().equals("3") || pelriVoInvoiceType.getSortKey().equals("5")||pelriVoInvoiceType.getSortKey().equals("7"))) {
                // Delete needs an invoice that is neither sent nor closed, and it also needs the
                // delete readiness check to pass.
                if (returnInvoice != null && !(returnInvoice.isSent() || returnInvoice.isClosed()) && ReadinessChecks.canDeleteReturnInvoice()) {
                    //Display the Delete action item for related return invoice.
                    options.add(new ActionItem(ActionItem.ActionType.DELETE_RELATED_RETURN_INVOICE, R.string.return_permit_list_card_view_delete_related_return_permit_invoice_title, 2131231544, 2131100126));
                }
                // Revoke needs the same, plus permit status "2", so a status-"4" permit never gets
                // REVOKE.
                if (returnInvoice != null && !(returnInvoice.isSent() || returnInvoice.isClosed()) && pelriVoStatus.equalsIgnoreCase("2") && ReadinessChecks.canRevokeReturnInvoice()) {
                    //Display the Revoke action item for related return invoice.
                    options.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.return_permit_list_card_view_revoke_return_permit_invoice_title, 2131231567, 2131100135));
                }
            }
        }

        // Edit/Delete for unexecuted return permit.
        if (pelriVoStatus.equals("3")) {
            try {
                // Looks up the reason booking by the current tour, the tour item's place, the tour
                // item activity's status and the permit id.
                Long salesId = settings.getCurrentTourId();
                Long partnerRoleId = tourItem.getPlace().getId();
                Long phaseId = tourItemActivity.getStatus().getId();
                Booking unexecutedReason = settings.findTourItem(salesId, partnerRoleId, phaseId, object.getId());
                if (unexecutedReason != null) {
                    // Assumes the booking has a final phase. Sort key "2" or "5" blocks editing,
                    // and so does having no allowed fail action.
                    String finalPhase = unexecutedReason.getFinalPhase().getSortKey();
                    if (!finalPhase.equals("2") && !finalPhase.equals("5") && isFailActionAllowed()) {
                        options.add(new ActionItem(ActionItem.ActionType.EDIT_UNEXECUTED_REASON, R.string.unexecuted_reason_action_link, 2131231556, 2131100130));
                    }
                }
            } catch (BusinessException e) {
                // A lookup error shows a dialog but does not stop the cancel entry below.
                UiHelper.showExceptionDialog(activity, R.string.error_delivery, e);
            }
            // The cancel entry is added for every status-"3" permit, whether or not a booking was
            // found.
            options.add(new ActionItem(ActionItem.ActionType.DELETE_UNEXECUTED_REASON, R.string.unexecuted_reason_action_cancel, 2131231548, 2131100126));
            removeOption(options, ActionItem.ActionType.DETAIL); // Never show detail option for unexecuted return permits.
        }


        // Edit/Delete payment if return invoice exists
        Document3 relatedPayment = null;
        // Payment entries require a return invoice; without one, none are offered.
        if (returnInvoice !=null) {
            try {
                // A failed payment lookup leaves relatedPayment null, so it is handled like no
                // payment and may offer registration.
                relatedPayment = paymentService.findPaymentByInvoice(returnInvoice.getId(), "RETURN_INVOICE");
            } catch (BusinessException e) {
                /* we are fine */
            }

            if (relatedPayment != null) {
                NamedEntry paymentTerm = relatedPayment.getBillingAddress();
                NamedEntry paymentMethod = relatedPayment.getKind();

                // Starts as true. Only a kind with code "SENDING_PAYMENT_TYPE" and a sort key
                // other than "1" clears it, and a cleared flag hides the edit entry.
                boolean generalPaymentFlag = true;
                if(paymentMethod!=null) {
                    String paymentMethodCode = paymentMethod.getCode();
                    String paymentMethodSortKey = paymentMethod.getSortKey();
                    if (paymentMethodCode.equals("SENDING_PAYMENT_TYPE") && !paymentMethodSortKey.equals("1")) {
                        generalPaymentFlag = false;
                    }
                }
                if (paymentTerm!=null) {
                    final String paymentTermCode = paymentTerm.getCode();
                    final String paymentTermSortKey = paymentTerm.getSortKey();
                    // Both entries need a billing address with code "PAYMENT_STATUS_TYPE" and key
                    // "1" or "2". Delete then always appears, while edit also needs the licence
                    // and the flag. For example, kind SENDING_PAYMENT_TYPE/"2" with billing
                    // PAYMENT_STATUS_TYPE/"1" and the licence on gives delete only.
                    if (paymentTermCode.equals("PAYMENT_STATUS_TYPE") &&
                            (paymentTermSortKey.equals("2") || paymentTermSortKey.equals("1"))) {
                        options.add(new ActionItem(ActionItem.ActionType.DELETE_RELATED_PAYMENT, R.string.return_permit_list_card_delete_related_payment, 2131231545, 2131100126));
                        if (isEnabledByLicence && generalPaymentFlag)
                            options.add(new ActionItem(ActionItem.ActionType.EDIT_RELATED_PAYMENT, R.string.return_permit_list_card_edit_related_payment, 2131231553, 2131100129));
                    }
                }
            } else {
                // With no payment, registering needs only the licence.
                if(isEnabledByLicence){
                    options.add(new ActionItem(ActionItem.ActionType.REGISTER_RELATED_PAYMENT, R.string.return_permit_list_card_register_related_payment, R.drawable.ic_payment, 2131100120));
                }
            }
        }
        return options;
    }


    @Override
    public void performAction(ActionItem.ActionType actionType, PelriVoData document) {
        // Each entry from getOptions maps to one handler. Registering and editing a payment open
        // the same screen, and a type without a case throws UnsupportedOperationException.
        switch (actionType) {
            case VIEW_RETURN_PERMIT:
                openPelriVo(document.getId());
                break;
            case DELETE_RELATED_RETURN_INVOICE:
                viewReturnInvoicePayment(document);
                break;
            case ADD_UNEXECUTED_REASON:
                // Customer type 5 must first pass AppUtils.checkAndShowError before a reason can
                // be added.
                if (document.getCustomer().getState() == 5L &&
                        !AppUtils.checkAndShowError(this.activity)) return;
                addUnexecutedReason(document);
                break;
            case EDIT_UNEXECUTED_REASON:
                editUnexecutedReason(document);
                break;
            case DELETE_UNEXECUTED_REASON:
                deleteUnexecutedReason(document);
                break;
            case DELETE_RELATED_PAYMENT:
                deleteRelatedPayment(document);
                break;
            case REGISTER_RELATED_PAYMENT:
                openReturnInvoice(document);
                break;
            case EDIT_RELATED_PAYMENT:
                openReturnInvoice(document);
                break;
            case REVOKE:
                revokeReturnInvoice(document);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
