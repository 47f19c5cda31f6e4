/*
 * Decides whether a return request item would duplicate another live item in the same list. The
 * single override walks the given items and returns the duplicate code for the first match, or the
 * pass code when none match. Every item passed in must be a PelriVoRequestItemData, or the casts
 * fail.
 */
package app.sales.ui;

import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DrataNoItemChecker;
import app.ui.vehicle.CheckResult;
import app.ui.vehicle.CheckResultCode;

import java.util.List;

public class DuplicateItemChecker extends DrataNoItemChecker {

    @Override
    public CheckResult checkItemDuplicate(DrataNoItem drataNoItem, DrataNoItem drataNoItemOld,
            List<DrataNoItem> drataNoItems, OrderPolicyCache orderPolicyCache) {
        PelriVoRequestItemData pelriVoItem = (PelriVoRequestItemData) drataNoItem;
        for (DrataNoItem item : drataNoItems) {
            PelriVoRequestItemData currentReturnItem = (PelriVoRequestItemData) item;
            // An item matches when it is not deleted and the edited original (if any) is not
            // deleted, the product ids are equal, and the unit, detail id and reference first id
            // are each equal or both absent. The last clause skips the original itself by
            // identifier. Example: an existing item with product 5 and unit BOX matches a new item
            // with product 5 and unit BOX, but not one whose unit is null.
            if (!item.isDeleted() && (drataNoItemOld == null || !drataNoItemOld.isDeleted())
                    && item.getProduct().getId().equals(pelriVoItem.getProduct().getId())
                    && ((currentReturnItem.getUnit() == null && pelriVoItem.getUnit() == null)
                    || (currentReturnItem.getUnit() != null && pelriVoItem.getUnit() != null
                            && currentReturnItem.getUnit().equals(pelriVoItem.getUnit())))
                    && ((currentReturnItem.getDetail() == null && pelriVoItem.getDetail() == null)
                    || (currentReturnItem.getDetail() != null && pelriVoItem.getDetail() != null
                            && currentReturnItem.getDetail().getId().equals(pelriVoItem.getDetail().getId())))
                    && ((currentReturnItem.getReference() == null && pelriVoItem.getReference() == null)
                    || (currentReturnItem.getReference() != null && pelriVoItem.getReference() != null
                            && currentReturnItem.getReference().getFirstId().equals(pelriVoItem.getReference().getFirstId())))
                    && (drataNoItemOld == null || !drataNoItemOld.getIdentifier().equals(item.getIdentifier()))) {
                return new CheckResult(drataNoItem,
                        CheckResultCode.SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM);
            }
        }

        return new CheckResult(drataNoItem, CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE);

    }

}
