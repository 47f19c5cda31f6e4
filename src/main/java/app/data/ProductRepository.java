/*
 * Declares the data-access contract for the product catalogue: keyword, group, price-list, store
 * and customer searches with matching count methods, plus loading, saving, updating and removing
 * product units, prices, packs, stocks, tracking-factor collections, barcodes, measurement units
 * and attachments. Lookups signal failure through the checked FinderException and writes through
 * CreateException, UpdateException or RemoveException, although several reads and writes declare
 * no checked exception at all. Most search methods take an optional PolicyInterpretationFilterData
 * and FilterConfig pair. Keys appear both as local ids and as server keys named srvPk, and several
 * methods translate between the two.
 */
package app.data;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.DocumentRecord;
import app.model2.MeasurementRecord;
import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.ProductUnit;
import app.model2.Account2;
import app.model2.Attachment2;
import app.model2.Category2;
import app.model2.CustomerGroup;
import app.model2.PricingRecord;
import app.model2.KeyedReference;
import app.model2.MeasurementRecord;
import app.model2.Offer;
import app.model2.Product2;
import app.model2.ProductEntry;
import model.ProductInfo;
import app.model2.ProductInventoryData;
import app.model2.ProductLink;
import app.model2.ProductRecord;
import app.model2.SearchResult;
import app.model2.TrackingFactorCollection;

import app.pricing.SortOrder;
import app.pricing.SortType;

import app.util.Pair2;

import app.model4.PolicyInterpretationFilterData;
import app.model4.StockItem;

import model.QuotaItem;
import products.filter.FilterConfig;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.processor.model.AttachmentPair;

import app.model2.Delivery;
import app.model2.LinkedPair;
import app.model4.ProductExpirationDateData;
import app.model2.ProductGroup;
import model.ProductListEntry;
import model.QuotaItem;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every member is implicitly public and abstract, so adding or changing a signature here forces
 * every implementation to change with it.
 */
public interface ProductRepository {

    boolean hasProductAttachments();

    /**
     * keyword and customerId are marked non-null, while plantId, storeId and policy may be passed
     * as null to leave that filter out.
     */
    List<CartItem> findProductsByKeyword(@NonNull String keyword, @NonNull Long customerId, boolean showDetail, @Nullable Long plantId, @Nullable Long storeId, @Nullable PolicyInterpretationFilterData policy) throws FinderException;

    List<ProductInventoryData> loadAllProductUnits() throws FinderException;

    boolean exists(long id);

    /**
     * This and the next two finders share the name, groups, forSaleInvoice, store and plant
     * arguments and the optional filter pair; each differs only by the extra key it narrows on.
     */
    List<Attribute> findProductsByGroup(String name, List<Attribute> groups, boolean forSaleInvoice, Long storeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) throws FinderException;

    List<Attribute> findProductsByPriceType(String name, List<Attribute> groups, Long priceTypeId, boolean forSaleInvoice, Long storeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) throws FinderException;

    /**
     * Unlike the two finders above, this one declares no FinderException, so a caller needs no try
     * block for it.
     */
    List<Attribute> findProductsByStore(String name, List<Attribute> groups, Long storeId, boolean forSaleInvoice, Long salesOfficeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig);

    boolean isMeasurementUnitDisabled(Long srvPk) throws FinderException;

    /**
     * Prices are read back as ProductUnit rows, while createPricelist below writes PricingRecord
     * rows, so the read and write types differ.
     */
    List<ProductUnit> loadPriceLists(Long productId, boolean forSale);

    void createPricelist(Long productId, List<PricingRecord> productPrices) throws CreateException;

