/*
 * Builds and holds the inventory rows a user can pick for one product, and records the pick on an
 * optional order item. Settings are read once in the constructor. refresh then loads sale rows
 * and, with the right permission, pending documents from SalesService; it keeps rows with detail
 * values, merges duplicates by key, marks rows already linked to other order items, can drop
 * expired rows, prepends an empty header row and sorts. setSelectedItem resolves a picked row to
 * either a sale item or a pending document, mirrors it onto the order item and notifies the
 * listener. The inventory status is computed once from settings, permissions and the product's
 * hidden flag, then cached.
 */
package app.inventory;

import app.model2.SearchResult;
import app.model2.DocumentRecord;
import app.model2.OrderInventoryAndForcedPlanData;
import app.model2.OrderItemData;
import app.model2.Product2;
import app.model2.ProductInventoryData;
import app.model2.DrataNoItem;

import app.model4.ForcedProductPlanData;

import app.norrilia.DrataNoItemFragment;

import app.product.expiry.ProductExpiryHelper;

import app.sales.ServiceLocator;

import app.service.SalesService;
import app.service.SettingsService;

import app.state.ReadinessChecks;

import app.ui.helpers.PelriVoSettings;

import app.util.DateTimeUtils;
import app.util.SessionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * مدل نمایش اطلاعات موجودی محصول.
 * شامل منطق بارگذاری، ادغام و مرتب‌سازی آیتم‌های موجودی محصول.
 */
public class ProductInventoryModel implements InvoiceContext {
    /**
     * Cached by getInventoryStatus; null until its first call, after which it is not recomputed.
     */
    InvoiceContext.InventoryStatus status;

    /**
     * Per-user setting read in loadSettings, false when reading it fails; gates removal of
     * duplicate pending documents and, together with the view permission, whether inventory can be
     * shown.
     */
    Boolean trackingFactorVisible;

    protected SalesService repository;
    /**
     * لیست کل آیتم‌های موجودی محصول
     */
    protected List<OrderInventoryAndForcedPlanData> items;

    /**
     * لیست آیتم‌های قابل انتخاب در UI
     */
    List<OrderInventoryAndForcedPlanData> displayItems;

    /**
     * متن راهنمایی به کاربر
     */
    protected String hintText;

    /**
     * لیبل باکس موجودی کنونی
     */
    protected String inventoryLabel;

    /**
     * اندیس آیتم انتخاب شده در UI
     */
    int selectedIndex;

    /**
     * آیتم‌های موجودی فیلتر شده
     */
    @Nullable
    private List<ProductInventoryData> filteredProducts;

    /**
     * A value of exactly 1 forces CANT_SHOW_INVENTORY; null or any other value lets the
     * permissions decide.
     */
    private Long timeForFactorLimit;

    /**
     * When either bound is non-null, sale rows are loaded by range; when both are null, all rows
     * for the product are loaded.
     */
    @Nullable
    private final Long rangeStart;

    @Nullable
    private final Long rangeEnd;

