/*
 * Stores and queries container documents in TBL_DM_CONTAINER_DOC and their lines in
 * TBL_DM_CONTAINER_DOC_ITEM on the device's SQLite database, behind the DocumentDao contract. Most
 * reads pass their cursor to readDocs or readItems, which turn each row into OrderGroupData or
 * OrderItemGroup and resolve foreign keys through helper DAOs that the constructor builds over the
 * same SqliteAccessor. Writes take two forms. insertDocument and updateDocument copy one locally
 * built document together with its items. insertItems merges a list of latest documents for one
 * customer by SRV_PK, using findMatchingLatest, removeOtherLatestDocs, updateDoc and insertDoc.
 * Status and flag changes are single UPDATE statements keyed by _id or GUID, and many queries keep
 * only rows of the current session's sales office with a given IS_DELIVERY_DOC / IS_RETURN_DOC
 * pair.
 */
package app.container;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;

import app.base.SqliteAccessor;
import app.customer.dao.CustomerDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.dao5.ItemDao;
import app.ledger.InvoiceLine;
import app.ledger.LineItem;
import app.model2.AttachmentData;
import app.model2.AutoCompleteItemData;
import app.model2.Document2;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.model2.UserLocationPeriod;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.store.dao.StoreDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import dao.broker.sql.MainBrokerSqlDao;
import dao.contract.ContainerDao;
import dao.contract.DocumentColumns;
import dao.contract.DocumentDao;
import db.schema.MainBrokerDao;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import lombok.SneakyThrows;

public class LanriMexDao implements DocumentDao {
    /**
     * Every helper DAO below is built over this accessor, so all reads and writes of this class
     * and of its helpers go to one database.
     */
    private SqliteAccessor database;
    private ContainerDao containerDao;
    /**
     * Resolves lookup rows: the status entries found by category and code, currencies, the current
     * document and the corporation logo, and it saves server errors in updateDocuments.
     */
    private DataDao lookupDao;
    /**
     * Resolves FK_STORE in both directions: findItem maps a server key to a local store row, and
     * findItemById loads a store for readDocs.
     */
    private ItemDao storeDao;
    private CustomerDao csmrDao;
    private TourDao tourItemActivityDao;

    /**
     * Used only by readDocs, to turn FK_USRSLOF_REGISTRANT into a registrant object through
     * findHeaderById.
     */
    private app.database.DocumentDao userDao;
    /**
     * Used only by readDocs, to load the main broker when FK_MAIN_BROKER is not null.
     */
    private MainBrokerDao brokerDao;
    /**
     * All helpers are created here from the given accessor; no other setup is needed before the
     * methods are called.
     */
    public LanriMexDao(SqliteAccessor database) {
        this.database = database;
        this.containerDao = new ContainerDaoImpl(database);
        this.lookupDao = new SalesDatabaseDao(database);
        this.storeDao = new StoreDao(database);
        this.csmrDao = new app.customer.CustomerDao(database);
        this.tourItemActivityDao = new TourActivityDao(database);
        this.userDao = new CyvoTroDaoImpl(database);
        this.brokerDao = new MainBrokerSqlDao(database);
    }

    @Override
    public List<OrderGroupData> findByDateRange(boolean b, Date startDate, Date endDate) {
        // Delegates with IS_DELIVERY_DOC = 0 and IS_RETURN_DOC = 1, so it returns the current
        // sales office's return documents whose register date, or create date when no register
        // date is set, lies strictly between the two dates; b decides whether each document's
        // items are loaded.
        return findByRegisterPeriod(b, startDate, endDate, false, true);
    }

    @Override
    public void insertItems(Long docId, List<OrderGroupData> orderGroupData) throws CreateException {
        List<OrderGroupData> latestDocs = new ArrayList<OrderGroupData>();
        List<OrderGroupData> newDocs = new ArrayList<OrderGroupData>();
        try {
            // Returns the list's own objects, not the stored rows, so updateDoc later writes the
            // list's values.
            latestDocs = findMatchingLatest(docId, orderGroupData);
            // Whatever was not matched by SRV_PK is treated as new and inserted after the deletes
            // and updates are done.
            newDocs = subtractDocs(orderGroupData, latestDocs);
            if (latestDocs.isEmpty()) {
                deleteAllFor(docId);
            } else {
                // Deletion must come before the updates, because the updates only target SRV_PKs
                // that are kept.
                removeOtherLatestDocs(docId, latestDocs);
                for (OrderGroupData doc : latestDocs) {
                    updateDoc(doc);
                }
            }
        } catch (FinderException e) {
            // Lookup and delete failures of the merge phase both surface as CreateException, with
            // no document attached.
            throw new CreateException(e, "سند ظرف امانی", null);
        } catch (RemoveException e) {
            throw new CreateException(e, "سند ظرف امانی", null);
        }
        if (!newDocs.isEmpty()) {
            for (OrderGroupData doc : newDocs) {
                try {
                    // Inserts run one at a time; the first CreateException stops the loop, and the
                    // rows already written stay.
                    insertDoc(doc);
                } catch (CreateException e) {
                    throw new CreateException(e, "سند ظرف امانی", doc);
                }
            }
        }
    }