    /**
     * Paged search, with the page number given by page. prior carries results already held by the
     * caller; the same list is also passed to the matching countProductsFiltered, so a count and its page should
     * receive the same filter arguments.
     */
    List<CartItem> searchProductsPaged(String[] searchPhrase, List<Attribute> groups, int searchFor, String fetchSize, boolean forSaleInvoice, boolean allowZeroAmount, Long storeId, Long plantId, SortType sortType, SortOrder sortOrder, List<CartItem> excludedItems, boolean ignoreContainers, String searchText, Long excludePriceListId, Long groupId, Long favoriteGroupId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) throws FinderException;

    /**
     * The salesOfficeId argument limits the removal to one office; failure surfaces as
     * RemoveException.
     */
    void deleteUnusedOfficeInventory(Long salesOfficeId) throws RemoveException;

    List<MeasurementRecord> getMeasurementUnits();

    void updateOptions(List<MeasurementRecord> entities) throws UpdateException;

    void removeUnits(List<Long> ids) throws RemoveException;

    /**
     * projection and statusColumn are passed in by the caller, so the counted column is chosen per
     * call rather than fixed here.
     */
    int countByStatus(String[] projection, String statusColumn, boolean includeChildren, Long customerId, Long plantId, Long storeId, Long listId, Long priceListId);

    /**
     * offset is an int but limit is a String, matching the String limit that Android's
     * SQLiteDatabase query methods accept, for example offset 40 with limit "20" for the third
     * page of twenty.
     */
    List<CartItem> searchProductsByGroup(String[] primaryNames, List<Attribute> attributes, Long groupId, int offset, String limit, boolean isSpecial, boolean isTourPlanEnabled, Long plantId, Long customerHierarchyId, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig) throws FinderException;

    /**
     * Count counterpart of searchProductsByGroup; it takes no offset, limit or filter pair.
     */
    int countProductsByGroup(String[] searchString, List<Attribute> attributes, Long justSales, boolean isTourPlanEnabled, Long plantId, Long customerId);

    List<Offer> listProductPacks(boolean withItems);

    /**
     * Takes five value/unit-id pairs in order, one for each of the FIRST to FIFTH tracking-factor
     * slots that ProductTableColumns joins.
     */
    ProductInventoryData findTrackingCollection(String factor1, Long unitId1, String factor2, Long unitId2, String factor3, Long unitId3, String factor4, Long unitId4, String factor5, Long unitId5) throws FinderException;

    Product2 loadStockByPlant(Long productKey, boolean includeSuspendedUnits) throws FinderException;

    /**
     * LongSparseArray keys are primitive longs, so lookups take a long and avoid boxing; a missing
     * key reads as null.
     */
    LongSparseArray<Long> mapLocalIdsBySrvPk(List<Long> srvPks);

    List<Long> getUnitIds(Long id, boolean activeOnly);

    void updateProductUnit(long productListId, SuggestionItem productUnitItem) throws UpdateException;

    void updateProductPacks(List<Offer> entities) throws UpdateException;

    /**
     * Returns the same Offer type as findGroupById; loadWithItems chooses whether the pack items
     * are loaded too.
     */
    Offer findProductPack(long srvPk, boolean loadWithItems);

    void markAllMeasurementUnitsDeleted() throws UpdateException;

    List<Attribute> findProductsForStore(String[] primaryNames, List<Attribute> attributes, boolean isSpecial, Long plantId, Long customerHierarchyId, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig);

    Product2 getStockById(Long id, boolean detailOnly, boolean lightweight) throws FinderException;

    List<Attribute> findProductsByCustomer(String[] strings, List<Attribute> trackingDtoList , Long customerId, boolean includeDeleted , Long orderId, Long orderTypeId, @Nullable PolicyInterpretationFilterData settlementFilter, @Nullable FilterConfig filterConfig) throws FinderException;

    boolean isProductOutsideOffice(Long srvPk) throws FinderException;

    /**
     * cartItemList is passed alongside the search so the count can be computed against items the
     * caller already holds.
     */
    int countProductsByCustomer(String[] search, List<Attribute> brands, boolean includeDeleted, Long orderTypeId, Long orderId, List<CartItem> cartItemList, @Nullable PolicyInterpretationFilterData settlementFilter, @Nullable FilterConfig filterConfig);

