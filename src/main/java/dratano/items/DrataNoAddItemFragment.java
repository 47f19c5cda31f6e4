/*
 * Lets the user add items to the current sales document, and wires up the screen's optional
 * buttons and guide steps around the item list. The constructor installs a DrataNoSelectionConfig
 * as drataNoHelper, which applyRecommendations later uses to make blank items. onViewCreated shows
 * the NorriLia button only when its setting is on; a click opens the host activity's dialog, but
 * only if the distribution check passes and there are offers. onCreateOptionsMenu shows or hides
 * the floating recommended-items button from a setting and the document's state.
 * applyRecommendations turns each child of a suggestion into an item and keeps only those that
 * pass the vehicle quantity check.
 */
package dratano.items;

import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.Offer;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.norrilia.NorriLiaListener;
import app.pellenix.ItemSearchDialog;
import app.service.SalesService;
import app.state.ReadinessChecks;
import app.sync.SendingDrataNoStatus;
import app.sales.ServiceLocator;
import app.tour.DistributionGuard;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.SessionManager;
import sales.items.SalesItemAdapter;
import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import java.util.ArrayList;
import java.util.List;

public class DrataNoAddItemFragment extends AbstractDrataNoItemsFragment {

    private ItemSearchDialog addItemDialog;
    private View norriLiaButton;

    public DrataNoAddItemFragment() {

        // drataNoHelper must be set before onListReady and before any applyRecommendations call,
        // since both work through it.
        drataNoHelper = new DrataNoSelectionConfig();

        onListReady();
    }

    private void showAddItemDialog() {

        // Returns without any message when the distribution check fails, while an empty offer list
        // gets an error dialog.
        if (!isDrataNoEditable())
            return;

        List<Offer> offers = ServiceLocator.getSalesService().listInvoices(true);

        if (offers == null || offers.isEmpty()) {
            UiHelper.showErrorDialog(getActivity(), R.string.attention_title,
                    R.string.promotion_is_empty);
            return;
        }

        // Assumes the host activity is a HotSalesInvoiceActivity that also implements
        // NorriLiaListener. Otherwise the cast throws ClassCastException.
        addItemDialog = ((HotSalesInvoiceActivity) getActivity()).createNorriLiaDialog(((NorriLiaListener) getActivity()), null, 0);

        // The dialog is kept in addItemDialog rather than a local, so it stays reachable after
        // show returns.
        addItemDialog.show();
    }

    private void onRecommendedButtonClicked(View view) {

        onFooterClicked();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        try {
            // The button is shown only when three things hold: the setting is on, the details view
            // is off, and the document is either unsaved (null id) or still a Draft. Any
            // BusinessException from these lookups is handled by the catch below, which hides the
            // button.
            if (Boolean.TRUE.equals(parameterService.getSettingBoolean("UsingRecommendedRequestedEnabled") && !drataNoListener.shouldShowDetails())
                    && (drataNoListener.getDocument().getId() == null ||
                    drataNoListener.getDocument().getSendingStatus() == SendingDrataNoStatus.Draft)) {
                floatingButton.setVisibility(View.VISIBLE);

                floatingButton.setOnClickListener(view -> onRecommendedButtonClicked(view));
                // When the document is disabled and ReadinessChecks.isAiSuggestionRequired() is true, the button
                // stays visible but greyed out, and the bottom layout is hidden.
                if (((ListContainer) drataNoListener.getDocument()).isEnabled() || !ReadinessChecks.isAiSuggestionRequired()) {
                    floatingButton.setBackgroundTintList(AppCompatResources.getColorStateList(requireContext(), R.color.color_accent));

                    requireActivity().findViewById(R.id.add_order_fragment_bottom_layout).setVisibility(View.VISIBLE);
                } else {
                    requireActivity().findViewById(R.id.add_order_fragment_bottom_layout).setVisibility(View.GONE);
                    floatingButton.setBackgroundTintList(AppCompatResources.getColorStateList(requireContext(), R.color.colorDisable));
                }
            } else {
                floatingButton.setVisibility(View.GONE);
                // The listener is also cleared, so a handler set on an earlier menu build cannot
                // fire while the button is hidden.
                floatingButton.setOnClickListener(null);
            }
        } catch (BusinessException e) {
            floatingButton.setVisibility(View.GONE);
        }
    }

