/*
 * Extends the base item checker with a vehicle inventory step. A saved or edited item first goes
 * through the base duplicate check, and only a passing result is replaced by the result of
 * VehicleQuantityFormatter's inventory check. findUnpricedItems tests each item in turn against
 * the whole list and collects the items for which isVehicleMissing returns false.
 */
package dratano.items;

import app.model2.ExpandableNode;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.norrilia.DrataNoItemChecker;

import app.ui.vehicle.CheckResult;
import app.ui.vehicle.CheckResultCode;
import app.ui.vehicle.VehicleQuantityFormatter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import com.sg.norsalor.business.exception.BusinessException;

public class HotSalesInvoicePricing extends DrataNoItemChecker {

    /**
     * The third argument is true exactly when an edited item is supplied.
     */
    private CheckResult buildPricingResult(DrataNoItem item, DrataNoItem editedItem, List<DrataNoItem> allItems, OrderPolicyCache policyCache) {
        return VehicleQuantityFormatter.checkVehicleInventory(item, allItems, editedItem != null, editedItem, policyCache);
    }

    @Override
    public CheckResult checkItemDuplicate(DrataNoItem saleItem, DrataNoItem originalItem, List<DrataNoItem> items, OrderPolicyCache policyCache) {
        CheckResult result = super.checkItemDuplicate(saleItem, originalItem, items, policyCache);

        // Only the passing code SALES_DOC_ITEM_CHECKING_TRUE leads to the inventory check. Any
        // other base result is returned unchanged.
        if (result.getCode() == CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE)
            result = buildPricingResult(saleItem, originalItem, items, policyCache);

        return result;
    }

    @Nullable
    public List<DrataNoItem> findUnpricedItems(List<DrataNoItem> items, OrderPolicyCache policyCache) throws BusinessException {
        // A control type of "0", or a null list, returns null without checking anything. The
        // control type itself must be non-null, since equals is called on it.
        if (getVehicleInventoryControlType().equals("0")) {
            return null;
        } else if (items == null) {
            return null;
        } else {
            // The result list is created only on the first match, so when no item qualifies the
            // method returns null rather than an empty list.
            List<DrataNoItem> unpricedItems = null;
            for (DrataNoItem item : items) {
                // Each item is checked through a new ExpandableNode that copies its price and
                // quantity. The check runs against the whole list, with false as the flag and no
                // edited item.
                ExpandableNode singleProduct = new ExpandableNode();
                singleProduct.setSellPrice(item.getSellPrice());
                singleProduct.setQuantity(item.getQuantity());
                // Free items have their quantity set to zero before the check; other items keep
                // their own quantity.
                if (item.isFreeItem())
                    singleProduct.setQuantity(0d);
                else
                    singleProduct.setQuantity(item.getQuantity());

                if (!VehicleQuantityFormatter.isVehicleMissing(singleProduct, items, false, null, policyCache)) {
                    if (unpricedItems == null) {
                        unpricedItems = new ArrayList<>();
                    }
                    unpricedItems.add(item);
                }
            }
            return unpricedItems;
        }
    }
}
