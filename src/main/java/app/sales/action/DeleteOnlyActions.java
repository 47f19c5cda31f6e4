/*
 * Offers a single DELETE action for order group documents and runs it behind a distribution check
 * and a confirmation dialog. The dialog's confirm step also removes the stored image keyed by the
 * document's unique id.
 */
package app.sales.action;

import app.model2.OrderGroupData;
import app.model2.BaseEntity;

import app.action.ActionItem;
import app.inventory2.BitmapFileStore;
import app.product.expiry.DeleteContainerDeliveryAction;
import app.tour.DistributionGuard;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteOnlyActions extends BaseOptionsProvider<OrderGroupData> {

    public DeleteOnlyActions(Activity activity) {
        super(activity);
    }

    /**
     * Does nothing when DistributionGuard.validateDistribution fails. The entity is the
     * OrderGroupData passed by performAction, which is why the callback can cast it back.
     */
    private void deleteDocumentIfAllowed(BaseEntity BaseEntity) {
        if (DistributionGuard.validateDistribution(activity)) {
            DeleteContainerDeliveryAction action = new DeleteContainerDeliveryAction(BaseEntity);
            // The stored image goes only once the user confirms the delete.
            action.onConfirmed = () -> BitmapFileStore.Companion.deleteImage(activity, ((OrderGroupData) BaseEntity).getUniqueId());
            action.showActionDialog(activity);
        }
    }

    @Override
    public List<ActionItem> getOptions(@NonNull OrderGroupData document) {
        List<ActionItem> actions = new ArrayList<>(super.getOptions(document));

        String entityCode = document.getState().getSortKey();

        boolean isPrinted = document.isPrinted();
        boolean isShared = document.isShared();

        // DELETE is dropped for sort key "3" and for printed or shared documents, and it needs no
        // ReadinessChecks permission. Example: an unprinted, unshared document with key "2" gets
        // DELETE.
        if (!entityCode.equalsIgnoreCase("3") && !isPrinted && !isShared) {
            actions.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
        }

        return actions;
    }


    @Override
    public void performAction(ActionItem.ActionType actionType, OrderGroupData document) {
        switch (actionType) {
            case DELETE:
                deleteDocumentIfAllowed(document);
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

}
