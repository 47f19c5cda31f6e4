/*
 * Lists the lines of a return request and decides how new lines are added. The add entry points
 * check whether the request belongs to another user and which return modes ReadinessChecks allows.
 * They then open a base-item dialog (after checking warehouse, sales area and expiry date), an
 * empty selection presenter, or a popup offering both. Clicks from the adapter open adjustment and
 * reason dialogs on the clicked line. Guides are queued when data loads in edit mode.
 */
package app.sales.ui;

import app.calc.PelriVoRequestWithBaseItemDialog;
import app.calc.ReturnReasonDialog;

import app.model2.DrataNoItem;
import app.model2.DefinitiveInvoiceItem;
import app.model2.PelriVoRequestData;
import model.SalesDocItem;
import app.model2.SuggestionItem;

import app.norrilia.PositionListener;

import app.returninvoice.ChangeAdjustmentValuesDialog;

import app.sales.ServiceLocator;
import app.sales.ui.PelriVoItemAdapter.ItemActionListener;

import app.service.SalesService;
import app.service.SettingsService;

import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import sales.items.SalesItemAdapter;

import showcase.GuideConfig;
import showcase.GuideHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class DrataNoItemsFragment extends AbstractDrataNoItemsFragment implements ItemActionListener, PositionListener {
    private PelriVoRequestWithBaseItemDialog drataNoDialog;
    private SalesService salesService;
    private SettingsService settings;

    /**
     * Services and the helper are taken from ServiceLocator while the fragment is constructed,
     * before arguments are set or a view exists.
     */
    public DrataNoItemsFragment() {
        salesService = ServiceLocator.getSalesService();
        drataNoHelper = new PelriVoItemSelectionFactory();
        settings = ServiceLocator.getSettingsService();
        onListReady();
    }

    private void showAddItemDialog() {
        // The dialog opens only after validation. A failed check shows its own error dialog and
        // nothing else happens.
        if (validateBeforeAdd()) {
            drataNoDialog = PelriVoRequestWithBaseItemDialog.newInstance(drataNoListener.getDocument());
            drataNoDialog.showDialog(getFragmentManager());
        }
    }

    private void showAddItemList() {
        // An empty presenter is built on the current data holder, with null as the second
        // argument, and shown as the list-style picker.
        selectionFragment = drataNoHelper.createEmptyPresenter(drataNoListener.getDataHolder(), null);
        selectionFragment.showItemDialog(getFragmentManager());
    }

    /**
     * The checks run in order and stop at the first failure, so only one error is shown. A request
     * missing both warehouse and expiry date reports only the warehouse.
     */
    private boolean validateBeforeAdd() {
        PelriVoRequestData request = (PelriVoRequestData) drataNoListener.getDocument();
        if (request.getWarehouse() == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.saving, R.string.destination_warehouse_is_empty_message);
            return false;
        } else if (Boolean.valueOf(settings.getSettingString("SalesAreaVisible")) && request.getSalesArea() == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.saving, R.string.sales_area_is_empty_message);
            return false;
        } else if (request.getExpireDate() == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.saving, R.string.expire_date_empty_message);
            return false;
        }
        return true;
    }

    /**
     * Whether the request belongs to a user other than the current one.
     */
    private boolean isForeignOrder(PelriVoRequestData request) {
        // A request with no user counts as the current user's own. Otherwise the server keys are
        // compared.
        return request.getUser() != null && !request.getUser().getSrvPk().equals(SessionManager.getInstance().getCurrentUser().getSrvPk());
    }

    @Override
    public void onPositionChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onItemInserted(int position) {
        super.onItemInserted(position);
        // Only an insert at position 0 releases the "add item after item added" guide step.
        if (position == 0) {
            drataNoListener.getGuide().releaseSequence("add item after item added");
        }
    }

    @Override
    public void onPriceDetailClick(int position) {
        // The position indexes the document's own item list, so it must match the adapter's order.
        ChangeAdjustmentValuesDialog dialog = new ChangeAdjustmentValuesDialog(((PelriVoRequestData) drataNoListener.getDocument()).isClosed(),
                drataNoListener.getDocument().getDrataNoItems().get(position), position, this);
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    protected void openSelectionActivity() {
        // Another user's request gets a short toast instead of the selection screen.
        if (isForeignOrder((PelriVoRequestData) drataNoListener.getDocument())) {
            Toast.makeText(getContext(), getString(R.string.next_step_not_allowed), Toast.LENGTH_SHORT).show();
        } else {
            super.openSelectionActivity();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When returns without a base invoice are not allowed, the free selection button,
        // recommendations, invoice chooser, its text and separator are all removed, leaving the
        // base-invoice route.
        if (!ReadinessChecks.canRegisterReturnInvoiceWithoutBase()) {
            selectionActivityButton = (Button) view.findViewById(R.id.sales_doc_items_add_button);
            recommendationsButton = (Button) view.findViewById(R.id.add_recomended_items);
            View choosingInvoice = view.findViewById(R.id.choose_invoice);
            View selectInvoiceText = view.findViewById(R.id.select_invoice_text);
            View invoice_item_separator = view.findViewById(R.id.invoice_item_separator);
            selectionActivityButton.setVisibility(View.GONE);
            recommendationsButton.setVisibility(View.GONE);
            choosingInvoice.setVisibility(View.GONE);
            selectInvoiceText.setVisibility(View.GONE);
            invoice_item_separator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showSelectionFragment() {
        PelriVoRequestData request = (PelriVoRequestData) drataNoListener.getDocument();
        // Returning early while either dialog is visible stops a second add dialog from opening
        // over the first.
        if (selectionFragment != null && selectionFragment.isVisible()) {
            return;
        }
        if (drataNoDialog != null && drataNoDialog.isVisible()) {
            return;
        }
        // Another user's request always goes to the base-item dialog, which still runs
        // validateBeforeAdd.
        if (isForeignOrder(request)) {
            showAddItemDialog();
        } else {
            boolean baseItemAddEnabled = ReadinessChecks.isReturnWithBaseEnabled();
            boolean canRegisterReturnInvoiceWithoutBase = ReadinessChecks.canRegisterReturnInvoiceWithoutBase();
            // With both modes enabled the user chooses from a popup anchored on the activity's F9
            // add button. With only base items the dialog opens directly; otherwise the list
            // picker opens.
            if (baseItemAddEnabled && canRegisterReturnInvoiceWithoutBase) {
                Button addItemButton = (Button) getActivity().findViewById(R.id.sales_doc_items_add_f9);
                PopupMenu popup = new PopupMenu(getActivity(), addItemButton, Gravity.RIGHT);
                popup.setOnMenuItemClickListener(new AddItemMenuListener());
                popup.getMenuInflater().inflate(R.menu.add_item_menu, popup.getMenu());
                popup.show();
            } else if (baseItemAddEnabled) {
                showAddItemDialog();
            } else {
                showAddItemList();
            }
        }
    }

    @Override
    protected boolean isListEnabled() {
        return true;
    }

    @Override
    protected boolean isDrataNoEditable() {
        return true;
    }

    /**
     * Handles the options of the add-item popup menu.
     */
    class AddItemMenuListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Any other menu id is left unhandled and returns false.
            switch (item.getItemId()) {
                case R.id.action_add_item:
                    showAddItemDialog();
                    return true;
                case R.id.action_add_item_list:
                    showAddItemList();
                    return true;
            }
            return false;
        }
    }

    @Override
    public void onSupplementaryDataClick(int position) {
        // The reason dialog receives the clicked line from the document's list together with its
        // position and this fragment as listener.
        ReturnReasonDialog returnReasonDialog = new ReturnReasonDialog(drataNoListener.getDocument().getDrataNoItems().get(position), position, false, this);
        returnReasonDialog.show(getActivity().getSupportFragmentManager(), "TAG");
    }

    @Override
    public Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> items, DialogInterface.OnClickListener listener) {
        // A line is added to items only when its batch is not expired. TRUE is returned either
        // way, and listener is not used.
        if (!salesService.isBatchExpired(item.getBatch().getId())) {
            items.add(item);
        }
        return Boolean.TRUE;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    @Override
    public void applyRecommendations(SuggestionItem recommendations, ArrayList<DrataNoItem> itemList) {
        // The recommendations argument is not read. Each call appends one new empty
        // DefinitiveInvoiceItem.
        itemList.add(new DefinitiveInvoiceItem());
    }

    @Override
    protected SalesItemAdapter createAdapter() {
        // The adapter reports price-detail and supplementary-data clicks back to this fragment
        // through setListener.
        PelriVoItemAdapter adapter = new PelriVoItemAdapter(drataNoListener);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected void loadData() {
        // Guides are shown only when the document can be edited.
        if (!drataNoListener.isViewMode() && !drataNoListener.isReadOnly()) {
            List<SalesDocItem> drataNoItems = drataNoListener.getDocument().getDocItems();
            GuideConfig.Builder builderAdd = new GuideConfig.Builder().setText("order_add_item");
            // The add-item guide can be dismissed only while the document has no lines yet.
            if (drataNoItems == null || drataNoItems.size() == 0)
                builderAdd.setCancelable(true);
            GuideHelper.showSequence(drataNoListener.getGuide(), fragmentButton, R.string.add_item_with_dialog_guide_message, builderAdd.build());
            GuideHelper.showSequence(drataNoListener.getGuide(), selectionActivityButton, R.string.open_item_selection_activity_guide_message, new GuideConfig.Builder().setText("order_add_item").build());
            // The recommendations guide is queued only when that button is visible, which it is
            // not after onViewCreated hid it.
            if (recommendationsButton.getVisibility() == View.VISIBLE)
                GuideHelper.showSequence(drataNoListener.getGuide(), recommendationsButton, R.string.add_recommendations_guide_message, new GuideConfig.Builder().setText("order_add_item").setGuideId("add product list").build());
        }
    }
}
