/*
 * Reads and writes a sales app's master data in SQLite through the inherited database accessor.
 * The data covers the corporation row and its feature flags, currencies and their office links,
 * banks, sales types, sales areas and their office links, payer types, payment agreements, extra
 * customer fields, payment service providers with their QR code fields, regional divisions linked
 * to user offices, administration pages, and warning and error messages. Many tables share one
 * cycle: a method flags every row IS_DELETED = 1, update methods set IS_DELETED = 0 on the rows
 * they match by key, and create methods insert new rows, so flagged rows that no update names stay
 * flagged. Private query helpers map cursor columns onto model setters and close the cursor in
 * finally, and public finders wrap them and throw FinderException when nothing matches. Lookup
 * entries come from the LookupCache singleton, and office currency links go through a lazily built
 * office DAO.
 */
package app.dao4;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao3.DataDao;
import app.dao3.TableColumns;
import app.database.DocumentDao;
import app.model2.AutoCompleteItem;
import app.model2.ContactLink;
import app.model2.Customer3;
import app.model2.Document2;
import app.model2.FormItem;
import app.model2.Membership;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.PersonName;
import app.model2.Profile;
import app.model2.Reservation;
import app.model2.SalesArea2;
import app.model2.SelectableItem3;
import app.model2.Tag;
import app.model2.TextValue;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.sales.ServiceLocator;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cursor.getColumnIndex returns -1 for an unknown column, and Android lint's Range check flags
 * passing that straight into the cursor getters. The class-wide suppression silences the check for
 * every method here, so a misspelt column name shows up only at run time when the getter is called
 * with -1.
 */
@SuppressLint("Range")
public class SalesDatabaseDao extends DaoBase implements DataDao {

    /**
     * Office DAO used only for currency-to-office links. It is built on first use by getOfficeDao
     * and then reused, so read it through that getter and never through this field.
     */
    private DocumentDao   officeDao;

    /**
     * Hands the accessor to DaoBase. All SQL in this class, and the office DAO built in
     * getOfficeDao, runs through the inherited database reference.
     */
    public SalesDatabaseDao(SqliteAccessor db) {
        super(db);

    }

    /**
     * The first argument matches a lookup's TYPE and the second its CODE. queryLookups maps TYPE
     * to code and CODE to sortKey, so callers pass getType().getCode() then
     * getType().getSortKey(). The cache may return null, which findNamedEntryByCodesChecked turns
     * into a FinderException.
     */
    @Override
    public NamedEntry findNamedEntryByCodes(String type, String code) {
        return LookupCache.getInstance().findByCodes(type, code);
    }

    /**
     * Looks up an entry by its local _id in the cache. queryExtraFields and queryQrCodeFields
     * treat a null result as a missing type.
     */
    @Override
    public NamedEntry findNamedEntry(Long id) {
        return LookupCache.getInstance().findById(id);
    }

    /**
     * Unlike the other lookup methods this one reads TBL_GN_LOOKUP directly instead of
     * LookupCache, and with a null where it returns every row.
     */
    @Override
    public List<NamedEntry> listNamedEntries() {
        return this.queryLookups(null);
    }

    @Override
    public List<NamedEntry> listNamedEntriesByName(String name) {
        return LookupCache.getInstance().findAllByName(name);
    }

