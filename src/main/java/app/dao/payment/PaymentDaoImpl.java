/*
 * Stores and reads payment headers (TBL_DM_PAYMENT) and their item rows (TBL_DM_PAYMENT_ITEM) in
 * SQLite. savePayment inserts a header or rewrites it through updatePayment, creates or updates
 * its location, then syncs the item rows against the document's item list. readPayments maps
 * headers and resolves their foreign keys through other DAOs, optionally loading items.
 * readPaymentItems reloads each item's parent without items, so the two readers never recurse.
 * Report, sum and count queries pick their joins by filter mode and keep only payments of the
 * current session's sales office that have a return invoice link and fall inside an exclusive
 * CREATE_DATE window.
 */
package app.dao.payment;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.dao.DbColumns;
import app.dao.InvoiceDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.sales.SalesDocumentDao;
import app.invoice.filter.InvoiceFilter;
import app.invoice.sql.ReturnInvoiceDao2;
import app.location3.LocationDao;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Order3;
import app.model2.ReturnInvoiceData;
import app.model2.UserLocationPeriod;
import app.model5.ItemRecord;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * InvoiceDao implementation over the payment header table and the item table, whose rows point to
 * their header through FK_PAYMENT. Each finder opens a cursor, maps it with one of the private
 * read helpers and closes it in a finally block, so no cursor outlives the call.
 */
