package app.product;

import app.provider.TellaTecDao;
import app.base.DaoBase;
import products.filter.FilterConfig;
import lookup.LookupDao;
import model.LookupItem;
import model.ProductGroupItem;
import model.ProductInfo;
import model.ProductPackItem;
import model.ProductTag;
import model.TrackingFactor;
import model.TrackingFactorPriority;
import app.model4.PolicyInterpretationFilterData;
import repository.ProductColumns;
import app.data.ProductRepository;
import app.util.SessionManager;
import settings.SettingsDao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.BarCodeData;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Column lookups by name assume every column exists. getColumnIndex returns -1 otherwise, and this
 * annotation hides that lint warning.
 */
@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
    private final LookupDao lookupDao;
    private final TellaTecDao plantDao;
    private final SettingsDao settingsDao;

    @Override
    public boolean hasProductAttachments() {
        Cursor cursor = Database.rawQuery(
                "SELECT count(*) FROM TBL_DM_PRODUCT_ATTACHMENT", null);

        boolean has = false;

        try {
            // count(*) always yields exactly one row, so the moveToFirst result is not checked.
            cursor.moveToFirst();
            has = cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }

        return has;
    }

    /**
     * The keyword must equal GENERIC_CODE exactly. For example, O'Neil becomes 'O''Neil'. Results
     * come in recommendation priority order.
     */
    @Override
    @NonNull
    public List<ProductInfo> findProductsByKeyword(@NonNull String keyword, @NonNull Long customerId,
                                                   boolean showDetail, @Nullable Long plantId,
                                                   @Nullable Long storeId,
                                                   @Nullable PolicyInterpretationFilterData policy)
            throws FinderException {
        // quotes inside the code are doubled so the value stays inside the SQL literal
        String query = buildRecommendedProductQuery(null, true, plantId, storeId, customerId,
                policy) + " AND GENERIC_CODE = '" + String.valueOf(keyword).replace("'", "''") + "' "
                + " order by recommendList.PRIORITY";

        try (Cursor cursor = Database.rawQuery(query, null)) {
            return readProducts(cursor, showDetail);
        } catch (FinderException e) {
            // A lookup failure is rethrown with the product entity name attached.
            throw new FinderException(e, "محصول");
        }
    }

    /**
     * Only the first priority row for the product is read. Null is returned both when none exists
     * and when the tracking factor lookup fails.
     */
    @Nullable
    private TrackingFactorPriority findTrackingFactorPriority(Long productId) {
        try {
            Cursor cursor = Database.query(
                    "TBL_DM_TRACKING_FACTOR_PRIORITY",
                    ProductColumns.TRACKING_FACTOR_PRIORITY_COLUMNS,
                    "FK_PRODUCT = " + productId,
                    null
            );

            try {
                if (cursor.moveToNext()) {
                    TrackingFactorPriority priority = new TrackingFactorPriority();
                    priority.setTrackingFactor(findTrackingFactor(
                            cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR"))));
                    priority.setPriorityType(TrackingFactorPriority.PriorityType.getByValue(
                            cursor.getInt(cursor.getColumnIndex("PRIORITY_TYPE"))));
                    priority.setPriorityOrder(TrackingFactorPriority.PriorityOrder.getByValue(
                            cursor.getInt(cursor.getColumnIndex("PRIORITY_ORDER"))));
                    priority.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    priority.setIndex(cursor.getInt(cursor.getColumnIndex("INDEX_ITEM")));
                    // The id must be set before the values are loaded, since they are keyed by it.
                    priority.setValues(findPriorityValues(priority.getId()));
                    return priority;
                }
            } finally {
                cursor.close();
            }
        } catch (FinderException e) {
            return null;
        }

        return null;
    }

    @NonNull
    private List<String> findPriorityValues(long priorityId) {
        List<String> values = new ArrayList<>();
        Cursor cursor = Database.query(
                "TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES",
                new String[]{"TRACKING_FACTOR_PRIORITY_VALUE"},
                "FK_TRACKING_FACTOR_PRIORITY = " + priorityId,
                null
        );

        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(
                        cursor.getColumnIndex("TRACKING_FACTOR_PRIORITY_VALUE")));
            }
        } finally {
            cursor.close();
        }

        return values;
    }

    private String buildFilteredQuery(String[] conditions,
                                      int offset,
                                      boolean isPreSale,
                                      Long plantId,
                                      Long storeId,
                                      String limit,
                                      int priorityType,
                                      String purchasedItems,
                                      boolean excludeContainers) {

        // Null conditions add no extra clause.
        String conditionQuery = conditions != null ? buildAndClause(conditions) : "";

        String query = buildWhereClause(null, null, isPreSale, plantId,
                storeId, null, null, null, null) + conditionQuery;

        // leave container products out when requested
        if (excludeContainers) {
            query += " and IS_CONTAINER = 0 ";
        }
        // priorityType 0 orders by the user's Order settings, 1 by the Invoice settings, and any
        // other value by product code. If the method setting is absent, ordering falls back to
        // product code and the purchased items are excluded here. Otherwise buildOrderClause
        // receives them.
        if (priorityType != 0) {
            if (priorityType != 1) {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query += " order by prd.code";
            } else {
                String invoiceMethod = settingsDao.getValue("InvoicePriorityMethod",
                        SessionManager.getInstance().getCurrentUserId());
                if (invoiceMethod != null) {
                    // Long.decode also accepts hex or octal forms, and a non-numeric setting
                    // throws NumberFormatException. intValue keeps only the low 32 bits.
                    query = buildOrderClause(false, query,
                            Long.decode(invoiceMethod).intValue(),
                            Boolean.parseBoolean(settingsDao.getValue("InvoiceIsAscending",
                                    SessionManager.getInstance().getCurrentUserId())),
                            isPreSale, plantId, storeId, conditionQuery, purchasedItems, excludeContainers);
                } else {
                    if (purchasedItems != null && !purchasedItems.isEmpty()) {
                        query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                    }
                    query += " order by prd.code";
                }
            }
        } else {
            String orderMethod = settingsDao.getValue("OrderPriorityMethod",
                    SessionManager.getInstance().getCurrentUserId());
            if (orderMethod != null) {
                query = buildOrderClause(true, query, Long.decode(orderMethod).intValue(),
                        Boolean.parseBoolean(settingsDao.getValue("OrderIsAscending",
                                SessionManager.getInstance().getCurrentUserId())), isPreSale,
                        plantId, storeId, conditionQuery, purchasedItems, excludeContainers);
            } else {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query += " order by prd.code";
            }
        }

        // OFFSET is appended only together with LIMIT, because SQLite accepts OFFSET only after
        // LIMIT. A zero or negative offset adds nothing.
        if (limit != null) {
            query += " LIMIT " + limit;
            if (offset > 0) {
                // add pagination
                query += " OFFSET " + offset;
            }
        }

        return query;
    }

    /**
     * This follows buildFilteredQuery but passes joinType and the three context ids to the WHERE
     * builder. Containers are never excluded.
     */
    private String buildOrderedQuery(String[] conditions, int offset, String joinType,
                                     boolean isPreSale, Long plantId,
                                     Long storeId, String limit,
                                     int priorityType, String purchasedItems,
                                     Long contextId, Long secondaryContextId,
                                     Long tertiaryContextId) {
        String conditionQuery = conditions != null ? buildAndClause(conditions) : "";

        String query = buildWhereClause(null, joinType, isPreSale, plantId,
                storeId, contextId, secondaryContextId, tertiaryContextId, null) + conditionQuery;

        if (priorityType != 0) {
            if (priorityType != 1) {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query = query + " order by prd.code";
            } else {
                String invoiceMethod = settingsDao.getValue("InvoicePriorityMethod",
                        SessionManager.getInstance().getCurrentUserId());
                if (invoiceMethod != null) {
                    query = buildOrderClause(false, query,
                            Long.decode(invoiceMethod).intValue(),
                            Boolean.parseBoolean(settingsDao.getValue("InvoiceIsAscending",
                                    SessionManager.getInstance().getCurrentUserId())),
                            isPreSale, plantId, storeId, conditionQuery, purchasedItems, false);
                } else {
                    if (purchasedItems != null && !purchasedItems.isEmpty()) {
                        query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                    }
                    query = query + " order by prd.code";
                }
            }
        } else {
            String orderMethod = settingsDao.getValue("OrderPriorityMethod",
                    SessionManager.getInstance().getCurrentUserId());
            if (orderMethod != null) {
                query = buildOrderClause(true, query, Long.decode(orderMethod).intValue(),
                        Boolean.parseBoolean(settingsDao.getValue("OrderIsAscending",
                                SessionManager.getInstance().getCurrentUserId())),
                        isPreSale, plantId, storeId, conditionQuery, purchasedItems, false);
            } else {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query += " order by prd.code";
            }
        }
        if (limit != null) {
            query += " LIMIT " + limit;
            if (offset > 0) {
                query += " OFFSET " + offset;
            }
        }
        return query;
    }

    /**
     * Items are upserted by SRV_PK. An existing row is updated and revived with IS_DELETED = 0,
     * and a new one is inserted. A missing measurement unit aborts with CreateException.
     */
    public void saveNorriLiaItems(Long packId, List<ProductPackItem> items) throws CreateException, UpdateException {
        for (ProductPackItem pp : items) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("SRV_PK", pp.getSrvPk());
            contentValues.put("FK_PRODUCT_PACK", packId);

            try {
                Long msuId = findMeasurementUnitIdBySrvPk(pp.getMeasurementUnit().getSrvPk());
                contentValues.put("FK_MEASUREMENT_UNIT", msuId);
            } catch (FinderException e) {
                throw new CreateException(e, "واحد سنجش", pp);
            }

            contentValues.put("QUANTITY", pp.getQuantity());

            if (pp.getProduct() != null) {
                try {
                    Long productId = findProductIdBySrvPk(pp.getProduct().getSrvPk());
                    contentValues.put("FK_PRODUCT", productId);
                } catch (FinderException e) {
                    // A missing product does not stop the item. The whole pack is marked deleted
                    // and the item is still saved without FK_PRODUCT.
                    markNorriLiaDeleted(packId);
                }
            }

            // An existing group has its item links refreshed. An unknown group is created together
            // with its items.
            if (pp.getProductGroup() != null) {
                Long productGroupId = findProductGroupId(pp.getProductGroup().getSrvPk());
                if (productGroupId != null) {
                    saveProductGroupItems(productGroupId, pp.getProductGroup().getItems(), packId);
                } else {
                    productGroupId = createProductGroup(pp.getProductGroup(), packId);
                }
                contentValues.put("FK_PRODUCT_GROUP", productGroupId);
            }

            // The collection is matched on all five value and factor pairs. When no match is
            // found, a new collection is created.
            if (pp.getTrackingFactorCollection() != null) {
                Long trackingFactorCollectionId;
                try {
                    trackingFactorCollectionId = findTrackingFactorCollection(
                            pp.getTrackingFactorCollection().getFirstValue(),
                            pp.getTrackingFactorCollection().getFirstFactorId(),
                            pp.getTrackingFactorCollection().getSecondValue(),
                            pp.getTrackingFactorCollection().getSecondFactorId(),
                            pp.getTrackingFactorCollection().getThirdValue(),
                            pp.getTrackingFactorCollection().getThirdFactorId(),
                            pp.getTrackingFactorCollection().getFourthValue(),
                            pp.getTrackingFactorCollection().getFourthFactorId(),
                            pp.getTrackingFactorCollection().getFifthValue(),
                            pp.getTrackingFactorCollection().getFifthFactorId()).getId();
                } catch (FinderException e) {
                    trackingFactorCollectionId = createTrackingFactorCollection(pp.getTrackingFactorCollection());
                }

                contentValues.put("FK_TRACKING_FACTOR_COLLECTION", trackingFactorCollectionId);
            }

            ProductPackItem savedItem = findNorriLiaItemBySrvPk(pp.getSrvPk());
            if (savedItem != null) {
                contentValues.put("IS_DELETED", 0);
                try {
                    Database.update("TBL_DM_PRDT_ITEM_PRODUCT_PACK",
                            contentValues,
                            "_id = " + savedItem.getId(), null);
                } catch (DataBaseException e) {
                    throw new UpdateException(e, "آیتم بسته محصولات", pp);
                }
            } else {
                try {
                    Database.insert("TBL_DM_PRDT_ITEM_PRODUCT_PACK", null, contentValues);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "آیتم بسته محصولات", pp);
                }
            }
        }
    }

    private String buildMainFeeSelection(List<ProductTag> tags, String orderBy,
                                         boolean isPreSale, Long plantId,
                                         Long storeId, boolean isAscending,
                                         String purchasedItems,
                                         @Nullable PolicyInterpretationFilterData policy,
                                         @Nullable FilterConfig filter) {

        // The main fee is the price of type code "1" on the product's main unit.
        LookupItem priceType = lookupDao.findByCodes("PRICE_TYPE", "1");
        String tagQuery = "";

        if (tags != null && !tags.isEmpty()) {
            tagQuery = buildTagJoin(tags);
        }

        return buildPriceQuery(orderBy, isPreSale, plantId,
                storeId, isAscending, purchasedItems, tagQuery, priceType, policy, filter)
                + ") AS mainfeeSelection";
    }

    @NotNull
    private String buildPriceQuery(String orderBy, boolean isPreSale,
                                   Long plantId, Long storeId,
                                   boolean isAsc,
                                   String purchasedItems,
                                   String tagQuery, LookupItem priceType,
                                   @Nullable PolicyInterpretationFilterData policy,
                                   @Nullable FilterConfig filter) {

        // A blank filter condition adds nothing.
        String filterClause = "";
        if (filter != null) {
            String filterSql = ProductQueries.buildFilterCondition(filter, plantId, storeId);
            if (!filterSql.isBlank()) {
                filterClause = " and " + filterSql;
            }
        }

        String where = ProductQueries.pricedProductQuery(policy) +
                tagQuery +
                " left join TBL_DM_PRDT_MEUN_INF on prd._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                "AND TBL_DM_PRDT_MEUN_INF.IS_MAIN = 1 " +
                "left join TBL_DM_PRODUCT_PRICE on prd._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_PRODUCT_PRICE.FK_PRODUCT_UNIT and TBL_DM_PRODUCT_PRICE.FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " left join TBL_DM_MEDICAL_SPECIFICATION on prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT " +
                "left join TBL_DM_SUPPLIER on TBL_DM_SUPPLIER._id = TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER " +
                "LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = " + SessionManager.getInstance().getCurrentUserId() +
                " where FK_SLOF = " + SessionManager.getInstance().getCurrentSalesOfficeId() +
                " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and " + notSuspendedClause() + filterClause;
        // purchasedItems is spliced in as a comma-separated id list. Null skips the exclusion.
        if (purchasedItems != null) {
            where += " and prd._id not in ( " + purchasedItems + " ) ";
        }

        // This text replaces "place_holder_where_clause" inside the SQL from ProductQueries. It
        // therefore lands inside that query's inventory subquery, not at the end of the WHERE.
        String inventoryFilter = " prdInv.IS_DELETED = 0 ";
        if (plantId != null) {
            inventoryFilter = " prdInv.IS_DELETED = 0  and prdInv.FK_PLANT = " + plantId;
        }
        if (storeId != null) {
            inventoryFilter = inventoryFilter + " and prdInv.FK_STORE = " + storeId;
        }

        //Here we add inventory check when sale is being performed
        //In order we don't need to check it
        if (!isPreSale) {
            where += " and sum is not null and sum > 0 ";
        }
        where = where.replace("place_holder_where_clause", inventoryFilter);
        where += orderBy;
        // Grouping by product and fee leaves one row per price. "MAINFEE IS NULL" sorts as 0 or 1,
        // so products without a main price always come last in either direction. Only the cast
        // value follows isAsc.
        String s = where + " GROUP BY prd._id, TBL_DM_PRODUCT_PRICE.FEE ORDER BY MAINFEE IS NULL, CAST(MAINFEE AS NUMERIC(0,10)) " + (isAsc ? "ASC" : "DESC");

        return s;
    }

    private String buildProfitMarginQuery(List<ProductTag> tags, String orderBy,
                                          boolean isPreSale, Long plantId,
                                          Long storeId, boolean isAscending,
                                          String purchasedItems,
                                          @Nullable PolicyInterpretationFilterData policy,
                                          @Nullable FilterConfig filter) {
        // Both price queries are built with the same filters and ordering. They differ only in the
        // price type joined, code "1" for sale and "2" for consumer.
        LookupItem saleType = lookupDao.findByCodes("PRICE_TYPE", "1");
        LookupItem consumerType = lookupDao.findByCodes("PRICE_TYPE", "2");

        String tagQuery = "";

        if (tags != null && !tags.isEmpty()) {
            tagQuery = buildTagJoin(tags);
        }

        String query = "(" + buildPriceQuery(orderBy, isPreSale, plantId, storeId,
                isAscending, purchasedItems, tagQuery, saleType, policy, filter) + ") as sale";

        String consumerQuery = "(" + buildPriceQuery(orderBy, isPreSale, plantId, storeId,
                isAscending, purchasedItems, tagQuery, consumerType, policy, filter) + ")";

        // Margin is the share of the consumer price above the sale price. For example, consumer
        // 120 and sale 90 give (120 - 90) / 120 = 0.25. The two sides are paired by product _id.
        query = "select sale.*, ((consume.MAINFEE - sale.MAINFEE)/consume.MAINFEE) as profit_margin from " + query;
        query += " join " + consumerQuery;
        // The trailing ") AS mainfeeSelection" closes a parenthesis that the caller must already
        // have opened. The same applies to buildMainFeeSelection.
        return query + " as consume on sale._id = consume._id ) AS mainfeeSelection";
    }

    private String unitSuspendedClause(boolean isNot) {
        return "UNIT_SUSPENDED" + (isNot ? "= 1" : "= 0");
    }

    /**
     * Items whose product cannot be found are skipped. If none is saved, including for an empty
     * list, the pack is marked deleted.
     */
    private void saveProductGroupItems(long groupId,
                                       List<ProductGroupItem> items,
                                       Long packId)
            throws CreateException, UpdateException {

        boolean hasItem = false;
        for (ProductGroupItem item : items) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("FK_PRODUCT_GROUP", groupId);

            try {
                Long itemId = findProductIdBySrvPk(item.getProductSrvPk());
                contentValues.put("FK_PRODUCT", itemId);
            } catch (FinderException e) {
                continue;
            }

            // A link row is keyed by group and product. An existing one is revived instead of
            // duplicated.
            Long productGroupFk = findProductGroupLinkId(
                    groupId, contentValues.getAsLong("FK_PRODUCT"));

            if (productGroupFk != null) {

                contentValues.put("IS_DELETED", 0);
                try {
                    Database.update("TBL_DM_PRDT_PRODUCT_GROUP",
                            contentValues,
                            "_id = " + productGroupFk,
                            null);

                } catch (DataBaseException e) {
                    throw new UpdateException(e, "آیتم گروه محصول",
                            new String[]{"FK_PRODUCT_GROUP",
                                    "FK_PRODUCT"},
                            new String[]{String.valueOf(groupId),
                                    String.valueOf(contentValues.getAsLong("FK_PRODUCT"))});
                }
            } else {
                try {
                    Database.insert("TBL_DM_PRDT_PRODUCT_GROUP", null, contentValues);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "آیتم گروه محصول",
                            new String[]{"FK_PRODUCT_GROUP",
                                    "FK_PRODUCT"},
                            new String[]{String.valueOf(groupId),
                                    String.valueOf(item.getProductSrvPk())});
                }
            }
            // This is reached only after a successful insert or update.
            hasItem = true;
        }

        if (!hasItem) markNorriLiaDeleted(packId);
    }

    /**
     * Barcodes are synchronised by their text. Matching ones are updated, new ones created, and
     * saved ones absent from the list removed. All three lists are computed before any write.
     */
    private void saveBarcodes(long productId, List<BarCodeData> barcodes)
            throws CreateException, RemoveException, UpdateException {
        List<BarCodeData> savedBarcodes = findBarcodes(productId);
        // With nothing on either side there is nothing to change.
        if (barcodes.isEmpty() && savedBarcodes.isEmpty()) {
            return;
        }
        // With nothing saved yet, every incoming barcode is inserted directly.
        if (savedBarcodes.isEmpty()) {
            for (BarCodeData data : barcodes) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("FK_PRDT", productId);
                contentValues.put("BARCODE", data.getBarcode());
                contentValues.put("UNIT_ID", data.getUnitId());
                try {
                    Database.insert("TBL_DM_PRODUCT_BARCODE", null, contentValues);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "بارکد محصولات", data);
                }
            }
        } else {
            List<BarCodeData> addedBarcodes = new ArrayList<>();
            List<BarCodeData> keptBarcodes = new ArrayList<>();
            List<String> removedBarcodes = new ArrayList<>();
            newLoop:
            for (BarCodeData data : barcodes) {
                for (BarCodeData saved : savedBarcodes) {
                    if (data.getBarcode().equals(saved.getBarcode())) {
                        keptBarcodes.add(data);
                        continue newLoop;
                    }
                }
                addedBarcodes.add(data);
            }
            savedLoop:
            for (BarCodeData saved : savedBarcodes) {
                for (BarCodeData data : barcodes) {
                    if (saved.getBarcode().equals(data.getBarcode())) {
                        continue savedLoop;
                    }
                }
                removedBarcodes.add(saved.getBarcode());
            }
            for (BarCodeData data : keptBarcodes) {
                updateBarcode(productId, data);
            }
            for (BarCodeData data : addedBarcodes) {
                createBarcode(productId, data);
            }
            for (String barcode : removedBarcodes) {
                // Removal is by barcode text alone, without the product id.
                removeBarcode(barcode);
            }
        }
    }

    private String buildWhereClause(@Nullable List<ProductTag> tags, @Nullable String joinType,
                                    boolean isPreSale, @Nullable Long plantId,
                                    @Nullable Long storeId, @Nullable Long contextIdOne,
                                    @Nullable Long contextIdTwo, @Nullable Long contextIdThree,
                                    @Nullable PolicyInterpretationFilterData policy) {
        // The quota query is used only for a sale, never for a pre-sale, and only when joinType is
        // "Quota" or "QuotaInventory" in any case. Every other call falls through to the
        // plant/store query.
        if (!isPreSale &&
                joinType != null &&
                (joinType.equalsIgnoreCase("Quota") ||
                        joinType.equalsIgnoreCase("QuotaInventory"))) {

            String tagLinkQuery = "";
            if (tags != null && !tags.isEmpty()) {
                tagLinkQuery = buildTagJoin(tags);
            }

            String subQuery = ProductQueries.quotaProductQuery(policy) + tagLinkQuery
                    + " where FK_SLOF = " + SessionManager.getInstance().getCurrentSalesOfficeId() +
                    " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and " +
                    notSuspendedClause() + buildPlantStoreFilter(plantId, storeId);

            String criteria = " ";
            if (plantId != null) {
                criteria = "  AND FK_PLANT = " + plantId;
            }

            if (storeId != null) {
                criteria += " AND FK_STORE = " + storeId;
            }

            // The quota type picks which context id must match. Type 1 matches contextIdThree,
            // type 3 matches contextIdOne, and type 2 matches either a null reference or
            // contextIdTwo. A null type always matches. The "AND ((" opened here is closed by one
            // of the two branches below, so both must keep their closing ")".
            criteria += " AND (( TYPE = 1 AND TYPE_REFERENCE = " + contextIdThree + " ) " +
                    "OR (TYPE = 3  AND TYPE_REFERENCE = " + contextIdOne + " ) " +
                    "OR (TYPE IS NULL) OR (TYPE IS NULL ) " +
                    "OR ( TYPE = 2 AND TYPE_REFERENCE IS NULL )";

            if (contextIdTwo != null) {
                criteria += " OR ( TYPE = 2 AND TYPE_REFERENCE = " + contextIdTwo + " ))";
            } else {
                criteria += ")";
            }
            // The "_2" placeholder must be replaced before the shorter "place_holder_where_clause"
            // below. That name is a prefix of this one, so the other order would rewrite its first
            // part and leave a stray "_2" in the SQL.
            subQuery = subQuery.replace("place_holder_where_clause_2", criteria);

            String filter = " prdInv.IS_DELETED = 0 ";
            if (plantId != null) {
                filter = " prdInv.IS_DELETED = 0  and prdInv.FK_PLANT = " + plantId;
            }

            if (storeId != null) {
                // Unlike the priced query, the store filter here also accepts inventory rows with
                // no store.
                filter += " and (prdInv.FK_STORE = " + storeId + " OR prdInv.FK_STORE IS NULL)";
            }
            subQuery = subQuery.replace("place_holder_where_clause", filter);
            // In the quota branch positive stock is required unconditionally. The isPreSale check
            // is already implied by entering this branch.
            subQuery += " and (sum is not null and sum > 0) ";
            return subQuery;
        } else {
            String tagLinkQuery = "";
            if (tags != null && !tags.isEmpty()) {
                tagLinkQuery = buildTagJoin(tags);
            }
            String subQuery = ProductQueries.plantStoreProductQuery(policy) + tagLinkQuery
                    + " where FK_SLOF = " + SessionManager.getInstance().getCurrentSalesOfficeId() +
                    " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and " +
                    notSuspendedClause() + buildPlantStoreFilter(plantId, storeId);
            String inventoryFilter = buildInventoryFilter(plantId, storeId);

            if (!isPreSale) {
                subQuery += " and sum is not null and sum > 0 ";
            }
            subQuery = subQuery.replace("place_holder_where_clause", inventoryFilter);
            return subQuery;
        }
    }

    /**
     * This consumes and closes the given cursor, so callers must not use it afterwards.
     */
    private List<TrackingFactor> readTrackingFactors(Cursor cursor) {
        List<TrackingFactor> values = new ArrayList<>();
        try {

            while (cursor.moveToNext()) {
                TrackingFactor item = new TrackingFactor();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                item.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                values.add(item);
            }
        } finally {
            cursor.close();
        }
        return values;
    }

}
