/*
 * Adapts the item selection list for return invoices. The constructor loads the return reasons
 * once and installs ReturnInvoiceItemSelectionConfig, and each of the three view holder kinds
 * opens the return item price dialog from its action. When an item first gets a quantity,
 * ReturnReasonViewHolder fills in defaults for the replacement list, then the return reason, then
 * the good-or-waste type through archived and score. A later quantity change copies the item's
 * weight into a single same-product replacement.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.DrataNoItem;
import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.Resource2;

import app.util.UserSession;

import android.view.View;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmReplacedItemSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.service.ContractService;
import app.service.SettingsService;

import app.sales.ServiceLocator;
import app.state.ReadinessChecks;

import app.product.expiry.ItemSelectionViewMode;
import app.returninvoice.ReturnInvoiceItemSelectionConfig;

public class ReturnItemSelectionAdapter extends DrataNoItemAdapter2 {

    /**
     * Never null: it is empty when loading fails, and applyDefaultReason reads it both by id and
     * by index.
     */
    private List<Resource2> returnReasons;

    public ReturnItemSelectionAdapter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> columnSelectedItems, List<DrataNoItem> items, ItemSelectionViewMode viewMode) {
        super(activity, columnSelectedItems, items, viewMode);
        this.returnReasons = loadReturnReasons();
        this.factory = new ReturnInvoiceItemSelectionConfig();
    }

    private List<Resource2> loadReturnReasons() {
        ContractService service = ServiceLocator.getContractService();
        List<Resource2> records = new ArrayList<>();
        try {
            // On a BusinessException the list stays empty, so a reason default cannot match any
            // id, and a saved index is not applied.
            records.addAll(service.listReturnReasons());
        } catch (BusinessException e) {
            // falls back to an empty list
        }
        return records;
    }

    /**
     * Shows return invoice item price dialog
     *
     * @param adapterPos index in the adapter
     */
    private void showReturnItemPriceDialog(int adapterPos) {
        ProductReturnInvoiceItemPriceDialog newInstance = ProductReturnInvoiceItemPriceDialog.newInstance(items.get(adapterPos));
        newInstance.show(activity.getFragmentManager(), null);
    }

    public class ReturnItemViewHolder extends AnimatedItemViewHolder {

        public ReturnItemViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onActionClicked() {
            showReturnItemPriceDialog(getAdapterPosition());
        }
    }

    public class ReturnItemRowViewHolder extends EditableItemViewHolder {

        public ReturnItemRowViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onActionClicked() {
            showReturnItemPriceDialog(getAdapterPosition());
        }

        @NonNull
        @Override
        protected String getActionName(CartItem item) {
            return "";
        }

        @Override
        protected int getActionType() {
            return 6;
        }
    }

    public class ReturnReasonViewHolder extends BaseItemViewHolder {

        public ReturnReasonViewHolder(View view) {
            super(view);
        }

        /**
         * SAME needs a locked item with exactly one replacement whose unit id equals the item's
         * shipping id and whose weight equals the item weight minus 1.0. Example: item weight 5.0
         * with a replacement of 4.0 in the same unit gives SAME, while a replacement of 5.0 gives
         * OTHER. An unlocked item or null options give NONE.
         */
        private DmReplacedItemSelector.ReplaceMode resolveReplacedSelector(CartItem item) {
            if (item.isLocked() && item.getOptions2() != null) {
                if (item.getOptions2().size() == 1
                    && ((ProductUnit) item.getOptions2().get(0).getShipping()).getId().equals(item.getShipping().getId())
                    && item.getOptions2().get(0).getWeight().equals(item.getWeight() - 1.0)) {
                    return DmReplacedItemSelector.ReplaceMode.SAME;
                } else {
                    return DmReplacedItemSelector.ReplaceMode.OTHER;
                }
            } else {
                return DmReplacedItemSelector.ReplaceMode.NONE;
            }
        }

        private void applyDefaultReturnType(CartItem item) {
            // Holding just one of the two return permissions forces that type. Holding both or
            // neither defers to the per-user setting: "1" clears archived, "2" sets it, and any
            // other value leaves the item unchanged. With no setting, archived is cleared only if
            // both permissions are held. Score is reset to 0 whenever a type is applied.
            if (ReadinessChecks.canRegisterGoodReturnProduct() && !ReadinessChecks.canRegisterWasteReturnProduct()) {
                item.setArchived(false);
                item.setScore(0d);
            } else if (ReadinessChecks.canRegisterWasteReturnProduct() && !ReadinessChecks.canRegisterGoodReturnProduct()) {

                item.setArchived(true);
                item.setScore(0d);
            } else {
                String itemStatusDetermination = null;
                SettingsService configService = ServiceLocator.getSettingsService();
                Long value = configService.findSettingId("DEFAULT_RETURNED_ITEM_TYPE", UserSession.getInstance().getCurrentUserId());
                if (value != null) {
                    itemStatusDetermination = String.valueOf(value);
                }
                if (itemStatusDetermination != null) {
                    if (itemStatusDetermination.equals("1")) {
                        item.setArchived(false);
                        item.setScore(0d);
                    } else if (itemStatusDetermination.equals("2")) {
                        item.setArchived(true);
                        item.setScore(0d);
                    }
                } else if (ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()) {
                    item.setArchived(false);
                    item.setScore(0d);
                }
            }
        }

        private void updateReplacedItem(CartItem item) {
            if (item.isLocked() && resolveReplacedSelector(item) == DmReplacedItemSelector.ReplaceMode.SAME) {
                // Copies the current item weight into the single replacement entry after a
                // quantity change, but only while the replacement mode resolves to SAME.
                item.getOptions2().get(0).setWeight(item.getWeight());
            }
        }

        private void applyDefaultReplacement(CartItem item) {
            // A default of SAME creates one replacement with the item's shipping and weight. OTHER
            // locks the item with an empty replacement list, and any other mode leaves the item
            // untouched.
            DmReplacedItemSelector.ReplaceMode replacementItemMode = DmReplacedItemSelector.getDefaultValueForReplacedItemSelector();
            if (replacementItemMode == DmReplacedItemSelector.ReplaceMode.SAME) {
                List<ReturnInvoiceReplacedItemData> itemsData = new ArrayList<>();
                ReturnInvoiceReplacedItemData e = new ReturnInvoiceReplacedItemData();
                e.setShipping(item.getShipping());
                e.setWeight(item.getWeight());
                itemsData.add(e);
                item.setLocked(true);
                item.setOptions2(itemsData);
            } else if (replacementItemMode == DmReplacedItemSelector.ReplaceMode.OTHER)  {
                item.setLocked(true);
                item.setOptions2(new ArrayList<ReturnInvoiceReplacedItemData>());
            }
        }

        private void applyDefaultReason(CartItem item) {
            // Only fills a reason when none is set. A missing setting or "-1" leaves it null; "-2"
            // uses a saved position; any other id is matched against the reason ids, and the item
            // stays unchanged if nothing matches.
            if (item.getSchedule() == null) {
                SettingsService configService = ServiceLocator.getSettingsService();
                Long selectedReasonId = configService.findSettingId("DEFAULT_RETURN_REASON", UserSession.getInstance().getCurrentUserId());
                if (selectedReasonId != null && !selectedReasonId.toString().equals("-1")) {
                    if (!selectedReasonId.toString().equals("-2")) {
                        for (int i = 0; i < returnReasons.size(); i++) {
                            Resource2 reason = returnReasons.get(i);
                            if (selectedReasonId.equals(reason.getId())) {
                                item.setSchedule(reason);
                                return;
                            }
                        }
                    } else {
                        Integer selectedReasionIndexForAnonymousUser = null;
                        // Without a signed-in user the saved value comes from the general setting
                        // string; otherwise it comes from the current user's setting text. In both
                        // cases the stored text must parse as an integer.
                        if (UserSession.getInstance().getCurrentUser() == null) {
                            String savedReason = configService.getSettingString("SelectedReturnReason");
                            if (savedReason != null) {
                                selectedReasionIndexForAnonymousUser = Integer.parseInt(savedReason);
                            }
                        } else {
                            String defaultReason = configService.findSettingText("SelectedReturnReason", UserSession.getInstance().getCurrentUserId());
                            if (defaultReason != null) {
                                selectedReasionIndexForAnonymousUser = Integer.parseInt(defaultReason);
                            }
                        }
                        if (selectedReasionIndexForAnonymousUser != null && !returnReasons.isEmpty()) {
                            // The saved value is 1-based: for example, 3 selects
                            // returnReasons.get(2). It must lie between 1 and the list size.
                            item.setSchedule(returnReasons.get(selectedReasionIndexForAnonymousUser - 1));
                        } else {
                            item.setSchedule(null);
                        }
                    }
                } else {
                    item.setSchedule(null);
                }
            }
        }

        @Override
        protected void onQuantityChanged(CartItem item) {
            // Only the replaced-item weight is kept in sync on later quantity changes; the
            // defaults are not applied again.
            updateReplacedItem(item);
        }

        @Override
        protected void onQuantityAdded(CartItem item) {
            // Defaults are applied in this order when the item first gets a quantity: replacement,
            // then reason, then return type.
            applyDefaultReplacement(item);
            applyDefaultReason(item);
            applyDefaultReturnType(item);
        }

        @NonNull
        @Override
        protected String getActionName(CartItem item) {
            return "";
        }

        @Override
        protected int getActionType() {
            return 6;
        }

        @Override
        protected void onActionClicked() {
            showReturnItemPriceDialog(getAdapterPosition());
        }

    }
}
