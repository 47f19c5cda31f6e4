/*
 * Stores distribution order assignments and their items in the SQLite tables
 * TBL_DM_ORDER_ASSIGNMENT and TBL_DM_ORDER_ASSIGNMENT_ITEM, and rebuilds them from those tables.
 * On the write path, insert and insertNew go through insertAssignment. It uses
 * buildAssignmentValues to turn each referenced object into a local foreign key with the helper
 * DAOs, inserts the header row, resolves pack ids, then builds and inserts one row per item with
 * buildItemValues. On the read path, each query passes its cursor to readAssignments or loadItems,
 * which rebuild objects row by row and fetch each referenced entity separately. Every helper DAO
 * shares the one SqliteAccessor given to the constructor. Many interface methods here throw
 * UnsupportedOperationException or return a fixed value.
 */
package app.distribution.tellatec;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.dao5.ItemDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.database.DocumentDao;
import app.distribution.DistributionDao;
import app.model2.AbstractDocument;
import app.model2.CodeRef;
import app.model2.Customer3;
import app.model2.MeasurementRecord;
import app.model2.NamedEntry;
import app.tour3.TourActivityDao;
import app.model2.NumberedItemData;
import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.ServiceOrder;
import app.model2.Suggestion;
import app.model2.UserLocationPeriod;
import app.order3.TellaTecData;
import app.order3.TellaTecItemData;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.dratano.DistributionAssignmentDaoImpl;
import app.dratano.dao.SalesDocumentDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.location3.LocationDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.store.dao.StoreDao;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;
import distribution.shift.dao.DistributionShiftDao;
import persistence.RecordDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Implements TellaTecDao over DaoBase's database handle; the write path and the read path are kept
 * symmetric column by column, so a column added to one builder usually needs a matching read in
 * readAssignments or loadItems.
 */
public class TellaTecDao2 extends DaoBase implements TellaTecDao {
    /**
     * Resolves lookup rows (status, currency, sales type, payer type, payment agreement, contact
     * link) by their codes or server keys into local row ids, and back again when reading.
     */
    private final DataDao assignmentLookupDao;
    /**
     * Resolves products, measurement units, tracking factors and pack ids for items; also creates
     * tracking-factor rows when no stock match exists.
     */
    private final ProductRepository productDao;
    private final DocumentDao userDao;
    private final EnforcementDao policyDao;
    private final CustomerDao customerDao;
    private final app.provider.TellaTecDao plantDao;
    private final ItemDao storeDao;
    private final DistributionDao distAssignmentDao;
    /**
     * Handles allotments, attachments and line-item lookups for this table family; it is built
     * with a TellaTecTableInfo so it works against the tables used here.
     */
    private final SalesDocumentDao trackingDao;
    private final RecordDao shiftDao;
    private final MainBrokerDao brokerDao;
    private final LocationDao locationDao;
    /**
     * Read once when the DAO is built; buildItemValues consults it on every item to decide between
     * inventory and tracking-factor columns.
     */
    private final SettingsService configuration = ServiceLocator.getSettingsService();

    /**
     * Each collaborator is created on the same accessor, so lookups made while building a row see
     * the same database that the row is written to.
     */
    public TellaTecDao2(SqliteAccessor accessor) {
        super(accessor);
        assignmentLookupDao = new SalesDatabaseDao(accessor);
        productDao = new ProductDao(accessor);
        userDao = new CyvoTroDaoImpl(accessor);
        policyDao = new SalesPolicyDao(accessor);
        customerDao = new app.customer.CustomerDao(accessor);
        plantDao = new PlantDao(accessor);
        storeDao = new StoreDao(accessor);
        distAssignmentDao = new DistributionAssignmentDaoImpl(accessor);
        trackingDao = new SalesDocumentDao(accessor, new TellaTecTableInfo());
        shiftDao = new DistributionShiftDao(accessor);
        brokerDao = new MainBrokerSqlDao(accessor);
        locationDao = new app.location4.LocationDao(accessor);
    }

    /**
     * Full insert: header and item price columns are written, and attachments and item allotments
     * are stored after the rows.
     */
    @Override
    public Long insert(SalesDocument saleDocument) throws CreateException {
        return insertAssignment(saleDocument, false);
    }

    /**
     * Insert for a new order: price and policy columns are left out, items flagged deleted are
     * skipped and no allotments or attachments are written.
     */
    @Override
    public Long insertNew(SalesDocument assignment) throws CreateException {
        return insertAssignment(assignment, true);
    }