    @Override
    public byte[] findCorporationLogo() {
        // Scans the corporation rows in cursor order and returns the LOGO blob of the first row
        // whose LOGO is not NULL. It returns null when no row has a logo or the table is empty.
        // The early return inside the loop still runs the finally block, so the cursor is closed
        // on every path.
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION", TableColumns.LOGO_PROJECTION, null, null);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(cursor.getColumnIndex("LOGO"))) {
                    return cursor.getBlob(cursor.getColumnIndex("LOGO"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * With no where clause, queryCorporation returns the first corporation row whatever its
     * IS_DELETED value, and throws FinderException only when the table has no rows.
     */
    @Override
    public Document2 findCurrentRecord() throws FinderException {
        return queryCorporation(null);
    }

    /**
     * Same result as findCurrentRecord.
     */
    @Override
    public Document2 findCurrentDocument() throws FinderException {
        return findCurrentRecord();
    }

    @Override
    public Document2 findRecord(Long id) throws FinderException {
        // The id goes into the SQL text, so a null id yields "SRV_PK = null", which SQL never
        // treats as true; no row matches and FinderException is thrown. The catch throws a new
        // exception that carries the column name and id, so the message shows which key failed.
        String where = "SRV_PK = " + id;
        try {
            return queryCorporation(where);
        } catch (FinderException e) {
            throw new FinderException(null, "شرکت", new String[]{"SRV_PK"}, new Object[]{id});
        }
    }

    /**
     * Reads only the first row the cursor returns; further matches are ignored. Throwing
     * FinderException from inside the try still closes the cursor in finally.
     */
    private Document2 queryCorporation(String where) throws FinderException {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION", TableColumns.COMPANY_PROJECTION, where, null);
            if (cursor.moveToNext()) {
                Document2 comp = new Document2();
                comp.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                comp.setLinkedId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                comp.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                comp.setEconomicCode(cursor.getString(cursor.getColumnIndex("ECONOMIC_CODE")));
                comp.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                comp.setNationalCode(cursor.getString(cursor.getColumnIndex("NATIONAL_CODE")));
                comp.setRegisterNumber(cursor.getString(cursor.getColumnIndex("REGISTER_NUMBER")));
                comp.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
                // Flag columns are stored as integers and any value above zero counts as true, so
                // 1 and 2 both give true, while 0 or a negative value gives false. The same rule
                // applies to the four flag reads below.
                comp.setHasContainerModule(cursor.getInt(cursor.getColumnIndex("HAS_CONTAINER_MODULE")) > 0);
                comp.setPharmaDistributionModuleLicensed(
                        cursor.getInt(cursor.getColumnIndex("IS_PHARMA_DISTRIBUTION_MODULE_LICENSED")) > 0);
                comp.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
                comp.setCrashReportingEnabled(cursor.getInt(cursor.getColumnIndex("CRASH_REPORTING_ENABLED")) > 0);
                comp.setHasTrackingFactor(cursor.getInt(cursor.getColumnIndex("HAS_TRACKING_FACTOR")) > 0);
                comp.setHasRationing(cursor.getInt(cursor.getColumnIndex("HAS_RATIONING")) > 0);
                return comp;
            }
            throw new FinderException(null, "شرکت");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void touch(Long id) throws UpdateException {
        // Flags every sales-area link of one office as deleted in a single statement.
        // updateContactLinks later sets IS_DELETED = 0 on the links it re-saves; links it does not
        // name stay flagged and are skipped by listContactLinksFor and isSalesAreaOutsideOffice. A
        // null id renders as "FK_SLOF = null", matches nothing, and changes no rows without
        // raising an error.
        String insertQuery = String.format(
                "UPDATE TBL_DM_SLAR_SLOF_INF SET IS_DELETED = 1 "
                        + " WHERE FK_SLOF = %s ", id);
        try {
            database.executeSql(insertQuery);
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "حوزه فروش مراکز فروش", new String[]{"FK_SLOF"},
                    new Object[]{id});
        }

    }

    @Override
    public void createReservations(List<Reservation> documents) throws CreateException {
        // Builds one row per reservation and inserts them all in one insertRows call.
        // getLocation().getId() fills FK_USRSLOF, the key listReservations and removeById filter
        // on, and getGuestName() is stored in the URL column, which readAdminPages reads back into
        // setGuestName.
        List<ContentValues> contents = new ArrayList<ContentValues>();

        for (Reservation comp : documents) {
            ContentValues document = new ContentValues();
            document.put("FK_USRSLOF", comp.getLocation().getId());
            document.put("TITLE", comp.getTitle());
            document.put("URL", comp.getGuestName());
            contents.add(document);
        }
        try {
            database.insertRows("TBL_DM_ADMINISTRATION_PAGE", contents);
        } catch (DataBaseException e) {
            throw new CreateException(e, "صفحات سرپرستی فروش",
                    null);
        }

    }

    @Override
    public void update(Long id) throws UpdateException {
        // Flags every currency link of the office as deleted. During updateOrders,
        // updateCurrencyLink sets IS_DELETED = 0 on the link of each currency in the incoming
        // list, so only links of currencies left out of that list stay flagged.
        String query = String.format(
                " update TBL_DM_SALES_OFFICE_CURRENCY_INF set IS_DELETED = 1 "
                        + " where FK_SLOF = %s ", id);
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "ارز مرکز فروش",
                    new String[]{"FK_SLOF"}, new Object[]{id});
        }
    }

    @Override
    public void updateRecord(Document2 document) throws UpdateException {
        // getLinkedId2 supplies both the match key and the SRV_PK value written, so the matched
        // row keeps the same SRV_PK. Writing IS_DELETED = 0 revives a row flagged by resetAll.
        String where = "SRV_PK = " + document.getLinkedId2();

        ContentValues values = new ContentValues();
        values.put("SRV_PK", document.getLinkedId2());
        values.put("ADDRESS", document.getAddress());
        values.put("ECONOMIC_CODE", document.getEconomicCode());
        values.put("NAME", document.getName());
        values.put("NATIONAL_CODE", document.getNationalCode());
        values.put("REGISTER_NUMBER", document.getRegisterNumber());
        values.put("TEL", document.getTel());
        values.put("HAS_CONTAINER_MODULE", document.hasContainerModule() ? 1 : 0);
        values.put("IS_PHARMA_DISTRIBUTION_MODULE_LICENSED", document.isPharmaDistributionModuleLicensed() ? 1 : 0);
        values.put("ZIP_CODE", document.getZipCode());
        values.put("LOGO", document.getLogo());
        values.put("IS_DELETED", 0);
        values.put("CRASH_REPORTING_ENABLED", document.isCrashReportingEnabled() ? 1 : 0);
        values.put("HAS_TRACKING_FACTOR", document.hasTrackingFactor() ? 1 : 0);
        values.put("HAS_RATIONING", document.hasRationing() ? 1 : 0);

        try {
            database.updateRows("TBL_DM_CORPORATION", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "شرکت", document);
        }
        // The settings are written only after the corporation row has been updated, and in a
        // separate try. A BusinessException is only printed, so the method still returns normally
        // with the table change kept. The wait time is widened to long for setSettingValue.
        try {
            ServiceLocator.getSettingsService().setSettingFlag("DO_NOT_USE_TRACKING_FACTOR", document.getDoNotUseTrackingFactor());
            ServiceLocator.getSettingsService().setSettingValue("HANDHELD_MAX_SERVER_RESPONSE_WAITING_TIME", (long) document.getHandheldMaxResponseWaitTime());
        } catch (BusinessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void createRecord(Document2 document) throws CreateException {
        // Writes the same columns as updateRecord except IS_DELETED, which is not put here, then
        // stores the same two settings with the same print-only handling of BusinessException.
        ContentValues values = new ContentValues();
        values.put("SRV_PK", document.getLinkedId2());
        values.put("ADDRESS", document.getAddress());
        values.put("ECONOMIC_CODE", document.getEconomicCode());
        values.put("NAME", document.getName());
        values.put("NATIONAL_CODE", document.getNationalCode());
        values.put("REGISTER_NUMBER", document.getRegisterNumber());
        values.put("TEL", document.getTel());
        values.put("HAS_CONTAINER_MODULE", document.hasContainerModule() ? 1 : 0);
        values.put("IS_PHARMA_DISTRIBUTION_MODULE_LICENSED", document.isPharmaDistributionModuleLicensed() ? 1 : 0);
        values.put("ZIP_CODE", document.getZipCode());
        values.put("LOGO", document.getLogo());
        values.put("CRASH_REPORTING_ENABLED", document.isCrashReportingEnabled() ? 1 : 0);
        values.put("HAS_TRACKING_FACTOR", document.hasTrackingFactor() ? 1 : 0);
        values.put("HAS_RATIONING", document.hasRationing() ? 1 : 0);

        try {
            database.insertRow("TBL_DM_CORPORATION", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "شرکت", document);
        }
        try {
            ServiceLocator.getSettingsService().setSettingFlag("DO_NOT_USE_TRACKING_FACTOR", document.getDoNotUseTrackingFactor());
            ServiceLocator.getSettingsService().setSettingValue("HANDHELD_MAX_SERVER_RESPONSE_WAITING_TIME", (long) document.getHandheldMaxResponseWaitTime());
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateOrders(Long officeId, List<Order2> docs) throws UpdateException {
        // Step one rewrites each currency row by SRV_PK. Step two sets IS_DELETED = 0 on each
        // office link that already exists for those currencies; a currency with no link row
        // changes nothing there.
        updateCurrencies(docs);
        for (Order2 currency : docs) {
            updateCurrencyLink(officeId, currency.getOwnerId());
        }
        // The ids from the office DAO are compared with each currency's getOwnerId, the value
        // written to SRV_PK above, and currencies with no match are passed to saveLines. For
        // example, docs with owner ids 5 and 7 and returned ids [5] give col = [7]. The nested
        // loop costs docs times ids comparisons, an empty col skips the call, and a
        // CreateException from saveLines is rethrown as an UpdateException.
        List<Long> currencyIds = getOfficeDao().findIdsByDocument(officeId);
        List<Order2> col = new ArrayList<Order2>();
        for (Order2 currency : docs) {
            boolean found = false;
            for (Long id : currencyIds) {
                if (currency.getOwnerId().equals(id)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                col.add(currency);
            }
        }
        if (!col.isEmpty()) {
            try {
                getOfficeDao().saveLines(officeId, col);
            } catch (CreateException e) {
                throw new UpdateException(e, "ارز مرکز فروش", null);
            }
        }
    }

    /**
     * Renames and revives banks by SRV_PK through saveBanks.
     */
    @Override
    public void updateSelectableItems(List<SelectableItem3> items) throws UpdateException {
        saveBanks(items);
    }

    @Override
    public void updateAutoCompleteItems(Long id, List<AutoCompleteItem> docs) throws UpdateException {
        // Builds two statements per item and runs the whole list in one executeAll after the loop.
        // The rename matches on SRV_PK and writes back the same SRV_PK, so in effect only NAME
        // changes. The second statement revives the division's link to the user office.
        List<String> querys = new ArrayList<>();
        try {
            for (AutoCompleteItem val : docs) {
                String query = String.format(" update TBL_DM_REGIONAL_DIVISION set NAME = '%s', SRV_PK = %s "
                                + " where SRV_PK = %s",
                        escapeLiteral(val.getText()), val.getSecondaryId(), val.getSecondaryId());
                querys.add(query);
                // findAutoCompleteItem runs while the statements are being built, so the division
                // must already exist with this SRV_PK. Its getId() becomes FK_RGDV, and id is the
                // user office key FK_USRSLOF.
                query = String.format(" update TBL_DM_USRSLOF_RGDV_INF set IS_DELETED = 0 "
                                + " where FK_RGDV = %s and FK_USRSLOF = %s ",
                        findAutoCompleteItem(val.getSecondaryId()).getId(), id);
                querys.add(query);
            }
            database.executeAll(querys);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مناطق جغرافیایی حوزه فروش کاربر", null);
        }
    }

    @Override
    public void updateProfiles(List<Profile> docs) throws UpdateException {
        // Matches payment agreements by SRV_PK from getOwnerId and writes getCode into NAME.
        // isActive is written as the quoted text '1' or '0' into IS_CREDIT_PAYMENT, and
        // queryPaymentAgreements reads it back with getInt != 0. Setting IS_DELETED = 0 revives
        // rows flagged by resetState.
        List<String> querys = new ArrayList<String>();
        for (Profile val : docs) {
            String query = String.format("UPDATE TBL_DM_PAYMENT_AGREEMENT "
                            + "SET NAME = '%s' ," + "IS_CREDIT_PAYMENT = '%s' ,"
                            + "IS_DELETED = 0 " + "WHERE SRV_PK = %s ", escapeLiteral(val.getCode()),
                    val.isActive() ? "1" : "0", val.getOwnerId());
            querys.add(query);
        }
        try {
            database.executeAll(querys);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "روش تسویه حساب", null);
        }
    }

    public void updateCurrencyLink(Long officeId, Long currencyId) throws UpdateException {
        // The subquery turns the currency's SRV_PK into its local _id. If no currency has that
        // SRV_PK, the subquery yields NULL, "FK_CRNCY = NULL" matches no row, and the call changes
        // nothing without raising an error.
        String query = String.format(
                " update TBL_DM_SALES_OFFICE_CURRENCY_INF set IS_DELETED = 0 "
                        + " where FK_SLOF = %s and FK_CRNCY = (select _id from TBL_DM_CURRENCY where SRV_PK = %s )", officeId,
                currencyId);
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "ارز مرکز فروش", new String[]{"FK_SLOF", "SRV_PK"},
                    new Object[]{officeId, currencyId});
        }

    }

    @Override
    public void updateContactLinks(List<ContactLink> docs, Long officeId) throws UpdateException {
        // The office's live links are read once, before any statement below runs, so the match
        // loop compares against the state from before this call, not against the links that
        // deleteSalesAreaLink flags inside the loop.
        List<ContactLink> salesAreas = listContactLinksFor(officeId);
        List<ContentValues> contents = new ArrayList<ContentValues>();
        List<String> querys = new ArrayList<String>();
        List<String> querys2 = new ArrayList<String>();

        for (ContactLink salesArea : docs) {
            boolean isContained = false;

            // Renames the area row found by getId() and makes it live again. The statement is only
            // queued here and runs with the others after the loop.
            String query = String.format("UPDATE TBL_DM_SALES_AREA "
                            + "SET NAME = '%s' "
                            + ",SRV_PK = '%s' "
                            + ",IS_DELETED = 0 "
                            + "WHERE _id = %s ", escapeLiteral(salesArea.getCode()),
                    salesArea.getSecondId(), salesArea.getId());
            // This marks the link deleted right away, outside the batch below. The UPDATE built
            // for an already linked area sets IS_DEFAULT and makes the link live again.
            deleteSalesAreaLink(officeId, salesArea.getId());
            querys.add(query);
            // An incoming area counts as already linked when its getSecondId equals that of a live
            // link read above. A matched area queues an UPDATE of its link row, and an unmatched
            // area gets a new link row queued for insert. For example, office 4 with a live link
            // to second id 20, given areas with second ids 20 and 21, queues one link UPDATE for
            // 20 and one insert for 21.
            for (ContactLink salA : salesAreas) {
                if (salesArea.getSecondId().equals(salA.getSecondId())) {
                    String query2 = String
                            .format("UPDATE TBL_DM_SLAR_SLOF_INF "
                                            + "SET IS_DEFAULT = '%s', IS_DELETED = 0 "
                                            + " WHERE FK_SLAR = %s "
                                            + " AND FK_SLOF = %s ",
                                    salesArea.isActive() ? 1 : 0, salesArea.getId(),
                                    officeId);
                    querys2.add(query2);
                    isContained = true;
                    break;
                }
            }

            if (!isContained) {
                ContentValues values = new ContentValues();
                values.put("FK_SLOF", officeId);
                values.put("FK_SLAR", salesArea.getId());
                values.put("IS_DEFAULT", salesArea.isActive());
                contents.add(values);
            }
        }
        // Run order is the renames, then the new links, then the updates of existing links. The
        // per-area flagging has already been committed before this block starts, so a failure here
        // leaves those links flagged.
        try {
            database.executeAll(querys);
            database.insertRows("TBL_DM_SLAR_SLOF_INF", contents);
            database.executeAll(querys2);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "حوزه فروش", null);
        }

    }

    @Override
    public void updateAll() throws UpdateException {
        // Flags every sales type as deleted. updateSalesAreas revives the ones it names by SRV_PK,
        // and listSalesAreas returns only rows with IS_DELETED = 0.
        String query = " update TBL_DM_SALES_TYPE set IS_DELETED = 1 ";
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نحوه فروش", null);
        }
    }

    @Override
    public void updateFormItems(List<FormItem> docs) throws UpdateException {
        List<String> queryList = new ArrayList<String>();
        try {
            for (FormItem field : docs) {
                // restoreExtraField runs its own statement straight away for each field, before
                // the batch below. If the batch fails, fields already restored stay live with
                // their old values.
                restoreExtraField(field.getServerPk());
                // The lookup type's local id comes from the cache by (TYPE, CODE), that is
                // (getType().getCode(), getType().getSortKey()). A mandatory flag is stored as 1
                // or 0.
                String query = String
                        .format(" update TBL_DM_EXTRA_FIELD set FK_LKP_TYPE = %s, TITLE = '%s', IS_MANDATORY = %s, IS_DELETED = 0 "
                                        + " where SRV_PK = %s", findNamedEntryByCodes(
                                        field.getType().getCode(), field.getType().getSortKey())
                                        .getId(),
                                escapeLiteral(field.getTitle()), field.getMandatory() ? 1 : 0,
                                field.getServerPk());
                queryList.add(query);

            }
            database.executeAll(queryList);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اظلاعات تکمیلی مشتری", null);
        }
    }

    /**
     * Each sales type is un-deleted at once on its server key, and then renamed in one batch keyed
     * by SRV_PK. The restore step matches SRV_PK against getLinkedId().
     */
    @Override
    public void updateSalesAreas(List<SalesArea2> docs) throws UpdateException {
        List<String> queryList = new ArrayList<String>();
        for (SalesArea2 salesType : docs) {
            restoreSalesType(salesType.getLinkedId());
            String query = String.format(
                    " update TBL_DM_SALES_TYPE set NAME = '%s' , IS_DELETED = 0 "
                            + " where SRV_PK = %s ", escapeLiteral(salesType.getName()),
                    salesType.getLinkedId());
            queryList.add(query);
        }
        try {
            database.executeAll(queryList);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نحوه فروش", null);
        }
    }

    @Override
    public void updateTags(List<Tag> docs) throws UpdateException {
        List<String> queryList = new ArrayList<String>();
        for (Tag payerType : docs) {
            String query = String.format(
                    " update TBL_DM_PAYER_TYPE set NAME = '%s', IS_DELETED = 0 "
                            + " where CODE = '%s' ", escapeLiteral(payerType.getCode()),
                    escapeLiteral(payerType.getName()));
            queryList.add(query);
        }
        try {
            database.executeAll(queryList);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نحوه پرداخت", null);
        }
    }

    /**
     * Order2 carries currency rows: title goes to TITLE, note to SYMBOL, enabled to IS_MAIN as 1
     * or 0, priority to PRECISION, and ownerId is the SRV_PK that selects the row.
     * insertCurrencies and queryCurrencies use the same mapping.
     */
    public void updateCurrencies(List<Order2> docs) throws UpdateException {
        List<String> queryList = new ArrayList<String>();
        for (Order2 currency : docs) {
            String query = String.format(
                    " update TBL_DM_CURRENCY set TITLE = '%s', SYMBOL = '%s', IS_MAIN = %s, PRECISION = %s, IS_DELETED = 0 where SRV_PK = %s ",
                    escapeLiteral(currency.getTitle()), escapeLiteral(currency.getNote()), currency.getEnabled() ? "1" : "0",
                    currency.getPriority(), currency.getOwnerId());
            queryList.add(query);
        }
        try {
            database.executeAll(queryList);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "ارز", null);
        }
    }