    OrderItem2 findNorriLiaById(long unitId);

    List<Attribute> findProductsByPlant(String search, List<Attribute> trackingFactorList , boolean includeDeleted, Long orderId, Long orderTypeId, @Nullable PolicyInterpretationFilterData settlementFilter, @Nullable FilterConfig filterConfig);

    /**
     * Same five value/factor-id pairs as findTrackingCollection, preceded by productId and
     * collectionId.
     */
    ProductInventoryData findByFactor(Long productId, Long collectionId, String firstValue, Long firstFactorId, String secondValue, Long secondFactorId, String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId,
            String fifthValue, Long fifthFactorId) throws FinderException;

    void deleteOfficeProductPrices(Long salesOfficeId) throws RemoveException;

    void saveInventoryRows(List<ProductInventoryData> rows, Long salesOfficeId);

    List<AttachmentPair> getPictures(long productId);

    /**
     * Returns one Long per saved collection; includeDeleted is passed through with the batch.
     */
    List<Long> saveTrackingCollections(List<SuggestionItem> trackingCollections, boolean includeDeleted) throws CreateException;

    void updateProductStock(Long srvPk, String stock, Date stockDate) throws UpdateException;

    List<Attribute> findProductsNotInContainers(String[] strings, List<Attribute> trackingDtoList , Long customerId, boolean includeDeleted , Long orderId, Long orderTypeId, @Nullable PolicyInterpretationFilterData settlementFilter, @Nullable FilterConfig filterConfig);

    int countProductsWithStock(String[] search, boolean includeDeleted, Long orderTypeId, Long orderId);

    List<DocumentRecord> loadProductBarcodes(Long productId);

    /**
     * Another five-pair tracking-factor lookup, this one returning a DocumentRecord.
     */
    DocumentRecord findProductStock(String firstValue, Long firstFactorId, String secondValue, Long secondFactorId, String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId, String fifthValue, Long fifthFactorId) throws FinderException;

    void createStocks(List<Product2> entities) throws CreateException;

    /**
     * offset and pageSize drive paging only when usePaging is true; prior carries stocks the
     * caller already holds.
     */
    List<Product2> searchStocks(boolean sortDescending, String[] keywords, int offset, List<Product2> prior, String sortField, boolean usePaging, Long customerId, Long plantId, Long storeId,
            Long listId, Long priceListId, String stockFilter, int pageSize);

    /**
     * The three booleans are positional flags of the same type, so swapping two of them still
     * compiles.
     */
    List<ProductUnit> loadProductPacks(Long productId, boolean withInactive, boolean ignoreSuspension, boolean ignoreActive);

    void deleteAllPlantStoreLinks() throws RemoveException;

    List<SuggestionItem> loadAttachmentsByProduct(long productId, boolean withDefaultInactive);

    List<PricingRecord> findPrices(Long priceListId);

    void updatePrices(List<Attachment2> entities) throws UpdateException;

    /**
     * Follows the same shape as searchProductsByGroup, ending with the optional policy and
     * FilterConfig pair.
     */
    List<CartItem> findProductsByPriceList(String[] otherQueries, List<Attribute> sortFields, Long currencyId, int location, String recordFee, boolean sortAscending, boolean factor, Long visitorId, Long orderTypeId, @Nullable PolicyInterpretationFilterData policyFeature, @Nullable FilterConfig initData) throws FinderException;

    void saveProductQuotas(List<LinkedPair> linkedTypes) throws CreateException;

    Map<Long, String> getCodesById(List<Long> ids, Long customerId, Long plantId, Long storeId);

    KeyedReference findTrackingFactorBySrvPk(Long srvPk) throws FinderException;

