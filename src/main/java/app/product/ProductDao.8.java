package app.product;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.DaoBase;
import app.data.ProductRepository;
import app.data.ProductTableColumns;
import app.dao5.ItemDao;
import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Document4;
import app.model2.DocumentRecord;
import app.model2.FormSection;
import app.model2.LinkedPair;
import app.model2.MeasurementRecord;
import app.model2.OrderItem2;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.model4.PolicyInterpretationFilterData;
import app.provider.TellaTecDao;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import j$.util.Objects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import products.filter.FilterConfig;

// Reads and writes products with their barcodes, units, packs, prices, quotas and plant/store links.
@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
    private final TellaTecDao storeDao;
    private final ItemDao plantDao;

    @Override
    @NonNull
    public List<DocumentRecord> loadProductBarcodes(Long productId) {
        // The product id is concatenated directly, so a null id produces "FK_PRODUCT = null",
        // which matches no rows.
        String where = " WHERE FK_PRODUCT = " + productId;
        try (Cursor cursor = Database.rawQuery(ProductTableColumns.TRACKING_COLLECTION_FULL_QUERY + where, null)) {
            return readItems(cursor);
        }
    }

    public void removeProductAttachment(Long productAttachmentSrvPk) throws RemoveException {
        String where = "SRV_PK = " + productAttachmentSrvPk;
        try {
            Database.delete("TBL_DM_PRODUCT_ATTACHMENT", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0645\u062d\u0635\u0648\u0644",
                    new String[]{"SRV_PK"},
                    new Object[]{productAttachmentSrvPk});
        }
    }

    public List<OrderItem2> findNorriLiaItems(long measurementUnitId) {
        // Only pack items not marked deleted are returned.
        String where = "FK_PRODUCT_PACK = " + measurementUnitId +
                " AND IS_DELETED = 0";
        try (Cursor cursor = Database.query("TBL_DM_PRDT_ITEM_PRODUCT_PACK",
                ProductTableColumns.PRODUCT_PACK_COLUMNS, where, null)) {
            return readProductPacks(cursor);
        }
    }

    public void updateProductList(long id, long productListId, long productId, TimeSlot attribute) throws UpdateException {
        String where1;
        ContentValues contentValuesU = new ContentValues();
        // The row must match its id, product and product list together. A mismatch updates
        // nothing, and no exception is thrown for that.
        where1 = "_id = " + id +
                " AND FK_PRODUCT = " + productId +
                " AND FK_PRODUCT_LIST = " + productListId;
        // The column name is spelled DEFUALT_QUANTITY in the table and must stay that way.
        contentValuesU.put("DEFUALT_QUANTITY",
                Double.valueOf(attribute.getRatio()));
        // The end-time id takes priority. It is resolved through findTrackingFactorById and must
        // be greater than zero. The start-time id is used directly only when the end-time id is
        // absent or not positive. If neither applies, FK_MEASUREMENT_UNIT is left untouched.
        if (attribute.getEndTime() != null &&
                attribute.getEndTime().compareTo(0L) > 0) {
            try {
                contentValuesU.put("FK_MEASUREMENT_UNIT",
                        findTrackingFactorById(attribute.getEndTime()).getId());
            } catch (FinderException e) {
                // A failed lookup is only printed, and the update still goes ahead with the
                // quantity alone.
                e.printStackTrace();
            }
        } else if (attribute.getStartTime() != null &&
                attribute.getStartTime().compareTo(0L) > 0) {
            contentValuesU.put("FK_MEASUREMENT_UNIT",
                    attribute.getStartTime());
        }
        try {
            Database.update("TBL_DM_PRDT_PRODUCT_LIST",
                    contentValuesU, where1, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "\u0645\u062d\u0635\u0648\u0644 \u0644\u06cc\u0633\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a",
                    attribute);
        }
    }

    @Override
    public DocumentRecord findProductStock(String firstValue, Long firstFactorId, String secondValue, Long secondFactorId,
                                           String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId,
                                           String fifthValue, Long fifthFactorId) throws FinderException {
        // A null factor id or value becomes an "is null" test, not a bound parameter. Only
        // non-null values add a "?" placeholder, so the number of placeholders is always the count
        // of non-null values.
        String where = "FIRST_PART_TRACKING_FACTOR" +
                (firstFactorId != null ? " = " + firstFactorId : " is null") + " AND " +
                "FIRST_TRACKING_FACTOR_VALUE" +
                (firstValue != null ? " = ?" : " is null") + " AND " +
                "SECOND_PART_TRACKING_FACTOR" +
                (secondFactorId != null ? " = " + secondFactorId : " is null") + " AND " +
                "SECOND_TRACKING_FACTOR_VALUE" +
                (secondValue != null ? " = ?" : " is null") + " AND " +
                "THIRD_PART_TRACKING_FACTOR" +
                (thirdFactorId != null ? " = " + thirdFactorId : " is null") + " AND " +
                "THIRD_TRACKING_FACTOR_VALUE" +
                (thirdValue != null ? " = ?" : " is null") + " AND " +
                "FOURTH_PART_TRACKING_FACTOR" +
                (fourthFactorId != null ? " = " + fourthFactorId : " is null") + " AND " +
                "FOURTH_TRACKING_FACTOR_VALUE" +
                (fourthValue != null ? " = ?" : " is null") + " AND " +
                "FIFTH_PART_TRACKING_FACTOR" +
                (fifthFactorId != null ? " = " + fifthFactorId : " is null") + " AND " +
                "FIFTH_TRACKING_FACTOR_VALUE" +
                (fifthValue != null ? " = ?" : " is null");
        // Bound in the same order as the placeholders above
        List<String> args = new ArrayList<>();
        // Adds the values in the same first-to-fifth order and skips nulls the same way as the
        // placeholders, keeping binding positions aligned.
        for (String value : new String[]{firstValue, secondValue, thirdValue, fourthValue, fifthValue}) {
            if (value != null) {
                args.add(value);
            }
        }
        try (Cursor cursor = Database.rawQuery(ProductTableColumns.TRACKING_COLLECTION_JOIN_QUERY + " WHERE " + where,
                args.toArray(new String[0]))) {
            List<DocumentRecord> productsStock = readItems(cursor);
            // No match is reported as a FinderException. When several rows match, only the first
            // row is returned.
            if (productsStock.isEmpty()) {
                throw new FinderException(null, null);
            }
            return productsStock.get(0);
        }
    }

    @Override
    public void saveProductStocks(List<Product2> products) throws CreateException {
        // Store types and plants are loaded once, and each product location is matched against
        // these lists, not queried per row.
        List<FormSection> storeType = storeDao.findAll();
        List<Document4> locations = plantDao.findAllSorted();
        List<String> command = new ArrayList<>();
        String insertCommand = "INSERT INTO TBL_DM_PRODUCT_PLANT_STORE_INF ( FK_PRODUCT , FK_PLANT , FK_STORE ) values (  %s , %s , %s )";
        for (Product2 product : products) {
            for (Document4 location : product.getTags()) {
                Long locationId = findSameMeasurementUnitId(location, locations);
                // One unmatched plant aborts the whole save before any insert runs, because
                // commands are only collected in this loop.
                if (locationId == null) {
                    throw new CreateException(null,
                            "\u0645\u062d\u0635\u0648\u0644\u060c \u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0627\u0646\u0628\u0627\u0631",
                            null);
                }
                // A location with no child stores still produces one row, with FK_STORE set to
                // NULL.
                if (location.getChildren() != null && !location.getChildren().isEmpty()) {
                    for (FormSection structureCode : location.getChildren()) {
                        Long storeTypeId = findSameCategoryId(structureCode, storeType);
                        String q = String.format(insertCommand,
                                product.getId(), locationId, storeTypeId);
                        command.add(q);
                    }
                } else {
                    String q = String.format(insertCommand,
                            product.getId(), locationId, "NULL");
                    command.add(q);
                }
            }
        }
        try {
            // All inserts run together only after every product and location has been resolved.
            Database.executeAll(command);
        } catch (DataBaseException e) {
            throw new CreateException(e,
                    "\u0645\u062d\u0635\u0648\u0644\u060c \u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0627\u0646\u0628\u0627\u0631",
                    null);
        }
    }

    public void removeBarcode(String barcode) throws RemoveException {
        String where = "BARCODE = ?";
        try {
            Database.delete("TBL_DM_PRODUCT_BARCODE", where, new String[]{barcode});
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0628\u0627\u0631\u06a9\u062f \u0645\u062d\u0635\u0648\u0644\u0627\u062a",
                    new String[]{"BARCODE"},
                    new Object[]{barcode});
        }
    }

    @Override
    public List<Product2> loadStocksSorted(boolean limit, String[] ids2, int filter, List<Product2> additionalProduct, String genericQuantity, boolean onlyMissing, Long sortBy, Long min, Long appointmentItems, Long dailyScheduleDeliveryDate, Long profileId, String organizationId, int maxResults) {
        String idList = null;
        // The id list stays null when no additional products are given, so the query builder gets
        // no extra id filter.
        if (additionalProduct != null && !additionalProduct.isEmpty()) {
            List<Object> idObjects = new ArrayList<>();
            for (Product2 entity : additionalProduct) {
                idObjects.add(entity.getId());
            }
            idList = TextUtils.join(",", idObjects);
        }
        String query = buildOrderedQuery(ids2, filter, genericQuantity, onlyMissing, sortBy, min,
                organizationId, maxResults, idList, appointmentItems, dailyScheduleDeliveryDate, profileId);
        try (Cursor cursor = Database.rawQuery(query, null)) {
            return readProducts(cursor, limit, false);
        }
    }

    @Override
    public ProductUnit findNorriLia(Long packId, boolean p2) throws FinderException {
        String where = "_id = " + packId;
        // The cursor is closed in finally, so it is released on return and on both throw paths.
        Cursor itemListCursor = null;
        try {
            itemListCursor = Database.query("TBL_DM_PRDT_MEUN_INF", ProductTableColumns.PRODUCT_UNIT_COLUMNS, where, null);
            ProductUnit norriLia = null;
            Long productId = null;
            Long measurementUnitId = null;
            // Only the first row is read. Its product and unit ids are kept for the lookups below.
            if (itemListCursor.moveToNext()) {
                norriLia = new ProductUnit();
                productId = itemListCursor.getLong(itemListCursor.getColumnIndex("FK_PRDT"));
                measurementUnitId = itemListCursor.getLong(itemListCursor.getColumnIndex("FK_MEASUREMENT"));
                norriLia.setMain(itemListCursor.getInt(itemListCursor.getColumnIndex("IS_MAIN")) == 1);
                norriLia.setDistinationRatio(itemListCursor.getDouble(itemListCursor.getColumnIndex("DISTINATION_RATIO")));
                norriLia.setSourceRatio(itemListCursor.getDouble(itemListCursor.getColumnIndex("SOURCE_RATIO")));
                norriLia.setId(packId);
                norriLia.setSuspended(itemListCursor.getInt(itemListCursor.getColumnIndex("UNIT_SUSPENDED")) == 1);
                // Weight and volume are set only when the column is not null, so the model keeps
                // its default otherwise.
                if (!itemListCursor.isNull(itemListCursor.getColumnIndex("WEIGHT"))) {
                    norriLia.setWeight(itemListCursor.getDouble(itemListCursor.getColumnIndex("WEIGHT")));
                }
                if (!itemListCursor.isNull(itemListCursor.getColumnIndex("VOLUME"))) {
                    norriLia.setVolume(itemListCursor.getDouble(itemListCursor.getColumnIndex("VOLUME")));
                }
            }
            if (norriLia != null) {
                // A failure to load the product or its measurement unit is reported as the same
                // not-found error as a missing pack, keyed by packId.
                try {
                    norriLia.setProduct(loadStockLight(productId, p2));
                    MeasurementRecord measurementUnit = loadProductList(measurementUnitId);
                    norriLia.setMeasurement(measurementUnit);
                    norriLia.setName(measurementUnit.getName());
                } catch (FinderException e) {
                    throw new FinderException(null,
                            "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634 \u0648 \u0645\u062d\u0635\u0648\u0644",
                            new String[]{"_id"},
                            new Object[]{packId});
                }
                return norriLia;
            }
            // Reached only when no pack row exists for packId.
            throw new FinderException(null,
                    "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634 \u0648 \u0645\u062d\u0635\u0648\u0644",
                    new String[]{"_id"},
                    new Object[]{packId});
        } finally {
            if (itemListCursor != null) {
                itemListCursor.close();
            }
        }
    }

    @Override
    @NonNull
    public List<ProductUnit> loadProductPacks(Long productId, boolean withInactive, boolean ignoreSuspension, boolean ignoreActive) {
        String baseQuery = String.format(" select unit.NAME, unit.SRV_PK,IS_MAIN,DISTINATION_RATIO,SOURCE_RATIO,WEIGHT,VOLUME, " +
                "prdUnit._id, prdUnit.UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit " +
                " join TBL_DM_MEASUREMENT_UNIT unit " +
                " on (unit._id = prdUnit.FK_MEASUREMENT) " +
                " join TBL_DM_PRODUCT prd " +
                " on (prd._id = prdUnit.FK_PRDT) " +
                " where prd._id = %s and unit.IS_DELETED = 0", productId);
        // Deleted pack rows are excluded unless withInactive is set. Deleted units are always
        // excluded.
        if (!withInactive) {
            baseQuery += " and prdUnit.IS_DELETED = 0 ";
        }
        // The active-unit check and the suspension check can each be skipped independently.
        if (!ignoreActive) {
            baseQuery += " and unit.IS_ACTIVE = 1";
        }
        if (!ignoreSuspension) {
            baseQuery += " and " + unitSuspendedClause(false);
        }
        try (Cursor cursor = Database.rawQuery(baseQuery, null)) {
            return readProductUnits(cursor);
        }
    }

    public Long saveBarcode(@NonNull DocumentRecord item) throws CreateException, UpdateException {
        DocumentRecord trackingFactor;
        try {
            // This is an upsert. If no existing record is found, a new attachment is saved and its
            // id returned. If one is found, it is updated only when the product, unit or barcode
            // differ, and the existing id is always returned.
            trackingFactor = findByItem(item);
        } catch (FinderException e) {
            return saveAttachment(item);
        }
        if (!Objects.equals(trackingFactor.getProductId(), item.getProductId()) ||
                !Objects.equals(trackingFactor.getMeasurementUnitId(), item.getMeasurementUnitId()) ||
                !Objects.equals(trackingFactor.getBarcode(), item.getBarcode())) {
            updateTrackingFactors(trackingFactor.getId(), item);
        }
        return trackingFactor.getId();
    }

    @Override
    public void clearProductStocks() throws RemoveException {
        try {
            // Clears every plant/store link for all products, not just those about to be saved.
            String query = "DELETE FROM TBL_DM_PRODUCT_PLANT_STORE_INF";
            Database.execute(query);
        } catch (DataBaseException e) {
            throw new RemoveException(e,
                    "\u0645\u062d\u0635\u0648\u0644\u060c \u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0627\u0646\u0628\u0627\u0631",
                    null);
        }
    }

    @Override
    public List<SuggestionItem> loadAttachmentsByProduct(long productId, boolean withDefaultInactive) {
        return readProductLists(productId, withDefaultInactive);
    }

    @Override
    public List<PricingRecord> loadPriceTypes(Long productSrvPk) {
        String query = String.format(" select prdPrice._id,prdPrice.FEE,prdPrice.FK_CURRENCY,prdPrice.FK_LKP_PRICE_TYPE,prdPrice.FK_PRODUCT,prdPrice.FK_PRODUCT_UNIT,prdPrice.DESCRIPTION,prdPrice.CHANGE_DATE,prdPrice.CREATE_DATE," +
                "currency.TITLE from TBL_DM_PRODUCT prd " +
                " join TBL_DM_PRODUCT_PRICE prdPrice on (prd._id = prdPrice.FK_PRODUCT) " +
                "left join TBL_DM_CURRENCY currency on (currency._id = prdPrice.FK_CURRENCY)" +
                " where prd.SRV_PK = %s and prd.IS_DELETED = 0 ", productSrvPk);
        try (Cursor cursor = Database.rawQuery(query, null)) {
            List<PricingRecord> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                PricingRecord factor = new PricingRecord();
                factor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // The fee is stored as its double's string form, so 1500 becomes "1500.0".
                factor.setFactor(String.valueOf(cursor.getDouble(cursor.getColumnIndex("FEE"))));
                factor.setUnitId(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY")));
                factor.setItemId(cursor.getLong(cursor.getColumnIndex("FK_LKP_PRICE_TYPE")));
                factor.setStockId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")));
                factor.setBatchId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_UNIT")));
                factor.setLabel(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                factor.setComment(cursor.getString(cursor.getColumnIndex("TITLE")));
                // The dates are read as epoch milliseconds. A null column reads as 0 and becomes
                // the epoch instant.
                long aLong = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                factor.setStartDate(new Date(aLong));
                long aLongC = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
                factor.setEndDate(new Date(aLongC));
                result.add(factor);
            }
            return result;
        }
    }

    @Override
    public void updateProductPrices(List<Attachment2> commands) throws UpdateException {
        for (Attachment2 command : commands) {
            // Updates run one by one. The first failure stops the loop, and earlier updates are
            // not undone.
            updateAttachment(command);
        }
    }

    @Override
    public List<CartItem> findProductsByPriceList(String[] otherQueries, List<Attribute> sortFields, Long currencyId, int location, String recordFee, boolean sortAscending, boolean factor, Long visitorId, Long orderTypeId, @Nullable PolicyInterpretationFilterData policyFeature, @Nullable FilterConfig initData) throws FinderException {
        StringBuilder query = new StringBuilder(buildInventoryQuery(sortFields, factor, visitorId, orderTypeId, currencyId, policyFeature));
        // Container products are always excluded from this listing.
        query.append(" and IS_CONTAINER = 0 ");
        // Blank search terms are dropped. Every remaining term must match, since the terms are
        // joined with AND.
        String[] cleanedQueries = trimNonEmpty(otherQueries);
        int queryCount = cleanedQueries.length;
        if (queryCount > 0) {
            query.append(" and (");
            for (int i = 0; i < queryCount; i++) {
                query.append(buildSearchClause(cleanedQueries[i]));
                if (i < queryCount - 1) {
                    query.append(" and ");
                }
            }
            query.append(")");
        }
        if (initData != null) {
            String filterCondition = ProductQueries.buildFilterCondition(initData, visitorId, orderTypeId);
            // Appended only when the built condition has visible text.
            if (!filterCondition.isBlank()) {
                query.append(" AND ").append(filterCondition);
            }
        }

        query.append(" order by prd.code ");
        // Paging applies only when a limit is given. The offset is added only together with the
        // limit and only when it is positive.
        if (recordFee != null) {
            query.append(" LIMIT ").append(recordFee);
            if (location > 0) {
                query.append(" OFFSET ").append(location);
            }
        }
        try (Cursor cursor = Database.rawQuery(query.toString(), null)) {
            return readProductsWithUnits(cursor, sortAscending);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    @Override
    public void saveProductPrices(List<LinkedPair> linkedTypes) throws CreateException {
        List<Long> productIds = new ArrayList<>();
        List<Long> measurementUnitIds = new ArrayList<>();
        for (LinkedPair linkedType : linkedTypes) {
            productIds.add(linkedType.getFirst().getAmount());
            measurementUnitIds.add(linkedType.getSecond().getSecondaryId());
        }
        // Server keys are resolved to local ids in two bulk lookups, not one lookup per pair.
        LongSparseArray<Long> productIdMap = mapProductNamesFromIds(productIds);
        LongSparseArray<Long> measurementUnitIdMap = getUnitIdsBySrvPk(measurementUnitIds);

        for (LinkedPair linkedType : linkedTypes) {
            Long productId = productIdMap.get(linkedType.getFirst().getAmount(), null);
            Long measurementUnitId = measurementUnitIdMap.get(linkedType.getSecond().getSecondaryId(), null);
            // Pairs whose product or unit cannot be resolved are skipped without an error.
            if (productId != null && measurementUnitId != null) {
                ContentValues values = new ContentValues();
                values.put("FK_PRODUCT", productId);
                values.put("FK_PRODUCT_UNIT", measurementUnitId);
                try {
                    // Quota items are attached to the id of the quota row just inserted. A failure
                    // stops the remaining pairs, and quotas already inserted stay in place.
                    long quotaId = Database.insert("TBL_DM_PRODUCT_QUOTAS", null, values);
                    saveQuotaItems(quotaId, linkedType.getItems());
                } catch (DataBaseException e) {
                    throw new CreateException(e, "TBL_DM_PRODUCT_QUOTAS", linkedType);
                }
            }
        }
    }

    @Override
    public Map<Long, String> mapProductNames(List<Long> productSrvPks, Long servicePersonCode, Long plantId, Long storeId) {
        // Turns the list's toString form into a bare id list, so [1, 2, 3] becomes "1,2,3". The
        // servicePersonCode is appended right after FK_PRD_SLOF=, so it must be set.
        String viewFilter = " prd.SRV_PK in (" + new StringBuilder(productSrvPks.toString().replace("[", "").replace("]", "").replace(", ", ",")) + ") and prdInv.IS_DELETED = 0 and prdInv.FK_PRD_SLOF=";
        viewFilter = viewFilter + servicePersonCode;
        // A given plant or store matches rows for that plant or store, and also rows where the
        // column is null. When a filter is null, that dimension is not restricted at all.
        if (plantId != null && storeId != null) {
            viewFilter += " and (prdInv.FK_PLANT = " + plantId + " or prdInv.FK_PLANT is null) and (prdInv.FK_STORE = " + storeId + " or prdInv.FK_STORE is null)";
        } else if (plantId == null && storeId != null) {
            viewFilter += " and (prdInv.FK_STORE = " + storeId + " or prdInv.FK_STORE is null)";
        } else if (plantId != null) {
            viewFilter += " and (prdInv.FK_PLANT = " + plantId + " or prdInv.FK_PLANT is null)";
        }

        String query = " select prd.SRV_PK,prd._id as productId,sum(prdInv.ACTUAL_INVENTORY) as sum,measure.NAME,measure._id as MainUnit from TBL_DM_PRODUCT_INVENTORY prdInv join "
                + "TBL_DM_PRDT_MEUN_INF prdUnit on ( "
                + " prdInv.FK_PRDT_MEUN = prdUnit._id) "
                + " join TBL_DM_PRODUCT prd on ( "
                + " prdUnit.FK_PRDT = prd._id) "
                + " join TBL_DM_MEASUREMENT_UNIT measure on ( "
                + " prdUnit.FK_MEASUREMENT = measure._id)"
                + " where place_holder_where_clause "
                + " group by prd.SRV_PK,measure.NAME";
        // The placeholder is replaced textually, so viewFilter must not itself contain the
        // placeholder word.
        query = query.replace("place_holder_where_clause", viewFilter);
        Map<Long, String> result = new HashMap<>();
        Map<Long, Double> productidSumMap = new HashMap<>();
        StringBuilder productIds = new StringBuilder();
        try (Cursor cursor = Database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
                long productId = cursor.getLong(cursor.getColumnIndex("productId"));
                // The first query groups by SRV_PK and unit name, so one product can return
                // several rows. A later row for the same productId replaces the earlier sum in
                // this map and appends the id to productIds again.
                productidSumMap.put(productId, sum);
                if (productIds.length() > 0) productIds.append(",");
                productIds.append(productId);
            }
        }

        // Loads only the main unit (is_Main = 1) of each product that had inventory rows. A
        // product with no main unit gets no entry in the result.
        query = "SELECT\n" +
                "    measure2.NAME AS unitName\n" +
                "  , prdMenu.DISTINATION_RATIO AS dRatio\n" +
                "  , prdMenu.SOURCE_RATIO AS sRatio\n" +
                "  , prdMenu.fk_prdt AS productId\n" +
                "  , prd.srv_pk as product_srv_pk\n" +
                "FROM TBL_DM_PRDT_MEUN_INF prdMenu\n" +
                "JOIN TBL_DM_MEASUREMENT_UNIT measure2 ON (prdMenu.FK_MEASUREMENT = measure2._id AND prdMenu.is_Main = 1)\n" +
                "JOIN TBL_DM_PRODUCT prd ON (fk_prdt == prd._id)\n" +
                "WHERE fk_prdt IN (" + productIds + ")";
        try (Cursor cursor = Database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                String unitName = cursor.getString(cursor.getColumnIndex("unitName"));
                double dRatio = cursor.getDouble(cursor.getColumnIndex("dRatio"));
                double sRatio = cursor.getDouble(cursor.getColumnIndex("sRatio"));
                long productId = cursor.getLong(cursor.getColumnIndex("productId"));
                long productSrvPk = cursor.getLong(cursor.getColumnIndex("product_srv_pk"));
                Double inventorySum = productidSumMap.get(productId);
                // Falls back to zero when a main-unit row has no matching inventory sum, so the
                // text still reads "0 <unit>".
                Double sum = 0.0;
                if (inventorySum != null) {
                    // Converts the summed stock into the main unit: sum / dRatio * sRatio. For
                    // example, 24 in stock with dRatio 12 and sRatio 1 gives 2. The ratio columns
                    // are read as doubles, so a zero dRatio does not throw and produces an
                    // infinite or NaN result.
                    sum = inventorySum / dRatio * sRatio;
                }
                // The map is keyed by the product's SRV_PK, not its local _id. The "#.##" pattern
                // keeps at most two decimals and drops trailing zeros, so 2.456 becomes "2.46" and
                // 2.0 becomes "2". English symbols keep the digits and decimal separator the same
                // whatever the device locale is.
                result.put(productSrvPk,
                        String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##",
                                DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(sum), unitName));
            }
        }
        return result;
    }
}
