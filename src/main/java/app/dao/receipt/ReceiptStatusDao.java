/*
 * Builds per-status receipt totals for a date range and exposes two row counts through the
 * PeriodDataSource contract. findByPeriod resolves the lookup entry with code 3 in the
 * RECEIPT_STATUS_TYPE group and runs one aggregate SQL query over receipts and latest invoices. It
 * hands the cursor to readStatusRows, which starts from one zeroed Contact per status type and
 * overwrites the totals for each returned code. Lookups go through a SalesDatabaseDao built on the
 * same SqliteAccessor that backs the inherited database field. Every cursor is closed in a finally
 * block, so it is released even when reading throws.
 */
package app.dao.receipt;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.NamedEntry;
import app.model6.PeriodDataSource;
import app.workflow.Contact;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptStatusDao extends DaoBase implements PeriodDataSource {
    /**
     * Source of the RECEIPT_STATUS_TYPE lookup entries, created in the constructor over the same
     * accessor as this DAO.
     */
    private DataDao lookupDao;

    public ReceiptStatusDao(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        this.lookupDao = new SalesDatabaseDao(sqliteAccessor);
    }

    // One row per receipt status type, filled with the totals found in the cursor.
    private List<Contact> readStatusRows(Cursor cursor) {
        final List<Contact> contacts = new ArrayList<>();
        // Seeding every status type first means codes with no receipts in the period still appear,
        // with count "0" and totals "0.0", in the order the lookup list returns them.
        for (NamedEntry statusType : lookupDao
                .listNamedEntriesByName("RECEIPT_STATUS_TYPE")) {
            // Contact is reused as a row holder: phone carries the invoice count, address the
            // invoice total and city the receipt total, as the loop below fills them.
            contacts.add(new Contact(statusType.getSortKey(), statusType
                    .getName(), "0", "0", "0.0", "0.0"));
        }
        while (cursor.moveToNext()) {
            String receiptStatusCode = cursor.getString(cursor
                    .getColumnIndex("RECEIPT_STATUS_CODE"));
            // Rows whose code matches no seeded entry are dropped, and the break stops at the
            // first entry with that name, so of two entries sharing a name only the first is
            // filled.
            for (Contact contact : contacts) {
                if (contact.getName().equals(receiptStatusCode)) {
                    int invoicesCountIdx = cursor.getColumnIndex("INVOICES_COUNT");
                    // A null aggregate falls back to the same zero text used when seeding.
                    if (!cursor.isNull(invoicesCountIdx))
                        contact.setPhone(cursor.getString(invoicesCountIdx));
                    else
                        contact.setPhone("0");

                    int invoicesTotalAmountIdx = cursor.getColumnIndex("INVOICES_TOTAL_AMOUNT");
                    // Doubles are turned into text with String.valueOf, so a total of 1500 is
                    // stored as "1500.0".
                    if (!cursor.isNull(invoicesTotalAmountIdx))
                        contact.setAddress(String.valueOf(cursor.getDouble(invoicesTotalAmountIdx)));
                    else
                        contact.setAddress("0.0");


                    int receiptsTotalAmountIdx = cursor.getColumnIndex("RECEIPTS_TOTAL_AMOUNT");
                    if (!cursor.isNull(receiptsTotalAmountIdx))
                        contact.setCity(String.valueOf(cursor.getDouble(receiptsTotalAmountIdx)));
                    else
                        contact.setCity("0.0");
                    break;
                }
            }
        }
        return contacts;
    }

    private NamedEntry findStatusType() {

        // If this yields null, findByPeriod skips the query and returns an empty list.
        return lookupDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "3");
    }


    @Override
    public List<Contact> findByPeriod(Date start, Date end) {
        final List<Contact> contacts = new ArrayList<>();
        NamedEntry statusType = findStatusType();

        // Both bounds are Date.getTime() milliseconds compared with CREATE_DATE and are excluded,
        // and only the receipt half of the union is limited to the period. The inner select sums
        // receipt items per status and invoice, the middle one counts distinct invoices and adds
        // net prices per status, and the outer group by merges the two code-3 rows: 2 invoices
        // with receipts plus 5 without gives INVOICES_COUNT 7.
        if (statusType != null) {
            // Receipts grouped by status in the period, plus invoices that have no receipt
            // other than the status-3 one, counted under code 3.
            String query = String.format(
                    "select RECEIPT_STATUS_CODE, sum(INVOICES_COUNT) as INVOICES_COUNT, sum(cast(INVOICES_TOTAL_AMOUNT as DOUBLE)) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPTS_TOTAL_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( "
                            + "select RECEIPT_STATUS_CODE, count(distinct INVOICE_ID) as INVOICES_COUNT, sum(INVOICES_NET_PRICE) as INVOICES_TOTAL_AMOUNT, sum(cast(RECEIPT_AMOUNT as DOUBLE)) as RECEIPTS_TOTAL_AMOUNT from ( "
                            + "select lkp.CODE as RECEIPT_STATUS_CODE, li._id as INVOICE_ID, li.NET_PRICE as INVOICES_NET_PRICE, sum(cast(receiptItem.AMOUNT as DOUBLE)) as RECEIPT_AMOUNT "
                            + "from TBL_DM_RECEIPT receipt "
                            + "join TBL_DM_RECEIPT_ITEM receiptItem on (receipt._id = receiptItem.FK_RECEIPT) "
                            + "join TBL_DM_LATEST_INVOICES_INFO li on (receipt.FK_LATEST_INVOICE = li._id) "
                            + "join TBL_GN_LOOKUP lkp on (receipt.FK_LKP_STATUS = lkp._id) "
                            + "where lkp.TYPE = 'RECEIPT_STATUS_TYPE' "
                            + "and (receipt.CREATE_DATE > %s and receipt.CREATE_DATE < %s) "
                            + "group by lkp.CODE, li._id ) "
                            + "group by RECEIPT_STATUS_CODE "
                            + "union select 3, count(distinct li._id) as INVOICES_COUNT, sum(cast(li.NET_PRICE as DOUBLE)) as INVOICES_TOTAL_AMOUNT, 0 as RECEIPTS_TOTAL_AMOUNT "
                            + "from TBL_DM_LATEST_INVOICES_INFO li "
                            + "where not exists (select _id from TBL_DM_RECEIPT receipt "
                            + "                 where receipt.FK_LATEST_INVOICE = li._id "
                            + "                    and receipt.FK_LKP_STATUS <> %s) "
                            + ") "
                            + " group by RECEIPT_STATUS_CODE",
                    start.getTime(), end.getTime(), statusType.getId());
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(query, null);
                // readStatusRows consumes the whole cursor before the finally block closes it.
                return readStatusRows(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when no code-3 status type was found.
        return contacts;
    }


    @Override
    public long getFirstId() {
        // Returns how many distinct products appear on invoice items that belong to a
        // latest-invoice row, taken from the cursor row count rather than read from an id column.
        String query = String
                .format(" select distinct prd._id from TBL_DM_INVOICES_ITEM lii "
                        + "join TBL_DM_LATEST_INVOICES_INFO li on (lii.FK_INVOICES_INFO = li._id) "
                        + "join TBL_DM_PRODUCT prd on (lii.PRODUCT_ID = prd._id) ");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long getLastId() {
        // Returns the number of rows in TBL_DM_LATEST_INVOICES_INFO, again via the cursor row
        // count.
        String query = String.format(" select li._id from TBL_DM_LATEST_INVOICES_INFO li ");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
