package app.customer;

import app.invoice.filter.BrokerFilter;
import app.model2.Attribute;
import app.model2.ChildCustomer;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.AccountDetail;
import app.customer.dao.ColumnNames;
import app.customer.dao.CustomerProductAssociateDao;
import app.base.DaoBase;
import app.dao3.DataDao;
import app.location3.LocationDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {
    private DataDao lookupDao;
    private LocationDao locationDao;
    private final CustomerProductAssociateDao delegate;

    @Override
    public List<Attribute> findItemsByCustomer(Long customerId, Customer2 customer) {
        String query = "";
        query += "select tag._id, ";
        query += "tag.SRV_PK, ";
        query += "tag.FK_LKP_TYPE, ";
        query += "tag.NAME, ";
        query += "tag.CODE, ";
        query += "tag.PRIORITY, ";
        query += "tag.IS_DELETED ";
        query += " from TBL_DM_CUSTOMER cus ";
        query += " inner join TBL_DM_CUSTOMER_TAG_INF cus_tag on cus_tag.FK_CUSTOMER = cus._id";
        query += " inner join TBL_DM_TAG tag on tag._id = cus_tag.FK_TAG";
        query += " where ";
        query += " tag.IS_DELETED = 0 ";
        query += " and ";
        // The customer id is concatenated into the SQL text, so a null id produces "cus._id =
        // null", which matches no rows.
        query += " cus._id = " + customerId;
        List<Attribute> attributes = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                int idx = cursor.getColumnIndexOrThrow("FK_LKP_TYPE");
                // The lookup is resolved one row at a time, and a null FK_LKP_TYPE gives a null
                // type.
                Attribute attribute = new Attribute(cursor.getLong(cursor.getColumnIndexOrThrow("SRV_PK")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.isNull(idx) ? null : lookupDao.findLookupById(cursor.getLong(idx)),
                        null,
                        cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("CODE")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("IS_DELETED")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("PRIORITY"))
                );
                attributes.add(attribute);
            }
            return attributes;
        }
    }

    @Override
    public List<Suggestion> findAllRecords() throws FinderException {
        // A null selection asks findSalesAccounts for every account.
        return findSalesAccounts(null);
    }

    @Override
    public void updateCustomer(Customer2 customer1) throws UpdateException {
        ContentValues values = new ContentValues();
        // A fresh GUID is written on every call, and the object takes it only after the update
        // returns without an exception; if no extension row exists, nothing is updated but the
        // object still gets the new GUID.
        String guid = UUID.randomUUID().toString();
        values.put("GUID", guid);
        String where = "FK_CUSTOMER = ? ";
        String[] whereArgs = new String[]{customer1.getId().toString()};

        try {
            database.update("TBL_DM_CUSTOMER_EXT", values, where, whereArgs);
            customer1.setGuid(guid);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اطلاعات تکمیلی مشتری", customer1);
        }
    }

    @NonNull
    @Override
    public List<Customer2> findCustomersByIds(List<Long> customerIds, boolean keepId) throws FinderException {
        String query = "";
        if (keepId) {
            // The extension change date is aliased EXT_CHANGE_DATE so it does not collide with the
            // customer's own CHANGE_DATE column.
            query += " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,TBL_DM_CUSTOMER.NAME," +
                    "TBL_DM_CUSTOMER.CODE,TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE," +
                    "TBL_DM_CUSTOMER.FK_LKP_TYPE,TBL_DM_CUSTOMER.FK_CSMR_PARENT," +
                    "TBL_DM_CUSTOMER.NATIONAL_CODE,TBL_DM_CUSTOMER.ECONOMIC_CODE," +
                    "TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE," +
                    "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE," +
                    "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER," +
                    "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER," +
                    "TBL_DM_CUSTOMER_EXT.GUID," +
                    "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER," +
                    "TBL_DM_CUSTOMER_EXT.PARTY_TYPE," +
                    "TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE," +
                    "TBL_DM_CUSTOMER_EXT.COMPANY_NAME," +
                    "TBL_DM_CUSTOMER_EXT.FIRST_NAME," +
                    "TBL_DM_CUSTOMER_EXT.LAST_NAME," +
                    "TBL_DM_CUSTOMER_EXT.FATHER_NAME," +
                    "TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE," +
                    "TBL_DM_CUSTOMER_EXT.ID_NUMBER," +
                    "TBL_DM_CUSTOMER_EXT.BIRTHDATE," +
                    "TBL_DM_CUSTOMER_EXT.LAST_UPDATE," +
                    "TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE," +
                    "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
            query += " from TBL_DM_CUSTOMER";
            query += " left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER) ";
            query += " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        } else {
            query += " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, " +
                    "TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, " +
                    "TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, " +
                    "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, " +
                    "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, " +
                    "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, " +
                    "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, " +
                    "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER," +
                    "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER," +
                    "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
            query += " from TBL_DM_CUSTOMER";
            query += " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        }
        // An empty id list yields "in (  )", so callers should not pass one; only rows whose
        // SRV_PK is listed are returned, matched by server key and not by local _id.
        query += " where TBL_DM_CUSTOMER.SRV_PK in ( " + AppUtils.joinLongIds(customerIds) + " )";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            // keepId selects the column set above, so readCustomers must read the extension
            // columns only when keepId is true.
            return readCustomers(cursor, keepId, false);
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Settings2 findHeaderByCustomerId(Long customerId) throws FinderException {
        // The customer id is matched against the address SRV_PK column, and when several rows
        // match only the first is returned.
        List<Settings2> settings2s = findAddresses("SRV_PK = " + customerId);
        if (settings2s.isEmpty()) {
            // An empty result raises an exception rather than returning null.
            throw new FinderException(null, "آدرس مشتری", new String[]{"SRV_PK"}, new Object[]{customerId});
        }
        return settings2s.get(0);
    }

    @Override
    public ArrayList<Customer2> getAllCustomers() {
        ArrayList<Customer2> customers = null;
        Cursor cursor = null;
        try {
            // The inner joins keep only customers that have a non-deleted address linked to a
            // location row; a customer with several such addresses appears once per address.
            String s = "select cstmr._id as CUSTOMER_ID, cstmr.SRV_PK as CUSTOMER_SRV_PK, cstmr.FK_LKP_STATUS as CUSTOMER_FK_LKP_STATUS, adrs.SRV_PK as ADDRESS_SRV_PK, location.LATITUDE, location.LONGITUDE, location.ACCURACY, location.FK_LKP_STATUS as LOCATION_FK_LKP_STATUS";
            String tblDmCustomer = "TBL_DM_CUSTOMER";
            String tblDmAddress = "TBL_DM_ADDRESS";
            String tblDmLocation = "TBL_DM_LOCATION";
            String query = (((((s + " from " + tblDmCustomer +
                    " cstmr inner join " + tblDmAddress + " adrs on adrs.FK_CSMR = cstmr._id" +
                    " inner join " + tblDmLocation + " location on adrs.FK_LOCATION = location._id") +
                    " where ") +
                    "" + " adrs.IS_DELETED = 0 ")

            ));
            cursor = database.rawQuery(query, null);
            customers = readCustomersWithLocations(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return customers;
    }

    @Override
    public Settings2 findLocationById(Long customerId) {
        // The id is compared with SRV_PK in the address table, and readAddress receives the whole
        // cursor.
        String selection = "" + "SRV_PK" + " = " + customerId;
        return readAddress(database.query("TBL_DM_ADDRESS", ColumnNames.LOCATION_COLUMNS, selection, null));
    }

    @Override
    public List<Customer2> findCustomersByKey(long userCyvoTroId, String key) throws FinderException {
        String query = "";
        query += " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, " +
                "TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, " +
                "TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, " +
                "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, " +
                "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, " +
                "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, " +
                "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, " +
                "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER," +
                "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER," +
                "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
        query += " from TBL_DM_CUSTOMER";
        query += " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        query += " left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id)";
        // FK_USRSLOF is unqualified, so it must stay unique among the joined tables; because the
        // address join is a left join, a customer with several addresses comes back once per
        // address row.
        query += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + userCyvoTroId;
        // The lookup result is dereferenced directly, so an unknown key code makes this line throw
        // instead of returning an empty list.
        query += " and FK_LKP_STATUS = " + lookupDao.findLookupByCategoryAndCode("SENDING_CUSTOMER_TYPE", key).getId();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            return readCustomers(cursor, false, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void updateRecord(SalesDocument2 torroFen) throws UpdateException {
        // The account row is keyed by customer id, while the receipt items and detailed entries
        // below are keyed by the invoice's own id.
        String where = "" + "FK_CUSTOMER" + " = " + torroFen.getCustomer().getId();
        ContentValues cv = new ContentValues();
        cv.put("BALANCE", torroFen.getPaymentTerms());
        cv.put("FIRST_INVOICE_DATE", torroFen.getIssueDate() != null ? torroFen.getIssueDate().getTime() : null);
        cv.put("FIRST_INVOICE_NET_PRICE", torroFen.getTaxNote());
        cv.put("FIRST_INVOICE_NUMBER", torroFen.getSubtitle());
        cv.put("FK_CUSTOMER", torroFen.getCustomer().getId());
        cv.put("NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES", torroFen.getRevision());
        cv.put("NUMBER_OF_RECEIVED_CHEQUES", torroFen.getPaymentCount());
        cv.put("NUMBER_OF_REJECTED_CHEQUES", torroFen.getStatusCode());
        cv.put("NUMBER_OF_UNSETTLED_INVOICES", torroFen.getVersion());
        cv.put("ONCREDIT_BALANCE", torroFen.getPaymentTermsText());
        cv.put("RECEIVED_CHEQUES_TOTAL_AMOUNT", torroFen.getReceivedChequesTotalAmount());
        cv.put("REJECTED_CHEQUES_TOTAL_AMOUNT", torroFen.getRejectedChequesTotalAmount());
        cv.put("UNRECEIVED_CHEQUES_TOTAL_AMOUNT", torroFen.getUnreceivedChequesTotalAmount());
        cv.put("UNSETTLED_INVOICES_TOTAL_AMOUNT", torroFen.getUnsettledInvoicesTotalAmount());

        // When there is no due date, the current time is stored as the change date.
        cv.put("CHANGE_DATE", torroFen.getDueDate() != null ?
                torroFen.getDueDate().getTime() : DateTimeUtils.getCurrentTimeMillis());
        cv.put("NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE", torroFen.getItemCount());
        cv.put("UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE", torroFen.getDiscountRate());
        cv.put("ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE", torroFen.getSequence());
        cv.put("IS_CUSTOMER_BLOCKED", torroFen.isPrinted());

        try {
            // The rows are deleted and then reinserted so the stored items exactly match the
            // invoice lists; a failure part-way leaves the earlier steps applied unless the caller
            // wraps this in a transaction.
            database.update("TBL_DM_ACCOUNT_INFO", cv, where, null);
            deleteAccountReceiptItems(torroFen.getId());
            List<AccountDetail> receiptItems = new ArrayList<>();
            // Lines, discounts and payments are saved together as one list, in that order.
            receiptItems.addAll(torroFen.getLines());
            receiptItems.addAll(torroFen.getDiscounts());
            receiptItems.addAll(torroFen.getPayments());

            insertReceiptItems(torroFen.getId(), receiptItems);

            deleteDetailedAccountInfo(torroFen.getId());
            // Any failure from create, remove or database calls is rethrown as an UpdateException
            // for the same account record.
            List<AccountEntry> accountEntries = torroFen.getTaxes();
            saveDetailedAccountInfo(torroFen.getId(), accountEntries);
        } catch (CreateException e) {
            throw new UpdateException(e, "اطلاعات حساب", torroFen);
        } catch (RemoveException e) {
            throw new UpdateException(e, "اطلاعات حساب", torroFen);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اطلاعات حساب", torroFen);
        }
    }

    @Override
    public List<Attribute> findItemsForCustomer(long userCyvoTroId, String code, BrokerFilter brokerFilter, List<Attribute> tags) {
        List<Attribute> lookups = new ArrayList<>();
        String query = "";
        // Distinct is needed because the address and location left joins repeat a tag once per
        // matching customer address row.
        query += " select distinct TBL_DM_TAG._id from TBL_DM_TAG"
                + " join TBL_DM_CUSTOMER_TAG_INF on (TBL_DM_TAG._id = TBL_DM_CUSTOMER_TAG_INF.FK_TAG) "
                + " join TBL_DM_CUSTOMER on (TBL_DM_CUSTOMER_TAG_INF.FK_CUSTOMER = TBL_DM_CUSTOMER._id) ";

        query += " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        query += " left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id)";
        query += " left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)";
        // The tag filter is appended before the where clause, so whatever buildTagFilter returns
        // must be join text rather than a condition starting with "and".
        query += (tags != null && !tags.isEmpty() ? buildTagFilter(tags) : "");
        // IS_DELETED = 0 on the left-joined sale-office table drops customers with no sale-office
        // row, so that join behaves like an inner join.
        query += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and TBL_DM_TAG.IS_DELETED = 0 and FK_USRSLOF = " + userCyvoTroId;

        if (code != null && !code.isEmpty()) {
            // quotes are doubled so the search text stays inside the SQL literal
            String term = code.trim().replace("'", "''");
            query += " and (TBL_DM_CUSTOMER.NAME like '%" + term + "%' or " +
                    "TBL_DM_CUSTOMER.CODE like '%" + term + "%' or " +
                    "TBL_DM_CUSTOMER.SECOND_CODE like '%" + term + "%' or " +
                    "TBL_DM_CUSTOMER.PHONE_NUMBER like '%" + term + "%' or " +
                    "TBL_DM_CUSTOMER.MOBILE_NUMBER like '%" + term + "%' or " +
                    "TBL_DM_ADDRESS.PHONE_NUMBER like '%" + term + "%' or " +
                    "TBL_DM_ADDRESS.LOCATION like '%" + term + "%')";
        }
        if (brokerFilter != null) {
            MainBrokerData brokerData = brokerFilter.getBroker();
            if (brokerData != null) {
                // BROKER_IDS is a comma-delimited id list
                query += " and (";
                // The pattern needs a comma on both sides of the id, so a value stored without
                // leading and trailing commas never matches its first or last id, while id 12
                // cannot match inside ",112,".
                query += "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS" + " like '%," + brokerData.getId() + ",%'";
                query += ")";
            }
            String type = brokerFilter.getCode();
            // A type code whose lookup is not found is ignored, so the query then runs without any
            // status restriction.
            if (type != null && !type.equals("")) {
                NamedEntry sendingLookup = lookupDao.findLookupByCategoryAndCode("SENDING_CUSTOMER_TYPE", type);
                if (sendingLookup != null) {
                    query += " and (";
                    query += "TBL_DM_CUSTOMER.FK_LKP_STATUS" + " = " + sendingLookup.getId();
                    query += ")";
                }
            }
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                lookups.add(readReceiptRow(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lookups;
    }

    @Override
    public List<ChildCustomer> findLinkedRecordsByCustomer(Long id) throws FinderException {
        String query = "";
        query += " select cefInf._id,SRV_PK,FK_LKP_TYPE,TITLE,IS_MANDATORY,FK_CUSTOMER," +
                "FK_EXTRA_FIELD,FK_MEUN,FIELD_VALUE from TBL_DM_CUSTOMER_EXTRA_FIELD_INF cefInf join TBL_DM_EXTRA_FIELD ef on (" +
                "  cefInf.FK_EXTRA_FIELD = ef._id)" +
                "  where ef." + "IS_DELETED" + " = 0 " +
                " and " +
                "cefInf.FK_CUSTOMER" + " = " + id;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            return readExtraFields(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "اطلاعات تکمیلی مشتری", new String[]{"FK_CUSTOMER"}, new Object[]{id});
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void markDeletedByCustomer(long customerId) {
        // Deletion is handed entirely to the product-associate DAO.
        delegate.deleteByCustomerId(customerId);
    }

    @Override
    public Suggestion findRecordById(Long id) throws FinderException {
        // The id matches the local _id column, and only the first match is returned.
        List<Suggestion> accounts = findSalesAccounts("_id = " + id);
        if (accounts.isEmpty())
            throw new FinderException(null, "حساب", new String[]{"_id"}, new Object[]{id});
        else
            return accounts.get(0);
    }

}
