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
import app.model2.ProductInfo;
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

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Data access for products and their units, packs, stocks, prices, barcodes, attachments and
 * tracking factors. Checked finder, create, update and remove exceptions come from the DAO layer
 * and must be handled or passed on by callers.
 */
public interface ProductRepository {

    boolean hasPending();

    /**
     * Returns a non-null list, so an empty result is an empty list. The keyword must not be null,
     * and policyData may be null.
     */
    @NonNull
    List<SearchResult> findByKeyword(@NonNull String keyword, Long listId, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData) throws FinderException;

    List<ProductInventoryData> getAll() throws FinderException;

    boolean exists(long id);

    List<CustomerGroup> findGroupsByName(String keyword, List<CustomerGroup> groups, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData, @Nullable FilterConfig filterConfig);

    List<CustomerGroup> getProductsByState(String keyword, List<CustomerGroup> groups, Long groupId, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData,
            @Nullable FilterConfig filterConfig);

    List<CustomerGroup> getProductsByCategory(String keyword, List<CustomerGroup> groups, Long groupId, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData,
            @Nullable FilterConfig filterConfig);

    boolean isProductExist(Long id) throws FinderException;

    @NonNull
    List<Category2> getPacks(Long productId, boolean detailOnly);

    void createPricelist(Long id, List<PricingRecord> entities) throws CreateException;

    /**
     * Paged search, with the page number given by page. prior carries results already held by the
     * caller; the same list is also passed to the matching countBy, so a count and its page should
     * receive the same filter arguments.
     */
    List<SearchResult> findByKeywordSort(String[] keywords, List<CustomerGroup> groups, int page, String sortField, boolean sortDescending, boolean lightweight, Long customerId, Long plantId, SortType sortType,
            SortOrder sortOrder, List<SearchResult> prior, boolean newOnly, String stockFilter, Long listId, Long storeId, Long priceListId, @Nullable PolicyInterpretationFilterData policyData,
            @Nullable FilterConfig filterConfig) throws FinderException;

    /**
     * Counts under the same filters as findByKeywordSort. Keeping these arguments in step with the
     * search keeps the page total in line with the rows returned.
     */
    int countBy(String[] keywords, List<CustomerGroup> groups, boolean newOnly, Long customerId, Long plantId, List<SearchResult> prior, String stockFilter, Long listId, Long storeId,
            Long priceListId, @Nullable PolicyInterpretationFilterData policyData, @Nullable FilterConfig filterConfig);

    void delete(Long id) throws RemoveException;

    List<MeasurementRecord> getMeasurementUnits();

    void updateOptions(List<MeasurementRecord> entities) throws UpdateException;

    MeasurementRecord getUnitsList(Long id) throws FinderException;

    void removeUnits(List<Long> ids) throws RemoveException;

    int countByStatus(String[] projection, String statusColumn, boolean includeChildren, Long customerId, Long plantId, Long storeId, Long listId, Long priceListId);

    List<SearchResult> findByPriorityAsc(List<CustomerGroup> entities, List<Long> ids, boolean sortDescending) throws FinderException;

    List<SearchResult> findByPriority(String[] keywords, List<CustomerGroup> groups, Long listId, int page, String sortField, boolean sortDescending, boolean lightweight, Long customerId, Long plantId,
            PolicyInterpretationFilterData policyData, FilterConfig filterConfig) throws FinderException;

    int countByCustomer(String[] keywords, List<CustomerGroup> groups, Long listId, boolean newOnly, Long customerId, Long plantId);

    List<Offer> getProductGroup(boolean isCurrent);

    /**
     * Tracking factors come as five value-and-factor-id pairs, first through fifth, in the same
     * order as the five joined tables in ProductTableColumns.
     */
    ProductInventoryData getTrackingFactor(String firstValue, Long firstFactorId, String secondValue, Long secondFactorId, String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId, String fifthValue, Long fifthFactorId)
            throws FinderException;

    ProductInventoryData getUnitByPlant(Long id, boolean includeChildren) throws FinderException;

    LongSparseArray<Long> getProductExternalIds(List<Long> ids);