    /**
     * Maps a TellaTecData onto header columns, replacing each referenced object with the local row
     * id found by a lookup DAO. When idHeader is true, the four header price columns are omitted.
     * A lookup that fails throws FinderException; only the ones in the inner try block are
     * rewrapped with this DAO's label, and the others propagate as thrown. CHANGE_DATE is set
     * here, while CREATE_DATE is added by insertAssignment.
     */
    private ContentValues buildAssignmentValues(TellaTecData data, boolean idHeader)
            throws FinderException {
        ContentValues values = new ContentValues();

        // Omitted rather than written as NULL when absent, so the column keeps its table default
        // on insert.
        if (data.getSrvPk() != null)
            values.put("SRV_PK", data.getSrvPk());//1

        // The address is stored as the customer header row found for the address owner's id; a
        // null address writes NULL.
        values.put("FK_ADRS",
                data.getAddress() == null ? null : customerDao.findHeaderByCustomerId(data.getAddress()
                        .getOwnerId()).getId());//2

        // getEndDate is dereferenced without a check, so every document passed in needs an end
        // date; it is stored as epoch milliseconds and read back into endDate.
        values.put("DATE", data.getEndDate().getTime());//3
        // Both branches yield the note itself, so a null note stays NULL in the column.
        values.put("SALES_EMPLOYEE_NAME", data.getNote() == null ? null
                : data.getNote());//4

        try {
            Long salesAccountPL = null;

            // The customer's server id is turned into the local customer row id; this id is also
            // handed to createSalesAccount when a route account has to be created.
            Long customerId = data.getCustomer() != null ?
                    customerDao.loadCustomerById(data.getCustomer().getCustomerId(), false).getId()
                    : null;
            values.put("FK_CSMR", customerId);//5

            values.put("GUID", data.getGuid());//6

            // The registrant, its user and its location must all be non-null here; the row is
            // found by the pair of server keys, user first and location second.
            values.put("FK_USRSLOF_REGISTRANT",
                    userDao.findOpenByKeyPair(data.getRegistrant()
                                    .getUser().getSrvPk(),
                            data.getRegistrant()
                                    .getLocation().getServerId()).getId());//7

            // Status lookups use the pair of code and sort key rather than an id, so the lookup
            // row must already exist locally or FinderException is raised.
            values.put("FK_LKP_STATUS", data.getStatus() == null
                    ? null : assignmentLookupDao.findNamedEntryByCodes(
                    data.getStatus().getCode(), data.getStatus().getSortKey()).getId());//8

            values.put("FK_CRNCY", data.getCurrency() == null ? null
                    : assignmentLookupDao.findCurrency(data.getCurrency().getSrvPk()).getId());//9

            values.put("FK_SLTP", data.getSalesType() == null ? null
                    : assignmentLookupDao.findSalesType(data.getSalesType()
                    .getSecondId()).getId());//10

            values.put("FK_LKP_PAYER_TYPE", data.getPayerType() == null ? null
                    : assignmentLookupDao.findLookupByCodes(data.getPayerType().getCode(),
                    data.getPayerType().getSortKey()).getId());//11

            // A route account is matched by its secondary id. If the lookup throws
            // FinderException, a new account is created instead. If it returns null, the column
            // stays NULL. For example, an unknown route account with a known customer 12 is
            // created for customer 12 and its new id is stored.
            if (data.getRouteAccount() != null) {
                try {
                    Suggestion salesAccountFromTBL_SLACC_ACCOUNT;
                    salesAccountFromTBL_SLACC_ACCOUNT = customerDao
                            .findRecordByCustomerId(data
                                    .getRouteAccount().getSecondaryId());
                    if (salesAccountFromTBL_SLACC_ACCOUNT != null)
                        salesAccountPL = salesAccountFromTBL_SLACC_ACCOUNT.getId();
                } catch (FinderException e1) {
                    salesAccountPL = createSalesAccount(data, customerId);
                }
            }

            // NULL when there is no route account, when the lookup returned null, or when creation
            // failed.
            values.put("FK_SLACC_ACCOUNT", salesAccountPL);//12

        } catch (FinderException e) {
            // Rewraps lookup failures from this block with the header label, so callers see which
            // kind of record was being written.
            throw new FinderException(e, "سفارش توزیعی");
        }


        // These lookups sit outside the try block, so their FinderException reaches the caller
        // without the header label.
        values.put("FK_PAYAGR", data.getPaymentAgreement() == null ? null
                : assignmentLookupDao.findPaymentAgreement(data
                .getPaymentAgreement().getOwnerId()).getId());//13

        values.put("FK_SLAR", data.getSalesArea() == null ? null
                : assignmentLookupDao.findContactLink(data.getSalesArea()
                .getSecondId()).getId());//14

        // insertNew passes true here, which leaves PRICE, NET_PRICE, ADDITION_AMOUNT and
        // REDUCTION_AMOUNT unset so they take their column defaults.
        if (!idHeader) {
            if (data.getPrice() != null)
                values.put("PRICE", data.getPrice());//15

            if (data.getNetPrice() != null)
                values.put("NET_PRICE", data.getNetPrice());//16

            if (data.getAdditionAmount() != null)
                values.put("ADDITION_AMOUNT", data.getAdditionAmount());//17

            if (data.getReductionAmount() != null)
                values.put("REDUCTION_AMOUNT", data.getReductionAmount());//18
        }

        // Written even when null, so the column is explicitly NULL for a missing description.
        values.put("DESCRIPTION", data.getDescription());//20

        if (data.getTiac() != null)//21
            values.put("FK_TIAC", data.getTiac()
                    .getId());

        // FK_TOUR_ITEM is the column that findItemsByAssignment, findOrderAssignments and
        // findByAddress filter on, and readAssignments rebuilds it as the warehouse stub.
        values.put("FK_TOUR_ITEM", data.getWarehouse() == null ? null :
                data.getWarehouse().getId());//23

        // remove() deletes headers by this column, so headers written without a period cannot be
        // removed through it.
        if (data.getPeriod() != null) {
            values.put("FK_DIST_ASSIGNMENT", data.getPeriod().getId());
        }
        // The contract is looked up in the store table by its server key; a missing store row
        // raises FinderException without the header label.
        values.put("FK_STORE", data.getContract() == null ? null
                : storeDao.findItem(data.getContract().getServerPk()).getId());//27

        values.put("FK_PLANT", data.getOrderDocument() == null ? null
                : plantDao.findAssignment(data.getOrderDocument().getSrvPk()).getId());//28

        if (data.getLocation() != null)
            values.put("FK_LOCATION", data.getLocation().getId());

        values.put("FK_SRV_ERR", data.getServiceError() != null ? data.getServiceError().getId() : null);//30

        if (data.getRegisterDate() != null)
            values.put("REGISTER_DATE", data.getRegisterDate().getTime());

        // Always stamped with the current time, so each build of the row marks it as changed now.
        values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());

        if (data.getOperationDate() != null)
            values.put("OPERATION_DATE", data.getOperationDate().getTime());

        if (data.getNumber() != null)
            values.put("NUMBER", data.getNumber());

        // Boolean wrappers are stored as 1 or 0; a null wrapper leaves the column out entirely,
        // and readAssignments then reads it back as false.
        if (data.isPrinted() != null) {
            values.put("IS_PRINTED", data.isPrinted() ? 1 : 0);
        }
        if (data.isShared() != null) {
            values.put("IS_SHARED", data.isShared() ? 1 : 0);
        }
        if (data.getSettlementPeriod() != null)
            values.put("SETTLEMENT_PERIOD", data.getSettlementPeriod());

        if (data.getSettlementPeriodStatus() != null)
            values.put("SETTLEMENT_PERIOD_STATUS", data.getSettlementPeriodStatus());

        // The shift is found by its server key; readAssignments later attaches the shift row
        // through setCustomer.
        values.put("FK_DISTRIBUTION_SHIFT",
                data.getDistributionShift() == null ? null
                        : shiftDao.findById(data.getDistributionShift().getSrvPk()).getId());

        values.put("DISTRIBUTION_DATE",
                data.getDistributionDate() != null ? data.getDistributionDate().getTime() : null);

        // putNull, unlike leaving a key out, forces NULL even when the column has a default, so
        // these three references are cleared whenever the object has none.
        if (data.getReason() != null)
            values.put("FK_ALTERNATIVE_VISITOR", data.getReason().getId());
        else values.putNull("FK_ALTERNATIVE_VISITOR");

