/*
 * Builds the action menu for a return invoice and carries out the chosen action. Payment actions
 * are offered only when both a tour item and a tour selection are present, based on the payment
 * linked to the invoice and that payment's kind and billing-address entries. Delete and revoke
 * depend on the invoice's status entry and appear only while the invoice is neither released nor
 * closed. Delete and revoke go through a return invoice action handler, and payment register or
 * edit opens the payment screen. Removing a related payment asks for confirmation, then closes it
 * locally or sends a server delete request.
 */
package app.returninvoice;

import app.action.ActionItem;
import app.model2.Assignment2;
import app.model2.Document3;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.sales.action.BaseOptionsProvider;
import app.service.ClientService;
import app.service.OrderService;
import app.state.ReadinessChecks;
import app.tour.TourRules;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceActions
        extends BaseOptionsProvider<ReturnInvoiceData> {

    /**
     * Receives position 0 after a related payment has been processed from the confirm dialog.
     */
    private final ItemPositionListener callback;

    public ReturnInvoiceActions(Activity activity, ServiceOrder tourItem,
                                Assignment2 tourSelection, ItemPositionListener callback) {
        super(activity);
        // Field initializers declared further down, such as orderService, run before this body
        // even though they appear later in the class.
        this.tourItem = tourItem;
        clientService = ServiceLocator.getClientService();
        this.tourSelection = tourSelection;
        this.callback = callback;
    }

    private OrderService orderService = ServiceLocator.getOrderService();
    private ServiceOrder tourItem;
    private ClientService clientService;
    private Assignment2 tourSelection;

    /**
     * The payment argument is not used; the check depends only on the status of the tour item's
     * tour (the item carries its tour as its customer).
     */
    private boolean isPaymentAllowed(final Activity activity, Document3 payment) throws BusinessException {

        return UiHelper.checkReturnAllowed(activity, ServiceLocator.getDocumentService().findStatus(tourItem.getCustomer().getId()).getSortKey());
    }

    /**
     * A null payment does nothing. Sort key "1" closes the payment locally; every other key,
     * including unknown ones, sends a delete request to the server. Business errors are passed
     * on to the caller.
     */
    private void processPaymentResult(Document3 payment) throws BusinessException {
        if (payment != null) {
            try {
                switch (payment.getKind().getSortKey()) {
                    case "1":
                        deletePayment(payment);
                        break;
                    case "2":
                    case "5":
                    case "4":
                    default: {
                        deletePaymentData(payment);
                        break;
                    }
                }
            } catch (BusinessException e) {
                throw e;
            }
        }
    }

    private DialogInterface.OnClickListener buildConfirmListener(final Document3 payment) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; any other button does nothing here.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        processPaymentResult(payment);
                        // Position 0 is reported and the tour is started if needed only after
                        // processing succeeds; a business error shows a message instead.
                        callback.onItemPositionChanged(0);
                        TourRules.startTourIfNeeded(activity);
                    } catch (BusinessException e) {
                        UiHelper.showSimpleMessageDialog(activity, 2131888120, e.getMessage());
                    }
                }
            }
        };
    }

    private void confirmDeletePayment(final Document3 payment) {
        UiHelper.showDialog(activity, R.string.attention, R.string.deleteConfirmPayment, R.string.delete, buildConfirmListener(payment));
    }

    private void deletePaymentData(Document3 payment) {
        // The intent names no target component; it only carries the payment, its id and the
        // progress and confirm dialog flags into the rest controller request.
        Intent intent = new Intent();
        intent.putExtra("PAYMENT_DATA", payment);
        intent.putExtra("PAYMENT_ID", payment.getId());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);

        RestServiceController
                .getInstance()
                .sendRequest(this.activity, "ACTION_TYPE_DELETE_PAYMENT_DATA", intent, null);
    }

    private void deleteRelatedPayment(final ReturnInvoiceData data) {
        // Null data does nothing. A business error while finding the payment or checking its
        // status ends the action without a message, and the confirm dialog opens only when the
        // check passes.
        if (data != null) {
            try {

                Document3 payment = orderService.findPaymentByInvoice(data.getId(), "RETURN_INVOICE");
                if (isPaymentAllowed(this.activity, payment)) {
                    confirmDeletePayment(payment);
                }
            } catch (BusinessException e) {
            }

        }
    }

    private void openPaymentEditor(ReturnInvoiceData data) {
        // Both register and edit open this screen, passing the invoice, the tour item id and the
        // tour item's place as customer data.
        Intent intent = new Intent(activity, ReturnInvoicePaymentActivity.class);
        intent.putExtra("RETURN_INVOICE_DATA", data);
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
        intent.putExtra("CUSTOMER_DATA", tourItem.getPlace());
        activity.startActivity(intent);
    }

    private void deleteReturnInvoice(Long returnInvoiceId) {
        try {
            // Reloads the invoice by id with both flags true before handing it to the handler,
            // which shows its own dialog; this path does not start the tour.
            ReturnInvoiceData data = ServiceLocator.getClientService().findReturnInvoiceByPermit(returnInvoiceId, true, true);
            ReturnInvoiceActionHandler handler = new ReturnInvoiceActionHandler(data);
            handler.showActionDialog(activity);

        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.error, e.getMessage(activity));
        }
    }

    private void revokeReturnInvoice(ReturnInvoiceData data) {
        Long customerId = clientService.getClientCustomerId(data.getId());
        // The checks run in order and the first one that fails shows its own error. The customer
        // must be removable, the invoice must have no record and no link, and it must pass the
        // eligibility check.
        if (ReturnInvoiceItemHelper.isRemovable(customerId)) {
            if (!ReturnInvoiceItemHelper.hasReturnInvoiceRecord(data)) {
                if (!ReturnInvoiceItemHelper.hasReturnInvoiceLink(data)) {
                    if (ReturnInvoiceItemHelper.isReturnInvoiceEligible(data, customerId)) {
                        try {
                            ReturnInvoiceData returnInvoiceData = ServiceLocator.getClientService()
                                    .findReturnInvoiceByPermit(data.getId(), true, true);
                            ReturnInvoiceActionHandler handler = new ReturnInvoiceActionHandler(returnInvoiceData);
                            // Unlike delete, revoke runs the handler directly with no dialog and
                            // then starts the tour if needed.
                            handler.execute(activity);

                            TourRules.startTourIfNeeded(activity);
                        } catch (BusinessException e) {
                            UiHelper.showSimpleMessageDialog(activity, R.string.error, e.getMessage(activity));
                        }
                    } else {
                        UiHelper.showErrorDialog(activity, R.string.delete_factor, R.string.factorLessThanThreeDays);
                    }
                } else {
                    UiHelper.showErrorDialog(activity, R.string.delete_factor, R.string.factorHasRecordAsOrderResource);
                }
            } else {
                UiHelper.showErrorDialog(activity, R.string.delete_factor, R.string.factorHasRecordAsOrder);
            }
        } else {
            UiHelper.showErrorDialog(activity, R.string.delete_factor, R.string.doucmentNotersolved);
        }
    }

    @Override
    public List<ActionItem> getOptions(@NonNull ReturnInvoiceData returnInvoice) {
        // The base options are copied into a new list, so the additions below leave the base list
        // as it was.
        List<ActionItem> actions = new ArrayList<>(super.getOptions(returnInvoice));
        if (tourItem != null && tourSelection != null) {
            boolean paymentEnabled = ReadinessChecks.isReturnPaymentEnabled();
            Document3 relatedPayment = null;
            try {
                // A business error here is treated as having no related payment, which may lead to
                // registration being offered instead.
                relatedPayment = orderService.findPaymentByInvoice(returnInvoice.getId(), "RETURN_INVOICE");
            } catch (BusinessException e) {
            }
            boolean paymentAllowed;
            if (relatedPayment != null) {
                NamedEntry kind = relatedPayment.getKind();
                NamedEntry status = relatedPayment.getBillingAddress();
                // Editing starts as allowed and is barred only when the kind is
                // SENDING_PAYMENT_TYPE with a sort key other than 1.
                paymentAllowed = true;
                if (kind != null) {
                    String type = kind.getCode();
                    String value = kind.getSortKey();
                    if (type.equals("SENDING_PAYMENT_TYPE")
                            && !value.equals("1"))
                        paymentAllowed = false;
                }
                if (status != null) {
                    String type = status.getCode();
                    String value = status.getSortKey();
                    // Delete and edit appear only for a PAYMENT_STATUS_TYPE status with sort key 1
                    // or 2. For example, kind SENDING_PAYMENT_TYPE with key 3 and status key 2
                    // gives delete only, while kind key 1 gives both delete and edit when return
                    // payments are enabled.
                    if (type.equals("PAYMENT_STATUS_TYPE")
                            && (value.equals("2") || value.equals("1"))) {
                        actions.add(new ActionItem(ActionItem.ActionType.DELETE_RELATED_PAYMENT,
                                R.string.removeRelatedPayment, R.drawable.ic_delete_forever_black_24dp, R.color.darkRed));
                        if (paymentEnabled && paymentAllowed)
                            actions.add(new ActionItem(ActionItem.ActionType.EDIT_RELATED_PAYMENT,
                                    R.string.editRelatedPayment, R.drawable.ic_edit_black_24dp, R.color.dodgerBlue));
                    }
                }
            } else if (paymentEnabled)
                actions.add(new ActionItem(ActionItem.ActionType.REGISTER_RELATED_PAYMENT,
                        R.string.registerpaymentForreturn, R.drawable.ic_input_white_24dp, R.color.darkGreen));
        }
        String returnInvoiceType = null;
        String returnInvoiceKind = null;
        // A missing status leaves type and kind null, which rules out every delete and revoke
        // option below.
        if (returnInvoice.getStatus() != null) {
            returnInvoiceType = returnInvoice.getStatus().getCode();
            returnInvoiceKind = returnInvoice.getStatus().getSortKey();
        }
        // Null released or closed flags count as false.
        boolean isReleased = returnInvoice.getReleased() != null && returnInvoice.getReleased();
        boolean isClosed = returnInvoice.getClosed() != null && returnInvoice.getClosed();
        if (returnInvoice.getId() != null && returnInvoiceKind != null && returnInvoiceType != null && !isReleased && !isClosed
                && returnInvoiceType.equalsIgnoreCase("SENDING_SALES_DOC_TYPE")) {
            // Sort key 1 can always be deleted, while keys 2, 4 and 5 need the delete readiness
            // check; any other key gets no delete, and all comparisons ignore case.
            if (returnInvoiceKind.equalsIgnoreCase("1"))
                actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.delete, R.drawable.ic_delete_white_24dp, R.color.darkRed));
            else if (ReadinessChecks.canDeleteReturnInvoice()) {
                if (returnInvoiceKind.equalsIgnoreCase("2") || returnInvoiceKind.equalsIgnoreCase("4")
                        || returnInvoiceKind.equalsIgnoreCase("5"))
                    actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.delete, R.drawable.ic_delete_white_24dp, R.color.darkRed));
            }
            // Revoke is checked separately from delete, so key 2 can offer both when both
            // readiness checks pass.
            if (ReadinessChecks.canRevokeReturnInvoice()) {
                if (returnInvoiceKind.equalsIgnoreCase("2"))
                    actions.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.deleteFactor, R.drawable.ic_undo_white_24dp, R.color.red));
            }
        }
        return actions;
    }

    @Override
    public void performAction(ActionItem.ActionType type, ReturnInvoiceData returnInvoice) {
        // Any type not listed in this switch throws UnsupportedOperationException.
        switch (type) {
            case DELETE:
                deleteReturnInvoice(returnInvoice.getId());
                break;
            case DELETE_RELATED_PAYMENT:
                deleteRelatedPayment(returnInvoice);
                break;
            case REGISTER_RELATED_PAYMENT:
                openPaymentEditor(returnInvoice);
                break;
            case REVOKE:
                revokeReturnInvoice(returnInvoice);
                break;
            case EDIT_RELATED_PAYMENT:
                openPaymentEditor(returnInvoice);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public void deletePayment(Document3 payment) throws BusinessException {
        // A null id does nothing. Otherwise the order service deletes the payment and a long
        // snackbar appears on the root view, which requires the activity to be a BaseActivity.
        if (payment.getId() != null) {
            orderService.deletePayment(payment.getId());
            UiHelper.showSnackbarLong(activity, ((BaseActivity) activity).getContentRootView(),
                    activity.getString(R.string.resultMsg));
        }
    }
}
