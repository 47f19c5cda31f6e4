package app.customer;

import app.account.AccountDao;
import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.ColumnNames;
import app.customer.dao.CustomerProductAssociateDao;
import app.customer.dao.ICustomerDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.location3.LocationDao;
import app.location4.LocationDaoImpl;
import app.model2.AccountDetail;
import app.model2.Attachment;
import app.model2.AutoCompleteItem;
import app.model2.Attribute;
import app.model2.ChildCustomer;
import app.model2.Classification;
import app.model2.Customer2;
import app.model2.DocumentHeader;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.SelectableItem;
import app.model2.SelectableItem3;
import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.ViewState;
import app.product.ProductDao;
import app.tag.TagDao;
import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomerDao extends DaoBase implements ICustomerDao {

    private DataDao lookupDao;

    private ProductRepository menuDao;

    private AccountDao accountDao;
    
    private LocationDao locationDao;

    private MainBrokerDao brokerDao;

    private final CustomerProductAssociateDao detail;

    /**
     * All helper DAOs share the same accessor, while the product-association DAO comes from the
     * application's database instance.
     */
    public CustomerDao(SqliteAccessor helper) {
        super(helper);
        lookupDao = new SalesDatabaseDao(helper);
        accountDao = new TagDao(helper);
        menuDao = new ProductDao(helper);
        locationDao = new LocationDaoImpl(helper);
        brokerDao = new MainBrokerSqlDao(helper);
        detail = ((MyApp) DistributionApplication.getInstance()).database.getCustomerProductAssociateDao();
    }

    /**
     * Reads every remaining row from the cursor's current position; the cursor is not closed here.
     */
    private List<DocumentHeader> readAccountInfos(Cursor cursor) {
        List<DocumentHeader> accountDetailInfos = new ArrayList<DocumentHeader>();

        while (cursor.moveToNext()) {
            DocumentHeader accountDetailInfo = new DocumentHeader();
            accountDetailInfo.setId(cursor.getLong(cursor
                    .getColumnIndex("_id")));
            SalesDocument2 accountInfo = new SalesDocument2();
            accountInfo.setId(cursor.getLong(cursor
                    .getColumnIndex("FK_ACCOUNT_INFO")));
            accountDetailInfo.setOwner(accountInfo);
            if (!cursor.isNull(cursor
                    .getColumnIndex("ACCOUNT_NUMBER"))) {
                accountDetailInfo.setNumber(cursor.getString(cursor
                        .getColumnIndex("ACCOUNT_NUMBER")));
            }
            if (!cursor.isNull(cursor
                    .getColumnIndex("ACCOUNT_TITLE"))) {
                accountDetailInfo.setDescription(cursor.getString(cursor
                        .getColumnIndex("ACCOUNT_TITLE")));
            }
            if (!cursor.isNull(cursor
                    .getColumnIndex("ONCREDIT_BALANCE"))) {
                // The on-credit balance and balance are stored as text in the note and code
                // fields, e.g. 1250.0 becomes "1250.0".
                accountDetailInfo.setNote(""
                        + cursor.getDouble(cursor
                                .getColumnIndex("ONCREDIT_BALANCE")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("BALANCE"))) {
                accountDetailInfo.setCode(""
                        + cursor.getDouble(cursor
                                .getColumnIndex("BALANCE")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("CHANGE_DATE"))) {
                // Dates are stored as epoch milliseconds.
                accountDetailInfo.setStartDate(new Date(
                        (cursor.getLong(cursor
                                .getColumnIndex("CHANGE_DATE")))));
            }
            if (!cursor.isNull(cursor.getColumnIndex("CREATE_DATE"))) {
                accountDetailInfo.setEndDate(new Date(cursor.getLong(cursor
                        .getColumnIndex("CREATE_DATE"))));
            }
            accountDetailInfos.add(accountDetailInfo);
        }
        return accountDetailInfos;
    }

    private NamedEntry findLookupById(Long id) {
        return lookupDao.getLookupById(id);
    }

    /**
     * Maps "" to null so empty form fields are stored as NULL; null and non-empty strings pass
     * through unchanged.
     */
    private String emptyToNull(String str) {
        if (str != null && str.equals("")) {
            return null;
        } else {
            return str;
        }
    }

    /**
     * Builds a comma-separated id list, e.g. [3, 7, 9] gives "3,7,9"; an empty list gives "".
     */
    private String joinIds(List<? extends Number> ids) {
        String condition = "";
        for (Number id : ids) {
            if (condition.length() != 0) {
                condition = condition + ",";
            }
            condition = condition + id;
        }

        return condition;
    }

    /**
     * Same as joinIds but only for indexes from (inclusive) to to (exclusive), e.g. from 1 to 3
     * over [3, 7, 9] gives "7,9"; from greater than or equal to to gives "".
     */
    private String joinIdRange(List<? extends Number> ids, int from, int to) {
        String condition = "";
        for (int i = from; i < to; i++) {
            if (condition.length() != 0) {
                condition = condition + ",";
            }
            condition = condition + String.valueOf(ids.get(i));
        }
        return condition;
    }

    /**
     * Each row's parent is loaded with a separate query, so a cursor of n rows with parents costs
     * n extra lookups.
     */
    private List<Customer2> readCustomers(Cursor cursor)
            throws FinderException {
        List<Customer2> customers = new ArrayList<Customer2>();

        try {
            while (cursor.moveToNext()) {
                Customer2 customer = new Customer2();
                customer.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                customer.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                customer.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                customer.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                customer.setSecondCode(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
                customer.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
                customer.setCustomerType(findLookup(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
                final int parentCustomerIndex = cursor.getColumnIndex("FK_CSMR_PARENT");
                if (!cursor.isNull(parentCustomerIndex)) {
                    Customer2 parentCustomer = fetchCustomerById(cursor.getLong(parentCustomerIndex), false);
                    customer.setParentCustomer(parentCustomer);
                }
                customer.setNationalCode(cursor.getString(cursor.getColumnIndex("NATIONAL_CODE")));
                customer.setEconomicCode(cursor.getString(cursor.getColumnIndex("ECONOMIC_CODE")));
                // Rows equal to a customer already read are skipped, using Customer2.equals, so
                // join duplicates collapse to one entry.
                if (!customers.contains(customer)) {
                    customers.add(customer);
                }
            }
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        }
        return customers;
    }

    /**
     * The cursor is closed in the finally block, even when reading throws.
     */
    private List<Suggestion> findSalesAccounts(String code) throws FinderException {
        List<Suggestion> accounts = new ArrayList<Suggestion>();
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_SALES_ACCOUNT",
                    ColumnNames.CONTACT_NUMBER_COLUMNS, code, null);
            accounts = readSalesAccounts(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accounts;
    }

    private List<Suggestion> readSalesAccounts(Cursor cursor)
            throws FinderException {
        List<Suggestion> result = new ArrayList<Suggestion>();
        while (cursor.moveToNext()) {
            Suggestion account = new Suggestion();
            account.setId(cursor
                    .getLong(cursor.getColumnIndex("_id")));
            // A NULL FK_CSMR reads as 0 through getLong, so 0 means no linked customer here.
            Long customerId = cursor.getLong(cursor
                    .getColumnIndex("FK_CSMR"));
            if (customerId != 0) {
                try {
                    Customer2 status = fetchCustomerById(customerId, false);
                    account.setStatus(status);
                } catch (FinderException e) {
                    // A failure while loading the linked customer aborts the whole read, not just
                    // this row.
                    throw new FinderException(e, "حساب");
                }
            }
            account.setText(cursor.getString(cursor
                    .getColumnIndex("NAME")));
            account.setCode(cursor.getString(cursor
                    .getColumnIndex("NUMBER")));
            account.setSecondaryId(cursor.getLong(cursor
                    .getColumnIndex("SRV_PK")));
            result.add(account);
        }
        return result;
    }

    

    /**
     * Reads only the first column as the id.
     */
    private Attribute readReceiptRow(Cursor cursor) {
        Attribute detail = new Attribute();
        detail.setId(cursor.getLong(0));
        return detail;

    }

    /**
     * Each item is inserted on its own, so a failure partway leaves earlier items stored.
     */
    private void insertReceiptItems(Long headerId, List<AccountDetail> entries)
            throws CreateException {
        for (AccountDetail entry : entries) {
            ContentValues values = new ContentValues();
            try {
                values.put("FK_ACCOUNT_INFO", headerId);
                NamedEntry object = lookupDao.getLookupByTypeAndCode(
                        entry.getType().getCode(), entry.getType().getSortKey());
                values.put("FK_LKP_TYPE", object.getId());
                NamedEntry object1 = lookupDao.getLookupByTypeAndCode(entry
                        .getReceiveType().getCode(), entry.getReceiveType().getSortKey());
                values.put("FK_LKP_RCV_TYPE", object1.getId());
                values.put("NUMBER", entry.getNumber());
                values.put("ACCOUNT_NUMBER", entry.getAccountNumber());
                values.put("AMOUNT", entry.getAmount());
                SelectableItem3 serverAccount = lookupDao.findBank(entry
                        .getBank().getServerPk());
                // FK_BANK is left out when no bank matches the server key.
                if (serverAccount != null) {
                    values.put("FK_BANK", serverAccount.getId());
                }
                values.put("BRANCH", entry.getBranch());
                if (entry.getDueDate() != null)
                    values.put("DUE_DATE", entry.getDueDate().getTime());
                else
                    values.putNull("DUE_DATE");
                // CHANGE_DATE and CREATE_DATE read the clock separately and can differ by a few
                // milliseconds.
                values.put("CHANGE_DATE",
                        DateTimeUtils.getCurrentTimeMillis());
                values.put("CREATE_DATE",
                        DateTimeUtils.getCurrentTimeMillis());
                values.put("SAYAD_NUMBER", entry.getSayadNumber());
                database.insert("TBL_DM_ACCOUNT_RECEIPT_ITEM", null, values);
            } catch (DataBaseException e) {
                throw new CreateException(e, "چک های پرونده مشتری", entry);
            }
        }

    }

    /**
     * Inserts the customer row and returns its local id; on success the customer's status is set
     * to the lookup used for FK_LKP_STATUS.
     */
    private Long insertCustomer(Customer2 customer)
            throws CreateException {
        ContentValues values = new ContentValues();
        values.put("NAME", customer.getName());
        if (customer.getCode() != null)
            values.put("CODE", customer.getCode());
        // An empty second code is stored as NULL rather than an empty string.
        if (customer.getSecondCode() != null && !customer.getSecondCode().isEmpty())
            values.put("SECOND_CODE", customer.getSecondCode());
        else
            values.putNull("SECOND_CODE");
        values.put("SRV_PK", customer.getServerPk());
        // A null state is stored as -1.
        values.put("STATE",
                customer.getState() == null ? -1 : customer.getState());
        values.put("ECONOMIC_CODE", customer.getEconomicCode());
        values.put("NATIONAL_CODE", customer.getNationalCode());
        if (customer.getParentCustomer() != null) {
            try {
                // The parent is resolved by its server key to get the local id; a parent not
                // stored locally fails the whole insert with CreateException.
                final Customer2 parentCustomer = loadCustomerById(customer.getParentCustomer().getServerPk(), false);
                values.put("FK_CSMR_PARENT", parentCustomer.getId());
            } catch (FinderException e) {
                throw new CreateException(e, "مشتری", customer);
            }
        } else
            values.putNull("FK_CSMR_PARENT");
        NamedEntry object = lookupDao.getLookupByTypeAndCode(customer
                .getCustomerType().getCode(), customer.getCustomerType()
                .getSortKey());
        values.put("FK_LKP_TYPE", object.getId());
        // New customers always get the status lookup of type SENDING_CUSTOMER_TYPE with code 1.
        NamedEntry current_state = lookupDao.getLookupByTypeAndCode(
                "SENDING_CUSTOMER_TYPE", "1");
        values.put("FK_LKP_STATUS", current_state.getId());
        values.put("CHANGE_DATE",
                DateTimeUtils.getCurrentTimeMillis());
        values.put("PHONE_NUMBER", customer.getPhoneNumber());
        values.put("MOBILE_NUMBER", customer.getMobileNumber());
        Long id;
        try {
            id = database
                    .insert("TBL_DM_CUSTOMER", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "مشتری", customer);
        }
        customer.setStatus(current_state);
        return id;
    }

    /**
     * Addresses already found are updated in place and left out of the batch; only new ones are
     * collected and inserted together at the end, so nothing is written to TBL_DM_ADDRESS until
     * every new address has been prepared.
     */
    private void saveAddresses(Long customerId, List<Settings2> addresses)
            throws CreateException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (Settings2 address : addresses) {
            Settings2 existingAddress = findAddress(address);
            if (existingAddress != null) {
                try {
                    updateHeader(address);
                } catch (UpdateException e) {
                    // a failed update of an existing address is ignored
                }
            } else {
                try {
                    final Long locationId;
                    final Classification settings = address.getSettings();
                    if (settings != null) {
                        // The location row is inserted per address before the batch insert, so a
                        // later failure can leave location rows without an address.
                        locationId = insertLocation(settings);
                    } else locationId = null;
                    ContentValues values = new ContentValues();
                    values.put("FK_CSMR", customerId);
                    // LOCATION falls back to the author text when the code is null or empty; the
                    // author is also stored separately in DETAIL.
                    String location = address.getCode();
                    if (location == null || location.equals(""))
                        location = address.getAuthor();
                    values.put("LOCATION", emptyToNull(location));
                    values.put("PHONE_NUMBER", emptyToNull(address.getSummary()));
                    values.put("SRV_PK", address.getOwnerId());
                    values.put("TYPE", address.getPriority());
                    values.put("ZIP_CODE", emptyToNull(address.getDescription()));
                    values.put("FK_LOCATION", locationId);
                    values.put("GUID", UUID.randomUUID().toString());
                    values.put("NAME", address.getReference());
                    AutoCompleteItem officeNumber = address.getOptions();
                    // A regional division without a local id is inserted as a new row and its
                    // generated id is referenced instead.
                    if (officeNumber != null) {
                        if (officeNumber.getId() != null) {
                            values.put("FK_REGIONAL_DIVISION", officeNumber.getId());
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("SRV_PK", officeNumber.getServerPk());
                            cv.put("NAME", officeNumber.getName());
                            long id = database.insert("TBL_DM_REGIONAL_DIVISION", null, cv);
                            values.put("FK_REGIONAL_DIVISION", id);
                        }
                    }
                    values.put("FAX", emptyToNull(address.getCategory()));
                    values.put("EMAIL", emptyToNull(address.getNote()));
                    values.put("DETAIL", emptyToNull(address.getAuthor()));
                    valuesList.add(values);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "آدرس مشتری", address);
                }
            }
        }
        // With an empty list this still calls insertAll; how an empty batch behaves depends on
        // insertAll.
        try {
            database.insertAll(
                    "TBL_DM_ADDRESS", valuesList);
        } catch (DataBaseException e) {
            throw new CreateException(e, "آدرس مشتری", null);
        }

    }

    /**
     * Each bank item's type is replaced with the bank row found by its server key, so the caller's
     * objects are changed as a side effect.
     */
    private void saveBankAccounts(Long customerId,
                                  List<SelectableItem> bankAccountInfos) throws CreateException,
            FinderException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (SelectableItem accountInfo : bankAccountInfos) {
            ContentValues values = new ContentValues();
            // SRV_PK is taken from getAmount().
            values.put("SRV_PK", accountInfo.getAmount());
            values.put("FK_CSMR", customerId);
            try {
                accountInfo.setType((lookupDao.findBank(accountInfo
                        .getType().getServerPk())));
                values.put("FK_BANK", accountInfo.getType().getId());
            } catch (FinderException ex) {
                throw new FinderException(ex, "حساب بانکی مشتری", new String[]{
                        "FK_BANK"
                }, new Object[]{
                        accountInfo.getType().getServerPk()
                });
            }
            values.put("ACCOUNT_NUMBER", accountInfo.getCode());
            values.put("BRANCH_NAME", accountInfo.getSummary());
            values.put("BRANCH_CODE", accountInfo.getName());
            valuesList.add(values);
        }
        try {
            database.insertAll(
                    "TBL_DM_CUSTOMER_BANK_ACCOUNT", valuesList);
        } catch (DataBaseException e) {
            throw new CreateException(e, "حساب بانکی مشتری", null);
        }

    }

    /**
     * Returns the new row id, or null when the lookup or insert fails; the CreateException built
     * in the catch blocks is not thrown, so callers see only the null.
     */
    private Long insertCustomerExt(Customer2 customerInfo) {
        ContentValues values = new ContentValues();
        Long customerExtraInfoId = null;
        try {
            values.put("GUID", UUID.randomUUID().toString());
            values.put("FK_CUSTOMER", customerInfo.getId());
            NamedEntry partyType = lookupDao.getLookupByTypeAndCode(
                    customerInfo.getPartyType().getCode(), customerInfo.getPartyType()
                            .getSortKey());
            values.put("PARTY_TYPE", partyType.getId());
            values.put("CUSTOMER_TYPE", customerInfo
                    .getCustomerType().getSortKey());
            values.put("COMPANY_NAME",
                    customerInfo.getCompanyName());
            values.put("FIRST_NAME",
                    customerInfo.getFirstName());
            values.put("LAST_NAME", customerInfo.getLastName());
            values.put("FATHER_NAME",
                    customerInfo.getFatherName());
            values.put("REGISTRATION_CODE",
                    customerInfo.getRegistrationCode());
            values.put("ID_NUMBER", customerInfo.getIdNumber());
            values.put("BIRTHDATE",
                    customerInfo.getBirthDate() == null ? null : customerInfo.getBirthDate().getTime());
            // A missing last-update value is stored as 0 rather than null.
            values.put("LAST_UPDATE",
                    customerInfo.getLastUpdate() == null ? 0l : customerInfo.getLastUpdate());
            // CHANGE_DATE takes the images-last-fetch time when present, otherwise the current
            // time.
            values.put("CHANGE_DATE",
                    customerInfo.getImagesLastFetchDate() == null ? DateTimeUtils
                            .getCurrentTimeMillis()
                            : customerInfo.getImagesLastFetchDate().getTime());
            customerExtraInfoId = database.insert(
                    "TBL_DM_CUSTOMER_EXT", null, values);
        } catch (FinderException e) {
            new CreateException(e, "اطلاعات تکمیلی مشتری", customerInfo);
        } catch (DataBaseException e) {
            new CreateException(e, "اطلاعات تکمیلی مشتری", customerInfo);
        }
        return customerExtraInfoId;
    }

    /**
     * Entries with a null value are skipped; a null kind stores NULL in FK_MEUN.
     */
    private void saveExtraFields(Long customerId, List<ChildCustomer> customerExtraFieldsInfo) throws CreateException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (ChildCustomer customerExtraInfo : customerExtraFieldsInfo) {
            try {
                if (customerExtraInfo.getValue() != null) {
                    ContentValues values = new ContentValues();
                    values.put("FK_CUSTOMER", customerId);
                    values.put("FK_EXTRA_FIELD", lookupDao
                            .findExtraField(customerExtraInfo.getParentCustomer().getSortKey()).getId());
                    values.put("FK_MEUN",
                            customerExtraInfo.getKind() == null ? null : menuDao
                                    .findTrackingFactorById(customerExtraInfo.getKind().getServerPk())
                                    .getId());
                    values.put("FIELD_VALUE", customerExtraInfo.getValue());
                    valuesList.add(values);
                }
            } catch (FinderException ex) {
                throw new CreateException(ex, "اطلاعات تکمیلی مشتری", customerExtraInfo);
            }
        }

        try {
            database.insertAll("TBL_DM_CUSTOMER_EXTRA_FIELD_INF", valuesList);
        } catch (DataBaseException ex) {
            throw new CreateException(ex, "اطلاعات تکمیلی مشتری", null);
        }

    }

    /**
     * Each weekday flag is written as 1 or 0 from a separate boolean on the entry.
     */
    private void saveUnavailability(Long customerId, List<ViewState> customerUnavailabilityInfo)
            throws CreateException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (ViewState customerDayOfAccess : customerUnavailabilityInfo) {
            ContentValues values = new ContentValues();
            values.put("SRV_PK", customerDayOfAccess.getParentId());
            values.put("GUID", UUID.randomUUID().toString());
            NamedEntry processLookup = lookupDao.getLookupByTypeAndCode(
                    customerDayOfAccess.getDetail().getCode(), customerDayOfAccess
                            .getDetail().getSortKey());
            values.put("FK_LKP_ACTIVITY_TYPE", processLookup.getId());
            values.put("FK_CUSTOMER", customerId);
            values.put("SATURDAY", customerDayOfAccess.isReady() ? 1 : 0);
            values.put("SUNDAY", customerDayOfAccess.isEnabled() ? 1 : 0);
            values.put("MONDAY", customerDayOfAccess.isExpanded() ? 1 : 0);
            values.put("TUESDAY", customerDayOfAccess.isPinned() ? 1 : 0);
            values.put("WEDNESDAY", customerDayOfAccess.isArchived() ? 1 : 0);
            values.put("THURSDAY", customerDayOfAccess.isDeleted() ? 1 : 0);
            values.put("FRIDAY", customerDayOfAccess.isVisible() ? 1 : 0);
            valuesList.add(values);
        }
        try {
            final List<Long> ids = database.insertAll(
                    "TBL_DM_CUSTOMER_UNAVAILABILITY_INF",
                    valuesList);
            // Relies on insertAll returning one id per row in input order; ids.get(i) is matched
            // to the i-th unavailability entry.
            for (int i = 0; i < customerUnavailabilityInfo.size(); i++) {
                customerUnavailabilityInfo.get(i).setFirstId(ids.get(i));
            }
        } catch (DataBaseException e) {
            throw new CreateException(e, "روزهای عدم دسترسی کاربر", null);
        }

    }

    /**
     * Reuses one ContentValues across all entries, so every pass overwrites the same keys; each
     * nullable column is set explicitly on both branches so no value leaks from the previous
     * entry.
     */
    private void saveDetailedAccountInfo(Long customerId, List<DocumentHeader> entries)
            throws DataBaseException {
        ContentValues values = new ContentValues();
        for (DocumentHeader entry : entries) {
            values.put("FK_ACCOUNT_INFO", customerId);
            if (entry.getNumber() != null)
                values.put("ACCOUNT_NUMBER", entry.getNumber());
            else
                values.putNull("ACCOUNT_NUMBER");

            if (entry.getDescription() != null)
                values.put("ACCOUNT_TITLE", entry.getDescription());
            else
                values.putNull("ACCOUNT_TITLE");

            if (entry.getNote() != null)
                values.put("ONCREDIT_BALANCE",
                        entry.getNote());
            else
                values.putNull("ONCREDIT_BALANCE");
            if (entry.getCode() != null)
                values.put("BALANCE", entry
                        .getCode());
            else
                values.putNull("BALANCE");
            values.put("CHANGE_DATE",
                    DateTimeUtils.getCurrentTimeMillis());
            database.insert(
                    "TBL_DM_DETAILED_ACCOUNT_INFO", null, values);
        }

    }

    private void saveContacts(Long customerId,
                              Long customerSrvStk, List<Attachment> customerContactInfos)
            throws CreateException, UpdateException {
        // Null or empty input writes nothing.
        if (customerContactInfos != null && !customerContactInfos.isEmpty()) {
            List<Attachment> dbContactInfos = null;
            try {
                // A lookup failure is swallowed, leaving dbContactInfos null, so every entry is
                // then inserted as new.
                dbContactInfos = findInstallmentsByCustomer(customerSrvStk);
            } catch (FinderException ex) {
            }
            // entries already stored with the same secondary id are updated, the rest inserted
            installmentLoop:
            for (Attachment docInstallmentInfo : customerContactInfos) {
                if (dbContactInfos != null && dbContactInfos.size() > 0) {
                    for (Attachment info : dbContactInfos) {
                        if (info.getSecondaryIdValue() != null
                                && docInstallmentInfo.getSecondaryIdValue() != null
                                && info.getSecondaryIdValue().longValue() == docInstallmentInfo
                                .getSecondaryIdValue().longValue()) {
                            updateAttachment(docInstallmentInfo);
                            continue installmentLoop;
                        }
                    }

                }
                insertAttachment(customerSrvStk, docInstallmentInfo);
            }
        }
    }

    /**
     * Soft delete: rows are flagged IS_DELETED = 1, not removed.
     */
    private void deleteAddresses(Customer2 customer)
            throws UpdateException {
        try {
            database.executeSql(String.format(
                    "UPDATE TBL_DM_ADDRESS SET IS_DELETED = 1  where FK_CSMR = %s",
                    customer.getId()));
        } catch (DataBaseException e) {
            throw new UpdateException(e, "آدرس مشتری", customer);
        }

    }

    /**
     * Returns a new array of trimmed, non-blank codes, e.g. [" a ", "", null, "b"] gives ["a",
     * "b"]; null input gives null.
     */
    private String[] trimNonEmpty(String[] codes) {
        if (codes != null) {
            List<String> trimmedCodes = new ArrayList<String>();
            for (int i = 0; i < codes.length; i++) {
                String trimmedCode = codes[i];
                if (trimmedCode != null && !trimmedCode.trim().isEmpty())
                    trimmedCodes.add(codes[i].trim());
            }
            return trimmedCodes.toArray(new String[trimmedCodes.size()]);
        }
        return null;
    }

}
