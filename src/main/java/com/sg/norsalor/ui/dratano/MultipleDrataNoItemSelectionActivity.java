package com.sg.norsalor.ui.dratano;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;

import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;
import app.model2.Product2;
import app.model2.SalesDocument;
import app.norrilia.DrataNoItemChecker;
import app.norrilia.DrataNoListConfig;
import app.order.cache.OrderPolicyCache;
import app.product.expiry.ItemSelectionViewMode;
import app.product.expiry.ProductSelectionContract;
import app.sales.ServiceLocator;
import app.service.SaleService;
import app.service.SalesService;
import app.service.SettingsService;
import model.SalesDocItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that lists the products that may go into a sales document, page by page, with a search
 * and sort options, and lets the user pick several at once. The document comes in the intent
 * ("CURRENT_SALES_DOC_ITEMS"); a products list opened from the item search comes with
 * "IS_FROM_PRODUCTS_LIST" and "PRODUCTS_LIST_ID". Each kind of document says how its products are
 * searched and counted and what happens with the picked ones.
 */
public abstract class MultipleDrataNoItemSelectionActivity extends BaseActivity implements ProductSelectionContract {

    public static final int REQUEST_CODE_SELECT_ITEMS = 1001;
    public static final String EXTRA_CURRENT_SALES_DOC_ITEMS = "CURRENT_SALES_DOC_ITEMS";
    public static final String EXTRA_REMOVED_SAVED_SALES_DOC_ITEMS = "REMOVED_SAVED_SALES_DOC_ITEMS";
    public static final String EXTRA_IS_FROM_PRODUCTS_LIST = "IS_FROM_PRODUCTS_LIST";
    public static final String EXTRA_PRODUCTS_LIST_ID = "PRODUCTS_LIST_ID";

    /** Order in which the rows were picked; a picked row takes the next number. */
    public static double selectionCounter = 1;
    /** Order in which items were added through the item dialog. */
    public static double itemCounter = 1;

    protected DrataNoListConfig itemTypeConfig;
    protected DrataNoItemChecker duplicateItemChecker;
    protected SaleService saleService;
    protected SettingsService settingsService = ServiceLocator.getSettingsService();
    /** Keeps how often a products list was picked from (its suggestion level). */
    protected SalesService tagService = ServiceLocator.getSalesService();

    /** The document the products are picked for. */
    protected SalesDocument drataNo;
    public SalesDocument salesDocument;
    protected OrderPolicyCache policyCache;
    protected Long documentId;
    protected boolean fromTour;
    protected boolean routeMode;
    protected boolean editable = true;
    protected boolean availableOnly;
    protected int page = 1;
    protected int totalCount;
    protected String searchText;
    protected List<Attribute> attributes = new ArrayList<>();
    protected ItemSelectionViewMode viewMode = ItemSelectionViewMode.LIST_MODE;

    public boolean multiSelectEnabled = true;
    public boolean singleSelectEnabled;
    public boolean showInventorySelector;
    public boolean autoCompleteEnabled = true;

    protected int sortIndex;
    protected boolean sortAscending = true;
    protected boolean sortSaved;
    protected final List<Integer> optionLabels = new ArrayList<>();
    protected final List<Integer> optionValues = new ArrayList<>();

    /** The screen's options menu, once made. */
    protected Menu menu;
    /** Whether picking a row selects it at once (set by the list's select-all box). */
    protected boolean selectionEnabled;

