/*
 * Reads and writes the SQLite rows behind customers. It covers the customer row and its extension
 * row, addresses with their locations and regional divisions, bank accounts, attachments, tags,
 * extra field values, weekday unavailability, sales accounts, and account info with receipt items
 * and detailed balances. It also maintains the per-sales-office link rows in
 * TBL_DM_USRSLOF_CSMR_INF that carry BROKER_IDS. Queries are assembled as SQL text, and private
 * read helpers turn cursor rows into model objects, often calling back into fetchCustomerById or
 * the lookup DAOs to resolve foreign keys. Writes go through ContentValues on the inherited
 * database handle. createCustomerLinks and updateCustomerLinks fan out into the private save,
 * replace and delete helpers for each related table, and lookup codes are turned into local row
 * ids before they are stored.
 */
package app.customer;

import app.model2.Identifiable;
import app.model2.CustomerProductAssociationInfoData;
import app.mapper2.CustomerMappersKt;
import kotlin.collections.CollectionsKt;
import app.registry.model.AccountDao;
import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.customer.dao.ColumnNames;
import app.customer.dao.CustomerProductAssociateDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.data.ProductRepository;
import app.location3.LocationDao;
import app.model2.AccountDetail;
import app.model2.Attachment;
import app.model2.AutoCompleteItem;
import app.model2.Attribute;
import app.model2.ChildCustomer;
import app.model2.Customer2;
import app.model2.DocumentHeader;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.SelectableItem;
import app.model2.SelectableItem3;
import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.Unavailability;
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
import app.model2.LocationRecord;
import androidx.annotation.NonNull;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.processor.model.AttachmentPair;
import app.util.SessionManager;
import com.sg.norsalor.data.MainBrokerData;
import java.util.HashMap;
import java.util.Map;
import app.invoice.filter.BrokerFilter;
import app.util.AppUtils;
import app.model2.NamedKey;
import java.util.Iterator;
import app.model2.Customer3;
import androidx.annotation.Nullable;
import app.entity.CustomerProductAssociateEntity;
import app.model2.KeyValue;
import android.location.Location;
import app.model2.ContainerItem;

/**
 * Implements the customer DAO interface on the DaoBase helper. A customer is identified in two
 * ways that must not be mixed: the local _id of TBL_DM_CUSTOMER, or its SRV_PK server key. Each
 * method uses one or the other, sometimes under a parameter name that suggests the opposite, so
 * the comments below state which one is matched.
 */