    List<Long> getUnitIds(Long id, boolean activeOnly);

    Map<Long, Long> getStockGroups(List<Long> ids);

    void updateRecord(long id, ProductRecord record) throws UpdateException;

    void updateProductLists(List<Offer> entities) throws UpdateException;

    /**
     * Returns null when the id has no matching row.
     */
    @Nullable
    Offer getProductGroupById(long id, boolean includeChildren);

    void clearStocks() throws UpdateException;

    List<CustomerGroup> findGroupsByNames(String[] keywords, List<CustomerGroup> groups, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData, @Nullable FilterConfig filterConfig);

    Product2 getStockById(Long id, boolean detailOnly, boolean lightweight) throws FinderException;

    Offer getTrackingGroup(long id, boolean detailOnly);

    List<CustomerGroup> findMatching(String[] projection, List<CustomerGroup> filter, Long customerId, boolean sortDescending, Long plantId, Long storeId, @Nullable PolicyInterpretationFilterData policyData,
            @Nullable FilterConfig filterConfig);

    boolean isServer(Long id) throws FinderException;

    int countByGroups(String[] keywords, List<CustomerGroup> groups, boolean newOnly, Long customerId, Long plantId, List<SearchResult> prior, @Nullable PolicyInterpretationFilterData policyData,
            @Nullable FilterConfig filterConfig);

    /**
     * May return null, unlike getInfo, which is not annotated.
     */
    @Nullable
    ProductInfo findInfo(long id);

    List<CustomerGroup> findGroupsByCode(String keyword, List<CustomerGroup> groups, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData, @Nullable FilterConfig filterConfig);

    /**
     * Narrows the five-pair tracking factor lookup to a product and a collection id. Pair order
     * follows getTrackingFactor.
     */
    ProductInventoryData findByFactor(Long productId, Long collectionId, String firstValue, Long firstFactorId, String secondValue, Long secondFactorId, String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId,
            String fifthValue, Long fifthFactorId) throws FinderException;

    void removePackByPlant(Long id) throws RemoveException;

    void mergeWithKeys(List<ProductInventoryData> entities, Long id);

    List<AttachmentPair> getPictures(long productId);

    /**
     * Returns a list of Long ids for the saved records. replace chooses how existing rows are
     * handled.
     */
    List<Long> saveRecords(List<ProductRecord> records, boolean replace) throws CreateException;

    void updateAttachment(Long id, String newImage, Date fileName) throws UpdateException;

    List<CustomerGroup> findMatchingInList(String[] keywords, List<CustomerGroup> groups, Long listId, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData,
            @Nullable FilterConfig filterConfig);

    int countWithStock(String[] projection, boolean newOnly, Long customerId, Long priceListId);

    /**
     * Never returns null. A product without tracking factor collections gives an empty list.
     */
    @NonNull
    List<TrackingFactorCollection> getTrackingFactorCollections(Long productId);

    /**
     * Uses the same five-pair argument order as getTrackingFactor. It throws FinderException
     * instead of being annotated nullable.
     */
    TrackingFactorCollection findTrackingFactorCollection(String firstValue, Long firstFactorId, String secondValue, Long secondFactorId, String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId, String fifthValue, Long fifthFactorId)
            throws FinderException;

    void createStocks(List<Product2> entities) throws CreateException;

    /**
     * With usePaging set, offset and pageSize pick the slice. prior is passed in alongside the
     * search filters.
     */
    List<Product2> searchStocks(boolean sortDescending, String[] keywords, int offset, List<Product2> prior, String sortField, boolean usePaging, Long customerId, Long plantId, Long storeId,
            Long listId, Long priceListId, String stockFilter, int pageSize);

    Category2 getPackByProduct(Long productId, boolean detailOnly) throws FinderException;

    @NonNull
    List<Category2> getPacksFiltered(Long productId, boolean detailOnly, boolean activeOnly, boolean mainOnly);

    void removeStocks() throws RemoveException;

    List<ProductRecord> getRecords(long productId, boolean activeOnly);

