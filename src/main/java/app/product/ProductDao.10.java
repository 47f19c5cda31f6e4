package app.product;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.DaoBase;
import app.data.ProductRepository;
import app.data.ProductTableColumns;
import app.dao5.ItemDao;
import app.model2.CartItem;
import app.model2.CustomerGroup;
import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.MeasurementRecord;
import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.SuggestionItem;
import app.model2.Suggestion2;
import app.model2.TimeSlot;
import app.model4.SettlementPolicyFilter;
import app.provider.TellaTecDao;
import app.util.DateTimeUtils;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {

    private final ItemDao storeDao;
    private final TellaTecDao plantDao;

    @Override
    public void saveProductUnitsWithKey(List<Suggestion2> products, Long salesOfficeId) {
        for (Suggestion2 product : products) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("IS_DELETED", 0);
                cv.put("PHYSICAL_INVENTORY", product.getPrice());
                cv.put("ACTUAL_INVENTORY", product.getDiscount());

                ProductUnit productUnit;
                try {
                    // A unit missing locally is created here rather than skipped, so the inventory
                    // update that follows always has a unit id to match on.
                    productUnit = findProductUnitBySrvPk(product.getCategory().getProduct().getAmount(), product.getCategory().getMeasurementUnit().getServerPk());
                } catch (FinderException e) {
                    // the product unit does not exist yet, so it is created
                    productUnit = createProductMeasurement(product.getCategory().getProduct().getAmount(), product.getCategory().getMeasurementUnit().getServerPk());
                }

                // The inventory row is matched on unit, plant, store and tracking collection
                // together, so each of these must resolve to the same ids used when the row was
                // created, or the update touches no row and nothing reports it.
                String where = "FK_PRDT_MEUN = " + productUnit.getId()
                        + " AND FK_PLANT = " + plantDao.findAssignment(product.getUnit().getKey()).getId();

                // A null brand matches rows stored without a store; comparing FK_STORE to null
                // with "=" would never match in SQL, hence the explicit IS NULL.
                if (product.getBrand() != null) {
                    where += " AND FK_STORE = " + storeDao.findItem(product.getBrand().getKey()).getId();
                } else {
                    where += " AND FK_STORE IS NULL";
                }

                if (product.getDetail() != null) {
                    // When a detail is given but no stored collection matches it, the row is
                    // matched as having no collection instead of failing, so a new or unknown
                    // collection falls back to the collection-less inventory row.
                    Long inventoryId = findCollectionId(where, product.getDetail());
                    if (inventoryId != null) {
                        where += " AND FK_TRACKING_FACTOR_COLLECTION = " + inventoryId;
                    } else {
                        where += " AND FK_TRACKING_FACTOR_COLLECTION IS NULL";
                    }
                } else {
                    where += " AND FK_TRACKING_FACTOR_COLLECTION IS NULL";
                }
                cv.put("FK_PRD_SLOF", salesOfficeId);

                database.update("TBL_DM_PRODUCT_INVENTORY", cv, where, null);
            } catch (DataBaseException ignored) { }
        }
    }

    @Override
    public void updateTrackingFactors(List<KeyedReference> trackingFactors) throws UpdateException {
        List<String> sql = new ArrayList<>();
        for (KeyedReference trackingFactor : trackingFactors) {
            // Single quotes in the name are doubled so a name like O'Brien stays one SQL string
            // literal; a null name is stored as the text "null" because of String.valueOf.
            sql.add(String.format("update TBL_DM_TRACKING_FACTOR set NAME = '%s',IS_DELETED = 0 where _id = %s",
                    String.valueOf(trackingFactor.getName()).replace("'", "''"), trackingFactor.getId()));
        }
        try {
            // All statements run in one batch call; any database error surfaces as a single
            // UpdateException for the whole list.
            database.execBatch(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "عامل کنترل موجودی", null);
        }
    }

    @Override
    public List<Long> saveTrackingFactorIds(List<Offer> records) throws CreateException {
        List<Long> ids = new ArrayList<>();

        for (Offer record : records) {
            ContentValues values = new ContentValues();

            try {
                values.put("NAME", record.getName());
                values.put("NUMBER", record.getNumber());
                values.put("SRV_PK", record.getServerPk());
                values.put("CAN_DETERMINE_QUANTITY", record.getCanDetermineQuantity() ? 1 : 0);

                // The new pack row id is needed before its items can be saved, because the items
                // reference it.
                final long norriLiaId = database.insert("TBL_DM_PRODUCT_PACK", null, values);
                ids.add(norriLiaId);

                final List<OrderItem2> items = record.getItems();

                if (items != null && items.size() > 0) {
                    saveProductPacks2(norriLiaId, items);
                }
            } catch (DataBaseException e) {
                // An error aborts the whole loop, so packs inserted earlier in the list stay
                // stored while the rest are not.
                throw new CreateException(e, "بسته محصولات", record);
            }
        }
        return ids;
    }

    @Override
    public Product2 loadStockLight(Long id, boolean mandatory) throws FinderException {
        String where = "_id = " + id;
        try {
            return findFirstProduct(where, mandatory);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public List<Long> saveStocks(List<Product2> products, Long salesOfficeId) throws CreateException {
        List<Long> ids = new ArrayList<>();
        for (Product2 product : products) {
            try {
                ContentValues values = new ContentValues();
                values.put("NAME", product.getName());
                values.put("CODE", product.getCode());

                values.put("STOCK", product.getDescription());
                // A missing start date stores the current time, so STOCK_DATE is never null for
                // new products.
                values.put("STOCK_DATE", product.getStartDate() != null ? product.getStartDate().getTime() : DateTimeUtils.getCurrentTimeMillis());

                values.put("IMAGES_LAST_FETCH_DATE", product.getEndDate() != null ? product.getEndDate().getTime() : null);

                values.put("SRV_PK", product.getAmount());

                values.put("IS_FREE", product.getActive() ? 1 : 0);
                // An empty comment is stored as null rather than as an empty string; a null
                // comment stays null.
                values.put("SECOND_CODE", product.getComment() != null && product.getComment().isEmpty() ? null : product.getComment());
                values.put("PRODUCT_SUSPENDED", product.getFavorite());
                values.put("INVOICE_PRIORITY", product.getLevel());
                values.put("ORDER_PRIORITY", product.getVersion());
                values.put("USER_CAN_INSERT_TRACKING_FACTOR", product.isHidden() ? 1 : 0);

                if (product.getModifiedDate() != null) {
                    values.put("DEFINITION_DATE", product.getModifiedDate().getTime());
                }
                values.put("LATIN_NAME", product.getNote());

                final long productId = database.insert("TBL_DM_PRODUCT", null, values);
                // The generated row id is written back into the product so callers holding the
                // object can reach the stored row.
                product.setKey(productId);
                ids.add(productId);

                final List<ProductUnit> productUnits = product.getAttributes();
                // getAttributes and getImages are dereferenced without a null check, so both lists
                // must be non-null, though they may be empty.
                if (!productUnits.isEmpty()) {
                    saveProductItems(productId, productUnits);
                }

                addAttachments(productId, product.getOptions());

                final List<CustomerGroup> customerGroups = product.getImages();
                if (!customerGroups.isEmpty()) {
                    saveProductGroupLinks(productId, customerGroups);
                }

                if (product.getMeta() != null) {
                    saveTrackingFactorPriority(productId, product.getMeta());
                }

                if (product.getBarcodes() != null) {
                    syncBarcodes(productId, product.getBarcodes());
                }
            } catch (DataBaseException e) {
                throw new CreateException(e, "محصول", product);
            }
        }
        // Sales-office links are written once for all inserted ids after the loop, so an exception
        // part-way through skips the links even for products already inserted.
        saveSalesOffices(ids, salesOfficeId);
        return ids;
    }

    public List<SuggestionItem> findProductList(boolean load) {
        List<SuggestionItem> productGroupList = new ArrayList<>();
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_LIST", ProductTableColumns.PRODUCT_GROUP_COLUMNS, null, null)) {
            while (cursor.moveToNext()) {
                final SuggestionItem productGroup = new SuggestionItem();
                productGroup.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                productGroup.setExpanded(false);
                productGroup.setText(cursor.getString(cursor.getColumnIndex("NAME")));
                productGroup.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                productGroup.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                productGroup.setLevel(cursor.getInt(cursor.getColumnIndex("PRIORITY")));

                // Loading children runs one extra query per group, so with load true the cost
                // grows with the number of groups.
                if (load) {
                    final List<TimeSlot> productItems = loadProductMeasurements(productGroup.getFirstIdValue());
                    productGroup.setChildren(productItems);
                }

                productGroupList.add(productGroup);
            }
        }
        return productGroupList;
    }

    @Nullable
    public KeyedReference findTrackingFactor(Long srvPk) {
        if (srvPk == null) {
            return null;
        }
        Cursor cursor = null;
        KeyedReference trackingFactor = null;
        // The parameter is named srvPk but is matched against the local _id column, not SRV_PK.
        final String where = "_id = " + srvPk;
        try {
            cursor = database.query("TBL_DM_TRACKING_FACTOR", ProductTableColumns.NAME_COLUMNS, where, null);
            if (cursor.moveToNext()) {
                trackingFactor = new KeyedReference();
                trackingFactor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                trackingFactor.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                trackingFactor.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returns null both for a null key and when no row matches.
        return trackingFactor;
    }

    @Override
    public List<TimeSlot> loadProductMeasurements(long id) {
        return readProductListItems(id);
    }

    @Override
    public List<KeyedReference> loadAllTrackingFactorsList() {

        try (Cursor cursor = database.query(
                "TBL_DM_TRACKING_FACTOR",
                ProductTableColumns.NAME_COLUMNS, null, null)) {

            List<KeyedReference> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                KeyedReference keyedReference = new KeyedReference();

                keyedReference.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                keyedReference.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                keyedReference.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));

                list.add(keyedReference);
            }
            return list;
        }
    }

    @Nullable
    @Override
    public Long findProductIdForBarcode(Long barcodeSrvPk) {

        // The method takes a barcode key but matches it against the product SRV_PK; a null
        // argument yields "SRV_PK = null", which matches nothing, so null is returned.
        String rawQuery = "select _id, SRV_PK from TBL_DM_PRODUCT where SRV_PK = " + barcodeSrvPk;

        try (Cursor cursor = database.rawQuery(rawQuery, null)) {

            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        }

        return null;
    }

    @Override
    public void removeAllStocks() throws RemoveException {
        try {
            // Only the quota table is cleared here, despite the method name.
            database.delete("TBL_DM_PRODUCT_QUOTAS", null, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "سهمیه محصول", new String[]{}, new Object[]{});
        }

    }

    @Override
    public boolean isProductSuspended(Long productId) throws FinderException {
        return loadStock(productId, false).getFavorite();
    }

    @Override
    public void resetAllUnits() throws UpdateException {
        ContentValues cv = new ContentValues();
        cv.put("IS_DELETED", 1);
        try {
            database.update("TBL_DM_PRDT_ITEM_PRODUCT_PACK", cv, null, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "آیتم بسته محصولات", null);
        }
    }

    @NonNull
    @Override
    public List<CartItem> findProductsByCriteria(@NonNull String genericCode, boolean withMeasurementUnits, Long customerId, Long salesOffice,
                                                 Long distributionChannel, Long sectionId, Long paymentAgreementId, @Nullable SettlementPolicyFilter settlementPolicyFilter) throws FinderException {
        final String where = buildWhereClause(null, null, true, customerId, salesOffice, distributionChannel, sectionId, paymentAgreementId, settlementPolicyFilter)
                + " and IS_CONTAINER = 0 and GENERIC_CODE = '" + genericCode.replace("'", "''") + "' " ;
        try (Cursor cursor = database.rawQuery(where, null)) {
            return readCartItems(cursor, withMeasurementUnits);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    @Override
    public void updateStock(Long srvPk, Long fetchDate) throws UpdateException {
        final Product2 product;

        try {
            // The product is looked up by server key first because the update is applied by local
            // _id.
            product = loadStock(srvPk, false);
        } catch (FinderException e) {
            throw new UpdateException(e, "محصول", new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
        final String where = "_id = " + product.getId();

        final ContentValues values = new ContentValues();
        values.put("IMAGES_LAST_FETCH_DATE", fetchDate);

        try {
            database.update("TBL_DM_PRODUCT", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "محصول", null);
        }
    }

    @Override
    public void removeNorriLia(Long salesOfficeId) throws UpdateException {
        try {
            // Offices are soft-deleted by flag while their tag rows are hard-deleted; the tag
            // delete uses the office links, which still exist because flagging does not remove
            // them.
            database.execSql(String.format("update TBL_DM_PRODUCT_SALES_OFFICE_INF set IS_DELETED = 1  where FK_SLOF =  %s ",salesOfficeId));

            final String sql = String.format("delete from TBL_DM_PRODUCT_TAG_INF where FK_PRODUCT in (select FK_PRDT from TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlf where prdSlf.FK_SLOF =  %s)",
                    salesOfficeId);
            database.execSql(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مرکز فروش محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    @Override
    public List<Product2> sortStocks(List<Product2> records, boolean withMeasurementUnits, String[] pinnedStocks, int pinnedStocksIndex, boolean showAvailableFirst, Long customerId, Long plantId, String storeId, int level) {
        String joinedList = null;
        // A null or empty record list passes null as the id list to the query builder rather than
        // an empty string.
        if (records != null && !records.isEmpty()) {

            List<Object> recordsToIds = new ArrayList<>();
            for (Product2 record : records) {
                recordsToIds.add(record.getId());
            }
            joinedList = TextUtils.join(",", recordsToIds);
        }
        String query = buildFilteredQuery(pinnedStocks,
                                          pinnedStocksIndex,
                                          showAvailableFirst,
                                          customerId,
                                          plantId,
                                          storeId,
                                          level,
                                          joinedList,
                                          false);
        try (Cursor cursor = database.rawQuery(query, null)) {
            return readProducts(cursor, withMeasurementUnits, false);
        }
    }

    @NonNull
    @Override
    public List<Suggestion2> loadNorriLiaUnits(Long srvmPk, Long plant, Long store, Long productSalesOffice, boolean showAvailableFirst) throws FinderException {
        // A null server key returns an empty list without touching the database.
        if(srvmPk == null){
            return new ArrayList<>();
        }

        // The default query filters on both plant and store, each also matching rows where that
        // column is null. When both are null, the comparison "= null" is never true, so only rows
        // with null plant and null store match.
        String query = " select prdInv._id," +
                "FK_PRDT_MEUN," +
                "FK_STORE," +
                "FK_PLANT," +
                "FK_MEASUREMENT," +
                "PHYSICAL_INVENTORY," +
                "ACTUAL_INVENTORY," +
                "prdInv.IS_DELETED," +
                "FK_TRACKING_FACTOR_COLLECTION," +
                "prd._id  AS productId " +
                "from TBL_DM_PRODUCT_INVENTORY prdInv " +
                "join TBL_DM_PRDT_MEUN_INF prdUnit " +
                "on (  prdInv.FK_PRDT_MEUN = prdUnit._id) " +
                " join TBL_DM_PRODUCT prd " +
                "on (  prdUnit.FK_PRDT = prd._id) " +
                " where prd.SRV_PK = " + srvmPk + " and prdInv.IS_DELETED = 0 and " +
                "(prdInv.FK_PLANT = " + plant + " or prdInv.FK_PLANT is null) and " +
                "(prdInv.FK_STORE = " + store + " or prdInv.FK_STORE is null)" +
                " and prdInv.FK_PRD_SLOF=" + productSalesOffice;

        // With only a plant given, the store filter is dropped entirely so rows for any store
        // match; with only a store given, the plant filter is dropped in the same way.
        if (plant != null && store == null) {
            query = " select prdInv._id," +
                    "FK_PRDT_MEUN," +
                    "FK_STORE," +
                    "FK_PLANT," +
                    "FK_MEASUREMENT," +
                    "PHYSICAL_INVENTORY," +
                    "ACTUAL_INVENTORY," +
                    "prdInv.IS_DELETED," +
                    "FK_TRACKING_FACTOR_COLLECTION," +
                    "prd._id  AS productId " +
                    "from TBL_DM_PRODUCT_INVENTORY prdInv " +
                    "join TBL_DM_PRDT_MEUN_INF prdUnit " +
                    "on (  prdInv.FK_PRDT_MEUN = prdUnit._id) " +
                    " join TBL_DM_PRODUCT prd " +
                    "on (  prdUnit.FK_PRDT = prd._id) " +
                    " where prd.SRV_PK = " + srvmPk + " and prdInv.IS_DELETED = 0 and " +
                    "(prdInv.FK_PLANT = " + plant + " or prdInv.FK_PLANT is null)" +
                    " and prdInv.FK_PRD_SLOF=" + productSalesOffice;
        } else if (plant == null && store != null) {
            query = " select prdInv._id," +
                    "FK_PRDT_MEUN," +
                    "FK_STORE," +
                    "FK_PLANT," +
                    "FK_MEASUREMENT," +
                    "PHYSICAL_INVENTORY," +
                    "ACTUAL_INVENTORY," +
                    "prdInv.IS_DELETED," +
                    "FK_TRACKING_FACTOR_COLLECTION," +
                    "prd._id  AS productId " +
                    "from TBL_DM_PRODUCT_INVENTORY prdInv " +
                    "join TBL_DM_PRDT_MEUN_INF prdUnit " +
                    "on (  prdInv.FK_PRDT_MEUN = prdUnit._id) " +
                    " join TBL_DM_PRODUCT prd " +
                    "on (  prdUnit.FK_PRDT = prd._id) " +
                    " where prd.SRV_PK = " + srvmPk + " and prdInv.IS_DELETED = 0 and " +
                    "(prdInv.FK_STORE = " + store + " or prdInv.FK_STORE is null)" +
                    " and prdInv.FK_PRD_SLOF=" + productSalesOffice;
        }

        try (Cursor cursor = database.rawQuery(query, null)) {
            return readInventories(cursor, showAvailableFirst);
        } catch (FinderException e) {
            throw new FinderException(e, "انبار محصول", new String[]{"SRV_PK", "FK_PLANT", "FK_STORE","FK_PRD_SLOF"}, new Object[]{srvmPk, plant, store, productSalesOffice});
        }
    }

    @Override
    public DocumentRecord findAttachmentById(Long id) {
        String whereClause = " WHERE trc_coll._id = " + id;

        try (Cursor cursor = database.rawQuery(ProductTableColumns.TRACKING_COLLECTION_JOIN_QUERY + whereClause, null)) {
            List<DocumentRecord> trackingCollections = readItems(cursor);
            // Only the first matching row is returned, or null when none matches.
            return trackingCollections.isEmpty() ? null : trackingCollections.get(0);
        }
    }

    @Override
    public Long saveAttachment(DocumentRecord trackingCollection) throws CreateException {
        final ContentValues cv = new ContentValues();
        try {
            if (trackingCollection.getRef1() != null) {
                // Each set reference is resolved to its local row, whose id is stored as the
                // foreign key; a lookup failure there is not caught here and leaves the method
                // before any insert.
                KeyedReference trackingFactor = loadProductUnitByKey(trackingCollection.getRef1().getServerPk());
                cv.put("FK_FIRST_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("FIRST_TRACKING_FACTOR_VALUE", trackingCollection.getKey1());
                cv.put("FIRST_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue1());
                cv.put("FIRST_PART_TRACKING_FACTOR", trackingCollection.getCount1());
            }
            if (trackingCollection.getRef2() != null) {
                KeyedReference trackingFactor = loadProductUnitByKey(trackingCollection.getRef2().getServerPk());
                cv.put("FK_SECOND_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("SECOND_TRACKING_FACTOR_VALUE", trackingCollection.getKey2());
                cv.put("SECOND_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue2());
                cv.put("SECOND_PART_TRACKING_FACTOR", trackingCollection.getCount2());
            }
            if (trackingCollection.getRef3() != null) {
                KeyedReference trackingFactor = loadProductUnitByKey(trackingCollection.getRef3().getServerPk());
                cv.put("FK_THIRD_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("THIRD_TRACKING_FACTOR_VALUE", trackingCollection.getKey3());
                cv.put("THIRD_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue3());
                cv.put("THIRD_PART_TRACKING_FACTOR", trackingCollection.getCount3());
            }
            if (trackingCollection.getRef4() != null) {
                KeyedReference trackingFactor = loadProductUnitByKey(trackingCollection.getRef4().getServerPk());
                cv.put("FK_FOURTH_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("FOURTH_TRACKING_FACTOR_VALUE", trackingCollection.getKey4());
                cv.put("FOURTH_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue4());
                cv.put("FOURTH_PART_TRACKING_FACTOR", trackingCollection.getCount4());
            }
            if (trackingCollection.getRef5() != null) {
                KeyedReference trackingFactor = loadProductUnitByKey(trackingCollection.getRef5().getServerPk());
                cv.put("FK_FIFTH_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("FIFTH_TRACKING_FACTOR_VALUE", trackingCollection.getKey5());
                cv.put("FIFTH_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue5());
                cv.put("FIFTH_PART_TRACKING_FACTOR", trackingCollection.getCount5());
            }
            cv.put("BATCH_SRV_PK", trackingCollection.getBatchServerPk());
            cv.put("EXPIRATION_DATE_VALUE", trackingCollection.getNote());
            cv.put("EXPIRATION_DATE_TITLE", trackingCollection.getComment());

            // Slots whose reference is null are left out of the values, so their columns take the
            // table defaults.
            long rowId = database.insert("TBL_DM_TRACKING_FACTOR_COLLECTION", null, cv);
            return rowId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "مجموعه عامل کنترل موجودی", trackingCollection);
        }
    }

    @Override
    public List<Product2> sortStocksAscending(boolean withMeasurementUnits, String[] pinnedStocks, int pinnedStocksIndex, List<Product2> records, boolean showAvailableFirst, Long customerId, Long plantId, String storeId, int level) {
        String joinedList = null;
        if (records != null && records.size() > 0) {

            List<Object> recordsToIds = new ArrayList<>();
            for (Product2 record : records) {
                recordsToIds.add(record.getId());
            }
            joinedList = TextUtils.join(",", recordsToIds);
        }
        String query = buildFilteredQuery(pinnedStocks, pinnedStocksIndex, showAvailableFirst, customerId,
                plantId, storeId, level,
                joinedList, true);
        try (Cursor cursor = database.rawQuery(query, null)) {
            return readProducts(cursor, withMeasurementUnits, false);
        }
    }

    @Override
    public MeasurementRecord findTrackingFactorById(Long id) throws FinderException {
        // The id parameter is matched against SRV_PK, so it must be a server key, not a local row
        // id.
        final String where = "SRV_PK = " + id;

        try {
            return findSingleMeasurementUnit(where);
        } catch (FinderException e) {
            throw new FinderException(e, "واحد سنجش", new String[]{"SRV_PK"}, new Object[]{id});
        }
    }
}
