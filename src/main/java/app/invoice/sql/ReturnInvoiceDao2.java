/*
 * Stores and loads return invoices in the local tables TBL_DM_RETURN_INVOICE,
 * TBL_DM_RETURN_INVOICE_ITEM and TBL_DM_RETURN_INVOICE_REPLACED_ITEM behind the InvoiceDao
 * interface. Writes go through insertInvoice or updateInvoice. These save the header, location,
 * items, replaced items and tracking attachments, then move the linked return permit's status.
 * Reads format a SQL string, run it on the shared accessor and pass the cursor to a reader method,
 * which resolves each foreign key through the helper DAOs built in the constructor. Queries by
 * customer, tour or date are scoped to the session's current sales office.
 */
package app.invoice.sql;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.database.DocumentDao;
import app.db.contract.InvoiceRepository;
import app.sales.invoice.SalesInvoiceDao;
import app.invoice.InvoiceDao;
import app.invoice.InvoiceColumns;
import app.model2.NumberedItemData;
import app.invoice.filter.InvoiceFilter;
import app.location4.LocationDao;
import app.dao4.SalesDatabaseDao;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.Customer3;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.ReturnItemData;
import app.model2.PelriVoData;
import app.model2.DrataNoItem;
import app.model2.AbstractDocument;
import app.model2.DrataNoLine;
import app.model2.SalesResponse;
import app.model2.SalesDocument;
import app.model2.UserLocationPeriod;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.provider.TellaTecDao;
import app.pelrivo.PelriVoDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.dratano.dao.SalesDocumentDao;
import app.dao5.ItemDao;
import app.store.dao.StoreDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import app.dao.receipt.InvoiceReportFinder;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;
import app.tour3.TourActivityDao;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.DAOException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

/**
 * DaoBase supplies the database accessor and findIdBySrvPk. Every helper DAO below is built on the
 * same accessor, so all of them read and write one database.
 */
public class ReturnInvoiceDao2 extends DaoBase implements InvoiceDao {

    /**
     * Holds a StoreDao. It is used only to resolve FK_STORE into the invoice's shipment.
     */
    private ItemDao storeDao;
    /**
     * Holds a SalesPolicyDao. It resolves FK_SLPLCY_FREE_PRODUCT_POLICY for item rows and report
     * rows.
     */
    private EnforcementDao policyDao;
    /**
     * A SalesDocumentDao built with ReturnInvoiceSql. It stores and reads tracking attachments,
     * child items and tour activities, updates document types and flags, and removes invoices by
     * guid or id.
     */
    private SalesDocumentDao replacedItemDao;
    /**
     * Holds a PlantDao. It resolves FK_PLANT into the invoice's payment.
     */
    private TellaTecDao plantDao;
    /**
     * Resolves FK_MAIN_BROKER into the invoice's broker.
     */
    private MainBrokerDao brokerDao;
    /**
     * Holds a SalesInvoiceDao. It resolves an item's FK_INVOICE_ITEM into the summary set as the
     * item's unit.
     */
    private InvoiceRepository itemDao;
    /**
     * Resolves the customer, the address (FK_ADRS) and the account (FK_SLACC_ACCOUNT) of an
     * invoice, and the customer of each report row.
     */
    private CustomerDao customerDao;
    /**
     * Creates, updates and finds the location rows that FK_LOCATION points to.
     */
    private LocationDao locationDao;
    /**
     * Holds a CyvoTroDaoImpl. It resolves FK_USRSLOF_REGISTRANT only when readInvoices is given no
     * sales office.
     */
    private DocumentDao userDao;
    /**
     * Holds a ProductDao. It resolves product units and tracking collections, and finds the unit
     * id by server keys when replaced items are inserted.
     */
    private ProductRepository productUnitDao;
    /**
     * Resolves lookup entries, currencies, sales areas, sales types and server errors.
     * buildItemValues also uses it to map an item type to its lookup id.
     */
    private SalesDatabaseDao salesDao;
    /**
     * Resolves return permits, permit items and return reasons, and writes the permit status in
     * updatePermitStatus.
     */
    private PelriVoDao permitDao;

    /**
     * Each field gets a concrete DAO on the accessor passed in. The field names do not match the
     * classes they hold, so use each field by what it resolves.
     */
    public ReturnInvoiceDao2(SqliteAccessor database) {
        super(database);
        this.productUnitDao = new ProductDao(database);
        this.policyDao = new SalesPolicyDao(database);
        this.salesDao = new SalesDatabaseDao(database);
        this.locationDao = new LocationDao(database);
        this.customerDao = new app.customer.CustomerDao(database);
        this.itemDao = new SalesInvoiceDao(database);
        this.userDao = new CyvoTroDaoImpl(database);
        this.permitDao = new app.talledex.PelriVoDao(database);
        this.replacedItemDao = new SalesDocumentDao(database, new ReturnInvoiceSql());
        this.plantDao = new PlantDao(database);
        this.storeDao = new StoreDao(database);
        this.brokerDao = new MainBrokerSqlDao(database);
    }