public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {

    /**
     * Lookup, bank, form item and regional division queries go through this SalesDatabaseDao. The
     * constructor stores the same instance in dataDao, so calls through either field reach one
     * object and behave the same on unknown ids.
     */
    private DataDao lookupDao;

    /**
     * A ProductDao used only for extra field units. saveExtraFields maps a unit server key to its
     * local id, and readExtraFields loads the unit back through loadProductList.
     */
    private ProductRepository menuDao;

    /**
     * A TagDao, used to find a tag by its own and its category's server keys and to link a list of
     * tag ids to a customer.
     */
    private AccountDao accountDao;
    
    /**
     * Location rows behind addresses are read, updated and deleted through this field. The
     * constructor fills it with the app.location4 implementation, while the field is typed by the
     * app.location3 type.
     */
    private LocationDao locationDao;

    /**
     * Turns the local ids held in BROKER_IDS into MainBrokerData. It also finds the current user's
     * broker by server key for keepCurrentBrokerCustomers and createCustomerLinks.
     */
    private MainBrokerDao brokerDao;

    /**
     * Product association DAO taken from the application database object rather than from the
     * SqliteAccessor. It is also stored in delegate, and the association methods use that field.
     */
    private final CustomerProductAssociateDao detail;

    /**
     * Every SQLite collaborator is built on the same helper, so they all work on one database. The
     * association DAO is read from the application singleton, which must already exist and be a
     * MyApp when this constructor runs, or the cast fails.
     */
    public CustomerDao(SqliteAccessor helper) {
        super(helper);
        lookupDao = new SalesDatabaseDao(helper);
        accountDao = new TagDao(helper);
        menuDao = new ProductDao(helper);
        locationDao = new app.location4.LocationDao(helper);
        brokerDao = new MainBrokerSqlDao(helper);
        detail = ((MyApp) DistributionApplication.getInstance()).database.getCustomerProductAssociateDao();
        // delegate and dataDao are declared lower in the class; assigning them here makes them
        // aliases of detail and lookupDao for the life of the object.
        delegate = detail;
        dataDao = lookupDao;
    }

    /**
     * Turns TBL_DM_DETAILED_ACCOUNT_INFO rows into DocumentHeader objects in cursor order. The
     * owner is a bare SalesDocument2 holding only the FK_ACCOUNT_INFO id. Each nullable column is
     * copied only when present, so a NULL leaves the model's own default in place. The caller owns
     * and closes the cursor.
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
                // Balances are stored on the model as text, built by appending the double to an
                // empty string, so 1500 in the column becomes "1500.0". ONCREDIT_BALANCE lands in
                // note and BALANCE in code, the fields saveDetailedAccountInfo writes back to
                // those same columns.
                accountDetailInfo.setNote(""
                        + cursor.getDouble(cursor
                                .getColumnIndex("ONCREDIT_BALANCE")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("BALANCE"))) {
                accountDetailInfo.setCode(""
                        + cursor.getDouble(cursor
                                .getColumnIndex("BALANCE")));
            }
            // CHANGE_DATE maps to the start date and CREATE_DATE to the end date, both read as
            // epoch milliseconds.
            if (!cursor.isNull(cursor.getColumnIndex("CHANGE_DATE"))) {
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

    /**
     * Same lookup as findLookup; only readExtraFields calls this one.
     */
    private NamedEntry findLookupById(Long id) {
        return lookupDao.findNamedEntry(id);
    }

    /**
     * Normalises empty form text to SQL NULL before it is stored. "" becomes null, while null and
     * any other string, including one of only spaces, pass through unchanged.
     */
    private String emptyToNull(String str) {
        if (str != null && str.equals("")) {
            return null;
        } else {
            return str;
        }
    }

    /**
     * Builds the comma-separated body of an SQL IN list from any numbers: [3, 7, 9] gives "3,7,9",
     * and a single id gives just that id. An empty list gives an empty string, so the caller's IN
     * list is empty and matches nothing.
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
     * Does the same joining over the index range from (inclusive) to to (exclusive), so
     * mapCustomerIds can build one IN list per batch. For example, a list of 120 keys with from
     * 100 and to 120 joins the last twenty. Indexes outside the list throw from List.get.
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
     * Maps the short customer columns selected by findCustomersByColumns. Each row resolves its
     * type lookup and, when FK_CSMR_PARENT is set, loads the parent through fetchCustomerById,
     * which recurses for the parent's own parent. Rows equal by Customer2.equals to one already
     * read are dropped, so the first wins. The cursor is left open for the caller.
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
                if (!customers.contains(customer)) {
                    customers.add(customer);
                }
            }
        } catch (FinderException e) {
            // A failure while loading a parent aborts the whole read and is rethrown with the
            // customer label added to the cause.
            throw new FinderException(e, "مشتری");
        }
        return customers;
    }

    /**
     * Runs a plain query on TBL_DM_SALES_ACCOUNT. The code argument is the selection text, and
     * null selects every row, soft-deleted ones included. The cursor is closed in finally even
     * when a row fails to map.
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

    /**
     * Maps sales account rows to Suggestion objects in cursor order. The owning customer is loaded
     * per row with fetchCustomerById, so n accounts cost up to n extra customer queries plus the
     * queries for their parents.
     */
    private List<Suggestion> readSalesAccounts(Cursor cursor)
            throws FinderException {
        List<Suggestion> result = new ArrayList<Suggestion>();
        while (cursor.moveToNext()) {
            Suggestion account = new Suggestion();
            account.setId(cursor
                    .getLong(cursor.getColumnIndex("_id")));
            Long customerId = cursor.getLong(cursor
                    .getColumnIndex("FK_CSMR"));
            // FK_CSMR reads as 0 both for a stored 0 and for a NULL column, and either leaves the
            // status unset. Any other value must name an existing customer, because a failed load
            // aborts the whole read with the account label added.
            if (customerId != 0) {
                try {
                    Customer2 status = fetchCustomerById(customerId, false);
                    account.setStatus(status);
                } catch (FinderException e) {
                    throw new FinderException(e, "حساب");
                }
            }
            account.setText(cursor.getString(cursor
                    .getColumnIndex("NAME")));
            account.setCode(cursor.getString(cursor
                    .getColumnIndex("NUMBER")));
            account.setSecondaryId(cursor.getLong(cursor
                    .getColumnIndex("SRV_PK")));
            // Only IS_DELETED equal to 1 marks the item; 0, NULL and any other value leave it
            // unmarked.
            account.setMarked(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 1);
            result.add(account);
        }
        return result;
    }

    

    /**
     * Builds an Attribute holding only column 0 as its id. The tag filter queries select nothing
     * but TBL_DM_TAG._id, so the other fields stay unset and callers get ids only.
     */
    private Attribute readReceiptRow(Cursor cursor) {
        Attribute detail = new Attribute();
        detail.setId(cursor.getLong(0));
        return detail;

    }

    /**
     * Inserts one TBL_DM_ACCOUNT_RECEIPT_ITEM row per entry under the given account info id; each
     * row is built and inserted on its own. A database error stops the loop and names the failing
     * entry, and rows inserted before it stay in the table.
     */
    private void insertReceiptItems(Long headerId, List<AccountDetail> entries)
            throws CreateException {
        for (AccountDetail entry : entries) {
            ContentValues values = new ContentValues();
            try {
                values.put("FK_ACCOUNT_INFO", headerId);
                // Type and receive type are matched by code and sort key rather than by the ids
                // the entry carries. This lets entries that came from the server map onto this
                // database's lookup rows.
                NamedEntry typeLookup = lookupDao.findNamedEntryByCodes(
                        entry.getType().getCode(), entry.getType().getSortKey());
                values.put("FK_LKP_TYPE", typeLookup.getId());
                NamedEntry receiveTypeLookup = lookupDao.findNamedEntryByCodes(entry
                        .getReceiveType().getCode(), entry.getReceiveType().getSortKey());
                values.put("FK_LKP_RCV_TYPE", receiveTypeLookup.getId());
                values.put("NUMBER", entry.getNumber());
                values.put("ACCOUNT_NUMBER", entry.getAccountNumber());
                values.put("AMOUNT", entry.getAmount());
                SelectableItem3 serverAccount = entry.getBank() == null ? null
                        : lookupDao.findBank(entry.getBank().getServerPk());
                // FK_BANK is left out when the item has no bank or no bank matches the server key.
                if (serverAccount != null) {
                    values.put("FK_BANK", serverAccount.getId());
                }
                values.put("BRANCH", entry.getBranch());
                // A missing due date is written as an explicit NULL, so readCheques later leaves
                // the due date unset.
                if (entry.getDueDate() != null)
                    values.put("DUE_DATE", entry.getDueDate().getTime());
                else
                    values.putNull("DUE_DATE");
                // The two timestamps read the clock separately, so a new item's CHANGE_DATE and
                // CREATE_DATE can differ by a few milliseconds.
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
     * Inserts the TBL_DM_CUSTOMER row for a new customer and returns its local id. The status is
     * always the SENDING_CUSTOMER_TYPE lookup with code "1". That lookup is also set on the passed
     * customer, but only after the insert succeeds.
     */
    private Long insertCustomer(Customer2 customer)
            throws CreateException {
        ContentValues values = new ContentValues();
        values.put("NAME", customer.getName());
        // CODE is left out of the row when null, so the column default applies. SECOND_CODE is
        // written only when non-empty, and as an explicit NULL otherwise.
        if (customer.getCode() != null)
            values.put("CODE", customer.getCode());
        if (customer.getSecondCode() != null && !customer.getSecondCode().isEmpty())
            values.put("SECOND_CODE", customer.getSecondCode());
        else
            values.putNull("SECOND_CODE");
        values.put("SRV_PK", customer.getServerPk());
        // A customer with no state is stored with -1.
        values.put("STATE",
                customer.getState() == null ? -1 : customer.getState());
        values.put("ECONOMIC_CODE", customer.getEconomicCode());
        values.put("NATIONAL_CODE", customer.getNationalCode());
        // The parent is found among stored customers by its server key, so within one batch a
        // parent must be inserted before its children. A parent that cannot be found fails the
        // insert as a CreateException naming the child.
        if (customer.getParentCustomer() != null) {
            try {
                final Customer2 parentCustomer = loadCustomerById(customer.getParentCustomer().getServerPk(), false);
                values.put("FK_CSMR_PARENT", parentCustomer.getId());
            } catch (FinderException e) {
                throw new CreateException(e, "مشتری", customer);
            }
        } else
            values.putNull("FK_CSMR_PARENT");
        // The customer type is matched by the code and sort key the model carries, and its lookup
        // id is stored as FK_LKP_TYPE.
        NamedEntry object = lookupDao.findNamedEntryByCodes(customer
                .getCustomerType().getCode(), customer.getCustomerType()
                .getSortKey());
        values.put("FK_LKP_TYPE", object.getId());
        NamedEntry current_state = lookupDao.findNamedEntryByCodes(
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
     * Stores the addresses of a customer being created. An address already in the table, found by
     * server key or local id through findAddress, is rewritten with updateHeader. The others are
     * built into one list and inserted together by a single insertAll after the loop, so an error
     * in that batch loses all new addresses of this customer at once.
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
                    final LocationRecord settings = address.getSettings();
                    // The location row is inserted before the address is built so its new id can
                    // go into FK_LOCATION. An address without settings gets FK_LOCATION NULL.
                    if (settings != null) {
                        locationId = insertLocation(settings);
                    } else locationId = null;
                    ContentValues values = new ContentValues();
                    values.put("FK_CSMR", customerId);
                    // LOCATION falls back to the author text when the code is null or empty. For
                    // example, code "" and author "North gate" store "North gate" in both LOCATION
                    // and DETAIL.
                    String location = address.getCode();
                    if (location == null || location.equals(""))
                        location = address.getAuthor();
                    values.put("LOCATION", emptyToNull(location));
                    values.put("PHONE_NUMBER", emptyToNull(address.getSummary()));
                    values.put("SRV_PK", address.getOwnerId());
                    values.put("TYPE", address.getPriority());
                    values.put("ZIP_CODE", emptyToNull(address.getDescription()));
                    values.put("FK_LOCATION", locationId);
                    // Every new address gets a random GUID; updateExtraFields later writes the
                    // server key onto the row matched by this GUID.
                    values.put("GUID", UUID.randomUUID().toString());
                    values.put("NAME", address.getReference());
                    AutoCompleteItem officeNumber = address.getOptions();
                    if (officeNumber != null) {
                        // A regional division with a local id is linked as is. One without is
                        // inserted into TBL_DM_REGIONAL_DIVISION immediately, ahead of the address
                        // batch, and its new id is linked. The same division arriving twice
                        // without an id is inserted twice.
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
        // Runs even when every address already existed, in which case it receives an empty list.
        try {
            database.insertAll(
                    "TBL_DM_ADDRESS", valuesList);
        } catch (DataBaseException e) {
            throw new CreateException(e, "آدرس مشتری", null);
        }

    }

    /**
     * Batch-inserts bank account rows for a customer. Each item's type is replaced, on the passed
     * object, by the local bank item found through its server key, and that local id becomes
     * FK_BANK. One unknown bank aborts before anything is inserted.
     */
    private void saveBankAccounts(Long customerId,
                                  List<SelectableItem> bankAccountInfos) throws CreateException,
            FinderException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (SelectableItem accountInfo : bankAccountInfos) {
            ContentValues values = new ContentValues();
            // SRV_PK is taken from getAmount. In these SelectableItem objects the amount slot
            // carries the account's server key: findBankAccounts reads it back with setAmount, and
            // updateCustomerLinks compares it to tell new accounts from stored ones.
            values.put("SRV_PK", accountInfo.getAmount());
            values.put("FK_CSMR", customerId);
            try {
                accountInfo.setType((lookupDao.findSelectableItem(accountInfo
                        .getType().getServerPk())));
                values.put("FK_BANK", accountInfo.getType().getId());
            } catch (FinderException ex) {
                // The rethrown error names FK_BANK and the bank server key that had no local
                // match.
                throw new FinderException(ex, "حساب بانکی مشتری", new String[]{
                        "FK_BANK"
                }, new Object[]{
                        accountInfo.getType().getServerPk()
                });
            }
            // code, summary and name go to ACCOUNT_NUMBER, BRANCH_NAME and BRANCH_CODE, the same
            // pairing findBankAccounts uses when reading rows back.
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
     * Inserts the TBL_DM_CUSTOMER_EXT row of a customer that already has a local id and returns
     * the new row id, or null when no row was inserted. Party type is mapped to a lookup id by
     * code and sort key.
     */
    private Long insertCustomerExt(Customer2 customerInfo) {
        ContentValues values = new ContentValues();
        Long customerExtraInfoId = null;
        try {
            values.put("GUID", UUID.randomUUID().toString());
            // FK_CUSTOMER is the customer's local id, so the TBL_DM_CUSTOMER row has to exist
            // first; createCustomerLinks sets that id before calling this.
            values.put("FK_CUSTOMER", customerInfo.getId());
            NamedEntry partyType = lookupDao.findNamedEntryByCodes(
                    customerInfo.getPartyType().getCode(), customerInfo.getPartyType()
                            .getSortKey());
            values.put("PARTY_TYPE", partyType.getId());
            // CUSTOMER_TYPE holds the customer type's sort key as text, not a lookup id, whereas
            // PARTY_TYPE just above holds a lookup id.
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
            // A missing birth date is stored as NULL and a missing last update as 0.
            values.put("BIRTHDATE",
                    customerInfo.getBirthDate() == null ? null : customerInfo.getBirthDate().getTime());
            values.put("LAST_UPDATE",
                    customerInfo.getLastUpdate() == null ? 0l : customerInfo.getLastUpdate());
            // CHANGE_DATE takes the images-last-fetch date when the customer has one, otherwise
            // the current time.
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
     * Batch-inserts the extra field values of a customer. Fields whose value is null are skipped,
     * so they are absent rather than stored empty. The field definition is found by the server key
     * of the item held as parent, and FK_MEUN by the unit's server key when a kind is set. Any
     * lookup failure aborts before the batch, naming the field.
     */
    private void saveExtraFields(Long customerId, List<ChildCustomer> customerExtraFieldsInfo) throws CreateException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (ChildCustomer customerExtraInfo : customerExtraFieldsInfo) {
            try {
                if (customerExtraInfo.getValue() != null) {
                    ContentValues values = new ContentValues();
                    values.put("FK_CUSTOMER", customerId);
                    values.put("FK_EXTRA_FIELD", lookupDao
                            .findFormItemById(customerExtraInfo.getParentCustomer().getServerPk()).getId());
                    values.put("FK_MEUN",
                            customerExtraInfo.getKind() == null ? null : menuDao
                                    .findMeasurementUnitBySrvPk(customerExtraInfo.getKind().getSrvPk())
                                    .getId());
                    values.put("FIELD_VALUE", customerExtraInfo.getValue());
                    valuesList.add(values);
                }
            } catch (FinderException ex) {
                throw new CreateException(ex, "اطلاعات تکمیلی مشتری", customerExtraInfo);
            }
        }

        // The batch insert runs even when every field was skipped.
        try {
            database.insertAll("TBL_DM_CUSTOMER_EXTRA_FIELD_INF", valuesList);
        } catch (DataBaseException ex) {
            throw new CreateException(ex, "اطلاعات تکمیلی مشتری", null);
        }

    }

    /**
     * Batch-inserts the unavailability rows of a customer. Each row gets a new GUID and its
     * activity type mapped to a lookup id by code and sort key, and each new row id is then stored
     * back on its entry.
     */
    private void saveUnavailability(Long customerId, List<Unavailability> customerUnavailabilityInfo)
            throws CreateException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (Unavailability customerDayOfAccess : customerUnavailabilityInfo) {
            ContentValues values = new ContentValues();
            values.put("SRV_PK", customerDayOfAccess.getParentId());
            values.put("GUID", UUID.randomUUID().toString());
            NamedEntry processLookup = lookupDao.findNamedEntryByCodes(
                    customerDayOfAccess.getDetail().getCode(), customerDayOfAccess
                            .getDetail().getSortKey());
            values.put("FK_LKP_ACTIVITY_TYPE", processLookup.getId());
            values.put("FK_CUSTOMER", customerId);
            // Each weekday column comes from one boolean flag in a fixed pairing, SATURDAY from
            // isReady through FRIDAY from isVisible. readWorkSchedules reads the columns back with
            // the same pairing, so a change to one side must be made to the other.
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
            // Ids are assigned by position: entry i receives ids.get(i). This depends on insertAll
            // returning one id per values entry, in the same order.
            for (int i = 0; i < customerUnavailabilityInfo.size(); i++) {
                customerUnavailabilityInfo.get(i).setFirstId(ids.get(i));
            }
        } catch (DataBaseException e) {
            throw new CreateException(e, "روزهای عدم دسترسی کاربر", null);
        }

    }

    /**
     * Inserts the detailed balance rows under an account info id; both callers pass that id even
     * though the parameter is named customerId. One ContentValues is reused across entries, but
     * every column is set or nulled on each pass, so nothing carries over from the previous entry.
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

            // note and code supply ONCREDIT_BALANCE and BALANCE, the reverse of the mapping in
            // readAccountInfos, so a read followed by a save keeps the values in their columns.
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

    /**
     * Stores a customer's attachments by merging them with what is already stored. The second
     * argument is used both to load the stored attachments and as FK_CUSTOMER of new rows; callers
     * pass the local customer id there. An incoming item whose secondary id equals a stored one is
     * updated through updateAttachment; the rest are inserted.
     */
    private void saveContacts(Long customerId,
                              Long customerSrvStk, List<Attachment> customerContactInfos)
            throws CreateException, UpdateException {
        if (customerContactInfos != null && !customerContactInfos.isEmpty()) {
            List<Attachment> dbContactInfos = null;
            try {
                // A failed read counts as no stored attachments, so every incoming item is then
                // inserted.
                dbContactInfos = findInstallmentsByCustomer(customerSrvStk);
            } catch (FinderException ex) {
            }
            // entries already stored with the same secondary id are updated, the rest inserted
            installmentLoop:
            for (Attachment docInstallmentInfo : customerContactInfos) {
                if (dbContactInfos != null && dbContactInfos.size() > 0) {
                    for (Attachment info : dbContactInfos) {
                        // Secondary ids are compared by value as longs. A null on either side
                        // never matches, so an item without a secondary id is always inserted.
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
     * Soft-deletes every address of the customer by local id, setting IS_DELETED to 1.
     * updateCustomerLinks calls this just before saveAddresses2, which sets IS_DELETED back to 0
     * on each address it rewrites, so only addresses missing from the incoming list stay deleted.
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
     * Drops null and blank entries and trims the rest: {" ab ", "", null, "7"} gives {"ab", "7"}.
     * A null array stays null and an all-blank array gives an empty one; callers add no search
     * clause in either case.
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

    /**
     * Assigned in the constructor to the same object as lookupDao; methods use the two names
     * interchangeably.
     */
    private DataDao dataDao;

    /**
     * Replaces a customer's extra field values. Every existing row for the local id is deleted,
     * then saveExtraFields inserts the given list, leaving out fields with null values. Errors
     * from either step are wrapped once more with the extra field label.
     */
    private void replaceExtraFields(Long customerId, List<ChildCustomer> extraFields) throws CreateException {
        String whereClause = "FK_CUSTOMER = ?";
        String[] whereArgs = new String[]{customerId.toString()};
        try {
            database.delete("TBL_DM_CUSTOMER_EXTRA_FIELD_INF", whereClause, whereArgs);
            saveExtraFields(customerId, extraFields);
        } catch (CreateException e) {
            throw new CreateException(e, "اطلاعات تکمیلی مشتری", null);
        } catch (DataBaseException e) {
            throw new CreateException(e, "اطلاعات تکمیلی مشتری", null);
        }
    }

    /**
     * Rewrites the TBL_DM_CUSTOMER row of a local id from the object. The parent is found by
     * server key, the status is reset to the SENDING_CUSTOMER_TYPE lookup with code "1", and
     * IS_DELETED is reset to 0. The sending type is set on the object only after the update
     * succeeds. Lookup failures and database errors both surface as UpdateException naming _id.
     */
    private void updateCustomer(Long customerId, Customer2 customer) throws UpdateException {
        ContentValues values = new ContentValues();
        try {
            Long parentId = (customer.getParentCustomer() != null) ? loadCustomerById(customer.getParentCustomer().getSrvPk(), false).getId() : null;
            NamedEntry sendingType = dataDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", "1");
            // Unlike insertCustomer, the customer type is looked up under the fixed type name
            // CUSTOMER_TYPE, with the model's sort key as the code.
            NamedEntry customerType = dataDao.findNamedEntryByCodes("CUSTOMER_TYPE", customer.getCustomerType().getSortKey());

            values.put("NAME", customer.getName());
            // CODE comes from the registration code and is left untouched when that is null,
            // because a column missing from ContentValues is not updated.
            if (customer.getRegistrationCode() != null)
                values.put("CODE", customer.getRegistrationCode());
            if (customer.getSecondCode() != null && !customer.getSecondCode().isEmpty())
                values.put("SECOND_CODE", customer.getSecondCode());
            else
                values.putNull("SECOND_CODE");
            values.put("STATE", customer.getState() != null ? customer.getState() : -1);
            values.put("FK_LKP_TYPE", customerType.getId());
            // FK_CSMR_PARENT is always written, so a customer with no parent loses any stored
            // parent link.
            values.put("FK_CSMR_PARENT", parentId);
            values.put("IS_DELETED", 0);
            values.put("NATIONAL_CODE", customer.getNationalCode() == null ? null : customer.getNationalCode());
            values.put("ECONOMIC_CODE", customer.getEconomicCode() == null ? null : customer.getEconomicCode());
            values.put("FK_LKP_STATUS", sendingType.getId());
            values.put("PHONE_NUMBER", customer.getPhoneNumber());
            values.put("MOBILE_NUMBER", customer.getMobileNumber());
            database.update("TBL_DM_CUSTOMER", values, "_id=" + customerId, null);
            customer.setSendingType(sendingType);
        } catch (FinderException e) {
            throw new UpdateException(e, "مشتری", new String[]{"_id"}, new Object[]{customerId});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مشتری", new String[]{"_id"}, new Object[]{customerId});
        }
    }

    /**
     * Updates or inserts addresses for updateCustomerLinks. An address found by findAddress is
     * rewritten in place, by its server key or local id, together with its location; any other
     * address is inserted with its own new location row. Each address is written on its own, so a
     * failure leaves earlier ones saved.
     */
    public void saveAddresses2(Long customerId, List<Settings2> addresses) throws UpdateException {
        for (Settings2 address : addresses) {
            Settings2 existingAddress = findAddress(address);
            try {
                if (existingAddress != null) {
                    // Four location cases follow. If both sides have one, the stored row is
                    // updated. If only the incoming address has one, a row is inserted and linked.
                    // If only the stored address has one, it is unlinked and deleted. If neither
                    // has one, nothing changes.
                    if (address.getSettings() != null) {
                        if (existingAddress.getSettings() != null) {
                            LocationRecord location = existingAddress.getSettings();
                            // Only the change date, coordinates and status are copied onto the
                            // stored location; accuracy and provider keep their stored values.
                            location.setChangeDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                            location.setLatitude(address.getSettings().getLatitude());
                            location.setLongitude(address.getSettings().getLongitude());
                            location.setStatus(dataDao.findNamedEntryByCodes(address.getSettings().getStatus().getCode(), address.getSettings().getStatus().getSortKey()));
                            locationDao.update(location);
                        } else {
                            LocationRecord location = address.getSettings();


                            ContentValues valuesLocation = new ContentValues();
                            valuesLocation.put("LATITUDE", location.getLatitude());
                            valuesLocation.put("LONGITUDE", location.getLongitude());
                            valuesLocation.put("ACCURACY", location.getAccuracy());
                            valuesLocation.put("FK_LKP_PROVIDER", dataDao.findNamedEntryByCodes(location.getProviderType().getCode(), location.getProviderType().getSortKey()).getId());
                            valuesLocation.put("FK_LKP_STATUS", dataDao.findNamedEntryByCodes(address.getSettings().getStatus().getCode(), address.getSettings().getStatus().getSortKey()).getId());
                            valuesLocation.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
                            Long locationId = database.insert("TBL_DM_LOCATION", null, valuesLocation);
                            String qry;
                            // The new location is linked by the stored address's server key when
                            // it has one, else by its local id.
                            if (existingAddress.getOwnerId() != null)
                                qry = String.format("UPDATE TBL_DM_ADDRESS SET FK_LOCATION = %s  WHERE SRV_PK = %s", locationId, existingAddress.getOwnerId());
                            else
                                qry = String.format("UPDATE TBL_DM_ADDRESS SET FK_LOCATION = %s  WHERE _id = %s", locationId, existingAddress.getId());
                            database.execSQL(qry);
                        }
                    } else if (existingAddress.getSettings() != null) {
                        ContentValues values = new ContentValues();
                        // FK_LOCATION is cleared before the location row is deleted, so the
                        // address never points at a removed row even if the delete fails.
                        values.putNull("FK_LOCATION");
                        String whereClause = (existingAddress.getOwnerId() != null) ? "SRV_PK = " + existingAddress.getOwnerId() : "_id = " + existingAddress.getId();
                        database.update("TBL_DM_ADDRESS", values, whereClause, null);
                        locationDao.delete(existingAddress.getSettings().getId());
                    }
                    ContentValues values = new ContentValues();
                    // A null incoming code keeps the stored LOCATION; unlike a new address, there
                    // is no fallback to the author text here.
                    values.put("LOCATION", address.getCode() == null ? this.emptyToNull(existingAddress.getCode()) : this.emptyToNull(address.getCode()));
                    values.put("PHONE_NUMBER", address.getSummary());
                    values.put("TYPE", address.getPriority());
                    // Setting IS_DELETED back to 0 revives the rows that deleteAddresses
                    // soft-deleted earlier in updateCustomerLinks.
                    values.put("IS_DELETED", "0");
                    values.put("ZIP_CODE", this.emptyToNull(address.getDescription()));
                    values.put("NAME", emptyToNull(address.getReference()));
                    if (address.getOptions() != null) {
                        if (address.getOptions().getId() != null) {
                            values.put("FK_REGIONAL_DIVISION", address.getOptions().getId());
                        } else {
                            ContentValues regionalDivisionValues = new ContentValues();
                            regionalDivisionValues.put("SRV_PK", address.getOptions().getSrvPk());
                            regionalDivisionValues.put("NAME", address.getOptions().getName());
                            long regionalDivisionId = database.insert("TBL_DM_REGIONAL_DIVISION", null, regionalDivisionValues);
                            values.put("FK_REGIONAL_DIVISION", regionalDivisionId);
                        }
                    }

                    values.put("FAX", emptyToNull(address.getCategory()));
                    values.put("EMAIL", emptyToNull(address.getNote()));
                    values.put("DETAIL", emptyToNull(address.getAuthor()));
                    // The row is chosen by the incoming address's server key when present, else by
                    // its local id, the same choice findAddress made to find it.
                    String queryStr = (address.getOwnerId() != null) ? "SRV_PK = " + address.getOwnerId() : "_id = " + address.getId();
                    database.update("TBL_DM_ADDRESS", values, queryStr, null);
                } else {//new Add
                    // New addresses are inserted one at a time here rather than batched as in
                    // saveAddresses, and PHONE_NUMBER is stored as given, without emptyToNull.
                    Long locationId = null;
                    if (address.getSettings() != null) {
                        LocationRecord location = address.getSettings();


                        ContentValues valuesLocation = new ContentValues();
                        valuesLocation.put("LATITUDE", location.getLatitude());
                        valuesLocation.put("LONGITUDE", location.getLongitude());
                        valuesLocation.put("ACCURACY", location.getAccuracy());
                        valuesLocation.put("FK_LKP_PROVIDER", dataDao.findNamedEntryByCodes(location.getProviderType().getCode(), location.getProviderType().getSortKey()).getId());
                        valuesLocation.put("FK_LKP_STATUS", dataDao.findNamedEntryByCodes(address.getSettings().getStatus().getCode(), address.getSettings().getStatus().getSortKey()).getId());
                        valuesLocation.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
                        locationId = database.insert("TBL_DM_LOCATION", null, valuesLocation);
                    }
                    ContentValues values = new ContentValues();
                    values.put("FK_CSMR", customerId);
                    String code = address.getCode();
                    if (code == null || code.equals(""))
                        code = address.getAuthor();
                    values.put("LOCATION", emptyToNull(code));
                    values.put("PHONE_NUMBER", address.getSummary());
                    values.put("SRV_PK", address.getOwnerId());
                    values.put("TYPE", address.getPriority());
                    values.put("FK_LOCATION", locationId);
                    values.put("ZIP_CODE", emptyToNull(address.getDescription()));
                    values.put("GUID", UUID.randomUUID().toString());
                    values.put("NAME", emptyToNull(address.getReference()));
                    if (address.getOptions() != null) {
                        if (address.getOptions().getId() != null) {
                            values.put("FK_REGIONAL_DIVISION", address.getOptions().getId());
                        } else {
                            ContentValues regionalDivisionValues = new ContentValues();
                            regionalDivisionValues.put("SRV_PK", address.getOptions().getSrvPk());
                            regionalDivisionValues.put("NAME", address.getOptions().getName());
                            long regionalDivisionId = database.insert("TBL_DM_REGIONAL_DIVISION", null, regionalDivisionValues);
                            values.put("FK_REGIONAL_DIVISION", regionalDivisionId);
                        }
                    }
                    values.put("FAX", emptyToNull(address.getCategory()));
                    values.put("EMAIL", emptyToNull(address.getNote()));
                    values.put("DETAIL", emptyToNull(address.getAuthor()));
                    database.insert("TBL_DM_ADDRESS", null, values);
                }
            } catch (RemoveException e) {
                throw new UpdateException(e, "آدرس مشتری", address);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "آدرس مشتری", address);
            }
        }
    }

    /**
     * Hard-deletes every receipt item of an account info id, so updateRecord can insert the new
     * set without duplicates.
     */
    private void deleteAccountReceiptItems(Long accountId) throws RemoveException {
        String whereClause = "FK_ACCOUNT_INFO = " + accountId;
        try {
            database.delete("TBL_DM_ACCOUNT_RECEIPT_ITEM", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "چک های پرونده مشتری", new String[]{"FK_ACCOUNT_INFO"}, new Object[]{accountId});
        }
    }

    /**
     * Deletes only attachments of the local customer id that never received a server key (SRV_PK
     * IS NULL); synced ones stay.
     */
    private void deleteCustomerAttachments(Long customerId) throws RemoveException {
        try {
            String whereClause = "FK_CUSTOMER = " + customerId + " AND SRV_PK IS NULL";
            database.delete("TBL_DM_CUSTOMER_ATTACHMENT", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "مشتری", new String[]{"CUSTOMER_ID"}, new Object[]{customerId});
        }
    }

    /**
     * Maps each group to a local tag through its own and its category's server keys, then links
     * all the ids in one call. One unknown tag aborts before any link is made. A null list must
     * not be passed.
     */
    private void saveCustomerGroups(Long customerId, @NonNull List<Attribute> customerGroups) throws CreateException {
        List<Long> customerGroupIds = new ArrayList<>();
        for (Attribute customerGroup : customerGroups) {
            try {
                Attribute attribute = accountDao.findTagBySrvPk(customerGroup.getSrvPk(), customerGroup.getCategory().getSrvPk());
                customerGroupIds.add(attribute.getId());
            } catch (FinderException e) {
                throw new CreateException(e, "برچسب گروه بندی مشتری", customerGroup);
            }
        }
        accountDao.linkTagsToCustomer(customerGroupIds, customerId);
    }

    /**
     * Hard-deletes the detailed balance rows of an account info id before updateRecord inserts the
     * new ones.
     */
    private void deleteDetailedAccountInfo(Long accountId) throws RemoveException {
        String whereClause = "FK_ACCOUNT_INFO = " + accountId;
        try {
            database.delete("TBL_DM_DETAILED_ACCOUNT_INFO", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "ریز مانده حساب مشتری", new String[]{"FK_ACCOUNT_INFO"}, new Object[]{accountId});
        }
    }

    /**
     * Finds the stored copy of an address: by the address's server key when it has one, otherwise
     * by local id. A miss becomes null instead of an exception, which callers read as a new
     * address.
     */
    private Settings2 findAddress(Settings2 address) {
        Settings2 existingAddress;
        try {
            existingAddress = (address.getOwnerId() != null) ? findHeaderByCustomerId(address.getOwnerId()) : getAddressById(address.getId());
        } catch (FinderException ex) {
            existingAddress = null;
        }
        return existingAddress;
    }

    // Joins only the customers that carry every one of the given tags.
    private static String buildTagFilter(List<Attribute> tagIds) {
        // Builds an inner join on a subquery that intersects one customer-id set per tag.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" inner join (");
        int count = 0;
        // Each tag adds a subquery of customers holding that non-deleted tag. Tags 4 and 9 give
        // (... tag._id = 4 intersect ... tag._id = 9) tbl, so only customers carrying both survive
        // the join. Callers check for an empty list before calling.
        for (Attribute tagId : tagIds) {
            queryBuilder.append(" select distinct cti.fk_customer from TBL_DM_CUSTOMER_TAG_INF cti inner join TBL_DM_TAG tag on (cti.fk_tag = tag._id and tag.is_deleted = 0) where tag._id = ").append(tagId.getId());
            // The INTERSECT separator goes only between subqueries, never after the last one.
            if (count < tagIds.size() - 1)
                queryBuilder.append(" intersect ");
            count++;
        }
        queryBuilder.append(") tbl on (tbl.fk_customer = TBL_DM_CUSTOMER._id) ");
        return queryBuilder.toString();
    }

    /**
     * Builds an AND of per-term ORs over name, code and second code. For example, {"ab", "12"}
     * gives and ((NAME like '%ab%' or ...) and (NAME like '%12%' or ...)). No usable terms give an
     * empty string, so the query runs unfiltered.
     */
    private String buildSearchClause(String[] searchText) {
        String[] str = trimNonEmpty(searchText);
        String search = "";
        if (str != null && str.length > 0) {
            search = search + " and (";
            for (int i = 0; i < str.length; i++) {
                String term = str[i].trim().replace("'", "''");
                search = search + "(TBL_DM_CUSTOMER.NAME like '%" + term + "%' or TBL_DM_CUSTOMER.CODE like '%" + term + "%' or SECOND_CODE like '%" + term + "%')";
                if (i < str.length - 1)
                    search = search + " and ";
            }
            search = search + ")";
        }
        return search;
    }

    /**
     * Reads only the first row of an account info query into a SalesDocument2; an empty cursor
     * gives null. Balances and totals are stored as text by appending the double to an empty
     * string, so 250 becomes "250.0", while the counts stay ints.
     */
    private SalesDocument2 readAccountInfo(Cursor c, boolean loadFullData) throws FinderException {
        SalesDocument2 account = new SalesDocument2();
        if (c.moveToNext()) {

            account.setPaymentTerms(c.getDouble(c.getColumnIndex("BALANCE")) + "");
            account.setTaxNote(c.getDouble(c.getColumnIndex("FIRST_INVOICE_NET_PRICE")) + "");
            account.setSubtitle(c.getString(c.getColumnIndex("FIRST_INVOICE_NUMBER")));
            account.setId(c.getLong(c.getColumnIndex("_id")));
            account.setRevision(c.getInt(c.getColumnIndex("NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES")));
            account.setPaymentCount(c.getInt(c.getColumnIndex("NUMBER_OF_RECEIVED_CHEQUES")));
            account.setStatusCode(c.getInt(c.getColumnIndex("NUMBER_OF_REJECTED_CHEQUES")));
            account.setVersion(c.getInt(c.getColumnIndex("NUMBER_OF_UNSETTLED_INVOICES")));
            account.setOnCreditBalance(c.getDouble(c.getColumnIndex("ONCREDIT_BALANCE")) + "");
            account.setNote(c.getDouble(c.getColumnIndex("RECEIVED_CHEQUES_TOTAL_AMOUNT")) + "");
            account.setReference(c.getDouble(c.getColumnIndex("REJECTED_CHEQUES_TOTAL_AMOUNT")) + "");
            account.setStatus(c.getDouble(c.getColumnIndex("UNRECEIVED_CHEQUES_TOTAL_AMOUNT")) + "");
            account.setNumber(c.getDouble(c.getColumnIndex("UNSETTLED_INVOICES_TOTAL_AMOUNT")) + "");
            account.setItemCount(c.getInt(c.getColumnIndex("NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE")));
            account.setDiscountRate(c.getDouble(c.getColumnIndex("UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE")));
            account.setSequence(c.getInt(c.getColumnIndex("ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE")));
            account.setPrinted(c.getInt(c.getColumnIndex("IS_CUSTOMER_BLOCKED")) != 0);
            // A FIRST_INVOICE_DATE of 0, which a NULL column also reads as, gives no issue date.
            // CHANGE_DATE is always turned into the due date, so a NULL there becomes the epoch.
            long issueDate = c.getLong(c.getColumnIndex("FIRST_INVOICE_DATE"));
            account.setIssueDate(issueDate != 0L ? new Date(issueDate) : null);
            account.setDueDate(new Date(c.getLong(c.getColumnIndex("CHANGE_DATE"))));

            List<AccountDetail> cashList = new ArrayList<>();
            List<AccountDetail> chequeList = new ArrayList<>();
            List<AccountDetail> chequeBouncedList = new ArrayList<>();

            // Without full data the three receipt lists are set empty. The detailed account info
            // below is loaded in both modes.
            if (loadFullData) {
                // Only receipt items of type "3" are split, by their receive type "1", "2" or "3".
                for (AccountDetail item : findReceiptItems(account.getId())) {
                    if (item.getType().getSortKey().equals("3"))
                        if (item.getReceiveType().getSortKey().equals("1"))
                            cashList.add(item);
                        else if (item.getReceiveType().getSortKey().equals("2"))
                            chequeList.add(item);
                        else if (item.getReceiveType().getSortKey().equals("3"))
                            chequeBouncedList.add(item);
                }
            }
            // Cash items become lines, cheques become discounts and bounced cheques become
            // payments. updateRecord and createRecord concatenate the three back into one list.
            account.setLines(cashList);
            account.setDiscounts(chequeList);
            account.setPayments(chequeBouncedList);
            account.setTaxes(findDetailedAccountInfo(account.getId()));
        } else {
            account = null;
        }
        return account;
    }

    /**
     * Maps receipt item rows, resolving type and receive type per row. A bank that cannot be found
     * leaves the item without a bank instead of failing the read. The caller closes the cursor.
     */
    private List<AccountDetail> readCheques(Cursor c) {
        List<AccountDetail> result = new ArrayList<>();
        while (c.moveToNext()) {
            AccountDetail accountReceiptItem = new AccountDetail();
            accountReceiptItem.setId(c.getLong(c.getColumnIndex("_id")));
            SalesDocument2 detailedAccountInfo = new SalesDocument2();
            detailedAccountInfo.setId(c.getLong(c.getColumnIndex("FK_ACCOUNT_INFO")));
            accountReceiptItem.setInvoice(detailedAccountInfo);
            Long lkpAccountReceiptType = c.getLong(c.getColumnIndex("FK_LKP_TYPE"));
            accountReceiptItem.setType(dataDao.findNamedEntry(lkpAccountReceiptType));
            Long lkpAccountReceiptReceiveType = c.getLong(c.getColumnIndex("FK_LKP_RCV_TYPE"));
            accountReceiptItem.setReceiveType(dataDao.findNamedEntry(lkpAccountReceiptReceiveType));
            accountReceiptItem.setNumber(c.getString(c.getColumnIndex("NUMBER")));
            accountReceiptItem.setAccountNumber(c.getString(c.getColumnIndex("ACCOUNT_NUMBER")));
            accountReceiptItem.setAmount(c.getString(c.getColumnIndex("AMOUNT")));
            accountReceiptItem.setSayadNumber(c.getString(c.getColumnIndex("SAYAD_NUMBER")));
            final int fkBank = c.getColumnIndex("FK_BANK");
            if (!c.isNull(fkBank)) {
                Long bankId = c.getLong(fkBank);
                try {
                    accountReceiptItem.setBank(dataDao.findSelectableItemById(bankId));
                } catch (FinderException e) {
                    accountReceiptItem.setBank(null);
                }
            }
            accountReceiptItem.setBranch(c.getString(c.getColumnIndex("BRANCH")));
            if (!c.isNull(c.getColumnIndex("DUE_DATE")))
                accountReceiptItem.setDueDate(new Date(c.getLong(c.getColumnIndex("DUE_DATE"))));
            if (!c.isNull(c.getColumnIndex("CHANGE_DATE")))
                accountReceiptItem.setChangeDate(new Date(c.getLong(c.getColumnIndex("CHANGE_DATE"))));
            if (!c.isNull(c.getColumnIndex("CREATE_DATE")))
                accountReceiptItem.setCreateDate(new Date(c.getLong(c.getColumnIndex("CREATE_DATE"))));
            final int description = c.getColumnIndex("DESCRIPTION");
            if (!c.isNull(description))
                accountReceiptItem.setDescription(c.getString(description));
            result.add(accountReceiptItem);
        }
        return result;
    }

    /**
     * Pairs each row's SRV_PK with IMAGES_LAST_FETCH_DATE written as decimal text, so 12345
     * becomes "12345". A NULL date leaves the change date unset.
     */
    private List<AttachmentPair> readAttachmentPairs(Cursor c) {
        List<AttachmentPair> result = new ArrayList<>();
        while (c.moveToNext()) {
            AttachmentPair attachment = new AttachmentPair();
            attachment.setId(c.getLong(c.getColumnIndex("SRV_PK")));
            if (!c.isNull(c.getColumnIndex("IMAGES_LAST_FETCH_DATE")))
                attachment.setChangeDate(String.valueOf(c.getLong(c.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
            result.add(attachment);
        }
        return result;
    }

    /**
     * Replaces a customer's unavailability rows. All rows for the local id are deleted, then
     * saveUnavailability inserts the list, giving every entry a new GUID and a new local id.
     */
    private void replaceUnavailabilities(Long customerId, List<Unavailability> unavailabilities) throws CreateException {
        String whereClause = "FK_CUSTOMER = ?";
        String[] whereArgs = new String[]{customerId.toString()};
        try {
            database.delete("TBL_DM_CUSTOMER_UNAVAILABILITY_INF", whereClause, whereArgs);
            saveUnavailability(customerId, unavailabilities);
        } catch (CreateException e) {
            throw new CreateException(e, "روزهای عدم دسترسی کاربر", null);
        } catch (DataBaseException e) {
            throw new CreateException(e, "روزهای عدم دسترسی کاربر", null);
        }
    }

    // Reads every row of the cursor and returns the address of the last one.
    private Settings2 readAddress(Cursor cursor) {
        // An empty cursor returns null. The cursor is closed here, so callers pass it straight
        // from the query.
        Settings2 address = null;
        try {
            while (cursor.moveToNext()) {
                address = new Settings2();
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
                // A missing or unknown regional division leaves the options null rather than
                // failing the read.
                AutoCompleteItem divisionPath = null;
                try {
                    divisionPath = lookupDao.findAutoCompleteItemById(cursor.getLong(cursor.getColumnIndex("FK_REGIONAL_DIVISION")));
                } catch (FinderException ignored) {
                }
                address.setOptions(divisionPath);
                address.setCategory(cursor.getString(cursor.getColumnIndex("FAX")));
                address.setNote(cursor.getString(cursor.getColumnIndex("EMAIL")));
                LocationRecord location = null;
                try {
                    // A NULL FK_LOCATION reads as 0 and is still looked up; a failed lookup leaves
                    // the address without a location.
                    location = locationDao.find(cursor.getLong(cursor.getColumnIndex("FK_LOCATION")));
                } catch(FinderException ignored) {
                }
                address.setSettings(location);
                address.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
                address.setParentId(cursor.getLong(cursor.getColumnIndex("FK_CSMR")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * Queries TBL_DM_ADDRESS with the given selection, appending order by _id to it, and maps
     * every row the same way readAddress does. The caller's selection must be a complete
     * condition. The cursor is closed here.
     */
    private List<Settings2> findAddresses(String whereClause) {
        List<Settings2> addresses = new ArrayList<>();
        Cursor cursor = null;
        try {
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
                    divisionPath = lookupDao.findAutoCompleteItemById(cursor.getLong(cursor.getColumnIndex("FK_REGIONAL_DIVISION")));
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
     * Overload for selections written out in full, with no bind arguments.
     */
    private List<SelectableItem> findBankAccounts(String whereClause) throws FinderException {
        return findBankAccounts(whereClause, null);
    }

    /**
     * Reads bank account rows for the selection. Every row resolves its bank through FK_BANK, and
     * one that cannot be resolved fails the whole read, naming that id. Soft-deleted rows are
     * included unless the selection excludes them.
     */
    private List<SelectableItem> findBankAccounts(String whereClause, String[] whereArgs) throws FinderException {
        List<SelectableItem> bankBranches = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =
                    database.query(
                            "TBL_DM_CUSTOMER_BANK_ACCOUNT",
                            ColumnNames.BANK_BRANCH_COLUMNS,
                            whereClause,
                            whereArgs);

            while (cursor.moveToNext()) {
                SelectableItem bankBranch = new SelectableItem();
                bankBranch.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                bankBranch.setAmount(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                bankBranch.setCode(cursor.getString(cursor.getColumnIndex("ACCOUNT_NUMBER")));
                bankBranch.setSummary(cursor.getString(cursor.getColumnIndex("BRANCH_NAME")));
                bankBranch.setName(cursor.getString(cursor.getColumnIndex("BRANCH_CODE")));
                Long bankTypeId = cursor.getLong(cursor.getColumnIndex("FK_BANK"));
                try {
                    bankBranch.setType(lookupDao.findSelectableItemById(bankTypeId));
                } catch (FinderException e) {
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
     * Inserts a location row with provider and status mapped to lookup ids by code and sort key,
     * and both timestamps set to now. Returns the new local id for FK_LOCATION. Only the insert
     * itself is wrapped as a CreateException.
     */
    private Long insertLocation(final LocationRecord location) throws CreateException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("LATITUDE", location.getLatitude());
        contentValues.put("LONGITUDE", location.getLongitude());
        contentValues.put("ACCURACY", location.getAccuracy());
        contentValues.put("FK_LKP_PROVIDER", lookupDao.findNamedEntryByCodes(location.getProviderType().getCode(), location.getProviderType().getSortKey()).getId());
        contentValues.put("FK_LKP_STATUS", lookupDao.findNamedEntryByCodes(location.getStatus().getCode(), location.getStatus().getSortKey()).getId());
        contentValues.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
        contentValues.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            return database.insert("TBL_DM_LOCATION", null, contentValues);
        } catch (DataBaseException dataBaseException) {
            throw new CreateException(dataBaseException, "مکان جغرافیایی", location);
        }
    }

    /**
     * Maps extra field rows joined with their definitions. Each row loads its customer by local
     * id, its field definition by id and, when FK_MEUN is set, the unit list. Rows equal by
     * ChildCustomer.equals to an earlier one are dropped. Any lookup failure aborts the read with
     * the extra field label.
     */
    private List<ChildCustomer> readExtraFields(Cursor cursor) throws FinderException {
        List<ChildCustomer> extraFields = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                ChildCustomer extrafield = new ChildCustomer();
                extrafield.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                extrafield.setServerId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                extrafield.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));

                Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER"));
                extrafield.setCustomer(fetchCustomerById(customerId, false));

                extrafield.setParentCustomer(lookupDao.findFormItem(cursor.getLong(cursor.getColumnIndex("FK_EXTRA_FIELD"))));
                if (!cursor.isNull(cursor.getColumnIndex("FK_MEUN"))) {
                    Long menuId = cursor.getLong(cursor.getColumnIndex("FK_MEUN"));
                    extrafield.setKind(menuDao.loadProductList(menuId));
                }
                extrafield.setType(findLookupById(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
                extrafield.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY")) == 1);
                extrafield.setValue(cursor.getString(cursor.getColumnIndex("FIELD_VALUE")));
                if (!extraFields.contains(extrafield)) {
                    extraFields.add(extrafield);
                }
            }
        } catch (FinderException findException) {
            throw new FinderException(findException, "اطلاعات تکمیلی مشتری");
        }
        return extraFields;
    }

    /**
     * Resolves a lookup id through lookupDao; callers pass the result straight to the model.
     */
    private NamedEntry findLookup(Long id) {
        NamedEntry namedEntry = null;

        namedEntry = lookupDao.findNamedEntry(id);



        return namedEntry;
    }

    /**
     * Maps unavailability rows. The weekday columns go to the flags in the pairing
     * saveUnavailability writes, and 1 is the only value read as true.
     */
    private List<Unavailability> readWorkSchedules(Cursor cursor) {
        List<Unavailability> workSchedules = new ArrayList<>();
        while (cursor.moveToNext()) {
            Unavailability workSchedule = new Unavailability();
            workSchedule.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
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

            // Duplicates are filtered by Unavailability.equals. The first matching row is the one kept.
            if(!workSchedules.contains(workSchedule))
                workSchedules.add(workSchedule);
        }
        return workSchedules;
    }

    /**
     * Main mapper for customer rows, used by nearly every customer query. The detail flag must
     * match the query: when true, the TBL_DM_CUSTOMER_EXT columns are read without checking that
     * they were selected. resolveInstallments also loads the customer's attachments. The cursor is
     * closed here as well as by callers.
     */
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
                if (!cursor.isNull(codeColumnIndex)) {
                    customer.setCode(cursor.getString(codeColumnIndex));
                } else {
                    // CODE and SECOND_CODE are set to null explicitly for NULL columns; the other
                    // nullable columns are just left unset.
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
                if (!cursor.isNull(parentCustomerColumnIndex)) {
                    try {
                        // Parents are read without detail, one extra query per level of the parent
                        // chain; a failure aborts the whole read.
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

                // Broker ids come from getCustomerBrokers, which reads the link row of the current
                // session's sales office, not from the BROKER_IDS column of this query. Every
                // customer therefore costs one link query plus one broker lookup per id, and only
                // each broker's local id is kept.
                List<MainBrokerData> customerBrokers = getCustomerBrokers(customer.getId());

                List<Long> brokerIds = new ArrayList<>();
                for (MainBrokerData customerBroker : customerBrokers) {
                    brokerIds.add(customerBroker.getId());
                }

                customer.setBrokerIds(brokerIds);

                if (detail) {
                    // With detail on, GUID and the other extension columns may be NULL when the
                    // left join found no extension row.
                    customer.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));

                    // A NULL PARTY_TYPE reads as 0 and is looked up as id 0.
                    Long partyTypeId = cursor.getLong(cursor.getColumnIndex("PARTY_TYPE"));
                    NamedEntry partyType = lookupDao.findNamedEntry(partyTypeId);
                    customer.setPartyType(partyType == null ? null : partyType);

                    customer.setCompanyName(cursor.getString(cursor.getColumnIndex("COMPANY_NAME")));

                    customer.setFirstName(cursor.getString(cursor.getColumnIndex("FIRST_NAME")));
                    customer.setLastName(cursor.getString(cursor.getColumnIndex("LAST_NAME")));
                    customer.setFatherName(cursor.getString(cursor.getColumnIndex("FATHER_NAME")));
                    customer.setRegistrationCode(cursor.getString(cursor.getColumnIndex("REGISTRATION_CODE")));
                    customer.setIdNumber(cursor.getString(cursor.getColumnIndex("ID_NUMBER")));
                    if (!cursor.isNull(cursor.getColumnIndex("BIRTHDATE")))
                        customer.setBirthdate(new Date(cursor.getLong(cursor.getColumnIndex("BIRTHDATE"))));
                    // In detail mode, phone and mobile are read again without null checks,
                    // overwriting the values set above with the same text or with null.
                    customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
                    customer.setMobileNumber(cursor.getString(cursor.getColumnIndex("MOBILE_NUMBER")));
                    // LAST_UPDATE is taken only when the object holds no value yet; a NULL column
                    // reads as 0.
                    if (customer.getLastUpdateInMillis() == null)
                        customer.setLastUpdateInMillis(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE")));

                    // When the customer's own CHANGE_DATE is NULL, the extension row's change date
                    // is used instead. If that is NULL too, the date becomes the epoch.
                    if (cursor.isNull(changeDateColumnIndex))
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

                // Joins can repeat a customer, for example once per address. Repeats collapse by
                // Customer2.equals and the first row wins, although the broker and installment
                // queries have already run for each repeat.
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
        // Groups address rows by CUSTOMER_ID. Server id and status come from the first row of each
        // customer; later rows only add an address. Output order follows HashMap key order, not
        // query order.
        ArrayList<Customer2> customers=new ArrayList<>();
        Map<Long, Long> mCustomerServerIdList = new HashMap<>();
        Map<Long, List<Settings2>> mCustomersAddressList = new HashMap<>();
        Map<Long, Long> mStatusList = new HashMap<>();
        Long customerLookupId;
        while (cursor.moveToNext()) {
            customerLookupId = cursor.getLong(cursor.getColumnIndex("CUSTOMER_ID"));
            Long customerServerId = null;
            if (!cursor.isNull(cursor.getColumnIndex("CUSTOMER_SRV_PK")))
                customerServerId = cursor.getLong(cursor.getColumnIndex("CUSTOMER_SRV_PK"));
            Long customerStatus = cursor.getLong(cursor.getColumnIndex("CUSTOMER_FK_LKP_STATUS"));
            Settings2 address = new Settings2();
            if(!cursor.isNull(cursor.getColumnIndex("ADDRESS_SRV_PK")))
                address.setOwnerId(cursor.getLong(cursor.getColumnIndex("ADDRESS_SRV_PK")));
            else
                address.setOwnerId(null);
            // Each row becomes one address with a new location. NULL coordinates read as 0, and
            // only the status is resolved; provider and timestamps stay unset.
            LocationRecord location = new LocationRecord();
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
            // The status lookup runs once per customer here, while the location status lookup
            // above runs once per row.
            customer.setStatus(lookupDao.findNamedEntry(mStatusList.get(customerId)));
            customers.add(customer);
        }
        return customers;
    }

    /**
     * The argument is a broker id. Returns one pair per customer of the current sales office whose
     * link row is live and whose BROKER_IDS contains that id wrapped in commas: 7 matches
     * ",3,7,12," but not ",17,". Each pair holds the customer's server key and its
     * IMAGES_LAST_FETCH_DATE.
     */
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
                " and BROKER_IDS like '%," + brokerId + ",%'";
        // Ordering by _id keeps the pairs in customer insert order.
        String orderedQuery = query + " order by _id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(orderedQuery, null);
            return readAttachmentPairs(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Same object as detail; the association methods below call through this field.
     */
    private final CustomerProductAssociateDao delegate;

    /**
     * Returns the non-deleted tags linked to a local customer id, each with its type lookup
     * resolved. try-with-resources closes the cursor.
     */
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
        query += " cus._id = " + customerId;
        List<Attribute> attributes = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                int idx = cursor.getColumnIndexOrThrow("FK_LKP_TYPE");
                // The fourth constructor argument is always null here, and a NULL FK_LKP_TYPE
                // gives a null type instead of a lookup for id 0.
                Attribute attribute = new Attribute(cursor.getLong(cursor.getColumnIndexOrThrow("SRV_PK")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.isNull(idx) ? null : lookupDao.findNamedEntry(cursor.getLong(idx)),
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

    /**
     * Returns every sales account row, because the selection is null; soft-deleted ones are
     * included and come back as marked suggestions.
     */
    @Override
    public List<Suggestion> findAllRecords() throws FinderException {
        return findSalesAccounts(null);
    }

    @Override
    public void updateCustomer(Customer2 customer1) throws UpdateException {
        ContentValues values = new ContentValues();
        // A fresh GUID is written on every call, and the object takes it only after the update
        // returns without an exception; a customer with no extension row (one received from the
        // server) gets one holding just the GUID, which the server's answer to a submit names.
        String guid = UUID.randomUUID().toString();
        values.put("GUID", guid);
        String where = "FK_CUSTOMER = ? ";
        String[] whereArgs = new String[]{customer1.getId().toString()};

        try {
            // update returns the number of rows changed. The insert reuses the same values with
            // FK_CUSTOMER added.
            if (database.update("TBL_DM_CUSTOMER_EXT", values, where, whereArgs) == 0) {
                values.put("FK_CUSTOMER", customer1.getId());
                database.insert("TBL_DM_CUSTOMER_EXT", null, values);
            }
            customer1.setGuid(guid);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اطلاعات تکمیلی مشتری", customer1);
        }
    }

    /**
     * The ids are matched against TBL_DM_CUSTOMER.SRV_PK, so they are server keys. keepId adds the
     * extension join and detail mapping. The link table is joined without an office or IS_DELETED
     * filter, so a customer linked several times yields several rows, which readCustomers
     * collapses.
     */
    @NonNull
    @Override
    public List<Customer2> findCustomersByIds(List<Long> customerIds, boolean keepId) throws FinderException {
        String query = "";
        if (keepId) {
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
        query += " where TBL_DM_CUSTOMER.SRV_PK in ( " + AppUtils.joinLongIds(customerIds) + " )";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            return readCustomers(cursor, keepId, false);
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches TBL_DM_ADDRESS.SRV_PK, the address's own server key, which is how findAddress uses
     * it. The first row by _id is returned, soft-deleted rows included; no row is a
     * FinderException naming SRV_PK.
     */
    @Override
    public Settings2 findHeaderByCustomerId(Long customerId) throws FinderException {
        List<Settings2> settings2s = findAddresses("SRV_PK = " + customerId);
        if (settings2s.isEmpty()) {
            throw new FinderException(null, "آدرس مشتری", new String[]{"SRV_PK"}, new Object[]{customerId});
        }
        return settings2s.get(0);
    }

    /**
     * Returns every customer with at least one non-deleted address that has a location, in any
     * sales office. The inner joins drop addresses without FK_LOCATION.
     */
    @Override
    public ArrayList<Customer2> getAllCustomers() {
        ArrayList<Customer2> customers = null;
        Cursor cursor = null;
        try {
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

    /**
     * Reads addresses by their SRV_PK and returns the last matching row, or null when there is
     * none; readAddress closes the cursor.
     */
    @Override
    public Settings2 getHeaderById(Long customerId) {
        String selection = "" + "SRV_PK" + " = " + customerId;
        return readAddress(database.query("TBL_DM_ADDRESS", ColumnNames.LOCATION_COLUMNS, selection, null));
    }

    /**
     * Returns customers of the given FK_USRSLOF with a live link row whose status is the
     * SENDING_CUSTOMER_TYPE lookup with the given code. The address join can repeat a customer
     * once per address; readCustomers collapses the repeats.
     */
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
        query += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + userCyvoTroId;
        query += " and FK_LKP_STATUS = " + lookupDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", key).getId();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            return readCustomers(cursor, false, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Rewrites a customer's account info and its children. The TBL_DM_ACCOUNT_INFO row is matched
     * by the local customer id, while receipt items and detailed balances are deleted and
     * reinserted under the document's own id. The three receipt lists go in as cash, then cheques,
     * then bounced cheques.
     */
    @Override
    public void updateRecord(SalesDocument2 torroFen) throws UpdateException {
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

        // CHANGE_DATE is taken from the due date, which readAccountInfo fills from CHANGE_DATE, so
        // a read followed by a write keeps it. Without a due date the current time is stored.
        cv.put("CHANGE_DATE", torroFen.getDueDate() != null ?
                torroFen.getDueDate().getTime() : DateTimeUtils.getCurrentTimeMillis());
        cv.put("NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE", torroFen.getItemCount());
        cv.put("UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE", torroFen.getDiscountRate());
        cv.put("ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE", torroFen.getSequence());
        // The boolean is stored as 1 or 0, which readAccountInfo reads back with != 0.
        cv.put("IS_CUSTOMER_BLOCKED", torroFen.isPrinted());

        try {
            database.update("TBL_DM_ACCOUNT_INFO", cv, where, null);
            // The old items are deleted before the new set is inserted; without the delete, each
            // update would add a second copy of every item.
            deleteAccountReceiptItems(torroFen.getId());
            List<AccountDetail> receiptItems = new ArrayList<>();
            receiptItems.addAll(torroFen.getLines());
            receiptItems.addAll(torroFen.getDiscounts());
            receiptItems.addAll(torroFen.getPayments());

            insertReceiptItems(torroFen.getId(), receiptItems);

            deleteDetailedAccountInfo(torroFen.getId());
            List<DocumentHeader> accountEntries = torroFen.getTaxes();
            saveDetailedAccountInfo(torroFen.getId(), accountEntries);
        } catch (CreateException e) {
            throw new UpdateException(e, "اطلاعات حساب", torroFen);
        } catch (RemoveException e) {
            throw new UpdateException(e, "اطلاعات حساب", torroFen);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اطلاعات حساب", torroFen);
        }
    }

    /**
     * Returns the ids of non-deleted tags carried by customers of the given FK_USRSLOF that pass
     * every filter: the optional tag intersection, the search text over customer and address
     * fields, the broker, and the status code. Only tag ids are filled.
     */
    @Override
    public List<Attribute> findItemsForCustomer(long userCyvoTroId, String code, BrokerFilter brokerFilter, List<Attribute> tags) {
        List<Attribute> lookups = new ArrayList<>();
        String query = "";
        query += " select distinct TBL_DM_TAG._id from TBL_DM_TAG"
                + " join TBL_DM_CUSTOMER_TAG_INF on (TBL_DM_TAG._id = TBL_DM_CUSTOMER_TAG_INF.FK_TAG) "
                + " join TBL_DM_CUSTOMER on (TBL_DM_CUSTOMER_TAG_INF.FK_CUSTOMER = TBL_DM_CUSTOMER._id) ";

        query += " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        query += " left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id)";
        query += " left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)";
        query += (tags != null && !tags.isEmpty() ? buildTagFilter(tags) : "");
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
                query += "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS" + " like '%," + brokerData.getId() + ",%'";
                query += ")";
            }
            String type = brokerFilter.getCode();
            if (type != null && !type.equals("")) {
                // An unknown status code adds no condition, so the filter then matches every
                // status.
                NamedEntry sendingLookup = lookupDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", type);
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

    /**
     * Returns the extra field values of a local customer id whose field definition is not deleted,
     * mapped by readExtraFields. A failure is rethrown naming FK_CUSTOMER.
     */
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

    /**
     * Forwards the local customer id to the association DAO's deleteByCustomerId.
     */
    @Override
    public void markDeletedByCustomer(long customerId) {
        delegate.deleteByCustomerId(customerId);
    }

    /**
     * Returns one sales account by local id; no row is a FinderException naming _id.
     */
    @Override
    public Suggestion findRecordById(Long id) throws FinderException {
        List<Suggestion> accounts = findSalesAccounts("_id = " + id);
        if (accounts.isEmpty())
            throw new FinderException(null, "حساب", new String[]{"_id"}, new Object[]{id});
        else
            return accounts.get(0);
    }

	/**
	 * Looks up a customer by server key, limited to customers linked to the current session's
	 * sales office through a live link row. No match and read errors both give null. flush adds
	 * the extension columns and detail mapping.
	 */
	@Override
	public Customer2 findCustomerById(Long SrvPk, final boolean flush) {
		final Long salesOffId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
		String query = "";
		Cursor crs = null;
		Customer2 result;
		if(flush){
			query += " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,TBL_DM_CUSTOMER.FK_LKP_TYPE,TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,TBL_DM_CUSTOMER.ECONOMIC_CODE,TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE,TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_CUSTOMER_EXT.GUID,TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,TBL_DM_CUSTOMER_EXT.PARTY_TYPE,TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,TBL_DM_CUSTOMER_EXT.COMPANY_NAME,TBL_DM_CUSTOMER_EXT.FIRST_NAME,TBL_DM_CUSTOMER_EXT.LAST_NAME,TBL_DM_CUSTOMER_EXT.FATHER_NAME,TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,TBL_DM_CUSTOMER_EXT.ID_NUMBER,TBL_DM_CUSTOMER_EXT.BIRTHDATE,TBL_DM_CUSTOMER_EXT.LAST_UPDATE,TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER)  left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
		} else {
			query += " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
		}
		// Filtering on the left-joined link table drops customers without a link row, as an inner
		// join would.
		query +=" where TBL_DM_CUSTOMER.SRV_PK = " + SrvPk + " and TBL_DM_USRSLOF_CSMR_INF.FK_USRSLOF = " + salesOffId + " and TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0";
		try {
			crs = this.database.rawQuery(query, null);
			List<Customer2> customers = this.readCustomers(crs, flush , false);
			if (customers.isEmpty()) {
				result = null;
			} else {
				result = customers.get(0);
			}
		} catch (FinderException finderException) {
			result = null;
		} finally {
			if (crs != null) {
				crs.close();
			}

		}

		return result;
	}

	/**
	 * True only when one of the customer's brokers, read from the current sales office's link row,
	 * has the current user's server key. A null id returns false without querying.
	 */
	@Override
	public boolean existsById(Long id) {
		if (id == null)
			return false;
		List<MainBrokerData> customerBrokers = getCustomerBrokers(id);

		Long userId = SessionManager.getInstance().getCurrentUser().getSrvPk();
		for (MainBrokerData broker : customerBrokers) {
			if (broker.getSrvPk().longValue() == userId.longValue())
				return true;
		}
		return false;
	}

	/**
	 * Inserts one attachment row for a customer id. Type and MIME type are mapped to lookup ids by
	 * code and sort key, and a lookup that returns null stores NULL. SRV_PK, IS_DELETED and
	 * HAS_CHANGE are left out when the item has no value, so the column defaults apply.
	 */
	public void insertAttachment(final Long custId, final Attachment at) throws CreateException {
		ContentValues atVals = new ContentValues();

		atVals.put("FK_CUSTOMER", custId);
		NamedEntry lkpAttType = lookupDao.findNamedEntryByCodes(at.getAttachmentType().getCode(),
				at.getAttachmentType().getSortKey());
		atVals.put("FK_LKP_TYPE", lkpAttType != null ? lkpAttType.getId() : null);
		NamedEntry lkpMimeType = lookupDao.findNamedEntryByCodes(at.getMimeType().getCode(), at.getMimeType().getSortKey());
		atVals.put("FK_LKP_MIME_TYPE", lkpMimeType != null ? lkpMimeType.getId() : null);

		if (at.getSecondaryIdValue() != null) {
			atVals.put("SRV_PK", at.getSecondaryIdValue());
		}
		atVals.put("NAME", at.getName());
		atVals.put("IS_PRIMARY", at.isPrimary() ? 1 : 0);
		atVals.put("CONTENT", at.getData());

		if (at.getDeleted() != null) {
			atVals.put("IS_DELETED", at.getDeleted() ? 1 : 0);
		}

		if (at.getHasChange() != null) {
			atVals.put("HAS_CHANGE", at.getHasChange() ? 1 : 0);
		}

		try {
			this.database.insert("TBL_DM_CUSTOMER_ATTACHMENT", null, atVals);
		} catch (DataBaseException e) {
			throw new CreateException(e, "تصاویر مشتری", at);
		}

	}

	/**
	 * Writes server keys back onto unavailability rows, each matched by the GUID it got in
	 * saveUnavailability; the name carries the GUID and the id carries the server key. A GUID with
	 * no row changes nothing, and the first database error stops the loop.
	 */
	@Override
	public void updateItems(List<NamedKey> names) throws UpdateException {
		Iterator<NamedKey> iterator = names.iterator();

		while (iterator.hasNext()) {
			NamedKey nk = iterator.next();

			try {
				ContentValues values = new ContentValues();
				values.put("SRV_PK", nk.getId());
				String whereClause = "GUID = ? ";
				String[] whereArgs = new String[] { nk.getName() };
				this.database.update("TBL_DM_CUSTOMER_UNAVAILABILITY_INF", values, whereClause, whereArgs);
			} catch (DataBaseException e) {
				String[] keys = new String[] { "SRV_PK" };
				Object[] vals = new Object[] { nk.getId() };
				throw new UpdateException(e, "آدرس مشتری", keys, vals);
			}
		}

	}

	/**
	 * Applies a batch of customers that already exist locally. Stored customers of this sales
	 * office are loaded once up front so link rows can be merged later. Each customer then has its
	 * extension row, customer row, tags, addresses, unavailability, extra fields, attachments,
	 * link row and bank accounts rewritten in turn. The first failure stops the batch as an
	 * UpdateException naming that customer; customers before it stay written.
	 */
	@Override
	public void updateCustomerLinks(List<Customer2> customers, Long salesOffId) throws UpdateException {
		List<Long> customerIds = new ArrayList<>();
		Iterator<Customer2> customerIterator = customers.iterator();

		while (customerIterator.hasNext()) {
			Customer2 customer = customerIterator.next();
			customerIds.add(customer.getId());
		}

		List<Customer2> existingCustomers;
		try {
			// The local ids collected above are matched against _id, limited to live link rows of
			// this sales office.
			existingCustomers = this.findCustomers(customerIds, salesOffId.longValue(), false);
		} catch (FinderException e) {
			throw new UpdateException(e, "مشتری", (Identifiable) null);
		}

		Iterator<Customer2> iterator = customers.iterator();

		while (iterator.hasNext()) {
			Customer2 cust = iterator.next();

			try {
				// A soft-deleted link row is revived first, so the customer is live again for the
				// rest of the update.
				if (cust.isCanSellTo()) {
					this.restoreCustomerLinks(salesOffId, cust.getId());
				}

				Long id = cust.getId();
				Customer2 dbCust;
				// The extension row is touched only when the incoming customer has both a party
				// type and a customer type. The stored copy, read with extension columns, decides
				// between updating and inserting.
				if (cust.getPartyType() != null && cust.getCustomerType() != null) {
					dbCust = this.fetchCustomerById(id, true);
					ContentValues c;
					// A stored customer lacking either type is handled as having no extension row,
					// so a new one is inserted.
					if (dbCust.getPartyType() != null && dbCust.getCustomerType() != null) {
						c = new ContentValues();
						c.put("PARTY_TYPE", this.lookupDao
								.findNamedEntryByCodes(cust.getPartyType().getCode(), cust.getPartyType().getSortKey()).getId());
						c.put("CUSTOMER_TYPE", cust.getCustomerType().getSortKey());
						c.put("COMPANY_NAME", cust.getCompanyName());
						c.put("FIRST_NAME", cust.getFirstName());
						c.put("LAST_NAME", cust.getLastName());
						c.put("FATHER_NAME", cust.getFatherName());
						c.put("REGISTRATION_CODE", cust.getRegistrationCode());
						c.put("ID_NUMBER", cust.getIdNumber());
						c.put("BIRTHDATE", cust.getBirthdate() != null ? cust.getBirthdate().getTime() : null);
						c.put("CHANGE_DATE", cust.getImagesLastFetchDate() != null ? cust.getImagesLastFetchDate().getTime() : (new Date(DateTimeUtils.getCurrentTimeMillis())).getTime());
						c.put("LAST_UPDATE", cust.getLastUpdate() != null ? cust.getLastUpdate() : null);
						try {
							this.database.update("TBL_DM_CUSTOMER_EXT", c, "FK_CUSTOMER=" + id, null);
						} catch (DataBaseException e) {
							throw new UpdateException(e, "اطلاعات تکمیلی مشتری",
									new String[] { "FK_CUSTOMER" }, new Object[] { id });
						}
					} else {
						this.insertCustomerExt(cust);
					}
				}

				// The customer row is rewritten after the extension row, which resets its status
				// to the sending lookup with code "1".
				this.updateCustomer(id, cust);
				List<Attribute> customerTags = cust.getCustomerTags();
				// A null tag list leaves the existing links as they are.
				if (customerTags != null) {
					this.saveCustomerGroups(id, customerTags);
				}

				if (cust.getAddresses() != null && !cust.getAddresses().isEmpty()) {
					List<Settings2> addresses = cust.getAddresses();
					// Without a local id, the stored customer is found by server key so its
					// addresses can be soft-deleted. saveAddresses2 then revives each address it
					// rewrites.
					if (cust.getId() == null) {
						Customer2 storedCustomer = this.loadCustomerById(cust.getSrvPk(), false);
						this.deleteAddresses(storedCustomer);
					} else {
						this.deleteAddresses(cust);
					}

					this.saveAddresses2(id, addresses);
				}

				if (cust.getUnavailabilities() != null && !cust.getUnavailabilities().isEmpty()) {
					this.replaceUnavailabilities(id, cust.getUnavailabilities());
				}

				if (cust.getExtraFields() != null && !cust.getExtraFields().isEmpty()) {
					this.replaceExtraFields(id, cust.getExtraFields());
				}

				// With attachments, the stored ones are removed first: all of them by server key
				// when the customer has one, otherwise only never-synced ones by local id.
				// saveContacts then writes the new set. Without attachments, every stored one is
				// removed by server key.
				if (cust.getAttachments() != null && cust.getAttachments().size() > 0) {
					if (cust.getSrvPk() != null) {
						this.removeAttachmentsByCustomer(cust.getSrvPk());
					} else if (cust.getId() != null) {
						this.deleteCustomerAttachments(id);
					}

					// saveContacts takes the server key first and the local id second, and works
					// with the local id.
					this.saveContacts(cust.getSrvPk(), cust.getId(), cust.getAttachments());
				} else {
					this.removeAttachmentsByCustomer(cust.getSrvPk());
				}

				if (cust.isCanSellTo()) {
					ContentValues cv1;

					// A link row already exists when the customer is among the stored ones; its broker ids are merged in
					boolean isInsert = true;
					for (Customer2 existing : existingCustomers) {
						// Server keys decide the match when both customers have one; otherwise
						// local ids are compared.
						boolean sameCustomer = cust.getSrvPk() != null && existing.getSrvPk() != null
								? cust.getSrvPk().equals(existing.getSrvPk())
								: cust.getId().equals(existing.getId());

						if (sameCustomer) {
							isInsert = false;
							List<Long> existingBrokerIds = existing.getBrokerIds();
							List<Long> brokerIds = cust.getBrokerIds();

							// Stored brokers are appended in place to the incoming list, so the
							// update never drops one. For example, stored [3, 5] and incoming [5,
							// 8] become [5, 8, 3].
							for (Long brokerId : existingBrokerIds) {
								if (!brokerIds.contains(brokerId)) {
									brokerIds.add(brokerId);
								}
							}

							cust.setBrokerIds(brokerIds);
							break;
						}
					}

					if (isInsert) {
						cv1 = new ContentValues();
						cv1.put("FK_CSMR", cust.getId());
						cv1.put("FK_USRSLOF", salesOffId);
						// The joined ids are wrapped in leading and trailing commas, so a like
						// '%,5,%' match cannot hit 15 or 50. An empty broker list stores NULL.
						String brokerIdsText = AppUtils.joinLongIds(cust.getBrokerIds());
						if (brokerIdsText.isEmpty()) {
							cv1.putNull("BROKER_IDS");
						} else {
							cv1.put("BROKER_IDS", "," + brokerIdsText + ",");
						}

						try {
							this.database.insertRow("TBL_DM_USRSLOF_CSMR_INF", null, cv1);
						} catch (DataBaseException e) {
							throw new CreateException(e, "مشتریان کارمند مرکز فروش", (Identifiable) null);
						}
					} else {
						cv1 = new ContentValues();
						String whereClause = "FK_CSMR = " + cust.getId() + " and FK_USRSLOF = " + salesOffId;
						String brokerIdsText = AppUtils.joinLongIds(cust.getBrokerIds());
						if (brokerIdsText.isEmpty()) {
							cv1.putNull("BROKER_IDS");
						} else {
							cv1.put("BROKER_IDS", "," + brokerIdsText + ",");
						}

						try {
							this.database.update("TBL_DM_USRSLOF_CSMR_INF", cv1, whereClause, null);
						} catch (DataBaseException e) {
							throw new CreateException(e, "مشتریان کارمند مرکز فروش", (Identifiable) null);
						}
					}
				}

				// Bank accounts are soft-deleted, then read back with deleted rows included, so
				// every stored account is available to match by server key. Matches are rewritten
				// by updateBankAccounts, which clears IS_DELETED, and the rest are inserted.
				// Stored accounts missing from the incoming list stay deleted.
				if (cust.getBankAccounts() != null && !cust.getBankAccounts().isEmpty()) {
					this.deleteBankAccounts(id);
					List<SelectableItem> allAccounts = this.findBankAccounts("FK_CSMR = ?", new String[] {String.valueOf(id)});
					List<SelectableItem> updateAccounts = new ArrayList<>();
					List<SelectableItem> createAccounts = new ArrayList<>();

					for (SelectableItem ba : cust.getBankAccounts()) {
						boolean isNew = true;

						for (SelectableItem account : allAccounts) {
							// getAmount holds SRV_PK on both sides, so this compares server keys.
							if (ba.getAmount().equals(account.getAmount())) {
								isNew = false;
								updateAccounts.add(ba);
								break;
							}
						}

						if (isNew) {
							createAccounts.add(ba);
						}
					}

					this.updateBankAccounts(updateAccounts);
					this.saveBankAccounts(id, createAccounts);
				}
			} catch (UpdateException e) {
				throw new UpdateException(e, "مشتری", cust);
			} catch (CreateException e) {
				throw new UpdateException(e, "مشتری", cust);
			} catch (FinderException e) {
				throw new UpdateException(e, "مشتری", cust);
			} catch (RemoveException e) {
				throw new UpdateException(e, "مشتری", cust);
			}
		}

	}

	/**
	 * Returns customers whose type lookup is CUSTOMER_TYPE with code '2' and whose status lookup
	 * has code 1, that have a server key and match every search term. An empty result is thrown as
	 * a FinderException rather than returned. No sales office filter applies.
	 */
	@Override
	public List<Customer2> findCustomersByColumns(String[] persianColumns) throws FinderException {
		String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  join TBL_GN_LOOKUP customerType on ( TBL_DM_CUSTOMER.FK_LKP_TYPE = customerType._id)  join  TBL_GN_LOOKUP customerStateType on ( TBL_DM_CUSTOMER.FK_LKP_STATUS = customerStateType._id)  where customerType.TYPE = 'CUSTOMER_TYPE' and customerType.CODE = '2' and TBL_DM_CUSTOMER.SRV_PK not null and customerStateType.CODE = 1";
		String opClauses = buildSearchClause(persianColumns);
		sql += opClauses;
		Cursor cursor = null;

		List<Customer2> results;
		try {
			cursor = this.database.rawQuery(sql, null);
			results = this.readCustomers(cursor);
			if (!results.isEmpty()) {
				return results;
			}

			// Reached only when no customer matched.
			throw new FinderException((Throwable) null, "مشتری");
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * Works like findItemsForCustomer but takes several search terms. Each term must match one of
	 * eight customer or address columns, and all terms must match. Only tag ids are returned.
	 */
	@Override
	public List<Attribute> findItemsByFilter(long userId, String[] array, BrokerFilter brokerFilter,
			List<Attribute> attributes) {
		List<Attribute> attributesFiltered = new ArrayList<Attribute>();
		String sql = " select distinct TBL_DM_TAG._id from TBL_DM_TAG join TBL_DM_CUSTOMER_TAG_INF on (TBL_DM_TAG._id = TBL_DM_CUSTOMER_TAG_INF.FK_TAG)  join TBL_DM_CUSTOMER on (TBL_DM_CUSTOMER_TAG_INF.FK_CUSTOMER = TBL_DM_CUSTOMER._id)  left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id) left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)"
				+ ((attributes != null && !attributes.isEmpty()) ? buildTagFilter(attributes) : "");
		sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and TBL_DM_TAG.IS_DELETED = 0 and FK_USRSLOF = "
				+ userId;
		String[] keywords = trimNonEmpty(array);
		if (keywords != null) {
			int keywordsCount = keywords.length;
			if (keywordsCount > 0) {
				sql += " and (";
				for (int i = 0; i < keywordsCount; i++) {
					// single quotes are doubled so the keyword stays inside the SQL literal
					String keyword = keywords[i].trim().replace("'", "''");
					sql += "(TBL_DM_CUSTOMER.NAME" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.CODE" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.SECOND_CODE" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.PHONE_NUMBER" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_CUSTOMER.MOBILE_NUMBER" + " like " + "'%" + keyword + "%'" + " or "
							+ "TBL_DM_ADDRESS.NAME" + " like " + "'%" + keyword + "%'"+ " or " + "TBL_DM_ADDRESS.PHONE_NUMBER" + " like " + "'%" + keyword + "%'" + " or "+ "TBL_DM_ADDRESS.LOCATION" + " like " + "'%" + keyword + "%')";
					if (i < keywordsCount - 1) {
						sql += " and ";
					}
				}
				sql += ")";
			}
		}
		if (brokerFilter != null) {
			MainBrokerData mainBrokerData = brokerFilter.getBroker();
			if (mainBrokerData != null) {
				sql += " and (";
				sql += "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS";
				sql += " like '%,"+mainBrokerData.getId()+",%'";
				sql += ")";
			}
			String stateCode = brokerFilter.getCode();
			if (stateCode != null && !stateCode.equals("")) {
				NamedEntry state = lookupDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", stateCode);
				if (state != null) {
					sql += " and (";
					sql += "TBL_DM_CUSTOMER.FK_LKP_STATUS = ";
					sql += state.getId();
					sql += ")";
				}
			}
		}
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				attributesFiltered.add(readReceiptRow(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return attributesFiltered;
	}

	/**
	 * Batch-inserts one link row per customer for the given FK_USRSLOF, with broker ids wrapped in
	 * commas, or NULL when there are none. The customers must already have local ids. A failed
	 * batch reports no single customer.
	 */
	public void createUserSlofLinks(List<Customer2> customers, final Long userSlofId) throws CreateException {
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		for (Customer2 customer : customers) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("FK_CSMR", customer.getId());
			contentValues.put("FK_USRSLOF", userSlofId);

			String brokerIds = AppUtils.joinLongIds(customer.getBrokerIds());

			if(!brokerIds.isEmpty())contentValues.put("BROKER_IDS", "," + brokerIds + ",");
			else contentValues.putNull("BROKER_IDS");

			contentValuesList.add(contentValues);
		}

		try {
			database.insertAll("TBL_DM_USRSLOF_CSMR_INF", contentValuesList);
		} catch (DataBaseException e) {
			throw new CreateException(e, "مشتریان کارمند مرکز فروش", null);
		}
	}

	/**
	 * Reads the address whose local id is the argument and returns the Customer3 held by its
	 * location, or null when the address has no location. A missing address throws from
	 * getAddressById.
	 */
	@Override
	public Customer3 findAccountByCustomer(Long srvPk) throws FinderException {
		Settings2 address = getAddressById(srvPk);
		if (address != null) {
			LocationRecord locationRecord = address.getSettings();
			if (locationRecord != null) {
				return locationRecord.getSource();
			}
		}
		return null;
	}

	/**
	 * Returns the local id of the first customer row with the server key, or null. A null key
	 * makes the condition SRV_PK = null, which matches no row in SQL.
	 */
	@Nullable
	@Override
	public Long findOptionalCustomerId(Long srvPk) {
		String sql = "select _id from TBL_DM_CUSTOMER where SRV_PK = " + srvPk;
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				int idColumnIndex = cursor.getColumnIndex("_id");
				return cursor.getLong(idColumnIndex);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Loads a customer by server key with no sales office limit; withExtra adds the extension
	 * columns. No row and any read error both end as a FinderException naming SRV_PK.
	 */
	@Override
	public Customer2 loadCustomerById(Long srvPk, boolean withExtra) throws FinderException {
		String sql = withExtra ? " select TBL_DM_CUSTOMER._id,TBL_DM_CUSTOMER.SRV_PK,TBL_DM_CUSTOMER.NAME,TBL_DM_CUSTOMER.CODE,TBL_DM_CUSTOMER.SECOND_CODE,TBL_DM_CUSTOMER.STATE,TBL_DM_CUSTOMER.FK_LKP_TYPE,TBL_DM_CUSTOMER.FK_CSMR_PARENT,TBL_DM_CUSTOMER.NATIONAL_CODE,TBL_DM_CUSTOMER.ECONOMIC_CODE,TBL_DM_CUSTOMER.FK_LKP_STATUS,TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE,TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE,TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_CUSTOMER_EXT.GUID,TBL_DM_CUSTOMER_EXT.FK_CUSTOMER,TBL_DM_CUSTOMER_EXT.PARTY_TYPE,TBL_DM_CUSTOMER_EXT.CUSTOMER_TYPE,TBL_DM_CUSTOMER_EXT.COMPANY_NAME,TBL_DM_CUSTOMER_EXT.FIRST_NAME,TBL_DM_CUSTOMER_EXT.LAST_NAME,TBL_DM_CUSTOMER_EXT.FATHER_NAME,TBL_DM_CUSTOMER_EXT.REGISTRATION_CODE,TBL_DM_CUSTOMER_EXT.ID_NUMBER,TBL_DM_CUSTOMER_EXT.BIRTHDATE,TBL_DM_CUSTOMER_EXT.LAST_UPDATE,TBL_DM_CUSTOMER_EXT.CHANGE_DATE as EXT_CHANGE_DATE,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER)  left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) " : " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
		sql += " where TBL_DM_CUSTOMER.SRV_PK = " + srvPk;
		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery(sql, null);
			List<Customer2> customers = readCustomers(cursor, withExtra, false);
			if (customers.isEmpty()) {
				throw new FinderException(null, "مشتری", new String[] { "SRV_PK" }, new Object[] { srvPk });
			}
			return customers.get(0);
		} catch (FinderException e) {
			throw new FinderException(null, "مشتری", new String[] { "SRV_PK" }, new Object[] { srvPk });
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Partial update by local attachment id: only non-null fields are written. Type and MIME type
	 * are written as the ids they already carry, with no lookup, unlike insertAttachment.
	 */
	public void updateAttachment(Attachment attachment) throws UpdateException {
		String where = "_id = " + attachment.getId();
		ContentValues contentValues = new ContentValues();
		if (attachment.getType() != null) {
			contentValues.put("FK_LKP_TYPE", attachment.getType().getId());
		}
		if (attachment.getMimeType() != null) {
			contentValues.put("FK_LKP_MIME_TYPE", attachment.getMimeType().getId());
		}
		if (attachment.getSrvPk() != null) {
			contentValues.put("SRV_PK", attachment.getSrvPk());
		}
		if (attachment.getName() != null) {
			contentValues.put("NAME", attachment.getName());
		}
		if (attachment.getIsPrimary() != null) {
			contentValues.put("IS_PRIMARY", attachment.getIsPrimary() ? 1 : 0);
		}
		if (attachment.getContent() != null) {
			contentValues.put("CONTENT", attachment.getContent());
		}
		if (attachment.getIsDeleted() != null) {
			contentValues.put("IS_DELETED", attachment.getIsDeleted() ? 1 : 0);
		}
		if (attachment.getHasChange() != null) {
			contentValues.put("HAS_CHANGE", attachment.getHasChange() ? 1 : 0);
		}

		try {
			database.update("TBL_DM_CUSTOMER_ATTACHMENT", contentValues, where, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "تصاویر مشتری", attachment);
		}
	}

	/**
	 * Forwards the whole list to the association DAO's insertAll.
	 */
	@Override
	public void saveProductAssociations(List<CustomerProductAssociateEntity> survayResults) {
		delegate.insertAll(survayResults);
	}

	/**
	 * Returns customers of the given FK_USRSLOF with an address location inside a box given as
	 * {minLat, maxLat, minLng, maxLng}. The distance column is formatted with nulls and is not
	 * used for ordering here.
	 */
	@Override
	public List<Customer2> findCustomersByCoordinates(long userSlofId, double[] minMaxLatLng) throws FinderException {
		Cursor cursor = null;
		String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER, TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER, TBL_DM_LOCATION.LATITUDE as LATITUDE, TBL_DM_LOCATION.LONGITUDE as LONGITUDE, (ABS(ifnull(%s,0) - LATITUDE) + ABS(ifnull(%s,0) - LONGITUDE)) as distance, TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id) left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)";
		// String.format writes the text null for both placeholders, so each becomes
		// ifnull(null,0), that is 0, and the column is just the absolute latitude plus the
		// absolute longitude.
		sql = String.format(sql, null, null);

		sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = " + userSlofId;
		// BETWEEN includes both ends, so {35.6, 35.8, 51.3, 51.5} keeps a point at 35.8, 51.3. A
		// customer with several located addresses can match once per address; readCustomers
		// collapses the repeats.
		sql += " and (" + "LATITUDE" + " not null " + " and " + "LATITUDE" + " BETWEEN " + minMaxLatLng[0] + " and "
				+ minMaxLatLng[1] + " and " + "LONGITUDE" + " not null " + " and " + "LONGITUDE" + " BETWEEN "
				+ minMaxLatLng[2] + " and " + minMaxLatLng[3] + " )";
		try {
			cursor = this.database.rawQuery(sql, null);
			return readCustomers(cursor, false, false);
		} catch (FinderException e) {
			throw new FinderException(e, "مشتری");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Hard-deletes every attachment of the customer with this server key, synced or not. An
	 * unknown or null key gives no local id and the condition FK_CUSTOMER = null, which deletes
	 * nothing.
	 */
	public void removeAttachmentsByCustomer(Long customerSrvPk) throws RemoveException {
		try {
			Long customerId = findOptionalCustomerId(customerSrvPk);
			String where = "FK_CUSTOMER = " + customerId;
			this.database.delete("TBL_DM_CUSTOMER_ATTACHMENT", where, null);
		} catch (DataBaseException e) {
			throw new RemoveException(e, "مشتری", new String[] { "CUSTOMER_SRV_PK" },
					new Object[] { customerSrvPk });
		}
	}

	/**
	 * Updates, and never inserts, the attachment row whose SRV_PK equals the item's server key,
	 * writing only non-null fields. Type and MIME type are looked up by their type code and code,
	 * unlike updateAttachment, which writes ids as they are.
	 */
	public void createAttachment(Attachment attachment) throws UpdateException {
		String where = "SRV_PK = " + attachment.getSrvPk();

		ContentValues contentValues = new ContentValues();
		if (attachment.getType() != null) {
			NamedEntry lkp1 = this.lookupDao.findNamedEntryByCodes(attachment.getType().getTypeCode(),
					attachment.getType().getCode());
			contentValues.put("FK_LKP_TYPE", (lkp1 != null) ? lkp1.getId() : null);
		}
		if (attachment.getMimeType() != null) {
			NamedEntry lkp2 = this.lookupDao.findNamedEntryByCodes(attachment.getMimeType().getTypeCode(),
					attachment.getMimeType().getCode());
			contentValues.put("FK_LKP_MIME_TYPE", (lkp2 != null) ? lkp2.getId() : null);
		}
		if (attachment.getSrvPk() != null) {
			contentValues.put("SRV_PK", attachment.getSrvPk());
		}
		if (attachment.getName() != null) {
			contentValues.put("NAME", attachment.getName());
		}
		if (attachment.getIsPrimary() != null) {
			contentValues.put("IS_PRIMARY", attachment.getIsPrimary() ? 1 : 0);
		}
		if (attachment.getContent() != null) {
			contentValues.put("CONTENT", attachment.getContent());
		}
		if (attachment.getIsDeleted() != null) {
			contentValues.put("IS_DELETED", attachment.getIsDeleted() ? 1 : 0);
		}
		if (attachment.getHasChange() != null) {
			contentValues.put("HAS_CHANGE", attachment.getHasChange() ? 1 : 0);
		}

		try {
			database.update("TBL_DM_CUSTOMER_ATTACHMENT", contentValues, where, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "تصاویر مشتری", attachment);
		}
	}

	/**
	 * Counts live links of the given FK_USRSLOF; because of the inner join, customers without a
	 * link row are not counted.
	 */
	@Override
	public long getCustomerCount(long userSlofId) {
		String sql = " select count(*) from TBL_DM_CUSTOMER join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)  where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = "
				+ userSlofId;
		return this.database.queryLong(sql);
	}

	/**
	 * Returns a page of customers of the given FK_USRSLOF matching every term in name or code,
	 * ordered by name. pageSize is inserted as text after LIMIT, and pageNumber is used directly
	 * as the row OFFSET: "20" and 40 give LIMIT 20 OFFSET 40, and 0 adds no OFFSET.
	 */
	@Override
	public List<Customer2> findCustomersByFilter(long cyvoTroId,
			String[] terms, int pageNumber, String pageSize)
			throws FinderException {
		String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
				+ "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,"
				+ "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
				+ " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0"
				+ " and FK_USRSLOF = " + cyvoTroId;

		String[] newTerms = trimNonEmpty(terms);
		if (newTerms != null) {
			int maxTerms = newTerms.length;
			if (maxTerms > 0) {
				sql += " and (";
				for (int i = 0; i < maxTerms; i++) {
					sql += "(TBL_DM_CUSTOMER.NAME like '%" + newTerms[i].trim().replace("'", "''")
							+ "%'" + " or TBL_DM_CUSTOMER.CODE like '%"
							+ newTerms[i].trim().replace("'", "''") + "%')";
					if (i < maxTerms - 1) {
						sql += " and ";
					}
				}
				sql += ")";
			}
		}

		sql += " order by TBL_DM_CUSTOMER.NAME";

		if (pageSize != null) {
			sql += " LIMIT " + pageSize;
			if (pageNumber > 0) {
				sql += " OFFSET " + pageNumber;
			}
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			try {
				return readCustomers(cursor, false, false);
			} catch (FinderException e) {
				throw new FinderException(e, "مشتری");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns one sales account by its own server key; no row is a FinderException naming SRV_PK.
	 */
	@Override
	public Suggestion findRecordByKey(final Long ascBranchId)
			throws FinderException {
		List<Suggestion> salesAccounts = findSalesAccounts("SRV_PK = "
				+ ascBranchId);
		if (salesAccounts.isEmpty())
			throw new FinderException(null, "حساب", new String[] { "SRV_PK" },
					new Object[] { ascBranchId });
		else
			return salesAccounts.get(0);
	}

	/**
	 * Returns the first bank account whose own _id equals the argument.
	 */
	@Override
	public SelectableItem findDetailByCustomer(Long customerId)
			throws FinderException {
		List<SelectableItem> extraFields = findBankAccounts("_id = "
				+ customerId);
		return extraFields.get(0);
	}

	/**
	 * Inserts a customer's account info row, then its receipt items and detailed balances under
	 * the new id. UNRECEIVED_CHEQUES_TOTAL_AMOUNT is taken from getStatus, the slot
	 * readAccountInfo fills from that column.
	 */
	@Override
	public void createRecord(final SalesDocument2 accountInfo)
			throws CreateException {
		ContentValues contentValues = new ContentValues();

		try {
			contentValues.put("BALANCE", accountInfo.getPaymentTerms());
			contentValues
					.put("FIRST_INVOICE_DATE",
							accountInfo.getIssueDate() != null ? accountInfo
									.getIssueDate().getTime() : null);
			contentValues.put("FIRST_INVOICE_NET_PRICE",
					accountInfo.getTaxNote());
			contentValues.put("FIRST_INVOICE_NUMBER",
					accountInfo.getSubtitle());
			contentValues.put("FK_CUSTOMER", accountInfo.getCustomer().getId());
			contentValues.put("NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES",
					accountInfo.getRevision());
			contentValues.put("NUMBER_OF_RECEIVED_CHEQUES",
					accountInfo.getPaymentCount());
			contentValues.put("NUMBER_OF_REJECTED_CHEQUES",
					accountInfo.getStatusCode());
			contentValues.put("NUMBER_OF_UNSETTLED_INVOICES",
					accountInfo.getVersion());
			contentValues.put("ONCREDIT_BALANCE",
					accountInfo.getPaymentTermsText());
			contentValues.put("RECEIVED_CHEQUES_TOTAL_AMOUNT",
					accountInfo.getReceivedChequesTotalAmount());
			contentValues.put("REJECTED_CHEQUES_TOTAL_AMOUNT",
					accountInfo.getRejectedChequesTotalAmount());
			contentValues.put("UNRECEIVED_CHEQUES_TOTAL_AMOUNT",
					accountInfo.getStatus());
			contentValues.put("UNSETTLED_INVOICES_TOTAL_AMOUNT",
					accountInfo.getUnsettledInvoicesTotalAmount());
			contentValues.put("CHANGE_DATE",
					DateTimeUtils.getCurrentTimeMillis());
			contentValues.put("CREATE_DATE",
					DateTimeUtils.getCurrentTimeMillis());
			contentValues.put("NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE",
					accountInfo.getItemCount());
			contentValues.put("UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE",
					accountInfo.getDiscountRate());
			contentValues.put("ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE",
					accountInfo.getSequence());
			contentValues.put("IS_CUSTOMER_BLOCKED", accountInfo.isPrinted());

			// The new row id ties the receipt items and detailed balances to this account.
			Long id = database.insert("TBL_DM_ACCOUNT_INFO", null,
					contentValues);

			List<AccountDetail> accountReceiptItems = new ArrayList<AccountDetail>();

			accountReceiptItems.addAll(accountInfo.getLines());
			accountReceiptItems.addAll(accountInfo.getDiscounts());
			accountReceiptItems.addAll(accountInfo.getPayments());

			insertReceiptItems(id, accountReceiptItems);
			saveDetailedAccountInfo(id, accountInfo.getTaxes());
		} catch (CreateException e) {
			throw new CreateException(e, "اطلاعات حساب", accountInfo);

		} catch (DataBaseException e) {
			throw new CreateException(e, "اطلاعات حساب", accountInfo);
		}

	}

	/**
	 * Returns the account info of a local customer id; detailfair also loads receipt items. Only
	 * the first row is read, and no row gives null rather than an exception.
	 */
	@Override
	public SalesDocument2 findDocumentById(Long customerId, boolean detailfair)
			throws FinderException {
		String sql = " select accInf._id,FK_CUSTOMER,NUMBER_OF_UNSETTLED_INVOICES,UNSETTLED_INVOICES_TOTAL_AMOUNT,NUMBER_OF_RECEIVED_CHEQUES,RECEIVED_CHEQUES_TOTAL_AMOUNT,NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES,UNRECEIVED_CHEQUES_TOTAL_AMOUNT,NUMBER_OF_REJECTED_CHEQUES,REJECTED_CHEQUES_TOTAL_AMOUNT,ONCREDIT_BALANCE,BALANCE,FIRST_INVOICE_DATE,FIRST_INVOICE_NUMBER,FIRST_INVOICE_NET_PRICE,NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE,UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE,ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE,IS_CUSTOMER_BLOCKED,accInf.CHANGE_DATE from TBL_DM_ACCOUNT_INFO accInf join TBL_DM_CUSTOMER customer on ( "
				+ " accInf.FK_CUSTOMER = customer._id) "
				+ " where FK_CUSTOMER = " + customerId;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			return readAccountInfo(cursor, detailfair);
		} catch (FinderException e) {
			throw new FinderException(e, "اطلاعات حساب",
					new String[] { "FK_CUSTOMER" },
					new Object[] { customerId });
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * customerId is a server key. The customer is loaded by SRV_PK, then its attachments are read
	 * by local id, pairing each attachment's SRV_PK with its CHANGE_DATE as text. An unknown
	 * customer gives an empty list.
	 */
	@Override
	public List<AttachmentPair> findAttachmentPairs(long customerId) {
		List<AttachmentPair> list = new ArrayList<AttachmentPair>();
		Cursor cursor = null;
		Customer2 customer = null;
		try {
			customer = loadCustomerById(customerId, false);
		} catch (FinderException e) {
			// an unknown customer yields an empty list
		}
		if (customer == null) {
			return list;
		}
		try {
			cursor = database.query("TBL_DM_CUSTOMER_ATTACHMENT",
					ColumnNames.CHANGE_TRACKING_COLUMNS, "FK_CUSTOMER = "
							+ customer.getId(), null);
			while (cursor.moveToNext()) {
				AttachmentPair pair = new AttachmentPair();
				pair.setId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
				if (!cursor.isNull(cursor.getColumnIndex("CHANGE_DATE"))) {
					pair.setChangeDate(cursor.getString(cursor
							.getColumnIndex("CHANGE_DATE")));
				}
				list.add(pair);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Sets the customer's FK_LKP_STATUS to the lookup with the given type and code; no other
	 * column changes.
	 */
	@Override
	public void updateCustomerNames(Long customerId, String parentKey,
			String childKey) throws UpdateException {
		try {
			NamedEntry customerState = lookupDao.findNamedEntryByCodes(parentKey,
					childKey);
			ContentValues contentValues = new ContentValues();
			contentValues.put("FK_LKP_STATUS", customerState.getId());
			String where = "_id = " + "? ";
			String[] args = { customerId.toString() };
			database.update("TBL_DM_CUSTOMER", contentValues, where, args);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "مشتری", new String[] { "_id" },
					new Object[] { customerId });
		}
	}

	/**
	 * Returns the non-deleted bank accounts of a local customer id.
	 */
	@Override
	public List<SelectableItem> findDetailsByCustomer(Long customerId)
			throws FinderException {
		String where = "FK_CSMR = " + customerId + " AND IS_DELETED = 0";
		return findBankAccounts(where);
	}
	
	/**
	 * Returns every bank account of a local customer id, soft-deleted ones included.
	 */
	public List<SelectableItem> findAllUserCustomers(Long personId)
			throws FinderException {
		String where = "FK_CSMR = " + personId;
		return findBankAccounts(where);
	}

	/**
	 * Writes server keys back onto addresses matched by the GUID they were inserted with. Each
	 * pair's key is the GUID and its value is the server key.
	 */
	@Override
	public void updateExtraFields(List<KeyValue> options)
			throws UpdateException {
		for (KeyValue keyValue : options) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("SRV_PK", keyValue.getValue());
				String where = "GUID = ? ";
				String[] args = { keyValue.getKey() };
				database.update("TBL_DM_ADDRESS", contentValues, where, args);
			} catch (DataBaseException e) {
				throw new UpdateException(e, "آدرس مشتری",
						new String[] { "SRV_PK" },
						new Object[] { keyValue.getValue() });
			}
		}
	}

	/**
	 * Returns the non-deleted addresses of a local customer id whose TYPE is in the list; types
	 * [1, 2] give TYPE in (1,2).
	 */
	@Override
	public List<Settings2> findHeadersByCustomerAndType(Long customerId,
			List<Integer> type) {
		String where = "FK_CSMR = " + customerId + " and TYPE in ("
				+ joinIds(type) + ") and IS_DELETED = 0";
		return findAddresses(where);
	}

	/**
	 * Overwrites CODE of a local customer id.
	 */
	@Override
	public void updateCustomerCode(long customerId, String customerCode)
			throws UpdateException {
		String where = "_id = " + customerId;
		ContentValues contentValues = new ContentValues();
		contentValues.put("CODE", customerCode);
		try {
			database.update("TBL_DM_CUSTOMER", contentValues, where, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "مشتری", new String[] { "_id" },
					new Object[] { customerId });
		}
	}

	/**
	 * Returns a page of customers of the given FK_USRSLOF, filtered by one search text, tags,
	 * broker and status. With a location, rows are ordered by a rough distance to it; without one,
	 * no ORDER BY is added and rows keep table order.
	 */
	@Override
	public List<Customer2> findCustomersNearLocation(long cyvoTroId,
			String likeCustomerId, BrokerFilter filter,
			List<Attribute> customerTagFilters, int pageNumber,
			String pageSize, Location location) throws FinderException {

		String detailTags = "";
		if (customerTagFilters != null && !customerTagFilters.isEmpty()) {
			detailTags = buildTagFilter(customerTagFilters);
		}

		Cursor cursor = null;
		// distance is the sum of the absolute coordinate differences. A location at 35.70, 51.40
		// and a customer at 35.72, 51.35 give 0.02 + 0.05 = 0.07. Without a location both
		// placeholders become null, and ifnull turns them into 0.
		String basicQuery = String.format(
				" select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER, TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER, TBL_DM_LOCATION.LATITUDE as LATITUDE, TBL_DM_LOCATION.LONGITUDE as LONGITUDE, (ABS(ifnull(%s,0) - LATITUDE) + ABS(ifnull(%s,0) - LONGITUDE)) as distance, TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS"
								+ " from TBL_DM_CUSTOMER"
								+ " left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
								+ " left join  TBL_DM_ADDRESS on (TBL_DM_ADDRESS.FK_CSMR=TBL_DM_CUSTOMER._id)"
								+ " left join TBL_DM_LOCATION on (TBL_DM_LOCATION._id=TBL_DM_ADDRESS.FK_LOCATION)",
						location != null ? location.getLatitude() : null,
						location != null ? location.getLongitude() : null);
		basicQuery += detailTags;
		basicQuery += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0"
				+ " and FK_USRSLOF = " + cyvoTroId;

		if (likeCustomerId != null && !likeCustomerId.isEmpty()) {
			// single quotes are doubled so the term stays inside the SQL literal
			String term = likeCustomerId.trim().replace("'", "''");
			basicQuery += " and (TBL_DM_CUSTOMER.NAME like '%"
					+ term + "%'"
					+ " or TBL_DM_CUSTOMER.CODE like '%" + term
					+ "%'" + " or SECOND_CODE like '%" + term
					+ "%'"
					+ " or TBL_DM_CUSTOMER.PHONE_NUMBER like '%"
					+ term
					+ "%'"
					+ " or TBL_DM_CUSTOMER.MOBILE_NUMBER like '%"
					+ term
					+ "%'"
					+ " or TBL_DM_CUSTOMER.MOBILE_NUMBER like '%"
					+ term
					+ "%'"
					+ " or TBL_DM_ADDRESS.NAME like '%" + term
					+ "%'" + " or TBL_DM_ADDRESS.PHONE_NUMBER like '%"
					+ term + "%'"
					+ " or TBL_DM_ADDRESS.LOCATION like '%"
					+ term + "%')";

		}

		if (filter != null) {
			MainBrokerData broker = filter.getBroker();
			if (broker != null) {
				basicQuery += " and (";
				basicQuery += "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS";

				basicQuery += " like '%," + broker.getId() + ",%'";

				basicQuery += ")";
			}
			String customerTypeCode = filter.getCode();
			if (customerTypeCode != null && !customerTypeCode.equals("")) {
				NamedEntry customerType = lookupDao.findNamedEntryByCodes(
						"SENDING_CUSTOMER_TYPE", customerTypeCode);
				if (customerType != null) {
					basicQuery += " and (";
					basicQuery += "TBL_DM_CUSTOMER.FK_LKP_STATUS = "
							+ customerType.getId();
					basicQuery += ")";
				}
			}
		}
		// distance is null is false (0) for located rows and true (1) for the rest, so customers
		// without a location come last.
		if (location != null) {
			basicQuery += " order by distance is null, distance ASC ";
		}

		// pageSize goes after LIMIT as text, and pageNumber is the row offset itself.
		if (pageSize != null) {
			basicQuery += " LIMIT " + pageSize;
			if (pageNumber > 0)
				basicQuery += " OFFSET " + pageNumber;

		}

		try {
			cursor = database.rawQuery(basicQuery, null);
			return readCustomers(cursor, false, false);
		} catch (FinderException e) {
			throw new FinderException(e, "مشتری");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Rewrites an address by local id, including SRV_PK and GUID from the object, and updates its
	 * location row when it has one. An address without settings gets FK_LOCATION NULL.
	 */
	@Override
	public void updateHeader(final Settings2 addressInfo)
			throws UpdateException {
		ContentValues contentValues = new ContentValues();

		String where = "_id = " + addressInfo.getId();

		try {
			contentValues.put("LOCATION", emptyToNull(addressInfo.getCode()));
			contentValues.put("PHONE_NUMBER", addressInfo.getSummary());
			contentValues.put("SRV_PK", addressInfo.getOwnerId());
			contentValues.put("TYPE", addressInfo.getPriority());
			contentValues
					.put("ZIP_CODE", emptyToNull(addressInfo.getDescription()));
			contentValues.put("GUID", addressInfo.getTitle());
			contentValues.put("NAME", emptyToNull(addressInfo.getReference()));

			// Link the regional division, inserting it first when it has no local id
			if (addressInfo.getOptions() != null) {
				Long id = null;
				if (addressInfo.getOptions().getId() != null) {
					contentValues.put("FK_REGIONAL_DIVISION", addressInfo
							.getOptions().getId());
				} else {
					ContentValues regionalDivisions = new ContentValues();
					regionalDivisions.put("SRV_PK", addressInfo.getOptions()
							.getSrvPk());
					regionalDivisions.put("NAME", addressInfo.getOptions()
							.getName());
					id = database.insert("TBL_DM_REGIONAL_DIVISION", null,
							regionalDivisions);
					contentValues.put("FK_REGIONAL_DIVISION", id);
				}
			}

			contentValues.put("FAX", emptyToNull(addressInfo.getCategory()));
			contentValues.put("EMAIL", emptyToNull(addressInfo.getNote()));
			contentValues.put("DETAIL", emptyToNull(addressInfo.getAuthor()));
			Long location = null;
			if (addressInfo.getSettings() != null) {
				location = addressInfo.getSettings().getId();
				LocationRecord locationRecord = addressInfo.getSettings();
				// These setters copy the record's own values back onto itself, so the only real
				// change before locationDao.update is the new change date.
				locationRecord.setChangeDate(new Date(DateTimeUtils
						.getCurrentTimeMillis()));
				locationRecord.setLatitude(addressInfo.getSettings()
						.getLatitude());
				locationRecord.setLongitude(addressInfo.getSettings()
						.getLongitude());
				locationRecord.setStatus(addressInfo.getSettings().getStatus());
				locationRecord.setProviderType(addressInfo.getSettings()
						.getProviderType());

				locationDao.update(locationRecord);
			}

			contentValues.put("FK_LOCATION", location);

			database.update("TBL_DM_ADDRESS", contentValues, where, null);

		} catch (DataBaseException e) {
			throw new UpdateException(e, "آدرس مشتری", addressInfo);
		}
	}

	/**
	 * Returns an address by local id, soft-deleted rows included; no row is a FinderException
	 * naming _id.
	 */
	public Settings2 getAddressById(Long id) throws FinderException {
		String where = "_id = " + id;
		List<Settings2> extraFieldss = findAddresses(where);
		if (extraFieldss.isEmpty())
			throw new FinderException(null, "آدرس مشتری",
					new String[] { "_id" }, new Object[] { id });
		else
			return extraFieldss.get(0);
	}

	/**
	 * Counts live links of the given FK_USRSLOF whose customer has the SENDING_CUSTOMER_TYPE
	 * status with the given code.
	 */
	@Override
	public long getCustomerTotal(long cyvoTroId, String parentKey) {
		String sql = " select count(*) from TBL_DM_CUSTOMER"
				+ " join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
				+ " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0"
				+ " and FK_USRSLOF = " + cyvoTroId
				+ " and FK_LKP_STATUS = "
				+ lookupDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", parentKey).getId();

		return database.queryLong(sql);
	}

    /**
     * Returns a page of customers of the given sales office, limited to those carrying every given
     * tag when any are passed. Each term must match the name, one of the codes, or one of the
     * phone numbers. No ORDER BY is added, so pages follow table order.
     */
    @Override
    public List<Customer2> findCustomersPaged(long salesOfficeId, String[] queries, List<Attribute> attributes, int offset, String limit, boolean withBrokers) throws FinderException {
        String tag = (attributes != null && !attributes.isEmpty()) ? buildTagFilter(attributes) : "";
        String sql = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, "
                + "TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, "
                + "TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, "
                + "TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, "
                + "TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, "
                + "TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS"
                + " from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) " + tag;
        sql += " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0" + " and FK_USRSLOF = " + salesOfficeId;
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
        // limit goes in as text; offset is added only when positive.
        if (limit != null) {
            sql += " LIMIT " + limit;
            if (offset > 0) {
                sql += " OFFSET " + offset;
            }
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            return readCustomers(cursor, false, false);
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * customerId is a server key, and a customer not stored locally is left alone. Otherwise every
     * stored attachment is removed, items not flagged deleted are inserted under the local id, and
     * the server keys of deleted items are removed afterwards in one call.
     */
    @Override
    public void createAttachments(Long customerId, List<Attachment> attachments) throws CreateException {
        if (attachments == null || attachments.isEmpty())
            return;
        Long id = findOptionalCustomerId(customerId);
        if (id != null) {
            try {
                removeAttachmentsByCustomer(customerId);
            } catch (RemoveException e) {
                throw new CreateException(e, "تصاویر مشتری", null);
            }
            List<Long> removed = new ArrayList<>();
            for (Attachment attachment : attachments) {
                try {
                    // Deleted items are collected and removed in one call after the loop; items
                    // with changes are inserted as well, since the stored rows were removed above,
                    // and the rest are inserted under the resolved customer id.
                    if (attachment.getDeleted() != null && attachment.getDeleted()) {
                        removed.add(attachment.getSecondaryIdValue());
                    } else if (attachment.getHasChange() != null && attachment.getHasChange()) {
                        insertAttachment(id, attachment);
                    } else {
                        insertAttachment(id, attachment);
                    }
                } catch (CreateException e) {
                    throw new CreateException(e, "تصاویر مشتری", attachment);
                }
            }
            // removeAttachments matches on SRV_PK alone, so rows with these server keys are
            // removed whichever customer they belong to.
            if (!removed.isEmpty()) {
                try {
                    removeAttachments(removed);
                } catch (RemoveException e) {
                    throw new CreateException(e, "تصاویر مشتری", null);
                }
            }
        }
    }

    /**
     * Returns a page of sales accounts of customers with a live link in the given sales office,
     * each term matching name or number, ordered by NUMBER. A read error gives an empty list.
     */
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
        sql += " order by TBL_DM_SALES_ACCOUNT.NUMBER";
        if (limit != null) {
            sql += " LIMIT " + limit;
            if (offset > 0) {
                sql += " OFFSET " + offset;
            }
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            return readSalesAccounts(cursor);
        } catch (FinderException e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Counts the sales accounts findRecordsPaged pages through (same join and filter). */
    public int countSalesAccounts(long salesOfficeId, String[] queries) {
        // Bound arguments carry the terms, so no quote doubling is needed. For example, terms
        // {"ab"} add one condition and two "%ab%" arguments after the office id.
        String sql = " select count(*) from TBL_DM_SALES_ACCOUNT join TBL_DM_USRSLOF_CSMR_INF on ("
                + " TBL_DM_SALES_ACCOUNT.FK_CSMR = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR)"
                + " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = ?";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(salesOfficeId));
        queries = trimNonEmpty(queries);
        if (queries != null) {
            for (String query : queries) {
                sql += " and (TBL_DM_SALES_ACCOUNT.NAME like ? or TBL_DM_SALES_ACCOUNT.NUMBER like ?)";
                args.add("%" + query.trim() + "%");
                args.add("%" + query.trim() + "%");
            }
        }
        try (Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Writes a server key onto the customer whose extension row has the given GUID; the item's
     * name carries the GUID and its id carries the server key. An unknown GUID throws before any
     * write.
     */
    @Override
    public void updateSchedule(ContainerItem containerItem) throws UpdateException {
        String sql = " select " +
                "TBL_DM_CUSTOMER_EXT.FK_CUSTOMER " +
                "from TBL_DM_CUSTOMER_EXT " +
                "where GUID = ?";
        Cursor cursor = null;
        Long localId;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(containerItem.getName())});
            // Only the first matching extension row is used.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                localId = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER"));
            } else {
                String[] parameters = {"GUID"};
                Object[] values = {containerItem.getName()};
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
            database.update("TBL_DM_CUSTOMER", cv, selection,
                    selectionArgs);
        } catch (DataBaseException e) {
            String[] parameters = {"_id"};
            Object[] values = {localId};
            throw new UpdateException(e, "مشتری", parameters, values);
        }
    }

    /**
     * Turns the BROKER_IDS of this customer's link row for the current sales office into broker
     * objects. ",3,7," splits into "", "3" and "7", and the empty piece is skipped. A NULL or
     * empty column gives an empty list, as does a missing row.
     */
    public List<MainBrokerData> getCustomerBrokers(Long customerId){
        Long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
        List<MainBrokerData> items = new ArrayList<>();
        String selection = "FK_CSMR = " + customerId + " and FK_USRSLOF = " + salesOfficeId;
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_USRSLOF_CSMR_INF",
                    ColumnNames.CUSTOMER_BROKER_COLUMNS, selection, null);
            if (cursor.moveToFirst()){
                int indexOfBrokerIds = cursor.getColumnIndex("BROKER_IDS");
                if (!cursor.isNull(indexOfBrokerIds)) {
                    // BROKER_IDS holds the broker ids as a comma-separated list
                    String brokerIds = cursor.getString(indexOfBrokerIds);
                    if (brokerIds != null && !brokerIds.isEmpty()) {
                        String[] splBrokerIds = brokerIds.split(",");
                        for (String brokerId : splBrokerIds) {
                            if (!brokerId.isEmpty()) {
                                // Whatever findById returns is added as is.
                                MainBrokerData broker = brokerDao.findById(Long.valueOf(brokerId));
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

    /**
     * Returns a customer by local id with its attachments loaded; getDetailedInfo adds the
     * extension columns. No row is a FinderException naming _id.
     */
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
        sql += " from TBL_DM_CUSTOMER " +
                (getDetailedInfo
                        ? "left join TBL_DM_CUSTOMER_EXT on ( TBL_DM_CUSTOMER._id = TBL_DM_CUSTOMER_EXT.FK_CUSTOMER)  "
                        + "left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
                        : "left join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ");
        sql += " where TBL_DM_CUSTOMER._id = " + id;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            List<Customer2> all = readCustomers(cursor, getDetailedInfo, true);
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

    /**
     * Hard-deletes every link row of the current sales office; the customer rows themselves stay.
     */
    @Override
    public void clearCustomers() throws UpdateException {
        try {
            database.delete("TBL_DM_USRSLOF_CSMR_INF", "FK_USRSLOF = ?",
                    new String[]{String.valueOf(SessionManager.getInstance().getCurrentUserSalesOfficeId())});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مشتریان کارمند مرکز فروش", null);
        }
    }

    /**
     * Narrows the current sales office's links to the current user's broker. Nothing happens when
     * that broker is not stored.
     */
    @Override
    public void keepCurrentBrokerCustomers() throws UpdateException {
        Long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
        Long brokerId = SessionManager.getInstance().getCurrentUser().getSrvPk();
        MainBrokerData broker = brokerDao.findByServerId(brokerId);
        if (broker != null) {
            // keep only the current broker's customers and narrow their BROKER_IDS to that broker
            try {
                // %% is a literal % in String.format. With broker 7, a row holding ",3,7,"
                // survives the delete and the update rewrites it to ",7,", while a row holding
                // ",3," is deleted. A NULL BROKER_IDS makes both conditions NULL, so such rows are
                // neither deleted nor changed.
                database.execSQL(String.format(" delete from TBL_DM_USRSLOF_CSMR_INF " +
                        "where FK_USRSLOF = %s  " +
                        "and BROKER_IDS not like '%%,%s,%%'", salesOfficeId, broker.getId()));
                database.execSQL(String.format(" update "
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

    /**
     * Writes linkId into the STATE column of a local customer id.
     */
    @Override
    public void updateCustomerLink(Long customerId, Long linkId) throws UpdateException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("STATE", linkId);
            String selection = "_id = ? ";
            String[] selectionArgs = {customerId.toString()};
            database.update("TBL_DM_CUSTOMER", cv, selection, selectionArgs);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مشتری", new String[]{"_id"}, new Object[]{customerId});
        }
    }

    /**
     * Counts by running the full select and taking the cursor's row count instead of count(*).
     * Each term must match name or code.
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

        if (filters != null) {
            int size = filters.length;
            if (size > 0) {
                sql += " and (";
                for (int i = 0; i < size; i++) {
                    // Quotes are doubled so a keyword cannot break out of the literal
                    String keyword = filters[i].trim().replace("'", "''");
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
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Rewrites bank accounts by server key and clears IS_DELETED. Each item's bank is replaced, on
     * the object, by the local bank found through its server key, and all statements then run
     * through executeAll. Text values pass through String.valueOf, so a null is stored as the text
     * null.
     */
    public void updateBankAccounts(List<SelectableItem> records) throws FinderException, UpdateException {

        List<String> statements = new ArrayList<String>();
        for (SelectableItem record : records) {

            try {
                record.setBank(dataDao.findBank(record.getBank().getServerPk()));
            } catch (FinderException e) {
                throw new FinderException(e, "حساب بانکی مشتری", new String[]{"FK_BANK"},
                        new Object[]{record.getBank().getCode()});
            }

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
            database.executeAll(statements);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "دلیل برگشت", null);
        }
    }

    /**
     * Returns an address by local id, soft-deleted rows included; no row is a FinderException
     * naming _id.
     */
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
     * Hard-deletes only the TBL_DM_CUSTOMER row of a local id.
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
     * Deletes the attachments whose SRV_PK is in the list; a null or empty list does nothing.
     */
    public void removeAttachments(List<Long> ids) throws RemoveException {
        if (ids == null || ids.isEmpty())
            return;
        String idsValue = "";
        for (Long id : ids) {
            idsValue += id + " ,";
        }
        String condition = "SRV_PK in ( " + idsValue;
        // For ids [4, 9] the text is "SRV_PK in ( 4 ,9 ,", and cutting at the last comma gives
        // "SRV_PK in ( 4 ,9 )".
        condition = condition.substring(0, condition.lastIndexOf(",")) + ")";
        try {
            database.delete("TBL_DM_CUSTOMER_ATTACHMENT", condition, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "تصاویر مشتری",
                    new String[]{"SRV_PK"}, new Object[]{idsValue});
        }

    }

    /**
     * Returns the sales account matched by its own server key.
     */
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
     * Returns the non-deleted attachments of a local customer id. Type and MIME type must both
     * resolve, or the read fails naming FK_CUSTOMER. The customer is loaded again for every row.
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
                    attachment
                            .setCustomer(fetchCustomerById(customerId, false));
                } catch (FinderException e) {
                    throw new FinderException(null, "تصاویر مشتری",
                            new String[]{"FK_CUSTOMER"},
                            new Object[]{customerId});
                }
                // Any HAS_CHANGE above 0 counts as changed.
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
     * Renames sales accounts by local id and clears IS_DELETED, running the statements through
     * executeAll. A null text or number is stored as the text null.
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
            database.executeAll(statements);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "حساب", null);
        }
    }

    /**
     * Returns the receipt items of an account info id, mapped by readCheques; the cursor is closed
     * here.
     */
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
     * Returns customers by local id that have a live link row for the given FK_USRSLOF;
     * correctZero adds the extension columns and detail mapping.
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
        sql += " where TBL_DM_CUSTOMER._id in ( " + joinIds(ids) + ") and TBL_DM_USRSLOF_CSMR_INF" +
                ".IS_DELETED = 0 and FK_USRSLOF = " + userId;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            return readCustomers(cursor, correctZero, false);
        } catch (FinderException e) {
            throw new FinderException(e, "مشتری");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns a customer by local id with no sales office limit; the parent loads in the read
     * helpers come through here. No row is a FinderException naming _id.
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
            ids.put(number, null);
        }
        // 120 keys run three queries, covering indexes 0 to 49, 50 to 99 and 100 to 119. Keys with
        // no stored customer keep their null.
        int limit = 50;
        for (int start = 0; start < customerNumbers.size(); start += limit) {
            String sql = "select _id, SRV_PK from TBL_DM_CUSTOMER where SRV_PK in (";
            int end = start + limit;
            sql += joinIdRange(customerNumbers, start,
                    (end > customerNumbers.size()) ? customerNumbers.size()
                            : end);
            sql += ")";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // When two rows share a server key, the later row's id wins.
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

    /**
     * Returns the detailed balance rows of an account info id; the cursor is closed here.
     */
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

    // The rest of this class (the interface methods below) stood in customer/CustomerDao.java.

    @Override
    public void setCustomerActive(boolean active, long customerId) throws UpdateException {
        // Sets HAS_CHANGE on every attachment of a local customer id; the boolean is stored as 1
        // or 0.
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


    /**
     * Returns the non-deleted addresses of a local customer id, ordered by _id.
     */
    @Override
    public List<Settings2> findHeadersByCustomer(Long fkCustomerId) {
        String condition = "FK_CSMR = " + fkCustomerId + " and IS_DELETED = 0";
        return findAddresses(condition);
    }

    /**
     * Returns the non-deleted addresses of several local customers whose TYPE is in the list; ids
     * [2, 5] and types [1] give FK_CSMR in (2,5) and TYPE in (1).
     */
    @Override
    public List<Settings2> findHeadersByIds(List<Long> ids, List<Integer> types) {
        String condition = "FK_CSMR in (" + joinIds(ids) + ") and "
                + "TYPE in (" + joinIds(types) + ") and IS_DELETED = 0";
        return findAddresses(condition);
    }

    /**
     * Customers of the user's sales office whose sending status (SENDING_CUSTOMER_TYPE) has the
     * given code.
     */
    public long countCustomersBySendingStatus(long userSlofId, String sendingStatusCode) {
        // An unknown status code gives 0 without querying.
        NamedEntry sendingType = dataDao.findNamedEntryByCodes("SENDING_CUSTOMER_TYPE", sendingStatusCode);
        if (sendingType == null)
            return 0;
        Cursor cursor = database.rawQuery(" select count(*) from TBL_DM_CUSTOMER join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) "
                + " where TBL_DM_USRSLOF_CSMR_INF.IS_DELETED = 0 and FK_USRSLOF = ? and TBL_DM_CUSTOMER.FK_LKP_STATUS = ?",
                new String[] {String.valueOf(userSlofId), String.valueOf(sendingType.getId())});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts TBL_DM_SALES_ACCOUNT rows of customers with a live link in the given sales office.
     * Each term is bound twice, once for name and once for number, and the count is the cursor's
     * row count.
     */
    @Override
    public int countCustomers(long userSlofId, String[] filter) {
        String selectClause = " select TBL_DM_SALES_ACCOUNT._id as _id, TBL_DM_SALES_ACCOUNT.SRV_PK as SRV_PK, TBL_DM_SALES_ACCOUNT.NAME as NAME, TBL_DM_SALES_ACCOUNT.NUMBER as NUMBER, TBL_DM_SALES_ACCOUNT.FK_CSMR as FK_CSMR, TBL_DM_SALES_ACCOUNT.CHANGE_DATE as CHANGE_DATE";
        String fromClause = " from TBL_DM_SALES_ACCOUNT join TBL_DM_USRSLOF_CSMR_INF on ( TBL_DM_SALES_ACCOUNT.FK_CSMR = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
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
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    /**
     * Returns the unavailability rows of a local customer id, mapped by readWorkSchedules.
     */
    @Override
    public List<Unavailability> findSchedulesByCustomer(Long idCustomer) {
        String selectClause = " select _id,SRV_PK,GUID,FK_LKP_ACTIVITY_TYPE,FK_CUSTOMER,SATURDAY,"
                + "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY";
        String fromClause = " from TBL_DM_CUSTOMER_UNAVAILABILITY_INF ";
        String whereClause = " where FK_CUSTOMER = " + idCustomer;
        String sql = selectClause + fromClause + whereClause;
        Cursor cursor = null;

        List<Unavailability> schedules;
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

    /**
     * True when an extension row exists for the local customer id.
     */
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

    /**
     * customerId is a server key. The customer is loaded by SRV_PK and IMAGES_LAST_FETCH_DATE of
     * its local row is set to changeDate; an unknown key throws before any write.
     */
    @Override
    public void linkCustomers(Long customerId, Long changeDate) throws FinderException, UpdateException {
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

    /**
     * Inserts sales accounts for a local customer id and writes each new row id back onto its
     * item. The first failure stops the loop, and earlier rows are kept.
     */
    @Override
    public void createCustomerItems(Long idCustomer, List<Suggestion> customerItems) throws CreateException {
        Iterator iterator = customerItems.iterator();

        while (iterator.hasNext()) {
            Suggestion ci = (Suggestion) iterator.next();

            try {
                ContentValues customer = new ContentValues();
                // An account without a name or number is named after its customer and gets a fixed number.
                if (ci.getName() == null || ci.getNumber() == null) {
                    String customerName = this.fetchCustomerById(idCustomer, false).getName();
                    ci.setName("\u062d\u0633\u0627\u0628 \u0645\u0634\u062a\u0631\u06cc " + customerName);
                    ci.setNumber("1234567890");
                }

                customer.put("FK_CSMR", idCustomer);
                customer.put("NAME", ci.getName());
                customer.put("NUMBER", ci.getNumber());
                customer.put("SRV_PK", ci.getSrvPk());
                ci.setId(this.database.insert("TBL_DM_SALES_ACCOUNT", null, customer));
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u062d\u0633\u0627\u0628", ci);
            }
        }

    }


    /**
     * Maps the association rows of a customer to display models with
     * CustomerMappersKt.toDisplayModel.
     */
    @Override
    public List<CustomerProductAssociationInfoData> findProductAssociations(long customerId) {
        return CollectionsKt.map(delegate.findByCustomerId(customerId), CustomerMappersKt::toDisplayModel);
    }

    /**
     * Clears IS_DELETED on the link row of one local customer in one sales office.
     */
    public void restoreCustomerLinks(Long usrSlofId, Long idCustomer) throws UpdateException {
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

    /**
     * Counts customers of the given sales office, optionally limited to those carrying every tag.
     * Each term is bound five times, for name, codes and phone numbers, so two terms bind ten
     * arguments in order.
     */
    @Override
    public int countFilteredCustomers(long userSlofId, String[] filter, List<Attribute> tags) {
        String selectClause = " select TBL_DM_CUSTOMER._id as _id, TBL_DM_CUSTOMER.SRV_PK as SRV_PK, TBL_DM_CUSTOMER.NAME as NAME, TBL_DM_CUSTOMER.CODE as CODE, TBL_DM_CUSTOMER.SECOND_CODE as SECOND_CODE, TBL_DM_CUSTOMER.STATE as STATE, TBL_DM_CUSTOMER.FK_LKP_TYPE as FK_LKP_TYPE, TBL_DM_CUSTOMER.FK_CSMR_PARENT as FK_CSMR_PARENT, TBL_DM_CUSTOMER.NATIONAL_CODE as NATIONAL_CODE, TBL_DM_CUSTOMER.ECONOMIC_CODE as ECONOMIC_CODE, TBL_DM_CUSTOMER.FK_LKP_STATUS as FK_LKP_STATUS, TBL_DM_CUSTOMER.IMAGES_LAST_FETCH_DATE as IMAGES_LAST_FETCH_DATE, TBL_DM_CUSTOMER.CHANGE_DATE as CHANGE_DATE, "
                + "TBL_DM_CUSTOMER.PHONE_NUMBER as PHONE_NUMBER,"
                + "TBL_DM_CUSTOMER.MOBILE_NUMBER as MOBILE_NUMBER,"
                + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS as BROKER_IDS";
        String fromClause = " from TBL_DM_CUSTOMER left join TBL_DM_USRSLOF_CSMR_INF on ( "
                + "TBL_DM_CUSTOMER._id = TBL_DM_USRSLOF_CSMR_INF.FK_CSMR) ";
        if (tags != null && !tags.isEmpty()) {
            fromClause = fromClause + buildTagFilter(tags);
        }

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
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    /**
     * Soft-deletes every link row of the given FK_USRSLOF; the parameter names a sales office link
     * set, not a customer.
     */
    @Override
    public void deleteCustomer(Long usrSlofId) throws UpdateException {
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

    /**
     * Inserts a batch of new customers with their related rows, then links only those with a
     * visitor plan to the given FK_USRSLOF in one batch. Customers are written one by one, so a
     * failure leaves earlier ones stored.
     */
    @Override
    public void createCustomerLinks(List<Customer2> customers, Long usrSlofId) throws CreateException {
        List customersWithVisitorPlan = new ArrayList();
        // The main broker is looked up once per batch by the current user's server key (as BrokerService.findCurrentBroker) and shared by
        // every customer that arrives without brokers.
        Long userCompanyId = SessionManager.getInstance().getCurrentUser().getSrvPk();
        MainBrokerData brokerData = brokerDao.findByServerId(userCompanyId);
        List brokers = new ArrayList();
        if (brokerData != null)
            brokers.add(brokerData.getId());

        Iterator iterator = customers.iterator();

        while (iterator.hasNext()) {
            Customer2 customer = (Customer2) iterator.next();
            // Customers without brokers are assigned the current user's main broker.
            if (customer.getBrokerIds() == null || customer.getBrokerIds().isEmpty()) {
                // The list object is shared, not copied, so a change to one customer's broker list
                // shows in every customer that received it.
                customer.setBrokerIds(brokers);
            }

            try {
                // The customer row goes first, because every later row needs its local id, which
                // is also set on the object.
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
                    customersWithVisitorPlan.add(customer);
                }

                // Extension, unavailability and extra field rows are written only when the
                // customer carries both extension objects.
                if (customer.getExtension() != null && customer.getExtensionInfo() != null) {
                    this.insertCustomerExt(customer);
                    if (customer.getUnavailabilities() != null && !customer.getUnavailabilities().isEmpty()) {
                        this.saveUnavailability(customerId, customer.getUnavailabilities());
                    }

                    if (customer.getExtraFields() != null && !customer.getExtraFields().isEmpty()) {
                        this.saveExtraFields(customerId, customer.getExtraFields());
                    }
                }

                if (customer.getAttachments() != null && customer.getAttachments().size() > 0) {
                    if (customer.getServerId() != null) {
                        this.removeAttachmentsByCustomer(customer.getServerId());
                    } else if (customer.getId() != null) {
                        this.deleteCustomerAttachments(customerId);
                    }

                    this.saveContacts(customer.getServerId(), customer.getId(), customer.getAttachments());
                } else {
                    // With no attachments, the stored ones are still removed by server id, which may be
                    // null for customers never synced.
                    this.removeAttachmentsByCustomer(customer.getServerId());
                }

                if (customer.getBankAccounts() != null && !customer.getBankAccounts().isEmpty()) {
                    // A new customer has no stored bank accounts, so all of them are inserted.
                    this.saveBankAccounts(customerId, customer.getBankAccounts());
                }
            } catch (DataBaseException e) {
                throw new CreateException(e, "\u0645\u0634\u062a\u0631\u06cc", customer);
            }
        }

        // Links are created only for customers with a visitor plan; the others stay stored but
        // unlinked.
        if (!customersWithVisitorPlan.isEmpty()) {
            try {
                this.createUserSlofLinks(customersWithVisitorPlan, usrSlofId);
            } catch (CreateException e) {
                throw new CreateException(e, "\u0645\u0634\u062a\u0631\u06cc", null);
            }
        }

    }


    /**
     * Soft-deletes every bank account of a local customer id.
     */
    public void deleteBankAccounts(Long idCustomer) throws UpdateException {
        String sql = String.format(" update %s set %s = 1 " + " where %s = %s", "TBL_DM_CUSTOMER_BANK_ACCOUNT", "IS_DELETED", "FK_CSMR", idCustomer);

        try {
            this.database.execSQL(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u062f\u0644\u06cc\u0644 \u0628\u0631\u06af\u0634\u062a", null);
        }

    }

    /**
     * Returns the same results as findCustomersNearLocation, but several search terms are bound as
     * parameters and the page size is bound too; only the offset is appended as text.
     */
    @Override
    public List<Customer2> findCustomersNearLocationPaged(long usrSlofId, String[] filter, BrokerFilter customerFilter,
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
                queryString = queryString + "(TBL_DM_CUSTOMER.NAME like ?" + " or TBL_DM_CUSTOMER.CODE like ?" + " or SECOND_CODE like ?" + " or TBL_DM_CUSTOMER.PHONE_NUMBER like ?" + " or TBL_DM_CUSTOMER.MOBILE_NUMBER like ?" + " or TBL_DM_ADDRESS.NAME like ?" + " or TBL_DM_ADDRESS.PHONE_NUMBER like ?" + " or TBL_DM_ADDRESS.LOCATION like ?)";
                // Eight patterns per term, one for each placeholder in the group.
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
                brokerQ = brokerQ + "TBL_DM_USRSLOF_CSMR_INF.BROKER_IDS" + " like '%," + mainBroker.getId() + ",%'";
                brokerQ = brokerQ + ")";
                sql = sql + brokerQ;
            }

            String customerType = customerFilter.getCode();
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
            brokerQ = " order by distance is null, distance ASC ";
            sql = sql + brokerQ;
        }

        if (limit != null) {
            // LIMIT is the last placeholder, so its argument is added after all the term patterns.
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
