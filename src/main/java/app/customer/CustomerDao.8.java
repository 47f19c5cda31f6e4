package app.customer;

import app.model2.Attachment;
import app.model2.Attribute;
import app.model2.ContainerItem;
import app.model2.Customer2;
import app.model2.Suggestion;

import app.util.SessionManager;

import android.content.ContentValues;
import android.database.Cursor;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import app.customer.dao.ColumnNames;
import app.customer.dao.ICustomerDao;
import app.location3.LocationDao;
import app.base.DaoBase;
import db.schema.MainBrokerDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer DAO over the local SQLite tables; the lookups are scoped to one sales office through
 * TBL_DM_USRSLOF_CSMR_INF, whose IS_DELETED and FK_USRSLOF columns filter every listing query.
 */
public class CustomerDao extends DaoBase implements ICustomerDao {

    private LocationDao locationDao;
    private MainBrokerDao brokerDao;

    @Override
    public List<Customer2> findCustomersPaged(long salesOfficeId, String[] queries, List<Attribute> attributes, int offset, String limit, boolean withBrokers) throws FinderException {
        // The tag filter is appended straight after the join and before the WHERE, so
        // buildTagFilter must return SQL that fits there, such as further joins; with no
        // attributes it adds nothing.
        String tag = (attributes != null && !attributes.isEmpty()) ? buildTagFilter(attributes) : "";
        String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, "
                + "TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, "
                + "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, "
                + "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, "
                + "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, "
                + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS"
                + " from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) " + tag;
        // This WHERE is applied to the left-joined table, so a customer without an info row for
        // this office is dropped, and the join acts as an inner join.
        sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0" + " and FK_USRSLOF = " + salesOfficeId;
        // Each remaining term must match in at least one of the columns, and the terms are ANDed,
        // so "ali 0912" finds only customers that match both.
        queries = trimNonEmpty(queries);
        if (queries != null) {
            int len = queries.length;
            if (len > 0) {
                sql += " and (";
                for (int i = 0; i < len; i++) {
                    // single quotes are doubled so the search term stays inside the SQL literal
                    sql += "(TBL_DM_CUSTOMER.NAME like '%" + queries[i].trim().replace("'", "''") + "%'"
                            + " or TBL_DM_CUSTOMER.CODE like '%" + queries[i].trim().replace("'", "''") + "%'"
                            +" or SECOND_CODE like '%" + queries[i].trim().replace("'", "''") + "%'"
                            +" or TBL_DM_CUSTOMER.PHONE_NUMBER like '%" + queries[i].trim().replace("'", "''") + "%'"
                            +" or TBL_DM_CUSTOMER.MOBILE_NUMBER like '%" + queries[i].trim().replace("'", "''") + "%'"+")";
                    if (i < len - 1) {
                        sql += " and ";
                    }
                }
                sql += ")";
            }
        }
        // OFFSET is only added together with LIMIT, because SQLite accepts no OFFSET without a
        // LIMIT; an offset of zero or less is left out. The limit is pasted in as text, so it must
        // be a plain number.
        if (limit != null) {
            sql += " LIMIT " + limit;
            if (offset > 0) {
                sql += " OFFSET " + offset;
            }
        }
        Cursor cursor = null;
        try {
            cursor = Database.rawQuery(sql, null);
            return readCustomers(cursor, false, false);
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void createInstallments(Long customerId, List<Attachment> attachments) throws CreateException {
        // A null or empty list returns before anything is removed, so it never clears the existing
        // attachments.
        if (attachments == null || attachments.isEmpty())
            return;
        // When no customer row is found for the id, the attachments are skipped without an error.
        Long id = findOptionalCustomerId(customerId);
        if (id != null) {
            try {
                // Every stored attachment of the customer is removed first, so the list passed in
                // replaces the old set rather than adding to it.
                removeAttachmentsByCustomer(customerId);
            } catch (RemoveException e) {
                throw new CreateException(e, "تصاویر مشتری", null);
            }
            List<Long> removed = new ArrayList<>();
            for (Attachment attachment : attachments) {
                try {
                    // Deleted items are collected and removed in one call after the loop; items
                    // with changes go through createAttachment, and the rest are inserted under
                    // the resolved customer id.
                    if (attachment.getDeleted() != null && attachment.getDeleted()) {
                        removed.add(attachment.getSecondaryIdValue());
                    } else if (attachment.getHasChange() != null && attachment.getHasChange()) {
                        createAttachment(attachment);
                    } else {
                        insertAttachment(id, attachment);
                    }
                } catch (UpdateException e) {
                    throw new CreateException(e, "تصاویر مشتری", attachment);
                } catch (CreateException e) {
                    throw new CreateException(e, "تصاویر مشتری", attachment);
                }
            }
            if (!removed.isEmpty()) {
                try {
                    removeAttachments(removed);
                } catch (RemoveException e) {
                    throw new CreateException(e, "تصاویر مشتری", null);
                }
            }
        }
    }

    @Override
    public List<Suggestion> findRecordsPaged(long salesOfficeId, String[] queries, int offset, String limit) {
        String sql = " select TBL_DM_SALES_ACCOUNT._id as _id, TBL_DM_SALES_ACCOUNT.SRV_PK as SRV_PK, "
                + "TBL_DM_SALES_ACCOUNT.NAME as NAME, TBL_DM_SALES_ACCOUNT.NUMBER as NUMBER, "
                + "TBL_DM_SALES_ACCOUNT.FK_CSMR as FK_CSMR, TBL_DM_SALES_ACCOUNT.CHANGE_DATE as CHANGE_DATE"
                + " from TBL_DM_SALES_ACCOUNT " +
                "join TBL_DM_USRSLOF_CSMR_INF on ( "
                + "TBL_DM_SALES_ACCOUNT.FK_CSMR = "
                + "TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0" + " and FK_USRSLOF = " + salesOfficeId;
        queries = trimNonEmpty(queries);
        if (queries != null) {
            int len = queries.length;
            if (len > 0) {
                sql += " and (";
                for (int i = 0; i < len; i++) {
                    // single quotes are doubled so the search term stays inside the SQL literal
                    sql += "(TBL_DM_SALES_ACCOUNT.NAME like '%" + queries[i].trim().replace("'", "''") + "%'"
                            + " or TBL_DM_SALES_ACCOUNT.NUMBER like '%" + queries[i].trim().replace("'", "''") + "%')";
                    if (i < len - 1) {
                        sql += " and ";
                    }
                }
                sql += ")";
            }
        }
        // Paging is stable only because of this ordering by account number; the customer search
        // sets no order, so its pages can shift between calls.
        sql += " order by TBL_DM_SALES_ACCOUNT.NUMBER";
        if (limit != null) {
            sql += " LIMIT " + limit;
            if (offset > 0) {
                sql += " OFFSET " + offset;
            }
        }
        Cursor cursor = null;
        try {
            cursor = Database.rawQuery(sql, null);
            return readSalesAccounts(cursor);
        } catch (FinderException e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void updateSchedule(ContainerItem containerItem) throws UpdateException {
        String sql = " select " +
                "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER " +
                "from TBL_DM_CUSTOMER_EXT " +
                "where GUID = ?";
        Cursor cursor = null;
        Long localId;
        try {
            // The container item's name is used as the GUID of the extended customer row; its id
            // becomes the customer's server key.
            cursor = Database.rawQuery(sql, new String[]{String.valueOf(containerItem.getName())});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                localId = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER"));
            } else {
                String[] parameters = {"GUID"};
                Object[] values = {containerItem.getName()};
                // A missing GUID fails with UpdateException before any update, so SRV_PK is never
                // written to a row it cannot trace.
                throw new UpdateException(null, "مشتری", parameters, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("SRV_PK", containerItem.getId());
        String selection = "_id = ? ";
        String[] selectionArgs = {localId.toString()};
        try {
            Database.update("TBL_DM_CUSTOMER", cv, selection,
                    selectionArgs);
        } catch (DataBaseException e) {
            String[] parameters = {"_id"};
            Object[] values = {localId};
            throw new UpdateException(e, "مشتری", parameters, values);
        }
    }

    public List<MainBrokerData> getCustomerBrokers(Long customerId){
        Long salesOfficeId = SessionManager.getInstance().getSalesOfficeId();
        List<MainBrokerData> items = new ArrayList<>();
        // Only the first info row for this customer and office is read; a customer with no row
        // gets an empty list.
        String selection = "FK_CSMR = " + customerId + " and FK_USRSLOF = " + salesOfficeId;
        Cursor cursor = null;
        try {
            cursor = Database.query("TBL_DM_USRSLOF_CSMR_INF",
                    ColumnNames.CUSTOMER_BROKER_COLUMNS, selection, null);
            if (cursor.moveToFirst()){
                int indexOfBrokerIds = cursor.getColumnIndex("BROKER_IDS");
                if (!cursor.isNull(indexOfBrokerIds)) {
                    // BROKER_IDS holds the broker ids as a comma-separated list
                    String brokerIds = cursor.getString(indexOfBrokerIds);
                    if (brokerIds != null && !brokerIds.isEmpty()) {
                        // Empty pieces come from the leading and trailing commas, e.g. ",3,5,"
                        // splits into "", "3", "5", and they are skipped. A piece that is not a
                        // number throws NumberFormatException.
                        String[] splBrokerIds = brokerIds.split(",");
                        for (String brokerId : splBrokerIds) {
                            if (!brokerId.isEmpty()) {
                                MainBrokerData broker = brokerDao.findById(Long.valueOf(brokerId));
                                // The broker found is added as returned, so a null can end up in
                                // the list if brokerDao finds no row.
                                items.add(broker);
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public Customer2 getCustomerById(Long id, boolean getDetailedInfo) throws FinderException {
        String sql;
        if (getDetailedInfo) {
            sql = " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,"
                    + "TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,TBL_DM_CUSTOMER.FK_LKP_TYPE,"
                    + "TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,TBL_DM_CUSTOMER.ECONOMIC_CODE,"
                    + "TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,"
                    + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE,TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                    + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_CUSTOMER_EXT.GUID,"
                    + "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,TBL_DM_CUSTOMER_EXT.PARTY_TYPE,TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,"
                    + "TBL_DM_CUSTOMER_EXT.COMPANY_NAME,TBL_DM_CUSTOMER_EXT.FIRST_NAME,TBL_DM_CUSTOMER_EXT.LAST_NAME,"
                    + "TBL_DM_CUSTOMER_EXT.FATHER_NAME,TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,TBL_DM_CUSTOMER_EXT.ID_NUMBER,"
                    + "TBL_DM_CUSTOMER_EXT.BIRTHDATE,TBL_DM_CUSTOMER_EXT.LAST_UPDATE,"
                    + "TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
        } else {
            sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, "
                    + "TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, "
                    + "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, "
                    + "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, "
                    + "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, "
                    + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                    + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
        }
        // The detailed query also joins the extended table. Neither join is limited to one office,
        // so a customer with several info rows gives several rows, and only the first is returned.
        sql += " from TBL_DM_CUSTOMER " +
                (getDetailedInfo
                        ? "left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER)  "
                        + "left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
                        : "left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ");
        sql += " where TBL_DM_CUSTOMER._id = " + id;
        Cursor cursor = null;
        try {
            cursor = Database.rawQuery(sql, null);
            List<Customer2> all = readCustomers(cursor, getDetailedInfo, true);
            // No row found is reported as a FinderException that carries the id, not as a null.
            if (all.isEmpty()) {
                String[] parameters = {"_id"};
                Object[] values = {id};
                throw new FinderException(null, "مشتری", parameters, values);
            }
            return all.get(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void resetCustomerCache() throws UpdateException {
        Long salesOfficeId = SessionManager.getInstance().getSalesOfficeId();
        Long brokerId = SessionManager.getInstance().getCurrentUser().getSrvPk();
        MainBrokerData broker = brokerDao.findByServerId(brokerId);
        // When the current user has no local broker row, nothing is deleted or rewritten and the
        // method returns quietly.
        if (broker != null) {
            // keep only the current broker's customers and narrow their BROKER_IDS to that broker
            try {
                // Matching on ',id,' with the commas included keeps id 5 from matching 15 or 51,
                // so BROKER_IDS must be stored with a leading and trailing comma, e.g. ",3,5,12,".
                Database.execSQL(String.format(" delete from TBL_DM_USRSLOF_CSMR_INF " +
                        "where FK_USRSLOF = %s  " +
                        "and BROKER_IDS not like '%%,%s,%%'", salesOfficeId, broker.getId()));
                // This runs after the delete, so every row still present for the office contains
                // this broker and is rewritten to hold only ",id,"; swapping the two statements
                // would delete nothing, because no row would list another broker any more.
                Database.execSQL(String.format(" update "
                        + "TBL_DM_USRSLOF_CSMR_INF"
                        + " "
                        + "set "
                        + "BROKER_IDS"
                        + " = ',%s,' "
                        + "where "
                        + "FK_USRSLOF"
                        + " = %s  "
                        + "and "
                        + "BROKER_IDS like '%%,%s,%%'",
                        broker.getId(), salesOfficeId, broker.getId()));
            } catch (DataBaseException e) {
                String[] parameters = {"BROKER_IDS"};
                Object[] values = {broker.getId()};
                throw new UpdateException(e, "مشتریان کارمند مرکز فروش", parameters,
                        values);
            }
        }
    }

    @Override
    public void updateCustomerLink(Long customerId, Long linkId) throws UpdateException {
        try {
            ContentValues cv = new ContentValues();
            // The link id is stored in the customer's STATE column.
            cv.put("STATE", linkId);
            String selection = "_id = ? ";
            String[] selectionArgs = {customerId.toString()};
            Database.update("TBL_DM_CUSTOMER", cv, selection, selectionArgs);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مشتری", new String[]{"_id"}, new Object[]{customerId});
        }
    }



}
