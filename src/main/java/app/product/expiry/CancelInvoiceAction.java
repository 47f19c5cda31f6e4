/*
 * Cancels a non-definitive sales document in two stages. execute runs a confirmation step, an
 * access check and a document-state check, then opens a dialog that asks for a reason.
 * cancelWithReason reloads the invoice and stores the reason as its title, then sends a REST
 * cancel request only when the invoice or its linked entity has a matching status.
 * broadcastDeletion resets that linked entity's status to "1" after the superclass has run.
 * performAction sends a separate delete request for a given entity. salesService and document come
 * from DrataNoActions.
 */
package app.product.expiry;

import com.sg.norsalor.R;
import app.model2.BaseEntity;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesDocument;

import app.returninvoice.EditTextDialog;

import app.sales.ServiceLocator;

import app.service.CustomerService;

import app.tour.DistributionGuard;
import app.tour.TourRules;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

public class CancelInvoiceAction extends DrataNoActions {

    public CancelInvoiceAction(SalesDocument document) {
        // cancelWithReason casts salesService to CustomerService, so that cast depends on this
        // constructor passing the customer service.
        super(ServiceLocator.getCustomerService(), document);
    }

    /**
     * The reason is read back from the invoice title, so cancelWithReason must call setTitle
     * before this runs. The request is sent with a null last argument, and the tour check runs
     * right after sendRequest returns.
     */
    private void sendCancelIntent(Activity activity, NonDefinitiveInvoice invoice){
        Intent intent = new Intent();
        intent.putExtra("SALES_DOC_GUID", invoice.getGuid());
        intent.putExtra("SALES_DOC_CANCEL_REASON",invoice.getTitle());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE", intent, null);
        TourRules.startTourIfNeeded(activity);
    }

    /**
     * Single entry point used by both branches of cancelWithReason.
     */
    private void requestCancel(Activity activity, NonDefinitiveInvoice invoice) {
        sendCancelIntent(activity, invoice);
    }

    private void cancelWithReason(Activity activity, String reason) {
        try {
            // Reloads the document by id instead of using the document field, so the status checks
            // below see the stored state.
            NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) ((CustomerService)salesService).findClientForUpdate(document.getId(), true, true);
            String invoiceAssigneeStatus = invoice.getStatus().getCode();
            String invoiceAssignedStatus = invoice.getStatus().getSortKey();
            invoice.setTitle(reason);
            BaseEntity order = invoice.getHeader();
            BaseEntity request = invoice.getStatus5();
            // isSending holds only for the pair ("SENDING_SALES_DOC_TYPE", "7"). When it is true
            // it bypasses the linked entity's status, but a request is still sent only if the
            // invoice has a header or a status5 entity. With neither, nothing is sent.
            boolean isSending = invoiceAssigneeStatus.equals("SENDING_SALES_DOC_TYPE") && invoiceAssignedStatus.equals("7");
            // the cancel request is sent only when the linked assignment is in a cancellable state
            if(order != null) {
                String orderAssigneeStatus = order.getStatus().getCode();
                String orderAssignedStatus = order.getStatus().getSortKey();
                // Example: a header with status ("SALES_ASSIGNMENT_STATUS_TYPE", "2"), or any code
                // with sort key "5", sends the cancel. A header with
                // ("SALES_ASSIGNMENT_STATUS_TYPE", "3") on a non-sending invoice sends nothing and
                // shows no message.
                if(isSending || ((orderAssigneeStatus.equals("SALES_ASSIGNMENT_STATUS_TYPE") && orderAssignedStatus.equals("2")) || orderAssignedStatus.equals("5")))
                    requestCancel(activity, invoice);
            } else if(request != null){
                String requestAssigneeStatus = request.getStatus().getCode();
                String requestAssignedStatus = request.getStatus().getSortKey();
                if(isSending || ((requestAssigneeStatus.equals("ORDER_ASSIGNMENT_STATUS_TYPE") && requestAssignedStatus.equals("2")) || requestAssignedStatus.equals("5")))
                    requestCancel(activity, invoice);
            }
        } catch (BusinessException e) {
            // If the lookup fails, no request is sent and the error is shown under the
            // cancel-invoice title.
            UiHelper.showExceptionDialog(activity, R.string.cancel_invoice_error_title, e);
        }
    }

    @Override
    public void execute(Activity activity) {
        try {
            // The checks run in this order, and any false result ends execute without opening the
            // reason dialog.
            if(!confirmNonDefinitive(activity, document.getId()))
                return;
            if(!DistributionGuard.canAccess(activity, (SalesDocument)document))
                return;
            String docState = getDocumentText(document.getId());
            // A state of "1" blocks the cancel with a fixed error message.
            if(docState.equals("1")) {
                UiHelper.showErrorDialog(activity, R.string.cancel_invoice_error_title, R.string.cannot_cancel_cold_doc);
                return;
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.cancel_invoice_error_title, e);
            return;
        }
        // This is reached only when every check passed. The activity must be a FragmentActivity
        // for the support fragment manager cast. Each entered reason is forwarded to
        // cancelWithReason.
        EditTextDialog.newInstance(activity.getString(R.string.cancel_reason_dialog_title),
                activity.getString(R.string.cancel_reason_hint), reason -> cancelWithReason(activity, reason), null)
                .show(((FragmentActivity)activity).getSupportFragmentManager(), null);

    }

    @Override
    protected void broadcastDeletion(Activity activity) {
        // The superclass handling runs first. A status-update failure below shows a dialog but
        // does not undo it.
        super.broadcastDeletion(activity);
        // Uses the document held since construction, not the reloaded copy, to find the linked
        // entity.
        NonDefinitiveInvoice invoice = (NonDefinitiveInvoice)document;
        BaseEntity order = invoice.getHeader();
        BaseEntity request = invoice.getStatus5();
        // The same header-before-status5 priority as in cancelWithReason applies. Each service
        // receives its entity id, status code and the value "1".
        if(order != null){
            try {
                ServiceLocator.getSalesAssignmentService().updateClientNames(order.getId(),
                        "SALES_ASSIGNMENT_STATUS_TYPE",
                        "1");
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(activity, R.string.status_update_error_title, e);
            }
        } else if(request != null){
            try {
                ServiceLocator.getTellaTecService().updateClientNames(request.getId(),
                        "ORDER_ASSIGNMENT_STATUS_TYPE",
                        "1");
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(activity, R.string.status_update_error_title, e);
            }
        }
    }

    @Override
    protected void performAction(Activity activity, BaseEntity entity) {
        // Unlike the cancel request, this carries only the entity's guid and no reason.
        Intent intent = new Intent();
        intent.putExtra("SALES_DOC_GUID",entity.getGuid());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA", intent, null);
        TourRules.startTourIfNeeded(activity);
    }


}
