package app.customer;

import app.base.DaoBase;
import app.customer.dao.ColumnNames;
import app.customer.dao.CustomerDao;
import app.dao3.DataDao;
import app.location3.LocationDao;
import app.model2.Attachment;
import app.model2.AccountDetail;
import app.model2.Customer2;
import app.model2.DocumentHeader;
import app.model2.NamedEntry;
import app.model2.Settings2;
import app.model2.SelectableItem;
import app.model2.Suggestion;

import android.database.Cursor;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This file is one piece of the customer data access class. It holds the
// counting, updating, removing and reading code for customers, their accounts,
// attachments, receipts and addresses. Members used here but declared in
// other pieces of the class:
//   private List<DocumentHeader> readAccountInfos(Cursor cursor)
//   private String joinIds(List<? extends Number> list)
//   private String joinIdRange(List<? extends Number> list, int start, int end)
//   private List<Suggestion> findSalesAccounts(String where) throws FinderException
//   private String[] trimNonEmpty(String[] values)
//   private List<AccountDetail> readCheques(Cursor cursor)
//   private List<Settings2> findAddresses(String where)
//   private List<Customer2> readCustomers(Cursor cursor, boolean full, boolean extra) throws FinderException
public class CustomerDaoImpl extends DaoBase implements
        CustomerDao {
    private DataDao dataDao;
    private LocationDao locationDao;

    /**
     * Counts the customers linked to the user through the join table whose link is not deleted,
     * optionally narrowed by keywords. Every keyword must match the name or the code, so adding
     * words only shrinks the count.
     */
    @Override
    public int countRecords(long userId, String[] keywords) {
        String sql = " select TBL_DM_CUSTOMER._id as _id, "
                + "TBL_DM_CUSTOMER.SRV_PK as SRV_PK, "
                + "TBL_DM_CUSTOMER.NAME as NAME, "
                + "TBL_DM_CUSTOMER.CODE as CODE, "
                + "TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, "
                + "TBL_DM_CUSTOMER.STATE as STATE, "
                + "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, "
                + "TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, "
                + "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, "
                + "TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, "
                + "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, "
                + "TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, "
                + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, "
                + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER"
                + ","
                + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS "
                + "from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
                + " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and " + "FK_USRSLOF = "
                + userId;

        String[] filters = trimNonEmpty(keywords);

        // When no keyword survives trimming, the count covers every linked customer of the user.
        if (filters != null) {
            int size = filters.length;
            if (size > 0) {
                sql += " and (";
                for (int i = 0; i < size; i++) {
                    // Quotes are doubled so a keyword cannot break out of the literal
                    String keyword = filters[i].trim().replace("'", "''");
                    // Each keyword becomes one "name or code contains" group; the groups are
                    // joined with "and", so "ab cd" needs both parts to appear.
                    sql += "(TBL_DM_CUSTOMER.NAME like '%" + keyword
                            + "%'" + " or TBL_DM_CUSTOMER.CODE like '%"
                            + keyword + "%')";
                    if (i < size - 1)
                        sql += " and ";
                }
                sql += ")";
            }
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            // The count is the number of rows in the cursor, so the whole result set is built just
            // to be counted.
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Each bank is first looked up by its code so the stored row gets the local bank id, then all
     * updates run as one batch. A bank that is missing stops the work before any statement is run.
     */
    public void updateBankAccounts(List<SelectableItem> records) throws FinderException, UpdateException {

        List<String> statements = new ArrayList<String>();
        for (SelectableItem record : records) {

            try {
                record.setBank(dataDao.findBank(record.getBank().getCode()));
            } catch (FinderException e) {
                // The new error carries the bank code that failed, so the caller can see which
                // record broke the batch.
                throw new FinderException(e, "حساب بانکی مشتری", new String[]{"FK_BANK"},
                        new Object[]{record.getBank().getCode()});
            }

            // Text values have their quotes doubled, and String.valueOf turns a null field into
            // the text "null" rather than an empty value. Each update also clears IS_DELETED, so a
            // row marked deleted comes back.
            String sql = String
                    .format(" update TBL_DM_CUSTOMER_BANK_ACCOUNT set ACCOUNT_NUMBER = '%s', FK_BANK = '%s', BRANCH_NAME = '%s', BRANCH_CODE = '%s', IS_DELETED = 0 where SRV_PK = %s ",
                            String.valueOf(record.getAccountNumber()).replace("'", "''"),
                            record.getBank().getId(),
                            String.valueOf(record.getBranchName()).replace("'", "''"),
                            String.valueOf(record.getBranchCode()).replace("'", "''"),
                            record.getServerId());
            statements.add(sql);
        }
        try {
            database.executeStatements(statements);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "دلیل برگشت", null);
        }
    }

    @Override
    public Settings2 findHeaderById(Long id) throws FinderException {
        List<Settings2> result = findAddresses("_id = " + id);
        if (result.isEmpty()) {
            throw new FinderException(null, "آدرس مشتری", new String[]{"_id"},
                    new Object[]{id});
        }
        return result.get(0);
    }

    /**
     * The id is bound as a parameter here, unlike the other queries in this class, which paste it
     * into the text.
     */
    @Override
    public void removeCustomer(Long id) throws RemoveException {
        String where = "_id = ?";
        String[] whereParams = {id.toString()};
        try {
            database.delete("TBL_DM_CUSTOMER", where, whereParams);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "مشتری", new String[]{"_id"},
                    new Object[]{id});
        }
    }

    /**
     * A null or empty list does nothing, which also keeps "in ()" out of the statement.
     */
    public void removeAttachments(List<Long> ids) throws RemoveException {
        if (ids == null || ids.isEmpty())
            return;
        // Each id is followed by " ,", so the list always ends in a stray comma; for ids [7, 9]
        // this builds "7 ,9 ,".
        String idsValue = "";
        for (Long id : ids) {
            idsValue += id + " ,";
        }
        String condition = "SRV_PK in ( " + idsValue;
        // Cutting at the last comma and closing the bracket turns "SRV_PK in ( 7 ,9 ," into
        // "SRV_PK in ( 7 ,9 )". The empty-list return above is what keeps a comma present here.
        condition = condition.substring(0, condition.lastIndexOf(",")) + ")";
        try {
            database.delete("TBL_DM_CUSTOMER_ATTACHMENT", condition, null);
        } catch (DataBaseException e) {
            // The error carries the joined id text, trailing comma included, not the list itself.
            throw new RemoveException(e, "تصاویر مشتری",
                    new String[]{"SRV_PK"}, new Object[]{idsValue});
        }

    }

    @Override
    public Suggestion findRecordByCustomerId(Long id) throws FinderException {
        List<Suggestion> list = findSalesAccounts("SRV_PK = " + id);
        if (list.isEmpty()) {
            throw new FinderException(null, "حساب",
                    new String[]{"SRV_PK"},
                    new Object[]{id});
        }
        return list.get(0);
    }

    /**
     * Loads the not-deleted attachments of one customer with their type, mime type and owning
     * customer. If any lookup fails, the whole list fails with one error that names the customer.
     */
    @Override
    public List<Attachment> findInstallmentsByCustomer(Long customerId)
            throws FinderException {
        List<Attachment> attachments = new ArrayList<Attachment>();
        String conditionCause = "FK_CUSTOMER = " + customerId
                + " AND IS_DELETED = 0";
        Cursor cursor = null;
        try {
            cursor =
                    database.query("TBL_DM_CUSTOMER_ATTACHMENT", ColumnNames.ATTACHMENT_COLUMNS,
                            conditionCause, null);

            while (cursor.moveToNext()) {
                Attachment attachment = new Attachment();
                attachment.setId(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                attachment.setPrimary(cursor.getInt(cursor
                        .getColumnIndex("IS_PRIMARY")) == 1);
                attachment.setName(cursor.getString(cursor
                        .getColumnIndex("NAME")));
                attachment.setSecondaryId(cursor.getLong(cursor
                        .getColumnIndex("SRV_PK")));

                Long typeId = cursor.getLong(cursor
                        .getColumnIndex("FK_LKP_TYPE"));
                // The row stores only the lookup id; a missing lookup entry counts as corrupt data
                // and stops the whole read.
                NamedEntry type = dataDao.findNamedEntry(typeId);
                if (type == null) {
                    throw new FinderException(null, "تصاویر مشتری",
                            new String[]{"FK_CUSTOMER"},
                            new Object[]{customerId});
                }
                attachment.setAttachmentType(type);

                attachment.setData(cursor.getBlob(cursor
                        .getColumnIndex("CONTENT")));

                Long mimeTypeId = cursor.getLong(cursor
                        .getColumnIndex("FK_LKP_MIME_TYPE"));
                NamedEntry mimeType = dataDao.findNamedEntry(mimeTypeId);
                if (mimeType == null) {
                    throw new FinderException(null, "تصاویر مشتری",
                            new String[]{"FK_CUSTOMER"},
                            new Object[]{customerId});
                }
                attachment.setMimeType(mimeType);
                try {
                    // The same customer is read again for every row, so the cost grows with the
                    // number of attachments.
                    attachment
                            .setCustomer(fetchCustomerById(customerId, false));
                } catch (FinderException e) {
                    // The cause is dropped here, so the error shows only the customer id and not
                    // why the lookup failed.
                    throw new FinderException(null, "تصاویر مشتری",
                            new String[]{"FK_CUSTOMER"},
                            new Object[]{customerId});
                }
                attachment.setHasChange(cursor.getInt(cursor
                        .getColumnIndex("HAS_CHANGE")) > 0);
                attachments.add(attachment);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachments;
    }

    /**
     * All updates run as one batch; each one also clears IS_DELETED, and rows are matched on the
     * local _id.
     */
    @Override
    public void updateCustomerItems(Long customerId, List<Suggestion> acountsItems) throws UpdateException {
        List<String> statements = new ArrayList<String>();
        for (Suggestion item : acountsItems) {
            String sql = String.format("update TBL_DM_SALES_ACCOUNT set NAME = '%s' ,"
                    + "NUMBER = '%s' ,IS_DELETED = 0 where _id = %s ",
                    String.valueOf(item.getText()).replace("'", "''"),
                    String.valueOf(item.getNumber()).replace("'", "''"), item.getId());
            statements.add(sql);
        }
        try {
            database.executeStatements(statements);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "حساب", null);
        }
    }

    public List<AccountDetail> findReceiptItems(Long accountId) {
        Cursor itemsCursor = null;
        try {
            String condition = "FK_ACCOUNT_INFO = " + accountId;
            itemsCursor = database.query("TBL_DM_ACCOUNT_RECEIPT_ITEM",
                    ColumnNames.ACCOUNT_TRANSACTION_COLUMNS, condition, null);
            return readCheques(itemsCursor);
        } finally {
            if (itemsCursor != null) {
                itemsCursor.close();
            }
        }
    }


    /**
     * With correctZero the query also joins the extended table and picks its columns, and the
     * reader is told to expect them. The two selects must stay in step with readCustomers.
     */
    public List<Customer2> findCustomers(List<Long> ids, long userId, boolean correctZero)
            throws FinderException {
        String sql = null;
        if (correctZero) {
            sql = " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,"
                    + "TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,"
                    + "TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,"
                    + "TBL_DM_CUSTOMER.FK_LKP_TYPE,"
                    + "TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,"
                    + "TBL_DM_CUSTOMER.ECONOMIC_CODE,TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,TBL_DM_CUSTOMER.CHANGE_DATE"
                    + " as CHANGE_DATE,"
                    + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                    + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,"
                    + "TBL_DM_CUSTOMER_EXT.GUID,"
                    + "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,"
                    + "TBL_DM_CUSTOMER_EXT.PARTY_TYPE,"
                    + "TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,"
                    + "TBL_DM_CUSTOMER_EXT.COMPANY_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.FIRST_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.LAST_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.FATHER_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,"
                    + "TBL_DM_CUSTOMER_EXT.ID_NUMBER,"
                    + "TBL_DM_CUSTOMER_EXT.BIRTHDATE,"
                    + "TBL_DM_CUSTOMER_EXT.LAST_UPDATE,"
                    + "TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,"
                    + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS "
                    + "from TBL_DM_CUSTOMER"
                    + " left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = "
                    + "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER) "
                    +
                    " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        } else {
            sql = " select TBL_DM_CUSTOMER._id as _id, "
                    + "TBL_DM_CUSTOMER.SRV_PK as SRV_PK, "
                    + "TBL_DM_CUSTOMER.NAME as NAME, "
                    + "TBL_DM_CUSTOMER.CODE as CODE, "
                    + "TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, "
                    + "TBL_DM_CUSTOMER.STATE as STATE, "
                    + "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, "
                    + "TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, "
                    + "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, "
                    + "TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, "
                    + "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, "
                    + "TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, "
                    + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, "
                    + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                    + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER"
                    + ","
                    + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS "
                    + "from TBL_DM_CUSTOMER"
                    +
                    " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        }
        // The user filter and the IS_DELETED test sit on the joined table, so ids the user has no
        // live link to are silently left out of the result.
        sql += " where TBL_DM_CUSTOMER._id in ( " + joinIds(ids) + ") and TBL_DM_USRSLOF_CSMR_INF" +
                ".IS_DELETED = 0 and FK_USRSLOF = " + userId;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            // Read errors are wrapped again with the customer entity name so the caller sees which
            // entity failed.
            return readCustomers(cursor, correctZero, false);
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Unlike findCustomers, there is no user or deletion filter, so any customer with this id is
     * returned. A left-joined customer can therefore appear more than once, and only the first row
     * is used.
     */
    @Override
    public Customer2 fetchCustomerById(Long id, boolean correctZero)
            throws FinderException {
        String sql = null;
        if (correctZero) {
            sql = " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,"
                    + "TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,"
                    + "TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,"
                    + "TBL_DM_CUSTOMER.FK_LKP_TYPE,"
                    + "TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,"
                    + "TBL_DM_CUSTOMER.ECONOMIC_CODE,TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,TBL_DM_CUSTOMER.CHANGE_DATE"
                    + " as CHANGE_DATE,"
                    + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                    + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,"
                    + "TBL_DM_CUSTOMER_EXT.GUID,"
                    + "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,"
                    + "TBL_DM_CUSTOMER_EXT.PARTY_TYPE,"
                    + "TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,"
                    + "TBL_DM_CUSTOMER_EXT.COMPANY_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.FIRST_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.LAST_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.FATHER_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,"
                    + "TBL_DM_CUSTOMER_EXT.ID_NUMBER,"
                    + "TBL_DM_CUSTOMER_EXT.BIRTHDATE,"
                    + "TBL_DM_CUSTOMER_EXT.LAST_UPDATE,"
                    + "TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,"
                    + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS "
                    + "from TBL_DM_CUSTOMER"
                    + " left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = "
                    + "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER) "
                    +
                    " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        } else {
            sql = " select TBL_DM_CUSTOMER._id as _id, "
                    + "TBL_DM_CUSTOMER.SRV_PK as SRV_PK, "
                    + "TBL_DM_CUSTOMER.NAME as NAME, "
                    + "TBL_DM_CUSTOMER.CODE as CODE, "
                    + "TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, "
                    + "TBL_DM_CUSTOMER.STATE as STATE, "
                    + "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, "
                    + "TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, "
                    + "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, "
                    + "TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, "
                    + "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, "
                    + "TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, "
                    + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, "
                    + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                    + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER"
                    + ","
                    + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS "
                    + "from TBL_DM_CUSTOMER"
                    +
                    " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        }
        sql += " where TBL_DM_CUSTOMER._id = " + id;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            List<Customer2> records = readCustomers(cursor, correctZero,
                    false);
            // An id with no row throws rather than returning null.
            if (records.isEmpty()) {
                throw new FinderException(null, "مشتری",
                        new String[]{"_id"}, new Object[]{id});
            }
            return records.get(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }


    }

    @Override
    public Map<Long, Long> mapCustomerIds(List<Long> customerNumbers) {
        // Every server key starts unmapped; local ids are then looked up in batches of 50
        Map<Long, Long> ids = new HashMap<Long, Long>();
        for (Long number : customerNumbers) {
            // Numbers with no matching row keep the null put here, so callers can tell an unmapped
            // key from a missing one; a duplicate number yields one map entry.
            ids.put(number, null);
        }
        int limit = 50;
        // An empty list skips the loop and returns an empty map with no query run.
        for (int start = 0; start < customerNumbers.size(); start += limit) {
            String sql = "select _id, SRV_PK from TBL_DM_CUSTOMER where SRV_PK in (";
            // The end of the last batch is clamped to the list size; with 120 numbers the ranges
            // are [0,50), [50,100) and [100,120).
            int end = start + limit;
            sql += joinIdRange(customerNumbers, start,
                    (end > customerNumbers.size()) ? customerNumbers.size()
                            : end);
            sql += ")";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // Rows are keyed by SRV_PK and overwrite the null placeholder; if two rows
                    // share a SRV_PK, the one read last wins.
                    ids.put(cursor.getLong(cursor
                            .getColumnIndex("SRV_PK")), cursor
                            .getLong(cursor.getColumnIndex("_id")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ids;
    }

    public List<DocumentHeader> findDetailedAccountInfo(Long accountId) {
        Cursor cursor = null;
        try {
            String condition = "FK_ACCOUNT_INFO = " + accountId;
            cursor = database.query("TBL_DM_DETAILED_ACCOUNT_INFO",
                    ColumnNames.ACCOUNT_INFO_COLUMNS, condition, null);
            return readAccountInfos(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
