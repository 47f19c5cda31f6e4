package app.product.expiry;

import app.distribution.query.ProductUnits;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Product2;
import model.SalesDocItem;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.TimeSlot;

import app.order.cache.OrderPolicyCache;

import app.pricing2.StockAllocator;

import app.sales.ServiceLocator;
import app.sales.order.OrderLine;

import app.service.DocumentService2;
import app.service.MeasurementUnitService;
import app.service.ReportService2;
import app.service.SaleService;
import app.service.SalesService;

import app.ui.vehicle.VehicleQuantityFormatter;

import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;

public class SalesItemSorter {
    private List<DrataNoItem> priceLists;
    private OrderPolicyCache priceContext;
    private SalesDocItem defaultPriceList;
    private final DocumentService2 configStore = ServiceLocator.getDocumentService();
    private final MeasurementUnitService dataStore = ServiceLocator.getMeasurementUnitService();
    private List<OrderLine> cachedItems;
    private List<OrderLine> filteredItems;
    private List<ProductUnits> results;

    public List<ProductUnits> getResults() {
        return results;
    }

    /**
     * Loads and filters order lines only once per instance; later calls with different flags reuse
     * the first result until filteredItems is reset, so the flags of the first call decide the
     * filtered set.
     */
    private void ensureLoaded(boolean returnItems, boolean greater, boolean background) throws BusinessException {
        if (filteredItems == null) {
            if (cachedItems == null) {
                // Load all order lines from data source
                cachedItems = dataStore.listOrderLines(configStore.getCurrentDocumentId()); // Get all items
            }
            //filter and build results
            buildFilteredResults(returnItems, greater, background);
        }
    }

    /**
     * Keeps filteredItems and results index-aligned: an item and its ProductUnits are added
     * together or not at all, so position i in one list matches position i in the other.
     */
    private void buildFilteredResults(boolean returnItems, boolean greater, boolean background) throws BusinessException {
        filteredItems = new ArrayList<>();
        results = new ArrayList<>();
        for (OrderLine item : cachedItems) {
            ProductUnits r = StockAllocator.buildLineFor(
                    item, item.getProduct(), priceLists, background,
                    defaultPriceList, priceContext, returnItems, greater, null
            );
            r.setConversion(item.getProduct());
            // A line is kept if either its net value or its rounded amount is positive; lines
            // where both are zero or negative are dropped from both lists.
            if (item.getNetValue() > 0 || r.getRoundedAmount() > 0) {
                filteredItems.add(item);
                results.add(r);
            }
        }
    }

    /**
     * مرتب سازی اقلام فروش
     *
     * @param items  اقلام فروشی که نیاز به مرتب سازی دارد
     * @param sortBy نوع مرتب سازی
     * @param asc   مستقیم یا معکوص
     */
    private void sortItems(List<CartItem> items, int sortBy, boolean asc, boolean background, boolean greater) {
        Collections.sort(items, VehicleQuantityFormatter.createComparator(sortBy, asc, background, greater, this));
    }


    /**
     * Duplicates are removed through a HashSet, so the returned order is not the input order;
     * callers that need an order must sort afterwards.
     */
    private List<CartItem> filterByKeywords(String[] keywords, List<CartItem> items) {
        Set<CartItem> uniqueItems = new HashSet<>();
        for (CartItem item : items) {
            if (matchesKeywords(item, keywords)) {
                uniqueItems.add(item);
            }
        }
        return new ArrayList<>(uniqueItems);
    }


    /**
     * Every keyword must appear in at least one field, compared case-insensitively after trimming;
     * an empty keyword array matches every item. Name and code are passed without a null check,
     * while comment and note are skipped when null.
     */
    private boolean matchesKeywords(Product2 item, String[] keywords) {
        for (String keyword : keywords) {
            boolean foundInAnyField = StringsKt.contains(item.getName(), keyword.trim(), true) ||
                    StringsKt.contains(item.getCode(), keyword.trim(), true) ||
                    (item.getComment() != null && StringsKt.contains(item.getComment(), keyword.trim(), true)) ||
                    (item.getNote() != null && StringsKt.contains(item.getNote(), keyword.trim(), true));

            if (!foundInAnyField) {
                return false; // Keyword not found in any field
            }
        }
        return true;
    }