    /**
     * Makes a value safe to place between single quotes in SQL by doubling each quote, so O'Neil
     * becomes O''Neil. String.valueOf turns a null value into the four letters null, which are
     * then stored as text. Numeric arguments given to %s do not pass through here.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Runs at once rather than in a batch, so updateFormItems has each field live before its own
     * update is queued.
     */
    private void restoreExtraField(Long id) throws UpdateException {
        String query = String
                .format(" update TBL_DM_EXTRA_FIELD set IS_DELETED = 0 "
                                + " where SRV_PK = %s ", id);
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اظلاعات تکمیلی مشتری",
                    new String[]{"SRV_PK"}, new Object[]{id});
        }

    }

    /**
     * Like restoreExtraField, runs at once for one sales type keyed by SRV_PK.
     */
    private void restoreSalesType(Long id) throws UpdateException {
        String query = String.format(
                " update TBL_DM_SALES_TYPE set IS_DELETED = 0 "
                        + " where SRV_PK = %s ", id);
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نحوه فروش",
                    new String[]{"SRV_PK"}, new Object[]{id});
        }
    }

    /**
     * getFirstId supplies FK_SLAR. createContactLinks sets firstId to each area's new row id just
     * before calling this, and all links go in one insertRows call.
     */
    public void insertSalesAreaLinks(Long id, List<ContactLink> docs) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (ContactLink sa : docs) {
            ContentValues val = new ContentValues();
            val.put("FK_SLOF", id);
            val.put("FK_SLAR", sa.getFirstId());
            val.put("IS_DEFAULT", sa.isActive());
            values.add(val);
        }

        try {
            database.insertRows("TBL_DM_SLAR_SLOF_INF", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "حوزه فروش مراکز فروش",
                    null);
        }

    }

    /**
     * Flags only one office and area pair, unlike touch, which flags every link of the office.
     */
    private void deleteSalesAreaLink(Long officeId, Long sareaId) throws UpdateException {
        String query = String
                .format("UPDATE TBL_DM_SLAR_SLOF_INF SET IS_DELETED = 1 "
                                + " WHERE FK_SLOF = %s "
                                + " AND FK_SLAR = %s ", officeId, sareaId);
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "حوزه فروش مراکز فروش",
                    new String[]{"FK_SLOF",
                            "FK_SLAR"}, new Object[]{officeId,
                    sareaId});
        }
    }

    /**
     * Renames banks and sets IS_DELETED = 0 by SRV_PK, reviving banks flagged by refreshAll. All
     * statements run in one executeAll.
     */
    public void saveBanks(List<SelectableItem3> docs) throws UpdateException {
        List<String> queryList = new ArrayList<String>();
        for (SelectableItem3 bank : docs) {
            String query = String.format(
                    " update TBL_DM_BANK set NAME = '%s' "
                            + ",IS_DELETED = 0 "
                            + "where SRV_PK = %s ", escapeLiteral(bank.getName()),
                    bank.getServerPk());
            queryList.add(query);
        }
        try {
            database.executeAll(queryList);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "بانک", null);
        }

    }

    public void insertPaymentServiceProviders(List<PersonName> docs) throws CreateException {
        for (PersonName sa : docs) {

            // A provider whose item list is null is skipped entirely, with no provider row
            // written. An empty list still writes the provider row.
            if (sa.getItems() != null) {
                ContentValues val = new ContentValues();
                val.put("SRV_PK", sa.getSecondId3());
                // PSP_ABB is stored trimmed, and findPersonNameByName matches it exactly, so a
                // lookup must use the trimmed text.
                val.put("PSP_ABB", sa.getSubtitle().trim());
                val.put("NAME", sa.getTitle());
                val.put("SEPARATOR", sa.getDetail());
                val.put("DESCRIPTION_TEMPLATE", sa.getNote());

                try {
                    // The provider row goes in first because its new row id is the FK of each QR
                    // field row. The rows are inserted one by one, so a failure partway leaves the
                    // earlier rows in place.
                    Long id = database.insertRow("TBL_DM_PAYMENT_SERVICES_PROVIDER", null, val);
                    for (Membership qrVal : sa.getItems()) {
                        val = new ContentValues();
                        val.put("FK_PAYMENT_SERVICES_PROVIDER", id);
                        val.put("POSITION", qrVal.getPlanId());
                        val.put("FK_LKP_TYPE", findNamedEntryByCodes(qrVal.getContact().getCode(), qrVal.getContact().getSortKey()).getId());
                        database.insertRow("TBL_DM_QRCODE_FIELD", null, val);
                    }
                } catch (DataBaseException e) {
                    throw new CreateException(e, "شرکت خدمات پرداخت",
                            sa);
                }
            }

        }
    }

    /**
     * Inserts all banks in one batch with only SRV_PK and NAME.
     */
    public void createBanks(List<SelectableItem3> banks) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (SelectableItem3 bank : banks) {

            ContentValues val = new ContentValues();
            val.put("SRV_PK", bank.getServerPk());
            val.put("NAME", bank.getName());
            values.add(val);
        }
        try {
            database.insertRows("TBL_DM_BANK", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "بانک", null);
        }

    }

    /**
     * Inserts currencies in one batch with the same field-to-column mapping as updateCurrencies.
     */
    public void insertCurrencies(List<Order2> docs) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Order2 currency : docs) {
            ContentValues val = new ContentValues();
            val.put("TITLE", currency.getTitle());
            val.put("SRV_PK", currency.getOwnerId());
            val.put("SYMBOL", currency.getNote());
            val.put("PRECISION", currency.getPriority());
            val.put("IS_MAIN", currency.getEnabled() ? 1 : 0);
            values.add(val);
        }

        try {
            database.insertRows("TBL_DM_CURRENCY", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "ارز", null);
        }
    }

    /**
     * TYPE becomes code, CODE becomes sortKey and NAME becomes name. This pairing is what
     * findNamedEntryByCodes expects from its (type, code) arguments.
     */
    private List<NamedEntry> queryLookups(String where) {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_GN_LOOKUP", TableColumns.TYPE_PROJECTION, where, null);
            List<NamedEntry> col = new ArrayList<>();
            while (cursor.moveToNext()) {
                NamedEntry item = new NamedEntry();
                item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                item.setSortKey(cursor.getString(cursor.getColumnIndex("CODE")));
                item.setCode(cursor.getString(cursor.getColumnIndex("TYPE")));
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                col.add(item);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * SYMBOL is copied into both note and symbol. Only an IS_MAIN of exactly 1 sets enabled, and
     * PRECISION becomes priority.
     */
    private List<Order2> queryCurrencies(String where) {
        List<Order2> col = new ArrayList<Order2>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CURRENCY", TableColumns.CURRENCY_PROJECTION,
                    where, null);
            while (cursor.moveToNext()) {
                Order2 item = new Order2();
                item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                item.setNote(cursor.getString(cursor.getColumnIndex("SYMBOL")));
                item.setSymbol(cursor.getString(cursor.getColumnIndex("SYMBOL")));
                item.setOwnerId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                item.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setEnabled(cursor.getInt(cursor.getColumnIndex("IS_MAIN")) == 1);
                item.setPriority(cursor.getInt(cursor.getColumnIndex("PRECISION")));
                col.add(item);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * _id becomes id and SRV_PK becomes serverPk. findSelectableItemById filters on the first and
     * findSelectableItem on the second.
     */
    private List<SelectableItem3> queryBanks(String where) {
        List<SelectableItem3> col = new ArrayList<SelectableItem3>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_BANK", TableColumns.SRV_NAME_PROJECTION,
                    where, null);
            while (cursor.moveToNext()) {
                SelectableItem3 bank = new SelectableItem3();
                bank.setId(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                bank.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                bank.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                col.add(bank);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * SRV_PK becomes linkedId, the same field updateSalesAreas and createSalesAreas use as the
     * key.
     */
    private List<SalesArea2> querySalesTypes(String where) {
        List<SalesArea2> col = new ArrayList<SalesArea2>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_SALES_TYPE", TableColumns.DELETABLE_PROJECTION,
                    where, null);
            while (cursor.moveToNext()) {
                SalesArea2 salesType = new SalesArea2();
                salesType.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                salesType.setLinkedId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                salesType.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                col.add(salesType);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<FormItem> queryExtraFields(String where) {
        List<FormItem> col = new ArrayList<FormItem>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_EXTRA_FIELD",
                    TableColumns.MANDATORY_PROJECTION, where, null);
            while (cursor.moveToNext()) {
                FormItem field = new FormItem();
                field.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                field.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                NamedEntry type = findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE")));
                // One row whose FK_LKP_TYPE is not in the cache ends the read and returns a new
                // empty list, dropping rows already collected; the finally block still closes the
                // cursor. For example, rows A with a known type and B with an unknown one give [],
                // so findFormItem then throws FinderException.
                if (type == null) {
                    return new ArrayList<FormItem>();
                }
                field.setType(type);
                field.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                field.setMandatory(cursor.getInt(cursor.getColumnIndex("IS_MANDATORY")) == 1);
                col.add(field);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private List<Tag> queryPayerTypes(String where) {
        List<Tag> col = new ArrayList<Tag>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_PAYER_TYPE", TableColumns.CODE_PROJECTION, where,
                    null);
            while (cursor.moveToNext()) {
                Tag payerType = new Tag();
                // The columns cross over here: CODE goes into name and NAME into code, the same
                // crossing createTags and updateTags use.
                payerType.setName(cursor.getString(cursor.getColumnIndex("CODE")));
                payerType.setCode(cursor.getString(cursor.getColumnIndex("NAME")));
                payerType.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                col.add(payerType);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every selected row, including flagged ones: IS_DELETED becomes the deleted flag, NAME
     * becomes code, and IS_CREDIT_PAYMENT is active when not 0.
     */
    private List<Profile> queryPaymentAgreements(String where) {
        List<Profile> col = new ArrayList<Profile>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_PAYMENT_AGREEMENT",
                    TableColumns.CREDIT_PAYMENT_PROJECTION, where, null);
            while (cursor.moveToNext()) {
                Profile pa = new Profile();
                pa.setCode(cursor.getString(cursor.getColumnIndex("NAME")));
                pa.setOwnerId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                pa.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                pa.setDeleted(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) != 0);
                pa.setActive(cursor.getInt(cursor.getColumnIndex("IS_CREDIT_PAYMENT")) != 0);
                col.add(pa);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<PersonName> queryPaymentServiceProviders(String where) {
        List<PersonName> col = new ArrayList<PersonName>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_PAYMENT_SERVICES_PROVIDER",
                    TableColumns.PSP_PROJECTION, where, null);
            while (cursor.moveToNext()) {
                PersonName pa = new PersonName();
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                pa.setId(id);
                pa.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                pa.setSubtitle(cursor.getString(cursor.getColumnIndex("PSP_ABB")));
                pa.setTitle(cursor.getString(cursor.getColumnIndex("NAME")));
                pa.setDetail(cursor.getString(cursor.getColumnIndex("SEPARATOR")));
                pa.setNote(cursor.getString(cursor.getColumnIndex("DESCRIPTION_TEMPLATE")));
                // Each provider triggers its own query for QR fields while the outer cursor is
                // still open, so N providers cost N + 1 queries.
                pa.setItems(queryQrCodeFields(id));
                col.add(pa);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<Membership> queryQrCodeFields(Long id) {
        List<Membership> col = new ArrayList<Membership>();
        String where = "FK_PAYMENT_SERVICES_PROVIDER = " + id;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_QRCODE_FIELD", TableColumns.PSP_POSITION_PROJECTION, where, null);
            while (cursor.moveToNext()) {
                Membership qv = new Membership();
                qv.setMemberId(cursor.getLong(cursor.getColumnIndex("_id")));
                qv.setPlanId(cursor.getLong(cursor.getColumnIndex("POSITION")));
                // A QR field whose lookup type is not in the cache is still returned, with
                // setContact never called. Both dates are read as epoch milliseconds.
                NamedEntry type = findNamedEntry(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE")));
                if (type != null) {
                    qv.setContact(type);
                }
                qv.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                qv.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
                col.add(qv);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<AutoCompleteItem> queryRegionalDivisions(String where) {
        List<AutoCompleteItem> result = new ArrayList<AutoCompleteItem>();
        Cursor cursor = null;
        try {
            // Columns are qualified with the division table so that only its fields are read from
            // the join. The where text is appended verbatim, which lets callers add "order by
            // NAME" after their conditions.
            String query = " select TBL_DM_REGIONAL_DIVISION._id , TBL_DM_REGIONAL_DIVISION.SRV_PK , "
                    + "TBL_DM_REGIONAL_DIVISION.NAME , TBL_DM_REGIONAL_DIVISION.CHANGE_DATE, "
                    + "TBL_DM_REGIONAL_DIVISION.CREATE_DATE from TBL_DM_REGIONAL_DIVISION "
                    + "join TBL_DM_USRSLOF_RGDV_INF on " + "(TBL_DM_REGIONAL_DIVISION._id = "
                    + "TBL_DM_USRSLOF_RGDV_INF.FK_RGDV) where " + where;
            cursor = database.rawQuery2(query, null);
            while (cursor.moveToNext()) {
                result.add(readRegionalDivision(cursor));
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Does not filter on IS_DELETED, so links flagged by updateHasDelete are returned too.
     * listAutoCompleteItemsByColumns returns only live links.
     */
    @Override
    public List<AutoCompleteItem> listAutoCompleteItems(Long officeId) {
        return queryRegionalDivisions("TBL_DM_USRSLOF_RGDV_INF.FK_USRSLOF = " + officeId
                + " order by NAME");
    }

    @Override
    public List<AutoCompleteItem> listAutoCompleteItemsByColumns(Long userOfficeId, String[] keywords) {
        return queryRegionalDivisions("TBL_DM_USRSLOF_RGDV_INF.IS_DELETED = 0 "
                + "and TBL_DM_USRSLOF_RGDV_INF.FK_USRSLOF = " + userOfficeId + this.buildNameFilter(keywords) + " order by NAME");
    }

    // Every keyword must occur in NAME; an empty or missing list adds no condition.
    private String buildNameFilter(String[] keywords) {
        String filter = "";
        if (keywords != null) {
            int length = keywords.length;
            if (length > 0) {
                String condition = " and (";
                for (int i = 0; i < length; i++) {
                    // Keywords are trimmed and have quotes doubled. For example, {"tea", " O'k "}
                    // gives " and ((NAME like '%tea%') and (NAME like '%O''k%'))". A % or _ inside
                    // a keyword still acts as a LIKE wildcard.
                    condition = condition + "(NAME like '%" + keywords[i].trim().replace("'", "''") + "%')";
                    if (i < length - 1) {
                        condition = condition + " and ";
                    }
                }
                filter = condition + ")";
            }
        }
        return filter;
    }

    /**
     * NAME becomes code, SRV_PK becomes secondId and _id becomes firstId.
     */
    private List<ContactLink> querySalesAreas(String where) {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_SALES_AREA", TableColumns.IDENTITY_PROJECTION, where,
                    null);
            List<ContactLink> col = new ArrayList<ContactLink>();
            while (cursor.moveToNext()) {
                ContactLink sa = new ContactLink();
                sa.setCode(cursor.getString(cursor.getColumnIndex("NAME")));
                sa.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                sa.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                col.add(sa);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<ContactLink> listContactLinksFor(Long officeId) {
        List<ContactLink> col = new ArrayList<ContactLink>();
        String query = String.format("SELECT  area._id, area.NAME, area.SRV_PK, saso.IS_DEFAULT "
                        + "FROM TBL_DM_SLAR_SLOF_INF saso  "
                        + "JOIN TBL_DM_SALES_AREA area on ( area._id = saso.FK_SLAR)"
                        + " WHERE saso.FK_SLOF = %s and saso.IS_DELETED = 0",
                officeId);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(query, null);
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                Long serverPk = cursor.getLong(cursor.getColumnIndex("SRV_PK"));
                // IS_DEFAULT is read as text and only "1" counts as default.
                boolean isDefault = cursor.getString(cursor.getColumnIndex("IS_DEFAULT")).equals("1") ? true : false;
                col.add(new ContactLink(id, name, serverPk, isDefault));
            }

            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps TEXT and _id of warning rows, the table saveTextValue writes.
     */
    private List<TextValue> queryWarnings(String where) {
        List<TextValue> col = new ArrayList<TextValue>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_WARNING_MESSAGE", TableColumns.TEXT_ONLY_PROJECTION,
                    where, null);
            while (cursor.moveToNext()) {
                TextValue warning = new TextValue();
                warning.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
                warning.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                col.add(warning);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Customer3 holds error-message rows here: TEXT and _id of TBL_DM_ERROR_MESSAGE, the table
     * saveCustomer writes.
     */
    private List<Customer3> queryErrorMessages(String where) {
        List<Customer3> col = new ArrayList<Customer3>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_ERROR_MESSAGE", TableColumns.TEXT_PROJECTION, where,
                    null);
            while (cursor.moveToNext()) {
                Customer3 messageError = new Customer3();
                messageError.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
                messageError.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                col.add(messageError);
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared by both division readers, so each cursor passed in must provide NAME, _id and SRV_PK.
     * _id becomes firstId and SRV_PK becomes secondaryId.
     */
    private AutoCompleteItem readRegionalDivision(Cursor cursor) {
        AutoCompleteItem item = new AutoCompleteItem();
        item.setText(cursor.getString(cursor.getColumnIndex("NAME")));
        item.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setSecondaryId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
        return item;
    }

    /**
     * Reads the division table alone, with no link join, so a division is found whether or not any
     * office links it. All matches are collected, the first is returned, and FinderException is
     * thrown when there are none.
     */
    private AutoCompleteItem queryRegionalDivision(String where) throws FinderException {
        List<AutoCompleteItem> col = new ArrayList<AutoCompleteItem>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_REGIONAL_DIVISION", TableColumns.DATED_PROJECTION,
                    where, null);
            while (cursor.moveToNext()) {
                col.add(readRegionalDivision(cursor));
            }
            if (col.isEmpty()) {
                throw new FinderException(null, "مناطق جغرافیایی");
            }
            return col.get(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Flags every corporation row. updateRecord revives its own row, but queryCorporation does not
     * filter on IS_DELETED, so flagged rows can still be read.
     */
    @Override
    public void resetAll() throws UpdateException {
        String query = " update TBL_DM_CORPORATION set IS_DELETED = 1 ";
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "شرکت", null);
        }
    }

    /**
     * Flags every division link of the user office. updateAutoCompleteItems revives the links it
     * names, and listAutoCompleteItemsByColumns skips the rest.
     */
    @Override
    public void updateHasDelete(Long id) throws UpdateException {
        String query = " update TBL_DM_USRSLOF_RGDV_INF set IS_DELETED = 1 "
                + " where FK_USRSLOF = " + id;
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "مناطق جغرافیایی حوزه فروش کاربر",
                    new String[]{"FK_USRSLOF"}, new Object[]{id});
        }
    }

    @Override
    public void createAutoCompleteItems(Long officeId, List<AutoCompleteItem> docs) throws CreateException {
        for (AutoCompleteItem val : docs) {
            Long id = null;
            try {
                // A FinderException here means no division has this SRV_PK. The catch then inserts
                // a new division and uses its new row id instead. An existing division is reused
                // as it is, without renaming.
                id = findAutoCompleteItem(val.getSecondaryId()).getId();
            } catch (FinderException e) {
                ContentValues values = new ContentValues();
                values.put("SRV_PK", val.getSecondaryId());
                values.put("NAME", val.getText());
                try {
                    id = database.insertRow("TBL_DM_REGIONAL_DIVISION", null, values);
                } catch (DataBaseException e1) {
                    throw new CreateException(e1, "مناطق جغرافیایی", val);
                }
            }
            // One link row per item, inserted one at a time. For example, two items, one found and
            // one not, give one new division row and two new link rows for the office.
            ContentValues values = new ContentValues();
            values.put("FK_RGDV", id);
            values.put("FK_USRSLOF", officeId);
            try {
                database.insertRow("TBL_DM_USRSLOF_RGDV_INF", null, values);
            } catch (DataBaseException e) {
                throw new CreateException(e, "مناطق جغرافیایی حوزه فروش کاربر", null);
            }
        }
    }

    /**
     * Reads the cursor from its current position to the end and leaves closing it to the caller;
     * listReservations closes it in finally.
     */
    private List<Reservation> readAdminPages(Cursor source) {
        List<Reservation> col = new ArrayList<>();

        while (source.moveToNext()) {
            Reservation admin = new Reservation();
            admin.setReservationId(source.getLong(source.getColumnIndex("_id")));
            admin.setTitle(source.getString(source.getColumnIndex("TITLE")));
            admin.setGuestName(source.getString(source.getColumnIndex("URL")));
            col.add(admin);
        }
        return col;
    }

    /**
     * The office DAO is built on the first call with the same database accessor and kept in
     * officeDao for later calls.
     */
    private DocumentDao getOfficeDao() {
        if (officeDao == null) {
            officeDao = new CyvoTroDaoImpl(database);
        }
        return officeDao;
    }

    /**
     * Throws FinderException when the user office has no pages, rather than returning an empty
     * list.
     */
    @Override
    public List<Reservation> listReservations(Long userOfficeId) throws FinderException {
        String where = "FK_USRSLOF = " + userOfficeId;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_ADMINISTRATION_PAGE",
                    TableColumns.ADMINISTRATION_PAGE_PROJECTION, where, null);
            List<Reservation> col = readAdminPages(cursor);
            if (col == null || col.size() == 0) {
                throw new FinderException(null, "صفحات سرپرستی فروش");
            }
            return col;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes no where clause, so flagged sales types are returned too; listSalesAreas returns only
     * live ones.
     */
    @Override
    public List<SalesArea2> listAllSalesAreas() {
        return querySalesTypes(null);
    }

    /**
     * Matches a sales area by SRV_PK; findContactLinkById matches by _id.
     */
    @Override
    public ContactLink findContactLink(Long id) throws FinderException {
        String where = "SRV_PK = " + id;
        List<ContactLink> col = querySalesAreas(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "حوزه فروش", new String[]{"SRV_PK"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public boolean isSalesAreaOutsideOffice(Long areaId, Long officeId) {
        String query = String.format("SELECT  area._id, area.NAME, area.SRV_PK, saso.IS_DEFAULT "
                        + "FROM TBL_DM_SLAR_SLOF_INF saso  "
                        + "JOIN TBL_DM_SALES_AREA area on ( area._id = saso.FK_SLAR)"
                        + " WHERE saso.FK_SLOF = %s and saso.IS_DELETED = 0",
                officeId) + " and area.SRV_PK = " + areaId;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(query, null);
            if (cursor.moveToNext()) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes rows outright, not by flag: every page whose FK_USRSLOF equals the argument.
     */
    @Override
    public void removeById(Long adminPageId) throws RemoveException {
        String where = "FK_USRSLOF = " + adminPageId;
        try {
            database.deleteRows("TBL_DM_ADMINISTRATION_PAGE", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "صفحات سرپرستی فروش",
                    new String[]{"FK_USRSLOF"}, new Object[]{adminPageId});
        }
    }

    /**
     * Matches a warning row by _id.
     */
    @Override
    public TextValue findTextValue(Long id) throws FinderException {
        String where = "_id = " + id;
        List<TextValue> col = queryWarnings(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "اخطار", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    /**
     * CREATE_DATE is set to the current time in milliseconds, and the new row id is returned.
     */
    @Override
    public Long saveTextValue(TextValue warning) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("TEXT", warning.getText());
        values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            return database.insertRow("TBL_DM_WARNING_MESSAGE", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "اخطار", warning);
        }
    }

    /**
     * Same pattern as saveTextValue, writing to the error-message table.
     */
    @Override
    public Long saveCustomer(Customer3 error) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("TEXT", error.getText());
        values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
        try {
            return database.insertRow("TBL_DM_ERROR_MESSAGE", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "خطا", error);
        }
    }

    /**
     * Flags every payer type. updateTags revives rows by CODE, and listAllTags returns only live
     * ones.
     */
    @Override
    public void commit() throws UpdateException {
        String query = " update TBL_DM_PAYER_TYPE set IS_DELETED = 1 ";
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "نحوه پرداخت", null);
        }

    }

    /**
     * Matches an error-message row by _id.
     */
    @Override
    public Customer3 findCustomer(Long id) throws FinderException {
        String where = "_id = " + id;
        List<Customer3> col = queryErrorMessages(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "خطا", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    /** The server error message with the given _id (the row findCustomer reads). */
    public Customer3 findServerErrorById(Long id) throws FinderException {
        return findCustomer(id);
    }

    /**
     * Flags every bank. saveBanks revives those it names by SRV_PK.
     */
    @Override
    public void refreshAll() throws UpdateException {
        String query = " update TBL_DM_BANK set IS_DELETED = 1 ";
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "بانک", null);
        }
    }

    /**
     * Deletes one error-message row outright by _id.
     */
    @Override
    public void remove(Long id) throws RemoveException {
        String where = "_id = " + id;
        try {
            database.deleteRows("TBL_DM_ERROR_MESSAGE", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "خطا", new String[]{"_id"}, new Object[]{id});
        }
    }

    @Override
    public void removeAll() throws RemoveException {
        try {
            database.deleteRows("TBL_DM_PAYMENT_SERVICES_PROVIDER", null, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "شرکت خدمات پرداخت", new String[]{}, new Object[]{});
        }
    }

    @Override
    public void clean(List<Long> ids) throws RemoveException {
        // Deletes every error-message row whose _id is in the list built by AppUtils.joinLongIds.
        String where = "_id IN (" + AppUtils.joinLongIds(ids) + ")";
        try {
            database.deleteRows("TBL_DM_ERROR_MESSAGE", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "خطا", new String[]{"_id"},
                    new Object[]{AppUtils.joinLongIds(ids)});
        }
    }

    /**
     * Flags every extra field. updateFormItems revives the fields it names, and listAllFormItems
     * returns only live ones.
     */
    @Override
    public void refreshState() throws UpdateException {
        String query = " update TBL_DM_EXTRA_FIELD set IS_DELETED = 1 ";
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "اظلاعات تکمیلی مشتری", null);
        }
    }

    @Override
    public void createSelectableItems(List<SelectableItem3> banks) throws CreateException {
        createBanks(banks);
    }

    /**
     * Reads CRASH_REPORTING_ENABLED from the first corporation row. Unlike isDirty, isEnabled,
     * isValid and hasAny, which return false on an empty table, this throws FinderException.
     */
    @Override
    public boolean isAvailable() throws FinderException {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION",
                    TableColumns.CRASH_REPORTING_PROJECTION, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor
                        .getColumnIndex("CRASH_REPORTING_ENABLED")) > 0;
            }
            throw new FinderException(null, "شرکت");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first currency whose IS_MAIN is 1, or throws FinderException when none is
     * marked.
     */
    @Override
    public Order2 findOrder() throws FinderException {
        String where = " IS_MAIN = 1";
        List<Order2> col = queryCurrencies(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "ارز",
                    new String[]{"IS_MAIN"}, new Object[] { 1 });
        }
        return col.get(0);
    }

    @Override
    public void createTags(List<Tag> docs) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        // Uses the same crossing as updateTags: getName goes to CODE and getCode goes to NAME.
        // CREATE_DATE is set to the current time.
        for (Tag payerType : docs) {
            ContentValues val = new ContentValues();
            val.put("CODE", payerType.getName());
            val.put("NAME", payerType.getCode());
            val.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            values.add(val);

        }
        try {
            database.insertRows("TBL_DM_PAYER_TYPE", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "نحوه پرداخت", null);
        }

    }

    @Override
    public void createContactLinks(List<ContactLink> docs, Long officeId) throws CreateException {
        List<ContactLink> newSalesAreas = new ArrayList<ContactLink>();
        for (ContactLink sa : docs) {
            ContentValues values = new ContentValues();
            values.put("NAME", sa.getCode());
            values.put("SRV_PK", sa.getSecondId());
            try {
                // Each area is inserted alone to get its row id, which is set as firstId on the
                // caller's object, so the caller sees the new id afterwards. A failure on one area
                // throws before any link row is written.
                Long id = database.insertRow("TBL_DM_SALES_AREA", null, values);
                sa.setFirstId(id);
                newSalesAreas.add(sa);
            } catch (DataBaseException e) {
                throw new CreateException(e, "حوزه فروش", sa);
            }

        }

        // All new areas are linked to the office in one batch, with firstId as FK_SLAR and
        // isActive as IS_DEFAULT.
        try {
            insertSalesAreaLinks(officeId, newSalesAreas);
        } catch (DataBaseException e) {
            throw new CreateException(e, "حوزه فروش", null);
        }

    }

    @Override
    public void createFormItems(List<FormItem> docs) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        try {
            for (FormItem extraField : docs) {
                ContentValues value = new ContentValues();
                value.put("SRV_PK", extraField.getServerPk());
                // Each field's lookup type id comes from the cache by (TYPE, CODE) before the one
                // batch insert.
                value.put("FK_LKP_TYPE",
                        findNamedEntryByCodes(extraField.getType().getCode(), extraField.getType()
                                .getSortKey()).getId());
                value.put("TITLE", extraField.getTitle());
                value.put("IS_MANDATORY", extraField.getMandatory() ? 1 : 0);
                values.add(value);
            }
            database.insertRows("TBL_DM_EXTRA_FIELD", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "اظلاعات تکمیلی مشتری", null);
        }

    }

    @Override
    public void createSalesAreas(List<SalesArea2> docs) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (SalesArea2 salesType : docs) {
            ContentValues val = new ContentValues();
            val.put("NAME", salesType.getName());
            val.put("SRV_PK", salesType.getLinkedId());
            val.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            values.add(val);
        }
        try {
            database.insertRows("TBL_DM_SALES_TYPE", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "نحوه فروش", null);
        }

    }

    /**
     * Inserts providers and their QR fields through insertPaymentServiceProviders.
     */
    @Override
    public void createPersonNames(List<PersonName> docs) throws CreateException {
        insertPaymentServiceProviders(docs);
    }

    @Override
    public void createOrders(Long officeId, List<Order2> docs) throws CreateException {
        insertCurrencies(docs);
        getOfficeDao().saveLines(officeId, docs);
    }

    /**
     * Inserts payment agreements in one batch, with isActive stored as 1 or 0 in
     * IS_CREDIT_PAYMENT.
     */
    @Override
    public void createProfiles(List<Profile> docs) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Profile paymentAgreement : docs) {
            ContentValues val = new ContentValues();
            val.put("NAME", paymentAgreement.getCode());
            val.put("SRV_PK", paymentAgreement.getOwnerId());
            val.put("IS_CREDIT_PAYMENT", paymentAgreement.isActive() ? 1 : 0);
            values.add(val);
        }

        try {
            database.insertRows("TBL_DM_PAYMENT_AGREEMENT", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "روش تسویه حساب", null);
        }

    }

    /**
     * Returns only rows with IS_DELETED = 0.
     */
    @Override
    public List<Profile> listProfiles() {
        return queryPaymentAgreements("IS_DELETED = 0 ");
    }

    /**
     * Passes no where clause, so every payment agreement is returned, flagged ones included, each
     * with its deleted flag set.
     */
    @Override
    public List<Profile> listActiveProfiles() {
        return queryPaymentAgreements(null);
    }

    /**
     * Returns every payer type, flagged ones included; listAllTags returns only live ones.
     */
    @Override
    public List<Tag> listTags() {
        return queryPayerTypes(null);
    }

    @Override
    public List<SalesArea2> listSalesAreas() {
        return querySalesTypes("IS_DELETED = 0");
    }

    /**
     * Returns every sales area, with no link or flag filter.
     */
    @Override
    public List<ContactLink> listContactLinks() {
        return querySalesAreas(null);
    }

    /**
     * Returns every extra field, flagged ones included, and gives an empty list if any row's
     * lookup type is missing from the cache.
     */
    @Override
    public List<FormItem> listFormItems() {
        return queryExtraFields(null);
    }

    /**
     * Returns only extra fields with IS_DELETED = 0, with the same empty-list rule for a missing
     * lookup type.
     */
    @Override
    public List<FormItem> listAllFormItems() {
        return queryExtraFields(" IS_DELETED = 0");
    }

    /**
     * Returns every bank, flagged ones included.
     */
    @Override
    public List<SelectableItem3> listSelectableItems() {
        return queryBanks(null);
    }

    @Override
    public List<Tag> listAllTags() {
        return queryPayerTypes("IS_DELETED = 0");
    }

    /**
     * Returns every currency, with no filter.
     */
    @Override
    public List<Order2> listOrders() {
        return queryCurrencies(null);
    }

    /**
     * Returns every provider, each loaded with its QR fields.
     */
    @Override
    public List<PersonName> listPersonNames() {
        return queryPaymentServiceProviders(null);
    }

    /**
     * Reads HAS_TRACKING_FACTOR from the first corporation row, and returns false when there is no
     * row.
     */
    @Override
    public boolean isDirty() {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION",
                    new String[]{"HAS_TRACKING_FACTOR"}, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor
                        .getColumnIndex("HAS_TRACKING_FACTOR")) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads HAS_RATIONING from the first corporation row, and returns false when there is no row.
     */
    @Override
    public boolean isEnabled() {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION",
                    new String[]{"HAS_RATIONING"}, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor
                        .getColumnIndex("HAS_RATIONING")) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads HAS_CONTAINER_MODULE from the first corporation row, and returns false when there is
     * no row.
     */
    @Override
    public boolean isValid() {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION",
                    TableColumns.CONTAINER_MODULE_PROJECTION, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor
                        .getColumnIndex("HAS_CONTAINER_MODULE")) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads IS_PHARMA_DISTRIBUTION_MODULE_LICENSED from the first corporation row, and returns
     * false when there is no row.
     */
    @Override
    @SuppressLint("Range")
    public boolean hasAny() {
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CORPORATION",
                    new String[]{"IS_PHARMA_DISTRIBUTION_MODULE_LICENSED"}, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor
                        .getColumnIndex("IS_PHARMA_DISTRIBUTION_MODULE_LICENSED")) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Flags every payment agreement. updateProfiles revives the ones it names by SRV_PK.
     */
    @Override
    public void resetState() throws UpdateException {
        String query = " update TBL_DM_PAYMENT_AGREEMENT set IS_DELETED = 1 ";
        try {
            database.executeSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "روش تسویه حساب", null);
        }

    }

    /**
     * Matches a currency by local _id; findOrderByCode matches by SRV_PK.
     */
    @Override
    public Order2 findOrderById(Long id) throws FinderException {
        String where = " _id = " + id;
        List<Order2> col = queryCurrencies(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "ارز", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public Order2 findCurrencyById(Long id) throws FinderException {
        return findOrderById(id);
    }

    @Override
    public Order2 findOrderByCode(Long id) throws FinderException {
        String where = " SRV_PK = " + id;
        List<Order2> col = queryCurrencies(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "ارز", new String[]{"SRV_PK"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public Order2 findCurrency(Long srvPk) throws FinderException {
        return findOrderByCode(srvPk);
    }

    /**
     * Matches the corporation by local _id, unlike findRecord, which uses SRV_PK. The caught
     * exception is replaced by one naming _id.
     */
    @Override
    public Document2 findRecordByKey(Long id) throws FinderException {
        String where = "_id = " + id;
        try {
            return queryCorporation(where);
        } catch (FinderException e) {
            throw new FinderException(null, "شرکت", new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * Matches a sales type by SRV_PK; findSalesAreaById matches by _id.
     */
    @Override
    public SalesArea2 findSalesArea(Long id) throws FinderException {
        String where = " SRV_PK = " + id;
        List<SalesArea2> col = SalesDatabaseDao.this.querySalesTypes(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "نحوه فروش", new String[]{"SRV_PK"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public SalesArea2 findSalesType(Long srvPk) throws FinderException {
        return findSalesArea(srvPk);
    }

    @Override
    public SalesArea2 findSalesAreaById(Long id) throws FinderException {
        String where = " _id = " + id;
        List<SalesArea2> col = querySalesTypes(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "نحوه فروش", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);

    }

    @Override
    public SalesArea2 findSalesTypeById(Long id) throws FinderException {
        return findSalesAreaById(id);
    }

    /**
     * Matches a bank by local _id; findSelectableItem matches by SRV_PK.
     */
    @Override
    public SelectableItem3 findSelectableItemById(Long id) throws FinderException {
        List<SelectableItem3> col = queryBanks(" _id = " + id);
        if (col.isEmpty()) {
            throw new FinderException(null, "بانک", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public SelectableItem3 findSelectableItem(Long id) throws FinderException {
        List<SelectableItem3> col = queryBanks(" SRV_PK = " + id);
        if (col.isEmpty()) {
            throw new FinderException(null, "بانک", new String[]{"SRV_PK"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public SelectableItem3 findBank(Long srvPk) throws FinderException {
        return findSelectableItem(srvPk);
    }

    /**
     * Matches a division by _id through queryRegionalDivision, and rethrows the FinderException
     * with the key that failed.
     */
    @Override
    public AutoCompleteItem findAutoCompleteItemById(Long id) throws FinderException {
        String where = "_id = " + id;
        try {
            return queryRegionalDivision(where);
        } catch (FinderException e) {
            throw new FinderException(null, "مناطق جغرافیایی",
                    new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * Matches by SRV_PK. createAutoCompleteItems relies on the FinderException it throws to know a
     * division is new.
     */
    @Override
    public AutoCompleteItem findAutoCompleteItem(Long srvPk) throws FinderException {
        String where = " SRV_PK = " + srvPk;
        try {
            return queryRegionalDivision(where);
        } catch (FinderException e) {
            throw new FinderException(null, "مناطق جغرافیایی",
                    new String[]{"SRV_PK"}, new Object[]{srvPk});
        }
    }

    /**
     * Matches an extra field by _id, while findFormItemById matches by SRV_PK. Both throw when the
     * row is missing or its lookup type is not cached.
     */
    @Override
    public FormItem findFormItem(Long id) throws FinderException {
        String where = " _id = " + id;
        List<FormItem> col = queryExtraFields(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "اظلاعات تکمیلی مشتری",
                    new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public FormItem findFormItemById(Long id) throws FinderException {
        String where = " SRV_PK = " + id;
        List<FormItem> col = queryExtraFields(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "اظلاعات تکمیلی مشتری",
                    new String[]{"SRV_PK"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public ContactLink findContactLinkById(Long id) throws FinderException {
        String where = "_id = " + id;
        List<ContactLink> col = querySalesAreas(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "حوزه فروش", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    /**
     * Matches a payment agreement by SRV_PK; findProfileById matches by _id.
     */
    @Override
    public Profile findProfile(Long id) throws FinderException {
        String where = "SRV_PK = " + id;
        List<Profile> col = queryPaymentAgreements(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "روش تسویه حساب", new String[]{"SRV_PK"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public Profile findPaymentAgreement(Long srvPk) throws FinderException {
        return findProfile(srvPk);
    }

    @Override
    public Profile findProfileById(Long id) throws FinderException {
        String where = "_id = " + id;
        List<Profile> col = queryPaymentAgreements(where);
        if (col.isEmpty()) {
            throw new FinderException(null, "روش تسویه حساب", new String[]{"_id"}, new Object[]{id});
        }
        return col.get(0);
    }

    @Override
    public Profile findPaymentAgreementById(Long id) throws FinderException {
        return findProfileById(id);
    }

    /**
     * Matches PSP_ABB exactly, with quotes doubled, so name must not be null and must be the
     * trimmed text that insertPaymentServiceProviders stored.
     */
    @Override
    public PersonName findPersonNameByName(String name) throws FinderException {
        List<PersonName> col = queryPaymentServiceProviders(" PSP_ABB = '" + name.replace("'", "''") + "'");
        if (col.isEmpty()) {
            throw new FinderException(null, "شرکت خدمات پرداخت", new String[]{"NAME"}, new Object[]{name});
        }
        return col.get(0);
    }

    /**
     * Turns a null cache result into a FinderException. The error reports the sortKey argument
     * under the label _id.
     */
    @Override
    public NamedEntry findNamedEntryByCodesChecked(String code, String sortKey) throws FinderException {
        NamedEntry lc = findNamedEntryByCodes(code, sortKey);
        if (lc == null) {
            throw new FinderException(null, "مقادیر ثابت", new String[]{"_id"}, new Object[]{sortKey});
        }
        return lc;
    }

    @Override
    public NamedEntry findLookupByCodes(String type, String code) throws FinderException {
        return findNamedEntryByCodesChecked(type, code);
    }
}
