package app.customer;

import app.model2.Settings2;
import app.model2.SelectableItem;
import app.model2.Customer2;
import app.model2.ChildCustomer;
import app.model2.ViewState;
import app.model2.AutoCompleteItem;
import app.model2.LocationRecord;
import app.model2.NamedEntry;

import app.util.SessionManager;
import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.AttachmentPair;

import app.base.DaoBase;

import app.customer.dao.ColumnNames;

import app.dao3.DataDao;
import app.data.ProductRepository;
import app.location3.LocationDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for customers and their addresses, bank accounts, extra fields, work schedules and
 * locations, read from the local database. Reading rows also resolves foreign keys through
 * lookupDao, menuDao and locationDao, so these must be set before any read.
 */
public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {

    private DataDao lookupDao;

    private ProductRepository menuDao;

    private LocationDao locationDao;

    // Reads every row of the cursor and returns the address of the last one.
    private Settings2 readAddress(Cursor cursor) {
        Settings2 address = null;
        try {
            // The address object is replaced on each row. With zero rows the method returns null,
            // not an empty object.
            while (cursor.moveToNext()) {
                address = new Settings2();
                address.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                address.setCode(cursor.getString(cursor.getColumnIndex("LOCATION")));
                address.setSummary(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
                // getLong returns 0 for a NULL column. The null check keeps ownerId unset instead
                // of set to 0.
                if (!cursor.isNull(cursor.getColumnIndex("SRV_PK"))) {
                    address.setOwnerId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                }
                address.setPriority(cursor.getInt(cursor.getColumnIndex("TYPE")));
                address.setTitle(cursor.getString(cursor.getColumnIndex("GUID")));
                address.setReference(cursor.getString(cursor.getColumnIndex("NAME")));
                address.setAuthor(cursor.getString(cursor.getColumnIndex("DETAIL")));
                AutoCompleteItem divisionPath = null;
                // A division that cannot be found leaves the options null. It does not abort
                // reading the address.
                try {
                    divisionPath = lookupDao.findRegionalDivision(cursor.getLong(cursor.getColumnIndex("FK_REGIONAL_DIVISION")));
                } catch (FinderException ignored) {
                }
                address.setOptions(divisionPath);
                address.setCategory(cursor.getString(cursor.getColumnIndex("FAX")));
                address.setNote(cursor.getString(cursor.getColumnIndex("EMAIL")));
                LocationRecord location = null;
                // Same for the location: a missing FK_LOCATION row gives null settings and the row
                // is still read.
                try {
                    location = locationDao.find(cursor.getLong(cursor.getColumnIndex("FK_LOCATION")));
                } catch(FinderException ignored) {
                }
                address.setSettings(location);
                address.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
                address.setParentId(cursor.getLong(cursor.getColumnIndex("FK_CSMR")));
            }
        } finally {
            // The cursor is closed here whether reading succeeds or throws, so the caller must not
            // use it afterwards.
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * Returns every address that matches the condition, in ascending _id order. Returns an empty
     * list when nothing matches.
     */
    private List<Settings2> findAddresses(String whereClause) {
        List<Settings2> addresses = new ArrayList<>();
        Cursor cursor = null;
        try {
            // whereClause is used as the selection, so it must be a complete SQL condition. "
            // order by _id" is appended to it, so an empty clause would leave only the ordering
            // text.
            String query = whereClause + " order by _id";

            cursor =
                    database.query(
                            "TBL_DM_ADDRESS",
                            ColumnNames.LOCATION_COLUMNS,
                            query,
                            null);

            while (cursor.moveToNext()) {
                Settings2 address = new Settings2();
                address.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                address.setCode(cursor.getString(cursor.getColumnIndex("LOCATION")));
                address.setSummary(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
                if (!cursor.isNull(cursor.getColumnIndex("SRV_PK"))) {
                    address.setOwnerId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                }
                address.setPriority(cursor.getInt(cursor.getColumnIndex("TYPE")));
                address.setTitle(cursor.getString(cursor.getColumnIndex("GUID")));
                address.setReference(cursor.getString(cursor.getColumnIndex("NAME")));
                address.setAuthor(cursor.getString(cursor.getColumnIndex("DETAIL")));
                AutoCompleteItem divisionPath = null;
                try {
                    divisionPath = lookupDao.findRegionalDivision(cursor.getLong(cursor.getColumnIndex("FK_REGIONAL_DIVISION")));
                } catch (FinderException ignored) {
                }
                address.setOptions(divisionPath);
                address.setCategory(cursor.getString(cursor.getColumnIndex("FAX")));
                address.setNote(cursor.getString(cursor.getColumnIndex("EMAIL")));
                LocationRecord location = null;
                try {
                    location = locationDao.find(cursor.getLong(cursor.getColumnIndex("FK_LOCATION")));
                } catch(FinderException ignored) {
                }
                address.setSettings(location);
                address.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
                address.setParentId(cursor.getLong(cursor.getColumnIndex("FK_CSMR")));
                addresses.add(address);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addresses;
    }

    /**
     * Reads the bank accounts that match the condition. If any row's bank cannot be resolved, the
     * whole read fails and nothing partial is returned.
     */
    private List<SelectableItem> findBankAccounts(String whereClause) throws FinderException {
        List<SelectableItem> bankBranches = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =
                    database.query(
                            "TBL_DM_CUSTOMER_BANK_ACCOUNT",
                            ColumnNames.BANK_BRANCH_COLUMNS,
                            whereClause,
                            null);

            while (cursor.moveToNext()) {
                SelectableItem bankBranch = new SelectableItem();
                bankBranch.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // SRV_PK is read without a null check, so a NULL server key becomes 0 here.
                bankBranch.setAmount(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                bankBranch.setCode(cursor.getString(cursor.getColumnIndex("ACCOUNT_NUMBER")));
                bankBranch.setSummary(cursor.getString(cursor.getColumnIndex("BRANCH_NAME")));
                bankBranch.setName(cursor.getString(cursor.getColumnIndex("BRANCH_CODE")));
                // A NULL FK_BANK is read as 0 and is then looked up as bank id 0.
                Long bankTypeId = cursor.getLong(cursor.getColumnIndex("FK_BANK"));
                try {
                    bankBranch.setType(lookupDao.findBank(bankTypeId));
                } catch (FinderException e) {
                    // The rethrown exception records the FK_BANK column and the id that failed, so
                    // the message points to the bad reference.
                    throw new FinderException(e, "حساب بانکی مشتری", new String[] {"FK_BANK"}, new Object[] {bankTypeId});
                }
                bankBranches.add(bankBranch);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bankBranches;
    }

    /**
     * Inserts one location row and returns the new row id as given by database.insert.
     */
    private Long insertLocation(final LocationRecord location) throws CreateException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("LATITUDE", location.getLatitude());
        contentValues.put("LONGITUDE", location.getLongitude());
        contentValues.put("ACCURACY", location.getAccuracy());
        // Provider and status are stored as lookup row ids, found by code plus sort key. Both
        // provider type and status must be non-null.
        contentValues.put("FK_LKP_PROVIDER", lookupDao.findNamedEntryByCodes(location.getProviderType().getCode(), location.getProviderType().getSortKey()).getId());
        contentValues.put("FK_LKP_STATUS", lookupDao.findNamedEntryByCodes(location.getStatus().getCode(), location.getStatus().getSortKey()).getId());
        // Each timestamp is taken by its own call, so CHANGE_DATE and CREATE_DATE can differ by a
        // few milliseconds.
        contentValues.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        contentValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            return database.insert("TBL_DM_LOCATION", null, contentValues);
        } catch (DataBaseException dataBaseException) {
            // A database failure is reported as a CreateException that carries the location being
            // saved.
            throw new CreateException(dataBaseException, "مکان جغرافیایی", location);
        }
    }

    /**
     * Builds one extra-field entry per row. Each row also loads its customer (without detail) and
     * the extra-field definition. This method does not close the cursor; the caller owns it.
     */
    private List<ChildCustomer> readExtraFields(Cursor cursor) throws FinderException {
        List<ChildCustomer> extraFields = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                ChildCustomer extrafield = new ChildCustomer();
                extrafield.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                extrafield.setServerId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                extrafield.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));

                // FK_CUSTOMER is read without a null check, so NULL becomes customer id 0.
                Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER"));
                extrafield.setCustomer(fetchCustomerById(customerId, false));

                extrafield.setParentCustomer(lookupDao.findExtraField(cursor.getLong(cursor.getColumnIndex("FK_EXTRA_FIELD"))));
                // FK_MEUN is the column name exactly as it appears in the table. The menu is
                // loaded only when this column is non-null.
                if (!cursor.isNull(cursor.getColumnIndex("FK_MEUN"))) {
                    Long menuId = cursor.getLong(cursor.getColumnIndex("FK_MEUN"));
                    extrafield.setKind(menuDao.loadProductList(menuId));
                }
                extrafield.setType(findLookupById(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
                extrafield.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY")) == 1);
                extrafield.setValue(cursor.getString(cursor.getColumnIndex("FIELD_VALUE")));
                // Duplicates are dropped using ChildCustomer.equals. Each contains check scans the
                // whole list, so the cost grows with the square of the row count.
                if (!extraFields.contains(extrafield)) {
                    extraFields.add(extrafield);
                }
            }
        } catch (FinderException findException) {
            // Any lookup failure inside the loop is rewrapped under the customer extra-field
            // label.
            throw new FinderException(findException, "اطلاعات تکمیلی مشتری");
        }
        return extraFields;
    }

    private NamedEntry findLookup(Long id) {
        NamedEntry namedEntry = null;

        namedEntry = lookupDao.findNamedEntry(id);



        return namedEntry;
    }

    /**
     * Reads the work schedule rows; one boolean per weekday column, true only when the stored
     * value is 1. The cursor is not closed here.
     */
    private List<ViewState> readWorkSchedules(Cursor cursor) {
        List<ViewState> workSchedules = new ArrayList<>();
        while (cursor.moveToNext()) {
            ViewState workSchedule = new ViewState();
            workSchedule.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
            // A NULL SRV_PK leaves the parent id unset instead of 0.
            if (!cursor.isNull(cursor.getColumnIndex("SRV_PK")))
                workSchedule.setParentId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));

            workSchedule.setTitle(cursor.getString(cursor.getColumnIndex("GUID")));

            workSchedule.setDetail(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_ACTIVITY_TYPE"))));

            workSchedule.setReady(cursor.getInt(cursor.getColumnIndex("SATURDAY")) == 1);
            workSchedule.setEnabled(cursor.getInt(cursor.getColumnIndex("SUNDAY")) == 1);
            workSchedule.setExpanded(cursor.getInt(cursor.getColumnIndex("MONDAY")) == 1);
            workSchedule.setPinned(cursor.getInt(cursor.getColumnIndex("TUESDAY")) == 1);
            workSchedule.setArchived(cursor.getInt(cursor.getColumnIndex("WEDNESDAY")) == 1);
            workSchedule.setDeleted(cursor.getInt(cursor.getColumnIndex("THURSDAY")) == 1);
            workSchedule.setVisible(cursor.getInt(cursor.getColumnIndex("FRIDAY")) == 1);

            // Duplicates are filtered by ViewState.equals. The first matching row is the one kept.
            if(!workSchedules.contains(workSchedule))
                workSchedules.add(workSchedule);
        }
        return workSchedules;
    }

    @NonNull
    private List<Customer2> readCustomers(Cursor cursor, boolean detail, boolean resolveInstallments) throws FinderException {
        List<Customer2> customers = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Customer2 customer = new Customer2();
                customer.setId(cursor.getLong(cursor.getColumnIndex("_id")));

                int serverIdColumnIndex = cursor.getColumnIndex("SRV_PK");
                if (!cursor.isNull(serverIdColumnIndex)) {
                    customer.setServerId(cursor.getLong(serverIdColumnIndex));
                }

                int nameColumnIndex = cursor.getColumnIndex("NAME");
                if (!cursor.isNull(nameColumnIndex)) {
                    customer.setName(cursor.getString(nameColumnIndex));
                }

                int codeColumnIndex = cursor.getColumnIndex("CODE");
                // The explicit null keeps a NULL CODE distinct from an empty string.
                if (!cursor.isNull(codeColumnIndex)) {
                    customer.setCode(cursor.getString(codeColumnIndex));
                } else {
                    customer.setCode(null);
                }

                int secondCodeColumnIndex = cursor.getColumnIndex("SECOND_CODE");
                if (!cursor.isNull(secondCodeColumnIndex)) {
                    customer.setSecondCode(cursor.getString(secondCodeColumnIndex));
                } else {
                    customer.setSecondCode(null);
                }

                int branchStateColumnIndex = cursor.getColumnIndex("STATE");
                if (!cursor.isNull(branchStateColumnIndex)) {
                    customer.setState(cursor.getLong(branchStateColumnIndex));
                }

                int customerTypeColumnIndex = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(customerTypeColumnIndex)) {
                    Long customerTypeId = cursor.getLong(customerTypeColumnIndex);
                    customer.setCustomerType(findLookup(customerTypeId));
                }

                int parentCustomerColumnIndex = cursor.getColumnIndex("FK_CSMR_PARENT");
                // The parent is loaded without detail. A failure is rethrown under the customer
                // label and stops the whole read.
                if (!cursor.isNull(parentCustomerColumnIndex)) {
                    try {
                        customer.setParentCustomer(fetchCustomerById(cursor.getLong(parentCustomerColumnIndex), false));
                    } catch (FinderException e) {
                        throw new FinderException(e, "مشتری");
                    }
                }

                int nationalCodeColumnIndex = cursor.getColumnIndex("NATIONAL_CODE");
                if (!cursor.isNull(nationalCodeColumnIndex)) {
                    customer.setNationalCode(cursor.getString(nationalCodeColumnIndex));
                }

                int economicCodeColumnIndex = cursor.getColumnIndex("ECONOMIC_CODE");
                if (!cursor.isNull(economicCodeColumnIndex)) {
                    customer.setEconomicCode(cursor.getString(economicCodeColumnIndex));
                }

                int statusIdColumnIndex = cursor.getColumnIndex("FK_LKP_STATUS");
                if (!cursor.isNull(statusIdColumnIndex)) {
                    Long statusId = cursor.getLong(statusIdColumnIndex);
                    // The null check is needed because the status column may be NULL; when it is,
                    // status stays unset.
                    NamedEntry statusLookup = lookupDao.findNamedEntry(statusId);
                    customer.setStatus(statusLookup == null ? null : statusLookup);
                }

                int changeDateColumnIndex = cursor.getColumnIndex("CHANGE_DATE");
                if (!cursor.isNull(changeDateColumnIndex)) {
                    customer.setChangeDate(new Date(cursor.getLong(changeDateColumnIndex)));
                }

                int mobileNumberColumnIndex = cursor.getColumnIndex("MOBILE_NUMBER");
                if (!cursor.isNull(mobileNumberColumnIndex))
                    customer.setMobileNumber(cursor.getString(mobileNumberColumnIndex));

                int phoneNumberColumnIndex = cursor.getColumnIndex("PHONE_NUMBER");
                if (!cursor.isNull(phoneNumberColumnIndex))
                    customer.setPhoneNumber(cursor.getString(phoneNumberColumnIndex));

                // This runs one broker query per customer row, so reading n customers runs at
                // least n extra queries.
                List<MainBrokerData> customerBrokers = getCustomerBrokers(customer.getId());

                List<Long> brokerIds = new ArrayList<>();
                for (MainBrokerData customerBroker : customerBrokers) {
                    brokerIds.add(customerBroker.getId());
                }

                customer.setBrokerIds(brokerIds);

                if (detail) {
                    customer.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

                    // PARTY_TYPE is read without a null check; NULL is looked up as id 0.
                    Long partyTypeId = cursor.getLong(cursor.getColumnIndex("PARTY_TYPE"));
                    NamedEntry partyType = lookupDao.findNamedEntry(partyTypeId);
                    customer.setPartyType(partyType == null ? null : partyType);

                    customer.setCompanyName(cursor.getString(cursor.getColumnIndex("COMPANY_NAME")));

                    customer.setFirstName(cursor.getString(cursor.getColumnIndex("FIRST_NAME")));
                    customer.setLastName(cursor.getString(cursor.getColumnIndex("LAST_NAME")));
                    customer.setFatherName(cursor.getString(cursor.getColumnIndex("FATHER_NAME")));
                    customer.setRegistrationCode(cursor.getString(cursor.getColumnIndex("REGISTRATION_CODE")));
                    customer.setIdNumber(cursor.getString(cursor.getColumnIndex("ID_NUMBER")));
                    // Birthdate is set only when stored, because a NULL read as 0 would become the
                    // 1970 epoch date.
                    if (!cursor.isNull(cursor.getColumnIndex("BIRTHDATE")))
                        customer.setBirthdate(new Date(cursor.getLong(cursor.getColumnIndex("BIRTHDATE"))));
                    customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
                    customer.setMobileNumber(cursor.getString(cursor.getColumnIndex("MOBILE_NUMBER")));
                    // lastUpdateInMillis is filled only when the object does not already have a
                    // value.
                    if (customer.getLastUpdateInMillis() == null)
                        customer.setLastUpdateInMillis(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE")));

                    if (customer.getImagesLastFetchDate() == null)
                        customer.setChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("EXT_CHANGE_DATE"))));
                }
                if (resolveInstallments) {
                    try {
                        customer.setInstallments(this.findInstallmentsByCustomer(customer.getId()));
                    } catch (FinderException e) {
                        throw new FinderException(e, "مشتری");
                    }
                }

                int imagesLastFetchDateColumnIndex = cursor.getColumnIndex("IMAGES_LAST_FETCH_DATE");
                if (!cursor.isNull(imagesLastFetchDateColumnIndex)) {
                    customer.setImagesLastFetchDate(new Date(cursor.getLong(imagesLastFetchDateColumnIndex)));
                }

                // Duplicate customers, judged by Customer2.equals, are dropped. The first row for
                // each one is kept.
                if (!customers.contains(customer))
                    customers.add(customer);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customers;
    }

    // Groups the address rows by customer id into one customer per id.
    private ArrayList<Customer2> readCustomersWithLocations(Cursor cursor){
        ArrayList<Customer2> customers=new ArrayList<>();
        Map<Long, Long> mCustomerServerIdList = new HashMap<>();
        Map<Long, List<Settings2>> mCustomersAddressList = new HashMap<>();
        Map<Long, Long> mStatusList = new HashMap<>();
        Long customerLookupId;
        while (cursor.moveToNext()) {
            // CUSTOMER_ID is the grouping key. A NULL value would be read as 0 and merge those
            // rows into one customer.
            customerLookupId = cursor.getLong(cursor.getColumnIndex("CUSTOMER_ID"));
            Long customerServerId = null;
            if (!cursor.isNull(cursor.getColumnIndex("CUSTOMER_SRV_PK")))
                customerServerId = cursor.getLong(cursor.getColumnIndex("CUSTOMER_SRV_PK"));
            // The customer status is read without a null check, so NULL becomes lookup id 0.
            Long customerStatus = cursor.getLong(cursor.getColumnIndex("CUSTOMER_FK_LKP_STATUS"));
            Settings2 address = new Settings2();
            // The explicit null keeps a NULL address server key distinct from 0.
            if(!cursor.isNull(cursor.getColumnIndex("ADDRESS_SRV_PK")))
                address.setOwnerId(cursor.getLong(cursor.getColumnIndex("ADDRESS_SRV_PK")));
            else
                address.setOwnerId(null);
            LocationRecord location = new LocationRecord();
            // A NULL coordinate or accuracy is read as 0.0, not as missing.
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            location.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            location.setStatus(lookupDao.findNamedEntry(cursor.getLong(cursor.getColumnIndex("LOCATION_FK_LKP_STATUS"))));
            address.setSettings(location);
            if (mCustomersAddressList.containsKey(customerLookupId)) {
                mCustomersAddressList.get(customerLookupId).add(address);
            } else {
                List<Settings2> addresses = new ArrayList<>();
                addresses.add(address);
                mCustomerServerIdList.put(customerLookupId, customerServerId);
                mCustomersAddressList.put(customerLookupId, addresses);
                mStatusList.put(customerLookupId, customerStatus);
            }
        }
        for (Long customerId : mCustomerServerIdList.keySet()) {
            Customer2 customer = new Customer2();
            customer.setId(customerId);
            customer.setServerId(mCustomerServerIdList.get(customerId));
            customer.setAddresses(mCustomersAddressList.get(customerId));
            customer.setStatus(lookupDao.findNamedEntry(mStatusList.get(customerId)));
            customers.add(customer);
        }
        return customers;
    }

    @Override
    public List<AttachmentPair> findAttachmentPairsByCustomer(final Long brokerId) {
        String query = " select " +
                "TBL_DM_CUSTOMER._id as _id, " +
                "TBL_DM_CUSTOMER.SRV_PK as SRV_PK, " +
                "TBL_DM_CUSTOMER.NAME as NAME, " +
                "TBL_DM_CUSTOMER.CODE as CODE, " +
                "TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, " +
                "TBL_DM_CUSTOMER.STATE as STATE, " +
                "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, " +
                "TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, " +
                "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, " +
                "TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, " +
                "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, " +
                "TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, " +
                "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, " +
                "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER," +
                "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER," +
                "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS" +
                " from " +
                "TBL_DM_CUSTOMER " +
                "left join TBL_DM_USRSLOF_CSMR_INF on (" +
                " TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) " +
                "" +
                " where " +
                "TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + SessionManager.getInstance().getCurrentUserSalesOfficeId() +
                " and '," + brokerId + ",' in (BROKER_IDS)";
        // Ordering by _id gives readAttachmentPairs rows in a stable ascending order.
        String orderedQuery = query + " order by _id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(orderedQuery, null);
            return readAttachmentPairs(cursor);
        } finally {
            // The cursor is closed here even when reading throws. readAttachmentPairs must finish
            // with it before returning.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
