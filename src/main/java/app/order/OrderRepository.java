/*
 * Stores sales orders and their line items in local SQLite tables and rebuilds them as OrderData
 * and OrderItemData objects. Foreign keys are resolved through the collaborator DAOs built in the
 * constructor. Discount rows, document-type statuses and several flag and status updates are
 * delegated to orderStore. Writes go through toOrderValues and toItemValues: insertOrder adds the
 * order row and then each item row, and updateOrder rewrites the order row, replaces discounts and
 * reconciles items by id. Most reads wrap SELECT_ALL_ORDER in an outer WHERE and pass the cursor
 * to readOrders, which can load items through loadItems. Many queries are scoped to the current
 * user's sales office taken from SessionManager.
 */
package app.order;

import app.model2.NumberedItemData;
import app.model2.OrderData;
import app.model2.UserLocationPeriod;
import app.model2.OrderItemData;
import app.model2.Offer;
import app.model2.AbstractDocument;
import app.model2.SalesResponse;
import app.model2.DrataNoSettlementRespiteData;
import app.model2.SalesDocument;
import app.model2.DrataNoItem;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.CodeRef;
import app.model2.LocationRecord;
import app.model2.NamedEntry;

import app.util.SessionManager;
import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import app.service.SettingsService;

import app.sales.ServiceLocator;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.order.dao.OrderDataAccess;
import app.order.dao.OrderTableColumns;

import app.dao3.DataDao;
import app.data.ProductRepository;
import app.database.DocumentDao;
import app.data.contract.EnforcementDao;
import app.customer.dao.CustomerDao;
import app.provider.TellaTecDao;
import app.dao5.ItemDao;
import app.location3.LocationDao;
import app.dratano.dao.SalesDocumentDao;
import persistence.RecordDao;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;
import app.dao4.SalesDatabaseDao;
import app.product.ProductDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.dao.salespolicy.SalesPolicyDao;
import app.store.dao.StoreDao;
import app.plant.PlantDao;
import distribution.shift.dao.DistributionShiftDao;

import app.tour3.TourActivityDao;
import app.invoice.filter.InvoiceFilter;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;

public class OrderRepository extends DaoBase implements OrderDataAccess {

    // Orders joined with their items, customer status lookup and related broker
    private static final String SELECT_ALL_ORDER = "SELECT o.* , rb._ID AS rb_id, rb.FK_USER AS rb_FK_USER, rb.BROKER_CODE AS rb_BROKER_CODE, rb.NAME AS rb_NAME, rb.IS_DELETED AS rb_IS_DELETED, lookup.code as code, COUNT(i._ID) ITEMS_COUNT,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_ORDER o join TBL_DM_ORDER_ITEM i  on (o._id = i.FK_ORDER ) join TBL_DM_CUSTOMER customer on (customer._id = o.FK_CSMR) join TBL_GN_LOOKUP lookup on (customer.FK_LKP_STATUS = lookup._id )  LEFT JOIN TBL_DM_RELATED_BROKER rb on (o.FK_ALTERNATIVE_VISITOR = rb._id)  GROUP BY  o._id";

    /**
     * Collaborator DAOs used to turn stored foreign keys back into model objects while reading
     * rows. All of them are built over the same accessor as this class.
     */
    private DataDao referenceRepo;
    private ProductRepository productRepo;
    private DocumentDao userRepo;
    private EnforcementDao policyRepo;
    private CustomerDao customerRepo;
    private TellaTecDao priceRepo;
    private ItemDao storeRepo;
    private app.location3.LocationDao locationRepo;
    private SalesDocumentDao orderStore;
    private RecordDao shiftRepo;
    private MainBrokerDao brokerRepo;
    /**
     * Fetched once when the repository is built. toItemValues queries it again for every item it
     * converts.
     */
    private SettingsService config = ServiceLocator.getSettingsService();

    /**
     * Every collaborator receives the same SqliteAccessor, so their reads and writes go to the
     * same database as this class's own queries.
     */
    public OrderRepository(SqliteAccessor accessor) {
        super(accessor);
        referenceRepo = new SalesDatabaseDao(accessor);
        productRepo = new ProductDao(accessor);
        userRepo = new CyvoTroDaoImpl(accessor);
        policyRepo = new SalesPolicyDao(accessor);
        customerRepo = new app.customer.CustomerDao(accessor);
        priceRepo = new PlantDao(accessor);
        storeRepo = new StoreDao(accessor);
        // The field is declared as app.location3.LocationDao, while the instance created here is
        // the app.location4 class. saveLocation, updateLocation and readOrders all go through this
        // field.
        locationRepo = new app.location4.LocationDao(accessor);
        // orderStore receives an OrderQueryProvider. The delegated discount, doc-type, flag and
        // server-key methods further down all run through this instance.
        orderStore = new SalesDocumentDao(accessor, new OrderQueryProvider());
        shiftRepo = new DistributionShiftDao(accessor);
        brokerRepo = new MainBrokerSqlDao(accessor);
    }

    private Long insertOrder(SalesDocument order, boolean isPresettlement) throws CreateException {
        Long orderId;
        try {
            OrderData orderData = (OrderData) order;
            ContentValues orderValues = toOrderValues(orderData, isPresettlement);
            // CREATE_DATE is set only on insert. toOrderValues refreshes CHANGE_DATE on every
            // write, so a new row starts with both stamps.
            orderValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            // The location is inserted as its own row before the order, so that FK_LOCATION can
            // point to the new location id. This replaces any FK_LOCATION that toOrderValues
            // copied from the location object.
            if (orderData.getLocation() != null) {
                Long locId = saveLocation(orderData);
                orderValues.put("FK_LOCATION", locId);
            } else {
                // Putting an explicit null keeps the column in the values set, so the new row
                // stores NULL instead of a copied id.
                orderValues.put("FK_LOCATION", (Long) null);
            }
            orderId = database.insertRow("TBL_DM_ORDER", null, orderValues);
            orderData.setId(orderId);
            order.setId(orderId);
            // Order-level discounts are keyed by the new order id, so they can only be written
            // once the insert above has returned that id.
            if (!isPresettlement && orderData.getDiscounts() != null && !orderData.getDiscounts().isEmpty()) {
                orderStore.insertAllotments(orderData.getDiscounts(),orderId);
            }
            for (OrderItemData orderItem : orderData.getItems()) {
                if (isPresettlement && orderItem.isAutoGenerated())
                    continue;
                ContentValues orderItemValues = toItemValues(orderItem, orderId, isPresettlement);
                orderItemValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
                Long itemId = database.insertRow("TBL_DM_ORDER_ITEM", null, orderItemValues);
                orderItem.setId(itemId);
                // Item discounts go through insertFilteredAllotments keyed by the item id. Order
                // discounts use insertAllotments keyed by the order id.
                if (!isPresettlement && orderItem.getDiscounts() != null && !orderItem.getDiscounts().isEmpty()) {
                        orderStore.insertFilteredAllotments(orderItem.getDiscounts(),itemId);
                }

            }
        } catch (DataBaseException ex) {
            throw new CreateException(ex, "سفارش", order);
        }
        return orderId;
    }

