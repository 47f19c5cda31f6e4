/*
 * Implements the DocumentActions callbacks for the delivery container document. Storage,
 * validation and state queries are forwarded to the ItemRepository obtained from ServiceLocator in
 * the constructor. Screen changes use Intents that carry the document id under
 * "DELIVERY_CONTAINER_DOC_ID". Sending goes through RestServiceController with the
 * "ACTION_TYPE_SEND_DELIVERY_CONTAINER_DOC" action, the same string that getCode returns. The
 * remaining methods return fixed resource ids and strings.
 */
package ui.lanrimex;

import app.model2.BaseEntity;
import app.model2.OrderGroupData;
import app.product.expiry.DeleteContainerDeliveryAction;
import app.service.ItemRepository;
import app.service.ProviderService;
import app.sales.ServiceLocator;
import app.location.policy.ContainerLocationPolicy;
import app.tour.DistributionGuard;
import app.ui.container.ContainerWrapper;
import app.ui.container.DocumentActions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.ui.container.delivery.DeliveryLanriMexActivity;
import com.sg.norsalor.ui.print.layout.PrintDeliveryLanriMexActivity;

import java.util.Date;

public class LanriMexHandler implements DocumentActions {

    private ItemRepository service;

    public LanriMexHandler() {
        service = ServiceLocator.getItemRepository();
    }

    @Override
    public void submit(OrderGroupData document, boolean showProgress, Activity activity
            , RestServiceController.ConfirmCallback listener) {
        // The cast requires the caller to be a DeliveryLanriMexActivity; any other activity throws
        // ClassCastException before a request is sent.
        DeliveryLanriMexActivity ddActivity = (DeliveryLanriMexActivity) activity;
        Intent intent = new Intent();
        intent.putExtra("DELIVERY_CONTAINER_DOC_ID", document.getId());
        // The showProgress argument is sent as SUPPRESS_WARNINGS, while SHOW_PROGRESS_DIALOG is
        // always true.
        intent.putExtra("SUPPRESS_WARNINGS", showProgress);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity,
                "ACTION_TYPE_SEND_DELIVERY_CONTAINER_DOC", intent, listener);
    }

    @Override
    public void confirmAndSend(Activity activity, OrderGroupData document, String message) {
        Intent intent = new Intent(activity, DeliveryLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA", document.getCustomer());
        // -1 is sent when the document has no tour item activity.
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", document.getTourItemActivity() != null ? document.getTourItemActivity().getId() : -1);
        intent.putExtra("DELIVERY_CONTAINER_DOC_ID", document.getId());
        // The snack bar message extra is added only when a message is given.
        if (message != null) {
            intent.putExtra("SNACK_BAR_MESSAGE", message);
        }
        activity.startActivity(intent);
    }

    @Override
    public int getTitleRes() {
        return 2131886685;
    }

    @Override
    public int getMessageRes() {
        return 2131886765;
    }

    @Override
    public void validate(OrderGroupData container) throws BusinessException {
        this.service.validate(container);
    }

    @Override
    public int getConfirmRes() {
        return 2131886511;
    }

    @Override
    public void openDetail(Context context, long docId) {
        Intent intent = new Intent(context, PrintDeliveryLanriMexActivity.class);
        intent.putExtra("DELIVERY_CONTAINER_DOC_ID", docId);
        context.startActivity(intent);
    }

    @Override
    public LocationFetcher getLocationProvider(Context context) {
        return new ContainerLocationPolicy(context);
    }

    @Override
    public String getScreenName() {
        return "DELIVERY_CONTAINER_RESULT";
    }

    @Override
    public void printDocument(OrderGroupData doc, Activity activity) {
        // The delete action dialog opens only when DistributionGuard.validateDistribution accepts
        // the activity.
        if (DistributionGuard.validateDistribution(activity)) {
            new DeleteContainerDeliveryAction(doc).showActionDialog(activity);
        }
    }

    @Override
    public int getSubtitleRes() {
        return 2131888003;
    }

    @Override
    public String getPrimaryText() {
        // Returns the Intent extra key that carries the document id, the same key used by submit,
        // confirmAndSend and openDetail.
        return "DELIVERY_CONTAINER_DOC_ID";
    }

    @Override
    public String formatText(String str) {
        // Prefixes the text, so "42" becomes "DCSD-42".
        return "DCSD-" + str;
    }

    @Override
    public ContainerWrapper getItemWrapper() {
        // Each call builds a new wrapper around a fresh, empty OrderGroupData.
        final ContainerWrapper wrapper = new ContainerWrapper();
        wrapper.setDocument(new OrderGroupData());
        return wrapper;
    }

    @Override
    public String getSecondaryText() {
        return "DeliveryLanriMexActivity";
    }

    @Override
    public BaseEntity loadDocument(Long id, boolean loadItems, boolean loadDetails) throws BusinessException {
        return service.findClientForUpdate(id, loadItems, loadDetails);
    }

    @Override
    public void setActive(OrderGroupData doc, Boolean mainState) throws BusinessException {
        service.storeItem(doc, mainState);
    }

    @Override
    public Long saveDocument(OrderGroupData doc) throws BusinessException {
        return service.insertItem(doc);
    }

    @Override
    public Date getDateOf(Long id) throws BusinessException {
        return service.getClientDate(id);
    }

    @Override
    public void logEvent(String category, String label, String name) {
        service.setClientNames(category, label, name);
    }

    @Override
    public int getEmptyRes() {
        return 2131886510;
    }

    @Override
    public boolean isSent(Long idOrCode) {
        try {
            // A failed lookup is reported as not sent.
            return service.isSaleSynced(idOrCode);
        } catch (BusinessException e) {
            return false;
        }
    }

    /**
     * A BusinessException is reported as locked, so an error never enables editing.
     */
    @Override
    public boolean isLocked(Long id) {
        try {
            return service.isClientActive(id);
        } catch (BusinessException e) {
            return true;
        }
    }

    @Override
    public String getLabel() {
        return "ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT";
    }

    @Override
    public void attachDocument(final Long id, OrderGroupData doc) {
        try {
            // A failure is only printed; the caller receives no error.
            service.updateClientRecord(id, doc);
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSubject() {
        return "DeliveryContainer";
    }

    @Override
    public int getHintRes() {
        return 2131886764;
    }

    @Override
    public ProviderService getFormatter() {
        // Returns the same repository instance that every delegated method in this class uses.
        return this.service;
    }

    @Override
    public String getCode() {
        // The same action string that submit sends to RestServiceController.
        return "ACTION_TYPE_SEND_DELIVERY_CONTAINER_DOC";
    }

    @Override
    public int getLabelRes() {
        return 2131886513;
    }

    @Override
    public int getMenuRes() {
        return 2131623959;
    }
}