    public int compareDocuments(Product2 o1, Product2 o2,
                                boolean asc,
                                boolean background,
                                boolean greater,
                                SalesItemSorter local) {
        // evaluateDocument returns null when pricing throws BusinessException; such products
        // are ordered after every priced product.
        final ProductUnits a1 = local.evaluateDocument(o1, background, greater);
        final ProductUnits a2 = local.evaluateDocument(o2, background, greater);
        if (a1 == null || a2 == null) {
            return a1 == a2 ? 0 : (a1 == null ? 1 : -1);
        }

        // In ascending order, zero amounts sort after every non-zero amount, e.g. 0, 3, 7 becomes
        // 3, 7, 0; descending order keeps plain numeric order, so zeros fall among the smallest.
        if (asc) {
            if (a1.getRoundedAmount().compareTo(a2.getRoundedAmount()) != 0) {
                if (a1.getRoundedAmount().compareTo(0d) == 0) return 1;
                if (a2.getRoundedAmount().compareTo(0d) == 0) return -1;
            }
            return a1.getRoundedAmount().compareTo(a2.getRoundedAmount());
        } else {
            return a2.getRoundedAmount().compareTo(a1.getRoundedAmount());
        }
    }

    /**
     * Returns null instead of throwing when pricing fails; callers must check for null.
     */
    private ProductUnits evaluateDocument(Product2 doc, boolean background, boolean greater) {
        ProductUnits res = null;
        try {
            res = StockAllocator.buildLine(doc, priceLists, false, null, priceContext, background, greater, null);
        } catch (BusinessException ignore) {
        }
        return res;
    }

    /**
     * sortBy 5 orders purely by rounded amount in the asc direction; otherwise a higher conversion
     * level comes first, and only ties on level fall back to amount, ordered by local rather than
     * asc.
     */
    private static int compareByPriority(int sortBy, boolean asc, Boolean local, ProductUnits a1, ProductUnits a2) {
        if (sortBy == 5 && asc) {
            return a1.getRoundedAmount().compareTo(a2.getRoundedAmount());
        }
        if (sortBy == 5) {
            return a2.getRoundedAmount().compareTo(a1.getRoundedAmount());
        }

        if (a1.getConversion().getLevel() != a2.getConversion().getLevel()) {
            if (a1.getConversion().getLevel() > a2.getConversion().getLevel()) {
                return -1;
            }
            return 1;
        }
        // local is a boxed Boolean read from settings; a null value here would throw on unboxing.
        if (local)
            return a1.getRoundedAmount().compareTo(a2.getRoundedAmount());
        else
            return a2.getRoundedAmount().compareTo(a1.getRoundedAmount());
    }

    private static int compareByScore(boolean asc, ProductUnits o1, ProductUnits o2) {
        if (asc) {
            return o1.getRoundedAmount().compareTo(o2.getRoundedAmount());
        }
        return o2.getRoundedAmount().compareTo(o1.getRoundedAmount());
    }

    /**
     * Non-zero amounts come before zeros; within each group the order is ascending, e.g. 0, 5, 2
     * becomes 2, 5, 0.
     */
    private static int compareNonZeroFirst(ProductUnits o1, ProductUnits o2) {
        // non-zero ones come first
        if (o1.getRoundedAmount().compareTo(0d) == 0 && o2.getRoundedAmount().compareTo(0d) != 0) {
            return 1;
        }
        if (o1.getRoundedAmount().compareTo(0d) != 0 && o2.getRoundedAmount().compareTo(0d) == 0) {
            return -1;
        }
        return o1.getRoundedAmount().compareTo(o2.getRoundedAmount());
    }

