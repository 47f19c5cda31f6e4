/*
 * Maps rows of the TBL_DM_COLLECTION_LIST_ITEM SQLite table to and from InvoiceSummary2 objects.
 * The finder methods build a where clause by concatenating ids into text and pass it to
 * queryItems. queryItems runs the query, hands the cursor to readItems and closes the cursor
 * itself. readItems calls the SalesDatabaseDao helper for each row to fill in the currency and the
 * payment agreement, so those lookups run while the cursor loop is still open. insert writes the
 * same columns back through ContentValues and stores the new row id on the object it was given.
 */
package app.collection;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao4.SalesDatabaseDao;
import app.model2.InvoiceSummary2;

import app.collection.api.CollectionListItemRepository;
import contracts.SalesDocumentColumns;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link CollectionListItemRepository} reading and writing the records of
 * TBL_DM_COLLECTION_LIST_ITEM.
 */
public class CollectionListItemDao extends DaoBase implements CollectionListItemRepository {

    /**
     * Lookup helper over the same database. readItems uses it to resolve the currency and the
     * payment agreement of every row it reads.
     */
    private SalesDatabaseDao priceHelper;

    public CollectionListItemDao(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        // Created after the super call, so it is built from the inherited database field. Every
        // lookup in readItems depends on it.
        priceHelper = new SalesDatabaseDao(database);
    }