    /**
     * Runs after all rows of one query are read. Each item whose parent is set gets it replaced by
     * the item in the same list with that id, so parent and child share one object. A parent whose
     * row is not in the list becomes null.
     */
    private void linkParentItems(List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getParent() != null) {
                item.setParent(findParentItem(item.getParent().getId(), items));
            }
        }
    }

    /**
     * Updates a location that already has an id. updateInvoice calls it only in that case. A
     * failure is rethrown as UpdateException carrying the invoice.
     */
    private void updateLocation(ReturnInvoiceData invoice) throws UpdateException {
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();
            try {
                this.locationDao.update(location);
            } catch (UpdateException e) {
                throw new UpdateException(e, "\u0645\u06a9\u0627\u0646 \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc", invoice);
            }
        }
    }

    /**
     * Brings an existing invoice's stored rows in line with the document. The order is header
     * columns, location, tracking attachments, replaced items on the invoice, item rows with their
     * own attachments and replaced items, and finally the permit status. sent is true from
     * saveChanges and false from updateDocument. It changes which header columns are written and
     * whether new items without delivery or unit are dropped. Item columns are always built as not
     * sent here. A DataBaseException becomes UpdateException for the document.
     */
    private void updateInvoice(SalesDocument invoice1, boolean sent) throws UpdateException {
        try {
            // The cast needs a ReturnInvoiceData. Any other SalesDocument fails with
            // ClassCastException before anything is written.
            ReturnInvoiceData invoice = (ReturnInvoiceData) invoice1;
            // The numeric id is concatenated into the clause. A null id gives "_id = null", which
            // matches no row.
            String clause = "_id = " + invoice.getId();
            ContentValues values = buildInvoiceValues(invoice, sent);
            // A location without an id is inserted, and its new id replaces the FK_LOCATION that
            // buildInvoiceValues put in values. A location with an id is updated in place and
            // keeps that id. No location stores null. Example: a new location saved as row 42
            // gives FK_LOCATION 42.
            if (invoice.getLocation() != null) {
                if (invoice.getLocation().getId() == null) {
                    values.put("FK_LOCATION", saveLocation(invoice));
                } else {
                    updateLocation(invoice);
                    values.put("FK_LOCATION", invoice.getLocation().getId());
                }
            } else {
                values.put("FK_LOCATION", (Long) null);
            }
            // Only the columns present in values change. With sent true the price columns are left
            // out, so their stored values stay as they were.
            database.updateRows("TBL_DM_RETURN_INVOICE", values, clause, null);
            // Attachments are replaced only when the document carries some. An empty or null list
            // leaves the stored tracking rows untouched.
            if (invoice.getAttachments() != null && !invoice.getAttachments().isEmpty()) {
                deleteTrackingByInvoice(invoice.getId());
                saveReplacedTrackingFactors(invoice.getAttachments(), invoice.getId());
            }
            // The payments list is matched against replaced-item rows bound to the invoice. Rows
            // with an id are kept, other stored rows are deleted and new ones are inserted. A null
            // list removes all of them.
            saveReplacedItems(invoice.getId(), null, invoice.getPayments());
            List<Long> updatedItems = new ArrayList();
            List<ReturnInvoiceItemData> toUpdate = new ArrayList();
            List<ReturnInvoiceItemData> newItems = new ArrayList();
            // Splits the items into kept rows (those with an id) and new rows (those without).
            // Example: items with ids 5 and 7 plus one without an id give updatedItems [5, 7] and
            // one new item.
            for (ReturnInvoiceItemData item : invoice.getItems()) {
                // when sent, new items without a permit item or invoice item are not stored
                if (sent && item.isNew() && item.getDelivery() == null && item.getUnit() == null) {
                    continue;
                } else if (item.getId() != null) {
                    updatedItems.add(item.getId());
                    toUpdate.add(item);
                } else {
                    newItems.add(item);
                }
            }
            // With no kept ids, every item row of the invoice is deleted before the new ones are
            // inserted. Otherwise only rows whose id is not in the kept list go. Example: stored
            // rows 5, 6, 7 with kept [5, 7] delete row 6.
            if (updatedItems.isEmpty()) {
                deleteItems(invoice.getId());
            } else {
                deleteItemsExcept(updatedItems, invoice.getId());
                // Each kept row is rewritten. Its tracking attachments are replaced when it
                // carries some, and its replaced items are matched against the item id.
                for (ReturnInvoiceItemData item : toUpdate) {
                    values = buildItemValues(item, invoice.getId(), false);
                    clause = "_id = " + item.getId();
                    database.updateRows("TBL_DM_RETURN_INVOICE_ITEM", values, clause, null);
                    if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        deleteTrackingByItem(item.getId());
                        saveTrackingFactors(item.getAttachments(), item.getId());
                    }
                    saveReplacedItems(null, item.getId(), item.getReplacedItems());
                }
            }
            if (!newItems.isEmpty()) {
                // New rows get CREATE_DATE. The generated id is written back to the item before
                // its attachments and replaced items are stored, because those rows refer to it.
                for (ReturnInvoiceItemData item : newItems) {
                    values = buildItemValues(item, invoice.getId(), false);
                    values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
                    Long itemId = database.insertRow("TBL_DM_RETURN_INVOICE_ITEM", null, values);
                    item.setId(itemId);
                    if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        deleteTrackingByItem(item.getId());
                        saveTrackingFactors(item.getAttachments(), itemId);
                    }
                    saveReplacedItems(null, itemId, item.getReplacedItems());
                }
            }
            // Runs last so the permit status follows the status just saved on the invoice.
            updatePermitStatus(invoice1, false);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", invoice1);
        }
    }

    /**
     * Inserts a new invoice with its location, attachments, payments stored as replaced items, and
     * items. It then updates the permit status and returns the new row id. sent is false from
     * insert and true from insertNew. When it is true, price columns are not written, attachments
     * are skipped, and new items with neither delivery nor unit are dropped. A DataBaseException
     * becomes CreateException.
     */
    private Long insertInvoice(SalesDocument permit1, boolean sent) throws CreateException {
        try {
            ReturnInvoiceData permit = (ReturnInvoiceData) permit1;
            ContentValues values = buildInvoiceValues(permit, sent);
            values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            // Any location is handed to locationDao.create, even one that carries an id. The
            // returned id overrides the FK_LOCATION that buildInvoiceValues set.
            if (permit.getLocation() != null) {
                values.put("FK_LOCATION", saveLocation(permit));
            } else {
                values.put("FK_LOCATION", (Long) null);
            }
            // The id is set on the document before its children are saved. Attachments, replaced
            // items and items are linked by it, and callers see it afterwards.
            long permitId = database.insertRow("TBL_DM_RETURN_INVOICE", null, values);
            permit.setId(permitId);
            permit1.setId(permitId);
            // Invoice-level attachments go through insertAllotments. Item-level ones further down
            // go through insertFilteredAllotments.
            if (!sent && permit.getAttachments() != null && !permit.getAttachments().isEmpty()) {
                this.replacedItemDao.insertAllotments(permit.getAttachments(), permitId);
            }
            // Payments are stored as replaced items tied to the invoice and stamped with
            // CREATE_DATE. This happens whatever sent is.
            if (permit.getPayments() != null && !permit.getPayments().isEmpty()) {
                insertReplacedItemsWithDate(permit.getPayments(), permitId);
            }
            for (ReturnInvoiceItemData item : permit.getItems()) {
                // when sent, new items without a permit item or invoice item are not stored
                if (sent && item.isNew() && item.getDelivery() == null && item.getUnit() == null) {
                    continue;
                } else {
                    // Unlike updateInvoice, the item columns here follow the sent flag. A sent
                    // insert therefore omits fee, prices and the parent link.
                    values = buildItemValues(item, permitId, sent);
                    values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
                    Long itemId = database.insertRow("TBL_DM_RETURN_INVOICE_ITEM", null, values);
                    item.setId(itemId);
                    if (!sent && item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        this.replacedItemDao.insertFilteredAllotments(item.getAttachments(), itemId);
                    }
                    if (item.getReplacedItems() != null && !item.getReplacedItems().isEmpty()) {
                        insertReplacedItems(item.getReplacedItems(), itemId);
                    }
                }
            }
            updatePermitStatus(permit1, false);
            return permitId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", permit1);
        }
    }

    /**
     * Builds the item-level SQL for the visit reports: one row per return invoice item with its
     * invoice, customer, product and unit. The filter adds joins and conditions. Mode 3 adds the
     * tour chain, a seller without a location adds customer tags, and a reseller without a group
     * adds product tags. Every value is formatted straight into the text with %s.
     */
    private String buildReportQuery(InvoiceFilter searchObject, Date fromDate, Date toDate) {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        int mode = searchObject.getMode();
        // ITEM_NET_PRICE_SUM multiplies by IS_CALCULATED, so an invoice stored with IS_CALCULATED
        // 0 reports 0. Example: NET_PRICE 1200 gives 0 with IS_CALCULATED 0 and 1200 with 1.
        // DISTINCT drops the identical rows that a tag join yields when one item matches several
        // tags.
        String sqlCommand = " select distinct rii._id, ri._id as PARENT_ID, rii.QUANTITY as ITEM_QUANTITY_SUM,"
                + " rii.NET_PRICE * ri.IS_CALCULATED as ITEM_NET_PRICE_SUM, customer.NAME,"
                + " customer._id as ITEM_CUSTOMER_ID, customer.CODE, rii.FK_SLPLCY_FREE_PRODUCT_POLICY,"
                + " rii.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME, rii.FK_SLPLCY_FREE_PRODUCT_POLICY,"
                + " rii.FK_LKP_TYPE, rii.FREE_PRODUCT_CONDITION_ROW_ID, rii.FK_TRACKING_FACTOR_COLLECTION"
                + " from TBL_DM_RETURN_INVOICE_ITEM rii  join TBL_DM_RETURN_INVOICE ri "
                + " on (ri._id = rii.FK_RETURN_INVOICE) join TBL_DM_CUSTOMER customer "
                + " on (customer._id = ri.FK_CSMR) join TBL_DM_PRDT_MEUN_INF prdUnit "
                + " on (prdUnit._id = rii.FK_PRDT_MEUN) join TBL_DM_PRODUCT product "
                + " on (product._id = prdUnit.FK_PRDT) join TBL_DM_MEASUREMENT_UNIT unit "
                + " on (unit._id = prdUnit.FK_MEASUREMENT)";

        // Mode 3 uses the same columns and adds the tour activity, tour item and tour joins. The
        // tour id condition further down needs these joins.
        if (mode == 3) {
            sqlCommand = " select distinct rii._id, ri._id as PARENT_ID, rii.QUANTITY as ITEM_QUANTITY_SUM,"
                    + " rii.NET_PRICE * ri.IS_CALCULATED as ITEM_NET_PRICE_SUM, customer.NAME,"
                    + " customer._id as ITEM_CUSTOMER_ID, customer.CODE, rii.FK_SLPLCY_FREE_PRODUCT_POLICY,"
                    + " rii.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME, rii.FK_SLPLCY_FREE_PRODUCT_POLICY,"
                    + " rii.FK_LKP_TYPE, rii.FREE_PRODUCT_CONDITION_ROW_ID, rii.FK_TRACKING_FACTOR_COLLECTION"
                    + " from TBL_DM_RETURN_INVOICE_ITEM rii  join TBL_DM_RETURN_INVOICE ri "
                    + " on (ri._id = rii.FK_RETURN_INVOICE) join TBL_DM_CUSTOMER customer "
                    + " on (customer._id = ri.FK_CSMR) join TBL_DM_PRDT_MEUN_INF prdUnit "
                    + " on (prdUnit._id = rii.FK_PRDT_MEUN) join TBL_DM_PRODUCT product "
                    + " on (product._id = prdUnit.FK_PRDT) join TBL_DM_MEASUREMENT_UNIT unit "
                    + " on (unit._id = prdUnit.FK_MEASUREMENT)"
                    + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac "
                    + " on (ri.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti"
                    + " on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour "
                    + " on (ti.FK_TOUR = tour._id)";
        }
        // The customer tag join is added only when a seller is set and no location is chosen. The
        // condition further down uses the same test, so custTag exists exactly when it is
        // referenced.
        if (searchObject.getSeller() != null && searchObject.getLocation() == null) {
            sqlCommand += " join TBL_DM_CUSTOMER_TAG_INF custTag "
                    + " on (custTag.FK_CUSTOMER = customer._id)";
        }
        // The product tag join follows the same rule: it is added only for a reseller with no
        // group, which matches the prdTag condition further down.
        if (searchObject.getReseller() != null && searchObject.getGroup() == null) {
            sqlCommand += " join TBL_DM_PRODUCT_TAG_INF prdTag "
                    + " on (prdTag.FK_PRODUCT = prdUnit.FK_PRDT)";
        }
        // Invoices without REGISTER_DATE are matched on CREATE_DATE, and registered ones on
        // REGISTER_DATE. Both bounds are exclusive epoch milliseconds. Example: from 1000 and to
        // 2000 match a registered invoice at 1500 but not one at 2000. Only invoices of the
        // current sales office qualify.
        sqlCommand += String.format(" where ((ri.CREATE_DATE > %s"
                        + " and ri.CREATE_DATE < %s"
                        + " and ri.REGISTER_DATE is null)"
                        + " or (ri.REGISTER_DATE > %s"
                        + " and ri.REGISTER_DATE < %s"
                        + " and ri.REGISTER_DATE is not null))"
                        + " and ri.FK_USRSLOF_REGISTRANT = %s",
                fromDate.getTime(), toDate.getTime(), fromDate.getTime(), toDate.getTime(), currentUserSalesOffice.getId());
        // The tag ids come from the selected branch alone when one is set. Otherwise they are
        // every tag of the seller.
        if (searchObject.getSeller() != null && searchObject.getLocation() == null) {
            List<Long> tagIds = new ArrayList<>();
            if (searchObject.getBranch() != null) {
                tagIds.add(searchObject.getBranch().getId());
            } else {
                for (Attribute tag : searchObject.getSeller().getTags()) {
                    tagIds.add(tag.getId());
                }
            }
            sqlCommand += String.format(" and custTag.FK_TAG in (%s)",
                    AppUtils.joinLongIds(tagIds));
        }
        // The product tag ids come from the selected warehouse alone when one is set. Otherwise
        // they are every tag of the reseller.
        if (searchObject.getReseller() != null && searchObject.getGroup() == null) {
            List<Long> tagIds = new ArrayList<>();
            if (searchObject.getWarehouse() != null) {
                tagIds.add(searchObject.getWarehouse().getId());
            } else {
                for (Attribute tag : searchObject.getReseller().getTags()) {
                    tagIds.add(tag.getId());
                }
            }
            sqlCommand += String.format(" and prdTag.FK_TAG in (%s)",
                    AppUtils.joinLongIds(tagIds));
        }
        // Mode 1 adds no condition. Mode 2 keeps invoices with no tour activity. Mode 3 keeps the
        // tour whose id is read from the filter's customer. Any other mode adds nothing.
        if (searchObject.getMode() != 1) {
            if (searchObject.getMode() == 2) {
                sqlCommand += " and (ri.FK_TIAC is null)";
            } else if (searchObject.getMode() == 3) {
                sqlCommand += String.format(" and (tour._id = %s)", searchObject.getCustomer().getId());
            }
        }
        // The filter's location id is compared with customer._id. When a location is set, the
        // seller's tag join is not used.
        if (searchObject.getLocation() != null) {
            sqlCommand += String.format(" and (customer._id = %s)", searchObject.getLocation().getId());
        }
        // The filter's group id is compared with the product of the item's unit. When a group is
        // set, the reseller's tag join is not used.
        if (searchObject.getGroup() != null) {
            sqlCommand += String.format(" and (prdUnit.FK_PRDT = %s)", searchObject.getGroup().getId());
        }
        return sqlCommand;
    }

    /**
     * Moves the linked return permit to a status derived from this invoice. An invoice without a
     * header is ignored. On delete the permit goes to "1". Otherwise sending state "2" maps to
     * permit status "2", and "1", "3", "4" and "5" map to "4". Any other state leaves the permit
     * unchanged.
     */
    private void updatePermitStatus(SalesDocument invoice1, boolean deleted) throws UpdateException {
        PelriVoData permit = ((ReturnInvoiceData) invoice1).getHeader();
        if (permit == null) {
            return;
        }
        try {
            if (deleted) {
                permitDao.updateSignature(permit.getId(), "RETURN_PERMIT_STATUS_TYPE", "1");
            } else {
                if (invoice1.getStatus().getSortKey().equals("2")) {
                    permitDao.updateSignature(permit.getId(), "RETURN_PERMIT_STATUS_TYPE", "2");
                } else if (invoice1.getStatus().getSortKey().equals("1") || invoice1.getStatus().getSortKey().equals("3")
                        || invoice1.getStatus().getSortKey().equals("4") || invoice1.getStatus().getSortKey().equals("5")) {
                    permitDao.updateSignature(permit.getId(), "RETURN_PERMIT_STATUS_TYPE", "4");
                }
            }
        } catch (UpdateException e) {
            // The failure is rethrown keyed by the permit id, not the invoice id.
            throw new UpdateException(e, "\u0645\u062c\u0648\u0632 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"}, new Object[]{permit.getId()});
        }
    }

    /**
     * Removes every item row of the invoice. updateInvoice uses it when no item being kept has an
     * id.
     */
    private void deleteItems(Long invoiceId) throws RemoveException {
        String clause = "FK_RETURN_INVOICE = " + invoiceId;
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_ITEM", clause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Deletes the replaced-item rows of one invoice item whose ids are not in updatedItems.
     * saveReplacedItems calls it only with a non-empty list. Example: rows 11, 12, 13 under item 4
     * with updatedItems [11, 13] remove row 12.
     */
    private void deleteReplacedItemsByItem(List<Long> updatedItems, Long itemId) throws RemoveException {
        String clause = "FK_RETURN_INVOICE_ITEM = " + itemId + " and "
                + "_id not in (" + AppUtils.joinLongIds(updatedItems) + ")";
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", clause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE_ITEM"}, new Object[]{itemId});
        }
    }

    /**
     * Deletes the item rows of one invoice whose ids are not in the kept list. updateInvoice calls
     * it only with a non-empty list.
     */
    private void deleteItemsExcept(List<Long> updatedItems, Long invoiceId) throws RemoveException {
        String clause = "FK_RETURN_INVOICE = " + invoiceId + " and "
                + "_id not in (" + AppUtils.joinLongIds(updatedItems) + ")";
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_ITEM", clause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Deletes the replaced-item rows bound directly to the invoice (its payments) whose ids are
     * not in the kept list. Rows bound to its items are not affected.
     */
    private void deleteReplacedItemsExcept(List<Long> updatedItems, Long invoiceId) throws RemoveException {
        String whereClause = "FK_RETURN_INVOICE = " + invoiceId + " and "
                + "_id not in (" + AppUtils.joinLongIds(updatedItems) + ")";
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    /**
     * Lists invoices matching a condition on the grouped subquery, which adds ITEMS_COUNT and
     * ITEMS_QUANTITY per invoice. The inner join drops invoices with no item rows. The session's
     * sales office is passed to readInvoices, so the registrant is not looked up per row. Tour
     * activities are loaded, but items are not.
     */
    private List<SalesDocument> findInvoices(String where) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();
        Cursor c = null;
        try {
            // The where text is applied outside the subquery, so it can name any invoice column as
            // well as the two aggregates.
            String sql = String.format("SELECT * FROM (SELECT ri.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( "
                            + "i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_INVOICE ri join TBL_DM_RETURN_INVOICE_ITEM i "
                            + " on (ri._id = i.FK_RETURN_INVOICE )   GROUP BY  ri._id) WHERE  %s",
                    where);
            c = database.rawQuery2(sql, null);
            invoices = readInvoices(c, false, null, SessionManager.getInstance().getCurrentUserSalesOffice(), true);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
        return invoices;
    }

    /**
     * Reads replaced-item rows for a condition, resolving the product unit (with advance true) and
     * the tracking collection. FEE is read as a double and kept as text, so a stored 25 comes back
     * as "25.0".
     */
    private List<ReturnInvoiceReplacedItemData> findReplacedItems(String where) throws FinderException {
        List<ReturnInvoiceReplacedItemData> saleItems = new ArrayList<ReturnInvoiceReplacedItemData>();
        Cursor c = null;
        try {
            c = database
                    .query2("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", InvoiceColumns.RETURN_ITEM_COLUMNS, where,
                            null);
            while (c.moveToNext()) {
                ReturnInvoiceReplacedItemData saleItem = new ReturnInvoiceReplacedItemData();
                saleItem.setId(c.getLong(c.getColumnIndex("_id")));
                saleItem.setProductUnit(productUnitDao.findNorriLia(c.getLong(c
                        .getColumnIndex("FK_PRDT_MEUN")), true));
                saleItem.setQuantity(c.getDouble(c.getColumnIndex("QUANTITY")));
                saleItem.setFee(c.getDouble(c.getColumnIndex("FEE")) + "");

                int index = c.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!c.isNull(index)) {
                    long attachmentId = c.getLong(index);
                    saleItem.setTrackingFactor(productUnitDao.findAttachmentById(attachmentId));
                }
                saleItems.add(saleItem);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
        return saleItems;
    }

    /**
     * Maps the header to TBL_DM_RETURN_INVOICE columns for both insert and update. Customer,
     * registrant, status, currency, sales type and payer are read without null checks, so the
     * document must carry them. CHANGE_DATE is always the current time.
     */
    private ContentValues buildInvoiceValues(ReturnInvoiceData invoice, boolean sent) {
        ContentValues values = new ContentValues();
        values.put("FK_CSMR", invoice.getCustomer().getId());
        if (invoice.getAddress() != null)
            values.put("FK_ADRS", invoice.getAddress().getId());
        values.put("FK_USRSLOF_REGISTRANT", invoice.getRegistrant().getId());
        values.put("FK_LKP_STATUS", invoice.getStatus().getId());
        // FK_SLAR and FK_SRV_ERR are written even when absent, as null, so an update clears them.
        // Most other optional columns are written only when set, and otherwise keep their stored
        // value on update.
        values.put("FK_SLAR", invoice.getSalesArea() == null ? null : invoice.getSalesArea().getId());
        if (invoice.getSrvPk() != null)
            values.put("SRV_PK", invoice.getSrvPk());
        values.put("GUID", invoice.getGuid());
        if (invoice.getAccount() != null)
            values.put("FK_SLACC_ACCOUNT", invoice.getAccount().getId());
        if (invoice.getUser() != null)
            values.put("SELLER_EMPLOYEE_SRV_PK", invoice.getUser().getSrvPk());
        if (invoice.getPayment() != null) {
            values.put("FK_PLANT", invoice.getPayment().getId());
        }
        if (invoice.getShipment() != null) {
            values.put("FK_STORE", invoice.getShipment().getId());
        }
        // When not sent, each price column is written only if set. When sent, price columns are
        // left out, and IS_CALCULATED is forced to 0 whenever the document has a calculated flag.
        if (!sent) {
            if (invoice.getPrice() != null)
                values.put("PRICE", invoice.getPrice());
            if (invoice.getNetPrice() != null)
                values.put("NET_PRICE", invoice.getNetPrice());
            if (invoice.getAdditionAmount() != null)
                values.put("ADDITION_AMOUNT", invoice.getAdditionAmount());
            if (invoice.getReductionAmount() != null)
                values.put("REDUCTION_AMOUNT", invoice.getReductionAmount());
            if (invoice.getCalculated() != null)
                values.put("IS_CALCULATED", invoice.getCalculated() ? 1 : 0);
        } else {
            if (invoice.getCalculated() != null)
                values.put("IS_CALCULATED", 0);
        }
        if (invoice.getHeader() != null)
            values.put("FK_RETURN_PERMIT", invoice.getHeader().getId());
        values.put("DESCRIPTION", invoice.getDescription());
        values.put("SALES_EMPLOYEE_NAME", invoice.getRemark());
        if (invoice.getTourItemActivity() != null)
            values.put("FK_TIAC", invoice.getTourItemActivity().getId());
        values.put("FK_CRNCY", invoice.getCurrency().getId());
        // insertInvoice and updateInvoice override this FK_LOCATION after handling the location.
        if (invoice.getLocation() != null)
            values.put("FK_LOCATION", invoice.getLocation().getId());
        values.put("FK_SLTP", invoice.getSalesType().getId());
        values.put("FK_LKP_PAYER_TYPE", invoice.getPayer().getId());
        values.put("FK_SRV_ERR", invoice.getServiceError() != null ? invoice.getServiceError().getId() : null);
        // A document without a register date is stamped now. After any save it is therefore
        // matched on REGISTER_DATE, not CREATE_DATE, in the date-range queries.
        if (invoice.getRegisterDate() != null)
            values.put("REGISTER_DATE", invoice.getRegisterDate().getTime());
        else values.put("REGISTER_DATE", DateTimeUtils.getCurrentTimeMillis());
        values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        if (invoice.getOperationDate() != null)
            values.put("OPERATION_DATE", invoice.getOperationDate().getTime());
        if (invoice.getNumber() != null)
            values.put("NUMBER", invoice.getNumber());
        if (invoice.getPrinted() != null)
            values.put("IS_PRINTED", invoice.getPrinted() ? 1 : 0);
        if (invoice.getShared() != null)
            values.put("IS_SHARED", invoice.getShared() ? 1 : 0);
        // A missing device state is written as null, so an update clears the stored one.
        if (invoice.getDeviceState() != null)
            values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", invoice.getDeviceState().getId());
        else
            values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        // A broker id of -1 is stored as null, the same as having no broker.
        if (invoice.getBroker() != null && invoice.getBroker().getId() != -1)
            values.put("FK_MAIN_BROKER", invoice.getBroker().getId());
        else
            values.putNull("FK_MAIN_BROKER");

        return values;
    }

    /**
     * Maps one item to TBL_DM_RETURN_INVOICE_ITEM columns; the product unit is required. When not
     * sent, it writes fee, prices and the parent link, and a missing fee is stored as "-1".
     * FK_LKP_TYPE is looked up through salesDao by the type's sort key and code. The stored id is
     * therefore the lookup row found there, not the type object's own id.
     */
    private ContentValues buildItemValues(ReturnInvoiceItemData item, Long invoiceId, boolean sent) throws FinderException {
        ContentValues values = new ContentValues();
        values.put("FK_RETURN_INVOICE", invoiceId);
        values.put("FK_PRDT_MEUN", item.getProductUnit().getId());
        values.put("QUANTITY", item.getQuantity());
        values.put("PRIORITY", item.getPriority());
        if (item.getDelivery() != null)
            values.put("FK_RETURN_PERMIT_ITEM", item.getDelivery().getId());

        if (!sent) {
            if (item.getFee() != null)
                values.put("FEE", item.getFee());
            else values.put("FEE", (new BigDecimal(-1)).toString());
            if (item.getPrice() != null)
                values.put("PRICE", item.getPrice());
            if (item.getNetPrice() != null)
                values.put("NET_PRICE", item.getNetPrice());
            if (item.getAdditionAmount() != null)
                values.put("ADDITION_AMOUNT", item.getAdditionAmount());
            if (item.getReductionAmount() != null)
                values.put("REDUCTION_AMOUNT", item.getReductionAmount());
            if (item.getParentItem() != null)
                values.put("FK_INVOICE_ITEM_PARENT", item.getParentItem().getId());
        }
        if (item.getFreeProductPolicy() != null)
            values.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item.getFreeProductPolicy().getId());
        if (item.getType() != null)
            values.put("FK_LKP_TYPE", salesDao.findLookupByCodes(item.getType().getSortKey(), item.getType().getCode()).getId());
        if (item.getFreeProductConditionRowId() != null)
            values.put("FREE_PRODUCT_CONDITION_ROW_ID", item.getFreeProductConditionRowId());
        if (item.getReturnReason() != null)
            values.put("FK_RETURN_REASON", item.getReturnReason().getId());
        // FK_INVOICE_ITEM is taken from the unit's inner item, not from the unit itself.
        if (item.getUnit() != null)
            values.put("FK_INVOICE_ITEM", item.getUnit().getItem().getId());
        // IS_WASTE follows isRestocked and IS_REPLACED follows isTaxable. findItems reads both
        // back into the same fields.
        values.put("IS_WASTE", item.isRestocked() ? 1 : 0);
        values.put("WASTE_SHARE_PERCENTAGE", item.getWasteSharePercentage());
        values.put("DESCRIPTION", item.getDescription());
        if (item.getSalesArea() != null)
            values.put("FK_SLAR", item.getSalesArea().getId());
        values.put("IS_REPLACED", item.isTaxable() ? 1 : 0);

        if (item.getTrackingFactorCollection() != null)
            values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactorCollection().getId());
        // The price-based columns are nulled explicitly when unset, so an update clears earlier
        // values.
        if (item.getPriceBasedUnitRef() != null)
            values.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
        else
            values.putNull("PRICE_BASED_UNIT_REF");
        if (item.getPriceBasedFee() != null)
            values.put("PRICE_BASED_FEE", item.getPriceBasedFee());
        else
            values.putNull("PRICE_BASED_FEE");
        return values;
    }

    /**
     * Searches one loaded list by id; the first match wins and none gives null. Item ids are read
     * from the cursor's _id, so getId is set on every item in the list.
     */
    private DrataNoItem findParentItem(Long id, List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reads item rows for a condition. Each item is filled with its product unit, prices, policy,
     * type, sales area, permit item, return reason, invoice item summary, child items, replaced
     * items and tracking collection, each through its own helper query per row. advance is passed
     * to the product unit lookup. Parents are linked once all rows are read.
     */
    private List<DrataNoItem> findItems(String where, boolean advance) throws FinderException {
        List<DrataNoItem> items = new ArrayList<DrataNoItem>();
        Cursor c = null;
        try {
            c = database.query2("TBL_DM_RETURN_INVOICE_ITEM", InvoiceColumns.INVOICE_ITEM_COLUMNS,
                    where, null);
            while (c.moveToNext()) {
                ReturnInvoiceItemData item = new ReturnInvoiceItemData();
                item.setId(c.getLong(c.getColumnIndex("_id")));
                item.setProductUnit(productUnitDao.findNorriLia(c.getLong(c.getColumnIndex("FK_PRDT_MEUN")), advance));
                item.setQuantity(c.getDouble(c.getColumnIndex("QUANTITY")));
                item.setPriority(c.getInt(c.getColumnIndex("PRIORITY")));
                // The money columns are read as doubles and kept as text: PRICE 1200 becomes
                // "1200.0".
                item.setPrice(c.getDouble(c.getColumnIndex("PRICE")) + "");
                item.setFee(c.getDouble(c.getColumnIndex("FEE")) + "");
                item.setNetPrice(c.getDouble(c.getColumnIndex("NET_PRICE")) + "");
                item.setAdditionAmount(c.getDouble(c.getColumnIndex("ADDITION_AMOUNT")) + "");
                item.setReductionAmount(c.getDouble(c.getColumnIndex("REDUCTION_AMOUNT")) + "");
                int index = c.getColumnIndex("DESCRIPTION");
                if (!c.isNull(index)) {
                    item.setDescription(c.getString(index));
                }
                // Only a stub holding the parent id is created here. It carries no other data from
                // the parent row.
                index = c.getColumnIndex("FK_INVOICE_ITEM_PARENT");
                if (!c.isNull(index)) {
                    ReturnInvoiceItemData parentItem = new ReturnInvoiceItemData();
                    parentItem.setId(c.getLong(index));
                    item.setOriginal(parentItem);
                }


                index = c.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!c.isNull(index)) {
                    item.setFreeProductPolicy(policyDao.findById(c.getLong(index)));
                }

                index = c.getColumnIndex("FK_LKP_TYPE");
                if (!c.isNull(index)) {
                    NamedEntry type = this.salesDao.findNamedEntry(c.getLong(index));
                    item.setType(type);
                }

                index = c.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!c.isNull(index)) {
                    long rowId = c.getLong(index);
                    item.setFreeProductConditionRowId(rowId);
                }

                // The child items come from SalesDocumentDao by this item's id.
                item.setChildItems(this.replacedItemDao.findByParentId(item.getId()));

                index = c.getColumnIndex("FK_SLAR");
                if (!c.isNull(index)) {
                    item.setSalesArea(this.salesDao.findContactLinkById(c.getLong(index)));
                }


                // A non-null delivery here, or a unit a few steps further down, keeps a new item
                // from being dropped when it is saved as sent.
                index = c.getColumnIndex("FK_RETURN_PERMIT_ITEM");
                if (!c.isNull(index)) {
                    Long permitItemId = c.getLong(index);
                    item.setDelivery((ReturnItemData) permitDao.findItem(permitItemId, false));
                }

                // The return reason row is resolved through permitDao and set as the item's
                // discount.
                index = c.getColumnIndex("FK_RETURN_REASON");
                if (!c.isNull(index)) {
                    Long reasonId = c.getLong(index);
                    item.setDiscount(permitDao.findItemById(reasonId));
                }

                index = c.getColumnIndex("FK_INVOICE_ITEM");
                if (!c.isNull(index)) {
                    item.setUnit(itemDao.findSummary(c.getLong(index)));
                }
                item.setRestocked(c.getInt(c.getColumnIndex("IS_WASTE")) == 1);
                item.setWasteSharePercentage(c.getDouble(c.getColumnIndex("WASTE_SHARE_PERCENTAGE")));
                item.setTaxable(c.getInt(c.getColumnIndex("IS_REPLACED")) == 1);
                // The lots are the replaced-item rows tied to this item id.
                item.setLots(findReplacedItemsByItem(item.getId()));

                index = c.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!c.isNull(index)) {
                    long trackingCollectionId = c.getLong(index);
                    item.setTrackingFactorCollection(productUnitDao.findAttachmentById(trackingCollectionId));
                }

                if (!c.isNull(c.getColumnIndex("PRICE_BASED_UNIT_REF")))
                    item.setPriceBasedUnitRef(c.getLong(c.getColumnIndex("PRICE_BASED_UNIT_REF")));
                if (!c.isNull(c.getColumnIndex("PRICE_BASED_FEE")))
                    item.setPriceBasedFee(c.getDouble(c.getColumnIndex("PRICE_BASED_FEE")));
                items.add(item);
            }
            linkParentItems(items);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
        return items;
    }

    /**
     * Turns buildReportQuery rows into Visit objects, storing the item data in Visit's own fields.
     * customerId holds the item id, routeId the invoice id, and store the customer. payment holds
     * the product unit; note and comment hold the quantity and net price as text. delivery holds
     * the free product policy, status the item type, updateTime the condition row id, and
     * signature the tracking collection. orderNumber is always 6.
     */
    private List<Visit> readReportItems(Cursor cursor) throws FinderException {
        List<Visit> reportItems = new ArrayList<Visit>();
        while (cursor.moveToNext()) {
            Visit reportItem = new Visit();
            reportItem.setOrderNumber(6);

            reportItem.setCustomerId(cursor.getLong(cursor.getColumnIndex("_id")));
            reportItem.setRouteId(cursor.getLong(cursor.getColumnIndex("PARENT_ID")));
            reportItem.setStore(customerDao.fetchCustomerById(cursor.getLong(cursor.getColumnIndex("ITEM_CUSTOMER_ID")), false));

            reportItem.setPayment(productUnitDao.findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), true));
            // Both amounts are text forms of doubles: a quantity of 3 gives "3.0".
            reportItem.setNote("" + cursor.getDouble(cursor.getColumnIndex("ITEM_QUANTITY_SUM")));
            reportItem.setComment("" + cursor.getDouble(cursor.getColumnIndex("ITEM_NET_PRICE_SUM")));

            int index = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
            if (!cursor.isNull(index)) {
                reportItem.setDelivery(policyDao.findById(cursor.getLong(index)));
            }

            index = cursor.getColumnIndex("FK_LKP_TYPE");
            if (!cursor.isNull(index)) {
                NamedEntry type = this.salesDao.findNamedEntry(cursor.getLong(index));
                reportItem.setStatus(type);
            }

            index = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
            if (!cursor.isNull(index)) {
                long rowId = cursor.getLong(index);
                reportItem.setUpdateTime(rowId);
            }

            index = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
            if (!cursor.isNull(index)) {
                long trackingCollectionId = cursor.getLong(index);
                reportItem.setSignature(productUnitDao.findAttachmentById(trackingCollectionId));
            }

            reportItems.add(reportItem);
        }
        return reportItems;
    }

    /**
     * Builds full ReturnInvoiceData objects from a header cursor. A given documentType becomes the
     * status instead of looking up FK_LKP_STATUS. A given sales office is used instead of looking
     * up FK_USRSLOF_REGISTRANT. tiac controls loading the tour activity and extractItems loads the
     * items. Every row also loads its attachments and payments, so each invoice costs several
     * extra queries.
     */
    private List<SalesDocument> readInvoices(Cursor c, boolean extractItems, NamedEntry documentType, UserLocationPeriod currentUserSalesOffice, boolean tiac) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                ReturnInvoiceData invoice = new ReturnInvoiceData();
                invoice.setGuid(c.getString(c.getColumnIndex("GUID")));
                int index = c.getColumnIndex("SRV_PK");
                if (!c.isNull(index)) {
                    invoice.setSrvPk(c.getLong(index));
                }
                invoice.setId(c.getLong(c.getColumnIndex("_id")));
                invoice.setCalculated(c.getInt(c.getColumnIndex("IS_CALCULATED")) == 1);

                Long customerId = c.getLong(c.getColumnIndex("FK_CSMR"));
                invoice.setCustomer(customerDao.fetchCustomerById(customerId, false));

                index = c.getColumnIndex("FK_ADRS");
                if (!c.isNull(index)) {
                    Long addressId = c.getLong(index);
                    invoice.setAddress(customerDao.findHeaderById(addressId));
                }

                index = c.getColumnIndex("FK_RETURN_PERMIT");
                if (!c.isNull(index)) {
                    Long headerId = c.getLong(index);
                    // The permit header is loaded with both flags false, and it is what
                    // updatePermitStatus later writes to.
                    invoice.setHeader((PelriVoData) permitDao.findById(headerId, false, false));
                }
                if (currentUserSalesOffice != null)
                    invoice.setUserSalesOffice(currentUserSalesOffice);
                else {
                    Long registrantId = c.getLong(c.getColumnIndex("FK_USRSLOF_REGISTRANT"));
                    invoice.setUserSalesOffice(userDao.findHeaderById(registrantId));
                }

                if (documentType != null) {
                    invoice.setStatus(documentType);
                } else {
                    Long statusId = c.getLong(c.getColumnIndex("FK_LKP_STATUS"));
                    invoice.setStatus(this.salesDao.findNamedEntry(statusId));
                }
                if (tiac) {
                    // FK_TIAC is checked for null before reading, so an invoice without a tour
                    // activity leaves it unset.
                    Long tiacId = c.isNull(c.getColumnIndex("FK_TIAC")) ? null : c.getLong(c.getColumnIndex("FK_TIAC"));
                    if (tiacId != null) {
                        invoice.setTourActivity(replacedItemDao.findLineItem(tiacId));
                    }
                }
                index = c.getColumnIndex("FK_SLAR");
                if (c.isNull(index))
                    invoice.setSalesArea(null);
                else
                    invoice.setSalesArea(this.salesDao.findContactLinkById(c.getLong(index)));
                index = c.getColumnIndex("NUMBER");
                if (c.isNull(index)) invoice.setNumber(null);
                else invoice.setNumber(c.getString(index));
                index = c.getColumnIndex("REGISTER_DATE");
                if (c.isNull(index)) invoice.setRegisterDate(null);
                else invoice.setRegisterDate(new Date(c.getLong(index)));
                // CREATE_DATE, CHANGE_DATE and OPERATION_DATE are stored as epoch milliseconds and
                // wrapped in Date.
                long dateTime = c.getLong(c.getColumnIndex("CREATE_DATE"));
                invoice.setCreateDate(new Date(dateTime));
                dateTime = c.getLong(c.getColumnIndex("CHANGE_DATE"));
                invoice.setChangeDate(new Date(dateTime));
                dateTime = c.getLong(c.getColumnIndex("OPERATION_DATE"));
                invoice.setOperationDate(new Date(dateTime));
                invoice.setPrinted(c.getInt(c.getColumnIndex("IS_PRINTED")) == 1);
                invoice.setShared(c.getInt(c.getColumnIndex("IS_SHARED")) == 1);
                invoice.setPrice(c.getDouble(c.getColumnIndex("PRICE")) + "");
                invoice.setNetPrice(c.getDouble(c.getColumnIndex("NET_PRICE")) + "");
                invoice.setAdditionAmount(c.getDouble(c.getColumnIndex("ADDITION_AMOUNT")) + "");
                invoice.setReductionAmount(c.getDouble(c.getColumnIndex("REDUCTION_AMOUNT")) + "");

                if (!c.isNull(c.getColumnIndex("DESCRIPTION")))
                    invoice.setDescription(c.getString(c.getColumnIndex("DESCRIPTION")));

                if (!c.isNull(c.getColumnIndex("SALES_EMPLOYEE_NAME")))
                    invoice.setRemark(c.getString(c.getColumnIndex("SALES_EMPLOYEE_NAME")));

                // The attachments are the tracking rows that SalesDocumentDao keeps under the
                // invoice id.
                invoice.setAttachments(findTrackingFactors(invoice.getId()));


                Long currencyId = c.getLong(c.getColumnIndex("FK_CRNCY"));
                invoice.setCurrency(this.salesDao.findCurrencyById(currencyId));


                // A location lookup that fails with FinderException leaves the location null
                // instead of failing the whole read.
                Long locationId = c.getLong(c.getColumnIndex("FK_LOCATION"));
                try {
                    invoice.setLocation(locationDao.find(locationId));
                } catch (FinderException e) {
                    invoice.setLocation(null);
                }

                Long salesTypeId = c.getLong(c.getColumnIndex("FK_SLTP"));
                invoice.setSalesType(this.salesDao.findSalesAreaById(salesTypeId));


                Long payerTypeId = c.getLong(c.getColumnIndex("FK_LKP_PAYER_TYPE"));
                invoice.setPayer(this.salesDao.findNamedEntry(payerTypeId));

                index = c.getColumnIndex("FK_SRV_ERR");
                if (!c.isNull(index)) {
                    Long errorId = c.getLong(index);
                    invoice.setServiceError(this.salesDao.findServerErrorById(errorId));
                }

                index = c.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!c.isNull(index)) {
                    Long accountId = c.getLong(index);
                    invoice.setAccount(customerDao.findRecordById(accountId));
                }

                index = c.getColumnIndex("SELLER_EMPLOYEE_SRV_PK");
                if (!c.isNull(index)) {
                    Long srvPk = c.getLong(index);
                    UserData user = new UserData();
                    user.setSrvPk(srvPk);
                    invoice.setUser(user);
                }

                index = c.getColumnIndex("FK_PLANT");
                if (!c.isNull(index))
                    invoice.setPayment(plantDao.findDocument(c.getLong(index)));
                index = c.getColumnIndex("FK_STORE");
                if (!c.isNull(index))
                    invoice.setShipment(storeDao.findItemById(c.getLong(index)));
                // With extractItems, the item count is first set to the number of loaded items. A
                // non-null ITEMS_COUNT column read just after replaces it.
                if (extractItems) {
                    List<DrataNoItem> items = findItems(invoice.getId(), extractItems);
                    invoice.setDrataNoItems(items);
                    invoice.setItemsCount((long) items.size());
                }

                int itemsCountIndex = c.getColumnIndex("ITEMS_COUNT");
                int itemsQuantityIndex = c.getColumnIndex("ITEMS_QUANTITY");
                if (!c.isNull(itemsCountIndex))
                    invoice.setItemsCount(c.getLong(itemsCountIndex));
                if (!c.isNull(itemsQuantityIndex))
                    invoice.setItemsQuantity(c.getDouble(itemsQuantityIndex));
                // The weight and volume columns exist only in some queries. A missing column gives
                // index -1, and the value stays null.
                int itemsWeightIndex = c.getColumnIndex("ITEMS_WEIGHT");
                int itemsVolumeIndex = c.getColumnIndex("ITEMS_VOLUME");
                invoice.setItemWeight(itemsWeightIndex == -1 || c.isNull(itemsWeightIndex) ? null : c.getDouble(itemsWeightIndex));
                invoice.setItemVolume(itemsVolumeIndex == -1 || c.isNull(itemsVolumeIndex) ? null : c.getDouble(itemsVolumeIndex));


                // The payments are the replaced-item rows bound directly to the invoice.
                // updateInvoice and insertInvoice store them back the same way.
                invoice.setPayments(findReplacedItemsByInvoice(invoice.getId()));

                index = c.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!c.isNull(index)) {
                    Long stateId = c.getLong(index);
                    invoice.setMobileDataState(this.salesDao.findNamedEntry(stateId));

                }
                index = c.getColumnIndex("FK_MAIN_BROKER");
                if (!c.isNull(index)) {
                    Long mainBrokerId = c.getLong(index);
                    invoice.setBroker(brokerDao.findById(mainBrokerId));

                }


                invoices.add(invoice);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        }
        return invoices;
    }

    /**
     * A lighter reader for findByPeriod and findByDateRange. It sets identity, customer, permit
     * header, status, number, dates, flags, price, net price, remark, currency, server error,
     * seller and the aggregate columns. It loads no address, location, items, attachments or
     * payments. It reads ITEMS_WEIGHT and ITEMS_VOLUME without a -1 check, and both of those
     * queries select them.
     */
    private List<SalesDocument> readInvoicesSimple(Cursor c) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        while (c.moveToNext()) {
            ReturnInvoiceData invoice = new ReturnInvoiceData();
            invoice.setGuid(c.getString(c.getColumnIndex("GUID")));
            int index = c.getColumnIndex("SRV_PK");
            if (!c.isNull(index)) {
                invoice.setSrvPk(c.getLong(index));
            }
            invoice.setId(c.getLong(c.getColumnIndex("_id")));
            Long customerId = c.getLong(c.getColumnIndex("FK_CSMR"));
            invoice.setCustomer(customerDao.fetchCustomerById(customerId, false));

            index = c.getColumnIndex("FK_RETURN_PERMIT");
            if (!c.isNull(index)) {
                Long headerId = c.getLong(index);
                invoice.setHeader((PelriVoData) permitDao.findById(headerId, false, false));
            }
            Long statusId = c.getLong(c.getColumnIndex("FK_LKP_STATUS"));
            invoice.setStatus(this.salesDao.findNamedEntry(statusId));

            index = c.getColumnIndex("NUMBER");
            if (c.isNull(index)) invoice.setNumber(null);
            else invoice.setNumber(c.getString(index));
            index = c.getColumnIndex("REGISTER_DATE");
            if (c.isNull(index)) invoice.setRegisterDate(null);
            else invoice.setRegisterDate(new Date(c.getLong(index)));
            long dateTime = c.getLong(c.getColumnIndex("CREATE_DATE"));
            invoice.setCreateDate(new Date(dateTime));
            dateTime = c.getLong(c.getColumnIndex("CHANGE_DATE"));
            invoice.setChangeDate(new Date(dateTime));
            dateTime = c.getLong(c.getColumnIndex("OPERATION_DATE"));
            invoice.setOperationDate(new Date(dateTime));
            invoice.setPrinted(c.getInt(c.getColumnIndex("IS_PRINTED")) == 1);
            invoice.setShared(c.getInt(c.getColumnIndex("IS_SHARED")) == 1);
            invoice.setPrice(c.getDouble(c.getColumnIndex("PRICE")) + "");
            invoice.setNetPrice(c.getDouble(c.getColumnIndex("NET_PRICE")) + "");
            if (!c.isNull(c.getColumnIndex("SALES_EMPLOYEE_NAME")))
                invoice.setRemark(c.getString(c.getColumnIndex("SALES_EMPLOYEE_NAME")));
            Long currencyId = c.getLong(c.getColumnIndex("FK_CRNCY"));
            invoice.setCurrency(this.salesDao.findCurrencyById(currencyId));
            index = c.getColumnIndex("FK_SRV_ERR");
            if (!c.isNull(index)) {
                Long errorId = c.getLong(index);
                invoice.setServiceError(this.salesDao.findServerErrorById(errorId));
            }
            index = c.getColumnIndex("SELLER_EMPLOYEE_SRV_PK");
            if (!c.isNull(index)) {
                Long srvPk = c.getLong(index);
                UserData user = new UserData();
                user.setSrvPk(srvPk);
                invoice.setUser(user);
            }
            int itemsCountIndex = c.getColumnIndex("ITEMS_COUNT");
            int itemsQuantityIndex = c.getColumnIndex("ITEMS_QUANTITY");
            if (!c.isNull(itemsCountIndex))
                invoice.setItemsCount(c.getLong(itemsCountIndex));
            if (!c.isNull(itemsQuantityIndex))
                invoice.setItemsQuantity(c.getDouble(itemsQuantityIndex));
            int itemsWeightIndex = c.getColumnIndex("ITEMS_WEIGHT");
            int itemsVolumeIndex = c.getColumnIndex("ITEMS_VOLUME");
            invoice.setItemWeight(c.isNull(itemsWeightIndex) ? null : c.getDouble(itemsWeightIndex));
            invoice.setItemVolume(c.isNull(itemsVolumeIndex) ? null : c.getDouble(itemsVolumeIndex));
            invoices.add(invoice);
        }
        return invoices;
    }

    /**
     * Inserts the invoice's location and returns the new id, or null when there is no location. A
     * failure becomes CreateException carrying the invoice.
     */
    private Long saveLocation(ReturnInvoiceData invoice) throws CreateException {
        Long locationId = null;
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();
            try {
                locationId = this.locationDao.create(location);
            } catch (CreateException e) {
                throw new CreateException(e, "\u0645\u06a9\u0627\u0646 \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc", invoice);
            }
        }
        return locationId;
    }

    /**
     * Keeps replaced-item rows for one owner in line with the list. The owner is the invoice when
     * invoiceId is set, and it wins if both ids are set; otherwise it is the item. Items with an
     * id are updated, stored rows not among them are deleted, and items without an id are
     * inserted. Example: stored rows 21 and 22 with a list of row 21 plus one new item delete 22,
     * update 21 and insert one.
     */
    private void saveReplacedItems(Long invoiceId, Long itemId, List<ReturnInvoiceReplacedItemData> items) throws CreateException {
        List<Long> updatedItems = new ArrayList<>();
        List<ReturnInvoiceReplacedItemData> toUpdate = new ArrayList<>();
        List<ReturnInvoiceReplacedItemData> newItems = new ArrayList<ReturnInvoiceReplacedItemData>();
        if (items != null) {
            for (ReturnInvoiceReplacedItemData item : items) {
                if (item.getId() != null) {
                    updatedItems.add(item.getId());
                    toUpdate.add(item);
                } else {
                    newItems.add(item);
                }
            }
        }
        try {
            if (updatedItems.isEmpty()) {
                if (invoiceId != null)
                    deleteReplacedByInvoice(invoiceId);
                else if (itemId != null)
                    deleteReplacedByItem(itemId);
            } else {
                if (invoiceId != null)
                    deleteReplacedItemsExcept(updatedItems, invoiceId);
                else if (itemId != null)
                    deleteReplacedItemsByItem(updatedItems, itemId);
                // updateReplacedItem writes both owner columns from the arguments, so the owner
                // passed as null is cleared on the row.
                for (ReturnInvoiceReplacedItemData item : toUpdate) {
                    updateReplacedItem(item, invoiceId, itemId);
                }
            }
            if (!newItems.isEmpty()) {
                for (ReturnInvoiceReplacedItemData item : newItems) {
                    if (invoiceId != null) {
                        insertReplacedItemWithDate(item, invoiceId);
                    } else if (itemId != null) {
                        insertReplacedItem(item, itemId);
                    }
                }
            }
        } catch (RemoveException e) {
            throw new CreateException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", null);
        } catch (UpdateException e) {
            throw new CreateException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", null);
        }
    }

    @Override
    public boolean isLocked(Long id) throws FinderException {
        return this.replacedItemDao.isShared(id);
    }

    @Override
    public void updateReference(String guid, String newDocumentType, String oldDocumentType) throws UpdateException {
        try {
            replacedItemDao.updateDocTypeByGuid(guid, newDocumentType, oldDocumentType);
            SalesDocument invoice = findByGuid(guid, false, false);
            updatePermitStatus(invoice, false);
        } catch (FinderException e) {
            throw new UpdateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"GUID"}, new Object[]{guid});
        }
    }

    @Override
    public void updateDocument(SalesDocument document) throws UpdateException {
        updateInvoice(document, false);
    }

    /**
     * Wraps one item in a list for insertReplacedItems. saveReplacedItems uses it for new replaced
     * items that belong to an item.
     */
    public void insertReplacedItem(ReturnInvoiceReplacedItemData item, Long itemId) throws CreateException {
        List<ReturnInvoiceReplacedItemData> items = new ArrayList<ReturnInvoiceReplacedItemData>();
        items.add(item);
        insertReplacedItems(items, itemId);
    }

    @Override
    public List<SalesDocument> findByCustomer(Long id) throws FinderException {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String where = "FK_USRSLOF_REGISTRANT = " + currentUserSalesOffice.getId()
                + " AND FK_CSMR = " + id;
        try {
            return findInvoices(where);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR"},
                    new Object[]{currentUserSalesOffice.getId(), id});
        }
    }

    /**
     * Inserts each replaced item under an invoice item. The stored FK_PRDT_MEUN is looked up from
     * the product's server key and the measurement's secondary id, not copied from the unit's id,
     * so the unit must carry both. Each row is inserted on its own and its new id written back. A
     * failure stops the loop with earlier rows already stored.
     */
    public void insertReplacedItems(List<ReturnInvoiceReplacedItemData> items, Long itemId) throws CreateException {
        for (ReturnInvoiceReplacedItemData item : items) {
            ContentValues values = new ContentValues();
            try {
                values.put("FK_PRDT_MEUN", productUnitDao.findPriceByTypeAndProduct(item
                        .getProductUnit().getProduct().getSrvPk(), item.getProductUnit().getMeasurement().getSecondaryId()).getId());
            } catch (FinderException e) {
                throw new CreateException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", item);
            }
            values.put("QUANTITY", item.getQuantity());
            values.put("FEE", item.getFee());
            values.put("FK_RETURN_INVOICE_ITEM", itemId);
            if (item.getTrackingFactor() != null) {
                values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor()
                        .getId());
            }
            try {
                item.setId(database.insertRow("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", null, values));
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", null);
            }
        }
    }

    @Override
    public List<SalesDocument> findByAssignment(Long tourId, boolean advance) {
        throw new UnsupportedOperationException();
    }

    /**
     * Wraps one item in a list for insertReplacedItemsWithDate. saveReplacedItems uses it for new
     * replaced items that belong to the invoice.
     */
    public void insertReplacedItemWithDate(ReturnInvoiceReplacedItemData item, Long invoiceId) throws CreateException {
        List<ReturnInvoiceReplacedItemData> items = new ArrayList<ReturnInvoiceReplacedItemData>();
        items.add(item);
        insertReplacedItemsWithDate(items, invoiceId);
    }

    /**
     * Works like insertReplacedItems but binds each row to the invoice through FK_RETURN_INVOICE
     * and stamps CREATE_DATE. It is used for the document's payments.
     */
    public void insertReplacedItemsWithDate(List<ReturnInvoiceReplacedItemData> items, Long invoiceId) throws CreateException {
        for (ReturnInvoiceReplacedItemData item : items) {
            ContentValues values = new ContentValues();
            try {
                values.put("FK_PRDT_MEUN", productUnitDao.findPriceByTypeAndProduct(item
                        .getProductUnit().getProduct().getSrvPk(), item.getProductUnit().getMeasurement().getSecondaryId()).getId());
            } catch (FinderException e) {
                throw new CreateException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", item);
            }
            values.put("QUANTITY", item.getQuantity());
            values.put("FEE", item.getFee());
            values.put("FK_RETURN_INVOICE", invoiceId);
            if (item.getTrackingFactor() != null) {
                values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor()
                        .getId());
            }
            values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            try {
                item.setId(database.insertRow("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", null, values));
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", null);
            }
        }
    }

    @Override
    public boolean hasItems(Long customerId) throws FinderException {
        return this.replacedItemDao.isPrinted(customerId);
    }

    @Override
    public void markPrinted(Long invoiceId) throws UpdateException {
        this.replacedItemDao.resetById(invoiceId);
    }

    /**
     * updateInvoice calls this for an item's attachments with the item id. The rows go through
     * insertFilteredAllotments.
     */
    public void saveTrackingFactors(List<AbstractDocument> items, Long invoiceId) throws CreateException {
        this.replacedItemDao.insertFilteredAllotments(items, invoiceId);
    }

    /**
     * updateInvoice calls this for the invoice's own attachments with the invoice id. The rows go
     * through insertAllotments.
     */
    public void saveReplacedTrackingFactors(List<AbstractDocument> items, Long itemId) throws CreateException {
        this.replacedItemDao.insertAllotments(items, itemId);
    }

    @Override
    public List<SalesDocument> findByPeriod(boolean advance, Long tourId, Date start, Date end) throws FinderException {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();

        // COUNT of a column skips nulls, so the weight total is null if any item's unit lacks a
        // weight. Example: three items with one missing weight give COUNT(ri._id) 3 and
        // COUNT(prdUnit.WEIGHT) 2, hence null. Volume follows the same rule.
        String sqlCommand = String.format(
                "SELECT ri.*, COUNT(i._id) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, "
                        + "CASE WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * "
                        + "i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME) THEN "
                        + "NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME "
                        + " FROM TBL_DM_RETURN_INVOICE ri "
                        + "join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN)"
                        + " join TBL_DM_RETURN_INVOICE_ITEM i on (ri._id = i.FK_RETURN_INVOICE) "
                        + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (ri.FK_TIAC = tiac._id) "
                        + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) "
                        + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) "
                        + " where (tour._id = %s) "
                        + " and ri.REGISTER_DATE > %s and ri.REGISTER_DATE < %s "
                        + " and ri.FK_USRSLOF_REGISTRANT = %s and ri.REGISTER_DATE is not null"
                        + " GROUP BY ri._id"
                        + " union all"
                        + " SELECT ri.*,COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY) TOTAL_ITEM_COUNT, "
                        + "CASE WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * "
                        + "i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME) THEN "
                        + "NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME "
                        + " FROM TBL_DM_RETURN_INVOICE ri "
                        + "join  TBL_DM_RETURN_INVOICE_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) "
                        + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (ri.FK_TIAC = tiac._id) "
                        + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) "
                        + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) "
                        + " where (tour._id = %s) "
                        + " and ri._id = i.FK_RETURN_INVOICE"
                        + " and ri.CREATE_DATE > %s and ri.CREATE_DATE < %s"
                        + " and ri.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null"
                        + " GROUP BY ri._id",
                tourId, start.getTime(), end.getTime(), currentUserSalesOffice.getId(),
                tourId, start.getTime(), end.getTime(), currentUserSalesOffice.getId());
        Cursor c = null;
        try {
            c = database.rawQuery2(sqlCommand, null);
            return readInvoicesSimple(c);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public List<SalesDocument> findByOwner(Long customerId, boolean advance) {
        throw new UnsupportedOperationException();
    }

    /**
     * Rewrites one replaced-item row by id. The unit id is copied as is, both owner columns come
     * from the arguments, and the tracking collection is nulled when absent.
     */
    public void updateReplacedItem(ReturnInvoiceReplacedItemData item, Long invoiceId, Long itemId) throws UpdateException {
        String clause = "_id = " + item.getId();
        ContentValues values = new ContentValues();
        values.put("FK_PRDT_MEUN", item.getProductUnit().getId());
        values.put("QUANTITY", item.getQuantity());
        values.put("FEE", item.getFee());
        values.put("FK_RETURN_INVOICE", invoiceId);
        values.put("FK_RETURN_INVOICE_ITEM", itemId);
        if (item.getTrackingFactor() != null) {
            values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingFactor()
                    .getId());
        } else {
            values.putNull("FK_TRACKING_FACTOR_COLLECTION");
        }
        try {
            database.updateRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", values, clause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", item);
        }
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long tourId, Long customerId) throws FinderException {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String where = "FK_USRSLOF_REGISTRANT = " + currentUserSalesOffice.getId()
                + " AND FK_CSMR = " + tourId + " AND "
                + "FK_TIAC = " + customerId;
        try {
            return findInvoices(where);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR", "FK_TIAC"},
                    new Object[]{currentUserSalesOffice.getId(), tourId, customerId});
        }
    }

    @Override
    public ReturnInvoiceReplacedItemData findInvoice(Long id) throws FinderException {
        String where = "_id = " + id;
        try {
            List<ReturnInvoiceReplacedItemData> items = findReplacedItems(where);
            return items.get(0);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    @SneakyThrows
    public List<ReturnInvoiceData> findItemsByInvoice(Long tiacId) {
        List<ReturnInvoiceData> items = new ArrayList<>();
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String where = "FK_USRSLOF_REGISTRANT = " + currentUserSalesOffice.getId()
                + " AND FK_TIAC = " + tiacId
                + " AND FK_RETURN_PERMIT is null ";
        List<SalesDocument> invoices = new ArrayList<>();
        try {
            invoices = findInvoices(where);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_USRSLOF_REGISTRANT", "FK_TIAC", "FK_RETURN_PERMIT"},
                    new Object[]{currentUserSalesOffice.getId(), tiacId, null});
        }
        for (SalesDocument invoice : invoices) {
            ReturnInvoiceData item = (ReturnInvoiceData) invoice;
            items.add(item);
        }
        return items;
    }

    @Override
    public void updateSignature(Long id, String signature, String typeCode) throws UpdateException {
        try {
            this.replacedItemDao.updateDocTypeById(id, signature, typeCode);
            SalesDocument invoice = findById(id, false, false);
            updatePermitStatus(invoice, false);
        } catch (DAOException e) {
            throw new UpdateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public SalesDocument findByGuid(String guid, boolean advance, boolean full) throws FinderException {
        String where = "GUID = '" + (guid == null ? null : guid.replace("'", "''")) + "'";
        try {
            return findFirst(where, advance, full);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"GUID"}, new Object[]{guid});
        }
    }

    @Override
    public List<SalesDocument> findByAddress(Long tiacId) throws FinderException {
        String where = "FK_TIAC = " + tiacId;
        Cursor c = null;
        List<SalesDocument> invoices = new ArrayList<>();
        try {
            String sql = String.format("SELECT * FROM (SELECT ri.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( "
                            + "i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_INVOICE ri join TBL_DM_RETURN_INVOICE_ITEM i "
                            + " on (ri._id = i.FK_RETURN_INVOICE )   GROUP BY  ri._id) WHERE  %s",
                    where);
            c = database.rawQuery2(sql, null);
            invoices = readInvoices(c, true, null, null, false);

        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_TIAC"}, new Object[]{tiacId});
        } finally {
            if (c != null) c.close();
        }
        return invoices;
    }

    @Override
    public List<SalesDocument> findUnsent(boolean full) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByContract(Long contractId, boolean advance) throws FinderException {
        NamedEntry cancelContractType = this.replacedItemDao.getOrderDocType();
        if (cancelContractType == null) {
            return new ArrayList<SalesDocument>();
        }
        String where = String.format("select ri.FK_CSMR, ri.FK_ADRS, ri.GUID, ri._id, ri.CREATE_DATE,"
                        + " ri.CHANGE_DATE, ri.OPERATION_DATE, ri.FK_TIAC, ri.FK_SLAR,"
                        + " ri.FK_USRSLOF_REGISTRANT, ri.PRICE, ri.NET_PRICE, ri.ADDITION_AMOUNT,"
                        + " ri.REDUCTION_AMOUNT, ri.DESCRIPTION, ri.IS_CALCULATED, ri.FK_CRNCY,"
                        + " ri.FK_LOCATION, ri.FK_SLTP, ri.FK_LKP_PAYER_TYPE, ri.FK_SRV_ERR,"
                        + " ri.IS_PRINTED, ri.IS_SHARED, ri.FK_LKP_DEVICE_MOBILE_DATA_STATE, ri.FK_MAIN_BROKER"
                        + " from TBL_DM_RETURN_INVOICE ri "
                        + " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity "
                        + " on tourItemActivity._id = ri.FK_TIAC"
                        + " join TBL_DM_TOUR_ITEM tourItem on tourItem._id = tourItemActivity.FK_TRTM"
                        + " where tourItem.FK_TOUR = %s and FK_LKP_STATUS = %s",
                contractId, cancelContractType.getId());
        Cursor c = null;
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        try {
            c = database.rawQuery2(where, null);
            invoices = readInvoices(c, advance, cancelContractType, null, true);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_TOUR", "FK_LKP_STATUS"},
                    new Object[]{contractId, cancelContractType.getId()});
        } finally {
            if (c != null) c.close();
        }
        return invoices;
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean advance, Date start, Date end) throws FinderException {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();

        String sqlCommand = String.format("SELECT ri.*, COUNT(i._id) ITEMS_COUNT, "
                        + "SUM(i.QUANTITY) ITEMS_QUANTITY, "
                        + "CASE WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, "
                        + "CASE WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME "
                        + " FROM TBL_DM_RETURN_INVOICE ri "
                        + "join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN)"
                        + " join TBL_DM_RETURN_INVOICE_ITEM i on (ri._id = i.FK_RETURN_INVOICE) "
                        + " where ri.REGISTER_DATE > %s and ri.REGISTER_DATE < %s "
                        + " and ri.FK_USRSLOF_REGISTRANT = %s and ri.REGISTER_DATE is not null"
                        + " GROUP BY ri._id"
                        + " union all SELECT ri.*, COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY) TOTAL_ITEM_COUNT, "
                        + "CASE WHEN COUNT(ri._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, "
                        + "CASE WHEN COUNT(ri._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME "
                        + " FROM TBL_DM_RETURN_INVOICE ri "
                        + "join TBL_DM_RETURN_INVOICE_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit "
                        + " on (prdUnit._id = i.FK_PRDT_MEUN)"
                        + " where ri._id = i.FK_RETURN_INVOICE"
                        + " and ri.CREATE_DATE > %s and ri.CREATE_DATE < %s"
                        + " and ri.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null"
                        + " GROUP BY ri._id",
                start.getTime(), end.getTime(), currentUserSalesOffice.getId(), start.getTime(), end.getTime(), currentUserSalesOffice.getId());
        Cursor c = null;
        try {
            c = database.rawQuery2(sqlCommand, null);
            return readInvoicesSimple(c);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public void resetPrices(Long customerId) throws UpdateException {
        // Delegates to SalesDocumentDao.clearFlagById with the given id.
        this.replacedItemDao.clearFlagById(customerId);
    }


    @Override
    public void updateStatusById(String id, Long customerId) throws UpdateException {
        this.replacedItemDao.updateServerPk(id, customerId);
    }

    @Override
    public SalesDocument findById(Long id, boolean extractItems, boolean loadTourActivity) throws FinderException {
        String where = "_id = " + id;
        try {
            return findFirst(where, extractItems, loadTourActivity);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"},
                    new Object[]{id});
        }
    }

    @Override
    public void updateAll(List<String> guids, String newDocumentType, String oldDocumentType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItem findItem(Long id, boolean advance) throws FinderException {
        String where = "_id = " + id;
        List<DrataNoItem> items = findItems(where, advance);
        if (items.isEmpty()) {
            throw new FinderException(null, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc", new String[]{"_id"},
                    new Object[]{id});
        } else {
            return items.get(0);
        }
    }

    @Override
    public void saveChanges(SalesDocument invoice) throws UpdateException {
        updateInvoice(invoice, true);
    }

    /**
     * Deletes every replaced-item row of one item. It is used when the item's list keeps no
     * existing row.
     */
    public void deleteReplacedByItem(Long itemId) throws RemoveException {
        String clause = "FK_RETURN_INVOICE_ITEM = " + itemId;
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", clause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE_ITEM"}, new Object[]{itemId});
        }
    }

    @Override
    @SneakyThrows
    public ReturnInvoiceData findInvoiceItem(Long permitId, boolean full, boolean advance) {
        String where = "FK_RETURN_PERMIT = " + permitId;
        try {
            return (ReturnInvoiceData) findFirst(where, full, advance);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_PERMIT"},
                    new Object[]{permitId});
        }
    }

    @Override
    public List<DrataNoItem> findItems(Long id, boolean advance) throws FinderException {
        String where = "FK_RETURN_INVOICE = " + id;
        try {
            return findItems(where, advance);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE"},
                    new Object[]{id});
        }
    }

    @Override
    public boolean removeByGuid(String guid) throws RemoveException {
        try {
            SalesDocument invoice = findByGuid(guid, false, false);
            boolean success = this.replacedItemDao.removeByGuid(guid);
            updatePermitStatus(invoice, true);
            return success;
        } catch (DAOException e) {
            throw new RemoveException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"GUID"},
                    new Object[]{guid});
        }
    }

    @Override
    public SalesDocument findLatest(Long customerId, boolean advance) {
        throw new UnsupportedOperationException();
    }

    /**
     * Deletes every replaced-item row bound directly to the invoice. It is used when the payments
     * list keeps no existing row.
     */
    public void deleteReplacedByInvoice(Long invoiceId) throws RemoveException {
        String clause = "FK_RETURN_INVOICE = " + invoiceId;
        try {
            database.deleteRows("TBL_DM_RETURN_INVOICE_REPLACED_ITEM", clause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE"}, new Object[]{invoiceId});
        }
    }

    @Override
    @SneakyThrows
    public void clearItems(Long invoiceId) {
        try {
            SalesDocument permit = findById(invoiceId, false, false);
            replacedItemDao.removeById(invoiceId);
            updatePermitStatus(permit, true);
        } catch (DAOException e) {
            throw new RemoveException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"_id"},
                    new Object[]{invoiceId});
        }
    }

    @Override
    public Date getCreateDate(Long customerId) throws FinderException {
        // Delegates to SalesDocumentDao.findStartDate with the given id.
        return this.replacedItemDao.findStartDate(customerId);
    }

    /**
     * Removes the tracking attachments stored under an item id, through removeByParentId.
     */
    public void deleteTrackingByItem(Long itemId) throws RemoveException {
        this.replacedItemDao.removeByParentId(itemId);
    }

    /**
     * Removes the tracking attachments stored under an invoice id, through removeByOwnerId.
     */
    public void deleteTrackingByInvoice(Long invoiceId) throws RemoveException {
        this.replacedItemDao.removeByOwnerId(invoiceId);
    }

    @Override
    public Long insert(SalesDocument invoice) throws CreateException {
        return insertInvoice(invoice, false);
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
    public List<Visit> findVisitsByDateRange(InvoiceFilter searchObject, Date fromDate, Date toDate)
            throws FinderException {
        String sqlCommand = buildReportQuery(searchObject, fromDate, toDate);
        Cursor c = null;
        try {
            c = database.rawQuery2(sqlCommand, null);
            return readReportItems(c);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public void applyItems(List<SalesResponse> items, NamedEntry entity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getSequence(Long invoiceId) {
        return this.replacedItemDao.findTiacId(invoiceId);
    }

    /** Removes the tour activity visit item with the given id. */
    @Override
    public void deleteById(Long id) {
        new TourActivityDao(database).deleteVisitItem(id);
    }

    /**
     * Maps a server key to the local _id of the return invoice that has that SRV_PK; null when no
     * row matches.
     */
    @Override
    public Long nextNumber(Long srvPk) {
        return findIdBySrvPk("TBL_DM_RETURN_INVOICE", srvPk);
    }

    /**
     * Loads the replaced items bound directly to the invoice. readInvoices stores them as the
     * invoice's payments.
     */
    public List<ReturnInvoiceReplacedItemData> findReplacedItemsByInvoice(Long invoiceId) throws FinderException {
        String where = "FK_RETURN_INVOICE = " + invoiceId;
        try {
            return findReplacedItems(where);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc",
                    new String[]{"FK_RETURN_INVOICE"},
                    new Object[]{invoiceId});
        }
    }

    /**
     * Loads the replaced items tied to one item, which findItems sets as its lots. Failures pass
     * through without a new message.
     */
    public List<ReturnInvoiceReplacedItemData> findReplacedItemsByItem(Long itemId) throws FinderException {
        String where = "FK_RETURN_INVOICE_ITEM = " + itemId;
        return findReplacedItems(where);
    }

    @Override
    public Customer3 findHeader(Long file) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean isOwnedBy(Long id, Long id2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Visit> findRouteVisitsByDateRange(InvoiceFilter searchObject, Date fromDate, Date toDate)
            throws FinderException {
        String sqlCommand = buildReportQuery(searchObject, fromDate, toDate);
        Cursor c = null;
        try {
            c = database.rawQuery2(sqlCommand, null);
            return readReportItems(c);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public void saveAll(List<SalesDocument> invoices) {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs the grouped invoice query with the given condition and returns its first invoice; no
     * match throws FinderException. No sales office is passed, so the registrant is looked up.
     * Invoices without item rows never match because of the inner join.
     */
    public SalesDocument findFirst(String where, boolean extractItems, boolean loadTourActivity) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = String.format("SELECT * FROM (SELECT ri.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( "
                            + "i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_INVOICE ri join TBL_DM_RETURN_INVOICE_ITEM i "
                            + " on (ri._id = i.FK_RETURN_INVOICE )   GROUP BY  ri._id) WHERE  %s",
                    where);
            c = database.rawQuery2(sql, null);
            invoices = readInvoices(c, extractItems, null, null, loadTourActivity);
        } catch (FinderException e) {
            throw new FinderException(null, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } finally {
            if (c != null) c.close();
        }
        if (invoices.isEmpty()) {
            throw new FinderException(null, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0628\u0631\u06af\u0634\u062a\u06cc");
        } else {
            return invoices.get(0);
        }
    }

    /**
     * The tracking attachments are those SalesDocumentDao keeps under the invoice id.
     */
    public List<AbstractDocument> findTrackingFactors(Long invoiceId) throws FinderException {
        return this.replacedItemDao.findByOwnerId(invoiceId);
    }

    @Override
    public SalesDocument findActive(Long file, boolean advance) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countItems(Long id, Long customerId) {
        UserLocationPeriod salesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String where = "FK_USRSLOF_REGISTRANT = " + salesOffice.getId() + " AND "
                + "FK_CSMR = " + id + " AND FK_TIAC = " + customerId;
        Cursor c = null;
        int count;
        try {
            String sql = String.format("SELECT * FROM (SELECT ri.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( "
                            + "i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_RETURN_INVOICE ri join TBL_DM_RETURN_INVOICE_ITEM i "
                            + " on (ri._id = i.FK_RETURN_INVOICE )   GROUP BY  ri._id) WHERE  %s",
                    where);
            c = database.rawQuery2(sql, null);
            count = c.getCount();
        } finally {
            if (c != null) c.close();
        }
        return count;
    }

    @Override
    public Long insertNew(SalesDocument document) throws CreateException {
        return insertInvoice(document, true);
    }
}