    List<CartItem> findProductsByPriceListAll(String[] searchTerms, List<Attribute> attributes, Long catalogId, int offset, String limit, boolean currencyParsed, boolean pipelineFast, Long priceListMedalsId, Long remainsFor, @Nullable PolicyInterpretationFilterData orderPolicy, @Nullable FilterConfig productFilterState) throws FinderException;

    ProductListEntry findBarcodeById(long barcodeId);

    List<Pair2<String, String>> getProductsNameList(Long id);

    void markAllInventoryRowsDeleted() throws UpdateException;

    void deleteAllTrackingFactorLinks() throws RemoveException;

    void markAllProductGroupLinksDeleted() throws UpdateException;

    boolean hasInventoryRows();

    void savePack(Long id, List<Attachment2> entities) throws CreateException;

    int countByPlant(String[] equivalentProductIds, boolean returnedInvoice, Long isReturnInvoice, Long salesArea);

    List<AttachmentPair> getProductImages();

    List<Attachment2> getAttachments(Long id) throws FinderException;

    /**
     * Each long key maps to a whole list of QuotaItem, so one product can carry several entries.
     */
    LongSparseArray<List<QuotaItem>> getNorriLiaMap(List<Long> productIds, Long plantId, Long currencyId, Long priceListId, Long customerId, Long warehouseId);

    void updateInventoryRows(List<ProductInventoryData> products, Long salesOfficeId);

    void updateTrackingFactors(List<KeyedReference> trackingFactors) throws UpdateException;

    List<Long> saveProductPacks(List<Offer> entities) throws CreateException;

    List<Long> saveStocks(List<Product2> entities, Long id) throws CreateException;

    List<TimeSlot> loadProductMeasurements(long id);

    List<KeyedReference> findAllExpirations();

    /**
     * Returns null when no product has the key.
     */
    @Nullable
    Long findProductIdBySrvPkOrNull(Long srvPk);

    void deleteAllProductQuotas() throws RemoveException;

    boolean isProductSuspended(Long productId) throws FinderException;

    void markAllProductPackItemsDeleted() throws UpdateException;

    List<CartItem> findProductsByCriteria(@NonNull String genericCode, boolean withMeasurementUnits, Long customerId, Long salesOffice, Long distributionChannel, Long sectionId, Long paymentAgreementId, @Nullable PolicyInterpretationFilterData settlementPolicyFilter) throws FinderException;

    void updateStockBySpecialPlant(Long productId, Long plantId) throws UpdateException;

    void removeNorriLia(Long salesOfficeId) throws UpdateException;

    /**
     * Takes the caller's list together with the same paging and keyword arguments that
     * searchStocks uses.
     */
    List<Product2> existsInList(List<Product2> entities, boolean sortDescending, String[] keywords, int offset, boolean usePaging, Long customerId, Long plantId, String stockFilter, int pageSize);

    List<ProductInventoryData> loadNorriLiaUnits(Long srvmPk, Long plant, Long store, Long productSalesOffice, boolean showAvailableFirst) throws FinderException;

    /**
     * This method and sortStocksDescending have the same parameter types in the same order
     * (boolean, String[], int, list, boolean, Long, Long, String, int), so arguments are matched
     * purely by position.
     */
    List<Product2> sortStocksAscending(boolean withMeasurementUnits, String[] pinnedStocks, int pinnedStocksIndex, List<Product2> records, boolean showAvailableFirst, Long customerId, Long plantId, String storeId, int level);

    List<Product2> sortStocksDescending(boolean priceMode, String[] filterWord, int type, List<Product2> productList, boolean onlyHot, Long plantId, Long customerPriceId, String relatedKey, int version);

    /**
     * The FilterConfig here is written fully qualified but is the same type as the imported
     * FilterConfig used elsewhere.
     */
    List<Attribute> findProductsByStoreFilter(String[] filterWord, List<Attribute> images, boolean active, Long customerPriceId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable products.filter.FilterConfig storeFilter) throws FinderException;

