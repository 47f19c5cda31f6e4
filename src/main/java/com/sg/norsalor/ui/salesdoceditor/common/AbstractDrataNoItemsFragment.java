package com.sg.norsalor.ui.salesdoceditor.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import app.model2.DrataNoItem;
import app.model2.SuggestionItem;
import app.norrilia.DataChangeListener;
import app.norrilia.DrataNoHost;
import app.norrilia.DrataNoListConfig;
import app.norrilia.ItemCache;
import app.product.expiry.ItemSearchDialog;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.util.SessionManager;
import sales.items.SalesItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items tab of a sales document editor: the list of the document's items and the ways to add
 * more (one by one in the item dialog, several in the selection screen, or from a recommended
 * products list). The host activity is the document's DrataNoHost; each kind of document gives
 * its selection helper (drataNoHelper, set before onListReady), its adapter and its item checks.
 */
public abstract class AbstractDrataNoItemsFragment extends BaseFragment implements SalesItemAdapter.ItemActionCallbacks {

    protected DrataNoHost drataNoListener;
    protected DrataNoListConfig drataNoHelper;
    protected DrataNoItemBaseDialog selectionFragment;
    protected SettingsService parameterService = ServiceLocator.getSettingsService();

    protected RecyclerView recyclerView;
    protected SalesItemAdapter adapter;
    protected View floatingButton;
    protected View fragmentButton;
    protected Button selectionActivityButton;
    protected Button recommendationsButton;
    protected View recommendedItemsView;

    private boolean listReady;

    /** Whether product packs (NorriLia) may be added: the user's NorriLiaIsEnable setting. */
    protected boolean norriLiaEnabled;

    /** Called once drataNoHelper is set, so the list may be built with it. */
    protected void onListReady() {
        listReady = true;
    }

