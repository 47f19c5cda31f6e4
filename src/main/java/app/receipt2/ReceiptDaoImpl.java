/*
 * Reads and writes receipts (TBL_DM_RECEIPT) and their items (TBL_DM_RECEIPT_ITEM) in the app's
 * SQLite database, and computes the counts, sums and per-type summaries built on them. The count
 * and sum methods classify ProcessRecord objects that are already loaded. They look at which link
 * getters are non-null, compare against the status entries cached in the constructor and, for
 * some, check tour activity records through a TourDao. The find methods build SQL, mostly limited
 * to the current user's sales office from SessionManager, and pass the cursor to the read helpers,
 * which resolve foreign keys through other DAOs. saveItem writes a receipt row and then reconciles
 * its items: kept items are updated, dropped ones deleted and new ones inserted, in that order.
 * Item amounts are stored as text with six decimals and parsed back in the same format, which the
 * SQL sums cast to DOUBLE.
 */
package app.receipt2;

import app.model2.Assignment2;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Invoice;
import app.model2.InvoiceSummary2;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.Order4;
import app.model2.ProcessRecord;
import app.model2.LocationRecord;
import app.model2.Ticket;
import app.model2.ReturnInvoiceData;
import app.model2.UserLocationPeriod;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import app.invoice.dao.InvoiceItemDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import app.invoice.filter.InvoiceFilter;

import app.invoice.sql.ReturnInvoiceDao2;

import app.customer.dao.CustomerDao;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.invoice.InvoiceDao;
import app.invoice.dao.InvoiceColumns;
import app.location3.LocationDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.db.contract.InvoiceRepository;
import app.valdedor.ColdDefinitiveInvoiceDao;
import app.valdedor.ColdNonDefinitiveInvoiceDao;
import app.invoice2.HotSalesInvoiceDao;
import app.collection.CollectionListItemDao;
import app.collection.api.CollectionListItemRepository;
import app.sales.invoice.SalesInvoiceDao;
import app.data.sales.SalesDocumentDao;
import model3.Edge;
import model3.Node2;

/**
 * All collaborators are built on the SqliteAccessor given to the constructor, and the inherited
 * database field is the handle every query here runs on; helper DAOs created inside methods use
 * that same handle.
 */
public class ReceiptDaoImpl extends DaoBase implements InvoiceItemDao {

    /**
     * Resolves lookup entries (TBL_GN_LOOKUP rows) by type and code or by id, and currency orders
     * by id; the readers and writers below use it to turn lookup ids into entries and codes into
     * ids.
     */
    private DataDao dataDao;
    private CustomerDao customerDao;
    /**
     * Loads the return invoice referenced by an item's FK_RETURN_INVOICE column; callers cast the
     * result to ReturnInvoiceData.
     */
    private InvoiceDao returnInvoiceDao;
    /**
     * Creates, updates and loads the location row referenced by a receipt's FK_LOCATION column.
     */
    private LocationDao locationDao;
    /**
     * The four RECEIPT_STATUS_TYPE entries with codes 1 to 4, read once when the DAO is built. The
     * count and sum methods compare a receipt's type id against their ids, so an existing instance
     * does not see a lookup change made after construction.
     */
    private NamedEntry draftStatus;
    private NamedEntry sentStatus;
    private NamedEntry confirmedStatus;
    private final NamedEntry cancelledStatus;

