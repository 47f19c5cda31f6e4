/*
 * Stores return invoices in the local SQLite database through Android ContentValues and Cursor: a
 * header row in TBL_DM_RETURN_INVOICE, item rows in TBL_DM_RETURN_INVOICE_ITEM and replaced-item
 * rows in TBL_DM_RETURN_INVOICE_REPLACED_ITEM. Create and update write the header first, then the
 * item rows, then the replaced rows and attachments, and finish by syncing the status of the
 * linked PelriVo row through updatePermitStatus. Reads turn each cursor row into a
 * ReturnInvoiceData and resolve every foreign key through one of the collaborator DAOs, which
 * makes one query per related entity. Item rows are loaded by queryItems. Most finders restrict
 * rows to the current user's sales office, taken from SessionManager at call time.
 */
package app.invoice.sql;

import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.BaseEntity;
import app.model2.SalesDocument;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnItemData;
import app.model2.UserLocationPeriod;
import app.model2.PelriVoData;
import app.model2.ContactLink;
import app.model2.SalesResponse;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.Attribute;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.AbstractDocument;
import app.model2.NumberedItemData;
import app.model2.Customer3;
import model.PendingDocument;
import model.DocumentHeader;

import app.util.SessionManager;
import app.util.DateTimeUtils;
import app.util.AppUtils;

import app.invoice.InvoiceDao;
import app.invoice.InvoiceColumns;
import app.invoice.filter.InvoiceFilter;
import app.dao.receipt.InvoiceReportFinder;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;
import app.tour3.TourActivityDao;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.dao4.SalesDatabaseDao;
import app.location4.LocationDao;
import app.customer.dao.CustomerDao;
import app.db.contract.InvoiceRepository;
import app.database.DocumentDao;
import app.pelrivo.PelriVoDao;
import app.dratano.dao.SalesDocumentDao;
import app.provider.TellaTecDao;
import app.plant.PlantDao;
import app.dao5.ItemDao;
import app.store.dao.StoreDao;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;
import app.product.ProductDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.sales.invoice.SalesInvoiceDao;
import app.distribution.DistributionDao;
import app.dratano.DistributionAssignmentDaoImpl;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.DAOException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements InvoiceDao for return invoices. Several interface methods are not supported and throw
 * UnsupportedOperationException. The constructor builds every collaborator DAO over the same
 * SqliteAccessor, so all reads and writes go through one database.
 */
public class ReturnInvoiceDao extends DaoBase implements InvoiceDao {

    /**
     * Loads the PelriVo header and item rows that invoices and items refer to, and writes the
     * RETURN_PERMIT_STATUS_TYPE value in updatePermitStatus.
     */
    private PelriVoDao permitDao;

    private DistributionDao priceListDao;

    /**
     * Creates, updates and finds the LocationRecord rows referenced by FK_LOCATION.
     */
    private LocationDao locationDao;

    /**
     * Resolves FK_USRSLOF_REGISTRANT into a registrant header when readInvoices is given no
     * registrant.
     */
    private DocumentDao userDao;

    /**
     * A SalesDocumentDao built with ReturnInvoiceSql. It handles attachments (allotments), tour
     * item activity lookup, doc-type and server-key updates, flags and row removal. The
     * replaced-item rows themselves are written by this class's own SQL, not through this field.
     */
    private SalesDocumentDao replacedItemDao;

    /**
     * Resolves the customer (FK_CSMR), address (FK_ADRS) and account (FK_SLACC_ACCOUNT) of a read
     * invoice.
     */
    private CustomerDao customerDao;

    /**
     * Loads free-product policies for FK_SLPLCY_FREE_PRODUCT_POLICY on item and summary rows.
     */
    private EnforcementDao policyDao;

    /**
     * Resolves FK_PLANT through findDocument when an invoice is read.
     */
    private TellaTecDao plantDao;

    /**
     * Resolves FK_STORE through findItemById when an invoice is read.
     */
    private ItemDao storeDao;

    /**
     * Loads the sales invoice item summary that a return item points to through FK_INVOICE_ITEM.
     */
    private InvoiceRepository invoiceItemDao;

    /**
     * Resolves FK_MAIN_BROKER when an invoice is read.
     */
    private MainBrokerDao brokerDao;

    /**
     * Resolves lookup ids: status, item type, payer type, device data state, currency, sales type,
     * server error and contact links. It also maps an item type back to its lookup id by type code
     * and value.
     */
    private SalesDatabaseDao lookupDao;

    /**
     * Loads product-unit rows through findNorriLia and tracking-factor collections. It also finds
     * the product-unit row used when a replaced item is inserted.
     */
    private ProductRepository productDao;

    /**
     * Each collaborator gets the accessor passed in. Two of them are built from fully qualified
     * classes in packages other than the imported field types.
     */
    public ReturnInvoiceDao(SqliteAccessor databaseAdapter) {
        super(databaseAdapter);
        productDao = new ProductDao(databaseAdapter);
        policyDao = new SalesPolicyDao(databaseAdapter);
        lookupDao = new SalesDatabaseDao(databaseAdapter);
        locationDao = new LocationDao(databaseAdapter);
        customerDao = new app.customer.CustomerDao(databaseAdapter);
        invoiceItemDao = new SalesInvoiceDao(databaseAdapter);
        userDao = new CyvoTroDaoImpl(databaseAdapter);
        permitDao = new app.talledex.PelriVoDao(databaseAdapter);
        replacedItemDao = new SalesDocumentDao(databaseAdapter, new ReturnInvoiceSql());
        plantDao = new PlantDao(databaseAdapter);
        storeDao = new StoreDao(databaseAdapter);
        brokerDao = new MainBrokerSqlDao(databaseAdapter);
        priceListDao = new DistributionAssignmentDaoImpl(databaseAdapter);
    }

    /**
     * Replaces each item's parent reference, which may carry only an id, with the matching object
     * from the same list. If no item in the list has that id, findItemById returns null and the
     * item loses its parent. Every item in the list needs a non-null id, because findItemById
     * calls equals on it.
     */
    private void linkParentItems(List<? extends DrataNoItem> drataNoItems) {
        for (DrataNoItem drataNoItem : drataNoItems) {
            if (drataNoItem.getParentItem() != null)
                drataNoItem.setParentItem(findItemById(drataNoItem.getParentItem().getId(), drataNoItems));
        }
    }