public class PaymentDaoImpl
extends DaoBase
implements InvoiceDao {
    /**
     * Turns lookup ids (item types, statuses, currencies, banks) into objects when reading, and
     * turns type and status codes back into ids when writing.
     */
    private DataDao lookupDao;
    private app.invoice.InvoiceDao returnInvoiceDao;
    /**
     * Creates, updates and finds the location row referenced by a payment's FK_LOCATION;
     * readPayments, createLocation and updateLocation all go through it.
     */
    private LocationDao locationDao;

    /**
     * Every collaborator is built over the same accessor that is handed to the base class.
     */
    public PaymentDaoImpl(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        this.lookupDao = new SalesDatabaseDao(sqliteAccessor);
        this.returnInvoiceDao = new ReturnInvoiceDao2(sqliteAccessor);
        this.locationDao = new app.location4.LocationDao(sqliteAccessor);
    }

    /**
     * Maps joined report rows into Order3 objects, one per item row; each row holds the payment's
     * FK_CSMR and FK_CURRENCY, every item column, and the customer's NAME and CODE. The setters do
     * not match the column names: FK_CSMR goes to setTotal, NAME to setCurrency, CODE to setNotes,
     * ACCOUNT_NUMBER to setReference and the formatted AMOUNT to setType. Each lookup id costs one
     * DAO query per row.
     */
    private List<Order3> readReportItems(Cursor cursor) throws FinderException {
        ArrayList<Order3> reportItems = new ArrayList<Order3>();
        while (cursor.moveToNext()) {
            Order3 orderItemReport = new Order3();
            orderItemReport.setOrderId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
            orderItemReport.setContact(this.lookupDao.findNamedEntry(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE")))));
            orderItemReport.setAddress(this.lookupDao.findCurrencyById(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY")))));
            orderItemReport.setTotal(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_CSMR"))));
            orderItemReport.setCurrency(cursor.getString(cursor.getColumnIndex("NAME")));
            orderItemReport.setNotes(cursor.getString(cursor.getColumnIndex("CODE")));
            orderItemReport.setGroupId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_PAYMENT"))));
            // Nullable text columns become empty strings, so report code gets no null for NUMBER,
            // ACCOUNT_NUMBER, BRANCH, BRANCH_CODE or DESCRIPTION.
            int columnIndex = cursor.getColumnIndex("NUMBER");
            if (!cursor.isNull(columnIndex)) {
                orderItemReport.setNumber(cursor.getString(columnIndex));
            } else {
                orderItemReport.setNumber("");
            }
            columnIndex = cursor.getColumnIndex("ACCOUNT_NUMBER");
            if (!cursor.isNull(columnIndex)) {
                orderItemReport.setReference(cursor.getString(columnIndex));
            } else {
                orderItemReport.setReference("");
            }
            // AMOUNT is stored as text and must be present and numeric, or parseDouble throws.
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so
            // "12.5" becomes "12.500000".
            double amount = Double.parseDouble(cursor.getString(cursor.getColumnIndex("AMOUNT")));
            orderItemReport.setType(String.format(Locale.ENGLISH, "%.6f", amount));
            // A null FK_BANK leaves the status unset and makes no lookup.
            columnIndex = cursor.getColumnIndex("FK_BANK");
            if (!cursor.isNull(columnIndex)) {
                Long bankId = cursor.getLong(columnIndex);
                orderItemReport.setStatus(this.lookupDao.findSelectableItemById(bankId));
            }
            if (!cursor.isNull(columnIndex = cursor.getColumnIndex("BRANCH"))) {
                orderItemReport.setShippingNote(cursor.getString(columnIndex));
            } else {
                orderItemReport.setShippingNote("");
            }
            if (!cursor.isNull(columnIndex = cursor.getColumnIndex("BRANCH_CODE"))) {
                orderItemReport.setBillingNote(cursor.getString(columnIndex));
            } else {
                orderItemReport.setBillingNote("");
            }
            // DUE_DATE and CREATE_DATE hold epoch milliseconds. A null due date leaves createdAt
            // unset, while CREATE_DATE is read without a check.
            if (!cursor.isNull(cursor.getColumnIndex("DUE_DATE"))) {
                orderItemReport.setCreatedAt(new Date(cursor.getLong(cursor.getColumnIndex("DUE_DATE"))));
            }
            if (!cursor.isNull(columnIndex = cursor.getColumnIndex("DESCRIPTION"))) {
                orderItemReport.setCode(cursor.getString(columnIndex));
            } else {
                orderItemReport.setCode("");
            }
            orderItemReport.setShippedAt(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
            reportItems.add(orderItemReport);
        }
        return reportItems;
    }

    /**
     * Loads a single header by primary key and returns null when no row has that id.
     * readPaymentItems calls it with loadItems false, so readPayments does not load items again
     * for the parent, which would lead back into readPaymentItems.
     */
    private Document3 findPaymentById(Long paymentId, boolean loadReturnInvoice, boolean loadItems) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "_id = " + paymentId;
            cursor = this.database.query2("TBL_DM_PAYMENT", DbColumns.invoiceColumns, where, null);
            List<Document3> list = this.readPayments(cursor, loadReturnInvoice, loadItems);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
            return null;
        }
        catch (FinderException finderException) {
            // The FinderException is rewrapped with the payment id as its key, and the original
            // exception is passed along as the cause.
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"_id"}, new Object[]{paymentId});
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds per-type totals for findItemsByPeriod. It first seeds one ItemRecord for each
     * PAYMENT_ITEM_TYPE lookup entry whose sort key is "1", so types with no payments still appear
     * with their starting values. Each grouped row then fills the first seeded record whose code
     * equals the row's PAYMENT_TYPE. A row with no matching record is dropped.
     */
    private List<ItemRecord> readTypeSummaries(Cursor cursor) {
        ArrayList<ItemRecord> summaries = new ArrayList<ItemRecord>();
        for (NamedEntry namedEntry : this.lookupDao.listNamedEntriesByName("PAYMENT_ITEM_TYPE")) {
            if (namedEntry.getSortKey().equals("1")) {
                summaries.add(new ItemRecord(namedEntry.getName(), "0", "0.0"));
            }
        }
        // Example: there are seeded records for two types, and a row for the first type has count
        // 3 and total 150.0. That record's name becomes "3" and its description "150.0", while the
        // second record keeps the values it was built with.
        while (cursor.moveToNext()) {
            String paymentType = cursor.getString(cursor.getColumnIndex("PAYMENT_TYPE"));
            for (ItemRecord itemRecord : summaries) {
                if (!itemRecord.getCode().equals(paymentType)) continue;
                int columnIndex = cursor.getColumnIndex("PAYMENT_ITEM_COUNT");
                // A null count or total column leaves the seeded value in place.
                if (!cursor.isNull(columnIndex)) {
                    itemRecord.setName(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex("PAYMENT_ITEM_TOTAL_AMOUNT");
                if (!cursor.isNull(columnIndex)) {
                    itemRecord.setDescription(String.valueOf(cursor.getDouble(columnIndex)));
                }
                // Matching stops at the first hit, so if two seeded records share a code, only the
                // first one is filled.
                break;
            }
        }
        return summaries;
    }

    /**
     * Maps item rows into DocumentItem objects. For every row it runs a separate query for the
     * parent payment (with its return invoice, without items) plus lookups for the type and the
     * bank, so the cost grows with the item count. AMOUNT gets the same six-decimal formatting as
     * in the report reader and ends up in setCode; insertPaymentItems and updatePaymentItem parse
     * it back from getCode.
     */
    private List<DocumentItem> readPaymentItems(Cursor cursor) throws FinderException {
        ArrayList<DocumentItem> paymentItems = new ArrayList<DocumentItem>();
        try {
            while (cursor.moveToNext()) {
                DocumentItem documentItem = new DocumentItem();
                documentItem.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // loadItems is false here. Loading items would call findItemsByPayment, which
                // comes back into this method for every parent.
                documentItem.setDocument(this.findPaymentById(cursor.getLong(cursor.getColumnIndex("FK_PAYMENT")), true, false));
                documentItem.setProduct(this.lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
                documentItem.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
                documentItem.setSummary(cursor.getString(cursor.getColumnIndex("ACCOUNT_NUMBER")));
                double amount = Double.parseDouble(cursor.getString(cursor.getColumnIndex("AMOUNT")));
                documentItem.setCode(String.format(Locale.ENGLISH, "%.6f", amount));
                int columnIndex = cursor.getColumnIndex("FK_BANK");
                if (!cursor.isNull(columnIndex)) {
                    Long bankId = cursor.getLong(columnIndex);
                    documentItem.setUnit(this.lookupDao.findSelectableItemById(bankId));
                }
                // BRANCH and BRANCH_CODE are passed on without the empty-string substitution the
                // report reader does. A null DESCRIPTION leaves the label unset.
                documentItem.setNote(cursor.getString(cursor.getColumnIndex("BRANCH")));
                documentItem.setRemark(cursor.getString(cursor.getColumnIndex("BRANCH_CODE")));
                if (!cursor.isNull(cursor.getColumnIndex("DUE_DATE"))) {
                    documentItem.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DUE_DATE"))));
                }
                if (!cursor.isNull(columnIndex = cursor.getColumnIndex("DESCRIPTION"))) {
                    documentItem.setLabel(cursor.getString(columnIndex));
                }
                paymentItems.add(documentItem);
            }
            return paymentItems;
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u0642\u0644\u0645 \u067e\u0631\u062f\u0627\u062e\u062a");
        }
    }

    /**
     * Maps header rows into Document3 objects and resolves each foreign key through its DAO.
     * FK_TIAC becomes a tour activity (setContact), FK_RTN_INVOICE a return invoice (setBranch),
     * FK_CSMR a customer (setStatus), FK_LOCATION a location (setPaymentTerm), and the status
     * lookups become named entries. The three helper DAOs are created anew on each call over this
     * DAO's database.
     */
    private List<Document3> readPayments(Cursor cursor, boolean loadReturnInvoice, boolean loadItems) throws FinderException {
        ArrayList<Document3> payments = new ArrayList<Document3>();
        SalesDocumentDao salesDocumentDao = new ReturnInvoiceDao2(this.database);
        CustomerDao customerDao = new app.customer.CustomerDao(this.database);
        TourActivityDao tourActivityDao = new TourActivityDao(this.database);
        try {
            while (cursor.moveToNext()) {
                Document3 document3 = new Document3();
                document3.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                int columnIndex = cursor.getColumnIndex("FK_TIAC");
                if (!cursor.isNull(columnIndex)) {
                    document3.setContact(tourActivityDao.findTourActivityById(cursor.getLong(columnIndex)));
                }
                boolean shared = false;
                // The return invoice is loaded only when requested and when the column is not
                // null; the DAO's result is cast to ReturnInvoiceData.
                if (loadReturnInvoice && !cursor.isNull(cursor.getColumnIndex("FK_RTN_INVOICE"))) {
                    document3.setBranch((ReturnInvoiceData) salesDocumentDao.findById(cursor.getLong(cursor.getColumnIndex("FK_RTN_INVOICE")), false, false));
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_CSMR"))) {
                    document3.setStatus(customerDao.getCustomerById(cursor.getLong(cursor.getColumnIndex("FK_CSMR")), false));
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_LOCATION"))) {
                    document3.setPaymentTerm(this.locationDao.find(cursor.getLong(cursor.getColumnIndex("FK_LOCATION"))));
                }
                if (!cursor.isNull(cursor.getColumnIndex("FK_CURRENCY"))) {
                    document3.setCurrency(this.lookupDao.findCurrencyById(cursor.getLong(cursor.getColumnIndex("FK_CURRENCY"))));
                }
                // Flags are stored as integers, and only the value 1 counts as true. IS_SHARED
                // drives the cancelled flag, which removeById turns on by writing 1.
                document3.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1);
                if (cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1) {
                    shared = true;
                }
                document3.setCancelled(shared);
                // CREATE_DATE is read without a null check; savePayment always sets it on insert.
                int createDateIndex = cursor.getColumnIndex("CREATE_DATE");
                document3.setCreateDate(new Date(cursor.getLong(createDateIndex)));
                int operationDateIndex = cursor.getColumnIndex("OPERATION_DATE");
                if (!cursor.isNull(operationDateIndex)) {
                    document3.setOperationDate(new Date(cursor.getLong(operationDateIndex)));
                }
                // Item loading runs a nested query per payment while the outer cursor is still
                // open, and it needs the id set above.
                if (loadItems) {
                    document3.setItems(this.findItemsByPayment(document3.getId()));
                }
                int statusIndex = cursor.getColumnIndex("FK_LKP_STATUS");
                if (!cursor.isNull(statusIndex)) {
                    long statusId = cursor.getLong(statusIndex);
                    document3.setBillingAddress(this.lookupDao.findNamedEntry(statusId));
                }
                // FK_LKP_SENDING_STATUS is read without the null check the other lookup columns
                // get; savePayment and updatePayment always write it from getKind().
                long sendingStatusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_SENDING_STATUS"));
                document3.setKind(this.lookupDao.findNamedEntry(sendingStatusId));
                int mobileDataStateIndex = cursor.getColumnIndex("FK_LKP_DEVICE_MOBILE_DATA_STATE");
                if (!cursor.isNull(mobileDataStateIndex)) {
                    Long mobileDataStateId = cursor.getLong(mobileDataStateIndex);
                    document3.setShippingAddress(this.lookupDao.findNamedEntry(mobileDataStateId));
                }
                payments.add(document3);
            }
            return payments;
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a");
        }
    }

    /**
     * Inserts the payment's location and returns the new id for FK_LOCATION, or returns null when
     * the payment has no location. A failing insert is rewrapped together with the location
     * record.
     */
    private Long createLocation(Document3 document3) throws CreateException {
        Long locationId;
        if (document3.getPaymentTerm() != null) {
            LocationRecord locationRecord = document3.getPaymentTerm();
            try {
                locationId = this.locationDao.create(locationRecord);
            }
            catch (CreateException createException) {
                throw new CreateException(createException, "\u0645\u06a9\u0627\u0646 \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc", locationRecord);
            }
        } else {
            locationId = null;
        }
        return locationId;
    }

    /**
     * Builds one row per new item and hands all of them to insertRows in a single call. Each item
     * needs a product and a numeric code. The product's sort key is looked up in the
     * PAYMENT_ITEM_TYPE list to get FK_LKP_TYPE, and the code is reformatted, so "7" is stored as
     * "7.000000". A null bank or due date is stored as SQL NULL.
     */
    private void insertPaymentItems(Long paymentId, List<DocumentItem> list) throws CreateException {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        Iterator<DocumentItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            Long dueDate = null;
            DocumentItem documentItem = iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FK_PAYMENT", paymentId);
            contentValues.put("FK_LKP_TYPE", this.lookupDao.findNamedEntryByCodes("PAYMENT_ITEM_TYPE", documentItem.getProduct().getSortKey()).getId());
            contentValues.put("NUMBER", documentItem.getNumber());
            contentValues.put("ACCOUNT_NUMBER", documentItem.getSummary());
            Double amount = Double.parseDouble(documentItem.getCode());
            contentValues.put("AMOUNT", String.format(Locale.ENGLISH, "%.6f", amount));
            contentValues.put("FK_BANK", documentItem.getUnit() == null ? null : documentItem.getUnit().getId());
            contentValues.put("BRANCH", documentItem.getNote());
            contentValues.put("BRANCH_CODE", documentItem.getRemark());
            if (documentItem.getDate() != null) {
                dueDate = documentItem.getDate().getTime();
            }
            contentValues.put("DUE_DATE", dueDate);
            contentValues.put("DESCRIPTION", documentItem.getLabel());
            contentValues.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
            // the reports read the item's CREATE_DATE as its date
            contentValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            rows.add(contentValues);
        }
        try {
            this.database.insertRows("TBL_DM_PAYMENT_ITEM", rows);
        }
        catch (DataBaseException dataBaseException) {
            throw new CreateException(dataBaseException, "\u0642\u0644\u0645 \u067e\u0631\u062f\u0627\u062e\u062a", null);
        }
    }

    /**
     * Only the type "RETURN_INVOICE" yields a filter on FK_RTN_INVOICE; any other type returns
     * null. The id is concatenated straight into the clause.
     */
    private String buildReturnInvoiceWhere(Long returnInvoiceId, String type) {
        return type.equals("RETURN_INVOICE") ? "FK_RTN_INVOICE =  " + returnInvoiceId : null;
    }

    /**
     * Deletes every item of the payment. savePayment uses this when none of the document's items
     * carries an id.
     */
    private void removePaymentItems(Long paymentId) throws RemoveException {
        String where = "FK_PAYMENT = " + paymentId;
        try {
            this.database.deleteRows("TBL_DM_PAYMENT_ITEM", where, null);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new RemoveException(dataBaseException, "\u0642\u0644\u0645 \u067e\u0631\u062f\u0627\u062e\u062a", new String[]{"FK_PAYMENT"}, new Object[]{paymentId});
        }
    }

    /**
     * Writes the location back only when the payment has one; with no location nothing happens. A
     * failure is rewrapped together with the location record.
     */
    private void updateLocation(Document3 document3) throws UpdateException {
        if (document3.getPaymentTerm() != null) {
            LocationRecord locationRecord = document3.getPaymentTerm();
            try {
                this.locationDao.update(locationRecord);
                return;
            }
            catch (UpdateException updateException) {
                throw new UpdateException(updateException, "\u0645\u06a9\u0627\u0646 \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc", locationRecord);
            }
        }
    }

    /**
     * Rewrites one item row, found by its id, with the same field conversions as
     * insertPaymentItems. FK_PAYMENT and CREATE_DATE are not written, so the item keeps its parent
     * and its original creation time while CHANGE_DATE moves to now.
     */
    private void updatePaymentItem(DocumentItem documentItem) throws UpdateException {
        String where = "_id = " + documentItem.getId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_LKP_TYPE", this.lookupDao.findNamedEntryByCodes("PAYMENT_ITEM_TYPE", documentItem.getProduct().getSortKey()).getId());
        contentValues.put("NUMBER", documentItem.getNumber());
        contentValues.put("ACCOUNT_NUMBER", documentItem.getSummary());
        Double amount = Double.parseDouble(documentItem.getCode());
        contentValues.put("AMOUNT", String.format(Locale.ENGLISH, "%.6f", amount));
        contentValues.put("FK_BANK", documentItem.getUnit() == null ? null : documentItem.getUnit().getId());
        contentValues.put("BRANCH", documentItem.getNote());
        contentValues.put("BRANCH_CODE", documentItem.getRemark());
        contentValues.put("DUE_DATE", documentItem.getDate() == null ? null : Long.valueOf(documentItem.getDate().getTime()));
        contentValues.put("DESCRIPTION", documentItem.getLabel());
        contentValues.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            this.database.updateRows("TBL_DM_PAYMENT_ITEM", contentValues, where, null);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new UpdateException(dataBaseException, "\u0642\u0644\u0645 \u067e\u0631\u062f\u0627\u062e\u062a", documentItem);
        }
    }

    /**
     * Report rows for one tour: payments linked to a return invoice, registered by the current
     * user's sales office and created strictly between the two instants. The inner joins through
     * tour activity, tour item and tour drop payments without FK_TIAC. Rows come sorted by
     * customer name, then by item type, and readReportItems turns each one into an Order3.
     */
    @Override
    public List<Order3> findByCustomerAndPeriod(Long tourId, Date fromDate, Date toDate) throws FinderException {
        // Both bounds are exclusive, so a payment created exactly at fromDate.getTime() is left
        // out. String.format puts the tour id, the office id and both instants into the text.
        String query = String.format("select payment.FK_CSMR, payment.FK_CURRENCY, paymentItem.*, cust.NAME, cust.CODE from TBL_DM_PAYMENT payment  join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT)  join TBL_DM_CUSTOMER cust on (payment.FK_CSMR = cust._id)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)  order by cust.NAME, paymentItem.FK_LKP_TYPE", tourId, SessionManager.getInstance().getCurrentUserSalesOffice().getId(), fromDate.getTime(), toDate.getTime());
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery2(query, null);
            return this.readReportItems(cursor);
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Marks the payment instead of deleting it. IS_SHARED becomes 1, which readPayments reports as
     * cancelled, and the row and its items stay in place.
     */
    @Override
    public void removeById(Long paymentId) throws UpdateException {
        try {
            String statement = String.format(" update TBL_DM_PAYMENT set IS_SHARED = 1 where _id = %s", paymentId);
            this.database.executeSql(statement);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new UpdateException(dataBaseException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"_id"}, new Object[]{paymentId});
        }
    }

    /**
     * Inserts a payment when its id is null and otherwise updates it through updatePayment, then
     * brings its item rows in line with getItems(). getStatus(), getBillingAddress() and getKind()
     * must be non-null, because their ids are read without checks. The row id is written back into
     * the document on insert and returned in both cases.
     */
    @Override
    public long savePayment(Document3 document3) throws CreateException {
        Long paymentId;
        if (document3.getId() == null) {
            ContentValues contentValues = new ContentValues();
            // A location without an id is created here, which sets its id, so the block below
            // updates that row in place and puts the same FK_LOCATION again.
            if (document3.getPaymentTerm() != null && document3.getPaymentTerm().getId() == null) {
                contentValues.put("FK_LOCATION", this.locationDao.create(document3.getPaymentTerm()));
            }
            // Optional references become SQL NULL when absent; the customer reference is required.
            contentValues.put("FK_CURRENCY", document3.getCurrency() == null ? null : document3.getCurrency().getId());
            contentValues.put("FK_TIAC", document3.getContact() == null ? null : document3.getContact().getId());
            contentValues.put("FK_RTN_INVOICE", document3.getBranch() == null ? null : document3.getBranch().getId());
            contentValues.put("FK_CSMR", document3.getStatus().getId());
            contentValues.put("IS_PRINTED", document3.isPrinted() ? 1 : 0);
            contentValues.put("IS_SHARED", document3.isCancelled() ? 1 : 0);
            // The registrant is always the current session's sales office, and OPERATION_DATE is
            // reset to now on every save.
            contentValues.put("FK_USRSLOF_REGISTRANT", SessionManager.getInstance().getCurrentUserSalesOfficeId());
            contentValues.put("OPERATION_DATE", DateTimeUtils.getCurrentTimeMillis());
            contentValues.put("FK_LKP_STATUS", document3.getBillingAddress().getId());
            contentValues.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
            if (document3.getPaymentTerm() != null) {
                if (document3.getPaymentTerm().getId() == null) {
                    contentValues.put("FK_LOCATION", this.createLocation(document3));
                } else {
                    try {
                        this.updateLocation(document3);
                    }
                    catch (UpdateException updateException) {
                        throw new CreateException(updateException, "\u067e\u0631\u0627\u062e\u062a", document3);
                    }
                    contentValues.put("FK_LOCATION", document3.getPaymentTerm().getId());
                }
            } else {
                // The explicit null keeps FK_LOCATION present in the row even when there is no
                // location.
                contentValues.put("FK_LOCATION", (Long)null);
            }
            contentValues.put("FK_LKP_SENDING_STATUS", document3.getKind().getId());
            if (document3.getShippingAddress() != null) {
                contentValues.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", document3.getShippingAddress().getId());
            } else {
                contentValues.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
            }
            // CREATE_DATE is set only on insert and updatePayment leaves it alone, so the report
            // date windows keep matching the first save.
            contentValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            try {
                paymentId = this.database.insertRow("TBL_DM_PAYMENT", null, contentValues);
                // With the id stored, a later savePayment call on the same document takes the
                // update branch instead of inserting again.
                document3.setId(paymentId);
            }
            catch (DataBaseException dataBaseException) {
                throw new CreateException(dataBaseException, "\u067e\u0631\u0627\u062e\u062a", document3);
            }
        } else {
            try {
                this.updatePayment(document3);
            }
            catch (UpdateException updateException) {
                throw new CreateException(updateException, "\u067e\u0631\u0627\u062e\u062a", document3);
            }
            paymentId = document3.getId();
        }
        // items with an id are kept and updated, the others are inserted
        List<DocumentItem> existingItems = new ArrayList<DocumentItem>();
        List<Long> existingItemIds = new ArrayList<Long>();
        List<DocumentItem> newItems = new ArrayList<DocumentItem>();
        // A null item list counts as empty, which leads below to every stored item of the payment
        // being deleted.
        for (DocumentItem documentItem : document3.getItems() == null ? new ArrayList<DocumentItem>() : document3.getItems()) {
            if (documentItem.getId() == null) {
                newItems.add(documentItem);
                continue;
            }
            existingItems.add(documentItem);
            existingItemIds.add(documentItem.getId());
        }
        try {
            // Deleting must come before inserting: removeItemsNotIn would otherwise remove rows
            // just inserted, because their new ids are not in the kept list. Example: items 10, 11
            // and 12 are stored, and the document holds item 11 plus one new item. Then 10 and 12
            // are deleted, 11 is updated and the new item is inserted.
            if (existingItemIds.isEmpty()) {
                this.removePaymentItems(paymentId);
            } else {
                this.removeItemsNotIn(paymentId, existingItemIds);
                for (DocumentItem documentItem : existingItems) {
                    this.updatePaymentItem(documentItem);
                }
            }
            if (!newItems.isEmpty()) {
                this.insertPaymentItems(paymentId, newItems);
            }
        }
        catch (RemoveException removeException) {
            throw new CreateException(removeException, "\u067e\u0631\u0627\u062e\u062a", document3);
        }
        catch (UpdateException updateException) {
            throw new CreateException(updateException, "\u067e\u0631\u0627\u062e\u062a", document3);
        }
        return paymentId;
    }

    /**
     * Rewrites every header column of the row that has the document's id, but leaves CREATE_DATE
     * and the items alone. The location is created or updated first, so FK_LOCATION points to a
     * stored row. The registrant and OPERATION_DATE are replaced with the current session's office
     * and the current time.
     */
    @Override
    public void updatePayment(Document3 document3) throws CreateException, UpdateException {
        String where = "_id = " + document3.getId();
        ContentValues contentValues = new ContentValues();
        if (document3.getPaymentTerm() != null) {
            if (document3.getPaymentTerm().getId() == null) {
                contentValues.put("FK_LOCATION", this.createLocation(document3));
            } else {
                this.updateLocation(document3);
                contentValues.put("FK_LOCATION", document3.getPaymentTerm().getId());
            }
        } else {
            contentValues.put("FK_LOCATION", (Long)null);
        }
        contentValues.put("FK_CURRENCY", document3.getCurrency() == null ? null : document3.getCurrency().getId());
        contentValues.put("FK_TIAC", document3.getContact() == null ? null : document3.getContact().getId());
        contentValues.put("FK_RTN_INVOICE", document3.getBranch() == null ? null : document3.getBranch().getId());
        contentValues.put("FK_CSMR", document3.getStatus().getId());
        contentValues.put("IS_PRINTED", document3.isPrinted() ? 1 : 0);
        contentValues.put("IS_SHARED", document3.isCancelled() ? 1 : 0);
        contentValues.put("FK_USRSLOF_REGISTRANT", SessionManager.getInstance().getCurrentUserSalesOfficeId());
        contentValues.put("OPERATION_DATE", DateTimeUtils.getCurrentTimeMillis());
        contentValues.put("FK_LKP_STATUS", document3.getBillingAddress().getId());
        contentValues.put("FK_LKP_SENDING_STATUS", document3.getKind().getId());
        contentValues.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        if (document3.getShippingAddress() != null) {
            contentValues.put("FK_LKP_DEVICE_MOBILE_DATA_STATE", document3.getShippingAddress().getId());
        } else {
            contentValues.putNull("FK_LKP_DEVICE_MOBILE_DATA_STATE");
        }
        try {
            this.database.updateRows("TBL_DM_PAYMENT", contentValues, where, null);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new UpdateException(dataBaseException, "\u067e\u0631\u0627\u062e\u062a", document3);
        }
    }

    /**
     * Finds the payment attached to a return invoice, loaded with its return invoice and items.
     * When several rows match, only the first returned is used; when none match, the result is
     * null.
     */
    @Override
    public Document3 findByIdAndCode(Long returnInvoiceId, String type) throws FinderException {
        Cursor cursor = null;
        try {
            String where = this.buildReturnInvoiceWhere(returnInvoiceId, type);
            cursor = this.database.query2("TBL_DM_PAYMENT", DbColumns.invoiceColumns, where, null);
            List<Document3> list = this.readPayments(cursor, true, true);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"FK_RTN_INVOICE"}, new Object[]{returnInvoiceId});
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one item by id, together with its parent payment, or returns null when the id is
     * absent. No extra wrapping is done here, because readPaymentItems already wraps its
     * FinderException.
     */
    @Override
    public DocumentItem findDetailById(Long itemId) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "_id = " + itemId;
            cursor = this.database.query2("TBL_DM_PAYMENT_ITEM", DbColumns.paymentColumns, where, null);
            List<DocumentItem> list = this.readPaymentItems(cursor);
            if (list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Searches the items of one customer and one item type, adding filters that depend on the type
     * code. For "2" only NUMBER can be added. For "3", ACCOUNT_NUMBER, FK_BANK, BRANCH and
     * BRANCH_CODE can be added. Any other code filters by customer and type alone. Each null
     * argument drops its condition.
     */
    @Override
    public List<DocumentItem> findByFilters(Date fromDate, Date toDate, Long customerId, String typeCode, String number, String accountNumber, Long bankId, String branch, String branchCode) throws FinderException {
        Cursor cursor = null;
        try {
            // typeCode is dereferenced below, so it must not be null; the lookup turns it into the
            // FK_LKP_TYPE id.
            NamedEntry paymentItemType = this.lookupDao.findNamedEntryByCodes("PAYMENT_ITEM_TYPE", typeCode);
            String where = " where FK_CSMR = " + customerId + " and FK_LKP_TYPE = " + paymentItemType.getId();
            if (typeCode.equals("2")) {
                // Single quotes are doubled so the value stays inside its SQL literal: the number
                // AB'12 becomes 'AB''12'.
                if (number != null) {
                    where = where + " and NUMBER = '" + number.replace("'", "''") + "'";
                }
            } else if (typeCode.equals("3")) {
                if (accountNumber != null) {
                    where = where + " and ACCOUNT_NUMBER = '" + accountNumber.replace("'", "''") + "'";
                }
                if (bankId != null) {
                    where = where + " and FK_BANK = " + bankId;
                }
                if (branch != null) {
                    where = where + " and BRANCH = '" + branch.replace("'", "''") + "'";
                }
                if (branchCode != null) {
                    where = where + " and BRANCH_CODE = '" + branchCode.replace("'", "''") + "'";
                }
            }
            // The date window is added only when both dates are given, and as in the report
            // queries it excludes both bounds.
            String query = " select paymentItem.* from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (payment._id = paymentItem.FK_PAYMENT) "
                    + (fromDate != null && toDate != null
                    ? where + " and (payment.CREATE_DATE > " + fromDate.getTime() + " and payment.CREATE_DATE < " + toDate.getTime() + ") "
                    : where);
            cursor = this.database.rawQuery2(query, null);
            return this.readPaymentItems(cursor);
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u0642\u0644\u0645 \u067e\u0631\u062f\u0627\u062e\u062a");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selects the payments whose FK_TIAC equals the argument, each loaded with its return invoice
     * and items.
     */
    @Override
    public List<Document3> findByCustomer(Long tourItemActivityId) throws FinderException {
        String where = "FK_TIAC = " + tourItemActivityId;
        Cursor cursor = null;
        try {
            cursor = this.database.query2("TBL_DM_PAYMENT", DbColumns.invoiceColumns, where, null);
            return this.readPayments(cursor, true, true);
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"FK_TIAC"}, new Object[]{tourItemActivityId});
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the payment's items whose ids are missing from the list; AppUtils.joinLongIds joins
     * the ids into the not in clause. savePayment calls this only with a non-empty list.
     */
    void removeItemsNotIn(Long paymentId, List<Long> list) throws RemoveException {
        String where = "FK_PAYMENT = " + paymentId + " and _id not in( " + AppUtils.joinLongIds(list) + ")";
        try {
            this.database.deleteRows("TBL_DM_PAYMENT_ITEM", where, null);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new RemoveException(dataBaseException, "\u0642\u0644\u0645 \u067e\u0631\u062f\u0627\u062e\u062a", new String[]{"FK_PAYMENT"}, new Object[]{paymentId});
        }
    }

    /**
     * Total of item amounts for the period, chosen by filter mode. Mode 1 covers payments tied to
     * a tour activity chain, mode 2 payments with no FK_TIAC, and mode 3 the single tour whose _id
     * is taken from filter.getCustomer().getId(). Every mode also requires a return invoice link,
     * the current sales office and an exclusive CREATE_DATE window, while any other mode builds an
     * empty query string. AMOUNT is text, so it is cast to DOUBLE before summing.
     */
    @Override
    public double sumAmount(InvoiceFilter filter, Date fromDate, Date toDate) {
        UserLocationPeriod salesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String query = filter.getMode() == 1 ? String.format("select sum(cast(paymentItem.AMOUNT AS DOUBLE)) as PAYMENT_ITEM_TOTAL_AMOUNT from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 2 ? String.format("select sum(cast(paymentItem.AMOUNT AS DOUBLE)) as PAYMENT_ITEM_TOTAL_AMOUNT from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) where (payment.FK_TIAC is null)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 3 ? String.format("select sum(cast(paymentItem.AMOUNT AS DOUBLE)) as PAYMENT_ITEM_TOTAL_AMOUNT from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (tour._id = %s)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", filter.getCustomer().getId(), salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : ""));
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery2(query, null);
            // When the cursor has no first row, the total is 0.0.
            if (cursor.moveToFirst()) {
                return cursor.getDouble(cursor.getColumnIndex("PAYMENT_ITEM_TOTAL_AMOUNT"));
            }
            return 0.0;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads all items of one payment, each with its parent reloaded by readPaymentItems. The where
     * text also carries order by FK_LKP_TYPE, so the items come ordered by type id.
     */
    public List<DocumentItem> findItemsByPayment(Long paymentId) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "FK_PAYMENT = " + paymentId + " order by FK_LKP_TYPE";
            cursor = this.database.query2("TBL_DM_PAYMENT_ITEM", DbColumns.paymentColumns, where, null);
            return this.readPaymentItems(cursor);
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"FK_PAYMENT"}, new Object[]{paymentId});
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Hard-deletes the header row by id, unlike removeById, and touches only TBL_DM_PAYMENT. The
     * interface method declares no checked exception, so a database failure is rethrown as a
     * RemoveException through sneakyThrow.
     */
    @Override
    public void invalidate(Long paymentId) {
        String where = "_id = " + paymentId;
        try {
            this.database.deleteRows("TBL_DM_PAYMENT", where, null);
        }
        catch (DataBaseException dataBaseException) {
            throw sneakyThrow(new RemoveException(dataBaseException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"_id"}, new Object[]{paymentId}));
        }
        catch (Exception exception) {
            // other failures are ignored
        }
    }

    /**
     * Counts result rows for the period under the same three filter modes. Modes 1 and 2 run the
     * full report query, one row per item joined with its customer, while mode 3 selects item ids
     * for one tour. For example, two payments with three items each give 6. With no rows the
     * result is 0, and any other mode builds an empty query.
     */
    @Override
    public long countByPeriod(InvoiceFilter filter, Date fromDate, Date toDate) {
        UserLocationPeriod salesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String query = filter.getMode() == 1 ? String.format("select payment.FK_CSMR, payment.FK_CURRENCY, paymentItem.*, cust.NAME, cust.CODE from TBL_DM_PAYMENT payment  join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT)  join TBL_DM_CUSTOMER cust on (payment.FK_CSMR = cust._id)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)  order by cust.NAME, paymentItem.FK_LKP_TYPE", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 2 ? String.format("select payment.FK_CSMR, payment.FK_CURRENCY, paymentItem.*, cust.NAME, cust.CODE from TBL_DM_PAYMENT payment  join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT)  join TBL_DM_CUSTOMER cust on (payment.FK_CSMR = cust._id)  where (payment.FK_TIAC is null)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)  order by cust.NAME, paymentItem.FK_LKP_TYPE", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 3 ? String.format("select paymentItem._id from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (tour._id = ?)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : ""));
        Cursor cursor = null;
        try {
            // Only mode 3 binds an argument: the id from filter.getCustomer().getId() fills the ?
            // placeholder.
            cursor = this.database.rawQuery2(query, filter.getMode() == 3 ? new String[]{String.valueOf(filter.getCustomer().getId())} : null);
            if (cursor.moveToFirst()) {
                // getCount gives the number of result rows, so every mode counts item rows, not
                // payments.
                return cursor.getCount();
            }
            return 0L;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one payment with its return invoice and items, or returns null when the id is absent.
     * The rethrown FinderException carries the id but is given null in place of the caught
     * exception.
     */
    @Override
    public Document3 findById(Long paymentId) throws FinderException {
        Cursor cursor = null;
        try {
            String where = "_id = " + paymentId;
            cursor = this.database.query2("TBL_DM_PAYMENT", DbColumns.invoiceColumns, where, null);
            List<Document3> list = this.readPayments(cursor, true, true);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }
        catch (FinderException finderException) {
            throw new FinderException(null, "\u067e\u0631\u0627\u062e\u062a", new String[]{"_id"}, new Object[]{paymentId});
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same report as findByCustomerAndPeriod, but across all tours: payments with a tour activity
     * chain, a return invoice link and the current sales office, created strictly inside the
     * window.
     */
    @Override
    public List<Order3> findByPeriod(Date fromDate, Date toDate) throws FinderException {
        String query = String.format("select payment.FK_CSMR, payment.FK_CURRENCY, paymentItem.*, cust.NAME, cust.CODE from TBL_DM_PAYMENT payment  join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT)  join TBL_DM_CUSTOMER cust on (payment.FK_CSMR = cust._id)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)  order by cust.NAME, paymentItem.FK_LKP_TYPE", SessionManager.getInstance().getCurrentUserSalesOffice().getId(), fromDate.getTime(), toDate.getTime());
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery2(query, null);
            return this.readReportItems(cursor);
        }
        catch (FinderException finderException) {
            throw new FinderException(finderException, "\u067e\u0631\u0627\u062e\u062a");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets IS_PRINTED to 1, which readPayments turns into isPrinted() being true. savePayment and
     * updatePayment overwrite it with the document's printed flag.
     */
    @Override
    public void markPrinted(Long paymentId) throws UpdateException {
        try {
            String statement = String.format(" update TBL_DM_PAYMENT set IS_PRINTED = 1 where _id = %s", paymentId);
            this.database.executeSql(statement);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new UpdateException(dataBaseException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"_id"}, new Object[]{paymentId});
        }
    }

    /**
     * Per-type count and total for the period, grouped by lookup name under the same filter modes
     * as sumAmount. readTypeSummaries then merges the result into the seeded list, so every type
     * with sort key "1" appears even when it has no payments.
     */
    @Override
    public List<ItemRecord> findItemsByPeriod(InvoiceFilter filter, Date fromDate, Date toDate) throws FinderException {
        UserLocationPeriod salesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String query = filter.getMode() == 1 ? String.format("select lkp.NAME as PAYMENT_TYPE, count(paymentItem._id) as PAYMENT_ITEM_COUNT, sum(cast(paymentItem.AMOUNT AS DOUBLE)) as PAYMENT_ITEM_TOTAL_AMOUNT from TBL_DM_PAYMENT payment join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT) join TBL_GN_LOOKUP lkp on (paymentItem.FK_LKP_TYPE = lkp._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (lkp.TYPE = 'PAYMENT_ITEM_TYPE')  and (payment.FK_RTN_INVOICE is not null)  and (payment.FK_USRSLOF_REGISTRANT = %s)  and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s) group by lkp.NAME", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 2 ? String.format("select lkp.NAME as PAYMENT_TYPE, count(paymentItem._id) as PAYMENT_ITEM_COUNT, sum(cast(paymentItem.AMOUNT AS DOUBLE)) as PAYMENT_ITEM_TOTAL_AMOUNT from TBL_DM_PAYMENT payment join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT) join TBL_GN_LOOKUP lkp on (paymentItem.FK_LKP_TYPE = lkp._id) where (lkp.TYPE = 'PAYMENT_ITEM_TYPE')  and (payment.FK_TIAC is null)  and (payment.FK_RTN_INVOICE is not null)  and (payment.FK_USRSLOF_REGISTRANT = %s)  and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s) group by lkp.NAME", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 3 ? String.format("select lkp.NAME as PAYMENT_TYPE, count(paymentItem._id) as PAYMENT_ITEM_COUNT, sum(cast(paymentItem.AMOUNT AS DOUBLE)) as PAYMENT_ITEM_TOTAL_AMOUNT from TBL_DM_PAYMENT payment join TBL_DM_PAYMENT_ITEM paymentItem on (payment._id = paymentItem.FK_PAYMENT) join TBL_GN_LOOKUP lkp on (paymentItem.FK_LKP_TYPE = lkp._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (lkp.TYPE = 'PAYMENT_ITEM_TYPE')  and (tour._id = %s)  and (payment.FK_RTN_INVOICE is not null)  and (payment.FK_USRSLOF_REGISTRANT = %s)  and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s) group by lkp.NAME", filter.getCustomer().getId(), salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : ""));
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery2(query, null);
            return this.readTypeSummaries(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Number of payment items for the period under the same modes as sumAmount. In mode 3 the tour
     * id comes from filter.getCustomer().getId() and is formatted into the query text. The count
     * is the number of returned rows, or 0 when there are none.
     */
    @Override
    public long countItems(InvoiceFilter filter, Date fromDate, Date toDate) {
        UserLocationPeriod salesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        String query = filter.getMode() == 1 ? String.format("select paymentItem._id from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 2 ? String.format("select paymentItem._id from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) where (payment.FK_TIAC is null)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : (filter.getMode() == 3 ? String.format("select paymentItem._id from TBL_DM_PAYMENT_ITEM paymentItem join TBL_DM_PAYMENT payment on (paymentItem.FK_PAYMENT = payment._id) join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (payment.FK_TIAC = tiac._id) join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) where (tour._id = %s)   and (payment.FK_RTN_INVOICE is not null)   and (payment.FK_USRSLOF_REGISTRANT = %s)   and (payment.CREATE_DATE > %s and payment.CREATE_DATE < %s)", filter.getCustomer().getId(), salesOffice.getId(), fromDate.getTime(), toDate.getTime()) : ""));
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery2(query, null);
            if (cursor.moveToFirst()) {
                return cursor.getCount();
            }
            return 0L;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks the code up in the SENDING_PAYMENT_TYPE list and writes that entry's id to
     * FK_LKP_SENDING_STATUS of one payment; readPayments reads it back through setKind. Here the
     * id is compared as a quoted literal.
     */
    @Override
    public void updateStatus(Long paymentId, String sendingStatusCode) throws UpdateException {
        try {
            String statement = String.format(" update TBL_DM_PAYMENT set FK_LKP_SENDING_STATUS = %s", this.lookupDao.findNamedEntryByCodes("SENDING_PAYMENT_TYPE", sendingStatusCode).getId()) + " where _id = '" + paymentId + "'";
            this.database.executeSql(statement);
            return;
        }
        catch (DataBaseException dataBaseException) {
            throw new UpdateException(dataBaseException, "\u067e\u0631\u0627\u062e\u062a", new String[]{"_id"}, new Object[]{paymentId});
        }
    }

    // rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked at run time, so the original exception object
        // is thrown unchanged. The RuntimeException return type lets a caller write throw
        // sneakyThrow(...) and satisfy the compiler.
        throw (T) thrown;
    }

}