    private static int compareDescending(ProductUnits o1, ProductUnits o2) {
        return o2.getRoundedAmount().compareTo(o1.getRoundedAmount());
    }

    /**
     * فیلتر و مرتب سازی اسناد
     *
     * @param sortBy   روش مرتب سازی
     */
    public List<Product2> filterAndSortDocuments(String[] keywords, List<Product2> cartItems, int sortBy, boolean background,
                                                 boolean greater, boolean isCentral) {
        // With no keywords every product is kept; the HashSet still collapses equal products
        // before sorting.
        final Set<Product2> finalList = new HashSet<>();
        for (Product2 cartItem : cartItems) {
            if (keywords.length > 0) {
                if (matchesKeywords(cartItem, keywords)) {
                    finalList.add(cartItem);
                }
            } else {
                finalList.add(cartItem);
            }
        }
        final List<Product2> tempList = new ArrayList<>(finalList);

        //sorting list
        sortDocuments(tempList, sortBy, background, greater, isCentral, this);
        return tempList;
    }

    public List<Attribute> findRelatedRecords(String[] keywords, List<CartItem> cartItems) {
        final Set<CartItem> finalList = new HashSet<>();
        final Set<Attribute> result = new HashSet<>();
        for (CartItem cartItem : cartItems) {
            if (matchesKeywords(cartItem, keywords)) {
                finalList.add(cartItem);
            }
        }
        final ReportService2 service = ServiceLocator.getReportService();
        final List<CartItem> tl = new ArrayList<>(finalList);
        for (CartItem p : tl) {
            try {
                // A BusinessException for one item is ignored and the remaining items are still
                // collected.
                result.addAll(service.listProductTags(p.getId()));
            } catch (BusinessException e) {
                //no message
            }
        }
        return new ArrayList<>(result);
    }
    /**
     * فیلتر و مرتبسازی اقلام فروش
     *
     * @param keywords  عبارات جستجو برای فیلتر کردن
     * @param items  لیست اقلام فروش
     * @param sortBy روش مرتبسازی
     * @param asc مرتبسازی صعودی یا نزولی
     */
    public List<CartItem> filterAndSortItems(String[] keywords, List<CartItem> items, int sortBy, boolean asc,
                                             boolean background, boolean greater) {
        final List<CartItem> result = filterByKeywords(keywords, items);
        sortItems(result, sortBy, asc, background, greater);
        return result;
    }


    /**
     * مرتبسازی لیست اسناد
     * این متد لیست اسناد را بر اساس معیارهای مشخص شده مرتب میکند
     *
     * @param docs لیست اسناد برای مرتبسازی
     * @param sortBy روش مرتبسازی
     * @param asc مرتبسازی صعودی یا نزولی
     * @param local نگهدارنده منطق مرتبسازی
     */
    private void sortDocuments(List<Product2> docs, int sortBy, boolean asc,
                               boolean background, boolean greater, SalesItemSorter local) {
        Collections.sort(docs, VehicleQuantityFormatter.createComparator(sortBy, asc, background, greater, local));
    }

    /**
     * بارگذاری لیست اسناد مرتب شده
     * این متد لیست اسناد را بارگذاری کرده و بر اساس معیارهای مشخص شده مرتب میکند
     *
     * @param saleService سرویس فروش برای دسترسی به داده‌ها
     * @param priceLists  نگهدارنده قیمت‌های فروش
     * @param sortBy      روش مرتبسازی
     * @param asc   مرتبسازی صعودی یا نزولی
     */
    public List<Product2> loadSortedDocuments(SaleService saleService, List<DrataNoItem> priceLists,
                                              OrderPolicyCache priceContext, boolean returnItems, boolean greater, SalesDocItem defaultPriceList,
                                              boolean reload, int sortBy, boolean asc) throws BusinessException {
        final List<Product2> clients = new ArrayList<>();
        this.priceLists = priceLists;
        this.priceContext = priceContext;
        this.defaultPriceList = defaultPriceList;
        List<Long> ids = new ArrayList<>();
        // Load items only once
        ensureLoaded(returnItems, greater, reload);

        if (filteredItems != null && !filteredItems.isEmpty()) {
            for (OrderLine item : filteredItems) {
                ids.add(item.getProductId());
            }
        }

        if (!ids.isEmpty()) {
            clients.addAll(saleService.listClientsByIds(null, ids, false));
        }
        //sorting list
        sortDocuments(clients, sortBy, asc, returnItems, greater, this);
        return clients;
    }

