/*
 * Order-specific actions on a sales document: reopening it for editing, creating a return from it,
 * deleting it on the server, and cancelling it with a reason. The document and the sales service
 * come from the DrataNoActions base. Cancellation runs execute, then confirmNonDefinitive, then a
 * reason dialog whose answer reaches cancelWithReason and, for an eligible status,
 * sendCancelOrder. sendCancelOrder, performAction and broadcastDeletion each end by applying the
 * same tour-start rule through TourRules.
 */
package app.product.expiry;

import app.model2.BaseEntity;
import app.model2.OrderData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Settings2;
import app.returninvoice.EditTextDialog;
import app.sales.ServiceLocator;
import app.service.SummaryRepository;
import app.tour.TourRules;
import app.ui.helpers.UiHelper;
import auth.AuthTokenProvider;
import presence.PresenceDurations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrataNoOrderHandler extends DrataNoActions {
    public DrataNoOrderHandler(SalesDocument document) {
        // the orders' service (cancelWithReason reads it as the SummaryRepository)
        super(ServiceLocator.getSummaryRepository(), document);
    }

    private void openOrderWithProgress(Activity activity, boolean overlaid, SalesDocument doc) {
        // The order screen opens from the callback, once the visit has started, and the current
        // activity is then finished.
        PresenceDurations.startVisitNoListener(activity, doc.getCustomer(), () -> launchOrderActivityAndFinish(activity, doc, overlaid));
    }

    private void sendCancelOrder(Activity activity, OrderData order) {
        Intent actionIntent = new Intent();
        actionIntent.putExtra("SALES_DOC_GUID", order.getGuid());
        // the server key the send stored (SRV_PK)
        actionIntent.putExtra("SALES_DOC_SRV_PK", order.getServerPk());
        actionIntent.putExtra("SALES_DOC_CANCEL_REASON", order.getComment2());
        actionIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        actionIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        // The cancel request carries the order's guid, its server key and the reason that
        // cancelWithReason stored in comment2.
        RestServiceController.getInstance().sendRequest(activity,
                "ACTION_TYPE_CANCEL_ORDER", actionIntent, null);
        // When location is forced, the tour is started only for a document linked to a tour item
        // activity; otherwise it is started in every case. performAction and broadcastDeletion
        // repeat this rule.
        if (TourRules.isLocationForced()) {
            if (document.getTourItemActivity() != null) {
                TourRules.startTourIfNeeded(activity);
            }
        } else {
            TourRules.startTourIfNeeded(activity);
        }
    }

    @Override
    public OrderData createDocument(Activity activity, boolean withReturn) {
        // The new document is reopened, its quantity and the order's server key cleared before editing.
        OrderData doc = (OrderData) super.createDocument(activity, withReturn);
        doc.setClosed(false);
        doc.setQuantity(null);
        doc.setServerPk(null);
        // Linked line numbers are moved to the end of the list; for example, visible [1,2,3] and
        // linked [2,4] give [1,3,2,4].
        List<Integer> itemNos = collectVisibleIds(doc.getDrataNoItems());
        List<Integer> linkedItems = collectLinkedIds(doc.getDrataNoItems(), itemNos);
        itemNos.removeAll(linkedItems);
        itemNos.addAll(linkedItems);
        // If any line is affected, the dialog's listener removes those lines before opening the
        // order screen. This method returns the document at once, without waiting for the user's
        // answer.
        if (!itemNos.isEmpty()) {
            showConfirmDialog(activity, itemNos, R.string.return_item_is_currently_in_doc,
                    (dialog, which) -> removeItemsAndOpen(itemNos, doc, activity, withReturn, dialog, which));
        } else {
            openOrderScreen(activity, withReturn, doc);
        }
        return doc;
    }

    private void openOrderScreen(Activity activity, boolean clearTopFlag, OrderData doc) {
        // The customer's address list is replaced by a one-element list holding the document's
        // address, so the customer passed on carries only that address.
        List<Settings2> customerAddresses2Set = new ArrayList<>();
        customerAddresses2Set.add(doc.getCustomerAddress());
        doc.getCustomer().setAddresses(customerAddresses2Set);

        PresenceDurations.startVisitNoListener(activity, doc.getCustomer(), () -> launchOrderActivity(activity, doc, clearTopFlag));
    }

    private void removeItemsAndOpen(List<Integer> itemNos, OrderData doc,
                                    Activity activity, boolean overlaid, DialogInterface dialog, int index) {
        // Every item whose line number equals a listed number is dropped through the iterator,
        // which avoids changing the list while a for-each loop walks it.
        for (Integer lineNo : itemNos) {
            for (Iterator<DrataNoItem> iterator = doc.getDrataNoItems().iterator();
                 iterator.hasNext(); ) {
                DrataNoItem item = iterator.next();
                if (item.getLineNumber().compareTo(lineNo) == 0) {
                    iterator.remove();
                }
            }
        }
        openOrderScreen(activity, overlaid, doc);
    }

    private static void launchOrderActivity(Activity activity, OrderData doc, boolean overlaid) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("CUSTOMER_DATA", doc.getCustomer());
        intent.putExtra("CUSTOMER_ADDRESS_DATA", doc.getCustomerAddress());
        // -1 marks a document with no tour item activity.
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
                doc.getTourItemActivity() != null ? doc.getTourItemActivity().getId() : -1L);
        intent.putExtra("ORDER_DATA",
                doc);
        intent.putExtra("SNACK_BAR_MESSAGE",
                activity.getString(R.string.order_successfully_edited));
        // When overlaid, FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
        // OrderActivity instead of stacking a new one on top.
        if (overlaid) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    private static void launchOrderActivityAndFinish(Activity activity, SalesDocument doc, boolean overlaid) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("CUSTOMER_DATA", doc.getCustomer());
        intent.putExtra("CUSTOMER_ADDRESS_DATA",
                doc.getCustomerAddress());
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID",
                doc.getTourItemActivity() != null ?
                        doc.getTourItemActivity().getId() : -1L);
        intent.putExtra("ORDER_DATA", doc);
        intent.putExtra("SNACK_BAR_MESSAGE",
                activity.getString(R.string.order_successfully_edited));
        if (overlaid) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Unlike launchOrderActivity, this variant hides the keyboard and finishes the calling
        // activity after starting the order screen.
        UiHelper.hideKeyboard(activity);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void broadcastDeletion(Activity activity) {
        super.broadcastDeletion(activity);
        if (TourRules.isLocationForced()) {
            if (document.getTourItemActivity() != null) {
                TourRules.startTourIfNeeded(activity);
            }
        } else {
            TourRules.startTourIfNeeded(activity);
        }
    }

    @Override
    public OrderData createReturnDocument(Activity activity, boolean overlaid) {
        // Like createDocument, this reopens the document and clears its quantity and server key.
        // It skips the line-confirmation step and finishes the current activity.
        OrderData doc = (OrderData) super.createReturnDocument(activity, overlaid);
        doc.setQuantity(null);
        doc.setClosed(false);
        doc.setServerPk(null);

        openOrderWithProgress(activity, overlaid, doc);
        return doc;
    }

    @Override
    protected boolean isAllowed(Activity activity) {
        return true;
    }

    @Override
    public void execute(Activity activity) {
        try {
            // The cancel-reason dialog appears only when confirmNonDefinitive passes; a
            // BusinessException is shown in an error dialog.
            if (confirmNonDefinitive(activity, document.getId())) {
                showCancelReasonDialog(activity);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, 2131888049, e);
        }
    }

    @Override
    protected void performAction(Activity activity, BaseEntity document) {
        Intent actionIntent = new Intent();
        actionIntent.putExtra("SALES_DOC_GUID", document.getGuid());
        actionIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        actionIntent.putExtra("SHOW_CONFIRM_DIALOG", true);

        final OrderData doc = (OrderData) document;
        // Orders with an order id are sent through COA, with an authentication token obtained for
        // the document's seller.
        if (doc.getOrderId() != null) {
            actionIntent.putExtra("CALL_THROUGH_COA", true);
            AuthTokenProvider tokenProvider = new AuthTokenProvider(activity);
            String authToken = tokenProvider.getAuthToken(doc.getSellerId());
            actionIntent.putExtra("COA_AUTHENTICATION_TOKEN", authToken);
        }
        RestServiceController.getInstance().sendRequest(activity,
                "DELETE_ORDER", actionIntent, null);
        if (TourRules.isLocationForced()) {
            if (this.document.getTourItemActivity() != null) {
                TourRules.startTourIfNeeded(activity);
            }
        } else {
            TourRules.startTourIfNeeded(activity);
        }
    }

    @Override
    protected boolean confirmNonDefinitive(Activity activity, Long itemId)
            throws BusinessException {
        final OrderData doc = (OrderData) document;
        // getDocumentText supplies a status code for this order; code "1" blocks cancellation, and
        // so does a disabled tour.
        String orderStatusCode = getDocumentText(doc.getId());
        if (orderStatusCode != null) {
            boolean rejected = orderStatusCode.equals("1");
            if (rejected) {
                UiHelper.showErrorDialog(activity, 2131888049,
                        R.string.canceling_order_exception_not_rejected);
                return false;
            }
            if (!TourRules.isTourEnabled()) {
                UiHelper.showErrorDialog(activity, R.string.receive_order,
                        R.string.canceling_order_without_tour);
                return false;
            }
        } else if (doc.getOrderId() != null && doc.getSellerId() != null) {
            UiHelper.showErrorDialog(activity, R.string.warning_exctracting_data_and_see_setting,
                    R.string.can_not_create_edit_order_for_cooperation_customer);
            return false;
        }
        // Only when none of the checks above refuses does the base class decide.
        return super.confirmNonDefinitive(activity, itemId);
    }

    private void showCancelReasonDialog(final Activity activity) {
        EditTextDialog dialog = EditTextDialog
                .newInstance(activity.getString(R.string.canceling_order_dialog_title),
                        activity.getString(R.string.canceling_order_dialog_label),
                        (reason -> cancelWithReason(activity, reason))
                        , null);
        // The activity must be a FragmentActivity, because the dialog is shown through its support
        // fragment manager; any other type fails with a ClassCastException.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    private void cancelWithReason(Activity activity, String reason) {
        try {
            // The order is reloaded for update before the reason is recorded on it.
            OrderData order = (OrderData) ((SummaryRepository) salesService).findClientForUpdate(document.getId(), true, true);
            // the status lookup's type and value (the DAOs keep the type in code, the value in the sort key)
            String statusCode = order.getStatus().getCode();
            String statusType = order.getStatus().getValue();
            order.setComment2(reason);
            // Only a status code of SENDING_SALES_DOC_TYPE with value "2" or "7" sends the
            // cancellation; any other status does nothing and shows no message.
            boolean accepted = statusCode.equals("SENDING_SALES_DOC_TYPE") &&
                    (statusType.equals("2") || statusType.equals("7"));
            if (accepted) {
                sendCancelOrder(activity, order);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.canceling_order_dialog_title, e);
        }
    }
}
