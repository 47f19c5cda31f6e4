/*
 * Adds a DELETE entry to an order group's base options unless its state sort key is "3" or the
 * group is printed or shared. Choosing DELETE runs the distribution guard and then opens a
 * DeleteContainerReturnAction dialog for the group.
 */
package app.sales.action;

import app.model2.OrderGroupData;
import app.model2.BaseEntity;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.product.expiry.DeleteContainerReturnAction;

import app.tour.DistributionGuard;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;

public class DeleteActionHandler extends BaseOptionsProvider<OrderGroupData> {
    public DeleteActionHandler(Activity activity) {
        super(activity);
    }

    private void deleteDocument(BaseEntity baseEntity) {
        // When the guard returns false, no dialog is shown.
        if (DistributionGuard.validateDistribution(this.activity)) {
            new DeleteContainerReturnAction(baseEntity).showActionDialog(this.activity);
        }
    }

    @Override
    public List<ActionItem> getOptions(@NonNull OrderGroupData orderGroupData) {
        List options = new ArrayList<>(super.getOptions(orderGroupData));
        String sortKey = orderGroupData.getStateLookup().getSortKey();
        boolean isPrinted = orderGroupData.isPrinted();
        boolean isShared = orderGroupData.isShared();
        // The comparison ignores case. A null sort key throws here.
        if (!(sortKey.equalsIgnoreCase("3") || isPrinted || isShared)) {
            options.add(new ActionItem(ActionType.DELETE, 2131886660, 2131231544, 2131100126));
        }
        return options;
    }

    @Override
    public void performAction(ActionType actionType, OrderGroupData orderGroupData) {
        switch (actionType) {
            case DELETE:
                deleteDocument(orderGroupData);
                return;
            default:
                // This override never passes other types to the superclass, so any type except
                // DELETE throws.
                throw new UnsupportedOperationException();
        }
    }
}