    @Override
    @SneakyThrows
    public List<OrderGroupData> findItemsByParentId(Long customerId, boolean b) {
        List<OrderGroupData> list = new ArrayList<OrderGroupData>();
        String s = String.format("SELECT o.* " +
                " FROM TBL_DM_CONTAINER_DOC o " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id) " +
                " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                " where (tour._id = %s) and " +
                " o.FK_LKP_STATUS = %s and " +
                " o.FK_USRSLOF_REGISTRANT = %s and " +
                " o.IS_DELIVERY_DOC = %s and " +
                " o.IS_RETURN_DOC = %s", customerId, lookupDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "1").getId(), SessionManager.getInstance().getCurrentUserSalesOfficeId(),
                1,
                0);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(s, null);
            // b is passed on as readDocs' flag, so true also runs one item query for each returned
            // document.
            return readDocs(cursor, b);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void deleteByParentId(Long id) {
        // Removes only the document row whose _id equals the argument; this method issues no
        // delete on TBL_DM_CONTAINER_DOC_ITEM.
        deleteWhere("_id = " + id);
    }

    @Override
    public List<OrderGroupData> findByForeignKey(Long customerId) throws FinderException {
        // Returns the customer's latest documents with their items loaded; a lookup failure is
        // rethrown with FK_CSMR and IS_LATEST_DOC = 1 as criteria.
        String condition = "FK_CSMR = " + customerId + " AND IS_LATEST_DOC = 1";
        List<OrderGroupData> list = new ArrayList<OrderGroupData>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CONTAINER_DOC", DocumentColumns.DOCUMENT_COLUMNS,
                    condition, null);
            return readDocs(cursor, true);
        } catch (FinderException e) {
            throw new FinderException(e, "سند ظرف امانی",
                    new String[]{
                            "FK_CSMR",
                            "IS_LATEST_DOC"
                    },
                    new Object[]{customerId, 1});
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    @SneakyThrows
    public List<OrderGroupData> findByParentAndFlag(Long tourItemActivityId, boolean b) {
        List<OrderGroupData> list = new ArrayList<OrderGroupData>();
        String s = String.format("SELECT o.* " +
                        " FROM TBL_DM_CONTAINER_DOC o " +
                        " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id) " +
                        " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                        " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                        " where (tiac._id = %s) and " +
                        " o.FK_USRSLOF_REGISTRANT = %s and " +
                        " o.IS_DELIVERY_DOC = %s and " +
                        " o.IS_RETURN_DOC = %s",

                tourItemActivityId, SessionManager.getInstance().getCurrentUserSalesOfficeId(),
                1,
                0);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(s, null);
            return readDocs(cursor, b);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @SneakyThrows
    public List<OrderGroupData> findByLookupId(Long tourActivityId) {
        String condition = "FK_TIAC = " + tourActivityId;
        Cursor cursor = null;
        try {
            // The inner query groups each document with its items, so a document without item rows
            // is dropped by the inner join. The outer WHERE applies FK_TIAC to the grouped result,
            // which also carries ITEMS_COUNT and ITEMS_QUANTITY for readDocs.
            String query = String.format("SELECT * FROM (SELECT o.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_CONTAINER_DOC o join TBL_DM_CONTAINER_DOC_ITEM i  on (o._id = i.FK_CONTAINER_DOC )   GROUP BY  o._id) WHERE  %s", condition);
            cursor = database.rawQuery2(query, null);
            // Items are not loaded here (flag false); callers get the count and quantity totals
            // only.
            return readDocs(cursor, false);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The current user's delivery documents that wait to be sent (SENDING_SALES_DOC_TYPE "1"), of
     * every tour: findItemsByParentId without the tour condition.
     */
    @Override
    @SneakyThrows
    public List<OrderGroupData> findByFlag(boolean b) {
        String s = "SELECT o.* FROM TBL_DM_CONTAINER_DOC o " +
                " where o.FK_LKP_STATUS = ? and " +
                " o.FK_USRSLOF_REGISTRANT = ? and " +
                " o.IS_DELIVERY_DOC = 1 and " +
                " o.IS_RETURN_DOC = 0";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(s, new String[]{
                    String.valueOf(lookupDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "1").getId()),
                    String.valueOf(SessionManager.getInstance().getCurrentUserSalesOfficeId())});
            return readDocs(cursor, b);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @SneakyThrows
    public OrderGroupData findSingleByParent(Long itemId, boolean flag) {
        // Returns the delivery document with this _id, or null when there is none or the row is
        // not a delivery document.
        String condition = "_id = " + itemId + " AND IS_DELIVERY_DOC = 1";
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CONTAINER_DOC", DocumentColumns.DOCUMENT_COLUMNS,
                    condition, null);
            List<OrderGroupData> list = readDocs(cursor, flag);
            if (!list.isEmpty()) {
                return list.get(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public void linkItem(OrderItemGroup orderItemGroup, LineItem lineItem) {
        // Only links the two objects in memory; nothing is written to the database.
        lineItem.setOrderItemGroup(orderItemGroup);
    }

    @Override
    public List<OrderItemGroup> findDocumentItems(long containerDocId) throws FinderException {
        Cursor cursor = null;
        List<OrderItemGroup> list = new ArrayList<OrderItemGroup>();
        String condition = "FK_CONTAINER_DOC = " + containerDocId;
        try {
            cursor = database.query2("TBL_DM_CONTAINER_DOC_ITEM", DocumentColumns.DOCUMENT_ITEM_COLUMNS, condition, null);
            return readItems(cursor);
        } catch (FinderException e) {
            throw new FinderException(e, "سند ظرف امانی", new String[]{"FK_CONTAINER_DOC"}, new Object[]{containerDocId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public OrderGroupData findByParentWithFlags(Long customerId, boolean flag, boolean b) throws FinderException {
        String condition = "_id = " + customerId;
        try {
            return findFirst(condition, flag, b);
        } catch (FinderException e) {
            throw new FinderException(e, "سند ظرف امانی", new String[]{"_id"}, new Object[]{customerId});
        }
    }

    @Override
    @SneakyThrows
    public List<OrderGroupData> findByParentFlag(Long itemId, boolean flag) {
        List<OrderGroupData> list = new ArrayList<OrderGroupData>();
        String s = String.format("SELECT o.* " +
                        " FROM TBL_DM_CONTAINER_DOC o " +
                        " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id) " +
                        " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) " +
                        " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id) " +
                        " where (ti._id = %s) and " +
                        " o.FK_LKP_STATUS = %s and " +
                        " o.FK_USRSLOF_REGISTRANT = %s and " +
                        " o.IS_DELIVERY_DOC = %s and " +
                        " o.IS_RETURN_DOC = %s",

                itemId, lookupDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "1").getId(), SessionManager.getInstance().getCurrentUserSalesOfficeId(),
                1,
                0);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(s, null);
            return readDocs(cursor, flag);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean existsById(Long id) throws FinderException {
        String sql = String.format(" select cntr.IS_SHARED from TBL_DM_CONTAINER_DOC cntr " +
                " where cntr._id = %s ", id);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            while (cursor.moveToNext()) {
                // Returning inside the loop means only the first row is read; the throw below is
                // reached only when the cursor is empty.
                return cursor.getInt(cursor.getColumnIndex("IS_SHARED")) == 1;
            }
            throw new FinderException(null, "سند ظرف امانی", new String[]{"_id"}, new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<OrderGroupData> findByFlagAndDateRange(boolean flag, Date startDate, Date endDate) {
        // Delivery documents (IS_DELIVERY_DOC 1, IS_RETURN_DOC 0) of the current sales office
        // within the period.
        return findByRegisterPeriod(flag, startDate, endDate, true, false);
    }

    @Override
    public List<OrderGroupData> findByFlagParentDates(boolean b, Long id, Date dateAfter, Date dateBefore) {
        // Delivery documents of one tour within the period; the Long argument is compared with
        // tour._id.
        return findByTourAndPeriod(b, id, dateAfter, dateBefore, true, false);
    }

    @Override
    public boolean existsByCode(String code) {
        // Deletes every document whose GUID equals the escaped code and returns true; a database
        // failure escapes as RemoveException through SneakyThrows.
        return deleteWhere("GUID = " + DatabaseUtils.sqlEscapeString(code));
    }

    @Override
    public List<OrderGroupData> findByParentAndDates(boolean flag, Long customerId, Date dateAfter, Date dateBefore) {
        // Return documents (IS_DELIVERY_DOC 0, IS_RETURN_DOC 1) of one tour within the period; the
        // Long argument is compared with tour._id.
        return findByTourAndPeriod(flag, customerId, dateAfter, dateBefore, false, true);
    }

    @Override
    public Long insertDocument(OrderGroupData doc) throws CreateException {
        ContentValues documentValues = new ContentValues();
        documentValues.put("FK_CSMR",
                doc.getCustomer().getId());
        documentValues.put("FK_TIAC",
                doc.getTiac().getId());
        documentValues.put("FK_CRNCY",
                doc.getCurrency().getId());
        // FK_STORE comes from getStatus2 and is left out when that is null, so the column keeps
        // its default.
        if (doc.getStatus2() != null)
            documentValues.put("FK_STORE",
                    doc.getStatus2().getId());
        documentValues.put("GUID",
                doc.getGuid());
        documentValues.put("FK_USRSLOF_REGISTRANT",
                doc.getRegistrant().getId());
        documentValues.put("NUMBER",
                doc.getNumber());
        documentValues.put("FK_LKP_STATUS",
                doc.getStatus().getId());
        if (doc.getMainBroker() != null)
            documentValues.put("FK_MAIN_BROKER",
                    doc.getMainBroker().getId());
        else {
            // The null is written explicitly, so the row never gets a broker unless one is set.
            documentValues.putNull("FK_MAIN_BROKER");
        }
        if (doc.getOperationDate() != null)
            documentValues.put("OPERATION_DATE",
                    doc.getOperationDate().getTime());
        if (doc.getRegisterDate() != null) {
            documentValues.put("REGISTER_DATE",
                    doc.getRegisterDate().getTime());
        }else {
            // A missing register date is filled with the current time, which places the row in the
            // REGISTER_DATE branch of the period queries.
            documentValues.put("REGISTER_DATE",
                    DateTimeUtils.getCurrentTimeMillis());
        }
        documentValues.put("COUNTER_PART_NAME",
                doc.getText());
        documentValues.put("COUNTER_PART_SRV_PK",
                doc.getKey());
        documentValues.put("IS_LATEST_DOC",
                doc.isEnabled());
        documentValues.put("IS_DELIVERY_DOC",
                doc.isVisible());
        documentValues.put("IS_RETURN_DOC",
                doc.isLocked());
        documentValues.put("IS_PRINTED",
                doc.isPrinted());
        documentValues.put("IS_SHARED",
                doc.isShared());
        documentValues.put("NET_PRICE",
                doc.getNetPrice());
        try {
            Long parentId = database.insertRow("TBL_DM_CONTAINER_DOC", null, documentValues);
            // With a null item list only the header is written; a failing item insert throws
            // CreateException after the header row already exists.
            if (doc.getItems() != null) {
                insertDocItems(doc.getItems(), parentId);
            }
            return parentId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "سند ظرف امانی", doc);
        }
    }

    @Override
    public OrderGroupData findFirstByIdFlag(Long tiacId, boolean b) {
        return null;
    }

    @Override
    public void updateWithQuery(OrderGroupData doc, InvoiceLine item) throws FinderException {
        item.setOrderGroup(doc);
        Document2 document = lookupDao.findCurrentDocument();
        document.setBackup(lookupDao.findCorporationLogo());
        item.setMeta(document);
    }

    /**
     * Deletes the customer's latest documents one row at a time. A row whose delete breaks a
     * constraint is skipped and left in place, while any other database error stops the loop with
     * a RemoveException naming that _id.
     */
    public void deleteAllFor(Long customerId) throws RemoveException {
        List<Long> idsToDelete = new ArrayList<Long>();
        Cursor cursor = null;
        String condition = "FK_CSMR = " + customerId + " and IS_LATEST_DOC = 1 ";
        try {
            // The ids are collected, and the cursor closed, before any delete runs, so the deletes
            // don't change the set being read.
            cursor = database.query2("TBL_DM_CONTAINER_DOC", new String[]{"_id"}, condition, null);
            while (cursor.moveToNext()) {
                idsToDelete.add(cursor.getLong(cursor.getColumnIndex("_id")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        for (Long id : idsToDelete) {
            try {
                String condition2 = "_id = " + id;
                database.deleteRows("TBL_DM_CONTAINER_DOC", condition2, null);
            } catch (SQLiteConstraintException e) {
            } catch (DataBaseException e) {
                // The accessor may wrap the constraint error in DataBaseException, so the cause is
                // checked as well as the direct exception type.
                if (!(e.getCause() instanceof SQLiteConstraintException)) {
                    throw new RemoveException(e, "سند ظرف امانی",
                            new String[]{"_id"},
                            new Object[]{id});
                }
            }

        }


    }

    private void removeItemsOf(Long docId) throws RemoveException {
        // Deletes every item of one document; updateDocument calls it when no incoming item has an
        // id.
        String where = "FK_CONTAINER_DOC = " + docId;

        try {
            database.deleteRows("TBL_DM_CONTAINER_DOC_ITEM", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "قلم سند امانی", new String[]{"FK_CONTAINER_DOC"}, new Object[]{docId});
        }
    }

    @SneakyThrows
    private boolean deleteWhere(String where) {
        try {
            database.deleteRows("TBL_DM_CONTAINER_DOC", where, null);
            return true;
        } catch (DataBaseException e) {
            throw new RemoveException(e, "سند ظرف امانی", null);
        }
    }

    @SneakyThrows
    public List<OrderGroupData> findByTourAndPeriod(boolean b, Long customerId, Date dateAfter, Date dateBefore, boolean flag2, boolean flag3) {
        UserLocationPeriod currentuserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        final String s = String.format("SELECT o.* ,COUNT(i._id) ITEMS_COUNT,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_CONTAINER_DOC o join  TBL_DM_CONTAINER_DOC_ITEM i  on (o._id = i.FK_CONTAINER_DOC)  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s)  and o.REGISTER_DATE > %s and o.REGISTER_DATE < %s  and o.FK_USRSLOF_REGISTRANT = %s and o.IS_DELIVERY_DOC = %s and o.IS_RETURN_DOC = %s and o.REGISTER_DATE is not null GROUP BY o._id union all SELECT o.* ,COUNT(i.QUANTITY) ITEM_COUNT ,SUM ( i.QUANTITY)  TOTAL_ITEM_COUNT FROM TBL_DM_CONTAINER_DOC o join  TBL_DM_CONTAINER_DOC_ITEM i  join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (o.FK_TIAC = tiac._id)  join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)  join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)  where (tour._id = %s)  and o._id = i.FK_CONTAINER_DOC and o.CREATE_DATE > %s and o.CREATE_DATE < %s and o.FK_USRSLOF_REGISTRANT = %s and o.IS_DELIVERY_DOC = %s and o.IS_RETURN_DOC = %s and REGISTER_DATE is null GROUP BY o._id", customerId, dateAfter.getTime(), dateBefore.getTime(),
                currentuserSalesOffice.getId(), flag2 ? 1 : 0, flag3 ? 1 : 0, customerId, dateAfter.getTime(), dateBefore.getTime(),
                currentuserSalesOffice.getId(), flag2 ? 1 : 0, flag3 ? 1 : 0);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(s, null);
            return readDocs(cursor, b);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Date findChangeDate(Long id) throws FinderException {
        String sql = String.format(" select tour.START_DATE from TBL_DM_CONTAINER_DOC cd " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity " +
                " on (tourItemActivity._id = cd.FK_TIAC) " +
                " join TBL_DM_TOUR_ITEM tourItem " +
                " on (tourItem._id = tourItemActivity.FK_TRTM) " +
                " join TBL_DM_TOUR tour " +
                " on (tour._id = tourItem.FK_TOUR) " +
                " where cd._id = %s ", id);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            while (cursor.moveToNext()) {
                long time = cursor.getLong(cursor.getColumnIndex("START_DATE"));
                return new Date(time);
            }
            throw new FinderException(null, "تور");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads all items of one document; readDocs calls it for each row when its flag is true.
     */
    public List<OrderItemGroup> findItemsFor(Long docId) throws FinderException {
        String condition = "FK_CONTAINER_DOC = " + docId;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CONTAINER_DOC_ITEM", DocumentColumns.DOCUMENT_ITEM_COLUMNS, condition, null);
            return readItems(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void updateCodes(String key, String codeType, String code) throws UpdateException {
        List<String> keys = new ArrayList<String>();
        keys.add(key);
        updateByCodes(keys, codeType, code);
    }

    @Override
    public List<OrderGroupData> findBetween(Long customerId, Long counterPartId) throws FinderException {
        String condition = "FK_CSMR = " + customerId
                + " AND COUNTER_PART_SRV_PK = " + counterPartId
                + " AND IS_LATEST_DOC = 1"
                + " AND IS_DELIVERY_DOC = 0"
                + " AND IS_RETURN_DOC = 0"
                + " ORDER BY REGISTER_DATE DESC ";

        Cursor cursor = null;
        try {
            cursor = database.queryDistinct(true, "TBL_DM_CONTAINER_DOC",
                    DocumentColumns.DOCUMENT_COLUMNS, condition, null, null, null, null, null);
            return readDocs(cursor, true);
        } catch (FinderException e) {
            throw new FinderException(e, "سند ظرف امانی", new String[]{
                    "FK_CSMR",
                    "COUNTER_PART_SRV_PK",
                    "IS_LATEST_DOC",
                    "IS_DELIVERY_DOC",
                    "IS_RETURN_DOC",}, new Object[]{customerId, counterPartId, 1, 0, 0});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean hasDocuments(Long id) throws FinderException {
        String sql = String.format(" select cntr.IS_PRINTED from TBL_DM_CONTAINER_DOC cntr " +
                " where cntr._id = %s ", id);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("IS_PRINTED")) == 1;
            }
            throw new FinderException(null, "سند ظرف امانی", new String[]{"_id"}, new Object[]{id});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public OrderItemGroup findItemById(Long customerId) throws FinderException {
        String condition = "_id = " + customerId;
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CONTAINER_DOC_ITEM", DocumentColumns.DOCUMENT_ITEM_COLUMNS,
                    condition, null);
            List<OrderItemGroup> list = readItems(cursor);
            if (!list.isEmpty()) {
                return list.get(0);
            }
            return null;
        } catch (FinderException e) {
            throw new FinderException(e, "قلم سند امانی",
                    new String[]{"_id"},
                    new Object[]{customerId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void updateDocuments(List<OrderGroupData> docList) throws UpdateException {
        if (docList.isEmpty()) {
            return;
        }
        try {
            NamedEntry status = lookupDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "4");
            List<String> updateStatements = new ArrayList<String>();
            for (OrderGroupData doc : docList) {
                // The saved error's id goes into FK_SRV_ERR; when the id is null, String.format
                // writes the word null, which SQLite reads as NULL.
                Long errId = lookupDao.saveCustomer(doc.getServerError());
                String s = String.format(" update TBL_DM_CONTAINER_DOC " +
                        "set FK_LKP_STATUS = %s " +
                        ",FK_SRV_ERR = %s", status.getId(), errId)
                        + " where GUID = " + DatabaseUtils.sqlEscapeString(doc.getGuid());
                updateStatements.add(s);
            }
            // All statements are built first and then handed over in one call, so a lookup or save
            // failure inside the loop leaves no status changed.
            database.executeAll(updateStatements);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "سند ظرف امانی", null);
        }
    }

    @Override
    public void deleteById(Long customerId) throws UpdateException {

        try {
            String sql = String.format(" update TBL_DM_CONTAINER_DOC " +
                    "set IS_SHARED = 1 where _id = %s", customerId);
            database.executeSql(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "سند ظرف امانی", new String[]{"_id"}, new Object[]{customerId});
        }
    }

    @Override
    @SneakyThrows
    public void updateDocument(OrderGroupData doc) throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("SRV_PK",
                doc.getSrvPk());
        values.put("FK_CSMR",
                doc.getCustomer().getId());
        values.put("FK_TIAC",
                doc.getTiac().getId());
        values.put("FK_CRNCY",
                doc.getCurrency().getId());
        if (doc.getStatus2() != null)
            values.put("FK_STORE",
                    doc.getStatus2().getId());
        values.put("GUID",
                doc.getGuid());
        values.put("FK_USRSLOF_REGISTRANT",
                doc.getRegistrant().getId());
        values.put("NUMBER",
                doc.getNumber());
        if (doc.getMainBroker() != null)
            values.put("FK_MAIN_BROKER",
                    doc.getMainBroker().getId());
        else {
            values.putNull("FK_MAIN_BROKER");
        }
        if (doc.getOperationDate() != null)
            values.put("OPERATION_DATE",
                    doc.getOperationDate().getTime());
        if (doc.getRegisterDate() != null) {
            values.put("REGISTER_DATE",
                    doc.getRegisterDate().getTime());
        }else {
            values.put("REGISTER_DATE",
                    DateTimeUtils.getCurrentTimeMillis());
        }
        values.put("COUNTER_PART_NAME",
                doc.getText());
        values.put("COUNTER_PART_SRV_PK",
                doc.getKey());
        values.put("IS_LATEST_DOC",
                doc.isEnabled());
        values.put("IS_DELIVERY_DOC",
                doc.isVisible());
        values.put("IS_RETURN_DOC",
                doc.isLocked());
        values.put("IS_PRINTED",
                doc.isPrinted());
        values.put("IS_SHARED",
                doc.isShared());
        values.put("NET_PRICE",
                doc.getNetPrice());
        try {
            String condition = "_id = " + doc.getId();
            // The header is written first; an item failure after this point leaves the new header
            // values in place.
            database.updateRows("TBL_DM_CONTAINER_DOC", values, condition, null);
            List<Long> ids = new ArrayList<Long>();
            List<OrderItemGroup> toUpdate = new ArrayList<OrderItemGroup>();
            List<OrderItemGroup> toInsert = new ArrayList<OrderItemGroup>();
            // Items with an id are existing rows to keep and update; items without one are new
            // rows to insert.
            for (OrderItemGroup item : doc.getItems()) {
                if (item.getId() != null) {
                    ids.add(item.getId());
                    toUpdate.add(item);
                } else {
                    toInsert.add(item);
                }
            }
            // Deletes run before inserts; otherwise the delete below would also remove the rows
            // just inserted. Example: stored items 5, 6 and 7, incoming 5, 7 and one new item: 6
            // is deleted, 5 and 7 are updated, and the new item is inserted. When no incoming item
            // has an id, every stored item is removed first.
            if (ids.isEmpty()) {
                removeItemsOf(doc.getId());
            } else {
                removeItemsExcept(ids, doc.getId());

                for (OrderItemGroup item : toUpdate) {
                    ContentValues contentValues = toItemValues(item, doc.getId());
                    String where = "_id = " + item.getId();
                    database.updateRows("TBL_DM_CONTAINER_DOC_ITEM", contentValues, where, null);
                }
            }

            if (!toInsert.isEmpty()) {
                for (OrderItemGroup item : toInsert) {
                    ContentValues contentValues = toItemValues(item, doc.getId());
                    database.insertRow("TBL_DM_CONTAINER_DOC_ITEM", null, contentValues);
                }
            }

        } catch (RemoveException e) {
            throw new UpdateException(e, "سند ظرف امانی", new String[]{"_id"}, new Object[]{doc.getId()});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "سند ظرف امانی", new String[]{"_id"}, new Object[]{doc.getId()});

        }

    }

    /**
     * Sets the status found by category and code on every document whose GUID is in the list; a
     * null or empty list returns without a lookup.
     */
    public void updateByCodes(List<String> uuidList, String category, String code) throws UpdateException {
        if (uuidList == null || uuidList.size() == 0) {
            return;
        }
        try {
            NamedEntry status = lookupDao.findNamedEntryByCodes(category, code);
            List<String> quotedGuids = new ArrayList<String>();
            for (String uuid : uuidList) {
                quotedGuids.add(DatabaseUtils.sqlEscapeString(uuid));
            }
            // Each GUID is escaped on its own and then joined, so ["a","b"] gives GUID in
            // ('a','b').
            String unquoted = TextUtils.join(",", quotedGuids);
            String sql = String.format(" update TBL_DM_CONTAINER_DOC " +
                    "set FK_LKP_STATUS = %s", status.getId())
                    + " where GUID in (" + unquoted + ")";
            database.executeSql(sql);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "سند ظرف امانی", null);
        }

    }

    @Override
    public OrderGroupData findByCodeFlags(String key, boolean flag, boolean b) throws FinderException {
        String condition = "GUID = " + DatabaseUtils.sqlEscapeString(key);
        try {
            return findFirst(condition, flag, b);
        } catch (FinderException e) {
            throw new FinderException(e, "سند ظرف امانی", new String[]{"GUID"}, new Object[]{key});

        }
    }

    @Override
    public void updateItemsForObjectType(List<AttachmentData> list, NamedEntry status2) throws UpdateException {
        if (list.isEmpty()) {
            return;
        }
        for (AttachmentData item : list) {
            FormSection store = null;
            try {
                store = storeDao.findItem(item.getDetail().getStatus2().getServerPk());
            } catch (FinderException e) {
                // A store the answer names but this device doesn't hold leaves the document's store as it was.
                e.printStackTrace();
            }
            try {
                // When the store lookup failed, the literal FK_STORE is written in its place,
                // giving FK_STORE= FK_STORE, which assigns the column to itself and so keeps its
                // value.
                String sql = String.format("update TBL_DM_CONTAINER_DOC set FK_LKP_STATUS = %s,NUMBER= %s,FK_STORE= %s,SRV_PK= %s " +
                                " where GUID= %s",
                        status2.getId()
                        , item.getDetail().getNumber()

                        , store != null ? store.getId() : "FK_STORE"
                        , item.getDetail().getSrvPk(),
                        DatabaseUtils.sqlEscapeString(String.valueOf(item.getIdentifier())));
                // Each document is updated on its own, so a failure throws for that item while the
                // updates already run stay applied.
                database.executeSql(sql);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "سند ظرف امانی", new String[]{"GUID"}, new Object[]{item});
            }
        }

    }

    @Override
    public void deleteCascade(Long id) throws UpdateException {
        try {
            String sql = String.format(" update TBL_DM_CONTAINER_DOC " +
                    "set IS_PRINTED = 1 where _id = %s", id);
            database.executeSql(sql);

        } catch (DataBaseException e) {
            throw new UpdateException(e, "سند ظرف امانی", new String[]{"_id"}, new Object[]{id});
        }
    }

    /**
     * Deletes the document's items whose _id is not in the kept list; the list passed in is never
     * empty, because updateDocument takes the removeItemsOf path in that case.
     */
    private void removeItemsExcept(List<Long> ids, Long id) throws RemoveException {
        String where = "FK_CONTAINER_DOC = " + id + " and " +
                "_id not in (" + AppUtils.joinLongIds(ids) + ")";
        try {
            database.deleteRows("TBL_DM_CONTAINER_DOC_ITEM", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "قلم سند امانی", null);
        }
    }

    /**
     * Deletes the customer's latest documents whose SRV_PK is not among the given documents;
     * insertItems calls it only with a non-empty list.
     */
    private void removeOtherLatestDocs(Long customerId, List<OrderGroupData> docs) throws RemoveException {
        String where = "FK_CSMR = " + customerId + " and " +
                "IS_LATEST_DOC = " + 1 + " " +
                " and SRV_PK not in (" + joinSrvPks(docs) + ")";
        try {
            database.deleteRows("TBL_DM_CONTAINER_DOC", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "سند ظرف امانی", null);
        }
    }

    @SneakyThrows
    private List<OrderGroupData> findByRegisterPeriod(boolean b, Date dateAfter, Date dateBefore, boolean flag2, boolean flag3) {
        UserLocationPeriod currentuserSalesOffice = SessionManager.getInstance().getCurrentUserSalesOffice();
        // The first branch takes rows with a register date strictly inside the period, and the
        // second takes rows without one, judged by CREATE_DATE. Both bounds are exclusive epoch
        // milliseconds: with 1000 and 2000, a row registered at 1000 is left out. UNION ALL takes
        // its column names from the first branch, so readDocs finds ITEMS_COUNT and ITEMS_QUANTITY
        // in both. Documents without items drop out of both branches.
        final String s = String.format("SELECT o.* ,COUNT(i._id) ITEMS_COUNT,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_CONTAINER_DOC o join  TBL_DM_CONTAINER_DOC_ITEM i  on (o._id = i.FK_CONTAINER_DOC)  where o.REGISTER_DATE > %s and o.REGISTER_DATE < %s and o.FK_USRSLOF_REGISTRANT = %s and o.IS_DELIVERY_DOC = %s and o.IS_RETURN_DOC = %s and o.REGISTER_DATE is not null GROUP BY o._id union all SELECT o.* ,COUNT(i.QUANTITY) ITEM_COUNT ,SUM ( i.QUANTITY)  TOTAL_ITEM_COUNT FROM TBL_DM_CONTAINER_DOC o join  TBL_DM_CONTAINER_DOC_ITEM i  where o._id = i.FK_CONTAINER_DOC and o.CREATE_DATE > %s and o.CREATE_DATE < %s and o.FK_USRSLOF_REGISTRANT = %s and o.IS_DELIVERY_DOC = %s and o.IS_RETURN_DOC = %s and REGISTER_DATE is null GROUP BY o._id",
                dateAfter.getTime(), dateBefore.getTime(), currentuserSalesOffice.getId(), flag2 ? 1 : 0, flag3 ? 1 : 0, dateAfter.getTime(), dateBefore.getTime(), currentuserSalesOffice.getId(), flag2 ? 1 : 0, flag3 ? 1 : 0);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(s, null);
            return readDocs(cursor, b);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the grouped document query with a raw condition and returns the first row. flag decides
     * whether items are loaded, and the last parameter is not read here.
     */
    private OrderGroupData findFirst(String condition, boolean flag, boolean b) throws FinderException {
        List<OrderGroupData> list = new ArrayList<OrderGroupData>();
        final String query = String.format("SELECT * FROM (SELECT o.* ,COUNT(i._ID ) ITEMS_COUNT ,SUM ( i.QUANTITY) ITEMS_QUANTITY FROM TBL_DM_CONTAINER_DOC o join TBL_DM_CONTAINER_DOC_ITEM i  on (o._id = i.FK_CONTAINER_DOC )   GROUP BY  o._id) WHERE  %s", condition);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(query, null);
            list = readDocs(cursor, flag);
        } catch (FinderException e) {
            // A read failure is replaced by a new FinderException with no cause, so the underlying
            // error is not carried upward.
            throw new FinderException(null, "سند ظرف امانی");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list.isEmpty()) {
            // No match is reported as FinderException rather than null, so callers that allow a
            // missing row must catch it.
            throw new FinderException(null, "سند ظرف امانی");
        }
        return list.get(0);
    }

    /**
     * Maps each row to an OrderGroupData and resolves its customer, activity, currency, store,
     * status, broker and registrant through the helper DAOs, one lookup at a time. A failing
     * lookup aborts the whole read with a FinderException.
     */
    private List<OrderGroupData> readDocs(Cursor cursor, boolean flag) throws FinderException {
        List<OrderGroupData> itemGroupList = new ArrayList<OrderGroupData>();

        while (cursor.moveToNext()) {
            OrderGroupData doc = new OrderGroupData();
            try {
                doc.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                doc.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                doc.setCustomer(csmrDao.fetchCustomerById(cursor.getLong(cursor.getColumnIndex("FK_CSMR")),  false));
                final int tiacColumnIndex = cursor.getColumnIndex("FK_TIAC");
                // FK_TIAC, FK_STORE, FK_LKP_STATUS, FK_MAIN_BROKER and FK_USRSLOF_REGISTRANT are
                // each resolved only when the column holds a value, so a missing reference leaves
                // that field unset.
                if (!cursor.isNull(tiacColumnIndex)) {
                    doc.setTourItemActivity(tourItemActivityDao.findTourActivityById(cursor.getLong(tiacColumnIndex)));
                }
                doc.setCurrency(lookupDao.findOrderById(cursor.getLong(cursor.getColumnIndex("FK_CRNCY"))));
                String storeId = cursor.getString(cursor.getColumnIndex("FK_STORE"));
                if (storeId != null) {
                    doc.setStore(storeDao.findItemById(new Long(storeId)));
                }
                String lkpStatusId = cursor.getString(cursor.getColumnIndex("FK_LKP_STATUS"));
                if (lkpStatusId != null)
                    doc.setStatus(lookupDao.findNamedEntry(new Long(lkpStatusId)));
                final int columnIndex = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(columnIndex)) {
                    Long brokerId = cursor.getLong(columnIndex);
                    doc.setMainBroker(brokerDao.findById(brokerId));
                }
                doc.setGuid(cursor.getString(cursor.getColumnIndex(
                        "GUID")));
                String registrantId = cursor.getString(cursor.getColumnIndex(
                        "FK_USRSLOF_REGISTRANT"));
                if (registrantId != null)
                    doc.setRegistrant(userDao.findHeaderById(new Long(registrantId)));
                doc.setNumber(cursor.getString(cursor.getColumnIndex(
                        "NUMBER")));
                long docDate = cursor.getLong(cursor.getColumnIndex(
                        "OPERATION_DATE"));
                doc.setOperationDate(new Date(docDate));
                long registerDate = cursor.getLong(cursor.getColumnIndex(
                        "REGISTER_DATE"));
                doc.setRegisterDate(new Date(registerDate));
                doc.setNetPrice(cursor.getDouble(
                        cursor.getColumnIndex("NET_PRICE")) + "");
                doc.setCounterPartName(cursor.getString(cursor.getColumnIndex(
                        "COUNTER_PART_NAME")));
                doc.setCounterPartSrvPk(cursor.getLong(cursor.getColumnIndex(
                        "COUNTER_PART_SRV_PK")));

                doc.setDeliveryDoc(cursor.getInt(cursor.getColumnIndex(
                        "IS_DELIVERY_DOC")) == 1);
                doc.setLatestDoc(cursor.getInt(cursor.getColumnIndex(
                        "IS_LATEST_DOC")) == 1);
                doc.setReturnDoc(cursor.getInt(cursor.getColumnIndex(
                        "IS_RETURN_DOC")) == 1);
                doc.setPrinted(cursor.getInt(cursor.getColumnIndex(
                        "IS_PRINTED")) == 1);
                doc.setShared(cursor.getInt(cursor.getColumnIndex(
                        "IS_SHARED")) == 1);

                // With flag true, each document costs one more item query, and each item may add
                // parent lookups.
                if (flag) {
                    List<OrderItemGroup> docItems = findItemsFor(doc.getId());
                    if (docItems != null) {
                        doc.setItems(docItems);
                    }
                }
                // The count and quantity columns exist only in the grouped queries; when present
                // and not null they are copied onto the document.
                int itemsCountColumnIndex = cursor.getColumnIndex("ITEMS_COUNT");
                int itemsQuantity = cursor.getColumnIndex("ITEMS_QUANTITY");
                if (!cursor.isNull(itemsCountColumnIndex)) {
                    doc.setItemsCount(cursor.getLong(itemsCountColumnIndex));
                }
                if (!cursor.isNull(itemsQuantity)) {
                    doc.setItemsQuantity(cursor.getDouble(itemsQuantity));
                }
                itemGroupList.add(doc);
            } catch (FinderException e) {
                throw new FinderException(e, "سند ظرف امانی");
            }
        }
        return itemGroupList;
    }

    /**
     * Maps each item row to an OrderItemGroup and resolves its container and parent item; a
     * failing lookup becomes a FinderException with the item label.
     */
    private List<OrderItemGroup> readItems(Cursor cursor) throws FinderException {
        List<OrderItemGroup> list = new ArrayList<OrderItemGroup>();
        try {
            while (cursor.moveToNext()) {
                final OrderItemGroup item = new OrderItemGroup();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                item.setPriority(cursor.getInt(cursor.getColumnIndex("PRIORITY")));
                item.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
                item.setSummary(cursor.getString(cursor.getColumnIndex("REMAINING")));
                // The container is looked up with FK_CONTAINER as a server key through
                // findBySrvPk.
                item.setItem(containerDao.findBySrvPk(cursor.getLong(cursor.getColumnIndex("FK_CONTAINER"))));
                if (!cursor.isNull(cursor.getColumnIndex("FK_CONTAINER_DOC_ITEM"))) {
                    // A parent item is loaded through findItemById, which opens its own cursor
                    // while this one is still open.
                    item.setParent(findItemById(cursor.getLong(cursor.getColumnIndex("FK_CONTAINER_DOC_ITEM"))));
                }
                item.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                // Fee and net price are kept as text made from the double, such as "12.5".
                item.setFee(cursor.getDouble(cursor.getColumnIndex("FEE")) + "");
                item.setNetPrice(cursor.getDouble(cursor.getColumnIndex("NET_PRICE")) + "");
                list.add(item);
            }
            return list;
        } catch (FinderException e) {
            throw new FinderException(e, "قلم سند امانی");
        }
    }

    /**
     * Builds one item row for the given document id. FK_CONTAINER is set only when the container
     * is found by the item's secondary key, and FK_CONTAINER_DOC_ITEM only when the item has a
     * parent.
     */
    private ContentValues toItemValues(OrderItemGroup orderItemGroup, Long parentId) throws FinderException {
        ContentValues itemValues = new ContentValues();
        itemValues.put("SRV_PK",
                orderItemGroup.getSrvPk());
        itemValues.put("QUANTITY",
                orderItemGroup.getQuantity());
        final AutoCompleteItemData itemData = containerDao.findById(orderItemGroup.getItem().getSecondaryKey());
        if (itemData != null)
            itemValues.put("FK_CONTAINER",
                    itemData.getId());
        if (orderItemGroup.getParent() != null) {
            itemValues.put("FK_CONTAINER_DOC_ITEM",
                    orderItemGroup.getParent().getId());
        }
        itemValues.put("FEE",
                orderItemGroup.getFee());
        itemValues.put("FK_CONTAINER_DOC",
                parentId);
        // The net price is fee times quantity computed with BigDecimal: fee "12.5" and quantity 4
        // give 50.0.
        itemValues.put("NET_PRICE",
                new BigDecimal(orderItemGroup.getFee()).
                        multiply(BigDecimal.valueOf(orderItemGroup.getQuantity())).doubleValue());
        itemValues.put("PRIORITY",
                orderItemGroup.getPriority());
        itemValues.put("REMAINING", orderItemGroup.getSummary() != null ? orderItemGroup.getSummary() : null);

        return itemValues;
    }

    private void updateDoc(OrderGroupData doc) throws CreateException, FinderException {
        try {
            String condition = "SRV_PK = "
                    + doc.getSrvPk();
            ContentValues values = toDocValues(doc);
            database.updateRows("TBL_DM_CONTAINER_DOC", values, condition, null);

        } catch (DataBaseException e) {
            if (!(e.getCause() instanceof SQLiteConstraintException)) {
                throw new CreateException(e, "آخرین اسناد ظروف امانی", doc);
            }

        }

    }

    /**
     * Builds the row for a latest document received in the merge. Currency and store are resolved
     * from server keys, and IS_LATEST_DOC is always 1. FK_TIAC, GUID, status and the delivery,
     * return, printed and shared flags are not written.
     */
    private ContentValues toDocValues(OrderGroupData orderGroup) throws FinderException {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("FK_CSMR",
                    orderGroup.getCustomer().getId());
            // The currency is found by the incoming currency's owner id; when none is found,
            // FK_CRNCY is left out of the values.
            final Order2 currency = lookupDao.findCurrency(orderGroup.getCurrency().getOwnerId());
            if (currency != null) {
                contentValues.put("FK_CRNCY",
                        currency.getId());
            }
            contentValues.put("SRV_PK",
                    orderGroup.getSrvPk());
            FormSection storeItem = storeDao.findItem(orderGroup.getStatus2().getServerPk());
            if (storeItem != null) {
                contentValues.put("FK_STORE",
                        storeItem.getId());
            }
            contentValues.put("NUMBER",
                    orderGroup.getNumber());
            contentValues.put("COUNTER_PART_NAME",
                    orderGroup.getText());
            contentValues.put("COUNTER_PART_SRV_PK",
                    orderGroup.getKey());
            contentValues.put("IS_LATEST_DOC",
                    1);
            if(orderGroup.getRegisterDate()!=null){
                contentValues.put("REGISTER_DATE",
                        orderGroup.getRegisterDate().getTime());
            }else {
                contentValues.put("REGISTER_DATE",
                        DateTimeUtils.getCurrentTimeMillis());
            }
            // The registrant is the session's current sales office id, not a value taken from the
            // document.
            contentValues.put("FK_USRSLOF_REGISTRANT",
                    SessionManager.getInstance().getCurrentSalesOfficeId());
            contentValues.put("FK_SRV_ERR",
                    orderGroup.getServerError()!=null?orderGroup.getServerError().getId():null);
            return contentValues;
        } catch (FinderException e) {
            throw new FinderException(e, "سند ظرف امانی");
        }
    }

    /**
     * Joins the documents' SRV_PKs with commas for an IN list: SRV_PKs 10 and 12 give "10,12", and
     * an empty list gives "".
     */
    private String joinSrvPks(List<OrderGroupData> docs) {
        String srvPks = "";
        for (OrderGroupData doc : docs) {
            if (srvPks.length() != 0) {
                srvPks += ",";
            }
            srvPks += doc.getSrvPk();
        }
        return srvPks;
    }

    /**
     * Returns a copy of allDocs without any document whose SRV_PK equals that of a document in
     * docsToRemove; the input lists are not changed.
     */
    private List<OrderGroupData> subtractDocs(List<OrderGroupData> allDocs, List<OrderGroupData> docsToRemove) {
        List<OrderGroupData> result = new ArrayList<OrderGroupData>(allDocs);
        ListIterator<OrderGroupData> resultIt = result.listIterator();
        while (resultIt.hasNext()) {
            final OrderGroupData allItem = resultIt.next();
            boolean wasFound = false;
            for (OrderGroupData item : docsToRemove) {
                if (allItem.getSrvPk().equals(item.getSrvPk())) {
                    wasFound = true;
                    break;
                }
            }
            if (wasFound) {
                resultIt.remove();
            }
        }
        return result;
    }

    /**
     * Reads the customer's latest rows whose SRV_PK is in the given list and returns the given
     * objects that have a stored match. A document is added once per matching row, so two stored
     * rows with one SRV_PK add it twice.
     */
    private List<OrderGroupData> findMatchingLatest(Long customerId, List<OrderGroupData> docs) throws FinderException {
        List<OrderGroupData> list = new ArrayList<OrderGroupData>();
        String condition = "FK_CSMR = " + customerId + " and " +
                "IS_LATEST_DOC = " + 1 + " " +
                " and SRV_PK in (" + joinSrvPks(docs) + ")";
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_CONTAINER_DOC",
                    null, condition, null);

            List<OrderGroupData> existingDocs = readDocs(cursor, false);
            for (OrderGroupData doc : docs) {
                for (OrderGroupData existingDoc : existingDocs) {
                    if (doc.getSrvPk().equals(existingDoc.getSrvPk())) {
                        list.add(doc);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private List<Long> insertDocItems(List<OrderItemGroup> orderItemGroups, Long docId) throws CreateException {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (OrderItemGroup item : orderItemGroups) {
            try {
                // All item values are built before any insert, so a failed container lookup stops
                // the batch with nothing written.
                valuesList.add(toItemValues(item, docId));
            } catch (FinderException e) {
                throw new CreateException(e, "قلم سند امانی", item);
            }
        }
        try {
            // All rows are written in one insertRows call, which returns the new ids.
            return database.insertRows("TBL_DM_CONTAINER_DOC_ITEM", valuesList);
        } catch (DataBaseException e) {
            throw new CreateException(e, "قلم سند امانی", null);
        }
    }

    @SneakyThrows
    private Long insertDoc(OrderGroupData doc) throws CreateException {

        Long parentId = null;
        try {
            ContentValues values = toDocValues(doc);
            parentId = database.insertRow("TBL_DM_CONTAINER_DOC", null, values);
            insertDocItems(doc.getItems(), parentId);
        } catch (DataBaseException e) {
            if(!(e.getCause() instanceof SQLiteConstraintException))
                throw  new CreateException(e, "آخرین اسناد ظروف امانی",doc);
        }

        return parentId;
    }


}