    /**
     * Builds the item-level report SQL for findVisitsByDateRange and findRouteVisitsByDateRange. The joins that
     * get added and the WHERE clauses that get added must stay paired, because the clauses use
     * aliases that only exist when the join was added. Filter ids are formatted straight into the
     * text.
     */
    private String buildReportQuery(InvoiceFilter filter, Date start, Date end) {
        // The WHERE clause below restricts rows to orders registered by this sales-office id.
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        // The mode decides the visit filter. Mode 1 adds nothing, mode 2 keeps only orders with no
        // tour item activity, and mode 3 joins the tour chain and matches one tour id.
        int mode = filter.getMode();
        // One row per order item. ITEM_NET_PRICE_SUM multiplies by IS_CALCULATED, which is stored
        // as 0 or 1. An item with NET_PRICE 1500 in an uncalculated order therefore reports 0, and
        // the same item in a calculated order reports 1500.
        String sql = " select distinct oi._id, o._id as PARENT_ID," +
                " oi.QUANTITY as ITEM_QUANTITY_SUM," +
                " oi.NET_PRICE * o.IS_CALCULATED as ITEM_NET_PRICE_SUM," +
                " customer.NAME, customer._id as ITEM_CUSTOMER_ID, customer.CODE," +
                " oi.FK_SLPLCY_FREE_PRODUCT_POLICY," +
                " oi.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME, oi.FK_SLPLCY_FREE_PRODUCT_POLICY," +
                " oi.FK_LKP_TYPE," +
                " oi.FREE_PRODUCT_CONDITION_ROW_ID," +
                " oi.FK_PRODUCT_INVENTORY," +
                " oi.FK_TRACKING_FACTOR_COLLECTION" +
                " from TBL_DM_ORDER_ITEM oi " +
                " join TBL_DM_ORDER o " +
                " on (o._id = oi.FK_ORDER)" +
                " join TBL_DM_CUSTOMER customer " +
                " on (customer._id = o.FK_CSMR)" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = oi.FK_PRDT_MEUN)" +
                " join TBL_DM_PRODUCT product " +
                " on (product._id = prdUnit.FK_PRDT)" +
                " join TBL_DM_MEASUREMENT_UNIT unit " +
                " on (unit._id = prdUnit.FK_MEASUREMENT)";
        // This join must be present whenever mode is 3, because the mode-3 clause further down
        // refers to the tour alias.
        if (mode == 3) {
            sql += " join TBL_DM_TOUR_ITEM_ACTIVITY tiac " +
                    " on (o.FK_TIAC = tiac._id)" +
                    " join TBL_DM_TOUR_ITEM ti" +
                    " on (tiac.FK_TRTM = ti._id)" +
                    " join TBL_DM_TOUR tour " +
                    " on (ti.FK_TOUR = tour._id)";
        }
        // The customer-tag join is added only when a seller is set and no single customer is
        // chosen. The tag clause below tests the same condition, so the two must change together.
        if (filter.getSeller() != null && filter.getLocation() == null) {
            sql += " join TBL_DM_CUSTOMER_TAG_INF custTag " +
                    " on (custTag.FK_CUSTOMER = customer._id)";
        }
        // The product-tag join has the same pairing: the prdTag clause below uses the identical
        // reseller and group test.
        if (filter.getReseller() != null && filter.getGroup() == null) {
            sql += " join TBL_DM_PRODUCT_TAG_INF prdTag " +
                    " on (prdTag.FK_PRODUCT = prdUnit.FK_PRDT)";
        }
        // Orders that are not yet registered are matched on CREATE_DATE, and registered ones on
        // REGISTER_DATE. Both bounds are exclusive epoch milliseconds. With start 1000 and end
        // 2000, an unregistered order created at 1500 matches, while one registered at exactly
        // 2000 does not.
        sql += String.format(" where (" +
                        "(o.CREATE_DATE > %s and o.CREATE_DATE < %s and o.REGISTER_DATE is null)" +
                        " or (o.REGISTER_DATE > %s and o.REGISTER_DATE < %s and o.REGISTER_DATE is not null)" +
                        ") and o.FK_USRSLOF_REGISTRANT = %s",
                start.getTime(), end.getTime(), start.getTime(),
                end.getTime(), user.getId());
        // A chosen branch narrows the match to that one tag id. Without a branch, every tag of the
        // seller is accepted. A customer matches when any of its tags is in the list.
        if (filter.getSeller() != null && filter.getLocation() == null) {
            List<Long> branches = new ArrayList<>();
            if (filter.getBranch() != null) {
                branches.add(filter.getBranch().getId());
            } else {
                for (Attribute tag : filter.getSeller().getTags()) {
                    branches.add(tag.getId());
                }
            }
            sql += String.format(" and custTag.FK_TAG in (%s)", AppUtils.joinLongIds(branches));
        }
        // The reseller side mirrors the branch logic: a chosen warehouse gives one tag id,
        // otherwise all of the reseller's tags are used.
        if (filter.getReseller() != null && filter.getGroup() == null) {
            List<Long> warehouses = new ArrayList<>();
            if (filter.getWarehouse() != null) {
                warehouses.add(filter.getWarehouse().getId());
            } else {
                for (Attribute tag : filter.getReseller().getTags()) {
                    warehouses.add(tag.getId());
                }
            }
            sql += String.format(" and prdTag.FK_TAG in (%s)", AppUtils.joinLongIds(warehouses));
        }
        if (filter.getMode() != 1) {
            if (filter.getMode() == 2) {
                sql += " and (o.FK_TIAC is null)";
            } else if (filter.getMode() == 3) {
                // In mode 3 the tour id compared is filter.getCustomer().getId(). The clause
                // relies on the tour join added earlier for the same mode.
                sql += String.format(" and (tour._id = %s)", filter.getCustomer().getId());
            }
        }
        // Choosing a location narrows the rows to that customer id. A set location is also the
        // reason the customer-tag join and clause are skipped.
        if (filter.getLocation() != null) {
            sql += String.format(" and (customer._id = %s)", filter.getLocation().getId());
        }
        // Choosing a group narrows the rows to that product id. A set group is also the reason the
        // product-tag join and clause are skipped.
        if (filter.getGroup() != null) {
            sql += String.format(" and (prdUnit.FK_PRDT = %s)", filter.getGroup().getId());
        }
        return sql;
    }

    /**
     * Deletes every item row of the order. updateOrder calls it when none of the kept items has an
     * id. The items' discount rows are not touched here.
     */
    private void deleteOrderItems(Long orderId) throws RemoveException {
        String sql = "FK_ORDER = " + orderId;
        try {
            database.deleteRows("TBL_DM_ORDER_ITEM", sql, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام سفارش", new String[]{"FK_ORDER"}, new Object[]{orderId});
        }
    }

    /**
     * Deletes the order's items whose ids are not in the kept list. For order 7 with stored items
     * 1, 2 and 3 and _ids [1, 3], only item 2 is removed. updateOrder calls this only when the
     * list is non-empty and uses deleteOrderItems otherwise.
     */
    private void deleteOrphanItems(List<Long> _ids, Long orderId) throws RemoveException {
        String sql = "FK_ORDER = " + orderId + " and _id not in (" + AppUtils.joinLongIds(_ids) + ")";
        try {
            database.deleteRows("TBL_DM_ORDER_ITEM", sql, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام سفارش", null);
        }
    }

    /**
     * Wrapping SELECT_ALL_ORDER as a subquery lets the condition use its output columns, such as
     * code and ITEMS_COUNT. Because that query inner-joins items, an order with no items is never
     * returned. Rows are read with the current office as registrant, with status resolved per row
     * and without loading items.
     */
    private List<SalesDocument> findOrdersWhere(String condition) throws FinderException {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM (%s) WHERE  %s", SELECT_ALL_ORDER, condition);
            // No bind arguments are passed, so every value in the condition must already be in the
            // text.
            cursor = database.rawQuery2(sql, null);
            // readOrders consumes the whole cursor before the finally block closes it, so the
            // returned objects need no open cursor.
            return readOrders(cursor, false, null, SessionManager.getInstance().getCurrentUserSalesOffice(), true);
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Matches orders of the current office that have the given status, have no SRV_PK yet, belong
     * to customers whose lookup code is not 2, 3 or 4, and have no VISITOR_CUSTOMER_ID. CODE
     * refers to the code alias from the lookup join, because SQLite column names are
     * case-insensitive. hasPendingChanges repeats this condition, so both copies must change
     * together.
     */
    private List<SalesDocument> findOrdersByStatus(boolean isbook, NamedEntry status) throws FinderException {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String condition = "FK_USRSLOF_REGISTRANT = " + user.getId() +
                " and FK_LKP_STATUS = " + status.getId() +
                " and SRV_PK is null and CODE not in (2,3,4) and VISITOR_CUSTOMER_ID is null";
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM (%s) WHERE  %s", SELECT_ALL_ORDER, condition);
            cursor = database.rawQuery2(sql, null);
            // The known status and user are passed through, so readOrders skips looking them up
            // for every row.
            return readOrders(cursor, isbook, status, user, true);
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds the order columns for both insert and update. On update, a key that is left out keeps
     * its stored value, while a key set to null clears it. A null price, for example, leaves the
     * saved PRICE as it was, but a null alternative visitor empties FK_ALTERNATIVE_VISITOR.
     */
    private ContentValues toOrderValues(OrderData orderData, boolean isPresettlement) {
        ContentValues values = new ContentValues();
        // Customer, registrant, status, currency and payer type are dereferenced without checks,
        // so each of them must be set before saving.
        values.put("FK_CSMR", orderData.getCustomer().getId());
        if (orderData.getAddress() != null)
            values.put("FK_ADRS", orderData.getAddress().getId());
        values.put("FK_USRSLOF_REGISTRANT", orderData.getRegistrant().getId());
        values.put("FK_LKP_STATUS", orderData.getStatus().getId());
        values.put("FK_PAYAGR", (orderData.getPaymentAgreement() == null ? null : orderData.getPaymentAgreement().getId()));
        values.put("FK_SLAR", (orderData.getSalesArea() == null ? null : orderData.getSalesArea().getId()));
        if (orderData.getServerPk() != null)
            values.put("SRV_PK", orderData.getServerPk());
        values.put("GUID", orderData.getGuid());
        // A full save writes the money fields and the calculated flag as given. A presettlement
        // save writes no amounts at all.
        if (!isPresettlement) {
            if (orderData.getPrice() != null)
                values.put("PRICE", orderData.getPrice());
            if (orderData.getNetPrice() != null)
                values.put("NET_PRICE", orderData.getNetPrice());
            if (orderData.getAdditionAmount() != null)
                values.put("ADDITION_AMOUNT", orderData.getAdditionAmount());
            if (orderData.getReductionAmount() != null)
                values.put("REDUCTION_AMOUNT", orderData.getReductionAmount());
            if (orderData.getIsCalculated() != null)
                values.put("IS_CALCULATED", (orderData.getIsCalculated() ? 1 : 0));
        }else{
            // In a presettlement save, a non-null calculated flag is always stored as 0. The
            // report query then multiplies that order's item net prices down to zero.
            if (orderData.getIsCalculated() != null)
                values.put("IS_CALCULATED", 0);
        }
        values.put("DESCRIPTION", orderData.getDescription());
        if (orderData.getTourItemActivity() != null)
            values.put("FK_TIAC", orderData.getTourItemActivity().getId());
        values.put("FK_PLANT", (orderData.getPlant() == null ? null : orderData.getPlant().getId()));
        values.put("FK_STORE", (orderData.getStore() == null ? null : orderData.getStore().getId()));
        values.put("FK_CRNCY", orderData.getCurrency().getId());
        // FK_LOCATION here takes the location object's own id. insertOrder and updateOrder replace
        // it after saving or updating the location row.
        if (orderData.getLocation() != null)
            values.put("FK_LOCATION", orderData.getLocation().getId());
        // none chosen (the spinner's empty choice): the first sales type, as a new document takes with no default set
        if (orderData.getSaleType() == null) orderData.setSaleType(referenceRepo.listSalesAreas().get(0));
        values.put("FK_SLTP", orderData.getSaleType().getId());
        values.put("FK_LKP_PAYER_TYPE", orderData.getPayerType().getId());
        values.put("FK_SRV_ERR", (orderData.getServerError() != null ? orderData.getServerError().getId() : null));

        if (orderData.getRegisterDate() != null)
            values.put("REGISTER_DATE", orderData.getRegisterDate().getTime());
        // CHANGE_DATE is refreshed on every insert and update, so it always marks the last write
        // through this class.
        values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        if (orderData.getOperationDate() != null) {
            values.put("OPERATION_DATE", orderData.getOperationDate().getTime());
        }
        if (orderData.getNumber() != null)
            values.put("NUMBER", orderData.getNumber());
        if (orderData.getIsPrinted() != null)
            values.put("IS_PRINTED", (orderData.getIsPrinted() ? 1 : 0));
        if (orderData.getIsShared() != null)
            values.put("IS_SHARED", orderData.getIsShared() ? 1 : 0);
        if (orderData.getSettlementPeriod() != null)
            values.put("SETTLEMENT_PERIOD", orderData.getSettlementPeriod());
        if (orderData.getSettlementPeriodStatus() != null)
            values.put("SETTLEMENT_PERIOD_STATUS", orderData.getSettlementPeriodStatus());
        values.put("FK_DISTRIBUTION_SHIFT", orderData.getDistributionShift() == null ? null : orderData.getDistributionShift().getId());
        values.put("DISTRIBUTION_DATE", orderData.getDistributionDate() != null ? orderData.getDistributionDate().getTime() : null);
        // The columns from here down to the respite value use putNull when their value is absent.
        // An update therefore clears them, unlike the columns above that are simply skipped.
        if (orderData.getAlternativeVisitor() != null) {
            values.put("FK_ALTERNATIVE_VISITOR", orderData.getAlternativeVisitor().getId());
        } else {
            values.putNull("FK_ALTERNATIVE_VISITOR");
        }
        if (orderData.getDeviceMobileDataState() != null) {
            values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", orderData.getDeviceMobileDataState().getId());
        } else {
            values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        }
        if (orderData.getMainBroker() != null) {
            values.put("FK_MAIN_BROKER", orderData.getMainBroker().getId());
        } else {
            values.putNull("FK_MAIN_BROKER");
        }
        // VISITOR_BRAND_ID is written only together with a visitor customer id. When that id is
        // null, the brand column is left unchanged on update.
        if (orderData.getVisitorCustomerId() != null) {
            values.put("VISITOR_CUSTOMER_ID", orderData.getVisitorCustomerId());
            values.put("VISITOR_BRAND_ID", orderData.getVisitorBrandId());
        } else {
            values.putNull("VISITOR_CUSTOMER_ID");
        }
        if (orderData.getSettlementRespiteRequestValue() != null) {
            values.put("SETTLEMENT_RESPITE_REQUEST_VALUE", orderData.getSettlementRespiteRequestValue());
        } else {
            values.putNull("SETTLEMENT_RESPITE_REQUEST_VALUE");
        }

        // The boolean is stored as an integer. readOrders and readOrderSummaries turn it back into
        // a boolean by comparing the value with 1.
        values.put("HAS_SEEN_RECOMMENDED_ITEMS", orderData.hasSeenRecommendedItems());
        return values;
    }

    /**
     * Builds the item columns under FK_ORDER parentId. In a presettlement call, fee, prices,
     * parent item, free-product policy, type and condition row are left out, while quantity,
     * priority, pack and price-based fields are still written.
     */
    private ContentValues toItemValues(OrderItemData orderItem, Long parentId, boolean isPresettlement) throws FinderException {
        ContentValues values = new ContentValues();
        values.put("FK_ORDER", parentId);
        values.put("FK_PRDT_MEUN", orderItem.getProductUnit().getId());
        Boolean isEnabled;
        // The setting is read for each item and the current user. Any exception while reading it
        // is treated as the setting being off.
        try {
            isEnabled = config.checkSettingValue("ProductsTrackingFactorVisible", SessionManager.getInstance().getCurrentUserId());
        } catch (Exception e) {
            isEnabled = Boolean.FALSE;
        }
        // Only one of the two references is written. The inventory detail wins when the setting is
        // on and a detail exists; otherwise the tracking factor collection is used. loadItems
        // reads them back in the same order of priority.
        if (isEnabled && orderItem.getDetail() != null) {
            values.put("FK_PRODUCT_INVENTORY", orderItem.getDetail().getId());
        } else {
            if (orderItem.getTrackingFactorCollection() != null) {
                values.put("FK_TRACKING_FACTOR_COLLECTION", orderItem.getTrackingFactorCollection().getId());
            }
        }
        values.put("QUANTITY", orderItem.getQuantity());
        values.put("PRIORITY", orderItem.getPriority());
        if(!isPresettlement) {
            if (orderItem.getFee() != null)
                values.put("FEE", orderItem.getFee());
            else
                values.put("FEE", new BigDecimal(-1).toString());
            if (orderItem.getPrice() != null)
                values.put("PRICE", orderItem.getPrice());
            if (orderItem.getNetPrice() != null)
                values.put("NET_PRICE", orderItem.getNetPrice());
            if (orderItem.getAdditionAmount() != null) {
                values.put("ADDITION_AMOUNT", orderItem.getAdditionAmount());
            }
            if (orderItem.getReductionAmount() != null) {
                values.put("REDUCTION_AMOUNT", orderItem.getReductionAmount());
            }
            if (orderItem.getParentOrderItem() != null) {
                values.put("FK_ORDER_ITEM_PARENT", orderItem.getParentOrderItem().getId());
            }
            if (orderItem.getFreeProductPolicy() != null) {
                values.put("FK_SLPLCY_FREE_PRODUCT_POLICY", orderItem.getFreeProductPolicy().getId());
            }
            if (orderItem.getItemType() != null) {
                // The item type is stored as the id of the lookup row found by its type code and
                // value, not as an id carried on the item. loadItems turns it back into an entry
                // with findNamedEntry.
                values.put("FK_LKP_TYPE", referenceRepo.findLookupByCodes(orderItem.getItemType().getTypeCode(), orderItem.getItemType().getValue()).getId());
            }
            if (orderItem.getFreeProductConditionRowId() != null) {
                values.put("FREE_PRODUCT_CONDITION_ROW_ID", orderItem.getFreeProductConditionRowId());
            }
        }
        values.put("DESCRIPTION", orderItem.getDescription());
        if (orderItem.getSalesArea() != null)
            values.put("FK_SLAR", orderItem.getSalesArea().getId());
        if (orderItem.getSettlementPeriod() != null)
            values.put("SETTLEMENT_PERIOD", orderItem.getSettlementPeriod());
        if(orderItem.getNorriLia()!= null){
            values.put("FK_PRODUCT_PACK", orderItem.getNorriLia().getId());
        }
        if(orderItem.getNorriLiaItem()!= null){
            values.put("FK_PRODUCT_PACK_ITEM", orderItem.getNorriLiaItem().getId());
        }
        if(orderItem.getNorriLiaQuantity()!= null){
            values.put("PRODUCT_PACK_QUANTITY", orderItem.getNorriLiaQuantity());
        }
        // IS_RECOMMENDED is written as 1 or 0 from isReturned. This is the write-side counterpart
        // of the read in loadItems.
        values.put("IS_RECOMMENDED", orderItem.isReturned()? 1 : 0);
        // Both price-based columns use putNull, so updating an item without these values clears
        // what was stored before.
        if (orderItem.getPriceBasedUnitRef() != null) {
            values.put("PRICE_BASED_UNIT_REF", orderItem.getPriceBasedUnitRef());
        } else {
            values.putNull("PRICE_BASED_UNIT_REF");
        }
        if (orderItem.getPriceBasedFee() != null) {
            values.put("PRICE_BASED_FEE", orderItem.getPriceBasedFee());
        } else {
            values.putNull("PRICE_BASED_FEE");
        }

        return values;
    }

    /**
     * Linear search by id that returns null when no item matches. Because linkParentItems calls it
     * once per child, relinking costs grows with the square of the list size.
     */
    private DrataNoItem findItemById(Long _id, List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getId().equals(_id))
                return item;
        }
        return null;

    }

    /**
     * Runs the condition against the item table and builds one OrderItemData per row, resolving
     * each reference through the collaborator DAOs. isbook is passed on to the product-unit and
     * inventory lookups. Pack groups are cached in products for this call only, and parents are
     * relinked after every row has been read.
     */
    private List<DrataNoItem> loadItems(String condition, boolean isbook) throws FinderException {
        Cursor cursor = null;
        List<DrataNoItem> result;
        Map<Long, Offer> products = new HashMap<>();
        try {
            // The projection is OrderTableColumns.orderItemColumns. Every column read below has to
            // be in that list for getColumnIndex to find it.
            cursor = database.query2("TBL_DM_ORDER_ITEM", OrderTableColumns.orderItemColumns, condition, null);
            result = new ArrayList<>();

            while (cursor.moveToNext()) {
                OrderItemData orderItem = new OrderItemData();
                orderItem.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                Long prdUnitId = cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN"));
                orderItem.setProductUnit(productRepo.findNorriLia(prdUnitId, isbook));
                int prdInventoryColIndx = cursor.getColumnIndex("FK_PRODUCT_INVENTORY");
                int trackingFactorColIndx = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                // The inventory detail is checked first, and the tracking factor is read only when
                // there is no inventory, matching the priority used on write.
                if (!cursor.isNull(prdInventoryColIndx)) {
                    Long prdInventoryId = cursor.getLong(prdInventoryColIndx);
                    orderItem.setDetail(productRepo.loadProductUnit(prdInventoryId, isbook));

                } else if (!cursor.isNull(trackingFactorColIndx)) {
                    Long trackingFactorId = cursor.getLong(trackingFactorColIndx);
                    orderItem.setTrackingFactorCollection(productRepo.findAttachmentById(trackingFactorId));
                }
                double quantity = cursor.getDouble(cursor.getColumnIndex("QUANTITY"));
                orderItem.setQuantity(quantity);

                int priority = cursor.getInt(cursor.getColumnIndex("PRIORITY"));
                orderItem.setPriority(priority);

                // Amounts are read as doubles and turned into strings, so a stored 1500 comes back
                // as "1500.0".
                double price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
                orderItem.setPrice("" + price);

                double fee = cursor.getDouble(cursor.getColumnIndex("FEE"));
                orderItem.setFee("" + fee);

                double netPrice = cursor.getDouble(cursor.getColumnIndex("NET_PRICE"));
                orderItem.setNetPrice("" + netPrice);

                // Addition and reduction amounts are read with getLong, so their strings carry no
                // decimal part. A stored 250 comes back as "250".
                long additionAmount = cursor.getLong(cursor.getColumnIndex("ADDITION_AMOUNT"));
                orderItem.setAdditionAmount("" + additionAmount);

                long reductionAmount = cursor.getLong(cursor.getColumnIndex("REDUCTION_AMOUNT"));
                orderItem.setReductionAmount("" + reductionAmount);

                int descColIndex = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(descColIndex)) {
                    String description = cursor.getString(descColIndex);
                    orderItem.setDescription(description);
                }
                int parentIdColIndex = cursor.getColumnIndex("FK_ORDER_ITEM_PARENT");
                if (!cursor.isNull(parentIdColIndex)) {
                    // The parent is a placeholder that carries only its id. The full parent object
                    // is not loaded here.
                    OrderItemData parent = new OrderItemData();
                    Long parentId = cursor.getLong(parentIdColIndex);
                    parent.setId(parentId);
                    orderItem.setParentOrderItem(parent);
                }
                int freeProductPolicyColIndex = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(freeProductPolicyColIndex)) {
                    Long freeProductPolicyId = cursor.getLong(freeProductPolicyColIndex);
                    orderItem.setFreeProductPolicy(policyRepo.findById(freeProductPolicyId));
                }
                int typeColIndex = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(typeColIndex)) {
                    Long typeId = cursor.getLong(typeColIndex);
                    orderItem.setItemType(referenceRepo.findNamedEntry(typeId));
                }
                int freeProdConditionIndex = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(freeProdConditionIndex)) {
                    Long rowId = cursor.getLong(freeProdConditionIndex);
                    orderItem.setFreeProductConditionRowId(rowId);
                }
                // Discount rows are fetched for every item by its id, which costs one extra query
                // per row.
                orderItem.setDiscounts(orderStore.findByParentId(orderItem.getId()));
                // the same rows are the line's policy results (the totals and the priced print read them there)
                orderItem.setPolicyResults(orderItem.getDiscounts());
                int settlementAreaIndex = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(settlementAreaIndex)) {
                    Long slarId = cursor.getLong(settlementAreaIndex);
                    orderItem.setSalesArea(this.referenceRepo.findContactLinkById(slarId));
                }
                int settlePeriodIndex = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(settlePeriodIndex)) {
                    String settlePeriod = cursor.getString(settlePeriodIndex);
                    orderItem.setSettlementPeriod(settlePeriod);
                }
                // The pack id is read without a null check and used as the key of the per-call
                // cache. Ten items of the same pack cost only one findGroupById call.
                Long packId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK"));
                if (products.containsKey(packId)) {
                    orderItem.setNorriLia(products.get(packId));
                } else {
                    Offer productGroup = productRepo.findGroupById(packId, false);
                    products.put(packId, productGroup);
                    orderItem.setNorriLia(productGroup);
                }

                // Unlike the pack group, the pack item is looked up again for every row.
                long factorId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK_ITEM"));
                orderItem.setNorriLiaItem(productRepo.findTrackingFactor(factorId));
                // The pack quantity is read as a string and parsed with Double.valueOf. A NULL
                // column gives a null string, so the quantity stays unset.
                String prd = cursor.getString(cursor.getColumnIndex("PRODUCT_PACK_QUANTITY"));
                if (prd != null) {
                    orderItem.setNorriLiaQuantity(Double.valueOf(prd));
                }
                // The recommendation flag is the item's returned flag (OrderItem.toData), as the write stores it.
                orderItem.setReturned(cursor.getInt(cursor.getColumnIndex("IS_RECOMMENDED")) == 1);
                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_UNIT_REF"))) {
                    orderItem.setPriceBasedUnitRef(cursor.getLong(cursor.getColumnIndex("PRICE_BASED_UNIT_REF")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_FEE"))) {
                    double price_based_fee = cursor.getDouble(cursor.getColumnIndex("PRICE_BASED_FEE"));
                    orderItem.setPriceBasedFee(price_based_fee);
                    orderItem.setPriceBasedFee(price_based_fee);
                }
                result.add(orderItem);
            }
            // This must run after the loop, because a parent row can come after its child in the
            // cursor. Each parent reference is replaced by the matching item from this list, or by
            // null when that id is not in the list.
            linkParentItems(result);
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Turns each report row into a Visit with source type 1. The customer is loaded as the store,
     * and the product unit as the payment. The summed quantity and net price are stored as strings
     * in the note and comment fields.
     */
    private List<Visit> readReportRows(Cursor cursor) throws FinderException {
        List<Visit> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Visit visit = new Visit();
                visit.setSourceType(1);
                Long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                visit.setItemId(_id);
                Long parentId = cursor.getLong(cursor.getColumnIndex("PARENT_ID"));
                visit.setParentId(parentId);

                Long customerId = cursor.getLong(cursor.getColumnIndex("ITEM_CUSTOMER_ID"));
                visit.setStore(customerRepo.fetchCustomerById(customerId, false));

                Long prdUnitId = cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN"));
                // Report rows always load the product unit with the flag set to true, whatever
                // mode the report uses.
                visit.setPayment(productRepo.findNorriLia(prdUnitId, true));
                int prdInventoryColIndx = cursor.getColumnIndex("FK_PRODUCT_INVENTORY");
                int trackingFactorColIndx = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!cursor.isNull(prdInventoryColIndx)) {
                    Long prdInventoryId = cursor.getLong(prdInventoryColIndx);
                    // For an inventory row, the inventory's detail object is what becomes the
                    // visit's tracking factor collection.
                    visit.setTrackingFactorCollection(productRepo.loadProductUnit(prdInventoryId, true).getDetail());

                } else if (!cursor.isNull(trackingFactorColIndx)) {
                    Long trackingFactorId = cursor.getLong(trackingFactorColIndx);
                    visit.setTrackingFactorCollection(productRepo.findAttachmentById(trackingFactorId));
                }
                // These are the per-item values aliased in buildReportQuery. A quantity of 3
                // becomes the note "3.0".
                double quantitySum = cursor.getDouble(cursor.getColumnIndex("ITEM_QUANTITY_SUM"));
                visit.setNote("" + quantitySum);
                double netPriceSum = cursor.getDouble(cursor.getColumnIndex("ITEM_NET_PRICE_SUM"));
                visit.setComment("" + netPriceSum);
                int freeProductPolicyColIndex = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(freeProductPolicyColIndex)) {
                    Long freeProductPolicyId = cursor.getLong(freeProductPolicyColIndex);
                    visit.setFreeProductPolicy(policyRepo.findById(freeProductPolicyId));
                }

                int typeColIndex = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(typeColIndex)) {
                    Long typeId = cursor.getLong(typeColIndex);
                    visit.setItemType(referenceRepo.findNamedEntry(typeId));
                }
                int freeProdConditionIndex = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(freeProdConditionIndex)) {
                    Long rowId = cursor.getLong(freeProdConditionIndex);
                    visit.setFreeProductConditionRowId(rowId);
                }
                result.add(visit);
            }
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام سفارش");
        }
        return result;
    }

    /**
     * Turns each row into an OrderData. A non-null status or user is used as-is instead of being
     * looked up per row, which is valid only when the query already filtered on it. isbook loads
     * the items, and iscondition loads the tour item activity. Every reference is resolved with
     * its own query, so the cost grows with rows times references.
     */
    private List<SalesDocument> readOrders(Cursor cursor, boolean isbook, NamedEntry status, UserLocationPeriod user, boolean iscondition) throws FinderException {
        List<SalesDocument> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                OrderData orderData = new OrderData();
                String pointerSalesItem = cursor.getString(cursor.getColumnIndex("GUID"));
                orderData.setGuid(pointerSalesItem);
                int serverPkIndex = cursor.getColumnIndex("SRV_PK");
                if (!cursor.isNull(serverPkIndex)) {
                    Long serverPk = cursor.getLong(serverPkIndex);
                    orderData.setServerPk(serverPk);
                }
                Long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                orderData.setId(_id);
                Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
                orderData.setCustomer(this.customerRepo.fetchCustomerById(customerId, false));
                int addressIndex = cursor.getColumnIndex("FK_ADRS");
                if (!cursor.isNull(addressIndex)) {
                    Long addressId = cursor.getLong(addressIndex);
                    orderData.setAddress(this.customerRepo.findHeaderById(addressId));
                }
                // The passed user is trusted as every row's registrant. findOrdersByStatus and
                // findOrdersWhere pass the current office because their conditions filter on it.
                if (user != null) {
                    orderData.setRegistrant(user);
                } else {
                    Long userId = cursor.getLong(cursor.getColumnIndex("FK_USRSLOF_REGISTRANT"));
                    orderData.setRegistrant(this.userRepo.findHeaderById(userId));
                }
                if (status != null) {
                    orderData.setStatus(status);
                } else {
                    Long statusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
                    orderData.setStatus(this.referenceRepo.findNamedEntry(statusId));
                }
                // findByAddress passes false here, so its orders come back without a tour item
                // activity object even when FK_TIAC is set.
                if (iscondition) {
                    Long tourItemId;
                    if (cursor.isNull(cursor.getColumnIndex("FK_TIAC")))
                        tourItemId = null;
                    else
                        tourItemId = cursor.getLong(cursor.getColumnIndex("FK_TIAC"));
                    if (tourItemId != null) {
                        orderData.setTourItemActivity(orderStore.findLineItem(tourItemId));
                    }
                }
                int paymentAgreementIndex = cursor.getColumnIndex("FK_PAYAGR");
                if (cursor.isNull(paymentAgreementIndex)) {
                    orderData.setPaymentAgreement(null);
                } else {
                    Long paymentAgreementId = cursor.getLong(paymentAgreementIndex);
                    orderData.setPaymentAgreement(this.referenceRepo.findProfileById(paymentAgreementId));
                }
                int settlementAreaIndex = cursor.getColumnIndex("FK_SLAR");
                if (cursor.isNull(settlementAreaIndex)) {
                    orderData.setSalesArea(null);
                } else {
                    Long slarId = cursor.getLong(settlementAreaIndex);
                    orderData.setSalesArea(this.referenceRepo.findContactLinkById(slarId));
                }
                int numberIndex = cursor.getColumnIndex("NUMBER");
                if (cursor.isNull(numberIndex)) {
                    orderData.setNumber(null);
                } else {
                    String number = cursor.getString(numberIndex);
                    orderData.setNumber(number);
                }
                int registerDateIndex = cursor.getColumnIndex("REGISTER_DATE");
                if (cursor.isNull(registerDateIndex)) {
                    orderData.setRegisterDate(null);
                } else {
                    Long registerDate = cursor.getLong(registerDateIndex);
                    orderData.setRegisterDate(new Date(registerDate));
                }
                // CREATE_DATE, CHANGE_DATE and OPERATION_DATE are read without null checks, unlike
                // REGISTER_DATE above, so each order always gets a Date object for them.
                long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                orderData.setCreateDate(new Date(createDate));
                long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
                orderData.setChangeDate(new Date(changeDate));
                long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
                orderData.setOperationDate(new Date(operationDate));
                double price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
                orderData.setPrice("" + price);
                double netPrice = cursor.getDouble(cursor.getColumnIndex("NET_PRICE"));
                orderData.setNetPrice("" + netPrice);
                long additionAmount = cursor.getLong(cursor.getColumnIndex("ADDITION_AMOUNT"));
                orderData.setAdditionAmount("" + additionAmount);
                long reductionAmount = cursor.getLong(cursor.getColumnIndex("REDUCTION_AMOUNT"));
                orderData.setReductionAmount("" + reductionAmount);
                if (!cursor.isNull(cursor.getColumnIndex("DESCRIPTION")))
                    orderData.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                orderData.setCalculated(cursor.getInt(cursor.getColumnIndex("IS_CALCULATED")) == 1);
                // Order-level discounts are loaded by order id for every row.
                orderData.setDiscounts(findOrderDiscounts(orderData.getId()));
                Long currencyId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
                orderData.setCurrency(referenceRepo.findCurrencyById(currencyId));
                // A failed location lookup leaves the location null instead of failing the whole
                // read. Orders saved without a location have FK_LOCATION set to NULL.
                Long locationId = cursor.getLong(cursor.getColumnIndex("FK_LOCATION"));
                try {
                    orderData.setLocation(this.locationRepo.find(locationId));
                } catch (FinderException ex) {
                    orderData.setLocation(null);
                }
                Long saleTypeId = cursor.getLong(cursor.getColumnIndex("FK_SLTP"));
                orderData.setSaleType(this.referenceRepo.findSalesAreaById(saleTypeId));
                Long payerTypeId = cursor.getLong(cursor.getColumnIndex("FK_LKP_PAYER_TYPE"));
                orderData.setPayerType(this.referenceRepo.findNamedEntry(payerTypeId));
                int plantColIndex = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(plantColIndex)) {
                    Long plantId = cursor.getLong(plantColIndex);
                    orderData.setPlant(priceRepo.findDocument(plantId));
                }
                int storeColIndex = cursor.getColumnIndex("FK_STORE");
                if (!cursor.isNull(storeColIndex)) {
                    Long storeId = cursor.getLong(storeColIndex);
                    orderData.setStore(storeRepo.findItemById(storeId));
                }
                int errorCodeIndex = cursor.getColumnIndex("FK_SRV_ERR");
                if (!cursor.isNull(errorCodeIndex)) {
                    Long errorCodeId = cursor.getLong(errorCodeIndex);
                    orderData.setServerError(referenceRepo.findCustomer(errorCodeId));
                }
                orderData.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
                orderData.setShared(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1);
                // With isbook, the items are loaded and the count is set from the list size. When
                // ITEMS_COUNT is present below, it is applied afterwards and so takes precedence.
                if (isbook) {
                    List<DrataNoItem> orderItems = findItems(orderData.getId(), isbook);
                    orderData.setItems(orderItems);
                    orderData.setItemsCount((long) orderItems.size());
                }
                int countIndex = cursor.getColumnIndex("ITEMS_COUNT");
                int quantitySumIndex = cursor.getColumnIndex("ITEMS_QUANTITY");
                if (!cursor.isNull(countIndex))
                    orderData.setItemsCount(cursor.getLong(countIndex));
                if (!cursor.isNull(quantitySumIndex))
                    orderData.setItemsQuantity(cursor.getDouble(quantitySumIndex));
                int weightIndex = cursor.getColumnIndex("ITEMS_WEIGHT");
                orderData.setItemsWeight(cursor.isNull(weightIndex) ? null : cursor.getDouble(weightIndex));
                int volumeIndex = cursor.getColumnIndex("ITEMS_VOLUME");
                orderData.setItemsVolume(cursor.isNull(volumeIndex) ? null : cursor.getDouble(volumeIndex));
                int settlementPeriodIndex = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(settlementPeriodIndex)) {
                    String settlementPeriod = cursor.getString(settlementPeriodIndex);
                    orderData.setSettlementPeriod(settlementPeriod);
                }
                int settlementPeriodStatusIndex = cursor.getColumnIndex("SETTLEMENT_PERIOD_STATUS");
                if (!cursor.isNull(settlementPeriodStatusIndex)) {
                    int settlementPeriodStatus = cursor.getInt(settlementPeriodStatusIndex);
                    orderData.setSettlementPeriodStatus(settlementPeriodStatus);
                }
                int shiftIndex = cursor.getColumnIndex("FK_DISTRIBUTION_SHIFT");
                if (!cursor.isNull(shiftIndex)) {
                    Long shiftId = cursor.getLong(shiftIndex);
                    orderData.setDistributionShift(shiftRepo.findByKey(shiftId));
                }
                int distributionDateIndex = cursor.getColumnIndex("DISTRIBUTION_DATE");
                if (!cursor.isNull(distributionDateIndex)) {
                    long distributionDate = cursor.getLong(distributionDateIndex);
                    orderData.setDistributionDate(new Date(distributionDate));
                }
                // The related broker comes from the rb_ columns of the LEFT JOIN in
                // SELECT_ALL_ORDER, without any further query.
                orderData.setAlternativeVisitor(readRelatedBroker(cursor));

                int stateIndex = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!cursor.isNull(stateIndex)) {
                    Long stateId = cursor.getLong(stateIndex);
                    orderData.setDeviceMobileDataState(referenceRepo.findNamedEntry(stateId));
                }
                int brokerIndex = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(brokerIndex)) {
                    Long brokerId = cursor.getLong(brokerIndex);
                    orderData.setMainBroker(brokerRepo.findById(brokerId));
                }

                int visitorCustomerIdIndex = cursor.getColumnIndex("VISITOR_CUSTOMER_ID");
                if (!cursor.isNull(visitorCustomerIdIndex)) {
                    Long visitorCustomerId = cursor.getLong(visitorCustomerIdIndex);
                    orderData.setVisitorCustomerId(visitorCustomerId);
                }

                int visitorBrandIdIndex = cursor.getColumnIndex("VISITOR_BRAND_ID");
                if (!cursor.isNull(visitorBrandIdIndex)) {
                    Long visitorBrandId = cursor.getLong(visitorBrandIdIndex);
                    orderData.setVisitorBrandId(visitorBrandId);
                }

                int respiteIndex = cursor.getColumnIndex("SETTLEMENT_RESPITE_REQUEST_VALUE");
                if (!cursor.isNull(respiteIndex)) {
                    int respiteValue = cursor.getInt(respiteIndex);
                    orderData.setSettlementRespiteRequestValue(respiteValue);
                }

                // getColumnIndexOrThrow raises IllegalArgumentException when the column is
                // missing, instead of returning -1 like getColumnIndex.
                orderData.setSeenRecommendedItems(cursor.getInt(cursor.getColumnIndexOrThrow("HAS_SEEN_RECOMMENDED_ITEMS")) == 1);
                result.add(orderData);
            }
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        }
        return result;
    }

    /**
     * A lighter mapping used by the date-range lists. It resolves only customer, status, currency
     * and server error, loads no items, discounts or location, and takes the count, quantity,
     * weight and volume aggregates from the query.
     */
    private List<SalesDocument> readOrderSummaries(Cursor cursor) throws FinderException {
        List<SalesDocument> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderData orderData = new OrderData();
            String pointer = cursor.getString(cursor.getColumnIndex("GUID"));
            orderData.setGuid(pointer);
            int serverPkIndex = cursor.getColumnIndex("SRV_PK");
            if (!cursor.isNull(serverPkIndex)) {
                orderData.setServerPk(cursor.getLong(serverPkIndex));
            }
            orderData.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
            orderData.setCustomer(customerRepo.fetchCustomerById(customerId, false));
            Long statusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
            orderData.setStatus(referenceRepo.findNamedEntry(statusId));
            int numberIndex = cursor.getColumnIndex("NUMBER");
            if (cursor.isNull(numberIndex)) {
                orderData.setNumber(null);
            } else {
                String number = cursor.getString(numberIndex);
                orderData.setNumber(number);
            }
            int registerDateIndex = cursor.getColumnIndex("REGISTER_DATE");
            if (cursor.isNull(registerDateIndex)) {
                orderData.setRegisterDate(null);
            } else {
                Long registerDate = cursor.getLong(registerDateIndex);
                orderData.setRegisterDate(new Date(registerDate));
            }
            long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
            orderData.setCreateDate(new Date(createDate));
            long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
            orderData.setChangeDate(new Date(changeDate));
            long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
            orderData.setOperationDate(new Date(operationDate));
            double price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
            orderData.setPrice("" + price);
            double netPrice = cursor.getDouble(cursor.getColumnIndex("NET_PRICE"));
            orderData.setNetPrice("" + netPrice);
            Long currencyId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
            orderData.setCurrency(referenceRepo.findCurrencyById(currencyId));
            int errorCodeIndex = cursor.getColumnIndex("FK_SRV_ERR");
            if (!cursor.isNull(errorCodeIndex)) {
                Long errorCodeId = cursor.getLong(errorCodeIndex);
                orderData.setServerError(referenceRepo.findCustomer(errorCodeId));
            }
            orderData.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
            orderData.setShared(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1);
            int countIndex = cursor.getColumnIndex("ITEMS_COUNT");
            if (!cursor.isNull(countIndex))
                orderData.setItemsCount(cursor.getLong(countIndex));
            int quantitySumIndex = cursor.getColumnIndex("ITEMS_QUANTITY");
            if (!cursor.isNull(quantitySumIndex))
                orderData.setItemsQuantity(cursor.getDouble(quantitySumIndex));
            // Weight and volume are null whenever the query's CASE found an item whose unit lacks
            // that measure.
            int weightIndex = cursor.getColumnIndex("ITEMS_WEIGHT");
            orderData.setItemsWeight(cursor.isNull(weightIndex) ? null : cursor.getDouble(weightIndex));
            int volumeIndex = cursor.getColumnIndex("ITEMS_VOLUME");
            orderData.setItemsVolume(cursor.isNull(volumeIndex) ? null : cursor.getDouble(volumeIndex));
            int visitorCustomerIdIndex = cursor.getColumnIndex("VISITOR_CUSTOMER_ID");
            if (!cursor.isNull(visitorCustomerIdIndex)) {
                Long visitorCustomerId = cursor.getLong(visitorCustomerIdIndex);
                orderData.setVisitorCustomerId(visitorCustomerId);
            }
            int visitorBrandIdIndex = cursor.getColumnIndex("VISITOR_BRAND_ID");
            if (!cursor.isNull(visitorBrandIdIndex)) {
                Long visitorBrandId = cursor.getLong(visitorBrandIdIndex);
                orderData.setVisitorBrandId(visitorBrandId);
            }

            int respiteIndex = cursor.getColumnIndex("SETTLEMENT_RESPITE_REQUEST_VALUE");
            if (!cursor.isNull(respiteIndex)) {
                int respiteValue = cursor.getInt(respiteIndex);
                orderData.setSettlementRespiteRequestValue(respiteValue);
            }

            boolean hasSeenRecommended = cursor.getInt(cursor.getColumnIndexOrThrow("HAS_SEEN_RECOMMENDED_ITEMS")) == 1;
            orderData.setSeenRecommendedItems(hasSeenRecommended);

            result.add(orderData);
        }
        return result;
    }

    /**
     * Returns null when the LEFT JOIN found no broker. Otherwise rb_BROKER_CODE goes to parentId,
     * rb_NAME to code and rb_FK_USER to version, and enabled is set true when rb_IS_DELETED is 1.
     */
    private CodeRef readRelatedBroker(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("rb_id"))) {
            CodeRef broker = new CodeRef();

            broker.setId(cursor.getLong(cursor.getColumnIndex("rb_id")));
            broker.setParentId(cursor.getLong(cursor.getColumnIndex("rb_BROKER_CODE")));
            broker.setEnabled(cursor.getInt(cursor.getColumnIndex("rb_IS_DELETED")) == 1);
            broker.setCode(cursor.getString(cursor.getColumnIndex("rb_NAME")));
            broker.setVersion(cursor.getLong(cursor.getColumnIndex("rb_FK_USER")));

            return broker;
        } else
            return null;
    }

    /**
     * Returns the order with this id only if it also has the given status. A missing id and a
     * status mismatch both throw the same FinderException. The status is reused for the row, while
     * the registrant is read from the row.
     */
    private SalesDocument findOrderRow(Long _id, boolean isbook, NamedEntry users) throws FinderException{
        String condition = "_id = " + _id +
                " and FK_LKP_STATUS = " + users.getId();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM (%s) WHERE  %s", SELECT_ALL_ORDER, condition);
            cursor = database.rawQuery2(sql, null);
            List<SalesDocument> result = readOrders(cursor, isbook, users, null, true);
            if (!result.isEmpty()) {
                return result.get(0);
            } else {
                throw new FinderException(null, "سفارش", new String[]{"_id"}, new Object[]{_id});
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Always creates a new location row and returns its id, or null when the order has no
     * location.
     */
    private Long saveLocation(OrderData orderData) throws CreateException {
        Long locId = null;
        if (orderData.getLocation() != null) {
            LocationRecord loc = orderData.getLocation();
            locId = locationRepo.create(loc);
        }
        return locId;
    }

    /**
     * Replaces each item's parent reference with the item of the same id from the list, or with
     * null when that id is not in the list.
     */
    private void linkParentItems(List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getParent() != null) {
                item.setParent(findItemById(item.getParent().getId(), items));
            }
        }
    }

    /**
     * Updates the existing location row in place. Its id must already be set.
     */
    private void updateLocation(OrderData orderData) throws UpdateException {
        if (orderData.getLocation() != null) {
            LocationRecord loc = orderData.getLocation();
            locationRepo.update(loc);
        }
    }


    /**
     * Rewrites the order row, replaces its discounts and then reconciles the items. isbook is
     * passed on as the presettlement flag for the order columns, but the item rows are always
     * written with prices. Any DataBaseException becomes an UpdateException that carries the
     * order.
     */
    private void updateOrder(SalesDocument order, boolean isbook) throws UpdateException {
        try {
            OrderData orderData = (OrderData) order;
            String condition = "_id = " + orderData.getId();
            ContentValues orderValues = toOrderValues(orderData, isbook);
            if (orderData.getLocation() != null) {
                // A location without an id is inserted as a new row. One that already has an id is
                // updated and keeps its id.
                if (orderData.getLocation().getId() == null) {
                    Long locId = saveLocation(orderData);
                    orderValues.put("FK_LOCATION", locId);
                } else {
                    updateLocation(orderData);
                    orderValues.put("FK_LOCATION", orderData.getLocation().getId());
                }
            } else {
                orderValues.put("FK_LOCATION", (Long) null);
            }
            database.updateRows("TBL_DM_ORDER", orderValues, condition, null);
            // Discounts are deleted and written again only when the list is non-empty. A null or
            // empty list leaves the stored discount rows as they are.
            if (orderData.getDiscounts() != null && !orderData.getDiscounts().isEmpty()) {
                deleteOrderDiscounts(orderData.getId());
                insertOrderDiscounts(orderData.getDiscounts(), orderData.getId());
            }
            List<Long> orderItemsIds = new ArrayList<>();
            List<OrderItemData> existingItems = new ArrayList<>();
            List<OrderItemData> newItems = new ArrayList<>();
            for (OrderItemData orderItem : orderData.getItems()) {
                if (isbook && orderItem.isAutoGenerated())
                    continue;
                if (orderItem.getId() != null) {
                    orderItemsIds.add(orderItem.getId());
                    existingItems.add(orderItem);
                } else {
                    newItems.add(orderItem);
                }
            }
            // For example, with items whose ids are [5, null], stored items other than 5 are
            // deleted, item 5 is updated and the null-id item is inserted. When no item has an id,
            // all stored items are deleted before the new ones are inserted.
            if (orderItemsIds.isEmpty()) {
                deleteOrderItems(orderData.getId());
            } else {
                deleteOrphanItems(orderItemsIds, orderData.getId());
                for (OrderItemData orderItem : existingItems) {
                    ContentValues itemValues = toItemValues(orderItem, orderData.getId(), false);
                    String itemCondition = "_id = " + orderItem.getId();
                    database.updateRows("TBL_DM_ORDER_ITEM", itemValues, itemCondition, null);
                    if (orderItem.getDiscounts() != null && !orderItem.getDiscounts().isEmpty()) {
                        deleteItemDiscounts(orderItem.getId());
                        insertItemDiscounts(orderItem.getDiscounts(), orderItem.getId());
                    }
                }
            }
            if (!newItems.isEmpty()) {
                for (OrderItemData orderItem : newItems) {
                    ContentValues itemValues = toItemValues(orderItem, orderData.getId(), false);
                    itemValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
                    // The generated id is used for this item's discounts but is not written back
                    // onto orderItem, unlike in insertOrder.
                    Long itemId = database.insertRow("TBL_DM_ORDER_ITEM", null, itemValues);
                    if (orderItem.getDiscounts() != null && !orderItem.getDiscounts().isEmpty()) {
                        deleteItemDiscounts(orderItem.getId());
                        insertItemDiscounts(orderItem.getDiscounts(), itemId);
                    }
                }
            }
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "سفارش", order);
        }
    }

    @Override
    public boolean isLocked(Long id) throws FinderException {
        return orderStore.isShared(id);
    }

    /**
     * Sets SRV_PK on the row whose GUID matches, with the guid passed as a bind argument. Once
     * SRV_PK is set, the order no longer meets findUnsent's or hasPendingChanges' "SRV_PK is null"
     * condition.
     */
    @Override
    public void updateNumber(String sender, Long receiver) throws UpdateException {
        try {
            ContentValues values = new ContentValues();
            values.put("SRV_PK", receiver);
            database.updateRows("TBL_DM_ORDER", values, "GUID = ?", new String[]{sender});
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "سفارش", new String[]{"SRV_PK"}, new Object[]{receiver});
        }
    }

    @Override
    public void updateReference(String sender, String receiver, String value) throws UpdateException {
        orderStore.updateDocTypeByGuid(sender,receiver,value);
    }

    @Override
    public void updateDocument(SalesDocument order) throws UpdateException {
        // A full update, in which prices and discounts are written.
        updateOrder(order, false);
    }

    /**
     * The current user's orders for one customer. On failure, the filter columns and values are
     * attached to the exception.
     */
    @Override
    public List<SalesDocument> findByCustomer(Long customerId) throws FinderException {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String condition = "FK_USRSLOF_REGISTRANT = " + user.getId() + " AND FK_CSMR = " + customerId;
        try {
            return findOrdersWhere(condition);
        } catch (FinderException ex) {
            String[] names = {"FK_USRSLOF_REGISTRANT", "FK_CSMR"};
            Object[] values = {user.getId(), customerId};
            throw new FinderException(ex, "سفارش", names, values);
        }
    }

    /**
     * Orders whose tour item activity belongs to the given tour item (FK_TRTM) and whose status is
     * the default doc type. Returns an empty list when there is no default type. readOrders reads
     * columns by name, so a column it needs must appear in this explicit select list.
     */
    @Override
    public List<SalesDocument> findByAssignment(Long assignmentId, boolean isbook) throws FinderException {
        NamedEntry status = orderStore.getDefaultDocType();
        if (status != null) {
            String sql = String.format("select ordr.FK_CSMR, ordr.FK_ADRS, ordr.GUID, ordr._id, ordr.CHANGE_DATE, ordr.CREATE_DATE, ordr.OPERATION_DATE, ordr.FK_TIAC, ordr.FK_PAYAGR, ordr.FK_SLAR, ordr.FK_USRSLOF_REGISTRANT, ordr.PRICE, ordr.NET_PRICE, ordr.ADDITION_AMOUNT, ordr.REDUCTION_AMOUNT, ordr.DESCRIPTION, ordr.IS_CALCULATED, ordr.FK_CRNCY, ordr.FK_LOCATION, ordr.FK_SLTP, ordr.FK_LKP_PAYER_TYPE, ordr.FK_PLANT, ordr.FK_STORE, ordr.FK_SRV_ERR, ordr.IS_PRINTED, ordr.IS_SHARED, ordr.DISTRIBUTION_DATE, ordr.FK_DISTRIBUTION_SHIFT, ordr.FK_LKP_DEVICE_MOBILE_DATA_STATE, ordr.FK_MAIN_BROKER, ordr.VISITOR_CUSTOMER_ID, ordr.VISITOR_BRAND_ID, ordr.SETTLEMENT_RESPITE_REQUEST_VALUE, ordr.HAS_SEEN_RECOMMENDED_ITEMS from TBL_DM_ORDER ordr " +
                    " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity " +
                    " on tourItemActivity._id = ordr.FK_TIAC where tourItemActivity.FK_TRTM = %s and FK_LKP_STATUS = %s",assignmentId,status.getId());
            Cursor cursor = null;
            try {
                cursor = database.rawQuery2(sql, null);
                return readOrders(cursor, isbook, status, null, true);
            }catch (FinderException ex) {
                String[] names = {"FK_TRTM"};
                Object[] values = {assignmentId};
                throw new FinderException(ex, "سفارش", names, values);
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return new ArrayList<>();
    }

    @Override
    public boolean hasItems(Long _id) throws FinderException {
        return orderStore.isPrinted(_id);
    }

    @Override
    public void markPrinted(Long _id) throws UpdateException {
        orderStore.resetById(_id);
    }

    /**
     * Aggregated order rows for a period. With an assignment id they are limited to that tour,
     * otherwise to orders with no tour activity. The union pairs registered orders, matched on
     * REGISTER_DATE, with unregistered ones, matched on CREATE_DATE, using exclusive bounds.
     * SQLite names a compound select's columns after its first SELECT, so the second part's rows
     * also appear under ITEMS_COUNT and ITEMS_QUANTITY.
     */
    @Override
    public List<SalesDocument> findByPeriod(boolean trackVisible, Long assignmentId, Date startDate, Date endDate) throws FinderException {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql;
        if (assignmentId != null) {
            // The weight CASE compares the number of joined item rows with the number of non-null
            // weights. With three items and two weights the result is NULL. Weights 2 and 0.5 with
            // quantities 4 and 10 give 8 + 5 = 13.
            sql = String.format("SELECT o.*,COUNT(i.QUANTITY) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(o._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_ORDER o join TBL_DM_ORDER_ITEM i on (o._id = i.FK_ORDER) join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s)  and o.REGISTER_DATE > %s and o.REGISTER_DATE < %s  and o.FK_USRSLOF_REGISTRANT = %s and o.REGISTER_DATE is not null GROUP BY o._id union all SELECT o.* ,COUNT(i.QUANTITY) ITEM_COUNT ,SUM ( i.QUANTITY)  TOTAL_ITEM_COUNT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_ORDER o join  TBL_DM_ORDER_ITEM i  on (o._id = i.FK_ORDER)  join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s)  and o._id = i.FK_ORDER and o.CREATE_DATE > %s and o.CREATE_DATE < %s and o.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY o._id",
                    assignmentId, startDate.getTime(), endDate.getTime(), user.getId(),
                    assignmentId, startDate.getTime(), endDate.getTime(), user.getId());
        } else {
            // In the second part the item join has no ON clause. Its WHERE condition o._id =
            // i.FK_ORDER links the rows in the same way.
            sql = String.format("SELECT o.* ,COUNT(i.QUANTITY)ITEMS_COUNT,SUM ( i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(o._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_ORDER o join  TBL_DM_ORDER_ITEM i  on (o._id = i.FK_ORDER)  join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN) where (o.FK_TIAC is null) and o.REGISTER_DATE > %s and o.REGISTER_DATE < %s  and o.FK_USRSLOF_REGISTRANT = %s and o.REGISTER_DATE is not null GROUP BY o._id union all SELECT o.* ,COUNT(i.QUANTITY) ITEM_COUNT ,SUM ( i.QUANTITY)  TOTAL_ITEM_COUNT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_ORDER o join  TBL_DM_ORDER_ITEM i  join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN) where (o.FK_TIAC is null) and o._id = i.FK_ORDER and o.CREATE_DATE > %s and o.CREATE_DATE < %s and o.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY o._id",
                    startDate.getTime(), endDate.getTime(), user.getId(), startDate.getTime(), endDate.getTime(), user.getId());
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readOrderSummaries(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Orders of one tour (FK_TOUR) reached through tour item and activity, with the default doc
     * type status. Returns an empty list when there is no default type.
     */
    @Override
    public List<SalesDocument> findByOwner(Long tourTreeId, boolean isbook) throws FinderException {
        NamedEntry status = orderStore.getDefaultDocType();
        if (status != null) {
            String sql = String.format("select ordr.FK_CSMR, ordr.FK_ADRS, ordr.GUID, ordr._id, ordr.CHANGE_DATE, ordr.CREATE_DATE, ordr.OPERATION_DATE, ordr.FK_TIAC, ordr.FK_PAYAGR, ordr.FK_SLAR, ordr.FK_USRSLOF_REGISTRANT, ordr.PRICE, ordr.NET_PRICE, ordr.ADDITION_AMOUNT, ordr.REDUCTION_AMOUNT, ordr.DESCRIPTION, ordr.IS_CALCULATED, ordr.FK_CRNCY, ordr.FK_LOCATION, ordr.FK_SLTP, ordr.FK_LKP_PAYER_TYPE, ordr.FK_PLANT, ordr.FK_STORE, ordr.FK_SRV_ERR, ordr.IS_PRINTED, ordr.IS_SHARED, ordr.FK_DISTRIBUTION_SHIFT, ordr.DISTRIBUTION_DATE, ordr.FK_LKP_DEVICE_MOBILE_DATA_STATE, ordr.FK_MAIN_BROKER, ordr.VISITOR_CUSTOMER_ID, ordr.VISITOR_BRAND_ID, ordr.SETTLEMENT_RESPITE_REQUEST_VALUE, ordr.HAS_SEEN_RECOMMENDED_ITEMS from TBL_DM_ORDER ordr " +
                    " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity " +
                    " on tourItemActivity._id = ordr.FK_TIAC join TBL_DM_TOUR_ITEM tourItem on tourItem._id = tourItemActivity.FK_TRTM where tourItem.FK_TOUR = %s and FK_LKP_STATUS = %s",
                    tourTreeId, status.getId());
            Cursor cursor = null;
            try {
                cursor = database.rawQuery2(sql, null);
                return readOrders(cursor, isbook, status, null, true);
            }catch (FinderException ex) {
                String[] names = {"FK_TOUR"};
                Object[] values = {tourTreeId};
                throw new FinderException(ex, "سفارش", names, values);
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return new ArrayList<>();
    }

    /**
     * The current user's orders for one customer within one tour item activity.
     */
    @Override
    public List<SalesDocument> findByTourAndCustomer(Long customerId, Long tourActivityId) throws FinderException {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String condition = "FK_USRSLOF_REGISTRANT = " + user.getId() + " AND FK_CSMR = " + customerId +
                " AND FK_TIAC = " + tourActivityId;
        try {
            return findOrdersWhere(condition);
        } catch (FinderException ex) {
            String[] names = {"FK_USRSLOF_REGISTRANT", "FK_CSMR", "FK_TIAC"};
            Object[] values = {user.getId(), customerId, tourActivityId};
            throw new FinderException(ex, "سفارش", names, values);
        }
    }

    /**
     * Counts the current user's orders linked to this tour item activity id, returning 0 when
     * there are none.
     */
    @Override
    public Integer countByOrderId(Long _id) {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String condition = "FK_USRSLOF_REGISTRANT = " + user.getId() + " AND FK_TIAC = " + _id;

        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_ORDER", OrderTableColumns.orderColumns, condition, null);
            return cursor != null && cursor.getCount() > 0 ? cursor.getCount() : 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void updateSignature(Long _id, String serverPk, String syncResult) throws UpdateException {
        orderStore.updateDocTypeById(_id, serverPk, syncResult);
    }

    /**
     * The guid is passed as a bind argument. The first matching order is returned, and a
     * FinderException is thrown when none matches.
     */
    @Override
    public SalesDocument findByGuid(String guid, boolean isbook, boolean iscondition) throws FinderException {
        return findOrderWhere("GUID = ?", new String[]{guid}, isbook, iscondition);
    }

    /**
     * Orders with this FK_TIAC for any registrant. Registrant and status are resolved per row, and
     * the tour activity object is not loaded.
     */
    @Override
    public List<SalesDocument> findByAddress(Long _id) throws FinderException {
        String condition = "FK_TIAC = " + _id;

        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM (%s) WHERE  %s", SELECT_ALL_ORDER, condition);
            cursor = database.rawQuery2(sql, null);
            return readOrders(cursor, false, null, null, false);
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش", new String[]{"FK_TIAC"}, new Object[]{_id});
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Orders not yet sent, as defined by findOrdersByStatus with the default doc type. Returns an
     * empty list when there is no default type.
     */
    @Override
    public List<SalesDocument> findUnsent(boolean isbook) throws FinderException {
        NamedEntry status = orderStore.getDefaultDocType();
        if (status != null)
            return findOrdersByStatus(isbook, status);
        return new ArrayList<>();
    }

    /**
     * The same tour query as findByOwner, but the status is the order doc type instead of the
     * default doc type.
     */
    @Override
    public List<SalesDocument> findByContract(Long _id, boolean isbook) throws FinderException {
        NamedEntry status = orderStore.getOrderDocType();
        if (status != null) {
            String sql = String.format("select ordr.FK_CSMR, ordr.FK_ADRS, ordr.GUID, ordr._id, ordr.CHANGE_DATE, ordr.CREATE_DATE, ordr.OPERATION_DATE, ordr.FK_TIAC, ordr.FK_PAYAGR, ordr.FK_SLAR, ordr.FK_USRSLOF_REGISTRANT, ordr.PRICE, ordr.NET_PRICE, ordr.ADDITION_AMOUNT, ordr.REDUCTION_AMOUNT, ordr.DESCRIPTION, ordr.IS_CALCULATED, ordr.FK_CRNCY, ordr.FK_LOCATION, ordr.FK_SLTP, ordr.FK_LKP_PAYER_TYPE, ordr.FK_PLANT, ordr.FK_STORE, ordr.FK_SRV_ERR, ordr.IS_PRINTED, ordr.IS_SHARED, ordr.FK_DISTRIBUTION_SHIFT, ordr.DISTRIBUTION_DATE, ordr.FK_LKP_DEVICE_MOBILE_DATA_STATE, ordr.FK_MAIN_BROKER, ordr.VISITOR_CUSTOMER_ID, ordr.VISITOR_BRAND_ID, ordr.SETTLEMENT_RESPITE_REQUEST_VALUE, ordr.HAS_SEEN_RECOMMENDED_ITEMS from TBL_DM_ORDER ordr " +
                    " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity " +
                    " on tourItemActivity._id = ordr.FK_TIAC join TBL_DM_TOUR_ITEM tourItem on tourItem._id = tourItemActivity.FK_TRTM where tourItem.FK_TOUR = %s and FK_LKP_STATUS = %s",
                    _id, status.getId());
            Cursor cursor = null;
            try {
                cursor = database.rawQuery2(sql, null);
                return readOrders(cursor, isbook, status, null, true);
            }catch (FinderException ex) {
                String[] names = {"FK_TOUR"};
                Object[] values = {_id};
                throw new FinderException(ex, "سفارش", names, values);
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Reads only the id, server key and respite value of one order, and throws FinderException
     * when no row exists. A NULL respite value becomes null instead of 0.
     */
    @NonNull
    @Override
    public DrataNoSettlementRespiteData findOrderById(@NonNull Long _id) throws FinderException {
        String condition = "_id = " + _id;
        String sql = String.format("SELECT " +
                "_id, SRV_PK, " +
                "SETTLEMENT_RESPITE_REQUEST_VALUE" +
                " FROM TBL_DM_ORDER WHERE  %s", condition);
        Cursor cursor = database.rawQuery2(sql, null);
        DrataNoSettlementRespiteData data = null;

        try {
            while (cursor.moveToNext()) {
                int settlementPeriodStatusIndex = cursor.getColumnIndexOrThrow("SETTLEMENT_RESPITE_REQUEST_VALUE");
                data = new DrataNoSettlementRespiteData(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("SRV_PK")),
                        cursor.isNull(settlementPeriodStatusIndex) ? null : cursor.getInt(settlementPeriodStatusIndex)
                );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (data != null) {
            return data;
        } else {
            throw new FinderException(null, "سفارش", new String[]{"_id"}, new Object[]{_id});
        }
    }

    /**
     * Like findByPeriod without any tour filter: the union of registered and unregistered orders
     * of the current user, with per-order aggregates.
     */
    @Override
    public List<SalesDocument> findByDateRange(boolean isbook, Date startDate, Date endDate) throws FinderException {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql = String.format("SELECT o.* ,COUNT(i.QUANTITY)ITEMS_COUNT,SUM ( i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(o._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_ORDER o join  TBL_DM_ORDER_ITEM i  on (o._id = i.FK_ORDER)  join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN) where o.REGISTER_DATE > %s and o.REGISTER_DATE < %s  and o.FK_USRSLOF_REGISTRANT = %s and o.REGISTER_DATE is not null GROUP BY o._id union all SELECT o.* ,COUNT(i.QUANTITY) ITEM_COUNT ,SUM ( i.QUANTITY)  TOTAL_ITEM_COUNT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(o._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME  FROM TBL_DM_ORDER o join  TBL_DM_ORDER_ITEM i  join TBL_DM_PRDT_MEUN_INF prdUnit  on (prdUnit._id = i.FK_PRDT_MEUN) where o._id = i.FK_ORDER and o.CREATE_DATE > %s and o.CREATE_DATE < %s and o.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null GROUP BY o._id",
                startDate.getTime(), endDate.getTime(), user.getId(),
                startDate.getTime(), endDate.getTime(), user.getId());

        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readOrderSummaries(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void resetPrices(Long _id) throws UpdateException {
        orderStore.clearFlagById(_id);
    }

    @Override
    public void updateStatusById(String docNumber, Long union) throws UpdateException {
        orderStore.updateServerPk(docNumber,union);
    }

    @Override
    public SalesDocument findById(Long _id, boolean isbook, boolean iscondition) throws FinderException{
        // The id is placed directly in the condition, so there are no bind arguments. iscondition
        // controls whether the tour activity is loaded.
        return findOrderWhere("_id = " + _id, isbook, iscondition);
    }

    @Override
    public void updateAll(List<String> guids, String sender, String receiver) throws UpdateException {
        orderStore.updateDocTypeByGuids(guids,sender,receiver);
    }

    @Override
    public void deleteById(Long _id) {
        // Builds a TourActivityDao over the same accessor on each call and delegates to
        // deleteVisitItem.
        new TourActivityDao(database).deleteVisitItem(_id);
    }

    /**
     * Loads a single item by its own id and throws FinderException when there is none.
     */
    @Override
    public DrataNoItem findItem(Long _id, boolean isbook) throws FinderException {
        List<DrataNoItem> rows = loadItems("_id = " + _id, isbook);
        if (rows.isEmpty()) {
            throw new FinderException(null, "اقلام سفارش",
                    new String[]{"_id"},
                    new Object[]{_id});
        }
        return rows.get(0);
    }

    @Override
    public void saveChanges(SalesDocument order) throws UpdateException{
        updateOrder(order, true);
    }

    public void deleteItemDiscounts(Long orderItemId) throws RemoveException {
        orderStore.removeByParentId(orderItemId);
    }

    public void deleteOrderDiscounts(Long _id) throws RemoveException {
        orderStore.removeByOwnerId(_id);
    }

    /**
     * Every item of one order, with parents linked within that order's list.
     */
    @Override
    public List<DrataNoItem> findItems(Long _orderID, boolean dataIsRequired) throws FinderException {
        String sql = "FK_ORDER = " + _orderID;
        try {
            return loadItems(sql, dataIsRequired);
        }catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        }
    }

    @Override
    public boolean removeByGuid(String _id) throws RemoveException {
        return orderStore.removeByGuid(_id);

    }

    /**
     * The order with this id only when its status is the return doc type.
     */
    @Override
    public SalesDocument findLatest(Long _id, boolean isbook) throws FinderException {
        return findOrderRow(_id, isbook, orderStore.getReturnDocType());
    }

    @Override
    public void clearItems(Long _id) {
        orderStore.removeById(_id);
    }

    @Override
    public Date getCreateDate(Long _id) throws FinderException {
        return orderStore.findStartDate(_id);
    }

    @Override
    public Long insert(SalesDocument order) throws CreateException {
        // A full insert, in which prices, discounts and every item are written.
        return insertOrder(order, false);
    }

    @Override
    public List<NumberedItemData> findAllTypes() {
        return orderStore.findPendingDocs();
    }

    /**
     * The item and contact reports span every invoice table and are built by the report finder,
     * not by this DAO.
     */
    @Override
    public List<Item> findItemsByDateRange(InvoiceFilter filter, Date from, Date to) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Contact> findContactsByDateRange(InvoiceFilter filter, Date from, Date to) {
        throw new UnsupportedOperationException();
    }

    /**
     * Item-level report rows built by buildReportQuery and read into Visit objects.
     */
    @Override
    public List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException {
        String sql = buildReportQuery(filter, startDate, endDate);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readReportRows(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    @Override
    public Boolean isOwnedBy(Long _tiacTree, Long _tiacId) {
        // Resolves the lookup entry with type code ACTIVITY_TYPE and value "1", then asks
        // TourActivityDao whether the tree, the activity and that type match.
        NamedEntry actType = referenceRepo.findNamedEntryByCodes("ACTIVITY_TYPE", "1");
        return new TourActivityDao(database).hasVisitTriple(_tiacTree, _tiacId, actType.getId());
    }

    /**
     * Uses the same condition as findOrdersByStatus, but counts rows instead of loading them. Its
     * inner query joins only customer and lookup, not items, so an order with no items counts here
     * even though findUnsent would not return it.
     */
    @Override
    public boolean hasPendingChanges() {
        Boolean count;
        NamedEntry status = orderStore.getDefaultDocType();
        if (status != null) {
            UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
            String condition = "FK_USRSLOF_REGISTRANT = " + user.getId() +
                    " and FK_LKP_STATUS = " + status.getId() +
                    " and SRV_PK is null and CODE not in (2,3,4) and VISITOR_CUSTOMER_ID is null";
            Cursor cursor = null;
            try {
                String sql = String.format("SELECT count(*) FROM (SELECT o.* ,lookup.code as code  FROM TBL_DM_ORDER o join TBL_DM_CUSTOMER customer on (customer._id = o.FK_CSMR) join TBL_GN_LOOKUP lookup on (customer.FK_LKP_STATUS = lookup._id ) GROUP BY  o._id) WHERE  %s", condition);
                cursor = database.rawQuery2(sql, null);
                // True only when a row came back and its count is above zero.
                count = cursor.moveToNext() && Long.valueOf(cursor.getLong(0)).compareTo(Long.valueOf(0)) > 0;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else {
            count = false;
        }
        return count;
    }

    @Override
    public void applyItems(List<SalesResponse> dataList, NamedEntry status) throws UpdateException{
        orderStore.updateStatusAndNumber(dataList,status);
    }

    /**
     * A public form with no bind arguments, so values must already be part of the condition text.
     */
    public SalesDocument findOrderWhere(String condition, boolean isbook, boolean iscondition) throws FinderException{
        return findOrderWhere(condition, null, isbook, iscondition);
    }

    /**
     * Returns the first matching order and throws FinderException when nothing matches. Registrant
     * and status are resolved per row.
     */
    private SalesDocument findOrderWhere(String condition, String[] args, boolean isbook, boolean iscondition) throws FinderException{
        String sql = String.format("SELECT * FROM (%s) WHERE  %s", SELECT_ALL_ORDER, condition);
        List<SalesDocument> orders = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, args);
            orders = readOrders(cursor, isbook, null, null, iscondition);
        }catch (FinderException ex) {
            throw new FinderException(ex, "سفارش");
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        if (orders.isEmpty()) {
            throw new FinderException(null, "سفارش");
        }
        return orders.get(0);
    }

    @Override
    public Long getSequence(Long _id) {
        return orderStore.findTiacId(_id);
    }

    /**
     * Maps a server key to the local _id of the order that has that SRV_PK; null when no row
     * matches.
     */
    @Override
    public Long nextNumber(Long srvPk) {
        // Shares the DaoBase lookup of a local id by server key, applied to the order table.
        return findIdBySrvPk("TBL_DM_ORDER", srvPk);
    }

    /**
     * Discount rows keyed by their owner id. readOrders passes the order id here.
     */
    public List<AbstractDocument> findOrderDiscounts(Long itemID) throws FinderException {
        return orderStore.findByOwnerId(itemID);
    }

    public void insertItemDiscounts(List<AbstractDocument> discounts, Long itemId) throws CreateException {
        orderStore.insertFilteredAllotments(discounts,itemId);
    }

    @Override
    public Customer3 findHeader(Long o_id) throws FinderException {
        return orderStore.findText(o_id);
    }

    /**
     * Builds and reads exactly the same query as findVisitsByDateRange, so the filter's mode is
     * what separates the route view from the general one.
     */
    @Override
    public List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException {
        String sql = buildReportQuery(filter, startDate, endDate);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readReportRows(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام سفارش");
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    public void insertOrderDiscounts(List<AbstractDocument> discounts, Long orderId) throws CreateException {
        orderStore.insertAllotments(discounts,orderId);
    }

    @Override
    public void saveAll(List<SalesDocument> order) throws UpdateException {
        orderStore.updateSendingType(order);
    }

    @Override
    public SalesDocument findActive(Long _id, boolean isbook) throws FinderException{
        return findOrderRow(_id, isbook, orderStore.getDefaultDocType());
    }

    /**
     * Counts orders, not items, for one customer and tour item activity. Because SELECT_ALL_ORDER
     * inner-joins items and groups by order, orders with no items are not counted.
     */
    @Override
    public int countItems(Long _id, Long _orderId) {
        UserLocationPeriod user = SessionManager.getInstance().getCurrentUserSalesOffice();
        String condition = "FK_USRSLOF_REGISTRANT = " + user.getId() + " AND FK_CSMR = " + _id + " AND FK_TIAC = " + _orderId;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM (%s) WHERE  %s", SELECT_ALL_ORDER, condition);
            cursor = database.rawQuery2(sql, null);
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The status is formatted into the SQL text, so a null Integer becomes the literal null and
     * clears SETTLEMENT_RESPITE_REQUEST_VALUE.
     */
    @Override
    public void updateStatus(@NonNull Long _id, @Nullable Integer status) throws UpdateException {
        try {
            database.executeSql(String.format(" update TBL_DM_ORDER set SETTLEMENT_RESPITE_REQUEST_VALUE = %s where _id = '%s'", status, _id));
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "سفارش", new String[]{"SETTLEMENT_RESPITE_REQUEST_VALUE"}, new Object[]{_id, status});
        }

    }

    @Override
    public Long insertNew(SalesDocument order) throws CreateException {
        return insertOrder(order, true);
    }

}