    List<PricingRecord> findPrices(Long priceListId);

    void updatePrices(List<Attachment2> entities) throws UpdateException;

    List<SearchResult> findByMedicalCat(String[] keywords, List<CustomerGroup> groups, Long listId, int page, String sortField, boolean sortDescending, boolean lightweight, Long customerId, Long plantId,
            PolicyInterpretationFilterData policyData, FilterConfig filterConfig) throws FinderException;

    void saveLinks(List<ProductLink> entities) throws CreateException;

    Map<Long, String> getCodesById(List<Long> ids, Long customerId, Long plantId, Long storeId);

    KeyedReference getReference(Long id);

    List<SearchResult> findByMedicalCategory(String[] keywords, List<CustomerGroup> groups, Long listId, int page, String sortField, boolean sortDescending, boolean lightweight, Long customerId, Long plantId,
            PolicyInterpretationFilterData policyData, FilterConfig filterConfig) throws FinderException;

    @Nullable
    ProductRecord getRecord(long id);

    List<Pair2<String, String>> getProductsNameList(Long id);

    void resetUnits() throws UpdateException;

    void removeBarcodes() throws RemoveException;

    void resetBarcodes() throws UpdateException;

    boolean areStocksPresent();

    ProductInfo getInfo(long id);

    List<Long> getAllProducts();

    void savePack(Long id, List<Attachment2> entities) throws CreateException;

    Product2 getStock(Long id, boolean detailOnly) throws FinderException;

    LongSparseArray<Long> getProductIdsFromUnits(List<Long> ids);

    int countProducts(String[] keywords, boolean newOnly, Long customerId, Long priceListId);

    SearchResult findSingleByGroup(List<CustomerGroup> groups, Long productId, boolean newOnly) throws FinderException;

    List<AttachmentPair> getProductImages();

    Product2 getLightStock(Long id, boolean detailOnly) throws FinderException;

    List<Attachment2> getAttachments(Long id);

    /**
     * Keyed by product id. Every filter argument is a boxed Long, so callers can pass null for any
     * of them.
     */
    LongSparseArray<List<QuotaItem>> getNorriLiaMap(List<Long> productIds, Long plantId, Long currencyId, Long priceListId, Long customerId, Long warehouseId);

    void saveTrackingUnits(List<ProductInventoryData> entities, Long id);

    void updateReferences(List<KeyedReference> entities) throws UpdateException;

    List<Long> saveProductLists(List<Offer> entities) throws CreateException;

    Product2 getStockByProduct(Long id, boolean detailOnly) throws FinderException;

    List<Long> saveStocks(List<Product2> entities, Long id) throws CreateException;

    List<ProductEntry> getEntries(long productId);

    List<KeyedReference> findAllExpirations();

    /**
     * Returns null when the id has no pack.
     */
    @Nullable
    Long getPackById(Long id);

    void removeCodes() throws RemoveException;

    boolean existsProductInPlant(Long id) throws FinderException;

    void removeFactors() throws UpdateException;

    /**
     * Never returns null, and the keyword must not be null. The other id filters are boxed and may
     * be null.
     */
    @NonNull
    List<SearchResult> findByKeywordFull(@NonNull String keyword, boolean sortDescending, Long listId, Long customerId, Long plantId, Long storeId, Long priceListId, @Nullable PolicyInterpretationFilterData policyData)
            throws FinderException;

    void updateStockBySpecialPlant(Long productId, Long plantId) throws UpdateException;

    void deleteProductUnit(Long id) throws UpdateException;

    List<Product2> existsInList(List<Product2> entities, boolean sortDescending, String[] keywords, int offset, boolean usePaging, Long customerId, Long plantId, String stockFilter, int pageSize);

    @NonNull
    List<ProductInventoryData> findUnits(Long productId, Long plantId, Long storeId, Long unitId, boolean stockOnly) throws FinderException;

    TrackingFactorCollection getTrackingFactorCollection(Long id);

    /**
     * Returns the id of the new row as a Long, which callers can use with
     * getTrackingFactorCollection.
     */
    Long saveTrackingFactorCollection(TrackingFactorCollection collection) throws CreateException;

