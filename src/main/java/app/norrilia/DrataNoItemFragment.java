package app.norrilia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sg.norsalor.R;

import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.model2.ProductInventoryData;
import app.order.cache.OrderPolicyCache;
import app.distribution.query.ProductUnits;
import app.sales.ServiceLocator;
import app.ui.helpers.PelriVoSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the document items pager: shows the item at a position of the document and lets
 * the user remove it or submit, cancel or reject it. Its state comes in the arguments (the item,
 * its position, the document holder, the items, the currency title and the saved items removed in
 * this session); the host activity is the document's DrataNoHost.
 */
public class DrataNoItemFragment extends Fragment {

    /** Told when the inventory or product chosen for an item changes. */
    public interface SelectionListener {
        void onSelectionChanged(DocumentRecord inventory, ProductInventoryData product);
    }

    /** The selection helper of the kind of document, set by each page's constructor. */
    protected DrataNoListConfig presenter;
    protected DrataNoHost host;
    protected DocumentHolder dataHolder;
    protected DrataNoItem currentItem;
    protected int currentPosition;
    protected List<DrataNoItem> items = new ArrayList<>();
    protected OrderPolicyCache removedItems;
    protected boolean isCalculated;
    protected boolean viewMode;
    protected String currencyTitle;
    protected View rootView;

    @Override
    @SuppressWarnings("unchecked")
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args == null) {
            return;
        }
        isCalculated = args.getBoolean("IS_CALCULATED");
        viewMode = args.getBoolean("IS_VIEW_MODE");
        currentItem = (DrataNoItem) args.getSerializable("EDITING_SALES_DOC_ITEM");
        currentPosition = args.getInt("PAGER_CURRENT_POSITION");
        dataHolder = (DocumentHolder) args.getSerializable("SALES_DOC_DATA_HOLDER");
        List<DrataNoItem> list = (List<DrataNoItem>) args.getSerializable("CURRENT_SALES_DOC_ITEMS");
        items = list != null ? list : new ArrayList<>();
        currencyTitle = args.getString("CURRENCY_TITLE");
        removedItems = (OrderPolicyCache) args.getSerializable("REMOVED_SAVED_SALES_DOC_ITEMS");
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof DrataNoHost)) {
            throw new ClassCastException(activity + " must implement DrataNoHost");
        }
        host = (DrataNoHost) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_drata_no_item, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews(host.shouldShowDetails());
    }

    /** Shows the item; showDetails also shows its price. */
    public void updateViews(boolean showDetails) {
        TextView name = rootView.findViewById(R.id.drata_no_item_name);
        TextView quantity = rootView.findViewById(R.id.drata_no_item_quantity);
        TextView price = rootView.findViewById(R.id.drata_no_item_price);
        TextView empty = rootView.findViewById(R.id.no_items_label);
        if (currentItem == null) {
            empty.setVisibility(View.VISIBLE);
            name.setText(null);
            quantity.setText(null);
            price.setVisibility(View.GONE);
            return;
        }
        empty.setVisibility(View.GONE);
        name.setText(currentItem.getName());
        quantity.setText(currentItem.getQuantity() != null ? String.valueOf(currentItem.getQuantity()) : null);
        price.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        price.setText(currentItem.getPrice() != null
                ? currentItem.getPrice() + (currencyTitle != null ? " " + currencyTitle : "") : null);
        updateSectionVisibility();
    }

    /** Shows or hides the parts of the page that depend on the item; a page with more views sets them here. */
    protected void updateSectionVisibility() {
    }

    /** Whether the page offers its products by auto-complete. */
    protected boolean isAutoCompleteEnabled() {
        return false;
    }

    /** The line (units and balance) of a product offered on the page; none by default. */
    public ProductUnits resolveLine(DocumentRecord product) {
        return null;
    }

    /** The products offered for a customer: the customer's sales. */
    @NonNull
    protected List<DocumentRecord> getSuggestedProducts(@NonNull Long customerId) {
        return ServiceLocator.getSalesService().listCustomerSales(customerId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    /** Whether the item may be changed now; a page may ask more of the document. */
    protected boolean canProceed() {
        return !viewMode && !host.isReadOnly();
    }

    public OrderPolicyCache getRemovedItems() {
        return removedItems;
    }

    /** Asks before removing the item at position. */
    protected void confirmRemoveItem(final int position, final Long itemId) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.drata_no_item_remove_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> removeItem(position, itemId))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Takes the item at position out of the document; a saved item (with an id) is kept among the
     * removed items, so the save deletes it too.
     */
    protected void removeItem(int position, Long itemId) {
        if (!canProceed() || position < 0 || position >= items.size()) {
            return;
        }
        DrataNoItem removed = items.remove(position);
        if (itemId != null && removedItems != null) {
            removedItems.getResults().put(itemId, removed);
        }
        host.setItems(items);
        currentItem = position < items.size() ? items.get(position) : null;
        updateViews(host.shouldShowDetails());
    }

    /** Asks before submitting the item at position. */
    protected void confirmSubmitItem(final DocumentHolder holder, final DrataNoItem item, final int position) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.drata_no_item_submit_confirm)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> submitItem(holder, item, position, getRemovedItems(), false, false))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Puts the item at position in the document. A cancelled or rejected item leaves the document
     * instead, kept among the removed items when it was saved.
     */
    protected void submitItem(DocumentHolder holder, DrataNoItem item, int position, OrderPolicyCache removed,
                              boolean cancel, boolean reject) {
        if (!canProceed() || position < 0 || position >= items.size()) {
            return;
        }
        if (cancel || reject) {
            items.remove(position);
            if (item.getId() != null && removed != null) {
                removed.getResults().put(item.getId(), item);
            }
            currentItem = position < items.size() ? items.get(position) : null;
        } else {
            items.set(position, item);
            currentItem = item;
        }
        host.setItems(items);
        updateViews(host.shouldShowDetails());
    }
}