    void markAllTrackingFactorsDeleted() throws UpdateException;

    /**
     * listId is required here, unlike in findProductsByKeyword, while customerId, plantId and policyData
     * may be null.
     */
    List<CartItem> findProductsByName(@NonNull String srvPk, @NonNull Long formulaSubGroupId, boolean isSecondaryCurrency, @Nullable Long sourceWarehouseId, @Nullable Long destWarehouseId, @Nullable PolicyInterpretationFilterData filter) throws FinderException;

    void markAllProductPacksDeleted() throws UpdateException;

    List<Long> saveOptionsPartial(List<MeasurementRecord> entities) throws CreateException;

    /**
     * Shares its exact signature with findPriceByTypeAndProduct, so the two are told apart only by
     * name.
     */
    ProductUnit findPriceByProduct(Long triplePK, Long doublePK) throws FinderException;

    BarCodeData findBarcode(String barcode);

    void saveAttachments(List<KeyedReference> attachments) throws CreateException;

    List<ProductInventoryData> findInventoryRowsByProduct(Long productSrvPk, Long salesOfficeId, boolean includeRelations) throws FinderException;

    /**
     * Declares both CreateException and UpdateException, so one call may insert new rows and
     * change existing ones.
     */
    List<Long> saveTrackingFactorCollections(List<Delivery> deliveries) throws CreateException, UpdateException;

    List<ProductExpirationDateData> loadProductCounts(@NonNull Long productId, @Nullable Long plantId, @Nullable Long storeId);

    void updateProductStocks(List<Product2> entities, Long id) throws UpdateException;

    /**
     * Count counterpart of searchProductsPaged without the paging, sort and fetch arguments; note
     * that favoriteGroupId comes before groupId here but after it in searchProductsPaged, and both
     * are Long, so a swapped order still compiles.
     */
    int countProductsFiltered(String[] searchPhrase, List<Attribute> groups, boolean allowZeroAmount, Long storeId, Long plantId, List<CartItem> excludedItems, String searchText, Long excludePriceListId, Long favoriteGroupId, Long groupId, PolicyInterpretationFilterData filter, FilterConfig filterConfig) throws FinderException;
    MeasurementRecord loadProductList(Long primaryKey) throws FinderException;
    List<CartItem> findProductsByListIds(List<Attribute> attributes, List<Long> productGroupIds, boolean isSpecial) throws FinderException;
    ProductInventoryData loadProductUnit(Long primaryKey, boolean isSpecial) throws FinderException;
    LongSparseArray<Long> mapProductIdsToFactors(List<Long> srvPks);
    Map<Long, Long> mapIdsToUnits(List<Long> unitIds);
    Offer findGroupById(long groupId, boolean loadWithItems);
    ProductUnit findNorriLia(Long packId, boolean mandatory) throws FinderException;
    OrderItem2 findTrackingFactor(long id);
    List<Long> loadAllProductIds();
    /**
     * Same argument types as loadStockByPlant, with includeSuspendedUnits controlling whether
     * suspended units are loaded.
     */
    Product2 findProductBySrvPk(Long srvPk, boolean includeSuspendedUnits) throws FinderException;
    CartItem findProductById(List<Attribute> attributes, Long extraFilter, boolean currencyParsed) throws FinderException;
    Product2 loadStockLight(Long id, boolean mandatory) throws FinderException;
    KeyedReference findTrackingFactor(Long srvPk) throws FinderException;
    DocumentRecord findAttachmentById(Long id);
    /**
     * Returns the generated key of the saved record as a Long.
     */
    Long saveAttachment(DocumentRecord trackingCollection) throws CreateException;
    MeasurementRecord findMeasurementUnitBySrvPk(Long srvPk) throws FinderException;
    ProductUnit findPriceByTypeAndProduct(Long triplePK, Long doublePK) throws FinderException;
}
