/*
 * Stores and reads hot-sales invoices and their items in two SQLite tables,
 * TBL_DM_HOT_SALES_INVOICE for headers and TBL_DM_HOT_SALES_INVOICE_ITEM for lines, behind the
 * SalesRepository interface. Writes go through insertInvoice and updateInvoice, which build rows
 * with toInvoiceValues and toItemValues; a draft flag drops pricing columns and skips items marked
 * deleted. Reads build an SQL condition, run it, and map each cursor row through readInvoices (a
 * full document, with its items when active is true) or readInvoicesSimple (a list summary).
 * queryItems and linkParents rebuild item lists. Lookups, attachments and status changes go to
 * helper DAOs built over the same database, and several interface methods throw
 * UnsupportedOperationException.
 */
package app.invoice2;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import dao.broker.sql.MainBrokerSqlDao;
import app.data.contract.EnforcementDao;
import app.customer.CustomerDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.database.DocumentDao;
import app.invoice.filter.InvoiceFilter;
import app.location4.LocationDao;
import app.model2.AbstractDocument;
import app.model2.Attribute;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.ExpandableNode;
import app.model2.ListContainer;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.Offer;
import app.model2.Profile;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.Suggestion;
import app.model2.UserLocationPeriod;
import app.product.ProductDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import sales.SalesColumns;
import sales.SalesRepository;
import app.dratano.dao.SalesDocumentDao;
import app.dao.salespolicy.SalesPolicyDao;
import db.schema.MainBrokerDao;
import app.tour3.TourActivityDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import app.dao.receipt.InvoiceReportFinder;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;

import android.content.ContentValues;
import android.database.Cursor;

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

/**
 * Keeps no per-invoice state between calls: the only fields are helper DAOs created once in the
 * constructor. The one cache, the group map in queryItems, lives for a single call.
 */
public class HotSalesInvoiceDao extends DaoBase implements SalesRepository {

    private final LocationDao locationDao;
    /**
     * Resolves customers, headers for the address column and account records for FK_SLACC_ACCOUNT,
     * both on read and when toInvoiceValues resolves an account by its secondary key.
     */
    private final CustomerDao customerDao;
    /**
     * Declared as a DocumentDao but built as a CyvoTroDaoImpl; readInvoices uses it only to load
     * the registrant header when the caller passes no createdBy.
     */
    private final DocumentDao userDao;
    /**
     * Shared lookup source for named entries (status, types, payer type, mobile data state),
     * currencies, profiles, contact links, sales areas and server errors, on both read and write
     * paths.
     */
    private final SalesDatabaseDao lookupDao;
    /**
     * Receives every attachment, status, flag and reference operation that is not plain row
     * mapping. It is the only helper built with a second argument, a new HotSalesInvoiceSql.
     */
    private final SalesDocumentDao invoiceExtDao;
    private final ProductRepository productDao;
    private final EnforcementDao freePolicyDao;
    private final MainBrokerDao brokerDao;

    /**
     * Every helper is built over the same SqliteAccessor, so helper reads and writes touch the
     * same store as this class's own queries. Nothing else is set up, so the DAO is usable right
     * after construction.
     */
    public HotSalesInvoiceDao(SqliteAccessor database) {
        super(database);
        productDao = new ProductDao(database);
        freePolicyDao = new SalesPolicyDao(database);
        lookupDao = new SalesDatabaseDao(database);
        locationDao = new LocationDao(database);
        customerDao = new app.customer.CustomerDao(database);
        userDao = new CyvoTroDaoImpl(database);
        invoiceExtDao = new SalesDocumentDao(database, new HotSalesInvoiceSql());
        brokerDao = new MainBrokerSqlDao(database);
    }

    /**
     * The header row is inserted first because its generated id becomes FK_HSI_INVOICE on every
     * item row, and the items are inserted after it. A draft leaves out attachments, skips items
     * marked deleted and, through toInvoiceValues and toItemValues, leaves out pricing columns.
     * The cast means any SalesDocument that is not a ListContainer fails with ClassCastException
     * before anything is written. Returns the new header id and also stores it, and each item id,
     * on the objects passed in.
     */
    private Long insertInvoice(SalesDocument document, boolean draft) throws CreateException {
        ListContainer invoice = (ListContainer) document;
        try {
            ContentValues values = toInvoiceValues(invoice, draft);
            long now = DateTimeUtils.getCurrentTimeMillis();
            // CREATE_DATE is set only here for the header, because toInvoiceValues never sets it.
            // updateInvoice therefore never changes a header's creation time.
            values.put("CREATE_DATE", now);
            // A present location is always inserted as a new row through createLocation, even if
            // it already has an id. The FK_LOCATION written here replaces the one toInvoiceValues
            // may have taken from that existing id.
            if (invoice.getLocation() != null) {
                Long locationId = createLocation(invoice);
                values.put("FK_LOCATION", locationId);
            } else {
                values.put("FK_LOCATION", (Long) null);
            }

            // invoice and document are the same object seen through two types, so both setId calls
            // store the same generated id.
            Long invoiceId = database.insertRow("TBL_DM_HOT_SALES_INVOICE", null, values);
            invoice.setId(invoiceId);
            document.setId(invoiceId);

            // Header attachments are written only for non-draft inserts, and only when the list is
            // non-empty. A draft's attachments are not stored at insert time.
            if (!draft && invoice.getAttachments() != null && !invoice.getAttachments().isEmpty()) {
                invoiceExtDao.insertAllotments(invoice.getAttachments(), invoiceId);
            }

            List<ExpandableNode> items = invoice.getItemList();
            // Items are inserted in list order. A null item list throws NullPointerException here,
            // after the header row has been inserted.
            for (ExpandableNode item : items) {
                //If document is draft and item is deleted then ignore adding it to database
                if (draft && item.isDeleted()) {
                    continue;
                }

                // The draft flag is passed as newInsert, so a draft's items are stored without
                // FEE, PRICE, parent, free policy, type or condition columns.
                ContentValues itemValues = toItemValues(item, invoiceId, draft);
                long createDate = DateTimeUtils.getCurrentTimeMillis();
                // Replaces the CREATE_DATE that toItemValues already put, with a fresh reading of
                // the clock.
                itemValues.put("CREATE_DATE", createDate);

                Long id = database.insertRow("TBL_DM_HOT_SALES_INVOICE_ITEM", null, itemValues);
                // Storing the generated id on the item lets a later updateInvoice recognise it as
                // an existing row, update it and keep it out of deleteItemsExcept.
                item.setId(id);

                if (!draft && item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                    invoiceExtDao.insertFilteredAllotments(item.getAttachments(), id);
                }
            }
            return invoiceId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", invoice);
        }
    }

    @Override
    public void deleteById(Long id) {
        TourActivityDao dao = new TourActivityDao(database);
        dao.deleteVisitItem(id);
    }