    List<Product2> searchStocksByStore(boolean sortDescending, String[] keywords, int offset, List<Product2> prior, boolean usePaging, Long customerId, Long plantId, String stockFilter, int pageSize);

    MeasurementRecord getTrackingById(Long id) throws FinderException;

    @NonNull
    List<Product2> searchStocksWithFilter(boolean sortDescending, String[] keywords, int offset, List<Product2> prior, boolean usePaging, Long customerId, Long plantId, String stockFilter, int pageSize);

    @NonNull
    List<CustomerGroup> findGroupsByCodes(String[] keywords, List<CustomerGroup> groups, boolean newOnly, Long customerId, Long plantId, @Nullable PolicyInterpretationFilterData policyData, @Nullable FilterConfig filterConfig);

    void resetPrices() throws UpdateException;

    /**
     * listId is required here, unlike in findByKeyword, while customerId, plantId and policyData
     * may be null.
     */
    @NonNull
    List<SearchResult> findByKeywordAndId(@NonNull String keyword, @NonNull Long listId, boolean newOnly, @Nullable Long customerId, @Nullable Long plantId,
            @Nullable PolicyInterpretationFilterData policyData) throws FinderException;

    void resetProducts() throws UpdateException;

    List<Long> saveOptionsPartial(List<MeasurementRecord> entities) throws CreateException;

    Category2 getPackByPlant(Long productId, Long plantId) throws FinderException;

    Category2 getPackByStore(Long productId, Long storeId) throws FinderException;

    BarCodeData findBarcode(String barcode);

    void savePriceLists(List<KeyedReference> entities) throws CreateException;

    /**
     * Never returns null, so no matching rows gives an empty list.
     */
    @NonNull
    List<ProductInventoryData> findById(Long id, Long plantId, boolean stockOnly) throws FinderException;

    /**
     * Can throw either CreateException or UpdateException, so it may insert some rows and update
     * others.
     */
    List<Long> getAccountTracking(List<Account2> entities) throws CreateException, UpdateException;

    /**
     * productId must not be null. plantId and storeId may be null.
     */
    List<StockItem> getStockItems(@NonNull Long productId, @Nullable Long plantId, @Nullable Long storeId);

    void updateProductStocks(List<Product2> entities, Long id) throws UpdateException;

    int countProductsFiltered(String[] searchPhrase, List<Attribute> groups, boolean allowZeroAmount, Long storeId, Long plantId, List<CartItem> excludedItems, String searchText, Long excludePriceListId, Long favoriteGroupId, Long groupId, PolicyInterpretationFilterData filter, FilterConfig filterConfig);
    MeasurementRecord loadProductList(Long primaryKey) throws FinderException;
    List<CartItem> findProductsByListIds(List<Attribute> attributes, List<Long> productGroupIds, boolean isSpecial) throws FinderException;
    ProductInventoryData loadProductUnit(Long primaryKey, boolean isSpecial) throws FinderException;
    LongSparseArray<Long> mapProductIdsToFactors(List<Long> srvPks);
    Map<Long, Long> mapIdsToUnits(List<Long> unitIds);
    Offer findGroupById(long groupId, boolean loadWithItems);
    ProductUnit findNorriLia(Long packId, boolean p2) throws FinderException;
    OrderItem2 findTrackingFactor(long id);
    List<Long> loadAllProductIds();
    Product2 loadStock(Long productKey, boolean includeSuspendedUnits) throws FinderException;
    CartItem findProductById(List<Attribute> attributes, Long extraFilter, boolean currencyParsed) throws FinderException;
    Product2 loadStockLight(Long id, boolean mandatory) throws FinderException;
    KeyedReference findTrackingFactor(Long srvPk);
    DocumentRecord findAttachmentById(Long id);
    Long saveAttachment(DocumentRecord trackingCollection) throws CreateException;
    MeasurementRecord findTrackingFactorById(Long id) throws FinderException;
    ProductUnit findPriceByTypeAndProduct(Long triplePK, Long doublePK) throws FinderException;
}
