package customer;

import model.Address;
import app.model2.Suggestion;
import app.model2.Customer2;
import app.model2.CustomerProductAssociationInfoData;
import app.model2.ViewState;
import app.model2.Attribute;
import app.model2.NamedEntry;

import app.util.SessionManager;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import app.customer.dao.CustomerProductAssociateDao;
import dao.ICustomerDao;

import app.base.DaoBase;

import app.dao3.DataDao;
import app.location3.LocationDao;
import app.invoice.filter.BrokerFilter;
import db.schema.MainBrokerDao;
import app.mapper2.CustomerMappersKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class CustomerDao extends DaoBase implements ICustomerDao {
    private DataDao lookupDao;
    private LocationDao locationDao;
    private MainBrokerDao brokerDao;
    private final CustomerProductAssociateDao delegate;

    @Override
    public void setCustomerActive(boolean active, long customerId) throws UpdateException {
        // Sets HAS_CHANGE on every attachment row of the customer; a customer with no attachments
        // is updated silently with no error.
        String condition = "FK_CUSTOMER = " + customerId;
        ContentValues customer = new ContentValues();
        customer.put("HAS_CHANGE", active);
        try {
            database.update("TBL_DM_CUSTOMER_ATTACHMENT", customer
                    , condition, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062a\u0635\u0627\u0648\u06cc\u0631 \u0645\u0634\u062a\u0631\u06cc",
                    new String[]{"FK_CUSTOMER"},
                    new Object[]{customerId});
        }
    }


    @Override
    public List<Address> findHeadersByCustomer(Long fkCustomerId) {
        // Deleted addresses are left out; a null id makes the condition match nothing.
        String condition = "FK_CSMR = " + fkCustomerId + " and IS_DELETED = 0";
        return findAddresses(condition);
    }

    @Override
    public List<Address> findHeadersByIds(List<Long> ids, List<Integer> types) {
        // Both lists are spliced directly into the SQL, so they must be non-empty or the "in ()"
        // clause is not valid SQLite.
        String condition = "FK_CSMR in (" + joinIds(ids) + ") and "
                + "TYPE in (" + joinIds(types) + ") and IS_DELETED = 0";
        return findAddresses(condition);
    }

    @Override
    public int countCustomers(long userSlofId, String[] filter) {
        String selectClause = " select TBL_DM_SALES_ACCOUNT._id as _id, TBL_DM_SALES_ACCOUNT.SRV_PK as SRV_PK, TBL_DM_SALES_ACCOUNT.NAME as NAME, TBL_DM_SALES_ACCOUNT.NUMBER as NUMBER, TBL_DM_SALES_ACCOUNT.FK_CSMR as FK_CSMR, TBL_DM_SALES_ACCOUNT.CHANGE_DATE as CHANGE_DATE";
        String fromClause = " from TBL_DM_SALES_ACCOUNT join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_SALES_ACCOUNT.FK_CSMR = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        String whereClause = " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + userSlofId;
        String sql = selectClause + fromClause + whereClause;
        String queryString;
        List<String> args = new ArrayList<>();
        String[] filters = this.trimNonEmpty(filter);
        // Blank or null filters add no condition, so every linked account is counted.
        if (filters != null && filters.length > 0) {
            queryString = "";
            queryString = queryString + " and (";

            // Terms are joined with "and", so every term must match the name or the number; for
            // "ali 12" both "ali" and "12" must appear.
            for (int idx = 0; idx < filters.length; idx++) {
                String pattern = "%" + filters[idx].trim() + "%";
                queryString = queryString + "(TBL_DM_SALES_ACCOUNT.NAME like ?"
                        + " or TBL_DM_SALES_ACCOUNT.NUMBER like ?)";
                args.add(pattern);
                args.add(pattern);
                if (idx < filters.length - 1) {
                    queryString = queryString + " and ";
                }
            }
            queryString = queryString + ")";
            sql = sql + queryString;
        }

        int count = 0;
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery(sql, args.toArray(new String[0]));
            // The count is the number of joined rows, so an account linked through several rows is
            // counted once per row.
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    @Override
    public List<ViewState> findSchedulesByCustomer(Long idCustomer) {
        String selectClause = " select _id,SRV_PK,GUID,FK_LKP_ACTIVITY_TYPE,FK_CUSTOMER,SATURDAY,"
                + "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY";
        String fromClause = " from TBL_DM_CUSTOMER_UNAVAILABILITY_INF ";
        // Returns all unavailability rows of the customer with no deletion filter.
        String whereClause = " where FK_CUSTOMER = " + idCustomer;
        String sql = selectClause + fromClause + whereClause;
        Cursor cursor = null;

        List<ViewState> schedules;
        try {
            cursor = this.database.rawQuery(sql, null);
            schedules = this.readWorkSchedules(cursor);

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return schedules;
    }

    @Override
    public boolean hasCustomer(Long customerId) {
        String selectClause = " select count(*) ";
        String fromClause = " from TBL_DM_CUSTOMER_EXT ";
        String whereClause = " where TBL_DM_CUSTOMER_EXT.FK_CUSTOMER = " + customerId;
        String sql = selectClause + fromClause + whereClause;
        Cursor cursor = null;

        long count;
        try {
            cursor = this.database.rawQuery(sql, null);
            count = 0L;
            // count(*) always returns one row; the move check only guards against an empty cursor.
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count > 0L) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void linkCustomers(Long customerId, Long changeDate) throws FinderException, UpdateException {
        // The customer is loaded first so the update uses its local _id; a missing customer
        // surfaces as a FinderException before any write.
        Customer2 customer = this.loadCustomerById(customerId, false);
        Long id = customer.getId();
        String condition = "_id = " + id;
        ContentValues customerContentValue = new ContentValues();
        customerContentValue.put("IMAGES_LAST_FETCH_DATE", changeDate);


        try {
            this.database.update("TBL_DM_CUSTOMER", customerContentValue, condition, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0645\u0634\u062a\u0631\u06cc", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public void createCustomerItems(Long idCustomer, List<Suggestion> customerItems) throws CreateException {
        Iterator iterator = customerItems.iterator();

        while (iterator.hasNext()) {
            Suggestion ci = (Suggestion) iterator.next();

            try {
                ContentValues customer = new ContentValues();
                // An account without a name or number is named after its customer and gets a fixed number.
                if (ci.getName() == null || ci.getNumber() == null) {
                    // Looked up per account without a name or number, so a batch of such accounts
                    // repeats the same customer fetch.
                    String customerName = this.fetchCustomerById(idCustomer, false).getName();
                    ci.setName("\u062d\u0633\u0627\u0628 \u0645\u0634\u062a\u0631\u06cc " + customerName);
                    ci.setNumber("1234567890");
                }

                customer.put("FK_CSMR", idCustomer);
                customer.put("NAME", ci.getName());
                customer.put("NUMBER", ci.getNumber());
                customer.put("SRV_PK", ci.getSrvPk());
                // The generated row id is written back into the passed suggestion, so callers see
                // the local ids after the call.
                ci.setId(this.database.insert("TBL_DM_SALES_ACCOUNT", null, customer));
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u062d\u0633\u0627\u0628", ci);
            }
        }

    }


    @Override
    public List<CustomerProductAssociationInfoData> findMeetingsByCustomer(long customerId) {
        // Associations are mapped one by one to display models and keep the delegate's order.
        return CollectionsKt.map(delegate.findByCustomerId(customerId), CustomerMappersKt::toDisplayModel);
    }

    public void restoreCustomerLinks(Long usrSlofId, Long idCustomer) throws UpdateException {
        // Clears the deleted flag for one user and customer pair only; a pair with no row stays
        // unchanged.
        String sql = String.format("UPDATE %s SET %s = 0 " + " where %s = %s and %s = %s",
                "TBL_DM_USRSLOF_CSMR_INF",
                "IS_DELETED",
                "FK_USRSLOF", usrSlofId,
                "FK_CSMR",
                idCustomer);

        try {
            this.database.execSQL(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u06a9\u0627\u0631\u0645\u0646\u062f \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    new String[]{"FK_USRSLOF", "FK_CSMR"},
                    new Object[]{usrSlofId, idCustomer});
        }
    }

    @Override
    public int countItemsByCustomer(long userSlofId, String[] filter, List<Attribute> tags) {
        String selectClause = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, "
                + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,"
                + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
        String fromClause = " from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( "
                + "TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        if (tags != null && !tags.isEmpty()) {
            fromClause = fromClause + buildTagFilter(tags);
        }

        // Conditions on the link table filter out customers with no link row, so the left join
        // acts as an inner join here.
        String whereClause = " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + userSlofId;
        String sql = selectClause + fromClause + whereClause;
        String queryString;
        List<String> args = new ArrayList<>();
        String[] filters = this.trimNonEmpty(filter);
        if (filters != null && filters.length > 0) {
            queryString = "";
            queryString = queryString + " and (";

            for (int idx = 0; idx < filters.length; idx++) {
                String pattern = "%" + filters[idx].trim() + "%";
                queryString = queryString + "(TBL_DM_CUSTOMER.NAME like ?"
                        + " or TBL_DM_CUSTOMER.CODE like ?"
                        + " or SECOND_CODE like ?"
                        + " or TBL_DM_CUSTOMER.PHONE_NUMBER like ?"
                        + " or TBL_DM_CUSTOMER.MOBILE_NUMBER like ?)";
                // Five placeholders per term, one for each searched column; the count here must
                // equal the number of "like ?" in the clause above.
                for (int p = 0; p < 5; p++) {
                    args.add(pattern);
                }
                if (idx < filters.length - 1) {
                    queryString = queryString + " and ";
                }
            }
            queryString = queryString + ")";
            sql = sql + queryString;
        }

        int count = 0;
        Cursor cursor = null;

        try {
            cursor = this.database.rawQuery(sql, args.toArray(new String[0]));
            // Counts result rows rather than distinct customers, so tag joins that match several
            // rows per customer raise the count.
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    @Override
    public void deleteCustomer(Long usrSlofId) throws UpdateException {
        // Marks every customer link of the user as deleted rather than removing rows;
        // restoreCustomerLinks clears the flag for a single customer.
        String sql = String.format("UPDATE %s SET %s = 1 " + " where %s = %s",
                "TBL_DM_USRSLOF_CSMR_INF",
                "IS_DELETED",
                "FK_USRSLOF", usrSlofId);

        try {
            this.database.execSQL(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u06a9\u0627\u0631\u0645\u0646\u062f \u0645\u0631\u06a9\u0632 \u0641\u0631\u0648\u0634",
                    new String[]{"FK_USRSLOF"},
                    new Object[]{usrSlofId});
        }
    }

    @Override
    public void createCustomerLinks(List<Customer2> customers, Long usrSlofId) throws CreateException {
        List customersWithVisitorPlan = new ArrayList();
        // The main broker is looked up once per batch from the session's company and shared by
        // every customer that arrives without brokers.
        Long userCompanyId = SessionManager.getInstance().getUserCompany().getSrvPk();
        MainBrokerData brokerData = brokerDao.findByServerId(userCompanyId);
        List brokers = new ArrayList();
        // All customers given this default share the same list instance.
        brokers.add(brokerData.getId());

        Iterator iterator = customers.iterator();

        while (iterator.hasNext()) {
            Customer2 customer = (Customer2) iterator.next();
            // Customers without brokers are assigned the current user's main broker.
            if (customer.getBrokerIds() == null || customer.getBrokerIds().isEmpty()) {
                customer.setBrokerIds(brokers);
            }

            try {
                // The id must be set before the child rows are saved, since they are keyed by it
                // and the contact save reads customer.getId().
                final Long customerId = this.insertCustomer(customer);
                customer.setId(customerId);
                List<Attribute> customerGroups = customer.getCustomerGroups();
                if (customerGroups != null) {
                    this.saveCustomerGroups(customerId, customerGroups);
                }

                if (customer.getAddresses() != null && !customer.getAddresses().isEmpty()) {
                    this.saveAddresses(customerId, customer.getAddresses());
                }

                if (customer.hasVisitorPlan()) {
                    ((List) customersWithVisitorPlan).add(customer);
                }

                // Unavailabilities and extra fields are only saved when the extension row is
                // created, so they are dropped for customers without one.
                if (customer.getExtension() != null && customer.getExtensionInfo() != null) {
                    this.insertCustomerExt(customer);
                    if (customer.getUnavailabilities() != null && !customer.getUnavailabilities().isEmpty()) {
                        this.saveUnavailability(customerId, customer.getUnavailabilities());
                    }

                    if (customer.getExtraFields() != null && !customer.getExtraFields().isEmpty()) {
                        this.saveExtraFields(customerId, customer.getExtraFields());
                    }
                }

                // Existing attachments are removed before the contacts are saved, by server id
                // when known and else by local id, so contacts replace earlier ones instead of
                // piling up.
                if (customer.getContacts() != null && customer.getContacts().size() > 0) {
                    if (customer.getServerId() != null) {
                        this.removeAttachmentsByCustomer(customer.getServerId());
                    } else if (customer.getId() != null) {
                        this.deleteCustomerAttachments(customerId);
                    }

                    this.saveContacts(customer.getServerId(), customer.getId(), customer.getContacts());
                } else {
                    // With no contacts, attachments are still removed by server id, which may be
                    // null for customers never synced.
                    this.removeAttachmentsByCustomer(customer.getServerId());
                }

                if (customer.getBankAccounts() != null && !customer.getBankAccounts().isEmpty()) {
                    this.saveBankAccounts(customerId, customer.getBankAccounts());
                }
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u0645\u0634\u062a\u0631\u06cc", customer);
            }
        }

        // User links are made in one call after all inserts, and only for customers with a visitor
        // plan.
        if (!((List) customersWithVisitorPlan).isEmpty()) {
            try {
                this.createUserSlofLinks((List) customersWithVisitorPlan, usrSlofId);
            } catch (CreateException e) {
                throw new CreateException(e, "\u0645\u0634\u062a\u0631\u06cc", null);
            }
        }

    }


    public void deleteBankAccounts(Long idCustomer) throws UpdateException {
        // Soft delete: rows are flagged, so finders must skip IS_DELETED = 1 themselves.
        String sql = String.format(" update %s set %s = 1 " + " where %s = %s", "TBL_DM_CUSTOMER_BANK_ACCOUNT", "IS_DELETED", "FK_CSMR", idCustomer);

        try {
            this.database.execSQL(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", null);
        }

    }

    @Override
    public List<Customer2> findCustomersNearLocation(long usrSlofId, String[] filter, BrokerFilter customerFilter,
                                                     List<Attribute> tags, int offset, String limit, Location myLocation) throws FinderException {


        String brokerQ;
        // distance is a rough (Manhattan) distance to the given location, used only for ordering.
        String selectClause = String.format(" select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, "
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
                + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER, "
                + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER, "
                + "TBL_DM_LOCATION.LATITUDE as LATITUDE, "
                + "TBL_DM_LOCATION.LONGITUDE as LONGITUDE, " +
                "(ABS(ifnull(%s,0) - LATITUDE) + ABS(ifnull(%s,0) - LONGITUDE)) as distance, "
                + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS",
                myLocation != null ? myLocation.getLatitude() : null, myLocation != null ? myLocation.getLongitude() : null);
        String fromClause = " from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( "
                + "TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "

                + " left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id) "

                + "left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)";

        if (tags != null && !tags.isEmpty()) {
            fromClause = fromClause + buildTagFilter(tags);
        }

        String whereClause = " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + usrSlofId;
        String sql = selectClause + fromClause + whereClause;
        String queryString;
        List<String> args = new ArrayList<>();
        String[] filters = this.trimNonEmpty(filter);
        if (filters != null && filters.length > 0) {
            queryString = "";
            queryString = queryString + " and (";

            for (int idx = 0; idx < filters.length; ++idx) {
                String pattern = "%" + filters[idx].trim() + "%";
                // Each term produces eight placeholders, so exactly eight copies of the pattern
                // are added per term; changing the column list means changing the loop count to
                // match or the bindings shift.
                queryString = queryString + "(TBL_DM_CUSTOMER.NAME like ?" + " or TBL_DM_CUSTOMER.CODE like ?" + " or SECOND_CODE like ?" + " or TBL_DM_CUSTOMER.PHONE_NUMBER like ?" + " or TBL_DM_CUSTOMER.MOBILE_NUMBER like ?" + " or TBL_DM_ADDRESS.NAME like ?" + " or TBL_DM_ADDRESS.PHONE_NUMBER like ?" + " or TBL_DM_ADDRESS.LOCATION like ?)";
                for (int p = 0; p < 8; p++) {
                    args.add(pattern);
                }
                if (idx < filters.length - 1) {
                    queryString = queryString + " and ";
                }
            }

            queryString = queryString + ")";
            sql = sql + queryString;
        }

        if (customerFilter != null) {
            MainBrokerData mainBroker = customerFilter.getBroker();
            if (mainBroker != null) {
                brokerQ = "";
                brokerQ = brokerQ + " and (";
                // Matching relies on BROKER_IDS being stored with a comma before and after every
                // id; for broker 7 the pattern is '%,7,%', which does not match 17 or 70.
                brokerQ = brokerQ + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS" + " like '%," + mainBroker.getId() + ",%'";
                brokerQ = brokerQ + ")";
                sql = sql + brokerQ;
            }

            String customerType = customerFilter.getCustomerType();
            // The type code is resolved through the lookup table; an unknown code adds no
            // condition, so the filter is then ignored.
            if (customerType != null && !customerType.equals("")) {
                NamedEntry customerTypeEntity = this.lookupDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", customerType);
                if (customerTypeEntity != null) {
                    brokerQ = "";
                    brokerQ = brokerQ + " and (";
                    brokerQ = brokerQ + "TBL_DM_CUSTOMER.FK_LKP_STATUS = " + customerTypeEntity.getId();
                    brokerQ = brokerQ + ")";
                    sql = sql + brokerQ;
                }
            }
        }

        if (myLocation != null) {
            // Rows with no location get a null distance and "distance is null" sorts them after
            // all located rows, nearest located customer first.
            brokerQ = " order by distance is null, distance ASC ";
            sql = sql + brokerQ;
        }

        // The limit is bound as the last argument, so it must be added after all filter patterns
        // to line up with the final placeholder; the offset is only appended when a limit is given
        // and is greater than zero.
        if (limit != null) {
            brokerQ = " LIMIT ?";
            args.add(limit.trim());
            if (offset > 0) {
                brokerQ = brokerQ + " OFFSET " + offset;
            }

            sql = sql + brokerQ;
        }
        Cursor cursor = null;

        List<Customer2> customers;
        try {
            cursor = this.database.rawQuery(sql, args.toArray(new String[0]));
            // The cursor is closed in finally even when reading fails and the FinderException is
            // rethrown.
            customers = this.readCustomers(cursor, false, false);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u0634\u062a\u0631\u06cc");
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return customers;
    }
}
