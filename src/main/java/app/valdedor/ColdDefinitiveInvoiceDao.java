/*
 * Reads and writes cold definitive invoices for the InvoiceDao contract over a local SQLite
 * accessor: header rows live in TBL_DM_COLD_DEFINITIVE_INVOICE and their lines in
 * TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM. Writes go through insertInvoice or updateInvoice, which
 * call buildInvoiceValues and buildItemValues to turn the model's server keys into local ids
 * through the collaborator DAOs built in the constructor. On insert, the overwrite flag decides
 * whether notes, prices and deleted lines are stored. Reads go through four mappers: readInvoices
 * builds full objects, readInvoicesBasic maps the aggregated UNION lists, queryItems builds lines
 * and readItemSummaries builds line reports. Note, flag and date operations are handed to the
 * shared SalesDocumentDao, and the date-window lists and reports keep to invoices registered by
 * the session's current sales office.
 */
package app.valdedor;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.data.ProductRepository;
import app.data.contract.EnforcementDao;
import app.distribution.DistributionDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.dao.schema.InvoiceContract;
import app.dao.schema.InvoiceDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.dao5.ItemDao;
import app.database.DocumentDao;
import app.invoice.filter.InvoiceFilter;
import app.location4.LocationDao;
import app.model2.AbstractDocument;
import app.model2.Assignment2;
import app.model2.Attribute;
import app.model2.Customer3;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.DefinitiveInvoiceItem;
import app.model2.NumberedItemData;
import app.model2.Enrollment;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Offer;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.ServiceOrder;
import app.model2.Suggestion;
import app.model2.UserLocationPeriod;
import app.plant.PlantDao;
import app.product.ProductDao;
import app.provider.TellaTecDao;
import app.dratano.DistributionAssignmentDaoImpl;
import app.dratano.dao.SalesDocumentDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.store.dao.StoreDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import app.workflow.Contact;
import app.workflow.Item;
import app.workflow.Visit;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;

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
 * Methods this invoice kind does not serve throw UnsupportedOperationException instead of
 * returning an empty result, so a caller that reaches one fails at once rather than treating the
 * kind as having no data.
 */
public class ColdDefinitiveInvoiceDao extends DaoBase implements InvoiceDao {

    /**
     * Resolves customers by server key when writing and by local id when reading. It also finds,
     * or creates, the account record behind an invoice's suggestion and resolves the FK_ADRS
     * header.
     */
    private CustomerDao customerDao;
    /**
     * Turns the registrant's user and location server keys into the FK_USRSLOF_REGISTRANT id when
     * writing, and turns that id back into a registrant header when reading.
     */
    private DocumentDao documentDao;
    /**
     * Lookup source for named entries by code pair or by id, and for currency, sales type, sales
     * area and payment agreement rows, in both the write and the read direction.
     */
    private DataDao dataDao;
    private LocationDao locationDao;
    /**
     * Plant side of the mapping: findAssignment turns a plant server key into FK_PLANT on write,
     * and findDocument turns the stored id back into a plant on read.
     */
    private TellaTecDao tellaTecDao;

    /**
     * Product side of the mapping: products, product units, packs, tracking factors and tracking
     * factor collections, including creating a collection when insertInvoice finds no stock entry
     * for it.
     */
    private ProductRepository productRepository;
    /**
     * Free product policy on each line: looked up by linked id on write to fill
     * FK_SLPLCY_FREE_PRODUCT_POLICY, and by stored id on read.
     */
    private EnforcementDao salesPolicyDao;
    private ItemDao itemDao;

    /**
     * Receives every flag, start date and note (attachment) operation of this class, at invoice
     * level keyed by the invoice id and at line level keyed by the line id.
     */
    private SalesDocumentDao salesDocumentDao;
    private DistributionDao distributionDao;
    /**
     * Used only when reading, to turn FK_MAIN_BROKER back into a broker; on write the broker's own
     * id is stored directly.
     */
    private MainBrokerDao mainBrokerDao;

    /**
     * Every collaborator is built over the same accessor as the base class, so lookups made while
     * building a row see rows this DAO has just written. Only the sales document helper takes an
     * extra ColdDefinitiveInvoiceQueries argument, and every flag, note and start date method
     * below delegates to that helper.
     */
    public ColdDefinitiveInvoiceDao(SqliteAccessor dataBase) {
        super(dataBase);

        dataDao = new SalesDatabaseDao(dataBase);
        productRepository = new ProductDao(dataBase);
        documentDao = new CyvoTroDaoImpl(dataBase);
        salesPolicyDao = new SalesPolicyDao(dataBase);
        locationDao = new LocationDao(dataBase);
        customerDao = new app.customer.CustomerDao(dataBase);
        tellaTecDao = new PlantDao(dataBase);
        itemDao = new StoreDao(dataBase);
        distributionDao = new DistributionAssignmentDaoImpl(dataBase);
        salesDocumentDao = new SalesDocumentDao(dataBase, new ColdDefinitiveInvoiceQueries());
        mainBrokerDao = new MainBrokerSqlDao(dataBase);

    }

    /**
     * Answers from the helper's shared check for the id. The IS_SHARED column it concerns is
     * written from getClosed() in buildInvoiceValues and read back as the closed flag.
     */
    @Override
    public boolean isLocked(Long customerId) throws FinderException {
        return salesDocumentDao.isShared(customerId);
    }

    /**
     * Passes the three strings to the helper's updateDocTypeByGuid in the order received; nothing
     * is written by this class itself.
     */
    @Override
    public void updateReference(String customerId, String visitId, String lineIds) throws UpdateException {
        salesDocumentDao.updateDocTypeByGuid(customerId, visitId, lineIds);
    }

    /**
     * Full update: overwrite is false, so the header's price columns are written and IS_CALCULATED
     * follows the approved flag; saveChanges is the variant that leaves the prices out.
     */
    @Override
    public void updateDocument(SalesDocument Po) throws UpdateException {
        updateInvoice(Po, false);
    }

