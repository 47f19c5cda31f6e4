/*
 * Builds and runs the per-document action menu for an order: getOptions derives its entries from
 * the state sort key and code, the sent and closed flags, the ids, the server key and
 * ReadinessChecks switches, and performAction sends each chosen type to a private helper. Most
 * helpers reload the order through the summary repository and hand it to a DrataNoOrderHandler or
 * the REST controller; several then call TourRules.startTourIfNeeded. A BusinessException is shown
 * in a message dialog. COPY_ITEMS runs in two steps: performAction stores the order id in
 * pendingOrderId and opens a customer picker with this object as its listener, and
 * onInvoiceUpdated later copies the items for the picked customer.
 */
package app.sales.action;

import app.model2.Customer2;
import app.model2.OrderData;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.invoice.ui.InvoiceChangeListener;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.service.SummaryRepository;

import app.sales.SalesDocumentService2;

import app.product.expiry.DrataNoOrderHandler;
import app.product.expiry.DrataNoActions;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;

import app.inventory2.BitmapFileStore;

import app.state.ReadinessChecks;

import app.tour.TourRules;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;

import app.sales.ServiceLocator;

import auth.AuthTokenProvider;

public class DrataNoActionHandler extends BaseOptionsProvider<OrderData> implements InvoiceChangeListener {
    private final FragmentActivity fragmentActivity;
    /**
     * Set by COPY_ITEMS just before the customer picker opens and read back in onInvoiceUpdated.
     * It stays -1 until the first COPY_ITEMS.
     */
    private long pendingOrderId = -1L;
    /**
     * Resolved once per handler and used by sendDocument, showServerError and the SEND-time
     * summary check; the other helpers fetch the repository again from ServiceLocator.
     */
    private final SummaryRepository service = ServiceLocator.getSummaryRepository();

    public DrataNoActionHandler(FragmentActivity activity) {
        super(activity);
        this.fragmentActivity = activity;
    }

    private void copyDocument(Long orderId, Customer2 customer2) {
        // The customer is checked before anything is loaded. A false result ends the copy without
        // any further step in this method.
        if (!AppUtils.checkStatus(this.activity, customer2, null)) {
            return;
        }
        try {
            if (false) {
                throw (BusinessException) null;
            }
            // Every helper except sendDocument loads with false as the first flag.
            OrderData orderData = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(orderId, false, true);
            new DrataNoOrderHandler(orderData).createDocument(this.activity, false);
            // With location forcing on, the tour starts only for orders linked to a tour activity;
            // without it, startTourIfNeeded is always called. Copy, delete, send and copy-items
            // end with this same block.
            if (TourRules.isLocationForced()) {
                if (orderData.getTourActivity() != null) {
                    TourRules.startTourIfNeeded(this.activity);
                }
            } else {
                TourRules.startTourIfNeeded(this.activity);
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this.activity, 2131886888, e.getMessage(this.activity));
        }
    }

    private void deleteDocument(Long orderId) {
        try {
            if (false) {
                throw (BusinessException) null;
            }
            OrderData orderData = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(orderId, false, true);
            DrataNoActions actionHandler = new DrataNoOrderHandler(orderData);
            // The stored image goes only once the user confirms the delete.
            actionHandler.onConfirmed = () -> BitmapFileStore.Companion.deleteImage(activity, orderData.getCode());
            // The dialog opens when there is no order id, or when both an order id and a seller id
            // are present. An order id without a seller id gets the error dialog, so the image
            // hook above can never run for it.
            if (orderData.getOrderId() == null) {
                actionHandler.showActionDialog(this.activity);
            } else if (orderData.getOrderId() != null && orderData.getSellerId() != null) {
                actionHandler.showActionDialog(this.activity);
            } else {
                UiHelper.showErrorDialog(this.activity, 2131886888, 2131886891);
            }
            // This runs after all three branches, including the error branch.
            if (TourRules.isLocationForced()) {
                if (orderData.getTourActivity() != null) {
                    TourRules.startTourIfNeeded(this.activity);
                }
            } else {
                TourRules.startTourIfNeeded(this.activity);
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this.activity, 2131886888, e.getMessage(this.activity));
        }
    }