    /**
     * بارگذاری لیست مرتب شده اقلام فروش
     * @param saleService سرویس فروش برای دسترسی به داده‌ها
     * @param priceLists  نگهدارنده قیمت‌های فروش
     * @param sortBy      روش مرتبسازی
     * @param asc   مرتبسازی صعودی یا نزولی
     * @throws BusinessException در صورت بروز خطا در سطح کسب و کار
     */
    public List<CartItem> loadPrioritizedItems(SaleService saleService,
                                               List<DrataNoItem> priceLists,
                                               OrderPolicyCache priceContext,
                                               List<Attribute> _attributes,
                                               boolean ignoreAbstracts,
                                               boolean background, boolean greater,
                                               SalesDocItem defaultPriceList, boolean reload, int sortBy, boolean asc) throws BusinessException {
        List<CartItem> cartItems = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        this.priceLists = priceLists;
        this.priceContext = priceContext;
        this.defaultPriceList = defaultPriceList;
        // The flags are passed in the same order as in loadByGroup, with reload in the
        // background slot.
        ensureLoaded(background, greater, reload);
        List<ProductUnits> sortedMinimalResults = new ArrayList<>();

        int priorityMethod = 2;
        Boolean local = true;
        Long localKey = null;
        // The stored priority method and direction are used only when sortBy is 1 and the user has
        // an InvoicePriorityMethod setting; otherwise priorityMethod stays 2 and local stays true.
        if (sortBy == 1
        && (localKey = ServiceLocator.getSettingsService().findSettingId("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId())) != null) {
            priorityMethod = localKey.intValue();
            local = ServiceLocator.getSettingsService().checkSettingValue("InvoiceIsAscending", SessionManager.getInstance().getCurrentUserId());
        }


        if (filteredItems != null && !filteredItems.isEmpty()) {
            for (OrderLine item : filteredItems) {
                // Lines are priced and sorted locally only for method 5; every other method
                // collects product ids and leaves ordering to sortItems.
                if (sortBy == 5 || priorityMethod == 5) {
                    ProductUnits r = evaluateCachedItem(item, background, greater);
                    // A null result (pricing failed) or a non-positive amount removes the line
                    // from the priced list.
                    if (r != null && r.getRoundedAmount() > 0) {
                        CartItem c = saleService.findClientInList(_attributes, item.getProduct().getId(), ignoreAbstracts);
                        if (c != null) {
                            r.setConversion(c);
                            sortedMinimalResults.add(r);
                        }
                    }
                } else {
                    ids.add(item.getProductId());
                }
            }
        }

        if (!ids.isEmpty()) {
            cartItems.addAll(saleService.listClientsByIds(_attributes, ids, ignoreAbstracts));
        }
        if (!sortedMinimalResults.isEmpty()) {
            // The lambda needs an effectively final copy, since local is reassigned above.
            final Boolean localCopy = local;
            Collections.sort(sortedMinimalResults, (o1, o2) -> compareByPriority(sortBy, asc, localCopy, o1, o2));
            for (ProductUnits minimalResult : sortedMinimalResults) {
                CartItem i = saleService.findClientInList(_attributes, minimalResult.getConversion().getId(), ignoreAbstracts);
                if (i != null) {
                    cartItems.add(i);
                }
            }
        } else {
            //sorting list
            sortItems(cartItems, sortBy, asc, background, greater);
        }
        return cartItems;
    }

    /**
     * بارگذاری لیست مرتب شده اقلام فروش بر اساس گروه فروش
     * @param saleService سرویس فروش برای دسترسی به داده‌ها
     * @param priceLists  نگهدارنده قیمت‌های فروش
     * @throws BusinessException در صورت بروز خطا در سطح کسب و کار
     */
    public List<CartItem> loadByGroup(long batchId, SaleService saleService,
                                      List<DrataNoItem> priceLists,
                                      OrderPolicyCache priceContext,
                                      List<Attribute> _attributes,
                                      boolean ignoreAbstracts,
                                      boolean background,
                                      boolean greater,
                                      SalesDocItem defaultPriceList ,
                                      boolean reload) throws BusinessException {
        List<CartItem> cartItems = new ArrayList<>();
        this.priceLists = priceLists;
        this.priceContext = priceContext;
        this.defaultPriceList = defaultPriceList;
        // Here greater and reload fill the greater and background slots of ensureLoaded, the same
        // order as loadPrioritizedItems.
        ensureLoaded(background, greater, reload);
        SalesService s = ServiceLocator.getSalesService();
        List<TimeSlot> items = s.listItemsByBatch(batchId);
        if (filteredItems != null && !filteredItems.isEmpty()) {
            ProductUnits r;
            for (TimeSlot res : items) {
                // A null result of evaluateDocument (pricing threw) skips the batch entry.
                r = evaluateDocument(s.fetchSaleRemote(res.getStartId(), true), background, greater);
                // Only entries with a positive amount are added; the batch ratio becomes the item
                // weight.
                if (r != null && r.getRoundedAmount() > 0) {
                    CartItem i = saleService.findClientInList(_attributes, res.getStartId(), ignoreAbstracts);
                    if (i != null) {
                        i.setWeight(res.getRatio());
                        // A positive start time is matched against unit ids to pick the sale item;
                        // a null or non-positive value gives the item a fresh empty ProductUnit
                        // instead.
                        if (res.getStartTime() != null && res.getStartTime() > 0) {
                            for (ProductUnit u : i.getProductUnits()) {
                                if (u.getUnit().getId().equals(res.getStartTime())) {
                                    // use the sale item of the matching unit
                                    i.setShipping(s.findSaleItemOrNullForProduct(res.getStartId(), u.getUnit().getId()));
                                    break;
                                }
                            }
                        } else {
                            ProductUnit u = new ProductUnit();
                            u.setProduct(i);
                            i.setShipping(u);
                        }
                        cartItems.add(i);
                    }
                }
            }
        }
        //sorting list
        sortItems(cartItems, 2, true, background, greater);
        return cartItems;
    }


    private ProductUnits evaluateCachedItem(OrderLine item, boolean background, boolean greater) {
        ProductUnits r = null;
        try {
            r = StockAllocator.buildLineFor(item, item.getProduct(), priceLists, false, null, priceContext, background, greater, null);
        } catch (BusinessException ignore) {
        }
        return r;
    }

    /**
     * مرتب سازی اسناد بر مبنای ارزش
     * @param priceLists  نگهدارنده قیمت‌های فروش
     * @param order      (صعودی یا نزولی)
     */
    public List<Product2> sortByScore(List<DrataNoItem> priceLists,
                                      OrderPolicyCache priceContext,
                                      boolean background,
                                      boolean greater,
                                      SalesDocItem defaultPriceList,
                                      boolean reload,
                                      boolean order) throws BusinessException {
        // step 1: create a local list of cart item and fill it with the
        // monetary values of each.
        List<Product2> clients = new ArrayList<>();
        this.priceLists = priceLists;
        this.priceContext = priceContext;
        this.defaultPriceList = defaultPriceList;
        List<ProductUnits> sortedMinimalResults = new ArrayList<>();
        // Loads order lines without building the filtered lists; a later ensureLoaded call reuses
        // cachedItems and still fills filteredItems and results.
        if (cachedItems == null) {
            cachedItems = dataStore.listOrderLines(configStore.getCurrentDocumentId());
        }
        if (cachedItems != null && !cachedItems.isEmpty()) {
            ProductUnits r;
            for (OrderLine item : cachedItems) {
                r = evaluateCachedItem(item, background, greater);
                // Lines whose pricing throws are skipped rather than failing the whole sort.
                if (r != null) {
                    r.setConversion(item.getProduct());
                    sortedMinimalResults.add(r);
                }
            }
        }
        // step 2: sort the local list based on the given order.
        Collections.sort(sortedMinimalResults, (o1, o2) -> compareByScore(order, o1, o2));
        // step 3: use the sorted list to generate a list of persisted items
        // that can be shown on screen.
        for (ProductUnits minimalResult : sortedMinimalResults) {
            clients.add(minimalResult.getConversion());
        }
        return clients;
    }

    /**
     * تنظیم لیست اقلام فروش از لحاظ ارزش پولی
     * @param saleService سرویس فروش برای دسترسی به داده‌ها
     * @param priceLists  نگهدارنده قیمت‌های فروش
     * @param asc   صعودی یا نزولی
     * @throws BusinessException در صورت بروز خطا در سطح کسب و کار
     */
    public synchronized List<CartItem> sortByValue(SaleService saleService, // NOSONAR
                                                   List<DrataNoItem> priceLists,
                                                   OrderPolicyCache priceContext,
                                                   List<Attribute> _attributes,
                                                   boolean ignoreAbstracts,
                                                   boolean background,
                                                   boolean greater,
                                                   SalesDocItem defaultPriceList, int sortBy, boolean asc) throws BusinessException {

        List<CartItem> cartItems = new ArrayList<>();
        this.priceLists = priceLists;
        this.priceContext = priceContext;
        this.defaultPriceList = defaultPriceList;

        // step 1: create a local list of cart item and fill it with the
        // monetary values of each.
        List<ProductUnits> sortedMinimalResults = new ArrayList<>();
        if (cachedItems == null) {
            cachedItems = dataStore.listOrderLines(configStore.getCurrentDocumentId());
        }
        if (cachedItems != null && !cachedItems.isEmpty()) {
            ProductUnits r;
            for (OrderLine item : cachedItems) {
                r = evaluateCachedItem(item, background, greater);
                if (r != null) {
                    r.setConversion(item.getProduct());
                    // Negative amounts are dropped; zero amounts stay so ascending order can move
                    // them to the end.
                    if (r.getRoundedAmount().compareTo(0d) >= 0) {
                        sortedMinimalResults.add(r);
                    }
                }
            }
        }
        // step 2: sort the local list based on the order; ascending order
        // puts zero items at the end of the list.
        if (asc) {
            Collections.sort(sortedMinimalResults, (o1, o2) -> compareNonZeroFirst(o1, o2));
        } else {
            Collections.sort(sortedMinimalResults, (o1, o2) -> compareDescending(o1, o2));
        }
        // step 3: use the sorted list to generate a list of persisted items
        // that can be shown on screen.
        for (ProductUnits minimalResult : sortedMinimalResults) {
            // Items no longer found in the attribute list are skipped, so the result can be
            // shorter than the priced list.
            CartItem i = saleService.findClientInList(_attributes, minimalResult.getConversion().getId(), ignoreAbstracts);
            if (i != null) {
                cartItems.add(i);
            }
        }
        return cartItems;
    }
    public List<Attribute> relatedRecordsOf(List<CartItem> items) {
        // Set to hold unique Attributes
        final Set<Attribute> result = new HashSet<>();
        final ReportService2 service = ServiceLocator.getReportService();

        // Iterate over each CartItem and get related Attributes
        for (CartItem item : items) {
            // Failures for single items are ignored; the HashSet removes attributes shared by
            // several items, so the result order is not defined.
            try {
                result.addAll(service.listProductTags(item.getId()));
            } catch (BusinessException e) {
            }
        }

        return new ArrayList<>(result);
    }
}