    /**
     * Construction performs database reads: it builds the concrete helper DAOs on the accessor and
     * then fetches the four status entries.
     */
    public ReceiptDaoImpl(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        dataDao = new SalesDatabaseDao(sqliteAccessor);
        customerDao = new app.customer.CustomerDao(sqliteAccessor);
        returnInvoiceDao = new ReturnInvoiceDao2(sqliteAccessor);
        locationDao = new app.location4.LocationDao(sqliteAccessor);
        draftStatus = dataDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "1");
        sentStatus = dataDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "2");
        confirmedStatus = dataDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "3");
        cancelledStatus = dataDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "4");
    }

    @Override
    public int countInvoiceLinkedSentWithoutActivityRecord(List<ProcessRecord> receipts) {
        int result = 0;
        // One TourDao serves the whole loop. Because && stops early, hasReceiptActivityRecord runs
        // one lookup only for each receipt that passes the earlier conditions.
        TourDao tourDao = new TourActivityDao(database);
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if ((receipt.getDocument() != null || !groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) &&
                    receipt.getType().getId().equals(sentStatus.getId()) &&
                    !tourDao.hasReceiptActivityRecord(receipt.getId())) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int countInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if ((receipt.getDocument() != null || !groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) &&
                    receipt.getType().getId().equals(sentStatus.getId()) &&
                    tourDao.hasReceiptActivityRecord(receipt.getId())) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int countUnlinked(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() == null) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int countMobile(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        List<Long> invoiceIds = new ArrayList<>();
        for (ProcessRecord receipt : receipts) {
            if ((receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getDocument() != null) &&
                    receipt.getBank() == null && receipt.getType().getId().equals(sentStatus.getId())) {
                invoiceIds.add(receipt.getId());
            }
        }
        // This assumes countByIds counts each listed id at most once; otherwise the result could
        // go negative.
        result = invoiceIds.size() - tourDao.countByIds(invoiceIds);
        return result;
    }

    @Override
    public int countReturned(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        List<Long> invoiceIds = new ArrayList<>();
        for (ProcessRecord receipt : receipts) {
            if ((receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getDocument() != null) &&
                    receipt.getBank() == null && receipt.getType().getId().equals(sentStatus.getId())) {
                invoiceIds.add(receipt.getId());
            }
        }
        result = tourDao.countByIds(invoiceIds);
        return result;
    }

    @Override
    public int countCancelled(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        List<Long> invoiceIds = new ArrayList<>();
        for (ProcessRecord receipt : receipts) {
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() != null && receipt.getType().getId().equals(sentStatus.getId())) {
                invoiceIds.add(receipt.getId());
            }
        }
        result = invoiceIds.size() - tourDao.countByIds(invoiceIds);
        return result;
    }

    @Override
    public int countRegistrant(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        List<Long> invoiceIds = new ArrayList<>();
        for (ProcessRecord receipt : receipts) {
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() != null && receipt.getType().getId().equals(sentStatus.getId())) {
                invoiceIds.add(receipt.getId());
            }
        }
        result = tourDao.countByIds(invoiceIds);
        return result;
    }

    @Override
    public int countInvoiceLinkedConfirmed(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if ((receipt.getDocument() != null || !groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) &&
                    receipt.getType().getId().equals(confirmedStatus.getId())) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int countInvoiceLinkedDraftOrCancelled(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if ((receipt.getDocument() != null || !groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) &&
                    (receipt.getType().getId().equals(draftStatus.getId()) ||
                     receipt.getType().getId().equals(cancelledStatus.getId()))) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int countGroupConfirmed(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if (groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) {
                if (receipt.getType().getId().equals(confirmedStatus.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countGroupDraftOrCancelled(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if (groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) {
                if ((receipt.getType().getId().equals(draftStatus.getId()) ||
                        receipt.getType().getId().equals(cancelledStatus.getId()))) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countGroupSentWithActivityRecord(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if (groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) {
                if (receipt.getType().getId().equals(sentStatus.getId()) &&
                        tourDao.hasReceiptActivityRecord(receipt.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countGroupSentWithoutActivityRecord(List<ProcessRecord> receipts) {
        int result = 0;
        TourDao tourDao = new TourActivityDao(database);
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if (groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) {
                if (receipt.getType().getId().equals(sentStatus.getId()) &&
                        !tourDao.hasReceiptActivityRecord(receipt.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countUnprinted(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            if ((receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getDocument() != null) &&
                    receipt.getBank() == null) {
                if (receipt.getType().getId().equals(draftStatus.getId()) ||
                        receipt.getType().getId().equals(cancelledStatus.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countShared(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() != null) {
                if (receipt.getType().getId().equals(draftStatus.getId()) ||
                        receipt.getType().getId().equals(cancelledStatus.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countSent(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            // return value is not used
            receipt.getPayment().getGrade().isPlanned();
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() == null) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int countLocation(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() != null) {
                if (receipt.getType().getId().equals(confirmedStatus.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int countConfirmed(List<ProcessRecord> receipts) {
        int result = 0;
        for (ProcessRecord receipt : receipts) {
            if ((receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getDocument() != null) &&
                    receipt.getBank() == null) {
                if (receipt.getType().getId().equals(confirmedStatus.getId())) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public long countSales(InvoiceFilter filter, Date startDate, Date endDate) {
        long result = 0;
        Cursor cursor = null;
        // Every mode restricts FK_USRSLOF_REGISTRANT to this office, so receipts registered by
        // another office are not counted.
        UserLocationPeriod currentUserSalesOffice =
                SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql = "";
        if (filter.getMode() == 1) {
            sql = String.format("select receipt._id from TBL_DM_RECEIPT receipt " +
                    " where (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and exists (select receiptItem._id from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "              join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "              where receiptItem.FK_RECEIPT = receipt._id " +
                    "                and (lkp.CODE <> '4')) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 2) {
            sql = String.format("select receipt._id from TBL_DM_RECEIPT receipt " +
                    "where (receipt.FK_TIAC is null) " +
                    "  and exists (select receiptItem._id from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "              join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "              where receiptItem.FK_RECEIPT = receipt._id " +
                    "                and (lkp.CODE <> '4')) " +
                    "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 3) {
            // The inner joins in mode 3 drop receipts without a tour activity, and the first
            // placeholder takes filter.getCustomer().getId() as the tour id.
            sql = String.format("select receipt._id from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                    "where (tour._id = %s) " +
                    "  and exists (select receiptItem._id from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "              join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "              where receiptItem.FK_RECEIPT = receipt._id " +
                    "                and (lkp.CODE <> '4')) " +
                    "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    filter.getCustomer().getId(), currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        }

        // The count comes from the cursor's row count rather than a count(*) column; when
        // moveToFirst finds no row, the result stays 0.
        try {
            cursor = database.rawQuery2(sql, null);
            if (cursor.moveToFirst()) {
                result = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public double sumGroupDraftOrCancelled(List<ProcessRecord> receipts) {
        double result = 0;
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if (groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) {
                if (receipt.getType().getId().equals(draftStatus.getId()) ||
                        receipt.getType().getId().equals(cancelledStatus.getId())) {
                    for (Ticket record : receipt.getSteps()) {
                        result += Double.parseDouble(record.getCode());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public double sumUnlinked(List<ProcessRecord> receipts) {
        double result = 0;
        for (ProcessRecord receipt : receipts) {
            // return value is not used
            receipt.getPayment().getGrade().isPlanned();
            if (receipt.getContainer() == null && receipt.getAddress() == null &&
                    receipt.getContact() == null && receipt.getDocument() == null &&
                    receipt.getBank() == null) {
                for (Ticket record : receipt.getSteps()) {
                    result += Double.parseDouble(record.getCode());
                }
            }
        }
        return result;
    }

    @Override
    public double sumInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> receipts) {
        double result = 0;
        TourDao tourDao = new TourActivityDao(database);
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if ((receipt.getDocument() != null || !groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) &&
                    receipt.getType().getId().equals(sentStatus.getId())) {
                if (tourDao.hasReceiptActivityRecord(receipt.getId())) {
                    for (Ticket record : receipt.getSteps()) {
                        result += Double.parseDouble(record.getCode());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public double sumGroupSentWithActivityRecord(List<ProcessRecord> receipts) {
        double result = 0;
        TourDao tourDao = new TourActivityDao(database);
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if (groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) {
                if (receipt.getType().getId().equals(sentStatus.getId())) {
                    if (tourDao.hasReceiptActivityRecord(receipt.getId())) {
                        for (Ticket record : receipt.getSteps()) {
                            result += Double.parseDouble(record.getCode());
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public double sumInvoiceLinkedDraftOrCancelled(List<ProcessRecord> receipts) {
        double result = 0;
        for (ProcessRecord receipt : receipts) {
            boolean groupReceipt = receipt.getPayment().getGrade().isPlanned();
            if ((receipt.getDocument() != null || !groupReceipt && (
                    receipt.getContainer() != null || receipt.getAddress() != null ||
                    receipt.getContact() != null || receipt.getBank() != null)) &&
                    (receipt.getType().getId().equals(draftStatus.getId()) ||
                            receipt.getType().getId().equals(cancelledStatus.getId()))) {
                for (Ticket record : receipt.getSteps()) {
                    result += Double.parseDouble(record.getCode());
                }
            }
        }
        return result;
    }

    /**
     * Sums the item amounts, excluding type code 4. AMOUNT is text, so it is cast to DOUBLE before
     * summing. Mode 1 here left joins the tour tables, so like countSales it keeps receipts
     * without a tour activity.
     */
    @Override
    public double sumSales(InvoiceFilter filter, Date startDate, Date endDate) {
        double result = 0;
        Cursor cursor = null;
        UserLocationPeriod currentUserSalesOffice =
                SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql = "";
        if (filter.getMode() == 1) {
            // These sums exclude code-4 items row by row, so a receipt with one item of 100 and
            // one code-4 item of 40 contributes 100, while countSales counts that receipt once.
            sql = String.format("select sum(cast(receiptItem.AMOUNT AS DOUBLE)) " +
                    "as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "join TBL_DM_RECEIPT receipt on (receiptItem.FK_RECEIPT = receipt._id) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "left join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "left join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "left join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                    "where (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (lkp.CODE <> '4') " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    currentUserSalesOffice.getId(), startDate.getTime(),
                    endDate.getTime());
        } else if (filter.getMode() == 2) {
            sql = String.format("select sum(cast(receiptItem.AMOUNT AS DOUBLE)) " +
                    "as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "join TBL_DM_RECEIPT receipt on (receiptItem.FK_RECEIPT = receipt._id) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "where (receipt.FK_TIAC is null) " +
                    "  and (lkp.CODE <> '4') " +
                    "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 3) {
            sql = String.format("select sum(cast(receiptItem.AMOUNT AS DOUBLE)) " +
                    "as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "join TBL_DM_RECEIPT receipt on (receiptItem.FK_RECEIPT = receipt._id) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                    "where (tour._id = %s) " +
                    "  and (lkp.CODE <> '4') " +
                    "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    filter.getCustomer().getId(), currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        }
        try {
            cursor = database.rawQuery2(sql, null);
            if (cursor.moveToFirst()) {
                // The aggregate comes back as a single row named RECEIPT_ITEM_TOTAL_AMOUNT, which
                // is read by column name.
                result = cursor.getDouble(cursor.getColumnIndex("RECEIPT_ITEM_TOTAL_AMOUNT"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public long countSalesBySeller(InvoiceFilter filter, Date startDate, Date endDate) {
        long result = 0;
        Cursor cursor = null;
        UserLocationPeriod currentUserSalesOffice =
                SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql = "";
        if (filter.getMode() == 1) {
            sql = String.format("select receiptItem._id from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "join TBL_DM_RECEIPT receipt on (receiptItem.FK_RECEIPT = receipt._id) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "where (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (lkp.CODE <> '4') " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 2) {
            sql = String.format("select receiptItem._id from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "join TBL_DM_RECEIPT receipt on (receiptItem.FK_RECEIPT = receipt._id) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "where (receipt.FK_TIAC is null) " +
                    "  and (lkp.CODE <> '4') " +
                    "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 3) {
            sql = String.format("select receiptItem._id from TBL_DM_RECEIPT_ITEM receiptItem " +
                    "join TBL_DM_RECEIPT receipt on (receiptItem.FK_RECEIPT = receipt._id) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                    "where (tour._id = %s) " +
                    "  and (lkp.CODE <> '4') " +
                    "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s)",
                    filter.getCustomer().getId(), currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        }
        try {
            cursor = database.rawQuery2(sql, null);
            if (cursor.moveToFirst()) {
                result = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public void updateStatus(Long id, String status) throws UpdateException {
        try {
            String sql = String.format(" update TBL_DM_RECEIPT set FK_LKP_SENDING_STATUS = %s",
                    dataDao.findNamedEntryByCodes("SENDING_RECEIPT_TYPE", status).getId()) +
                    " where _id = '"  + id + "'";
            database.execute(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public void markReceiptsShared(List<Long> ids) throws UpdateException {
        try {
            String sql = String.format(" update TBL_DM_RECEIPT set IS_SHARED = 1 where _id in (%s)",
                    AppUtils.joinWithComma(ids));
            database.execute(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{ids});
        }
    }

    @Override
    public void markReceiptPrinted(Long id) throws UpdateException {
        try {
            String sql = String.format(" update TBL_DM_RECEIPT set IS_PRINTED = 1 where _id = %s", id);
            database.execute(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public void markPrinted(List<Long> ids) throws UpdateException {
        try {
            String sql = String.format(" update TBL_DM_RECEIPT set IS_PRINTED = 1 where _id in (%s)",
                    AppUtils.joinWithComma(ids));
            database.execute(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{ids});
        }
    }

    @Override
    public void markReceiptShared(Long id) throws UpdateException {
        try {
            String sql = String.format(" update TBL_DM_RECEIPT set IS_SHARED = 1 where _id = %s", id);
            database.execute(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public boolean deleteItemsOfReceipt(Long id) {
        String where = "FK_RECEIPT = " + id;
        try {
            database.deleteRows("TBL_DM_RECEIPT_ITEM", where, null);
        } catch (DataBaseException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the receipt row (its items go by deleteItemsOfReceipt first); true when no receipt stays under the tour item
     * activity.
     */
    public boolean deleteReceipt(Long id, Long tourItemActivityId) throws UpdateException {
        try {
            database.deleteRows("TBL_DM_RECEIPT", "_id = ?", new String[]{String.valueOf(id)});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{id});
        }
        // The count runs after the delete, so the removed row is not counted; a cursor without a
        // row also yields false.
        try (Cursor cursor = database.rawQuery2("select count(*) from TBL_DM_RECEIPT where FK_TIAC = ?",
                new String[]{String.valueOf(tourItemActivityId)})) {
            return cursor.moveToFirst() && cursor.getInt(0) == 0;
        }
    }

    /** Whether the customer has a receipt with this sending status (FK_LKP_SENDING_STATUS). */
    public boolean hasReceiptWithStatus(Long customerId, Long sendingStatusId) {
        try (Cursor cursor = database.rawQuery2("select count(*) from TBL_DM_RECEIPT where FK_CSMR = ? and FK_LKP_SENDING_STATUS = ?",
                new String[]{String.valueOf(customerId), String.valueOf(sendingStatusId)})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    @Override
    public boolean isShared(Long id) throws FinderException {
        boolean result = false;
        String sql = String.format(" select rcpt.IS_PRINTED from TBL_DM_RECEIPT rcpt " +
                " where rcpt._id = %s ", id);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            if (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1) {
                    result = true;
                }
            } else {
                throw new FinderException(null, "وصول", new String[]{"_id"}, new Object[]{id});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * saveItem uses this when none of the receipt's current steps has an id, so every stored item
     * of the receipt is removed before the new ones are inserted.
     */
    private void deleteReceiptItems(Long receipt) throws RemoveException {
        String where = "FK_RECEIPT = " + receipt;
        try {
            database.deleteRows("TBL_DM_RECEIPT_ITEM", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "قلم وصول", new String[]{"FK_RECEIPT"}, new Object[]{receipt});
        }
    }

    /**
     * Deletes the receipt's items whose ids are not in the kept list. saveItem calls it before
     * inserting new items: rows inserted earlier would have ids outside the list and would be
     * deleted too.
     */
    void deleteItemsExcept(Long receipt, List<Long> ids) throws RemoveException {
        String where = "FK_RECEIPT = " + receipt + " and _id not in( " +
                AppUtils.joinLongIds(ids) + ")";
        try {
            database.deleteRows("TBL_DM_RECEIPT_ITEM", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "قلم وصول", new String[]{"_id"}, new Object[]{receipt});
        }
    }

    /**
     * Builds one ContentValues per step and inserts them all in a single insertRows call, so a
     * database failure is reported once, as a CreateException for the whole batch.
     */
    private void insertItems(Long receipt, List<Ticket> steps) throws CreateException {
        List<ContentValues> newItems = new ArrayList<>();
        for (Ticket step : steps) {
            ContentValues cv = new ContentValues();
            cv.put("FK_RECEIPT", receipt);
            // The item type id is looked up in RECEIPT_ITEM_TYPE by the step contact's sort key,
            // one lookup per step.
            cv.put("FK_LKP_TYPE", dataDao.findNamedEntryByCodes("RECEIPT_ITEM_TYPE", step.getContact().getSortKey()).getId());
            cv.put("FK_RETURN_INVOICE", step.getAccount() == null ? null : step.getAccount().getId());
            // Null and empty strings are both stored as NULL. The readers turn NULL back into an
            // empty string, and the finders match an empty search value with "is null", so
            // writing, reading and searching stay consistent.
            if (step.getNumber() == null || step.getNumber().isEmpty()) {
                cv.putNull("NUMBER");
            } else {
                cv.put("NUMBER", step.getNumber());
            }
            if (step.getName() == null || step.getName().isEmpty()) {
                cv.putNull("ACCOUNT_NUMBER");
            } else {
                cv.put("ACCOUNT_NUMBER", step.getName());
            }
            // Amounts are stored as text with six decimals in the English locale, so the separator
            // is a dot whatever the device locale; for example, a code of "1500" is stored as
            // "1500.000000". A code that does not parse makes parseDouble throw
            // NumberFormatException before any row is inserted.
            cv.put("AMOUNT", String.format(Locale.ENGLISH, "%.6f", Double.parseDouble(step.getCode())));
            cv.put("FK_BANK", step.getState() == null ? null : step.getState().getId());
            cv.put("FK_BANK_ACCOUNT", step.getStatus() == null ? null : step.getStatus().getId());
            if (step.getTag() == null || step.getTag().isEmpty()) {
                cv.putNull("BRANCH");
            } else {
                cv.put("BRANCH", step.getTag());
            }
            if (step.getLabel() == null || step.getLabel().isEmpty()) {
                cv.putNull("BRANCH_CODE");
            } else {
                cv.put("BRANCH_CODE", step.getLabel());
            }
            cv.put("DUE_DATE", step.getDate() == null ? null : step.getDate().getTime());
            if (step.getNote() == null || step.getNote().isEmpty()) {
                cv.putNull("DESCRIPTION");
            } else {
                cv.put("DESCRIPTION", step.getNote());
            }
            // A null or false active flag stores 0; only a true value stores 1, which the readers
            // map back through setActive or setPaid.
            cv.put("IS_GROUP_RECEIPT", (step.getActive() == null || !step.getActive()) ? 0 : 1);
            cv.put("GROUP_OPERATION_IDENTIFIER", step.getTitle());
            cv.put("SAYAD_NUMBER", step.getComment());
            cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());

            newItems.add(cv);
        }
        try {
            database.insertRows("TBL_DM_RECEIPT_ITEM", newItems);
        } catch (DataBaseException e) {
            throw new CreateException(e, "قلم وصول", null);
        }
    }

    /**
     * Writes the same columns as insertItems except FK_RECEIPT, keyed by the step's own id, so
     * this path does not move an item to another receipt.
     */
    private void updateItem(Ticket step) throws UpdateException {
        String where = "_id = " + step.getId();
        ContentValues cv = new ContentValues();
        cv.put("FK_LKP_TYPE", dataDao.findNamedEntryByCodes("RECEIPT_ITEM_TYPE", step.getContact().getSortKey()).getId());
        cv.put("FK_RETURN_INVOICE", step.getAccount() == null ? null : step.getAccount().getId());
        if (step.getNumber() == null || step.getNumber().isEmpty()) {
            cv.putNull("NUMBER");
        } else {
            cv.put("NUMBER", step.getNumber());
        }
        if (step.getName() == null || step.getName().isEmpty()) {
            cv.putNull("ACCOUNT_NUMBER");
        } else {
            cv.put("ACCOUNT_NUMBER", step.getName());
        }
        cv.put("AMOUNT", String.format(Locale.ENGLISH, "%.6f", Double.parseDouble(step.getCode())));
        cv.put("FK_BANK", step.getState() == null ? null : step.getState().getId());
        cv.put("FK_BANK_ACCOUNT", step.getStatus() == null ? null : step.getStatus().getId());
        if (step.getTag() == null || step.getTag().isEmpty()) {
            cv.putNull("BRANCH");
        } else {
            cv.put("BRANCH", step.getTag());
        }
        if (step.getLabel() == null || step.getLabel().isEmpty()) {
            cv.putNull("BRANCH_CODE");
        } else {
            cv.put("BRANCH_CODE", step.getLabel());
        }
        cv.put("DUE_DATE", step.getDate() == null ? null : step.getDate().getTime());
        if (step.getNote() == null || step.getNote().isEmpty()) {
            cv.putNull("DESCRIPTION");
        } else {
            cv.put("DESCRIPTION", step.getNote());
        }
        cv.put("IS_GROUP_RECEIPT", (step.getActive() == null || !step.getActive()) ? 0 : 1);
        cv.put("GROUP_OPERATION_IDENTIFIER", step.getTitle());
        cv.put("SAYAD_NUMBER", step.getComment());
        // CHANGE_DATE is refreshed on every item write, whether or not any other value changed.
        cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            database.updateRows("TBL_DM_RECEIPT_ITEM", cv, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "قلم وصول", step);
        }
    }

    /**
     * Creates the receipt's location and returns its new id, or null when the receipt has no
     * location.
     */
    private Long saveLocation(ProcessRecord step) throws CreateException {
        Long locationId = null;

        if (step.getStage() != null) {
            LocationRecord location = step.getStage();
            locationId = locationDao.create(location);
        }

        return locationId;
    }

    /**
     * Updates the stored location in place; with no location it does nothing. The callers here use
     * it when the location already has an id.
     */
    private void updateLocation(ProcessRecord step) throws UpdateException {

        if (step.getStage() != null) {
            LocationRecord location = step.getStage();
            locationDao.update(location);
        }
    }

    /**
     * Lists item rows of the current office under one tour, created strictly inside the date
     * range, limited to the given type ids and excluding code 4, ordered by customer name and then
     * item type. Receipts without a tour activity drop out through the inner joins. Each row also
     * carries the receipt's customer and currency and the customer's NAME and CODE, which
     * readReceiptListItems maps into an Invoice.
     */
    @Override
    public List<Invoice> findItemsByFilter(Long tourId, Date startDate, Date endDate, List<NamedEntry> types)
            throws FinderException {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        List<Long> typeIds = new ArrayList<>();
        for (NamedEntry type : types) {
            typeIds.add(type.getId());
        }
        String sql = String.format("select receipt.FK_CSMR, receipt.FK_CURRENCY, receiptItem.*, cust.NAME, cust.CODE from TBL_DM_RECEIPT receipt " +
                " join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                " join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                " join TBL_DM_CUSTOMER cust on (receipt.FK_CSMR = cust._id) " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                " where (tour._id = %s) " +
                "  and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                "  and (lkp._id in (%s) " +
                " and (lkp.CODE <> '4')) " +
                " order by cust.NAME, receiptItem.FK_LKP_TYPE",
                tourId, currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime(),
                AppUtils.joinLongIds(typeIds));
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readReceiptListItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(null, "وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Invoice> findItemsByPeriod(Date startDate, Date endDate, List<NamedEntry> types)
            throws FinderException {
        UserLocationPeriod currentUserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        List<Long> typeIds = new ArrayList<>();
        for (NamedEntry type : types) {
            typeIds.add(type.getId());
        }
        String sql = String.format("select receipt.FK_CSMR, receipt.FK_CURRENCY, receiptItem.*, cust.NAME, cust.CODE from TBL_DM_RECEIPT receipt " +
                " join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                " join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                " join TBL_DM_CUSTOMER cust on (receipt.FK_CSMR = cust._id) " +
                " where (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                "  and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                "  and (lkp._id in (%s) " +
                " and (lkp.CODE <> '4')) " +
                " order by cust.NAME, receiptItem.FK_LKP_TYPE",
                currentUserSalesOffice.getId(), startDate.getTime(), endDate.getTime(),
                AppUtils.joinLongIds(typeIds));
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readReceiptListItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(null, "وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ProcessRecord findUnlinkedByCustomerAndActivity(Long customerId, Long tourItemActivityId) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "FK_HSI_INVOICE is null " +
                    " and FK_CDI_INVOICE is null " +
                    " and FK_CNDI_INVOICE is null " +
                    " and FK_COLLECTION_LIST_ITEM is null " +
                    " and FK_LATEST_INVOICE is null " +
                    " and FK_USRSLOF_REGISTRANT = " +
                    SessionManager.getInstance().getCurrentUserSalesOfficeId() +
                    " and FK_CSMR = " + customerId +
                    " and FK_TIAC = " + tourItemActivityId;
            // The invoiceColumns projection must include every column readReceipts reads by name.
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            List<ProcessRecord> receipts = readReceipts(cursor, true, true);
            if (receipts.isEmpty()) {
                return null;
            }
            return receipts.get(0);
        } catch (FinderException e) {
            throw new FinderException(e, "وصول",
                    new String[]{"FK_USRSLOF_REGISTRANT", "FK_CSMR", "FK_TIAC"},
                    new Object[]{SessionManager.getInstance().getCurrentUserSalesOfficeId(), customerId, tourItemActivityId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ProcessRecord findItem(Long id) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "_id = " + id;
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            List<ProcessRecord> receipts = readReceipts(cursor, true, true);
            if (receipts == null || receipts.isEmpty()) {
                return null;
            }
            return receipts.get(0);
        } catch (FinderException e) {
            throw new FinderException(null, "وصول", new String[]{"_id"}, new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Ticket findInvoice(Long id) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "_id = " + id;
            cursor = database.query2("TBL_DM_RECEIPT_ITEM", InvoiceColumns.chequeColumns, where, null);
            List<Ticket> receipts = readReceiptItems(cursor);
            if (receipts.isEmpty()) {
                return null;
            }
            return receipts.get(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<ProcessRecord> findItemsByInvoice(Long id) throws FinderException {
        String where = "FK_USRSLOF_REGISTRANT = " +
                SessionManager.getInstance().getCurrentUserSalesOfficeId() +
                " and FK_TIAC = " + id;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            return readReceipts(cursor, true, true);
        } catch (FinderException e) {
            throw new FinderException(e, "وصول", new String[]{"FK_USRSLOF_REGISTRANT", "FK_TIAC"},
                    new Object[]{SessionManager.getInstance().getCurrentUserSalesOfficeId(), id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<ProcessRecord> findReceiptsByActivity(Long tourItemActivityId, boolean readLinkedDocuments, boolean readItems) throws FinderException {
        String where = "FK_TIAC = " + tourItemActivityId;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            return readReceipts(cursor, readLinkedDocuments, readItems);
        } catch (FinderException e) {
            throw new FinderException(e, "وصول", new String[]{"FK_TIAC"}, new Object[]{tourItemActivityId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @NonNull
    public List<ProcessRecord> findItemsByIds(List<Long> ids) throws FinderException {
        String where = "_id IN (" + AppUtils.joinWithComma(ids) + ")";
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            return readReceipts(cursor, true, true);
        } catch (FinderException e) {
            throw new FinderException(null, "وصول", new String[]{"_id"}, new Object[]{ids});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Ticket> findInvoicesByFilter(Date startDate, Date endDate, Long contact, String number,
                                             String label, String title, Long account, String tag, String note,
                                             Long notes) throws FinderException {
        Cursor cursor = null;

        try {
            // Starting from (1 = 1) lets each later condition begin with " and ", whether or not
            // an earlier one was added.
            String sql = " where (1 = 1) ";

            if (contact != null) {
                sql = " where (1 = 1) " + " and FK_CSMR = " + contact;
            }
            if (number != null) {
                // When the code has no lookup entry, no type condition is added, but the
                // code-specific conditions below still apply.
                NamedEntry typeEntry = dataDao.findNamedEntryByCodes("RECEIPT_ITEM_TYPE", number);
                if (typeEntry != null) {
                    sql = sql + " and FK_LKP_TYPE = " + typeEntry.getId();
                }
            }

            // A null number adds no type-specific conditions.
            if ("2".equals(number)) {
                // An empty or null label requires NUMBER to be NULL rather than leaving it open,
                // which mirrors how insertItems stores empty strings.
                if (label != null && !label.isEmpty()) {
                    sql = sql + " and NUMBER = " + DatabaseUtils.sqlEscapeString(label);
                } else {
                    sql = sql + " and NUMBER is null";
                }
            } else if ("3".equals(number)) {
                // Example: number "3", label "123", title null, account null, and tag and note
                // empty add NUMBER = '123', ACCOUNT_NUMBER is null, BRANCH is null and BRANCH_CODE
                // is null after the type condition, with no FK_BANK condition.
                if (label != null && !label.isEmpty()) {
                    sql = sql + " and NUMBER = " + DatabaseUtils.sqlEscapeString(label);
                } else {
                    sql = sql + " and NUMBER is null";
                }

                if (title != null && !title.isEmpty()) {
                    sql = sql + " and ACCOUNT_NUMBER = " + DatabaseUtils.sqlEscapeString(title);
                } else {
                    sql = sql + " and ACCOUNT_NUMBER is null";
                }

                if (account != null) {
                    sql = sql + " and FK_BANK = " + account;
                }

                if (tag != null && !tag.isEmpty()) {
                    sql = sql + " and BRANCH = " + DatabaseUtils.sqlEscapeString(tag);
                } else {
                    sql = sql + " and BRANCH is null";
                }

                if (note != null && !note.isEmpty()) {
                    sql = sql + " and BRANCH_CODE = " + DatabaseUtils.sqlEscapeString(note);
                } else {
                    sql = sql + " and BRANCH_CODE is null";
                }
            } else if ("4".equals(number)) {
                if (notes != null) {
                    sql = sql + " and FK_RETURN_INVOICE = " + notes;
                }
            }

            // The range is applied only when both dates are given; the bounds are exclusive and
            // compared with the receipt's CREATE_DATE in epoch milliseconds.
            if (startDate != null && endDate != null) {
                sql = " select receiptItem.* from TBL_DM_RECEIPT_ITEM receiptItem" +
                        " join TBL_DM_RECEIPT receipt on (receipt._id = receiptItem.FK_RECEIPT) " +
                        sql +
                        " and (receipt.CREATE_DATE > " +
                        startDate.getTime() +
                        " and receipt.CREATE_DATE < " +
                        endDate.getTime() +
                        ") ";
            } else {
                sql = " select receiptItem.* from TBL_DM_RECEIPT_ITEM receiptItem" +
                        " join TBL_DM_RECEIPT receipt on (receipt._id = receiptItem.FK_RECEIPT) " +
                        sql;
            }

            // readReceiptItems loads each distinct owning receipt once per call, with its
            // documents but without its items.
            cursor = database.rawQuery2(sql, null);
            return readReceiptItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "قلم وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<ProcessRecord> findReceiptsByGroup(String groupIdentifier) throws FinderException {
        // String.valueOf turns a null groupIdentifier into the text "null", which is then matched as a
        // literal.
        String where = "_id IN (SELECT DISTINCT FK_RECEIPT FROM TBL_DM_RECEIPT_ITEM WHERE GROUP_OPERATION_IDENTIFIER = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(groupIdentifier)) + ")";
        // try-with-resources closes the cursor even when readReceipts throws.
        try (Cursor cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null)) {
            return readReceipts(cursor, true, true);
        } catch (FinderException e) {
            throw new FinderException(null, "وصول", new String[]{"GROUP_OPERATION_IDENTIFIER"},
                    new Object[]{groupIdentifier});
        }
    }

    /**
     * Counts items and sums their amounts per item type name. The inner query groups by item id,
     * so each inner row is one item carrying its own amount; the outer query counts those rows and
     * adds them per type. Mode 1 takes receipts on planned tour items with one of FK_HSI_INVOICE,
     * FK_CDI_INVOICE, FK_CNDI_INVOICE or FK_COLLECTION_LIST_ITEM set and no FK_LATEST_INVOICE.
     * Mode 2 takes such receipts with no tour activity, and mode 3 is mode 1 within the tour whose
     * id comes from filter.getCustomer().
     */
    public List<Node2> findReceiptSummaries(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException {
        Cursor cursor = null;
        UserLocationPeriod currentUserSalesOffice =
                SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql = "";
        if (filter.getMode() == 1) {
            // Example: two items of one type with amounts 100 and 250 form two inner rows, which
            // the outer query turns into one row with count 2 and total 350.0.
            sql = String.format("select RECEIPT_TYPE, count(*) as RECEIPT_ITEM_COUNT, " +
                    "sum(cast(RECEIPT_ITEM_TOTAL_AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from (select lkp.NAME as RECEIPT_TYPE, sum(cast(receiptItem.AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "where (lkp.TYPE = 'RECEIPT_ITEM_TYPE') " +
                    " and (lkp.CODE <> '4') " +
                    " and ((ti.IS_PLANNED = 1) " +
                    " and " +
                    " ((receipt.FK_HSI_INVOICE is not null) or (receipt.FK_CDI_INVOICE is not null) or " +
                    "   (receipt.FK_CNDI_INVOICE is not null) or (receipt.FK_COLLECTION_LIST_ITEM is not null)))" +
                    " and (receipt.FK_LATEST_INVOICE is null) " +
                    " and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                    "group by receiptItem._id) group by RECEIPT_TYPE",
                    currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 2) {
            sql = String.format("select RECEIPT_TYPE, count(*) as RECEIPT_ITEM_COUNT, " +
                    "sum(cast(RECEIPT_ITEM_TOTAL_AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from (select lkp.NAME as RECEIPT_TYPE, sum(cast(receiptItem.AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "where (lkp.TYPE = 'RECEIPT_ITEM_TYPE') " +
                    " and (lkp.CODE <> '4') " +
                    " and (receipt.FK_TIAC is null) " +
                    " and ((receipt.FK_HSI_INVOICE is not null) or (receipt.FK_CDI_INVOICE is not null) or " +
                    " (receipt.FK_CNDI_INVOICE is not null) or (receipt.FK_COLLECTION_LIST_ITEM is not null))" +
                    " and (receipt.FK_LATEST_INVOICE is null) " +
                    " and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                    "group by receiptItem._id) group by RECEIPT_TYPE",
                    currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 3) {
            sql = String.format("select RECEIPT_TYPE, count(*) as RECEIPT_ITEM_COUNT, " +
                    "sum(cast(RECEIPT_ITEM_TOTAL_AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from (select lkp.NAME as RECEIPT_TYPE, sum(cast(receiptItem.AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                    "where (lkp.TYPE = 'RECEIPT_ITEM_TYPE') " +
                    " and (lkp.CODE <> '4') " +
                    " and (tour._id = %s) " +
                    " and ((ti.IS_PLANNED = 1) " +
                    " and " +
                    " ((receipt.FK_HSI_INVOICE is not null) or (receipt.FK_CDI_INVOICE is not null) or " +
                    "   (receipt.FK_CNDI_INVOICE is not null) or (receipt.FK_COLLECTION_LIST_ITEM is not null)))" +
                    " and (receipt.FK_LATEST_INVOICE is null) " +
                    " and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                    "group by receiptItem._id) group by RECEIPT_TYPE",
                    filter.getCustomer().getId(), currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        }

        // readTypeSummaries receives true here and false in summarizeReceiptTypesAlt, and stores
        // the flag in each Node2 so the two result sets can be told apart.
        try {
            cursor = database.rawQuery2(sql, null);
            return readTypeSummaries(cursor, true);
        } catch (FinderException e) {
            throw new FinderException(null, "قلم وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counterpart of findReceiptSummaries. Mode 1 takes receipts on unplanned tour items, or on
     * planned ones with none of the four invoice or collection link columns set. Mode 2 takes
     * receipts with no tour activity and none of those links, and mode 3 is mode 1 within one
     * tour. These queries place no condition on FK_LATEST_INVOICE.
     */
    public List<Node2> summarizeReceiptTypesAlt(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException {
        Cursor cursor = null;
        UserLocationPeriod currentUserSalesOffice =
                SessionManager.getInstance().getCurrentUserSalesOffice();
        String sql = "";
        if (filter.getMode() == 1) {
            sql = String.format("select RECEIPT_TYPE, count(*) as RECEIPT_ITEM_COUNT, " +
                    "sum(cast(RECEIPT_ITEM_TOTAL_AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from (select lkp.NAME as RECEIPT_TYPE, sum(cast(receiptItem.AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "where (lkp.TYPE = 'RECEIPT_ITEM_TYPE') " +
                    " and (lkp.CODE <> '4') " +
                    " and ((ti.IS_PLANNED = 0) " +
                    " or " +
                    " ((ti.IS_PLANNED = 1) " +
                    " and " +
                    " (receipt.FK_HSI_INVOICE is null) and (receipt.FK_CDI_INVOICE is null) " +
                    "   and " +
                    " (receipt.FK_CNDI_INVOICE is null) and (receipt.FK_COLLECTION_LIST_ITEM is null)))" +
                    " and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                    "group by receiptItem._id) group by RECEIPT_TYPE",
                    currentUserSalesOffice.getId(), startDate.getTime(),
                    endDate.getTime());
        } else if (filter.getMode() == 2) {
            sql = String.format("select RECEIPT_TYPE, count(*) as RECEIPT_ITEM_COUNT, " +
                    "sum(cast(RECEIPT_ITEM_TOTAL_AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from (select lkp.NAME as RECEIPT_TYPE, sum(cast(receiptItem.AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "where (lkp.TYPE = 'RECEIPT_ITEM_TYPE') " +
                    " and (lkp.CODE <> '4') " +
                    " and (receipt.FK_TIAC is null) " +
                    " and ((receipt.FK_HSI_INVOICE is null) and (receipt.FK_CDI_INVOICE is null) " +
                    " and " +
                    " (receipt.FK_CNDI_INVOICE is null) and (receipt.FK_COLLECTION_LIST_ITEM is null))" +
                    " and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                    "group by receiptItem._id) group by RECEIPT_TYPE",
                    currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        } else if (filter.getMode() == 3) {
            sql = String.format("select RECEIPT_TYPE, count(*) as RECEIPT_ITEM_COUNT, " +
                    "sum(cast(RECEIPT_ITEM_TOTAL_AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from (select lkp.NAME as RECEIPT_TYPE, sum(cast(receiptItem.AMOUNT AS DOUBLE)) as RECEIPT_ITEM_TOTAL_AMOUNT " +
                    "from TBL_DM_RECEIPT receipt " +
                    "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) " +
                    "join TBL_GN_LOOKUP lkp on (receiptItem.FK_LKP_TYPE = lkp._id) " +
                    "join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (receipt.FK_TIAC = tiac._id) " +
                    "join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                    "join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                    "where (lkp.TYPE = 'RECEIPT_ITEM_TYPE') " +
                    " and (lkp.CODE <> '4') " +
                    " and (tour._id = %s) " +
                    " and ((ti.IS_PLANNED = 0) " +
                    " or " +
                    " ((ti.IS_PLANNED = 1) " +
                    " and " +
                    " (receipt.FK_HSI_INVOICE is null) and (receipt.FK_CDI_INVOICE is null) " +
                    "   and " +
                    " (receipt.FK_CNDI_INVOICE is null) and (receipt.FK_COLLECTION_LIST_ITEM is null)))" +
                    " and (receipt.FK_USRSLOF_REGISTRANT = %s) " +
                    " and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) " +
                    "group by receiptItem._id) group by RECEIPT_TYPE",
                    filter.getCustomer().getId(), currentUserSalesOffice.getId(),
                    startDate.getTime(), endDate.getTime());
        }

        try {
            cursor = database.rawQuery2(sql, null);
            return readTypeSummaries(cursor, false);
        } catch (FinderException e) {
            throw new FinderException(null, "قلم وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Edge> findSalesDetails(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException {
        List<Edge> result = new ArrayList<>();

        try {
            List<NamedEntry> types = dataDao.listNamedEntriesByName("RECEIPT_ITEM_TYPE");
            for (NamedEntry type : types) {
                if (!type.getSortKey().equals("4")) {
                    result.add(new Edge(type.getName(), null, null));
                }
            }

            List<Node2> summaries = findReceiptSummaries(filter, startDate, endDate);
            for (Node2 summary : summaries) {
                for (Edge r : result) {
                    // The first Edge with an equal label takes the summary, so with duplicate type
                    // names only the first Edge is filled.
                    if (r.getLabel().equals(summary.getCode())) {
                        r.setSource(summary);
                        break;
                    }
                }
            }

            List<Node2> unplanned = summarizeReceiptTypesAlt(filter, startDate, endDate);
            for (Node2 whatever : unplanned) {
                for (Edge r : result) {
                    if (r.getLabel().equals(whatever.getCode())) {
                        r.setTarget(whatever);
                        break;
                    }
                }
            }

            return result;
        } catch (FinderException e) {
            throw new FinderException(null, "قلم وصول");
        }
    }

    @Override
    public List<Ticket> findInvoicesByDateRange(Date startDate, Date endDate,
                                                Long customer, String number, String label,
                                                String item, Long call) throws FinderException {
        Cursor cursor = null;


        try {
            String sql = " where (1 = 1) ";

            if (customer != null) {
                sql = " where (1 = 1) " + " and FK_CSMR <> " + customer;
            }
            if (number != null) {
                NamedEntry typeEntry = dataDao.findNamedEntryByCodes("RECEIPT_ITEM_TYPE", number);
                if (typeEntry != null) {
                    sql = sql + " and FK_LKP_TYPE = " + typeEntry.getId();
                }
            }

            if ("2".equals(number)) {
                if (label != null && !label.isEmpty()) {
                    sql = sql + " and NUMBER = " + DatabaseUtils.sqlEscapeString(label);
                } else {
                    sql = sql + " and NUMBER is null";
                }
            } else if ("3".equals(number)) {
                if (label != null && !label.isEmpty()) {
                    sql = sql + " and NUMBER = " + DatabaseUtils.sqlEscapeString(label);
                } else {
                    sql = sql + " and NUMBER is null";
                }

                if (item != null && !item.isEmpty()) {
                    sql = sql + " and ACCOUNT_NUMBER = " + DatabaseUtils.sqlEscapeString(item);
                } else {
                    sql = sql + " and ACCOUNT_NUMBER is null";
                }

                if (call != null) {
                    sql = sql + " and FK_BANK = " + call;
                } else {
                    sql = sql + " and FK_BANK is null";
                }
            }

            if (startDate != null && endDate != null) {
                sql = " select receiptItem.* from TBL_DM_RECEIPT_ITEM receiptItem" +
                        " join TBL_DM_RECEIPT receipt on (receipt._id = receiptItem.FK_RECEIPT) " +
                        sql +
                        " and (receipt.CREATE_DATE > " +
                        startDate.getTime() +
                        " and receipt.CREATE_DATE < " +
                        endDate.getTime() +
                        ") ";
            } else {
                sql = " select receiptItem.* from TBL_DM_RECEIPT_ITEM receiptItem" +
                        " join TBL_DM_RECEIPT receipt on (receipt._id = receiptItem.FK_RECEIPT) " +
                        sql;
            }

            cursor = database.rawQuery2(sql, null);
            return readReceiptItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "قلم وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void updateReceiptRow(ProcessRecord receipt) throws CreateException, UpdateException {
        // This updates an existing receipt row. saveItem calls it when the
        // receipt already has an id.
        String where = "_id = " + receipt.getId();

        // FK_CURRENCY and CREATE_DATE are not among these values, so an update keeps their stored
        // values. The registrant office, OPERATION_DATE and CHANGE_DATE are overwritten with the
        // current office and time.
        ContentValues cv = new ContentValues();
        // When the status sort key is "1", the TourDao deletes the tour activity, passing the
        // receipt's id; a RemoveException from that does not stop the row update below.
        if (receipt.getType().getSortKey().equals("1")) {
            TourDao tourDao = new TourActivityDao(database);
            try {
                tourDao.deleteTourActivity(receipt.getId());
            } catch (RemoveException e) {
                //skip throwing the exception
            }
        }

        // A location without an id is created and its new id stored; one with an id is updated in
        // place and referenced; a receipt with no location gets FK_LOCATION cleared.
        if (receipt.getStage() != null) {
            if (receipt.getStage().getId() == null) {
                cv.put("FK_LOCATION", saveLocation(receipt));
            } else {
                updateLocation(receipt);
                cv.put("FK_LOCATION", receipt.getStage().getId());
            }
        } else {
            // The (Long) cast selects the put(String, Long) overload; a bare null would be
            // ambiguous among the ContentValues.put overloads and would not compile.
            cv.put("FK_LOCATION", (Long) null);
        }
        cv.put("FK_TIAC", receipt.getPayment() == null ? null : receipt.getPayment().getId());
        cv.put("FK_HSI_INVOICE", receipt.getContainer() == null ? null : receipt.getContainer().getId());
        cv.put("FK_CDI_INVOICE", receipt.getAddress() == null ? null : receipt.getAddress().getId());
        cv.put("FK_CNDI_INVOICE", receipt.getContact() == null ? null : receipt.getContact().getId());
        cv.put("FK_COLLECTION_LIST_ITEM", receipt.getBank() == null ? null : receipt.getBank().getId());
        cv.put("FK_LATEST_INVOICE", receipt.getDocument() == null ? null : receipt.getDocument().getId());
        cv.put("FK_CSMR", receipt.getAnswer().getId());
        // isActive feeds IS_PRINTED and isClosed feeds IS_SHARED; readReceipts maps them back
        // through setPrinted and setClosed.
        cv.put("IS_PRINTED", receipt.isActive() ? 1 : 0);
        cv.put("IS_SHARED", receipt.isClosed() ? 1 : 0);
        cv.put("FK_USRSLOF_REGISTRANT", SessionManager.getInstance().getCurrentUserSalesOfficeId());
        cv.put("OPERATION_DATE", DateTimeUtils.getCurrentTimeMillis());
        cv.put("FK_LKP_STATUS", receipt.getType().getId());
        cv.put("FK_LKP_SENDING_STATUS", receipt.getStatus().getId());
        cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        if (receipt.getResult() != null) {
            cv.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", receipt.getResult().getId());
        } else {
            cv.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        }

        try {
            database.updateRows("TBL_DM_RECEIPT", cv, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", receipt);
        }
    }

    @Override
    public void cancelItem(Long id) {
        try {
            String where = "_id = " + id;
            database.deleteRows("TBL_DM_RECEIPT", where, null);
        } catch (DataBaseException e) {
            throw sneakyThrow(new RemoveException(e, "وصول", new String[]{"_id"}, new Object[]{id}));
        } catch (Exception e) {
            // other failures are ignored
        }
    }

    @Override
    public long saveItem(ProcessRecord invoice) throws CreateException {
        Long id;
        if (invoice.getId() == null) {
            ContentValues cv = new ContentValues();
            // A location without an id is created here; create copies the new id into the location,
            // so the branch below updates that row (writing its label) instead of creating a second one.
            if (invoice.getStage() != null && invoice.getStage().getId() == null) {
                cv.put("FK_LOCATION", locationDao.create(invoice.getStage()));
            }
            cv.put("FK_CURRENCY", invoice.getCalculation() == null ? null : invoice.getCalculation().getId());
            cv.put("FK_TIAC", invoice.getPayment() == null ? null : invoice.getPayment().getId());
            cv.put("FK_HSI_INVOICE", invoice.getContainer() == null ? null : invoice.getContainer().getId());
            cv.put("FK_CDI_INVOICE", invoice.getAddress() == null ? null : invoice.getAddress().getId());
            cv.put("FK_CNDI_INVOICE", invoice.getContact() == null ? null : invoice.getContact().getId());
            cv.put("FK_COLLECTION_LIST_ITEM", invoice.getBank() == null ? null : invoice.getBank().getId());
            cv.put("FK_LATEST_INVOICE", invoice.getDocument() == null ? null : invoice.getDocument().getId());
            cv.put("FK_CSMR", invoice.getAnswer().getId());
            cv.put("IS_PRINTED", invoice.isActive() ? 1 : 0);
            cv.put("IS_SHARED", invoice.isClosed() ? 1 : 0);
            cv.put("FK_USRSLOF_REGISTRANT", SessionManager.getInstance().getCurrentUserSalesOfficeId());
            cv.put("OPERATION_DATE", DateTimeUtils.getCurrentTimeMillis());
            cv.put("FK_LKP_STATUS", invoice.getType().getId());
            cv.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
            // An insert sets CREATE_DATE, CHANGE_DATE and OPERATION_DATE from separate clock
            // reads; readReceipts maps CREATE_DATE to setDueDate.
            cv.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());

            if (invoice.getStage() != null) {
                if (invoice.getStage().getId() == null) {
                    cv.put("FK_LOCATION", saveLocation(invoice));
                } else {
                    try {
                        updateLocation(invoice);
                    } catch (UpdateException e) {
                        throw new CreateException(e, "وصول", invoice);
                    }
                    cv.put("FK_LOCATION", invoice.getStage().getId());
                }
            } else {
                cv.put("FK_LOCATION", (Long) null);
            }
            cv.put("FK_LKP_SENDING_STATUS", invoice.getStatus().getId());
            if (invoice.getResult() != null) {
                cv.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", invoice.getResult().getId());
            } else {
                cv.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
            }

            try {
                id = database.insertRow("TBL_DM_RECEIPT", null, cv);
                // Writing the id back makes a later saveItem on the same object take the update
                // branch instead of inserting a duplicate.
                invoice.setId(id);
            } catch (DataBaseException e) {
                throw new CreateException(e, "وصول", invoice);
            }
        } else {
            try {
                updateReceiptRow(invoice);
            } catch (UpdateException e) {
                throw new CreateException(e, "وصول", invoice);
            }
            id = invoice.getId();
        }

        // Steps with an id are existing items to keep and update; steps without one are new. A
        // null step list counts as empty, which removes every stored item of the receipt.
        List<Ticket> steps = invoice.getSteps() == null ? new ArrayList<>() : invoice.getSteps();
        List<Ticket> nonEmptySteps = new ArrayList<>();
        List<Long> attachmentIds = new ArrayList<>();
        List<Ticket> newSteps = new ArrayList<>();
        for (Ticket step : steps) {
            if (step.getId() == null) {
                newSteps.add(step);
            } else {
                nonEmptySteps.add(step);
                attachmentIds.add(step.getId());
            }
        }
        try {
            // Deleting before inserting keeps the new rows, whose ids are not in attachmentIds,
            // out of the delete. Example: kept ids 5 and 7 plus one new step delete every other
            // item of the receipt, update items 5 and 7, then insert the new one.
            if (attachmentIds.isEmpty()) {
                deleteReceiptItems(id);
            } else {
                deleteItemsExcept(id, attachmentIds);
                for (Ticket attachment : nonEmptySteps) {
                    updateItem(attachment);
                }
            }
            if (!newSteps.isEmpty()) {
                insertItems(id, newSteps);
            }
        } catch (UpdateException e) {
            throw new CreateException(e, "وصول", invoice);
        } catch (RemoveException e) {
            throw new CreateException(e, "وصول", invoice);
        }
        return id;
    }

    /**
     * Passes no type filter, so when attachments are requested every item of each receipt is read.
     */
    private List<ProcessRecord> readReceipts(Cursor cursor, boolean readContainer, boolean readAttachments) throws FinderException {
        return readReceiptsWithItems(cursor, readContainer, readAttachments, null);
    }

    /**
     * Turns each remaining cursor row into a ProcessRecord and resolves its foreign keys through
     * other DAOs, so one receipt can cost many queries. The cursor must expose every column read
     * by name here; entries, when not null, limits the items loaded to those types.
     */
    private List<ProcessRecord> readReceiptsWithItems(Cursor cursor, boolean readContainer
            , boolean readAttachments, List<NamedEntry> entries) throws FinderException {
        List<ProcessRecord> invoices = new ArrayList<>();

        CustomerDao customerDao = new app.customer.CustomerDao(database);
        InvoiceRepository hotSalesInvoiceDao = new SalesInvoiceDao(database);
        TourDao tourDao = new TourActivityDao(database);
        // Caches tour activities by id for this call, so receipts that share an FK_TIAC value
        // trigger one lookup and share the same Assignment2 instance.
        Map<Long, Assignment2> tourActivities = new HashMap<>();

        try {
            while (cursor.moveToNext()) {
                ProcessRecord info = new ProcessRecord();
                info.setId(cursor.getLong(cursor.getColumnIndex("_id")));

                int tiacIndex = cursor.getColumnIndex("FK_TIAC");
                if (!cursor.isNull(tiacIndex)) {
                    Long key = cursor.getLong(tiacIndex);
                    if (!tourActivities.containsKey(key)) {
                        tourActivities.put(key, tourDao.findTourActivityById(cursor.getLong(tiacIndex)));
                    }
                    info.setPayment(tourActivities.get(key));
                }

                // Linked documents are loaded with both findById flags false. A NULL link column
                // leaves that link unset, which is what the count methods test against null.
                if (readContainer) {
                    // These four DAOs are created anew for each row when readContainer is true.
                    SalesDocumentDao hotSalesDao = new HotSalesInvoiceDao(database);
                    SalesDocumentDao coldDefiniteInvoiceDao = new ColdDefinitiveInvoiceDao(database);
                    SalesDocumentDao coldNonDefiniteInvoiceDao = new ColdNonDefinitiveInvoiceDao(database);
                    CollectionListItemRepository collectionDao = new CollectionListItemDao(database);

                    if (!cursor.isNull(cursor.getColumnIndex("FK_HSI_INVOICE"))) {
                        info.setContainer((ListContainer) hotSalesDao.findById(cursor.getLong(cursor.getColumnIndex("FK_HSI_INVOICE")), false, false));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("FK_CDI_INVOICE"))) {
                        info.setAddress((ColdDefinitiveInvoiceData) coldDefiniteInvoiceDao.findById(cursor.getLong(cursor.getColumnIndex("FK_CDI_INVOICE")), false, false));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("FK_CNDI_INVOICE"))) {
                        info.setContact((NonDefinitiveInvoice) coldNonDefiniteInvoiceDao.findById(cursor.getLong(cursor.getColumnIndex("FK_CNDI_INVOICE")), false, false));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("FK_COLLECTION_LIST_ITEM"))) {
                        info.setBank(collectionDao.findByServerPk(cursor.getLong(cursor.getColumnIndex("FK_COLLECTION_LIST_ITEM"))));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("FK_LATEST_INVOICE"))) {
                        info.setDocument(hotSalesInvoiceDao.findInvoiceDetail(cursor.getLong(cursor.getColumnIndex("FK_LATEST_INVOICE")), false, false));
                    }
                }

                if (!cursor.isNull(cursor.getColumnIndex("FK_CSMR"))) {
                    info.setAnswer(customerDao.fetchCustomerById(cursor.getLong(cursor.getColumnIndex("FK_CSMR")), false));
                }

                if (!cursor.isNull(cursor.getColumnIndex("FK_LOCATION"))) {
                    info.setStage(locationDao.find(cursor.getLong(cursor.getColumnIndex("FK_LOCATION"))));
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_CURRENCY"))) {
                    info.setCalculation(dataDao.findOrderById(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY"))));
                }

                info.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
                info.setClosed(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1);
                int dateIndex = cursor.getColumnIndex("CREATE_DATE");
                // CREATE_DATE goes into setDueDate and OPERATION_DATE into setCreateDate; the
                // latter is skipped when the column is NULL.
                info.setDueDate(new Date(cursor.getLong(dateIndex)));
                int operationDateIndex = cursor.getColumnIndex("OPERATION_DATE");
                if (!cursor.isNull(operationDateIndex)) {
                    info.setCreateDate(new Date(cursor.getLong(operationDateIndex)));
                }

                // readReceiptItems reaches this through findReceipt(id, true, false). Loading
                // items there would read each item's receipt again and recurse without end, so
                // that path must keep readAttachments false.
                if (readAttachments) {
                    if (entries == null) {
                        info.setSteps(findItemsByReceipt(info.getId()));
                    } else {
                        info.setSteps(findItemsByReceiptAndTypes(info.getId(), entries));
                    }
                }

                // The status type is set only when FK_LKP_STATUS is not NULL; the count methods
                // dereference getType, so they need receipts whose status was set.
                int typeIndex = cursor.getColumnIndex("FK_LKP_STATUS");
                if (!cursor.isNull(typeIndex)) {
                    long receiptStatusLookupId = cursor.getLong(typeIndex);
                    info.setType(dataDao.findNamedEntry(receiptStatusLookupId));
                }

                long sendingStatusLookupId = cursor.getLong(cursor.getColumnIndex("FK_LKP_SENDING_STATUS"));
                info.setStatus(dataDao.findNamedEntry(sendingStatusLookupId));

                int deviceDataIndex = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!cursor.isNull(deviceDataIndex)) {
                    Long returnDeviceDataState = cursor.getLong(deviceDataIndex);
                    info.setResult(dataDao.findNamedEntry(returnDeviceDataState));
                }

                invoices.add(info);
            }

            return invoices;
        } catch (FinderException e) {
            throw new FinderException(e, "وصول");
        }
    }

    /**
     * A lighter reader: linked documents become new objects holding only their id, the tour
     * activity is fetched per row without the cache, and neither the customer (FK_CSMR) nor the
     * items are read. Its receipts suit the count methods' null tests but not the sum methods,
     * which iterate the steps.
     */
    private List<ProcessRecord> readReceiptsShallow(Cursor cursor) throws FinderException {
        List<ProcessRecord> invoices = new ArrayList<>();
        TourDao tourDao = new TourActivityDao(database);

        while (cursor.moveToNext()) {
            ProcessRecord info = new ProcessRecord();
            info.setId(cursor.getLong(cursor.getColumnIndex("_id")));

            int tiacIndex = cursor.getColumnIndex("FK_TIAC");
            if (!cursor.isNull(tiacIndex)) {
                info.setPayment(tourDao.findTourActivityById(cursor.getLong(cursor.getColumnIndex("FK_TIAC"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("FK_HSI_INVOICE"))) {
                Long id = cursor.getLong(cursor.getColumnIndex("FK_HSI_INVOICE"));
                ListContainer invoice = new ListContainer();
                invoice.setId(id);
                info.setContainer(invoice);
            }

            if (!cursor.isNull(cursor.getColumnIndex("FK_CDI_INVOICE"))) {
                Long id = cursor.getLong(cursor.getColumnIndex("FK_CDI_INVOICE"));
                ColdDefinitiveInvoiceData invoice = new ColdDefinitiveInvoiceData();
                invoice.setId(id);
                info.setAddress(invoice);
            }

            if (!cursor.isNull(cursor.getColumnIndex("FK_CNDI_INVOICE"))) {
                Long id = cursor.getLong(cursor.getColumnIndex("FK_CNDI_INVOICE"));
                NonDefinitiveInvoice invoice = new NonDefinitiveInvoice();
                invoice.setId(id);
                info.setContact(invoice);
            }

            if (!cursor.isNull(cursor.getColumnIndex("FK_COLLECTION_LIST_ITEM"))) {
                Long id = cursor.getLong(cursor.getColumnIndex("FK_COLLECTION_LIST_ITEM"));
                InvoiceSummary2 invoice = new InvoiceSummary2();
                invoice.setId(id);
                info.setBank(invoice);
            }

            if (!cursor.isNull(cursor.getColumnIndex("FK_LATEST_INVOICE"))) {
                Long id = cursor.getLong(cursor.getColumnIndex("FK_LATEST_INVOICE"));
                Order4 invoice = new Order4();
                invoice.setId(id);
                info.setDocument(invoice);
            }

            if (!cursor.isNull(cursor.getColumnIndex("FK_LOCATION"))) {
                info.setStage(locationDao.find(cursor.getLong(cursor.getColumnIndex("FK_LOCATION"))));
            }
            if (!cursor.isNull(cursor.getColumnIndex("FK_CURRENCY"))) {
                info.setCalculation(dataDao.findOrderById(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY"))));
            }

            info.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
            info.setClosed(cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1);
            int dateIndex = cursor.getColumnIndex("CREATE_DATE");
            info.setDueDate(new Date(cursor.getLong(dateIndex)));

            int operationDateIndex = cursor.getColumnIndex("OPERATION_DATE");
            if (!cursor.isNull(operationDateIndex)) {
                info.setCreateDate(new Date(cursor.getLong(operationDateIndex)));
            }

            int typeIndex = cursor.getColumnIndex("FK_LKP_STATUS");
            if (!cursor.isNull(typeIndex)) {
                long receiptStatusLookupId = cursor.getLong(typeIndex);
                info.setType(dataDao.findNamedEntry(receiptStatusLookupId));
            }

            long sendingStatusLookupId = cursor.getLong(cursor.getColumnIndex("FK_LKP_SENDING_STATUS"));
            info.setStatus(dataDao.findNamedEntry(sendingStatusLookupId));

            int deviceDataIndex = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");

            if (!cursor.isNull(deviceDataIndex)) {
                Long returnDeviceDataState = cursor.getLong(deviceDataIndex);
                info.setResult(dataDao.findNamedEntry(returnDeviceDataState));
            }

            invoices.add(info);
        }

        return invoices;
    }

    /**
     * Maps a joined receipt-item row into an Invoice. _id is the item id, since only receiptItem.*
     * supplies it; FK_RECEIPT goes to setGroupId, FK_CSMR to setTotal, the customer NAME to
     * setCurrency and CODE to setNotes. Text columns that are NULL become empty strings.
     */
    private List<Invoice> readReceiptListItems(Cursor cursor) throws FinderException {
        List<Invoice> receipts = new ArrayList<>();

        while (cursor.moveToNext()) {
            Invoice receipt = new Invoice();
            receipt.setInvoiceId(cursor.getLong(cursor.getColumnIndex("_id")));
            receipt.setContact(dataDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
            receipt.setAddress(dataDao.findOrderById(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY"))));
            receipt.setTotal(cursor.getLong(cursor.getColumnIndex("FK_CSMR")));
            receipt.setCurrency(cursor.getString(cursor.getColumnIndex("NAME")));
            receipt.setNotes(cursor.getString(cursor.getColumnIndex("CODE")));
            receipt.setGroupId(cursor.getLong(cursor.getColumnIndex("FK_RECEIPT")));

            int returnInvoiceIndex = cursor.getColumnIndex("FK_RETURN_INVOICE");
            if (!cursor.isNull(returnInvoiceIndex)) {
                Long id = cursor.getLong(returnInvoiceIndex);
                ReturnInvoiceData account = (ReturnInvoiceData) returnInvoiceDao.findById(id, false, false);
                receipt.setShipment(account);
            }
            int numberIndex = cursor.getColumnIndex("NUMBER");
            if (!cursor.isNull(numberIndex)) {
                receipt.setNumber(cursor.getString(numberIndex));
            } else {
                receipt.setNumber("");
            }
            int referenceIndex = cursor.getColumnIndex("ACCOUNT_NUMBER");
            if (!cursor.isNull(referenceIndex)) {
                receipt.setReference(cursor.getString(referenceIndex));
            } else {
                receipt.setReference("");
            }

            // The stored text amount is parsed and reformatted to six decimals, so "250.5" becomes
            // "250.500000".
            Double amount = Double.parseDouble(cursor.getString(cursor.getColumnIndex("AMOUNT")));
            receipt.setType(String.format(Locale.ENGLISH, "%.6f", amount));

            int statusIndex = cursor.getColumnIndex("FK_BANK");
            if (!cursor.isNull(statusIndex)) {
                Long id = cursor.getLong(statusIndex);
                // FK_BANK resolves to a selectable item for setStatus, and FK_BANK_ACCOUNT
                // resolves through customerDao.findDetailByCustomer for setPayment; each is
                // skipped when NULL.
                receipt.setStatus(dataDao.findSelectableItemById(id));
            }
            int paymentIndex = cursor.getColumnIndex("FK_BANK_ACCOUNT");
            if (!cursor.isNull(paymentIndex)) {
                Long id = cursor.getLong(paymentIndex);
                receipt.setPayment(customerDao.findDetailByCustomer(id));
            }
            int noteIndex = cursor.getColumnIndex("BRANCH");
            if (!cursor.isNull(noteIndex)) {
                receipt.setShippingNote(cursor.getString(noteIndex));
            } else {
                receipt.setShippingNote("");
            }
            int addressIndex = cursor.getColumnIndex("BRANCH_CODE");
            if (!cursor.isNull(addressIndex)) {
                receipt.setBillingNote(cursor.getString(addressIndex));
            } else {
                receipt.setBillingNote("");
            }
            if (!cursor.isNull(cursor.getColumnIndex("DUE_DATE"))) {
                receipt.setShippedAt(new Date(cursor.getLong(cursor.getColumnIndex("DUE_DATE"))));
            }

            int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
            if (!cursor.isNull(descriptionIndex)) {
                receipt.setDescription(cursor.getString(descriptionIndex));
            } else {
                receipt.setDescription("");
            }

            // IS_GROUP_RECEIPT equal to 1 maps to setPaid(true); any other value gives false.
            boolean groupReceipt = cursor.getInt(cursor.getColumnIndex("IS_GROUP_RECEIPT")) == 1;
            receipt.setPaid(groupReceipt);

            receipt.setTrackingNumber(cursor.getString(cursor.getColumnIndex("SAYAD_NUMBER")));
            receipt.setDueDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
            receipts.add(receipt);

        }

        return receipts;
    }

    /**
     * Turns item rows into Tickets. The owning receipt is loaded once per distinct FK_RECEIPT in
     * this call and set through setType, with linked documents but without its items.
     */
    private List<Ticket> readReceiptItems(Cursor cursor) throws FinderException {
        List<Ticket> receipts = new ArrayList<>();
        Map<Long, ProcessRecord> receiptMap = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                Ticket item = new Ticket();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));

                Long id = cursor.getLong(cursor.getColumnIndex("FK_RECEIPT"));

                if (!receiptMap.containsKey(id)) {
                    ProcessRecord receipt = findReceipt(id, true, false);
                    receiptMap.put(id, receipt);
                }

                item.setType(receiptMap.get(id));
                item.setContact(dataDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));

                int accountIndex = cursor.getColumnIndex("FK_RETURN_INVOICE");
                if (!cursor.isNull(accountIndex)) {
                    Long receiptId = cursor.getLong(accountIndex);
                    ReturnInvoiceData returnInvoiceData = (ReturnInvoiceData) returnInvoiceDao.findById(receiptId, false, false);
                    item.setAccount(returnInvoiceData);
                }
                int numberIndex = cursor.getColumnIndex("NUMBER");
                if (!cursor.isNull(numberIndex)) {
                    item.setNumber(cursor.getString(numberIndex));
                } else {
                    item.setNumber("");
                }
                int accountNumberIndex = cursor.getColumnIndex("ACCOUNT_NUMBER");
                if (!cursor.isNull(accountNumberIndex)) {
                    item.setName(cursor.getString(accountNumberIndex));
                } else {
                    item.setName("");
                }

                // The amount comes back in the same six-decimal English format that insertItems
                // writes, so getCode holds a dot-separated decimal that the sum methods parse.
                Double amount = Double.parseDouble(cursor.getString(cursor.getColumnIndex("AMOUNT")));
                item.setCode(String.format(Locale.ENGLISH, "%.6f", amount));

                int stateIndex = cursor.getColumnIndex("FK_BANK");
                if (!cursor.isNull(stateIndex)) {
                    Long bank = cursor.getLong(stateIndex);
                    item.setState(dataDao.findSelectableItemById(bank));
                }
                int statusIndex = cursor.getColumnIndex("FK_BANK_ACCOUNT");
                if (!cursor.isNull(statusIndex)) {
                    Long status = cursor.getLong(statusIndex);
                    item.setStatus(customerDao.findDetailByCustomer(status));
                }
                int tagIndex = cursor.getColumnIndex("BRANCH");
                if (!cursor.isNull(tagIndex)) {
                    item.setTag(cursor.getString(tagIndex));
                } else {
                    item.setTag("");
                }
                int labelIndex = cursor.getColumnIndex("BRANCH_CODE");
                if (!cursor.isNull(labelIndex)) {
                    item.setLabel(cursor.getString(labelIndex));
                } else {
                    item.setLabel("");
                }
                if (!cursor.isNull(cursor.getColumnIndex("DUE_DATE"))) {
                    item.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DUE_DATE"))));
                }
                int noteIndex = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(noteIndex)) {
                    item.setNote(cursor.getString(noteIndex));
                } else {
                    item.setNote("");
                }

                boolean groupReceipt = cursor.getInt(cursor.getColumnIndex("IS_GROUP_RECEIPT")) == 1;
                item.setActive(groupReceipt);

                // GROUP_OPERATION_IDENTIFIER and SAYAD_NUMBER are copied as stored, NULL included,
                // unlike the text columns above, which fall back to empty strings.
                item.setTitle(cursor.getString(cursor.getColumnIndex("GROUP_OPERATION_IDENTIFIER")));

                item.setComment(cursor.getString(cursor.getColumnIndex("SAYAD_NUMBER")));

                receipts.add(item);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "قلم وصول");
        }
        return receipts;
    }

    /**
     * The order by clause is appended to the selection string, so items come back sorted by type
     * id.
     */
    public List<Ticket> findItemsByReceipt(Long id) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "FK_RECEIPT = " + id +
                    " order by FK_LKP_TYPE";
            cursor = database.query2("TBL_DM_RECEIPT_ITEM", InvoiceColumns.chequeColumns, where, null);
            return readReceiptItems(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Limits the items to the given entries' type ids, with the same ordering by type id as
     * findItemsByReceipt.
     */
    public List<Ticket> findItemsByReceiptAndTypes(Long id, List<NamedEntry> entries) throws FinderException {
        List<Long> typesIds = new ArrayList<>();
        for (NamedEntry type : entries) {
            typesIds.add(type.getId());
        }
        Cursor cursor = null;
        try {
            String where = "FK_RECEIPT = " + id +
                    " and FK_LKP_TYPE in (" + AppUtils.joinLongIds(typesIds) + ") " +
                    " order by FK_LKP_TYPE";
            cursor = database.query2("TBL_DM_RECEIPT_ITEM", InvoiceColumns.chequeColumns, where, null);
            return readReceiptItems(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps a source name to the column holding that source's id, so "COLD_DEFINITIVE_INVOICE" with
     * id 9 gives FK_CDI_INVOICE = 9. Any other name returns null, and a null source throws
     * NullPointerException at equals.
     */
    private String buildInvoiceWhere(Long id, String source) {
        String sql = null;
        if (source.equals("HOT_SALE_INVOICE")) {
            sql = "FK_HSI_INVOICE =  " + id;
        } else if (source.equals("COLD_DEFINITIVE_INVOICE")) {
            sql = "FK_CDI_INVOICE =  " + id;
        } else if (source.equals("COLD_NON_DEFINITIVE_INVOICE")) {
            sql = "FK_CNDI_INVOICE =  " + id;
        } else if (source.equals("COLLECTION_LIST_ITEM")) {
            sql = "FK_COLLECTION_LIST_ITEM =  " + id;
        } else if (source.equals("LATEST_INVOICE")) {
            sql = "FK_LATEST_INVOICE =  " + id;
        } else if (source.equals("RETURN_INVOICE")) {
            // RETURN_INVOICE is an item column, not a receipt column; hasReceiptForInvoice queries the item
            // table for it. findReceiptByInvoice always queries the receipt table.
            sql = "FK_RETURN_INVOICE =  " + id;
        }

        return sql;
    }

    @Override
    public List<ProcessRecord> findItemsByCustomer(Long id) throws FinderException {
        String where = "FK_TIAC = " + id;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            return readReceiptsShallow(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ProcessRecord findByLatestInvoiceAndTour(Long invoiceId, Long tourId) throws FinderException {
        Cursor cursor = null;

        try {
            // The array order must follow the placeholders: the tour id fills the first %s and the
            // invoice id the second.
            Object[] params = {tourId, invoiceId};
            String sql = String.format("SELECT TBL_DM_RECEIPT.* FROM TBL_DM_RECEIPT " +
                            "JOIN TBL_DM_TOUR_ITEM_ACTIVITY on TBL_DM_RECEIPT.FK_TIAC = TBL_DM_TOUR_ITEM_ACTIVITY._id " +
                            "JOIN TBL_DM_TOUR_ITEM on TBL_DM_TOUR_ITEM_ACTIVITY.FK_TRTM = TBL_DM_TOUR_ITEM._id " +
                            "WHERE TBL_DM_TOUR_ITEM.FK_TOUR = %s AND TBL_DM_RECEIPT.FK_LATEST_INVOICE = %s ",
                    params);
            cursor = database.rawQuery2(sql, null);
            List<ProcessRecord> receipts = readReceipts(cursor, true, true);
            if (receipts == null || receipts.isEmpty()) {
                return null;
            }
            return receipts.get(0);
        } catch (FinderException e) {
            throw new FinderException(e, "وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ProcessRecord findReceiptByInvoice(Long invoiceId, String invoiceType) throws FinderException {
        Cursor cursor = null;
        try {
            String where = buildInvoiceWhere(invoiceId, invoiceType);
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            List<ProcessRecord> invoices = readReceipts(cursor, true, true);
            if (invoices == null || invoices.isEmpty()) {
                return null;
            }
            return invoices.get(0);
        } catch (FinderException e) {
            throw new FinderException(e, "وصول");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean hasReceiptForInvoice(Long invoiceId, String invoiceType) {
        Cursor cursor = null;
        try {
            String where = buildInvoiceWhere(invoiceId, invoiceType);
            if (invoiceType.equals("RETURN_INVOICE")) {
                cursor = database.query2("TBL_DM_RECEIPT_ITEM", InvoiceColumns.chequeColumns, where, null);
            } else {
                cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            }
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * button decides whether linked documents are loaded and download whether items are; returns
     * null when no row has the id.
     */
    private ProcessRecord findReceipt(Long id, boolean button, boolean download) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "_id = " + id;
            cursor = database.query2("TBL_DM_RECEIPT", InvoiceColumns.invoiceColumns, where, null);
            List<ProcessRecord> receipts = readReceipts(cursor, button, download);
            if (receipts == null || receipts.isEmpty()) {
                return null;
            }
            return receipts.get(0);
        } catch (FinderException e) {
            throw new FinderException(null, "وصول", new String[]{"_id"}, new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one Node2 for every RECEIPT_ITEM_TYPE entry, including types with no rows, which
     * keep count "0" and amount "0.0". A row's count goes into setName and its total, as
     * String.valueOf of the double, into setDescription; a row (A, 2, 350.0) sets A's entry to "2"
     * and "350.0". Rows whose type name matches no entry are skipped.
     */
    private List<Node2> readTypeSummaries(Cursor cursor, boolean includeDeliveriesCoveredByInvoice) throws FinderException {
        List<Node2> result = new ArrayList<>();
        // one zeroed entry per receipt item type, filled from the matching rows
        for (NamedEntry type : dataDao.listNamedEntriesByName("RECEIPT_ITEM_TYPE")) {
            result.add(new Node2(type.getName(), "0", "0.0", Boolean.valueOf(includeDeliveriesCoveredByInvoice)));
        }
        while (cursor.moveToNext()) {
            String receiptType = cursor.getString(cursor.getColumnIndex("RECEIPT_TYPE"));
            for (Node2 summary : result) {
                if (summary.getCode().equals(receiptType)) {
                    int countIndex = cursor.getColumnIndex("RECEIPT_ITEM_COUNT");
                    if (!cursor.isNull(countIndex)) {
                        summary.setName(cursor.getString(countIndex));
                    }
                    int amountIndex = cursor.getColumnIndex("RECEIPT_ITEM_TOTAL_AMOUNT");
                    if (!cursor.isNull(amountIndex)) {
                        summary.setDescription(String.valueOf(cursor.getDouble(amountIndex)));
                    }
                    break;
                }
            }
        }
        return result;
    }

    // rethrows a checked exception without declaring it
    /**
     * Moves the receipt to the tour item activity (FK_TIAC); true when the receipt row was changed.
     */
    public boolean updateTourItemActivity(Long id, Long tourItemActivityId) throws UpdateException {
        ContentValues cv = new ContentValues();
        cv.put("FK_TIAC", tourItemActivityId);
        try {
            // The id is bound as a selection argument here; update returns the number of rows
            // changed, so an unknown id gives false.
            return database.update("TBL_DM_RECEIPT", cv, "_id = ?", new String[]{String.valueOf(id)}) > 0;
        } catch (DataBaseException e) {
            throw new UpdateException(e, "وصول", new String[]{"_id"}, new Object[]{id});
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
