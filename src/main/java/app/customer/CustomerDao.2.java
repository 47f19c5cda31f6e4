package app.customer;

import app.account.AccountDao;
import app.base.DaoBase;
import app.dao3.DataDao;
import app.location3.LocationDao;
import app.model2.AccountDetail;
import app.model2.Attribute;
import app.model2.ChildCustomer;
import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.Settings2;
import app.model2.ViewState;
import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.processor.model.AttachmentPair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomerDao extends DaoBase implements app.customer.dao.CustomerDao {

    private DataDao dataDao;
    private AccountDao accountDao;
    private LocationDao locationDao;

    private void replaceExtraFields(Long customerId, List<ChildCustomer> extraFields) throws CreateException {
        String whereClause = "FK_CUSTOMER = ?";
        String[] whereArgs = new String[]{customerId.toString()};
        try {
            // Existing rows are deleted before the new list is saved, so the stored set always
            // equals the given list. Errors from either step are reported as a CreateException.
            database.delete("TBL_DM_CUSTOMER_EXTRA_FIELD_INF", whereClause, whereArgs);
            saveExtraFields(customerId, extraFields);
        } catch (CreateException e) {
            throw new CreateException(e, "اطلاعات تکمیلی مشتری", null);
        } catch (DataBaseException e) {
            throw new CreateException(e, "اطلاعات تکمیلی مشتری", null);
        }
    }

    private void updateCustomer(Long customerId, Customer2 customer) throws UpdateException {
        ContentValues values = new ContentValues();
        try {
            // The parent is given by its server key and resolved to its local id. If the parent is
            // not found, a FinderException is thrown, which is reported as an UpdateException.
            Long parentId = (customer.getParentCustomer() != null) ? loadCustomerById(customer.getParentCustomer().getSrvPk(), false).getId() : null;
            NamedEntry sendingType = dataDao.findEntryByCodes("SENDING_CUSTOMER_TYPE", "1");
            NamedEntry customerType = dataDao.findEntryByCodes("CUSTOMER_TYPE", customer.getCustomerType().getSortKey());

            values.put("NAME", customer.getName());
            // A null registration code leaves the stored CODE unchanged. An empty second code, by
            // contrast, clears SECOND_CODE.
            if (customer.getRegistrationCode() != null)
                values.put("CODE", customer.getRegistrationCode());
            if (customer.getSecondCode() != null && !customer.getSecondCode().isEmpty())
                values.put("SECOND_CODE", customer.getSecondCode());
            else
                values.putNull("SECOND_CODE");
            // A null state is stored as -1.
            values.put("STATE", customer.getState() != null ? customer.getState() : -1);
            values.put("FK_LKP_TYPE", customerType.getId());
            values.put("FK_CSMR_PARENT", parentId);
            // Updating a customer always clears its deleted flag.
            values.put("IS_DELETED", 0);
            values.put("NATIONAL_CODE", customer.getIdNumber() == null ? null : customer.getIdNumber());
            values.put("ECONOMIC_CODE", customer.getEconomicCode() == null ? null : customer.getEconomicCode());
            // The status is always set to the SENDING_CUSTOMER_TYPE entry with code "1". The same
            // entry is also copied onto the passed customer object.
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

    private void saveAddresses2(Long customerId, List<Settings2> addresses) throws UpdateException {
        for (Settings2 address : addresses) {
            // A missing address, including one whose lookup throws FinderException, is treated as
            // new and goes to the insert branch.
            Settings2 existingAddress = findAddress(address);
            try {
                if (existingAddress != null) {
                    // Location handling depends on whether a location exists on each side. If both
                    // exist, the stored one is updated. If only the incoming one exists, it is
                    // inserted and linked. If only the stored one exists, it is unlinked and then
                    // deleted.
                    if (address.getSettings() != null) {
                        if (existingAddress.getSettings() != null) {
                            LocationRecord location = existingAddress.getSettings();
                            location.setChangeDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                            location.setLatitude(address.getSettings().getLatitude());
                            location.setLongitude(address.getSettings().getLongitude());
                            location.setStatus(dataDao.findEntryByCodes(address.getSettings().getStatus().getCode(), address.getSettings().getStatus().getSortKey()));
                            locationDao.update(location);
                        } else {
                            LocationRecord location = address.getSettings();


                            ContentValues valuesLocation = new ContentValues();
                            valuesLocation.put("LATITUDE", location.getLatitude());
                            valuesLocation.put("LONGITUDE", location.getLongitude());
                            valuesLocation.put("ACCURACY", location.getAccuracy());
                            valuesLocation.put("FK_LKP_PROVIDER", dataDao.findEntryByCodes(location.getProviderType().getCode(), location.getProviderType().getSortKey()).getId());
                            valuesLocation.put("FK_LKP_STATUS", dataDao.findEntryByCodes(address.getSettings().getStatus().getCode(), address.getSettings().getStatus().getSortKey()).getId());
                            valuesLocation.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
                            Long locationId = database.insert("TBL_DM_LOCATION", null, valuesLocation);
                            String qry;
                            // The address is matched by SRV_PK when it has a server key, and by
                            // the local _id otherwise. The same rule is used when the address row
                            // is updated further down.
                            if (existingAddress.getOwnerId() != null)
                                qry = String.format("UPDATE TBL_DM_ADDRESS SET FK_LOCATION = %s  WHERE SRV_PK = %s", locationId, existingAddress.getOwnerId());
                            else
                                qry = String.format("UPDATE TBL_DM_ADDRESS SET FK_LOCATION = %s  WHERE _id = %s", locationId, existingAddress.getId());
                            database.execSQL(qry);
                        }
                    } else if (existingAddress.getSettings() != null) {
                        ContentValues values = new ContentValues();
                        // The foreign key is cleared before the location row is deleted, so the
                        // address never points at a location that has been removed.
                        values.putNull("FK_LOCATION");
                        String whereClause = "SRV_PK = " + address.getOwnerId();
                        database.update("TBL_DM_ADDRESS", values, whereClause, null);
                        locationDao.delete(existingAddress.getSettings().getId());
                    }
                    ContentValues values = new ContentValues();
                    // If the incoming code is null, the stored code is kept. Empty strings on
                    // either side are saved as NULL.
                    values.put("LOCATION", address.getCode() == null ? this.emptyToNull(existingAddress.getCode()) : this.emptyToNull(address.getCode()));
                    values.put("PHONE_NUMBER", address.getSummary());
                    values.put("TYPE", address.getPriority());
                    // Saving an address clears its deleted flag, so a row that was deleted earlier
                    // comes back.
                    values.put("IS_DELETED", "0");
                    values.put("ZIP_CODE", this.emptyToNull(address.getDescription()));
                    values.put("NAME", emptyToNull(address.getTitle()));
                    if (address.getOptions() != null) {
                        if (address.getOptions().getId() != null) {
                            values.put("FK_REGIONAL_DIVISION", address.getOptions().getId());
                        } else {
                            ContentValues regionalDivisionValues = new ContentValues();
                            regionalDivisionValues.put("SRV_PK", address.getOptions().getSrvPk());
                            regionalDivisionValues.put("NAME", address.getOptions().getName());
                            // A regional division without a local id is inserted as a new row, and
                            // its generated id is used as the foreign key.
                            long regionalDivisionId = database.insert("TBL_DM_REGIONAL_DIVISION", null, regionalDivisionValues);
                            values.put("FK_REGIONAL_DIVISION", regionalDivisionId);
                        }
                    }

                    values.put("FAX", emptyToNull(address.getCategory()));
                    values.put("EMAIL", emptyToNull(address.getNote()));
                    values.put("DETAIL", emptyToNull(address.getAuthor()));
                    String queryStr = (address.getOwnerId() != null) ? "SRV_PK = " + address.getOwnerId() : "_id = " + address.getId();
                    database.update("TBL_DM_ADDRESS", values, queryStr, null);
                } else {//new Add
                    Long locationId = null;
                    if (address.getSettings() != null) {
                        LocationRecord location = address.getSettings();


                        ContentValues valuesLocation = new ContentValues();
                        valuesLocation.put("LATITUDE", location.getLatitude());
                        valuesLocation.put("LONGITUDE", location.getLongitude());
                        valuesLocation.put("ACCURACY", location.getAccuracy());
                        valuesLocation.put("FK_LKP_PROVIDER", dataDao.findEntryByCodes(location.getProviderType().getCode(), location.getProviderType().getSortKey()).getId());
                        valuesLocation.put("FK_LKP_STATUS", dataDao.findEntryByCodes(address.getSettings().getStatus().getCode(), address.getSettings().getStatus().getSortKey()).getId());
                        valuesLocation.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
                        locationId = database.insert("TBL_DM_LOCATION", null, valuesLocation);
                    }
                    ContentValues values = new ContentValues();
                    values.put("FK_CSMR", customerId);
                    String code = address.getCode();
                    // When a new address has no code, its author value is used as the location
                    // code.
                    if (code == null || code.equals(""))
                        code = address.getAuthor();
                    values.put("LOCATION", emptyToNull(code));
                    values.put("PHONE_NUMBER", address.getSummary());
                    values.put("SRV_PK", address.getOwnerId());
                    values.put("TYPE", address.getPriority());
                    values.put("FK_LOCATION", locationId);
                    values.put("ZIP_CODE", emptyToNull(address.getDescription()));
                    // Every new address gets a new random GUID.
                    values.put("GUID", UUID.randomUUID().toString());
                    values.put("NAME", emptyToNull(address.getTitle()));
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
                // A failure on any address stops the loop. Addresses saved before it stay written.
                throw new UpdateException(e, "آدرس مشتری", address);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "آدرس مشتری", address);
            }
        }
    }

    private void deleteAccountReceiptItems(Long accountId) throws RemoveException {
        // All receipt items of the account are removed, whatever their type.
        String whereClause = "FK_ACCOUNT_INFO = " + accountId;
        try {
            database.delete("TBL_DM_ACCOUNT_RECEIPT_ITEM", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "چک های پرونده مشتری", new String[]{"FK_ACCOUNT_INFO"}, new Object[]{accountId});
        }
    }

    private void deleteCustomerAttachments(Long customerId) throws RemoveException {
        try {
            // Only attachments with no SRV_PK are removed. Rows that already carry a server key
            // are kept, so this clears just the attachments that exist only locally.
            String whereClause = "FK_CUSTOMER = " + customerId + " AND SRV_PK IS NULL";
            database.delete("TBL_DM_CUSTOMER_ATTACHMENT", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "مشتری", new String[]{"CUSTOMER_ID"}, new Object[]{customerId});
        }
    }

    private void saveCustomerGroups(Long customerId, @NonNull List<Attribute> customerGroups) throws CreateException {
        List<Long> customerGroupIds = new ArrayList<>();
        for (Attribute customerGroup : customerGroups) {
            try {
                // Every group is resolved before anything is linked. If one lookup fails, no group
                // is linked.
                Attribute attribute = accountDao.findCustomerGroup(customerGroup.getSrvPk(), customerGroup.getCategory().getName());
                customerGroupIds.add(attribute.getId());
            } catch (FinderException e) {
                throw new CreateException(e, "برچسب گروه بندی مشتری", customerGroup);
            }
        }
        accountDao.linkCustomerGroups(customerGroupIds, customerId);
    }

    private void deleteDetailedAccountInfo(Long accountId) throws RemoveException {
        String whereClause = "FK_ACCOUNT_INFO = " + accountId;
        try {
            // All detailed account rows of the account are removed.
            database.delete("TBL_DM_DETAILED_ACCOUNT_INFO", whereClause, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "ریز مانده حساب مشتری", new String[]{"FK_ACCOUNT_INFO"}, new Object[]{accountId});
        }
    }

    private Settings2 findAddress(Settings2 address) {
        Settings2 existingAddress;
        try {
            // A FinderException is treated as "not found" and gives null.
            existingAddress = (address.getOwnerId() != null) ? findHeaderByCustomerId(address.getOwnerId()) : getAddressById(address.getId());
        } catch (FinderException ex) {
            existingAddress = null;
        }
        return existingAddress;
    }

    // Joins only the customers that carry every one of the given tags.
    private static String buildTagFilter(List<Attribute> tagIds) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" inner join (");
        int count = 0;
        for (Attribute tagId : tagIds) {
            // Each tag adds one subquery, and the subqueries are joined by INTERSECT. A customer
            // therefore passes only if it has every listed tag, and the tags must not be deleted.
            // For tags with ids 5 and 9 the join body is "select ... where tag._id = 5 intersect
            // select ... where tag._id = 9".
            queryBuilder.append(" select distinct cti.fk_customer from TBL_DM_CUSTOMER_TAG_INF cti inner join TBL_DM_TAG tag on (cti.fk_tag = tag._id and tag.is_deleted = 0) where tag._id = ").append(tagId.getId());
            // INTERSECT goes between subqueries, never after the last one. One tag gives a single
            // subquery with no INTERSECT.
            if (count < tagIds.size() - 1)
                queryBuilder.append(" intersect ");
            count++;
        }
        queryBuilder.append(") tbl on (tbl.fk_customer = TBL_DM_CUSTOMER._id) ");
        return queryBuilder.toString();
    }

    private String buildSearchClause(String[] searchText) {
        String[] str = trimNonEmpty(searchText);
        String search = "";
        // If no non-empty terms are left after trimming, this returns an empty string and the
        // query is not filtered.
        if (str != null && str.length > 0) {
            search = search + " and (";
            for (int i = 0; i < str.length; i++) {
                // Single quotes are doubled because the term is placed directly inside a SQL
                // string literal. For example, O'Neil becomes O''Neil.
                String term = str[i].trim().replace("'", "''");
                // Every term must match one of the name, code or second code columns. The terms
                // are joined with AND, so "ali 12" finds only rows that contain both "ali" and
                // "12".
                search = search + "(TBL_DM_CUSTOMER.NAME like '%" + term + "%' or TBL_DM_CUSTOMER.CODE like '%" + term + "%' or SECOND_CODE like '%" + term + "%')";
                if (i < str.length - 1)
                    search = search + " and ";
            }
            search = search + ")";
        }
        return search;
    }

    private SalesDocument2 readAccountInfo(Cursor c, boolean loadFullData) {
        SalesDocument2 account = new SalesDocument2();
        // Only the first row of the cursor is read. If the cursor has no row, the method returns
        // null instead of an empty object.
        if (c.moveToNext()) {

            // The numeric columns are stored as strings by string concatenation. A balance of 1500
            // becomes "1500.0".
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
            long issueDate = c.getLong(c.getColumnIndex("FIRST_INVOICE_DATE"));
            // A stored value of 0 means there is no first invoice date, so null is set instead of
            // a 1970 date.
            account.setIssueDate(issueDate != 0L ? new Date(issueDate) : null);
            account.setDueDate(new Date(c.getLong(c.getColumnIndex("CHANGE_DATE"))));

            List<AccountDetail> cashList = new ArrayList<>();
            List<AccountDetail> chequeList = new ArrayList<>();
            List<AccountDetail> chequeBouncedList = new ArrayList<>();

            if (loadFullData) {
                // Only receipt items of type "3" are split, by their receive type "1", "2" or "3".
                for (AccountDetail item : findReceiptItems(account.getId())) {
                    // The else-if chain belongs to the inner receive-type check. Items whose type
                    // is not "3" are never added to any list. Items of type "3" with any other
                    // receive type are also dropped.
                    if (item.getType().getSortKey().equals("3"))
                        if (item.getReceiveType().getSortKey().equals("1"))
                            cashList.add(item);
                        else if (item.getReceiveType().getSortKey().equals("2"))
                            chequeList.add(item);
                        else if (item.getReceiveType().getSortKey().equals("3"))
                            chequeBouncedList.add(item);
                }
            }
            account.setLines(cashList);
            account.setDiscounts(chequeList);
            account.setPayments(chequeBouncedList);
            // Detailed account info is loaded even when loadFullData is false. Only the three
            // receipt lists stay empty in that case.
            account.setTaxes(findDetailedAccountInfo(account.getId()));
        } else {
            account = null;
        }
        return account;
    }

    private List<AccountDetail> readCheques(Cursor c) {
        List<AccountDetail> result = new ArrayList<>();
        while (c.moveToNext()) {
            AccountDetail accountReceiptItem = new AccountDetail();
            accountReceiptItem.setId(c.getLong(c.getColumnIndex("_id")));
            SalesDocument2 detailedAccountInfo = new SalesDocument2();
            detailedAccountInfo.setId(c.getLong(c.getColumnIndex("FK_ACCOUNT_INFO")));
            accountReceiptItem.setInvoice(detailedAccountInfo);
            accountReceiptItem.setInvoice(null);
            Long lkpAccountReceiptType = c.getLong(c.getColumnIndex("FK_LKP_TYPE"));
            accountReceiptItem.setType(dataDao.findEntry(lkpAccountReceiptType));
            Long lkpAccountReceiptReceiveType = c.getLong(c.getColumnIndex("FK_LKP_RCV_TYPE"));
            accountReceiptItem.setReceiveType(dataDao.findEntry(lkpAccountReceiptReceiveType));
            accountReceiptItem.setNumber(c.getString(c.getColumnIndex("NUMBER")));
            accountReceiptItem.setAccountNumber(c.getString(c.getColumnIndex("ACCOUNT_NUMBER")));
            accountReceiptItem.setAmount(c.getString(c.getColumnIndex("AMOUNT")));
            accountReceiptItem.setSayadNumber(c.getString(c.getColumnIndex("SAYAD_NUMBER")));
            final int fkBank = c.getColumnIndex("FK_BANK");
            // The bank stays null when FK_BANK is NULL or when the bank lookup fails.
            if (!c.isNull(fkBank)) {
                Long bankId = c.getLong(fkBank);
                try {
                    accountReceiptItem.setBank(dataDao.findBankById(bankId));
                } catch (FinderException e) {
                    accountReceiptItem.setBank(null);
                }
            }
            accountReceiptItem.setBranch(c.getString(c.getColumnIndex("BRANCH")));
            // Date columns that are NULL leave the matching field unset.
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

    private List<AttachmentPair> readAttachmentPairs(Cursor c) {
        List<AttachmentPair> result = new ArrayList<>();
        while (c.moveToNext()) {
            AttachmentPair attachment = new AttachmentPair();
            // The attachment id is the server key (SRV_PK), not the local _id.
            attachment.setId(c.getLong(c.getColumnIndex("SRV_PK")));
            // The last fetch date is stored as its epoch-millisecond number in string form.
            if (!c.isNull(c.getColumnIndex("IMAGES_LAST_FETCH_DATE")))
                attachment.setChangeDate(String.valueOf(c.getLong(c.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
            result.add(attachment);
        }
        return result;
    }

    private void replaceUnavailabilities(Long customerId, List<ViewState> unavailabilities) throws CreateException {
        String whereClause = "FK_CUSTOMER = ?";
        String[] whereArgs = new String[]{customerId.toString()};
        try {
            // As with the extra fields, this replaces all unavailability rows for the customer
            // with the given list.
            database.delete("TBL_DM_CUSTOMER_UNAVAILABILITY_INF", whereClause, whereArgs);
            saveUnavailability(customerId, unavailabilities);
        } catch (CreateException e) {
            throw new CreateException(e, "روزهای عدم دسترسی کاربر", null);
        } catch (DataBaseException e) {
            throw new CreateException(e, "روزهای عدم دسترسی کاربر", null);
        }
    }
}
