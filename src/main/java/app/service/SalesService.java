/*
 * Product, sale, batch, price and measurement-unit contract on BaseService. Received lists such as
 * products, inventory rows, visits, quotas, product lists and measurement units are stored, and
 * Long sync dates for products and prices are saved and read per sales office. Lookups come in
 * plain, OrNull and ForUpdate forms, searches and counts take long positional argument lists, and
 * some results are keyed through LongSparseArray or Map<Long, String>.
 */
package app.service;

import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.Delivery;
import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.MeasureRecord;
import app.model2.MeasurementRecord;
import app.model2.Offer;
import app.model2.Product2;
import app.model2.ProductGroup;
import app.model2.ProductInventoryData;
import app.model2.ProductUnit;
import app.model2.PricingRecord;
import app.model2.SearchResult;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.model2.LinkedPair;
import app.model4.PolicyInterpretationFilterData;
import app.model4.ProductExpirationDateData;
import app.util.Pair2;
import products.filter.FilterConfig;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.processor.model.AttachmentPair;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface SalesService extends BaseService {

    boolean hasPendingSales();

    /**
     * LongSparseArray keys on primitive long, so each server key is unboxed and duplicate keys
     * collapse into one entry.
     */
    LongSparseArray<Long> mapProductIdsBySrvPk(List<Long> srvPks);

    List<SearchResult> searchSales(String[] fromDestination, List<Attribute> toDestination, int monthDiff, String yearDiff, boolean year, boolean status, Long toOwner, Long fromOwner, int paidAmount, boolean id1, List<SearchResult> customerPropertyId, PolicyInterpretationFilterData filter, FilterConfig customerFilters) throws BusinessException;

    /**
     * Takes a primitive long, as do updateBatch, listAttachments, listBatchesForProduct, findBatch
     * and listItemsByBatch; a null Long passed to any of them throws NullPointerException while
     * unboxing, before the method body runs.
     */
    boolean isBatchExpired(long units);

    boolean isSaleClosed(Long customerId) throws BusinessException;

    List<ProductUnit> listDeliveries(Long itemId, boolean revisionNumber);

    /**
     * Stores received measurement units (known server keys updated, new ones written) and keeps
     * owner as their sync date.
     */
    void applyOrderLines(List<MeasurementRecord> external, Long owner) throws BusinessException;

    /** Marks every stored measurement unit deleted before a sync stores the received ones. */
    void resetMeasurementUnits() throws BusinessException;

/**
 * syncDate and salesOfficeId are both Long, in the same order for savePricesSyncDate and
 * saveTrackingFactorsSyncDate, so a swap compiles; getProductsSyncDate and getPricesSyncDate take
 * the office id alone.
 */
void saveProductsSyncDate(Long syncDate, Long salesOfficeId) throws BusinessException;

    ProductGroup findRoute(Long fromId);

    Offer findProductPack(Long srvPk);

    /** Last sync date of the measurement units; 0 when none is stored. */
    Long getMeasurementUnitsSyncDate();

    /**
     * Unlike findProductPack, this variant is annotated to return null when nothing matches, and
     * callers must check for it.
     */
    @Nullable
    Offer findInvoiceOrNull(Long ownerId);

    /**
     * After the id list come five Longs in a row, any two of which compile if swapped; the result
     * is keyed by primitive long, as in mapProductIdsBySrvPk.
     */
    LongSparseArray<List<MeasureRecord>> mapBatchPrices(List<Long> type, Long type1, Long isSpecial, Long isBatchProduct, Long productRecords, Long method) throws BusinessException;

void removeUnusedInventory(Long salesOfficeId) throws BusinessException;

    List<MeasurementRecord> listAllOrderLines();

    void removeOfficePrices() throws BusinessException;

    void saveTrackingFactorsSyncDate(Long syncDate, Long salesOfficeId) throws BusinessException;

    MeasurementRecord findMeasurementUnit(Long srvPk) throws BusinessException;

    /**
     * Returns a java.util.Map with boxed Long keys, unlike the LongSparseArray results, so get
     * returns null for an absent key; mapSaleNames does the same.
     */
    Map<Long, String> mapProductNames(List<Long> type, Long customerId, Long offset, Long limit) throws BusinessException;

    /**
     * searchSaleItems, searchSaleItemsByFilter and searchSalesByFilter open with the same boolean,
     * String[], int and List<Product2>, while filterSales takes the list first; none declares
     * BusinessException.
     */
    List<Product2> searchSaleItems(boolean year, String[] period, int month, List<Product2> rangeList, String year1, boolean monthDiff, Long propertyId, Long status, Long itemSource, Long unitId, Long fromDestination, String paidAmount, int toOwner);

    void storeProductPrices(Long productId, List<PricingRecord> productPrices) throws BusinessException;

    KeyedReference findTrackingFactor(Long srvPk);

    List<Offer> listInvoices(boolean offset);

    ProductInventoryData createSaleItem(String saleItemId, Long remoteId, String code, Long propertyId, String unitCost, Long currencyId, String unit, Long fromDestination, String quantity, Long toOwner) throws BusinessException;

    ProductInventoryData loadSaleItem(Long yearFrom, boolean yearTo) throws BusinessException;

    List<Long> listSaleIds(Long userId, boolean userId1);

void confirmDeliveries(List<Delivery> id) throws BusinessException;

void updateBatch(long saleId, SuggestionItem list) throws BusinessException;

void reloadSales() throws BusinessException;

    /**
     * updateBatchIds is the third argument here but the second in findSale, so the flags do not
     * line up between the two calls.
     */
    Product2 findSaleForUpdate(Long customerId, boolean active, boolean updateBatchIds) throws BusinessException;

    Product2 findSale(Long customerId, boolean updateBatchIds, boolean offset) throws BusinessException;

void saveVisits(List<KeyedReference> products) throws BusinessException;

    boolean isProductActive(Long userId);

    Long getPricesSyncDate(Long salesOfficeId);

    /**
     * Matches createSaleItem after the first parameter, which is a Long here and a String there,
     * then adds a String and a Long at the end.
     */
    ProductInventoryData createSaleWithItems(Long saleId, Long remoteId, String code, Long propertyId, String unitCost, Long currencyId, String unit, Long fromDestination, String quantity, Long toOwner, String itemProperty, Long amount) throws BusinessException;

    @NonNull
    List<ProductUnit> listSaleItemsForProduct(Long userId, boolean orderId);

void saveSaleLines(Long customerId, List<Attachment2> expectedTypes, Long attachmentId) throws BusinessException;

void savePricesSyncDate(Long syncDate, Long salesOfficeId) throws BusinessException;

    List<Product2> searchSaleItemsByFilter(boolean year, String[] period, int month, List<Product2> rangeList, boolean monthDiff, @Nullable Long itemProperty, @Nullable Long amount, String timeDiff, int yearDiff);

    List<AttachmentPair> listAttachments(long customerId);

    Map<Long, String> mapSaleNames(List<Long> mobileRecords, Long routeId) throws BusinessException;

    List<Long> storeProductLists(List<SuggestionItem> productLists, boolean ignoreCustomerLinkErrors) throws BusinessException;

    Product2 updateProductStock(Long srvPk, String stock, Date stockDate) throws BusinessException;

    Long getProductsSyncDate(Long salesOfficeId);

    @NonNull
    List<DocumentRecord> listPendingItems(Long saleId);

    void resetSalesCache() throws BusinessException;

    /**
     * The ten parameters alternate String and Long, so an argument shifted by one place fails to
     * compile, while two Strings or two Longs swapped do not; the result may be null.
     */
    @Nullable
    DocumentRecord findSaleItem(String toStatus, Long subCustomerId, String areas, Long subCode, String zoneId, Long newCustomerId, String website, Long customerCode, String supplierId, Long accountStatusId);

    /**
     * Takes searchSaleItems' arguments in the same order minus year, month, rangeList, paidAmount
     * and toOwner.
     */
    int countSaleItems(String[] period, String year1, boolean monthDiff, Long propertyId, Long status, Long itemSource, Long unitId, Long fromDestination);

void removeTrackingFactorLinks() throws BusinessException;

    List<SuggestionItem> listBatchesForProduct(long itemId, boolean until);

void saveReceivedProducts(List<Product2> items, Long salesOfficeId) throws BusinessException;

    List<PricingRecord> listProductGroups(Long userId);

    List<Product2> searchSalesByFilter(boolean year, String[] period, int month, List<Product2> rangeList, boolean orderId, Long userId, Long phoneNumber, String rating, int mobile);

    SuggestionItem findBatch(long clientId) throws BusinessException;

    List<Pair2<String, String>> listKeyValues(Long customerId);

    int countFilteredSales(String[] period, List<Attribute> until, boolean month, Long monthDiff, Long yearDiff, List<SearchResult> rangeList) throws BusinessException;

    boolean hasUnsavedSales();

    Product2 findProductOrNull(Long srvPk, boolean includeSuspendedUnits) throws BusinessException;

    List<AttachmentPair> listPendingAttachments();

    Product2 loadSaleForEdit(Long txOid, boolean revisionNumber) throws BusinessException;

    @NonNull
    List<DocumentRecord> listCustomerSales(Long customerId, boolean name);

void returnSaleItems(List<Offer> orderId) throws BusinessException;

    @WorkerThread
    Product2 fetchSaleRemote(Long oid, boolean updateBatchIds) throws BusinessException;

void markProductGroupLinksDeleted() throws BusinessException;

    List<TimeSlot> listItemsByBatch(long batchId);

    List<ProductExpirationDateData> listProductSummaries(@NonNull Long userId, @Nullable Long route, @Nullable Long zoneDeliveryId, boolean yearDiff);

    void clearSalesCache() throws BusinessException;

    boolean isSaleLocked(Long customerId) throws BusinessException;

    void transferSale(Long offset, Long saleIdTransferTo) throws BusinessException;

    List<Product2> filterSales(List<Product2> orderClosed, boolean year, String[] period, int month, boolean orderId, String year1, int monthDiff);

    @NonNull
    List<ProductInventoryData> listSaleItemsByRange(Long userId, Long locationSource, Long locationDest, Long startAt, boolean endAt);

    DocumentRecord findSupplier(Long customerId);

void saveProductQuotas(List<LinkedPair> quotas) throws BusinessException;

    int countSalesByFilter(String[] period, boolean year, Long month, Long yearDiff);

    Long mapSupplierId(DocumentRecord email);

    /**
     * Same parameter, return type and throws clause as findMeasurementUnit, and neither is
     * annotated, so only the method chosen separates the OrNull form.
     */
    MeasurementRecord findMeasurementUnitOrNull(Long srvPk) throws BusinessException;

    /**
     * month and remoteId may be null here, while countSalesByFilter, with the same String[],
     * boolean, Long, Long shape, has no such annotation.
     */
    int countOpenSales(String[] period, boolean year, @Nullable Long month, @Nullable Long remoteId);

    void markTrackingFactorsDeleted() throws BusinessException;

    void markProductPacksDeleted() throws BusinessException;

    /**
     * toOwner is the second argument here and the first in findSaleItemOrNullForProduct; both
     * parameters are Long, so a mix-up compiles.
     */
    ProductUnit findSaleItemForProduct(Long userId, Long toOwner) throws BusinessException;

    ProductUnit findSaleItemOrNullForProduct(Long toOwner, Long yearFrom) throws BusinessException;

    BarCodeData loadBarCodeData(String invoiceNum);

/**
 * hasTrackingFactors is a boxed Boolean, so null can be passed where true or false is expected.
 */
void saveInventoryRows(List<ProductInventoryData> rows, Long salesOfficeId, Boolean hasTrackingFactors) throws BusinessException;

    @NonNull
    List<ProductInventoryData> listProductInventoryRows(Long productSrvPk, Long salesOfficeId, boolean includeRelations) throws BusinessException;
}