    private final Map<CompositeKey, CartItem> selectedItemMap = new LinkedHashMap<>();
    protected DrataNoItemAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_multiple_drata_no_item_selection, true);
        if (getLayoutResId() != 0) setTitle(getLayoutResId());
        Intent intent = getIntent();
        drataNo = (SalesDocument) intent.getSerializableExtra(EXTRA_CURRENT_SALES_DOC_ITEMS);
        policyCache = (OrderPolicyCache) intent.getSerializableExtra(EXTRA_REMOVED_SAVED_SALES_DOC_ITEMS);
        fromTour = intent.getBooleanExtra(EXTRA_IS_FROM_PRODUCTS_LIST, false);
        if (intent.hasExtra(EXTRA_PRODUCTS_LIST_ID)) {
            documentId = intent.getLongExtra(EXTRA_PRODUCTS_LIST_ID, 0);
        }
        if (drataNo != null) {
            initIdsFromDrataNo();
        }
        initSortOptions();
        if (itemTypeConfig != null) {
            multiSelectEnabled = itemTypeConfig.isMultiSelectEnabled();
            singleSelectEnabled = !multiSelectEnabled;
        }
        initViewMode();
    }

    /** Sets up the list in its view mode and shows the first page. */
    protected void initViewMode() {
        setupList();
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        if (itemTypeConfig != null && itemTypeConfig.getMenuResId() != 0) {
            getMenuInflater().inflate(itemTypeConfig.getMenuResId(), menu);
        }
        boolean shown = super.onCreateOptionsMenu(menu);
        hideUnsupportedMenuItems();
        if (!hasNoPriorityMethod()) {
            hideSortMenuItem();
        }
        return shown;
    }

    /** Hides the menu items that this kind of document does not offer. */
    protected void hideUnsupportedMenuItems() {
    }

    /** A priority method orders the products, so the user's sort does not apply. */
    protected void hideSortMenuItem() {
    }

    /** Title of the screen (the subclasses give a string id); 0 keeps the default. */
    public int getLayoutResId() {
        return 0;
    }

    protected void setupList() {
        RecyclerView list = findViewById(R.id.selection_list);
        if (itemTypeConfig != null) {
            adapter = itemTypeConfig.createPresenter(this, selectedItemMap, currentItems(), viewMode);
        }
        if (list != null && adapter != null) {
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!recyclerView.canScrollVertically(1) && adapter.getItemCount() < totalCount) {
                        loadNextPage();
                    }
                }
            });
        }
        EditText search = findViewById(R.id.selection_search);
        if (search != null) {
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    searchText = s.toString().trim().isEmpty() ? null : s.toString().trim();
                    loadFirstPage();
                }
            });
        }
        View confirm = findViewById(R.id.selection_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(v -> confirmSelection());
        }
    }

    @SuppressWarnings("unchecked")
    private List<DrataNoItem> currentItems() {
        List<DrataNoItem> items = new ArrayList<>();
        if (drataNo != null && drataNo.getItems() instanceof List) {
            for (Object item : (List<Object>) drataNo.getItems()) {
                if (item instanceof DrataNoItem) {
                    items.add((DrataNoItem) item);
                }
            }
        }
        return items;
    }

    /** Shows the first page of the products that the search and the filters leave. */
    protected void loadFirstPage() {
        page = 1;
        try {
            attributes = filterItems(searchText, attributes);
            totalCount = countItems(searchText, attributes);
            List<CartItem> items = loadItemsPage(searchText, attributes);
            if (adapter != null) {
                adapter.setItems(items != null ? items : new ArrayList<>());
                refresh();
            }
        } catch (BusinessException e) {
            app.ui.helpers.UiHelper.showErrorDialog(this, R.string.error, e.getMessage());
        }
    }

    protected void loadNextPage() {
        page++;
        try {
            List<CartItem> items = loadItemsPage(searchText, attributes);
            if (adapter != null && items != null) {
                // the next page's products are added to the rows after the loaded ones
                List<CartItem> rows = new ArrayList<>(adapter.getItems());
                rows.addAll(items);
                adapter.setItems(rows);
                refresh();
            }
        } catch (BusinessException e) {
            page--;
        }
    }

    /** The picked products become document items and go back to the editor. */
    protected void confirmSelection() {
        List<CartItem> picked = new ArrayList<>(selectedItemMap.values());
        onItemsConfirmed(picked);
        ArrayList<SalesDocItem> selected = new ArrayList<>();
        for (CartItem cartItem : picked) {
            selected.add(createDrataNoItem(cartItem));
        }
        selectionCounter = 1;
        itemCounter = 1;
        onItemsSelected(selected);
    }

    /** One page of the products that match the search words and attributes. */
    protected abstract List<CartItem> loadItemsPage(String searchString, List<Attribute> attributes) throws BusinessException;

    /** How many products match the search words and attributes. */
    protected abstract int countItems(String searchString, List<Attribute> attributes) throws BusinessException;

    /** The attributes (filters) that still apply to the products the search leaves. */
    protected abstract List<Attribute> filterItems(String searchString, List<Attribute> attributes) throws BusinessException;

    /** Gives the picked document items back to the caller and closes. */
    protected abstract void onItemsSelected(ArrayList<SalesDocItem> selectedDrataNoItems);

    /** Called with the picked products before they become document items. */
    protected void onItemsConfirmed(List<CartItem> items) {
        for (CartItem item : items) {
            if (item.getQuantity() == null) {
                item.setQuantity(1d);
            }
        }
    }

    /** The document item made from a picked product. */
    protected SalesDocItem createDrataNoItem(CartItem cartItem) {
        SalesDocItem item = itemTypeConfig.getDefaultItem();
        item.setProduct(cartItem.getProduct());
        // the unit the row picked (linked to the row's product) gives the line its product
        item.setProductUnit(cartItem.getShipping());
        // the row's quantity is its weight; getQuantity holds the pick order, so a row only ticked counts 1
        item.setQuantity(cartItem.getWeight() != null ? cartItem.getWeight() : 1d);
        item.setPrice(cartItem.getPrice() != null ? String.valueOf(cartItem.getPrice()) : null);
        item.setNote(cartItem.getNote());
        // the line's type, as the item dialog gives it
        item.setItemType(ServiceLocator.getStockService().findAddress("ITEM_TYPE", "1"));
        return item;
    }

    /** Text shown under an item; null shows none. */
    protected String getItemDescription(SalesDocItem item) {
        return null;
    }

    /** The picked items as the editor takes them back ("ORDER_ITEMS"). */
    protected ArrayList<DrataNoItem> toOrderItems(List<SalesDocItem> items) {
        return new ArrayList<>(toDrataNoItems(items));
    }

    protected List<DrataNoItem> toDrataNoItems(List<? extends SalesDocItem> items) {
        List<DrataNoItem> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof DrataNoItem) {
                result.add((DrataNoItem) item);
            }
        }
        return result;
    }

    /** Reads what the screen needs from the document. */
    protected void initIdsFromDrataNo() {
        salesDocument = drataNo;
    }

    /** Fills the sort options (optionLabels, optionValues) and the chosen one. */
    public abstract void initSortOptions();

    /** Keeps the chosen sort for the next time. */
    public abstract void saveSortOrder(int sortOrder, boolean ascending);

    public void onSortSelected(int index, boolean ascending) {
        sortIndex = index;
        sortAscending = ascending;
        saveSortOrder(getSortOption(), ascending);
        loadFirstPage();
    }

    protected int getSortOption() {
        return sortIndex < optionValues.size() ? optionValues.get(sortIndex) : sortIndex;
    }

    protected boolean isSortAscending() {
        return sortAscending;
    }

    protected boolean isAvailableOnly() {
        return availableOnly;
    }

    public void setAvailableOnly(boolean availableOnly) {
        this.availableOnly = availableOnly;
        loadFirstPage();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFromTour() {
        return fromTour;
    }

    /** Whether the screen picks items for a return document. */
    public boolean isReturnDocument() {
        return false;
    }

    public boolean isSearchEnabled() {
        return false;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /** Whether no priority method orders the products, so the user's sort applies. */
    public boolean hasNoPriorityMethod() {
        return true;
    }

    public Map<CompositeKey, CartItem> getSelectedItemMap() {
        return selectedItemMap;
    }

    // The row's detail dialog (AbstractDrataNoItemDialog) walks the list and puts its edits among the picked rows
    // through its host (ProductSelectionContract).
    @Override
    public int getCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public Map<CompositeKey, CartItem> getProductsByKey() {
        return selectedItemMap;
    }

    @Override
    public OrderPolicyCache getNavigator() {
        return policyCache;
    }

    /**
     * Puts the row among the picked ones under the key the multi-select list gives it (its unit's
     * and its own, as hasSelection tells the dialog); true when another row holds that key (a duplicate).
     */
    @Override
    public boolean toggleSelection(CartItem item) {
        CompositeKey key = new CompositeKey(item.getShipping().getMeasurement(), item.getId());
        CartItem picked = selectedItemMap.get(key);
        if (picked != null && picked != item) return true;
        selectedItemMap.values().remove(item);
        selectedItemMap.put(key, item);
        return false;
    }

    @Override
    public void deselectProduct(CartItem item) {
        selectedItemMap.values().remove(item);
    }

    @Override
    public CartItem getProductAt(int position) {
        return adapter.getItem(position);
    }

    @Override
    public void setCurrentPosition(int position) {
        RecyclerView list = findViewById(R.id.selection_list);
        if (list != null) list.scrollToPosition(position);
        // the row the dialog saved is drawn again with its count
        refresh();
    }

    /**
     * Whether the list keys its picks by unit (multi select), so the dialog hands the row it saves
     * to toggleSelection and keeps its unit, as the list does.
     */
    @Override
    public boolean hasSelection() {
        return multiSelectEnabled;
    }

    /** Near the end of the loaded rows the dialog asks for more: the next page. */
    @Override
    public void onClear() {
        loadNextPage();
    }

    @Override
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public OrderPolicyCache getPolicyCache() {
        return policyCache;
    }

    /** The document's items, against which a product's price and stock are worked out. */
    public List<DrataNoItem> getPricingContext() {
        return getDrataNoItems();
    }

    @SuppressWarnings("unchecked")
    public List<DrataNoItem> getDrataNoItems() {
        List<DrataNoItem> items = new ArrayList<>();
        if (drataNo != null && drataNo.getItems() instanceof List) {
            for (Object item : (List<Object>) drataNo.getItems()) {
                if (item instanceof DrataNoItem) {
                    items.add((DrataNoItem) item);
                }
            }
        }
        return items;
    }

    public boolean isWideLayout() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Opens the first picture of the product at the given row; a product without one opens nothing. */
    public void showProductImage(int position) {
        if (adapter == null) {
            return;
        }
        Object product = adapter.getItem(position).getProduct();
        if (product instanceof Product2) {
            List<Attachment2> attachments = ((Product2) product).getOptions();
            if (attachments != null && !attachments.isEmpty()) {
                startActivity(ProductImageActivity.createIntent(this, attachments.get(0)));
            }
        }
    }
}
