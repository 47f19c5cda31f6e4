package app.sales;

import android.util.LongSparseArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.Delivery;
import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.MeasureRecord;
import app.model2.MeasurementRecord;
import app.model2.Offer;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductGroup;
import app.model2.ProductInventoryData;
import app.model2.ProductUnit;
import model.QuotaItem;
import app.model2.CartItem;
import app.pricing.SortOrder;
import app.pricing.SortType;
import app.model2.SearchResult;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.model2.LinkedPair;
import app.model2.LinkedNode;
import app.network.ApiRequest.ApiOperation;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;
import app.model4.PolicyInterpretationFilterData;
import app.model4.ProductExpirationDateData;
import app.product.ProductDao;
import app.service.*;
import app.service.BaseService;
import app.util.DateTimeUtils;
import app.util.Pair2;
import app.util.SessionManager;
import app.product.expiry.ProductExpiryHelper;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.*;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.processor.model.AttachmentPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import products.filter.FilterConfig;
import transaction.TransactionManager;

/**
 * Product lookups and stock for sales, each delegated to the product DAO on one session.
 */
public class SalesServiceImpl implements SalesService {

    private TransactionManager transactionManager = new TransactionManager();
    private ProductDao productDao;
    private UserSlofDao syncDao;

    protected SalesServiceImpl() {
        productDao = new ProductDao(transactionManager.getSession());
        syncDao = new SyncDao(transactionManager.getSession());
    }

    /**
     * Whether any product attachment is held (ProductImagePairSyncProcessor: a first images sync when none is).
     */
    @Override
    public boolean hasPendingSales() {
        return productDao.hasProductAttachments();
    }

    /**
     * The local product ids by the products' server keys.
     */
    @Override
    public LongSparseArray<Long> mapProductIdsBySrvPk(List<Long> srvPks) {
        return productDao.mapLocalIdsBySrvPk(srvPks);
    }