    /** The host, as the Kotlin editors name it. */
    public DrataNoHost getCallback() {
        return drataNoListener;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (drataNoListener == null) {
            if (!(activity instanceof DrataNoHost)) {
                throw new ClassCastException(activity + " must implement DrataNoHost");
            }
            drataNoListener = (DrataNoHost) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drata_no_items, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failed lookup leaves product packs disabled, as the add-item pages read it.
        try {
            norriLiaEnabled = Boolean.TRUE.equals(parameterService.checkSettingValue("NorriLiaIsEnable",
                    SessionManager.getInstance().getCurrentUserId()));
        } catch (BusinessException ignored) {
        }
        recyclerView = view.findViewById(R.id.drata_no_items_list);
        floatingButton = view.findViewById(R.id.drata_no_add_item);
        fragmentButton = view.findViewById(R.id.drata_no_fragment_button);
        selectionActivityButton = view.findViewById(R.id.selectionActivityButton);
        recommendationsButton = view.findViewById(R.id.recommendationsButton);
        recommendedItemsView = view.findViewById(R.id.recommendationsLayout);
        if (listReady && recyclerView != null) {
            adapter = createAdapter();
            adapter.setActionCallbacks(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        boolean editable = isDrataNoEditable() && isListEnabled();
        setVisible(floatingButton, editable);
        setVisible(fragmentButton, editable);
        setVisible(selectionActivityButton, editable);
        setVisible(recommendationsButton, editable);
        if (floatingButton != null) {
            floatingButton.setOnClickListener(v -> showSelectionFragment());
        }
        if (fragmentButton != null) {
            fragmentButton.setOnClickListener(v -> showSelectionFragment());
        }
        if (selectionActivityButton != null) {
            selectionActivityButton.setOnClickListener(v -> openSelectionActivity());
        }
        if (recommendationsButton != null) {
            recommendationsButton.setOnClickListener(v -> onFooterClicked());
        }
        updateBottomBarVisibility();
        loadData();
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether items may be added to or changed in the document. */
    protected boolean isDrataNoEditable() {
        return !drataNoListener.isReadOnly();
    }

    /** Opens the dialog that adds one item. */
    protected void showSelectionFragment() {
        if (selectionFragment != null && selectionFragment.isVisible()) {
            return;
        }
        selectionFragment = drataNoHelper.createEmptyPresenter(drataNoListener.getDataHolder(), drataNoListener.getRemovedItems());
        selectionFragment.show(getParentFragmentManager(), "drata_no_item");
    }

    /** Opens the screen that adds several items at once. */
    protected void openSelectionActivity() {
        Intent intent = new Intent(getActivity(), drataNoHelper.getActivityClass());
        intent.putExtra(MultipleDrataNoItemSelectionActivity.EXTRA_CURRENT_SALES_DOC_ITEMS, drataNoListener.getDocument());
        intent.putExtra(MultipleDrataNoItemSelectionActivity.EXTRA_REMOVED_SAVED_SALES_DOC_ITEMS, drataNoListener.getRemovedItems());
        startActivityForResult(intent, MultipleDrataNoItemSelectionActivity.REQUEST_CODE_SELECT_ITEMS);
    }

    /** Opens the recommended products lists, whose products may be added at once. */
    protected void onFooterClicked() {
        new ItemSearchDialog(requireContext(), drataNoListener, drataNoHelper, this, 0).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MultipleDrataNoItemSelectionActivity.REQUEST_CODE_SELECT_ITEMS
                && resultCode == Activity.RESULT_OK) {
            List<DrataNoItem> picked = new ArrayList<>(ItemCache.getItems());
            ItemCache.clear();
            // the screens that hand their picks back in the result (MultipleInvoiceItemSelectionActivity, ...)
            if (data != null && data.getSerializableExtra("ORDER_ITEMS") instanceof List) {
                picked.addAll((List<DrataNoItem>) data.getSerializableExtra("ORDER_ITEMS"));
            }
            if (!picked.isEmpty()) {
                int first = adapter != null ? adapter.getItemCount() : 0;
                drataNoListener.addDrataNoItems(picked);
                onItemInserted(first);
            }
        }
    }

    /** Shows the row inserted at position. */
    protected void onItemInserted(int position) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /** Shows or hides the editor's bottom bar (totals) by whether the list is in use. */
    public void updateBottomBarVisibility() {
        if (getActivity() == null) {
            return;
        }
        View totals = getActivity().findViewById(R.id.totals_container);
        setVisible(totals, isListEnabled());
    }

    /** Asks before taking the item at position out of the document; a saved item is kept among the removed items, so the save deletes it too. */
    @Override
    public void onDelete(final int position) {
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setMessage(R.string.drata_no_item_remove_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> removeItem(position))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void removeItem(int position) {
        List<DrataNoItem> items = new ArrayList<>(drataNoListener.getDocument().getDrataNoItems());
        if (position < 0 || position >= items.size()) {
            return;
        }
        DrataNoItem removed = items.remove(position);
        if (removed.getId() != null && drataNoListener.getRemovedItems() != null) {
            drataNoListener.getRemovedItems().getResults().put(removed.getId(), removed);
        }
        drataNoListener.setItems(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Opens the item at position in the item dialog. */
    @Override
    public void onEdit(int position) {
        showItemPresenter(position, false, false, false);
    }

    /** Opens the item at position in the item dialog to change its fee. */
    @Override
    public void onChangeFee(int position) {
        showItemPresenter(position, false, true, false);
    }

    /** Opens the item at position in the item dialog to change its description. */
    @Override
    public void onChangeDescription(int position) {
        showItemPresenter(position, false, false, true);
    }

    /** Opens the item at position in the item dialog as its detail. */
    @Override
    public void onDetail(int position) {
        showItemPresenter(position, true, false, false);
    }

    /** Opens the item at position as its detail with the prices shown. */
    @Override
    public void onShowPriceDetail(int position) {
        DrataNoItem item = drataNoListener.getDocument().getDrataNoItems().get(position);
        DataChangeListener changed = this::onItemChanged;
        drataNoHelper.createItemPresenter(drataNoListener.getDataHolder(), item, position, true, true,
                drataNoListener.getRemovedItems(), false, false, changed).showItemDialog(getParentFragmentManager());
    }

    private void showItemPresenter(int position, boolean fromDetail, boolean changeFee, boolean changeDescription) {
        DrataNoItem item = drataNoListener.getDocument().getDrataNoItems().get(position);
        DataChangeListener changed = this::onItemChanged;
        drataNoHelper.createItemPresenter(drataNoListener.getDataHolder(), item, position, fromDetail,
                drataNoListener.shouldShowDetails(), drataNoListener.getRemovedItems(), changeFee, changeDescription,
                changed).showItemDialog(getParentFragmentManager());
    }

    /** Shows an item changed in the item dialog. */
    private void onItemChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Reads what the list shows; called once the views exist. */
    protected abstract void loadData();

    /** Whether this editor lists the document's items. */
    protected abstract boolean isListEnabled();

    /** The adapter of the document's items. */
    protected abstract SalesItemAdapter createAdapter();

    /**
     * Checks an item about to be added against the items being added with it; a problem that the
     * user may pass calls listener when accepted. Null or false keeps the item out.
     */
    public abstract Boolean validateItem(DrataNoItem item, ArrayList<DrataNoItem> items, DialogInterface.OnClickListener listener);

    /** Puts the items of a recommended products list in items. */
    public abstract void applyRecommendations(SuggestionItem recommendations, ArrayList<DrataNoItem> items);
}