    private void onNorriLiaClicked(View view) {

        showAddItemDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        // Both views are looked up on the activity, not on the fragment's view, so they must be in
        // the host activity's layout.
        norriLiaButton = getActivity().findViewById(R.id.add_order_fragment_product_pack_icon);

        View norriLiaLayout = getActivity().findViewById(R.id.add_order_fragment_product_pack_layout);

        boolean isNorriLiaEnable = false;
        try {
            // If reading the setting throws, isNorriLiaEnable stays false and both the layout and
            // the button are hidden.
            isNorriLiaEnable = parameterService.checkSettingValue("NorriLiaIsEnable",
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException ignored) {
        }

        norriLiaLayout.setVisibility(isNorriLiaEnable ? View.VISIBLE : View.GONE);
        norriLiaButton.setVisibility(isNorriLiaEnable ? View.VISIBLE : View.GONE);

        if (isNorriLiaEnable) {
            norriLiaButton.setOnClickListener(this::onNorriLiaClicked);
        }
    }

    @Override
    protected void loadData() {

        // Guide steps run only for a saved document that is not in details mode. This relies on
        // onViewCreated having already set norriLiaButton.
        if (!drataNoListener.shouldShowDetails() && !drataNoListener.isNewDocument()) {

            List<DrataNoItem> items = drataNoListener.getDocument().getDrataNoItems();

            GuideConfig.Builder builder = new GuideConfig.Builder().setText("order_add_item");

            // With no items yet, the first step (scan barcode) can be dismissed.
            if (items == null || items.size() == 0)
                builder.setCancelable(true);


            // Steps are requested in this order: scan, search, recommended items and product pack.
            // The last two are requested only while their views are visible.
            GuideHelper.showSequence(drataNoListener.getGuide(), fragmentButton, R.string.add_order_scan_barcode, builder.build());

            GuideHelper.showSequence(drataNoListener.getGuide(), selectionActivityButton, R.string.search_product_code, new GuideConfig.Builder().setText("order_add_item").build());

            if (recommendedItemsView.getVisibility() == View.VISIBLE)
                GuideHelper.showSequence(drataNoListener.getGuide(), recommendedItemsView, R.string.add_order_recommeded_items_request, new GuideConfig.Builder().setText("order_add_item").build());

            if (norriLiaButton.getVisibility() == View.VISIBLE)
                GuideHelper.showSequence(drataNoListener.getGuide(), norriLiaButton, R.string.add_product_pack_to_item_request, new GuideConfig.Builder().setText("order_add_item").setGuideId("add product pack").build());
        }
    }

    @Override
    public Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> removedItemsList, DialogInterface.OnClickListener negativeClickListener) {

        // The dialog helper can return null, TRUE or FALSE. Only TRUE adds the item to
        // removedItemsList and returns true; null and FALSE both return false.
        Boolean result = VehicleQuantityFormatter.showVehicleCheckDialog(item, drataNoListener.getDocument().getDrataNoItems(), false, null, drataNoListener.getRemovedItems(), getActivity(), negativeClickListener);

        if (result != null && result.equals(Boolean.TRUE)) {
            removedItemsList.add(item);

            return true;
        }

        return false;
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        return new DrataNoItemAdapter(drataNoListener);
    }

    @Override
    protected void onItemInserted(int position) {
        super.onItemInserted(position);

        // Only an insert at position 0 releases the "add item after item added" guide sequence;
        // inserts further down the list leave it pending.
        if (position == 0) {
            drataNoListener.getGuide().releaseSequence("add item after item added");
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected boolean isListEnabled() {
        // The list is always enabled for this fragment, whatever the document's state.
        return true;
    }

    @Override
    protected boolean isDrataNoEditable() {
        // showAddItemDialog checks this, so the add dialog depends on DistributionGuard accepting
        // the activity.
        return DistributionGuard.validateDistribution(getActivity());
    }

    @Override
    public void applyRecommendations(SuggestionItem suggestionItem, ArrayList<DrataNoItem> selectedItems) {
        // Each TimeSlot child gives one new item whose amount is the slot's ratio. If the slot has
        // a positive start time, the unit comes from findSaleItemOrNullForProduct(startId,
        // startTime). Otherwise, for example a start time of null or 0, a new ProductUnit wraps
        // the product from fetchSaleRemote(startId, true). The item type is always the "ITEM_TYPE"
        // entry with code "1". A second fetch, with false, gives the product for the vehicle
        // quantity check, and only items that pass are added to selectedItems. A BusinessException
        // skips that slot and the loop goes on to the next.
        SalesService salesService = ServiceLocator.getSalesService();

        for (TimeSlot timeslot : suggestionItem.getChildren()) {
            DrataNoItem drataNoItem = drataNoHelper.getDefaultItem();

            drataNoItem.setAmount(timeslot.getRatio());

            try {
                ProductUnit productUnit;

                if (timeslot.getStartTime() != null && timeslot.getStartTime() > 0) {
                    productUnit = salesService.findSaleItemOrNullForProduct(timeslot.getStartId(),
                            timeslot.getStartTime());
                } else {
                    productUnit = new ProductUnit();
                    productUnit.setProduct(
                            salesService.fetchSaleRemote(timeslot.getStartId(),
                                    true));
                }

                NamedEntry itemType = ServiceLocator.getStockService()
                        .findAddress("ITEM_TYPE", "1");

                drataNoItem.setProductUnit(productUnit);
                drataNoItem.setItemType(itemType);

                Product2 product = salesService.fetchSaleRemote(timeslot.getStartId(),
                        false);

                if (VehicleQuantityFormatter.hasVehicleQuantity(product,
                        drataNoListener.getDocument().getDrataNoItems(),
                        drataNoListener.hasChanges(), null,
                        drataNoListener.getRemovedItems(),
                        true, false)) {
                    selectedItems.add(drataNoItem);
                }


            } catch (BusinessException e) {
                e.printStackTrace();
            }
        }
    }


}