    /**
     * A page of the products matching the words and groups (ProductDao.searchProductsPaged, as
     * SaleDocumentFacade.searchSaleReturns pages them): paidAmount is the old sort constant, id1
     * ascending.
     */
    @Override
    public List<SearchResult> searchSales(String[] fromDestination, List<Attribute> toDestination, int monthDiff, String yearDiff, boolean year, boolean status, Long toOwner, Long fromOwner, int paidAmount, boolean id1, List<SearchResult> customerPropertyId, PolicyInterpretationFilterData filter, FilterConfig customerFilters) throws BusinessException {
        try {
            return new ArrayList<SearchResult>(productDao.searchProductsPaged(fromDestination, toDestination, monthDiff, yearDiff, year, status, toOwner, fromOwner,
                    SortType.getSortTypeFromOldConstants(paidAmount), id1 ? SortOrder.Ascending : SortOrder.Descending, asCartItems(customerPropertyId), true, null, null, null, null, filter, customerFilters));
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /** The products of the list as cart items (their ids), which the product searches leave out; null stays null. */
    private static List<CartItem> asCartItems(List<SearchResult> products) {
        if (products == null) return null;
        List<CartItem> items = new ArrayList<>();
        for (SearchResult product : products) items.add(new CartItem(product.getId()));
        return items;
    }

    @Override
    public boolean isBatchExpired(long units) {
        return productDao.exists(units);
    }

    /**
     * Whether the unit with this server key is closed for sale (its measurement unit is disabled);
     * DrataNoChecker passes a latest invoice line's unit.
     */
    @Override
    public boolean isSaleClosed(Long customerId) throws BusinessException {
        try {
            return productDao.isMeasurementUnitDisabled(customerId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The measurement units of the product with this server key (TBL_DM_PRDT_MEUN_INF).
     */
    @Override
    public List<ProductUnit> listDeliveries(Long itemId, boolean revisionNumber) {
        return productDao.loadPriceLists(itemId, revisionNumber);
    }

    @Override
    public void applyOrderLines(List<MeasurementRecord> external, Long owner) throws BusinessException {
        try {
            transactionManager.reset();
            List<MeasurementRecord> known = new ArrayList<>();
            List<MeasurementRecord> added = new ArrayList<>();
            for (MeasurementRecord unit : external) {
                try {
                    productDao.findMeasurementUnitBySrvPk(unit.getSecondaryId());
                    known.add(unit);
                } catch (FinderException e) {
                    added.add(unit);
                }
            }
            if (!known.isEmpty())
                productDao.updateOptions(known);
            if (!added.isEmpty())
                productDao.saveOptionsPartial(added);
            // One mark for the units: the old one is replaced by this sync's date.
            for (LinkedNode mark : syncDao.findAll(ApiOperation.MeasurementUnits)) {
                syncDao.delete(mark.getId());
            }
            LinkedNode mark = new LinkedNode();
            mark.setPayload(ApiOperation.MeasurementUnits);
            mark.setLevel(owner);
            syncDao.create(mark);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void resetMeasurementUnits() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.markAllMeasurementUnitsDeleted();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the products' sync date (the receive's toDate) for the sales office.
     */
    @Override
    public void saveProductsSyncDate(Long syncDate, Long salesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.Products, syncDate, salesOfficeId);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public ProductGroup findRoute(Long fromId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The product pack (NorriLia) with this server key and its items (the order send's lines name their
     * pack by it); null when none is stored.
     */
    @Override
    public Offer findProductPack(Long srvPk) {
        try {
            return productDao.findProductPack(srvPk, true);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The stored sync date of the measurement units when exactly one mark exists, otherwise 0L.
     */
    @Override
    public Long getMeasurementUnitsSyncDate() {
        List<LinkedNode> marks = syncDao.findAll(ApiOperation.MeasurementUnits);
        transactionManager.init();
        if (marks.size() == 1) {
            return marks.get(0).getLevel();
        }
        return 0L;
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Offer findInvoiceOrNull(Long ownerId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The quota records of the products (local ids) by product, for the price-quota text; the last two
     * ids are the plant and store the records are matched against (ProductDao.getNorriLiaMap).
     */
    @Override
    public LongSparseArray<List<MeasureRecord>> mapBatchPrices(List<Long> type, Long type1, Long isSpecial, Long isBatchProduct, Long productRecords, Long method) throws BusinessException {
        LongSparseArray<List<QuotaItem>> quotas = productDao.getNorriLiaMap(type, type1, isSpecial, isBatchProduct, productRecords, method);
        transactionManager.init();
        LongSparseArray<List<MeasureRecord>> prices = new LongSparseArray<>();
        for (int i = 0; i < quotas.size(); i++) {
            prices.put(quotas.keyAt(i), new ArrayList<MeasureRecord>(quotas.valueAt(i)));
        }
        return prices;
    }

    /**
     * Before an inventory receive: the sales office's inventory rows that no order line holds are removed.
     */
    @Override
    public void removeUnusedInventory(Long salesOfficeId) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.deleteUnusedOfficeInventory(salesOfficeId);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<MeasurementRecord> listAllOrderLines() {
        return productDao.getMeasurementUnits();
    }

    /**
     * Before a prices receive: the prices of the sales office's products are removed.
     */
    @Override
    public void removeOfficePrices() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.deleteOfficeProductPrices(SessionManager.getInstance().getCurrentSalesOfficeId());
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the tracking factors' sync date (the receive's last request time) for the sales office.
     */
    @Override
    public void saveTrackingFactorsSyncDate(Long syncDate, Long salesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.ProductsTrackingFactors, syncDate, salesOfficeId);
    }

    /**
     * The measurement unit with this server key; BusinessException when none is stored
     * (findMeasurementUnitOrNull gives null instead).
     */
    @Override
    public MeasurementRecord findMeasurementUnit(Long srvPk) throws BusinessException {
        try {
            return productDao.findMeasurementUnitBySrvPk(srvPk);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public Map<Long, String> mapProductNames(List<Long> type, Long customerId, Long offset, Long limit) {
        return productDao.getCodesById(type, customerId, offset, limit);
    }

    @Override
    public List<Product2> searchSaleItems(boolean year, String[] period, int month, List<Product2> rangeList, String year1, boolean monthDiff, Long propertyId, Long status, Long itemSource, Long unitId, Long fromDestination, String paidAmount, int toOwner) {
        return productDao.searchStocks(year, period, month, rangeList, year1, monthDiff, propertyId, status, itemSource, unitId, fromDestination, paidAmount, toOwner);
    }

    /**
     * Stores the received prices of the product (its earlier ones were removed by removeOfficePrices).
     */
    @Override
    public void storeProductPrices(Long productId, List<PricingRecord> productPrices) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.createPricelist(productId, productPrices);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The tracking factor with this server key (a received invoice line's tracking factors).
     */
    @Override
    public KeyedReference findTrackingFactor(Long srvPk) {
        try {
            return productDao.findTrackingFactorBySrvPk(srvPk);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The product packs (NorriLia) not marked deleted.
     */
    @Override
    public List<Offer> listInvoices(boolean offset) {
        return productDao.listProductPacks(offset);
    }

    /**
     * The inventory row whose tracking factor collection holds these five values and tracking factors;
     * BusinessException when none matches.
     */
    @Override
    public ProductInventoryData createSaleItem(String saleItemId, Long remoteId, String code, Long propertyId, String unitCost, Long currencyId, String unit, Long fromDestination, String quantity, Long toOwner) throws BusinessException {
        try {
            return productDao.findTrackingCollection(saleItemId, remoteId, code, propertyId, unitCost, currencyId, unit, fromDestination, quantity, toOwner);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The inventory row with this local id.
     */
    @Override
    public ProductInventoryData loadSaleItem(Long yearFrom, boolean yearTo) throws BusinessException {
        try {
            return productDao.loadProductUnit(yearFrom, yearTo);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<Long> listSaleIds(Long userId, boolean userId1) {
        return productDao.getUnitIds(userId, userId1);
    }

    /**
     * Stores the received tracking factor collections and links them to their products.
     */
    @Override
    public void confirmDeliveries(List<Delivery> id) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.saveTrackingFactorCollections(id);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Writes the product list (local id) back: name, server key, code and priority.
     */
    @Override
    public void updateBatch(long saleId, SuggestionItem list) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.updateProductUnit(saleId, list);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void reloadSales() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The product with this local id, for the medical specifications screen (which loads the product's
     * medical specification and forced plan by the same local id), as fetchSaleRemote reads it.
     */
    @Override
    public Product2 findSaleForUpdate(Long customerId, boolean active, boolean updateBatchIds) throws BusinessException {
        try {
            Product2 sale = productDao.loadStockByPlant(customerId, active);
            // the third flag loads the product's pictures too (the spec screen shows the primary one), as getStockById's
            if (updateBatchIds) sale.setOptions(productDao.getAttachments(sale.getAmount()));
            return sale;
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The product with this server key, with its units; the last flag loads all its pictures.
     */
    @Override
    public Product2 findSale(Long customerId, boolean updateBatchIds, boolean offset) throws BusinessException {
        try {
            return productDao.getStockById(customerId, updateBatchIds, offset);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void saveVisits(List<KeyedReference> products) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.saveAttachments(products);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * True when the product with this server key is no longer held (its callers drop or flag such a
     * line); a unit's own flag is isSaleClosed.
     */
    @Override
    public boolean isProductActive(Long userId) {
        try {
            productDao.findProductBySrvPk(userId, true);
            return false;
        } catch (FinderException e) {
            return true;
        }
    }

    /**
     * The prices' last sync date for the sales office, 0 before the first receive.
     */
    @Override
    public Long getPricesSyncDate(Long salesOfficeId) {
        return findSyncDate(ApiOperation.ProductsPrices, salesOfficeId);
    }

    /**
     * The inventory row in the plant and store (either may be null) whose tracking factor collection
     * holds these five values and tracking factors; null when none matches.
     */
    @Override
    public ProductInventoryData createSaleWithItems(Long saleId, Long remoteId, String code, Long propertyId, String unitCost, Long currencyId, String unit, Long fromDestination, String quantity, Long toOwner, String itemProperty, Long amount) throws BusinessException {
        try {
            return productDao.findByFactor(saleId, remoteId, code, propertyId, unitCost, currencyId, unit, fromDestination, quantity, toOwner, itemProperty, amount);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The units of the product (local id) that are not deleted and are active; suspended units are
     * included when asked (an edited line keeps its unit).
     */
    @Override
    @NonNull
    public List<ProductUnit> listSaleItemsForProduct(Long userId, boolean orderId) {
        return productDao.loadProductPacks(userId, false, orderId, false);
    }

    /**
     * Stores one product's received images (ProductImageSyncProcessor): new ones are added, changed ones updated and
     * deleted ones removed by their server key; the server's time becomes the product's IMAGES_LAST_FETCH_DATE.
     */
    @Override
    public void saveSaleLines(Long customerId, List<Attachment2> expectedTypes, Long attachmentId) throws BusinessException {
        List<Attachment2> added = new ArrayList<>();
        List<Attachment2> changed = new ArrayList<>();
        List<Long> deleted = new ArrayList<>();
        for (Attachment2 attachment : expectedTypes) {
            if (attachment.isDeleted()) deleted.add(attachment.getSrvPk());
            else if (attachment.isChanged()) changed.add(attachment);
            else added.add(attachment);
        }
        try {
            transactionManager.reset();
            productDao.savePack(customerId, added);
            productDao.updatePrices(changed);
            productDao.removeUnits(deleted);
            productDao.updateStockBySpecialPlant(customerId, attachmentId);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the prices' sync date (the receive's toDate) for the sales office.
     */
    @Override
    public void savePricesSyncDate(Long syncDate, Long salesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.ProductsPrices, syncDate, salesOfficeId);
    }

    /**
     * A page of the products (no containers) the return lines' item dialog offers for the search words (countOpenSales' rows).
     */
    @Override
    public List<Product2> searchSaleItemsByFilter(boolean year, String[] period, int month, List<Product2> rangeList, boolean monthDiff, Long itemProperty, Long amount, String timeDiff, int yearDiff) {
        return productDao.sortStocksAscending(year, period, month, rangeList, monthDiff, itemProperty, amount, timeDiff, yearDiff);
    }

    @Override
    public List<AttachmentPair> listAttachments(long customerId) {
        return productDao.getPictures(customerId);
    }

    @Override
    public Map<Long, String> mapSaleNames(List<Long> mobileRecords, Long routeId) {
        return productDao.getCodesById(mobileRecords, routeId, null, null);
    }

    /**
     * Stores the received product lists with their children and customers (ProductDao.saveTrackingCollections).
     */
    @Override
    public List<Long> storeProductLists(List<SuggestionItem> productLists, boolean ignoreCustomerLinkErrors) throws BusinessException {
        try {
            transactionManager.reset();
            List<Long> ids = productDao.saveTrackingCollections(productLists, ignoreCustomerLinkErrors);
            transactionManager.commit();
            return ids;
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the received stock text and its date on the product with this server key, and returns the product.
     */
    @Override
    public Product2 updateProductStock(Long srvPk, String stock, Date stockDate) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.updateProductStock(srvPk, stock, stockDate);
            transactionManager.commit();
            return productDao.findProductBySrvPk(srvPk, false);
        } catch (UpdateException | FinderException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The products' last sync date for the sales office, 0 before the first receive.
     */
    @Override
    public Long getProductsSyncDate(Long salesOfficeId) {
        return findSyncDate(ApiOperation.Products, salesOfficeId);
    }

    @Override
    @NonNull
    public List<DocumentRecord> listPendingItems(Long saleId) {
        return productDao.loadProductBarcodes(saleId);
    }

    /**
     * Before a tracking factors receive: the products' tracking factor collection links are removed (the
     * received collections bring theirs).
     */
    @Override
    public void resetSalesCache() throws BusinessException {
        removeTrackingFactorLinks();
    }

    @Override
    @Nullable
    public DocumentRecord findSaleItem(String toStatus, Long subCustomerId, String areas, Long subCode, String zoneId, Long newCustomerId, String website, Long customerCode, String supplierId, Long accountStatusId) {
        try {
            return productDao.findProductStock(toStatus, subCustomerId, areas, subCode, zoneId, newCustomerId, website, customerCode, supplierId, accountStatusId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int countSaleItems(String[] period, String year1, boolean monthDiff, Long propertyId, Long status, Long itemSource, Long unitId, Long fromDestination) {
        return productDao.countByStatus(period, year1, monthDiff, propertyId, status, itemSource, unitId, fromDestination);
    }

    /**
     * Before a products receive: the products' tracking-factor links are removed (the received products bring theirs).
     */
    @Override
    public void removeTrackingFactorLinks() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.deleteAllTrackingFactorLinks();
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<SuggestionItem> listBatchesForProduct(long itemId, boolean until) {
        return productDao.loadAttachmentsByProduct(itemId, until);
    }

    /**
     * Stores a page of received products, linked to the sales office; products held already (same server key) are
     * updated under their local id, as a second receive brings them again.
     */
    @Override
    public void saveReceivedProducts(List<Product2> items, Long salesOfficeId) throws BusinessException {
        try {
            transactionManager.reset();
            List<Long> serverKeys = new ArrayList<>();
            for (Product2 item : items) serverKeys.add(item.getAmount());
            LongSparseArray<Long> held = productDao.mapLocalIdsBySrvPk(serverKeys);
            List<Product2> known = new ArrayList<>();
            List<Product2> added = new ArrayList<>();
            for (Product2 item : items) {
                Long id = held.get(item.getAmount());
                if (id != null) {
                    item.setKey(id);
                    known.add(item);
                } else {
                    added.add(item);
                }
            }
            if (!known.isEmpty())
                productDao.updateProductStocks(known, salesOfficeId);
            if (!added.isEmpty()) {
                productDao.saveStocks(added, salesOfficeId);
                productDao.createStocks(added);
            }
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The prices of the product with this server key.
     */
    @Override
    public List<PricingRecord> listProductGroups(Long userId) {
        return productDao.findPrices(userId);
    }

    /**
     * A page of the products the item dialog's search words match.
     */
    @Override
    public List<Product2> searchSalesByFilter(boolean year, String[] period, int month, List<Product2> rangeList, boolean orderId, Long userId, Long phoneNumber, String rating, int mobile) {
        return productDao.sortStocksDescending(year, period, month, rangeList, orderId, userId, phoneNumber, rating, mobile);
    }

    /**
     * The product list with this local id, or null.
     */
    @Override
    public SuggestionItem findBatch(long clientId) throws BusinessException {
        try {
            for (SuggestionItem list : productDao.findProductList(false)) {
                if (list.getFirstIdValue() == clientId) return list;
            }
            return null;
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The product's (local id) quota amounts per description, as "amount unit".
     */
    @Override
    public List<Pair2<String, String>> listKeyValues(Long customerId) {
        try {
            return productDao.getProductsNameList(customerId);
        } finally {
            transactionManager.init();
        }
    }

    /** The products matching the words and groups (ProductDao.countProductsByCustomer), less those of the given list. */
    @Override
    public int countFilteredSales(String[] period, List<Attribute> until, boolean month, Long monthDiff, Long yearDiff, List<SearchResult> rangeList) throws BusinessException {
        return productDao.countProductsByCustomer(period, until, month, monthDiff, yearDiff, asCartItems(rangeList), null, null);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasUnsavedSales() {
        throw new UnsupportedOperationException();
    }

    /**
     * The product with this server key, or null.
     */
    @Override
    public Product2 findProductOrNull(Long srvPk, boolean includeSuspendedUnits) {
        try {
            return productDao.findProductBySrvPk(srvPk, includeSuspendedUnits);
        } catch (FinderException e) {
            return null;
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<AttachmentPair> listPendingAttachments() {
        return productDao.getProductImages();
    }

    /**
     * The product with this local id, with its units (suspended ones too when asked), for an item editor's pick.
     */
    @Override
    public Product2 loadSaleForEdit(Long txOid, boolean revisionNumber) throws BusinessException {
        try {
            return productDao.loadStockLight(txOid, revisionNumber);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The tracking factor collections (batches) of the product; with name set, those whose
     * expiry date has passed are left out.
     */
    @Override
    @NonNull
    public List<DocumentRecord> listCustomerSales(Long customerId, boolean name) {
        List<DocumentRecord> collections = productDao.loadProductBarcodes(customerId);
        if (!name)
            return collections;
        Date now = new Date(DateTimeUtils.getCurrentTimeMillis());
        List<DocumentRecord> result = new ArrayList<>();
        for (DocumentRecord collection : collections) {
            Date expiryDate = ProductExpiryHelper.parseExpiryDate(collection);
            if (expiryDate == null || !expiryDate.before(now))
                result.add(collection);
        }
        return result;
    }

    /**
     * Stores the received product packs: a pack already held (by its server id) is updated, the others are created.
     */
    @Override
    public void returnSaleItems(List<Offer> orderId) throws BusinessException {
        try {
            transactionManager.reset();
            List<Offer> held = new ArrayList<>();
            List<Offer> created = new ArrayList<>();
            for (Offer pack : orderId) {
                (productDao.findProductPack(pack.getFirstId(), false) != null ? held : created).add(pack);
            }
            productDao.updateProductPacks(held);
            productDao.saveProductPacks(created);
            transactionManager.commit();
        } catch (UpdateException | CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The product with this local id, linked to the current sales office (the item dialog's pick).
     */
    @Override
    @WorkerThread
    public Product2 fetchSaleRemote(Long oid, boolean updateBatchIds) throws BusinessException {
        try {
            return productDao.loadStockByPlant(oid, updateBatchIds);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Before a products receive: the product-group links are marked deleted (the received products bring theirs).
     */
    @Override
    public void markProductGroupLinksDeleted() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.markAllProductGroupLinksDeleted();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<TimeSlot> listItemsByBatch(long batchId) {
        return productDao.loadProductMeasurements(batchId);
    }

    /** A product's stock counts per expiry date in the plant and store (the offline estimate's expiry offers). */
    @Override
    public List<ProductExpirationDateData> listProductSummaries(Long userId, Long route, Long zoneDeliveryId, boolean yearDiff) {
        return productDao.loadProductCounts(userId, route, zoneDeliveryId);
    }

    /**
     * Clears the held product quotas before the quota pages are stored.
     */
    @Override
    public void clearSalesCache() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.deleteAllProductQuotas();
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Whether the product with this server key is suspended (PRODUCT_SUSPENDED).
     */
    @Override
    public boolean isSaleLocked(Long customerId) throws BusinessException {
        try {
            return Boolean.TRUE.equals(productDao.findProductBySrvPk(customerId, true).getFavorite());
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Takes the images query's server time as the product's (server key) IMAGES_LAST_FETCH_DATE
     * (SyncResultPrefs.removeSyncedAttachments: the products whose images did not change).
     */
    @Override
    public void transferSale(Long offset, Long saleIdTransferTo) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.updateStockBySpecialPlant(offset, saleIdTransferTo);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * A page of the products the search words match, less those of the list: the offset, the page
     * size (as text) and the priority type (0 order, 1 invoice settings) as ProductDao.existsInList takes them.
     */
    @Override
    public List<Product2> filterSales(List<Product2> orderClosed, boolean year, String[] period, int month, boolean orderId, String year1, int monthDiff) {
        try {
            return productDao.existsInList(orderClosed, year, period, month, orderId, null, null, year1, monthDiff);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The inventory rows of the product (server key) in the plant and store (either may be null) for
     * the sales office.
     */
    @Override
    @NonNull
    public List<ProductInventoryData> listSaleItemsByRange(Long userId, Long locationSource, Long locationDest, Long startAt, boolean endAt) {
        try {
            return productDao.loadNorriLiaUnits(userId, locationSource, locationDest, startAt, endAt);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public DocumentRecord findSupplier(Long customerId) {
        return productDao.findAttachmentById(customerId);
    }

    /**
     * Stores the received product quotas (ProductDao.saveProductQuotas writes TBL_DM_PRODUCT_QUOTAS and their items).
     */
    @Override
    public void saveProductQuotas(List<LinkedPair> quotas) throws BusinessException {
        try {
            transactionManager.reset();
            productDao.saveProductQuotas(quotas);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The number of products the item dialog's search words match (sortStocksDescending's rows).
     */
    @Override
    public int countSalesByFilter(String[] period, boolean year, Long month, Long yearDiff) {
        return productDao.countByPlant(period, year, month, yearDiff);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long mapSupplierId(DocumentRecord email) {
        throw new UnsupportedOperationException();
    }

    /**
     * The measurement unit of the server key, or null when none is stored.
     */
    @Override
    public MeasurementRecord findMeasurementUnitOrNull(Long srvPk) {
        try {
            return productDao.findMeasurementUnitBySrvPk(srvPk);
        } catch (FinderException e) {
            return null;
        }
    }

    /**
     * The number of products (no containers) the return lines' item dialog's search words match.
     */
    @Override
    public int countOpenSales(String[] period, boolean year, Long month, Long remoteId) {
        return productDao.countProductsWithStock(period, year, month, remoteId);
    }

    /**
     * Marks the stored tracking factors deleted before a receive saves the server's (ProductDao.markAllTrackingFactorsDeleted).
     */
    @Override
    public void markTrackingFactorsDeleted() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.markAllTrackingFactorsDeleted();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Before a packs receive: the stored product packs are marked deleted (the received packs come back, ProductDao.markAllProductPacksDeleted).
     */
    @Override
    public void markProductPacksDeleted() throws BusinessException {
        try {
            transactionManager.reset();
            productDao.markAllProductPacksDeleted();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The product's unit by the product's and the measurement unit's server keys (as the order
     * send resolves its lines).
     */
    @Override
    public ProductUnit findSaleItemForProduct(Long userId, Long toOwner) throws BusinessException {
        try {
            return productDao.findPriceByTypeAndProduct(userId, toOwner);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The unit of the product by the product's and the measurement unit's local ids, or null.
     */
    @Override
    public ProductUnit findSaleItemOrNullForProduct(Long toOwner, Long yearFrom) {
        try {
            return productDao.findPriceByProduct(toOwner, yearFrom);
        } catch (FinderException e) {
            return null;
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public BarCodeData loadBarCodeData(String invoiceNum) {
        return productDao.findBarcode(invoiceNum);
    }

    /**
     * Stores the received inventory rows of the sales office.
     */
    @Override
    public void saveInventoryRows(List<ProductInventoryData> rows, Long salesOfficeId, Boolean hasTrackingFactors) throws BusinessException {
        productDao.saveInventoryRows(rows, salesOfficeId);
    }

    /**
     * The inventory rows of the product (server key) received for the sales office.
     */
    @Override
    @NonNull
    public List<ProductInventoryData> listProductInventoryRows(Long productSrvPk, Long salesOfficeId, boolean includeRelations) throws BusinessException {
        try {
            return productDao.findInventoryRowsByProduct(productSrvPk, salesOfficeId, includeRelations);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The stored sync date when exactly one mark exists for the office, otherwise 0L (as CustomerServiceImpl).
     */
    private Long findSyncDate(ApiOperation operation, Long userSalesOfficeId) {
        List<LinkedNode> marks = syncDao.findBySlof(operation, userSalesOfficeId);
        transactionManager.init();
        if (marks.size() == 1) {
            return marks.get(0).getLevel();
        }
        return 0L;
    }

    private void saveSyncDate(ApiOperation operation, Long syncDate, Long userSalesOfficeId) throws BusinessException {
        try {
            transactionManager.reset();
            for (LinkedNode mark : syncDao.findBySlof(operation, userSalesOfficeId)) {
                syncDao.delete(mark.getId());
            }
            LinkedNode mark = new LinkedNode();
            mark.setPayload(operation);
            mark.setParentId(userSalesOfficeId);
            mark.setLevel(syncDate);
            syncDao.create(mark);
            transactionManager.commit();
        } catch (RemoveException | CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }
}
