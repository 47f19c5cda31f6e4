/*
 * Keeps products and the data attached to them in the local SQLite store: measurement units,
 * prices, inventory rows, tracking-factor collections, barcodes, attachments, product lists,
 * packs, groups, quotas and each product's link to a sales office. Searches are built as SQL text.
 * A ProductQueries base select gets tag joins with one "?" per tag, office and stock conditions,
 * search clauses, an ordering and LIMIT/OFFSET, and its "place_holder_where_clause" marker is
 * replaced by an inventory filter. The caller then binds tagArgs once per tag join. Reader methods
 * turn rows into CartItem or Product2 and add units, tracking priority and one batched price
 * query. The markAll...Deleted methods flag whole tables, and the save and update methods set
 * IS_DELETED = 0 on each row they write, so rows that are not sent again stay flagged.
 */
package app.product;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.data.ProductRepository;
import app.data.ProductTableColumns;
import app.dao4.SalesDatabaseDao;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Order2;
import app.model2.ContactProfile;
import app.model2.FormLink;
import app.model2.FormSection;
import app.model2.InvoiceSearch;
import app.model2.MeasurementRecord;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.plant.PlantDao;
import data.dao.RecordDao;
import app.registry.dao.RegistryDaoImpl;
import app.store.dao.StoreDao;
import app.tag.TagDao;
import app.user.UserDao;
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
import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.TimeSlot;
import app.util.AppUtils;
import products.filter.FilterConfig;
import app.dao5.ItemDao;
import app.provider.TellaTecDao;
import app.dao3.DataDao;
import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.NamedEntry;
import app.model4.PolicyInterpretationFilterData;
import app.util.UserSession;
import model.LookupItem;
import model.ProductGroupItem;
import model.ProductInfo;
import model.ProductPackItem;
import model.ProductTag;
import model.TrackingFactor;
import com.sg.norsalor.data.BarCodeData;
import org.jetbrains.annotations.NotNull;
import app.model2.Attachment2;
import app.model2.Category2;
import app.pricing.SortOrder;
import app.pricing.SortType;
import android.util.LongSparseArray;
import customer.CustomerRepository;
import app.model2.Customer2;
import app.model2.SuggestionItem;
import java.util.HashMap;
import java.util.Map;
import app.model2.ProductGroup;
import app.model2.ProductInventoryData;
import com.sg.norsalor.processor.model.AttachmentPair;
import app.model2.Document4;
import app.model2.LinkedPair;
import java.util.Objects;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import model.ProductListEntry;
import model.QuotaItem;
import lombok.SneakyThrows;
import app.model2.CustomerGroup;
import app.util.DateTimeUtils;
import app.model2.Delivery;
import app.model4.ProductExpirationDateData;
import java.util.HashSet;
import java.util.Set;
import kotlin.collections.CollectionsKt;

/**
 * Turns off the lint "Range" check for the whole class. Every read passes
 * cursor.getColumnIndex(...) straight to a getter, and lint flags that because getColumnIndex
 * returns -1 for a missing column. Only the three product readers test for -1, and only for
 * IS_CONTAINER.
 */
