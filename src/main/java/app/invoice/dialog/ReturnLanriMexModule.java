/*
 * Supplies the return container document behaviour used by the generic container screens. It
 * provides resource ids, intent keys and action codes, and its data operations are passed on to a
 * CodeService taken from ServiceLocator. Screens are opened with intents keyed by
 * RETURN_CONTAINER_DOC_ID, the same key that getPrimaryText returns. Submission goes through
 * RestServiceController under the action code that getCode also returns. isSent, isLocked and
 * attachDocument turn service failures into fixed answers. validate, loadDocument, setActive,
 * getDateOf and saveDocument let BusinessException reach the caller.
 */
package app.invoice.dialog;

import app.model2.BaseEntity;
import app.model2.OrderGroupData;

import app.sales.ServiceLocator;
import app.service.CodeService;
import app.service.ProviderService;

import app.ui.container.ContainerWrapper;
import app.ui.container.DocumentActions;

import app.location.policy.ContainerLocationPolicy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity;
import com.sg.norsalor.ui.print.layout.PrintReturnLanriMexActivity;

import java.util.Date;

import app.product.expiry.DeleteContainerReturnAction;
import app.tour.DistributionGuard;

/**
 * {@link DocumentActions} for {@link OrderGroupData} defining actions to process on it like
 * performing logic in {@link #validate(OrderGroupData)} on it
 * <p/>
 */
public class ReturnLanriMexModule implements DocumentActions {

    /**
     * Obtained once when the module is constructed and shared by every method that delegates to
     * the service.
     */
    private CodeService service = ServiceLocator.getCodeService();

    @Override
    public void confirmAndSend(Activity activity, OrderGroupData order,
                               String activityResultMessage) {
        Intent intent = new Intent(activity,
                ReturnLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA",
                order.getCustomer());
        // Sends -1 when the order has no tour item activity, so this extra is always present.
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", (order.getTourItemActivity() != null) ? order.getTourItemActivity().getId() : -1L);
        intent.putExtra("RETURN_CONTAINER_DOC_ID",
                order.getId());
        // The snack bar message extra is added only when a message was given.
        if (activityResultMessage != null) {
            intent.putExtra("SNACK_BAR_MESSAGE",
                    activityResultMessage);
        }
        activity.startActivity(intent);
    }

    @Override
    public boolean isSent(Long id) {
        try {
            return service.isSaleSynced(id);
        } catch (BusinessException b) {
            // A BusinessException is treated as not yet sent.
            return false;
        }
    }

    @Override
    public boolean isLocked(Long id) {
        // A BusinessException is reported as locked rather than propagated.
        try {
            return service.isClientActive(id);
        } catch (BusinessException b) {
            return true;
        }
    }

    @Override
    public String formatText(String text) {
        // Adds a prefix to the text, so "17" becomes "RCSD-17".
        return "RCSD-" + text;
    }

    @Override
    public void attachDocument(Long orderId, OrderGroupData document) {
        try {
            service.updateClientRecord(orderId, document);
        } catch (BusinessException e) {
            // A failure is only printed, and the caller is not told that the update did not
            // happen.
            e.printStackTrace();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.containerReturnDocument;
    }

    @Override
    public void validate(OrderGroupData document) throws BusinessException {
        service.validate(document);
    }

    @Override
    public int getMessageRes() {
        return R.string.title_dialog_delete_return_container_doc;
    }

    @Override
    public void logEvent(String category, String action, String label) {
        service.setClientNames(category, action, label);
    }

    @Override
    public int getConfirmRes() {
        return R.string.delete;
    }

    @Override
    public void submit(OrderGroupData document, boolean suppressWarnings, Activity
            activity, RestServiceController.ConfirmCallback callback) {
        // The activity must be a ReturnLanriMexActivity, otherwise this cast throws
        // ClassCastException.
        ReturnLanriMexActivity lanriMexActivity = (ReturnLanriMexActivity) activity;
        Intent intent = new Intent();
        // The document id, the warning flag and the document itself travel in the intent, and a
        // progress dialog is always requested.
        intent.putExtra("RETURN_CONTAINER_DOC_ID", document.getId());
        intent.putExtra("SUPPRESS_WARNINGS", suppressWarnings);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("CONTAINER_DOC_DATA", document);

        // The request is keyed by the same action code that getCode returns, and the callback
        // receives the outcome.
        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_SEND_RETURN_CONTAINER_DOC", intent, callback);
    }

    @Override
    public void printDocument(OrderGroupData document, Activity activity) {
        // The DeleteContainerReturnAction dialog is shown only when DistributionGuard approves for
        // this activity.
        if (DistributionGuard.validateDistribution(activity)) {
            new DeleteContainerReturnAction(document).showActionDialog(activity);
        }
    }

    @Override
    public void openDetail(Context context, long id) {
        // Opens the print screen for the given id under the RETURN_CONTAINER_DOC_ID key.
        Intent intent = new Intent(context, PrintReturnLanriMexActivity.class);
        intent.putExtra("RETURN_CONTAINER_DOC_ID", id);
        context.startActivity(intent);
    }

    @Override
    public LocationFetcher getLocationProvider(Context context) {
        return new ContainerLocationPolicy(context);
    }

    @Override
    public int getHintRes() {
        return R.string.title_activity_return_container_doc_print;
    }

    @Override
    public String getScreenName() {
        return "RETURN_CONTAINER_RESULT";
    }

    @Override
    public int getMenuRes() {
        return R.menu.container_doc_return_container_menu_info;
    }

    @Override
    public int getEmptyRes() {
        return R.string.returnContainerDocumentsListIsEmpty;
    }

    @Override
    public int getLabelRes() {
        // Uses the same delete string as getConfirmRes.
        return R.string.delete;
    }

    @Override
    public ContainerWrapper getItemWrapper() {
        ContainerWrapper wrapper = new ContainerWrapper();
        // The wrapper starts with a new empty document, so callers never receive a wrapper without
        // one.
        wrapper.setDocument(new OrderGroupData());
        return wrapper;
    }

    @Override
    public String getCode() {
        return "ACTION_TYPE_SEND_RETURN_CONTAINER_DOC";
    }

    @Override
    public BaseEntity loadDocument(Long id, boolean items, boolean attachments) throws BusinessException {
        // Both flags are passed through unchanged and decide whether items and attachments are
        // loaded.
        return service.findClientForUpdate(id, items, attachments);
    }

    @Override
    public void setActive(OrderGroupData document, Boolean active) throws BusinessException {
        service.updateContainerDocument(document, active);
    }

    @Override
    public Date getDateOf(Long code) throws BusinessException {
        return service.getClientDate(code);
    }

    @Override
    public String getSubject() {
        return "ReturnContainer";
    }

    @Override
    public int getSubtitleRes() {
        return R.string.daily_container_return_doc;
    }

    @Override
    public Long saveDocument(OrderGroupData document) throws BusinessException {
        // The id returned here is whatever insertContainerDocument produces.
        return service.insertContainerDocument(document);
    }

    @Override
    public ProviderService getFormatter() {
        // Returns the shared service instance, not a new formatter.
        return service;
    }

    @Override
    public String getLabel() {
        return "ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT";
    }

    @Override
    public String getPrimaryText() {
        return "RETURN_CONTAINER_DOC_ID";
    }

    @Override
    public String getSecondaryText() {
        return "ReturnLanriMexActivity";
    }


}