    /**
     * Does nothing when the invoice has no location. An update failure is rethrown with the
     * location label and the invoice attached for context.
     */
    private void updateLocation(ReturnInvoiceData invoice) throws UpdateException {
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();
            try {
                locationDao.update(location);
            } catch (UpdateException ex) {
                throw new UpdateException(ex, "مکان جغرافیایی", invoice);
            }
        }
    }

    /**
     * Rewrites an existing invoice from the object. With onlyPending true, buildInvoiceValues
     * leaves out the amount columns and pending items are filtered out. Item rows, however, are
     * always built with onlyPending false, so fee and price columns are written for every kept
     * item. Item rows missing from the object are deleted, kept ones are updated and new ones
     * inserted. The permit status is synced last.
     */
    private void updateInvoice(SalesDocument invoice, boolean onlyPending) throws UpdateException {
        try {
            ReturnInvoiceData invoice1 = (ReturnInvoiceData) invoice;
            // The invoice must already carry its local _id; the id is concatenated straight into
            // the WHERE text.
            String where = "_id = " + invoice1.getId();
            ContentValues values = buildInvoiceValues(invoice1, onlyPending);
            // These branches overwrite the FK_LOCATION that buildInvoiceValues may have set. A
            // location without an id is inserted as a new row and linked. A location with an id is
            // updated in place. No location clears the link to null.
            if (invoice1.getLocation() != null) {
                if (invoice1.getLocation().getId() == null) {
                    Long locId = saveLocation(invoice1);
                    values.put("FK_LOCATION", locId);
                } else {
                    updateLocation(invoice1);
                    values.put("FK_LOCATION", invoice1.getLocation().getId());
                }
            } else {
                values.put("FK_LOCATION", (Long) null);
            }
            // The header is updated before the item work, so a failure later in the method leaves
            // a header row that has already changed.
            database.updateRows("TBL_DM_RETURN_INVOICE", values, where, null);
            // Attachments are replaced only when the list is non-empty. A null or empty list
            // leaves the stored tracking rows untouched, unlike the replaced-item sync below.
            if (invoice1.getAttachments() != null && !invoice1.getAttachments().isEmpty()) {
                deleteTrackingByInvoice(invoice1.getId());
                saveInvoiceTracking(invoice1.getAttachments(), invoice1.getId());
            }
            // Invoice-level replaced items are synced from getPayments. A null or empty list
            // deletes every replaced row linked to this invoice.
            saveReplacedItems(invoice1.getId(), null, invoice1.getPayments());
            // Kept items are split by whether they already have an id. The id list drives which
            // stored item rows survive the delete below.
            List<Long> updatedItemIds = new ArrayList<>();
            List<ReturnInvoiceItemData> updateItems = new ArrayList<>();
            List<ReturnInvoiceItemData> insertItems = new ArrayList<>();
            for (ReturnInvoiceItemData item : invoice1.getItems()) {
                // pending items are skipped unless they refer to a permit item or an invoice item
                if (!onlyPending || !item.isPending() || item.getDelivery() != null || item.getUnit() != null) {
                    if (item.getId() != null) {
                        updatedItemIds.add(item.getId());
                        updateItems.add(item);
                    } else {
                        insertItems.add(item);
                    }
                }
            }
            // When no kept item has an id, every item row of the invoice is deleted before the
            // inserts. Otherwise only rows whose id is absent are removed. Example: stored rows 5,
            // 6 and 7, and the object holds 5, 7 and one new item. Row 6 is deleted, 5 and 7 are
            // updated and the new item is inserted. This split also keeps deleteItemsExceptIds
            // from being called with an empty id list.
            if (updatedItemIds.isEmpty()) {
                deleteItemsByInvoice(invoice1.getId());
            } else {
                deleteItemsExceptIds(updatedItemIds, invoice1.getId());
                for (ReturnInvoiceItemData item : updateItems) {
                    ContentValues cv = buildItemValues(item, invoice1.getId(), false);
                    String itemWhere = "_id = " + item.getId();
                    database.updateRows("TBL_DM_RETURN_INVOICE_ITEM", cv, itemWhere, null);
                    if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        deleteTrackingByItem(item.getId());
                        saveItemTracking(item.getAttachments(), item.getId());
                    }
                    // Syncs this item's lots as item-scoped replaced rows. A null or empty lot
                    // list deletes every replaced row of the item.
                    saveReplacedItems(null, item.getId(), item.getLots());
                }
            }
            if (!insertItems.isEmpty()) {
                for (ReturnInvoiceItemData item : insertItems) {
                    ContentValues cv = buildItemValues(item, invoice1.getId(), false);
                    Long _id = database.insertRow("TBL_DM_RETURN_INVOICE_ITEM", null, cv);
                    // The new row id is written back into the object, so the caller and the
                    // replaced-item insert that follows both see it.
                    item.setId(_id);
                    if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        deleteTrackingByItem(item.getId());
                        saveItemTracking(item.getAttachments(), _id);
                    }
                    saveReplacedItems(null, _id, item.getLots());
                }
            }
            // Runs after all rows are written, and uses the invoice's current status to set the
            // linked permit's status.
            updatePermitStatus(invoice, false);
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "فاکتور برگشتی", invoice);
        }
    }

    /**
     * Inserts a new invoice with its items, replaced rows and attachments, and returns the new
     * _id. CREATE_DATE is set only here, so later updates keep the creation time. Any location is
     * always inserted as a new row, whether or not it has an id. With onlyPending true,
     * attachments are not saved, and item rows are built without prices, fees or the original-item
     * link.
     */
    private Long createInvoice(SalesDocument invoice, boolean onlyPending) throws CreateException {
        try {
            ReturnInvoiceData invoice1 = (ReturnInvoiceData) invoice;
            ContentValues values = buildInvoiceValues(invoice1, onlyPending);
            values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            if (invoice1.getLocation() != null) {
                Long _id = saveLocation(invoice1);
                values.put("FK_LOCATION", _id);
            } else {
                values.put("FK_LOCATION", (Long) null);
            }
            Long id = database.insertRow("TBL_DM_RETURN_INVOICE", null, values);
            invoice1.setId(id);
            // The same id is set through both references before any child rows are written,
            // because child inserts and updatePermitStatus depend on it.
            invoice.setId(id);
            if (!onlyPending && invoice1.getAttachments() != null && !invoice1.getAttachments().isEmpty()) {
                replacedItemDao.insertAllotments(invoice1.getAttachments(), id);
            }
            if (invoice1.getPayments() != null && !invoice1.getPayments().isEmpty()) {
                // Invoice-level replaced items come from getPayments and are stored with
                // FK_RETURN_INVOICE set.
                createReplacedItemsForInvoice(invoice1.getPayments(), id);
            }
            List<ReturnInvoiceItemData> insertItems = new ArrayList<>();
            for (ReturnInvoiceItemData item : invoice1.getItems()) {
                // pending items are skipped unless they refer to a permit item or an invoice item
                if (!onlyPending || !item.isPending() || item.getDelivery() != null || item.getUnit() != null) {
                    insertItems.add(item);
                }
            }
            for (ReturnInvoiceItemData item : insertItems) {
                ContentValues cv = buildItemValues(item, id, onlyPending);
                Long itemId = database.insertRow("TBL_DM_RETURN_INVOICE_ITEM", null, cv);
                item.setId(itemId);
                if (!onlyPending && item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                    replacedItemDao.insertFilteredAllotments(item.getAttachments(), itemId);
                }
                if (item.getLots() != null && !item.getLots().isEmpty()) {
                    // Lots become replaced rows tied to the new item id through
                    // FK_RETURN_INVOICE_ITEM.
                    createReplacedItemsForItem(item.getLots(), itemId);
                }
            }
            // A new invoice with a linked permit immediately moves the permit's status according
            // to the invoice status.
            updatePermitStatus(invoice, false);
            return id;
        } catch (DataBaseException ex) {
            throw new CreateException(ex, "فاکتور برگشتی", invoice);
        }
    }

    /**
     * Builds one summary row per return item, joined to its invoice, customer, product unit,
     * product and measurement unit. ITEM_NET_PRICE_SUM multiplies NET_PRICE by IS_CALCULATED, so
     * an item with net price 1200 counts 1200 on a calculated invoice (1) and 0 on an uncalculated
     * one (0). All filter ids are formatted straight into the SQL text.
     */
    private String buildItemSummaryQuery(InvoiceFilter filter, Date startDate, Date endDate) {
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        int mode = filter.getMode();
        String selectQuery = " select distinct " +
                "rii._id, " +
                "ri._id as PARENT_ID, " +
                "rii.QUANTITY as ITEM_QUANTITY_SUM, " +
                "rii.NET_PRICE * ri.IS_CALCULATED as ITEM_NET_PRICE_SUM, " +
                "customer.NAME, " +
                "customer._id as ITEM_CUSTOMER_ID, " +
                "customer.CODE, " +
                "rii.FK_SLPLCY_FREE_PRODUCT_POLICY, " +
                "rii.FK_PRDT_MEUN, " +
                "product.NAME, " +
                "product.CODE, " +
                "unit.NAME, " +
                "rii.FK_SLPLCY_FREE_PRODUCT_POLICY, " +
                "rii.FK_LKP_TYPE, " +
                "rii.FREE_PRODUCT_CONDITION_ROW_ID, " +
                "rii.FK_TRACKING_FACTOR_COLLECTION " +
                "from TBL_DM_RETURN_INVOICE_ITEM rii " +
                " join TBL_DM_RETURN_INVOICE ri " +
                " on (ri._id = rii.FK_RETURN_INVOICE) " +
                "join TBL_DM_CUSTOMER customer " +
                " on (customer._id = ri.FK_CSMR) " +
                "join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = rii.FK_PRDT_MEUN) " +
                "join TBL_DM_PRODUCT product " +
                " on (product._id = prdUnit.FK_PRDT) " +
                "join TBL_DM_MEASUREMENT_UNIT unit " +
                " on (unit._id = prdUnit.FK_MEASUREMENT)";
        // Mode 3 rebuilds the same select, then appends the tour joins. The tour alias they add is
        // needed by the tour._id condition near the end.
        if (mode == 3) {
            selectQuery = " select distinct " +
                    "rii._id, " +
                    "ri._id as PARENT_ID, " +
                    "rii.QUANTITY as ITEM_QUANTITY_SUM, " +
                    "rii.NET_PRICE * ri.IS_CALCULATED as ITEM_NET_PRICE_SUM, " +
                    "customer.NAME, " +
                    "customer._id as ITEM_CUSTOMER_ID, " +
                    "customer.CODE, " +
                    "rii.FK_SLPLCY_FREE_PRODUCT_POLICY, " +
                    "rii.FK_PRDT_MEUN, " +
                    "product.NAME, " +
                    "product.CODE, " +
                    "unit.NAME, " +
                    "rii.FK_SLPLCY_FREE_PRODUCT_POLICY, " +
                    "rii.FK_LKP_TYPE, " +
                    "rii.FREE_PRODUCT_CONDITION_ROW_ID, " +
                    "rii.FK_TRACKING_FACTOR_COLLECTION " +
                    "from TBL_DM_RETURN_INVOICE_ITEM rii " +
                    " join TBL_DM_RETURN_INVOICE ri " +
                    " on (ri._id = rii.FK_RETURN_INVOICE) " +
                    "join TBL_DM_CUSTOMER customer " +
                    " on (customer._id = ri.FK_CSMR) " +
                    "join TBL_DM_PRDT_MEUN_INF prdUnit " +
                    " on (prdUnit._id = rii.FK_PRDT_MEUN) " +
                    "join TBL_DM_PRODUCT product " +
                    " on (product._id = prdUnit.FK_PRDT) " +
                    "join TBL_DM_MEASUREMENT_UNIT unit " +
                    " on (unit._id = prdUnit.FK_MEASUREMENT)";
            selectQuery += " join TBL_DM_TOUR_ITEM_ACTIVITY tiac " +
                    " on (ri.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti " +
                    "on (tiac.FK_TRTM = ti._id) " +
                    "join TBL_DM_TOUR tour " +
                    " on (ti.FK_TOUR = tour._id)";
        }
        // The customer tag join is added under the same condition as the custTag.FK_TAG filter
        // below, so the alias exists exactly when it is referenced. A filter location switches
        // both off.
        if (filter.getSeller() != null && filter.getLocation() == null) {
            selectQuery += " join TBL_DM_CUSTOMER_TAG_INF custTag " +
                    " on (custTag.FK_CUSTOMER = customer._id)";
        }
        // This pairs with the prdTag.FK_TAG filter below under the same condition. A filter group
        // switches both off.
        if (filter.getReseller() != null && filter.getGroup() == null) {
            selectQuery += " join TBL_DM_PRODUCT_TAG_INF prdTag " +
                    " on (prdTag.FK_PRODUCT = prdUnit.FK_PRDT)";
        }
        // Dates are epoch milliseconds and both bounds are exclusive. An invoice with a register
        // date is matched on it; otherwise its create date is used. Example: start 1000 and end
        // 2000 take an unregistered invoice created at 1500, and a registered one only if its
        // register date lies between the bounds.
        selectQuery += String.format(" where " +
                        "((ri.CREATE_DATE > %s and ri.CREATE_DATE < %s and ri.REGISTER_DATE is null) or " +
                        "(ri.REGISTER_DATE > %s and ri.REGISTER_DATE < %s and ri.REGISTER_DATE is not null)) and " +
                        "ri.FK_USRSLOF_REGISTRANT = %s",
                startDate.getTime(), endDate.getTime(), startDate.getTime(), endDate.getTime(), currentUser.getId());
        if (filter.getSeller() != null && filter.getLocation() == null) {
            List<Long> tagIds = new ArrayList<>();
            // A branch narrows the tags to that single id. Without one, every attribute of the
            // seller is used.
            if (filter.getBranch() != null) {
                tagIds.add(filter.getBranch().getId());
            } else {
                for (Attribute attribute : filter.getSeller().getAttributes()) {
                    tagIds.add(attribute.getId());
                }
            }
            selectQuery += String.format(" and custTag.FK_TAG in (%s)", AppUtils.joinLongIds(tagIds));
        }
        if (filter.getReseller() != null && filter.getGroup() == null) {
            List<Long> tagIds = new ArrayList<>();
            // A warehouse narrows the product tags to its id. Otherwise every attribute of the
            // reseller is used.
            if (filter.getWarehouse() != null) {
                tagIds.add(filter.getWarehouse().getId());
            } else {
                for (Attribute attribute : filter.getReseller().getAttributes()) {
                    tagIds.add(attribute.getId());
                }
            }
            selectQuery += String.format(" and prdTag.FK_TAG in (%s)", AppUtils.joinLongIds(tagIds));
        }
        // Mode 1 adds no condition. Mode 2 keeps only invoices with no tour item activity. Mode 3
        // keeps invoices on the tour whose id is that of filter.getCustomer().
        if (filter.getMode() != 1) {
            if (filter.getMode() == 2) {
                selectQuery += " and (ri.FK_TIAC is null)";
            } else if (filter.getMode() == 3) {
                selectQuery += String.format(" and (tour._id = %s)", filter.getCustomer().getId());
            }
        }
        if (filter.getLocation() != null) {
            selectQuery += String.format(" and (customer._id = %s)", filter.getLocation().getId());
        }
        if (filter.getGroup() != null) {
            selectQuery += String.format(" and (prdUnit.FK_PRDT = %s)", filter.getGroup().getId());
        }
        return selectQuery;
    }

    /**
     * Sets the linked return permit's RETURN_PERMIT_STATUS_TYPE from the invoice status. On delete
     * it sets "1". Sending state "2" sets "2". States "1", "3", "4" and "5" set "4". Any other state
     * leaves the permit unchanged.
     */
    private void updatePermitStatus(SalesDocument invoice, boolean delete) throws UpdateException {
        // The cast means the argument must be a ReturnInvoiceData.
        ReturnInvoiceData invoice1 = (ReturnInvoiceData) invoice;
        BaseEntity permit = invoice1.getHeader();
        // An invoice without FK_RETURN_PERMIT has no permit to sync, and the status is not read at
        // all.
        if (permit == null) {
            return;
        }
        try {
            if (delete) {
                this.permitDao.updateSignature(permit.getId(), "RETURN_PERMIT_STATUS_TYPE", "1");
            } else {
                // getStatus().getSortKey() (the sending state's value) must not be null here.
                if (invoice.getStatus().getSortKey().equals("2")) {
                    this.permitDao.updateSignature(permit.getId(), "RETURN_PERMIT_STATUS_TYPE", "2");
                } else if (invoice.getStatus().getSortKey().equals("1")
                        || invoice.getStatus().getSortKey().equals("3")
                        || invoice.getStatus().getSortKey().equals("4")
                        || invoice.getStatus().getSortKey().equals("5")) {
                    this.permitDao.updateSignature(permit.getId(), "RETURN_PERMIT_STATUS_TYPE", "4");
                }
            }
        } catch (UpdateException ex) {
            // The rethrown error names the permit's _id, not the invoice, as the failing row.
            String[] columns = {"_id"};
            Object[] values = {permit.getId()};
            throw new UpdateException(ex, "مجوز برگشتی", columns, values);
        }
    }

    /**
     * Only item rows are removed here. Replaced rows keyed to those items through
     * FK_RETURN_INVOICE_ITEM are left as they are.
     */
    private void deleteItemsByInvoice(Long invoiceId) throws RemoveException {
        String where = "FK_RETURN_INVOICE = " + invoiceId;
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_ITEM", where, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Scoped to one item's replaced rows. Callers reach it only through saveReplacedItems, and
     * only with a non-empty id list.
     */
    private void deleteReplacedItemsExceptIds(List<Long> replacedItemIds, Long id) throws RemoveException {
        String where = "FK_RETURN_INVOICE_ITEM = " + id + " and _id not in (" + AppUtils.joinLongIds(replacedItemIds) + ")";
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", where, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE_ITEM"}, new Object[]{id});
        }
    }

    /**
     * updateInvoice calls it only when the kept id list is non-empty. The IN list is built from
     * those ids.
     */
    private void deleteItemsExceptIds(List<Long> updatedItemIds, Long invoiceId) throws RemoveException {
        String where = "FK_RETURN_INVOICE = " + invoiceId + " and _id not in (" + AppUtils.joinLongIds(updatedItemIds) + ")";
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_ITEM", where, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Scoped to invoice-level replaced rows (FK_RETURN_INVOICE). saveReplacedItems uses it when
     * some incoming invoice-level rows already have ids.
     */
    private void deleteReplacedByInvoiceExcept(List<Long> updatedReplacedItemIds, Long invoiceId) throws RemoveException {
        String where = "FK_RETURN_INVOICE = " + invoiceId + " and _id not in (" + AppUtils.joinLongIds(updatedReplacedItemIds) + ")";
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", where, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "اقلام فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * The inner join with item rows means an invoice with no items never matches. The grouped
     * subquery adds ITEMS_COUNT and ITEMS_QUANTITY, and the caller's WHERE is applied to it, so
     * the condition uses unqualified column names. Rows are read without items, with the current
     * sales office as registrant, and with tour item activity loaded.
     */
    private List<SalesDocument> queryInvoices(String whereClause) throws FinderException {
        String selectQuery = String.format("SELECT * FROM " +
                "(SELECT ri.* " +
                ",COUNT(i._ID ) ITEMS_COUNT " +
                ",SUM ( i.QUANTITY) ITEMS_QUANTITY " +
                "FROM TBL_DM_RETURN_INVOICE ri" +
                " join TBL_DM_RETURN_INVOICE_ITEM i " +
                " on (ri._id = i.FK_RETURN_INVOICE ) " +
                "  GROUP BY  ri._id" +
                ") " +
                "WHERE  %s", whereClause);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            return readInvoices(cursor, false, null, SessionManager.getInstance().getCurrentUserSalesOffice(), true);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds replaced items from the caller's WHERE. FEE is read as a double and kept as its
     * string form, so 2500 becomes "2500.0". Product units are always looked up with the flag
     * true.
     */
    private List<ReturnInvoiceReplacedItemData> queryReplacedItems(String whereClause) throws FinderException {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", InvoiceColumns.RETURN_ITEM_COLUMNS, whereClause, null);
            List<ReturnInvoiceReplacedItemData> replacedItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                ReturnInvoiceReplacedItemData item = new ReturnInvoiceReplacedItemData();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setProductUnit(this.productDao.findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), true));
                Double quantity = cursor.getDouble(cursor.getColumnIndex("QUANTITY"));
                item.setQuantity(quantity);
                Double unitPrice = cursor.getDouble(cursor.getColumnIndex("FEE"));
                item.setFee("" + unitPrice);
                int trackingFactorIndex = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                // The tracking collection is looked up only when the column is not null; otherwise
                // the item keeps no tracking factor.
                if (!cursor.isNull(trackingFactorIndex)) {
                    long trackingCollectionId = cursor.getLong(trackingFactorIndex);
                    item.setTrackingFactor(this.productDao.findAttachmentById(trackingCollectionId));
                }
                replacedItems.add(item);
            }
            return replacedItems;
        } catch (FinderException ex) {
            throw new FinderException(ex, "قلم جایگزین فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Customer, registrant, status, currency, sales type and payer are read without a null check,
     * so each must be set. Many optional columns are put only when a value is present, so an
     * update keeps their stored value. FK_SLAR, FK_SRV_ERR, the device state and the broker are
     * put even when null, which clears them. CHANGE_DATE is always the current time.
     */
    private ContentValues buildInvoiceValues(ReturnInvoiceData invoice, boolean onlyPending) {
        ContentValues values = new ContentValues();
        values.put("FK_CSMR", invoice.getCustomer().getId());
        if (invoice.getAddress() != null) {
            values.put("FK_ADRS", invoice.getAddress().getId());
        }
        values.put("FK_USRSLOF_REGISTRANT", invoice.getRegistrant().getId());
        values.put("FK_LKP_STATUS", invoice.getStatus().getId());
        ContactLink salesArea = invoice.getSalesArea();
        // A missing sales area is written as null, which clears a stored one on update.
        values.put("FK_SLAR", salesArea == null ? null : invoice.getSalesArea().getId());
        if (invoice.getSrvPk() != null) {
            values.put("SRV_PK", invoice.getSrvPk());
        }
        values.put("GUID", invoice.getGuid());
        if (invoice.getAccount() != null) {
            values.put("FK_SLACC_ACCOUNT", invoice.getAccount().getId());
        }
        if (invoice.getUser() != null) {
            values.put("SELLER_EMPLOYEE_SRV_PK", invoice.getUser().getSrvPk());
        }
        // The write side takes these ids from getPayment and getShipment. readInvoices reads the
        // same columns back into setPlant and setStore.
        if (invoice.getPayment() != null) {
            values.put("FK_PLANT", invoice.getPayment().getId());
        }
        if (invoice.getShipment() != null) {
            values.put("FK_STORE", invoice.getShipment().getId());
        }
        // A full save writes the amount columns that are set and IS_CALCULATED as 1 or 0. A
        // pending save skips the amounts, and forces IS_CALCULATED to 0 whenever the flag is set.
        if (!onlyPending) {
            if (invoice.getPrice() != null) {
                values.put("PRICE", invoice.getPrice());
            }
            if (invoice.getNetPrice() != null) {
                values.put("NET_PRICE", invoice.getNetPrice());
            }
            if (invoice.getAdditionAmount() != null) {
                values.put("ADDITION_AMOUNT", invoice.getAdditionAmount());
            }
            if (invoice.getReductionAmount() != null) {
                values.put("REDUCTION_AMOUNT", invoice.getReductionAmount());
            }
            if (invoice.isCalculated() != null) {
                values.put("IS_CALCULATED", invoice.isCalculated() ? 1 : 0);
            }
        } else {
            if (invoice.isCalculated() != null) {
                values.put("IS_CALCULATED", 0);
            }
        }
        if (invoice.getHeader() != null)
            values.put("FK_RETURN_PERMIT", invoice.getHeader().getId());
        values.put("DESCRIPTION", invoice.getDescription());
        values.put("SALES_EMPLOYEE_NAME", invoice.getRemark());
        if (invoice.getTourItemActivity() != null) {
            values.put("FK_TIAC", invoice.getTourItemActivity().getId());
        }
        values.put("FK_CRNCY", invoice.getCurrency().getId());
        if (invoice.getLocation() != null) {
            values.put("FK_LOCATION", invoice.getLocation().getId());
        }
        values.put("FK_SLTP", invoice.getSalesType().getId());
        values.put("FK_LKP_PAYER_TYPE", invoice.getPayer().getId());
        values.put("FK_SRV_ERR", invoice.getSrvError() != null ? invoice.getSrvError().getId() : null);
        // Dates are stored as epoch milliseconds. A null register date is left out, so on update
        // the stored value stays.
        if (invoice.getRegisterDate() != null)
            values.put("REGISTER_DATE", invoice.getRegisterDate().getTime());
        values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        if (invoice.getOperationDate() != null)
            values.put("OPERATION_DATE", invoice.getOperationDate().getTime());
        if (invoice.getNumber() != null) {
            values.put("NUMBER", invoice.getNumber());
        }
        if (invoice.isPrinted() != null) {
            values.put("IS_PRINTED", invoice.isPrinted() ? 1 : 0);
        }
        if (invoice.isShared() != null) {
            values.put("IS_SHARED", invoice.isShared() ? 1 : 0);
        }
        if (invoice.getDeviceState() != null) {
            values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", invoice.getDeviceState().getId());
        } else {
            values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        }
        // A broker id of -1 means no broker, so it is stored as null just like a missing broker.
        if (invoice.getBroker() != null && invoice.getBroker().getId() != -1)
            values.put("FK_MAIN_BROKER", invoice.getBroker().getId());
        else
            values.putNull("FK_MAIN_BROKER");
        return values;
    }

    /**
     * Builds an item row for the given invoice id. Product unit, quantity and priority are always
     * written. In a full save, a missing fee is written as "-1", and prices and the original-item
     * link are added when present. A pending save writes none of these. The restocked flag is
     * stored in IS_WASTE and the taxable flag in IS_REPLACED. queryItems reads them back the same
     * way, so the two sides must change together.
     */
    private ContentValues buildItemValues(ReturnInvoiceItemData item, Long invoiceId, boolean onlyPending) throws FinderException {
        ContentValues values = new ContentValues();
        values.put("FK_RETURN_INVOICE", invoiceId);
        values.put("FK_PRDT_MEUN", item.getProductUnit().getId());
        values.put("QUANTITY", item.getQuantity());
        values.put("PRIORITY", item.getPriority());
        if (item.getDelivery() != null) {
            // The delivery's id goes into FK_RETURN_PERMIT_ITEM. queryItems turns it back into a
            // delivery through the PelriVo DAO's findItem.
            values.put("FK_RETURN_PERMIT_ITEM", item.getDelivery().getId());
        }
        if (!onlyPending) {
            if (item.getFee() != null) {
                values.put("FEE", item.getFee());
            } else {
                values.put("FEE", new BigDecimal(-1).toString());
            }
            if (item.getPrice() != null) {
                values.put("PRICE", item.getPrice());
            }
            if (item.getNetPrice() != null) {
                values.put("NET_PRICE", item.getNetPrice());
            }
            if (item.getAdditionAmount() != null) {
                values.put("ADDITION_AMOUNT", item.getAdditionAmount());
            }
            if (item.getReductionAmount() != null) {
                values.put("REDUCTION_AMOUNT", item.getReductionAmount());
            }
            if (item.getOriginal() != null) {
                values.put("FK_INVOICE_ITEM_PARENT", item.getOriginal().getId());
            }
        }
        if (item.getFreeProductPolicy() != null) {
            values.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item.getFreeProductPolicy().getId());
        }
        if (item.getItemType() != null) {
            // The item type (ITEM_TYPE lookup) is stored as the id of the lookup found by its type and
            // value, as the order lines store it. It is not taken from the type object's own id.
            values.put("FK_LKP_TYPE", this.lookupDao.findLookupByCodes(item.getItemType().getTypeCode(), item.getItemType().getValue()).getId());
        }
        if (item.getFreeProductConditionRowId() != null) {
            values.put("FREE_PRODUCT_CONDITION_ROW_ID", item.getFreeProductConditionRowId());
        }
        if (item.getDiscount() != null) {
            values.put("FK_RETURN_REASON", item.getDiscount().getId());
        }
        if (item.getUnit() != null) {
            // The stored id is that of the unit's inner item, not of the unit object itself.
            values.put("FK_INVOICE_ITEM", item.getUnit().getItem().getId());
        }
        values.put("IS_WASTE", item.isRestocked() ? 1 : 0);
        values.put("WASTE_SHARE_PERCENTAGE", item.getWasteSharePercentage());
        values.put("DESCRIPTION", item.getDescription());
        if (item.getSalesArea() != null) {
            values.put("FK_SLAR", item.getSalesArea().getId());
        }
        values.put("IS_REPLACED", item.isTaxable() ? 1 : 0);
        if (item.getTrackingFactor() != null) {
            values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor().getId());
        }
        if (item.getPriceBasedUnitRef() != null) {
            values.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
        } else {
            // The price-based columns are always written, as null when absent, so an update clears
            // old values.
            values.putNull("PRICE_BASED_UNIT_REF");
        }
        if (item.getPriceBasedFee() != null) {
            values.put("PRICE_BASED_FEE", item.getPriceBasedFee());
        } else {
            values.putNull("PRICE_BASED_FEE");
        }
        return values;
    }

    /**
     * Linear scan that returns the first item whose id equals the given one, or null when none
     * matches.
     */
    private DrataNoItem findItemById(Long id, List<? extends DrataNoItem> items) {
        for (DrataNoItem drataNoItem : items) {
            if (drataNoItem.getId().equals(id)) {
                return drataNoItem;
            }
        }
        return null;
    }

    /**
     * Loads items for the caller's WHERE and resolves each foreign key with its own lookup. Money
     * columns are read as doubles and kept as strings, so 12.5 becomes "12.5" and 3 becomes "3.0".
     * The flag opt is passed on to the product-unit lookup.
     */
    private List<DrataNoItem> queryItems(String whereClause, boolean opt) throws FinderException {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_RETURN_INVOICE_ITEM", InvoiceColumns.INVOICE_ITEM_COLUMNS, whereClause, null);
            List<DrataNoItem> items = new ArrayList<>();
            while (cursor.moveToNext()) {
                ReturnInvoiceItemData item = new ReturnInvoiceItemData();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setProductUnit(this.productDao.findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), opt));
                Double quantity = cursor.getDouble(cursor.getColumnIndex("QUANTITY"));
                item.setQuantity(quantity);
                Integer priority = cursor.getInt(cursor.getColumnIndex("PRIORITY"));
                item.setPriority(priority);
                Double amount = cursor.getDouble(cursor.getColumnIndex("PRICE"));
                item.setPrice("" + amount);
                Double unitPrice = cursor.getDouble(cursor.getColumnIndex("FEE"));
                item.setFee("" + unitPrice);
                Double price = cursor.getDouble(cursor.getColumnIndex("NET_PRICE"));
                item.setNetPrice("" + price);
                Double additionAmount = cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT"));
                item.setAdditionAmount("" + additionAmount);
                Double reductionAmount = cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT"));
                item.setReductionAmount("" + reductionAmount);
                int description = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(description)) {
                    item.setDescription(cursor.getString(description));
                }
                int parentIdIndex = cursor.getColumnIndex("FK_INVOICE_ITEM_PARENT");
                // The original item is a placeholder that holds only the FK_INVOICE_ITEM_PARENT
                // id; its other fields are not loaded.
                if (!cursor.isNull(parentIdIndex)) {
                    Long parentId = cursor.getLong(parentIdIndex);
                    ReturnInvoiceItemData original = new ReturnInvoiceItemData();
                    original.setId(parentId);
                    item.setOriginal(original);
                }
                int policyIdIndex = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(policyIdIndex)) {
                    item.setFreeProductPolicy(this.policyDao.findById(cursor.getLong(policyIdIndex)));
                }
                int typeIndex = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(typeIndex)) {
                    item.setItemType(this.lookupDao.findNamedEntry(cursor.getLong(typeIndex)));
                }
                int freeProductRowIndex = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(freeProductRowIndex)) {
                    Long freeProductRowId = cursor.getLong(freeProductRowIndex);
                    item.setFreeProductConditionRowId(freeProductRowId);
                }
                item.setPolicyResults(this.replacedItemDao.findByParentId(item.getId()));
                int salesAreaIndex = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(salesAreaIndex)) {
                    item.setSalesArea(this.lookupDao.findContactLinkById(cursor.getLong(salesAreaIndex)));
                }
                int deliveryIndex = cursor.getColumnIndex("FK_RETURN_PERMIT_ITEM");
                if (!cursor.isNull(deliveryIndex)) {
                    Long deliveryId = cursor.getLong(deliveryIndex);
                    item.setDelivery((ReturnItemData) this.permitDao.findItem(deliveryId, false));
                }
                int discountIndex = cursor.getColumnIndex("FK_RETURN_REASON");
                if (!cursor.isNull(discountIndex)) {
                    Long discountId = cursor.getLong(discountIndex);
                    item.setDiscount(this.permitDao.findItemById(discountId));
                }
                int unitIndex = cursor.getColumnIndex("FK_INVOICE_ITEM");
                if (!cursor.isNull(unitIndex)) {
                    item.setUnit(this.invoiceItemDao.findSummary(cursor.getLong(unitIndex)));
                }
                // These flags read the columns in the same pairing buildItemValues writes:
                // IS_WASTE as restocked and IS_REPLACED as taxable.
                item.setRestocked(cursor.getInt(cursor.getColumnIndex("IS_WASTE")) == 1);
                Double percentage = cursor.getDouble(cursor.getColumnIndex("WASTE_SHARE_PERCENTAGE"));
                item.setWasteSharePercentage(percentage);
                item.setTaxable(cursor.getInt(cursor.getColumnIndex("IS_REPLACED")) == 1);
                // Lots are the replaced rows whose FK_RETURN_INVOICE_ITEM is this item's id.
                item.setLots(findReplacedItemsByItem(item.getId()));
                int trackingFactorIndex = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!cursor.isNull(trackingFactorIndex)) {
                    long trackingCollectionId = cursor.getLong(trackingFactorIndex);
                    item.setTrackingFactor(this.productDao.findAttachmentById(trackingCollectionId));
                }
                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_UNIT_REF"))) {
                    item.setPriceBasedUnitRef(cursor.getLong(cursor.getColumnIndex("PRICE_BASED_UNIT_REF")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_FEE"))) {
                    item.setPriceBasedFee(cursor.getDouble(cursor.getColumnIndex("PRICE_BASED_FEE")));
                }
                items.add(item);
            }
            // Parents are linked only after every row is read, so a parent anywhere in the same
            // result can be found.
            linkParentItems(items);
            return items;
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps each summary row into a Visit, reusing its fields. The item _id goes to customerId and
     * the invoice id to routeId. The customer goes to store and the product unit to payment.
     * Quantity and net price go to note and comment as strings. Policy, type, condition row and
     * tracking collection go to delivery, status, updateTime and signature. Every Visit gets order
     * number 6. Code that reads these Visits depends on this exact mapping.
     */
    private List<Visit> readItemSummaries(Cursor cursor) throws FinderException {
        List<Visit> visits = new ArrayList<>();

        while (cursor.moveToNext()) {
            Visit visit = new Visit();
            visit.setOrderNumber(6);

            Long parentId = cursor.getLong(cursor.getColumnIndex("_id"));
            visit.setCustomerId(parentId);

            Long routeId = cursor.getLong(cursor.getColumnIndex("PARENT_ID"));
            visit.setRouteId(routeId);

            Long itemCustomerId = cursor.getLong(cursor.getColumnIndex("ITEM_CUSTOMER_ID"));
            visit.setStore(customerDao.fetchCustomerById(itemCustomerId, false));

            Long norriLiaId = cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN"));
            visit.setPayment(productDao.findNorriLia(norriLiaId, true));

            Double quantity = cursor.getDouble(cursor.getColumnIndex("ITEM_QUANTITY_SUM"));
            visit.setNote("" + quantity);

            Double netPrice = cursor.getDouble(cursor.getColumnIndex("ITEM_NET_PRICE_SUM"));
            visit.setComment("" + netPrice);

            int policyIdIndex = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
            if (!cursor.isNull(policyIdIndex)) {
                visit.setDelivery(policyDao.findById(cursor.getLong(policyIdIndex)));
            }

            int typeIndex = cursor.getColumnIndex("FK_LKP_TYPE");
            if (!cursor.isNull(typeIndex)) {
                visit.setStatus(lookupDao.findNamedEntry(cursor.getLong(typeIndex)));
            }

            int freeProductRowIndex = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
            if (!cursor.isNull(freeProductRowIndex)) {
                Long rowId = cursor.getLong(freeProductRowIndex);
                visit.setUpdateTime(rowId);
            }

            int trackingFactorIndex = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
            if (!cursor.isNull(trackingFactorIndex)) {
                visit.setSignature(productDao.findAttachmentById(cursor.getLong(trackingFactorIndex)));
            }

            visits.add(visit);
        }
        return visits;
    }

    /**
     * Builds full invoices from cursor rows. With orderItems true, items are loaded and counted. A
     * non-null status or registrant is used as given instead of looked up. With orderTiac true,
     * the tour item activity is loaded. Invoice-level replaced items go into payments, and
     * tracking rows into attachments.
     */
    private List<SalesDocument> readInvoices(Cursor cursor, boolean orderItems, NamedEntry status, UserLocationPeriod registrant, boolean orderTiac) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ReturnInvoiceData invoice = new ReturnInvoiceData();
                invoice.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));
                int srvPkIndex = cursor.getColumnIndex("SRV_PK");
                if (!cursor.isNull(srvPkIndex))
                    invoice.setSrvPk(cursor.getLong(srvPkIndex));
                invoice.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                invoice.setCalculated(cursor.getInt(cursor.getColumnIndex("IS_CALCULATED")) == 1);
                Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
                invoice.setCustomer(customerDao.fetchCustomerById(customerId, false));

                int addressIndex = cursor.getColumnIndex("FK_ADRS");
                if (!cursor.isNull(addressIndex)) {
                    Long addressId = cursor.getLong(addressIndex);
                    invoice.setAddress(customerDao.findHeaderById(addressId));
                }

                int permitIndex = cursor.getColumnIndex("FK_RETURN_PERMIT");
                if (!cursor.isNull(permitIndex)) {
                    Long permitId = cursor.getLong(permitIndex);
                    PelriVoData permit = (PelriVoData) permitDao.findById(permitId, false, false);
                    invoice.setHeader(permit);
                }
                if (registrant != null) {
                    invoice.setRegistrant(registrant);
                } else {
                    Long registrantId = cursor.getLong(cursor.getColumnIndex("FK_USRSLOF_REGISTRANT"));
                    invoice.setRegistrant(userDao.findHeaderById(registrantId));
                }
                if (status != null) {
                    invoice.setStatus(status);
                } else {
                    Long statusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
                    invoice.setStatus(this.lookupDao.findNamedEntry(statusId));
                }
                if (orderTiac) {
                    // The activity is looked up only when FK_TIAC is not null; a null column
                    // leaves the field unset.
                    Long tiacId = cursor.isNull(cursor.getColumnIndex("FK_TIAC")) ? null : cursor.getLong(cursor.getColumnIndex("FK_TIAC"));
                    if (tiacId != null) {
                        invoice.setTourItemActivity(this.replacedItemDao.findLineItem(tiacId));
                    }
                }
                int salesAreaIndex = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(salesAreaIndex)) {
                    invoice.setSalesArea(this.lookupDao.findContactLinkById(cursor.getLong(salesAreaIndex)));
                } else
                    invoice.setSalesArea(null);

                int numberIndex = cursor.getColumnIndex("NUMBER");
                if (!cursor.isNull(numberIndex)) {
                    invoice.setNumber(cursor.getString(numberIndex));
                } else {
                    invoice.setNumber(null);
                }

                int registerDateIndex = cursor.getColumnIndex("REGISTER_DATE");
                if (!cursor.isNull(registerDateIndex)) {
                    invoice.setRegisterDate(new Date(cursor.getLong(registerDateIndex)));
                } else {
                    invoice.setRegisterDate(null);
                }
                // The three dates are read as longs without a null check and wrapped in Date
                // objects.
                Long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                invoice.setCreateDate(new Date(createDate));
                Long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
                invoice.setChangeDate(new Date(changeDate));
                Long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
                invoice.setOperationDate(new Date(operationDate));
                invoice.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
                invoice.setShared(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1);

                Double amount = cursor.getDouble(cursor.getColumnIndex("PRICE"));
                invoice.setPrice("" + amount);
                Double price = cursor.getDouble(cursor.getColumnIndex("NET_PRICE"));
                invoice.setNetPrice("" + price);
                Double additionAmount = cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT"));
                invoice.setAdditionAmount("" + additionAmount);
                Double reductionAmount = cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT"));
                invoice.setReductionAmount("" + reductionAmount);

                if (!cursor.isNull(cursor.getColumnIndex("DESCRIPTION"))) {
                    invoice.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("SALES_EMPLOYEE_NAME"))) {
                    invoice.setRemark(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));
                }

                invoice.setAttachments(findTrackingByInvoice(invoice.getId()));

                Long crnId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
                invoice.setCurrency(lookupDao.findCurrencyById(crnId));

                Long locationId = cursor.getLong(cursor.getColumnIndex("FK_LOCATION"));
                // Location is the only lookup here whose FinderException is swallowed. A failed
                // find leaves the invoice without a location instead of failing the whole read.
                try {
                    invoice.setLocation(locationDao.find(locationId));
                } catch (FinderException ex) {
                    invoice.setLocation(null);
                }
                Long salesTypeId = cursor.getLong(cursor.getColumnIndex("FK_SLTP"));
                invoice.setSalesType(lookupDao.findSalesAreaById(salesTypeId));
                Long payerId = cursor.getLong(cursor.getColumnIndex("FK_LKP_PAYER_TYPE"));
                invoice.setPayer(lookupDao.findNamedEntry(payerId));
                int srvErrorIndex = cursor.getColumnIndex("FK_SRV_ERR");
                if (!cursor.isNull(srvErrorIndex)) {
                    Long srvError = cursor.getLong(srvErrorIndex);
                    invoice.setSrvError(lookupDao.findServerErrorById(srvError));
                }

                int accountIndex = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!cursor.isNull(accountIndex)) {
                    Long accountId = cursor.getLong(accountIndex);
                    invoice.setAccount(customerDao.findRecordById(accountId));
                }
                int userIndex = cursor.getColumnIndex("SELLER_EMPLOYEE_SRV_PK");
                if (!cursor.isNull(userIndex)) {
                    Long userId = cursor.getLong(userIndex);
                    UserData user = new UserData();
                    user.setSrvPk(userId);
                    invoice.setUser(user);
                }
                int plantIndex = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(plantIndex)) {
                    invoice.setPlant(plantDao.findDocument(cursor.getLong(plantIndex)));
                }
                int storeIndex = cursor.getColumnIndex("FK_STORE");
                if (!cursor.isNull(storeIndex)) {
                    invoice.setStore(storeDao.findItemById(cursor.getLong(storeIndex)));
                }
                if (orderItems) {
                    // The item count is first taken from the loaded list. When the ITEMS_COUNT
                    // column is present and not null, it is set again from that column.
                    List<DrataNoItem> items = findItems(invoice.getId(), orderItems);
                    invoice.setDrataNoItems(items);
                    invoice.setItemsCount((long) items.size());
                }
                int countIndex = cursor.getColumnIndex("ITEMS_COUNT");
                int quantityIndex = cursor.getColumnIndex("ITEMS_QUANTITY");

                if (!cursor.isNull(countIndex)) {
                    Long itemCount = cursor.getLong(countIndex);
                    invoice.setItemsCount(itemCount);
                }

                if (!cursor.isNull(quantityIndex)) {
                    Double quantity = cursor.getDouble(quantityIndex);
                    invoice.setItemsQuantity(quantity);
                }

                invoice.setPayments(findReplacedItemsByInvoice(invoice.getId()));

                int deviceStateIndex = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!cursor.isNull(deviceStateIndex)) {
                    Long deviceStateId = cursor.getLong(deviceStateIndex);
                    invoice.setDeviceState(lookupDao.findNamedEntry(deviceStateId));
                }

                int brokerIndex = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(brokerIndex)) {
                    Long brokerId = cursor.getLong(brokerIndex);
                    invoice.setBroker(this.brokerDao.findById(brokerId));
                }
                invoices.add(invoice);
            }
            return invoices;
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی");
        }
    }

    /**
     * Builds a lighter invoice for listings. It reads no address, registrant, location, tour
     * activity, items, attachments or replaced items, and only price and net price among the
     * amounts. findByPeriod and findByDateRange use it.
     */
    private List<SalesDocument> readInvoiceSummaries(Cursor cursor) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();

        while (cursor.moveToNext()) {
            ReturnInvoiceData invoice = new ReturnInvoiceData();
            invoice.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));
            int srvPkIndex = cursor.getColumnIndex("SRV_PK");
            if (!cursor.isNull(srvPkIndex))
                invoice.setSrvPk(cursor.getLong(srvPkIndex));
            invoice.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
            invoice.setCustomer(customerDao.fetchCustomerById(customerId, false));
            int permitIndex = cursor.getColumnIndex("FK_RETURN_PERMIT");
            if (!cursor.isNull(permitIndex)) {
                Long permitId = cursor.getLong(permitIndex);
                PelriVoData permit = (PelriVoData) permitDao.findById(permitId, false, false);
                invoice.setHeader(permit);
            }
            Long statusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
            invoice.setStatus(this.lookupDao.findNamedEntry(statusId));
            int numberIndex = cursor.getColumnIndex("NUMBER");
            if (!cursor.isNull(numberIndex)) {
                invoice.setNumber(cursor.getString(numberIndex));
            } else {
                invoice.setNumber(null);
            }
            int registerDateIndex = cursor.getColumnIndex("REGISTER_DATE");
            if (!cursor.isNull(registerDateIndex)) {
                invoice.setRegisterDate(new Date(cursor.getLong(registerDateIndex)));
            } else {
                invoice.setRegisterDate(null);
            }
            Long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
            invoice.setCreateDate(new Date(createDate));
            Long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
            invoice.setChangeDate(new Date(changeDate));
            Long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
            invoice.setOperationDate(new Date(operationDate));
            invoice.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
            invoice.setShared(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1);
            Double amount = cursor.getDouble(cursor.getColumnIndex("PRICE"));
            invoice.setPrice("" + amount);
            Double netPrice = cursor.getDouble(cursor.getColumnIndex("NET_PRICE"));
            invoice.setNetPrice("" + netPrice);
            if (!cursor.isNull(cursor.getColumnIndex("SALES_EMPLOYEE_NAME"))) {
                invoice.setRemark(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));
            }
            Long crnId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
            invoice.setCurrency(this.lookupDao.findCurrencyById(crnId));
            int srvErrorIndex = cursor.getColumnIndex("FK_SRV_ERR");
            if (!cursor.isNull(srvErrorIndex)) {
                Long srvError = cursor.getLong(srvErrorIndex);
                invoice.setSrvError(this.lookupDao.findServerErrorById(srvError));
            }
            int userIndex = cursor.getColumnIndex("SELLER_EMPLOYEE_SRV_PK");
            if (!cursor.isNull(userIndex)) {
                Long userId = cursor.getLong(userIndex);
                UserData user = new UserData();
                user.setSrvPk(userId);
                invoice.setUser(user);
            }
            int countIndex = cursor.getColumnIndex("ITEMS_COUNT");
            int quantityIndex = cursor.getColumnIndex("ITEMS_QUANTITY");
            if (!cursor.isNull(countIndex)) {
                Long itemCount = cursor.getLong(countIndex);
                invoice.setItemsCount(itemCount);
            }
            if (!cursor.isNull(quantityIndex)) {
                Double quantity = cursor.getDouble(quantityIndex);
                invoice.setItemsQuantity(quantity);
            }
            invoices.add(invoice);
        }
        return invoices;
    }

    /**
     * Inserts the invoice's location as a new row and returns its id, or returns null when there
     * is no location.
     */
    private Long saveLocation(ReturnInvoiceData invoice) throws CreateException {
        Long locationId = null;
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();
            try {
                locationId = this.locationDao.create(location);
            } catch (CreateException ex) {
                throw new CreateException(ex, "مکان جغرافیایی", invoice);
            }
        }
        return locationId;
    }

    /**
     * Syncs replaced rows in one scope: an invoice when invoiceId is set, otherwise an item.
     * Incoming rows with ids are updated, stored rows missing from them are deleted, and rows
     * without ids are inserted. Example: stored 10, 11 and 12, incoming 10, 12 and one new row.
     * Row 11 is deleted, 10 and 12 are updated and the new row is inserted. A null or empty list
     * deletes every replaced row in the scope.
     */
    private void saveReplacedItems(Long invoiceId, Long itemId, List<ReturnInvoiceReplacedItemData> replacedItems) throws CreateException {
        List<Long> updatedRetunedItems = new ArrayList<>();
        List<ReturnInvoiceReplacedItemData> updateReplacedItems = new ArrayList<>();
        List<ReturnInvoiceReplacedItemData> insertReplacedItems = new ArrayList<>();
        if (replacedItems != null) {
            for (ReturnInvoiceReplacedItemData replacedItem : replacedItems) {
                if (replacedItem.getId() != null) {
                    updatedRetunedItems.add(replacedItem.getId());
                    updateReplacedItems.add(replacedItem);
                } else {
                    insertReplacedItems.add(replacedItem);
                }
            }
        }
        try {
            // With both ids null, nothing is deleted or inserted, but rows that already have ids
            // are still updated with both owner columns set to null.
            if (updatedRetunedItems.isEmpty()) {
                if (invoiceId != null) {
                    deleteReplacedByInvoice(invoiceId);
                } else if (itemId != null) {
                    deleteReplacedItemsByItem(itemId);
                }
            } else {
                if (invoiceId != null) {
                    deleteReplacedByInvoiceExcept(updatedRetunedItems, invoiceId);
                } else if (itemId != null) {
                    deleteReplacedItemsExceptIds(updatedRetunedItems, itemId);
                }
                for (ReturnInvoiceReplacedItemData replacedItem : updateReplacedItems) {
                    // Both owner columns are written, with null for the other scope, so an updated
                    // row belongs to only the scope being synced.
                    updateReplacedItem(replacedItem, invoiceId, itemId);
                }
            }
            if (!insertReplacedItems.isEmpty()) {
                for (ReturnInvoiceReplacedItemData replacedItem : insertReplacedItems) {
                    if (invoiceId != null) {
                        createReplacedItemForInvoice(replacedItem, invoiceId);
                    } else if (itemId != null) {
                        createReplacedItem(replacedItem, itemId);
                    }
                }
            }
        } catch (RemoveException ex) {
            // Remove and update failures are rethrown as CreateException with no entity attached,
            // matching the method's declared exception.
            throw new CreateException(ex, "اقلام فاکتور برگشتی", null);
        } catch (UpdateException ex) {
            throw new CreateException(ex, "اقلام فاکتور برگشتی", null);
        }
    }

    @Override
    public boolean isLocked(Long id) throws FinderException {
        return this.replacedItemDao.isShared(id);
    }

    @Override
    public Customer3 findHeader(Long id) {
        // Not supported for return invoices; calling it always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean isOwnedBy(Long id, Long id2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveAll(List<SalesDocument> invoices) {
        throw new UnsupportedOperationException();
    }

    /**
     * Changes the document type by GUID, then reloads the invoice so its permit status follows its
     * current status. A failed reload is rethrown as UpdateException that names the GUID.
     */
    @Override
    public void updateReference(String guid, String docType, String nextType) throws UpdateException {
        try {
            this.replacedItemDao.updateDocTypeByGuid(guid, docType, nextType);
            SalesDocument invoice = findByGuid(guid, false, false);
            updatePermitStatus(invoice, false);
        } catch (FinderException ex) {
            Object[] values = {guid};
            throw new UpdateException(ex, "فاکتور برگشتی", new String[]{"GUID"}, values);
        }
    }

    @Override
    public void updateDocument(SalesDocument invoice) throws UpdateException {
        // Full update, with amounts and all items kept.
        updateInvoice(invoice, false);
    }

    /**
     * Wraps one item in a list, so single and bulk inserts share the same row-building code.
     */
    public void createReplacedItem(ReturnInvoiceReplacedItemData item, Long invoiceItemId) throws CreateException {
        List<ReturnInvoiceReplacedItemData> items = new ArrayList<>();
        items.add(item);
        createReplacedItemsForItem(items, invoiceItemId);
    }

    @Override
    public void updateSignature(Long id, String docType, String value) throws UpdateException {
        try {
            // The type change is written before the reload, so a failed reload still leaves the
            // new type stored.
            this.replacedItemDao.updateDocTypeById(id, docType, value);
            // Reloads after the type change so the permit status can be updated. Any
            // DAOException, including a lookup failure, is rethrown as UpdateException.
            SalesDocument invoice = findById(id, false, false);
            updatePermitStatus(invoice, false);
        } catch (DAOException ex) {
            Object[] values = {id};
            throw new UpdateException(ex, "فاکتور برگشتی", new String[]{"_id"}, values);
        }
    }

    @Override
    public List<SalesDocument> findByCustomer(Long customerId) throws FinderException {
        // Results are limited to the current user's sales office, and through queryInvoices to
        // invoices that have at least one item.
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        String whereClause = "FK_USRSLOF_REGISTRANT = " + currentUser.getId() + " AND FK_CSMR = " + customerId;
        try {
            return queryInvoices(whereClause);
        } catch (FinderException ex) {
            String[] columns = {"FK_USRSLOF_REGISTRANT", "FK_CSMR"};
            Object[] values = {currentUser.getId(), customerId};
            throw new FinderException(ex, "فاکتور برگشتی", columns, values);
        }
    }

    /**
     * Inserts one replaced row per item, keyed by FK_RETURN_INVOICE_ITEM, and writes each new id
     * back. FK_PRDT_MEUN is not taken from the product unit's own id. It is the id of the row
     * found by the product's key and the measurement's secondary id, so product, measurement and
     * that secondary id must all be set.
     */
    public void createReplacedItemsForItem(List<ReturnInvoiceReplacedItemData> items, Long invoiceItemId) throws CreateException {
        for (ReturnInvoiceReplacedItemData item : items) {
            ContentValues values = new ContentValues();
            try {
                values.put("FK_PRDT_MEUN", productDao.findPriceByTypeAndProduct(item.getProductUnit().getProduct().getKey(), item.getProductUnit().getMeasurement().getSecondaryId()).getId());
            } catch (FinderException ex) {
                throw new CreateException(ex, "قلم جایگزین فاکتور برگشتی", item);
            }
            values.put("QUANTITY", item.getQuantity());
            // FEE is written as the item holds it; a null fee stores null here, unlike the "-1"
            // used for item rows.
            values.put("FEE", item.getFee());
            values.put("FK_RETURN_INVOICE_ITEM", invoiceItemId);
            if (item.getTrackingFactor() != null) {
                values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor().getId());
            }
            try {
                Long id = database.insertRow("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", null, values);
                item.setId(id);
            } catch (DataBaseException ex) {
                throw new CreateException(ex, "قلم جایگزین فاکتور برگشتی", null);
            }
        }
    }

    @Override
    public List<SalesDocument> findByAssignment(Long date, boolean tooriginal) {
        throw new UnsupportedOperationException();
    }

    public void createReplacedItemForInvoice(ReturnInvoiceReplacedItemData item, Long invoiceId) throws CreateException {
        List<ReturnInvoiceReplacedItemData> items = new ArrayList<>();
        items.add(item);
        createReplacedItemsForInvoice(items, invoiceId);
    }

    /**
     * Same as the item-scoped insert, but each row is tied to the invoice through
     * FK_RETURN_INVOICE and FK_RETURN_INVOICE_ITEM is left unset.
     */
    public void createReplacedItemsForInvoice(List<ReturnInvoiceReplacedItemData> items, Long invoiceId) throws CreateException {
        for (ReturnInvoiceReplacedItemData item : items) {
            ContentValues values = new ContentValues();
            try {
                values.put("FK_PRDT_MEUN", productDao.findPriceByTypeAndProduct(item.getProductUnit().getProduct().getKey(), item.getProductUnit().getMeasurement().getSecondaryId()).getId());
            } catch (FinderException ex) {
                throw new CreateException(ex, "قلم جایگزین فاکتور برگشتی", item);
            }
            values.put("QUANTITY", item.getQuantity());
            values.put("FEE", item.getFee());
            values.put("FK_RETURN_INVOICE", invoiceId);
            if (item.getTrackingFactor() != null) {
                values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor().getId());
            }
            try {
                Long id = database.insertRow("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", null, values);
                item.setId(id);
            } catch (DataBaseException ex) {
                throw new CreateException(ex, "قلم جایگزین فاکتور برگشتی", null);
            }
        }
    }

    @Override
    public boolean hasItems(Long docId) throws FinderException {
        return this.replacedItemDao.isPrinted(docId);
    }

    @Override
    public void markPrinted(Long id) throws UpdateException {
        this.replacedItemDao.clearFlagById(id);
    }

    public void saveItemTracking(List<AbstractDocument> list, Long itemId) throws CreateException {
        // Item attachments are saved through the filtered allotment insert, and invoice
        // attachments through the unfiltered one below.
        this.replacedItemDao.insertFilteredAllotments(list, itemId);
    }

    public void saveInvoiceTracking(List<AbstractDocument> tracking, Long invoiceId) throws CreateException {
        this.replacedItemDao.insertAllotments(tracking, invoiceId);
    }

    /**
     * Lists invoice summaries for one tour and the current user's sales office. The first branch
     * takes registered invoices by register date, the second unregistered ones by create date. The
     * branches split on REGISTER_DATE null versus not null, so no invoice appears in both. In a
     * UNION ALL the column names come from the first SELECT. ITEMS_WEIGHT and ITEMS_VOLUME become
     * NULL when any joined item lacks that value: 3 rows with 2 weights gives NULL.
     */
    @Override
    public List<SalesDocument> findByPeriod(boolean booleanValue, Long id, Date beginDate, Date endDate) throws FinderException {
        UserLocationPeriod registrant = SessionManager.getInstance().getCurrentUserSalesOffice();
        String selectQuery = String.format("SELECT ri.*" +
                ", COUNT(i._id) ITEMS_COUNT" +
                ", SUM(i.QUANTITY) ITEMS_QUANTITY" +
                ", CASE" +
                " WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT)" +
                " THEN NULL" +
                " ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END" +
                " AS ITEMS_WEIGHT" +
                ", CASE" +
                " WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME)" +
                " THEN NULL" +
                " ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END" +
                " AS ITEMS_VOLUME" +
                " " +
                " FROM TBL_DM_RETURN_INVOICE ri" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit" +
                " on (prdUnit._id = i.FK_PRDT_MEUN)" +
                " join TBL_DM_RETURN_INVOICE_ITEM i" +
                " on (ri._id = i.FK_RETURN_INVOICE) " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY tiac" +
                " on (ri.FK_TIAC = tiac._id) " +
                " join TBL_DM_TOUR_ITEM ti" +
                " on (tiac.FK_TRTM = ti._id) " +
                " join TBL_DM_TOUR tour" +
                " on (ti.FK_TOUR = tour._id) " +
                " where " +
                "(tour._id = %s) " +
                " and ri.REGISTER_DATE > %s and ri.REGISTER_DATE < %s " +
                " and ri.FK_USRSLOF_REGISTRANT = %s and ri.REGISTER_DATE is not null" +
                " GROUP BY ri._id" +
                " union all" +
                " SELECT ri.*," +
                "COUNT(i.QUANTITY) ITEM_COUNT, " +
                "SUM(i.QUANTITY) TOTAL_ITEM_COUNT, " +
                "CASE " +
                "WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT) " +
                "THEN NULL " +
                "ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END " +
                "AS ITEMS_WEIGHT, " +
                "CASE " +
                "WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME) " +
                "THEN NULL " +
                "ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END " +
                "AS ITEMS_VOLUME " +
                " " +
                "FROM TBL_DM_RETURN_INVOICE ri" +
                " join  TBL_DM_RETURN_INVOICE_ITEM i" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit" +
                " on (prdUnit._id = i.FK_PRDT_MEUN) " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY tiac" +
                " on (ri.FK_TIAC = tiac._id) " +
                " join TBL_DM_TOUR_ITEM ti" +
                " on (tiac.FK_TRTM = ti._id) " +
                " join TBL_DM_TOUR tour" +
                " on (ti.FK_TOUR = tour._id) " +
                " where (tour._id = %s) " +
                " and ri._id = i.FK_RETURN_INVOICE" +
                " and ri.CREATE_DATE > %s and ri.CREATE_DATE < %s" +
                " and ri.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null" +
                " GROUP BY ri._id", id, beginDate.getTime(), endDate.getTime(), registrant.getId(), id, beginDate.getTime(), endDate.getTime(), registrant.getId());
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            return readInvoiceSummaries(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByOwner(Long contractId, boolean includeItems) {
        throw new UnsupportedOperationException();
    }

    /**
     * Rewrites a replaced row by its _id. Unlike the inserts, FK_PRDT_MEUN is the product unit's
     * own id, and a missing tracking factor clears the stored column to null.
     */
    public void updateReplacedItem(ReturnInvoiceReplacedItemData item, Long invoiceId, Long invoiceItemId) throws UpdateException {
        String where = "_id = " + item.getId();
        ContentValues values = new ContentValues();
        values.put("FK_PRDT_MEUN", item.getProductUnit().getId());
        values.put("QUANTITY", item.getQuantity());
        values.put("FEE", item.getFee());
        values.put("FK_RETURN_INVOICE", invoiceId);
        values.put("FK_RETURN_INVOICE_ITEM", invoiceItemId);
        if (item.getTrackingFactor() != null) {
            values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor().getId());
        } else {
            values.putNull("FK_TRACKING_FACTOR_COLLECTION");
        }
        try {
            database.updateRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", values, where, null);
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "قلم جایگزین فاکتور برگشتی", item);
        }
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long customerId, Long tiacId) throws FinderException {
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        // Matches the current sales office, the customer and the tour item activity. As with every
        // queryInvoices caller, only invoices with items are returned.
        String whereClause = "FK_USRSLOF_REGISTRANT = " + currentUser.getId() + " AND FK_CSMR = " + customerId + " AND FK_TIAC = " + tiacId;
        try {
            return queryInvoices(whereClause);
        } catch (FinderException ex) {
            String[] columns = {"FK_USRSLOF_REGISTRANT", "FK_CSMR", "FK_TIAC"};
            Object[] values = {currentUser.getId(), customerId, tiacId};
            throw new FinderException(ex, "فاکتور برگشتی", columns, values);
        }
    }

    @Override
    public ReturnInvoiceReplacedItemData findInvoice(Long id) throws FinderException {
        // Returns the first replaced row with this _id. When no row matches, get(0) throws
        // IndexOutOfBoundsException, which this catch does not wrap.
        String whereClause = "_id = " + id;
        try {
            return queryReplacedItems(whereClause).get(0);
        } catch (FinderException ex) {
            throw new FinderException(ex, "قلم جایگزین فاکتور برگشتی", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    @SneakyThrows
    public List<ReturnInvoiceData> findItemsByInvoice(Long tiacId) {
        List<ReturnInvoiceData> items = new ArrayList<>();
        UserLocationPeriod currentUser = SessionManager.getInstance().getCurrentUserSalesOffice();
        // Selects invoices on a tour activity that have no permit link. @SneakyThrows lets the
        // checked FinderException leave a method that does not declare it.
        String whereClause = "FK_USRSLOF_REGISTRANT = " + currentUser.getId() + " AND FK_TIAC = " + tiacId + " AND FK_RETURN_PERMIT is null ";
        List<SalesDocument> invoices = new ArrayList<>();
        try {
            invoices = queryInvoices(whereClause);
        } catch (FinderException ex) {
            String[] columns = {"FK_USRSLOF_REGISTRANT", "FK_TIAC", "FK_RETURN_PERMIT"};
            // The null value records the "is null" condition on FK_RETURN_PERMIT in the error
            // context.
            Object[] values = {currentUser.getId(), tiacId, null};
            throw new FinderException(ex, "فاکتور برگشتی", columns, values);
        }
        for (SalesDocument invoice : invoices) {
            items.add((ReturnInvoiceData) invoice);
        }
        return items;
    }

    @Override
    public SalesDocument findByGuid(String guid, boolean includeItems, boolean opt) throws FinderException {
        // sqlEscapeString quotes the value and doubles any single quote inside it. String.valueOf
        // turns a null guid into the text "null", which is then searched for literally.
        String whereClause = "GUID = " + DatabaseUtils.sqlEscapeString(String.valueOf(guid));
        try {
            return queryFirstInvoice(whereClause, includeItems, opt);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی", new String[]{"GUID"}, new Object[]{guid});
        }

    }

    @Override
    public List<SalesDocument> findByAddress(Long tiacId) throws FinderException {
        // Selects by tour item activity alone, with no sales-office restriction. Items are loaded,
        // the registrant is looked up from its column, and the tour activity itself is not loaded.
        String whereClause = "FK_TIAC = " + tiacId;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM " +
                    "(SELECT ri.* " +
                    ",COUNT(i._ID ) ITEMS_COUNT " +
                    ",SUM ( i.QUANTITY) ITEMS_QUANTITY " +
                    "FROM TBL_DM_RETURN_INVOICE ri" +
                    " join TBL_DM_RETURN_INVOICE_ITEM i " +
                    " on (ri._id = i.FK_RETURN_INVOICE ) " +
                    "  GROUP BY  ri._id" +
                    ") " +
                    "WHERE  %s", whereClause);

            cursor = database.rawQuery2(sql, null);
            return readInvoices(cursor, true, null, null, false);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی", new String[]{"FK_TIAC"}, new Object[]{tiacId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findUnsent(boolean includeItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByContract(Long id, boolean includeItems) throws FinderException {
        // The status searched for is the order doc type. When it is missing the result is an empty
        // list and no query runs.
        NamedEntry docType = replacedItemDao.getOrderDocType();
        if (docType == null) return new ArrayList<>();
        // Joins through the tour item to match the tour id, and selects a fixed column list. The
        // status column is not selected, because readInvoices is given docType as the status and
        // does no lookup.
        String selectQuery = String.format("select ri.FK_CSMR, ri.FK_ADRS, ri.GUID, ri._id, ri.CREATE_DATE, ri.CHANGE_DATE, ri.OPERATION_DATE, ri.FK_TIAC, ri.FK_SLAR, ri.FK_USRSLOF_REGISTRANT, ri.PRICE, ri.NET_PRICE, ri.ADDITION_AMOUNT, ri.REDUCTION_AMOUNT, ri.DESCRIPTION, ri.IS_CALCULATED, ri.FK_CRNCY, ri.FK_LOCATION, ri.FK_SLTP, ri.FK_LKP_PAYER_TYPE, ri.FK_SRV_ERR, ri.IS_PRINTED, ri.IS_SHARED, ri.FK_LKP_DEVICE_MOBILE_DATA_STATE, ri.FK_MAIN_BROKER from TBL_DM_RETURN_INVOICE ri  join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity  on tourItemActivity._id = ri.FK_TIAC join TBL_DM_TOUR_ITEM tourItem on tourItem._id = tourItemActivity.FK_TRTM where tourItem.FK_TOUR = %s and FK_LKP_STATUS = %s", id, docType.getId());
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            return readInvoices(cursor, includeItems, docType, null, true);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی", new String[]{"FK_TOUR", "FK_LKP_STATUS"}, new Object[]{id, docType.getId()});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean booleanValue, Date beginDate, Date endDate) throws FinderException {
        UserLocationPeriod registrant = SessionManager.getInstance().getCurrentUserSalesOffice();
        String selectQuery = String.format("SELECT ri.*" +
                ", COUNT(i._id) ITEMS_COUNT" +
                ", SUM(i.QUANTITY) ITEMS_QUANTITY" +
                ", CASE" +
                " WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT)" +
                " THEN NULL" +
                " ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END" +
                " AS ITEMS_WEIGHT" +
                ", CASE" +
                " WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME)" +
                " THEN NULL" +
                " ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END" +
                " AS ITEMS_VOLUME" +
                " " +
                " FROM TBL_DM_RETURN_INVOICE ri" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit" +
                " on (prdUnit._id = i.FK_PRDT_MEUN)" +
                " join TBL_DM_RETURN_INVOICE_ITEM i" +
                " on (ri._id = i.FK_RETURN_INVOICE) " +
                " where " +
                "ri.REGISTER_DATE > %s and ri.REGISTER_DATE < %s " +
                " and ri.FK_USRSLOF_REGISTRANT = %s and ri.REGISTER_DATE is not null" +
                " GROUP BY ri._id" +
                " union all" +
                " SELECT ri.*," +
                " COUNT(i.QUANTITY) ITEM_COUNT, " +
                "SUM(i.QUANTITY) TOTAL_ITEM_COUNT, " +
                "CASE " +
                "WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT) " +
                "THEN NULL " +
                "ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END " +
                "AS ITEMS_WEIGHT, " +
                "CASE " +
                "WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME) " +
                "THEN NULL " +
                "ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END " +
                "AS ITEMS_VOLUME " +
                " " +
                "FROM TBL_DM_RETURN_INVOICE ri" +
                " join TBL_DM_RETURN_INVOICE_ITEM i" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = i.FK_PRDT_MEUN)" +
                " where ri._id = i.FK_RETURN_INVOICE" +
                " and ri.CREATE_DATE > %s and ri.CREATE_DATE < %s" +
                " and ri.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null" +
                " GROUP BY ri._id", beginDate.getTime(), endDate.getTime(), registrant.getId(), beginDate.getTime(), endDate.getTime(), registrant.getId());
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            return readInvoiceSummaries(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void resetPrices(Long docId) throws UpdateException {
        this.replacedItemDao.clearFlagById(docId);
    }

    @Override
    public void updateStatusById(String status, Long id) throws UpdateException {
        this.replacedItemDao.updateServerPk(status, id);
    }

    @Override
    public SalesDocument findById(Long id, boolean includeItems, boolean opt) throws FinderException {
        String whereClause = "_id = " + id;
        try {
            return queryFirstInvoice(whereClause, includeItems, opt);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public void updateAll(List<String> guids, String docType, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItem findItem(Long id, boolean opt) throws FinderException {
        // Looks up one item row; opt is passed on to the product-unit lookup. No row gives a
        // FinderException without a cause.
        String whereClause = "_id = " + id;
        List<DrataNoItem> items = queryItems(whereClause, opt);
        if (items.isEmpty()) {
            throw new FinderException(null, "اقلام فاکتور برگشتی", new String[]{"_id"}, new Object[]{id});
        }
        return items.get(0);
    }

    @Override
    public void saveChanges(SalesDocument invoice) throws UpdateException {
        // Pending update. Amounts are left out of the header, and pending items that have no
        // delivery and no unit are dropped.
        updateInvoice(invoice, true);
    }

    /**
     * Removes every replaced row tied to this item id, and no invoice-level rows.
     */
    public void deleteReplacedItemsByItem(Long id) throws RemoveException {
        String where = "FK_RETURN_INVOICE_ITEM = " + id;
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", where, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "قلم جایگزین فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE_ITEM"}, new Object[]{id});
        }
    }

    @Override
    @SneakyThrows
    public ReturnInvoiceData findInvoiceItem(Long pelriVoId, boolean orderItems, boolean opt) {
        // Returns the first invoice linked to the given PelriVo id. @SneakyThrows lets the
        // FinderException pass without being declared.
        String whereClause = "FK_RETURN_PERMIT = " + pelriVoId;
        try {
            return (ReturnInvoiceData) queryFirstInvoice(whereClause, orderItems, opt);
        } catch (FinderException ex) {
            throw new FinderException(ex, "فاکتور برگشتی", new String[]{"FK_RETURN_PERMIT"}, new Object[]{pelriVoId});
        }
    }

    @Override
    public List<DrataNoItem> findItems(Long returnId, boolean isSales) throws FinderException {
        String whereClause = "FK_RETURN_INVOICE = " + returnId;
        try {
            // isSales is passed to queryItems as its opt flag, which goes on to the product-unit
            // lookup.
            return queryItems(whereClause, isSales);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE"}, new Object[]{returnId});
        }
    }

    @Override
    public boolean removeByGuid(String guid) throws RemoveException {
        SalesDocument invoice;
        try {
            // The invoice is loaded before removal because its permit link cannot be read
            // afterwards. The permit status is then set to "1".
            invoice = findByGuid(guid, false, false);
            boolean p = this.replacedItemDao.removeByGuid(guid);
            updatePermitStatus(invoice, true);
            return p;
        } catch (DAOException ex) {
            throw new RemoveException(ex, "فاکتور برگشتی", new String[]{"GUID"}, new Object[]{guid});
        }
    }

    @Override
    public SalesDocument findLatest(Long customerId, boolean includeItems) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only rows keyed by FK_RETURN_INVOICE go. Item-level replaced rows stay until their own item
     * scope is synced.
     */
    public void deleteReplacedByInvoice(Long invoiceId) throws RemoveException {
        String where = "FK_RETURN_INVOICE = " + invoiceId;
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", where, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "قلم جایگزین فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    @Override
    @SneakyThrows
    public void clearItems(Long invoiceId) {
        try {
            // Same order as removeByGuid: load first, remove by id, then set the permit status for
            // a deleted invoice.
            SalesDocument invoice = findById(invoiceId, false, false);
            this.replacedItemDao.removeById(invoiceId);
            updatePermitStatus(invoice, true);
        } catch (DAOException ex) {
            throw new RemoveException(ex, "فاکتور برگشتی", new String[]{"_id"}, new Object[]{invoiceId});
        }
    }

    @Override
    public Date getCreateDate(Long id) throws FinderException {
        return this.replacedItemDao.findStartDate(id);
    }

    public void deleteTrackingByItem(Long itemId) throws RemoveException, FinderException {
        this.replacedItemDao.removeByParentId(itemId);
    }

    public void deleteTrackingByInvoice(Long invoiceId) throws RemoveException {
        this.replacedItemDao.removeByOwnerId(invoiceId);
    }

    @Override
    public Long insert(SalesDocument invoice) throws CreateException {
        // Full create, with prices, attachments and every item.
        return createInvoice(invoice, false);
    }

    @Override
    public List<NumberedItemData> findAllTypes() {
        return this.replacedItemDao.findPendingDocs();
    }

    /**
     * The item and contact reports are the invoice report finder's: the filter's mode picks the
     * documents they read.
     */
    @Override
    public List<Item> findItemsByDateRange(InvoiceFilter filter, Date from, Date to) {
        return new InvoiceReportFinder(database).findItemsByDateRange(filter, from, to);
    }

    @Override
    public List<Contact> findContactsByDateRange(InvoiceFilter filter, Date from, Date to) {
        return new InvoiceReportFinder(database).findContactsByDateRange(filter, from, to);
    }

    @Override
    public List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date start, Date end) throws FinderException {
        // Both visit finders build the same query and the same Visit mapping; the filter alone
        // decides which rows are returned.
        String selectQuery = buildItemSummaryQuery(filter, start, end);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            return readItemSummaries(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void applyItems(List<SalesResponse> items, NamedEntry type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getSequence(Long tiacId) {
        return replacedItemDao.findTiacId(tiacId);
    }

    /** Removes the tour activity visit item with the given id. */
    @Override
    public void deleteById(Long id) {
        new TourActivityDao(database).deleteVisitItem(id);
    }

    /**
     * Maps a server key to the local _id of the return invoice that has that SRV_PK; null when no row
     * matches.
     */
    @Override
    public Long nextNumber(Long srvPk) {
        return findIdBySrvPk("TBL_DM_RETURN_INVOICE", srvPk);
    }

    public List<ReturnInvoiceReplacedItemData> findReplacedItemsByInvoice(Long returnId) throws FinderException {
        // Only invoice-level replaced rows; item-level ones are read through
        // findReplacedItemsByItem.
        String where = "FK_RETURN_INVOICE = " + returnId;
        try {
            return queryReplacedItems(where);
        } catch (FinderException ex) {
            throw new FinderException(ex, "قلم جایگزین فاکتور برگشتی", new String[]{"FK_RETURN_INVOICE"}, new Object[]{returnId});
        }
    }

    public List<ReturnInvoiceReplacedItemData> findReplacedItemsByItem(Long id) throws FinderException {
        String where = "FK_RETURN_INVOICE_ITEM = " + id;
        // Read errors reach the caller unwrapped, without the column context the invoice-level
        // finder adds.
        return queryReplacedItems(where);
    }

    @Override
    public List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date start, Date end) throws FinderException {
        String selectQuery = buildItemSummaryQuery(filter, start, end);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            return readItemSummaries(cursor);
        } catch (FinderException ex) {
            throw new FinderException(ex, "اقلام فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the grouped subquery with the caller's WHERE and returns the first invoice. opt is
     * passed as readInvoices' tour activity flag. An empty result throws FinderException, and so
     * does a read failure, which is rethrown without the original exception as its cause.
     */
    public SalesDocument queryFirstInvoice(String whereClause, boolean orderItems, boolean opt) throws FinderException {
        String selectQuery = String.format("SELECT * FROM " +
                "(SELECT ri.* " +
                ",COUNT(i._ID ) ITEMS_COUNT " +
                ",SUM ( i.QUANTITY) ITEMS_QUANTITY " +
                "FROM TBL_DM_RETURN_INVOICE ri" +
                " join TBL_DM_RETURN_INVOICE_ITEM i " +
                " on (ri._id = i.FK_RETURN_INVOICE ) " +
                "  GROUP BY  ri._id" +
                ") WHERE  %s", whereClause);
        List<SalesDocument> invoices = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(selectQuery, null);
            invoices = readInvoices(cursor, orderItems, null, null, opt);
        } catch (FinderException ex) {
            throw new FinderException(null, "فاکتور برگشتی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (invoices.isEmpty()) {
            throw new FinderException(null, "فاکتور برگشتی");
        } else {
            return invoices.get(0);
        }
    }

    /**
     * Returns the tracking rows stored for the document id; these become the invoice's attachments
     * in readInvoices.
     */
    public List<AbstractDocument> findTrackingByInvoice(Long docId) throws FinderException {
        return this.replacedItemDao.findByOwnerId(docId);
    }

    @Override
    public SalesDocument findActive(Long id, boolean includeItems) {
        throw new UnsupportedOperationException();
    }

    /**
     * Counts invoices, not item rows, for the current sales office, the customer and the tour
     * activity. Because of the inner join, only invoices with at least one item count. The result
     * is the cursor's row count, and errors are not caught here.
     */
    @Override
    public int countItems(Long customerId, Long routeId) {
        UserLocationPeriod registrant = SessionManager.getInstance().getCurrentUserSalesOffice();
        String whereClause = "FK_USRSLOF_REGISTRANT = " + registrant.getId() + " AND FK_CSMR = " + customerId + " AND FK_TIAC = " + routeId;
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM " +
                    "(SELECT ri.* " +
                    ",COUNT(i._ID ) ITEMS_COUNT " +
                    ",SUM ( i.QUANTITY) ITEMS_QUANTITY " +
                    "FROM TBL_DM_RETURN_INVOICE ri" +
                    " join TBL_DM_RETURN_INVOICE_ITEM i " +
                    " on (ri._id = i.FK_RETURN_INVOICE ) " +
                    "  GROUP BY  ri._id" + ") WHERE  %s", whereClause);
            cursor = database.rawQuery2(sql, null);
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public Long insertNew(SalesDocument invoice) throws CreateException {
        // Pending create. Header amounts, item prices and attachments are skipped, and pending
        // items without a delivery or unit are left out.
        return createInvoice(invoice, true);
    }

}