    private void sendDocument(Long orderId, Activity hostActivity) {
        try {
            if (false) {
                throw (BusinessException) null;
            }
            OrderData orderData = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(orderId, true, true);
            RestServiceController controller = RestServiceController.getInstance();
            Intent intent = new Intent();
            intent.putExtra("ORDER_ID", orderData.getId());
            intent.putExtra("SUPPRESS_WARNINGS", false);
            intent.putExtra("COA_SUPPRESS_WARNINGS", false);
            // An order with an order id is flagged CALL_THROUGH_COA and carries an auth token
            // obtained for its seller id.
            if (orderData.getOrderId() != null) {
                intent.putExtra("CALL_THROUGH_COA", true);
                intent.putExtra("COA_AUTHENTICATION_TOKEN", new AuthTokenProvider(hostActivity).getAuthToken(orderData.getSellerId()));
            }
            // A state "3" document with a temporary id is refused before the controller is called,
            // even though the intent is already built. A null sort key would throw at equals.
            if (orderData.getState().getSortKey().equals("3") && SalesDocumentService2.isTemporaryDocId(this.activity, orderData.getId())) {
                UiHelper.showErrorDialog(this.activity, 2131886888, 2131888979);
                return;
            }
            // A document that already has summaries is refused as well, with a different title and
            // message.
            if (this.service.hasSummaries(Collections.singletonList(orderData))) {
                UiHelper.showErrorDialog(hostActivity, 2131888827, 2131888723);
                return;
            }
            controller.sendRequest(this.activity, "SEND_SINGLE_ORDER", intent, null);
            if (TourRules.isLocationForced()) {
                if (orderData.getTourActivity() != null) {
                    TourRules.startTourIfNeeded(this.activity);
                }
            } else {
                TourRules.startTourIfNeeded(this.activity);
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this.activity, 2131886888, e.getMessage(this.activity));
        }
    }