    /**
     * Convert cursor to list of {@link InvoiceSummary2}
     *
     * @param cursor cursor to convert
     * @return List of {@link InvoiceSummary2}
     * @throws FinderException
     */
    @SuppressLint("Range")
    private List<InvoiceSummary2> readItems(final Cursor cursor) throws FinderException {
        // Rows are copied in cursor order. A cursor with no rows gives an empty list, not null.
        List<InvoiceSummary2> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            InvoiceSummary2 item = new InvoiceSummary2();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setProductId(cursor.getLong(cursor.getColumnIndex("FK_TOUR")));
            // NUMBER is read as a long and turned into text, so a stored 42 gives the string "42".
            item.setNumber(String.valueOf(cursor.getLong(cursor.getColumnIndex("NUMBER"))));
            item.setFirstId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            item.setWarehouseId(cursor.getLong(cursor.getColumnIndex("INVOICE_SRV_PK")));
            item.setName(cursor.getString(cursor.getColumnIndex("INVOICE_NUMBER")));
            // INVOICE_DATE holds epoch milliseconds, the same form that insert writes with
            // getTime.
            item.setDate(new Date(cursor.getLong(cursor.getColumnIndex("INVOICE_DATE"))));
            item.setCount(cursor.getLong(cursor.getColumnIndex("PAYMENT_AGREEMENT_SRV_PK")));
            item.setUnit(cursor.getString(cursor.getColumnIndex("SETTLEMENT_RESPITE")));
            item.setNote(String.valueOf(cursor.getLong(cursor.getColumnIndex("SETTLEMENT_DATE"))));
            item.setDescription(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));
            item.setPartnerId(cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER")));
            // Any positive stored value counts as printed, and 0 gives false.
            item.setPrinted(cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) > 0);
            // The price is read as a double and kept as text, so 12.5 becomes "12.5".
            item.setNetPrice(String.valueOf(cursor.getDouble(cursor.getColumnIndex("NET_PRICE"))));
            item.setBalance(cursor.getLong(cursor.getColumnIndex("CURRENCY_SRV_PK")));
            item.setCurrency(priceHelper.findCurrency(cursor.getLong(cursor.getColumnIndex("CURRENCY_SRV_PK"))));
            item.setTotal(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex("COLLECTABLE_AMOUNT"))));
            // Uses the count set from PAYMENT_AGREEMENT_SRV_PK above, so this line must stay after
            // that setter.
            item.setPaymentAgreement(priceHelper.findPaymentAgreement(item.getCount()));
            result.add(item);
        }
        return result;
    }

    /**
     * Query database for {@link InvoiceSummary2} records with the given where statement
     *
     * @param where where statement of the query
     * @return list of found {@link InvoiceSummary2}, or null when reading failed
     */
    private List<InvoiceSummary2> queryItems(String where) {
        Cursor cursor = null;
        try {
            // No selection arguments are passed, so the where text must already be complete SQL.
            cursor = database.query2("TBL_DM_COLLECTION_LIST_ITEM",
                    SalesDocumentColumns.columns, where, null);

            return readItems(cursor);
        } catch (FinderException e) {
            // A FinderException is only printed. The caller then gets null instead of a list,
            // which is why the finders check for null.
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after readItems has returned normally.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public long insert(InvoiceSummary2 collection) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("SRV_PK", collection.getId2());
        values.put("FK_TOUR", collection.getProductId());
        values.put("NUMBER", collection.getNumber());
        values.put("INVOICE_SRV_PK", collection.getWarehouseId());
        values.put("INVOICE_NUMBER", collection.getName3());
        // A null date here, or a null total below, throws NullPointerException before any row is
        // written.
        values.put("INVOICE_DATE", collection.getDate().getTime());
        values.put("PAYMENT_AGREEMENT_SRV_PK",
                collection.getCount());
        values.put("SETTLEMENT_RESPITE",
                collection.getUnit());
        values.put("SETTLEMENT_DATE",
                collection.getNote());
        values.put("SALES_EMPLOYEE_NAME",
                collection.getDescription());
        values.put("FK_CUSTOMER",
                collection.getPartnerId());
        values.put("NET_PRICE",
                collection.getNetPrice());
        values.put("CURRENCY_SRV_PK",
                collection.getBalance());
        values.put("COLLECTABLE_AMOUNT",
                collection.getTotal().doubleValue());

        // IS_PRINTED is put only when the flag is set, so a null flag leaves that column out of
        // the insert.
        if (collection.isPrinted() != null) {
            values.put("IS_PRINTED",collection.isPrinted());
        }
        // Every new row starts marked as not deleted.
        values.put("IS_DELETED", Boolean.FALSE);

        try {
            long newRowId = database.insertRow("TBL_DM_COLLECTION_LIST_ITEM",
                    null, values);
            // The caller's object gets the generated row id, which readItems later reads back from
            // _id.
            collection.setId(newRowId);
            return newRowId;
        } catch (DataBaseException e) {
            // Database failures are rethrown as CreateException carrying the item that failed.
            throw new CreateException(e,
                    "قلم لیست وصول", collection);
        }
    }

    @Override
    public InvoiceSummary2 findById(long id) {
        // Matches the SRV_PK column. With several matches only the first row returned is used, and
        // no match or a read failure gives null.
        List<InvoiceSummary2> items = queryItems("SRV_PK = "
                + id);
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return null;
    }

    @Override
    public List<InvoiceSummary2> findBetween(Long customerId,
                                                 Long orderId) {
        // Both ids are concatenated as text. A null id becomes the word null, and the SQL
        // comparison = null matches no row, so the result is an empty list.
        return queryItems("FK_CUSTOMER = "
                + customerId + " AND FK_TOUR"
                + " = " + orderId);
    }

    @Override
    public int countBetween(Long customerId, Long orederId) {
        String sql = "Select count(*) from TBL_DM_COLLECTION_LIST_ITEM WHERE "
                + "FK_CUSTOMER = " + customerId
                + " AND FK_TOUR = "
                + orederId;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            // count(*) always returns exactly one row, so one moveToNext puts the cursor on it
            // before getInt reads column 0.
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public InvoiceSummary2 findByServerPk(long id) {
        // Unlike findById, this matches the local _id column, with the same first-row and null
        // rules.
        List<InvoiceSummary2> items = queryItems("_id = "
                + id);
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return null;
    }

}
