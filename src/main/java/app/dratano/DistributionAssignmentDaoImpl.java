/*
 * Stores and reads distribution assignments in a local SQLite database, turning rows of
 * TBL_DM_DISTRIBUTION_ASSIGNMENT into OrderDocument objects and back. Reads go through
 * queryAssignments and readAssignments, which resolve foreign keys with helper DAOs. When a full
 * load is asked for, they also attach primary products (lookup code 1) and secondary products
 * (code 2) with their amounts. Writes run the other way: server keys on the model are mapped to
 * local row ids through the same helpers. insertAssignment writes the parent row first so its new
 * id can key the products, amounts, containers and extra infos, and every helper shares the
 * accessor passed to the constructor.
 */
package app.dratano;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.container.ContainerDaoImpl;
import app.dao.salesassignment.api.AssignmentProductDao;
import app.dao.salesassignment.SalesAssignmentDao;
import app.dao.schema.InvoiceContract;
import app.dao.schema.InvoiceDao;
import app.dao.schema.OrderContract;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.dao5.ItemDao;
import app.valdedor.ColdDefinitiveInvoiceDao;
import app.distribution.dao.AssignmentColumns;
import app.distribution.DistributionDao;
import app.distribution.tellatec.TellaTecDao;
import app.distribution.tellatec.TellaTecDao2;
import app.model2.Assignment2;
import app.model2.CountItem;
import app.model2.DistributionProduct;
import app.model2.Enrollment;
import app.model2.ExtendedRecord;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.OrderDocument;
import app.model2.PlainRecord;
import app.model2.Rating;
import app.model2.SelectableOption;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.data.ProductRepository;
import app.pelrivo.PelriVoDao;
import app.store.dao.StoreDao;
import dao.broker.sql.MainBrokerSqlDao;
import dao.contract.ContainerDao;
import db.schema.MainBrokerDao;
import distribution.shift.dao.DistributionShiftDao;
import persistence.RecordDao;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class DistributionAssignmentDaoImpl extends DaoBase implements DistributionDao {

    /**
     * Accepts a LIMIT value of one integer or two comma-separated integers with optional spaces,
     * such as "20" or " 10 , 20 ". findExtraInfos uses matches(), so the whole string must fit;
     * "20; x" or "-1" is rejected before anything is appended to the SQL.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

    /**
     * Resolves lookup rows: status and product-type ids become NamedEntry objects on read, and
     * (code, sort key) pairs become local lookup ids on write.
     */
    private DataDao lookupDao;
    /**
     * Maps a store's server key to its local row through findItem when an assignment is inserted
     * or updated; reads keep only the raw FK_STORE id.
     */
    private ItemDao storeDao;
    /**
     * Loads the plant for FK_PLANT on read via findDocument, and maps a warehouse server key to a
     * local id on write via findAssignment.
     */
    private PlantDao plantDao;
    /**
     * Serves products, tracking factor collections and measurement units, both when rows are
     * loaded and when server keys are turned into local ids before inserts.
     */
    private ProductRepository productDao;
    /**
     * Maps incoming container references to local container ids in assignContainerIds.
     */
    private ContainerDao containerDao;
    /**
     * Loads the shift for FK_DISTRIBUTION_SHIFT on read with findByKey, and resolves the partner
     * id on write with findById.
     */
    private RecordDao shiftDao;
    /**
     * Loads the broker by local id on read and looks it up by server id on write; a broker with no
     * local match leaves FK_MAIN_BROKER null.
     */
    private MainBrokerDao brokerDao;

    /**
     * Instantiates a new distribution assignment dao impl.
     *
     * @param database the database
     */
    public DistributionAssignmentDaoImpl(SqliteAccessor database) {
        // Every helper DAO below is built on this same accessor, so its reads and writes go to the
        // same database as this class.
        super(database);
        lookupDao = new SalesDatabaseDao(database);
        storeDao = new StoreDao(database);
        plantDao = new PlantDao(database);
        productDao = new ProductDao(database);
        containerDao = new ContainerDaoImpl(database);
        shiftDao = new DistributionShiftDao(database);
        brokerDao = new MainBrokerSqlDao(database);
    }

    /**
     * Casts each element to PlainRecord, so every element must already be one; queryProducts with
     * code "2" yields exactly that type through readProducts. A null or empty input gives an empty
     * list, never null.
     */
    private List<PlainRecord> toSecondaryProducts(List<DistributionProduct> products) {
        List<PlainRecord> secondaryProducts = new ArrayList<>();
        if (products != null && products.size() > 0)
            for (DistributionProduct product : products)
                secondaryProducts.add((PlainRecord) product);
        return secondaryProducts;
    }

    /**
     * Counterpart for primary products: every element must be an ExtendedRecord, which
     * readProducts creates for code "1". A null or empty input yields an empty list.
     */
    private List<ExtendedRecord> toPrimaryProducts(List<DistributionProduct> products) {
        List<ExtendedRecord> primaryProducts = new ArrayList<>();
        if (products != null && products.size() > 0)
            for (DistributionProduct product : products)
                primaryProducts.add((ExtendedRecord) product);
        return primaryProducts;
    }

    /**
     * The whereClause is appended straight after the table name, so callers pass it with a leading
     * space and the word where, e.g. " where FK_TOUR = 4". Rows come back sorted by DELIVER_DATE,
     * then NUMBER, which is why findByDelivery's first element is the earliest one.
     */
    private List<OrderDocument> queryAssignments(String whereClause, boolean full) throws FinderException {
        List<OrderDocument> assignments = new ArrayList<>();
        String sql = " select _id ,FK_TOUR,NUMBER,VEHICLE_NUMBER,DRIVER_NAME,DELIVER_DATE,FK_STORE,FK_PLANT,SRV_PK,TRANSPORTATION_COMPANY,FK_LKP_STATUS,FK_MAIN_BROKER,FK_VEHICLE_REPOSITORY_DELIVERY,FK_DISTRIBUTION_SHIFT,HAS_TOLERANCE,VEHICLE_ID,DELIVERY_TYPE,HOT_SALES_AREA_REF from TBL_DM_DISTRIBUTION_ASSIGNMENT" + whereClause + " order by DELIVER_DATE, NUMBER";
        Cursor cursor = null;
        try {
            // No selection arguments are passed, because all filtering is already inlined into the
            // SQL text.
            cursor = database.rawQuery2(sql, null);
            assignments = readAssignments(cursor);
            // With full set, each assignment triggers two product queries and each product one
            // amount query. Three assignments with two products of each kind therefore cost 3 × (2
            // + 4) = 18 product and amount queries. With full false, subItems and entries are left
            // unset.
            if (assignments != null && assignments.size() > 0 && full) {
                for (OrderDocument assignment : assignments) {
                    List<DistributionProduct> primeProducts = queryProducts(assignment.getId(), "1");
                    List<DistributionProduct> secondaryProducts = queryProducts(assignment.getId(), "2");
                    assignment.setSubItems(toPrimaryProducts(primeProducts));
                    assignment.setEntries(toSecondaryProducts(secondaryProducts));
                }
            }
        } catch (FinderException e) {
            // The exception passes out as is, and the finally block still closes the cursor on
            // this path.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return assignments;
    }

    /**
     * Builds an AND of per-fragment groups, so every fragment must appear in the container name or
     * code. For {"ab", "c'd"} the result is " and ((con.NAME like '%ab%' or con.CODE like '%ab%')
     * and (con.NAME like '%c''d%' or con.CODE like '%c''d%'))". A null or empty input returns "".
     * The con alias must exist in the caller's query, as it does in findContainers.
     */
    private String buildContainerFilter(String[] fragments) {
        String whereClause = "";
        if (fragments != null && fragments.length > 0) {
            int len = fragments.length;
            // whereClause is still empty here, so adding it to itself changes nothing and the
            // result starts with " and (".
            whereClause += whereClause + " and (";
            for (int i = 0; i < len; i++) {
                // Trimming drops surrounding spaces, and doubling each single quote keeps a quote
                // in the fragment as a literal character of the like pattern. A fragment that is
                // blank after trimming becomes '%%', which matches every non-null value.
                String fragment = fragments[i].trim().replace("'", "''");
                whereClause += "(con.NAME like '%" + fragment + "%' or con.CODE like '%" + fragment + "%')";
                // The separator is skipped after the last fragment so the group closes directly
                // with ")".
                if (i < (len - 1))
                    whereClause += " and ";
            }
            whereClause += ")";
        }
        return whereClause;
    }

    /**
     * Same shape as buildContainerFilter, but it tests only DESCRIPTION, which is unqualified and
     * refers to the extra-info table in findExtraInfos. For {"late"} it returns " and
     * ((DESCRIPTION like '%late%'))".
     */
    private String buildExtraInfoFilter(String[] fragments) {
        String whereClause = "";
        if (fragments != null && fragments.length > 0) {
            int len = fragments.length;
            whereClause += whereClause + " and (";
            for (int i = 0; i < len; i++) {
                String fragment = fragments[i].trim().replace("'", "''");
                whereClause += "(DESCRIPTION like '%" + fragment + "%')";
                if (i < (len - 1))
                    whereClause += " and ";
            }
            whereClause += ")";
        }
        return whereClause;
    }

    /**
     * Each fragment must match the product name or code, or any of the five tracking factor value
     * titles, and fragments combine with AND. The prd and tfc aliases exist only in
     * findProductsWithTrackingFactors's query. Because tfc comes from a left join, a product
     * without a tracking factor can still match on name or code.
     */
    private String buildProductFilter(String[] fragments) {
        String whereClause = "";
        if (fragments != null && fragments.length > 0) {
            int len = fragments.length;
            whereClause += whereClause + " and (";
            for (int i = 0; i < len; i++) {
                String fragment = fragments[i].trim().replace("'", "''");
                whereClause += "(prd.NAME like '%" + fragment + "%' or prd.CODE like '%" + fragment
                        + "%' OR tfc.FIRST_TRACKING_FACTOR_VALUE_TITLE like '%" + fragment + "%' OR tfc.SECOND_TRACKING_FACTOR_VALUE_TITLE like '%" + fragment + "%' OR tfc.THIRD_TRACKING_FACTOR_VALUE_TITLE like '%" + fragment + "%' OR tfc.FOURTH_TRACKING_FACTOR_VALUE_TITLE like '%" + fragment + "%' OR tfc.FIFTH_TRACKING_FACTOR_VALUE_TITLE like '%" + fragment + "%')";
                if (i < (len - 1))
                    whereClause += " and ";
            }
            whereClause += ")";
        }
        return whereClause;
    }

    /**
     * Produces one row per option for TBL_DM_DISTRIBUTION_CONTAINER. FK_CONTAINER takes parentId,
     * which assignContainerIds has already replaced with the local container id, so that method
     * must run first.
     */
    private List<ContentValues> toContainerValues(Long assignmentId, List<SelectableOption> options) {
        List<ContentValues> containerValues = new ArrayList<>();
        for (SelectableOption option : options) {
            ContentValues values = new ContentValues();
            values.put("FK_DIST_ASSIGNMENT", assignmentId);
            values.put("FK_CONTAINER", option.getParentId());
            values.put("QUANTITY", Double.valueOf(option.getValue()));
            // readContainers treats the stored value as true only when the integer read back is 1.
            values.put("VEHICLE_REPOSITORY", Boolean.valueOf(option.isEnabled()));
            containerValues.add(values);
        }
        return containerValues;
    }

    /**
     * Reverses insertExtraInfo's mapping: SRV_PK goes to total, DESCRIPTION to name, and the
     * owning assignment id to count. The caller owns the cursor and closes it.
     */
    private List<CountItem> readExtraInfos(Cursor cursor) {
        List<CountItem> extraInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            CountItem extraInfo = new CountItem();
            extraInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            extraInfo.setTotal(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            extraInfo.setName(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            extraInfo.setCount(cursor.getLong(cursor.getColumnIndex("FK_DIST_ASSIGNMENT")));
            extraInfos.add(extraInfo);
        }
        return extraInfos;
    }

    /**
     * Maps one row to one OrderDocument, using the same column-to-property pairs that
     * insertAssignment writes, e.g. VEHICLE_NUMBER to name, DRIVER_NAME to description and SRV_PK
     * to secondId. Plant, status, broker and shift are fetched per row through the helper DAOs, so
     * one row can cost up to four further queries. The caller owns and closes the cursor.
     */
    private List<OrderDocument> readAssignments(Cursor cursor) throws FinderException {
        List<OrderDocument> assignments = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                OrderDocument assignment = new OrderDocument();
                assignment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // Only the tour id is stored on this Enrollment; the tour itself is not loaded.
                Enrollment tour = new Enrollment();
                tour.setFirstId(cursor.getLong(cursor.getColumnIndex("FK_TOUR")));
                assignment.setPricing(tour);
                assignment.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
                assignment.setName(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
                assignment.setDescription(cursor.getString(cursor.getColumnIndex("DRIVER_NAME")));
                assignment.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                // DELIVER_DATE is stored as epoch milliseconds, the same value written from
                // Date.getTime() on insert and update, null when the assignment has none.
                if (!cursor.isNull(cursor.getColumnIndex("DELIVER_DATE")))
                    assignment.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DELIVER_DATE"))));
                // The store is kept as a FormSection holding just the local id, unlike the plant
                // below, which is loaded in full.
                if (!cursor.isNull(cursor.getColumnIndex("FK_STORE"))) {
                    FormSection condition = new FormSection();
                    condition.setId(cursor.getLong(cursor.getColumnIndex("FK_STORE")));
                    assignment.setCondition(condition);
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_PLANT")))
                    assignment.setWarehouse(plantDao.findDocument(cursor.getLong(cursor.getColumnIndex("FK_PLANT"))));
                assignment.setCode(cursor.getString(cursor.getColumnIndex("TRANSPORTATION_COMPANY")));
                if (!cursor.isNull(cursor.getColumnIndex("FK_LKP_STATUS")))
                    assignment.setCategory(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"))));
                if (!cursor.isNull(cursor.getColumnIndex("FK_MAIN_BROKER"))) {
                    assignment.setBroker(brokerDao.findById(cursor.getLong(cursor.getColumnIndex("FK_MAIN_BROKER"))));
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_DISTRIBUTION_SHIFT"))) {
                    long shiftId = cursor.getLong(cursor.getColumnIndex("FK_DISTRIBUTION_SHIFT"));
                    assignment.setPartner(shiftDao.findByKey(shiftId));
                }
                // A non-null HAS_TOLERANCE becomes true only for 1; any other number gives false,
                // and null leaves the property untouched.
                if (!cursor.isNull(cursor.getColumnIndex("HAS_TOLERANCE")))
                    assignment.setActive((cursor.getInt(cursor.getColumnIndex("HAS_TOLERANCE"))) == 1);
                if (!cursor.isNull(cursor.getColumnIndex("VEHICLE_ID")))
                    assignment.setRemark(cursor.getString(cursor.getColumnIndex("VEHICLE_ID")));
                if (!cursor.isNull(cursor.getColumnIndex("DELIVERY_TYPE")))
                    assignment.setSequence(cursor.getInt(cursor.getColumnIndex("DELIVERY_TYPE")));
                if (!cursor.isNull(cursor.getColumnIndex("HOT_SALES_AREA_REF")))
                    assignment.setParentId(cursor.getLong(cursor.getColumnIndex("HOT_SALES_AREA_REF")));
                assignments.add(assignment);
            }
        } catch (FinderException e) {
            // A failing lookup is wrapped in a new FinderException that carries this class's fixed
            // message and has the lookup's exception as its cause.
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634");
        }
        return assignments;
    }

    /**
     * Expects the joined columns CONTAINER_NAME, CODE and MEUN_NAME, which only findContainers's
     * query provides. Here parentId is the stored local container id. The caller owns the cursor.
     */
    private List<SelectableOption> readContainers(Cursor cursor) {
        List<SelectableOption> options = new ArrayList<>();
        while (cursor.moveToNext()) {
            SelectableOption option = new SelectableOption();
            option.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            option.setParentId(cursor.getLong(cursor.getColumnIndex("FK_CONTAINER")));
            option.setValue(cursor.getInt(cursor.getColumnIndex("QUANTITY")));
            option.setEnabled((cursor.getInt(cursor.getColumnIndex("VEHICLE_REPOSITORY")) == 1));
            option.setName(cursor.getString(cursor.getColumnIndex("CONTAINER_NAME")));
            option.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
            option.setLabel(cursor.getString(cursor.getColumnIndex("MEUN_NAME")));
            options.add(option);
        }
        return options;
    }

    /**
     * The code picks the subclass: "1" gives ExtendedRecord, "2" gives PlainRecord, and null or
     * any other value gives a plain DistributionProduct, which is what
     * findProductsWithTrackingFactors gets by passing null. The casts in toPrimaryProducts and
     * toSecondaryProducts depend on this choice.
     */
    private List<DistributionProduct> readProducts(Cursor cursor, String code) throws FinderException {
        List<DistributionProduct> products = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                DistributionProduct product;
                if (code != null && code.equals("1"))
                    product = new ExtendedRecord();
                else if (code != null && code.equals("2"))
                    product = new PlainRecord();
                else
                    product = new DistributionProduct();
                product.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // FK_PRODUCT is resolved through loadStockLight with false as its second argument;
                // a null column leaves the product unset.
                if (!cursor.isNull(cursor.getColumnIndex("FK_PRODUCT"))) {
                    Long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                    product.setProduct(productDao.loadStockLight(productId, false));
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_LKP_PRODUCT_TYPE")))
                    product.setProductType(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_PRODUCT_TYPE"))));
                // This column is read with no isNull check, so findAttachmentById runs for every
                // row.
                Long trackingFactorId = cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"));
                product.setTrackingFactor(productDao.findAttachmentById(trackingFactorId));
                products.add(product);
            }
        } catch (FinderException e) {
            // Lookup failures are rewrapped with this class's fixed message; the cursor stays open
            // for the caller to close.
            throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634");
        }
        return products;
    }

    /**
     * Returns the products of one assignment whose product-type lookup has the given code. The
     * inner join with TBL_GN_LOOKUP drops products whose type is null or has no lookup row. Each
     * product then gets its amounts, and a failure there is rewrapped with FK_DIST_ASSIGNMENT and
     * CODE and their values.
     */
    private List<DistributionProduct> queryProducts(Long assignmentId, String code) throws FinderException {
        List<DistributionProduct> products = new ArrayList<>();
        // The code is inlined without quotes, so "1" becomes CODE = 1 and is compared as a number;
        // queryAssignments passes only "1" and "2".
        String whereClause = " where FK_DIST_ASSIGNMENT = " + assignmentId + " and CODE = " + code;
        String sql = " select  distPrdt._id,FK_DIST_ASSIGNMENT,FK_PRODUCT,FK_LKP_PRODUCT_TYPE,FK_TRACKING_FACTOR_COLLECTION,lookup.CODE"
                + " from TBL_DM_DISTRIBUTION_PRODUCT distPrdt join TBL_GN_LOOKUP lookup on (lookup._id = distPrdt.FK_LKP_PRODUCT_TYPE) "
                + whereClause;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            products = readProducts(cursor, code);
            if (products != null && products.size() > 0)
                for (DistributionProduct product : products) {
                    try {
                        product.setAmounts(queryProductAmounts(product.getId()));
                    } catch (FinderException e) {
                        throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"FK_DIST_ASSIGNMENT",
                                "CODE"}, new Object[]{assignmentId, code});
                    }
                }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return products;
    }

    /**
     * Maps amount rows. FK_MEUN is turned into the unit through productDao.loadProductList, and a
     * null FK_MEUN leaves the unit unset. The caller owns the cursor.
     */
    private List<Rating> readProductAmounts(Cursor cursor) throws FinderException {
        List<Rating> amounts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Rating amount = new Rating();
                amount.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                if (!cursor.isNull(cursor.getColumnIndex("FK_MEUN")))
                    amount.setUnit(productDao.loadProductList(cursor.getLong(cursor.getColumnIndex("FK_MEUN"))));
                amount.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
                // Stored as 1 or 0 by insertProductAmounts, and only 1 reads back as true.
                if (!cursor.isNull(cursor.getColumnIndex("VEHICLE_REPOSITORY")))
                    amount.setVehicleRepository((cursor.getInt(cursor.getColumnIndex("VEHICLE_REPOSITORY"))) == 1);
                amounts.add(amount);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u0642\u062f\u0627\u0631 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634");
        }
        return amounts;
    }

    private List<Rating> queryProductAmounts(Long productId) throws FinderException {
        List<Rating> amounts = new ArrayList<>();
        // Only amounts with VEHICLE_REPOSITORY = 0 are returned; rows holding 1 or a null flag are
        // excluded, because a comparison with null is never true. So every amount this yields has
        // its vehicle repository flag false. productId must be non-null because toString is called
        // on it.
        String sql = String.format(" select  _id,FK_DIST_PRDT,FK_MEUN,QUANTITY,VEHICLE_REPOSITORY"
                + " from TBL_DM_DIST_PRDT_AMOUNT"
                + " where FK_DIST_PRDT = %s", productId.toString()) + " and VEHICLE_REPOSITORY = 0 ";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            amounts = readProductAmounts(cursor);
        } catch (FinderException e) {
            // The rewrapped exception names FK_DIST_PRDT and the product id, so the parent row of
            // the failing amounts can be identified.
            throw new FinderException(e, "\u0645\u0642\u062f\u0627\u0631 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"FK_DIST_PRDT"},
                    new Object[]{productId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return amounts;
    }

    /**
     * Resolves container ids in place on the given options, then writes all rows in one insertRows
     * call. The list must be non-empty because a failure reports options.get(0); insertAssignment
     * calls this only for a non-empty list.
     */
    private void insertContainers(Long assignmentId, List<SelectableOption> options) throws CreateException {
        assignContainerIds(options);
        List<ContentValues> containerValues = toContainerValues(assignmentId, options);
        try {
            database.insertRows("TBL_DM_DISTRIBUTION_CONTAINER", containerValues);
        } catch (DataBaseException e) {
            SelectableOption option = options.get(0);
            throw new CreateException(e, "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", option);
        }
    }

    /**
     * Turns the product's server references into local ids before inserting: the product through
     * findProductBySrvPk, and the product type through findLookupByCodes with its code and sort
     * key. A null product or type leaves its column null. The new row id is written back into the
     * product and used as FK_DIST_PRDT for its amounts, so the amounts are inserted only after the
     * product row.
     */
    private Long insertProduct(Long assignmentId, DistributionProduct product) throws CreateException {
        Long productId;
        ContentValues values = new ContentValues();
        try {
            values.put("FK_DIST_ASSIGNMENT", assignmentId);
            values.put("FK_PRODUCT", product.getProduct() == null ? null : productDao.findProductBySrvPk(product.getProduct().getSrvPk(), false).getId());
            values.put("FK_LKP_PRODUCT_TYPE", product.getProductType() == null ? null : lookupDao.findLookupByCodes(product.getProductType().getCode(),
                    product.getProductType().getSortKey()).getId());
            // With no tracking factor, FK_TRACKING_FACTOR_COLLECTION is left out of the insert.
            if (product.getTrackingFactor() != null) {
                Long trackingFactorId;
                try {
                    // An existing collection is matched on all five title/id pairs. Only when that
                    // lookup throws FinderException is the factor saved and its new id used, so a
                    // combination already stored is reused rather than saved again.
                    trackingFactorId = productDao.findProductStock(product.getTrackingFactor().getFirstTitle(), product.getTrackingFactor().getFirstId(),
                            product.getTrackingFactor().getSecondTitle(), product.getTrackingFactor().getSecondId(),
                            product.getTrackingFactor().getThirdTitle(), product.getTrackingFactor().getThirdId(),
                            product.getTrackingFactor().getFourthTitle(), product.getTrackingFactor().getFourthId(),
                            product.getTrackingFactor().getFifthTitle(), product.getTrackingFactor().getFifthId()).getId();
                } catch (FinderException fe) {
                    // unknown tracking factor combination: store it first
                    trackingFactorId = productDao.saveAttachment(product.getTrackingFactor());
                }
                values.put("FK_TRACKING_FACTOR_COLLECTION", trackingFactorId);
            }
            productId = database.insertRow("TBL_DM_DISTRIBUTION_PRODUCT", null, values);
            product.setId(productId);
            if (product.getAmounts() != null && product.getAmounts().size() > 0) {
                insertProductAmounts(productId, product.getAmounts());
            }
        } catch (FinderException e) {
            // Lookup failures and database errors both surface as CreateException carrying the
            // product; a CreateException from insertProductAmounts passes through as declared.
            throw new CreateException(e, "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", product);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", product);
        }
        return productId;
    }

    private void insertProductAmounts(Long productId, List<Rating> amounts) throws CreateException {
        // One ContentValues object is reused for all amounts and is cleared before each pass, so
        // a key that is not put, such as VEHICLE_REPOSITORY when the flag is null, is left out of
        // that insert.
        ContentValues values = new ContentValues();
        // Amounts are inserted one by one in list order, and each new id is written back to its
        // Rating. The first failure stops the loop. This method starts no transaction, so rows
        // already inserted stay unless a caller's transaction rolls them back.
        for (Rating amount : amounts) {
            values.clear();
            try {
                // The unit's server key is mapped to a local measurement unit id; a null unit
                // stores null.
                values.put("FK_MEUN", amount.getUnit() == null ? null : productDao.findMeasurementUnitBySrvPk(amount.getUnit().getSrvPk()).getId());
                values.put("QUANTITY", amount.getQuantity());
                values.put("FK_DIST_PRDT", productId);
                if (amount.getVehicleRepository() != null)
                    values.put("VEHICLE_REPOSITORY", (amount.getVehicleRepository() ? 1 : 0));
                Long amountId = database.insertRow("TBL_DM_DIST_PRDT_AMOUNT", null, values);
                amount.setId(amountId);
            } catch (FinderException e) {
                throw new CreateException(e, "\u0645\u0642\u062f\u0627\u0631 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", amount);
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u0645\u0642\u062f\u0627\u0631 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", amount);
            }
        }
    }

    // replaces each option's container reference with the local container id
    private void assignContainerIds(List<SelectableOption> options) {
        // Collects each option's sortOrder as its container reference and resolves them all with
        // one getIdMapByIds call, not one query per option.
        List<Long> containerIds = new ArrayList<>();
        for (SelectableOption option : options)
            containerIds.add(Long.valueOf(option.getSortOrder()));
        LongSparseArray<Long> containerIdsMap = containerDao.getIdMapByIds(containerIds);
        for (SelectableOption option : options) {
            // LongSparseArray.get returns null for an absent key, so an option whose reference has
            // no local container ends up with a null parentId.
            option.setParentId(containerIdsMap.get(option.getSortOrder()));
        }
    }

    // statuses with sort key 1 or 2 always take the delivery type, others only a non-null one
    private boolean isDeliveryTypeValid(Integer deliveryType, NamedEntry deliveryStatus) {
        // deliveryStatus and its sort key must be non-null. For sort key "1" or "2" even a null
        // deliveryType is accepted, and null is then written into DELIVERY_TYPE.
        if (deliveryStatus.getSortKey().equals("1") || deliveryStatus.getSortKey().equals("2"))
            return true;
        else {
            return deliveryType != null;
        }
    }

    @Override
    public boolean hasMultipleAssignments(@NonNull Long tourId) {
        // Looks up the status with code DISTRIBUTION_ASSIGNMENT_STATUS_TYPE and sort key "1", then
        // checks the tour's assignments in that status.
        NamedEntry status = lookupDao.findNamedEntryByCodes("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "1");
        String where = "FK_TOUR = " + tourId + " and FK_LKP_STATUS = " + status.getId();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_DISTRIBUTION_ASSIGNMENT", new String[]{"_id"}, where, null);
            // Two cursor moves test for a second row without counting them all. One match gives
            // moveToFirst true and moveToNext false, so the result is false; two or more matches
            // give true.
            if (cursor.moveToFirst()) {
                if (cursor.moveToNext()) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void updateAssignment(Long tourId, final OrderDocument assignment) throws UpdateException {
        // Matches on the local _id, so assignment.getId() must hold the id that insertAssignment
        // set.
        String where = "_id = " + assignment.getId();
        ContentValues values = new ContentValues();
        try {
            values.put("SRV_PK", assignment.getSecondId());
            values.put("FK_TOUR", tourId);
            values.put("NUMBER", assignment.getNumber());
            values.put("VEHICLE_NUMBER", assignment.getName());
            values.put("DRIVER_NAME", assignment.getDescription());
            values.put("DELIVER_DATE", assignment.getDate() == null ? null : Long.valueOf(assignment.getDate().getTime()));
            values.put("FK_STORE", assignment.getCondition().getServerPk() == null ? null : storeDao.findItem(assignment.getCondition().getServerPk()).getId());
            values.put("FK_PLANT", assignment.getWarehouse().getSrvPk() == null ? null
                    : plantDao.findAssignment(assignment.getWarehouse().getSrvPk()).getId());
            values.put("TRANSPORTATION_COMPANY", assignment.getCode());
            // The broker column is cleared first, so an absent broker, or one with no local row,
            // stores null instead of keeping the old value.
            values.putNull("FK_MAIN_BROKER");
            if (assignment.getBroker() != null) {
                MainBrokerData mainBrokerData = brokerDao.findByServerId(assignment.getBroker().getSrvPk());
                if (mainBrokerData != null) values.put("FK_MAIN_BROKER", mainBrokerData.getId());
            }
            values.put("HAS_TOLERANCE", assignment.isActive() ? 1 : 0);
            values.put("VEHICLE_ID", assignment.getRemark());
            values.put("DELIVERY_TYPE", assignment.getSequence());
            values.put("HOT_SALES_AREA_REF", assignment.getParentId());
            // With a null partner, FK_DISTRIBUTION_SHIFT is left untouched; a partner with a null
            // id clears it.
            if (assignment.getPartner() != null)
                values.put("FK_DISTRIBUTION_SHIFT", assignment.getPartner().getId() == null ? null : shiftDao.findById(assignment.getPartner().getId()).getId());
            database.updateRows("TBL_DM_DISTRIBUTION_ASSIGNMENT", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", assignment);
        }
    }

    @Override
    @SneakyThrows
    public void updateStatus(Long assignmentId, NamedEntry status) {
        String where = "_id = " + assignmentId;
        ContentValues values = new ContentValues();
        values.put("FK_LKP_STATUS", status.getId());
        try {
            database.updateRows("TBL_DM_DISTRIBUTION_ASSIGNMENT", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"_id"},
                    new Object[]{assignmentId});
        }
    }

    @Override
    public List<OrderDocument> findByTourAndDelivery(Long tourId, Long deliveryId, boolean full) throws FinderException {
        List<OrderDocument> assignments;
        String whereClause = " where FK_TOUR = " + tourId + " and FK_VEHICLE_REPOSITORY_DELIVERY = " + deliveryId;
        try {
            assignments = queryAssignments(whereClause, full);
        } catch (FinderException e) {
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634");
        }
        return assignments;
    }

    @Override
    public OrderDocument findById(Long assignmentId, boolean full) throws FinderException {
        OrderDocument assignment;
        String whereClause = " where _id = " + assignmentId;
        try {
            List<OrderDocument> assignments = queryAssignments(whereClause, full);
            if (assignments != null && assignments.size() > 0)
                return assignments.get(0);
            else
                assignment = null;
        } catch (FinderException e) {
            throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"_id"},
                    new Object[]{assignmentId});
        }
        return assignment;
    }

    @Override
    public List<NumberedItemData> listAssignmentSummaries() {
        List<NumberedItemData> assignments = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2("select _id, SRV_PK, NUMBER from TBL_DM_DISTRIBUTION_ASSIGNMENT", null);
            while (cursor.moveToNext()) {
                NumberedItemData assignment = new NumberedItemData();
                assignment.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                assignment.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                assignment.setText(cursor.getString(cursor.getColumnIndex("NUMBER")));
                assignments.add(assignment);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return assignments;
    }

    @Override
    public OrderDocument findByDelivery(Long deliveryId, boolean full) throws FinderException {
        List<OrderDocument> assignments = queryAssignments(" where FK_VEHICLE_REPOSITORY_DELIVERY = " + deliveryId, full);
        if (assignments == null || assignments.size() <= 0)
            throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"FK_VEHICLE_REPOSITORY_DELIVERY"},
                    new Object[]{deliveryId});
        return assignments.get(0);
    }

    @Override
    public void updateStatusAndDelivery(Long assignmentId, Long deliveryId, NamedEntry status, Integer deliveryType) throws UpdateException {
        String where = "_id = " + assignmentId;
        ContentValues values = new ContentValues();
        values.put("FK_LKP_STATUS", status.getId());
        values.put("FK_VEHICLE_REPOSITORY_DELIVERY", deliveryId);
        if (isDeliveryTypeValid(deliveryType, status))
            values.put("DELIVERY_TYPE", deliveryType);
        try {
            database.updateRows("TBL_DM_DISTRIBUTION_ASSIGNMENT", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"_id"},
                    new Object[]{assignmentId});
        }
    }

    @Override
    public List<OrderDocument> findByTourAndStatus(Long tourId, NamedEntry status, boolean full) throws FinderException {
        List<OrderDocument> assignments = new ArrayList<>();
        String whereClause = " where FK_TOUR = " + tourId + " and FK_LKP_STATUS = "
                + status.getId();
        try {
            assignments = queryAssignments(whereClause, full);
        } catch (FinderException e) {
            String[] fieldNames = {"FK_TOUR", "FK_LKP_STATUS"};
            Object[] fieldValues = {tourId, status.getId()};
            throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", fieldNames, fieldValues);
        }
        return assignments;
    }

    @Override
    public List<DistributionProduct> findProductsWithTrackingFactors(Long assignmentId, String[] fragments) throws FinderException {
        List<DistributionProduct> products = new ArrayList<>();
        // Starts without a leading space; the preceding join text ends with a space, so the SQL
        // stays well formed.
        String where = "where FK_DIST_ASSIGNMENT = " + assignmentId + " and lookup.CODE= 1";
        if (fragments != null && fragments.length > 0) {
            where += buildProductFilter(fragments);
        }

        String sql = " select distPrdt._id,FK_DIST_ASSIGNMENT,FK_PRODUCT,FK_LKP_PRODUCT_TYPE,FK_TRACKING_FACTOR_COLLECTION,lookup.CODE" +
                " from TBL_DM_DISTRIBUTION_PRODUCT distPrdt" +
                " join TBL_DM_PRODUCT prd on (distPrdt.FK_PRODUCT = prd._id)" +
                " join TBL_GN_LOOKUP lookup on (lookup._id = distPrdt.FK_LKP_PRODUCT_TYPE) " +
                " LEFT JOIN TBL_DM_TRACKING_FACTOR_COLLECTION as tfc ON (tfc._id = FK_TRACKING_FACTOR_COLLECTION ) " +
                where;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            // Passing null as the code makes readProducts build plain DistributionProduct objects,
            // not the ExtendedRecord subclass.
            List<DistributionProduct> foundProducts = readProducts(cursor, null);
            if (foundProducts != null && foundProducts.size() > 0) {
                for (DistributionProduct product : foundProducts) {
                    // Amounts are loaded with the VEHICLE_REPOSITORY = 0 filter of
                    // queryProductAmounts, so a product whose amounts are all flagged 1 is dropped
                    // below.
                    product.setAmounts(queryProductAmounts(product.getId()));
                    // only products that have amounts are returned
                    if (product.getAmounts() != null && product.getAmounts().size() > 0) {
                        products.add(product);
                    }
                }
            }
        } catch (FinderException e) {
            // Read failures and amount failures are both rewrapped with the fixed message, and the
            // cursor is closed in finally either way.
            throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return products;
    }

    @Override
    public List<OrderDocument> findAllByVehicleDelivery(Long deliveryId, boolean full) throws FinderException {
        List<OrderDocument> assignments;
        String whereClause = " where FK_VEHICLE_REPOSITORY_DELIVERY = " + deliveryId;
        try {
            assignments = queryAssignments(whereClause, full);
        } catch (FinderException e) {
            throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"FK_VEHICLE_REPOSITORY_DELIVERY"},
                    new Object[]{deliveryId});
        }
        return assignments;
    }

    @Override
    public Long findIdBySrvPk(Long srvPk) {
        Cursor cursor = null;
        String where = "SRV_PK = " + srvPk;

        try {
            cursor = database.query2("TBL_DM_DISTRIBUTION_ASSIGNMENT", AssignmentColumns.ASSIGNMENT_COLUMNS, where, null);
            while (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    @Override
    public boolean existsWithStatus(Long tourId, boolean negation, NamedEntry... statusArray) {
        boolean hasStatus = false;
        String where = "FK_TOUR = " + tourId;
        StringBuilder statusWhere = new StringBuilder();
        for (NamedEntry status : statusArray) {
            statusWhere.append(" and ");
            statusWhere.append("FK_LKP_STATUS");
            statusWhere.append(negation ? " != " : " = ");
            statusWhere.append(status.getId());
        }
        where += statusWhere.toString();
        Cursor cursor = null;
        try {
            // A null column list selects all columns, and only whether a first row exists is used.
            cursor = database.query2("TBL_DM_DISTRIBUTION_ASSIGNMENT", null, where, null);
            hasStatus = cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasStatus;
    }

    @Override
    public List<CountItem> findExtraInfos(Long assignmentId, String[] fragments, String limit) {
        List<CountItem> extraInfos = new ArrayList<>();
        String whereClause = "";
        String sql = String.format(" select  _id,FK_DIST_ASSIGNMENT,SRV_PK,DESCRIPTION"
                + " from TBL_DM_DISTRIBUTION_ASSIGNMENT_EXTRA_INFO"
                + " where FK_DIST_ASSIGNMENT = %s",
                assignmentId);
        if (fragments != null) {
            whereClause += buildExtraInfoFilter(fragments);
        }
        sql += whereClause;
        if (limit != null) {
            if (!LIMIT_PATTERN.matcher(limit).matches()) {
                throw new IllegalArgumentException("invalid LIMIT clause: " + limit);
            }
            sql += " limit " + limit;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            extraInfos = readExtraInfos(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return extraInfos;
    }

    @Override
    @SneakyThrows
    public List<OrderDocument> findByTour(Long tourId, boolean full) {
        List<OrderDocument> assignments;
        String whereClause = " where FK_TOUR = " + tourId;
        try {
            assignments = queryAssignments(whereClause, full);
        } catch (FinderException e) {
            throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"FK_TOUR"},
                    new Object[]{tourId});
        }
        return assignments;
    }

    @Override
    public void updateStatusBySrvPk(Long id, NamedEntry state) throws UpdateException {
        String where = "SRV_PK = " + id;
        ContentValues values = new ContentValues();
        values.put("FK_LKP_STATUS", state.getId());
        try {
            database.updateRows("TBL_DM_DISTRIBUTION_ASSIGNMENT", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"SRV_PK"},
                    new Object[]{id});
        }
    }

    @Override
    public List<SelectableOption> findContainers(Long assignmentId, String[] fragments) {
        String where = "";
        if (fragments != null && fragments.length > 0) {
            where += buildContainerFilter(fragments);
        }
        where = "where FK_DIST_ASSIGNMENT = " + assignmentId + " AND VEHICLE_REPOSITORY = 0 " + where;
        String sql = " select distCon._id,FK_DIST_ASSIGNMENT,FK_CONTAINER,QUANTITY,VEHICLE_REPOSITORY,con.NAME AS CONTAINER_NAME,con.CODE" +
                ",MEUN.NAME AS MEUN_NAME from TBL_DM_DISTRIBUTION_CONTAINER distCon" +
                " join TBL_DM_CONTAINER con on (distCon.FK_CONTAINER = con._id) " +
                " INNER JOIN TBL_DM_MEASUREMENT_UNIT MEUN " +
                " ON MEUN.SRV_PK = con.UNIT_SRV_PK " +
                where;
        // The cursor is opened before the try, so only a successful query reaches the finally that
        // closes it.
        Cursor cursor = database.rawQuery2(sql, null);
        try {
            return readContainers(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Long insertAssignment(Long tourId, final OrderDocument assignment) throws CreateException {
        ContentValues values = new ContentValues();
        try {
            values.put("SRV_PK", assignment.getSecondId());
            values.put("FK_TOUR", tourId);
            values.put("NUMBER", assignment.getNumber());
            values.put("VEHICLE_NUMBER", assignment.getName());
            values.put("DRIVER_NAME", assignment.getDescription());
            values.put("DELIVER_DATE", assignment.getDate() == null ? null : Long.valueOf(assignment.getDate().getTime()));
            // getCondition() and getWarehouse() must be non-null, as in updateAssignment.
            values.put("FK_STORE", assignment.getCondition().getServerPk() == null ? null : storeDao.findItem(assignment.getCondition().getServerPk()).getId());
            values.put("FK_PLANT", assignment.getWarehouse().getSrvPk() == null ? null
                    : plantDao.findAssignment(assignment.getWarehouse().getSrvPk()).getId());
            values.put("TRANSPORTATION_COMPANY", assignment.getCode());
            values.put("FK_LKP_STATUS", assignment.getCategory() == null ? null
                    : lookupDao.findNamedEntryByCodes(assignment.getCategory().getCode(), assignment.getCategory().getSortKey()).getId());
            // Cleared first so that an unresolved broker stores null, the same rule as in
            // updateAssignment.
            values.putNull("FK_MAIN_BROKER");
            if (assignment.getBroker() != null) {
                MainBrokerData mainBrokerData = brokerDao.findByServerId(assignment.getBroker().getSrvPk());
                if (mainBrokerData != null) values.put("FK_MAIN_BROKER", mainBrokerData.getId());
            }
            values.put("HAS_TOLERANCE", assignment.isActive() ? 1 : 0);
            values.put("VEHICLE_ID", assignment.getRemark());
            values.put("DELIVERY_TYPE", assignment.getSequence());
            values.put("HOT_SALES_AREA_REF", assignment.getParentId());
            if (assignment.getPartner() != null)
                values.put("FK_DISTRIBUTION_SHIFT", assignment.getPartner().getId() == null ? null : shiftDao.findById(assignment.getPartner().getId()).getId());
            long insertedId = database.insertRow("TBL_DM_DISTRIBUTION_ASSIGNMENT", null, values);
            Long assignmentId = insertedId;
            // The id is written back into the assignment so the caller can later pass it to the
            // update and status methods.
            assignment.setId(assignmentId);
            List<ExtendedRecord> products = assignment.getSubItems();
            if (products != null && products.size() > 0)
                for (ExtendedRecord product : products) {
                    insertProduct(assignmentId, product);
                }
            List<PlainRecord> orderProducts = assignment.getEntries();
            if (orderProducts != null && orderProducts.size() > 0)
                for (PlainRecord orderProduct : orderProducts) {
                    insertProduct(assignmentId, orderProduct);
                }
            List<SelectableOption> containers = assignment.getOptions();
            if (containers != null && containers.size() > 0)
                insertContainers(assignmentId, containers);
            List<CountItem> extraInfos = assignment.getAttachments();
            if (extraInfos != null && extraInfos.size() > 0)
                for (CountItem extraInfo : extraInfos) {
                    // Receives the primitive insertedId, which holds the same value as
                    // assignmentId.
                    insertExtraInfo(insertedId, extraInfo);
                }
            return assignmentId;
        } catch (FinderException e) {
            throw new CreateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", assignment);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", assignment);
        }
    }

    /**
     * Sets the extra info's count to the assignment id before building the row, so
     * FK_DIST_ASSIGNMENT always matches the argument, whatever count held before. Total becomes
     * SRV_PK and name becomes DESCRIPTION, the pairs readExtraInfos reads back. The new id is set
     * on the object only after a successful insert.
     */
    public Long insertExtraInfo(long assignmentId, final CountItem extraInfo) throws CreateException {
        long extraInfoId;
        Long result;
        extraInfo.setCount(assignmentId);
        ContentValues values = new ContentValues();
        values.put("SRV_PK", Long.valueOf(extraInfo.getTotal()));
        values.put("FK_DIST_ASSIGNMENT", Long.valueOf(extraInfo.getCount()));
        values.put("DESCRIPTION", extraInfo.getName());
        try {
            extraInfoId = database.insertRow("TBL_DM_DISTRIBUTION_ASSIGNMENT_EXTRA_INFO", null, values);
            result = extraInfoId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", extraInfo);
        }
        extraInfo.setId(extraInfoId);
        return result;
    }

    @Override
    public int countPendingInvoices(Assignment2 assignment) {
        int count = 0;

        NamedEntry status2 = lookupDao.findNamedEntryByCodes("SALES_ASSIGNMENT_STATUS_TYPE", "1");
        NamedEntry status3 = lookupDao.findNamedEntryByCodes("SALES_ASSIGNMENT_STATUS_TYPE", "3");
        // The NOT IN sub-select lists the ids of rows in the excluded statuses, so rows with a
        // null status are counted too.
        String coldNonDefWhere = "FK_TIAC = " + assignment.getId() +
                " AND _id" +
                " NOT IN (SELECT _id FROM TBL_DM_COLD_NON_DEFINITIVE_INVOICE WHERE FK_LKP_STATUS = " + status2.getId() +
                " OR FK_LKP_STATUS = " + status3.getId() + ")";
        Cursor coldNonDefCursor = database.query2("TBL_DM_COLD_NON_DEFINITIVE_INVOICE", OrderContract.ORDER_COLUMNS, coldNonDefWhere, null);
        if (coldNonDefCursor != null && coldNonDefCursor.getCount() > 0) {
            count = count + coldNonDefCursor.getCount();
        }
        // Each cursor is closed right after its count is taken, before the next query opens.
        if (coldNonDefCursor != null && !coldNonDefCursor.isClosed()) coldNonDefCursor.close();

        NamedEntry status4 = lookupDao.findNamedEntryByCodes("COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "1");
        NamedEntry status5 = lookupDao.findNamedEntryByCodes("COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "3");
        // getGrade() must be non-null; its id, not the assignment's own id, keys the definitive
        // invoices.
        String coldDefWhere = "FK_TOUR_ITEM = " + assignment.getGrade().getId() +
                " AND _id" +
                " NOT IN (SELECT _id FROM TBL_DM_COLD_DEFINITIVE_INVOICE WHERE FK_LKP_STATUS = " + status4.getId() +
                " OR FK_LKP_STATUS = " + status5.getId() + ")";
        Cursor defInvoiceCursor = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE", InvoiceContract.INVOICE_COLUMNS, coldDefWhere, null);
        if (defInvoiceCursor != null && defInvoiceCursor.getCount() > 0) {
            count = count + defInvoiceCursor.getCount();
        }
        if (defInvoiceCursor != null && !defInvoiceCursor.isClosed()) defInvoiceCursor.close();

        return count;
    }

    @Override
    public boolean hasActiveAssignments(@NonNull Long tourId) throws FinderException {
        NamedEntry status = lookupDao.findNamedEntryByCodes("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
        String where = "FK_TOUR = " + tourId + " and FK_LKP_STATUS = " + status.getId();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_DISTRIBUTION_ASSIGNMENT", new String[]{"_id"}, where, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count > 0)
                    return true;
                else
                    return false;
            } else {
                throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public PendingChangeFlags countSalesDocuments(Long assignmentId, Long receiptId, Long warehouseId) {
        PendingChangeFlags drataNoCount = new PendingChangeFlags();
        String query = DrataNoQueries.buildCombinedQuery(assignmentId, receiptId, warehouseId);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(query, null);
            while (cursor.moveToNext()) {
                // Rows with a null count are skipped, and labels not listed in the switch are
                // ignored, so their fields keep the values the new PendingChangeFlags started
                // with. If a label occurs twice, the later row wins.
                if (cursor.isNull(cursor.getColumnIndex("DrataNoCount")) == false) {
                    String queryType = cursor.getString(cursor.getColumnIndex("queryType"));
                    int count = cursor.getInt(cursor.getColumnIndex("DrataNoCount"));

                    switch (queryType) {
                        case "ORDER_ASSIGNMENT":
                            drataNoCount.setPendingPosts(count);
                            break;
                        case "COLD_DEFINITIVE":
                            drataNoCount.setPendingUpdates(count);
                            break;
                        case "HOT_SALES":
                            drataNoCount.setPendingSends(count);
                            break;
                        case "RETURN_PERMIT":
                            drataNoCount.setPendingInserts(count);
                            break;
                        case "SALES_ASSIGNMENT":
                            drataNoCount.setPendingDeletes(count);
                            break;
                        case "CONTAINER_DOC":
                            drataNoCount.setPendingAttachments(count);
                            break;
                    }
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return drataNoCount;
    }

    @Override
    public void deleteAssignment(Long assignmentId) throws RemoveException {
        AssignmentProductDao assignmentProductDao = new SalesAssignmentDao(database);
        // The fully qualified name picks the class in app.talledex and holds it through the
        // PelriVoDao type imported from app.pelrivo.
        PelriVoDao pelriVoDao = new app.talledex.PelriVoDao(database);
        InvoiceDao invoiceDao = new ColdDefinitiveInvoiceDao(database);
        TellaTecDao tellaTecDao = new TellaTecDao2(database);

        try {
            assignmentProductDao.removeByDistAssignment(assignmentId);
            pelriVoDao.removeItem(assignmentId);
            invoiceDao.removeById(assignmentId);
            tellaTecDao.remove(assignmentId);
            String assignmentWhere = "_id = " + assignmentId;
            database.deleteRows("TBL_DM_DISTRIBUTION_ASSIGNMENT", assignmentWhere, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", new String[]{"_id"}, new Object[]{assignmentId});
        }
    }

    @Override
    public long countProducts(Long assignmentId) {
        long count;
        String where = "where FK_DIST_ASSIGNMENT = " + assignmentId + " and lookup.CODE= 1";
        String sql = " select count(*) from TBL_DM_DISTRIBUTION_PRODUCT distPrdt" +
                " join TBL_GN_LOOKUP lookup on (lookup._id = distPrdt.FK_LKP_PRODUCT_TYPE) " +
                where;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            // count(*) returns one row even when nothing matches, so the 0L fallback applies only
            // if the cursor yields no row at all.
            count = cursor.moveToNext() ? cursor.getLong(0) : 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
