/*
 * Checks candidate sales items against the items already selected. An item counts as a duplicate
 * when an entry has the same product id, the same batch and the same pack, unless duplicates are
 * allowed. checkItems and checkItemsWithGroups run that check for each item: they stop at the
 * first blocking result and otherwise keep the last code and collect warnings.
 * checkItemsWithGroups first pairs each item with a looked-up item of the same product, and that
 * paired entry is exempt from the comparison. showControlMessage chooses a dialog from the lazily
 * cached VehicleInventoryControlType setting.
 */
package app.norrilia;

import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.sales.ServiceLocator;

import app.ui.helpers.UiHelper;

import app.ui.vehicle.CheckResult;
import app.ui.vehicle.CheckResultCode;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;

import java.util.List;

public abstract class DrataNoItemChecker {
    /**
     * Caches the setting after the first read. While it is null it is fetched again, so a setting
     * that comes back null is read on every call.
     */
    private String vehicleControlType = null;

    /**
     * Linear scan that returns the first entry whose product id equals the item's, or null when
     * none match or the list is empty. Each entry's product id must be non-null, because equals is
     * called on it.
     */
    private DrataNoItem findSameItem(DrataNoItem item, List<DrataNoItem> favoriteAssortedItems) {
        for (DrataNoItem temp : favoriteAssortedItems) {
            if (temp.getProduct().getId().equals(item.getProduct().getId())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * @param item                    the item to check
     * @param favoriteAssortedItem    the matching item of the same product, or null
     * @param currentItems            the current list with selected items
     */
    public CheckResult checkItemDuplicate(DrataNoItem item, DrataNoItem favoriteAssortedItem, List<DrataNoItem> currentItems, OrderPolicyCache decomposedGroupItemList) {
        for (int i = 0; i < currentItems.size(); i++) {
            DrataNoItem selectedItem = currentItems.get(i);
            // If the paired item allows duplicates, every entry is skipped, so the result is
            // always SALES_DOC_ITEM_CHECKING_TRUE.
            if (selectedItem.isDuplicateAllowed() || (favoriteAssortedItem != null && favoriteAssortedItem.isDuplicateAllowed())) {
                continue;
            }
            // Besides the same product id, the entry must not have the paired item's identifier,
            // so the paired entry itself is never reported as a duplicate.
            if (selectedItem.getProduct().getId().equals(item.getProduct().getId()) && !(favoriteAssortedItem != null && favoriteAssortedItem.getIdentifier().equals(selectedItem.getIdentifier()))) {
                // Batches match when both are null or both have equal ids; one null and one set
                // counts as different.
                if ((selectedItem.getBatch() == null && item.getBatch() == null)
                        || (selectedItem.getBatch() != null && item.getBatch() != null && selectedItem.getBatch().getId().equals(item.getBatch().getId()))) {
                    // Packs follow the same rule as batches. Example: same product, both batches
                    // null, packs with ids 5 and 7 give no duplicate; with both packs null it is a
                    // duplicate.
                    if ((selectedItem.getPack() == null && item.getPack() == null)
                            || (selectedItem.getPack() != null && item.getPack() != null && selectedItem.getPack().getId().equals(item.getPack().getId()))) {
                        return new CheckResult(item, CheckResultCode.SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM);
                    }
                }
            }
        }

        // Also reached when currentItems is empty.
        return new CheckResult(item, CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE);
    }

    /**
     * @param items    the items to check
     * @param allItems the current list with selected items
     */
    @NonNull
    public CheckResult checkItems(List<DrataNoItem> items, List<DrataNoItem> allItems, @Nullable OrderPolicyCache decomposedGroupItemList) {
        // For an empty items list this freshly constructed result is returned unchanged.
        CheckResult result = new CheckResult();
        for (DrataNoItem item : items) {
            CheckResult checkResult = checkItemDuplicate(item, null, allItems, decomposedGroupItemList);
            // The base checkItemDuplicate returns only TRUE or DUPLICATE_ITEM; the vehicle codes
            // can come only from a subclass override, since the method is public and not final.
            switch (checkResult.getCode()) {
                case SALES_DOC_ITEM_CHECKING_TRUE:
                    result.setCode(checkResult.getCode());
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                case SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET:
                case SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM:
                    // The first blocking result is returned as is, and the remaining items are not
                    // checked.
                    return checkResult;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                    // Warnings build up across items, but a later TRUE resets only the code.
                    // Example: item A warns and item B passes, so the code is TRUE and A's
                    // warnings are kept.
                    result.setCode(checkResult.getCode());
                    result.getWarnings().addAll(checkResult.getWarnings());
                    break;
            }
        }
        return result;
    }

    /**
    * @param favoriteAssortedItems   the items to check
    * @param zgi55ProductHistoryList items looked up by product for each checked item
    * @param favoriteViewData        the current list with selected items
    */
    public CheckResult checkItemsWithGroups(List<DrataNoItem> favoriteAssortedItems, List<DrataNoItem> zgi55ProductHistoryList, List<DrataNoItem> favoriteViewData, OrderPolicyCache decomposedGroupItemList) {
        CheckResult result = new CheckResult();
        for (DrataNoItem item : favoriteAssortedItems) {
            DrataNoItem favoriteAssortedItem = null;
            // The lookup runs only for a non-empty list; otherwise the item is checked with no
            // paired entry.
            if (zgi55ProductHistoryList != null && !zgi55ProductHistoryList.isEmpty()) {
                favoriteAssortedItem = findSameItem(item, zgi55ProductHistoryList);
            }
            CheckResult checkResult = checkItemDuplicate(item, favoriteAssortedItem, favoriteViewData, decomposedGroupItemList);
            switch (checkResult.getCode()) {
                case SALES_DOC_ITEM_CHECKING_TRUE:
                    result.setCode(checkResult.getCode());
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                case SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET:
                case SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM:
                    return checkResult;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                    result.setCode(checkResult.getCode());
                    result.getWarnings().addAll(checkResult.getWarnings());
                    break;
            }
        }

        return result;
    }

    protected String getVehicleInventoryControlType() {
        if (vehicleControlType == null) {
            vehicleControlType = ServiceLocator.getSettingsService().getSettingString("VehicleInventoryControlType");
        }
        return vehicleControlType;
    }


    public void showControlMessage(Context activity, List<DrataNoItem> items, DialogInterface.OnClickListener createOkListener) {
        String customerNames = UiHelper.buildCustomerNames(activity, items);
        String controlType = getVehicleInventoryControlType();

        // A null control type is treated like any other unknown value. "1" asks for confirmation, "2"
        // only informs, and any other value reports that the control is not set.
        switch (controlType == null ? "" : controlType) {
            case "1":
                // Yes runs createOkListener; No is given a null listener.
                UiHelper.showMessageDialogWithCancel(activity, R.string.warning_title, customerNames, R.string.bt_yes, createOkListener, R.string.bt_no, null);
                break;
            case "2":
                UiHelper.showSimpleMessageDialog(activity, R.string.warning_title, customerNames);
                break;
            default:
                UiHelper.showErrorDialog(activity, R.string.warning_title, R.string.error_vehicle_check_control_not_set);
        }
    }
}