        if (data.getDeviceMobileDataState() != null)
            values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE"
                    , data.getDeviceMobileDataState().getId());
        else values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");

        if (data.getMainBroker() != null)
            values.put("FK_MAIN_BROKER"
                    , data.getMainBroker().getId());
        else values.putNull("FK_MAIN_BROKER");


        // VISITOR_BRAND_ID is only written together with VISITOR_CUSTOMER_ID; when the customer id
        // is null, the brand column is left out and only the customer column is set NULL.
        if (data.getVisitorCustomerId() != null) {
            values.put("VISITOR_CUSTOMER_ID", data.getVisitorCustomerId());
            values.put("VISITOR_BRAND_ID", data.getAssignedId());
        } else
            values.putNull("VISITOR_CUSTOMER_ID");

        return values;
    }

    // Stores the route's sales account for the customer and returns its new id
    private Long createSalesAccount(TellaTecData data, Long customerId) {
        // createCustomerItems takes a list, so the single route account is wrapped in a
        // one-element list; the id returned is whatever the Suggestion carries after that call.
        List<Suggestion> tmp = new ArrayList<>();
        tmp.add(data.getRouteAccount());
        try {
            customerDao.createCustomerItems(customerId, tmp);
            return tmp.get(0).getId();
        } catch (CreateException e) {
            // A creation failure is swallowed, which leaves FK_SLACC_ACCOUNT NULL on the header
            // instead of failing the insert.
            return null;
        }
    }

    /**
     * Maps one item onto item columns, linked to its header through orderId. When trackingHeader
     * is true, fee, price, parent, policy, type and condition columns are omitted. Lookups outside
     * the last try block propagate their FinderException unwrapped. The tracking-factor column set
     * here may be overwritten by insertAssignment once a stock row is resolved.
     */
    private ContentValues buildItemValues(TellaTecItemData item, Long orderId,
                                          boolean trackingHeader) throws FinderException {
        ContentValues values = new ContentValues();
        Boolean tflvFromIni;
        try {
            // The setting is read for the current session user on every item; any exception, not
            // only a missing setting, falls back to false.
            tflvFromIni = configuration.checkSettingValue("ProductsTrackingFactorVisible",
                    SessionManager.getInstance().getCurrentUserId());
        } catch (Exception e) {
            tflvFromIni = false;
        }

        // Both branches give the same value, so a null server key writes NULL.
        values.put("SRV_PK", item.getSrvPk() == null ?
                null : item.getSrvPk());//1

        values.put("FK_ORDER_ASSIGNMENT", orderId);//2

        values.put("QUANTITY", item.getQuantity());//3

        values.put("PRIORITY", item.getPriority());//4

        // The measurement unit is found by the secondary id of the unit's measurement.
        values.put("FK_MEUN", item.getProductUnit() == null ? null
                : productDao.findMeasurementUnitBySrvPk(item
                .getProductUnit().getMeasurement().getSecondaryId()).getId());//5

        // getProductUnit() is dereferenced here without a check, so every item reaching this point
        // needs a product unit; the product is looked up by its getAmount() value.
        values.put("FK_PRODUCT", item.getProductUnit()
                .getProduct() == null ? null :
                productDao.findProductBySrvPk(item.getProductUnit().getProduct().getAmount(), false)
                        .getId());//6

        // With the setting on and a detail present, only the inventory id is written and the
        // tracking factor is ignored; otherwise the tracking-factor id is used if present.
        // loadItems reads them back in the same order of precedence.
        if (tflvFromIni && item.getDetail() != null) {
            values.put("FK_PRODUCT_INVENTORY", item.getDetail().getId());//7
        } else if (item.getTrackingFactor() != null) {
            values.put("FK_TRACKING_FACTOR_COLLECTION", item
                    .getTrackingFactor().getId());
        }

        if (!trackingHeader) {
            if (item.getFee() != null)
                values.put("FEE", item.getFee());
            else
                values.put("FEE", new BigDecimal(-1).toString());//8

            if (item.getPrice() != null)
                values.put("PRICE", item.getPrice());

            if (item.getNetPrice() != null)
                values.put("NET_PRICE", item.getNetPrice());

            if (item.getAdditionAmount() != null)
                values.put("ADDITION_AMOUNT", item.getAdditionAmount());

            if (item.getReductionAmount() != null)
                values.put("REDUCTION_AMOUNT", item.getReductionAmount());//9

            // Only the parent's id is stored; loadItems rebuilds the link with linkParentItems.
            if (item.getParentItem() != null)
                values.put("FK_ORDER_ASSIGNMENT_ITEM_PARENT", item
                        .getParentItem().getId());

            // The free-product policy is resolved through its linked id into a local policy row
            // id.
            values.put("FK_SLPLCY_FREE_PRODUCT_POLICY",
                    item.getFreeProductPolicy() == null ? null :
                            policyDao.getById(item.getFreeProductPolicy().getLinkedId())
                                    .getId());//10

            // The item type is resolved like the header status, by code and sort key.
            if (item.getType() != null)
                values.put("FK_LKP_TYPE", assignmentLookupDao.
                        findLookupByCodes(item.getType().getCode(), item.getType().getSortKey()).getId());

            if (item.getFreeProductConditionRowId() != null)//11
                values.put("FREE_PRODUCT_CONDITION_ROW_ID",
                        item.getFreeProductConditionRowId());
        }
        values.put("DESCRIPTION", item.getDescription());//12

        if (item.getSettlementPeriod() != null)//13
            values.put("SETTLEMENT_PERIOD", item.getSettlementPeriod());

        if (item.getNorriLia() != null)//14
            values.put("FK_PRODUCT_PACK", item.getNorriLia().getId());

        if (item.getNorriLiaItem() != null)//15
            values.put("FK_PRODUCT_PACK_ITEM", item.getNorriLiaItem().getId());

        if (item.getNorriLiaQuantity() != null)//16
            values.put("PRODUCT_PACK_QUANTITY", item.getNorriLiaQuantity());

        // The item's active flag is stored in IS_RECOMMENDED as 1 or 0, and loadItems maps it back
        // with setActive.
        values.put("IS_RECOMMENDED", item.isActive() ? 1 : 0);//17

        // Both price-based columns are forced to NULL when absent, so they never keep a table
        // default.
        if (item.getPriceBasedUnitRef() != null)//18
            values.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
        else
            values.putNull("PRICE_BASED_UNIT_REF");

        if (item.getPriceBasedFee() != null)//19
            values.put("PRICE_BASED_FEE", item.getPriceBasedFee());
        else
            values.putNull("PRICE_BASED_FEE");

        // Only the sales-area lookup is rewrapped with the item label; earlier lookup failures
        // propagate unchanged.
        try {
            values.put("FK_SLAR", item.getSalesArea() != null ?
                    assignmentLookupDao
                            .findContactLink(item.getSalesArea().getSecondId()).getId() : null);//20

        } catch (FinderException e) {
            throw new FinderException(e, "قلم سفارش توزیعی");
        }
        return values;

    }

    /**
     * Writes one header row and then its item rows, returning the header's new row id. newOrder
     * decides both the idHeader and trackingHeader flags and whether deleted items and allotments
     * are skipped. The document must be a TellaTecData, or the cast fails with ClassCastException.
     * Ids are written back onto the header and item objects as rows are inserted.
     */
    private Long insertAssignment(SalesDocument document, boolean newOrder)
            throws CreateException {

        TellaTecData data = (TellaTecData) document;
        final Long dataId;
        try {
            // CREATE_DATE is added only here, so rebuilt values never overwrite the original
            // creation time.
            ContentValues orderValues = buildAssignmentValues(data, newOrder);
            orderValues.put("CREATE_DATE",
                    DateTimeUtils.getCurrentTimeMillis());
            dataId = database
                    .insertRow("TBL_DM_ORDER_ASSIGNMENT", null, orderValues);
        } catch (DataBaseException e) {
            // Only database errors are turned into CreateException here; a FinderException from a
            // lookup propagates as is.
            throw new CreateException(e, "سفارش توزیعی", data);
        }

        // The new id is stored on the object before the items are written, and every item row
        // carries it as FK_ORDER_ASSIGNMENT.
        data.setId(dataId);
        // Header attachments are stored only on a full insert and only when the list is non-empty.
        if (!newOrder && data.getAttachments() != null && !data.getAttachments().isEmpty())
            trackingDao.insertAllotments(data.getAttachments(), dataId);

        // Pack and pack-item ids must be resolved before any item row is built, since
        // buildItemValues copies getNorriLia().getId() and getNorriLiaItem().getId() into
        // the row.
        resolvePackIds(data.getItems());
        // Must run after resolvePackIds and before the loop, because both rewrite ids on the same
        // items that buildItemValues reads.
        resolvePackItemIds(data.getItems());

        for (TellaTecItemData item : data.getItems()) {
            // A new order drops items flagged deleted; a full insert keeps them, so their rows are
            // written too.
            if (newOrder && item.isDeleted()) {
                continue;
            }
            final Long itemId;
            try {
                ContentValues itemValues = buildItemValues(item, dataId, newOrder);
                // An existing stock row matching all five key/count pairs of the tracking factor
                // is reused. If none is found, the tracking factor is saved as a new row. The
                // chosen id overwrites whatever buildItemValues put in this column, even when the
                // inventory branch was taken there.
                if (item.getTrackingFactor() != null) {
                    Long valueAdded;
                    try {
                        valueAdded = productDao.findProductStock(item.getTrackingFactor().getKey1(),
                                item.getTrackingFactor().getCount1(),
                                item.getTrackingFactor().getKey2(),
                                item.getTrackingFactor().getCount2(),
                                item.getTrackingFactor().getKey3(),
                                item.getTrackingFactor().getCount3(),
                                item.getTrackingFactor().getKey4(),
                                item.getTrackingFactor().getCount4(),
                                item.getTrackingFactor().getKey5(),
                                item.getTrackingFactor().getCount5()).getId();
                    } catch (FinderException e) {
                        valueAdded = productDao.saveAttachment(
                                item.getTrackingFactor());
                    }
                    itemValues.put("FK_TRACKING_FACTOR_COLLECTION", valueAdded);
                }
                itemId = database.insertRow("TBL_DM_ORDER_ASSIGNMENT_ITEM",
                        null, itemValues);
                // The item id is stored on the object so callers and allotments can refer to the
                // new row.
                item.setId(itemId);
            } catch (DataBaseException e) {
                throw new CreateException(e, "قلم سفارش توزیعی", item);
            }

            // Item allotments follow the same rule as header attachments: a full insert only, with
            // a non-empty list.
            if (!newOrder && item.getAllotments() != null && !item.getAllotments().isEmpty())
                trackingDao.insertFilteredAllotments(item.getAllotments(), itemId);
        }

        return dataId;
    }

    /**
     * Builds one TellaTecData per remaining cursor row. Most referenced entities are fetched one
     * lookup at a time, so each row causes several queries. A non-null status or registrant is
     * used as is instead of being looked up, and loadTiac and loadItems control the two most
     * costly lookups. The caller owns the cursor and must close it, and any FinderException is
     * rewrapped with the order label.
     */
    private List<TellaTecData> readAssignments(Cursor cursor, boolean loadItems, NamedEntry status,
                                                      UserLocationPeriod registrant, boolean loadTiac)
            throws FinderException {
        List<TellaTecData> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                TellaTecData data = new TellaTecData();
                // The cursor needs the header table's columns; getColumnIndex gives -1 for a
                // column missing from the projection.
                data.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

                int idx = cursor.getColumnIndex("SRV_PK");
                if (!cursor.isNull(idx)) {
                    data.setSrvPk(cursor.getLong(idx));
                }

                // DATE is read back into endDate, mirroring buildAssignmentValues.
                long dateLong = cursor.getLong(cursor.getColumnIndex("DATE"));
                data.setEndDate(new Date(dateLong));
                data.setNote(cursor.getString(cursor.getColumnIndex(
                        "SALES_EMPLOYEE_NAME")));
                // FK_SLACC_ACCOUNT is written from the route account but is read back through
                // setRoute by record id.
                int routeIdx = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!cursor.isNull(routeIdx)) {
                    Long routeId = cursor.getLong(routeIdx);
                    data.setRoute(customerDao.findRecordById(routeId));
                }
                // The warehouse is only a stub holding the FK_TOUR_ITEM id; no tour item row is
                // loaded.
                ServiceOrder warehouse = new ServiceOrder();
                warehouse.setId(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM")));
                data.setWarehouse(warehouse);
                data.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                int customerIdx = cursor.getColumnIndex("FK_CSMR");
                // FK_CSMR is read without a null check and the customer is always fetched.
                Long customerId = cursor.getLong(customerIdx);
                data.setCustomerData(customerDao.fetchCustomerById(customerId, false));

                int addrIdx = cursor.getColumnIndex("FK_ADRS");
                if (!cursor.isNull(addrIdx)) {
                    Long addrId = cursor.getLong(addrIdx);
                    data.setAddress(customerDao.findHeaderById(addrId));
                }
                // Every call shown passes null for status and registrant, so these rows are always
                // looked up from the row's own foreign keys.
                if (registrant != null) {
                    data.setRegistrant(registrant);
                } else {
                    int regIdx = cursor.getColumnIndex("FK_USRSLOF_REGISTRANT");
                    Long regId = cursor.getLong(regIdx);
                    data.setRegistrant(userDao.findHeaderById(regId));
                }
                if (status != null) {
                    data.setStatus(status);
                } else {
                    int statusIdx = cursor.getColumnIndex("FK_LKP_STATUS");
                    Long statusId = cursor.getLong(statusIdx);
                    data.setStatus(assignmentLookupDao.findNamedEntry(statusId));
                }
                // The line item is fetched only when requested and only when FK_TIAC holds a
                // value.
                if (loadTiac) {
                    int tiacIdx = cursor.getColumnIndex("FK_TIAC");
                    Long tiacId = cursor.isNull(tiacIdx) ? null :
                            cursor.getLong(tiacIdx);
                    if (tiacId != null) {
                        data.setTiac(trackingDao.findLineItem(tiacId));
                    }
                }

                int paymentIdx = cursor.getColumnIndex("FK_PAYAGR");
                if (cursor.isNull(paymentIdx))
                    data.setPaymentAgreement(null);
                else {
                    data.setPaymentAgreement(assignmentLookupDao.findPaymentAgreementById(cursor.getLong(paymentIdx)));
                }

                int salesAreaIdx = cursor.getColumnIndex("FK_SLAR");
                if (cursor.isNull(salesAreaIdx))
                    data.setSalesArea(null);
                else {
                    data.setSalesArea(assignmentLookupDao.findContactLinkById(cursor.getLong(salesAreaIdx)));
                }

                idx = cursor.getColumnIndex("NUMBER");
                if (cursor.isNull(idx)) {
                    data.setNumber(null);
                } else
                    data.setNumber(cursor.getString(idx));

                idx = cursor.getColumnIndex("REGISTER_DATE");
                if (cursor.isNull(idx)) {
                    data.setRegisterDate(null);
                } else {
                    dateLong = cursor.getLong(idx);
                    data.setRegisterDate(new Date(dateLong));
                }

                // CREATE_DATE, CHANGE_DATE and OPERATION_DATE are read without null checks, unlike
                // REGISTER_DATE above.
                idx = cursor.getColumnIndex("CREATE_DATE");
                long createDate = cursor.getLong(idx);
                data.setCreateDate(new Date(createDate));

                idx = cursor.getColumnIndex("CHANGE_DATE");
                long changeDate = cursor.getLong(idx);
                data.setChangeDate(new Date(changeDate));

                idx = cursor.getColumnIndex("OPERATION_DATE");
                long opDate = cursor.getLong(idx);
                data.setOperationDate(new Date(opDate));

                // Amounts are rebuilt as strings from numbers: a PRICE of 1500 becomes "1500.0"
                // through getDouble, while an ADDITION_AMOUNT of 1500 becomes "1500" through
                // getLong.
                idx = cursor.getColumnIndex("PRICE");
                data.setPrice(cursor.getDouble(idx) + "");

                idx = cursor.getColumnIndex("NET_PRICE");
                data.setNetPrice(cursor.getDouble(idx) + "");

                idx = cursor.getColumnIndex("ADDITION_AMOUNT");
                data.setAdditionAmount(cursor.getLong(idx) + "");

                idx = cursor.getColumnIndex("REDUCTION_AMOUNT");
                data.setReductionAmount(cursor.getLong(idx) + "");

                idx = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(idx))
                    data.setDescription(cursor
                            .getString(idx));

                // Attachments are loaded for every row through loadTrackingFactors, whatever the
                // flags.
                data.setAttachments(loadTrackingFactors(data.getId()));

                int currencyIdx = cursor.getColumnIndex("FK_CRNCY");
                Long currencyId = cursor.getLong(currencyIdx);
                data.setCurrency(assignmentLookupDao.findCurrencyById(currencyId));

                int locationIdx = cursor.getColumnIndex("FK_LOCATION");
                Long locationId = cursor.getLong(locationIdx);
                // A location that cannot be found leaves the location null instead of failing the
                // whole read.
                try {
                    data.setLocation(locationDao.find(locationId));
                } catch (FinderException e) {
                    data.setLocation(null);
                }

                int salesTypeIdx = cursor.getColumnIndex("FK_SLTP");
                Long salesTypeId = cursor.getLong(salesTypeIdx);
                data.setSalesType(assignmentLookupDao.findSalesTypeById(salesTypeId));

                int payerTypeIdx = cursor.getColumnIndex("FK_LKP_PAYER_TYPE");
                Long payerTypeId = cursor.getLong(payerTypeIdx);
                data.setPayerType(assignmentLookupDao.findNamedEntry(payerTypeId));

                int plantIdx = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(plantIdx)) {
                    Long plantId = cursor.getLong(plantIdx);
                    data.setPlant(plantDao.findDocument(plantId));
                }

                int storeIdx = cursor.getColumnIndex("FK_STORE");
                if (!cursor.isNull(storeIdx)) {
                    Long storeId = cursor.getLong(storeIdx);
                    data.setContract(storeDao.findItemById(storeId));
                }

                int srvErrIdx = cursor.getColumnIndex("FK_SRV_ERR");
                if (!cursor.isNull(srvErrIdx)) {
                    Long srvErrId = cursor.getLong(srvErrIdx);
                    data.setServiceError(assignmentLookupDao.findCustomer(srvErrId));
                }


                idx = cursor.getColumnIndex("IS_PRINTED");
                data.setPrinted(cursor.getInt(idx) == 1);

                idx = cursor.getColumnIndex("IS_SHARED");
                data.setShared(cursor.getInt(idx) == 1);

                // Loading items sets the item count from the list size; an ITEMS_COUNT column in
                // the projection then takes precedence over it.
                if (loadItems) {
                    List<DrataNoItem> list = findItems(data.getId(), loadItems);
                    data.setDrataNoItems(list);
                    data.setItemsCount((long) list.size());
                }

                idx = cursor.getColumnIndex("ITEMS_COUNT");
                int quantityIdx = cursor.getColumnIndex("ITEMS_QUANTITY");
                // Both aggregate columns are optional: -1 means the projection does not include
                // them, and then the counts from the item list, if any, stay.
                if (idx != -1 && !cursor.isNull(idx))
                    data.setItemsCount(cursor.getLong(idx));
                if (quantityIdx != -1 && !cursor.isNull(quantityIdx))
                    data.setItemsQuantity(cursor.getDouble(quantityIdx));

                idx = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(idx))
                    data.setSettlementPeriod(cursor.getString(idx));

                idx = cursor.getColumnIndex("SETTLEMENT_PERIOD_STATUS");
                if (!cursor.isNull(idx))
                    data.setSettlementPeriodStatus(cursor.getInt(idx));

                idx = cursor.getColumnIndex("FK_DISTRIBUTION_SHIFT");
                if (!cursor.isNull(idx)) {
                    Long shiftId = cursor.getLong(idx);
                    // The distribution shift row is attached through setCustomer, and
                    // DISTRIBUTION_DATE below is read into startDate.
                    data.setCustomer(shiftDao.findByKey(shiftId));
                }

                idx = cursor.getColumnIndex("DISTRIBUTION_DATE");
                if (!cursor.isNull(idx)) {
                    long shiftDate = cursor.getLong(idx);
                    data.setStartDate(new Date(shiftDate));
                }

                // readBroker expects joined columns with the rb_ prefix in the projection.
                data.setReason(readBroker(cursor));

                idx = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!cursor.isNull(idx)) {
                    Long state = cursor.getLong(idx);
                    data.setDeviceMobileDataState(assignmentLookupDao.findNamedEntry(state));
                }

                idx = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(idx)) {
                    Long brokerId = cursor.getLong(idx);
                    data.setMainBroker(brokerDao.findById(brokerId));
                }

                // VISITOR_CUSTOMER_ID is read back through setSequence, and VISITOR_BRAND_ID
                // through setAssignedId, mirroring the write side.
                int brandIdx = cursor.getColumnIndex("VISITOR_CUSTOMER_ID");
                if (!cursor.isNull(brandIdx))
                    data.setSequence(cursor.getLong(brandIdx));

                brandIdx = cursor.getColumnIndex("VISITOR_BRAND_ID");
                if (!cursor.isNull(brandIdx))
                    data.setAssignedId(cursor.getLong(brandIdx));

                // The period is loaded by id without its items, matching the FK_DIST_ASSIGNMENT
                // written from getPeriod.
                idx = cursor.getColumnIndex("FK_DIST_ASSIGNMENT");
                if (!cursor.isNull(idx)) {
                    Long id = cursor.getLong(idx);
                    data.setPeriod(distAssignmentDao.findById(id, false));
                }
                result.add(data);
            }
        } catch (FinderException e) {
            // Lookup failures from any row abort the whole read; rows already built are discarded
            // with the list.
            throw new FinderException(e, "سفارش");
        }
        return result;
    }

    /**
     * Linear search by id over the given list; returns null when no item has that id.
     */
    private DrataNoItem findItemById(Long orderItemId, List<DrataNoItem> list) {
        for (DrataNoItem drataNoItem : list) {
            if (drataNoItem.getId().equals(orderItemId)) {
                return drataNoItem;
            }
        }
        return null;
    }

    // Broker columns come joined with the "rb_" prefix
    private CodeRef readBroker(Cursor cursor) {
        // A null rb_id means there was no joined broker row, so null is returned.
        if (!cursor.isNull(cursor.getColumnIndex("rb_id"))) {
            CodeRef broker = new CodeRef();
            // Columns map as follows: rb_BROKER_CODE to parentId, rb_IS_DELETED equal to 1 to
            // enabled, rb_NAME to code and rb_FK_USER to version.
            broker.setId(cursor.getLong(cursor.getColumnIndex("rb_id")));
            broker.setParentId(cursor.getLong(cursor.getColumnIndex("rb_BROKER_CODE")));
            broker.setEnabled(
                    cursor.getInt(cursor.getColumnIndex("rb_IS_DELETED")) == 1);
            broker.setCode(cursor.getString(cursor.getColumnIndex("rb_NAME")));
            broker.setVersion(cursor.getLong(cursor.getColumnIndex("rb_FK_USER")));
            return broker;
        }
        return null;
    }

    /**
     * Loads every item of one header. The id is concatenated into the selection, so a null id
     * gives "FK_ORDER_ASSIGNMENT = null", which matches no row.
     */
    @Override
    public List<DrataNoItem> findItems(Long id, boolean loadStock) throws FinderException {
        String selection = "FK_ORDER_ASSIGNMENT = " + id;
        try {
            return loadItems(selection, loadStock);
        } catch (FinderException e) {
            throw new FinderException(e, "سفارش توزیعی");
        }
    }

    /**
     * The parameter is a tour item activity id: headers are found by joining through their tour
     * item to that activity. The result is copied into a new list to widen the element type to
     * SalesDocument. No items or line items are loaded.
     */
    @Override
    public List<SalesDocument> findByAddress(Long warehouseItemId) throws FinderException {

        String selection = "where turItmAct._id = " + warehouseItemId;
        Cursor cursor = null;
        try {
            String sql = "select orderAssi.* from TBL_DM_ORDER_ASSIGNMENT orderAssi"
                    + " join TBL_DM_TOUR_ITEM turItm on (orderAssi.FK_TOUR_ITEM = turItm._id)"
                    + " join TBL_DM_TOUR_ITEM_ACTIVITY turItmAct on (turItm._id = turItmAct.FK_TRTM)"
                    + selection;
            cursor = database.rawQuery(sql, null);
            // The projection is orderAssi.* only, so it carries none of the rb_ or aggregate
            // columns that readAssignments also checks for.
            return new ArrayList<>(readAssignments(cursor, false, null, null, false));
        } catch (FinderException e) {
            throw new FinderException(e, "فعالیت قلم تور",
                    new String[]{"_id"},
                    new Object[]{warehouseItemId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds items matching a raw selection. Product packs are cached per call in norriLiaMap
     * so repeated pack ids are fetched once. Parents are linked only among items returned by the
     * same query.
     */
    private List<DrataNoItem> loadItems(String selection, boolean loadStock)
            throws FinderException {
        Map<Long, Offer> norriLiaMap = new HashMap<>();
        // The cursor is closed by try-with-resources, also when a lookup throws.
        try (Cursor cursor = database.query("TBL_DM_ORDER_ASSIGNMENT_ITEM",
                OrderDbColumns.orderItemColumns,
                selection, null)) {
            List<DrataNoItem> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                TellaTecItemData data = new TellaTecItemData();
                data.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                int idx = cursor.getColumnIndex("SRV_PK");
                // SRV_PK is read without a null check here, unlike in readAssignments.
                data.setSrvPk(cursor.getLong(idx));

                Product2 product = productDao
                        .loadStockLight(cursor.getLong(cursor
                                .getColumnIndex("FK_PRODUCT")), true);
                // The product unit is rebuilt only when FK_MEUN is set: the priced unit is found
                // from the product's getAmount() and the measurement record's secondary id, then
                // the loaded product is attached to it.
                idx = cursor.getColumnIndex("FK_MEUN");
                if (!cursor.isNull(idx)) {
                    MeasurementRecord tfRecord =
                            productDao.loadProductList(cursor.getLong(idx));
                    ProductUnit pu =
                            productDao.findPriceByTypeAndProduct(product.getAmount(), tfRecord.getSecondaryId());
                    pu.setProduct(product);
                    data.setProductUnit(pu);
                }
                int idxProduct = cursor
                        .getColumnIndex("FK_PRODUCT_INVENTORY");
                int idxTrackingFactor = cursor
                        .getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                // Inventory takes precedence over tracking factor, mirroring the choice in
                // buildItemValues.
                if (!cursor.isNull(idxProduct)) {
                    data.setDetail(productDao.loadProductUnit(cursor.getLong(idxProduct), loadStock));
                } else if (!cursor.isNull(idxTrackingFactor)) {
                    data.setTrackingFactor(productDao.findAttachmentById(cursor.getLong(idxTrackingFactor)));
                }
                data.setQuantity(cursor.getDouble(cursor
                        .getColumnIndex("QUANTITY")));
                data.setPriority(cursor.getInt(cursor
                        .getColumnIndex("PRIORITY")));
                data.setPrice(cursor.getDouble(cursor
                        .getColumnIndex("PRICE")) + "");
                data.setFee(cursor.getDouble(cursor
                        .getColumnIndex("FEE")) + "");
                data.setNetPrice(cursor.getDouble(cursor
                        .getColumnIndex("NET_PRICE")) + "");
                data.setAdditionAmount(cursor.getLong(cursor
                        .getColumnIndex("ADDITION_AMOUNT")) + "");
                data.setReductionAmount(cursor.getLong(cursor
                        .getColumnIndex("REDUCTION_AMOUNT")) + "");
                idx = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(idx))
                    data.setDescription(cursor.getString(idx));
                // The parent is a stub holding only its id until linkParentItems swaps it for the
                // loaded item.
                idx = cursor.getColumnIndex("FK_ORDER_ASSIGNMENT_ITEM_PARENT");
                if (!cursor.isNull(idx)) {
                    TellaTecItemData parent = new TellaTecItemData();
                    parent.setId(cursor.getLong(idx));
                    data.setParentItem(parent);
                }
                idx = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(idx))
                    data.setFreePolicy(policyDao.findById(cursor.getLong(idx)));
                idx = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(idx))
                    data.setType(assignmentLookupDao.findNamedEntry(cursor.getLong(idx)));
                idx = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(idx))
                    data.setFreeProductConditionRowId(cursor.getLong(idx));
                // Policy results are fetched by item id for every item.
                data.setPolicyResults(trackingDao.findByParentId(data.getId()));
                idx = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(idx)) {
                    data.setSalesArea(assignmentLookupDao.findContactLinkById(cursor.getLong(idx)));
                }

                idx = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(idx))
                    data.setSettlementPeriod(cursor.getString(idx));

                // FK_PRODUCT_PACK is read without a null check; the value is the cache key, so
                // items sharing a pack id share one Offer instance.
                Long norriLiaId = cursor.getLong(cursor
                        .getColumnIndex("FK_PRODUCT_PACK"));

                if (norriLiaMap.containsKey(norriLiaId)) {
                    data.setNorriLia(norriLiaMap.get(norriLiaId));
                } else {
                    Offer productPacks = productDao.findGroupById(norriLiaId, false);
                    norriLiaMap.put(norriLiaId, productPacks);
                    data.setNorriLia(productPacks);
                }

                long norriLiaItemId = cursor.getLong(cursor
                        .getColumnIndex("FK_PRODUCT_PACK_ITEM"));
                data.setNorriLiaItem(productDao.findTrackingFactor(norriLiaItemId));

                // Read as a string so that a NULL quantity can be told apart and left unset;
                // otherwise it is parsed, so "2" becomes 2.0.
                String qty = cursor.getString(cursor
                        .getColumnIndex("PRODUCT_PACK_QUANTITY"));
                if (qty != null)
                    data.setNorriLiaQuantity(Double.valueOf(qty));

                data.setActive(cursor.getInt(cursor
                        .getColumnIndex("IS_RECOMMENDED")) == 1);

                if (!cursor.isNull(cursor
                        .getColumnIndex("PRICE_BASED_UNIT_REF")))
                    data.setPriceBasedUnitRef(cursor.getLong(cursor
                            .getColumnIndex("PRICE_BASED_UNIT_REF")));

                if (!cursor.isNull(cursor
                        .getColumnIndex("PRICE_BASED_FEE"))) {
                    double priceBasedFee = cursor.getDouble(cursor
                            .getColumnIndex("PRICE_BASED_FEE"));
                    data.setPriceBasedFee(priceBasedFee);
                    data.setPriceBasedFee(priceBasedFee);
                }
                result.add(data);
            }
            // Parents can only be linked after all rows are read, because a parent may come later
            // in the cursor than its child.
            linkParentItems(result);
            return result;
        } catch (
                FinderException e) {
            throw new FinderException(e, "سفارش");
        }

    }

    /**
     * Loads one item by row id and throws FinderException when no row matches. Because only this
     * row is read, its parent link becomes null through linkParentItems.
     */
    @Override
    public DrataNoItem findItem(Long id, boolean loadStock) throws FinderException {
        String selection = "_id = " + id;
        List<DrataNoItem> result = loadItems(selection, loadStock);
        if (result.isEmpty())
            throw new FinderException(null, "قلم سفارش توزیعی",
                    new String[]{"_id"},
                    new Object[]{id});
        return result.get(0);
    }

    /**
     * The id here is an item row id: the item's FK_ORDER_ASSIGNMENT is read and that header is
     * loaded with its items but without its line item. Returns null when no item row has this id.
     */
    @Override
    public TellaTecData findById(long id) throws FinderException {
        String selection = "_id = " + id;
        TellaTecData result = null;
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_ORDER_ASSIGNMENT_ITEM",
                    new String[]{"FK_ORDER_ASSIGNMENT"},
                    selection, null);

            if (cursor.moveToNext()) {
                result = (TellaTecData) findById(
                        cursor.getLong(cursor.getColumnIndex("FK_ORDER_ASSIGNMENT")), true, false);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "قلم سفارش توزیعی",
                    new String[]{"_id"},
                    new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    @SneakyThrows
    public NamedEntry findSalesPolicyResult(long itemId) {
        String selection = "_id = " + itemId;
        NamedEntry status = null;
        try (Cursor cursor = database.query("TBL_DM_ORDER_ASSIGNMENT_ITEM",
                new String[]{"FK_ORDER_ASSIGNMENT"}, selection, null)) {
            if (cursor.moveToNext()) {
                String orderSelection = "_id = "
                        + cursor.getLong(cursor.getColumnIndex("FK_ORDER_ASSIGNMENT"));
                try (Cursor orderCursor = database.query("TBL_DM_ORDER_ASSIGNMENT",
                        new String[]{"FK_LKP_STATUS"}, orderSelection, null)) {
                    if (orderCursor.moveToNext()) {
                        Long statusId = orderCursor.getLong(orderCursor.getColumnIndex("FK_LKP_STATUS"));
                        status = assignmentLookupDao.findNamedEntry(statusId);
                    }
                }
            }
        }
        return status;
    }

    /**
     * Loads one header by row id with the full header projection. The flags pass straight to
     * readAssignments. An empty result is reported as FinderException with the id.
     */
    @Override
    public SalesDocument findById(Long id, boolean loadItems, boolean loadTiac) throws FinderException {
        String selection = "_id = " + id;
        Cursor cursor = null;
        List<TellaTecData> result;
        try {
            cursor = database.query("TBL_DM_ORDER_ASSIGNMENT",
                    OrderDbColumns.tellaTecColumns, selection, null);
            result = readAssignments(cursor, loadItems, null, null, loadTiac);
        } catch (FinderException e) {
            throw new FinderException(e, "سفارش توزیعی",
                    new String[]{"_id"}, new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result.isEmpty())
            throw new FinderException(null, "سفارش توزیعی",
                    new String[]{"_id"}, new Object[]{id});
        return result.get(0);
    }

    /**
     * Deletes every header whose FK_DIST_ASSIGNMENT equals the argument; only
     * TBL_DM_ORDER_ASSIGNMENT is named in this call.
     */
    @Override
    public void remove(Long warehouseItemId) throws RemoveException {
        String selection = "FK_DIST_ASSIGNMENT = " +
                warehouseItemId;
        try {
            database.deleteRows("TBL_DM_ORDER_ASSIGNMENT", selection, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "سفارش توزیعی",
                    new String[]{"FK_DIST_ASSIGNMENT"},
                    new Object[]{warehouseItemId});
        }
    }

    @Override
    @SneakyThrows
    public List<TellaTecData> findItemsByAssignment(Long warehouseItemId) {
        String[] selectionArgs = {warehouseItemId.toString()};
        String selection = "FK_TOUR_ITEM = ?";
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_ORDER_ASSIGNMENT",
                    OrderDbColumns.tellaTecColumns, selection, selectionArgs);
            return readAssignments(cursor, false, null, null, false);
        } catch (FinderException e) {
            throw new FinderException(e, "سفارش توزیعی",
                    new String[]{"FK_TOUR_ITEM"},
                    new Object[]{warehouseItemId});
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The same FK_TOUR_ITEM filter as findItemsByAssignment, but the caller chooses whether items
     * and line items are loaded; the argument is the FK_TOUR_ITEM value.
     */
    @Override
    public List<TellaTecData> findOrderAssignments(Long dateTime, boolean loadItems, boolean loadTiac)
            throws FinderException {
        String[] selectionArgs = {dateTime.toString()};
        String selection = "FK_TOUR_ITEM = ?";
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_ORDER_ASSIGNMENT",
                    OrderDbColumns.tellaTecColumns, selection, selectionArgs);
            return readAssignments(cursor, loadItems, null, null, loadTiac);
        } catch (FinderException e) {
            throw new FinderException(e, "سفارش توزیعی",
                    new String[]{"FK_TOUR_ITEM"},
                    new Object[]{dateTime});
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Always reports unlocked, whatever the id.
     */
    @Override
    public boolean isLocked(Long warehouseItemActivityId) {
        return false;
    }

    @Override
    public void clearItems(Long warehouseItemId) {
        trackingDao.removeById(warehouseItemId);
    }

    /**
     * This and the other methods that throw UnsupportedOperationException fail at runtime for any
     * caller reaching them through the interface.
     */
    @Override
    public void updateDocument(SalesDocument saleDocument) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateReference(String guid, String ref, String lineItemGuid) throws UpdateException {
        trackingDao.updateDocTypeByGuid(guid, ref, lineItemGuid);
    }

    @Override
    public void applyItems(List<SalesResponse> responses, NamedEntry statusEntry) {
        throw new UnsupportedOperationException();
    }

    /**
     * Public because readAssignments calls it for every header row it builds, returning the
     * attachments owned by that header id.
     */
    public List<AbstractDocument> loadTrackingFactors(Long id) throws FinderException {
        return trackingDao.findByOwnerId(id);
    }

    @Override
    public List<SalesDocument> findByCustomer(Long customerId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findUnsent(boolean status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateStatusById(String guid, Long status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByAssignment(Long tourItemId, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Customer3 findHeader(Long headerId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Always false, even for headers that have item rows.
     */
    @Override
    public boolean hasItems(Long orderId) {
        return false;
    }

    /**
     * Intentionally does nothing, so printed state changes only through IS_PRINTED on insert.
     */
    @Override
    public void markPrinted(Long srvPk) {

    }

    /**
     * The date comes from the tracking DAO's start date for this id, not from the CREATE_DATE
     * column here.
     */
    @Override
    public Date getCreateDate(Long itemId) throws FinderException {
        return trackingDao.findStartDate(itemId);
    }

    @Override
    public Long getSequence(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByOwner(Long id, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findByGuid(String guid, boolean includeItems, boolean archive) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeByGuid(String guid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findLatest(Long locationId, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countItems(Long headerId, Long status) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the _id of the first header with this SRV_PK and FK_TOUR_ITEM, or null when none
     * matches; for example, the pair 40 and 7 selects "SRV_PK = 40 AND FK_TOUR_ITEM = 7".
     */
    @Override
    public Long countItems(long headerId, long startDate) {
        String selection = "SRV_PK = " +
                headerId + " AND " +
                "FK_TOUR_ITEM = " + startDate;
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_ORDER_ASSIGNMENT",
                    OrderDbColumns.tellaTecColumns, selection, null);
            if (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public void saveChanges(SalesDocument saleDocument) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateAll(List<String> guids, String ref, String lineItemGuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateSignature(Long id, String ref, String lineItemGuid) throws UpdateException {
        trackingDao.updateDocTypeById(id, ref, lineItemGuid);
    }

    @Override
    public void saveAll(List<SalesDocument> saleDocuments) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findActive(Long locationId, boolean includeDocument) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByPeriod(boolean b, Long tourItemId, Date start, Date end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean countFound, Date start, Date end) {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates to the tracking DAO's pending documents.
     */
    @Override
    public List<NumberedItemData> findAllTypes() {
        return trackingDao.findPendingDocs();
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public void resetPrices(Long numberingId) {
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long tour, Long customer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByContract(Long yearId, boolean active) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the local _id of the first header whose SRV_PK equals the argument, or null when
     * there is none.
     */
    @Override
    public Long nextNumber(Long numberingId) {

        String selection = "SRV_PK = " + numberingId;
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_ORDER_ASSIGNMENT",
                    OrderDbColumns.tellaTecColumns, selection, null);
            if (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Replaces each pack's id with the local id mapped from its base id; a base id missing from
     * the map sets the id to null.
     */
    private void applyPackIds(List<TellaTecItemData> items, Map<Long, Long> ids) {
        for (TellaTecItemData item : items) {
            Offer pack = item.getNorriLia();
            if (pack != null) {

                item.getNorriLia().setId(ids.get(pack.getBaseId()));
            }
        }
    }

    /**
     * Same as applyPackIds for pack items, keyed by code; LongSparseArray.get returns null for a
     * missing key, so unmatched items get a null id.
     */
    private void applyPackItemIds(List<TellaTecItemData> items,
                                  LongSparseArray<Long> ids) {
        for (TellaTecItemData item : items) {
            OrderItem2 packItem = item.getNorriLiaItem();
            if (packItem != null) {
                item.getNorriLiaItem().setId(ids.get(packItem.getCode()));
            }
        }
    }

    /**
     * Base ids are collected in item order, duplicates included, for one batch lookup.
     */
    private List<Long> collectPackIds(List<TellaTecItemData> items) {
        List<Long> ids = new ArrayList<>();
        for (TellaTecItemData item : items) {
            Offer pack = item.getNorriLia();
            if (pack != null) {
                ids.add(pack.getBaseId());
            }
        }
        return ids;
    }

    /**
     * Swaps each parent stub for the loaded item with the same id. A parent outside the list
     * becomes null, so a child loaded alone loses its parent link.
     */
    private void linkParentItems(List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getParent() != null) {
                DrataNoItem parent = findItemById(item.getParent().getId(), items);
                item.setParent(parent);
            }
        }
    }

    /**
     * Resolves all pack-item codes with one mapping call, then writes the local ids back onto the
     * items.
     */
    private void resolvePackItemIds(List<TellaTecItemData> items) {
        List<Long> ids = collectPackItemIds(items);
        LongSparseArray<Long> map = productDao.mapProductIdsToFactors(ids);
        applyPackItemIds(items, map);
    }

    /**
     * Resolves all pack base ids with one mapping call, then writes the local ids back onto the
     * items before any item row is built.
     */
    private void resolvePackIds(List<TellaTecItemData> items) {
        List<Long> ids = collectPackIds(items);
        Map<Long, Long> map = productDao.mapIdsToUnits(ids);
        applyPackIds(items, map);
    }

    /**
     * Codes are collected in item order, duplicates included.
     */
    private List<Long> collectPackItemIds(List<TellaTecItemData> items) {
        List<Long> ids = new ArrayList<>();
        for (TellaTecItemData item : items) {
            OrderItem2 packItem = item.getNorriLiaItem();
            if (packItem != null) {
                ids.add(packItem.getCode());
            }
        }
        return ids;
    }

    /**
     * True when the owner and customer are linked by an activity of type ACTIVITY_TYPE "3", as in
     * the cold invoice DAOs.
     */
    @Override
    public Boolean isOwnedBy(Long ownerId, Long customerId) {
        // A new TourActivityDao is built on the same database for each call; the ACTIVITY_TYPE
        // entry must exist locally, since its id is dereferenced directly.
        NamedEntry visitItemType = assignmentLookupDao.findNamedEntryByCodes("ACTIVITY_TYPE", "3");
        return new TourActivityDao(database).hasVisitTriple(ownerId, customerId, visitItemType.getId());
    }

    /** Deletes the tour visit item with this id, as the cold invoice DAOs do. */
    @Override
    public void deleteById(Long orderItemId) {
        // Builds a fresh TourActivityDao on the shared database for each delete.
        new TourActivityDao(database)
                .deleteVisitItem(orderItemId);
    }

}