    @Override
    public SalesDocument findById(Long orderId, boolean active, boolean header) throws FinderException {
        String where = "_id = " + orderId;
        SalesDocument document = null;
        try {
            document = findOneByWhere(where, active, header);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"_id"}, new Object[]{orderId});
        }
        return document;
    }

    @Override
    public SalesDocument findByGuid(String guid, boolean active, boolean header) throws FinderException {
        // quotes are doubled so the value stays inside the SQL literal
        String where = "GUID = '" + (guid != null ? guid.replace("'", "''") : null) + "'";
        SalesDocument document;
        try {
            document = findOneByWhere(where, active, header);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"GUID"}, new Object[]{guid});
        }
        return document;
    }

    @Override
    public SalesDocument findLatest(Long customerId, boolean active) {
        // Always throws for this invoice type. Callers working through SalesRepository must not
        // route this call to this class.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByOwner(Long ownerId, boolean includeUnsent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByAssignment(Long ownerId, boolean includeUnsent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findUnsent(boolean includeUnsent) {
        throw new UnsupportedOperationException();
    }


    @Override
    public List<SalesDocument> findItems(Long tourId, boolean activity, boolean tour) {
        try {
            // A null tourId throws NullPointerException here. The outer catch rethrows it
            // unchanged.
            String activityId = tourId.toString();

            String whereClause0 = "FK_TIAC = ?";
            String[] whereArgs0 = new String[]{activityId};

            List<SalesDocument> documents = new ArrayList<SalesDocument>();
            Cursor cursor = null;
            try {
                cursor = database.query2("TBL_DM_HOT_SALES_INVOICE", SalesColumns.SALES_COLUMNS, whereClause0,
                        whereArgs0);
                documents = readInvoices(cursor, activity, null, null, tour);
            } catch (FinderException e) {
                throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"FK_TIAC"}, new Object[]{tourId});
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return documents;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void saveAll(List<SalesDocument> orders) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findActive(Long customerId, boolean tour) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByAddress(Long customerId) throws FinderException {
        String where = "FK_TIAC = " + customerId;

        List<SalesDocument> salesDocuments;
        Cursor cursor = null;
        try {
            // The inner select joins each header to its item rows and groups by header id, giving
            // one row per invoice. ITEMS_COUNT is its number of items and ITEMS_QUANTITY their
            // summed QUANTITY. For example, items with quantities 2 and 3.5 give ITEMS_COUNT 2 and
            // ITEMS_QUANTITY 5.5. The outer WHERE runs after grouping, so the condition can name
            // any header column or these two aggregates.
            String query = String
                    .format("SELECT * FROM (SELECT h.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i  "
                            + "on (h._id = i.FK_HSI_INVOICE )   GROUP BY  h._id) WHERE  %s", where);
            cursor = database.rawQuery2(query, null);
            salesDocuments = readInvoices(cursor, false, null, null, false);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0639\u0627\u0644\u06cc\u062a \u0642\u0644\u0645 \u062a\u0648\u0631", new String[]{"FK_TIAC"}, new Object[]{customerId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return salesDocuments;
    }

    @Override
    public void updateReference(String oldGuid, String newGuid, String type) throws UpdateException {
        // Both reference updates pass their arguments through unchanged. Which rows and columns
        // change is decided by invoiceExtDao.
        invoiceExtDao.updateDocTypeByGuid(oldGuid, newGuid, type);
    }

    @Override
    public void updateSignature(Long id, String oldGuid, String newGuid) throws UpdateException {
        invoiceExtDao.updateDocTypeById(id, oldGuid, newGuid);
    }

    @Override
    public void updateAll(List<String> guids, String sourceType, String targetType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getCreateDate(Long tourId) throws FinderException {
        // This and the next two methods forward to invoiceExtDao methods with different names. The
        // result is whatever that helper returns for the id.
        return invoiceExtDao.findStartDate(tourId);
    }

    @Override
    public boolean isLocked(Long id) throws FinderException {
        return invoiceExtDao.isShared(id);
    }

    @Override
    public void updateStatusById(String serverPk, Long id) throws UpdateException {
        // Argument order is kept as received: serverPk first, then the local id.
        invoiceExtDao.updateServerPk(serverPk, id);
    }

    /**
     * Shared by findByCustomer and findByTourAndCustomer. It passes the session's sales office as
     * createdBy, so each document gets that registrant without a per-row lookup. This matches the
     * rows because both callers filter on FK_USRSLOF_REGISTRANT equal to that same office id.
     * Items are not loaded; tour activity is.
     */
    private List<SalesDocument> findByWhere(String where) throws FinderException {
        Cursor cursor = null;
        try {
            String query = String
                    .format("SELECT * FROM (SELECT h.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i  "
                            + "on (h._id = i.FK_HSI_INVOICE )   GROUP BY  h._id) WHERE  %s", where);
            cursor = database.rawQuery2(query, null);
            return readInvoices(cursor, false, null, SessionManager.getInstance().getCurrentUserSalesOffice(), true);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The condition is raw SQL applied to the grouped subquery, so it can use header columns and
     * ITEMS_COUNT or ITEMS_QUANTITY. With several matches only the first row is returned, and the
     * query has no ORDER BY to fix which one that is.
     */
    public SalesDocument findOneByWhere(String where, boolean active, boolean header) throws FinderException {
        String query = String
                .format("SELECT * FROM (SELECT h.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i  "
                        + "on (h._id = i.FK_HSI_INVOICE )   GROUP BY  h._id) WHERE  %s", where);
        List<SalesDocument> documents = new ArrayList<SalesDocument>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(query, null);
            documents = readInvoices(cursor, active, null, null, header);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty result becomes a FinderException with no cause. findById and findByGuid catch
        // it and add the column and value that were searched.
        if (documents.isEmpty()) {
            throw new FinderException(null, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        }
        return documents.get(0);
    }

    @Override
    public List<SalesDocument> findByCustomer(Long customerId) throws FinderException {

        // A session with no current sales office fails with NullPointerException at usls.getId(),
        // before any query runs.
        UserLocationPeriod usls = SessionManager.getInstance().getCurrentUserSalesOffice();
        // For office 7 and customer 42 this builds "FK_USRSLOF_REGISTRANT = 7 AND FK_CSMR = 42",
        // applied after grouping, so invoices without items are excluded.
        String where = "FK_USRSLOF_REGISTRANT = " + usls.getId() + " AND "
                + "FK_CSMR = " + customerId;

        List<SalesDocument> salesDocuments;
        try {
            salesDocuments = findByWhere(where);

        } catch (FinderException e) {
            // Column names and values are listed in matching order, so the exception pairs each
            // column with the value searched.
            String[] columnNames = new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR"};
            Object[] objs = new Object[]{usls.getId(), customerId};

            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", columnNames, objs);
        }

        return salesDocuments;
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long customerId, Long tourId) throws FinderException {


        UserLocationPeriod usls = SessionManager.getInstance().getCurrentUserSalesOffice();
        // Adds FK_TIAC to the customer and office conditions of findByCustomer. For office 7,
        // customer 42 and activity 9, only invoices registered by office 7 for customer 42 under
        // activity 9 that have at least one item are returned.
        String where = "FK_USRSLOF_REGISTRANT = " + usls.getId() + " AND "
                + "FK_CSMR = " + customerId + " AND "
                + "FK_TIAC = " + tourId;

        List<SalesDocument> salesDocuments;
        try {
            salesDocuments = findByWhere(where);

        } catch (FinderException e) {
            String[] columnNames = new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR", "FK_TIAC"};
            Object[] objs = new Object[]{usls.getId(), customerId, tourId};

            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", columnNames, objs);
        }

        return salesDocuments;
    }

    @Override
    public List<SalesDocument> findByPeriod(boolean active, Long tourId, Date startDate, Date endDate) throws FinderException {
        UserLocationPeriod usls = SessionManager.getInstance().getCurrentUserSalesOffice();
        // ITEMS_WEIGHT compares COUNT(h._id), the joined rows per invoice, with
        // COUNT(prdUnit.WEIGHT), the non-null weights. If any unit lacks a weight, the sum is NULL
        // rather than partial. For example, weights 2 and 1 with quantities 5 and 4 give 2×5+1×4 =
        // 14, but weights 2, null and 1 give 3 against 2 and so NULL. ITEMS_VOLUME follows the
        // same rule. In a UNION ALL the column names come from the first select, so the second
        // branch's ITEM_COUNT and TOTAL_ITEM_COUNT still appear as ITEMS_COUNT and ITEMS_QUANTITY.
        String where = String
                .format("SELECT h.*,COUNT(i._id) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, CASE WHEN COUNT(h._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, " +
                        "CASE WHEN COUNT(h._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME " +
                        " FROM TBL_DM_HOT_SALES_INVOICE h " +
                        "join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) " +
                        "join TBL_DM_HOT_SALES_INVOICE_ITEM i on (h._id = i.FK_HSI_INVOICE) "
                        + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (h.FK_TIAC = tiac._id) "
                        + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) "
                        + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) "
                        + " where (tour._id = %s) "
                        + " and h.REGISTER_DATE > %s and h.REGISTER_DATE < %s "
                        + " and h.FK_USRSLOF_REGISTRANT = %s and h.REGISTER_DATE is not null "
                        + "GROUP BY h._id union all "
                        + "SELECT h.*, COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY) TOTAL_ITEM_COUNT, CASE WHEN COUNT(h._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, CASE WHEN COUNT(h._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME "
                        + " FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) "
                        + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (h.FK_TIAC = tiac._id) "
                        + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) "
                        + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) "
                        + " where (tour._id = %s) "
                        + " and h._id = i.FK_HSI_INVOICE "
                        + "and h.CREATE_DATE > %s and h.CREATE_DATE < %s and h.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null "
                        + "GROUP BY h._id", tourId, startDate.getTime(), endDate.getTime(), usls.getId(), tourId, startDate.getTime(), endDate.getTime(), usls.getId());


        Cursor cursor = null;
        List<SalesDocument> salesDocuments = null;
        try {
            cursor = database.rawQuery2(where, null);
            salesDocuments = readInvoicesSimple(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"_id"}, new Object[]{tourId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return salesDocuments;
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean active, Date startDate, Date endDate) throws FinderException {
        UserLocationPeriod usls = SessionManager.getInstance().getCurrentUserSalesOffice();
        String where = String
                .format("SELECT h.*, COUNT(i._id) ITEMS_COUNT, "
                        + "SUM(i.QUANTITY) ITEMS_QUANTITY, " +
                        "CASE WHEN COUNT(h._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, " +
                        "CASE WHEN COUNT(h._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME " +
                        " FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i on (h._id = i.FK_HSI_INVOICE) join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) "
                        + " where h.REGISTER_DATE > %s and h.REGISTER_DATE < %s  and h.FK_USRSLOF_REGISTRANT = %s and h.REGISTER_DATE is not null "
                        + "GROUP BY h._id union all "
                        + "SELECT h.*, COUNT(i.QUANTITY) ITEM_COUNT, SUM(i.QUANTITY) TOTAL_ITEM_COUNT, CASE WHEN COUNT(h._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, " +
                        "CASE WHEN COUNT(h._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME "
                        + " FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i join TBL_DM_PRDT_MEUN_INF prdUnit on (prdUnit._id = i.FK_PRDT_MEUN) "
                        + " where h._id = i.FK_HSI_INVOICE "
                        + "and h.CREATE_DATE > %s and h.CREATE_DATE < %s and h.FK_USRSLOF_REGISTRANT = %s and REGISTER_DATE is null "
                        + "GROUP BY h._id", startDate.getTime(), endDate.getTime(), usls.getId(), startDate.getTime(), endDate.getTime(), usls.getId());
        Cursor cursor = null;
        List<SalesDocument> salesDocuments = null;
        try {
            cursor = database.rawQuery2(where, null);
            salesDocuments = readInvoicesSimple(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return salesDocuments;
    }

    @Override
    public int countItems(Long customerId, Long tourId) {

        UserLocationPeriod usls = SessionManager.getInstance().getCurrentUserSalesOffice();
        String where = "FK_USRSLOF_REGISTRANT = " + usls.getId() + " AND "
                + "FK_CSMR = " + customerId + " AND "
                + "FK_TIAC = " + tourId;

        Cursor cursor = null;
        int count = 0;
        try {
            String query = String
                    .format("SELECT * FROM (SELECT h.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i  "
                            + "on (h._id = i.FK_HSI_INVOICE )   GROUP BY  h._id) WHERE  %s", where);
            cursor = database.rawQuery2(query, null);
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public Long insertNew(SalesDocument document) throws CreateException {
        // Inserts as a draft: no header or item attachments, no pricing columns, and items marked
        // deleted are skipped.
        return insertInvoice(document, true);
    }

    @Override
    public Long insert(SalesDocument document) throws CreateException {
        // Full insert: pricing and account columns, attachments and every item in the list are
        // written.
        return insertInvoice(document, false);
    }

    @Override
    public void saveChanges(SalesDocument document) throws UpdateException {
        // Draft update: items marked deleted are left out of the kept ids, so their rows are
        // deleted. Header pricing columns are not written.
        updateInvoice(document, true);
    }

    @Override
    public void updateDocument(SalesDocument document) throws UpdateException {
        // Full update: every item in the list, including those marked deleted, is kept and
        // updated.
        updateInvoice(document, false);
    }

    public void removeItemAttachments(Long itemId) throws RemoveException {
        // updateInvoice calls this just before reinserting an item's attachments, so the stored
        // set is replaced rather than appended to.
        invoiceExtDao.removeByParentId(itemId);
    }

    public void removeInvoiceAttachments(Long invoiceId) throws RemoveException {
        // Like removeItemAttachments but keyed by the invoice id. updateInvoice pairs it with
        // insertInvoiceAttachments to replace header attachments.
        invoiceExtDao.removeByOwnerId(invoiceId);
    }

    @Override
    public List<NumberedItemData> findAllTypes() {
        return invoiceExtDao.findPendingDocs();
    }

    @Override
    public DrataNoItem findItem(Long orderItemId, boolean active) throws FinderException {
        String where = "_id = " + orderItemId;
        List<DrataNoItem> items;
        items = queryItems(where, active);

        if (items.isEmpty()) {
            throw new FinderException(null, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"_id"}, new Object[]{orderItemId});
        }
        return items.get(0);
    }

    @Override
    public List<DrataNoItem> findItems(Long orderId, boolean active) throws FinderException {
        // Returns every item of one invoice, and an empty list when it has none, unlike findItem,
        // which throws.
        String where = "FK_HSI_INVOICE = " + orderId;
        List<DrataNoItem> items;
        items = queryItems(where, active);
        return items;

    }

    /**
     * Builds one ExpandableNode per item row. Each row triggers several helper lookups (product
     * unit, free policy, type, sales area, attachments, pack item, tracking collection), so cost
     * grows with the number of items. Any FinderException from these lookups is rewrapped, and the
     * cursor is closed in every case.
     */
    private List<DrataNoItem> queryItems(String where, boolean active) throws FinderException {

        // Caches group lookups by FK_PRODUCT_PACK for this call only. Because the check is
        // containsKey, a null result is cached too and not fetched again for the same key.
        Map<Long, Offer> groupCache = new HashMap<Long, Offer>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_HOT_SALES_INVOICE_ITEM", SalesColumns.SALES_ITEM_COLUMNS, where, null);
            List<DrataNoItem> items = new ArrayList<DrataNoItem>();

            while (cursor.moveToNext()) {

                ExpandableNode item = new ExpandableNode();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));

                // This is a product-unit id: the line's product and unit (FK_PRDT_MEUN, as
                // toItemValues writes it from getProductUnit), looked up with the caller's active flag.
                Long units = cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN"));

                item.setProductUnit(productDao.findNorriLia(units, active));

                item.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));

                item.setPriority(cursor.getInt(cursor.getColumnIndex("PRIORITY")));

                // Amounts are stored on the item as Double.toString text. 12.5 becomes "12.5", and
                // 12000000.0 becomes "1.2E7", so code that parses these strings must accept
                // exponent notation.
                item.setPrice("" + cursor.getDouble(cursor.getColumnIndex("PRICE")));
                item.setFee("" + cursor.getDouble(cursor.getColumnIndex("FEE")));
                item.setNetPrice("" + cursor.getDouble(cursor.getColumnIndex("NET_PRICE")));
                item.setAdditionAmount("" + cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT")));
                item.setReductionAmount("" + cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT")));

                int index = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(index)) {
                    item.setDescription(cursor.getString(index));
                }
                // Only the parent's id is read here, placed on a new node that is attached with
                // addChild. The full parent is not loaded from this row.
                index = cursor.getColumnIndex("FK_INVOICE_ITEM_PARENT");
                if (!cursor.isNull(index)) {
                    ExpandableNode parent = new ExpandableNode();
                    parent.setId(cursor.getLong(index));
                    item.addChild(parent);
                }
                index = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(index)) {
                    item.setFreePolicy(freePolicyDao.findById(cursor.getLong(index)));
                }

                index = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(index)) {
                    NamedEntry line = lookupDao.findNamedEntry(cursor.getLong(index));
                    item.setType(line);
                }

                index = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(index)) {
                    item.setFreeConditionRowId(cursor.getLong(index));
                }

                // Attachments are fetched per item by the item's own id, one helper query per row.
                item.setAttachments(invoiceExtDao.findByParentId(item.getId()));

                index = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(index)) {
                    item.setSalesArea(lookupDao.findContactLinkById(cursor.getLong(index)));
                }

                index = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(index)) {
                    item.setSettlementPeriod(cursor.getString(index));
                }

                // FK_PRODUCT_PACK is read with getLong without a null check, and that value keys
                // the group cache. The same variable is then reused for FK_PRODUCT_PACK_ITEM.
                long prodUnitId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK"));

                if (groupCache.containsKey(prodUnitId)) {
                    item.setGroup(groupCache.get(prodUnitId));
                } else {
                    Offer findById = productDao.findGroupById(prodUnitId, false);
                    groupCache.put(prodUnitId, findById);
                    item.setGroup(findById);
                }

                prodUnitId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK_ITEM"));

                item.setPackItem(productDao.findTrackingFactor(prodUnitId));
                // The pack quantity is stored as text and parsed here. "2.5" gives 2.5, while a
                // non-numeric value would throw NumberFormatException out of the read.
                String packQuantity = cursor.getString(cursor.getColumnIndex("PRODUCT_PACK_QUANTITY"));
                if (packQuantity != null) {
                    item.setPackQuantity(Double.valueOf(packQuantity));

                }

                index = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!cursor.isNull(index)) {
                    long trackingFactorId = cursor.getLong(index);
                    item.setTrackingCollection(productDao.findAttachmentById(trackingFactorId));
                }

                // IS_RECOMMENDED 1 maps to expanded true. toItemValues writes isExpanded back as 1
                // or 0, so the flag survives a save and reload.
                boolean isRecommended = cursor.getInt(cursor.getColumnIndex("IS_RECOMMENDED")) == 1;
                item.setExpanded(isRecommended);

                index = cursor.getColumnIndex("PRICE_BASED_UNIT_REF");
                if (!cursor.isNull(index)) {
                    item.setPriceBasedUnitRef(cursor.getLong(index));
                }
                index = cursor.getColumnIndex("PRICE_BASED_FEE");
                if (!cursor.isNull(index)) {
                    item.setPriceBasedFee(cursor.getDouble(index));

                }

                items.add(item);

            }

            // Runs after every row is read, so a parent that appears later in the cursor than its
            // child is still found.
            linkParents(items);
            return items;
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void deleteItemsByInvoice(Long invoiceId) throws RemoveException {
        // Deletes every item row of the invoice. updateInvoice uses it when the incoming list
        // holds no already-stored items.
        String whereClause = "FK_HSI_INVOICE" + String.format(" = %s", invoiceId);
        try {
            database.deleteRows("TBL_DM_HOT_SALES_INVOICE_ITEM", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"FK_HSI_INVOICE"}, new Object[]{invoiceId});
        }
    }

    private void deleteItemsExcept(List<Long> saved, Long invoiceId) throws RemoveException {
        // Deletes the invoice's item rows whose ids are not in saved, with the ids joined by
        // AppUtils.joinLongIds. Anything removed from the in-memory list disappears from the
        // table. updateInvoice calls it only with a non-empty list.
        String whereClause = "FK_HSI_INVOICE" + String.format(" = %s and _id not in (%s)", invoiceId,
                AppUtils.joinLongIds(saved));
        try {
            database.deleteRows("TBL_DM_HOT_SALES_INVOICE_ITEM", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"FK_HSI_INVOICE"}, new Object[]{invoiceId});
        }
    }

    @Override
    public Long getSequence(Long tourId) {
        return invoiceExtDao.findTiacId(tourId);
    }

    /**
     * Maps a server key to the local _id of the invoice that has that SRV_PK; null when no row
     * matches.
     */
    @Override
    public Long nextNumber(Long srvPk) {
        // Looks up SRV_PK in the header table only; item rows are not searched.
        return findIdBySrvPk("TBL_DM_HOT_SALES_INVOICE", srvPk);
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
    public List<Visit> findVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException {
        String query = buildReportQuery(filter, from, to);
        Cursor cursor = null;
        List<Visit> visits = null;
        try {
            cursor = database.rawQuery2(query, null);
            visits = readReportItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return visits;
    }

    @Override
    public List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException {
        final String query = buildReportQuery(filter, from, to);
        Cursor cursor = null;
        List<Visit> visits = null;
        try {
            cursor = database.rawQuery2(query, null);
            visits = readReportItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return visits;
    }

    @Override
    public Customer3 findHeader(Long orderId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns documents that carry only their id, one per header with FK_TIAC equal to id,
     * including headers with no items. It never returns null.
     */
    public List<SalesDocument> findByActivityId(Long id) {
        String whereClause = "FK_TIAC = ?";
        String[] whereArgs = new String[]{id.toString()};

        List<SalesDocument> documents = new ArrayList<SalesDocument>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_HOT_SALES_INVOICE", SalesColumns.SALES_COLUMNS, whereClause,
                    whereArgs);
            while (cursor.moveToNext()) {
                SalesDocument document = new ListContainer();
                document.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                documents.add(document);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return documents;
    }

    @Override
    public Boolean isOwnedBy(Long tourId, Long customerId) {
        // Looks up the ACTIVITY_TYPE entry with code "2" and asks TourActivityDao whether a visit
        // exists for this tour, customer and type. If that lookup returns null, getId throws
        // NullPointerException.
        NamedEntry type = lookupDao.findNamedEntryByCodes("ACTIVITY_TYPE", "2");

        TourActivityDao dao = new TourActivityDao(database);
        return dao.hasVisitTriple(tourId, customerId, type.getId());
    }

    @Override
    public void clearItems(Long tourId) {
        // Forwards the id to invoiceExtDao.removeById. The effect on rows is decided there.
        invoiceExtDao.removeById(tourId);
    }

    @Override
    public Integer countItems(Long tourId) {
        // The count is the number of headers linked to the activity, whether or not they have
        // items. It differs from countItems(customerId, tourId), which counts only invoices with
        // items. The header query runs twice, once for the null check and once for the size.
        return findByActivityId(tourId) != null ? findByActivityId(tourId).size() : 0;
    }

    @Override
    public void applyItems(List<SalesResponse> statuses, NamedEntry draft) throws UpdateException {
        // Each response in statuses is passed with the draft entry to invoiceExtDao in one call.
        invoiceExtDao.updateStatusAndNumber(statuses, draft);
    }

    @Override
    public void resetPrices(Long tourId) throws UpdateException{
        // This and the next three methods forward their id or guid to invoiceExtDao methods with
        // different names. The result and the columns changed come from that helper.
        invoiceExtDao.clearFlagById(tourId);
    }

    @Override
    public boolean hasItems(Long id) throws FinderException {
        return invoiceExtDao.isPrinted(id);
    }

    @Override
    public void markPrinted(Long tourId) throws UpdateException {
        invoiceExtDao.resetById(tourId);
    }

    @Override
    public boolean removeByGuid(String guid) throws RemoveException {
        return invoiceExtDao.removeByGuid(guid);
    }

    @Override
    public List<SalesDocument> findByContract(Long id, boolean active) throws FinderException {

        NamedEntry status = invoiceExtDao.getOrderDocType();
        if (status == null) {
            return new ArrayList<>();
        }
        String query = String.format("select hsi.FK_CSMR, hsi.FK_ADRS, hsi.GUID, hsi._id, hsi.CHANGE_DATE, hsi.CREATE_DATE,"
                + " hsi.OPERATION_DATE, hsi.FK_TIAC, hsi.FK_PAYAGR, hsi.FK_SLAR, hsi.FK_USRSLOF_REGISTRANT, hsi.PRICE, "
                + "hsi.NET_PRICE, hsi.ADDITION_AMOUNT, hsi.REDUCTION_AMOUNT, hsi.DESCRIPTION, hsi.IS_CALCULATED, "
                + "hsi.FK_CRNCY, hsi.FK_LOCATION, hsi.FK_SLTP, hsi.FK_LKP_PAYER_TYPE, hsi.FK_SRV_ERR, hsi.IS_PRINTED, "
                + "hsi.IS_SHARED, hsi.FK_LKP_DEVICE_MOBILE_DATA_STATE, hsi.FK_MAIN_BROKER, hsi.HAS_SEEN_RECOMMENDED_ITEMS from TBL_DM_HOT_SALES_INVOICE hsi  "
                + "join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity  "
                + "on tourItemActivity._id = hsi.FK_TIAC "
                + "join TBL_DM_TOUR_ITEM tourItem on tourItem._id = tourItemActivity.FK_TRTM where tourItem.FK_TOUR = %s and FK_LKP_STATUS = %s", id, status.getId());

        Cursor cursor = null;
        List<SalesDocument> documents = null;
        try {
            cursor = database.rawQuery2(query, null);
            documents = readInvoices(cursor, active, status, null, true);
        } catch (FinderException e) {
            throw new FinderException(null, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", new String[]{"FK_TOUR"}, new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return documents;
    }

    private String buildReportQuery(InvoiceFilter filter, Date startDate, Date endDate) {

        UserLocationPeriod usls = SessionManager.getInstance().getCurrentUserSalesOffice();
        int mode = filter.getMode();
        // ITEM_NET_PRICE_SUM multiplies the line's net price by the header's IS_CALCULATED flag. A
        // net price of 250 gives 250 when the flag is 1 and 0 when it is 0, so uncalculated
        // invoices add nothing to the total.
        String query = " select distinct hsii._id, hsi._id as PARENT_ID, hsii.QUANTITY as ITEM_QUANTITY_SUM," +
                " hsii.NET_PRICE * hsi.IS_CALCULATED as ITEM_NET_PRICE_SUM, customer.NAME, customer._id as ITEM_CUSTOMER_ID," +
                " customer.CODE, hsii.FK_SLPLCY_FREE_PRODUCT_POLICY, hsii.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME," +
                " hsii.FK_SLPLCY_FREE_PRODUCT_POLICY, hsii.FK_LKP_TYPE, hsii.FREE_PRODUCT_CONDITION_ROW_ID, hsii.FK_TRACKING_FACTOR_COLLECTION from TBL_DM_HOT_SALES_INVOICE_ITEM hsii " +
                " join TBL_DM_HOT_SALES_INVOICE hsi " +
                " on (hsi._id = hsii.FK_HSI_INVOICE) join TBL_DM_CUSTOMER customer " +
                " on (customer._id = hsi.FK_CSMR)" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = hsii.FK_PRDT_MEUN)" +
                " join TBL_DM_PRODUCT product " +
                " on (product._id = prdUnit.FK_PRDT)" +
                " join TBL_DM_MEASUREMENT_UNIT unit " +
                " on (unit._id = prdUnit.FK_MEASUREMENT)";
        if (mode == 3) {
            query = " select distinct hsii._id, hsi._id as PARENT_ID, hsii.QUANTITY as ITEM_QUANTITY_SUM," +
                    " hsii.NET_PRICE * hsi.IS_CALCULATED as ITEM_NET_PRICE_SUM, customer.NAME, customer._id as ITEM_CUSTOMER_ID," +
                    " customer.CODE, hsii.FK_SLPLCY_FREE_PRODUCT_POLICY, hsii.FK_PRDT_MEUN, product.NAME, product.CODE, unit.NAME," +
                    " hsii.FK_SLPLCY_FREE_PRODUCT_POLICY, hsii.FK_LKP_TYPE, hsii.FREE_PRODUCT_CONDITION_ROW_ID, hsii.FK_TRACKING_FACTOR_COLLECTION from TBL_DM_HOT_SALES_INVOICE_ITEM hsii " +
                    " join TBL_DM_HOT_SALES_INVOICE hsi " +
                    " on (hsi._id = hsii.FK_HSI_INVOICE) join TBL_DM_CUSTOMER customer " +
                    " on (customer._id = hsi.FK_CSMR)" +
                    " join TBL_DM_PRDT_MEUN_INF prdUnit " +
                    " on (prdUnit._id = hsii.FK_PRDT_MEUN)" +
                    " join TBL_DM_PRODUCT product " +
                    " on (product._id = prdUnit.FK_PRDT)" +
                    " join TBL_DM_MEASUREMENT_UNIT unit " +
                    " on (unit._id = prdUnit.FK_MEASUREMENT)" +
                    " join TBL_DM_TOUR_ITEM_ACTIVITY tiac " +
                    " on (hsi.FK_TIAC = tiac._id)"
                    + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)"
                    + " join TBL_DM_TOUR tour "
                    + " on (ti.FK_TOUR = tour._id)";
        }

        // The customer tag join is added only under the same condition as the tag filter further
        // down (a seller is set and no location). The two blocks must change together, or the
        // filter would refer to a missing alias.
        if (filter.getSeller() != null && filter.getLocation() == null) {
            final String joinForBranch = " join TBL_DM_CUSTOMER_TAG_INF custTag "
                    + " on (custTag.FK_CUSTOMER = customer._id)";
            query += joinForBranch;
        }
        // Same pairing for product tags: the join and the prdTag filter below both depend on a
        // reseller being set and no group.
        if (filter.getReseller() != null && filter.getGroup() == null) {
            query += " join TBL_DM_PRODUCT_TAG_INF prdTag "
                    + " on (prdTag.FK_PRODUCT = prdUnit.FK_PRDT)";
        }

        // An invoice is in the window by CREATE_DATE when it is unregistered and by REGISTER_DATE
        // when it is registered, with both bounds exclusive. This is the same rule the header
        // lists use.
        query += String.format(" where ((hsi.CREATE_DATE > %s and hsi.CREATE_DATE < %s and hsi.REGISTER_DATE is null) or "
                        + "(hsi.REGISTER_DATE > %s and hsi.REGISTER_DATE < %s "
                        + "and hsi.REGISTER_DATE is not null)) "
                        + "and hsi.FK_USRSLOF_REGISTRANT = %s",
                startDate.getTime(), endDate.getTime(), startDate.getTime(), endDate.getTime(), usls.getId());


        if (filter.getSeller() != null && filter.getLocation() == null) {
            List<Long> idList = new ArrayList<>();
            // A chosen branch replaces the seller's full attribute list, so only that one tag id
            // is matched.
            if (filter.getBranch() != null) {
                idList.add(filter.getBranch().getId());
            } else {
                for (Attribute attribute : filter.getSeller().getAttributes()) {
                    idList.add(attribute.getId());
                }
            }
            final String branchFilter = " and custTag.FK_TAG in (%s)";
            query += String.format(branchFilter, AppUtils.joinLongIds(idList));
        }
        if (filter.getReseller() != null && filter.getGroup() == null) {
            List<Long> idList = new ArrayList<>();
            if (filter.getWarehouse() != null) {
                idList.add(filter.getWarehouse().getId());
            } else {
                for (Attribute attribute : filter.getReseller().getAttributes()) {
                    idList.add(attribute.getId());
                }
            }
            final String warehouseFilter = " and prdTag.FK_TAG in (%s)";
            query += String.format(warehouseFilter, AppUtils.joinLongIds(idList));
        }
        // Mode 1 adds no activity condition. Mode 2 keeps only invoices with no tour activity.
        // Mode 3 matches the tour id taken from filter.getCustomer(), and relies on the tour alias
        // that only mode 3 joins. Any other mode adds no condition here.
        if (filter.getMode() != 1) {
            if (filter.getMode() == 2) {
                query += " and (hsi.FK_TIAC is null)";
            } else if (filter.getMode() == 3) {
                query += String.format(" and (tour._id = %s)", filter.getCustomer().getId());
            }
        }

        // The location's id is compared with customer._id and the group's id with the product id,
        // each as a plain equality.
        if (filter.getLocation() != null) {
            query += String.format(" and (customer._id = %s)", filter.getLocation().getId());
        }
        if (filter.getGroup() != null) {
            query += String.format(" and (prdUnit.FK_PRDT = %s)", filter.getGroup().getId());
        }
        return query;
    }


    /**
     * Steps run in this order: header update, header attachment replacement, splitting items into
     * stored ones (with an id) and new ones, deleting stored rows that are no longer listed,
     * updating the kept rows, then inserting the new ones. Deletion must come before insertion, or
     * deleteItemsExcept would remove the rows just inserted. Stored items are always written with
     * newInsert false, so their pricing columns are written even in a draft. DataBaseException
     * becomes UpdateException.
     */
    private void updateInvoice(SalesDocument document, boolean draft) throws UpdateException {
        ListContainer invoice = (ListContainer) document;
        try {
            String where = "_id = " + invoice.getId();
            ContentValues values = toInvoiceValues(invoice, draft);
            if (invoice.getLocation() != null) {
                // A location without an id is inserted as a new row. One with an id is updated in
                // place and keeps that id.
                if (invoice.getLocation().getId() == null) {
                    Long locationId = createLocation(invoice);
                    values.put("FK_LOCATION", locationId);
                } else {
                    updateLocation(invoice);
                    values.put("FK_LOCATION", invoice.getLocation().getId());
                }
            } else {
                values.put("FK_LOCATION", (Long) null);
            }
            database.updateRows("TBL_DM_HOT_SALES_INVOICE", values, where, null);

            // Attachments are replaced only when the incoming list is non-empty. A null or empty
            // list leaves the stored header attachments as they are.
            if (invoice.getAttachments() != null && !invoice.getAttachments().isEmpty()) {
                removeInvoiceAttachments(invoice.getId());
                insertInvoiceAttachments(invoice.getAttachments(), invoice.getId());
            }

            List<Long> updatedItems = new ArrayList<>();
            List<ExpandableNode> toUpdate = new ArrayList<>();
            List<ExpandableNode> toInsert = new ArrayList<>();

            for (ExpandableNode item : invoice.getItemList()) {
                //If document is draft and item is deleted then ignore adding it to database
                if (draft && item.isDeleted()) {
                    continue;
                }

                if (item.getId() != null) {
                    updatedItems.add(item.getId());
                    toUpdate.add(item);
                }
                else {
                    toInsert.add(item);
                }
            }
            // When no listed item has an id, every existing row of the invoice is deleted, and the
            // list is then written as new rows only.
            if (updatedItems.isEmpty()) {
                deleteItemsByInvoice(invoice.getId());
            } else {
                deleteItemsExcept(updatedItems, invoice.getId());
                for (ExpandableNode item : toUpdate) {
                    ContentValues itemValues = toItemValues(item, invoice.getId(), false);
                    // toItemValues always adds CREATE_DATE. Removing it here keeps the item's
                    // original creation time on update.
                    itemValues.remove("CREATE_DATE");
                    where = "_id = " + item.getId();
                    database.updateRows("TBL_DM_HOT_SALES_INVOICE_ITEM", itemValues, where, null);
                    if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        removeItemAttachments(item.getId());
                        insertItemAttachments(item.getAttachments(), item.getId());
                    }
                }
            }
            if (!toInsert.isEmpty()) {
                for (ExpandableNode item : toInsert) {
                    ContentValues itemValues = toItemValues(item, invoice.getId(), false);
                    long createDate = DateTimeUtils.getCurrentTimeMillis();
                    itemValues.put("CREATE_DATE", createDate);
                    Long id = database.insertRow("TBL_DM_HOT_SALES_INVOICE_ITEM", null, itemValues);
                    item.setId(id);
                    if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                        // The item was just inserted, so removing attachments under the new id
                        // clears any that already exist for that id before the list is inserted.
                        removeItemAttachments(item.getId());
                        insertItemAttachments(item.getAttachments(), id);
                    }
                }
            }
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", invoice);
        }
    }


    /**
     * Maps each row into a ListContainer with its lookups. A non-null createdBy or status replaces
     * the per-row registrant or status lookup. tour loads the tour item activity from FK_TIAC.
     * active loads the item list. Only FinderException is wrapped. A location lookup failure is
     * absorbed, and that document's location is left null.
     */
    private List<SalesDocument> readInvoices(Cursor cursor, boolean active, NamedEntry status, UserLocationPeriod createdBy, boolean tour) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        try {
            while (cursor.moveToNext()) {
                ListContainer document = new ListContainer();
                document.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

                int index = cursor.getColumnIndex("SRV_PK");
                if (!cursor.isNull(index)) {
                    document.setSrvPk(cursor.getLong(index));
                }
                // Id
                document.setId(cursor.getLong(cursor.getColumnIndex("_id")));

                boolean isCalculated = cursor.getInt(cursor.getColumnIndex("IS_CALCULATED")) == 1;
                document.setCalculated(isCalculated);

                // Invoice Customer
                Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
                // Customers are loaded with the flag false for every row, whatever the caller's
                // active flag.
                Customer2 customer = customerDao.fetchCustomerById(customerId, false);
                document.setCustomer(customer);

                index = cursor.getColumnIndex("FK_ADRS");
                if (!cursor.isNull(index)) {
                    Long partnerId = cursor.getLong(index);
                    document.setAddress(customerDao.findHeaderById(partnerId));
                }
                //Invoice Registrant
                if (createdBy != null) {
                    document.setRegistrant(createdBy);
                } else {
                    Long registrantId = cursor.getLong(cursor.getColumnIndex("FK_USRSLOF_REGISTRANT"));
                    UserLocationPeriod registrant = userDao.findHeaderById(registrantId);
                    document.setRegistrant(registrant);
                }
                // invoice status
                if (status != null) {
                    document.setStatus(status);
                } else {
                    Long statusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
                    NamedEntry statusEntry = lookupDao.findNamedEntry(statusId);
                    document.setStatus(statusEntry);
                }
                // Tour Activity
                if (tour) {
                    Long activityId = null;
                    // The null check is needed because getLong cannot signal NULL. Without it a
                    // missing FK_TIAC would not be told apart from a real id.
                    if (!cursor.isNull(cursor.getColumnIndex("FK_TIAC"))) {
                        activityId = cursor.getLong(cursor.getColumnIndex("FK_TIAC"));
                    }
                    if (activityId != null) {
                        document.setTourItemActivity(invoiceExtDao.findLineItem(activityId));
                    }
                }
                // Payment Agreement
                index = cursor.getColumnIndex("FK_PAYAGR");
                if (cursor.isNull(index)) {
                    document.setPaymentAgreement(null);
                } else {
                    Long agreementId = cursor.getLong(index);
                    Profile agreement = lookupDao.findProfileById(agreementId);
                    document.setPaymentAgreement(agreement);
                }
                // Sales Area
                index = cursor.getColumnIndex("FK_SLAR");
                cursor.getLong(cursor.getColumnIndex("FK_SLAR"));
                if (cursor.isNull(index)) {
                    document.setSalesArea(null);
                } else {
                    Long areaId = cursor.getLong(index);
                    document.setSalesArea(lookupDao.findContactLinkById(areaId));
                }

                // number
                index = cursor.getColumnIndex("NUMBER");
                if (cursor.isNull(index)) {
                    document.setNumber(null);
                } else {
                    document.setNumber(cursor.getString(index));
                }
                // registerDate
                index = cursor.getColumnIndex("REGISTER_DATE");
                if (cursor.isNull(index)) {
                    document.setRegisterDate(null);
                } else {
                    Long registerDate = cursor.getLong(index);
                    document.setRegisterDate(new Date(registerDate));
                }
                // createDate
                long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                document.setCreateDate(new Date(createDate));
                // the invoice's date: registered, else created (the date window of the lists)
                document.setDate(document.getRegisterDate() != null ? document.getRegisterDate() : document.getCreateDate());

                long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
                document.setChangeDate(new Date(changeDate));
                // operation date
                long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
                document.setOperationDate(new Date(operationDate));

                boolean isPrinted = cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1;
                document.setPrinted(isPrinted);

                boolean isShared = cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1;
                document.setShared(isShared);


                document.setPrice("" + cursor.getDouble(cursor.getColumnIndex("PRICE")));
                document.setNetPrice("" + cursor.getDouble(cursor.getColumnIndex("NET_PRICE")));
                document.setAdditionAmount("" + cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT")));
                document.setReductionAmount("" + cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT")));

                // description
                if (!cursor.isNull(cursor.getColumnIndex("DESCRIPTION"))) {
                    document.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                }

                // Attachments
                List<AbstractDocument> attachments = findAttachments(document.getId());
                document.setAttachments(attachments);


                // Invoice's Currency
                Long currencyId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
                document.setCurrency(lookupDao.findCurrencyById(currencyId));


                // A FinderException from the location lookup is absorbed, and the document's
                // location is set to null instead of the whole read failing.
                Long locationId = cursor.getLong(cursor.getColumnIndex("FK_LOCATION"));
                try {
                    LocationRecord location = locationDao.find(locationId);
                    document.setLocation(location);
                } catch (FinderException e) {
                    document.setLocation(null);
                }

                Long salesTypeId = cursor.getLong(cursor.getColumnIndex("FK_SLTP"));
                document.setSalesType(lookupDao.findSalesAreaById(salesTypeId));

                Long payerTypeId = cursor.getLong(cursor.getColumnIndex("FK_LKP_PAYER_TYPE"));
                NamedEntry payerType = lookupDao.findNamedEntry(payerTypeId);
                document.setPayerType(payerType);

                index = cursor.getColumnIndex("FK_SRV_ERR");
                if (!cursor.isNull(index)) {
                    Long errCode = cursor.getLong(index);
                    document.setSrvError(lookupDao.findServerErrorById(errCode));
                }

                index = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!cursor.isNull(index)) {
                    Long contractId = cursor.getLong(index);
                    document.setTourActivity(customerDao.findRecordById(contractId));
                }

                // The item count set from the list size here is replaced below when the query
                // supplies an ITEMS_COUNT column.
                if (active) {
                    List<DrataNoItem> items = findItems(document.getId(), active);
                    document.setDrataNoItems(items);
                    document.setItemsCount((long) items.size());
                }

                // The joined queries supply ITEMS_COUNT and ITEMS_QUANTITY from the grouped
                // subquery. A header with items of quantity 1 and 4 reads back as count 2 and
                // quantity 5.0.
                int itemsCountIndex = cursor.getColumnIndex("ITEMS_COUNT");
                int itemsQuantityIndex = cursor.getColumnIndex("ITEMS_QUANTITY");
                if (!cursor.isNull(itemsCountIndex)) {
                    document.setItemsCount(cursor.getLong(itemsCountIndex));
                }
                if (!cursor.isNull(itemsQuantityIndex)) {
                    document.setItemsQuantity(cursor.getDouble(itemsQuantityIndex));
                }
                // A NULL ITEMS_WEIGHT or ITEMS_VOLUME, produced by the CASE rule when any unit
                // lacks the measure, is kept as null rather than 0.
                int weightIndex = cursor.getColumnIndex("ITEMS_WEIGHT");
                Double weight = cursor.isNull(weightIndex) ? null : cursor.getDouble(weightIndex);
                document.setItemsWeight(weight);

                Double volume = null;
                int volumeIndex = cursor.getColumnIndex("ITEMS_VOLUME");
                if (!cursor.isNull(volumeIndex)) {
                    volume = cursor.getDouble(volumeIndex);
                }
                document.setItemsVolume(volume);


                index = cursor.getColumnIndex("FK_PAYAGR");
                if (!cursor.isNull(index)) {
                    Long contractId = cursor.getLong(index);
                    Profile contract = lookupDao.findProfileById(contractId);
                    document.setPaymentAgreement(contract);
                }

                index = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(index)) {

                    String settlementPeriod = cursor.getString(index);
                    document.setSettlementPeriod(settlementPeriod);

                }

                index = cursor.getColumnIndex("SETTLEMENT_PERIOD_STATUS");
                if (!cursor.isNull(index)) {

                    int settlementPeriodStatus = cursor.getInt(index);
                    document.setSettlementPeriodStatus(settlementPeriodStatus);

                }

                index = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!cursor.isNull(index)) {

                    long mobileDataStateId = cursor.getLong(index);
                    NamedEntry mobileDataState = lookupDao.findNamedEntry(mobileDataStateId);

                    document.setMobileDataState(mobileDataState);

                }

                index = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(index)) {
                    long mainBroker = cursor.getLong(index);

                    document.setMainBroker(brokerDao.findById(mainBroker));
                }

                // getColumnIndexOrThrow makes a query that lacks HAS_SEEN_RECOMMENDED_ITEMS fail
                // with IllegalArgumentException instead of reading a missing index. The flag is
                // stored back by toInvoiceValues from isEnabled.
                boolean isEnabled = cursor.getInt(cursor.getColumnIndexOrThrow("HAS_SEEN_RECOMMENDED_ITEMS")) == 1;
                document.setEnabled(isEnabled);
                invoices.add(document);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        }
        return invoices;
    }

    /**
     * A lighter mapping for the date-range lists. It resolves only customer, status, currency and
     * server error. It reads PRICE and NET_PRICE, but not the addition and reduction amounts. No
     * items, attachments, location or registrant are loaded, and lookup exceptions propagate
     * unwrapped.
     */
    private List<SalesDocument> readInvoicesSimple(Cursor cursor) throws FinderException {
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        while (cursor.moveToNext()) {
            ListContainer document = new ListContainer();
            document.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

            int index = cursor.getColumnIndex("SRV_PK");
            if (!cursor.isNull(index)) {
                document.setSrvPk(cursor.getLong(index));
            }
            // Id
            document.setId(cursor.getLong(cursor.getColumnIndex("_id")));

            // Invoice Customer
            Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
            Customer2 customer = customerDao.fetchCustomerById(customerId, false);
            document.setCustomer(customer);


            // invoice status
            Long statusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
            NamedEntry statusEntry = lookupDao.findNamedEntry(statusId);
            document.setStatus(statusEntry);


            // number
            index = cursor.getColumnIndex("NUMBER");
            if (cursor.isNull(index)) {
                document.setNumber(null);
            } else {
                document.setNumber(cursor.getString(index));
            }
            // registerDate
            index = cursor.getColumnIndex("REGISTER_DATE");
            if (cursor.isNull(index)) {
                document.setRegisterDate(null);
            } else {
                Long registerDate = cursor.getLong(index);
                document.setRegisterDate(new Date(registerDate));
            }
            // createDate
            long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
            document.setCreateDate(new Date(createDate));
            // the invoice's date: registered, else created (the date window of the lists)
            document.setDate(document.getRegisterDate() != null ? document.getRegisterDate() : document.getCreateDate());

            long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
            document.setChangeDate(new Date(changeDate));
            // operation date
            long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
            document.setOperationDate(new Date(operationDate));

            boolean isPrinted = cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1;
            document.setPrinted(isPrinted);

            boolean isShared = cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1;
            document.setShared(isShared);


            document.setPrice("" + cursor.getDouble(cursor.getColumnIndex("PRICE")));
            document.setNetPrice("" + cursor.getDouble(cursor.getColumnIndex("NET_PRICE")));

            Long currencyId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
            document.setCurrency(lookupDao.findCurrencyById(currencyId));


            index = cursor.getColumnIndex("FK_SRV_ERR");
            if (!cursor.isNull(index)) {
                Long errCode = cursor.getLong(index);
                document.setSrvError(lookupDao.findServerErrorById(errCode));
            }

            int itemsCountIndex = cursor.getColumnIndex("ITEMS_COUNT");
            int itemsQuantityIndex = cursor.getColumnIndex("ITEMS_QUANTITY");
            if (!cursor.isNull(itemsCountIndex)) {
                document.setItemsCount(cursor.getLong(itemsCountIndex));
            }
            if (!cursor.isNull(itemsQuantityIndex)) {
                document.setItemsQuantity(cursor.getDouble(itemsQuantityIndex));
            }
            int weightIndex = cursor.getColumnIndex("ITEMS_WEIGHT");
            Double weight = cursor.isNull(weightIndex) ? null : cursor.getDouble(weightIndex);
            document.setItemsWeight(weight);

            Double volume = null;
            int volumeIndex = cursor.getColumnIndex("ITEMS_VOLUME");
            if (!cursor.isNull(volumeIndex)) {
                volume = cursor.getDouble(volumeIndex);
            }
            document.setItemsVolume(volume);

            invoices.add(document);
        }
        return invoices;
    }


    /**
     * Returns null without touching the database when the invoice has no location. Otherwise it
     * inserts the location and returns the new id, wrapping a failure with the invoice.
     */
    private Long createLocation(ListContainer invoice) throws CreateException {
        Long locationId = null;
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();
            try {
                locationId = locationDao.create(location);
            } catch (CreateException e) {
                throw new CreateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", invoice);
            }
        }
        return locationId;
    }

    /**
     * No-op without a location. Otherwise it updates the existing location row and wraps a failure
     * with the invoice.
     */
    private void updateLocation(ListContainer invoice) throws UpdateException {
        if (invoice.getLocation() != null) {
            LocationRecord location = invoice.getLocation();
            try {
                locationDao.update(location);
            } catch (UpdateException e) {
                throw new UpdateException(e, "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645", invoice);
            }
        }
    }

    /**
     * Replaces each item's parent reference with the matching item object from the same list, or
     * null when no item with that id was loaded. For ids 10 and 11, where 11 points to 10, item
     * 11's parent becomes the loaded item 10. The search scans the list for each child.
     */
    private void linkParents(List<? extends DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getParent() != null) {
                Long parentId = item.getParent().getId();
                DrataNoItem parentItem = findItemById(parentId, items);
                item.setParent(parentItem);
            }
        }
    }

    /**
     * A linear search with equals on the item's own id, so items without an id cannot be in the
     * list. A null id matches nothing and returns null.
     */
    private DrataNoItem findItemById(Long id, List<? extends DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds an item row. With newInsert true, used for draft inserts, FEE, PRICE, NET_PRICE,
     * ADDITION_AMOUNT, REDUCTION_AMOUNT, parent, free policy, type and condition row are left out.
     * Columns put only when non-null keep their stored value on update, while the columns set with
     * putNull are cleared. A null product unit throws NullPointerException.
     */
    private ContentValues toItemValues(ExpandableNode item, Long orderId, boolean newInsert) throws FinderException {
        ContentValues values = new ContentValues();
        values.put("FK_HSI_INVOICE", orderId);

        values.put("FK_PRDT_MEUN", item.getProductUnit().getId());

        values.put("QUANTITY", item.getQuantity());

        values.put("PRIORITY", item.getPriority());

        if (!newInsert) {
            if (item.getFee() != null) {
                values.put("FEE", item.getFee());
            } else {
                // A missing fee is stored as "-1", the BigDecimal text of minus one, and not as
                // NULL.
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
            if (item.getParentItem() != null) {
                values.put("FK_INVOICE_ITEM_PARENT", item.getParentItem().getId());
            }
            if (item.getFreePolicy() != null) {
                values.put("FK_SLPLCY_FREE_PRODUCT_POLICY", item.getFreePolicy().getId());
            }
            if (item.getType() != null) {
                // The stored FK_LKP_TYPE is the id of the lookup row found by the type's code and
                // sort key, not the id carried on the item's own type object.
                NamedEntry itemType = lookupDao.findLookupByCodes(item.getType().getCode(), item.getType().getSortKey());
                values.put("FK_LKP_TYPE", itemType.getId());
            }
            if (item.getFreeConditionRowId() != null) {
                values.put("FREE_PRODUCT_CONDITION_ROW_ID", item.getFreeConditionRowId());
            }
        }


        values.put("DESCRIPTION", item.getDescription());

        if (item.getSalesArea() != null) {
            values.put("FK_SLAR", item.getSalesArea().getId());
        }

        if (item.getSettlementPeriod() != null) {

            values.put("SETTLEMENT_PERIOD", item.getSettlementPeriod());

        }

        if (item.getPackProduct() != null) {
            values.put("FK_PRODUCT_PACK", item.getPackProduct().getId());
        }

        if (item.getPackItem() != null) {
            values.put("FK_PRODUCT_PACK_ITEM", item.getPackItem().getId());
        }


        if (item.getPackQuantity() != null) {
            values.put("PRODUCT_PACK_QUANTITY", item.getPackQuantity());
        }

        if (item.getTrackingCollection() != null) {
            values.put("FK_TRACKING_FACTOR_COLLECTION", item.getTrackingCollection().getId());
        }

        values.put("IS_RECOMMENDED", item.isExpanded()  ? 1 : 0);

        if (item.getPriceBasedUnitRef() != null) {
            values.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
        } else {
            // An explicit NULL is written so that an update clears a previously stored unit
            // reference when the item no longer has one. PRICE_BASED_FEE below follows the same
            // rule.
            values.putNull("PRICE_BASED_UNIT_REF");
        }

        if (item.getPriceBasedFee() != null) {
            values.put("PRICE_BASED_FEE", item.getPriceBasedFee());
        } else {
            values.putNull("PRICE_BASED_FEE");
        }

        // CREATE_DATE is always set here; updateInvoice drops it before updating existing items.
        long createDate = DateTimeUtils.getCurrentTimeMillis();
        values.put("CREATE_DATE", createDate);

        return values;
    }

    /**
     * Builds the header row. Customer, registrant, status, currency, sales type and payer type
     * must be set, or NullPointerException is thrown. A draft leaves out prices and the account
     * and stores IS_CALCULATED as 0. FK_PAYAGR, FK_SLAR, DESCRIPTION, FK_SRV_ERR, the mobile data
     * state and the main broker are always written, so null values clear them on update.
     */
    private ContentValues toInvoiceValues(ListContainer invoice, boolean draftDocument) {

        ContentValues values = new ContentValues();
        values.put("FK_CSMR", invoice.getCustomer().getId());
        if(invoice.getAddress() != null) {
            values.put("FK_ADRS", invoice.getAddress().getId());
        }
        values.put("FK_USRSLOF_REGISTRANT", invoice.getRegistrant().getId());

        values.put("FK_LKP_STATUS", invoice.getStatus().getId());

        values.put("FK_PAYAGR", invoice.getPaymentAgreement() == null ? null : invoice.getPaymentAgreement().getId());

        values.put("FK_SLAR", invoice.getSalesArea() == null ? null : invoice.getSalesArea().getId());

        values.put("GUID", invoice.getGuid());

        if (!draftDocument) {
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
            if (invoice.getTourActivity() != null) {
                // An account with only a secondary key is looked up by that key and replaces the
                // one on the invoice, so the caller's object changes. If the lookup fails or finds
                // nothing, the original stays and its null id is written.
                if (invoice.getTourActivity().getId() == null && invoice.getTourActivity().getSecondaryId() != null) {
                    Suggestion account = null;
                    try {
                        account = customerDao.findRecordByKey(invoice.getTourActivity().getSecondaryId());
                    } catch (FinderException e) {

                    }
                    if (account != null) {
                        invoice.setTourActivity(account);
                    }
                }
                values.put("FK_SLACC_ACCOUNT", invoice.getTourActivity().getId());
            }

        } else {
            if (invoice.isCalculated() != null) {
                // Draft headers are stored as not calculated (0) whenever the flag is set,
                // whatever its value.
                values.put("IS_CALCULATED", false ? 1 : 0);
            }
        }

        values.put("DESCRIPTION", invoice.getDescription());

        if (invoice.getTourItemActivity() != null) {
            values.put("FK_TIAC", invoice.getTourItemActivity().getId());
        }

        values.put("FK_CRNCY", invoice.getCurrency().getId());

        if (invoice.getLocation() != null) {
            values.put("FK_LOCATION", invoice.getLocation().getId());
        }

        values.put("FK_SLTP", invoice.getSalesType().getId());
        values.put("FK_LKP_PAYER_TYPE", invoice.getPayerType().getId());
        Long errId = invoice.getSrvError() != null ? invoice.getSrvError().getId() : null;
        values.put("FK_SRV_ERR", errId);

        // A missing register date is filled with the current time. Rows written through this
        // method therefore always have REGISTER_DATE, and the "REGISTER_DATE is null" branches of
        // the date queries match only rows stored by other paths.
        if (invoice.getRegisterDate() != null) {
            long registerDate = invoice.getRegisterDate().getTime();
            values.put("REGISTER_DATE", registerDate);
        } else {

            long registerDate = DateTimeUtils.getCurrentTimeMillis();
            values.put("REGISTER_DATE", registerDate);

        }
        // CHANGE_DATE is refreshed on every insert and update.
        long changeDate = DateTimeUtils.getCurrentTimeMillis();
        values.put("CHANGE_DATE", changeDate);

        if (invoice.getOperationDate() != null) {
            long operationDate = invoice.getOperationDate().getTime();
            values.put("OPERATION_DATE", operationDate);
        }


        if (invoice.getNumber() != null) {
            values.put("NUMBER", invoice.getNumber());
        }
        if (invoice.isPrinted() != null) {
            values.put("IS_PRINTED", invoice.isPrinted() ? 1 : 0);
        }
        if (invoice.isShared() != null) {
            values.put("IS_SHARED", invoice.isShared() ? 1 : 0);
        }

        if (invoice.getSettlementPeriod() != null) {
            values.put("SETTLEMENT_PERIOD", invoice.getSettlementPeriod());
        }

        if (invoice.getSettlementPeriodStatus() != null) {
            values.put("SETTLEMENT_PERIOD_STATUS", invoice.getSettlementPeriodStatus());
        }

        if (invoice.getMobileDataState() != null) {
            values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", invoice.getMobileDataState().getId());
        }
        else {
            values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        }

        if (invoice.getMainBroker() != null) {
            values.put("FK_MAIN_BROKER", invoice.getMainBroker().getId());
        } else {
            values.putNull("FK_MAIN_BROKER");
        }

        values.put("HAS_SEEN_RECOMMENDED_ITEMS", invoice.isEnabled());

        return values;
    }



    public List<AbstractDocument> findAttachments(Long id) throws FinderException {
        // Header attachments are keyed by owner id. Item attachments use the item id as parent,
        // through findByParentId in queryItems.
        return invoiceExtDao.findByOwnerId(id);
    }


    public void insertInvoiceAttachments(List<AbstractDocument> attachments, Long invoiceId) throws CreateException {
        // Header attachments go through insertAllotments, while item attachments below go through
        // insertFilteredAllotments. Both insert paths keep this split.
        invoiceExtDao.insertAllotments(attachments, invoiceId);
    }

    public void insertItemAttachments(List<AbstractDocument> attachments, Long itemId) throws CreateException {
        invoiceExtDao.insertFilteredAllotments(attachments, itemId);
    }


    /**
     * Maps each report row to a Visit. The item id goes to setCustomerId, the invoice id to
     * setRouteId, the customer to setStore, the product unit to setPayment, and quantity and net
     * price (as Double.toString text) to setNote and setComment. Every row gets order number 3.
     * The optional policy, type, condition row and tracking collection are set only when their
     * columns are not NULL.
     */
    private List<Visit> readReportItems(Cursor cursor) throws FinderException {
        List<Visit> items = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                Visit item = new Visit();
                item.setOrderNumber(3);
                item.setCustomerId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setRouteId(cursor.getLong(cursor.getColumnIndex("PARENT_ID")));
                item.setStore(customerDao.fetchCustomerById(cursor.getLong(cursor.getColumnIndex("ITEM_CUSTOMER_ID")), false));
                // Unlike queryItems, which passes the caller's flag, the product unit is always
                // looked up with true here.
                item.setPayment(productDao.findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), true));
                item.setNote("" + cursor.getDouble(cursor.getColumnIndex("ITEM_QUANTITY_SUM")));
                item.setComment("" + cursor.getDouble(cursor.getColumnIndex("ITEM_NET_PRICE_SUM")));

                int index = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(index)) {
                    item.setDelivery(freePolicyDao.findById(cursor.getLong(index)));
                }

                index = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(index)) {
                    NamedEntry type = lookupDao.findNamedEntry(cursor.getLong(index));
                    item.setStatus(type);
                }

                index = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(index)) {
                    item.setUpdateTime(cursor.getLong(index));

                }

                index = cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION");
                if (!cursor.isNull(index)) {
                    long trackingFactorId = cursor.getLong(index);
                    item.setSignature(productDao.findAttachmentById(trackingFactorId));
                }

                items.add(item);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0641\u0631\u0648\u0634 \u06af\u0631\u0645");
        }
        return items;
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