    /**
     * Every public constructor ends up here, and loadSettings runs last, so the services and the
     * display list exist before any refresh.
     */
    private ProductInventoryModel(@NonNull Product2 selectedProduct, @Nullable OrderItemData inventorySource, @Nullable List<DrataNoItem> productInventoryItems,
                                  @Nullable Long rangeStart, @Nullable Long rangeEnd, @Nullable DrataNoItemFragment.SelectionListener listener) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.owner = selectedProduct;
        this.selectionTarget = inventorySource;
        this.linkedItems = productInventoryItems;
        this.listener = listener;
        loadSettings();
    }

    /**
     * @param owner محصول مالک
     */
    public ProductInventoryModel(@NonNull Product2 owner, @Nullable List<DrataNoItem> linkedItems, @Nullable Long rangeStart, @Nullable Long rangeEnd) {
        this(owner, null, linkedItems, rangeStart, rangeEnd, null);
        // Only a SearchResult owner starts with a preselected product and document; other owners start
        // with both null until setSelectedItem runs.
        if (owner instanceof SearchResult) {
            selectedProduct = ((SearchResult) owner).getDiscount();
            selectedInventory = ((SearchResult) owner).getWarranty();
        }
    }

    /**
     * @param owner    محصول مالک
     * @param linkedItems گزینه‌های انتخاب شده
     */
    public ProductInventoryModel(@NonNull OrderItemData owner, @Nullable List<DrataNoItem> linkedItems, @Nullable Long rangeStart, @Nullable Long rangeEnd) {
        // Delegates to the listener overload with no listener, so the order item still becomes the
        // selection target.
        this(owner, linkedItems, rangeStart, rangeEnd, null);
    }

    /**
     * @param owner    محصول مالک
     * @param linkedItems گزینه‌های انتخاب شده
     * @param listener شنونده تغییر انتخاب
     */
    public ProductInventoryModel(@NonNull Product2 owner, @Nullable List<DrataNoItem> linkedItems,
                                 @Nullable Long rangeStart, @Nullable Long rangeEnd, @Nullable DrataNoItemFragment.SelectionListener listener) {
        this(owner, null, linkedItems, rangeStart, rangeEnd, listener);
    }

    /**
     * @param owner    محصول مالک
     * @param linkedItems گزینه‌های انتخاب شده
     * @param listener شنونده تغییر انتخاب
     */
    public ProductInventoryModel(@NonNull OrderItemData owner, @Nullable List<DrataNoItem> linkedItems,
                                 @Nullable Long rangeStart, @Nullable Long rangeEnd, @Nullable DrataNoItemFragment.SelectionListener listener) {
        // The order item's product becomes the owner, and the order item itself becomes the target
        // that setSelectedItem writes a detail or a forced record into.
        this(owner.getProductUnit().getProduct(), owner, linkedItems, rangeStart, rangeEnd, listener);
    }

    /**
     * محصول انتخاب شده در لیست
     */
    @Nullable
    private OrderInventoryAndForcedPlanData selectedItem;

    /**
     * محصول مالک اطلاعات موجودی
     */
    @NonNull
    private final Product2 owner;

    /**
     * قلم سفارشی که انتخاب روی آن اعمال می‌شود
     */
    @Nullable
    OrderItemData selectionTarget;

    /**
     * گزینه‌های انتخاب شده فعلی
     */
    @Nullable
    List<DrataNoItem> linkedItems;

    /**
     * شنونده تغییر انتخاب
     */
    @Nullable
    DrataNoItemFragment.SelectionListener listener;

    /**
     * Set by refresh and exposed as isEditable; true only when the last refresh found rows with
     * detail values.
     */
    boolean hasItems = false;

    /**
     * Sale item reloaded from the repository for the current pick; null when the pick is a pending
     * document or nothing.
     */
    private ProductInventoryData selectedProduct;

    /**
     * Pending document of the current pick, exposed as getSummary; null when the pick is a sale
     * item or nothing.
     */
    private DocumentRecord selectedInventory;

    // ======================== بارگذاری داده‌ها ========================

    /**
     * بارگذاری تنظیمات اولیه
     */
    private void loadSettings() {
        SettingsService settings = ServiceLocator.getSettingsService();
        repository = ServiceLocator.getSalesService();

        displayItems = new ArrayList<>();

        try {
            // Any BusinessException while reading the setting is treated as the setting being off.
            trackingFactorVisible = settings.checkSettingValue("ProductsTrackingFactorVisible",
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
            trackingFactorVisible = false;
        }

        timeForFactorLimit = settings.getSettingLong("TimeForSetTrackingFactorBaseOnExsitPolicy");

    }

    /**
     * بارگذاری آیتم‌های موجودی
     */
    @NonNull
    private List<OrderInventoryAndForcedPlanData> loadItems(long officeId, @Nullable ForcedProductPlanData forcedPlanData) throws BusinessException {
        List<ProductInventoryData> saleItems;
        if (rangeStart == null && rangeEnd == null) {
            saleItems = repository.listProductInventoryRows(owner.getAmount(), officeId, true);
        } else
            saleItems = repository.listSaleItemsByRange(owner.getAmount(), rangeStart, rangeEnd, officeId, true);

        // Without canSaveOrdersForCommittableRemainingTrackingFactor, pending documents are never fetched or appended; only the
        // sale items are wrapped.
        if (!ReadinessChecks.canSaveOrdersForCommittableRemainingTrackingFactor())
            return ProductExpiryHelper.buildProductExpiryItems(forcedPlanData, saleItems);

        // اسناد معلق محصول را دریافت و به لیست اضافه کن
        List<DocumentRecord> pendingItems = repository.listPendingItems(Objects.requireNonNull(owner.getId()));
        // With the tracking factor visible, a pending document whose id equals a sale row's detail
        // id is dropped so the same document is not listed twice; with the setting off, such
        // duplicates stay.
        if (Boolean.TRUE.equals(trackingFactorVisible)) {
            for (ProductInventoryData productInventoryData : saleItems)
                for (Iterator<DocumentRecord> iter = pendingItems.iterator(); iter.hasNext(); )
                    if (iter.next().getId().equals(productInventoryData.getDetail().getId())) // اگر محصول وجود داشته باشد
                        iter.remove(); // حذف محصول از لیست
        }

        // اضافه کردن آیتم‌های معلق به لیست
        for (DocumentRecord document : pendingItems) {
            // Each remaining document becomes a row with only a detail and no id, which is how the
            // rest of the class tells pending rows from sale rows; these rows are appended to the
            // list the repository returned.
            ProductInventoryData productInventoryData = new ProductInventoryData();
            productInventoryData.setDetail(document);
            saleItems.add(productInventoryData);
        }
        return ProductExpiryHelper.buildProductExpiryItems(forcedPlanData, saleItems);
    }

    /**
     * ادغام آیتم‌های تکراری
     */
    @NonNull
    private List<ProductInventoryData> mergeDuplicates(@NonNull List<ProductInventoryData> saleItems) {
        // Rows sharing a detail key collapse into the first one seen, whose discount becomes the
        // sum, so 2.5 and 1.5 give 4.0. The result follows HashMap order rather than input order,
        // and the later sort decides the final order.
        Map<String, ProductInventoryData> merged = new HashMap<>();
        for (ProductInventoryData product : saleItems) {
            String key = product.getDetail().buildKey();
            ProductInventoryData existingItem = merged.get(key);
            if (existingItem == null) merged.put(key, product);
            else merged.put(key, mergeQuantities(existingItem, product));
        }
        return new ArrayList<>(merged.values());
    }

    private ProductInventoryData mergeQuantities(ProductInventoryData first, ProductInventoryData second) {
        // A null discount counts as 0, so 2.0 plus null yields 2.0; the first row is changed in
        // place and returned.
        double firstDiscount = first.getDiscount() != null ? first.getDiscount() : 0D;
        double secondDiscount = second.getDiscount() != null ? second.getDiscount() : 0D;
        first.setDiscount(firstDiscount + secondDiscount);
        return first;
    }

    /**
     * فیلتر کردن محصولات منقضی شده
     */
    private static Boolean isQuantityWithinLimit(ProductInventoryData productInventoryData) {
        // Rows without a detail or without a note are always kept; the others are kept while
        // compareDates(now, parsed expiry) is zero or negative.
        if (productInventoryData.getDetail() == null || productInventoryData.getDetail().getNote() == null)
            return Boolean.TRUE;
        return DateTimeUtils.compareDates(DateTimeUtils.now(),
                ProductExpiryHelper.parseExpiryDate(productInventoryData.getDetail())) <= 0;
    }

    /**
     * مرتب‌سازی آیتم‌های موجودی
     */
    private static int compareItems(OrderInventoryAndForcedPlanData e1, OrderInventoryAndForcedPlanData e2) {
        // The header row (no id, no detail) sorts first, then sale rows (with id) before pending
        // rows (no id). Other pairs compare equal, and Collections.sort is stable, so those keep
        // their merged order.
        if (e1.getProductInventoryData().getId() == null && e1.getProductInventoryData().getDetail() == null)
            return -1;
        if (e2.getProductInventoryData().getId() == null && e2.getProductInventoryData().getDetail() == null)
            return 1;

        if (e1.getProductInventoryData().getId() != null && e2.getProductInventoryData().getId() == null)
            return -1;
        if (e1.getProductInventoryData().getId() == null && e2.getProductInventoryData().getId() != null)
            return 1;
        return 0;
    }

    /**
     * بروزرسانی لیبل موجودی
     */
    private void updateLabel(List<OrderInventoryAndForcedPlanData> items) {
        // Picks the row with the longest summary text and wraps it in parentheses, so summaries
        // "A1" and "B123" give "(B123)". An empty list leaves the previous label unchanged.
        OrderInventoryAndForcedPlanData selection = CollectionsKt.maxByOrNull(items, item -> item.getProductInventoryData().buildSummary().length());
        if (selection != null) inventoryLabel = "(" + selection.getProductInventoryData().buildSummary() + ")";
    }

    /**
     * علامت‌گذاری محصولات انتخاب شده
     */
    private void markSelectedProducts(@NonNull Product2 owner, @NonNull List<ProductInventoryData> productInventoryItems, @NonNull List<DrataNoItem> linkedItems) {
        for (DrataNoItem item : linkedItems) {
            // Only linked items for the same product that are not finalized count. A sale row
            // matches the linked order item's detail id and a pending row (null id) matches its
            // forced record id; matches are marked selected, and nothing is unselected here.
            if (owner.getId().equals(item.getProductUnit().getProduct().getId()) && !item.isFinalized())
                for (ProductInventoryData itemPid : productInventoryItems)
                    if ((((OrderItemData) item).getDetail() != null && itemPid.getId() != null && itemPid.getId().equals(((OrderItemData) item).getDetail().getId())) || (item.getForcedRecord() != null && itemPid.getId() == null && itemPid.getDetail().getId().equals(item.getForcedRecord().getId())))
                        itemPid.setSelected(true);
        }
    }

    // ======================== پیاده‌سازی InvoiceContext ========================
    @Nullable
    @Override
    public OrderInventoryAndForcedPlanData getSelectedItem() {
        return selectedItem;
    }

    /**
     * انتخاب یک آیتم موجودی
     */
    @Override
    public void setSelectedItem(@Nullable OrderInventoryAndForcedPlanData item, boolean notify) throws BusinessException {
        if (item != null) {
            this.selectedItem = item;
            ProductInventoryData product = item.getProductInventoryData();
            // A sale item is reloaded from the repository by id, while a pending document uses its
            // detail directly; the other selected field is cleared.
            if (product.getId() != null) {
                selectedProduct = repository.loadSaleItem(product.getId(), true);
                selectedInventory = null;
            } else {
                selectedInventory = product.getDetail();
                selectedProduct = null;
            }

            // The order item receives exactly one of detail or forced record, with the other
            // cleared, mirroring the two selected fields above.
            if (selectionTarget != null) {
                if (product.getId() != null) {
                    selectionTarget.setDetail(selectedProduct);
                    selectionTarget.setForcedRecord(null);
                } else {
                    selectionTarget.setForcedRecord(selectedInventory);
                    selectionTarget.setDetail(null);
                }
            }
        } else {
            // Null clears the selection, both selected fields and both fields on the order item.
            this.selectedItem = null;
            selectedProduct = null;
            selectedInventory = null;

            if (selectionTarget != null) {
                selectionTarget.setDetail(null);
                selectionTarget.setForcedRecord(null);
            }
        }

        // The listener receives both fields; the one not matching the current selection is null.
        if (listener != null && notify) listener.onSelectionChanged(selectedInventory, selectedProduct);
    }

    @Nullable
    @Override
    public DocumentRecord getSummary() {
        return selectedInventory;
    }

    @Override
    public String getTitle() {
        // Returns an empty string until updateLabel has found a row, so callers can append it to
        // other text directly.
        return inventoryLabel == null ? "" : inventoryLabel;
    }

    @Override
    public InvoiceContext.InventoryStatus getInventoryStatus() {
        // Computed once and cached, so later changes in permissions or settings do not affect it.
        // For example, timeForFactorLimit 1 gives CANT_SHOW_INVENTORY regardless of permissions,
        // while null together with the commit permission and a hidden owner gives
        // CAN_SHOW_INVENTORY_BEFORE_CALCULATE.
        if (status == null) {
            if (timeForFactorLimit == null || timeForFactorLimit != 1L) {
                // canSaveOrdersForCommittableRemainingTrackingFactor is enough on its own; otherwise both the tracking-factor
                // setting and permission are required. A null trackingFactorVisible would throw
                // here on unboxing, but loadSettings never leaves it null.
                if (ReadinessChecks.canSaveOrdersForCommittableRemainingTrackingFactor() || trackingFactorVisible && ReadinessChecks.canViewInventoryRemaining())
                    if (Boolean.TRUE.equals(owner.isHidden()))
                        status = InventoryStatus.CAN_SHOW_INVENTORY_BEFORE_CALCULATE;
                    else status = InventoryStatus.CAN_SHOW_INVENTORY_AFTER_CALCULATE;
                else
                    status = InventoryStatus.CANT_SHOW_INVENTORY;
            } else
                status = InventoryStatus.CANT_SHOW_INVENTORY;
        }

        return status;
    }

    @Nullable
    @Override
    public String getError() {
        return hintText;
    }

    /**
     * بروزرسانی داده‌های موجودی
     */
    @Override
    public void refresh() {
        ForcedProductPlanData forcedPlanData;
        try {
            forcedPlanData = ProductExpiryHelper.findLookupById(owner.getId());
            items = loadItems(SessionManager.getInstance().getCurrentSalesOfficeId(), forcedPlanData);
        } catch (
                BusinessException e) {
            // Load failures become unchecked, so bindDropdown and other callers see a
            // RuntimeException wrapping the BusinessException.
            throw new RuntimeException(e);
        }
        // The label is taken from all loaded rows, before the detail filter and the merge below.
        updateLabel(items);
        // فیلتر کردن و ادغام آیتم‌ها
        List<ProductInventoryData> productInventoryItems = new ArrayList<>();
        // Only rows whose detail has some value are offered; rows without a detail are dropped
        // here.
        for (OrderInventoryAndForcedPlanData item : items)
            if (item.getProductInventoryData().getDetail() != null && item.getProductInventoryData().getDetail().hasAnyValue())
                productInventoryItems.add(item.getProductInventoryData());

        // index counts positions in displayItems for the selection search at the end.
        int index = 0;
        displayItems.clear();
        if (!productInventoryItems.isEmpty()) {
            hasItems = true;
            // An empty row with no id and no detail sits at position 0; compareItems keeps it
            // first, and the binder treats position 0 as no selection.
            ProductInventoryData header = new ProductInventoryData();
            // displayItems is cleared above, so calling refresh again rebuilds the list.
            displayItems.add(new OrderInventoryAndForcedPlanData(header, null));

            filteredProducts = mergeDuplicates(productInventoryItems);

            if (linkedItems != null)
                markSelectedProducts(owner, filteredProducts, linkedItems);

            // With this setting on, expired rows are removed after marking, so they never reach
            // the display list.
            if (PelriVoSettings.isExpiredBatchInfoHidden())
                filteredProducts = CollectionsKt.filter(filteredProducts, product -> isQuantityWithinLimit(product));

            displayItems.addAll(ProductExpiryHelper.buildProductExpiryItems(forcedPlanData, filteredProducts));
        } else
            hasItems = false;

        // مرتب‌سازی آیتم‌ها
        if (owner.getMeta() != null && (displayItems != null && !displayItems.isEmpty()))
            populateItems(owner, displayItems);
        else Collections.sort(displayItems, (e1, e2) -> compareItems(e1, e2));

        // Finds the display position of the order item's saved choice, by sale item id when it has
        // a detail and otherwise by pending document id. For example, header, sale row id 5,
        // pending row with saved detail id 5 gives selectedIndex 1. With no match, selectedIndex
        // keeps its previous value, which is 0 on a new model.
        if (selectionTarget != null && (selectionTarget.getDetail() != null || selectionTarget.getForcedRecord() != null))
            for (OrderInventoryAndForcedPlanData item : displayItems) {
                if (selectionTarget.getDetail() != null) {
                    if (item.getProductInventoryData().getId() != null && item.getProductInventoryData().getId().equals(selectionTarget.getDetail().getId())) {
                        selectedIndex = index;
                        break;
                    }
                } else if (item.getProductInventoryData().getId() == null && item.getProductInventoryData().getDetail() != null && item.getProductInventoryData().getDetail().getId().equals(selectionTarget.getForcedRecord().getId())) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
    }

    @Override
    public List<OrderInventoryAndForcedPlanData> getItems() {
        // Returns the field itself, the same list refresh rebuilds, header row included.
        return displayItems;
    }

    @Override
    public int getCount() {
        // Display position of the saved choice as found by refresh; the binder uses it as the list
        // selection.
        return selectedIndex;
    }

    @Override
    public boolean isEditable() {
        // True only when the last refresh produced rows.
        return hasItems;
    }

    @Nullable
    @Override
    public List<ProductInventoryData> getDiscounts() {
        // Merged and filtered rows from the last refresh that found any; null before such a
        // refresh and not cleared when a later refresh finds none.
        return filteredProducts;
    }

    /**
     * دریافت محصول انتخاب شده
     *
     * @return محصول انتخاب شده
     */
    @Nullable
    @Override
    public ProductInventoryData getDiscount() {
        return selectedProduct;
    }

    public InvoiceContext.InventoryStatus getCurrentStatus() {
        // Returns the cached status without computing it, so it is null until getInventoryStatus
        // has run.
        return status;
    }

    public void populateItems(Product2 owner, List<OrderInventoryAndForcedPlanData> displayItems) {
        // refresh uses this instead of compareItems when the owner has meta and the display list
        // is non-empty.
        ItemSorter.sortByType(this, owner, displayItems);
    }
}