    /**
     * Deletes every header whose FK_DIST_ASSIGNMENT equals the id, not the row with that _id; line
     * rows and notes are left in place. A DataBaseException is rethrown as RemoveException
     * carrying the column name and the id.
     */
    @Override
    public void removeById(Long customerId) throws RemoveException {
        // The id is concatenated into the clause. A null id yields FK_DIST_ASSIGNMENT = null,
        // which SQL never evaluates as true, so nothing is deleted and no error is raised.
        String where = "FK_DIST_ASSIGNMENT = "
                + customerId;
        try {
            database.deleteRows2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"FK_DIST_ASSIGNMENT"},
                    new Object[]{customerId});
        }

    }

    /**
     * Like the other methods here that throw UnsupportedOperationException, this signals that
     * lookups by customer are not served for this invoice kind.
     */
    @Override
    public List<SalesDocument> findByCustomer(Long customerId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByAssignment(Long itemId, boolean isSaveData) {
        throw new UnsupportedOperationException();
    }

    /**
     * Answers from the helper's printed check for the id, not from counting line rows. IS_PRINTED
     * is written from the released flag in buildInvoiceValues.
     */
    @Override
    public boolean hasItems(Long customerId) throws FinderException {
        return salesDocumentDao.isPrinted(customerId);
    }

    /**
     * Hands the id to the helper's resetById; no column is written by this class itself.
     */
    @Override
    public void markPrinted(Long customerId) throws UpdateException {
        salesDocumentDao.resetById(customerId);
    }

    /**
     * Lists one tour's invoices with per-invoice line aggregates, where customerId is matched
     * against tour._id. Three copies of one aggregate query, differing only in the status id, are
     * joined with UNION and mapped by readInvoicesBasic.
     */
    @Override
    public List<SalesDocument> findByPeriod(boolean isSingle, Long customerId, Date from, Date to) throws FinderException {
        // The session's current sales office must be set, as its id is read below without a check.
        // It fills FK_USRSLOF_REGISTRANT, so only invoices registered under that office come back.
        UserLocationPeriod salesOffice = SessionManager.getInstance()
                .getCurrentUserSalesOffice();
        // Both bounds are exclusive and compared as epoch milliseconds. With from = 1000 and to =
        // 2000, rows registered at 1000 or at 2000 are left out and a row at 1500 is kept.
        String dateConstraint = "cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s ";

        // Each of the three lookups must find an entry, because getId() is called on the result
        // while formatting the SQL with no null check.
        NamedEntry notYetSubmittedStatus = dataDao.findNamedEntryByCodes(
                "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                "2");
        NamedEntry approvedStatus = dataDao.findNamedEntryByCodes(
                "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                "4");
        NamedEntry amountRejected = dataDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE",
                "6");

        // COUNT(column) skips NULLs, so the weight and volume sums become NULL once any line's
        // unit lacks the value. Three lines with one NULL WEIGHT give COUNT(cdi._id) = 3 and
        // COUNT(WEIGHT) = 2, so ITEMS_WEIGHT is NULL instead of a partial total. The inner joins
        // also drop invoices that have no lines, no unit row or no tour item.
        String customMainQuery = "SELECT cdi.*, COUNT(i._id) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, " +
                "CASE WHEN COUNT(cdi._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, " +
                "CASE WHEN COUNT(cdi._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME " +
                " FROM TBL_DM_COLD_DEFINITIVE_INVOICE cdi" +
                " join TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM i " +
                " on (cdi._id = i.FK_COLD_DEFINITIVE_INVOICE) join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = i.FK_PRDT_MEUN)" +
                "join TBL_DM_TOUR_ITEM ti on (cdi.FK_TOUR_ITEM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) ";

        // GROUP BY cdi._id folds the line join back to one row per invoice, so cdi.* holds that
        // invoice's header and the aggregates cover only its lines.
        String where1 = " where (tour._id = %s) " + " and  cdi.FK_LKP_STATUS = %s " + " and " + dateConstraint
                + " and cdi.FK_USRSLOF_REGISTRANT = %s " + " GROUP BY cdi._id";

        // Values are formatted straight into the SQL text with %s. Ids and epoch times print as
        // plain digits, and a null tour id prints as null, which matches no row.
        String rawSql = String.format(customMainQuery
                        + where1, customerId, notYetSubmittedStatus.getId(),
                from.getTime(),
                to.getTime(),
                salesOffice.getId());

        // UNION, unlike UNION ALL, also removes duplicate rows. Each branch filters a single
        // status id, so an invoice lands in only one branch unless two looked-up ids coincide.
        rawSql = rawSql + " union ";

        String rawSql1 = String.format(customMainQuery
                        + where1, customerId, approvedStatus.getId(),
                from.getTime(),
                to.getTime(), salesOffice.getId());

        rawSql1 = rawSql + rawSql1;

        rawSql1 = rawSql1 + " union ";

        String rawSql2 = String.format(customMainQuery
                        + where1, customerId, amountRejected.getId(),
                from.getTime(),
                to.getTime(),
                salesOffice.getId());

        rawSql = rawSql1 + rawSql2;
        // The cursor is closed in finally only after readInvoicesBasic has consumed it, so the
        // returned list is fully built before the close.
        Cursor c = null;
        try {
            c = database.rawQuery2(rawSql, null);
            return readInvoicesBasic(c);
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"_id"},
                    new Object[]{customerId});
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByOwner(Long customerId, boolean isSaveData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long tourId, Long customerId) {
        throw new UnsupportedOperationException();
    }


    /**
     * Passes tourId, customerId and guid to the helper's updateDocTypeById unchanged.
     */
    @Override
    public void updateSignature(Long tourId, String customerId, String guid)
            throws UpdateException {
        salesDocumentDao.updateDocTypeById(tourId, customerId, guid);

    }

    @Override
    public SalesDocument findByGuid(String guid, boolean isSaveData, boolean readActivities) {
        throw new UnsupportedOperationException();
    }

    /**
     * Loads every invoice whose FK_TOUR_ITEM equals the id, fully built by readInvoices.
     * isSaveData also loads each invoice's lines, and readActivities also picks its active
     * assignment. The id is bound as a ? parameter rather than written into the text.
     */
    @Override
    public List<SalesDocument> findInvoices(Long customerId, boolean isSaveData,
                                            boolean readActivities) throws FinderException {
        String where = "FK_TOUR_ITEM"
                + " = ?";
        // A null id fails here with NullPointerException before any query runs.
        String[] params = new String[]{customerId.toString()};
        Cursor c = null;
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        try {
            c = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    InvoiceContract.INVOICE_COLUMNS, where, params);
            invoices = readInvoices(c, isSaveData, null, null, readActivities);
            return invoices;
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"FK_TOUR_ITEM"},
                    new Object[]{customerId});
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByAddress(Long customerId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findUnsent(boolean isSaveData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByContract(Long contractId, boolean isSaveData) {
        throw new UnsupportedOperationException();
    }


    /**
     * The same three-status UNION as findByPeriod but without the tour joins. Invoices with no
     * tour item are therefore included, as long as they have at least one line and fall inside the
     * window for the current sales office.
     */
    @Override
    public List<SalesDocument> findByDateRange(boolean isSingle, Date from, Date to) throws FinderException {
        UserLocationPeriod salesOffice = SessionManager.getInstance()
                .getCurrentUserSalesOffice();

        // The registrant condition is folded into the date constraint, so each branch formats four
        // values in this order: status id, from, to and sales office id.
        String dateConstraint = "cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s " +
                " and cdi.FK_USRSLOF_REGISTRANT = %s ";
        NamedEntry notYetSubmittedStatus = dataDao.findNamedEntryByCodes(
                "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                "2");
        NamedEntry approvedStatus = dataDao.findNamedEntryByCodes(
                "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                "4");
        NamedEntry amountRejected = dataDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE",
                "6");
        String customMainQuery = "SELECT cdi.*, COUNT(i._id) ITEMS_COUNT, SUM(i.QUANTITY) ITEMS_QUANTITY, " +
                "CASE WHEN COUNT(cdi._id) != COUNT(prdUnit.WEIGHT) THEN NULL ELSE SUM(prdUnit.WEIGHT * i.QUANTITY) END AS ITEMS_WEIGHT, " +
                "CASE WHEN COUNT(cdi._id) != COUNT(prdUnit.VOLUME) THEN NULL ELSE SUM(prdUnit.VOLUME * i.QUANTITY) END AS ITEMS_VOLUME " +
                " FROM TBL_DM_COLD_DEFINITIVE_INVOICE cdi" +
                " join TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM i on (cdi._id = i.FK_COLD_DEFINITIVE_INVOICE) " +
                "join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = i.FK_PRDT_MEUN)";

        // GROUP BY cdi._id gives one row per invoice, with the aggregate columns that
        // readInvoicesBasic reads when they are non-null.
        String where = " where " + " cdi.FK_LKP_STATUS = %s " + " and " + dateConstraint + " GROUP BY cdi._id";

        String rawSql = String.format(customMainQuery
                        + where, notYetSubmittedStatus.getId(),
                from.getTime(), to.getTime(), salesOffice.getId());

        rawSql = rawSql + " union ";

        String rawSql1 = String.format(customMainQuery
                        + where, approvedStatus.getId(), from.getTime(),
                to.getTime(), salesOffice.getId());

        rawSql1 = rawSql + rawSql1;

        rawSql1 = rawSql1 + " union ";

        String rawSql2 = String.format(customMainQuery
                        + where, amountRejected.getId(), from.getTime(),
                to.getTime(), salesOffice.getId());

        rawSql = rawSql1 + rawSql2;
        Cursor c = null;
        try {
            c = database.rawQuery2(rawSql, null);
            return readInvoicesBasic(c);
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Hands the id to the helper's clearFlagById; no price column is touched by this class itself.
     */
    @Override
    public void resetPrices(Long id) throws UpdateException {
        salesDocumentDao.clearFlagById(id);
    }

    @Override
    public void updateStatusById(String customerId, Long statusId) {

    }

    /**
     * Same query and mapping as findInvoices, but the interface declares no checked exception
     * here. The FinderException therefore leaves through sneakyThrow, and callers still receive a
     * FinderException at runtime although the compiler does not ask them to catch it.
     */
    @Override
    public List<SalesDocument> listInvoices(Long customerId, boolean isSaveData,
                                            boolean readActivities) {
        String where = "FK_TOUR_ITEM"
                + " = ?";
        String[] params = new String[]{customerId.toString()};
        Cursor c = null;
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        try {
            c = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    InvoiceContract.INVOICE_COLUMNS, where, params);
            invoices = readInvoices(c, isSaveData, null, null, readActivities);
            return invoices;
        } catch (FinderException e) {
            throw sneakyThrow(new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"FK_TOUR_ITEM"},
                    new Object[]{customerId}));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Builds the full invoice for one local _id through readInvoices and returns the first mapped
     * row. The id is concatenated into the clause, so a null id matches nothing and ends in the
     * empty-result exception below.
     */
    @Override
    public SalesDocument findById(Long visitId, boolean isSaveData,
                                  boolean readActivities) throws FinderException {
        String where = "_id" + " = "
                + visitId;
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        Cursor c = null;
        try {
            c = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    InvoiceContract.INVOICE_COLUMNS, where, null);
            invoices = readInvoices(c, isSaveData, null, null, readActivities);
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"_id"},
                    new Object[]{visitId});
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // An empty result becomes a FinderException with no cause, so this method never returns
        // null and callers can rely on a loaded invoice.
        if (invoices.isEmpty()) {
            throw new FinderException(
                    null,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"_id"},
                    new Object[]{visitId});
        } else
            return invoices.get(0);
    }

    @Override
    public void updateAll(List<String> orderItems, String first, String second) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes a visit item through a fresh TourActivityDao over the same database; none of this
     * DAO's own tables is touched.
     */
    @Override
    public void deleteById(Long orderItemId) {
        new TourActivityDao(database)
                .deleteVisitItem(orderItemId);
    }

    /**
     * Finds one line by its own _id through queryItems and fails when none matches. Parent links
     * are resolved only among the lines of the same result, so a line loaded alone gets no parent
     * object even when PARENT_ITEM_INDEX is set.
     */
    @Override
    public DrataNoItem findItem(Long invoiceId, boolean readActivities)
            throws FinderException {
        String where = "_id"
                + " = " + invoiceId;
        List<DrataNoItem> invoiceItems = queryItems(where,
                readActivities);
        if (invoiceItems.isEmpty()) {
            throw new FinderException(
                    null,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"_id"},
                    new Object[]{invoiceId});
        } else {
            return invoiceItems.get(0);
        }

    }

    /**
     * Line notes are keyed by the line's _id; updateInvoice calls this for each freshly inserted
     * line before inserting that line's notes.
     */
    public void deleteItemNotes(Long invoiceItemId) throws RemoveException {
        salesDocumentDao.removeByParentId(invoiceItemId);
    }

    /**
     * Update with overwrite true: buildInvoiceValues leaves out the header price columns and
     * writes IS_CALCULATED as 0 whenever the approved flag is present. The lines are still
     * rewritten with their prices.
     */
    @Override
    public void saveChanges(SalesDocument order) throws UpdateException {
        updateInvoice(order, true);

    }

    /**
     * Invoice-level notes are keyed by the invoice's _id; updateInvoice calls this only when a
     * non-empty list is about to replace them.
     */
    public void deleteInvoiceNotes(Long invoiceId) throws RemoveException {
        salesDocumentDao.removeByOwnerId(invoiceId);
    }

    /**
     * Loads the lines whose FK_COLD_DEFINITIVE_INVOICE equals the given invoice _id. readInvoices
     * calls it with its isSaveData flag in the readActivities slot, and queryItems passes that
     * flag on to findNorriLia.
     */
    @Override
    public List<DrataNoItem> findItems(Long customerId, boolean readActivities)
            throws FinderException {
        String where = "FK_COLD_DEFINITIVE_INVOICE"
                + " = " + customerId;
        try {
            List<DrataNoItem> invoiceItems = queryItems(where,
                    readActivities);
            return invoiceItems;
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"FK_COLD_DEFINITIVE_INVOICE"},
                    new Object[]{customerId});
        }
    }

    /**
     * Deletes only the invoice's stored location row and then detaches it from the object; the
     * invoice row stays. The invoice must be a ColdDefinitiveInvoiceData or the cast throws
     * ClassCastException. If the delete fails, the location stays attached because the exception
     * leaves before the reset.
     */
    @Override
    public void removeItem(SalesDocument invoice) throws RemoveException {
        if (invoice.getLocation() != null) {
            try {
                locationDao.delete(((ColdDefinitiveInvoiceData) invoice).getLocation().getId());

            } catch (RemoveException e) {
                throw new RemoveException(
                        e,
                        "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc", invoice);
            }
            invoice.setLocation(null);
        }

    }

    @Override
    public boolean removeByGuid(String customerId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findLatest(Long tourId, boolean isSaveData) {
        throw new UnsupportedOperationException();
    }

    /**
     * Keeps the tour item's invoices whose status is in the id list built from the lookups. The
     * tour item id is bound as a parameter, while the status ids are written into the text. A
     * failure is rethrown unchecked, carrying both the tour item id and the joined status ids.
     */
    @Override
    public List<SalesDocument> listItemsByFilter(Long customerId,
                                                 NamedEntry[] statusLookups, boolean readActivities, boolean isSaveData) {
        String where = "FK_TOUR_ITEM"
                + " = ?";
        List<Long> ids = new ArrayList<Long>();
        // Each lookup must be non-null, and its id is collected in array order.
        for (NamedEntry language : statusLookups) {
            ids.add(language.getId());
        }
        where = where + " and "
                + "FK_LKP_STATUS"
                + " in (" + AppUtils.joinLongIds(ids);
        where = where + ")";
        String[] params = new String[]{customerId.toString()};
        Cursor c = null;
        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        try {
            c = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    InvoiceContract.INVOICE_COLUMNS, where, params);
            invoices = readInvoices(c, readActivities, null, null, isSaveData);
            return invoices;
        } catch (FinderException e) {
            String[] columns = {
                    "FK_TOUR_ITEM",
                    "FK_LKP_STATUS"};
            Object[] values = {customerId,
                    AppUtils.joinLongIds(ids)};
            throw sneakyThrow(new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    columns, values));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * findById runs first, so a missing invoice surfaces as a RemoveException with the finder
     * error as cause instead of ever reaching the delete. The FinderException clause has to come
     * before the general Exception clause, which passes everything else on unchanged.
     */
    @Override
    public void clearItems(Long customerId) {

        try {
            findById(customerId, false, false);
            salesDocumentDao.removeById(customerId);
        } catch (FinderException e) {
            throw sneakyThrow(new RemoveException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"_id"},
                    new Object[]{customerId}));
        } catch (Exception e) {
            // Any other failure, including unchecked ones, is passed on to the caller, so a failed
            // delete is never taken as done.
            throw sneakyThrow(e);
        }
    }

    /**
     * Answers with the helper's start date for the id; the CREATE_DATE column written by
     * insertInvoice is not read here.
     */
    @Override
    public Date getCreateDate(Long customerId) throws FinderException {
        return salesDocumentDao.findStartDate(customerId);
    }

    /**
     * Insert with overwrite false: invoice notes, line allotments and every price column are
     * stored, and lines marked deleted are inserted as well.
     */
    @Override
    public Long insert(SalesDocument order) throws CreateException {
        return insertInvoice(order, false);
    }

    /**
     * Returns the notes stored under the invoice id; readInvoices calls this once per mapped
     * invoice.
     */
    public List<AbstractDocument> findInvoiceNotes(Long invoiceId)
            throws FinderException {
        return salesDocumentDao.findByOwnerId(invoiceId);

    }

    /**
     * Maps a server key to the local _id of the first invoice carrying it, or returns null when
     * there is none; no new number is computed. A null srvPk yields SRV_PK = null, which matches
     * nothing, so the result is null.
     */
    @Override
    public Long nextNumber(Long srvPk) {
        String where = "SRV_PK" + " = "
                + srvPk;
        Cursor c = null;
        try {
            c = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    InvoiceContract.INVOICE_COLUMNS, where, null);
            if (c.moveToNext()) {
                return c.getLong(c
                        .getColumnIndex("_id"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }


    /**
     * Line notes go through the helper's filtered insert, while invoice-level notes use
     * insertAllotments.
     */
    public void insertItemNotes(List<AbstractDocument> notes, Long invoiceItemId)
            throws CreateException {

        salesDocumentDao.insertFilteredAllotments(notes, invoiceItemId);
    }

    /**
     * The result comes from the helper's findPendingDocs.
     */
    @Override
    public List<NumberedItemData> findAllTypes() {
        return salesDocumentDao.findPendingDocs();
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
     * Builds the report SQL with buildFilterQuery and maps each line row to a Visit through
     * readItemSummaries. findRouteVisitsByDateRange follows the identical path.
     */
    @Override
    public List<Visit> findVisitsByDateRange(
            InvoiceFilter filter, Date from, Date to) throws FinderException {
        String rawSql = buildFilterQuery(filter, from, to);
        Cursor c = null;
        try {
            c = database.rawQuery2(rawSql, null);
            return readItemSummaries(c);
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Produces one SQL text of line-level rows for invoices with status code 2 or 4, registered by
     * the current sales office inside the window and narrowed by the filter. Optional joins are
     * appended to the select first and their conditions after the where clause, so every join has
     * a matching condition behind the same test.
     */
    private String buildFilterQuery(InvoiceFilter filter, Date from,
                                    Date to) {

        UserLocationPeriod salesOffice = SessionManager.getInstance()
                .getCurrentUserSalesOffice();

        // Mode 1 adds no scope, mode 2 keeps only invoices with no tour item, and mode 3 adds the
        // tour joins and restricts tour._id to the filter customer's id. Any other value behaves
        // like 1, because only 2 and 3 add conditions.
        int mode = filter.getMode();
        // DISTINCT matters once the tag joins are added: a customer with two matching tags would
        // otherwise repeat each of its lines, and identical rows collapse to one.
        // ITEM_NET_PRICE_SUM multiplies by IS_CALCULATED, stored as 1 or 0, so NET_PRICE 1200 on
        // an invoice with IS_CALCULATED 0 gives 0.
        String customMainQuery = " select distinct cdii._id, cdi._id as PARENT_ID, cdii.QUANTITY as ITEM_QUANTITY_SUM, " +
                "cdii.NET_PRICE * cdi.IS_CALCULATED as ITEM_NET_PRICE_SUM," +
                " customer.NAME, " +
                "customer._id as ITEM_CUSTOMER_ID, customer.CODE, cdii.FK_SLPLCY_FREE_PRODUCT_POLICY, cdii.FK_PRDT_MEUN, " +
                "product.NAME, product.CODE, unit.NAME, cdii.FK_SLPLCY_FREE_PRODUCT_POLICY, cdii.FK_LKP_TYPE, " +
                "cdii.FREE_PRODUCT_CONDITION_ROW_ID, cdii.FK_TRACKING_FACTOR_COLLECTION from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii " +
                " join TBL_DM_COLD_DEFINITIVE_INVOICE cdi " +
                " on (cdi._id = cdii.FK_COLD_DEFINITIVE_INVOICE)" +
                " join TBL_GN_LOOKUP lkp " +
                " on (cdi.FK_LKP_STATUS = lkp._id) " +
                " join TBL_DM_CUSTOMER customer " +
                " on (customer._id = cdi.FK_CSMR)" +
                " join TBL_DM_PRDT_MEUN_INF prdUnit " +
                " on (prdUnit._id = cdii.FK_PRDT_MEUN)" +
                " join TBL_DM_PRODUCT product " +
                " on (product._id = prdUnit.FK_PRDT)" +
                " join TBL_DM_MEASUREMENT_UNIT unit " +
                " on (unit._id = prdUnit.FK_MEASUREMENT)";

        // The mode 3 text repeats the base select and adds the tour item and tour joins. Their
        // inner joins drop invoices without a tour item, and they provide the tour alias that the
        // mode 3 condition below refers to.
        if (mode == 3) {
            customMainQuery = " select distinct cdii._id, cdi._id as PARENT_ID, cdii.QUANTITY as ITEM_QUANTITY_SUM, " +
                    "cdii.NET_PRICE * cdi.IS_CALCULATED as ITEM_NET_PRICE_SUM," +
                    " customer.NAME, " +
                    "customer._id as ITEM_CUSTOMER_ID, customer.CODE, cdii.FK_SLPLCY_FREE_PRODUCT_POLICY, cdii.FK_PRDT_MEUN, " +
                    "product.NAME, product.CODE, unit.NAME, cdii.FK_SLPLCY_FREE_PRODUCT_POLICY, cdii.FK_LKP_TYPE, " +
                    "cdii.FREE_PRODUCT_CONDITION_ROW_ID, cdii.FK_TRACKING_FACTOR_COLLECTION from TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM cdii " +
                    " join TBL_DM_COLD_DEFINITIVE_INVOICE cdi " +
                    " on (cdi._id = cdii.FK_COLD_DEFINITIVE_INVOICE)" +
                    " join TBL_GN_LOOKUP lkp " +
                    " on (cdi.FK_LKP_STATUS = lkp._id) " +
                    " join TBL_DM_CUSTOMER customer " +
                    " on (customer._id = cdi.FK_CSMR)" +
                    " join TBL_DM_PRDT_MEUN_INF prdUnit " +
                    " on (prdUnit._id = cdii.FK_PRDT_MEUN)" +
                    " join TBL_DM_PRODUCT product " +
                    " on (product._id = prdUnit.FK_PRDT)" +
                    " join TBL_DM_MEASUREMENT_UNIT unit " +
                    " on (unit._id = prdUnit.FK_MEASUREMENT)" +
                    " join TBL_DM_TOUR_ITEM ti on (cdi.FK_TOUR_ITEM = ti._id) join TBL_DM_TOUR tour  on (ti.FK_TOUR = tour._id)";
        }

        // The customer tag join is added only when a seller is set and no single customer is
        // chosen. The tag condition further down uses the same test, so custTag exists whenever it
        // is referenced.
        if (filter.getSeller() != null && filter.getLocation() == null)
            customMainQuery = customMainQuery + " join TBL_DM_CUSTOMER_TAG_INF custTag " +
                    " on (custTag.FK_CUSTOMER = customer._id)";
        // Same pairing for products: the product tag join and its condition both require a
        // reseller with no single product group chosen, so prdTag is never referenced without
        // being joined.
        if (filter.getReseller() != null && filter.getGroup() == null) {
            customMainQuery = customMainQuery + " join TBL_DM_PRODUCT_TAG_INF prdTag " +
                    " on (prdTag.FK_PRODUCT = prdUnit.FK_PRDT)";
        }


        // The window appears twice with identical bounds and so acts as one exclusive range.
        // Status is tested through lkp.CODE values rather than lookup ids, so no lookup query is
        // needed here.
        String whereClause = " where " +
                "((cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s) and (cdi.REGISTER_DATE > %s and cdi.REGISTER_DATE < %s)) " +
                "and (lkp.CODE = 2 or lkp.CODE = 4) " +
                " and cdi.FK_USRSLOF_REGISTRANT = %s";

        String rawSql = customMainQuery + String.format(whereClause, from.getTime(),
                to.getTime(),
                from.getTime(),
                to.getTime(),
                salesOffice.getId());

        // A chosen branch narrows the match to that single tag id; otherwise any tag the seller
        // carries is accepted. With branch id 40 the condition names 40 alone, whatever tags the
        // seller holds.
        if (filter.getSeller() != null && filter.getLocation() == null) {
            List<Long> valueList = new ArrayList<Long>();
            if (filter.getBranch() != null)
                valueList.add(filter.getBranch().getId());
            else {

                for (Attribute value : filter.getSeller().getTags())
                    valueList.add(value.getId());
            }

            String cond = String.format(" and custTag.FK_TAG in (%s)", AppUtils.joinLongIds(valueList));
            rawSql += cond;
        }

        // Mirrors the seller branch for products: a chosen warehouse narrows the match to its
        // single tag id, and otherwise every tag the reseller carries is accepted.
        if (filter.getReseller() != null && filter.getGroup() == null) {
            List<Long> valueList = new ArrayList<Long>();
            if (filter.getWarehouse() != null)
                valueList.add(filter.getWarehouse().getId());
            else {

                for (Attribute value : filter.getReseller().getTags())
                    valueList.add(value.getId());
            }

            String cond = String.format(" and prdTag.FK_TAG in (%s)", AppUtils.joinLongIds(valueList));
            rawSql += cond;
        }

        // Condition for the mode chosen above; mode 3 relies on the tour joins that only the mode
        // 3 select text contains.
        if (filter.getMode() != 1) {
            if (filter.getMode() == 2) {
                rawSql += " and (cdi.FK_TOUR_ITEM is null)";
            } else if (filter.getMode() == 3) {
                String cond = String.format(" and (tour._id = %s)", filter.getCustomer().getId());
                rawSql += cond;
            }
        }
        // A chosen customer restricts the rows to that customer. It also kept the customer tag
        // join out above, so the two customer filters never apply together.
        if (filter.getLocation() != null) {
            String cond = String.format(" and (customer._id = %s)", filter.getLocation().getId());
            rawSql += cond;
        }

        // A chosen group is matched against the unit's product id, which also kept the product tag
        // join out above.
        if (filter.getGroup() != null) {
            String cond = String.format(" and (prdUnit.FK_PRDT = %s)", filter.getGroup().getId());
            rawSql += cond;
        }

        return rawSql;
    }


    /**
     * Invoice-level notes go through the helper's unfiltered insertAllotments, unlike line notes,
     * which use the filtered insert.
     */
    public void insertInvoiceNotes(List<AbstractDocument> notes, Long invoiceId)
            throws CreateException {

        salesDocumentDao.insertAllotments(notes, invoiceId);

    }

    /**
     * Looks up the ACTIVITY_TYPE entry with code 3 and asks a fresh TourActivityDao whether a
     * visit row ties ownerId, customerId and that type together. The lookup must succeed, as its
     * id is read without a null check.
     */
    @Override
    public Boolean isOwnedBy(Long ownerId, Long customerId) {
        NamedEntry visitItemType = dataDao.findNamedEntryByCodes(
                "ACTIVITY_TYPE", "3");
        return new TourActivityDao(database).hasVisitTriple(ownerId,
                customerId, visitItemType.getId());
    }

    @Override
    public void applyItems(List<SalesResponse> items, NamedEntry status) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike listItemsByFilter, which matches FK_TOUR_ITEM, this joins through the tour item to
     * the tour and matches tour._id, so it returns invoices from every item of that tour. Both the
     * tour id and the status ids are written into the SQL text.
     */
    @Override
    public List<SalesDocument> findItemsByFilter(Long customerId,
                                                 NamedEntry[] statusLookups, boolean readActivities, boolean isSaveData) throws FinderException {
        List<Long> ids = new ArrayList<Long>();
        for (NamedEntry language : statusLookups) {
            ids.add(language.getId());
        }
        String condition = " and cdi.FK_LKP_STATUS"
                + " in (" + AppUtils.joinLongIds(ids);

        condition = condition + ")";

        String query = String.format(" select cdi.*  from TBL_DM_COLD_DEFINITIVE_INVOICE cdi " +
                " join TBL_DM_TOUR_ITEM tourItem " +
                " on (tourItem._id = cdi.FK_TOUR_ITEM)" +
                " join TBL_DM_TOUR tour " +
                " on (tour._id = tourItem.FK_TOUR)" +
                " where tour._id = %s " + condition, customerId.toString());

        List<SalesDocument> invoices = new ArrayList<SalesDocument>();
        Cursor c = null;
        try {
            c = database.rawQuery2(query, null);
            invoices = readInvoices(c, readActivities, null, null, isSaveData);
            return invoices;
        } catch (FinderException e) {
            // The error reports the tour id under the _id column name, together with the joined
            // status ids.
            String[] columns = {
                    "_id",
                    "FK_LKP_STATUS"};
            Object[] values = {customerId,
                    AppUtils.joinLongIds(ids)};
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    columns, values);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * The result comes from the helper's findTiacId for the given id.
     */
    @Override
    public Long getSequence(Long orderId) {
        return salesDocumentDao.findTiacId(orderId);
    }

    @Override
    public Customer3 findHeader(Long customerId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the same clause as listItemsByFilter but returns only the cursor's row count. No row is
     * mapped, so none of the per-row lookups of readInvoices run.
     */
    @Override
    public int countItemsByFilter(Long customerId,
                                  NamedEntry[] statusLookups, boolean readActivities, boolean isSaveData) {

        List<Long> ids = new ArrayList<Long>();
        for (NamedEntry language : statusLookups) {
            ids.add(language.getId());
        }
        String where = "FK_TOUR_ITEM"
                + " = ?";

        where = where + " and "
                + "FK_LKP_STATUS"
                + " in (" + AppUtils.joinLongIds(ids);

        where = where + ")";

        String[] params = new String[]{customerId.toString()};
        Cursor c = null;
        try {
            c = database.query2("TBL_DM_COLD_DEFINITIVE_INVOICE",
                    InvoiceContract.INVOICE_COLUMNS, where, params);
            return c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Same SQL and mapping as findVisitsByDateRange; both go through buildFilterQuery with the
     * same filter and window.
     */
    @Override
    public List<Visit> findRouteVisitsByDateRange(InvoiceFilter filter, Date from, Date to) throws FinderException {

        String rawSql = buildFilterQuery(filter, from, to);
        Cursor c = null;
        try {
            c = database.rawQuery2(rawSql, null);
            return readItemSummaries(c);
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    @Override
    public void saveAll(List<SalesDocument> invoices) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findActive(Long visitId, boolean isSaveData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countItems(Long customerId, Long itemId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Insert with overwrite true: lines marked deleted are skipped, no notes or allotments are
     * stored, the price columns are left out, and IS_CALCULATED is written as 0 when the approved
     * flag is present.
     */
    @Override
    public Long insertNew(SalesDocument order) throws CreateException {
        return insertInvoice(order, true);
    }

    /**
     * Linear search returning the first line whose index equals the given one, or null. With lines
     * indexed 1, 2, 3, a parent index of 2 returns the second line and 5 returns null.
     */
    private DrataNoItem findParentItem(int parentItemIndex,
                                        List<DrataNoItem> invoiceItems) {
        for (DrataNoItem invoiceItem : invoiceItems) {
            // Integer.equals on a boxed int compares values; a null item index would throw here,
            // but queryItems always sets it from getInt.
            if (invoiceItem.getItemIndex().equals(parentItemIndex)) {
                return invoiceItem;
            }
        }
        return null;
    }


    /**
     * Removes every line row of the invoice in one delete; notes stored under those lines' ids are
     * not removed by this method.
     */
    private void deleteItemsByInvoice(Long invoiceId) throws RemoveException {
        String where = "FK_COLD_DEFINITIVE_INVOICE"
                + " = " + invoiceId;
        try {
            database.deleteRows2(
                    "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM", where,
                    null);
        } catch (DataBaseException e) {
            throw new RemoveException(
                    e,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc",
                    new String[]{"FK_COLD_DEFINITIVE_INVOICE"},
                    new Object[]{invoiceId});
        }
    }


    /**
     * Writes the header, then each line, and returns the new header id. This method opens no
     * transaction of its own, so whether rows written before a failure survive depends on the
     * caller.
     */
    private Long insertInvoice(SalesDocument invoice,
                               boolean overwrite) throws CreateException {
        ColdDefinitiveInvoiceData visitData = (ColdDefinitiveInvoiceData) invoice;
        try {
            ContentValues values = buildInvoiceValues(visitData,
                    overwrite);
            // Both dates are stamped only on insert; updates leave them as stored, while
            // buildInvoiceValues refreshes CHANGE_DATE on every write. The two clock calls can
            // differ by a millisecond.
            values.put("CREATE_DATE",
                    DateTimeUtils.getCurrentTimeMillis());
            values.put("REGISTER_DATE",
                    DateTimeUtils.getCurrentTimeMillis());
            Long invoiceId = database.insertRow2(
                    "TBL_DM_COLD_DEFINITIVE_INVOICE", null, values);
            // The new id is set on the model before the lines are built, so the caller's object
            // and every line's FK_COLD_DEFINITIVE_INVOICE carry the same value.
            visitData.setId(invoiceId);

            List<AbstractDocument> invoiceNotes = visitData
                    .getAttachments();
            // Invoice notes are stored only by a plain insert; with overwrite true they are not
            // written, even when present.
            if (!overwrite)
                if (invoiceNotes != null && !invoiceNotes.isEmpty()) {
                    salesDocumentDao.insertAllotments(invoiceNotes, invoiceId);
                }

            List<DefinitiveInvoiceItem> invoiceItems = visitData
                    .getLineItems();
            // The line list must be non-null; when it is empty, only the header row is written.
            for (DefinitiveInvoiceItem definitiveInvoiceItem : invoiceItems) {
                // Only overwrite inserts skip deleted lines; a plain insert stores them like any
                // other line.
                if (overwrite
                        && definitiveInvoiceItem.isDeleted()) {
                    continue;
                }
                ContentValues itemValues = buildItemValues(
                        definitiveInvoiceItem, invoiceId, overwrite);

                // insert factor value
                if (definitiveInvoiceItem.getTrackingFactorCollection() != null) {
                    Long factorId = null;
                    try {
                        factorId = productRepository.findProductStock(definitiveInvoiceItem.getTrackingFactorCollection().getUnitCode(), definitiveInvoiceItem.getTrackingFactorCollection().getUnitId(), definitiveInvoiceItem.getTrackingFactorCollection().getPlantCode(), definitiveInvoiceItem.getTrackingFactorCollection().getPlantId(), definitiveInvoiceItem.getTrackingFactorCollection().getProductCode(), definitiveInvoiceItem.getTrackingFactorCollection().getProductId(), definitiveInvoiceItem.getTrackingFactorCollection().getStoreCode(), definitiveInvoiceItem.getTrackingFactorCollection().getStoreId(), definitiveInvoiceItem.getTrackingFactorCollection().getBatchCode(), definitiveInvoiceItem.getTrackingFactorCollection().getBatchId()).getId();
                    } catch (FinderException fe) {
                        factorId = productRepository.saveAttachment(definitiveInvoiceItem.getTrackingFactorCollection());
                    }
                    itemValues
                            .put("FK_TRACKING_FACTOR_COLLECTION",
                                    factorId);
                }

                Long invoiceItemId = database
                        .insertRow2(
                                "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM",
                                null, itemValues);
                // The generated id is set on the line so that its allotments below, and later
                // callers, refer to the stored row.
                definitiveInvoiceItem.setId(invoiceItemId);
                // Line allotments follow the same rule as invoice notes and are stored only by a
                // plain insert.
                if (!overwrite)
                    if (definitiveInvoiceItem.getAllotments() != null
                            && !definitiveInvoiceItem.getAllotments().isEmpty()) {
                        salesDocumentDao.insertFilteredAllotments(
                                definitiveInvoiceItem.getAllotments(), invoiceItemId);
                    }
            }
            return invoiceId;
        } catch (DataBaseException e) {
            // Only DataBaseException becomes a CreateException, carrying the invoice model for the
            // message.
            throw new CreateException(e,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc", visitData);
        }
    }

    /**
     * Rewrites the header by _id and replaces the line set wholesale: all line rows are deleted
     * and each current line is inserted again under a new _id. Those new ids are not set back on
     * the line objects. Unlike insertInvoice, deleted lines are not skipped and tracking factors
     * are not resolved against stock.
     */
    private void updateInvoice(SalesDocument invoice, boolean overwrite)
            throws UpdateException {
        try {
            ColdDefinitiveInvoiceData visitData = (ColdDefinitiveInvoiceData) invoice;
            // The id is concatenated into the clause; a null id matches no row, so nothing is
            // updated while the lines below are still rewritten.
            String where = "_id" + " = "
                    + visitData.getId();
            ContentValues values = buildInvoiceValues(visitData,
                    overwrite);
            database.updateRows2("TBL_DM_COLD_DEFINITIVE_INVOICE", values, where,
                    null);
            List<AbstractDocument> invoiceNotes = visitData
                    .getAttachments();
            // Stored notes are replaced only when the new list is non-empty; a null or empty list
            // leaves the stored notes in place.
            if (invoiceNotes != null && !invoiceNotes.isEmpty()) {
                deleteInvoiceNotes(visitData.getId());
                insertInvoiceNotes(invoiceNotes, visitData.getId());
            }
            // Deleting all lines before reinserting means a line dropped from the model disappears
            // from the table, and a line kept is stored again from its current values.
            deleteItemsByInvoice(visitData.getId());
            if (!visitData.getLineItems().isEmpty()) {
                List<DefinitiveInvoiceItem> invoiceItems = visitData
                        .getLineItems();
                for (DefinitiveInvoiceItem invoiceItem : invoiceItems) {
                    // Passing false means the line prices are always written on update, whatever
                    // overwrite the header got.
                    ContentValues itemValues = buildItemValues(invoiceItem,
                            visitData.getId(), false);
                    Long invoiceItemId = database.insertRow2(
                            "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM", null,
                            itemValues);

                    if (invoiceItem.getAllotments() != null
                            && !invoiceItem.getAllotments().isEmpty()) {
                        // Deletion runs under the id just generated by the insert above, then the
                        // line's notes are stored under that same id.
                        deleteItemNotes(invoiceItemId);
                        insertItemNotes(invoiceItem.getAllotments(), invoiceItemId);
                    }
                }
            }
        } catch (DataBaseException e) {
            throw new UpdateException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc", invoice);
        }
    }

    /**
     * Maps the model to header column values, turning each referenced object's server key into a
     * local id. Most columns are put as null when their source is absent, so an update clears
     * them. SRV_PK, IS_PRINTED, IS_SHARED, OPERATION_DATE, SETTLEMENT_PERIOD,
     * SETTLEMENT_PERIOD_STATUS and a null approved flag are instead left out, so an update keeps
     * what is stored.
     */
    private ContentValues buildInvoiceValues(ColdDefinitiveInvoiceData invoice,
                                             boolean overwrite) throws FinderException {
        ContentValues values = new ContentValues();
        try {
            if (invoice.getSrvPk() != null)
                values.put("SRV_PK",
                        invoice.getSrvPk());

            values.put("GUID",
                    invoice.getGuid());

            values.put("NUMBER",
                    (invoice.getNumber() == null ? null : invoice.getNumber()));
            values.put("SALES_EMPLOYEE_NAME",
                    (invoice.getLabel() == null ? null :
                            invoice.getLabel()));
            values.put(
                    "FK_TOUR_ITEM",
                    (invoice.getTour() == null ? null : invoice.getTour()
                            .getId()));
            values.put(
                    "FK_DIST_ASSIGNMENT",
                    (invoice.getBilling() == null ? null : invoice
                            .getBilling().getId()));
            // When a customer is given, its local id comes from its server key; that row must
            // exist, as getId() is read straight from the lookup result.
            Long customerId = null;
            if (invoice.getCustomer() != null) {
                customerId = customerDao.loadCustomerById(invoice.getCustomer().getSrvPk(), false).getId();
            }
            values.put("FK_CSMR", customerId);
            Suggestion customerItem = null;
            Long accountId = null;
            // The suggestion's account is looked up by secondary id. If the lookup throws, the
            // suggestion is created under the customer id and the account id is read from the
            // object passed in. If creation fails, FK_SLACC_ACCOUNT is written as null and the
            // header is still stored.
            if (invoice.getSuggestion() != null) {
                try {
                    customerItem = customerDao.findRecordByCustomerId(invoice.getSuggestion().getSecondaryId());
                    accountId = customerItem == null ? null : customerItem.getId();
                } catch (FinderException e) {
                    customerItem = null;
                    List<Suggestion> items = new ArrayList<Suggestion>();
                    items.add(invoice.getSuggestion());
                    try {
                        customerDao.createCustomerItems(customerId, items);
                        customerItem = items.get(0);
                        accountId = customerItem.getId();
                    } catch (CreateException create) {
                        customerItem = null;
                    }
                }
            }
            values.put("FK_SLACC_ACCOUNT",
                    accountId);
            // The registrant, its user and its location must all be set, because each is
            // dereferenced without a check to find the open registrant row.
            values.put(
                    "FK_USRSLOF_REGISTRANT",
                    documentDao.findOpenByKeyPair(invoice.getRegistrant().getUser().getSrvPk(),
                            invoice.getRegistrant().getLocation().getServerId()).getId());
            // The issue date is required, as getTime() is called on it directly; it is stored as
            // epoch milliseconds.
            values.put("DATE",
                    invoice.getIssueDate().getTime());
            values.put(
                    "FK_PAYAGR",
                    (invoice.getPaymentAgreement() == null ? null
                            : dataDao.findPaymentAgreement(
                            invoice.getPaymentAgreement().getSecondId())
                            .getId()));
            // FK_ADRS is resolved only when the state lookup carries a server key; otherwise the
            // column is explicitly cleared.
            if (invoice.getStateLookup() != null) {
                if (invoice.getStateLookup().getSrvPk() != null) {
                    Long stateLookupId = customerDao.findHeaderByCustomerId(
                            invoice.getStateLookup().getSrvPk()).getId();
                    values.put(
                            "FK_ADRS",
                            stateLookupId);
                } else {
                    values.putNull("FK_ADRS");
                }
            } else {
                values.putNull("FK_ADRS");
            }
            // A plain write stores all four amounts and IS_CALCULATED as 1 or 0 from the approved
            // flag. An overwrite leaves the amounts as stored and forces IS_CALCULATED to 0:
            // approved TRUE gives 1 on insert but 0 through saveChanges or insertNew.
            if (!overwrite) {
                values.put("PRICE",
                        (invoice.getPrice() == null ? null : invoice
                                .getPrice()));
                values.put("NET_PRICE",
                        (invoice.getNetPrice() == null ? null : invoice
                                .getNetPrice()));
                values.put(
                        "ADDITION_AMOUNT",
                        (invoice.getAdditionAmount() == null ? null : invoice
                                .getAdditionAmount()));
                values.put(
                        "REDUCTION_AMOUNT",
                        (invoice.getReductionAmount() == null ? null : invoice
                                .getReductionAmount()));
                if (invoice.getApproved() != null) {
                    values.put(
                            "IS_CALCULATED",
                            (invoice.getApproved() ? 1 : 0));
                }
            } else {
                if (invoice.getApproved() != null) {
                    values.put(
                            "IS_CALCULATED",
                            (0));
                }
            }

            values.put(
                    "DESCRIPTION",
                    (invoice.getDescription() == null ? null : invoice
                            .getDescription()));
            values.put(
                    "FK_CRNCY",
                    (invoice.getCurrency() == null ? null : dataDao.findCurrency(
                            invoice.getCurrency().getSrvPk()).getId()));
            values.put(
                    "FK_SLTP",
                    (invoice.getSalesType() == null ? null : dataDao
                            .findSalesType(invoice.getSalesType().getSecondId())
                            .getId()));
            values.put(
                    "FK_SLAR",
                    (invoice.getSalesArea() == null ? null : dataDao
                            .findSalesArea(invoice.getSalesArea().getSecondId())
                            .getId()));

            values.put(
                    "FK_LKP_PAYER_TYPE",
                    (invoice.getPayer() == null ? null : dataDao
                            .findNamedEntryByCodes(invoice.getPayer().getCode(),
                                    invoice.getPayer().getSortKey()).getId()));

            values.put(
                    "FK_LKP_STATUS",
                    (invoice.getStatus() == null ? null : dataDao
                            .findNamedEntryByCodes(invoice.getStatus().getCode(),
                                    invoice.getStatus().getSortKey())
                            .getId()));
            values.put(
                    "FK_PLANT",
                    (invoice.getPlant() == null ? null : tellaTecDao
                            .findAssignment(invoice.getPlant().getSrvPk()).getId()));
            values.put(
                    "FK_STORE",
                    (invoice.getStore() == null ? null : itemDao
                            .findItem(invoice.getStore().getSrvPk())
                            .getId()));


            // Coordinates come straight from the location; without a location both columns are
            // written as null, which readInvoices reads back as no location.
            values.put("LATITUDE",
                    (invoice.getLocation() == null ? null : invoice
                            .getLocation().getLatitude()));

            values.put("LONGITUDE",
                    (invoice.getLocation() == null ? null : invoice
                            .getLocation().getLongitude()));

            // The provider type is stored only when both the location and its provider are
            // present.
            Long providerTypeId = null;
            if (invoice.getLocation() != null
                    && invoice.getLocation().getProviderType() != null) {
                providerTypeId = invoice.getLocation().getProviderType()
                        .getId();
            }
            values.put("FK_LKP_PROVIDER",
                    providerTypeId);
            // Flags are stored as 1 or 0, and only when set, so an update with a null flag keeps
            // the stored value.
            if (invoice.getReleased() != null) {
                values.put("IS_PRINTED",
                        (invoice.getReleased() ? 1 : 0));
            }
            if (invoice.getClosed() != null) {
                values.put("IS_SHARED",
                        (invoice.getClosed() ? 1 : 0));
            }
            if (invoice.getOperationDate() != null)
                values.put("OPERATION_DATE",
                        (invoice.getOperationDate().getTime()));

            // CHANGE_DATE is refreshed on every insert and update, unlike CREATE_DATE and
            // REGISTER_DATE, which are set only on insert.
            values.put("CHANGE_DATE",
                    DateTimeUtils.getCurrentTimeMillis());

            // getComment() is stored in SETTLEMENT_PERIOD and getSequence() in
            // SETTLEMENT_PERIOD_STATUS; readInvoices reads them back into the same two fields.
            if (invoice.getComment() != null)
                values.put("SETTLEMENT_PERIOD",
                        (invoice.getComment()));
            if (invoice.getSequence() != null)
                values.put("SETTLEMENT_PERIOD_STATUS",
                        (invoice.getSequence()));

            // Device data state and broker are cleared explicitly when absent, so an update
            // removes a previously stored value.
            if (invoice.getDeviceMobileDataState() != null)
                values.put("FK_LKP_DEVICE_MOBILE_DATA_STATE",
                        (invoice.getDeviceMobileDataState().getId()));
            else {
                values.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
            }

            if (invoice.getBroker() != null)
                values.put("FK_MAIN_BROKER",
                        (invoice.getBroker().getId()));
            else {
                values.putNull("FK_MAIN_BROKER");
            }


            return values;
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        }
    }

    /**
     * Maps one line to item column values. The product unit must be set, since its product is read
     * before any null check. With overwrite true, the fee and the amounts are left out.
     */
    private ContentValues buildItemValues(
            DefinitiveInvoiceItem invoiceItem, Long invoiceId, boolean overwrite)
            throws FinderException {
        ContentValues values = new ContentValues();
        try {
            values.put("FK_COLD_DEFINITIVE_INVOICE",
                    invoiceId);

            values.put("SRV_PK",
                    (invoiceItem.getSrvPk() == null ? null : invoiceItem
                            .getSrvPk()));
            values.put("ITEM_INDEX",
                    (invoiceItem.getItemIndex() == null ? null : invoiceItem.getItemIndex()));
            // The product's local id is found by its server key; the lookup result's id is read
            // directly.
            values.put("FK_PRODUCT",
                    (invoiceItem.getProductUnit().getProduct() == null ? null : productRepository
                            .findProductBySrvPk(
                                    invoiceItem.getProductUnit().getProduct()
                                            .getSrvPk(), false).getId()));

            // The unit row is found by the product's server key together with the measurement's
            // secondary id.
            values.put(
                    "FK_PRDT_MEUN",
                    (invoiceItem.getProductUnit() == null ? null : productRepository
                            .findPriceByTypeAndProduct(
                                    invoiceItem.getProductUnit()
                                            .getProduct().getSrvPk(),
                                    invoiceItem.getProductUnit().getMeasurement()
                                            .getSecondaryId()).getId()));
            values.put("QUANTITY",
                    (invoiceItem.getQuantity() == null ? null : invoiceItem
                            .getQuantity()));
            values.put("DESCRIPTION",
                    (invoiceItem.getDescription() == null ? null
                            : invoiceItem.getDescription()));
            values.put(
                    "FK_SLAR",
                    (invoiceItem.getSalesArea() == null ? null : dataDao
                            .findSalesArea(invoiceItem.getSalesArea().getSecondId())
                            .getId()));
            if (!overwrite) {
                // A missing fee is stored as the text from new BigDecimal(-1).toString(), which is
                // "-1", not as NULL. queryItems later reads it back as "-1.0".
                values.put("FEE",
                        (invoiceItem.getFee() == null ? new BigDecimal(-1)
                                .toString() : invoiceItem.getFee()));
                values.put("PRICE",
                        (invoiceItem.getPrice() == null ? null : invoiceItem
                                .getPrice()));
                values.put("NET_PRICE",
                        (invoiceItem.getNetPrice() == null ? null : invoiceItem
                                .getNetPrice()));
                values.put(
                        "ADDITION_AMOUNT",
                        (invoiceItem.getAdditionAmount() == null ? null
                                : invoiceItem.getAdditionAmount()));
                values.put(
                        "REDUCTION_AMOUNT",
                        (invoiceItem.getReductionAmount() == null ? null
                                : invoiceItem.getReductionAmount()));
            }

            // Only the parent's item index is stored; queryItems rebuilds a placeholder from it
            // and linkParentItems matches it to the real line.
            values.put(
                    "PARENT_ITEM_INDEX",
                    (invoiceItem.getParentItem() == null ? null
                            : invoiceItem.getParentItem().getItemIndex()));

            // The policy's local id is found by its linked id before being stored.
            values.put(
                    "FK_SLPLCY_FREE_PRODUCT_POLICY",
                    (invoiceItem.getFreeProductPolicy() == null ? null
                            : salesPolicyDao.getById(invoiceItem
                            .getFreeProductPolicy().getLinkedId())
                            .getId()));

            values.put(
                    "FK_LKP_TYPE",
                    (invoiceItem.getType() == null ? null : dataDao
                            .findNamedEntryByCodes(invoiceItem.getType().getCode(),
                                    invoiceItem.getType().getSortKey())
                            .getId()));
            values.put(
                    "FREE_PRODUCT_CONDITION_ROW_ID",
                    (invoiceItem.getFreeProductConditionRowId() != null ? invoiceItem
                            .getFreeProductConditionRowId() : null));
            if (invoiceItem.getSettlementPeriod() != null)
                values.put("SETTLEMENT_PERIOD",
                        (invoiceItem.getSettlementPeriod()));

            if (invoiceItem.getNorriLia() != null)
                values.put("FK_PRODUCT_PACK",
                        (invoiceItem.getNorriLia().getId()));

            if (invoiceItem.getNorriLiaItem() != null)
                values.put("FK_PRODUCT_PACK_ITEM",
                        (invoiceItem.getNorriLiaItem().getId()));

            if (invoiceItem.getNorriLiaQuantity() != null)
                values.put("PRODUCT_PACK_QUANTITY",
                        (invoiceItem.getNorriLiaQuantity()));

            // Copies the collection's own id; insertInvoice overwrites this value with the id it
            // resolves against stock, while updateInvoice keeps it.
            if (invoiceItem.getTrackingFactorCollection() != null)
                values.put("FK_TRACKING_FACTOR_COLLECTION",
                        (invoiceItem.getTrackingFactorCollection().getId()));

            // Both price-based columns are cleared explicitly when absent, so an update never
            // keeps a stale value.
            if (invoiceItem.getPriceBasedUnitRef() != null)
                values.put("PRICE_BASED_UNIT_REF",
                        invoiceItem.getPriceBasedUnitRef());
            else values.putNull("PRICE_BASED_UNIT_REF");

            if (invoiceItem.getPriceBasedFee() != null)
                values.put("PRICE_BASED_FEE",
                        invoiceItem.getPriceBasedFee());
            else values.putNull("PRICE_BASED_FEE");
            return values;
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        }
    }

    /**
     * Maps each report row to a Visit, reusing its setters for report fields. The line _id goes to
     * the customer id, PARENT_ID to the route id, the row's customer and unit to store and
     * payment, and the quantity and net price, as text, to note and comment. Every summary gets
     * order number 5.
     */
    private List<Visit> readItemSummaries(
            Cursor cursor) throws FinderException {
        List<Visit> orders = new ArrayList<Visit>();
        try {
            while (cursor.moveToNext()) {
                Visit order = new Visit();
                order.setOrderNumber(5);
                order.setCustomerId(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                order.setRouteId(cursor.getLong(cursor
                        .getColumnIndex("PARENT_ID")));

                // Each row triggers a customer fetch and a unit fetch, so a 200-row report makes
                // at least 400 lookups.
                order.setStore(customerDao.fetchCustomerById(cursor.getLong
                        (cursor
                                .getColumnIndex("ITEM_CUSTOMER_ID")), false));

                order.setPayment(productRepository.findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), true));

                // Numbers are turned into text through double, so a quantity of 3 becomes "3.0".
                order.setNote(cursor.getDouble(cursor
                        .getColumnIndex("ITEM_QUANTITY_SUM")) + "");

                order.setComment(cursor.getDouble(cursor
                        .getColumnIndex("ITEM_NET_PRICE_SUM")) + "");

                // Optional columns are tested for NULL first, because getLong would read a NULL as
                // 0 and the lookup would run with that 0.
                if (!cursor
                        .isNull(cursor
                                .getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY"))) {
                    order.setDelivery(salesPolicyDao.findById(cursor.getLong(cursor
                            .getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY"))));

                }

                if (!cursor
                        .isNull(cursor
                                .getColumnIndex("FK_LKP_TYPE"))) {
                    order.setStatus(dataDao.findNamedEntry(cursor.getLong(cursor
                            .getColumnIndex("FK_LKP_TYPE"))));
                }


                if (!cursor
                        .isNull(cursor
                                .getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID"))) {
                    order.setUpdateTime(cursor.getLong(cursor
                            .getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID")));
                }

                if (!cursor
                        .isNull(cursor
                                .getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))) {
                    order.setSignature(productRepository.findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
                }


                orders.add(order);
            }
            return orders;

        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0627\u0642\u0644\u0627\u0645 \u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        }
    }

    /**
     * Builds a full ColdDefinitiveInvoiceData per row, resolving each foreign key through the
     * collaborators, so every row costs several queries. Notes are always loaded; lines only when
     * isSaveData is true, and the active assignment only when readActivities is true.
     */
    private List<SalesDocument> readInvoices(Cursor c, boolean isSaveData,
                                             NamedEntry salesOffice, UserLocationPeriod customer,
                                             boolean readActivities) throws FinderException {
        List<SalesDocument> customerList = new ArrayList<SalesDocument>();
        try {
            while (c.moveToNext()) {
                ColdDefinitiveInvoiceData customer1 = new ColdDefinitiveInvoiceData();
                customer1.setId(c
                        .getLong(c
                                .getColumnIndex("_id")));
                customer1.setSrvPk(c.getLong(c
                        .getColumnIndex("SRV_PK")));
                customer1.setGuid(c.getString(c
                        .getColumnIndex("GUID")));
                customer1.setNumber(c.getString(c
                        .getColumnIndex("NUMBER")));

                customer1.setCalculated(c.getInt(c
                        .getColumnIndex("IS_CALCULATED")) == 1);

                customer1.setSalesEmployeeName(c
                        .getString(c
                                .getColumnIndex("SALES_EMPLOYEE_NAME")));

                // One TourActivityDao per row, over the same database, serves both the tour block
                // here and the readActivities block below.
                TourDao tourActivityDao = new TourActivityDao(database);
                // A tour item loads its service order and that order's active tour. The tour is
                // stored both on the order and as the invoice's tour info.
                if (!c.isNull(c
                        .getColumnIndex("FK_TOUR_ITEM"))) {
                    Long itemId = c.getLong(c
                            .getColumnIndex("FK_TOUR_ITEM"));
                    ServiceOrder item = tourActivityDao.findServiceOrder(itemId,
                            false, false);
                    // The service order must have a customer, whose id is used to find the active
                    // tour without a null check.
                    Enrollment tour = tourActivityDao.findActiveTour(
                            item.getCustomer().getId(), false, false);
                    item.setTour(tour);
                    customer1.setTour(item);
                    customer1.setTourInfo(tour);
                }
                // Billing is loaded only when the column is set; otherwise the field keeps its
                // default.
                if (!c.isNull(c
                        .getColumnIndex("FK_DIST_ASSIGNMENT"))) {
                    Long itemId = c.getLong(c
                            .getColumnIndex("FK_DIST_ASSIGNMENT"));
                    customer1.setBilling(distributionDao.findById(itemId, false));
                }
                if (!c.isNull(c
                        .getColumnIndex("FK_SLACC_ACCOUNT"))) {
                    Long accountId = c
                            .getLong(c
                                    .getColumnIndex("FK_SLACC_ACCOUNT"));
                    customer1.setAccount(customerDao
                            .findRecordById(accountId));
                }
                Long customerId = c.getLong(c
                        .getColumnIndex("FK_CSMR"));
                customer1.setCustomerEntity(customerDao.fetchCustomerById(customerId, false));
                // The registrant is resolved from the stored id, the reverse of the key pair
                // lookup in buildInvoiceValues.
                Long userSoId = c.getLong(c
                        .getColumnIndex("FK_USRSLOF_REGISTRANT"));
                customer1.setRegistrant(documentDao.findHeaderById(userSoId));

                customer1
                        .setIssueDate(new Date(
                                c.getLong(c
                                        .getColumnIndex("DATE"))));

                // A NULL agreement is set explicitly to null rather than passing 0 to the profile
                // lookup.
                if (c.isNull(c
                        .getColumnIndex("FK_PAYAGR"))) {
                    customer1.setPaymentAgreement(null);
                } else {
                    customer1
                            .setPaymentAgreement(dataDao.findProfileById(c.getLong(c
                                    .getColumnIndex("FK_PAYAGR"))));
                }

                // Loads the service order again and takes as the assignment the first segment
                // whose status sort key is "3". With segment statuses "1", "3", "3", the second
                // segment is chosen and the loop stops there.
                if (readActivities) {

                    Long assignmentId = c.isNull(c
                            .getColumnIndex("FK_TOUR_ITEM"))
                            ? null
                            : c.getLong(c
                            .getColumnIndex("FK_TOUR_ITEM"));
                    if (assignmentId != null) {
                        ServiceOrder item = tourActivityDao.findServiceOrder(
                                assignmentId, false, false);
                        customer1.setTour(item);
                        for (Assignment2 Assignment : item.getSegments()) {
                            if (Assignment.getStatus().getSortKey()
                                    .equals("3")) {
                                customer1.setAssignment(Assignment);
                                break;
                            }
                        }
                    }
                }

                // The state lookup is restored only when FK_ADRS is set, matching the explicit
                // null written when it is absent.
                if (!c.isNull(c
                        .getColumnIndex("FK_ADRS"))) {
                    Long adrsId = c.getLong(c
                            .getColumnIndex("FK_ADRS"));
                    customer1.setStateLookup(customerDao.findHeaderById(adrsId));
                }

                // Money columns come back as text through Double. A NULL amount reads as 0 and
                // becomes "0.0". The amounts are read back into the fields they are written from.
                customer1
                        .setPrice(c.getDouble(c
                                .getColumnIndex("PRICE")) + "");
                customer1
                        .setNetPrice(c.getDouble(c
                                .getColumnIndex("NET_PRICE")) + "");
                customer1
                        .setAdditionAmount(c.getDouble(c
                                .getColumnIndex("ADDITION_AMOUNT")) + "");
                customer1
                        .setReductionAmount(c.getDouble(c
                                .getColumnIndex("REDUCTION_AMOUNT")) + "");
                if (!c.isNull(c
                        .getColumnIndex("DESCRIPTION"))) {
                    customer1.setDescription(c.getString(c
                            .getColumnIndex("DESCRIPTION")));
                }
                Long currencyId = c.getLong(c
                        .getColumnIndex("FK_CRNCY"));
                customer1.setCurrency(dataDao.findOrderById(currencyId));
                // FK_SLTP is resolved with findSalesAreaById and stored through setUserCyvoTro,
                // while FK_SLAR below goes through findContactLinkById into setSalesArea.
                Long salesTypeId = c.getLong(c
                        .getColumnIndex("FK_SLTP"));
                customer1.setUserCyvoTro(dataDao.findSalesAreaById(salesTypeId));
                if (c.isNull(c
                        .getColumnIndex("FK_SLAR"))) {
                    customer1.setSalesArea(null);
                } else {
                    customer1
                            .setSalesArea(dataDao.findContactLinkById(c.getLong(c
                                    .getColumnIndex("FK_SLAR"))));
                }
                // Payer type and status are resolved through the named entry lookup by id.
                Long lkpPayerTypeId = c.getLong(c
                        .getColumnIndex("FK_LKP_PAYER_TYPE"));
                customer1.setPayer(dataDao.findNamedEntry(lkpPayerTypeId));
                Long statusId = c.getLong(c
                        .getColumnIndex("FK_LKP_STATUS"));
                customer1.setStatusLookup(dataDao.findNamedEntry(statusId));

                if (!c.isNull(c
                        .getColumnIndex("FK_PLANT"))) {
                    Long idPlant = c.getLong(c
                            .getColumnIndex("FK_PLANT"));
                    customer1
                            .setPlant(tellaTecDao
                                    .findDocument(idPlant));
                }

                if (!c.isNull(c
                        .getColumnIndex("FK_STORE"))) {
                    Long idStore = c.getLong(c
                            .getColumnIndex("FK_STORE"));
                    customer1
                            .setStore(itemDao
                                    .findItemById(idStore));
                }

                // When lines are loaded, the count starts as the list size; a non-null ITEMS_COUNT
                // column read below replaces it.
                if (isSaveData) {
                    List<DrataNoItem> customerItems = findItems(customer1.getId(),
                            isSaveData);
                    customer1.setDrataNoItems(customerItems);
                    customer1.setItemsCount((long) customerItems.size());
                }

                // The aggregate columns come only from the UNION list queries; each value is set
                // only when it is non-null.
                int countIndex = c.getColumnIndex("ITEMS_COUNT");
                int weightIndex = c
                        .getColumnIndex("ITEMS_QUANTITY");

                if (!c.isNull(countIndex)) {
                    customer1.setItemsCount(c.getLong(c.getColumnIndex("ITEMS_COUNT")));
                }
                if (!c.isNull(weightIndex)) {
                    customer1.setItemsQuantity(c.getDouble(c.getColumnIndex("ITEMS_QUANTITY")));
                }

                // Weight and volume keep NULL as null rather than 0, so an unknown total, produced
                // by the SQL CASE when any unit lacks a value, stays distinct from a zero total.
                int weightIdx = c.getColumnIndex("ITEMS_WEIGHT");
                customer1.setItemsWeight(c.isNull(weightIdx) ? null : c.getDouble
                        (c.getColumnIndex("ITEMS_WEIGHT")));
                int volumeIdx = c
                        .getColumnIndex("ITEMS_VOLUME");
                customer1.setItemsVolume(c.isNull(volumeIdx) ? null : c.getDouble
                        (c.getColumnIndex("ITEMS_VOLUME")));


                // A location is built only when both coordinates are non-null; a latitude without
                // a longitude gives no location. Its id is set to -1.
                int lat = c
                        .getColumnIndex("LATITUDE");
                int lgt = c
                        .getColumnIndex("LONGITUDE");
                LocationRecord locationData = null;
                if (!(c.isNull(lat) || c.isNull(lgt))) {
                    locationData = new LocationRecord();
                    locationData.setLatitude(c.getDouble(lat));
                    locationData.setLongitude(c.getDouble(lgt));
                    locationData.setId(-1L);
                }

                // The provider type is attached to the location built just above.
                if (!c.isNull(c.getColumnIndex("FK_LKP_PROVIDER"))) {
                    Long idProvider = c.getLong(c
                            .getColumnIndex("FK_LKP_PROVIDER"));
                    locationData.setProviderType(dataDao.findNamedEntry(idProvider));
                }
                customer1.setLocation(locationData);
                // Flags count as true only for a stored 1, so NULL and 0 both read as false.
                customer1
                        .setReleased(c.getInt(c
                                .getColumnIndex("IS_PRINTED")) == 1);
                customer1
                        .setClosed(c.getInt(c
                                .getColumnIndex("IS_SHARED")) == 1);

                // Each date column maps NULL to null and epoch milliseconds to a Date.
                if (c.isNull(c
                        .getColumnIndex("OPERATION_DATE"))) {
                    customer1.setOperationDate(null);
                } else {
                    customer1
                            .setOperationDate(new Date(c.getLong(c
                                    .getColumnIndex("OPERATION_DATE"))));
                }
                if (c.isNull(c
                        .getColumnIndex("REGISTER_DATE"))) {
                    customer1.setRegisterDate(null);
                } else {
                    customer1
                            .setRegisterDate(new Date(c.getLong(c
                                    .getColumnIndex("REGISTER_DATE"))));
                }
                if (c.isNull(c
                        .getColumnIndex("CHANGE_DATE"))) {
                    customer1.setChangeDate(null);
                } else {
                    customer1
                            .setChangeDate(new Date(c.getLong(c
                                    .getColumnIndex("CHANGE_DATE"))));
                }
                if (c.isNull(c
                        .getColumnIndex("CREATE_DATE"))) {
                    customer1.setCreateDate(null);
                } else {
                    customer1
                            .setCreateDate(new Date(c.getLong(c
                                    .getColumnIndex("CREATE_DATE"))));
                }
                // the invoice's date: registered, else created (the date window of the lists)
                customer1.setDate(customer1.getRegisterDate() != null ? customer1.getRegisterDate() : customer1.getCreateDate());

                // Notes are loaded for every invoice, one helper query per row, whatever the two
                // flags say.
                List<AbstractDocument> invoiceNotes = findInvoiceNotes(customer1
                        .getId());
                customer1.setAttachments(invoiceNotes);
                // SETTLEMENT_PERIOD fills the comment and SETTLEMENT_PERIOD_STATUS the sequence,
                // matching how buildInvoiceValues writes them.
                if (!c
                        .isNull(c
                                .getColumnIndex("SETTLEMENT_PERIOD"))) {
                    customer1.setComment(c.getString(c
                            .getColumnIndex("SETTLEMENT_PERIOD")));
                }
                if (!c
                        .isNull(c
                                .getColumnIndex("SETTLEMENT_PERIOD_STATUS"))) {
                    customer1
                            .setSequence(c.getInt(c
                                    .getColumnIndex("SETTLEMENT_PERIOD_STATUS")));
                }

                if (!c
                        .isNull(c
                                .getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE"))) {
                    Long idCustomer = c.getLong(c
                            .getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE"));
                    customer1.setDeviceMobileDataState(dataDao.findNamedEntry(idCustomer));
                }

                // The broker is resolved from its stored id only when the column is set; otherwise
                // the field keeps its default.
                if (!c
                        .isNull(c
                                .getColumnIndex("FK_MAIN_BROKER"))) {
                    Long idBroker = c.getLong(c
                            .getColumnIndex("FK_MAIN_BROKER"));
                    customer1.setBroker(mainBrokerDao.findById(idBroker));
                }

                customerList.add(customer1);
            }
            return customerList;
        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        }
    }

    /**
     * Light mapping for the aggregated list queries: header columns, customer, currency, status,
     * aggregates, flags and dates. No tour, account, notes or lines are loaded, so each invoice
     * costs three lookups. Lookup failures propagate as they are, as there is no catch here.
     */
    private List<SalesDocument> readInvoicesBasic(Cursor cursor) throws FinderException {
        List<SalesDocument> customerList = new ArrayList<SalesDocument>();
        while (cursor.moveToNext()) {
            ColdDefinitiveInvoiceData invoice = new ColdDefinitiveInvoiceData();
            invoice.setId(cursor
                    .getLong(cursor
                            .getColumnIndex("_id")));
            invoice.setSrvPk(cursor.getLong(cursor
                    .getColumnIndex("SRV_PK")));
            invoice.setGuid(cursor.getString(cursor
                    .getColumnIndex("GUID")));
            invoice.setNumber(cursor.getString(cursor
                    .getColumnIndex("NUMBER")));

            Long customerId = cursor.getLong(cursor
                    .getColumnIndex("FK_CSMR"));
            invoice.setCustomerEntity(customerDao.fetchCustomerById(customerId, false));
            invoice
                    .setIssueDate(new Date(
                            cursor.getLong(cursor
                                    .getColumnIndex("DATE"))));
            invoice
                    .setPrice(cursor.getDouble(cursor
                            .getColumnIndex("PRICE")) + "");
            invoice
                    .setNetPrice(cursor.getDouble(cursor
                            .getColumnIndex("NET_PRICE")) + "");
            invoice
                    .setAdditionAmount(cursor.getDouble(cursor
                            .getColumnIndex("ADDITION_AMOUNT")) + "");
            invoice
                    .setReductionAmount(cursor.getDouble(cursor
                            .getColumnIndex("REDUCTION_AMOUNT")) + "");
            Long currencyId = cursor.getLong(cursor
                    .getColumnIndex("FK_CRNCY"));
            invoice.setCurrency(dataDao.findOrderById(currencyId));
            Long statusId = cursor.getLong(cursor
                    .getColumnIndex("FK_LKP_STATUS"));
            invoice.setStatusLookup(dataDao.findNamedEntry(statusId));

            // ITEMS_COUNT and ITEMS_QUANTITY come from the COUNT and SUM in the UNION queries and
            // are set only when non-null.
            int countIndex = cursor.getColumnIndex("ITEMS_COUNT");
            int weightIndex = cursor
                    .getColumnIndex("ITEMS_QUANTITY");

            if (!cursor.isNull(countIndex)) {
                invoice.setItemsCount(cursor.getLong(cursor.getColumnIndex("ITEMS_COUNT")));
            }

            if (!cursor.isNull(weightIndex)) {
                invoice.setItemsQuantity(cursor.getDouble(cursor.getColumnIndex("ITEMS_QUANTITY")));
            }

            // Weight and volume keep NULL as null, the same way readInvoices does, so an
            // incomplete unit set is not shown as zero.
            int weightIdx = cursor.getColumnIndex("ITEMS_WEIGHT");
            invoice.setItemsWeight(cursor.isNull(weightIdx) ? null : cursor.getDouble
                    (cursor.getColumnIndex("ITEMS_WEIGHT")));

            int volumeIdx = cursor.getColumnIndex("ITEMS_VOLUME");
            invoice.setItemsVolume(cursor.isNull(volumeIdx) ? null : cursor.getDouble
                    (cursor.getColumnIndex("ITEMS_VOLUME")));

            // Only a stored 1 counts as printed or shared; NULL and 0 read as false.
            invoice
                    .setReleased(cursor.getInt(cursor
                            .getColumnIndex("IS_PRINTED")) == 1);
            invoice
                    .setClosed(cursor.getInt(cursor
                            .getColumnIndex("IS_SHARED")) == 1);

            if (cursor.isNull(cursor
                    .getColumnIndex("OPERATION_DATE"))) {
                invoice.setOperationDate(null);
            } else {
                invoice
                        .setOperationDate(new Date(cursor.getLong(cursor
                                .getColumnIndex("OPERATION_DATE"))));
            }
            if (cursor.isNull(cursor
                    .getColumnIndex("REGISTER_DATE"))) {
                invoice.setRegisterDate(null);
            } else {
                invoice
                        .setRegisterDate(new Date(cursor.getLong(cursor
                                .getColumnIndex("REGISTER_DATE"))));
            }
            if (cursor.isNull(cursor
                    .getColumnIndex("CHANGE_DATE"))) {
                invoice.setChangeDate(null);
            } else {
                invoice
                        .setChangeDate(new Date(cursor.getLong(cursor
                                .getColumnIndex("CHANGE_DATE"))));
            }
            if (cursor.isNull(cursor
                    .getColumnIndex("CREATE_DATE"))) {
                invoice.setCreateDate(null);
            } else {
                invoice
                        .setCreateDate(new Date(cursor.getLong(cursor
                                .getColumnIndex("CREATE_DATE"))));
            }
            // the invoice's date: registered, else created (the date window of the lists)
            invoice.setDate(invoice.getRegisterDate() != null ? invoice.getRegisterDate() : invoice.getCreateDate());


            customerList.add(invoice);
        }
        return customerList;
    }


    /**
     * Runs after all rows are read, because a parent line can come after its child in cursor
     * order. Each child's placeholder parent, which holds only an index, is matched against the
     * whole list. With 100 lines that each have a parent, that is up to 10,000 comparisons.
     */
    private void linkParentItems(List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            // A child whose parent index matches no line in the list gets null as its parent line.
            if (item.getParentItem() != null) {
                item.setParentDocItem(findParentItem(
                        item.getParentItem().getItemIndex(), items));
            }
        }
    }

    /**
     * Reads line rows for any where clause and builds each DefinitiveInvoiceItem with its product,
     * unit, amounts, notes, pack, tracking data and optional fields. readActivities is used only
     * when loading the unit.
     */
    private List<DrataNoItem> queryItems(String where,
                                          boolean readActivities) throws FinderException {
        Cursor c = null;
        List<DrataNoItem> invoiceItems = new ArrayList<DrataNoItem>();
        try {
            // The offer cache lives for one call, so lines that share a pack id trigger a single
            // pack lookup; five lines sharing pack 7 make one findGroupById call.
            Map<Long, Offer> offersMap = new HashMap<Long, Offer>();
            c = database.query2(
                    "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM",
                    InvoiceContract.INVOICE_ITEM_COLUMNS, where, null);
            while (c.moveToNext()) {
                DefinitiveInvoiceItem invoiceItem = new DefinitiveInvoiceItem();
                invoiceItem
                        .setId(c.getLong(c
                                .getColumnIndex("_id")));
                invoiceItem
                        .setSrvPk(c.getLong(c
                                .getColumnIndex("SRV_PK")));
                invoiceItem
                        .setItemIndex(c.getInt(c
                                .getColumnIndex("ITEM_INDEX")));
                // The product is loaded for every row, but it is attached only through the unit,
                // so a line without a unit keeps no product.
                Long productId = c.getLong(c
                        .getColumnIndex("FK_PRODUCT"));
                Product2 stock = productRepository.loadStockLight(productId, true);
                if (!c.isNull(c
                        .getColumnIndex("FK_PRDT_MEUN"))) {
                    Long priceId = c.getLong(c
                            .getColumnIndex("FK_PRDT_MEUN"));
                    ProductUnit whIt = productRepository.findNorriLia(
                            priceId, readActivities);
                    whIt.setProduct(stock);
                    invoiceItem.setProductUnit(whIt);
                }
                // Amounts become text through double, so a NULL amount reads as "0.0" and a stored
                // 12.5 as "12.5".
                invoiceItem
                        .setQuantity(c.getDouble(c
                                .getColumnIndex("QUANTITY")));
                invoiceItem
                        .setPrice("" + c.getDouble(c
                                .getColumnIndex("PRICE")));
                invoiceItem
                        .setFee("" + c.getDouble(c
                                .getColumnIndex("FEE")));
                invoiceItem
                        .setNetPrice("" + c.getDouble(c
                                .getColumnIndex("NET_PRICE")));
                invoiceItem
                        .setAdditionAmount(""
                                + c.getDouble(c
                                .getColumnIndex("ADDITION_AMOUNT")));
                invoiceItem
                        .setReductionAmount(""
                                + c.getDouble(c
                                .getColumnIndex("REDUCTION_AMOUNT")));
                if (!c.isNull(c
                        .getColumnIndex("DESCRIPTION"))) {
                    invoiceItem
                            .setDescription(c.getString(c
                                    .getColumnIndex("DESCRIPTION")));
                }

                if (!c.isNull(c
                        .getColumnIndex("FK_SLAR"))) {
                    invoiceItem.setSalesArea(dataDao.findContactLinkById(c.getLong(c
                            .getColumnIndex("FK_SLAR"))));
                }
                // Only the parent's index is set here; the real parent line is attached by
                // linkParentItems once all rows are read.
                if (!c.isNull(c
                        .getColumnIndex("PARENT_ITEM_INDEX"))) {
                    DefinitiveInvoiceItem parentItem = new DefinitiveInvoiceItem();
                    parentItem.setItemIndex(c.getInt(c
                            .getColumnIndex("PARENT_ITEM_INDEX")));
                    invoiceItem.setParentItem(parentItem);
                }

                if (!c.isNull(c
                        .getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY"))) {
                    Long policyId = c.getLong(c.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY"));
                    invoiceItem.setFreeProductPolicy(salesPolicyDao.findById(policyId));
                }

                if (!c.isNull(c
                        .getColumnIndex("FK_LKP_TYPE"))) {
                    invoiceItem.setType(dataDao.findNamedEntry(c.getLong(c
                            .getColumnIndex("FK_LKP_TYPE"))));
                }

                if (!c.isNull(c
                        .getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID"))) {
                    invoiceItem.setFreeProductConditionRowId(c.getLong(c.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID")));
                }

                // Line notes are loaded under the line's _id, one helper query per line.
                List<AbstractDocument> attachments = salesDocumentDao.findByParentId(invoiceItem.getId());
                invoiceItem.allotments(attachments);

                if (!c.isNull(c
                        .getColumnIndex("SETTLEMENT_PERIOD"))) {
                    invoiceItem.setSettlementPeriod(c.getString(c
                            .getColumnIndex("SETTLEMENT_PERIOD")));
                }


                // The pack id is read without a NULL test, so every line with no pack shares the
                // cache key 0 and a single lookup with 0.
                Long norriLiaId = c
                        .getLong(c
                                .getColumnIndex("FK_PRODUCT_PACK"));
                if (offersMap.containsKey(norriLiaId)) {

                    invoiceItem.setOffer(offersMap.get(norriLiaId));
                } else {

                    Offer pack = productRepository
                            .findGroupById(norriLiaId, false);
                    offersMap.put(norriLiaId, pack);

                    invoiceItem.setOffer(pack);
                }

                // The tracking factor is taken from FK_PRODUCT_PACK_ITEM, again without a NULL
                // test.
                Long norriLiaItemId = c
                        .getLong(c
                                .getColumnIndex("FK_PRODUCT_PACK_ITEM"));
                invoiceItem.setTrackingFactor(productRepository.findTrackingFactor(norriLiaItemId));
                // The pack quantity is read as text and parsed, so "2.5" becomes 2.5, while NULL
                // leaves the quantity unset.
                String packQuantity = c
                        .getString(c
                                .getColumnIndex("PRODUCT_PACK_QUANTITY"));
                if (packQuantity != null)
                    invoiceItem.setNorriLiaQuantity(Double.valueOf(packQuantity));

                if (!c
                        .isNull(c
                                .getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))) {
                    Long idFactorCollection = c
                            .getLong(c
                                    .getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"));
                    invoiceItem
                            .setTrackingFactorCollection(productRepository
                                    .findAttachmentById(idFactorCollection));
                }

                // Both price-based values are set only when stored, matching the explicit nulls
                // written by buildItemValues.
                if (!c.isNull(c.getColumnIndex("PRICE_BASED_UNIT_REF"))) {
                    invoiceItem.setPriceBasedUnitRef(c.getLong(c.getColumnIndex("PRICE_BASED_UNIT_REF")));
                }

                if (!c.isNull(c.getColumnIndex("PRICE_BASED_FEE"))) {
                    invoiceItem.setPriceBasedFee(c.getDouble(c.getColumnIndex("PRICE_BASED_FEE")));
                }

                // the line's row (PRIORITY, which this table's lines never store): numbered in the order read, as the list shows them
                invoiceItem.setRowNumber(invoiceItems.size() + 1);
                invoiceItems.add(invoiceItem);
            }
            // Linking has to wait until the loop ends, because a child may be read before its
            // parent.
            linkParentItems(invoiceItems);

        } catch (FinderException e) {
            throw new FinderException(
                    e,
                    "\u0641\u0627\u06a9\u062a\u0648\u0631 \u0633\u0631\u062f \u0642\u0637\u0639\u06cc");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The list is returned after the cursor is closed; nothing in it still reads from the
        // cursor.
        return invoiceItems;
    }

    // Rethrows a checked exception from methods whose signature does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original exception is
        // thrown unchanged. T is inferred as an unchecked type at call sites, so no throws clause
        // is needed. The RuntimeException return type lets callers write throw sneakyThrow(...),
        // which tells the compiler the path ends.
        throw (T) thrown;
    }
}
