/*
 * Item list screen of the non-definitive invoice editor, with a product-pack entry point,
 * recommendation import and deletion rules. onViewCreated shows the pack button and its divider
 * only when the NorriLiaIsEnable setting is on for the current user, and loadData then adds coach
 * marks for the buttons that are visible. Items added from the list must pass the vehicle check
 * before they join newItems. onDelete refuses to remove the last live line that refers to a
 * delivery or a status.
 */
package app.valdevel;

import app.pellenix.ItemSearchDialog;

import app.model2.SortableDocument;
import app.model2.Offer;
import app.model2.DrataNoItem;
import app.model2.ProductUnit;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.model2.NamedEntry;
import app.model2.ColdNonDefinitiveInvoiceItemData;

import app.order3.TellaTecItemData;

import app.norrilia.NorriLiaListener;

import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import java.util.ArrayList;
import java.util.List;

import app.service.SalesService;

import app.sales.ServiceLocator;

import sales.items.SalesItemAdapter;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class ProductAddFragment extends AbstractDrataNoItemsFragment {

    /**
     * Pack dialog created by the latest successful showAddItemDialog call.
     */
    ItemSearchDialog dialog;

    private Button addPackButton;

    public ProductAddFragment() {
        this.drataNoHelper = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
        this.onListReady();
    }

    /**
     * Opens the pack dialog only when the document is editable and listInvoices(true) returns at
     * least one offer; otherwise it shows an information dialog. The host activity must be a
     * ColdNonDefinitiveSalesInvoiceActivity that also implements NorriLiaListener, or the casts
     * fail.
     */
    private void showAddItemDialog() {
        if (isDrataNoEditable()) {
            List<Offer> offers = ServiceLocator.getSalesService().listInvoices(true);
            if (offers == null || offers.isEmpty()) {
                UiHelper.showErrorDialog(getActivity(), R.string.information, R.string.err_there_is_no_NorriLia);
                return;
            }
            dialog = ((ColdNonDefinitiveSalesInvoiceActivity) getActivity()).createNorriLiaDialog((NorriLiaListener) getActivity(), null, 0);
            dialog.show();
        }
    }

    private void onAddPackClick(View view) {
        showAddItemDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPackButton = getActivity().findViewById(R.id.addPack);
        View divider2 = getActivity().findViewById(R.id.divider2);
        boolean norriLiaIsEnable = false;
        // A failed setting lookup leaves the pack feature off.
        try {
            norriLiaIsEnable = parameterService.checkSettingValue("NorriLiaIsEnable",
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
        }
        // the editor's layouts hold no pack button or its divider (ids only): nothing to show then
        if (divider2 != null) divider2.setVisibility(norriLiaIsEnable ? View.VISIBLE : View.GONE);
        if (addPackButton != null) addPackButton.setVisibility(norriLiaIsEnable ? View.VISIBLE : View.GONE);
        // The click listener is set only when the feature is on and the button exists in the
        // layout.
        if (norriLiaIsEnable && addPackButton != null)
            addPackButton.setOnClickListener(v -> {
                onAddPackClick(v);
            });
    }

    @Override
    protected void loadData() {
        // Coach marks for the add and selection buttons are always requested; the recommendations
        // and pack ones only when those buttons are visible.
        GuideHelper.show(drataNoListener.getGuide(), fragmentButton, R.string.coachmark_add_item, new GuideConfig.Builder()
                .setText("order_add_item")
                .build());
        GuideHelper.show(drataNoListener.getGuide(), selectionActivityButton, R.string.coachmark_add_item_by_selection, new GuideConfig.Builder()
                .setText("order_add_item")
                .build());
        if (recommendationsButton.getVisibility() == View.VISIBLE) {
            GuideHelper.show(drataNoListener.getGuide(), recommendationsButton, R.string.coachmark_recommendations, new GuideConfig.Builder()
                    .setText("order_add_item")
                    .setGuideId("add product list")
                    .build());
        }
        if (addPackButton != null && addPackButton.getVisibility() == View.VISIBLE) {
            GuideHelper.show(drataNoListener.getGuide(), addPackButton, R.string.coachmark_add_item_by_product_pack, new GuideConfig.Builder()
                    .setText("order_add_item")
                    .setGuideId("add product pack")
                    .build());
        }
    }

    @Override
    public Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> newItems,
                                DialogInterface.OnClickListener onClickListener) {
        // showVehicleCheckDialog returns a Boolean that may be null. Only true adds the item to
        // newItems and returns true; null and false both reject it.
        Boolean result = VehicleQuantityFormatter.showVehicleCheckDialog(item, drataNoListener.getDocument().getDrataNoItems(),
                false, null, drataNoListener.getRemovedItems(), getActivity(), onClickListener);
        if (result != null && result.equals(true)) {
            newItems.add(item);
            return true;
        }
        return false;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected boolean isListEnabled() {
        return true;
    }

    @Override
    public void applyRecommendations(SuggestionItem suggestion, ArrayList<DrataNoItem> list) {
        ProductUnit productUnit;
        NamedEntry itemType;
        SalesService dataService = ServiceLocator.getSalesService();
        // Each child slot of the suggestion becomes a default item with the slot's ratio as its
        // quantity.
        for (TimeSlot timeSlot : suggestion.getChildren()) {
            DrataNoItem orderItem = drataNoHelper.getDefaultItem();
            orderItem.setQuantity(timeSlot.getRatio());
            productUnit = null;
            try {
                // A positive start time looks up the sale unit for that product and time.
                // Otherwise a new unit wraps the product fetched remotely.
                if (timeSlot.getStartTime() != null && timeSlot.getStartTime() > 0) {
                    productUnit = dataService.findSaleItemOrNullForProduct(timeSlot.getStartId(), timeSlot.getStartTime());
                } else {
                    productUnit = new ProductUnit();
                    productUnit.setProduct(dataService.fetchSaleRemote(timeSlot.getStartId(), true));
                }
                itemType = ServiceLocator.getStockService().findAddress("ITEM_TYPE", "1");
            } catch (BusinessException e) {
                e.printStackTrace();
                continue;
            }
            orderItem.setProductUnit(productUnit);
            orderItem.setItemType(itemType);
            try {
                // Items with packaging are added only when checkVehicleItem returns null; items
                // without packaging are added unchecked. A failed check skips the item.
                if (orderItem.getPackaging() != null) {
                    if (VehicleQuantityFormatter.checkVehicleItem(orderItem, drataNoListener.getDocument().getDrataNoItems(), drataNoListener.hasChanges(),
                            null, this.drataNoListener.getRemovedItems()) == null) {
                        list.add(orderItem);
                    }
                } else {
                    list.add(orderItem);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        return new ItemAdapter(drataNoListener);
    }

    @Override
    public void onDelete(int index) {
        // Deleting a line that refers to a delivery is blocked when at most one delivery line is
        // still live, so at least one such reference remains.
        List<DrataNoItem> drataNoItems = this.drataNoListener.getDocument().getDrataNoItems();
        ColdNonDefinitiveInvoiceItemData i = (ColdNonDefinitiveInvoiceItemData) drataNoItems.get(index);
        SortableDocument delivery = i.getDelivery();
        if (delivery != null) {
            int countOfTrackingInvoice = 0;
            for (DrataNoItem item : drataNoItems) {
                ColdNonDefinitiveInvoiceItemData tracking = (ColdNonDefinitiveInvoiceItemData) item;
                // A line counts as live unless it has a removed state and isRemoved is true. The
                // count includes the line being deleted, so two live delivery lines allow one
                // deletion and then block the next.
                if (tracking.getDelivery() != null && !(tracking.getRemovedState() != null && tracking.isRemoved()))
                    countOfTrackingInvoice++;
            }
            if (countOfTrackingInvoice <= 1) {
                UiHelper.showErrorDialog(getActivity(), R.string.title_no_track_reference,
                        R.string.error_no_track_reference);
                return;
            }
        } else {
            // A line with no delivery but a status follows the same rule, counted over the lines
            // that carry a status.
            TellaTecItemData status = i.getStatus();

            if (status != null) {
                int countOfPermittedInvoice = 0;
                for (DrataNoItem item : drataNoItems) {
                    ColdNonDefinitiveInvoiceItemData permitted = (ColdNonDefinitiveInvoiceItemData) item;
                    if (permitted.getStatus() != null && !(permitted.getRemovedState() != null && permitted.isRemoved())) {
                        countOfPermittedInvoice++;
                    }
                }
                if (countOfPermittedInvoice <= 1) {
                    UiHelper.showErrorDialog(getActivity(), R.string.title_no_track_reference,
                            R.string.error_no_track_reference);
                    return;
                }
            }
        }
        super.onDelete(index);
    }
}
