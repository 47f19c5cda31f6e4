/*
 * Reads and writes sale offices in TBL_DM_SALE_OFFICE, user-to-office links in
 * TBL_DM_USER_SALE_OFFICE_INF and office-to-currency links in TBL_DM_SALES_OFFICE_CURRENCY_INF
 * through the shared SqliteAccessor. Finders build WHERE clauses or whole SQL strings by
 * concatenating key values, run them, map each cursor row into Account2, UserLocationPeriod or
 * Order2 objects, and close the cursor in a finally block. Related objects come from further
 * lookups: an office's FK_CORPORATION through the DataDao, a link's user through UserDao and its
 * office through this class's findItemById. Single-row finders throw FinderException when nothing
 * matches; writes wrap DataBaseException in CreateException or UpdateException.
 */
package app.cyvotro.dao;

import app.model2.Account2;
import app.model2.Order2;
import app.model2.UserLocationPeriod;

import app.util.DateTimeUtils;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.database.DocumentDao;
import app.database.TableColumns;
import app.user.UserDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CyvoTroDaoImpl extends DaoBase implements DocumentDao {

    /**
     * Built on the same accessor in the constructor; resolves FK_USR keys to users.
     */
    private UserDao userDao;
    /**
     * Typed as DataDao but built as a SalesDatabaseDao; resolves FK_CORPORATION to an office's
     * category, and currency server keys to local rows in saveLines.
     */
    private DataDao currencyDao;

    public CyvoTroDaoImpl(SqliteAccessor accessor) {
        super(accessor);
        userDao = new UserDao(accessor);
        currencyDao = new SalesDatabaseDao(accessor);
    }

    /**
     * Columns map to fields not by name: CHANGE_DATE becomes dateTo, CREATE_DATE dateFrom, ADDRESS
     * code, ZIP_CODE email, SRV_PK secondaryId and TIME_ZONE_ID note. The where string goes in as
     * raw SQL with no bound arguments.
     */
    private List<Account2> querySaleOffices(String where) throws FinderException {

        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_SALE_OFFICE",
                    TableColumns.customerColumns, where, null);

            List<Account2> list = new ArrayList<Account2>();
            while (cursor.moveToNext()) {
                Account2 cyvoTro = new Account2();
                // Dates are stored as epoch milliseconds; a NULL column reads as 0 and so becomes
                // the 1970 epoch.
                cyvoTro.setDateTo(new Date(cursor.getLong(cursor
                        .getColumnIndex("CHANGE_DATE"))));
                cyvoTro.setDateFrom(new Date(cursor.getLong(cursor
                        .getColumnIndex("CREATE_DATE"))));
                cyvoTro.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                cyvoTro.setCode(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                cyvoTro.setEmail(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
                cyvoTro.setPhone(cursor.getString(cursor.getColumnIndex("TEL")));
                cyvoTro.setId(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                cyvoTro.setSecondaryId(cursor.getLong(cursor
                        .getColumnIndex("SRV_PK")));
                cyvoTro.setNote(cursor.getString(cursor
                        .getColumnIndex("TIME_ZONE_ID")));

                // Each row runs its own category lookup, so a list of n offices costs n extra
                // queries.
                Long categoryId = cursor.getLong(cursor
                        .getColumnIndex("FK_CORPORATION"));
                cyvoTro.setCategory(currencyDao.findRecordByKey(categoryId));
                list.add(cyvoTro);
            }
            return list;
        } catch (FinderException exc) {
            throw new FinderException(null,
                    "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads from the cursor's current position to its end and leaves closing it to the caller. A
     * user or office that can't be found is set to null instead of failing the row, so callers
     * must allow null getUser() and getLocation(). FK_SLOF holds the office's local _id, which is
     * why findItemById and not findItemByKey resolves it.
     */
    private List<UserLocationPeriod> readUserCyvoTroList(Cursor cursor) {
        List<UserLocationPeriod> userCyvoTroList = new ArrayList<UserLocationPeriod>();
        while (cursor.moveToNext()) {

            UserLocationPeriod usrCyvoTroInf = new UserLocationPeriod();

            usrCyvoTroInf.setValidTo(new Date((cursor.getLong(cursor
                    .getColumnIndex("CHANGE_DATE")))));
            usrCyvoTroInf.setValidFrom(new Date((cursor.getLong(cursor
                    .getColumnIndex("CREATE_DATE")))));
            usrCyvoTroInf.setRecordId(cursor.getLong(cursor
                    .getColumnIndex("_id")));

            Long userKey = cursor.getLong(cursor
                    .getColumnIndex("FK_USR"));

            try {
                usrCyvoTroInf.setUser(userDao.findUserById(userKey));
            } catch (FinderException e1) {
                usrCyvoTroInf.setUser(null);
            }

            Long cyvoTroKey = cursor.getLong(cursor
                    .getColumnIndex("FK_SLOF"));

            try {
                usrCyvoTroInf.setLocation(findItemById(cyvoTroKey));
            } catch (FinderException e) {
                usrCyvoTroInf.setLocation(null);
            }

            userCyvoTroList.add(usrCyvoTroInf);

        }
        return userCyvoTroList;
    }

    /**
     * The column list comes from TableColumns.visitColumns and has to include every column
     * readUserCyvoTroList reads, since getColumnIndex gives -1 for an absent one.
     */
    private List<UserLocationPeriod> queryUserCyvoTroList(String where) {

        Cursor cursor = null;
        try {
            cursor = database.query2(
                    "TBL_DM_USER_SALE_OFFICE_INF",
                    TableColumns.visitColumns, where, null);

            return readUserCyvoTroList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public UserLocationPeriod findOpenByKeyPair(Long userId, Long cyvoTroId)
            throws FinderException {
        StringBuilder sql = new StringBuilder();
        // Unlike findByKeyPair, both arguments are server keys matched against the SRV_PK of
        // TBL_GN_USER and TBL_DM_SALE_OFFICE, and links flagged IS_DELETED are not excluded.
        // Example: userId 12 and cyvoTroId 7 give where usr.SRV_PK = 12 and cyvoTro.SRV_PK = 7; a
        // null argument becomes the text null, which matches no row and ends in FinderException.
        sql.append(String
                .format("select usrCyvoTro._id, usrCyvoTro.CREATE_DATE, usrCyvoTro.CHANGE_DATE, FK_USR, FK_SLOF from TBL_DM_USER_SALE_OFFICE_INF usrCyvoTro join TBL_DM_SALE_OFFICE cyvoTro on usrCyvoTro.FK_SLOF = cyvoTro._id join TBL_GN_USER usr on usr._id = usrCyvoTro.FK_USR where usr.SRV_PK = %s and cyvoTro.SRV_PK = %s",
                        userId, cyvoTroId));
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql.toString(), null);
            List<UserLocationPeriod> usrCyvoTroList = readUserCyvoTroList(cursor);
            if (usrCyvoTroList.isEmpty()) {
                throw new FinderException(null,
                        "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                        new String[]{"SRV_PK", "SRV_PK"},
                        new Object[]{userId, cyvoTroId});
            }
            // When several links match, the first row SQLite returns is used.
            return usrCyvoTroList.get(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Long insertItem(Account2 entity) throws CreateException {

        // SRV_PK comes from getReference, TIME_ZONE_ID is written only for a non-null note so the
        // column keeps its default otherwise, and CREATE_DATE is not written. getCategory() must
        // be non-null, as its id becomes FK_CORPORATION; the new row id is also stored into entity
        // through setId.
        ContentValues values = new ContentValues();
        values.put("NAME", entity.getName());
        values.put("ADDRESS", entity.getCode());
        values.put("ZIP_CODE", entity.getEmail());
        values.put("TEL", entity.getPhone());

        values.put("SRV_PK", entity.getReference());
        if (entity.getNote() != null) {
            values.put("TIME_ZONE_ID", entity.getNote());
        }
        values.put("CHANGE_DATE",
                DateTimeUtils.getCurrentTimeMillis());

        values.put("FK_CORPORATION", entity.getCategory().getId());
        try {
            Long key = database.insertRow(
                    "TBL_DM_SALE_OFFICE", null, values);
            entity.setId(key);
            return key;
        } catch (DataBaseException exc) {
            throw new CreateException(exc, "\u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634", entity);
        }
    }

    @Override
    public List<Order2> findLinesByDocument(Long cyvoTro) {
        StringBuilder sql = new StringBuilder();
        // The argument is the office's local _id, and only links with IS_DELETED = 0 are read.
        // TITLE fills both note and title, SRV_PK goes to ownerId, _id to firstId, IS_MAIN equal
        // to 1 sets enabled and PRECISION becomes priority; saveLines later turns ownerId back
        // into a local currency id.
        sql.append(String.format("select currency.SRV_PK, currency._id, currency.SYMBOL, currency.IS_MAIN, currency.TITLE, currency.PRECISION from TBL_DM_SALES_OFFICE_CURRENCY_INF salesOfficeCrncy join TBL_DM_CURRENCY currency on currency._id = salesOfficeCrncy.FK_CRNCY where salesOfficeCrncy.IS_DELETED = 0 and salesOfficeCrncy.FK_SLOF = %s ",
                cyvoTro));

        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql.toString(), null);
            List<Order2> list = new ArrayList<Order2>();
            while (cursor.moveToNext()) {
                Order2 line = new Order2();
                line.setNote(cursor.getString(cursor
                        .getColumnIndex("TITLE")));
                line.setTitle(cursor.getString(cursor
                        .getColumnIndex("TITLE")));
                line.setSymbol(cursor.getString(cursor
                        .getColumnIndex("SYMBOL")));
                line.setOwnerId(cursor.getLong(cursor
                        .getColumnIndex("SRV_PK")));
                line.setFirstId(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                line.setEnabled(cursor.getInt(cursor
                        .getColumnIndex("IS_MAIN")) == 1);
                line.setPriority(cursor
                        .getInt(cursor
                                .getColumnIndex("PRECISION")));
                list.add(line);
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void insertHeader(UserLocationPeriod header) throws CreateException {
        // Location and user must be set and already stored, since their local ids become FK_SLOF
        // and FK_USR. IS_DELETED and CREATE_DATE are not written, so they take the table defaults,
        // and the new row id is not returned.
        ContentValues values = new ContentValues();
        values.put("FK_SLOF", header.getLocation().getId());
        values.put("FK_USR", header.getUser().getId());
        values.put("CHANGE_DATE",
                DateTimeUtils.getCurrentTimeMillis());
        try {
            database.insertRow(
                    "TBL_DM_USER_SALE_OFFICE_INF", null,
                    values);
        } catch (DataBaseException exc) {
            throw new CreateException(exc,
                    "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    header);
        }
    }

    @Override
    public void updateItem(Account2 entity) throws UpdateException {
        // Matches by local _id; when no row has that id, updateRows returns 0 and nothing is
        // raised. Every column insertItem writes is rewritten, with CHANGE_DATE reset to now.
        String where = "_id = " + entity.getId();
        ContentValues values = new ContentValues();
        values.put("NAME", entity.getName());
        values.put("ADDRESS", entity.getCode());
        values.put("ZIP_CODE", entity.getEmail());
        values.put("TEL", entity.getPhone());
        values.put("SRV_PK", entity.getReference());
        values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        values.put("FK_CORPORATION", entity.getCategory().getId());
        if (entity.getNote() != null) {
            values.put("TIME_ZONE_ID", entity.getNote());
        }

        try {
            database.updateRows("TBL_DM_SALE_OFFICE",
                    values, where, null);
        } catch (DataBaseException exc) {
            throw new UpdateException(exc, "\u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634", entity);
        }
    }

    @Override
    public void updateHeader(UserLocationPeriod header) throws UpdateException {
        String where = "_id = " + header.getId();
        ContentValues values = new ContentValues();
        values.put("FK_SLOF", header.getLocation().getId());
        values.put("FK_USR", header.getUser().getId());
        // Writing IS_DELETED as 0 restores a link that was flagged deleted, so findAllHeaders
        // lists it again.
        values.put("IS_DELETED", 0);
        values.put("CHANGE_DATE",
                DateTimeUtils.getCurrentTimeMillis());
        try {
            database.updateRows(
                    "TBL_DM_USER_SALE_OFFICE_INF", values,
                    where, null);
        } catch (DataBaseException exc) {
            throw new UpdateException(exc,
                    "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    header);
        }
    }

    @Override
    public UserLocationPeriod findHeaderById(Long id) throws FinderException {
        // Reads the link with that local _id whether or not it is flagged deleted.
        String where = "_id = " + id;
        List<UserLocationPeriod> list = queryUserCyvoTroList(where);
        if (list == null || list.size() == 0) {
            throw new FinderException(null,
                    "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    new String[]{"_id"},
                    new Object[]{id});
        }
        return list.get(0);
    }

    @Override
    public UserLocationPeriod findByKeyPair(Long userId, Long cyvoTroId)
            throws FinderException {
        // Both keys are local ids matched on the FK columns directly, with no IS_DELETED filter;
        // findOpenByKeyPair takes server keys instead.
        String where = "FK_USR = " + userId + " and "
                + "FK_SLOF = " + cyvoTroId;
        List<UserLocationPeriod> list = queryUserCyvoTroList(where);
        if (list == null || list.size() == 0) {
            throw new FinderException(null,
                    "\u06a9\u0627\u0631\u0628\u0631 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    new String[]{
                    "FK_USR", "FK_SLOF"}, new Object[]{
                    userId, cyvoTroId});
        }
        return list.get(0);
    }

    @Override
    public Account2 findItemById(Long id) throws FinderException {
        // Lookup by local _id; findItemByKey does the same by server key.
        String where = "_id = " + id;
        List<Account2> list = querySaleOffices(where);
        if (list.isEmpty()) {
            throw new FinderException(null, "\u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    new String[]{"_id"}, new Object[]{id});
        }
        return list.get(0);
    }

    @Override
    public List<Long> findIdsByDocument(Long cyvoTro) {
        StringBuilder sql = new StringBuilder();
        // Unlike findLinesByDocument, this includes links flagged IS_DELETED and returns only the
        // currencies' server keys, one per link, so a currency linked twice appears twice.
        sql.append(String
                .format("select currency.SRV_PK from TBL_DM_SALES_OFFICE_CURRENCY_INF salesOfficeCrncy join TBL_DM_CURRENCY currency on currency._id = salesOfficeCrncy.FK_CRNCY where salesOfficeCrncy.FK_SLOF = %s ",
                        cyvoTro));

        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql.toString(), null);
            List<Long> list = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(cursor
                        .getColumnIndex("SRV_PK")));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<UserLocationPeriod> findAllHeaders() {
        // Only links not flagged deleted; user and office are resolved per row as in
        // readUserCyvoTroList.
        String where = "IS_DELETED = 0";
        return queryUserCyvoTroList(where);
    }

    @Override
    public void saveLines(Long cyvoTro, List<Order2> crncyList) throws CreateException {
        // Every currency lookup runs before any insert, so a server key with no local currency
        // throws CreateException and writes nothing. Existing links for the office are neither
        // removed nor checked, and insertRows adds rows one by one with no transaction, so its
        // failure can leave part of the list stored. An empty crncyList inserts nothing.
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Order2 line : crncyList) {
            ContentValues val = new ContentValues();
            try {
                // ownerId holds the currency server key, as findLinesByDocument sets it from
                // SRV_PK; findOrderByCode maps it to the local row whose id becomes FK_CRNCY.
                Long currencyId = currencyDao.findOrderByCode(
                        line.getOwnerId()).getId();
                val.put("FK_CRNCY", currencyId);
                val.put("FK_SLOF", cyvoTro);
                values.add(val);
            } catch (FinderException e) {
                throw new CreateException(e, "\u0627\u0631\u0632 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634", line);
            }
        }

        try {
            database.insertRows(
                    "TBL_DM_SALES_OFFICE_CURRENCY_INF",
                    values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0627\u0631\u0632 \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634", null);
        }
    }

    @Override
    public List<Account2> findAllItems() throws FinderException {
        // An empty selection adds no WHERE clause, so every office row is returned.
        return querySaleOffices("");
    }

    @Override
    public Account2 findItemByKey(Long serviceKey)
            throws FinderException {
        // Matches SRV_PK, the server key; a null key gives SRV_PK = null, which matches no row and
        // throws FinderException.
        String where = "SRV_PK = " + serviceKey;
        List<Account2> list = querySaleOffices(where);
        if (list.isEmpty()) {
            throw new FinderException(null, "\u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    new String[]{"SRV_PK"}, new Object[]{serviceKey});
        }
        return list.get(0);
    }
}
