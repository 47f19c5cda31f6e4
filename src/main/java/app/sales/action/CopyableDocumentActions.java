/*
 * Builds the action menu for a hot sales document held in a ListContainer and runs the chosen
 * action. getOptions starts from the base provider's options and adds DELETE, REVOKE or COPY.
 * Which ones it adds depends on the container's state code and sort key, its locked and printed
 * flags, and ReadinessChecks permissions. performAction maps the picked type to a private handler.
 * Each handler reloads the document by id through the hot sales invoice service, wraps it in a
 * HotSalesInvoiceAction and then starts the tour if needed. A BusinessException inside a handler
 * is shown in an error dialog instead.
 */
package app.sales.action;

import app.model2.Customer2;
import app.model2.ListContainer;

import app.action.ActionItem;
import app.inventory2.BitmapFileStore;
import app.product.expiry.HotSalesInvoiceAction;
import app.sales.ServiceLocator;
import app.state.ReadinessChecks;
import app.tour.DistributionGuard;
import app.tour.TourRules;
import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class CopyableDocumentActions extends BaseOptionsProvider<ListContainer> {

    public CopyableDocumentActions(Activity activity) {
        super(activity);
    }


    /**
     * Runs the action's execute step on the freshly loaded document; on a BusinessException the
     * tour start is skipped and only the error dialog appears.
     */
    private void revokeDocument(Long document) {
        try {
            ListContainer listContainer = (ListContainer) ServiceLocator.getHotSalesInvoiceService().findClientForUpdate(document, false, true);
            HotSalesInvoiceAction action = new HotSalesInvoiceAction(listContainer);
            action.execute(activity);
            TourRules.startTourIfNeeded(activity);
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.title_error, e.getUserMessage(activity));
        }
    }

    private void copyDocument(Long documentId, Customer2 customer) {
        // Nothing is loaded or copied when the customer fails the status check.
        if(!AppUtils.checkStatus(activity, customer, null)) {
            return;
        }
        try {
            ListContainer script = (ListContainer) ServiceLocator.getHotSalesInvoiceService().findClientForUpdate(documentId, false, true);
            HotSalesInvoiceAction action = new HotSalesInvoiceAction(script);
            // Calls createDocument instead of execute; apart from the status check above, this is
            // the only difference from revokeDocument.
            action.createDocument(activity, false);
            TourRules.startTourIfNeeded(activity);
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.title_error, e.getUserMessage(activity));
        }
    }

    private void deleteDocument(Long document) {
        try {
            ListContainer listContainer = (ListContainer) ServiceLocator.getHotSalesInvoiceService().findClientForUpdate(document, false, true);
            HotSalesInvoiceAction action = new HotSalesInvoiceAction(listContainer);
            // The stored image goes only once the user confirms the delete.
            action.onConfirmed = () -> BitmapFileStore.Companion.deleteImage(activity, listContainer.getCode());
            // The callback is assigned before the dialog opens, so it is in place whenever the
            // user confirms.
            action.showActionDialog(activity);
            TourRules.startTourIfNeeded(activity);
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.title_error, e.getUserMessage(activity));
        }
    }

    @Override
    public List<ActionItem> getOptions(@NonNull ListContainer container) {
        List<ActionItem> actions = new ArrayList<>(super.getOptions(container));

        // Without a state there is nothing to test, so only the base options are offered.
        if (container.getState() == null) {
            return actions;
        }

        String entityName = container.getState().getCode();
        String entityCode = container.getState().getSortKey();

        // Null flags count as false, so a document with no lock or print data is treated as
        // unlocked and unprinted.
        Boolean isLocked = container.getLocked() != null && container.getLocked();
        Boolean isPrinted = container.getPrinted() != null && container.getPrinted();

        // All cases here need an id, an unlocked and unprinted document, and the
        // SENDING_SALES_DOC_TYPE state. Sort keys "2", "4" and "5" then need the delete
        // permission, while "1" gets DELETE without one; any other key adds nothing.
        if (container.getId() != null && entityCode != null && !isLocked && !isPrinted && entityName.equalsIgnoreCase("SENDING_SALES_DOC_TYPE")) {

            if (entityCode.equalsIgnoreCase("2") || entityCode.equalsIgnoreCase("4") || entityCode.equalsIgnoreCase("5")) {

                if (ReadinessChecks.canDelete()) {
                    actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                }

            } else if (entityCode.equalsIgnoreCase("1")) {
                actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
            }

        }

        // REVOKE is offered only for sort key "2", so such a document can show DELETE, REVOKE and
        // COPY together when both permissions are granted.
        if (ReadinessChecks.canRevoke() && container.getId() != null && entityCode != null && entityName.equalsIgnoreCase("SENDING_SALES_DOC_TYPE") && entityCode.equalsIgnoreCase("2") && !isLocked && !isPrinted) {
            actions.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.menu_item_revoke, R.drawable.ic_open_lock_white_24dp, R.color.actionRevoke));
        }

        // Keys "5" and "7" replace everything built so far, base options included, and ignore the
        // locked and printed flags. Key "5" leaves at most DELETE and key "7" at most REVOKE.
        // Example: a locked key "7" document with revoke permission ends with just REVOKE.
        if (container.getId() != null && entityCode != null && entityName.equalsIgnoreCase("SENDING_SALES_DOC_TYPE")) {
            if (entityCode.equalsIgnoreCase("5")) {
                actions.clear();
                if (ReadinessChecks.canDelete()) {
                    actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                }
            } else if (entityCode.equalsIgnoreCase("7")) {
                actions.clear();
                if (ReadinessChecks.canRevoke()) {
                    actions.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.menu_item_revoke, R.drawable.ic_open_lock_white_24dp, R.color.actionRevoke));
                }
            }
        }

        // copy
        if (entityName.equals("SENDING_SALES_DOC_TYPE") && entityCode != null && entityCode.equalsIgnoreCase("2")) {
            // COPY needs neither an id nor an unlocked or unprinted document, and it is always
            // added last.
            actions.add(new ActionItem(ActionItem.ActionType.COPY, R.string.menu_item_copy, R.drawable.ic_schedule_white_24dp, R.color.actionCopy));
        }

        return actions;
    }

    @Override
    public void performAction(ActionItem.ActionType actionType, ListContainer container) {
        switch (actionType) {
            case DELETE:
                deleteDocument(container.getId());
                return;
            case COPY:
                // COPY goes ahead only when showOutdatedInformationAlert returns false and the
                // distribution check passes; otherwise nothing is copied.
                if(!PelriVoSettings.showOutdatedInformationAlert(activity)) {
                    if (DistributionGuard.validateDistribution(activity)) {
                        copyDocument(container.getId(), container.getCustomer());
                    }
                }
                return;
            case REVOKE:
                revokeDocument(container.getId());
                return;
            default:
                // Types this provider never offers are rejected with an exception.
                throw new UnsupportedOperationException();
        }
    }
}