@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {

    /**
     * Used for lookups: PRICE_TYPE and PRODUCT_ATTACHMENT_TYPE entries by code, attachment type
     * and mime entries by id, currencies for prices, and contact links for type-2 quota items.
     */
    private final SalesDatabaseDao lookupDao;
    /**
     * Tag access: resolves tags by their own server key plus their category's server key, and
     * writes a product's tag links in saveProductGroupLinks.
     */
    private final TagDao productGroupDao;
    /**
     * Resolves stores by server key (findItem) and lists all stores for createStocks. The
     * constructor also stores this same object in storeRepository and itemDao.
     */
    private final StoreDao storeDao;
    /**
     * Resolves plants by server key (findAssignment) and by local id (findDocument), and lists
     * them in sorted order for createStocks. The constructor also stores this same object in iDao.
     */
    private final PlantDao plantDao;
    /**
     * Per-user settings read through findValueById: OrderPriorityMethod, OrderIsAscending,
     * InvoicePriorityMethod and InvoiceIsAscending. These four values choose the ordering of the
     * product list queries.
     */
    private final RecordDao settingsDao;
    /**
     * Used only by saveQuotaItems, to turn the server key of a type-1 quota item into a local user
     * id.
     */
    private final UserDao measurementDao;

    /**
     * Every helper DAO is built on the same SqliteAccessor, so their reads and writes go to the
     * same database as this class's own queries.
     */
    public ProductDao(SqliteAccessor database) {
        super(database);
        lookupDao = new SalesDatabaseDao(database);
        productGroupDao = new TagDao(database);
        storeDao = new StoreDao(database);
        plantDao = new PlantDao(database);
        settingsDao = new RegistryDaoImpl(database);
        measurementDao = new UserDao(database);
        // storeRepository and itemDao hold the same StoreDao object seen through ItemDao, and iDao
        // holds the same PlantDao. All three are final fields declared further down in the class
        // and are assigned here.
        storeRepository = storeDao;
        itemDao = storeDao;
        iDao = plantDao;
    }

    /**
     * Builds the query for one product by local _id, as findProductById needs it. The product must
     * be linked to the current sales office, not deleted there, and not free. Each tag adds a "?"
     * join that the caller fills with tagArgs(selectedTags, 1). The inventory marker only drops
     * deleted inventory rows, so plant, store and stock level do not restrict the result.
     */
    private String buildProductWhereClause(List<Attribute> selectedTags, Long productId) {
        String tagJoinFilter = "";
        if (selectedTags != null && !selectedTags.isEmpty()) {
            tagJoinFilter = buildTagIntersectJoin(selectedTags);
        }

        // SessionManager supplies the current sales office id at the moment the string is built.
        // The id is written into the SQL text as a number.
        String query = ProductQueries.plantStoreProductQuery(null) + tagJoinFilter + " where FK_SLOF = " + SessionManager
                .getInstance().getCurrentSalesOfficeId() + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and prd._id =" + productId;
        query = query.replace("place_holder_where_clause", " prdInv.IS_DELETED = 0 ");
        return query;
    }

    /**
     * Builds the same query as buildProductWhereClause for a list of local ids;
     * findProductsByListIds uses it. Ids 4 and 9 give "prd._id in ( 4,9 )".
     */
    private String buildProductInClause(List<Attribute> selectedTags, List<Long> productIds) {
        String joinedIds = TextUtils.join(",", productIds);
        String tagJoinFilter = "";
        if (selectedTags != null && !selectedTags.isEmpty()) {
            tagJoinFilter = buildTagIntersectJoin(selectedTags);
        }

        String query = ProductQueries.plantStoreProductQuery(null) + tagJoinFilter + " where FK_SLOF = " + SessionManager
                .getInstance().getCurrentSalesOfficeId() + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and prd._id in ( " + joinedIds + " )";
        query = query.replace("place_holder_where_clause", " prdInv.IS_DELETED = 0 ");
        return query;
    }

    private String buildIsDeletedQuery(Long productId) throws FinderException {
        // The product row is resolved first via findProductBySrvPk, and its id is used as FK_PRDT. That
        // lookup fails with FinderException before any query is built when the product is unknown.
        return "select IS_DELETED from TBL_DM_PRODUCT_SALES_OFFICE_INF where FK_PRDT = "
                + findProductBySrvPk(productId, false).getId()
                + " and FK_SLOF = " + SessionManager
                .getInstance()
                .getCurrentSalesOfficeId();
    }

    /**
     * Writes the single tracking-factor priority of a product, keyed by FK_PRODUCT. It inserts a
     * new row when findTrackingFactorPriority finds none and updates that row otherwise. The
     * tracking factor arrives as a server key and is stored as its local id. A failed lookup
     * becomes a CreateException in the insert branch or an UpdateException in the update branch.
     */
    private void saveTrackingFactorPriority(Long productId, InvoiceSearch priority) throws CreateException, UpdateException {
        InvoiceSearch existing = null;
        existing = findTrackingFactorPriority(productId);

        ContentValues values = new ContentValues();
        // Insert branch: the new row id is kept because it becomes the parent id of the priority
        // values.
        if (existing == null) {
            values.put("FK_PRODUCT", productId);
            values.put("INDEX_ITEM", priority.getLimit());
            try {
                values.put("FK_TRACKING_FACTOR", findTrackingFactorBySrvPk(priority.getType().getSrvPk()).getId());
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
            // Values are written only when the priority carries some, so an empty or null list
            // leaves the new priority without values.
            if (priority.getTags() != null && priority.getTags().size() > 0) {
                this.insertPriorityValues(priorityId, priority.getTags());
            }
        } else {
            try {
                values.put("FK_TRACKING_FACTOR", findTrackingFactorBySrvPk(priority.getType().getSrvPk()).getId());
            } catch (FinderException e) {
                throw new UpdateException(e, "اولویت عامل کنترل", priority);
            }
            values.put("INDEX_ITEM", priority.getLimit());
            values.put("PRIORITY_TYPE", priority.getCategory().getValue());
            values.put("PRIORITY_ORDER", priority.getSortOrder().getValue());

            // Update branch: the update matches on FK_PRODUCT, while existing.getId() names the
            // row whose values are replaced below.
            try {
                this.database.updateRows("TBL_DM_TRACKING_FACTOR_PRIORITY", values, "FK_PRODUCT = " + productId, null);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "اولویت عامل کنترل", priority);
            }
            // Old values are cleared and the new ones inserted only when the incoming list has
            // entries. An empty or null incoming list keeps the stored values as they are.
            if (priority.getTags() != null && priority.getTags().size() > 0) {
                try {
                    this.removeTrackingFactorPriorityValues(existing.getId());
                } catch (RemoveException e) {
                    throw new UpdateException(e, "اولویت عامل کنترل", priority);
                }
                this.insertPriorityValues(existing.getId(), priority.getTags());
            }
        }
    }

    /**
     * Converts a quantity of a product into its main unit (the unit row with IS_MAIN = 1) and
     * returns the amount with the unit's name. It returns null when the product has no main unit
     * row. The quantity is divided by DISTINATION_RATIO and multiplied by SOURCE_RATIO: 24 with
     * ratios 12 and 1 gives 2.0. readInventories uses this to show actual inventory in the main
     * unit.
     */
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

        // Only the first row is used; the return inside the loop exits before a second main-unit
        // row could be read.
        try (Cursor cursor =
                     database.rawQuery2(sql, null)) {
            while (cursor.moveToNext()) {
                String measurementName =
                        cursor.getString(cursor.getColumnIndex("measurementName"));
                double dRatio = cursor.getDouble(cursor.getColumnIndex("dRatio"));
                double sratio = cursor.getDouble(cursor.getColumnIndex("sRatio"));

                double result = (quantity / dRatio) * sratio;
                return new Pair2<>(result, measurementName);
            }
        }
        return null;
    }

    /**
     * term is a complete where clause on TBL_DM_MEASUREMENT_UNIT, such as "SRV_PK = 7" or "_id =
     * 3". The first matching unit is returned, and no match raises a FinderException.
     */
    private MeasurementRecord findSingleMeasurementUnit(String term) throws FinderException {
        List<MeasurementRecord> results = findMeasurementUnits(term);
        if (results.isEmpty()) {
            throw new FinderException(null, "واحد سنجش");
        }
        return results.get(0);
    }

    /**
     * Turns a measurement unit's server key into its local id. The inner FinderException is
     * wrapped again with the SRV_PK column and value, so the caller can see which key was missing.
     */
    private Long findMeasurementUnitIdBySrvPk(Long srvPk) throws FinderException {
        String query = "SRV_PK = " + srvPk;
        try {
            return findSingleMeasurementUnit(query).getId();
        } catch (FinderException e) {
            throw new FinderException(e, "واحد سنجش و محصول", new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
    }

    /**
     * Reads every unit that the where clause selects; deleted units are not filtered out here. The
     * local _id goes to firstId and SRV_PK to secondaryId. IS_ACTIVE other than 0 makes the unit
     * enabled.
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

    /**
     * Creates the product-unit row that links a product to a measurement unit; saveInventoryRows
     * and updateInventoryRows call it when they find no such row. Both arguments are server keys
     * and are turned into local ids before the insert.
     */
    private ProductUnit createProductMeasurement(Long productServerId, Long measurementServerId) throws CreateException {
        long id;

        ContentValues values = new ContentValues();

        try {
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
     * Joins the values at positions start up to end - 1 with commas: values [5, 6, 7] with start 1
     * and end 3 give "6,7", and an empty range gives "". The batched lookups use it to build one
     * IN list per batch.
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

    /**
     * Builds conditions on the PPS alias of the base product query. The store is added only when a
     * plant is given: (3, 8) gives " AND PPS.FK_PLANT = 3 AND PPS.FK_STORE = 8", and (null, 8)
     * gives "".
     */
    private String buildPlantStoreFilter(Long plantId, Long storeId) {
        String filter = "";
        if (plantId != null) {
            filter = " AND PPS.FK_PLANT = " + plantId;
            if (storeId != null) {
                filter += " AND PPS.FK_STORE = " + storeId;
            }
        }
        return filter;
    }

    // The inventory rows counted in the "sum" column: not deleted, of the plant and store when given
    // (swapped in for the query's "place_holder_where_clause").
    private String buildInventoryFilter(Long plantId, Long storeId) {
        // Unlike buildPlantStoreFilter, plant and store each apply on their own: (null, 5) gives "
        // prdInv.IS_DELETED = 0  and prdInv.FK_STORE = 5".
        String filter = " prdInv.IS_DELETED = 0 ";
        if (plantId != null) {
            filter += " and prdInv.FK_PLANT = " + plantId;
        }
        if (storeId != null) {
            filter += " and prdInv.FK_STORE = " + storeId;
        }
        return filter;
    }

    // Joins the product-tag links of the given tags: a product matches when it has any of them.
    // The tag ids are "?" parameters: the query's caller passes tagArgs(tags) as selection args.
    private String buildTagJoin(List<Attribute> tags) {
        // One marker per tag: three tags give "?,?,?". Every caller checks for a non-empty list
        // first, because an empty one would produce "in ()".
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            marks.add("?");
        }
        return " join TBL_DM_PRODUCT_TAG_INF prdTag on (prdTag.FK_PRODUCT = prd._id and prdTag.FK_TAG in ("
                + TextUtils.join(",", marks) + ")) ";
    }

    // The selection args of the "?" tag ids that buildTagJoin/buildTagIntersectJoin put in a query,
    // repeated once per time the fragment stands in it; null when there are no tags.
    private String[] tagArgs(@Nullable List<Attribute> tags, int times) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        // Ids are laid out tag by tag, once per repeat: tags with ids 7 and 9 and times 2 give
        // ["7", "9", "7", "9"]. This matches two copies of the same join fragment, in the order
        // they appear in the SQL.
        String[] args = new String[tags.size() * times];
        for (int t = 0; t < times; t++) {
            for (int i = 0; i < tags.size(); i++) {
                args[t * tags.size() + i] = String.valueOf(tags.get(i).getId());
            }
        }
        return args;
    }

    // The products of a product list (ProductQueries.productListQuery: its rows carry the list's
    // FK_MEASUREMENT_UNIT and DEFUALT_QUANTITY), in stock unless isPreSale, of the given tags.
    private String buildInventoryQuery(@Nullable List<Attribute> tags, boolean isPreSale, Long plantId, Long storeId,
                                       Long productListId, @Nullable PolicyInterpretationFilterData policy) {
        // The marker is replaced last with buildInventoryFilter, so the stock sum counts only the
        // given plant and store. With isPreSale set, no sum is required at all.
        String query = ProductQueries.productListQuery(policy);
        if (tags != null && !tags.isEmpty()) {
            query += buildTagIntersectJoin(tags);
        }
        query += " where FK_SLOF = " + SessionManager.getInstance().getCurrentSalesOfficeId()
                + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0 and prdList.FK_PRODUCT_LIST = " + productListId;
        if (!isPreSale) {
            query += " and sum is not null and sum > 0 ";
        }
        return query.replace("place_holder_where_clause", buildInventoryFilter(plantId, storeId));
    }

    // The products recommended to the customer (ProductQueries.recommendationProductQuery), in stock
    // unless isPreSale, of the given tags.
    private String buildRecommendedProductQuery(@Nullable List<Attribute> tags, boolean isPreSale, Long plantId,
                                                Long storeId, Long customerId,
                                                @Nullable PolicyInterpretationFilterData policy) {
        // customerId picks that customer's recommendation rows (recommendDoc.FK_CUSTOMER). Callers
        // sort the result by recommendList.PRIORITY afterwards.
        String query = ProductQueries.recommendationProductQuery(policy);
        if (tags != null && !tags.isEmpty()) {
            query += buildTagIntersectJoin(tags);
        }
        query += " where FK_SLOF = " + SessionManager.getInstance().getCurrentSalesOfficeId()
                + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0 and recommendDoc.FK_CUSTOMER = " + customerId;
        if (!isPreSale) {
            query += " and sum is not null and sum > 0 ";
        }
        return query.replace("place_holder_where_clause", buildInventoryFilter(plantId, storeId));
    }

    // The product-list link that the "prdList.FK_PRODUCT_LIST" condition reads (as in ProductQueries).
    private String productListJoin() {
        return " join TBL_DM_PRDT_PRODUCT_LIST prdList on ( prd._id = prdList.FK_PRODUCT ) ";
    }

    // A tag row of the grouped tag queries (tag._id, FK_CATEGORY, NAME, CODE), read as TagDao reads
    // tags; the category carries only its id.
    private Attribute readTag(Cursor cursor) {
        Attribute tag = new Attribute();
        tag.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        tag.setDescription(cursor.getString(cursor.getColumnIndex("NAME")));
        tag.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
        ContactProfile category = new ContactProfile();
        category.setFirstId(cursor.getLong(cursor.getColumnIndex("FK_CATEGORY")));
        tag.setCategory(category);
        return tag;
    }

    // One join per tag, so a product matches only when it has every given tag. Each tag id is a "?"
    // parameter: the query's caller passes tagArgs(tags) as selection args.
    private String buildTagIntersectJoin(List<Attribute> tags) {
        StringBuilder joins = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            // Aliases prdTag0, prdTag1 and so on keep the joins apart. With two tags the SQL holds
            // two "?" markers in alias order, which is the order tagArgs(tags, 1) produces.
            String alias = "prdTag" + i;
            joins.append(" join TBL_DM_PRODUCT_TAG_INF ").append(alias).append(" on (").append(alias)
                    .append(".FK_PRODUCT = prd._id and ").append(alias).append(".FK_TAG = ?) ");
        }
        return joins.toString();
    }

    /**
     * Writes the items of one product quota. Each item may name a plant (by server key), a store
     * (whose plant is used when no plant is given), a TYPE, a TYPE_REFERENCE, an AMOUNT and a
     * DESCRIPTION. The reference arrives as a server key and is stored as a local id chosen by
     * TYPE: 1 a user, 2 a contact link, 3 a customer. buildWhereClause reads the same codes when
     * it filters quota products.
     */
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
                // A store implies its plant, so FK_PLANT is taken from the store when the item
                // gives no plant of its own.
                if (item.getQuestion() == null) {
                    values.put("FK_PLANT", store.getQuestion().getId());
                }
            }

            if (item.getId() != null) {
                values.put("TYPE", item.getId());
            }

            // Only items with a server key get a TYPE_REFERENCE. For a TYPE other than 1, 2 or 3,
            // the reference stays null.
            if (item.getServerPk() != null) {
                reference = null;
                switch (item.getId().intValue()) {
                    case 1:
                        if (item.getServerPk() != null) {
                            reference = measurementDao.findUserBySrvPk(item.getServerPk()).getId();
                        }
                        break;
                    case 2:
                        if (item.getServerPk() != null) {
                            // A contact link that is not stored skips the whole item: continue
                            // moves the outer loop on without an insert.
                            try {
                                reference = lookupDao.findContactLink(item.getServerPk()).getId();
                            } catch (FinderException e) {
                                continue;
                            }
                        }
                        break;
                    case 3:
                        CustomerDao customerDao = new app.customer.CustomerDao(this.database);
                        // A customer that is not found also skips the item. A failure in the
                        // type-1 user lookup is not caught here and ends the whole save.
                        if (item.getServerPk() != null) {
                            reference = customerDao.findOptionalCustomerId(item.getServerPk());
                            if (reference == null) {
                                continue;
                            }
                        }
                        break;
                }

                values.put("TYPE_REFERENCE", reference);
            }

            // AMOUNT is taken from the item's name field and DESCRIPTION from its description
            // field.
            if (item.getName() != null) {
                values.put("AMOUNT", item.getName());
            }

            if (item.getDescription() != null) {
                values.put("DESCRIPTION", item.getDescription());
            }

            try {
                this.database.insertRow("TBL_DM_QUOTA_ITEMS", null, values);
            } catch (DataBaseException e) {
                // The error names the quota id, the type and the reference server key, so the
                // failing item can be identified.
                String[] columns = new String[]{"FK_PRODUCT_QUOTA", "TYPE", "TYPE_REFERENCE"};
                Object[] reference2 = new Object[]{quotaId, item.getId(), item.getServerPk()};
                throw new CreateException(e, "TBL_DM_QUOTA_ITEMS", columns, reference2);
            }
        }
    }

    /**
     * Reads rows of the product queries into CartItem objects, with extra reads per row: the
     * tracking-factor priority, the product's units, and its attachments when loadDetails is set.
     * Units come from loadPriceLists by server key, so they are not deleted, active and not
     * suspended. After all rows are read, one findPricesForProducts call fetches the prices of
     * every product and gives each product its own.
     */
    @NonNull
    private List<CartItem> readProducts(Cursor cursor, boolean loadDetails) throws FinderException {
        List<CartItem> products = new ArrayList<>();

        CartItem product;
        List<Long> ids;
        try {
            while (cursor.moveToNext()) {
                product = new CartItem(cursor.getLong(cursor.getColumnIndex("_id")));
                product.setSelected(false);
                // Only some queries select IS_CONTAINER. When the column is missing,
                // getColumnIndex returns -1 and the flag keeps the value it had at construction.
                if (cursor.getColumnIndex("IS_CONTAINER") != -1) {
                    product.setFlag(cursor.getInt(cursor.getColumnIndex("IS_CONTAINER")) == 1);
                }
                // Field mapping: STOCK goes to description, SRV_PK to amount, ORDER_PRIORITY to
                // version, INVOICE_PRIORITY to level, IS_FREE to active, SECOND_CODE to comment,
                // PRODUCT_SUSPENDED to favorite and USER_CAN_INSERT_TRACKING_FACTOR to hidden.
                // getAmount() is therefore the server key that the unit and attachment lookups
                // use.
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
                // Units are looked up by server key, because loadPriceLists matches on prd.SRV_PK.
                product.setAttributes(loadPriceLists(product.getAmount(), false));
                // the default unit, as readProductsWithUnits gives every product one (multi-selection keys rows by it)
                product.setShipping(product.getFirstAttribute());
                product.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("DEFINITION_DATE"))));
                product.setNote(cursor.getString(cursor.getColumnIndex("LATIN_NAME")));
                if (loadDetails) {
                    product.setOptions(getAttachments(product.getAmount()));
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

        // Prices are fetched once for all rows rather than once per product, then matched by
        // comparing each product id with the price's FK_PRODUCT.
        ids = new ArrayList<>();
        Iterator<CartItem> productIterator = products.iterator();

        while (productIterator.hasNext()) {
            Product2 item = (Product2) productIterator.next();
            ids.add(item.getId());
        }

        List<PricingRecord> prices = findPricesForProducts(ids);
        Iterator<CartItem> productIterator2 = products.iterator();

        // The do-while skips null entries, and the method returns once the iterator is exhausted.
        // Each product gets every price whose stock id has the same text as its id, so 12 matches
        // 12 but not 120.
        while (true) {
            Product2 product3;
            do {
                if (!productIterator2.hasNext()) {
                    return products;
                }

                product3 = (Product2) productIterator2.next();
            } while (product3 == null);

            Iterator<PricingRecord> pp = prices.iterator();

            while (pp.hasNext()) {
                PricingRecord item = pp.next();
                if (product3.getId().toString().equals(item.getStockId().toString())) {
                    product3.getPrices().add(item);
                }
            }
        }
    }


    /**
     * Links a product to its tags. Each tag is resolved from its own server key and its category's
     * server key. One missing tag aborts with a CreateException before any link is written, since
     * all links are written together afterwards.
     */
    private void saveProductGroupLinks(Long productId, List<Attribute> tags) throws CreateException {
        Attribute tag;
        List<Long> ids = new ArrayList<>();
        for (Attribute item : tags) {
            try {
                tag = productGroupDao.findTagBySrvPk(item.getSrvPk(), item.getCategory().getSrvPk());
            } catch (FinderException e) {
                throw new CreateException(e, "برچسب گروه بندی", null);
            }

            ids.add(tag.getId());
        }

        productGroupDao.linkTagsToProduct(ids, productId);
    }

    /**
     * Reads rows of the product-list queries (buildInventoryQuery) into CartItem objects. Besides
     * what readProducts reads, it copies the list's DEFUALT_QUANTITY into weight when it is
     * neither null nor zero, and makes the unit named by the list's FK_MEASUREMENT_UNIT the
     * shipping unit. Prices are then attached in one batch, as in readProducts.
     */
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
                if (!cursor.isNull(cursor.getColumnIndex("DEFUALT_QUANTITY"))) {
                    double defaultQuantity = cursor.getDouble(cursor.getColumnIndex("DEFUALT_QUANTITY"));
                    if (defaultQuantity != 0) {
                        product.setWeight(defaultQuantity);
                    }
                }

                // A list row may name no unit; in that case the unit id stays null and the else
                // branch below applies.
                Long defaultUnitId = null;
                if (!cursor.isNull(cursor.getColumnIndex("FK_MEASUREMENT_UNIT"))) {
                    defaultUnitId = cursor.getLong(cursor.getColumnIndex("FK_MEASUREMENT_UNIT"));
                }

                product.setComment(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
                product.setFavorite(cursor.getInt(cursor.getColumnIndex("PRODUCT_SUSPENDED")) == 1);
                product.setHidden(cursor.getInt(cursor.getColumnIndex("USER_CAN_INSERT_TRACKING_FACTOR")) == 1);
                product.setAttributes(loadPriceLists(product.getAmount(), false));

                // The unit whose measurement id equals the list's unit becomes the shipping unit
                // and is linked back to the product. If several units match, the last one wins,
                // because the loop does not stop at the first.
                if (defaultUnitId != null) {
                    for (ProductUnit pu : product.getAttributes()) {
                        if (pu.getMeasurementUnit().getId().compareTo(defaultUnitId) == 0) {
                            pu.setProduct(product);
                            product.setShipping(pu);
                        }
                    }

                    // When no unit matches, or the list names none, an empty ProductUnit linked to
                    // the product is used, so every product read here has a shipping unit.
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
                    product.setOptions(getAttachments(product.getAmount()));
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
    /**
     * Holds the same StoreDao object as storeDao, seen through ItemDao; readInventories looks
     * stores up by local id through it.
     */
    private final ItemDao storeRepository;

    @NonNull
    private String[] trimNonEmpty(@Nullable String[] values) {
        if (values == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                result.add(value.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    @Nullable
    private String trimToNull(@Nullable String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    @NonNull
    private String buildSearchClause(String search) {
        // single quotes are doubled so the term stays inside the SQL literal
        String term = search.trim().replace("'", "''");
        // The term may appear anywhere in name, Latin name, code, generic name or second code:
        // "ab" gives prd.NAME like '%ab%' or ... or prd.SECOND_CODE like '%ab%'. The generic name
        // comes from TBL_DM_MEDICAL_SPECIFICATION, so this clause only works in a query that joins
        // that table.
        return " (prd.NAME like '%" + term + "%' or prd.LATIN_NAME like '%" + term + "%' "
                + "or prd.CODE like '%" + term + "%' or TBL_DM_MEDICAL_SPECIFICATION.GENERIC_NAME like '%"
                + term + "%' or prd.SECOND_CODE like '%" + term + "%') ";
    }

    /**
     * One " and " search clause per non-blank term, so that the result can be appended right after
     * a where clause; no terms give "".
     */
    private String buildAndClause(String[] terms) {
        // Terms are combined with and, so each term must match some column: {"ab", "12"} finds
        // rows that contain "ab" in one column and "12" in the same column or another.
        StringBuilder clause = new StringBuilder();
        for (String term : trimNonEmpty(terms)) {
            clause.append(" and ").append(buildSearchClause(term));
        }
        return clause.toString();
    }

    // sortType: 2 code, 3 name, 4 sum, 5 priority only, 6 custom query, 7 definition date
    private String applySortOrder(boolean forOrder, String query, int sortType, boolean ascending, boolean firstOption,
            Long firstId, Long secondId, String condition, String excludedIds, boolean secondOption) {
        // The ORDER BY starts with the configured priority column, descending, and then the sort
        // key. ascending only sets the direction of the sort key.
        String direction;
        if (ascending) {
            direction = " ASC ";
        } else {
            direction = " DESC ";
        }
        String filtered;
        // The exclusion is skipped for type 6, because that case replaces the whole query with
        // buildMainfeeQuery, which receives excludedIds itself.
        if (excludedIds != null && !excludedIds.isEmpty() && sortType != 6) {
            filtered = query + " and prd._id not in ( " + excludedIds + " ) ";
        } else {
            filtered = query;
        }
        String ordered;
        if (forOrder) {
            ordered = filtered + " order by prd.ORDER_PRIORITY DESC ,";
        } else {
            ordered = filtered + " order by prd.INVOICE_PRIORITY DESC ,";
        }
        switch (sortType) {
            case 2:
                ordered = ordered + " prd.code " + direction;
                break;
            case 3:
                ordered = ordered + " prd.name " + direction;
                break;
            case 4:
                ordered = ordered + " sum " + direction;
                break;
            case 5:
                // Type 5 cuts the text back to the last comma, leaving only the priority column.
                ordered = ordered.substring(0, ordered.lastIndexOf(","));
                break;
            // Type 6 builds the fee-sorted query from scratch and discards the string built so
            // far. The arguments reach buildPriceQuery like this: condition joins its where
            // clause, firstOption is the pre-sale flag, firstId and secondId are plant and store,
            // excludedIds becomes the not-in list, and secondOption drops container products.
            case 6:
                ordered = buildMainfeeQuery(condition, firstOption, firstId, secondId,
                        forOrder ? " ORDER_PRIORITY DESC ," : "INVOICE_PRIORITY DESC ,", ascending, excludedIds, secondOption);
                break;
            case 7:
                ordered = ordered + " prd.DEFINITION_DATE " + direction;
                break;
            default:
                break;
        }
        return ordered;
    }

    // same sort types as applySortOrder
    private String applySortOrderWithFilters(boolean forOrder, String query, int sortType, boolean ascending,
            List<Attribute> attributes, boolean firstOption, Long firstId, Long secondId, String condition,
            String excludedIds, boolean secondOption, @Nullable PolicyInterpretationFilterData policyFilter,
            @Nullable FilterConfig filterConfig) {
        // Works like applySortOrder, except that type 6 goes through
        // buildMainfeeQueryWithInterpretations, which also receives the tags, the policy filter
        // and the filter config.
        String direction;
        if (ascending) {
            direction = " ASC ";
        } else {
            direction = " DESC ";
        }
        String filtered;
        if (excludedIds != null && !excludedIds.isEmpty() && sortType != 6) {
            filtered = query + " and prd._id not in ( " + excludedIds + " ) ";
        } else {
            filtered = query;
        }
        String ordered;
        if (forOrder) {
            ordered = filtered + " order by prd.ORDER_PRIORITY DESC ,";
        } else {
            ordered = filtered + " order by prd.INVOICE_PRIORITY DESC ,";
        }
        switch (sortType) {
            case 2:
                ordered = ordered + " prd.code " + direction;
                break;
            case 3:
                ordered = ordered + " prd.name " + direction;
                break;
            case 4:
                ordered = ordered + " sum " + direction;
                break;
            case 5:
                ordered = ordered.substring(0, ordered.lastIndexOf(","));
                break;
            case 6:
                // Here too the tags become one "?" join inside the fee query, so the caller's
                // tagArgs(groups, 1) still lines up.
                ordered = buildMainfeeQueryWithInterpretations(attributes, condition, firstOption, firstId, secondId,
                        forOrder ? " ORDER_PRIORITY DESC ," : "INVOICE_PRIORITY DESC ,", ascending, excludedIds,
                        secondOption, policyFilter, filterConfig);
                break;
            case 7:
                ordered = ordered + " prd.DEFINITION_DATE " + direction;
                break;
            default:
                break;
        }
        return ordered;
    }

    /**
     * Writes one value row per string. An insert that fails is skipped and the remaining values
     * are still inserted.
     */
    private void insertPriorityValues(Long priorityId, List<String> values) {
        for (String value : values) {
            ContentValues valuesToInsert = new ContentValues();
            valuesToInsert.put("FK_TRACKING_FACTOR_PRIORITY", priorityId);
            valuesToInsert.put("TRACKING_FACTOR_PRIORITY_VALUE", value);
            try {
                this.database.insert("TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES", null, valuesToInsert);
            } catch (DataBaseException ignored) {
            }
        }
    }

    /**
     * Deletes every value of the priority; the id is bound as a "?" argument.
     */
    private void removeTrackingFactorPriorityValues(Long priorityId) throws RemoveException {
        try {
            this.database.deleteRows("TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES", "FK_TRACKING_FACTOR_PRIORITY = ?",
                    new String[]{String.valueOf(priorityId)});
        } catch (DataBaseException e) {
            throw new RemoveException(e, "اولویت عامل کنترل", new String[]{"FK_TRACKING_FACTOR_PRIORITY"}, new Object[]{priorityId});
        }
    }

    /**
     * Returns true when the customer is already linked to the product list; addCustomersToList
     * uses this so each link is written once.
     */
    private boolean hasCustomerProductLink(long productListId, long customerId) {
        try (Cursor cursor = this.database.query("TBL_DM_CUSTOMER_PRODUCT_LIST", ProductTableColumns.CUSTOMER_PRODUCT_LIST_COLUMNS,
                "FK_CUSTOMER = " + customerId + " and FK_PRODUCT_LIST = " + productListId, null)) {
            return cursor.moveToNext();
        }
    }

    /**
     * Returns the local id of the product group with this server key, or null when none is stored.
     */
    private Long findProductGroupId(long groupId) {
        Long id = null;
        try (Cursor cursor = this.database.query("TBL_DM_PRODUCT_GROUP", ProductTableColumns.SIMPLE_NAME_COLUMNS,
                "SRV_PK = " + groupId, null)) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return id;
        }
    }

    /**
     * Returns the link row between a product group and a product (both local ids), or null when
     * they are not linked. A null makes saveProductGroupItems insert instead of update.
     */
    private Long findProductGroupLinkId(long groupId, long productId) {
        Long id = null;
        try (Cursor cursor = this.database.query("TBL_DM_PRDT_PRODUCT_GROUP", ProductTableColumns.CONTAINER_LINK_ID_COLUMNS, "FK_PRODUCT_GROUP = " + groupId + " AND FK_PRODUCT = " + productId, null)) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return id;
        }
    }

    /**
     * Goes through findFirstProduct, so the whole product (units, prices, tracking priority) is
     * read just to return its _id. findProductIdBySrvPkOrNull does the same lookup with a single
     * query.
     */
    private Long findProductIdBySrvPk(Long serverPk) throws FinderException {
        String whereClause = "SRV_PK = " + serverPk;
        try {
            return this.findFirstProduct(whereClause, false).getId();
        } catch (FinderException e) {
            throw new FinderException(e, "محصول", new String[]{"SRV_PK"}, new Object[]{serverPk});
        }
    }

    /**
     * Makes the stored units of a product match product.getUnits(). Stored units are read with
     * deleted, suspended and inactive ones included, so a unit marked deleted earlier is matched
     * again and updateUnit sets it back to IS_DELETED = 0.
     */
    private void syncProductUnits(Product2 product) throws UpdateException {
        List<ProductUnit> units = product.getUnits();
        List<ProductUnit> storedUnits = findProductUnits2(product.getAmount(), true, true, true);
        List<ProductUnit> addedUnits = new ArrayList<>();
        List<ProductUnit> changedUnits = new ArrayList<>();
        List<Long> removedUnitIds = new ArrayList<>();
        // Units are matched by their measurement unit's server key. A match takes the stored id and becomes an
        // update. An incoming unit with no stored match is created.
        nextUnit:
        for (ProductUnit unit : units) {
            for (ProductUnit storedUnit : storedUnits) {
                if (unit.getUnit().getSecondaryId().equals(storedUnit.getUnit().getSecondaryId())) {
                    unit.setId(storedUnit.getId());
                    changedUnits.add(unit);
                    continue nextUnit;
                }
            }
            addedUnits.add(unit);
        }
        // The reverse pass: a stored unit with no incoming match is collected for deletion.
        nextStoredUnit:
        for (ProductUnit storedUnit : storedUnits) {
            for (ProductUnit unit : units) {
                if (unit.getUnit().getSecondaryId().equals(storedUnit.getUnit().getSecondaryId())) {
                    continue nextStoredUnit;
                }
            }
            removedUnitIds.add(storedUnit.getId());
        }
        // Example: stored kg (key 10) and box (key 20) against incoming box (20) and pack (30).
        // Box is updated under its stored id, pack is inserted, and kg is marked deleted.
        try {
            updateUnits2(changedUnits);
            saveProductItems(product.getId(), addedUnits);
            deleteProductUnits(removedUnitIds);
        } catch (UpdateException | CreateException e) {
            throw new UpdateException(e, "محصول", product);
        }
    }

    /**
     * Marks a pack row (TBL_DM_PRODUCT_PACK) deleted. A database error is dropped, so callers
     * continue either way.
     */
    private void markNorriLiaDeleted(Long norriLiaId) {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);
        try {
            this.database.update("TBL_DM_PRODUCT_PACK", values,
                    "_id = " + norriLiaId, null);
        } catch (DataBaseException ignored) {
        }
    }

    /**
     * Sets the product back to not deleted in the office. Both ids go straight into the SQL text
     * through %s.
     */
    private void restoreProductSalesOffice(Long salesOfficeId, Long productId) throws UpdateException {
        String update = String.format(
                "update TBL_DM_PRODUCT_SALES_OFFICE_INF set IS_DELETED = 0  where FK_SLOF =  %s  and FK_PRDT = %s ",
                salesOfficeId, productId);
        try {
            this.database.execSQL(update);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مرکز فروش محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    /**
     * Fetches all prices of the given local product ids in one query, ordered by price type code
     * and then description. The inner joins drop prices whose type, unit or currency row is
     * missing.
     */
    private List<PricingRecord> findPricesForProducts(List<Long> productIds) {
        String sql = "select prdPrice._ID,prdPrice.FK_PRODUCT_UNIT,prdPrice.FK_PRODUCT, prdPrice.FEE " +
                ", lookup.CODE , unit.NAME, currency.TITLE, prdPrice.DESCRIPTION " +
                "from TBL_DM_PRODUCT_PRICE prdPrice " +
                "join TBL_GN_LOOKUP lookup on (prdPrice.FK_LKP_PRICE_TYPE=lookup._id ) " +
                "join TBL_DM_MEASUREMENT_UNIT unit on (prdPrice.FK_PRODUCT_UNIT= unit._id ) " +
                "join TBL_DM_CURRENCY currency on (prdPrice.FK_CURRENCY = currency._id) where " +
                "FK_PRODUCT IN ( " + AppUtils.joinLongIds(productIds) + ") order by lookup.code, prdPrice.description";
        try (Cursor cursor = this.database.rawQuery(sql, null)) {
            return readProductPrices(cursor);
        }
    }

    /**
     * Mapping: price type CODE goes to unit, unit NAME to warehouse, FK_PRODUCT_UNIT to batch id,
     * DESCRIPTION to label, currency TITLE to comment and FK_PRODUCT to stock id. FEE is kept as
     * the text of a double, so 1500 becomes "1500.0".
     */
    private List<PricingRecord> readProductPrices(Cursor cursor) {
        List<PricingRecord> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            PricingRecord record = new PricingRecord();
            record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            record.setUnit(cursor.getString(cursor.getColumnIndex("CODE")));
            record.setWarehouse(cursor.getString(cursor.getColumnIndex("NAME")));
            record.setBatchId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_UNIT")));
            record.setLabel(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            record.setComment(cursor.getString(cursor.getColumnIndex("TITLE")));
            record.setFactor(String.valueOf(cursor.getDouble(cursor.getColumnIndex("FEE"))));
            record.setStockId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")));
            records.add(record);
        }
        return records;
    }

    /**
     * Reads rows of the recommendation query (findProductsByPriceListAll) into CartItem objects.
     * It also reads QUANTITY into weight, COLOR when it is not null, and the unit FK_UNIT, and it
     * marks every product featured. Prices are attached in one batch, as in readProducts.
     */
    private List<CartItem> readProducts2(Cursor cursor, boolean includeAttachment) throws FinderException {
        List<CartItem> products = new ArrayList<>();
        try {
            if (false) {
                throw (FinderException) null;
            }
            while (cursor.moveToNext()) {
                CartItem product = new CartItem(cursor.getLong(cursor.getColumnIndex("_id")));
                product.setSelected(false);
                if (cursor.getColumnIndex("IS_CONTAINER") != -1) {
                    product.setContainer(cursor.getInt(cursor.getColumnIndex("IS_CONTAINER")) == 1);
                }
                product.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                product.setRawCode(cursor.getString(cursor.getColumnIndex("CODE")));
                product.setStock(cursor.getString(cursor.getColumnIndex("STOCK")));
                product.setStockDate(new Date(cursor.getLong(cursor.getColumnIndex("STOCK_DATE"))));
                product.setDefinitionDate(new Date(cursor.getLong(cursor.getColumnIndex("DEFINITION_DATE"))));
                product.setLatinName(cursor.getString(cursor.getColumnIndex("LATIN_NAME")));
                product.setImagesLastFetchDate(new Date(cursor.getLong(cursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
                product.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                product.setTrackingFactorPriority(findTrackingFactorPriority(product.getId()));
                product.setFeatured(true);
                product.setFree(cursor.getInt(cursor.getColumnIndex("IS_FREE")) == 1);
                product.setWeight(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
                // getColumnIndexOrThrow raises IllegalArgumentException when the query has no
                // COLOR column, whereas getColumnIndex would return -1.
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("COLOR"))) {
                    product.setComment3(cursor.getString(cursor.getColumnIndexOrThrow("COLOR")));
                }
                Long fkUnit = cursor.getLong(cursor.getColumnIndex("FK_UNIT"));
                product.setSecondCode(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
                // Units come from getAmount(). The unit whose measurement unit id equals FK_UNIT
                // becomes the shipping unit, and it is linked back to this product.
                product.setUnits(loadPriceLists(product.getAmount(), false));
                for (ProductUnit unit : product.getUnits()) {
                    if (unit.getMeasurementUnit().getId().compareTo(fkUnit) == 0) {
                        unit.setProduct(product);
                        product.setShipping(unit);
                    }
                }
                // When no unit matches FK_UNIT the shipping unit stays unset here;
                // readProductsWithUnits puts an empty unit in that case.
                product.setSuspended(cursor.getInt(cursor.getColumnIndex("PRODUCT_SUSPENDED")) == 1);
                if (includeAttachment) {
                    product.setProductPacks(getAttachments(product.getAmount()));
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
        List<Long> productIds = new ArrayList<>();
        for (CartItem product : products) {
            productIds.add(product.getId());
        }
        List<PricingRecord> prices = findPricesForProducts(productIds);
        for (CartItem product : products) {
            for (PricingRecord price : prices) {
                if (product.getId().toString().equals(price.getStockId().toString())) {
                    product.getPrices().add(price);
                }
            }
        }
        return products;
    }

    /**
     * includeAttachment reaches readProducts as withAttachments. withSuspendedUnits is fixed at
     * false, so this path never loads suspended units.
     */
    private List<Product2> queryProducts(String whereClause, boolean includeAttachment) {
        try (Cursor cursor = database.query("TBL_DM_PRODUCT", ProductTableColumns.PRODUCT_COLUMNS, whereClause, null)) {
            return readProducts(cursor, false, includeAttachment);
        }
    }

    // Reads product rows with the TBL_DM_PRODUCT columns (PRODUCT_COLUMNS), as readProducts above
    // reads them, with the product's units (suspended ones too when asked) and its prices.
    @NonNull
    private List<Product2> readProducts(Cursor cursor, boolean withSuspendedUnits, boolean withAttachments) {
        List<Product2> products = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            Product2 product = new Product2(cursor.getLong(cursor.getColumnIndex("_id")));
            product.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            product.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
            product.setDescription(cursor.getString(cursor.getColumnIndex("STOCK")));
            product.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("STOCK_DATE"))));
            product.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
            product.setAmount(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            product.setMeta(findTrackingFactorPriority(product.getId()));
            product.setVersion(cursor.getInt(cursor.getColumnIndex("ORDER_PRIORITY")));
            product.setLevel(cursor.getInt(cursor.getColumnIndex("INVOICE_PRIORITY")));
            product.setActive(cursor.getInt(cursor.getColumnIndex("IS_FREE")) == 1);
            product.setComment(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
            product.setFavorite(cursor.getInt(cursor.getColumnIndex("PRODUCT_SUSPENDED")) == 1);
            product.setHidden(cursor.getInt(cursor.getColumnIndex("USER_CAN_INSERT_TRACKING_FACTOR")) == 1);
            product.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("DEFINITION_DATE"))));
            product.setNote(cursor.getString(cursor.getColumnIndex("LATIN_NAME")));
            // Units are read by server key, not deleted and active. Suspended units are included
            // only when withSuspendedUnits is set.
            product.setAttributes(findProductUnits2(product.getAmount(), false, withSuspendedUnits, false));
            if (withAttachments) {
                // Only attachments whose type is code "1" of PRODUCT_ATTACHMENT_TYPE are loaded
                // here.
                product.setOptions(getAttachments(product.getAmount(),
                        this.lookupDao.findNamedEntryByCodes("PRODUCT_ATTACHMENT_TYPE", "1")));
            }
            products.add(product);
            ids.add(product.getId());
        }
        // One price query covers all products read. A price goes to each product whose id text
        // equals its FK_PRODUCT.
        for (PricingRecord price : findPricesForProducts(ids)) {
            for (Product2 product : products) {
                if (product.getId().toString().equals(price.getStockId().toString())) {
                    product.getPrices().add(price);
                }
            }
        }
        return products;
    }

    /**
     * Returns the first product matching the where clause. No match gives a FinderException, which
     * callers wrap with the key they searched for. The boolean only decides whether attachments
     * are loaded.
     */
    private Product2 findFirstProduct(String whereClause, boolean includeAttachment) throws FinderException {
        List<Product2> products = queryProducts(whereClause, includeAttachment);
        if (products.isEmpty()) {
            throw new FinderException(null, "محصول");
        }
        return products.get(0);
    }

    @NonNull
    private List<ProductInventoryData> readInventories(Cursor cursor, boolean includeRelations) throws FinderException {
        List<ProductInventoryData> inventories = new ArrayList<>();
        while (cursor.moveToNext()) {
            ProductInventoryData inventory = new ProductInventoryData();
            try {
                inventory.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                if (includeRelations) {
                    long storeId = cursor.getLong(cursor.getColumnIndex("FK_STORE"));
                    inventory.setBrand(storeId > 0 ? storeRepository.findItemById(storeId) : null);
                    inventory.setUnit(plantDao.findDocument(cursor.getLong(cursor.getColumnIndex("FK_PLANT"))));
                    inventory.setCategory(findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), false));
                }
                Long productId = cursor.getLong(cursor.getColumnIndex("productId"));
                inventory.setPrice(cursor.getDouble(cursor.getColumnIndex("PHYSICAL_INVENTORY")));
                inventory.setDiscount(cursor.getDouble(cursor.getColumnIndex("ACTUAL_INVENTORY")));
                // The actual inventory is also expressed in the main unit: 36 with ratios 12 and 1
                // gives weight 3.0, and number is set to the main unit's name. A product with no
                // main-unit row keeps both unset.
                Pair2<Double, String> weightLabel = findMeasurementConversion(productId, inventory.getDiscount());
                if (weightLabel != null) {
                    inventory.setWeight(weightLabel.getFirst());
                    inventory.setNumber(weightLabel.getSecond());
                }
                // The tracking-factor collection is null when FK_TRACKING_FACTOR_COLLECTION names
                // no row.
                inventory.setDetail(findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
                inventories.add(inventory);
            } catch (FinderException e) {
                throw new FinderException(e, "انبار محصول");
            }
        }
        return inventories;
    }

    /**
     * Reads the members of a product list as TimeSlot objects. Slot id is the row id, ratio the
     * default quantity, start time the local measurement unit id, start id the local product id
     * and end id the product's server key. saveProductList reads these rows and reloads each
     * member's product by start id to compare it with the incoming items.
     */
    private List<TimeSlot> readProductListItems(long productListId) {
        List<TimeSlot> productListItems = new ArrayList<>();
        try (Cursor cursor = this.database.query("TBL_DM_PRDT_PRODUCT_LIST", ProductTableColumns.PRODUCT_LIST_ITEM_COLUMNS,
                "FK_PRODUCT_LIST = " + productListId, null)) {
            while (cursor.moveToNext()) {
                TimeSlot productListItem = new TimeSlot();
                productListItem.setSlotId(cursor.getLong(cursor.getColumnIndex("_id")));
                productListItem.setRatio(cursor.getDouble(cursor.getColumnIndex("DEFUALT_QUANTITY")));
                productListItem.setStartTime((cursor.getLong(cursor.getColumnIndex("FK_MEASUREMENT_UNIT"))));
                long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                productListItem.setStartId(productId);
                // A product that cannot be loaded only prints its stack trace, and the item is
                // returned without an end id.
                Product2 product = null;
                try {
                    product = loadStockLight(productId, false);
                } catch (FinderException e) {
                    e.printStackTrace();
                }
                if (product != null) {
                    productListItem.setEndId(product.getAmount());
                }
                productListItems.add(productListItem);
            }
        }
        return productListItems;
    }

    @NonNull
    private List<OrderItem2> readProductPacks(Cursor cursor) {
        List<OrderItem2> packs = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderItem2 pack = new OrderItem2();
            pack.setCode(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            pack.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            pack.setLabel(cursor.getString(cursor.getColumnIndex("QUANTITY")));
            MeasurementRecord measurement;
            try {
                measurement = this.loadProductList(cursor.getLong(cursor.getColumnIndex("FK_MEASUREMENT_UNIT")));
            } catch (FinderException e) {
                measurement = null;
                e.printStackTrace();
            }
            pack.setPriceInfo(measurement);
            Long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
            Product2 product;
            try {
                product = this.loadStockLight(productId, false);
            } catch (FinderException e) {
                product = null;
                e.printStackTrace();
            }
            pack.setDeliveryOption(product);
            Category2 productGroup = this.findGroupById2(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_GROUP")), true);
            pack.setProduct(productGroup);
            pack.setDetail(this.findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
            packs.add(pack);
        }
        return packs;
    }

    // Reads the rows of the product unit queries (unit.NAME, unit.SRV_PK, IS_MAIN, the two ratios,
    // WEIGHT, VOLUME, prdUnit._id, UNIT_SUSPENDED).
    private List<ProductUnit> readProductUnits(Cursor cursor) {
        List<ProductUnit> units = new ArrayList<>();
        while (cursor.moveToNext()) {
            ProductUnit unit = new ProductUnit();
            unit.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            MeasurementRecord measurement = new MeasurementRecord();
            measurement.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            measurement.setSecondaryId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            try { // the unit's local id, which the item dialog compares lines' units by
                measurement.setId(findMeasurementUnitIdBySrvPk(measurement.getSecondaryId()));
            } catch (FinderException e) { // the query joins the stored unit: not reached
            }
            unit.setMeasurement(measurement);
            unit.setName(measurement.getName());
            // DISTINATION_RATIO goes to DSRatio and SOURCE_RATIO to SDRatio;
            // findMeasurementConversion divides by the first and multiplies by the second.
            unit.setMain(cursor.getInt(cursor.getColumnIndex("IS_MAIN")) == 1);
            unit.setDSRatio(cursor.getDouble(cursor.getColumnIndex("DISTINATION_RATIO")));
            unit.setSDRatio(cursor.getDouble(cursor.getColumnIndex("SOURCE_RATIO")));
            unit.setSuspended(cursor.getInt(cursor.getColumnIndex("UNIT_SUSPENDED")) == 1);
            // WEIGHT and VOLUME are set only when the column is not null, so a unit without them
            // keeps the ProductUnit defaults.
            if (!cursor.isNull(cursor.getColumnIndex("WEIGHT"))) {
                unit.setWeight(cursor.getDouble(cursor.getColumnIndex("WEIGHT")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("VOLUME"))) {
                unit.setVolume(cursor.getDouble(cursor.getColumnIndex("VOLUME")));
            }
            units.add(unit);
        }
        return units;
    }

    @NonNull
    private List<Offer> readProductDefinitions(Cursor cursor, boolean includeItems) {
        List<Offer> definitions = new ArrayList<>();
        while (cursor.moveToNext()) {
            Offer definition = new Offer();
            definition.setFirstId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            definition.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            definition.setText(cursor.getString(cursor.getColumnIndex("NAME")));
            definition.setEnabled(cursor.getInt(cursor.getColumnIndex("CAN_DETERMINE_QUANTITY")) == 1);
            definition.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
            if (includeItems) {
                definition.setItems(findNorriLiaItems(definition.getId()));
            }
            definitions.add(definition);
        }
        return definitions;
    }

    /**
     * Builds the grouped query of the tag searches, giving one row per tag of the products that
     * pass. tagsOnly picks ProductQueries.tagQuery. Otherwise tagInventoryQuery is used, and a tag
     * appears only when its grouped stock sum is above zero. A non-null productListId adds the
     * product-list join and keeps only members of that list. Each tag asks for one "?", filled by
     * tagArgs(attributes, 1).
     */
    private String buildGroupedQuery(List<Attribute> attributes, Long productListId,
                                     boolean tagsOnly, Long plantId, Long storeId,
                                     String extraWhereClause,
                                     @Nullable PolicyInterpretationFilterData piData) {
        String query;
        String intersectJoin = "";
        if (attributes != null && !attributes.isEmpty()) {
            intersectJoin = buildTagIntersectJoin(attributes);
        }

        if (productListId != null) {
            intersectJoin = intersectJoin + productListJoin();
        }

        if (tagsOnly) {
            query = ProductQueries.tagQuery(piData);
        } else {
            query = ProductQueries.tagInventoryQuery(piData);
        }
        query += intersectJoin;
        query += " where FK_SLOF = " + UserSession.getInstance().getCurrentSalesOfficeId()
                + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0 " +
                // the inventory query joins the unit table too, both have UNIT_SUSPENDED: the unit's applies
                " and " + (tagsOnly ? "" : "prdUnit.") + unitSuspendedClause(false);
        if (productListId != null) {
            query += " and prdList.FK_PRODUCT_LIST = " + productListId;
        }

        // The plant and store filter and the caller's extra clause go after the fixed conditions
        // and before GROUP BY, so extraWhereClause must start with " and" or " AND".
        if (tagsOnly) {
            query += buildPlantStoreFilter(plantId, storeId);
            if (extraWhereClause != null) {
                query += " " + extraWhereClause;
            }
            query += " group by tag._id";
        } else {
            query += buildPlantStoreFilter(plantId, storeId);
            if (extraWhereClause != null) {
                query += " " + extraWhereClause;
            }
            // HAVING runs after grouping, so the stock test applies to each tag's total and not to
            // each product row.
            query += " group by tag._id";
            query += " having sum is not null and sum > 0 ";
        }
        return query;
    }

    /**
     * Builds products sorted by fee, in three layers. The inner layer (buildMainFeeSelection)
     * picks the office's products with their MAINFEE. The middle layer left-joins the price of
     * price type code "1", only for products without MAINFEE. The outer layer sets LASTFEE to
     * MAINFEE when present and to that fee otherwise. The outer ORDER BY puts prof first, then
     * products without LASTFEE last, then LASTFEE ascending or descending as
     * orderByLastFeeAndExactOrPrice says.
     */
    private String buildMainfeeQuery(String extraWhereClause,
                                     boolean tagsOnly, Long plantId, Long storeId, String prof,
                                     boolean orderByLastFeeAndExactOrPrice,
                                     String proprtyOrderExpression,
                                     boolean removeSizes) {
        NamedEntry priceType = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "1");

        String result = "select " +
                "_id, NAME,CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE," +
                "ORDER_PRIORITY,INVOICE_PRIORITY,DEFINITION_DATE,LATIN_NAME" +
                ",SRV_PK,FK_SLOF,PRODUCT_SUSPENDED,USER_CAN_INSERT_TRACKING_FACTOR,IS_CONTAINER" +
                ",GENERIC_CODE,GENERIC_NAME,FULL_NAME" +
                ", sum, " +
                " (CASE WHEN MAINFEE IS NULL THEN FEE ELSE MAINFEE END) as LASTFEE FROM (SELECT " +
                "mainfeeSelection._id," +
                "mainfeeSelection.NAME," +
                "mainfeeSelection.CODE," +
                "mainfeeSelection.STOCK," +
                "mainfeeSelection.STOCK_DATE," +
                "mainfeeSelection.IMAGES_LAST_FETCH_DATE," +
                "mainfeeSelection.IS_FREE," +
                "mainfeeSelection.SECOND_CODE," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.SRV_PK," +
                "mainfeeSelection.FK_SLOF," +
                "mainfeeSelection.PRODUCT_SUSPENDED," +
                "mainfeeSelection.USER_CAN_INSERT_TRACKING_FACTOR," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.DEFINITION_DATE," +
                "mainfeeSelection.LATIN_NAME," +
                "EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = mainfeeSelection._id )AS IS_CONTAINER," +
                "GENERIC_CODE," +
                "GENERIC_NAME," +
                "FULL_NAME" +
                ", sum, " +
                "mainfeeSelection.MAINFEE, TBL_DM_PRODUCT_PRICE.FEE" +
                " from (" + buildMainFeeSelection(null, extraWhereClause, tagsOnly, plantId, storeId, !orderByLastFeeAndExactOrPrice, proprtyOrderExpression, null, null) + " left join " +
                "TBL_DM_PRODUCT_PRICE on mainfeeSelection._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and mainfeeSelection.MAINFEE IS NULL" +
                " AND FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " group by mainfeeSelection._id ";
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ")
                .append("mainfeeSelection.MAINFEE IS NULL,\n CAST(mainfeeSelection.MAINFEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC")
                .append(", CAST(TBL_DM_PRODUCT_PRICE.FEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
        // The ")" closes the "FROM (SELECT" of the middle layer. With removeSizes, the outer where
        // keeps only products whose IS_CONTAINER is 0.
        String asPrices = ")";
        if (removeSizes) {
            asPrices += " where  IS_CONTAINER =0 ";
        }

        // prof must end with a comma, as the callers' " ORDER_PRIORITY DESC ," does, because
        // "LASTFEE IS NULL" follows directly after it.
        return result + orderBy + asPrices +
                " order by " + prof + "LASTFEE IS NULL,CAST(LASTFEE AS Numeric(10,0)) " + (orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
    }

    // Tracking factor columns are read by their aliases, with '.' replaced by '_'.
    @NonNull
    private List<DocumentRecord> readItems(Cursor cursor) {
        List<DocumentRecord> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            DocumentRecord item = new DocumentRecord();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // There are up to five tracking-factor slots, and each is filled only when its factor
            // id is not null; "FIRST_TRC._id" becomes "FIRST_TRC__id". A slot takes the factor's
            // id, name and server key (kept as weight), plus its value, value title and part.
            if (!cursor.isNull(cursor.getColumnIndex("FIRST_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(cursor.getLong(cursor.getColumnIndex("FIRST_TRC._id".replace(".", "_"))));
                tf.setLabel(cursor.getString(cursor.getColumnIndex("FIRST_TRC.NAME".replace(".", "_"))));
                tf.setWeight(cursor.getLong(cursor.getColumnIndex("FIRST_TRC.SRV_PK".replace(".", "_"))));
                item.setRef1(tf);
                item.setKey1(cursor.getString(cursor.getColumnIndex("FIRST_TRACKING_FACTOR_VALUE")));
                item.setValue1(cursor.getString(cursor.getColumnIndex("FIRST_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount1(cursor.getLong(cursor.getColumnIndex("FIRST_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("SECOND_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(cursor.getLong(cursor.getColumnIndex("SECOND_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor.getColumnIndex("SECOND_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("SECOND_TRC.SRV_PK".replace(".", "_"))));
                item.setRef2(tf);
                item.setKey2(cursor.getString(cursor.getColumnIndex("SECOND_TRACKING_FACTOR_VALUE")));
                item.setValue2(cursor.getString(
                        cursor.getColumnIndex("SECOND_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount2(cursor
                        .getLong(cursor.getColumnIndex("SECOND_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("THIRD_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(cursor.getLong(cursor.getColumnIndex("THIRD_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor.getColumnIndex("THIRD_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("THIRD_TRC.SRV_PK".replace(".", "_"))));
                item.setRef3(tf);
                item.setKey3(cursor.getString(cursor.getColumnIndex("THIRD_TRACKING_FACTOR_VALUE")));
                item.setValue3(cursor.getString(
                        cursor.getColumnIndex("THIRD_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount3(cursor
                        .getLong(cursor.getColumnIndex("THIRD_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(
                    cursor.getColumnIndex("FOURTH_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(
                        cursor.getLong(
                                cursor.getColumnIndex("FOURTH_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor.getColumnIndex("FOURTH_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("FOURTH_TRC.SRV_PK".replace(".", "_"))));
                item.setRef4(tf);
                item.setKey4(cursor.getString(cursor.getColumnIndex("FOURTH_TRACKING_FACTOR_VALUE")));
                item.setValue4(cursor.getString(
                        cursor.getColumnIndex("FOURTH_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount4(cursor
                        .getLong(cursor.getColumnIndex("FOURTH_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(
                    cursor.getColumnIndex("FIFTH_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(
                        cursor.getLong(cursor.getColumnIndex(
                                "FIFTH_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor
                                .getColumnIndex("FIFTH_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("FIFTH_TRC.SRV_PK".replace(".", "_"))));
                item.setRef5(tf);
                item.setKey5(cursor.getString(cursor.getColumnIndex("FIFTH_TRACKING_FACTOR_VALUE")));
                item.setValue5(cursor.getString(
                        cursor.getColumnIndex("FIFTH_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount5(cursor
                        .getLong(cursor.getColumnIndex("FIFTH_PART_TRACKING_FACTOR")));
            }
            // BATCH_SRV_PK goes to the record's weight. The expiration value and title go to note
            // and comment, which buildTrackingCollectionValues writes back to the same columns.
            if (!cursor.isNull(cursor.getColumnIndex("BATCH_SRV_PK")))
                item.setWeight(cursor.getLong(cursor.getColumnIndex("BATCH_SRV_PK")));

            item.setNote(cursor.getString(cursor.getColumnIndex("EXPIRATION_DATE_VALUE")));
            item.setComment(cursor.getString(cursor.getColumnIndex("EXPIRATION_DATE_TITLE")));

            items.add(item);
        }
        return items;
    }

    /**
     * Builds the fee-sorted query of buildMainfeeQuery, with tags, policy filter and filter config
     * passed to the inner layer. It also selects the gift and respite interpretation columns that
     * the readers expect. The tags produce one "?" join, so the caller binds tagArgs(attributes,
     * 1).
     */
    private String buildMainfeeQueryWithInterpretations(List<Attribute> attributes, String extraWhereClause,
                                                        boolean tagsOnly, Long plantId, Long storeId, String prof,
                                                        boolean orderByLastFeeAndExactOrPrice,
                                                        String proprtyOrderExpression,
                                                        boolean removeSizes,
                                                        @Nullable PolicyInterpretationFilterData piData,
                                                        @Nullable FilterConfig filterConfig) {
        NamedEntry priceType = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "1");

        String result = "select " +
                "_id, NAME,CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE," +
                "ORDER_PRIORITY,INVOICE_PRIORITY,DEFINITION_DATE,LATIN_NAME" +
                ",SRV_PK,FK_SLOF,PRODUCT_SUSPENDED,USER_CAN_INSERT_TRACKING_FACTOR,IS_CONTAINER" +
                ",GENERIC_CODE,GENERIC_NAME,FULL_NAME" +
                ", sum, " +
                " (CASE WHEN MAINFEE IS NULL THEN FEE ELSE MAINFEE END) as LASTFEE " +
                ", GIFT_INTERPRETATION,RESPITE_INTERPRETATION,ANY_GIFT_INTERPRETATION_EXIST,RESPITE_INTERPRETATION_COUNT,IS_FORCED_PRODUCT FROM (SELECT " +
                "mainfeeSelection._id," +
                "mainfeeSelection.NAME," +
                "mainfeeSelection.CODE," +
                "mainfeeSelection.STOCK," +
                "mainfeeSelection.STOCK_DATE," +
                "mainfeeSelection.IMAGES_LAST_FETCH_DATE," +
                "mainfeeSelection.IS_FREE," +
                "mainfeeSelection.SECOND_CODE," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.SRV_PK," +
                "mainfeeSelection.FK_SLOF," +
                "mainfeeSelection.PRODUCT_SUSPENDED," +
                "mainfeeSelection.USER_CAN_INSERT_TRACKING_FACTOR," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.DEFINITION_DATE," +
                "mainfeeSelection.LATIN_NAME," +
                "EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = mainfeeSelection._id )AS IS_CONTAINER," +
                "GENERIC_CODE," +
                "GENERIC_NAME," +
                "FULL_NAME," +
                ProductQueries.giftInterpretationColumn("mainfeeSelection._id", piData) + "," +
                ProductQueries.respiteInterpretationMin("mainfeeSelection._id", piData) +
                ",mainfeeSelection.ANY_GIFT_INTERPRETATION_EXIST" +
                ",mainfeeSelection.RESPITE_INTERPRETATION_COUNT" +
                ",mainfeeSelection.IS_FORCED_PRODUCT" +
                ", sum, " +
                "mainfeeSelection.MAINFEE, TBL_DM_PRODUCT_PRICE.FEE" +
                " from (" + buildMainFeeSelection(attributes, extraWhereClause, tagsOnly, plantId, storeId,
                !orderByLastFeeAndExactOrPrice, proprtyOrderExpression, piData, filterConfig) + " left join " +
                "TBL_DM_PRODUCT_PRICE on mainfeeSelection._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and mainfeeSelection.MAINFEE IS NULL" +
                " AND FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " group by mainfeeSelection._id ";
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ")
                .append("mainfeeSelection.MAINFEE IS NULL,\n CAST(mainfeeSelection.MAINFEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC")
                .append(", CAST(TBL_DM_PRODUCT_PRICE.FEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
        String asPrices = ")";
        if (removeSizes) {
            asPrices += " where  IS_CONTAINER =0 ";
        }

        return result + orderBy + asPrices +
                " order by " + prof + "LASTFEE IS NULL,CAST(LASTFEE AS Numeric(10,0)) " + (orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
    }

    /**
     * Looks for a stored collection with the same five values and parts. If there is none,
     * findProductStock raises a FinderException.
     */
    private DocumentRecord findByItem(@NonNull DocumentRecord item) throws FinderException {
        return findProductStock(item.getKey1(), item.getCount1(),
                item.getKey2(), item.getCount2(), item.getKey3(), item.getCount3(),
                item.getKey4(), item.getCount4(), item.getKey5(), item.getCount5());
    }

    /**
     * Mainfee query ordered by {@code mainfeeSelection.profit_margin}, using
     * {@link #buildProfitMarginQuery} as the inner query.
     */
    private String buildMainfeeQueryWithMargin(List<Attribute> attributes, String extraWhereClause,
                                               boolean tagsOnly, Long plantId, Long storeId,
                                               boolean orderByLastFeeAndExactOrPrice,
                                               String proprtyOrderExpression,
                                               boolean removeSizes,
                                               @Nullable PolicyInterpretationFilterData piData,
                                               @Nullable FilterConfig filterConfig) {
        // Uses the same three layers as buildMainfeeQuery, but the inner layer is
        // buildProfitMarginQuery. Both orderings go by profit_margin, with products lacking a
        // margin placed last.
        NamedEntry priceType = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "1");

        String result = "select " +
                "_id, NAME,CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE," +
                "ORDER_PRIORITY,INVOICE_PRIORITY,DEFINITION_DATE,LATIN_NAME" +
                ",SRV_PK,FK_SLOF,PRODUCT_SUSPENDED,USER_CAN_INSERT_TRACKING_FACTOR,IS_CONTAINER" +
                ",GENERIC_CODE,GENERIC_NAME,FULL_NAME" +
                ", sum, " +
                " (CASE WHEN MAINFEE IS NULL THEN FEE ELSE MAINFEE END) as LASTFEE " +
                ", GIFT_INTERPRETATION,RESPITE_INTERPRETATION,ANY_GIFT_INTERPRETATION_EXIST,RESPITE_INTERPRETATION_COUNT,IS_FORCED_PRODUCT FROM (SELECT " +
                "mainfeeSelection._id," +
                "mainfeeSelection.NAME," +
                "mainfeeSelection.CODE," +
                "mainfeeSelection.STOCK," +
                "mainfeeSelection.STOCK_DATE," +
                "mainfeeSelection.IMAGES_LAST_FETCH_DATE," +
                "mainfeeSelection.IS_FREE," +
                "mainfeeSelection.SECOND_CODE," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.SRV_PK," +
                "mainfeeSelection.FK_SLOF," +
                "mainfeeSelection.PRODUCT_SUSPENDED," +
                "mainfeeSelection.USER_CAN_INSERT_TRACKING_FACTOR," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.DEFINITION_DATE," +
                "mainfeeSelection.LATIN_NAME," +
                "mainfeeSelection.profit_margin," +
                "mainfeeSelection.GENERIC_CODE," +
                "mainfeeSelection.GENERIC_NAME," +
                "mainfeeSelection.FULL_NAME," +
                ProductQueries.giftInterpretationColumn("mainfeeSelection._id", piData) + "," +
                ProductQueries.respiteInterpretationMin("mainfeeSelection._id", piData) +
                ",mainfeeSelection.ANY_GIFT_INTERPRETATION_EXIST" +
                ",mainfeeSelection.RESPITE_INTERPRETATION_COUNT" +
                ",mainfeeSelection.IS_FORCED_PRODUCT" +
                ",EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = mainfeeSelection._id )AS IS_CONTAINER" +
                ", sum, " +
                "mainfeeSelection.MAINFEE, TBL_DM_PRODUCT_PRICE.FEE" +
                " from (" + buildProfitMarginQuery(attributes, extraWhereClause, tagsOnly, plantId, storeId,
                orderByLastFeeAndExactOrPrice, proprtyOrderExpression, piData, filterConfig) + " left join " +
                "TBL_DM_PRODUCT_PRICE on mainfeeSelection._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and mainfeeSelection.MAINFEE IS NULL" +
                " AND FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " group by mainfeeSelection._id ";
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ")
                .append("mainfeeSelection.profit_margin IS NULL, ")
                .append("mainfeeSelection.profit_margin ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
        String asPrices = ")";
        if (removeSizes) {
            asPrices += " where  IS_CONTAINER =0 ";
        }

        // Unlike the fee queries, no priority expression leads the ordering;
        // orderByLastFeeAndExactOrPrice only chooses ascending or descending.
        return result + orderBy + asPrices +
                " order by profit_margin IS NULL, profit_margin " + (orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
    }

    /**
     * Finds the collection of an inventory row. key holds the row conditions (see
     * updateInventoryRows), and each of the ten factor columns must equal the record's value, or
     * be null where the record has none. Part 4 and value "A'1" with the rest null give
     * "FIRST_PART_TRACKING_FACTOR = 4 AND FIRST_TRACKING_FACTOR_VALUE = 'A''1' AND
     * SECOND_PART_TRACKING_FACTOR is null ...". Returns the first match or null.
     */
    private Long findCollectionId(final String key, final DocumentRecord ref) {
        final String sql = "select FK_TRACKING_FACTOR_COLLECTION from TBL_DM_PRODUCT_INVENTORY" +
                " join TBL_DM_TRACKING_FACTOR_COLLECTION tracking on ( FK_TRACKING_FACTOR_COLLECTION = tracking._id )" +
                " WHERE " + key + " AND " +
                "FIRST_PART_TRACKING_FACTOR" + ((ref.getCount1() != null) ? (" = " + ref.getCount1()) : " is null") + " AND " +
                "FIRST_TRACKING_FACTOR_VALUE" + ((ref.getKey1() != null) ? (" = '" + ref.getKey1().replace("'", "''") + "'") : " is null") + " AND " +
                "SECOND_PART_TRACKING_FACTOR" + ((ref.getCount2() != null) ? (" = " + ref.getCount2()) : " is null") + " AND " +
                "SECOND_TRACKING_FACTOR_VALUE" + ((ref.getKey2() != null) ? (" = '" + ref.getKey2().replace("'", "''") + "'") : " is null") + " AND " +
                "THIRD_PART_TRACKING_FACTOR" + ((ref.getCount3() != null) ? (" = " + ref.getCount3()) : " is null") + " AND " +
                "THIRD_TRACKING_FACTOR_VALUE" + ((ref.getKey3() != null) ? (" = '" + ref.getKey3().replace("'", "''") + "'") : " is null") + " AND " +
                "FOURTH_PART_TRACKING_FACTOR" + ((ref.getCount4() != null) ? (" = " + ref.getCount4()) : " is null") + " AND " +
                "FOURTH_TRACKING_FACTOR_VALUE" + ((ref.getKey4() != null) ? (" = '" + ref.getKey4().replace("'", "''") + "'") : " is null") + " AND " +
                "FIFTH_PART_TRACKING_FACTOR" + ((ref.getCount5() != null) ? (" = " + ref.getCount5()) : " is null") + " AND " +
                "FIFTH_TRACKING_FACTOR_VALUE" + ((ref.getKey5() != null) ? (" = '" + ref.getKey5().replace("'", "''") + "'") : " is null");
        try (final Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"));
            }
        }
        return null;
    }

    /**
     * count(*) returns one row even for an empty table, so moveToFirst succeeds and the count
     * alone decides the result.
     */
    @Override
    public boolean hasProductAttachments() {
        Cursor cursor = database.rawQuery(
                "SELECT count(*) FROM TBL_DM_PRODUCT_ATTACHMENT", null);

        boolean has = false;

        try {
            cursor.moveToFirst();
            has = cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }

        return has;
    }

    /**
     * Returns products recommended to the customer whose GENERIC_CODE equals the keyword exactly.
     * The query is built as pre-sale, so stock does not matter, and without tags, so nothing is
     * bound. showDetail also loads each product's attachments.
     */
    @Override
    @NonNull
    public List<CartItem> findProductsByKeyword(@NonNull String keyword, @NonNull Long customerId,
                                                   boolean showDetail, @Nullable Long plantId,
                                                   @Nullable Long storeId,
                                                   @Nullable PolicyInterpretationFilterData policy)
            throws FinderException {
        // quotes inside the code are doubled so the value stays inside the SQL literal
        String query = buildRecommendedProductQuery(null, true, plantId, storeId, customerId,
                policy) + " AND GENERIC_CODE = '" + String.valueOf(keyword).replace("'", "''") + "' "
                + " order by recommendList.PRIORITY";

        try (Cursor cursor = database.rawQuery(query, null)) {
            return readProducts(cursor, showDetail);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    /**
     * Returns the product's tracking-factor priority, or null when it has none. Only the first row
     * is read. The factor is looked up by its local id FK_TRACKING_FACTOR, and the values come
     * from findPriorityValues. A FinderException from the lookup also gives null.
     */
    @Nullable
    private InvoiceSearch findTrackingFactorPriority(Long productId) {
        try {
            Cursor cursor = database.query(
                    "TBL_DM_TRACKING_FACTOR_PRIORITY",
                    ProductTableColumns.TRACKING_FACTOR_PRIORITY_COLUMNS,
                    "FK_PRODUCT = " + productId,
                    null
            );

            try {
                if (cursor.moveToNext()) {
                    InvoiceSearch priority = new InvoiceSearch();
                    priority.setType(findTrackingFactor(
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR")))));
                    priority.setCategory(InvoiceSearch.Category2.getByValue(
                            cursor.getInt(cursor.getColumnIndex("PRIORITY_TYPE"))));
                    priority.setSortOrder(InvoiceSearch.SortOrder.getByValue(
                            cursor.getInt(cursor.getColumnIndex("PRIORITY_ORDER"))));
                    priority.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    priority.setLimit(cursor.getInt(cursor.getColumnIndex("INDEX_ITEM")));
                    priority.setTags(findPriorityValues(priority.getId()));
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

    /**
     * Returns the values of one priority in the order the database returns them; the cursor is
     * closed in finally.
     */
    @NonNull
    private List<String> findPriorityValues(long priorityId) {
        List<String> values = new ArrayList<>();
        Cursor cursor = database.query(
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

    /**
     * Builds the product list query of the list screens, ordered by user settings. priorityType 0
     * uses OrderPriorityMethod and OrderIsAscending, 1 uses InvoicePriorityMethod and
     * InvoiceIsAscending, and any other value sorts by code. A stored method is decoded with
     * Long.decode, so "3" means sort by name, and a missing IsAscending setting parses as false.
     * Without a stored method, purchasedItems are excluded and the query is sorted by code.
     */
    private String buildFilteredQuery(String[] conditions,
                                      int offset,
                                      boolean isPreSale,
                                      Long plantId,
                                      Long storeId,
                                      String limit,
                                      int priorityType,
                                      String purchasedItems,
                                      boolean excludeContainers) {

        String conditionQuery = conditions != null ? buildAndClause(conditions) : "";

        // joinType is null, so buildWhereClause takes its plain branch, with no quota conditions.
        String query = buildWhereClause(null, null, isPreSale, plantId,
                storeId, null, null, null, null) + conditionQuery;

        // leave container products out when requested
        if (excludeContainers) {
            query += " and IS_CONTAINER = 0 ";
        }
        if (priorityType != 0) {
            if (priorityType != 1) {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query += " order by prd.code";
            } else {
                String invoiceMethod = settingsDao.findValueById("InvoicePriorityMethod",
                        SessionManager.getInstance().getCurrentUserId());
                if (invoiceMethod != null) {
                    // isPreSale, plantId and storeId are passed on for stored method 6, where
                    // applySortOrder rebuilds the query from them; excludeContainers then drops
                    // container products there as well.
                    query = applySortOrder(false, query,
                            Long.decode(invoiceMethod).intValue(),
                            Boolean.parseBoolean(settingsDao.findValueById("InvoiceIsAscending",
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
            String orderMethod = settingsDao.findValueById("OrderPriorityMethod",
                    SessionManager.getInstance().getCurrentUserId());
            if (orderMethod != null) {
                query = applySortOrder(true, query, Long.decode(orderMethod).intValue(),
                        Boolean.parseBoolean(settingsDao.findValueById("OrderIsAscending",
                                SessionManager.getInstance().getCurrentUserId())), isPreSale,
                        plantId, storeId, conditionQuery, purchasedItems, excludeContainers);
            } else {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query += " order by prd.code";
            }
        }

        // OFFSET is added only together with a LIMIT and a positive offset: limit "20" with offset
        // 40 gives " LIMIT 20 OFFSET 40", and offset 0 gives " LIMIT 20".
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
     * Works like buildFilteredQuery, but joinType and the three context ids go to
     * buildWhereClause, so "Quota" or "QuotaInventory" outside pre-sale filter by quota items.
     * Container products are kept, and false is passed on for type 6.
     */
    private String buildOrderedQuery(String[] conditions, int offset, String joinType,
                                     boolean isPreSale, Long plantId,
                                     Long storeId, String limit,
                                     int priorityType, String purchasedItems,
                                     Long contextId, Long secondaryContextId,
                                     Long tertiaryContextId) {
        String conditionQuery = conditions != null ? buildAndClause(conditions) : "";

        // The context ids fill contextIdOne, contextIdTwo and contextIdThree in order. The quota
        // branch matches these against the customer, contact-link and user references of the quota
        // items.
        String query = buildWhereClause(null, joinType, isPreSale, plantId,
                storeId, contextId, secondaryContextId, tertiaryContextId, null) + conditionQuery;

        if (priorityType != 0) {
            if (priorityType != 1) {
                if (purchasedItems != null && !purchasedItems.isEmpty()) {
                    query = query + " and prd._id not in ( " + purchasedItems + " ) ";
                }
                query = query + " order by prd.code";
            } else {
                String invoiceMethod = settingsDao.findValueById("InvoicePriorityMethod",
                        SessionManager.getInstance().getCurrentUserId());
                if (invoiceMethod != null) {
                    query = applySortOrder(false, query,
                            Long.decode(invoiceMethod).intValue(),
                            Boolean.parseBoolean(settingsDao.findValueById("InvoiceIsAscending",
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
            String orderMethod = settingsDao.findValueById("OrderPriorityMethod",
                    SessionManager.getInstance().getCurrentUserId());
            if (orderMethod != null) {
                query = applySortOrder(true, query, Long.decode(orderMethod).intValue(),
                        Boolean.parseBoolean(settingsDao.findValueById("OrderIsAscending",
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
     * Writes the items of a pack whose local id is packId. Each item's measurement unit must be
     * stored, or a CreateException ends the save. A product that is not stored marks the whole
     * pack deleted, and the item is still written without FK_PRODUCT. A known product group gets
     * the item's products merged in, and an unknown one is created. The tracking collection is
     * reused when an identical one exists and inserted otherwise.
     */
    public void saveNorriLiaItems(Long packId, List<OrderItem2> items) throws CreateException, UpdateException {
        for (OrderItem2 pp : items) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("SRV_PK", pp.getCode());
            contentValues.put("FK_PRODUCT_PACK", packId);

            try {
                Long msuId = findMeasurementUnitIdBySrvPk(pp.getPriceInfo().getSecondaryId());
                contentValues.put("FK_MEASUREMENT_UNIT", msuId);
            } catch (FinderException e) {
                throw new CreateException(e, "واحد سنجش", pp);
            }

            contentValues.put("QUANTITY", pp.getLabel());

            if (pp.getDeliveryOption() != null) {
                try {
                    Long productId = findProductIdBySrvPk(pp.getDeliveryOption().getSrvPk());
                    contentValues.put("FK_PRODUCT", productId);
                } catch (FinderException e) {
                    markNorriLiaDeleted(packId);
                }
            }

            if (pp.getProduct() != null) {
                Long productGroupId = findProductGroupId(pp.getProduct().getParentId());
                if (productGroupId != null) {
                    saveProductGroupItems(productGroupId, pp.getProduct().getProducts(), packId);
                } else {
                    productGroupId = saveProductGroup(pp.getProduct(), packId);
                }
                contentValues.put("FK_PRODUCT_GROUP", productGroupId);
            }

            if (pp.getDetail() != null) {
                Long trackingFactorCollectionId;
                try {
                    trackingFactorCollectionId = findProductStock(
                            pp.getDetail().getKey1(),
                            pp.getDetail().getCount1(),
                            pp.getDetail().getKey2(),
                            pp.getDetail().getCount2(),
                            pp.getDetail().getKey3(),
                            pp.getDetail().getCount3(),
                            pp.getDetail().getKey4(),
                            pp.getDetail().getCount4(),
                            pp.getDetail().getKey5(),
                            pp.getDetail().getCount5()).getId();
                } catch (FinderException e) {
                    trackingFactorCollectionId = saveAttachment(pp.getDetail());
                }

                contentValues.put("FK_TRACKING_FACTOR_COLLECTION", trackingFactorCollectionId);
            }

            // An existing row is found by the item's server key and set back to IS_DELETED = 0,
            // which undoes markAllProductPackItemsDeleted for items the server still sends. Items
            // not found are inserted.
            OrderItem2 savedItem = findNorriLiaById(pp.getCode());
            if (savedItem != null) {
                contentValues.put("IS_DELETED", 0);
                try {
                    database.update("TBL_DM_PRDT_ITEM_PRODUCT_PACK",
                            contentValues,
                            "_id = " + savedItem.getId(), null);
                } catch (DataBaseException e) {
                    throw new UpdateException(e, "آیتم بسته محصولات", pp);
                }
            } else {
                try {
                    database.insert("TBL_DM_PRDT_ITEM_PRODUCT_PACK", null, contentValues);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "آیتم بسته محصولات", pp);
                }
            }
        }
    }

    /**
     * Wraps buildPriceQuery as the derived table mainfeeSelection; the opening "(" is in the
     * caller's " from (" text. The tags produce one any-of join with a "?" per tag.
     */
    private String buildMainFeeSelection(List<Attribute> tags, String orderBy,
                                         boolean isPreSale, Long plantId,
                                         Long storeId, boolean isAscending,
                                         String purchasedItems,
                                         @Nullable PolicyInterpretationFilterData policy,
                                         @Nullable FilterConfig filter) {

        NamedEntry priceType = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "1");
        String tagQuery = "";

        if (tags != null && !tags.isEmpty()) {
            tagQuery = buildTagJoin(tags);
        }

        return buildPriceQuery(orderBy, isPreSale, plantId,
                storeId, isAscending, purchasedItems, tagQuery, priceType, policy, filter)
                + ") AS mainfeeSelection";
    }

    /**
     * The inner layer of the fee queries. It keeps products of the current sales office that are
     * not free, not deleted there and have a unit that is not suspended, and joins their main
     * unit's price of priceType, their medical specification, supplier and the current user's
     * favorite mark. orderBy is text placed inside the where clause before GROUP BY, which is why
     * callers pass search conditions through it. Rows are ordered with missing MAINFEE last, then
     * by MAINFEE as isAsc says.
     */
    @NotNull
    private String buildPriceQuery(String orderBy, boolean isPreSale,
                                   Long plantId, Long storeId,
                                   boolean isAsc,
                                   String purchasedItems,
                                   String tagQuery, NamedEntry priceType,
                                   @Nullable PolicyInterpretationFilterData policy,
                                   @Nullable FilterConfig filter) {

        String filterClause = "";
        if (filter != null) {
            String filterSql = ProductQueries.buildFilterCondition(filter, plantId, storeId);
            // A blank condition from ProductQueries adds nothing, so no dangling " and " is left
            // in the SQL.
            if (!filterSql.isBlank()) {
                filterClause = " and " + filterSql;
            }
        }

        String where = ProductQueries.salesOfficeProductQuery(policy) +
                tagQuery +
                " left join TBL_DM_PRDT_MEUN_INF on prd._id = TBL_DM_PRDT_MEUN_INF.FK_PRDT " +
                "AND TBL_DM_PRDT_MEUN_INF.IS_MAIN = 1 " +
                "left join TBL_DM_PRODUCT_PRICE on prd._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and TBL_DM_PRDT_MEUN_INF.FK_MEASUREMENT = TBL_DM_PRODUCT_PRICE.FK_PRODUCT_UNIT and TBL_DM_PRODUCT_PRICE.FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " left join TBL_DM_MEDICAL_SPECIFICATION on prd._id = TBL_DM_MEDICAL_SPECIFICATION.FK_PRODUCT " +
                "left join TBL_DM_SUPPLIER on TBL_DM_SUPPLIER._id = TBL_DM_MEDICAL_SPECIFICATION.FK_SUPPLIER " +
                "LEFT JOIN TBL_DM_FAVORITE_PRODUCT ON prd._id = TBL_DM_FAVORITE_PRODUCT.FK_PRODUCT AND TBL_DM_FAVORITE_PRODUCT.FK_USER = " + SessionManager.getInstance().getCurrentUserId() +
                " where FK_SLOF = " + SessionManager.getInstance().getCurrentSalesOfficeId() +
                " and IS_FREE = 0 and prdSlof.IS_DELETED = 0  and " + unitSuspendedClause(false) + filterClause;
        if (purchasedItems != null) {
            where += " and prd._id not in ( " + purchasedItems + " ) ";
        }

        // This is the same inventory filter that buildInventoryFilter produces, written out here.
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
        // The GROUP BY keeps one row per product and fee, so a product matched through several
        // tags of the any-of join still appears only once per fee.
        return where + " GROUP BY prd._id, TBL_DM_PRODUCT_PRICE.FEE ORDER BY MAINFEE IS NULL, CAST(MAINFEE AS NUMERIC(0,10)) " + (isAsc ? "ASC" : "DESC");
    }

    /**
     * The inner layer of the margin-sorted query. buildPriceQuery runs twice, with price type code
     * "1" as sale and code "2" as consumer, and the two are joined on product id, so only products
     * present in both remain. profit_margin = (consumer MAINFEE - sale MAINFEE) / consumer
     * MAINFEE: 200.0 and 150.0 give 0.25. Each copy holds the tag join, which is why the caller
     * binds tagArgs twice.
     */
    private String buildProfitMarginQuery(List<Attribute> tags, String orderBy,
                                          boolean isPreSale, Long plantId,
                                          Long storeId, boolean isAscending,
                                          String purchasedItems,
                                          @Nullable PolicyInterpretationFilterData policy,
                                          @Nullable FilterConfig filter) {
        NamedEntry saleType = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "1");
        NamedEntry consumerType = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "2");

        String tagQuery = "";

        if (tags != null && !tags.isEmpty()) {
            tagQuery = buildTagJoin(tags);
        }

        String query = "(" + buildPriceQuery(orderBy, isPreSale, plantId, storeId,
                isAscending, purchasedItems, tagQuery, saleType, policy, filter) + ") as sale";

        String consumerQuery = "(" + buildPriceQuery(orderBy, isPreSale, plantId, storeId,
                isAscending, purchasedItems, tagQuery, consumerType, policy, filter) + ")";

        query = "select sale.*, ((consume.MAINFEE - sale.MAINFEE)/consume.MAINFEE) as profit_margin from " + query;
        query += " join " + consumerQuery;
        // The trailing ") AS mainfeeSelection" closes the "(" that the caller opens with " from
        // (", as buildMainFeeSelection does.
        return query + " as consume on sale._id = consume._id ) AS mainfeeSelection";
    }

    /**
     * false gives "UNIT_SUSPENDED= 0" and true gives "UNIT_SUSPENDED= 1". The column is
     * unqualified, so buildGroupedQuery prefixes "prdUnit." when the query also holds the unit
     * table.
     */
    private String unitSuspendedClause(boolean isNot) {
        return "UNIT_SUSPENDED" + (isNot ? "= 1" : "= 0");
    }

    /**
     * Adds products to a product group, by server key. Unknown products are skipped. A product
     * already linked has its link set back to IS_DELETED = 0, which undoes
     * markAllProductGroupLinksDeleted; others get a new link. When no product could be written,
     * the pack packId is marked deleted.
     */
    private void saveProductGroupItems(long groupId,
                                       List<Product2> items,
                                       Long packId)
            throws CreateException, UpdateException {

        boolean hasItem = false;
        for (Product2 item : items) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("FK_PRODUCT_GROUP", groupId);

            try {
                Long itemId = findProductIdBySrvPk(item.getSrvPk());
                contentValues.put("FK_PRODUCT", itemId);
            } catch (FinderException e) {
                continue;
            }

            Long productGroupFk = findProductGroupLinkId(
                    groupId, contentValues.getAsLong("FK_PRODUCT"));

            if (productGroupFk != null) {

                contentValues.put("IS_DELETED", 0);
                try {
                    database.update("TBL_DM_PRDT_PRODUCT_GROUP",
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
                    database.insert("TBL_DM_PRDT_PRODUCT_GROUP", null, contentValues);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "آیتم گروه محصول",
                            new String[]{"FK_PRODUCT_GROUP",
                                    "FK_PRODUCT"},
                            new String[]{String.valueOf(groupId),
                                    String.valueOf(item.getSrvPk())});
                }
            }
            hasItem = true;
        }

        if (!hasItem) markNorriLiaDeleted(packId);
    }

    /**
     * Makes the product's barcodes match the incoming list, comparing by barcode text. When
     * nothing is stored, every incoming barcode is inserted. Otherwise stored A and B against
     * incoming B and C update B, insert C and remove A. When both lists are empty, nothing
     * happens.
     */
    private void saveBarcodes(long productId, List<BarCodeData> barcodes)
            throws CreateException, RemoveException, UpdateException {
        List<BarCodeData> savedBarcodes = getBarcodes(productId);
        if (barcodes.isEmpty() && savedBarcodes.isEmpty()) {
            return;
        }
        if (savedBarcodes.isEmpty()) {
            for (BarCodeData data : barcodes) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("FK_PRDT", productId);
                contentValues.put("BARCODE", data.getBarcode());
                contentValues.put("UNIT_ID", data.getUnitId());
                try {
                    database.insert("TBL_DM_PRODUCT_BARCODE", null, contentValues);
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
                saveBarcode(productId, data);
            }
            // removeBarcode deletes by barcode text alone, so every row with that text is removed,
            // whatever its product.
            for (String barcode : removedBarcodes) {
                removeBarcode(barcode);
            }
        }
    }

    /**
     * Builds the base product search with its where clause left open for more conditions. Outside
     * pre-sale, a joinType of "Quota" or "QuotaInventory" (any case) picks the quota query; any
     * other joinType, null included, picks the plant-store query. Tags add one any-of join, filled
     * by tagArgs(tags, 1). Both branches keep products of the current office that are not free,
     * not deleted there, have a unit that is not suspended, and lie in the given plant and store.
     */
    private String buildWhereClause(@Nullable List<Attribute> tags, @Nullable String joinType,
                                    boolean isPreSale, @Nullable Long plantId,
                                    @Nullable Long storeId, @Nullable Long contextIdOne,
                                    @Nullable Long contextIdTwo, @Nullable Long contextIdThree,
                                    @Nullable PolicyInterpretationFilterData policy) {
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
                    unitSuspendedClause(false) + buildPlantStoreFilter(plantId, storeId);

            String criteria = " ";
            if (plantId != null) {
                criteria = "  AND FK_PLANT = " + plantId;
            }

            if (storeId != null) {
                criteria += " AND FK_STORE = " + storeId;
            }

            // Quota items that apply: type 1 for user contextIdThree, type 3 for customer
            // contextIdOne, untyped items, type 2 without a reference, and type 2 for contact link
            // contextIdTwo when it is given. saveQuotaItems stores these same codes. A null
            // contextIdOne or contextIdThree writes "= null", which matches no row.
            criteria += " AND (( TYPE = 1 AND TYPE_REFERENCE = " + contextIdThree + " ) " +
                    "OR (TYPE = 3  AND TYPE_REFERENCE = " + contextIdOne + " ) " +
                    "OR (TYPE IS NULL) OR (TYPE IS NULL ) " +
                    "OR ( TYPE = 2 AND TYPE_REFERENCE IS NULL )";

            if (contextIdTwo != null) {
                criteria += " OR ( TYPE = 2 AND TYPE_REFERENCE = " + contextIdTwo + " ))";
            } else {
                criteria += ")";
            }
            // The "_2" marker is replaced first because "place_holder_where_clause" is a prefix of
            // it. Replacing the shorter marker first would overwrite the start of the longer one
            // and leave a stray "_2" in the SQL.
            subQuery = subQuery.replace("place_holder_where_clause_2", criteria);

            String filter = " prdInv.IS_DELETED = 0 ";
            if (plantId != null) {
                filter = " prdInv.IS_DELETED = 0  and prdInv.FK_PLANT = " + plantId;
            }

            // In this branch, inventory rows without a store also count when a store is given,
            // unlike buildInventoryFilter.
            if (storeId != null) {
                filter += " and (prdInv.FK_STORE = " + storeId + " OR prdInv.FK_STORE IS NULL)";
            }
            subQuery = subQuery.replace("place_holder_where_clause", filter);
            // This branch is entered only outside pre-sale, so its stock test is unconditional.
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
                    unitSuspendedClause(false) + buildPlantStoreFilter(plantId, storeId);
            String inventoryFilter = buildInventoryFilter(plantId, storeId);

            // The plain branch asks for stock only outside pre-sale.
            if (!isPreSale) {
                subQuery += " and sum is not null and sum > 0 ";
            }
            subQuery = subQuery.replace("place_holder_where_clause", inventoryFilter);
            return subQuery;
        }
    }

    /**
     * Reads tracking factors and closes the cursor itself, so the caller must not use the cursor
     * afterwards.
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

    /**
     * Returns every inventory row, deleted ones included, with IS_DELETED as the flag. Store and
     * plant are loaded only when their columns are not null; the product unit is always loaded.
     */
    @Override
    public List<ProductInventoryData> loadAllProductUnits() throws FinderException {
        Cursor cursor = null;
        try {
            List<ProductInventoryData> productUnits = new ArrayList<>();
            cursor = database.query("TBL_DM_PRODUCT_INVENTORY", ProductTableColumns.STOCK_COLUMNS, null, null);
            while (cursor.moveToNext()) {
                ProductInventoryData unit = new ProductInventoryData();
                unit.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                unit.setFlagged(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 0 ? false : true);
                unit.setPrice(cursor.getDouble(cursor.getColumnIndex("PHYSICAL_INVENTORY")));
                unit.setDiscount(cursor.getDouble(cursor.getColumnIndex("ACTUAL_INVENTORY")));
                unit.setCategory(findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), false));
                int storeIndex = cursor.getColumnIndex("FK_STORE");
                if (!cursor.isNull(storeIndex))
                    unit.setBrand(storeDao.findItemById(cursor.getLong(storeIndex)));
                int plantIndex = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(plantIndex))
                    unit.setUnit(plantDao.findDocument(cursor.getLong(plantIndex)));
                unit.setDetail(findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
                productUnits.add(unit);
            }
            return productUnits;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Makes the members of a product list (local id fkProductList) match productLists. Each stored
     * member's product is reloaded by local id and its server key compared with the incoming
     * item's end id; a match updates the row and removes it from the leftovers. Unmatched incoming
     * items are resolved by server key and inserted, unless the product is unknown or suspended.
     * Leftover stored members are deleted at the end.
     */
    public void saveProductList(long fkProductList, List<TimeSlot> productLists) throws CreateException {
        ContentValues contentValues;
        List<TimeSlot> productListItems = readProductListItems(fkProductList);
        try {
            itemsLabel:
            for (TimeSlot item : productLists) {
                try {
                    contentValues = new ContentValues();
                    if (productListItems != null && !productListItems.isEmpty()) {
                        final Iterator<TimeSlot> iterator = productListItems.iterator();
                        while (iterator.hasNext()) {
                            TimeSlot plItem = iterator.next();
                            Product2 product = loadStockLight(plItem.getStartId(), false);
                            if (product != null && product.getAmount().compareTo(item.getEndId()) == 0) {
                                iterator.remove();
                                updateProductList(plItem.getId(), fkProductList, product.getId(), item);
                                continue itemsLabel;
                            }
                        }
                    }
                    try {
                        // A suspended product (PRODUCT_SUSPENDED, read as favorite) is not added
                        // to the list.
                        Product2 product = findProductBySrvPk(item.getEndId(), false);
                        if (product != null && !product.getFavorite()) {
                            item.setStartId(product.getId());
                            // The end time carries the unit's server key. Only a positive one is
                            // turned into the local id stored as FK_MEASUREMENT_UNIT.
                            if (item.getEndTime() != null && item.getEndTime() > 0)
                                item.setStartTime(findMeasurementUnitIdBySrvPk(item.getEndTime()));
                        } else {
                            continue;
                        }
                    } catch (FinderException ignored) {
                        continue;
                    }
                    contentValues.put("FK_PRODUCT", item.getStartId());
                    contentValues.put("FK_MEASUREMENT_UNIT", item.getStartTime());
                    contentValues.put("DEFUALT_QUANTITY", item.getRatio());
                    contentValues.put("FK_PRODUCT_LIST", fkProductList);
                    database.insert("TBL_DM_PRDT_PRODUCT_LIST", null, contentValues);
                } catch (DataBaseException dbe) {
                    throw new CreateException(dbe, "محصول لیست محصولات", item);
                }
            }
            // The id list ends in "0 )" so the last " , " has a value after it: members 5 and 8
            // give "_id in ( 5 , 8 , 0 )".
            if (productListItems != null && !productListItems.isEmpty()) {
                StringBuilder where = new StringBuilder("_id in ( ");
                for (TimeSlot timeSplitJoiner : productListItems) {
                    where.append(timeSplitJoiner.getId()).append(" , ");
                }
                where.append("0 )");
                database.delete("TBL_DM_PRDT_PRODUCT_LIST", where.toString(), null);
            }
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "محصول لیست محصولات", null);
        }
    }

    /**
     * Returns true when the product is a container, that is, listed in TBL_DM_CONTAINER_PRODUCT,
     * the same table the IS_CONTAINER subqueries test.
     */
    @Override
    public boolean exists(long productId) {
        Cursor cursor = null;
        try {
            String query = "SELECT _ID FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = " + productId;
            cursor = database.rawQuery(query, null);
            return cursor.moveToFirst();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the tags of the products that pass a search, through buildGroupedQuery without a
     * product list. A blank name adds no search clause. When forSaleInvoice is false the inventory
     * query is used, and rows whose third column is not 0 are skipped.
     */
    @Override
    public List<Attribute> findProductsByGroup(String name, List<Attribute> groups, boolean forSaleInvoice, Long storeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        List<Attribute> result = new ArrayList<>();
        String searchText = trimToNull(name);
        String condition = "";
        if (searchText != null) {
            condition = " and " + buildSearchClause(searchText);
        }
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
            if (!filterCond.isBlank()) {
                condition = condition + " AND " + filterCond;
            }
        }
        String query = buildGroupedQuery(groups, null, forSaleInvoice, storeId, plantId, condition, filter);
        Cursor cursor = database.rawQuery(query, tagArgs(groups, 1));
        try {
            while (cursor.moveToNext()) {
                if (!forSaleInvoice && cursor.getInt(2) != 0)
                    continue;
                result.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * priceTypeId goes to buildGroupedQuery in the product-list position, so only tags of products
     * in the list with that id are returned. The rest works as in findProductsByGroup.
     */
    @Override
    public List<Attribute> findProductsByPriceType(String name, List<Attribute> groups, Long priceTypeId, boolean forSaleInvoice, Long storeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        List<Attribute> result = new ArrayList<>();
        String searchText = trimToNull(name);
        String condition = "";
        if (searchText != null) {
            condition = " and " + buildSearchClause(searchText);
        }
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
            if (!filterCond.isBlank()) {
                condition = condition + " AND " + filterCond;
            }
        }
        String query = buildGroupedQuery(groups, priceTypeId, forSaleInvoice, storeId, plantId, condition, filter);
        Cursor cursor = database.rawQuery(query, tagArgs(groups, 1));
        try {
            while (cursor.moveToNext()) {
                if (!forSaleInvoice && cursor.getInt(2) != 0)
                    continue;
                result.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * storeId goes to buildGroupedQuery in the product-list position. Container products are left
     * out through the EXISTS test.
     */
    @Override
    public List<Attribute> findProductsByStore(String name, List<Attribute> groups, Long storeId, boolean forSaleInvoice, Long salesOfficeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        List<Attribute> result = new ArrayList<>();
        String searchText = trimToNull(name);
        String condition = (searchText != null) ? " and " + buildSearchClause(searchText) : "";
        condition += " and EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0";
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, salesOfficeId, plantId);
            if (!filterCond.isBlank()) {
                condition = condition + " AND " + filterCond;
            }
        }
        String query = buildGroupedQuery(groups, storeId, forSaleInvoice, salesOfficeId, plantId, condition, filter);
        Cursor cursor = database.rawQuery(query, tagArgs(groups, 1));
        try {
            while (cursor.moveToNext()) {
                if (!forSaleInvoice && cursor.getInt(2) != 0)
                    continue;
                result.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Inserts one attachment row for a local product id, with the type, mime type and content
     * stored as given.
     */
    public void saveProductAttachment(Long productId, Attachment2 inventoryDetail) throws CreateException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_PRDT", productId);
        contentValues.put("FK_LKP_TYPE", inventoryDetail.getType().getId());
        contentValues.put("FK_LKP_MIME_TYPE", inventoryDetail.getMimeType().getId());
        contentValues.put("SRV_PK", inventoryDetail.getServerPrimaryKey());
        contentValues.put("NAME", inventoryDetail.getName());
        contentValues.put("IS_PRIMARY", inventoryDetail.getIsPrimary() ? 1 : 0);
        contentValues.put("CONTENT", inventoryDetail.getContent());
        try {
            database.insert("TBL_DM_PRODUCT_ATTACHMENT", null, contentValues);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "تصاویر محصول", inventoryDetail);
        }
    }

    /**
     * A unit counts as disabled when IS_ACTIVE is 0. An unknown server key gives a
     * FinderException.
     */
    @Override
    public boolean isMeasurementUnitDisabled(Long srvPk) throws FinderException {
        MeasurementRecord tracking = findMeasurementUnitBySrvPk(srvPk);
        return !tracking.isEnabled();
    }

    @Override
    @NonNull
    public List<ProductUnit> loadPriceLists(Long productId, boolean forSale) {
        return findProductUnits2(productId, false, forSale, false);
    }

    /**
     * Inserts prices for a local product id in one bulk insert. A price whose unit server key is
     * not stored is skipped. Item id "1" or "2" picks price type code "1" or "2". The currency is
     * looked up by the price's unit id, and a failed currency lookup ends with a CreateException.
     */
    @Override
    public void createPricelist(Long productId, List<PricingRecord> productPrices) throws CreateException {
        List<ContentValues> cvs = new ArrayList<>();
        MeasurementRecord productPropertyType;
        Order2 currency;
        Long priceType = null;
        NamedEntry priceType1 = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "1");
        NamedEntry priceType2 = lookupDao.findNamedEntryByCodes("PRICE_TYPE", "2");
        for (PricingRecord productPrice : productPrices) {
            ContentValues contentValues = new ContentValues();
            try {
                productPropertyType = findMeasurementUnitBySrvPk(productPrice.getBatchId());
            } catch (FinderException ignored) {
                continue;
            }
            try {
                contentValues.put("FEE", productPrice.getFactor());
                contentValues.put("DESCRIPTION", productPrice.getLabel());
                currency = lookupDao.findCurrencyById(productPrice.getUnitId());
                contentValues.put("FK_CURRENCY", currency.getId());
                if (productPrice.getItemId().toString().equals("1"))
                    priceType = priceType1.getId();
                else if (productPrice.getItemId().toString().equals("2"))
                    priceType = priceType2.getId();
                contentValues.put("FK_LKP_PRICE_TYPE", priceType);
                contentValues.put("FK_PRODUCT", productId);
                contentValues.put("FK_PRODUCT_UNIT", productPropertyType.getId());
                cvs.add(contentValues);
            } catch (FinderException fe) {
                throw new CreateException(fe, "قیمت محصول", productPrice);
            }
        }
        try {
            // All rows go in one bulkInsert, so a database error is reported for the whole batch,
            // not for a single price.
            database.bulkInsert("TBL_DM_PRODUCT_PRICE", cvs);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "قیمت محصول", null);
        }
    }

    public void saveBarcode(long productId, BarCodeData barCodeData) throws CreateException {
        ContentValues cv = new ContentValues();
        cv.put("FK_PRDT", productId);
        cv.put("BARCODE", barCodeData.getBarcode());
        cv.put("UNIT_ID", barCodeData.getUnitId());
        try {
            database.insert("TBL_DM_PRODUCT_BARCODE", null, cv);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "بارکد محصولات", barCodeData);
        }
    }

    /**
     * Inserts a product group and, when it has products, their links with pack id childId. Returns
     * the new group's local id.
     */
    public Long saveProductGroup(Category2 item, Long childId) throws CreateException {
        ContentValues cv1 = new ContentValues();
        cv1.put("SRV_PK", item.getParentId());
        cv1.put("NAME", item.getName());
        try {
            long parentId = database.insert("TBL_DM_PRODUCT_GROUP", null, cv1);
            if (item.getProducts() != null && item.getProducts().size() > 0) {
                saveProductGroupItems(parentId, item.getProducts(), childId);
            }
            return parentId;
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "گروه محصول", item);
        }
    }

    /**
     * Maps measurement unit server keys to local ids, with all keys in a single IN query. Keys
     * with no stored unit are absent from the result.
     */
    public LongSparseArray<Long> getUnitIdsBySrvPk(List<Long> srvPks) {
        LongSparseArray<Long> pkIdArray = new LongSparseArray<>();
        Cursor cursor = null;
        try {
            String query = "select _id, SRV_PK from TBL_DM_MEASUREMENT_UNIT where SRV_PK in (" + TextUtils.join(",", srvPks) + ")";
            cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                pkIdArray.put(cursor.getLong(cursor.getColumnIndex("SRV_PK")), cursor.getLong(cursor.getColumnIndex("_id")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pkIdArray;
    }

    /**
     * Inserts one product-unit row; measureUnitId must already be the local id. UNIT_SUSPENDED
     * takes the boolean unitIsHidden.
     */
    public void saveProductUnit(Long productId, ProductUnit productUnit, Long measureUnitId, boolean unitIsHidden) throws CreateException {
        ContentValues cv5 = new ContentValues();
        cv5.put("FK_PRDT", productId);
        cv5.put("FK_MEASUREMENT", measureUnitId);
        cv5.put("IS_MAIN", productUnit.getMain() ? 1 : 0);
        cv5.put("DISTINATION_RATIO", productUnit.getDSRatio());
        cv5.put("SOURCE_RATIO", productUnit.getSDRatio());
        cv5.put("UNIT_SUSPENDED", unitIsHidden);
        cv5.put("WEIGHT", productUnit.getWeight());
        cv5.put("VOLUME", productUnit.getVolume());
        try {
            database.insert("TBL_DM_PRDT_MEUN_INF", null, cv5);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "واحد سنجش و محصول", productUnit);
        }
    }

    /**
     * Paged product search. The base query depends on sortType: sorting by fee or by profit margin
     * builds the dedicated fee queries, with excluded items and container exclusion inside them.
     * Other sort types use buildWhereClause, with searchText as the join type and
     * excludePriceListId, groupId and favoriteGroupId as the three context ids. An ordering, LIMIT
     * and OFFSET follow, and filter-config end items are moved last. readProducts loads
     * attachments when forSaleInvoice is set.
     */
    @Override
    public List<CartItem> searchProductsPaged(String[] searchPhrase, List<Attribute> groups, int searchFor, String fetchSize, boolean forSaleInvoice, boolean allowZeroAmount, Long storeId, Long plantId, SortType sortType, SortOrder sortOrder, List<CartItem> excludedItems, boolean ignoreContainers, String searchText, Long excludePriceListId, Long groupId, Long favoriteGroupId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) throws FinderException {
        String query = "";
        String notInIds;
        if (excludedItems != null && !excludedItems.isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (CartItem excludedItem : excludedItems) {
                ids.add(excludedItem.getId());
            }
            notInIds = TextUtils.join(",", ids);
        } else {
            notInIds = "";
        }
        // Each phrase becomes an " and (...)" clause. With no phrases, andClause is the empty
        // query string.
        String andClause = searchPhrase != null ? buildAndClause(searchPhrase) : query;
        switch (sortType) {
            // allowZeroAmount is the pre-sale flag of the fee queries, so true drops the stock
            // requirement.
            case SORT_BY_FEE:
                query = buildMainfeeQueryWithInterpretations(groups, andClause, allowZeroAmount, storeId, plantId, "", sortOrder == SortOrder.Ascending, notInIds, ignoreContainers, filter, filterConfig);
                break;
            case SORT_BY_PROFIT_MARGIN:
                query = buildMainfeeQueryWithMargin(groups, andClause, allowZeroAmount, storeId, plantId, sortOrder == SortOrder.Ascending, notInIds, ignoreContainers, filter, filterConfig);
                break;
            default:
                query = buildWhereClause(groups, searchText, allowZeroAmount, storeId, plantId, excludePriceListId, groupId, favoriteGroupId, filter);
                if (ignoreContainers) {
                    query += " and IS_CONTAINER = 0 ";
                }
                if (filterConfig != null) {
                    String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
                    if (!filterCond.isBlank()) {
                        query = query + " AND " + filterCond;
                    }
                }
                if (searchPhrase != null) {
                    query = query + andClause;
                }
                break;
        }
        // Fee and margin sort types have no case below, so they keep the ordering the fee queries
        // built.
        String order = sortOrder.getSqlValue();
        switch (sortType) {
            case SORT_BY_ORDER_DEFAULT:
                // The order and invoice defaults read the user's stored method. Without one, the
                // query is sorted by code in the requested direction.
                String value = settingsDao.findValueById("OrderPriorityMethod", SessionManager.getInstance().getCurrentUserId());
                if (value != null)
                    query = applySortOrderWithFilters(true, query, Long.decode(value).intValue(), Boolean.parseBoolean(settingsDao.findValueById("OrderIsAscending", SessionManager.getInstance().getCurrentUserId())), groups, allowZeroAmount, storeId, plantId, andClause, notInIds, ignoreContainers, filter, filterConfig);
                else
                    query += " order by prd.code " + order;
                break;
            case SORT_BY_INVOICE_DEFAULT:
                value = settingsDao.findValueById("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId());
                if (value != null)
                    query = applySortOrderWithFilters(false, query, Long.decode(value).intValue(), Boolean.parseBoolean(settingsDao.findValueById("InvoiceIsAscending", SessionManager.getInstance().getCurrentUserId())), groups, allowZeroAmount, storeId, plantId, andClause, notInIds, ignoreContainers, filter, filterConfig);
                else
                    query += " order by prd.code " + order;
                break;
            case SORT_BY_CODE:
            // code search sorts as SORT_BY_CODE (SortType has no separate value)
                query += " order by prd.code " + order;
                break;
            case SORT_BY_NAME:
                query += " order by prd.name " + order;
                break;
            case SORT_BY_STOCK:
                query += " order by sum " + order;
                break;
            case SORT_BY_DEF_DATE:
                query += " order by prd.DEFINITION_DATE " + order;
                break;
            // Without a policy filter, this sort type adds no ORDER BY.
            case SORT_BY_SETTLEMENT_RESPITE:
                if (filter != null)
                    query += " order by " + ProductQueries.settlementRespiteSortColumns("prd._id", sortOrder, filter) + order;
                break;
            case SORT_BY_EXP_DATE:
                query += " order by " + ProductQueries.expiryDateSortColumns(sortOrder, plantId, storeId) + order;
                break;
            case SORT_BY_SUPPLIER_NAME:
                query += " order by " + ProductQueries.fullNameSortColumns() + order;
                break;
        }
        // searchFor is the row offset and fetchSize the page size. OFFSET follows only a LIMIT,
        // and only when searchFor is above 0.
        if (fetchSize != null) {
            query += " LIMIT " + fetchSize;
            if (searchFor > 0)
                query += " OFFSET " + searchFor;
        }
        String finalQuery = query;
        // ProductQueries.replaceOrderBy puts the CASE in front of the ordering, so products in the
        // end list (value 1) come after all others (value 0).
        if (filterConfig != null && !filterConfig.getEndListItems().isEmpty()) {
            String orderPrefix = " CASE WHEN prd._id IN (" + AppUtils.joinWithComma(filterConfig.getEndListItems()) + ") THEN 1 ELSE 0 END ";
            finalQuery = ProductQueries.replaceOrderBy(query, orderPrefix);
        }
        // The profit margin query holds the tag join twice (sale and consumer side); every other
        // branch holds it once.
        int tagJoins = sortType == SortType.SORT_BY_PROFIT_MARGIN ? 2 : 1;
        // The profit margin query holds the tag join twice, so tagArgs is built with two copies
        // for it and one copy for every other sort type.
        try (Cursor cursor = database.rawQuery(finalQuery, tagArgs(groups, tagJoins))) {
            return readProducts(cursor, forSaleInvoice);
        } catch (FinderException fe) {
            throw new FinderException(fe, "محصول");
        }
    }

    /**
     * Counts the products of the plain search by reading the full query and counting its rows.
     * Excluded items 4 and 9 add " and prd._id not in (4,9) ", and the search terms are joined
     * with and inside one parenthesis.
     */
    @Override
    public int countProductsFiltered(String[] searchPhrase, List<Attribute> groups, boolean allowZeroAmount, Long storeId, Long plantId, List<CartItem> excludedItems, String searchText, Long excludePriceListId, Long favoriteGroupId, Long groupId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        StringBuilder sb = new StringBuilder(buildWhereClause(groups, searchText, allowZeroAmount, storeId, plantId, excludePriceListId, favoriteGroupId, groupId, filter));
        if (excludedItems != null && !excludedItems.isEmpty()) {
            StringBuilder noInIds = new StringBuilder(" and prd._id not in (");
            for (CartItem excludedItem : excludedItems) {
                noInIds.append(excludedItem.getId()).append(",");
            }
            // Drops the last comma of the id list before the list is closed.
            noInIds = new StringBuilder(noInIds.substring(0, noInIds.length() - 1));
            noInIds.append(") ");
            sb.append(noInIds);
        }
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
            if (!filterCond.isBlank()) {
                sb.append(" AND ").append(filterCond);
            }
        }
        searchPhrase = trimNonEmpty(searchPhrase);
        int size = searchPhrase.length;
        if (size > 0) {
            sb.append(" and (");
            for (int i = 0; i < size; i++) {
                sb.append(buildSearchClause(searchPhrase[i]));
                if (i < size - 1) {
                    sb.append(" and ");
                }
            }
            sb.append(")");
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sb.toString(), tagArgs(groups, 1));
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Deletes the sales office's inventory rows that no order item refers to; rows used by an
     * order item are kept.
     */
    @Override
    public void deleteUnusedOfficeInventory(Long salesOfficeId) throws RemoveException {
        String sb = String.format("delete from TBL_DM_PRODUCT_INVENTORY where _id not in ( select FK_PRODUCT_INVENTORY from TBL_DM_ORDER_ITEM where FK_PRODUCT_INVENTORY is not null) And FK_PRDT_MEUN in (select pu._id from TBL_DM_PRDT_MEUN_INF pu join TBL_DM_PRODUCT_SALES_OFFICE_INF ps on ps.FK_PRDT = pu.FK_PRDT where ps.FK_SLOF = %s)",
                salesOfficeId);
        try {
            database.execSQL(sb);
        } catch (DataBaseException dbe) {
            throw new RemoveException(dbe, "انبار محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    /**
     * Returns every measurement unit, deleted and inactive ones included.
     */
    @Override
    public List<MeasurementRecord> getMeasurementUnits() {
        List<MeasurementRecord> result;
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_MEASUREMENT_UNIT", ProductTableColumns.CATEGORY_COLUMNS, null, null);
            result = new ArrayList<>();
            while (cursor.moveToNext()) {
                MeasurementRecord measurementUnit = new MeasurementRecord();
                measurementUnit.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                measurementUnit.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                measurementUnit.setSecondaryId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                measurementUnit.setEnabled(cursor.getInt(cursor.getColumnIndex("IS_ACTIVE")) != 0);
                result.add(measurementUnit);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    @Override
    public void updateOptions(List<MeasurementRecord> products) throws UpdateException {

        StringBuilder basicInfo;
        List<String> sqls = new ArrayList<>();
        for (MeasurementRecord measurementUnit : products) {
            basicInfo = new StringBuilder();
            // Builds one UPDATE per unit, matched by server key, and runs them as a batch. The
            // name is quoted with embedded quotes doubled.
            basicInfo.append(" update ")
                    .append("TBL_DM_MEASUREMENT_UNIT")
                    .append(" set ")
                    .append("NAME")
                    .append(" = '")
                    .append(measurementUnit.getName() == null ? null : measurementUnit.getName().replace("'", "''"))
                    .append("' , ")
                    .append("IS_ACTIVE")
                    .append(" = ")
                    .append(measurementUnit.isEnabled() ? 1 : 0);
            // Every unit in the list is marked not deleted again. After markAllMeasurementUnitsDeleted has set
            // IS_DELETED = 1 on the whole table, only the units passed here come back, and rows
            // missing from the list stay deleted.
            basicInfo.append(" ,").append("IS_DELETED").append(" = 0 ");
            basicInfo.append(" where ")
                    .append("SRV_PK")
                    .append(" = ")
                    .append(measurementUnit.getSecondaryId())
                    .append(" ");
            sqls.add(basicInfo.toString());
        }
        try {
            database.executeBatch(sqls);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634", null);
        }
    }

    /**
     * A null or empty list writes nothing.
     */
    public void addAttachments(Long productId, @Nullable List<Attachment2> attachments) throws CreateException {
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment2 attachment : attachments) {
                saveProductAttachment(productId, attachment);
            }
        }
    }

    /**
     * Despite the name, this returns the measurement unit with this local _id. No match gives a
     * FinderException carrying the id.
     */
    @Override
    public MeasurementRecord loadProductList(Long primaryKey) throws FinderException {
        String where = "_id = " + primaryKey;
        try {
            return findSingleMeasurementUnit(where);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634", new String[]{"_id"}, new Object[]{primaryKey});
        }
    }

    /**
     * Each value is passed to removeProductAttachment, which deletes attachments whose SRV_PK
     * equals it.
     */
    @Override
    public void removeUnits(List<Long> productList) throws RemoveException {
        for (Long productId : productList)
            removeProductAttachment(productId);
    }

    /**
     * Counts distinct product codes of the plain search. GROUP BY prd.CODE gives one row per code,
     * so two products sharing a code count once. status is the join type and isTourPlanEnabled the
     * pre-sale flag; the remaining ids fill the plant, store and three context positions in order.
     */
    @Override
    public int countByStatus(String[] searchString, String status, boolean isTourPlanEnabled, Long plantId,
                                     Long customerId, Long customerHierarchyId, Long paymentAgreementId,
                                     Long salesTypeId) {

        StringBuilder basicInfo;
        String searchBasicInfos = "";
        if (searchString != null)
            searchBasicInfos = buildAndClause(searchString);
        basicInfo = new StringBuilder(buildWhereClause(null, status, isTourPlanEnabled, plantId, customerId, customerHierarchyId, paymentAgreementId, salesTypeId, null));
        basicInfo.append(searchBasicInfos);
        basicInfo.append(" group by prd.CODE");
        try (Cursor cursor = database.rawQuery(basicInfo.toString(), null)) {
            return cursor.getCount();
        }
    }

    /**
     * productGroupIds are local product ids, passed to buildProductInClause. The tags take one "?"
     * each, and isSpecial loads attachments.
     */
    @Override
    public List<CartItem> findProductsByListIds(List<Attribute> attributes, List<Long> productGroupIds, boolean isSpecial) throws FinderException {
        String sqlQuery = buildProductInClause(attributes, productGroupIds);
        try (Cursor cursor = database.rawQuery(sqlQuery, tagArgs(attributes, 1))) {
            return readProducts(cursor, isSpecial);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644");
        }
    }

    /**
     * Returns members of product list groupId that pass the search. isTourPlanEnabled is the
     * pre-sale flag, and plantId and customerHierarchyId fill the plant and store positions. Each
     * search term must match, filter-config end items go last, and readProductsWithUnits makes the
     * list's default unit each product's shipping unit.
     */
    @Override
    public List<CartItem> searchProductsByGroup(String[] primaryNames, List<Attribute> attributes, Long groupId, int offset,
                                                String limit, boolean isSpecial, boolean isTourPlanEnabled, Long plantId,
                                                Long customerHierarchyId, @Nullable PolicyInterpretationFilterData policyFilter,
                                                @Nullable FilterConfig filterConfig)
            throws FinderException {
        StringBuilder basicInfo = new StringBuilder(buildInventoryQuery(attributes, isTourPlanEnabled, plantId, customerHierarchyId, groupId, policyFilter));
        String[] selectBasicInfos = trimNonEmpty(primaryNames);
        if (selectBasicInfos.length > 0)
            basicInfo.append(" and (");
        for (int index = 0; index < selectBasicInfos.length; index++) {
            String code = selectBasicInfos[index];
            basicInfo.append(buildSearchClause(code));
            if (index < selectBasicInfos.length - 1)
                basicInfo.append(" and ");
        }
        if (selectBasicInfos.length > 0)
            basicInfo.append(")");

        // Extra filter condition, applied before the ordering.
        if (filterConfig != null) {
            String filterClause = ProductQueries.buildFilterCondition(filterConfig, plantId, customerHierarchyId);
            if (!filterClause.isBlank()) {
                basicInfo.append(" AND ").append(filterClause);
            }
        }

        // Items of the end list are sorted after all others.
        if (filterConfig != null && !filterConfig.getEndListItems().isEmpty()) {
            basicInfo.append(" ORDER BY CASE WHEN prd._id IN (")
                    .append(AppUtils.joinWithComma(filterConfig.getEndListItems()))
                    .append(") THEN 1 ELSE 0 END , prd.code ");
        } else {
            basicInfo.append(" order by prd.code ");
        }

        //pagination for product
        if (limit != null) {
            basicInfo.append(" LIMIT ").append(limit);
            if (offset > 0)
                basicInfo.append(" OFFSET ").append(offset);
        }
        try (Cursor cursor = database.rawQuery(basicInfo.toString(), tagArgs(attributes, 1))) {
            return readProductsWithUnits(cursor, isSpecial);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644");
        }
    }

    /**
     * The result is the number of tag rows that findProductsByCustomer returns.
     */
    @Override
    public int countProductsByGroup(String[] searchString, List<Attribute> attributes, Long justSales,
                                    boolean isTourPlanEnabled, Long plantId, Long customerId) {
        // The count of the list that findProductsByCustomer gives for the same arguments.
        return findProductsByCustomer(searchString, attributes, justSales, isTourPlanEnabled, plantId, customerId,
                null, null).size();
    }

    /**
     * Inserts product units. With a null productId, the product is found from the first unit's
     * product server key. Each unit's measurement unit is resolved by server key before the
     * insert.
     */
    public void saveProductItems(Long productId, List<ProductUnit> productItems) throws CreateException {
        if (productItems == null || productItems.isEmpty())
            return;

        if (productId == null) {
            Product2 product;
            try {
                product = findProductBySrvPk(productItems.get(0).getProduct().getSrvPk(), false);
            } catch (FinderException e) {
                throw new CreateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634 \u0648 \u0645\u062d\u0635\u0648\u0644", null);
            }
            productId = product.getId();
        }
        for (ProductUnit item : productItems) {
            MeasurementRecord trackingCollection;
            try {
                trackingCollection = findMeasurementUnitBySrvPk(item.getMeasurement().getSecondaryId());
            } catch (FinderException e) {
                // units whose measurement unit is not stored are skipped
                continue;
            }
            Long trackingId = trackingCollection.getId();
            try {
                saveProductUnit(productId, item, trackingId, item.isSuspended());
            } catch (CreateException e) {
                throw new CreateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634 \u0648 \u0645\u062d\u0635\u0648\u0644", item);
            }
        }
    }

    /**
     * Returns packs that are not deleted, with their items when withItems is set.
     */
    @Override
    public List<Offer> listProductPacks(boolean withItems) {

        try (Cursor cursor = database.query("TBL_DM_PRODUCT_PACK", ProductTableColumns.MEASUREMENT_UNIT_COLUMNS,
                "IS_DELETED = 0 ", null)) {
            return readProductDefinitions(cursor, withItems);
        }
    }

    /**
     * Finds an inventory row by its ten tracking values, in any plant or store. No match gives a
     * FinderException naming the five parts.
     */
    @Override
    public ProductInventoryData findTrackingCollection(String factor1, Long unitId1, String factor2, Long unitId2, String factor3, Long unitId3, String factor4, Long unitId4, String factor5, Long unitId5) throws FinderException {
        ProductInventoryData inventory = findByFactor(null, null, factor1, unitId1, factor2, unitId2, factor3, unitId3, factor4, unitId4, factor5, unitId5);
        if (inventory == null)
            throw new FinderException(null, "\u0627\u0646\u0628\u0627\u0631 \u0645\u062d\u0635\u0648\u0644", new String[]{"FIRST_PART_TRACKING_FACTOR",
                    "SECOND_PART_TRACKING_FACTOR", "THIRD_PART_TRACKING_FACTOR", "FOURTH_PART_TRACKING_FACTOR",
                    "FIFTH_PART_TRACKING_FACTOR"}, new Object[]{factor1, factor2, factor3, factor4, factor5});
        return inventory;
    }

    /**
     * Links customers (local ids) to a product list. Unknown customers and existing links are
     * skipped. A failed insert ends with a CreateException, unless duplicateIgnore is set, in
     * which case the next customer is tried.
     */
    public void addCustomersToList(long productListId, List<Long> customerIds, boolean duplicateIgnore) throws CreateException {

        CustomerDao customerDao = new app.customer.CustomerDao(database);
        for (Long customerId : customerIds) {
            try {
                Customer2 customer = customerDao.loadCustomerById(customerId, false);
                if (customer == null || hasCustomerProductLink(productListId, customer.getId()))
                    continue;
                ContentValues values = new ContentValues();
                values.put("FK_CUSTOMER", customer.getId());
                values.put("FK_PRODUCT_LIST", productListId);
                database.insert("TBL_DM_CUSTOMER_PRODUCT_LIST", null, values);

            } catch (DataBaseException e) {
                if (!duplicateIgnore)
                    throw new CreateException(e, "\u0645\u0634\u062a\u0631\u06cc \u0644\u06cc\u0633\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a", null);
            }
        }
    }

    /**
     * Loads one inventory row by local id; isSpecial also loads store, plant and product unit. No
     * row gives a FinderException carrying the id.
     */
    @Override
    public ProductInventoryData loadProductUnit(Long primaryKey, boolean isSpecial) throws FinderException {

        String sql = " select prdInv._id,FK_PRDT_MEUN,FK_STORE,FK_PLANT,FK_MEASUREMENT,PHYSICAL_INVENTORY,ACTUAL_INVENTORY,prdInv.IS_DELETED,FK_TRACKING_FACTOR_COLLECTION,prd._id  AS productId from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  where prdInv._id = "
                + primaryKey;

        try (Cursor cursor = database.rawQuery(sql, null)) {
            List<ProductInventoryData> inventories;
            try {
                inventories = readInventories(cursor, isSpecial);
            } catch (FinderException e) {
                throw new FinderException(e, "\u0627\u0646\u0628\u0627\u0631 \u0645\u062d\u0635\u0648\u0644", new String[]{"_id"}, new Object[]{primaryKey});
            }
            if (inventories.isEmpty())
                throw new FinderException(null, "\u0627\u0646\u0628\u0627\u0631 \u0645\u062d\u0635\u0648\u0644", new String[]{"_id"}, new Object[]{primaryKey});
            return inventories.get(0);
        }
    }

    /**
     * Maps pack item server keys to local ids, 50 keys per query: 120 keys run as 0-49, 50-99 and
     * 100-119. Keys with no row are absent from the result.
     */
    @Override
    public LongSparseArray<Long> mapProductIdsToFactors(List<Long> srvPks) {

        LongSparseArray<Long> result = new LongSparseArray<>();

        int offset, limit = 50;
        for (offset = 0; offset < srvPks.size(); offset = offset + limit) {
            int endIndex = offset + limit > srvPks.size() ? srvPks.size() : offset + limit;
            String in = joinNumberRange(srvPks, offset, endIndex);
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("select ")
                    .append("_id")
                    .append(", ")
                    .append("SRV_PK")
                    .append(" from ")
                    .append("TBL_DM_PRDT_ITEM_PRODUCT_PACK")
                    .append(" where ")
                    .append("SRV_PK")
                    .append(" in (");
            sqlBuilder.append(in);
            sqlBuilder.append(")");

            String sql = sqlBuilder.toString();
            try (Cursor cursor = database.rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    result.append(cursor.getLong(cursor.getColumnIndex("SRV_PK")),
                            cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
        }
        return result;
    }

    /**
     * Returns attachments of the product with this server key. A lookup entry keeps only that
     * attachment type; null keeps all types and reads each one's type by id. CONTENT is read only
     * when it is not null.
     */
    public List<Attachment2> getAttachments(Long productPrimaryKey, NamedEntry lookup) {

        List<Attachment2> attachments = new ArrayList<>();

        String basicInfo;
        if (lookup != null)
            basicInfo = String.format(" select  prdAttch._id, prdAttch.FK_PRDT, prdAttch.FK_LKP_TYPE, prdAttch.FK_LKP_MIME_TYPE, prdAttch.SRV_PK, prdAttch.NAME, prdAttch.IS_PRIMARY, prdAttch.CONTENT from TBL_DM_PRODUCT_ATTACHMENT prdAttch join TBL_DM_PRODUCT prd on (prdAttch.FK_PRDT = prd._id)  where prd.SRV_PK = %s and prdAttch.FK_LKP_TYPE = %s",
                    productPrimaryKey, lookup.getId());
        else
            basicInfo = String.format(" select  prdAttch._id, prdAttch.FK_PRDT, prdAttch.FK_LKP_TYPE, prdAttch.FK_LKP_MIME_TYPE, prdAttch.SRV_PK, prdAttch.NAME, prdAttch.IS_PRIMARY, prdAttch.CONTENT from TBL_DM_PRODUCT_ATTACHMENT prdAttch  join TBL_DM_PRODUCT prd on (prdAttch.FK_PRDT = prd._id) where prd.SRV_PK = %s",
                    productPrimaryKey);
        try (Cursor cursor = database.rawQuery(basicInfo, null)) {
            while (cursor.moveToNext()) {
                Attachment2 attachment = new Attachment2();
                attachment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                if (lookup == null)
                    attachment.setType(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
                else
                    attachment.setType(lookup);
                attachment.setMimeType(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_MIME_TYPE"))));
                attachment.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                attachment.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                attachment.setPrimary(cursor.getInt(cursor.getColumnIndex("IS_PRIMARY")) == 1);
                if (!cursor.isNull(cursor.getColumnIndex("CONTENT")))
                    attachment.setContent(cursor.getBlob(cursor.getColumnIndex("CONTENT")));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    // The prdUnit._id of each product unit row.
    private List<Long> readProductIds(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        return ids;
    }

    /**
     * Returns the local ids of the product's unit rows, the product given by server key. Units of
     * a deleted measurement unit are left out, while deleted product-unit rows are kept.
     * Non-admins also lose suspended units.
     */
    @Override
    public List<Long> getUnitIds(Long productId, boolean isAdmin) {

        String basicInfo = String.format(" select unit.NAME, unit.SRV_PK,IS_MAIN,DISTINATION_RATIO,SOURCE_RATIO,WEIGHT,VOLUME, prdUnit._id, prdUnit.UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit  join TBL_DM_MEASUREMENT_UNIT unit  on (unit._id = prdUnit.FK_MEASUREMENT)  join TBL_DM_PRODUCT prd  on (prd._id = prdUnit.FK_PRDT)  where prd.SRV_PK = %s and unit.IS_DELETED = 0",
                productId);
        if (!isAdmin)
            basicInfo += " and " + unitSuspendedClause(isAdmin);
        try (Cursor cursor = database.rawQuery(basicInfo, null)) {
            return readProductIds(cursor);
        }
    }

    /**
     * Maps pack server keys to local ids, 50 keys per query, as mapProductIdsToFactors does.
     */
    @Override
    public Map<Long, Long> mapIdsToUnits(List<Long> unitIds) {

        Map<Long, Long> result = new HashMap<>();

        int offset, limit = 50;
        for (offset = 0; offset < unitIds.size(); offset = offset + limit) {
            int endIndex = offset + limit > unitIds.size() ? unitIds.size() : offset + limit;
            String in = joinNumberRange(unitIds, offset, endIndex);
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("select ")
                    .append("_id")
                    .append(", ")
                    .append("SRV_PK")
                    .append(" from ")
                    .append("TBL_DM_PRODUCT_PACK")
                    .append(" where ")
                    .append("SRV_PK")
                    .append(" in (");
            sqlBuilder.append(in);
            sqlBuilder.append(")");

            String sql = sqlBuilder.toString();
            try (Cursor cursor = database.rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    result.put(cursor.getLong(cursor.getColumnIndex("SRV_PK")),
                            cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
        }
        return result;
    }

    /**
     * Returns the barcodes of a local product id. UNIT_ID stays unset when the column is null.
     */
    public List<BarCodeData> getBarcodes(Long productId) {

        String where = " WHERE FK_PRDT = " + productId;
        String basicInfo = "SELECT * " + " FROM TBL_DM_PRODUCT_BARCODE" + where;
        try (Cursor cursor = database.rawQuery(basicInfo, null)) {
            List<BarCodeData> barCodes = new ArrayList<>();
            while (cursor.moveToNext()) {
                BarCodeData barCode = new BarCodeData();
                barCode.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                barCode.setBarcode(cursor.getString(cursor.getColumnIndex("BARCODE")));
                barCode.setFkProduct(cursor.getLong(cursor.getColumnIndex("FK_PRDT")));
                if (!cursor.isNull(cursor.getColumnIndex("UNIT_ID")))
                    barCode.setUnitId(cursor.getLong(cursor.getColumnIndex("UNIT_ID")));
                barCodes.add(barCode);
            }
            return barCodes;
        }
    }

    /**
     * Writes a product list row (TBL_DM_PRODUCT_LIST) by local id. expanded is stored as deleted,
     * and level as the priority.
     */
    @Override
    public void updateProductUnit(long productListId, SuggestionItem productUnitItem) throws UpdateException {

        ContentValues values = new ContentValues();
        values.put("NAME", productUnitItem.getText());
        values.put("SRV_PK", productUnitItem.getSecondIdValue());
        values.put("IS_DELETED", productUnitItem.isExpanded() ? 1 : 0);
        values.put("CODE", productUnitItem.getCode());
        values.put("PRIORITY", productUnitItem.getLevel());
        try {
            database.update("TBL_DM_PRODUCT_LIST", values, "_id = " + productListId, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0644\u06cc\u0633\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a", productUnitItem);
        }
    }

    /**
     * Updates packs by server key (base id) and sets them back to not deleted. Items, when given,
     * are written through saveNorriLiaItems to the pack's local id, which findProductPack finds by
     * the same key.
     */
    @Override
    public void updateProductPacks(List<Offer> offers) throws UpdateException {
        for (Offer newOffer : offers) {
            ContentValues values = new ContentValues();
            values.put("NAME", newOffer.getText());
            values.put("NUMBER", newOffer.getNumber());
            values.put("CAN_DETERMINE_QUANTITY", newOffer.getEnabled() ? 1 : 0);
            values.put("IS_DELETED", 0);
            try {
                database.update("TBL_DM_PRODUCT_PACK", values, "SRV_PK = " + newOffer.getBaseId(), null);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "\u0628\u0633\u062a\u0647 \u0645\u062d\u0635\u0648\u0644\u0627\u062a", newOffer);
            }

            List<OrderItem2> items = newOffer.getItems();
            if (items != null && items.size() > 0) {
                Offer oldOffer = findProductPack(newOffer.getBaseId(), false);
                try {
                    saveNorriLiaItems(oldOffer.getId(), items);
                } catch (CreateException e) {
                    throw new UpdateException(e, "\u0622\u06cc\u062a\u0645 \u0628\u0633\u062a\u0647 \u0645\u062d\u0635\u0648\u0644\u0627\u062a", new String[]{"FK_PRODUCT_PACK"}, new String[]{String.valueOf(oldOffer.getId())});
                }
            }
        }
    }

    /**
     * Returns the pack with this server key, or null.
     */
    @Override
    @Nullable
    public Offer findProductPack(long srvPk, boolean loadWithItems) {

        try (Cursor cursor = database.query("TBL_DM_PRODUCT_PACK", ProductTableColumns.MEASUREMENT_UNIT_COLUMNS,
                "SRV_PK = " + srvPk, null)) {
            List<Offer> offers = readProductDefinitions(cursor, loadWithItems);
            if (offers.size() > 0)
                return offers.get(0);

            return null;
        }
    }

    /**
     * Marks every measurement unit deleted; updateOptions afterwards clears the mark on the units
     * still sent.
     */
    @Override
    public void markAllMeasurementUnitsDeleted() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);

        try {
            database.update("TBL_DM_MEASUREMENT_UNIT", values, null, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634", null);
        }
    }

    /**
     * Returns tags of the products that pass the search, without a product list and with container
     * products left out. When isSpecial is false, rows whose third column is not 0 are skipped.
     */
    @Override
    public List<Attribute> findProductsForStore(String[] primaryNames, List<Attribute> attributes, boolean isSpecial,
                                                Long plantId, Long customerHierarchyId, @Nullable PolicyInterpretationFilterData policyFilter,
                                                @Nullable FilterConfig filterConfig) {
        List<Attribute> products = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        String[] basicInfos = trimNonEmpty(primaryNames);
        if (basicInfos.length > 0)
            builder.append(" and (");

        for (int index = 0; index < basicInfos.length; index++) {
            String info = basicInfos[index];
            builder.append(buildSearchClause(info));
            if (index < basicInfos.length - 1)
                builder.append(" and ");

        }
        if (basicInfos.length > 0)
            builder.append(")");
        // Extra filter condition, applied before the container check.
        if (filterConfig != null) {
            String filterClause = ProductQueries.buildFilterCondition(filterConfig, plantId, customerHierarchyId);
            if (!filterClause.isBlank()) {
                builder.append(" AND ").append(filterClause);
            }
        }
        builder.append(" and EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0");
        String sql = buildGroupedQuery(attributes, null, isSpecial, plantId, customerHierarchyId, builder.toString(), policyFilter);
        try (Cursor cursor = database.rawQuery(sql, tagArgs(attributes, 1))) {

            while (cursor.moveToNext()) {
                if (!isSpecial && cursor.getInt(2) != 0)
                    continue;
                products.add(readTag(cursor));
            }
        }
        return products;
    }

    /**
     * Loads a product by server key. isSpecial decides whether suspended units are loaded, and
     * loadAllImages whether attachments are.
     */
    @Override
    public Product2 getStockById(Long primaryKey, boolean isSpecial, boolean loadAllImages) throws FinderException {
        String where = "SRV_PK = " + primaryKey;
        try (Cursor cursor = database.query("TBL_DM_PRODUCT", ProductTableColumns.PRODUCT_COLUMNS, where, null)) {
            List<Product2> products = readProducts(cursor, isSpecial, loadAllImages);
            if (products.isEmpty())
                throw new FinderException(null, "\u0645\u062d\u0635\u0648\u0644", new String[]{"SRV_PK"}, new Object[]{primaryKey});
            return products.get(0);
        }
    }

    /**
     * Returns the pack with this local id, or null.
     */
    @Override
    public Offer findGroupById(long groupId, boolean loadWithItems) {
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_PACK", ProductTableColumns.MEASUREMENT_UNIT_COLUMNS,
                "_id = " + groupId, null)) {
            List<Offer> offers = readProductDefinitions(cursor, loadWithItems);
            if (offers.size() > 0)
                return offers.get(0);
            return null;
        }
    }

    /**
     * Returns the product group with this local id, or null. With loadWithItems its products come
     * from getProductsByGroup, which returns null when any one of them cannot be loaded.
     */
    public Category2 findGroupById2(long groupId, boolean loadWithItems) {
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_GROUP", ProductTableColumns.SIMPLE_NAME_COLUMNS,
                "_id = " + groupId, null)) {
            if (cursor.moveToNext()) {
                Category2 productGroup = new Category2();
                productGroup.setCategoryId(groupId);
                productGroup.setText(cursor.getString(cursor.getColumnIndex("NAME")));
                productGroup.setParentId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                if (loadWithItems) {
                    productGroup.setProducts(getProductsByGroup(groupId, false));
                }
                return productGroup;
            }
            return null;
        }
    }
    /**
     * Holds the same StoreDao object as storeDao; saveInventoryRows resolves stores by server key
     * through it.
     */
    private final ItemDao itemDao;
    /**
     * Holds the same PlantDao object as plantDao; saveInventoryRows resolves plants by server key
     * through it.
     */
    private final TellaTecDao iDao;

    /**
     * Returns tags of the products that pass the search, with customerId used as the product-list
     * id. includeDeleted picks the tag query over the inventory query and, when false, also skips
     * rows whose third column is not 0.
     */
    @Override
    public List<Attribute> findProductsByCustomer(String[] strings, final List<Attribute> trackingDtoList
            , final Long customerId, boolean includeDeleted
            , final Long orderId, final Long orderTypeId, @Nullable PolicyInterpretationFilterData settlementFilter,
                                                  @Nullable FilterConfig filterConfig) {
        List<Attribute> products = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String[] strings1 = trimNonEmpty(strings);
        int length = strings1.length;

        if (length > 0) {
            where.append(" and (");
            for (int i = 0; i < length; i++) {
                where.append(buildSearchClause(strings1[i]));
                if (i < length - 1) {
                    where.append(" and ");
                }
            }
            where.append(")");
        }
        if (filterConfig != null) {
            String filterCondition = ProductQueries.buildFilterCondition(filterConfig, orderId, orderTypeId);
            if (!filterCondition.isBlank()) {
                where.append(" AND ").append(filterCondition);
            }
        }
        String query = buildGroupedQuery(trackingDtoList, customerId, includeDeleted, orderId, orderTypeId, where.toString(), settlementFilter);

        try (Cursor cursor = database.rawQuery(query, tagArgs(trackingDtoList, 1))) {
            while (cursor.moveToNext()) {
                if (!includeDeleted) {
                    if (cursor.getInt(2) != 0)
                        continue;
                }
                Attribute trackingDto = readTag(cursor);
                products.add(trackingDto);

            }
        }
        return products;
    }


    // A product that is not found counts as deleted.
    @Override
    public boolean isProductOutsideOffice(Long srvPk) throws FinderException {
        // buildIsDeletedQuery resolves the product first, so an unknown key ends with a
        // FinderException. Only a known product without a link row in the current office reaches
        // the true below.
        String query = buildIsDeletedQuery(srvPk);

        try (Cursor cursor = database.rawQuery(query, null)) {
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 1;
            }
        }
        return true;
    }

    /**
     * Counts products of the plain search that are not containers, not in the cart and match every
     * term, by counting the rows of the full query.
     */
    @Override
    public int countProductsByCustomer(String[] search, List<Attribute> brands,
                                       boolean includeDeleted, Long orderTypeId, Long orderId, List<CartItem> cartItemList,
                                       @Nullable PolicyInterpretationFilterData settlementFilter,
                                       @Nullable FilterConfig filterConfig) {

        StringBuilder query = new StringBuilder(buildWhereClause(
                brands, null, includeDeleted, orderTypeId, orderId,
                null, null, null, settlementFilter
        ));

        if (cartItemList != null && !cartItemList.isEmpty()) {
            StringBuilder exclusion = new StringBuilder(" and prd._id not in (");
            for (CartItem item : cartItemList) {
                exclusion.append(item.getId()).append(",");
            }
            exclusion = new StringBuilder(exclusion.substring(0, exclusion.length() - 1));
            query.append(exclusion).append(") ");
        }

        String[] searchArray = trimNonEmpty(search);

        int count = searchArray.length;
        if (count > 0) {
            query.append(" and (");
            for (int i = 0; i < count; i++) {
                query.append(buildSearchClause(searchArray[i]));
                if (i < count - 1) {
                    query.append(" and ");
                }
            }
            query.append(")");
        }

        query.append(" and IS_CONTAINER = 0");

        if (filterConfig != null) {
            String filterCondition = ProductQueries.buildFilterCondition(filterConfig, orderTypeId, orderId);
            if (!filterCondition.isBlank()) {
                query.append(" AND ").append(filterCondition);
            }
        }

        try (Cursor cursor = database.rawQuery(query.toString(), tagArgs(brands, 1));) {
            return cursor.getCount();
        }
    }

    /**
     * Returns the pack item with this server key, or null.
     */
    @Nullable
    @Override
    public OrderItem2 findNorriLiaById(long unitId) {

        try (Cursor cursor = database.query("TBL_DM_PRDT_ITEM_PRODUCT_PACK",
                ProductTableColumns.PRODUCT_PACK_COLUMNS, "SRV_PK = " + unitId, null)) {

            List<OrderItem2> productGroups = readProductPacks(cursor);

            if (productGroups.size() > 0) {
                return productGroups.get(0);
            }
        }
        return null;
    }

    /**
     * Returns tags of the products that pass a single search string, without a product list and
     * with container products left out.
     */
    @Override
    public List<Attribute> findProductsByPlant(final String search, final List<Attribute> trackingFactorList
            , boolean includeDeleted, final Long orderId, final Long orderTypeId, @Nullable PolicyInterpretationFilterData settlementFilter,
                                               @Nullable FilterConfig filterConfig) {
        List<Attribute> trackingDtoList = new ArrayList<>();
        String newStr = "";
        String search1 = trimToNull(search);

        if (search1 != null) {
            search1 = buildSearchClause(search1);
            newStr = " and " + search1;
        }
        if (filterConfig != null) {
            String filterCondition = ProductQueries.buildFilterCondition(filterConfig, orderId, orderTypeId);
            if (!filterCondition.isBlank()) {
                newStr = newStr + " AND " + filterCondition;
            }
        }
        String query = buildGroupedQuery(trackingFactorList, null, includeDeleted, orderId, orderTypeId,
                newStr + " and " + "EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0", settlementFilter);

        try (Cursor cursor = database.rawQuery(query, tagArgs(trackingFactorList, 1))) {

            while (cursor.moveToNext()) {
                if (!includeDeleted) {
                    if (cursor.getInt(2) != 0)
                        continue;
                }
                Attribute trackingDto = readTag(cursor);
                trackingDtoList.add(trackingDto);
            }
        }
        return trackingDtoList;
    }

    /**
     * Returns the inventory row whose tracking collection has exactly these ten values (null means
     * the column is null), optionally within one plant and store. Gives the first match or null.
     * The join to the collection table keeps rows without a collection out.
     */
    @Override
    public ProductInventoryData findByFactor(Long FK_PLANT, final Long FK_STORE, String FIRST_TRACKING_FACTOR_VALUE
            , Long FIRST_PART_TRACKING_FACTOR, String SECOND_TRACKING_FACTOR_VALUE, Long SECOND_PART_TRACKING_FACTOR
            , String THIRD_TRACKING_FACTOR_VALUE, Long THIRD_PART_TRACKING_FACTOR, String FOURTH_TRACKING_FACTOR_VALUE
            , Long FOURTH_PART_TRACKING_FACTOR, String FIFTH_TRACKING_FACTOR_VALUE, Long FIFTH_PART_TRACKING_FACTOR) throws FinderException {

        String where = "";
        // Each condition ends in " and " so the factor conditions can follow directly: plant 3
        // gives "FK_PLANT = 3 and ".
        if (FK_PLANT != null) {
            where += "FK_PLANT = " + FK_PLANT + " and ";
        }
        if (FK_STORE != null) {
            where += "FK_STORE = " + FK_STORE + " and ";
        }
        StringBuilder queryBuilder = new StringBuilder(" select prdInv._id,FK_PRDT_MEUN,FK_STORE,FK_PLANT,FK_MEASUREMENT,PHYSICAL_INVENTORY,ACTUAL_INVENTORY,prdInv.IS_DELETED,FK_TRACKING_FACTOR_COLLECTION,prd._id  AS productId from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  join TBL_DM_TRACKING_FACTOR_COLLECTION tracking on ( FK_TRACKING_FACTOR_COLLECTION = tracking._id )");

        // Text values are quoted with embedded quotes doubled.
        queryBuilder.append(" WHERE ").append(where).append("FIRST_PART_TRACKING_FACTOR").append(FIRST_PART_TRACKING_FACTOR != null ? " = " + FIRST_PART_TRACKING_FACTOR : " is null").append(" AND ").append("FIRST_TRACKING_FACTOR_VALUE").append(FIRST_TRACKING_FACTOR_VALUE != null ? " = '" + FIRST_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("SECOND_PART_TRACKING_FACTOR").append(SECOND_PART_TRACKING_FACTOR != null ? " = " + SECOND_PART_TRACKING_FACTOR : " is null").append(" AND ").append("SECOND_TRACKING_FACTOR_VALUE").append(SECOND_TRACKING_FACTOR_VALUE != null ? " = '" + SECOND_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("THIRD_PART_TRACKING_FACTOR").append(THIRD_PART_TRACKING_FACTOR != null ? " = " + THIRD_PART_TRACKING_FACTOR : " is null").append(" AND ").append("THIRD_TRACKING_FACTOR_VALUE").append(THIRD_TRACKING_FACTOR_VALUE != null ? " = '" + THIRD_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("FOURTH_PART_TRACKING_FACTOR").append(FOURTH_PART_TRACKING_FACTOR != null ? " = " + FOURTH_PART_TRACKING_FACTOR : " is null").append(" AND ").append("FOURTH_TRACKING_FACTOR_VALUE").append(FOURTH_TRACKING_FACTOR_VALUE != null ? " = '" + FOURTH_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("FIFTH_PART_TRACKING_FACTOR").append(FIFTH_PART_TRACKING_FACTOR != null ? " = " + FIFTH_PART_TRACKING_FACTOR : " is null").append(" AND ").append("FIFTH_TRACKING_FACTOR_VALUE").append(FIFTH_TRACKING_FACTOR_VALUE != null ? " = '" + FIFTH_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null");

        String query = queryBuilder.toString();

        try (Cursor cursor = database.rawQuery(query, null)) {
            List<ProductInventoryData> trackingFactorCollectionDtoList = readInventories(cursor, false);
            if (trackingFactorCollectionDtoList.isEmpty()) {
                return null;
            }
            return trackingFactorCollectionDtoList.get(0);
        }
    }

    /**
     * Sets the STOCK text and date of the product with this server key; the date is stored in
     * milliseconds.
     */
    @Override
    public void updateProductStock(Long srvPk, String stock, Date stockDate) throws UpdateException {
        ContentValues rowValues = new ContentValues();
        rowValues.put("STOCK", stock);
        rowValues.put("STOCK_DATE", stockDate.getTime());
        String whereClause = "SRV_PK = " + srvPk;
        try {
            database.update("TBL_DM_PRODUCT", rowValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "محصول", new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
    }

    /**
     * Deletes every price of the products linked to the sales office, deleted links included.
     */
    @Override
    public void deleteOfficeProductPrices(Long salesOfficeId) throws RemoveException {

        String deletePrice = String.format(" delete  from TBL_DM_PRODUCT_PRICE where FK_PRODUCT in " +
                " (select prd._id from TBL_DM_PRODUCT prd " +
                " join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on (prd._id = prdSlof.FK_PRDT) " +
                " where prdSlof.FK_SLOF = %s) ", salesOfficeId);

        try {
            database.execSql(deletePrice);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "قیمت محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    /**
     * Inserts inventory rows for a sales office. The product unit is found by product and unit
     * server key, or created when missing. Store and plant are resolved by server key, and the
     * tracking collection is stored or reused through saveBarcode. Each row is written with
     * IS_DELETED = 0.
     */
    @Override
    public void saveInventoryRows(List<ProductInventoryData> rows, Long salesOfficeId) {

        for (ProductInventoryData unit : rows) {
            ContentValues row = new ContentValues();
            try {

                row.put("IS_DELETED", 0);
                row.put("PHYSICAL_INVENTORY", unit.getPrice());
                row.put("ACTUAL_INVENTORY", unit.getDiscount());
                ProductUnit product;
                try {
                    product = findPriceByTypeAndProduct(unit.getCategory().getProduct().getSrvPk(), unit.getCategory().getMeasurementUnit().getSrvPk());
                } catch (FinderException e) {
                    product = createProductMeasurement(unit.getCategory().getProduct().getSrvPk(), unit.getCategory().getMeasurementUnit().getSrvPk());
                }

                row.put("FK_PRDT_MEUN", product.getId());
                if (unit.getBrand() != null) row.put("FK_STORE", itemDao.findItem(unit.getBrand().getServerPk()).getId());
                if (unit.getUnit() != null) row.put("FK_PLANT", this.iDao.findAssignment(unit.getUnit().getParentId()).getId());
                if (unit.getDetail() != null) {
                    Long id = saveBarcode(unit.getDetail());
                    row.put("FK_TRACKING_FACTOR_COLLECTION", id);
                }
                row.put("FK_PRD_SLOF", salesOfficeId);

                database.insert("TBL_DM_PRODUCT_INVENTORY", null, row);

            } catch (DataBaseException e) {
                // A row that cannot be stored is skipped.
            }
        }
    }


    /**
     * Returns the products of a group (local id) whose link is not deleted. Each is loaded through
     * loadStockByPlant, so it must also be linked to the current sales office. One product that
     * fails makes the whole call return null.
     */
    public List<Product2> getProductsByGroup(long groupId, boolean includeDeleted) {
        List<Product2> result = new ArrayList<>();

        try (Cursor cursor = database.query("TBL_DM_PRDT_PRODUCT_GROUP", ProductTableColumns.PRODUCT_GROUP_COLUMNS, "FK_PRODUCT_GROUP = " + groupId + " AND IS_DELETED = 0", null)) {
            while (cursor.moveToNext()) {
                long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                Product2 product = loadStockByPlant(productId, includeDeleted);
                result.add(product);
            }

        } catch (FinderException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Counts distinct product codes of the plain search that are not containers.
     */
    @Override
    public int countProductsWithStock(String[] search, boolean includeDeleted, Long orderTypeId, Long orderId) {
        String searchStr = search != null ? buildAndClause(search) : "";

        String query = buildWhereClause(
                null, null, includeDeleted, orderTypeId, orderId,
                null, null, null, null)
                + searchStr
                + " and IS_CONTAINER = 0 group by prd.CODE";


        try (Cursor cursor = database.rawQuery(query, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Rewrites the attachment with the same server key; the content comes from getData.
     */
    public void updateAttachment(Attachment2 attachment) throws UpdateException {
        String whereClause = "SRV_PK = " + attachment.getSrvPk();
        ContentValues rowValues = new ContentValues();
        rowValues.put("FK_LKP_TYPE", attachment.getType().getId());
        rowValues.put("FK_LKP_MIME_TYPE", attachment.getMimeType().getId());
        rowValues.put("SRV_PK", attachment.getSrvPk());
        rowValues.put("NAME", attachment.getName());
        rowValues.put("IS_PRIMARY",
                attachment.getIsPrimary().booleanValue() ? 1 : 0);
        rowValues.put("CONTENT", attachment.getData());
        try {
            database.update("TBL_DM_PRODUCT_ATTACHMENT", rowValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "تصاویر محصول", attachment);
        }
    }

    /**
     * Rewrites every row with this barcode text, moving it to productId with the given unit.
     */
    public void updateBarcode(final long productId, BarCodeData data) throws UpdateException {
        String whereClause = "BARCODE = '" + String.valueOf(data.getBarcode()).replace("'", "''") + "'";

        ContentValues row = new ContentValues();
        row.put("FK_PRDT", productId);
        row.put("BARCODE", data.getBarcode());
        row.put("UNIT_ID", data.getUnitId());

        try {
            database.update("TBL_DM_PRODUCT_BARCODE", row, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "بارکد محصولات", data);
        }
    }

    /**
     * Returns the server keys and change dates of a product's attachments. An unknown product
     * gives an empty list.
     */
    @Override
    public List<AttachmentPair> getPictures(long srvPk) {
        List<AttachmentPair> attachmentPairs = new ArrayList<>();

        Product2 product = null;
        try {
            product = findProductBySrvPk(srvPk, false);
        } catch (FinderException e) {
            e.printStackTrace();
        }
        if (product == null) return attachmentPairs;
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_ATTACHMENT", ProductTableColumns.ATTACHMENT_COLUMNS, "FK_PRDT = " + product.getId(), null)) {
            while (cursor.moveToNext()) {
                AttachmentPair attachmentPair = new AttachmentPair();
                attachmentPair.setId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                if (!cursor.isNull(cursor.getColumnIndex("CHANGE_DATE"))) {
                    attachmentPair.setChangeDate(String.valueOf(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                }
                attachmentPairs.add(attachmentPair);
            }
        }
        return attachmentPairs;
    }

    /**
     * Rewrites a product unit by local id and sets it back to not deleted.
     */
    public void updateUnit(ProductUnit unit) throws UpdateException {
        ContentValues rowValues = new ContentValues();
        String whereClause = "_id = " + unit.getId();
        rowValues.put("IS_MAIN", unit.getMain() ? 1 : 0);
        rowValues.put("DISTINATION_RATIO", unit.getDSRatio());
        rowValues.put("SOURCE_RATIO", unit.getSDRatio());
        rowValues.put("IS_DELETED", 0);
        rowValues.put("UNIT_SUSPENDED", unit.isSuspended());
        rowValues.put("WEIGHT", unit.getWeight());
        rowValues.put("VOLUME", unit.getVolume());
        try {
            database.update("TBL_DM_PRDT_MEUN_INF", rowValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "واحد سنجش محصول", unit);
        }
    }


    /**
     * Makes the stored product lists match the incoming ones, compared by server key. A match is
     * updated by server key, its members and customers are saved against the stored local id, and
     * it is removed from the leftovers; others are inserted. includeDeleted reaches
     * addCustomersToList as duplicateIgnore. Returns the ids of newly inserted lists only.
     */
    @Override
    public List<Long> saveTrackingCollections(List<SuggestionItem> trackingCollections, boolean includeDeleted) throws CreateException {

        List<SuggestionItem> trackingCollectionList = findProductList(false);
        List<Long> ids = new ArrayList<>();
        for (SuggestionItem trackingCollection : trackingCollections) {
            try {
                if (trackingCollectionList != null && !trackingCollectionList.isEmpty()) {
                    Iterator<SuggestionItem> iterator = trackingCollectionList.iterator();
                    boolean exist = false;
                    while (iterator.hasNext()) {
                        SuggestionItem trackingCollectionDto = iterator.next();
                        if (trackingCollectionDto.getSecondIdValue() == trackingCollection.getSecondIdValue()) {
                            iterator.remove();
                            updateProductList2(trackingCollection.getSecondIdValue(), trackingCollection);
                            if (trackingCollection.getChildren() != null) {
                                saveProductList(trackingCollectionDto.getFirstIdValue(), trackingCollection.getChildren());
                            }

                            if (trackingCollection.getSelectedIds() != null) {
                                addCustomersToList(trackingCollectionDto.getFirstIdValue(), trackingCollection.getSelectedIds(), includeDeleted);

                            }
                            exist = true;
                            break;
                        }
                    }
                    if (exist)
                        continue;
                }

                ContentValues row = new ContentValues();
                row.put("NAME", trackingCollection.getText());
                row.put("SRV_PK", trackingCollection.getSecondIdValue());
                row.put("IS_DELETED", trackingCollection.isExpanded() ? 1 : 0);
                row.put("CODE", trackingCollection.getCode());

                long id = database.insert("TBL_DM_PRODUCT_LIST", null, row);
                ids.add(id);
                if (trackingCollection.getChildren() != null) {
                    saveProductList(id, trackingCollection.getChildren());
                }

                if (trackingCollection.getSelectedIds() != null)
                    addCustomersToList(id, trackingCollection.getSelectedIds(), includeDeleted);

            } catch (DataBaseException e) {
                throw new CreateException(e, "لیست محصولات", trackingCollection);
            }

        }

        // Lists that no longer came from the server are removed.
        if (trackingCollectionList != null && !trackingCollectionList.isEmpty()) {
            StringBuilder whereClause = new StringBuilder("_id in ( ");
            for (SuggestionItem item : trackingCollectionList) {
                whereClause.append(item.getFirstIdValue()).append(" , ");
            }
            whereClause.append("0 )");

            try {
                database.delete("TBL_DM_PRODUCT_LIST", whereClause.toString(), null);
            } catch (DataBaseException e) {
                throw new CreateException(e, "لیست محصولات", null);

            }
        }

        return ids;
    }

    /**
     * Works like findProductsByCustomer, with container products left out.
     */
    @Override
    public List<Attribute> findProductsNotInContainers(String[] strings, final List<Attribute> trackingDtoList
            , final Long customerId, boolean includeDeleted
            , final Long orderId, final Long orderTypeId, @Nullable PolicyInterpretationFilterData settlementFilter,
                                                       @Nullable FilterConfig filterConfig) {
        List<Attribute> products = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String[] strings1 = trimNonEmpty(strings);
        int length = strings1.length;

        if (length > 0) {
            where.append(" and (");
            for (int i = 0; i < length; i++) {
                where.append(buildSearchClause(strings1[i]));
                if (i < length - 1) {
                    where.append(" and ");
                }
            }
            where.append(")");
        }
        if (filterConfig != null) {
            String filterCondition = ProductQueries.buildFilterCondition(filterConfig, orderId, orderTypeId);
            if (!filterCondition.isBlank()) {
                where.append(" AND ").append(filterCondition);
            }
        }
        String query = buildGroupedQuery(trackingDtoList, customerId, includeDeleted, orderId, orderTypeId,
                where.append(" and EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0").toString(), settlementFilter);

        try (Cursor cursor = database.rawQuery(query, tagArgs(trackingDtoList, 1))) {
            while (cursor.moveToNext()) {
                if (!includeDeleted) {
                    if (cursor.getInt(2) != 0)
                        continue;
                }
                Attribute trackingDto = readTag(cursor);
                products.add(trackingDto);
            }
        }
        return products;
    }


    /**
     * Rewrites each unit, and updateUnit sets each one back to not deleted.
     */
    public void updateUnits2(List<ProductUnit> units) throws UpdateException {
        for (ProductUnit unit : units) {
            updateUnit(unit);
        }
    }

    // Marks the product units deleted (IS_DELETED = 1), as loadProductPacks leaves such rows out.
    private void deleteProductUnits(List<Long> unitIds) throws UpdateException {
        for (Long unitId : unitIds) {
            ContentValues values = new ContentValues();
            values.put("IS_DELETED", 1);
            try {
                database.update("TBL_DM_PRDT_MEUN_INF", values, "_id = ?", new String[]{String.valueOf(unitId)});
            } catch (DataBaseException e) {
                throw new UpdateException(e, "واحد سنجش محصول", new String[]{"_id"}, new Object[]{unitId});
            }
        }
    }

    /**
     * Writes one link row per product id to the sales office, in a single insertAll.
     */
    public void saveSalesOffices(List<Long> unitids, final Long slofId) throws CreateException {
        List<ContentValues> rows = new ArrayList<>();
        for (Long unitid : unitids) {
            ContentValues row = new ContentValues();
            row.put("FK_PRDT", unitid);
            row.put("FK_SLOF", slofId);
            rows.add(row);
        }
        try {
            database.insertAll("TBL_DM_PRODUCT_SALES_OFFICE_INF", rows);
        } catch (DataBaseException e) {
            throw new CreateException(e, "مرکز فروش محصول", null);
        }
    }

    /**
     * Updates the product list whose server key is id.
     */
    public void updateProductList2(long id, SuggestionItem item) throws UpdateException {
        ContentValues rowValues = new ContentValues();
        rowValues.put("NAME", item.getText());
        rowValues.put("IS_DELETED", item.isExpanded() ? 1 : 0);
        rowValues.put("CODE", item.getCode());
        rowValues.put("PRIORITY", item.getLevel());

        try {
            database.update("TBL_DM_PRODUCT_LIST", rowValues, "SRV_PK = " + id, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "لیست محصولات", item);
        }
    }

    /**
     * Returns the tracking-factor collections linked to the product id, read by readItems.
     */
    @Override
    @NonNull
    public List<DocumentRecord> loadProductBarcodes(Long productId) {
        String where = " WHERE FK_PRODUCT = " + productId;
        try (Cursor cursor = database.rawQuery(ProductTableColumns.TRACKING_COLLECTION_FULL_QUERY + where, null)) {
            return readItems(cursor);
        }
    }

    /**
     * Deletes every attachment with this server key.
     */
    public void removeProductAttachment(Long productAttachmentSrvPk) throws RemoveException {
        String where = "SRV_PK = " + productAttachmentSrvPk;
        try {
            database.delete("TBL_DM_PRODUCT_ATTACHMENT", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0645\u062d\u0635\u0648\u0644",
                    new String[]{"SRV_PK"},
                    new Object[]{productAttachmentSrvPk});
        }
    }

    /**
     * Returns the items of the pack with this local id that are not deleted.
     */
    public List<OrderItem2> findNorriLiaItems(long measurementUnitId) {
        String where = "FK_PRODUCT_PACK = " + measurementUnitId +
                " AND IS_DELETED = 0";
        try (Cursor cursor = database.query("TBL_DM_PRDT_ITEM_PRODUCT_PACK",
                ProductTableColumns.PRODUCT_PACK_COLUMNS, where, null)) {
            return readProductPacks(cursor);
        }
    }

    /**
     * Updates one member row. id, product and list must all match, or nothing changes.
     */
    public void updateProductList(long id, long productListId, long productId, TimeSlot attribute) throws UpdateException {
        String where1;
        ContentValues contentValuesU = new ContentValues();
        where1 = "_id = " + id +
                " AND FK_PRODUCT = " + productId +
                " AND FK_PRODUCT_LIST = " + productListId;
        contentValuesU.put("DEFUALT_QUANTITY",
                Double.valueOf(attribute.getRatio()));
        // The end-time id takes priority. It is resolved through findMeasurementUnitBySrvPk and must
        // be greater than zero. The start-time id is used directly only when the end-time id is
        // absent or not positive. If neither applies, FK_MEASUREMENT_UNIT is left untouched.
        if (attribute.getEndTime() != null &&
                attribute.getEndTime().compareTo(0L) > 0) {
            try {
                contentValuesU.put("FK_MEASUREMENT_UNIT",
                        findMeasurementUnitBySrvPk(attribute.getEndTime()).getId());
            } catch (FinderException e) {
                e.printStackTrace();
            }
        } else if (attribute.getStartTime() != null &&
                attribute.getStartTime().compareTo(0L) > 0) {
            contentValuesU.put("FK_MEASUREMENT_UNIT",
                    attribute.getStartTime());
        }
        try {
            database.update("TBL_DM_PRDT_PRODUCT_LIST",
                    contentValuesU, where1, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "\u0645\u062d\u0635\u0648\u0644 \u0644\u06cc\u0633\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a",
                    attribute);
        }
    }

    /**
     * Finds the tracking-factor collection with exactly these five values and parts. Parts go into
     * the SQL as numbers and text values as "?" arguments; a null value or part must be null in
     * the row.
     */
    @Override
    public DocumentRecord findProductStock(String firstValue, Long firstFactorId, String secondValue, Long secondFactorId,
                                           String thirdValue, Long thirdFactorId, String fourthValue, Long fourthFactorId,
                                           String fifthValue, Long fifthFactorId) throws FinderException {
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
        // Only non-null values are bound, in slot order: ("A", null, "B") gives two markers and
        // the arguments ["A", "B"].
        for (String value : new String[]{firstValue, secondValue, thirdValue, fourthValue, fifthValue}) {
            if (value != null) {
                args.add(value);
            }
        }
        try (Cursor cursor = database.rawQuery(ProductTableColumns.TRACKING_COLLECTION_JOIN_QUERY + " WHERE " + where,
                args.toArray(new String[0]))) {
            List<DocumentRecord> productsStock = readItems(cursor);
            if (productsStock.isEmpty()) {
                // No match gives a FinderException with no detail. Callers such as
                // saveNorriLiaItems and saveBarcode treat it as the signal to insert a new
                // collection.
                throw new FinderException(null, null);
            }
            return productsStock.get(0);
        }
    }

    // The local id of the loaded plant with the same server key (Document4 keeps it as parentId).
    private Long findSameMeasurementUnitId(Document4 plant, List<Document4> plants) {
        for (Document4 candidate : plants) {
            if (Objects.equals(candidate.getParentId(), plant.getParentId())) {
                return candidate.getId();
            }
        }
        return null;
    }

    // The local id of the loaded store with the same server key.
    private Long findSameCategoryId(FormSection store, List<FormSection> stores) {
        for (FormSection candidate : stores) {
            if (Objects.equals(candidate.getServerPk(), store.getServerPk())) {
                return candidate.getId();
            }
        }
        return null;
    }

    /**
     * Links products to plants and stores. Each plant of a product (getTags) must be stored, or a
     * CreateException ends the call before anything is written, since all inserts run together at
     * the end. A plant with stores gives one row per store, and a plant without stores gives one
     * row with a NULL store.
     */
    @Override
    public void createStocks(List<Product2> products) throws CreateException {
        List<FormSection> storeType = storeDao.findAll();
        List<Document4> locations = plantDao.findAllSorted();
        List<String> command = new ArrayList<>();
        String insertCommand = "INSERT INTO TBL_DM_PRODUCT_PLANT_STORE_INF ( FK_PRODUCT , FK_PLANT , FK_STORE ) values (  %s , %s , %s )";
        for (Product2 product : products) {
            for (Document4 location : product.getTags()) {
                Long locationId = findSameMeasurementUnitId(location, locations);
                if (locationId == null) {
                    throw new CreateException(null,
                            "\u0645\u062d\u0635\u0648\u0644\u060c \u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0627\u0646\u0628\u0627\u0631",
                            null);
                }
                if (location.getChildren() != null && !location.getChildren().isEmpty()) {
                    for (FormSection structureCode : location.getChildren()) {
                        // A store that is not found gives a null id, which String.format writes as
                        // null, so that row gets a NULL store.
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
            database.executeAll(command);
        } catch (DataBaseException e) {
            throw new CreateException(e,
                    "\u0645\u062d\u0635\u0648\u0644\u060c \u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0627\u0646\u0628\u0627\u0631",
                    null);
        }
    }

    /**
     * Deletes every row with this barcode text.
     */
    public void removeBarcode(String barcode) throws RemoveException {
        String where = "BARCODE = ?";
        try {
            database.delete("TBL_DM_PRODUCT_BARCODE", where, new String[]{barcode});
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0628\u0627\u0631\u06a9\u062f \u0645\u062d\u0635\u0648\u0644\u0627\u062a",
                    new String[]{"BARCODE"},
                    new Object[]{barcode});
        }
    }

    /**
     * Passes its arguments to buildOrderedQuery by position: ids2 are the search terms, filter the
     * offset, genericQuantity the join type, onlyMissing the pre-sale flag, sortBy and min the
     * plant and store, and organizationId the limit. maxResults is the priority type, the ids of
     * additionalProduct are the excluded ids, and the three context ids follow. limit reaches
     * readProducts as withSuspendedUnits.
     */
    @Override
    public List<Product2> searchStocks(boolean limit, String[] ids2, int filter, List<Product2> additionalProduct, String genericQuantity, boolean onlyMissing, Long sortBy, Long min, Long appointmentItems, Long dailyScheduleDeliveryDate, Long profileId, String organizationId, int maxResults) {
        String idList = null;
        if (additionalProduct != null && !additionalProduct.isEmpty()) {
            List<Object> idObjects = new ArrayList<>();
            for (Product2 entity : additionalProduct) {
                idObjects.add(entity.getId());
            }
            idList = TextUtils.join(",", idObjects);
        }
        String query = buildOrderedQuery(ids2, filter, genericQuantity, onlyMissing, sortBy, min,
                organizationId, maxResults, idList, appointmentItems, dailyScheduleDeliveryDate, profileId);
        try (Cursor cursor = database.rawQuery(query, null)) {
            return readProducts(cursor, limit, false);
        }
    }

    /**
     * Loads a product unit by local id, with its product (local id) and measurement unit.
     * mandatory reaches loadStockLight, where it decides whether attachments are loaded. A missing
     * row, product or unit gives a FinderException carrying the id.
     */
    @Override
    public ProductUnit findNorriLia(Long packId, boolean mandatory) throws FinderException {
        String where = "_id = " + packId;
        Cursor itemListCursor = null;
        try {
            itemListCursor = database.query("TBL_DM_PRDT_MEUN_INF", ProductTableColumns.PRODUCT_UNIT_COLUMNS, where, null);
            ProductUnit norriLia = null;
            Long productId = null;
            Long measurementUnitId = null;
            if (itemListCursor.moveToNext()) {
                norriLia = new ProductUnit();
                productId = itemListCursor.getLong(itemListCursor.getColumnIndex("FK_PRDT"));
                measurementUnitId = itemListCursor.getLong(itemListCursor.getColumnIndex("FK_MEASUREMENT"));
                norriLia.setMain(itemListCursor.getInt(itemListCursor.getColumnIndex("IS_MAIN")) == 1);
                norriLia.setDSRatio(itemListCursor.getDouble(itemListCursor.getColumnIndex("DISTINATION_RATIO")));
                norriLia.setSDRatio(itemListCursor.getDouble(itemListCursor.getColumnIndex("SOURCE_RATIO")));
                norriLia.setId(packId);
                norriLia.setSuspended(itemListCursor.getInt(itemListCursor.getColumnIndex("UNIT_SUSPENDED")) == 1);
                if (!itemListCursor.isNull(itemListCursor.getColumnIndex("WEIGHT"))) {
                    norriLia.setWeight(itemListCursor.getDouble(itemListCursor.getColumnIndex("WEIGHT")));
                }
                if (!itemListCursor.isNull(itemListCursor.getColumnIndex("VOLUME"))) {
                    norriLia.setVolume(itemListCursor.getDouble(itemListCursor.getColumnIndex("VOLUME")));
                }
            }
            if (norriLia != null) {
                try {
                    norriLia.setProduct(loadStockLight(productId, mandatory));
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

    /**
     * Returns the units of a product given by local id; findProductUnits2 takes the server key
     * instead. withInactive keeps deleted product-unit rows, ignoreActive keeps inactive
     * measurement units, and ignoreSuspension keeps suspended units.
     */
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
        if (!withInactive) {
            baseQuery += " and prdUnit.IS_DELETED = 0 ";
        }
        if (!ignoreActive) {
            baseQuery += " and unit.IS_ACTIVE = 1";
        }
        if (!ignoreSuspension) {
            baseQuery += " and " + unitSuspendedClause(false);
        }
        try (Cursor cursor = database.rawQuery(baseQuery, null)) {
            return readProductUnits(cursor);
        }
    }

    /**
     * Stores a tracking-factor collection once. An identical one (same five values and parts) is
     * reused, and rewritten when its product, unit or barcode differ; otherwise a new row is
     * inserted. Returns the row id either way.
     */
    public Long saveBarcode(@NonNull DocumentRecord item) throws CreateException, UpdateException {
        DocumentRecord trackingFactor;
        try {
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

    /**
     * Deletes every product-plant-store link; createStocks writes them again.
     */
    @Override
    public void deleteAllPlantStoreLinks() throws RemoveException {
        try {
            String query = "DELETE FROM TBL_DM_PRODUCT_PLANT_STORE_INF";
            database.execute(query);
        } catch (DataBaseException e) {
            throw new RemoveException(e,
                    "\u0645\u062d\u0635\u0648\u0644\u060c \u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0627\u0646\u0628\u0627\u0631",
                    null);
        }
    }

    /**
     * Returns the product lists that hold the product, deleted lists included when
     * withDefaultInactive is set.
     */
    @Override
    public List<SuggestionItem> loadAttachmentsByProduct(long productId, boolean withDefaultInactive) {
        return readProductLists(productId, withDefaultInactive);
    }

    /**
     * Returns the prices of the product with this server key, if the product is not deleted. The
     * currency is left-joined, so a price whose currency row is missing still appears, with a null
     * title. FK_LKP_PRICE_TYPE goes to item id, and the create and change dates go to start and
     * end date.
     */
    @Override
    public List<PricingRecord> findPrices(Long productSrvPk) {
        String query = String.format(" select prdPrice._id,prdPrice.FEE,prdPrice.FK_CURRENCY,prdPrice.FK_LKP_PRICE_TYPE,prdPrice.FK_PRODUCT,prdPrice.FK_PRODUCT_UNIT,prdPrice.DESCRIPTION,prdPrice.CHANGE_DATE,prdPrice.CREATE_DATE," +
                "currency.TITLE from TBL_DM_PRODUCT prd " +
                " join TBL_DM_PRODUCT_PRICE prdPrice on (prd._id = prdPrice.FK_PRODUCT) " +
                "left join TBL_DM_CURRENCY currency on (currency._id = prdPrice.FK_CURRENCY)" +
                " where prd.SRV_PK = %s and prd.IS_DELETED = 0 ", productSrvPk);
        try (Cursor cursor = database.rawQuery(query, null)) {
            List<PricingRecord> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                PricingRecord factor = new PricingRecord();
                factor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                factor.setFactor(String.valueOf(cursor.getDouble(cursor.getColumnIndex("FEE"))));
                factor.setUnitId(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY")));
                factor.setItemId(cursor.getLong(cursor.getColumnIndex("FK_LKP_PRICE_TYPE")));
                factor.setStockId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")));
                factor.setBatchId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_UNIT")));
                factor.setLabel(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                factor.setComment(cursor.getString(cursor.getColumnIndex("TITLE")));
                long aLong = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                factor.setStartDate(new Date(aLong));
                long aLongC = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
                factor.setEndDate(new Date(aLongC));
                result.add(factor);
            }
            return result;
        }
    }

    /**
     * Each entry is written by updateAttachment, matched by server key.
     */
    @Override
    public void updatePrices(List<Attachment2> commands) throws UpdateException {
        for (Attachment2 command : commands) {
            updateAttachment(command);
        }
    }

    /**
     * Returns members of product list currencyId that are not containers and pass the search.
     * factor is the pre-sale flag, and visitorId and orderTypeId fill the plant and store
     * positions. Results are sorted by code, paged by recordFee and location, and read with each
     * product's list unit as shipping unit; sortAscending loads attachments.
     */
    @Override
    public List<CartItem> findProductsByPriceList(String[] otherQueries, List<Attribute> sortFields, Long currencyId, int location, String recordFee, boolean sortAscending, boolean factor, Long visitorId, Long orderTypeId, @Nullable PolicyInterpretationFilterData policyFeature, @Nullable FilterConfig initData) throws FinderException {
        StringBuilder query = new StringBuilder(buildInventoryQuery(sortFields, factor, visitorId, orderTypeId, currencyId, policyFeature));
        query.append(" and IS_CONTAINER = 0 ");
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
            if (!filterCondition.isBlank()) {
                query.append(" AND ").append(filterCondition);
            }
        }

        query.append(" order by prd.code ");
        if (recordFee != null) {
            query.append(" LIMIT ").append(recordFee);
            if (location > 0) {
                query.append(" OFFSET ").append(location);
            }
        }
        try (Cursor cursor = database.rawQuery(query.toString(), tagArgs(sortFields, 1))) {
            return readProductsWithUnits(cursor, sortAscending);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    /**
     * Writes quota rows. Product and unit server keys are first mapped to local ids in bulk, and a
     * pair lacking either is skipped. Each quota row is followed by its items.
     */
    @Override
    public void saveProductQuotas(List<LinkedPair> linkedTypes) throws CreateException {
        List<Long> productIds = new ArrayList<>();
        List<Long> measurementUnitIds = new ArrayList<>();
        for (LinkedPair linkedType : linkedTypes) {
            productIds.add(linkedType.getFirst().getAmount());
            measurementUnitIds.add(linkedType.getSecond().getSecondaryId());
        }
        LongSparseArray<Long> productIdMap = mapLocalIdsBySrvPk(productIds);
        LongSparseArray<Long> measurementUnitIdMap = getUnitIdsBySrvPk(measurementUnitIds);

        for (LinkedPair linkedType : linkedTypes) {
            Long productId = productIdMap.get(linkedType.getFirst().getAmount(), null);
            Long measurementUnitId = measurementUnitIdMap.get(linkedType.getSecond().getSecondaryId(), null);
            if (productId != null && measurementUnitId != null) {
                ContentValues values = new ContentValues();
                values.put("FK_PRODUCT", productId);
                values.put("FK_PRODUCT_UNIT", measurementUnitId);
                try {
                    long quotaId = database.insert("TBL_DM_PRODUCT_QUOTAS", null, values);
                    saveQuotaItems(quotaId, linkedType.getItems());
                } catch (DataBaseException e) {
                    throw new CreateException(e, "TBL_DM_PRODUCT_QUOTAS", linkedType);
                }
            }
        }
    }

    /**
     * Builds stock text per product server key: the amount followed by the main unit's name. Step
     * one sums ACTUAL_INVENTORY per product and unit over the office's non-deleted rows in the
     * given plant and store, or with none set. Step two converts the sum into the main unit and
     * formats it with at most two decimals and English digits. Products without inventory rows are
     * not in the map.
     */
    @Override
    public Map<Long, String> getCodesById(List<Long> productSrvPks, Long servicePersonCode, Long plantId, Long storeId) {
        // The keys come from List.toString with brackets and spaces removed: [1, 2] becomes "1,2".
        String viewFilter = " prd.SRV_PK in (" + new StringBuilder(productSrvPks.toString().replace("[", "").replace("]", "").replace(", ", ",")) + ") and prdInv.IS_DELETED = 0 and prdInv.FK_PRD_SLOF=";
        viewFilter = viewFilter + servicePersonCode;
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
        query = query.replace("place_holder_where_clause", viewFilter);
        Map<Long, String> result = new HashMap<>();
        Map<Long, Double> productidSumMap = new HashMap<>();
        StringBuilder productIds = new StringBuilder();
        try (Cursor cursor = database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                double sum = cursor.getDouble(cursor.getColumnIndex("sum"));
                long productId = cursor.getLong(cursor.getColumnIndex("productId"));
                productidSumMap.put(productId, sum);
                if (productIds.length() > 0) productIds.append(",");
                productIds.append(productId);
            }
        }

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
        try (Cursor cursor = database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                String unitName = cursor.getString(cursor.getColumnIndex("unitName"));
                double dRatio = cursor.getDouble(cursor.getColumnIndex("dRatio"));
                double sRatio = cursor.getDouble(cursor.getColumnIndex("sRatio"));
                long productId = cursor.getLong(cursor.getColumnIndex("productId"));
                long productSrvPk = cursor.getLong(cursor.getColumnIndex("product_srv_pk"));
                Double inventorySum = productidSumMap.get(productId);
                Double sum = 0.0;
                if (inventorySum != null) {
                    // 25 with ratios 12 and 1 gives 2.0833..., printed as "2.08".
                    sum = inventorySum / dRatio * sRatio;
                }
                result.put(productSrvPk,
                        String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##",
                                DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(sum), unitName));
            }
        }
        return result;
    }

    // Tracking factor rows (_id, SRV_PK, NAME), read as findTrackingFactor reads one.
    private List<KeyedReference> readItemList(Cursor cursor) {
        List<KeyedReference> trackingFactors = new ArrayList<>();
        while (cursor.moveToNext()) {
            KeyedReference trackingFactor = new KeyedReference();
            trackingFactor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            trackingFactor.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            trackingFactor.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            trackingFactors.add(trackingFactor);
        }
        return trackingFactors;
    }

    /**
     * Returns the tracking factor with this server key. No match gives a FinderException naming
     * SRV_PK.
     */
    @Override
    @SneakyThrows
    public KeyedReference findTrackingFactorBySrvPk(Long srvPk) throws FinderException {
        String where = "SRV_PK = " + srvPk;
        try (Cursor cursor = database.query("TBL_DM_TRACKING_FACTOR",
                ProductTableColumns.NAME_COLUMNS, where, null)) {
            List<KeyedReference> results = readItemList(cursor);
            if (results.isEmpty()) {
                throw new FinderException(null, "عامل کنترل موجودی", new String[] { "SRV_PK" },
                        new Object[] { srvPk });
            }
            return results.get(0);
        }
    }

    /**
     * Returns products linked to a sales office, read through readProducts. activeCatalog keeps
     * only links that are not deleted, and loadDetail decides whether suspended units are loaded.
     */
    public List<Product2> findProductsBySalesOffice(
            Long salesOfficeId,
            boolean loadDetail,
            boolean activeCatalog) {
        StringBuilder sql = new StringBuilder()
                .append(" select prd._id,NAME,CODE,SECOND_CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,INVOICE_PRIORITY,ORDER_PRIORITY,IS_FREE,DEFINITION_DATE,LATIN_NAME,SRV_PK,FK_SLOF,USER_CAN_INSERT_TRACKING_FACTOR,PRODUCT_SUSPENDED from TBL_DM_PRODUCT prd join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on (  prd._id = prdSlof.FK_PRDT)  where ");

        if (activeCatalog)
            sql.append("prdSlof.IS_DELETED = 0 and ");
        sql.append("FK_SLOF").append(" = ").append(salesOfficeId);
        try (Cursor cursor = database.rawQuery(sql.toString(), null)) {
            return readProducts(cursor, loadDetail, false);
        }
    }

    /**
     * Returns products recommended to customer catalogId that pass the search, read through
     * readProducts2. pipelineFast is the pre-sale flag, and priceListMedalsId and remainsFor fill
     * the plant and store positions. Filter-config end items go last, followed by recommendation
     * priority; currencyParsed loads attachments.
     */
    @Override
    public List<CartItem> findProductsByPriceListAll(
            String[] searchTerms,
            List<Attribute> attributes,
            Long catalogId,
            int offset,
            String limit,
            boolean currencyParsed,
            boolean pipelineFast,
            Long priceListMedalsId,
            Long remainsFor,
            @Nullable PolicyInterpretationFilterData orderPolicy,
            @Nullable FilterConfig productFilterState) throws FinderException {

        StringBuilder sql = new StringBuilder(
                buildRecommendedProductQuery(attributes, pipelineFast, priceListMedalsId, remainsFor, catalogId, orderPolicy)

        );

        String[] terms = trimNonEmpty(searchTerms);
        int searchTermsLength = terms.length;
        if (searchTermsLength > 0) {
            sql.append(" and (");
            for (int i = 0; i < searchTermsLength; i++) {
                sql.append(buildSearchClause(terms[i]));
                if (i < searchTermsLength - 1)
                    sql.append(" and ");
            }
            sql.append(")");
        }

        if (productFilterState != null) {

            String bulkFilterSql =
                    ProductQueries.buildFilterCondition(
                            productFilterState,
                            priceListMedalsId,
                            remainsFor
                    );

            if (!bulkFilterSql.isBlank()) {
                sql.append(" AND ").append(bulkFilterSql);
            }
        }
        // Selected products are sorted after the others, then by list priority
        if (productFilterState != null && !productFilterState.getEndListItems().isEmpty()) {
            sql.append(" ORDER BY ")
                    .append("CASE WHEN prd._id IN (")
                    .append(TextUtils.join(",", productFilterState.getEndListItems()))
                    .append(") THEN 1 ELSE 0 END ,")
                    .append(" recommendList.PRIORITY");
        } else {
            sql.append(" order by recommendList.PRIORITY");
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
            if (offset > 0)
                sql.append(" OFFSET ").append(offset);
        }
        try (Cursor cursor = database.rawQuery(sql.toString(), tagArgs(attributes, 1))) {
            return readProducts2(cursor, currencyParsed);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    /**
     * Despite the name, this reads the product list (TBL_DM_PRODUCT_LIST) with this local id, or
     * returns null.
     */
    @Override
    @Nullable
    public ProductListEntry findBarcodeById(long barcodeId) {
        Cursor productCursor = database.query("TBL_DM_PRODUCT_LIST",
                ProductTableColumns.PRODUCT_GROUP_COLUMNS, "_id = " + barcodeId, null);
        try {
            if (productCursor.moveToNext()) {
                ProductListEntry entry = new ProductListEntry();
                entry.setCode(productCursor.getString(productCursor.getColumnIndex("CODE")));
                entry.setName(productCursor.getString(productCursor.getColumnIndex("NAME")));
                entry.setDeleted(productCursor.getInt(productCursor.getColumnIndex("IS_DELETED")) == 1);
                entry.setId(barcodeId);
                entry.setServerId(productCursor.getLong(productCursor.getColumnIndex("SRV_PK")));
                entry.setPriority(productCursor.getInt(productCursor.getColumnIndex("PRIORITY")));
                return entry;
            }
            return null;
        } finally {
            productCursor.close();
        }
    }

    /**
     * Returns, per description, the summed amount of the product's type-4 quota items with the
     * quota unit's name: amounts 2 and 3 under "X" in unit "box" give ("X", "5 box"). The quota is
     * the one whose FK_PRODUCT is productKey, and SQLite takes the first row when the subquery
     * finds several.
     */
    @Override
    public List<Pair2<String, String>> getProductsNameList(Long productKey) {
        List<Pair2<String, String>> descriptionRefs = new ArrayList<Pair2<String, String>>();
        String sql = " SELECT TBL_DM_QUOTA_ITEMS.DESCRIPTION ,  Sum(TBL_DM_QUOTA_ITEMS.AMOUNT) AS AMOUNT , TBL_DM_MEASUREMENT_UNIT.NAME FROM TBL_DM_QUOTA_ITEMS INNER JOIN TBL_DM_PRODUCT_QUOTAS ON TBL_DM_PRODUCT_QUOTAS._id = TBL_DM_QUOTA_ITEMS.FK_PRODUCT_QUOTA INNER JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_MEASUREMENT_UNIT._id = TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT_UNIT WHERE FK_PRODUCT_QUOTA = ( SELECT _id FROM TBL_DM_PRODUCT_QUOTAS WHERE FK_PRODUCT = " + productKey + " )  AND TYPE = 4 GROUP BY DESCRIPTION";
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                String amount = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                String unit = cursor.getString(cursor.getColumnIndex("NAME"));
                String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                descriptionRefs.add(new Pair2<>(description, amount + " " + unit));
            }
        }
        return descriptionRefs;
    }

    /**
     * Marks every inventory row deleted; saveInventoryRows and updateInventoryRows write the rows
     * still sent with IS_DELETED = 0.
     */
    @Override
    public void markAllInventoryRowsDeleted() throws UpdateException {

        String sql = "update TBL_DM_PRODUCT_INVENTORY set IS_DELETED = 1";
        try {
            database.execSql(sql);
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "انبار محصول", new String[] { "IS_DELETED" }, new Object[] { 1 });
        }
    }

    /**
     * Deletes every link between a product and a collection; saveTrackingFactorCollections writes
     * them again.
     */
    @Override
    public void deleteAllTrackingFactorLinks() throws RemoveException {
        try {
            database.delete("TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION", null, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "عامل کنترل موجودی محصول", new String[0], new Object[0]);
        }
    }

    /**
     * Marks every group link deleted; saveProductGroupItems sets the links still sent back to 0.
     */
    @Override
    public void markAllProductGroupLinksDeleted() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);
        try {
            database.update("TBL_DM_PRDT_PRODUCT_GROUP", values, null, null);
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "آیتم گروه محصول", null);
        }
    }

    /**
     * Returns true when any inventory row exists, deleted ones included.
     */
    @Override
    public boolean hasInventoryRows() {
        boolean unsent = false;
        Cursor cursor = database.rawQuery("SELECT count(*) FROM TBL_DM_PRODUCT_INVENTORY", null);
        try {
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0)
                unsent = true;
        } finally {
            cursor.close();
        }
        return unsent;
    }

    /**
     * Despite the name, this reads the pack item with this local id, or returns null.
     */
    @Override
    public OrderItem2 findTrackingFactor(long id) {
        OrderItem2 trackingFactor = null;
        Cursor cursor = database.query("TBL_DM_PRDT_ITEM_PRODUCT_PACK", ProductTableColumns.PRODUCT_PACK_COLUMNS,
                "_id = " + id, null);
        try {
            List<OrderItem2> results = readProductPacks(cursor);
            if (results.size() > 0)
                trackingFactor = results.get(0);
        } finally {
            cursor.close();
        }
        return trackingFactor;
    }

    // The products of the current sales office that are not deleted there.
    private String salesOfficeProductQuery() {
        return "select prd.SRV_PK as SRV_PK from TBL_DM_PRODUCT prd join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof"
                + " on ( prd._id = prdSlof.FK_PRDT) where prdSlof.IS_DELETED = 0 and FK_SLOF = "
                + SessionManager.getInstance().getCurrentSalesOfficeId();
    }

    /**
     * Returns the server keys of the products of the current sales office that are not deleted
     * there.
     */
    @Override
    public List<Long> loadAllProductIds() {
        List<Long> productIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = salesOfficeProductQuery();

            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                productIds.add(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return productIds;
    }

    /**
     * Adds attachments to the product with this server key. An unknown key gives a
     * CreateException, and nothing is written.
     */
    @Override
    public void savePack(Long productKey, List<Attachment2> attachments)
            throws CreateException {
        if (attachments == null || attachments.isEmpty())
            return;
        Long productId;
        try {
            Product2 product = findProductBySrvPk(productKey, false);
            productId = product.getId();
        } catch (FinderException ex) {
            throw new CreateException(ex, "محصول", new String[] { "SRV_PK" },
                    new Object[] { productKey });
        }
        for (Attachment2 dbImage : attachments)
            saveProductAttachment(productId, dbImage);
    }

    /**
     * Returns the units of the product with this server key, as readProductUnits reads them.
     * Deleted measurement units are always left out. Each flag, when set, keeps deleted
     * product-unit rows, suspended units or inactive units respectively.
     */
    @NonNull
    public List<ProductUnit> findProductUnits2(
            Long productKey,
            boolean includeDeletedUnits,
            boolean includeSuspendedUnits,
            boolean includeInactiveUnits)
    {
        String sqlFormat = " select unit.NAME, unit.SRV_PK,IS_MAIN,DISTINATION_RATIO,SOURCE_RATIO,WEIGHT,VOLUME, prdUnit._id, prdUnit.UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit  join TBL_DM_MEASUREMENT_UNIT unit  on (unit._id = prdUnit.FK_MEASUREMENT)  join TBL_DM_PRODUCT prd  on (prd._id = prdUnit.FK_PRDT)  where prd.SRV_PK = %s and unit.IS_DELETED = 0";
        String sql = String.format(sqlFormat, productKey);
        if (!includeDeletedUnits)
            sql = sql + " and prdUnit.IS_DELETED = 0 ";
        if (!includeInactiveUnits)
            sql = sql + " and unit.IS_ACTIVE = 1";
        if (!includeSuspendedUnits)
            sql = sql + " and " + unitSuspendedClause(false);
        try (Cursor cursor = database.rawQuery(sql, null)) {
            return readProductUnits(cursor);
        }
    }

    /**
     * Loads a product by server key. includeSuspendedUnits reaches findFirstProduct, where it
     * decides whether attachments are loaded; suspended units stay out either way.
     */
    @Override
    public Product2 findProductBySrvPk(Long srvPk, boolean includeSuspendedUnits)
            throws FinderException {
        String where = "SRV_PK = " + srvPk;
        try {
            return findFirstProduct(where, includeSuspendedUnits);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول", new String[] { "SRV_PK" }, new Object[] { srvPk });
        }
    }

    @Override
    public LongSparseArray<Long> mapLocalIdsBySrvPk(List<Long> srvPks) {
        LongSparseArray<Long> map = new LongSparseArray();
        // Ids are looked up in batches of 50
        for (int i = 0; i < srvPks.size(); i += 50) {
            // Example: 120 keys run as 0-49, 50-99 and 100-119. Keys with no product are absent
            // from the map.
            int endIdx = i + 50;
            String ids = joinNumberRange(srvPks, i, (endIdx > srvPks.size()) ? srvPks.size() : endIdx);
            String select = "select _id, SRV_PK from TBL_DM_PRODUCT where SRV_PK in (%s)";
            select = String.format(select, ids);
            try (Cursor cursor = database.rawQuery(select, null)) {
                while (cursor.moveToNext()) {
                    long key = cursor.getLong(cursor.getColumnIndex("SRV_PK"));
                    long value = cursor.getLong(cursor.getColumnIndex("_id"));
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Counts distinct product codes of the plain search. The arguments fill the pre-sale, plant
     * and store positions in order.
     */
    @Override
    public int countByPlant(
            String[] equivalentProductIds,
            boolean returnedInvoice,
            Long isReturnInvoice,
            Long salesArea)
            {
        String customerGroup = "";
        if (equivalentProductIds != null)
            customerGroup = buildAndClause(equivalentProductIds);
        String sql = buildWhereClause(null, null, returnedInvoice, isReturnInvoice, salesArea, null, null, null, null) + customerGroup + " group by prd.CODE";

        try (Cursor cursor = database.rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Loads one product by local id extraFilter, through buildProductWhereClause. Returns null
     * when no row passes the office, free, deleted and tag conditions.
     */
    @Override
    public CartItem findProductById(
            List<Attribute> attributes,
            Long extraFilter,
            boolean currencyParsed) throws FinderException {
        List<CartItem> results;
        Cursor cursor = null;
        CartItem product = null;
        String sql = buildProductWhereClause(attributes, extraFilter);
        try {
            cursor = database.rawQuery(sql, tagArgs(attributes, 1));
            results = readProducts(cursor, currencyParsed);
            if (results.size() > 0)
                product = results.get(0);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return product;
    }

    /**
     * Returns the server keys and image fetch dates of the office's products; the date is left
     * unset when null.
     */
    @Override
    public List<AttachmentPair> getProductImages() {
        List<AttachmentPair> attachmentPairList = new ArrayList<>();
        String productIds = "_id in ( SELECT FK_PRDT FROM TBL_DM_PRODUCT_SALES_OFFICE_INF  WHERE FK_SLOF = "
                + SessionManager.getInstance().getSalesOfficeId() + " AND IS_DELETED = 0 )";

        Cursor productCursor = database.query("TBL_DM_PRODUCT",
                ProductTableColumns.IMAGE_SYNC_COLUMNS, productIds, null);
        try {
            while (productCursor.moveToNext()) {
                AttachmentPair photoImagePair = new AttachmentPair();
                photoImagePair.setId(Long.valueOf(productCursor.getLong(productCursor.getColumnIndex("SRV_PK"))));
                if (!productCursor.isNull(productCursor.getColumnIndex("IMAGES_LAST_FETCH_DATE")))
                    photoImagePair.setChangeDate(String.valueOf(productCursor.getLong(productCursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
                attachmentPairList.add(photoImagePair);
            }
        } finally {
            productCursor.close();
        }
        return attachmentPairList;
    }

    @Override
    public Product2 loadStockByPlant(Long productKey, boolean includeSuspendedUnits)
            throws FinderException {
        // The product is looked up by its local _id here, unlike findProductBySrvPk, which uses SRV_PK, and
        // it must be linked to the current sales office and not deleted there.
        String sql = "select TBL_DM_PRODUCT.* from TBL_DM_PRODUCT join TBL_DM_PRODUCT_SALES_OFFICE_INF inf on (TBL_DM_PRODUCT._id = inf.FK_PRDT ) where TBL_DM_PRODUCT._id = "
                + productKey + " AND FK_SLOF = " + SessionManager.getInstance().getSalesOfficeId() + " AND inf.IS_DELETED = 0";
        try (Cursor cursor = database.rawQuery(sql, null)) {
            List<Product2> results = readProducts(cursor, includeSuspendedUnits, false);
            if (results.isEmpty())
                throw new FinderException(null, "محصول", new String[]{"_id"},
                        new Object[]{productKey});
            return results.get(0);
        }
    }

    /**
     * Returns attachments of type code "1" of the product with this server key.
     */
    @Override
    public List<Attachment2> getAttachments(Long pkId) throws FinderException {
        return getAttachments(pkId, this.lookupDao.findNamedEntryByCodes("PRODUCT_ATTACHMENT_TYPE", "1"));
    }

    /**
     * Returns the quota items of the given local products, grouped per product id. With
     * quotaPlantId, HAS_PLANT is 1 when the item's plant matches and -1 otherwise. With
     * quotaStoreId, HAS_STORE is 1 when the store matches or is null. These become plantMatched
     * and storeMatched; without the ids both stay unset.
     */
    @Override
    public LongSparseArray<List<QuotaItem>> getNorriLiaMap(List<Long> productIds, Long
            plantId, Long salesAreaId, Long attachmentType, Long quotaPlantId, Long quotaStoreId) {
        LongSparseArray<List<QuotaItem>> result = new LongSparseArray<>();
        // PLANT_CASE, SORE_CASE and COMMA_SEPARATED_IDS are placeholders filled in below
        String query = " SELECT FK_PRODUCT, TYPE, TYPE_REFERENCE, AMOUNT, DESCRIPTION,  [NAME] PLANT_CASESORE_CASE FROM TBL_DM_QUOTA_ITEMS INNER JOIN TBL_DM_PRODUCT_QUOTAS INNER JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_PRODUCT_QUOTAS._id = FK_PRODUCT_QUOTA AND FK_PRODUCT_UNIT = TBL_DM_MEASUREMENT_UNIT._id WHERE TBL_DM_QUOTA_ITEMS.FK_PRODUCT_QUOTA IN ( SELECT TBL_DM_PRODUCT_QUOTAS._id FROM TBL_DM_PRODUCT_QUOTAS INNER JOIN TBL_DM_PRODUCT_SALES_OFFICE_INF ON TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT = TBL_DM_PRODUCT_SALES_OFFICE_INF.FK_PRDT )  AND TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT IN (COMMA_SEPARATED_IDS) ";
        if (quotaPlantId != null) {
            query = query.replace("PLANT_CASE", " , CASE WHEN TBL_DM_QUOTA_ITEMS.FK_PLANT = " + quotaPlantId + " THEN 1 ELSE -1 END HAS_PLANT  ");
        } else {
            // With neither id, both markers are removed and the select list ends at [NAME], the
            // unit name read below.
            query = query.replace("PLANT_CASE", "");
        }
        if (quotaStoreId != null) {
            query = query.replace("SORE_CASE", " , CASE WHEN TBL_DM_QUOTA_ITEMS.FK_STORE = " + quotaStoreId + " OR TBL_DM_QUOTA_ITEMS.FK_STORE IS NULL  THEN 1 ELSE -1 END HAS_STORE ");
        } else {
            query = query.replace("SORE_CASE", "");
        }
        query = query + " ";
        query = query.replace("COMMA_SEPARATED_IDS", TextUtils.join(",", productIds));
        try (Cursor cursor = database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                QuotaItem quotaItem = new QuotaItem();
                quotaItem.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                long typeReference = cursor.getLong(cursor.getColumnIndex("TYPE_REFERENCE"));
                // A reference of 0 is kept as null.
                if (typeReference == 0L)
                    quotaItem.setTypeReference(null);
                else
                    quotaItem.setTypeReference(typeReference);
                quotaItem.setAmount(cursor.getDouble(cursor.getColumnIndex("AMOUNT")));
                quotaItem.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                quotaItem.setUnitName(cursor.getString(cursor.getColumnIndex("NAME")));
                if (quotaPlantId != null) {
                    int hasPlant = cursor.getInt(cursor.getColumnIndex("HAS_PLANT"));
                    if (hasPlant == 1) {
                        quotaItem.setPlantMatched(Boolean.valueOf(true));
                    } else if (hasPlant == -1) {
                        quotaItem.setPlantMatched(Boolean.valueOf(false));
                    }
                }
                if (quotaStoreId != null) {
                    int hasStore = cursor.getInt(cursor.getColumnIndex("HAS_STORE"));
                    if (hasStore == 1) {
                        quotaItem.setStoreMatched(Boolean.valueOf(true));
                    } else if (hasStore == -1) {
                        quotaItem.setStoreMatched(Boolean.valueOf(false));
                    }
                }
                // The first item of a product creates that product's list.
                if (result.get(productId) == null)
                    result.put(productId, new ArrayList<>());
                result.get(productId).add(quotaItem);
            }
        }
        return result;
    }

    /**
     * Rewrites existing inventory rows with new amounts and IS_DELETED = 0. The row is found by
     * product unit (created when missing), plant, store (or a null store) and tracking collection
     * (or a null one). A row that does not exist is not inserted here, and a database error skips
     * that row.
     */
    @Override
    public void updateInventoryRows(List<ProductInventoryData> products, Long salesOfficeId) {
        for (ProductInventoryData product : products) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("IS_DELETED", 0);
                cv.put("PHYSICAL_INVENTORY", product.getPrice());
                cv.put("ACTUAL_INVENTORY", product.getDiscount());

                ProductUnit productUnit;
                try {
                    productUnit = findPriceByTypeAndProduct(product.getCategory().getProduct().getAmount(), product.getCategory().getMeasurementUnit().getSecondaryId());
                } catch (FinderException e) {
                    // the product unit does not exist yet, so it is created
                    productUnit = createProductMeasurement(product.getCategory().getProduct().getAmount(), product.getCategory().getMeasurementUnit().getSecondaryId());
                }

                String where = "FK_PRDT_MEUN = " + productUnit.getId()
                        + " AND FK_PLANT = " + plantDao.findAssignment(product.getUnit().getParentId()).getId();

                if (product.getBrand() != null) {
                    where += " AND FK_STORE = " + storeDao.findItem(product.getBrand().getServerPk()).getId();
                } else {
                    where += " AND FK_STORE IS NULL";
                }

                if (product.getDetail() != null) {
                    // The collection is searched only among inventory rows that already match the
                    // conditions built so far, so an identical collection belonging to another row
                    // is not picked.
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

    /**
     * Renames tracking factors by local id and sets them back to not deleted, in one batch; quotes
     * in names are doubled.
     */
    @Override
    public void updateTrackingFactors(List<KeyedReference> trackingFactors) throws UpdateException {
        List<String> sql = new ArrayList<>();
        for (KeyedReference trackingFactor : trackingFactors) {
            sql.add(String.format("update TBL_DM_TRACKING_FACTOR set NAME = '%s',IS_DELETED = 0 where _id = %s",
                    String.valueOf(trackingFactor.getName()).replace("'", "''"), trackingFactor.getId()));
        }
        try {
            database.execBatch(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "عامل کنترل موجودی", null);
        }
    }

    /**
     * Inserts packs with their items and returns the new local ids.
     */
    @Override
    public List<Long> saveProductPacks(List<Offer> records) throws CreateException {
        List<Long> ids = new ArrayList<>();

        for (Offer record : records) {
            ContentValues values = new ContentValues();

            try {
                values.put("NAME", record.getText());
                values.put("NUMBER", record.getNumber());
                values.put("SRV_PK", record.getFirstId());
                values.put("CAN_DETERMINE_QUANTITY", record.getEnabled() ? 1 : 0);

                final long norriLiaId = database.insert("TBL_DM_PRODUCT_PACK", null, values);
                ids.add(norriLiaId);

                final List<OrderItem2> items = record.getItems();

                if (items != null && items.size() > 0) {
                    saveNorriLiaItems(norriLiaId, items);
                }
            } catch (DataBaseException e) {
                throw new CreateException(e, "بسته محصولات", record);
            }
        }
        return ids;
    }

    /**
     * Loads a product by local id; mandatory decides whether attachments are loaded.
     */
    @Override
    public Product2 loadStockLight(Long id, boolean mandatory) throws FinderException {
        String where = "_id = " + id;
        try {
            return findFirstProduct(where, mandatory);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول", new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * Inserts products and the data attached to them: units, attachments, tag links, tracking
     * priority and barcodes. All new products are then linked to the sales office in one insert at
     * the end. A missing stock date becomes the current time, and an empty second code is stored
     * as null.
     */
    @Override
    public List<Long> saveStocks(List<Product2> products, Long salesOfficeId) throws CreateException {
        List<Long> ids = new ArrayList<>();
        for (Product2 product : products) {
            try {
                ContentValues values = new ContentValues();
                values.put("NAME", product.getName());
                values.put("CODE", product.getCode());

                values.put("STOCK", product.getDescription());
                values.put("STOCK_DATE", product.getStartDate() != null ? product.getStartDate().getTime() : DateTimeUtils.getCurrentTimeMillis());

                values.put("IMAGES_LAST_FETCH_DATE", product.getEndDate() != null ? product.getEndDate().getTime() : null);

                values.put("SRV_PK", product.getAmount());

                values.put("IS_FREE", product.getActive() ? 1 : 0);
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
                // The new local id is set on the product before its parts are written.
                product.setKey(productId);
                ids.add(productId);

                final List<ProductUnit> productUnits = product.getAttributes();
                if (!productUnits.isEmpty()) {
                    saveProductItems(productId, productUnits);
                }

                addAttachments(productId, product.getOptions());

                final List<Attribute> customerGroups = product.getImages();
                if (!customerGroups.isEmpty()) {
                    saveProductGroupLinks(productId, customerGroups);
                }

                if (product.getMeta() != null) {
                    saveTrackingFactorPriority(productId, product.getMeta());
                }

                if (product.getBarcodes() != null) {
                    saveBarcodes(productId, product.getBarcodes());
                }
            } catch (DataBaseException e) {
                throw new CreateException(e, "محصول", product);
            }
        }
        saveSalesOffices(ids, salesOfficeId);
        return ids;
    }

    /**
     * Returns every product list, deleted ones included; with load, each list gets its members.
     */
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

                if (load) {
                    final List<TimeSlot> productItems = loadProductMeasurements(productGroup.getFirstIdValue());
                    productGroup.setChildren(productItems);
                }

                productGroupList.add(productGroup);
            }
        }
        return productGroupList;
    }

    // The product lists that hold the product, read as findProductList reads them; deleted lists
    // only when asked.
    private List<SuggestionItem> readProductLists(long productId, boolean withDeleted) {
        String sql = "select list._id, list.SRV_PK, list.NAME, list.CODE, list.PRIORITY from TBL_DM_PRODUCT_LIST list"
                + " join TBL_DM_PRDT_PRODUCT_LIST prdList on (prdList.FK_PRODUCT_LIST = list._id)"
                + " where prdList.FK_PRODUCT = ?" + (withDeleted ? "" : " and list.IS_DELETED = 0");
        List<SuggestionItem> productLists = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productId)})) {
            while (cursor.moveToNext()) {
                SuggestionItem productList = new SuggestionItem();
                productList.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                productList.setExpanded(false);
                productList.setText(cursor.getString(cursor.getColumnIndex("NAME")));
                productList.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                productList.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                productList.setLevel(cursor.getInt(cursor.getColumnIndex("PRIORITY")));
                productLists.add(productList);
            }
        }
        return productLists;
    }

    /**
     * The parameter is matched against the local _id. null gives null, and so does an id with no
     * row.
     */
    @Nullable
    public KeyedReference findTrackingFactor(Long srvPk) throws FinderException {
        if (srvPk == null) {
            return null;
        }
        Cursor cursor = null;
        KeyedReference trackingFactor = null;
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
        return trackingFactor;
    }

    /**
     * Returns the members of the product list with this local id.
     */
    @Override
    public List<TimeSlot> loadProductMeasurements(long id) {
        return readProductListItems(id);
    }

    /**
     * Returns every tracking factor, deleted ones included.
     */
    @Override
    public List<KeyedReference> findAllExpirations() {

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
    public Long findProductIdBySrvPkOrNull(Long srvPk) {

        // The key is matched against the product SRV_PK; a null
        // argument yields "SRV_PK = null", which matches nothing, so null is returned.
        String rawQuery = "select _id, SRV_PK from TBL_DM_PRODUCT where SRV_PK = " + srvPk;

        try (Cursor cursor = database.rawQuery(rawQuery, null)) {

            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        }

        return null;
    }

    /**
     * Deletes every quota row; quota items are not touched here.
     */
    @Override
    public void deleteAllProductQuotas() throws RemoveException {
        try {
            database.delete("TBL_DM_PRODUCT_QUOTAS", null, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "سهمیه محصول", new String[]{}, new Object[]{});
        }

    }

    /**
     * Returns the PRODUCT_SUSPENDED flag of the product with this server key, read as favorite.
     */
    @Override
    public boolean isProductSuspended(Long productId) throws FinderException {
        return findProductBySrvPk(productId, false).getFavorite();
    }

    /**
     * Marks every pack item deleted; saveNorriLiaItems sets the items still sent back to 0.
     */
    @Override
    public void markAllProductPackItemsDeleted() throws UpdateException {
        ContentValues cv = new ContentValues();
        cv.put("IS_DELETED", 1);
        try {
            database.update("TBL_DM_PRDT_ITEM_PRODUCT_PACK", cv, null, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "آیتم بسته محصولات", null);
        }
    }

    /**
     * Returns products of the plain search, built as pre-sale, that are not containers and whose
     * GENERIC_CODE equals genericCode exactly. The remaining ids fill the plant, store and three
     * context positions in order; the plain branch does not read the context ids.
     */
    @NonNull
    @Override
    public List<CartItem> findProductsByCriteria(@NonNull String genericCode, boolean withMeasurementUnits, Long customerId, Long salesOffice,
                                                 Long distributionChannel, Long sectionId, Long paymentAgreementId, @Nullable PolicyInterpretationFilterData settlementPolicyFilter) throws FinderException {
        final String where = buildWhereClause(null, null, true, customerId, salesOffice, distributionChannel, sectionId, paymentAgreementId, settlementPolicyFilter)
                + " and IS_CONTAINER = 0 and GENERIC_CODE = '" + genericCode.replace("'", "''") + "' " ;
        try (Cursor cursor = database.rawQuery(where, null)) {
            return readProducts(cursor, withMeasurementUnits);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    /**
     * Sets the image fetch date of the product with this server key.
     */
    @Override
    public void updateStockBySpecialPlant(Long srvPk, Long fetchDate) throws UpdateException {
        final Product2 product;

        try {
            product = findProductBySrvPk(srvPk, false);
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

    /**
     * Unlinks every product from the sales office and then deletes the tag links of those
     * products, in two statements.
     */
    @Override
    public void removeNorriLia(Long salesOfficeId) throws UpdateException {
        try {
            database.execSql(String.format("update TBL_DM_PRODUCT_SALES_OFFICE_INF set IS_DELETED = 1  where FK_SLOF =  %s ",salesOfficeId));

            final String sql = String.format("delete from TBL_DM_PRODUCT_TAG_INF where FK_PRODUCT in (select FK_PRDT from TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlf where prdSlf.FK_SLOF =  %s)",
                    salesOfficeId);
            database.execSql(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مرکز فروش محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    /**
     * Passes its arguments to buildFilteredQuery by position: pinnedStocks are the search terms,
     * pinnedStocksIndex the offset, showAvailableFirst the pre-sale flag, customerId and plantId
     * the plant and store, storeId the limit, level the priority type, and the ids of records the
     * excluded ids. Container products are kept, and withMeasurementUnits reaches readProducts as
     * withSuspendedUnits.
     */
    @Override
    public List<Product2> existsInList(List<Product2> records, boolean withMeasurementUnits, String[] pinnedStocks, int pinnedStocksIndex, boolean showAvailableFirst, Long customerId, Long plantId, String storeId, int level) {
        String joinedList = null;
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
    public List<ProductInventoryData> loadNorriLiaUnits(Long srvmPk, Long plant, Long store, Long productSalesOffice, boolean showAvailableFirst) throws FinderException {
        if(srvmPk == null){
            return new ArrayList<>();
        }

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

    /**
     * Returns the tracking-factor collection with this local id, or null.
     */
    @Override
    public DocumentRecord findAttachmentById(Long id) {
        String whereClause = " WHERE trc_coll._id = " + id;

        try (Cursor cursor = database.rawQuery(ProductTableColumns.TRACKING_COLLECTION_JOIN_QUERY + whereClause, null)) {
            List<DocumentRecord> trackingCollections = readItems(cursor);
            return trackingCollections.isEmpty() ? null : trackingCollections.get(0);
        }
    }

    /**
     * Inserts a tracking-factor collection and returns its new id.
     */
    @Override
    public Long saveAttachment(DocumentRecord trackingCollection) throws CreateException {
        try {
            final ContentValues cv = buildTrackingCollectionValues(trackingCollection);

            return database.insert("TBL_DM_TRACKING_FACTOR_COLLECTION", null, cv);
        } catch (DataBaseException e) {
            throw new CreateException(e, "مجموعه عامل کنترل موجودی", trackingCollection);
        }
    }

    /**
     * Rewrites the tracking-factor collection row {@code id} with the values of trackingCollection
     * (the same columns saveAttachment writes).
     */
    public void updateTrackingFactors(Long id, DocumentRecord trackingCollection) throws UpdateException {
        try {
            database.update("TBL_DM_TRACKING_FACTOR_COLLECTION", buildTrackingCollectionValues(trackingCollection),
                    "_id = ?", new String[]{String.valueOf(id)});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مجموعه عامل کنترل موجودی", trackingCollection);
        }
    }

    /**
     * Builds the column values of a collection row. Each filled slot turns its factor's server key
     * into a local id. An empty slot adds no columns, so an update leaves those columns as they
     * were.
     */
    private ContentValues buildTrackingCollectionValues(DocumentRecord trackingCollection) throws FinderException {
        final ContentValues cv = new ContentValues();
        {
            if (trackingCollection.getRef1() != null) {
                KeyedReference trackingFactor = findTrackingFactorBySrvPk(trackingCollection.getRef1().getServerPk());
                cv.put("FK_FIRST_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("FIRST_TRACKING_FACTOR_VALUE", trackingCollection.getKey1());
                cv.put("FIRST_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue1());
                cv.put("FIRST_PART_TRACKING_FACTOR", trackingCollection.getCount1());
            }
            if (trackingCollection.getRef2() != null) {
                KeyedReference trackingFactor = findTrackingFactorBySrvPk(trackingCollection.getRef2().getServerPk());
                cv.put("FK_SECOND_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("SECOND_TRACKING_FACTOR_VALUE", trackingCollection.getKey2());
                cv.put("SECOND_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue2());
                cv.put("SECOND_PART_TRACKING_FACTOR", trackingCollection.getCount2());
            }
            if (trackingCollection.getRef3() != null) {
                KeyedReference trackingFactor = findTrackingFactorBySrvPk(trackingCollection.getRef3().getServerPk());
                cv.put("FK_THIRD_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("THIRD_TRACKING_FACTOR_VALUE", trackingCollection.getKey3());
                cv.put("THIRD_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue3());
                cv.put("THIRD_PART_TRACKING_FACTOR", trackingCollection.getCount3());
            }
            if (trackingCollection.getRef4() != null) {
                KeyedReference trackingFactor = findTrackingFactorBySrvPk(trackingCollection.getRef4().getServerPk());
                cv.put("FK_FOURTH_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("FOURTH_TRACKING_FACTOR_VALUE", trackingCollection.getKey4());
                cv.put("FOURTH_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue4());
                cv.put("FOURTH_PART_TRACKING_FACTOR", trackingCollection.getCount4());
            }
            if (trackingCollection.getRef5() != null) {
                KeyedReference trackingFactor = findTrackingFactorBySrvPk(trackingCollection.getRef5().getServerPk());
                cv.put("FK_FIFTH_TRACKING_FACTOR", trackingFactor.getId());
                cv.put("FIFTH_TRACKING_FACTOR_VALUE", trackingCollection.getKey5());
                cv.put("FIFTH_TRACKING_FACTOR_VALUE_TITLE", trackingCollection.getValue5());
                cv.put("FIFTH_PART_TRACKING_FACTOR", trackingCollection.getCount5());
            }
            cv.put("BATCH_SRV_PK", trackingCollection.getBatchServerPk());
            cv.put("EXPIRATION_DATE_VALUE", trackingCollection.getNote());
            cv.put("EXPIRATION_DATE_TITLE", trackingCollection.getComment());
        }
        return cv;
    }

    /**
     * Works like existsInList, with container products left out; withMeasurementUnits reaches
     * readProducts as withSuspendedUnits.
     */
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
    public MeasurementRecord findMeasurementUnitBySrvPk(Long srvPk) throws FinderException {
        // The srvPk parameter is matched against SRV_PK, so it must be a server key, not a local row
        // id.
        final String where = "SRV_PK = " + srvPk;

        try {
            return findSingleMeasurementUnit(where);
        } catch (FinderException e) {
            throw new FinderException(e, "واحد سنجش", new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
    }

	
	/**
	 * Works like existsInList: the arguments fill buildFilteredQuery by position, container
	 * products are kept, and priceMode reaches readProducts as withSuspendedUnits.
	 */
	@Override
	@NonNull
	public List<Product2> sortStocksDescending(boolean priceMode, String[] filterWord, int type,
											   List<Product2> productList, boolean onlyHot, Long plantId,
											   Long customerPriceId, String relatedKey, int version) {
        String ids = null;
        Cursor cursor;
		if (productList != null && productList.size() > 0) {
		    List<Long> list = new ArrayList<>();
            for (Product2 p : productList) {
                list.add(p.getId());
            }
            ids = TextUtils.join(",", list);
        }
        String query = buildFilteredQuery(filterWord, type, onlyHot, plantId, customerPriceId, relatedKey, version, ids, false);
		cursor = database.rawQuery(query, null);
		try {
			return readProducts(cursor, priceMode, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns tags of the products that pass the search, without a product list.
	 */
	@Override
	@NonNull
	public List<Attribute> findProductsByStoreFilter(String[] filterWord,
													 List<Attribute> images,
													 boolean active,
													 Long customerPriceId,
													 Long plantId,
													 @Nullable PolicyInterpretationFilterData filter,
													 @Nullable products.filter.FilterConfig storeFilter)
	{
		List<Attribute> attributes = new ArrayList<>();

		Cursor cursor;
		StringBuilder where = new StringBuilder();
		String[] searchTerms = trimNonEmpty(filterWord);
		int count = searchTerms.length;
		if (count > 0) {
			where.append(" and (");
			for (int i = 0; i < count; ++i) {
				where.append(buildSearchClause(searchTerms[i]));
				if (i < count - 1)
					where.append(" and ");
			}
			where.append(")");
		}

		if (storeFilter != null) {
			String filter1 = ProductQueries.buildFilterCondition(storeFilter, customerPriceId, plantId);
			if (!filter1.isBlank()) {
				where.append(" AND ");
				where.append(filter1);
			}
		}

		String query = buildGroupedQuery(images, null, active, customerPriceId, plantId, where.toString(), filter);
		cursor = database.rawQuery(query, tagArgs(images, 1));
		try {
			while (cursor.moveToNext()) {
				// column 2 flags inactive rows, which are skipped unless inactive ones are wanted
				if (active || cursor.getInt(2) == 0) {
					attributes.add(readTag(cursor));
				}
			}
			return attributes;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Marks every tracking factor deleted; updateTrackingFactors sets those still sent back to 0.
	 */
	@Override
	public void markAllTrackingFactorsDeleted() throws UpdateException {
		ContentValues values = new ContentValues();
		values.put("IS_DELETED", 1);
		try {
			database.update("TBL_DM_TRACKING_FACTOR", values, null, null);
		}
		catch (DataBaseException e) {
			throw new UpdateException(e, "عامل کنترل موجودی", null);
		}
	}

	/**
	 * Returns members of product list formulaSubGroupId, built as pre-sale, whose GENERIC_CODE
	 * equals srvPk exactly, sorted by code. Each product's list unit becomes its shipping unit,
	 * and isSecondaryCurrency loads attachments.
	 */
	@Override
	@NonNull
	public List<CartItem> findProductsByName(@NonNull String srvPk,
												 @NonNull Long formulaSubGroupId,
												 boolean isSecondaryCurrency,
												 @Nullable Long sourceWarehouseId,
												 @Nullable Long destWarehouseId,
									 @Nullable PolicyInterpretationFilterData filter)
            throws FinderException {
		String query = buildInventoryQuery(null, true, sourceWarehouseId, destWarehouseId, formulaSubGroupId, filter);
		query += " AND GENERIC_CODE = '" + String.valueOf(srvPk).replace("'", "''") + "'  order by prd.code ";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			return readProductsWithUnits(cursor, isSecondaryCurrency);
		}
		catch (FinderException e) {
			throw new FinderException(e, "محصول");
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Marks every pack deleted; updateProductPacks sets those still sent back to 0.
	 */
	@Override
	public void markAllProductPacksDeleted() throws UpdateException {
		ContentValues values = new ContentValues();
		values.put("IS_DELETED", 1);
		try {
			database.update("TBL_DM_PRODUCT_PACK", values, null, null);
		}
		catch (DataBaseException e) {
			throw new UpdateException(e, "بسته محصولات", null);
		}
	}

	/**
	 * Inserts measurement units and returns their new ids.
	 */
	@Override
	public List<Long> saveOptionsPartial(List<MeasurementRecord> trackingFactors) throws CreateException {

		List<ContentValues> values = new ArrayList<>();
		for (MeasurementRecord tuple : trackingFactors) {
			ContentValues val = new ContentValues();
			val.put("NAME", tuple.getName());
			val.put("SRV_PK", tuple.getSecondaryId());
			val.put("IS_ACTIVE", tuple.isEnabled() ? 1 : 0);
			values.add(val);
		}
		try {
			return database.insertAll("TBL_DM_MEASUREMENT_UNIT", values);
		} catch (DataBaseException e) {
			throw new CreateException(e,
					"واحد سنجش",
					null);
		}
	}

	// The product unit of the query's first row (unit.NAME, IS_MAIN, the two ratios, prdUnit._id,
	// WEIGHT, VOLUME, UNIT_SUSPENDED), with its product and measurement unit looked up by server key.
	private ProductUnit readProductUnitBySrvPk(String query, Long productSrvPk, Long unitSrvPk) throws FinderException {
		ProductUnit unit = readProductUnitRow(query);
		unit.setProduct(findProductBySrvPk(productSrvPk, false));
		unit.setMeasurement(findMeasurementUnitBySrvPk(unitSrvPk));
		return unit;
	}

	// As readProductUnitBySrvPk, with the product and measurement unit looked up by local id.
	private ProductUnit readProductUnit(String query, Long productId, Long unitId) throws FinderException {
		ProductUnit unit = readProductUnitRow(query);
		unit.setProduct(loadStockLight(productId, false));
		unit.setMeasurement(loadProductList(unitId));
		return unit;
	}

	/**
	 * Reads only the first row of the query; no row gives a FinderException.
	 */
	private ProductUnit readProductUnitRow(String query) throws FinderException {
		try (Cursor cursor = database.rawQuery(query, null)) {
			if (!cursor.moveToNext()) {
				throw new FinderException(null, "واحد سنجش و محصول");
			}
			ProductUnit unit = new ProductUnit();
			unit.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			unit.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			unit.setMain(cursor.getInt(cursor.getColumnIndex("IS_MAIN")) == 1);
			unit.setDSRatio(cursor.getDouble(cursor.getColumnIndex("DISTINATION_RATIO")));
			unit.setSDRatio(cursor.getDouble(cursor.getColumnIndex("SOURCE_RATIO")));
			unit.setSuspended(cursor.getInt(cursor.getColumnIndex("UNIT_SUSPENDED")) == 1);
			if (!cursor.isNull(cursor.getColumnIndex("WEIGHT"))) {
				unit.setWeight(cursor.getDouble(cursor.getColumnIndex("WEIGHT")));
			}
			if (!cursor.isNull(cursor.getColumnIndex("VOLUME"))) {
				unit.setVolume(cursor.getDouble(cursor.getColumnIndex("VOLUME")));
			}
			return unit;
		}
	}

	/**
	 * Finds a product unit that is not deleted, by product and measurement unit server keys. Any
	 * failure, whether the row or one of the lookups, gives a FinderException naming both keys.
	 */
	@Override
	public ProductUnit findPriceByTypeAndProduct(Long triplePK, Long doublePK) throws FinderException {
		String query = String.format(" select unit.NAME," +
				"IS_MAIN," +
				"DISTINATION_RATIO," +
				"SOURCE_RATIO," +
				"prdUnit._id," +
				"WEIGHT," +
				"VOLUME," +
				"UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit " +
				" join TBL_DM_MEASUREMENT_UNIT unit on (unit._id = prdUnit.FK_MEASUREMENT)" +
				" join TBL_DM_PRODUCT prd on (prd._id = prdUnit.FK_PRDT) " +
				"where prd.SRV_PK = %s and unit.SRV_PK = %s and prdUnit.IS_DELETED = 0",
				triplePK,
				doublePK);
		try {
			return readProductUnitBySrvPk(query, triplePK, doublePK);
		} catch (FinderException e) {
			throw new FinderException(null,
					"واحد سنجش و محصول",
					new String[]{"SRV_PK", "SRV_PK"},
					new Object[]{triplePK, doublePK});
		}
	}

	/**
	 * Works like findPriceByTypeAndProduct, but by local product and unit ids.
	 */
	@Override
	public ProductUnit findPriceByProduct(Long triplePK, Long doublePK) throws FinderException {
		String query = String.format(" select unit.NAME," +
						"IS_MAIN," +
						"DISTINATION_RATIO," +
						"SOURCE_RATIO," +
						"WEIGHT," +
						"VOLUME," +
						"prdUnit._id," +
						"UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit " +
						" join TBL_DM_MEASUREMENT_UNIT unit on (unit._id = prdUnit.FK_MEASUREMENT)" +
						" join TBL_DM_PRODUCT prd on (prd._id = prdUnit.FK_PRDT) " +
						"where prd._id = %s and unit._id = %s and prdUnit.IS_DELETED = 0",
				triplePK,
				doublePK);
		try {
			return readProductUnit(query, triplePK, doublePK);
		} catch (FinderException e) {
			throw new FinderException(null,
					"واحد سنجش و محصول",
					new String[]{"_id", "_id"},
					new Object[]{triplePK, doublePK});
		}
	}

	/**
	 * Returns the barcode row with exactly this text, or null; quotes in the text are doubled.
	 */
	@Override
	public BarCodeData findBarcode(String Barcode) {
		BarCodeData barcode = null;
		String where = " WHERE BARCODE = " + "'" + String.valueOf(Barcode).replace("'", "''") + "'";
		Cursor cursor = database.rawQuery("SELECT *  FROM TBL_DM_PRODUCT_BARCODE" + where, null);
		try {
			if (cursor.moveToNext()) {
				barcode = new BarCodeData();
				barcode.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				barcode.setBarcode(cursor.getString(cursor.getColumnIndex("BARCODE")));
				barcode.setFkProduct(cursor.getLong(cursor.getColumnIndex("FK_PRDT")));
				if(!cursor.isNull(cursor.getColumnIndex("UNIT_ID")))
					barcode.setUnitId(cursor.getLong(cursor.getColumnIndex("UNIT_ID")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return barcode;
	}

	/**
	 * Inserts tracking factors: label becomes NAME and weight becomes SRV_PK.
	 */
	@Override
	public void saveAttachments(List<KeyedReference> attachments) throws CreateException {
		List<ContentValues> values = new ArrayList<>();
		for (KeyedReference tuple : attachments) {
			ContentValues val = new ContentValues();
			val.put("NAME", tuple.getLabel());
			val.put("SRV_PK", tuple.getWeight());
			values.add(val);
		}
		try {
			database.insertAll("TBL_DM_TRACKING_FACTOR", values);
		} catch (DataBaseException e) {
			throw new CreateException(e,
					"عامل کنترل موجودی",
					null);
		}
	}

	@Override
	@NonNull
	public List<ProductInventoryData> findInventoryRowsByProduct(Long productSrvPk,
													 Long salesOfficeId, boolean includeRelations)
			throws FinderException {
		// A null key returns an empty list without querying.
		if (productSrvPk == null)
			return new ArrayList<>();
		// Only non-deleted rows of this office are read.
		String SqlGetAllInventories = " select prdInv._id," +
				"FK_PRDT_MEUN," +
				"FK_STORE," +
				"FK_PLANT," +
				"FK_MEASUREMENT," +
				"PHYSICAL_INVENTORY," +
				"ACTUAL_INVENTORY," +
				"prdInv.IS_DELETED," +
				"FK_TRACKING_FACTOR_COLLECTION," +
				"prd._id  AS productId from TBL_DM_PRODUCT_INVENTORY prdInv " +
				"join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id) " +
				" join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id) " +
				" where prd.SRV_PK = " + productSrvPk +
				" and prdInv.IS_DELETED = 0 and prdInv.FK_PRD_SLOF=" + salesOfficeId;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(SqlGetAllInventories, null);
			return readInventories(cursor, includeRelations);
		}  catch (FinderException e) {
			throw new FinderException(e,
					"انبار محصول",
					new String[]{"SRV_PK",
							"FK_PRD_SLOF"},
					new Object[]{productSrvPk, salesOfficeId}
			);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}


	/**
	 * Stores the tracking collections of deliveries and links them to their products. Collections
	 * are stored or reused through saveBarcode even when the product is unknown, but only a
	 * product that maps to a local id gets link rows. The HashSet drops duplicate links before the
	 * single bulk insert.
	 */
	@Override
	public List<Long> saveTrackingFactorCollections(List<Delivery> deliveries) throws CreateException, UpdateException {
		Set<ContentValues> values = new HashSet<>();
		List<Long> srvPKs = new ArrayList<>();
		for (Delivery delivery : deliveries) {
			srvPKs.add(delivery.getProduct().getAmount());
		}
		LongSparseArray<Long> srvPKsMapWithId = mapLocalIdsBySrvPk(srvPKs);
		for (Delivery delivery : deliveries) {
			for (DocumentRecord trackingFactorCollecionData : delivery.getDocumentRecords()) {
				Long id = saveBarcode(trackingFactorCollecionData);
				if (srvPKsMapWithId.get(delivery.getProduct().getAmount()) != null) {
					ContentValues val = new ContentValues();
					val.put("FK_PRODUCT", srvPKsMapWithId.get(delivery.getProduct().getAmount()));
					val.put("FK_TRACKING_FACTOR_COLLECTION", id);
					values.add(val);
				}

			}
		}
		try {
			return database.bulkInsert("TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION", CollectionsKt.toList(values));
		} catch (DataBaseException e) {
			throw new CreateException(e,
					"عامل کنترل موجودی محصول",
					null);
		}
	}


	/**
	 * Returns the expiration rows of a local product in the current sales office, narrowed to a
	 * plant and store when given.
	 */
	@Override
	public List<ProductExpirationDateData> loadProductCounts(@NonNull Long productId, @Nullable Long plantId, @Nullable Long storeId) {
		List<ProductExpirationDateData> counts = new ArrayList<>();
		Cursor cursor = database.rawQuery("SELECT * FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE FK_PRODUCT = " + productId + " AND " + "FK_SLOF" + " = " + SessionManager.getInstance().getCurrentSalesOfficeId() + ((plantId != null) ? " AND FK_PLANT = " + plantId : "") + (storeId != null ? " AND FK_STORE = " + storeId : ""), null);
		try {
			while (cursor.moveToNext()) {
				counts.add(new ProductExpirationDateData(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")), cursor.getLong(cursor.getColumnIndex("FK_SLOF")), cursor.getLong(cursor.getColumnIndex("FK_PLANT")), cursor.getLong(cursor.getColumnIndex("FK_STORE")), new Date(cursor.getLong(cursor.getColumnIndex("EXPDATE"))), cursor.getString(cursor.getColumnIndex("VALUE_TITLE"))));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return counts;
	}

	/**
	 * Updates products of a sales office by server key; plantId is used as FK_SLOF. It writes the
	 * product row, the tracking priority, the office link set back to not deleted, units, tag
	 * links and barcodes. Products not yet linked to the office get a new link, and all new links
	 * are inserted together at the end.
	 */
	@Override
	public void updateProductStocks(List<Product2> products, Long plantId) throws UpdateException {
		// The office's products are read once, deleted links included, to tell which incoming
		// products are already linked.
		List<Product2> products1 = findProductsBySalesOffice(plantId, false, false);
		List<ContentValues> values = new ArrayList<>();
		find:
		for (Product2 product : products) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("NAME", product.getName());
				contentValues.put("CODE", product.getCode());
				contentValues.put("STOCK", product.getDescription());
				contentValues.put("STOCK_DATE", product.getStartDate() != null ? product.getStartDate().getTime() : DateTimeUtils.getCurrentTimeMillis());
				contentValues.put("IS_FREE", product.getActive() ? 1 : 0);
				contentValues.put("SECOND_CODE", product.getComment() != null && !product.getComment().isEmpty() ? product.getComment() : null);
				contentValues.put("IS_DELETED", false);
				contentValues.put("PRODUCT_SUSPENDED", product.getFavorite());
				contentValues.put("INVOICE_PRIORITY", product.getLevel());
				contentValues.put("ORDER_PRIORITY", product.getVersion());
				contentValues.put("USER_CAN_INSERT_TRACKING_FACTOR", product.isHidden() ? 1 : 0);
				if (product.getModifiedDate()!=null)
					contentValues.put("DEFINITION_DATE", product.getModifiedDate().getTime());
				contentValues.put("LATIN_NAME", product.getNote());

				Product2 productResult = findProductBySrvPk(product.getAmount(), false);

				if (product.getMeta() != null) {
					saveTrackingFactorPriority(productResult.getId(), product.getMeta());
				}

				restoreProductSalesOffice(plantId, product.getId());

				String where = "SRV_PK" + " = " + product.getAmount().toString();
				database.update("TBL_DM_PRODUCT", contentValues, where, null);

				syncProductUnits(product);

				List<Attribute> images = product.getImages();
				if (images.size() > 0) {
					saveProductGroupLinks(product.getId(), images);
				}
				if (product.getBarcodes() != null) {
					saveBarcodes(product.getId(), product.getBarcodes());
				}
				// products already linked to this sales office get no new link row
				for (Product2 p : products1) {
					if (product.getAmount().equals(p.getAmount()))
						continue find;
				}
				ContentValues val = new ContentValues();
				val.put("FK_PRDT", product.getId());
				val.put("FK_SLOF", plantId);
				values.add(val);
			} catch (DataBaseException e) {
				throw new UpdateException(e,
						"محصول",
						null);
			}
		}
		try {
			if (!values.isEmpty())
				database.insertAll("TBL_DM_PRODUCT_SALES_OFFICE_INF", values);
		} catch (DataBaseException e) {
			throw new UpdateException(e,
					"محصول",
					null);
		}
	}}
