/*
 * Manages the order-items list screen. It installs an OrderItemAdapter with itself as edit
 * listener and opens the item editor in view mode for a tapped row. It also decides the
 * recommendation and pack buttons and shows onboarding guide steps. The options menu sets the
 * recommendation button from a setting, the details flag and the document's draft state.
 * onViewCreated turns the pack feature off for documents that have a source document. loadData
 * then runs guide steps only for buttons left visible.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.model2.DefinitiveInvoiceItem;
import app.model2.Offer;
import app.model2.OrderData;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SuggestionItem;

import app.norrilia.NorriLiaListener;

import app.pellenix.ItemSearchDialog;

import app.state.ReadinessChecks;

import app.sync.SendingDrataNoStatus;

import app.ui.helpers.UiHelper;

import app.sales.ServiceLocator;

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

import java.util.ArrayList;
import java.util.List;

public class OrderItemListFragment extends AbstractDrataNoItemsFragment implements OrderItemAdapter.OrderItemActionListener {

    private ItemSearchDialog itemDialog;
    private View addPackButton;

    public OrderItemListFragment() {
        // The helper is set before onListReady runs in the constructor.
        this.drataNoHelper = new OrderItemTypeConfig();
        onListReady();
    }

    @Override
    protected void onItemInserted(int index) {
        super.onItemInserted(index);
        // Only inserting at the top position releases the guide sequence waiting for the first
        // added item.
        if (index == 0) {
            drataNoListener.getGuide().releaseSequence("add item after item added");
        }
    }

    /**
     * The pack search dialog opens only when there are offers. Otherwise an error explains that
     * none is selected. It assumes the hosting activity is an OrderActivity that is also a
     * NorriLiaListener.
     */
    private void openItemDialog() {
        if (isDrataNoEditable()) {
            List<Offer> offers = ServiceLocator.getSalesService()
                    .listInvoices(true);
            if (offers != null && !offers.isEmpty()) {
                itemDialog = ((OrderActivity) getActivity())
                        .createItemSearchDialog((NorriLiaListener) getActivity(), null, 0);
                itemDialog.show();
            } else {
                UiHelper.showErrorDialog(getActivity(), R.string.ui_warning_no_offer_selected, R.string.ui_error_no_offer);
            }
        }
    }

    @Override
    public void onEditItem(int pos) {

        // Opens the editor for the tapped row as an existing item in view mode with no change
        // listener. There only the stock picker is editable, and confirm runs the duplicate check.
        // The details flag is passed as isChecked.
        OrderItemEditorFragment fragment = OrderItemEditorFragment.newEditInstance(
                drataNoListener.getDataHolder(),
                drataNoListener.getDocument().getDrataNoItems().get(pos), pos, false,
                drataNoListener.shouldShowDetails(), drataNoListener.getRemovedItems(), false, false, true, null);
        fragment.showItemDialog(getActivity().getSupportFragmentManager());

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // The recommendation button shows only when the parameter is on, details are hidden,
            // and the document is new or still a draft. An open order greys it out when AI suggestions are required
            // and hides the add-item button. A parameter lookup failure hides the button.
            if (Boolean.TRUE.equals(parameterService.getSettingBoolean("UsingRecommendedRequestedEnabled") && !drataNoListener.shouldShowDetails())
                    && (drataNoListener.getDocument().getId() == null || drataNoListener.getDocument().getSendingStatus() == SendingDrataNoStatus.Draft)) {
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.setOnClickListener(this::onProductListClicked);
                if (!((OrderData) drataNoListener.getDocument()).isClosed() && ReadinessChecks.isAiSuggestionRequired()) {
                    requireActivity().findViewById(R.id.fab_add_item).setVisibility(View.GONE);
                    floatingButton.setBackgroundTintList(AppCompatResources.getColorStateList(requireContext(), R.color.gray7));
                } else {
                    floatingButton.setBackgroundTintList(AppCompatResources.getColorStateList(requireContext(), R.color.orange1));
                    requireActivity().findViewById(R.id.fab_add_item).setVisibility(View.VISIBLE);
                }
            } else {
                floatingButton.setVisibility(View.GONE);
                floatingButton.setOnClickListener(null);
            }
        } catch (BusinessException unused) {
            floatingButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.addPackButton = getActivity().findViewById(R.id.fab_product_pack);
        View layout = getActivity().findViewById(R.id.layout_product_pack);
        // A document built from a source document never offers packs, whatever norriLiaEnabled
        // held before.
        if(((OrderActivity) getActivity()).getDocument().getSourceDocument() != null) {
            norriLiaEnabled = false;
        }

        // Set initial visibility
        layout.setVisibility(norriLiaEnabled ? View.VISIBLE : View.GONE);
        addPackButton.setVisibility(norriLiaEnabled ? View.VISIBLE : View.GONE);

        if (norriLiaEnabled) {
            addPackButton.setOnClickListener(this::onNorriLiaClicked);

            // A failed setting lookup keeps this true, so the list buttons stay enabled.
            boolean isNorriLiaCanUseWithProductItem = true;
            try {
                isNorriLiaCanUseWithProductItem = parameterService.getSettingBoolean("NorriLiaCanUseWithProductItem");
            } catch (BusinessException ignored) {
            }
            if (!isNorriLiaCanUseWithProductItem) {
                // The three list buttons are disabled only when pack items are already present.
                if (!((NorriLiaListener) getActivity()).getItemsHolder().getItems().isEmpty()) {
                    getActivity().findViewById(R.id.fab_list).setEnabled(false);
                    getActivity().findViewById(R.id.fab_add_list).setEnabled(false);
                    getActivity().findViewById(R.id.fab_pack_list).setEnabled(false);
                }
            }
        }
    }

    private void onProductListClicked(View view) {
        onFooterClicked();
    }

    private void onNorriLiaClicked(View view) {
        openItemDialog();
    }

    @Override
    protected void loadData() {
        // Guide steps run only for existing documents with details hidden.
        if (!drataNoListener.shouldShowDetails()
                && !drataNoListener.isNewDocument()) {
            List<DrataNoItem> docItems = drataNoListener.getDocument().getDrataNoItems();
            GuideConfig.Builder guideBuilder = new GuideConfig.Builder().setText("order_add_item");
            // The first guide step can be dismissed when the document has no items yet.
            if (docItems == null || docItems.size() == 0) {
                guideBuilder.setCancelable(true);
            }
            GuideHelper.showSequence(drataNoListener.getGuide(), fragmentButton, R.string.create_new_order, guideBuilder.build());
            GuideHelper.showSequence(drataNoListener.getGuide(), selectionActivityButton, R.string.selection_activity, new GuideConfig.Builder().setText("order_add_item").build());
            // The list and pack steps are added only for buttons left visible by the menu and view
            // setup.
            if (recommendationsButton.getVisibility() == View.VISIBLE) {
                GuideHelper.showSequence(drataNoListener.getGuide(), recommendationsButton, R.string.all_product_lists, new GuideConfig.Builder().setText("order_add_item").setGuideId("add product list").build());
            }
            if (addPackButton.getVisibility() == View.VISIBLE) {
                GuideHelper.showSequence(drataNoListener.getGuide(), addPackButton, R.string.add_product_pack, new GuideConfig.Builder().setText("order_add_item").setGuideId("add product pack").build());
            }
        }

    }

    @Override
    public Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> duplicates, DialogInterface.OnClickListener handler) {
        duplicates.add(item);
        return Boolean.TRUE;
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
    protected boolean isDrataNoEditable() {
        return true;
    }

    @Override
    public void applyRecommendations(SuggestionItem item, ArrayList<DrataNoItem> collections) {
        // Appends one new empty DefinitiveInvoiceItem, whatever suggestion item is passed.
        collections.add(new DefinitiveInvoiceItem());
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        OrderItemAdapter adapter = new OrderItemAdapter(drataNoListener);
        // Registering this fragment routes the adapter's tracking-factor action to onEditItem.
        adapter.setActionListener(this);
        return adapter;
    }
}
