/*
 * Validates return invoice items when they are added or edited. A new or changed item is first
 * compared with the items already on the invoice. A live item matching on product, unit, restocked
 * flag, discount and stock type makes it a duplicate. Otherwise validateItem checks each of its
 * lots against vehicle inventory and merges the per-lot results into one. findUncheckedItems
 * returns the items whose zero-quantity replaced-item probe fails the vehicle check, or null.
 */
package app.returninvoice;

import app.calc.AutoCompletePair;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DrataNoItemChecker;
import app.ui.vehicle.CheckResult;
import app.ui.vehicle.CheckResultCode;
import app.ui.vehicle.VehicleQuantityFormatter;

import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.util.ArrayList;
import java.util.List;
import com.sg.norsalor.business.exception.BusinessException;

public class ReturnInvoiceItemChecker extends DrataNoItemChecker {
    @Override
    public CheckResult checkItemDuplicate(DrataNoItem item, DrataNoItem existingItem, List<DrataNoItem> invoiceItems, OrderPolicyCache policyCache) {
        // Every item in the list is cast to ReturnInvoiceItemData, so a list holding any other
        // item type throws ClassCastException.
        ReturnInvoiceItemData item_ = (ReturnInvoiceItemData) item;
        for (DrataNoItem it : invoiceItems) {
            ReturnInvoiceItemData invoiceItem = (ReturnInvoiceItemData) it;
            if (!invoiceItem.isDeleted()) {
                // When the item being edited is itself marked deleted, every entry is skipped, so
                // no duplicate is reported and validation continues.
                if (existingItem != null && existingItem.isDeleted()) {
                    continue;
                }
                AutoCompletePair invoiceItemUnit = invoiceItem.getUnit();
                AutoCompletePair itemUnit = item_.getUnit();
                // Null fields match only null. Discount and stock type are compared by id and
                // units with equals. The final clause stops an edited item from matching its own
                // entry, which is recognised by key.
                if (invoiceItem.getProduct().getId().equals(item_.getProduct().getId()) &&
                    ((invoiceItemUnit == null && itemUnit == null) || (invoiceItemUnit != null && itemUnit != null && invoiceItemUnit.equals(itemUnit))) &&
                    (invoiceItem.isRestocked() == item_.isRestocked()) &&
                    ((invoiceItem.getDiscount() == null && item_.getDiscount() == null) || (invoiceItem.getDiscount() != null && item_.getDiscount() != null && invoiceItem.getDiscount().getId().equals(item_.getDiscount().getId()))) &&
                    ((invoiceItem.getStockType() == null && item_.getStockType() == null) ||
                        (invoiceItem.getStockType() != null && item_.getStockType() != null && invoiceItem.getStockType().getId().equals(item_.getStockType().getId()))) &&
                    (existingItem == null || (!existingItem.getKey().equals(invoiceItem.getKey())))) {
                    return new CheckResult(item, CheckResultCode.SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM);
                }
            }
        }
        // No duplicate was found, so the item goes on to the lot-by-lot inventory check.
        return validateItem(item_, (ReturnInvoiceItemData) existingItem, invoiceItems, policyCache);

    }

    public CheckResult validateItem(ReturnInvoiceItemData item, ReturnInvoiceItemData existingItem, List<DrataNoItem> invoiceItems, OrderPolicyCache policyCache) {
        // Holds the lots of the item being edited, so each new lot can be paired with its earlier
        // version.
        List<DrataNoItem> existingItems = new ArrayList<>();

        if (existingItem != null) {
            existingItems.addAll(existingItem.getLots() != null ? existingItem.getLots() : new ArrayList<DrataNoItem>());
        }
        CheckResult result = new CheckResult();
        // Non-taxable items pass without an inventory check. A taxable item with no lots is also
        // marked as passing.
        if (item.isTaxable()) {
            if (item.getLots().isEmpty()) {
                result.setCode(CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE);
            }
            // Each lot is checked against all collected invoice items. The existing-lot flag and
            // the matching earlier lot come from the same lookup.
            for (DrataNoItem i : item.getLots()) {
                CheckResult tempResult = VehicleQuantityFormatter.checkVehicleInventory(
                    i,
                    ReturnInvoiceItemHelper.collectItems(invoiceItems),
                    ReturnInvoiceItemHelper.findMatchingItem(i, existingItems) != null,
                    ReturnInvoiceItemHelper.findMatchingItem(i, existingItems),
                    policyCache
                );
                // A failing lot ends the loop at once. A warning adds its items to the result, and
                // any other code overwrites the code. For example, lots that return WARNING then
                // TRUE leave the code TRUE while the first lot's items stay in the list.
                if (tempResult.getCode() == CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE) {
                    return tempResult;
                } else if (tempResult.getCode() == CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING) {
                    result.setCode(CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING);
                    result.getItems().addAll(tempResult.getItems());
                } else {
                    result.setCode(tempResult.getCode());
                }
            }
        } else {
            result.setCode(CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE);
        }
        return result;
    }

    public List<DrataNoItem> findUncheckedItems(List<DrataNoItem> drataNoItems) throws BusinessException {
        // A control type of "0" disables the check, and the method then returns null.
        String showDialog = getVehicleInventoryControlType();
        List<DrataNoItem> unchecked = null;
        if (!showDialog.equals("0")) {
            if (!drataNoItems.isEmpty()) {
                for (DrataNoItem item : drataNoItems) {
                    // Uses a zero-quantity ReturnInvoiceReplacedItemData probe carrying only
                    // product and stock type. No restocked flag is copied, unlike the check in the
                    // action handler.
                    ReturnInvoiceReplacedItemData temp = new ReturnInvoiceReplacedItemData();
                    temp.setProduct(item.getProduct());
                    temp.setQuantity(0d);
                    temp.setStockType(item.getStockType());
                    if (!VehicleQuantityFormatter.isVehicleMissing(temp, drataNoItems, false, null, null)) {
                        if (unchecked == null)
                            unchecked = new ArrayList<>();
                        unchecked.add(item);
                    }
                }
            }
        }
        return unchecked;
    }
}
