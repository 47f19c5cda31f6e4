/*
 * Adds vehicle-inventory rules to DrataNoItemChecker for cold non-definitive invoice items.
 * findItemsToCheck chooses which items need checking, and checkItemDuplicate adds an inventory
 * check once the base duplicate check passes.
 */
package app.valdevel;

import app.model2.ColdNonDefinitiveInvoiceItemData;
import model.SalesDocItem;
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

public class ColdNonDefinitiveInvoicePricing extends DrataNoItemChecker {
    @Nullable
    public List<SalesDocItem> findItemsToCheck(List<SalesDocItem> orderedItems, List<SalesDocItem> returnedItems, OrderPolicyCache orderPolicyCache) throws BusinessException {
        // A control type of "0" returns null. Since result is only created when an item is added,
        // null is also the answer whenever nothing qualifies.
        if (getVehicleInventoryControlType().equals("0")) {
            return null;
        }

        List<SalesDocItem> result = null;
        if (orderedItems != null) {
            SalesDocItem fakeSalesItem;
            // Each ordered item is tested through a new item holding only its delivery, item id
            // and a zero rate; the original item joins the result when isVehicleMissing returns
            // false.
            for (SalesDocItem orderedItem : orderedItems) {
                // fake item just to pass vehicle inventory checking operation
                fakeSalesItem = new ColdNonDefinitiveInvoiceItemData();
                ((ColdNonDefinitiveInvoiceItemData) fakeSalesItem).setDelivery(((ColdNonDefinitiveInvoiceItemData) orderedItem).getDelivery());
                fakeSalesItem.setItemId(orderedItem.getItemId());
                fakeSalesItem.setRate(0.0);
                if (!VehicleQuantityFormatter.isVehicleMissing(fakeSalesItem, orderedItems, false, null, orderPolicyCache)) {
                    if (result == null)
                        result = new ArrayList<>();
                    result.add(orderedItem);
                }
            }
        } else {
            // Without ordered items, only the one item findVehicleItem picks from returnedItems
            // can be returned.
            SalesDocItem selectedDeliveryItem = VehicleQuantityFormatter.findVehicleItem(returnedItems, null, null);
            if (selectedDeliveryItem != null) {
                result = new ArrayList<>();
                result.add(selectedDeliveryItem);
            }
        }

        return result;
    }

    /**
     * Only a SALES_DOC_ITEM_CHECKING_TRUE base result leads on to the inventory check, whose
     * result is returned instead; any other base code comes back unchanged.
     */
    @Override
    public CheckResult checkItemDuplicate(DrataNoItem targetItem, DrataNoItem sourceItem, List<DrataNoItem> items, OrderPolicyCache orderPolicyCache) {
        CheckResult duplicateCheck = super.checkItemDuplicate(targetItem, sourceItem, items, orderPolicyCache);

        if (duplicateCheck.getCode() == CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE) {
            return priceWithChecks(targetItem, sourceItem, items, orderPolicyCache);
        }

        return duplicateCheck;
    }

    private CheckResult priceWithChecks(DrataNoItem targetItem, DrataNoItem sourceItem, List<DrataNoItem> items, OrderPolicyCache orderPolicyCache) {
        return VehicleQuantityFormatter.checkVehicleInventory(targetItem, items, sourceItem != null, sourceItem, orderPolicyCache);
    }
}