    private void showServerError(Long orderId) {
        try {
            // Shows the text of the client info stored for this order id. A lookup failure shows
            // the exception itself instead.
            UiHelper.showSimpleMessageDialog(this.activity, 2131888829, this.service.loadClientInfo(orderId).getText());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this.activity, 2131886888, e);
        }
    }

    private void copyItemsDocument(Customer2 customer2, Long orderId) {
        if (!AppUtils.checkStatus(this.activity, customer2, null)) {
            return;
        }
        try {
            if (false) {
                throw (BusinessException) null;
            }
            OrderData orderData = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(orderId, false, true);
            // The loaded order is re-pointed at the customer picked in the dialog before
            // createReturnDocument builds from it.
            orderData.setCustomer(customer2);
            new DrataNoOrderHandler(orderData).createReturnDocument(this.activity, true);
            if (TourRules.isLocationForced()) {
                if (orderData.getTourActivity() != null) {
                    TourRules.startTourIfNeeded(this.activity);
                }
            } else {
                TourRules.startTourIfNeeded(this.activity);
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this.activity, 2131886888, e.getMessage(this.activity));
        }
    }

    private void revokeDocument(Long orderId) {
        try {
            if (false) {
                throw (BusinessException) null;
            }
            OrderData orderData = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(orderId, false, true);
            // This helper calls execute rather than showActionDialog and, unlike the other
            // loaders, never touches the tour.
            new DrataNoOrderHandler(orderData).execute(this.activity);
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this.activity, 2131886888, e.getMessage(this.activity));
        }
    }

    @Override
    public void onInvoiceUpdated(Customer2 customer2) {
        copyItemsDocument(customer2, this.pendingOrderId);
    }

    /**
     * Every option test keys on the state sort key. A null sort key matches no option. The customer
     * status sort key is read before any test, so a customer without a status fails here.
     */
    @Override
    public List<ActionItem> getOptions(@NonNull OrderData orderData) {
        List options = new ArrayList<>(super.getOptions(orderData));
        String sortKey = orderData.getState().getSortKey();
        String stateCode = orderData.getState().getCode();
        String customerStatus = orderData.getCustomer().getStatus().getSortKey();
        boolean sent = orderData.isSent();
        boolean closed = orderData.isClosed();
        // DELETE needs a saved, unsent, unclosed document whose state code is
        // SENDING_SALES_DOC_TYPE. Key "2" also needs isDeleteAllowed, while "1", "4" and "5" need
        // nothing more; for example, key "3" never gets DELETE.
        if (!(orderData.getId() == null || sent || closed || sortKey == null || stateCode == null || !stateCode.equalsIgnoreCase("SENDING_SALES_DOC_TYPE"))) {
            if (sortKey.equalsIgnoreCase("2") && ReadinessChecks.isDeleteAllowed()) {
                options.add(new ActionItem(ActionType.DELETE, 2131886660, 2131231544, 2131100126));
            } else if (sortKey.equalsIgnoreCase("4") || sortKey.equalsIgnoreCase("5") || sortKey.equalsIgnoreCase("1")) {
                options.add(new ActionItem(ActionType.DELETE, 2131886660, 2131231544, 2131100126));
            }
        }
        // REVOKE applies only to state "2" documents that lack an order id or a seller id. This is
        // exactly the case that deleteDocument rejects. A stored calculation's answer marks an unsent
        // order "2" too: REVOKE and COPY need the server's key as well.
        if (ReadinessChecks.isRevokeAllowed() && orderData.getId() != null && sortKey != null && stateCode != null && stateCode.equalsIgnoreCase("SENDING_SALES_DOC_TYPE") && sortKey.equalsIgnoreCase("2") && orderData.getServerPk() != null && !sent && !closed && (orderData.getOrderId() == null || orderData.getSellerId() == null)) {
            // A document without an order id can therefore offer both REVOKE and DELETE. One with
            // an order id but no seller id can only be revoked, because deleteDocument refuses it.
            options.add(new ActionItem(ActionType.REVOKE, 2131886273, 2131231567, 2131100135));
        }
        // COPY and COPY_ITEMS always appear together. Unlike DELETE and REVOKE, this test ignores
        // the sent and closed flags and the state code.
        if ((orderData.getOrderId() == null || ReadinessChecks.canSaveRequestForCoaCustomers()) && "2".equalsIgnoreCase(sortKey) && orderData.getServerPk() != null) {
            options.add(new ActionItem(ActionType.COPY, 2131886524, 2131231540, 2131100123));
            options.add(new ActionItem(ActionType.COPY_ITEMS, 2131886526, 2131231543, 2131100125));
        }
        if ("4".equalsIgnoreCase(sortKey)) {
            options.add(new ActionItem(ActionType.VIEW_SALES_DOC_SERVER_ERROR, 2131889259, 2131231578, 2131100140));
        }
        // SEND needs the uncalculated-send switch and either a parent customer or a customer whose
        // status key is not "2", "3" or "4". The document key must then be "1" or "3".
        if (ReadinessChecks.canSendUncalculatedOrders() && (orderData.getCustomer().getParent() != null || (orderData.getCustomer().getParent() == null && !customerStatus.equals("2") && !customerStatus.equals("3") && !customerStatus.equals("4")))) {
            if ("1".equalsIgnoreCase(sortKey) || "3".equalsIgnoreCase(sortKey)) {
                options.add(new ActionItem(ActionType.SEND, 2131888825, 2131231570, 2131100136));
            }
        }
        return options;
    }

    @Override
    public void performAction(ActionType actionType, OrderData orderData) {
        switch (actionType) {
            case SEND:
                if (AppUtils.checkStatus(this.activity, orderData.getCustomer(), null)) {
                    sendDocument(orderData.getId(), this.activity);
                    // The menu is refreshed after sendDocument returns, whatever its outcome, but
                    // only when the status check passed.
                    this.activity.invalidateOptionsMenu();
                    return;
                }
                return;
            case COPY:
                // When the outdated-information alert returns true, the copy is skipped.
                if (!PelriVoSettings.showOutdatedInformationAlert(this.activity)) {
                    copyDocument(orderData.getId(), orderData.getCustomer());
                }
                return;
            case COPY_ITEMS:
                // The id is stored before the alert check, so it is kept even when the picker is
                // not shown. A null id throws at longValue.
                this.pendingOrderId = orderData.getId().longValue();
                if (!PelriVoSettings.showOutdatedInformationAlert(this.activity)) {
                    UiHelper.showCustomerListDialog(this.fragmentActivity, this);
                }
                return;
            case DELETE:
                // DELETE skips both the customer status check and the outdated alert that SEND and
                // COPY use.
                deleteDocument(orderData.getId());
                return;
            case REVOKE:
                revokeDocument(orderData.getId());
                return;
            case VIEW_SALES_DOC_SERVER_ERROR:
                showServerError(orderData.getId());
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
