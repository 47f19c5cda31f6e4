package app.product;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.customerdb.CustomerDaoImpl;
import app.data.ProductRepository;
import app.data.ProductTableColumns;
import app.dao4.SalesDatabaseDao;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.FormLink;
import app.model2.FormSection;
import app.model2.InvoiceSearch;
import app.model2.MeasurementRecord;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.plant.PlantDao;
import app.plantdb.PlantDaoImpl;
import app.salesdb.SalesDatabaseDaoImpl;
import app.settings.SettingsDao;
import app.settingsdb.SettingsDaoImpl;
import app.store.dao.StoreDao;
import app.storedb.StoreDaoImpl;
import app.tag.TagDao;
import app.tagdb.TagDaoImpl;
import app.user.UserDao;
import app.userdb.UserDaoImpl;
import app.util.Pair2;
import app.util.SessionManager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {

    private final SalesDatabaseDao lookupDao;
    private final TagDao productGroupDao;
    private final StoreDao storeDao;
    private final PlantDao plantDao;
    private final SettingsDao settingsDao;
    private final UserDao measurementDao;

    public ProductDao(SqliteAccessor database) {
        super(database);
        lookupDao = new SalesDatabaseDaoImpl(database);
        productGroupDao = new TagDaoImpl(database);
        storeDao = new StoreDaoImpl(database);
        plantDao = new PlantDaoImpl(database);
        settingsDao = new SettingsDaoImpl(database);
        measurementDao = new UserDaoImpl(database);
    }

    private String buildProductWhereClause(List<Attribute> selectedTags, Long productId) {
        String tagJoinFilter = "";
        if (selectedTags != null && !selectedTags.isEmpty()) {
            tagJoinFilter = buildTagIntersectJoin(selectedTags);
        }

        // productId is concatenated directly into the SQL. A null id gives "prd._id =null", which
        // matches no rows.
        String query = ProductQueries.plantStoreProductQuery(null) + tagJoinFilter + " where FK_SLOF = " + SessionManager
                .getInstance().getCurrentSalesOfficeId() + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and prd._id =" + productId;
        // The base query carries a literal "place_holder_where_clause" token, which is swapped
        // here for the inventory deletion filter. This replace must run after the string is fully
        // assembled so the token is found.
        query = query.replace("place_holder_where_clause", " prdInv.IS_DELETED = 0 ");
        return query;
    }

    private String buildProductInClause(List<Attribute> selectedTags, List<Long> productIds) {
        // An empty productIds list produces "in (  )", which SQLite rejects, so callers must pass
        // at least one id.
        String joinedIds = TextUtils.join(",", productIds);
        String tagJoinFilter = "";
        if (selectedTags != null && !selectedTags.isEmpty()) {
            tagJoinFilter = buildTagIntersectJoin(selectedTags);
        }

        String query = ProductQueries.plantStoreProductQuery(null) + tagJoinFilter + " where FK_SLOF = " + SessionManager
                .getInstance().getCurrentSalesOfficeId() + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and prd._id in ( " + joinedIds + " )";
        // Same token substitution as in buildProductWhereClause. It has to follow concatenation.
        query = query.replace("place_holder_where_clause", " prdInv.IS_DELETED = 0 ");
        return query;
    }

    private String buildIsDeletedQuery(Long productId) throws FinderException {
        // The product row is resolved first via loadStock, and its id is used as FK_PRDT. That
        // lookup fails with FinderException before any query is built when the product is unknown.
        return "select IS_DELETED from TBL_DM_PRODUCT_SALES_OFFICE_INF where FK_PRDT = "
                + loadStock(productId, false).getId()
                + " and FK_SLOF = " + SessionManager
                .getInstance()
                .getCurrentSalesOfficeId();
    }

    private void saveTrackingFactorPriority(Long productId, InvoiceSearch priority) throws CreateException, UpdateException {
        InvoiceSearch existing = null;
        // The presence of an existing priority row for the product decides between insert and
        // update. Update rows are keyed on FK_PRODUCT, so there is one priority per product.
        existing = findTrackingFactorPriority(productId);

        ContentValues values = new ContentValues();
        if (existing == null) {
            values.put("FK_PRODUCT", productId);
            values.put("INDEX_ITEM", priority.getLimit());
            try {
                // The tracking factor is looked up by server key. A missing factor aborts the
                // insert before any row is written.
                values.put("FK_TRACKING_FACTOR", loadProductUnitByKey(priority.getType().getSrvPk()).getId());
            } catch (FinderException e) {
                throw new CreateException(e, "اولویت عامل کنترل", priority);
            }
            values.put("PRIORITY_TYPE", priority.getCategory().getValue());
            values.put("PRIORITY_ORDER", priority.getSortOrder().getValue());
            long priorityId;
            try {
                priorityId = this.database.insertRow("TBL_DM_TRACKING_FACTOR_PRIORITY", null, values);
            } catch (DataBaseException e) {
                throw new CreateException(e, "اولویت عامل کنترل", priority);
            }
            // Tag values are inserted only after the priority row exists, because they reference
            // its new id.
            if (priority.getTags() != null && priority.getTags().size() > 0) {
                this.insertPriorityValues(priorityId, priority.getTags());
            }
        } else {
            try {
                values.put("FK_TRACKING_FACTOR", loadProductUnitByKey(priority.getType().getSrvPk()).getId());
            } catch (FinderException e) {
                throw new UpdateException(e, "اولویت عامل کنترل", priority);
            }
            values.put("INDEX_ITEM", priority.getLimit());
            values.put("PRIORITY_TYPE", priority.getCategory().getValue());
            values.put("PRIORITY_ORDER", priority.getSortOrder().getValue());

            try {
                this.database.updateRows("TBL_DM_TRACKING_FACTOR_PRIORITY", values, "FK_PRODUCT = " + productId, null);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "اولویت عامل کنترل", priority);
            }
            // Old tag values are replaced only when new tags are supplied. An empty or null tag
            // list keeps the previous values untouched.
            if (priority.getTags() != null && priority.getTags().size() > 0) {
                try {
                    // Existing values are removed before re-inserting so the same tags are not
                    // duplicated under the same priority id.
                    this.removeTrackingFactorPriorityValues(existing.getId());
                } catch (RemoveException e) {
                    throw new UpdateException(e, "اولویت عامل کنترل", priority);
                }
                this.insertPriorityValues(existing.getId(), priority.getTags());
            }
        }
    }

    @Nullable
    private Pair2<Double, String> findMeasurementConversion(Long productId, Double quantity) {
        String sql = "SELECT\n" +
                "    measure2._id AS measurementId\n" +
                "  , measure2.NAME AS measurementName\n" +
                "  , prdMenu.DISTINATION_RATIO AS dRatio\n" +
                "  , prdMenu.SOURCE_RATIO AS sRatio\n" +
                "  , prdMenu.fk_prdt AS productId\n" +
                "  , prd.srv_pk AS product_srv_pk\n" +
                "FROM TBL_DM_PRDT_MEUN_INF prdMenu\n" +
                "JOIN TBL_DM_MEASUREMENT_UNIT measure2 ON (prdMenu.FK_MEASUREMENT = measure2._id\n" +
                "AND prdMenu.is_Main = 1)\n" +
                "JOIN TBL_DM_PRODUCT prd ON (fk_prdt == prd._id)\n" +
                "WHERE fk_prdt = " + productId;

        try (Cursor cursor =
                     database.rawQuery2(sql, null)) {
            // Only the first row is used, because the method returns inside the loop. When the
            // product has no main unit row (is_Main = 1), the result is null.
            while (cursor.moveToNext()) {
                String measurementName =
                        cursor.getString(cursor.getColumnIndex("measurementName"));
                double dRatio = cursor.getDouble(cursor.getColumnIndex("dRatio"));
                double sratio = cursor.getDouble(cursor.getColumnIndex("sRatio"));

                // Converts the quantity from the main measurement unit into the product's counted
                // unit by dividing by the destination ratio and multiplying by the source ratio.
                // For example, a quantity of 24 with DISTINATION_RATIO 12 and SOURCE_RATIO 1 gives
                // 2.0. A dRatio of 0 yields Infinity or NaN rather than an exception.
                double result = (quantity / dRatio) * sratio;
                return new Pair2<>(result, measurementName);
            }
        }
        return null;
    }

    private MeasurementRecord findSingleMeasurementUnit(String term) throws FinderException {
        List<MeasurementRecord> results = findMeasurementUnits(term);
        // An empty result is turned into a FinderException so callers never receive null. When
        // several rows match, the first one wins.
        if (results.isEmpty()) {
            throw new FinderException(null, "واحد سنجش");
        }
        return results.get(0);
    }

    private Long findMeasurementUnitIdBySrvPk(Long srvPk) throws FinderException {
        String query = "SRV_PK = " + srvPk;
        try {
            return findSingleMeasurementUnit(query).getId();
        } catch (FinderException e) {
            // The exception is rewrapped with the SRV_PK column and value so the failure names the
            // key that was searched.
            throw new FinderException(e, "واحد سنجش و محصول", new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
    }

    /**
     * query is a raw WHERE fragment passed straight through, and a null query returns every
     * measurement unit.
     */
    private List<MeasurementRecord> findMeasurementUnits(String query) {
        MeasurementRecord measurement;
        try (Cursor cursor = this.database.query2("TBL_DM_MEASUREMENT_UNIT",
                ProductTableColumns.CATEGORY_COLUMNS,
                query,
                null)) {
            List<MeasurementRecord> measurements = new ArrayList<MeasurementRecord>();
            while (cursor.moveToNext()) {
                measurement = new MeasurementRecord();
                measurement.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                measurement.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                measurement.setSecondaryId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                measurement.setEnabled(cursor.getInt(cursor.getColumnIndex("IS_ACTIVE")) != 0);
                measurements.add(measurement);
            }
            return measurements;
        }
    }

    private ProductUnit createProductMeasurement(Long productServerId, Long measurementServerId) throws CreateException {
        long id;

        ContentValues values = new ContentValues();

        try {
            // Both server keys are resolved to local ids first. A FinderException from either
            // lookup propagates before the insert.
            values.put("FK_PRDT", findProductIdBySrvPk(productServerId));
            values.put("FK_MEASUREMENT", findMeasurementUnitIdBySrvPk(measurementServerId));
            // The link row is created with IS_DELETED = 1. It is then read back by its new row id
            // through findNorriLia.
            values.put("IS_DELETED", 1);
            id = this.database.insertRow("TBL_DM_PRDT_MEUN_INF", null, values);
            return findNorriLia(id, false);
        } catch (DataBaseException e) {
            throw new CreateException(e, "واحد سنجش و محصول", null);
        }
    }

    /**
     * Joins the elements from start inclusive to end exclusive with commas. For example, [5,6,7]
     * with start 1 and end 3 gives "6,7". When start >= end, the result is an empty string.
     */
    private String joinNumberRange(List<? extends Number> values, int start, int end) {
        StringBuilder builder = new StringBuilder();
        for (int offset = start; offset < end; ++offset) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(values.get(offset));
        }

        return builder.toString();
    }

    private String buildPlantStoreFilter(Long plantId, Long storeId) {
        String filter = "";
        // The store filter is added only when a plant is also given. A storeId passed without a
        // plantId is ignored.
        if (plantId != null) {
            filter = " AND PPS.FK_PLANT = " + plantId;
            if (storeId != null) {
                filter += " AND PPS.FK_STORE = " + storeId;
            }
        }
        return filter;
    }

    private void saveQuotaItems(long quotaId, List<FormLink> links) throws CreateException, FinderException {
        Long reference;
        for (FormLink item : links) {
            ContentValues values = new ContentValues();
            values.put("FK_PRODUCT_QUOTA", quotaId);

            if (item.getQuestion() != null) {
                values.put("FK_PLANT", plantDao.findAssignment(item.getQuestion().getSrvPk()).getId());
            }

            if (item.getSection() != null) {
                FormSection store = storeDao.findItem(item.getSection().getSrvPk());
                values.put("FK_STORE", store.getId());
                // When only a store is given, the plant is taken from the store's own plant so
                // FK_PLANT stays consistent with FK_STORE.
                if (item.getQuestion() == null) {
                    values.put("FK_PLANT", store.getQuestion().getId());
                }
            }

            if (item.getId() != null) {
                values.put("TYPE", item.getId());
            }

            if (item.getServerPk() != null) {
                reference = null;
                // The switch unboxes item.getId(), so a server pk set with a null TYPE throws
                // NullPointerException. Types other than 1–3 store a null TYPE_REFERENCE.
                switch (item.getId()) {
                    case 1:
                        if (item.getServerPk() != null) {
                            reference = measurementDao.findUserBySrvPk(item.getServerPk()).getId();
                        }
                        break;
                    case 2:
                        if (item.getServerPk() != null) {
                            try {
                                reference = lookupDao.findBySrvPk(item.getServerPk()).getId();
                            } catch (FinderException e) {
                                // An unresolved type-2 reference skips this quota item entirely
                                // rather than failing the whole batch.
                                continue;
                            }
                        }
                        break;
                    case 3:
                        CustomerDao customerDao = new CustomerDaoImpl(this.database);
                        if (item.getServerPk() != null) {
                            reference = customerDao.findOptionalCustomerId(item.getServerPk());
                            if (reference == null) {
                                // An unknown customer skips the item, the same way as type 2. Type
                                // 1 instead lets a lookup failure propagate.
                                continue;
                            }
                        }
                        break;
                }

                values.put("TYPE_REFERENCE", reference);
            }

            if (item.getName() != null) {
                values.put("AMOUNT", item.getName());
            }

            if (item.getDescription() != null) {
                values.put("DESCRIPTION", item.getDescription());
            }

            try {
                this.database.insertRow("TBL_DM_QUOTA_ITEMS", null, values);
            } catch (DataBaseException e) {
                String[] columns = new String[]{"FK_PRODUCT_QUOTA", "TYPE", "TYPE_REFERENCE"};
                // The error carries the server pk, not the resolved local reference, so the
                // failing source record can be identified.
                Object[] reference2 = new Object[]{quotaId, item.getId(), item.getServerPk()};
                throw new CreateException(e, "TBL_DM_QUOTA_ITEMS", columns, reference2);
            }
        }
    }

    @NonNull
    private List<CartItem> readProducts(Cursor cursor, boolean loadDetails) throws FinderException {
        List<CartItem> products = new ArrayList<>();

        CartItem product;
        List<Long> ids;
        try {
            while (cursor.moveToNext()) {
                product = new CartItem(cursor.getLong(cursor.getColumnIndex("_id")));
                product.setSelected(false);
                // IS_CONTAINER is optional in the cursor. getColumnIndex returns -1 when the query
                // did not select it, and the flag is left unset in that case.
                if (cursor.getColumnIndex("IS_CONTAINER") != -1) {
                    product.setFlag(cursor.getInt(cursor.getColumnIndex("IS_CONTAINER")) == 1);
                }
                product.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                product.setProductCode(cursor.getString(cursor.getColumnIndex("CODE")));
                product.setDescription(cursor.getString(cursor.getColumnIndex("STOCK")));
                product.setStartDate(
                        new Date(cursor.getLong(cursor.getColumnIndex("STOCK_DATE"))));
                product.setEndDate(
                        new Date(cursor.getLong(cursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
                product.setAmount(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                product.setMeta(findTrackingFactorPriority(product.getId()));
                product.setVersion(cursor.getInt(cursor.getColumnIndex("ORDER_PRIORITY")));
                product.setLevel(cursor.getInt(cursor.getColumnIndex("INVOICE_PRIORITY")));
                product.setActive(cursor.getInt(cursor.getColumnIndex("IS_FREE")) == 1);
                product.setComment(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
                product.setFavorite(cursor.getInt(cursor.getColumnIndex("PRODUCT_SUSPENDED")) == 1);
                product.setHidden(cursor.getInt(cursor.getColumnIndex("USER_CAN_INSERT_TRACKING_FACTOR")) == 1);
                // Per-row lookups for priority, units and packs run while the cursor is open.
                // Prices are loaded afterwards in one batch for all ids.
                product.setAttributes(loadPriceLists(product.getAmount(), false));
                product.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("DEFINITION_DATE"))));
                product.setNote(cursor.getString(cursor.getColumnIndex("LATIN_NAME")));
                if (loadDetails) {
                    product.setOptions(loadProductPacksById(product.getAmount()));
                }

                product.setLabel(cursor.getString(cursor.getColumnIndex("GENERIC_CODE")));
                product.setDescription2(cursor.getString(cursor.getColumnIndex("GENERIC_NAME")));
                product.setCode(cursor.getString(cursor.getColumnIndex("FULL_NAME")));
                product.setColor(cursor.getString(cursor.getColumnIndex("GIFT_INTERPRETATION")));
                product.setSize(cursor.getString(cursor.getColumnIndex("RESPITE_INTERPRETATION")));
                product.setInStock(cursor.getInt(cursor.getColumnIndex("ANY_GIFT_INTERPRETATION_EXIST")) == 1);
                product.setPosition(cursor.getInt(cursor.getColumnIndex("RESPITE_INTERPRETATION_COUNT")));
                product.setGift(cursor.getInt(cursor.getColumnIndex("IS_FORCED_PRODUCT")) == 1);
                products.add(product);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }

        ids = new ArrayList<>();
        Iterator<CartItem> productIterator = products.iterator();

        while (productIterator.hasNext()) {
            Product2 item = (Product2) productIterator.next();
            ids.add(item.getId());
        }

        List<PricingRecord> prices = findPricesForProducts(ids);
        Iterator<CartItem> productIterator2 = products.iterator();

        while (true) {
            Product2 product3;
            do {
                // The outer loop only ends here, once every product has been given its prices.
                // Null entries are skipped.
                if (!productIterator2.hasNext()) {
                    return products;
                }

                product3 = (Product2) productIterator2.next();
            } while (product3 == null);

            Iterator<PricingRecord> pp = prices.iterator();

            while (pp.hasNext()) {
                PricingRecord item = (PricingRecord) pp.next();
                // Prices are matched to products by comparing ids as strings, so a Long id and a
                // stock id of another numeric type still match on equal digits.
                if (product3.getId().toString().equals(item.getStockId().toString())) {
                    product3.getPrices().add(item);
                }
            }
        }
    }


    private void saveProductGroupLinks(Long productId, List<Attribute> tags) throws CreateException {
        Attribute tag;
        List<Long> ids = new ArrayList<>();
        for (Attribute item : tags) {
            try {
                // Each tag is resolved by its own server key together with its category's key. One
                // unknown tag aborts the whole link operation before anything is linked.
                tag = productGroupDao.findTagBySrvPk(item.getSrvPk(), item.getCategory().getSrvPk());
            } catch (FinderException e) {
                throw new CreateException(e, "برچسب گروه بندی", null);
            }

            ids.add(tag.getId());
        }

        // Links are written in a single call after all tags resolve, so a failure never leaves a
        // partial set.
        productGroupDao.linkTagsToProduct(ids, productId);
    }

    @NonNull
    private List<CartItem> readProductsWithUnits(Cursor cursor, boolean loadDetails) throws FinderException {
        List<CartItem> products = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                CartItem product = new CartItem(cursor.getLong(cursor.getColumnIndex("_id")));
                product.setSelected(false);
                if (cursor.getColumnIndex("IS_CONTAINER") != -1) {
                    product.setFlag(cursor.getInt(cursor.getColumnIndex("IS_CONTAINER")) == 1);
                }
                product.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                product.setProductCode(cursor.getString(cursor.getColumnIndex("CODE")));
                product.setDescription(cursor.getString(cursor.getColumnIndex("STOCK")));
                product.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("STOCK_DATE"))));
                product.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("DEFINITION_DATE"))));
                product.setNote(cursor.getString(cursor.getColumnIndex("LATIN_NAME")));
                product.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
                product.setAmount(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                product.setMeta(findTrackingFactorPriority(product.getId()));
                product.setActive(cursor.getInt(cursor.getColumnIndex("IS_FREE")) == 1);
                // DEFUALT_QUANTITY is applied only when it is present and non-zero, so a zero or
                // null quantity leaves the weight at its default.
                if (!cursor.isNull(cursor.getColumnIndex("DEFUALT_QUANTITY"))) {
                    double defaultQuantity = cursor.getDouble(cursor.getColumnIndex("DEFUALT_QUANTITY"));
                    if (defaultQuantity != 0) {
                        product.setWeight(defaultQuantity);
                    }
                }

                Long defaultUnitId = null;
                if (!cursor.isNull(cursor.getColumnIndex("FK_MEASUREMENT_UNIT"))) {
                    defaultUnitId = cursor.getLong(cursor.getColumnIndex("FK_MEASUREMENT_UNIT"));
                }

                product.setComment(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
                product.setFavorite(cursor.getInt(cursor.getColumnIndex("PRODUCT_SUSPENDED")) == 1);
                product.setHidden(cursor.getInt(cursor.getColumnIndex("USER_CAN_INSERT_TRACKING_FACTOR")) == 1);
                product.setAttributes(loadPriceLists(product.getAmount(), false));

                // The shipping unit is the product unit whose measurement id equals
                // FK_MEASUREMENT_UNIT. If several match, the last one wins.
                if (defaultUnitId != null) {
                    for (ProductUnit pu : product.getAttributes()) {
                        if (pu.getMeasurementUnit().getId().compareTo(defaultUnitId) == 0) {
                            pu.setProduct(product);
                            product.setShipping(pu);
                        }
                    }

                    // Every product ends up with a non-null shipping unit. When no unit matches,
                    // an empty ProductUnit tied to the product is used instead.
                    if (product.getShipping() == null) {
                        ProductUnit pu = new ProductUnit();
                        pu.setProduct(product);
                        product.setShipping(pu);
                    }
                } else {
                    ProductUnit pu = new ProductUnit();
                    pu.setProduct(product);
                    product.setShipping(pu);
                }
                if (loadDetails) {
                    product.setOptions(loadProductPacksById(product.getAmount()));
                }
                product.setLabel(cursor.getString(cursor.getColumnIndex("GENERIC_CODE")));
                product.setCode(cursor.getString(cursor.getColumnIndex("FULL_NAME")));
                product.setColor(cursor.getString(cursor.getColumnIndex("GIFT_INTERPRETATION")));
                product.setSize(cursor.getString(cursor.getColumnIndex("RESPITE_INTERPRETATION")));
                product.setInStock(cursor.getInt(cursor.getColumnIndex("ANY_GIFT_INTERPRETATION_EXIST")) == 1);
                product.setPosition(cursor.getInt(cursor.getColumnIndex("RESPITE_INTERPRETATION_COUNT")));
                product.setGift(cursor.getInt(cursor.getColumnIndex("IS_FORCED_PRODUCT")) == 1);
                products.add(product);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }

        // Prices are fetched once for all read products and attached by matching id, the same as
        // in readProducts.
        List<Long> ids = new ArrayList<>();
        for (CartItem item : products) {
            ids.add(item.getId());
        }

        List<PricingRecord> prices = this.findPricesForProducts(ids);
        for (CartItem p : products) {
            if (p != null) {
                for (PricingRecord price : prices) {
                    if (p.getId().toString().equals(price.getStockId().toString())) {
                        p.getPrices().add(price);
                    }
                }
            }
        }
        return products;
    }


}
