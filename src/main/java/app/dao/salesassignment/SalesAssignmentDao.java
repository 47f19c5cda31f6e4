/*
 * Stores and loads sales assignments in a local SQLite database. Each assignment is a header row
 * in TBL_DM_SALES_ASSIGNMENT with line rows in TBL_DM_SALES_ASSIGNMENT_ITEM. On write,
 * insertAssignment asks prepareValues to turn each referenced object into a local row id through
 * the helper DAOs built in the constructor, then inserts the header, remaps pack ids on the lines,
 * and inserts each line from prepareItemValues. On read, a cursor is handed to readAssignments,
 * which builds the full object graph and can load lines through queryItems, or to
 * readAssignmentsSimple, which builds only scalar columns and the status. Attachments and shift
 * documents go through trackingDao, and every method that opens a cursor closes it in a finally
 * block.
 */
package app.dao.salesassignment;

import app.model2.NumberedItemData;
import app.model2.UserLocationPeriod;
import app.model2.Suggestion;
import app.model2.SalesAssignment;
import app.model2.SortableDocument;
import app.model2.Product2;
import app.model2.Offer;
import app.model2.AbstractDocument;
import app.model2.OrderItem2;
import app.model2.SalesResponse;
import app.model2.SalesDocument;
import app.model2.DrataNoItem;
import app.model2.ProductUnit;
import app.model2.Customer3;
import app.model2.ServiceOrder;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.MeasurementRecord;

import app.util.DateTimeUtils;

import app.dao.salesassignment.api.AssignmentProductDao;
import app.dao.salesassignment.api.SalesAssignmentColumns;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.dao3.DataDao;
import app.data.ProductRepository;
import app.database.DocumentDao;
import app.data.contract.EnforcementDao;
import app.customer.dao.CustomerDao;
import app.provider.TellaTecDao;
import app.dao5.ItemDao;
import app.distribution.DistributionDao;
import app.dratano.dao.SalesDocumentDao;
import persistence.RecordDao;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;
import app.dao4.SalesDatabaseDao;
import app.product.ProductDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.dao.salespolicy.SalesPolicyDao;
import app.plant.PlantDao;
import app.store.dao.StoreDao;
import app.dratano.DistributionAssignmentDaoImpl;
import distribution.shift.dao.DistributionShiftDao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The helper DAOs held in the fields resolve foreign keys in both directions. On write they map
 * server-side keys to local row ids, and on read they map local ids back to model objects. The
 * field names do not always match the type created for them in the constructor, so check the
 * constructor before relying on a name.
 */
public class SalesAssignmentDao extends DaoBase implements AssignmentProductDao {

    /**
     * Resolves lookups shared by header and lines. These include named entries such as status,
     * type, payer and provider, plus currency, sales type, sales area and payment agreement
     * profiles. It uses server keys on write and local ids on read.
     */
    private DataDao dataDao;
    private ProductRepository productDao;
    private DocumentDao registrantDao;
    private EnforcementDao freeProductPolicyDao;
    private CustomerDao customerDao;
    private TellaTecDao plantDao;
    private ItemDao storeDao;
    private DistributionDao distAssignmentDao;
    /**
     * Built with a SalesAssignmentSchema. It stores and reads the attachment lists of headers and
     * lines, and it also answers the start-date, pending-document and signature queries that this
     * class delegates to it.
     */
    private SalesDocumentDao trackingDao;
    private RecordDao distShiftDao;
    private MainBrokerDao brokerDao;

    /**
     * All eleven helpers are created here over the same SqliteAccessor that is passed to the
     * superclass, so every lookup made while reading or writing an assignment runs against one
     * database.
     */
    public SalesAssignmentDao(SqliteAccessor database) {
        super(database);
        dataDao = new SalesDatabaseDao(database);
        productDao = new ProductDao(database);
        registrantDao = new CyvoTroDaoImpl(database);
        freeProductPolicyDao = new SalesPolicyDao(database);
        customerDao = new app.customer.CustomerDao(database);
        plantDao = new PlantDao(database);
        storeDao = new StoreDao(database);
        distAssignmentDao = new DistributionAssignmentDaoImpl(database);
        trackingDao = new SalesDocumentDao(database, new SalesAssignmentSchema());
        distShiftDao = new DistributionShiftDao(database);
        brokerDao = new MainBrokerSqlDao(database);
    }

    /**
     * Plain insert: withTracking is false. Header and line prices are written, header and line
     * attachments are stored through trackingDao, and every line is inserted, including lines
     * marked deleted.
     */
    @Override
    public Long insert(SalesDocument assignment) throws CreateException {
        return insertAssignment(assignment, false);
    }

    /**
     * Tracking insert: withTracking is true. Price columns are left out of the header and line
     * rows, no attachments are stored, and lines whose isDeleted() returns true are skipped.
     */
    @Override
    public Long insertNew(SalesDocument assignment) throws CreateException {
        return insertAssignment(assignment, true);
    }

    @Override
    public List<SalesDocument> findUnsent(boolean addCustomerPhoto) {
        throw new UnsupportedOperationException();
    }

    /**
     * The activity id is passed as a bound argument rather than concatenated. Rows go through
     * readAssignmentsSimple, so the results carry no lines, customer, account or attachments, only
     * header scalars and status. The result is an empty list when no header has this tour item.
     */
    @Override
    public List<SalesAssignment> findByTourItem(Long activityId, boolean addCustomerPhoto, boolean withTracking) {
        String[] args = new String[]{activityId.toString()};
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT", SalesAssignmentColumns.ASSIGNMENT_COLUMNS, "FK_TOUR_ITEM = ?", args);
            return readAssignmentsSimple(cursor, addCustomerPhoto, null, null, withTracking);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SalesDocument> findByAddress(Long activityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds full assignments for one tour item through readAssignments. Lines are loaded only
     * when addCustomerPhoto is true. A FinderException from any nested lookup is rethrown with the
     * entity label, the FK_TOUR_ITEM column name and the id, so the caller sees which query
     * failed.
     */
    @Override
    public List<SalesDocument> findAllByTourItem(Long activityId, boolean addCustomerPhoto,
                                                 boolean withTracking) throws FinderException {
        String[] args = new String[]{activityId.toString()};
        List<SalesDocument> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT", SalesAssignmentColumns.ASSIGNMENT_COLUMNS,
                    "FK_TOUR_ITEM = ?", args);
            list = readAssignments(cursor, addCustomerPhoto, null, null, withTracking);
        } catch (FinderException e) {
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"FK_TOUR_ITEM"}, new Object[]{activityId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<SalesDocument> findByAssignment(Long distId, boolean exceptMainRegist) {
        throw new UnsupportedOperationException();
    }

    /**
     * Loads one assignment by local row id. The id is concatenated into the where clause. Lines
     * are attached only when addCustomerPhoto is true. A missing row is not returned as null: an
     * empty result raises FinderException with a null cause. If several rows matched, only the
     * first read would be returned.
     */
    @Override
    public SalesDocument findById(Long assignmentId, boolean addCustomerPhoto, boolean withTracking)
            throws FinderException {
        String where = "_id = " + assignmentId;
        List<SalesDocument> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT", SalesAssignmentColumns.ASSIGNMENT_COLUMNS,
                    where, null);
            items = readAssignments(cursor, addCustomerPhoto, null, null, withTracking);
        } catch (FinderException e) {
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"_id"}, new Object[]{assignmentId});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (items.isEmpty()) {
            throw new FinderException(null, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"_id"}, new Object[]{assignmentId});
        }
        return items.get(0);
    }

    @Override
    public void updateDocument(SalesDocument assignment) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveChanges(SalesDocument assignment) {
        throw new UnsupportedOperationException();
    }

    /**
     * Deletes every header row whose FK_DIST_ASSIGNMENT equals the given id; zero matches is not
     * an error. A DataBaseException from the delete is wrapped in RemoveException carrying the
     * column name and the id.
     */
    @Override
    public void removeByDistAssignment(Long assignmentId) throws RemoveException {
        String where = "FK_DIST_ASSIGNMENT = " + assignmentId;
        try {
            database.deleteRows("TBL_DM_SALES_ASSIGNMENT", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"FK_DIST_ASSIGNMENT"}, new Object[]{assignmentId});
        }
    }

    @Override
    public List<SalesDocument> findByDateRange(boolean addCustomerPhoto, Date startDate, Date endDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findLatest(Long customerId, boolean withTracking) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByPeriod(boolean addCustomerPhoto, Long customerId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateReference(String tourId, String keyFilter, String keyStatus) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByCustomer(Long customerId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long nextNumber(Long type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetPrices(Long docId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void markPrinted(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean isOwnedBy(Long id, Long id2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByContract(Long tourId, boolean keyFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByTourAndCustomer(Long tourId, Long keyFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countItems(Long tourId, Long keyFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Customer3 findHeader(Long assignmentId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyItems(List<SalesResponse> salesDocuments, NamedEntry status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findActive(Long itemId, boolean addCustomerPhoto) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SalesDocument> findByOwner(Long productId, boolean withTracking) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesDocument findByGuid(String srvNumber, boolean withItems, boolean withTracking) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeByGuid(String number) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearItems(Long assignmentId) {

    }

    @Override
    public boolean hasItems(Long assignmentId) {
        return false;
    }

    @Override
    public Long getSequence(Long activityId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveAll(List<SalesDocument> documents) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteById(Long id) {

    }

    /**
     * Delegates entirely to trackingDao.findPendingDocs; nothing is read from the assignment
     * tables here.
     */
    @Override
    public List<NumberedItemData> findAllTypes() {
        return trackingDao.findPendingDocs();
    }

    @Override
    public boolean isLocked(Long assignId) {
        return false;
    }

    /**
     * Works in two steps. It reads the line's FK_SALES_ASSIGNMENT, then loads that header through
     * findById with lines included and without tracking. It returns null when no line has this id.
     * The cast is sound because readAssignments only ever builds SalesAssignment objects.
     */
    @Override
    public SalesAssignment findItemAssignment(Long itemId) throws FinderException {
        SalesAssignment salesAssignment = null;
        Cursor cursor = null;
        try {
            String where = "_id = " + itemId;
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT_ITEM",
                    new String[]{"FK_SALES_ASSIGNMENT"}, where, null);
            if (cursor.moveToNext()) {
                salesAssignment = (SalesAssignment) findById(cursor.getLong(cursor.getColumnIndex("FK_SALES_ASSIGNMENT")), true, false);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"_id"}, new Object[]{itemId});
        } finally {
            if (cursor != null) cursor.close();
        }
        return salesAssignment;
    }

    /**
     * Follows line, then header, then status lookup. Each cursor is closed in its own finally
     * block, so the inner cursor is closed before the outer one. The result is null when either
     * the line or its header is missing. The local named currencyId actually holds the header's
     * FK_LKP_STATUS value.
     */
    @Override
    public NamedEntry findStatusByItemId(Long acItemId) {
        NamedEntry status = null;
        String itemWhere = "_id = " + acItemId;
        Cursor itemCursor = database.query2("TBL_DM_SALES_ASSIGNMENT_ITEM", new String[]{"FK_SALES_ASSIGNMENT"}, itemWhere, null);
        try {
            if (itemCursor.moveToNext()) {
                String where = "_id = " + itemCursor.getLong(itemCursor.getColumnIndex("FK_SALES_ASSIGNMENT"));
                Cursor assignCursor = database.query2("TBL_DM_SALES_ASSIGNMENT", new String[]{"FK_LKP_STATUS"}, where, null);
                try {
                    if (assignCursor.moveToNext()) {
                        Long currencyId = assignCursor.getLong(assignCursor.getColumnIndex("FK_LKP_STATUS"));
                        status = dataDao.findNamedEntry(currencyId);
                    }
                } finally {
                    assignCursor.close();
                }
            }
        } finally {
            itemCursor.close();
        }
        return status;
    }

    /**
     * Selects headers through a join from header to tour item to tour item activity, keeping only
     * those whose activity row has this id. saleAssi.* keeps the table's own column names, which
     * readAssignments looks up by name. Lines are not loaded because addCustomerPhoto is passed as
     * false.
     */
    @Override
    public List<SalesDocument> findByActivityId(Long activityId) throws FinderException {
        Cursor cursor = null;
        List<SalesDocument> assignments = new ArrayList<>();
        String where = "where turItmAct._id = " + activityId;
        String query = "select saleAssi.* " +
                "from TBL_DM_SALES_ASSIGNMENT saleAssi " +
                "join TBL_DM_TOUR_ITEM turItm on (saleAssi.FK_TOUR_ITEM = turItm._id) " +
                "join TBL_DM_TOUR_ITEM_ACTIVITY turItmAct on (turItm._id = turItmAct.FK_TRTM)" +
                where;
        try {
            cursor = database.rawQuery2(query, null);
            assignments = readAssignments(cursor, false, null, null, false);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0641\u0639\u0627\u0644\u06cc\u062a \u0642\u0644\u0645 \u062a\u0648\u0631", new String[]{"_id"}, new Object[]{activityId});
        } finally {
            if (cursor != null) cursor.close();
        }
        return assignments;
    }

    /**
     * Passed straight to trackingDao.updateDocTypeById with the same three arguments; no
     * assignment row is touched here.
     */
    @Override
    public void updateSignature(Long primaryId, String slgTrackingType, String filePath) throws UpdateException {
        trackingDao.updateDocTypeById(primaryId, slgTrackingType, filePath);
    }

    @Override
    public void updateStatusById(String salesAssignId, Long statusId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the local _id of the first header matching both the server key and the tour item, or
     * null when none match. Only the _id column of the result is read.
     */
    @Override
    public Long findIdBySrvPkAndTour(Long srvPk, Long tourId) {
        Long assignId = null;
        Cursor cursor = null;
        try {
            String where = "SRV_PK = " + srvPk + " AND FK_TOUR_ITEM = " + tourId;
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT", SalesAssignmentColumns.ASSIGNMENT_COLUMNS, where, null);
            if (cursor.moveToNext()) {
                assignId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return assignId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like findIdBySrvPkAndTour but matches on the server key alone. If several tour items hold
     * the same SRV_PK, whichever row the cursor returns first decides the result.
     */
    @Override
    public Long findIdBySrvPk(Long srvPk) {
        Long assignId = null;
        Cursor cursor = null;
        try {
            String where = "SRV_PK = " + srvPk;
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT", SalesAssignmentColumns.ASSIGNMENT_COLUMNS, where, null);
            if (cursor.moveToNext()) {
                assignId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return assignId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike findItems, an empty result is an error here. No line with this _id raises
     * FinderException with a null cause instead of returning null.
     */
    @Override
    public DrataNoItem findItem(Long itemId, boolean addCustomerPhoto) throws FinderException {
        List<DrataNoItem> items = queryItems("_id = " + itemId, addCustomerPhoto);
        if (items.isEmpty()) {
            throw new FinderException(null, "\u0642\u0644\u0645 \u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"_id"}, new Object[]{itemId});
        }
        return items.get(0);
    }

    /**
     * Returns every line of one header, in cursor order, with parent links already resolved by
     * queryItems. The list is empty when the header has no lines. Lookup failures are rethrown
     * with the FK_SALES_ASSIGNMENT column and the header id.
     */
    @Override
    public List<DrataNoItem> findItems(Long assignmentId, boolean addCustomerPhoto) throws FinderException {
        String where = "FK_SALES_ASSIGNMENT = " + assignmentId;
        try {
            return queryItems(where, addCustomerPhoto);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", new String[]{"FK_SALES_ASSIGNMENT"}, new Object[]{assignmentId});
        }
    }

    /**
     * The date comes from trackingDao.findStartDate, not from the CREATE_DATE column that
     * insertAssignment writes.
     */
    @Override
    public Date getCreateDate(Long assignmentId) throws FinderException {
        return trackingDao.findStartDate(assignmentId);
    }

    @Override
    public void deleteTracking(Long assignmentId) {
        trackingDao.removeById(assignmentId);
    }

    /**
     * Used by readAssignments to fill each header's attachment list. Unlike the other trackingDao
     * delegations here, it is not part of the interface.
     */
    public List<AbstractDocument> findShiftsById(Long assignmentId) throws FinderException {
        return trackingDao.findByOwnerId(assignmentId);
    }

    @Override
    public void updateAll(List<String> ids, String selectedStr, String turItmIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * The argument is cast to SalesAssignment, so any other SalesDocument type fails with
     * ClassCastException. CREATE_DATE is set only here, on insert, while prepareValues stamps
     * CHANGE_DATE. The header is inserted first because its new row id becomes FK_SALES_ASSIGNMENT
     * for every line and the key for its attachments.
     */
    private Long insertAssignment(SalesDocument salesDocument, boolean withTracking) throws CreateException {
        SalesAssignment assignment = (SalesAssignment) salesDocument;
        Long assignId = null;
        try {
            ContentValues values = prepareValues(assignment, withTracking);
            values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
            assignId = database.insertRow("TBL_DM_SALES_ASSIGNMENT", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", assignment);
        }
        // The caller's object receives the new id before the lines are built, so after a
        // successful call the caller holds the header id as well as each inserted line's id.
        assignment.setId(assignId);

        // Header attachments are stored only on the plain path, keyed by the new header id. A null
        // or empty list stores nothing.
        if (!withTracking && assignment.getAttachments() != null && !assignment.getAttachments().isEmpty()) {
            trackingDao.insertAllotments(assignment.getAttachments(), assignId);
        }

        // Pack and pack-item ids are rewritten in place on the caller's items before any item row
        // is built. This is why prepareItemValues writes the remapped ids into FK_PRODUCT_PACK and
        // FK_PRODUCT_PACK_ITEM, and why the caller's objects keep those ids afterwards.
        // the lines stand under the name the reader (readAssignments) and the tour's toData set: drataNoItems
        @SuppressWarnings("unchecked") List<SortableDocument> assignmentList = (List<SortableDocument>) (List<?>) assignment.getDrataNoItems();
        // Both remaps run over the whole line list before the loop, including lines the loop will
        // later skip as deleted. This way the id lookups happen once per assignment rather than
        // once per line.
        remapProductIds(assignmentList);
        remapPackIds(assignmentList);
        // Lines are inserted in list order. Because a parent is stored by item index, not row id,
        // a child line may be inserted before its parent.
        for (SortableDocument assignItem : assignmentList) {
            // On the plain path every line is written. Only on the tracking path are lines marked
            // deleted skipped. Skipped lines never receive a row id.
            if (!(withTracking && assignItem.isDeleted())) {
                Long itemId;
                try {
                    ContentValues itemValues = prepareItemValues(assignItem, assignId, withTracking);
                    // A line with tracking factors must point at a stock row. The row is first
                    // looked up by the ten code/id pairs (code, batch, lot, serial, expiry). When
                    // the lookup throws FinderException, no such row exists, so saveAttachment
                    // creates one and its returned id is stored instead.
                    if (assignItem.getTrackingFactorCollection() != null) {
                        Long prod = null;
                        try {
                            prod = productDao.findProductStock(assignItem.getTrackingFactorCollection().getCode(),
                                    assignItem.getTrackingFactorCollection().getCodeId(),
                                    assignItem.getTrackingFactorCollection().getBatchNumber(),
                                    assignItem.getTrackingFactorCollection().getBatchId(),
                                    assignItem.getTrackingFactorCollection().getLotNumber(),
                                    assignItem.getTrackingFactorCollection().getLotId(),
                                    assignItem.getTrackingFactorCollection().getSerialNumber(),
                                    assignItem.getTrackingFactorCollection().getSerialId(),
                                    assignItem.getTrackingFactorCollection().getExpiry(),
                                    assignItem.getTrackingFactorCollection().getExpiryId()).getId();
                        } catch (FinderException e) {
                            prod = productDao.saveAttachment(assignItem.getTrackingFactorCollection());
                        }
                        itemValues.put("FK_TRACKING_FACTOR_COLLECTION", prod);
                    }
                    // The new line id is written back onto the caller's line object, and it keys
                    // that line's attachments just below.
                    itemId = database.insertRow("TBL_DM_SALES_ASSIGNMENT_ITEM", null, itemValues);
                    assignItem.setId(itemId);
                } catch (DataBaseException e) {
                    throw new CreateException(e, "\u0642\u0644\u0645 \u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634", assignItem);
                }
                // Line attachments follow the same rule as the header's: stored only on the plain
                // path, keyed by the line id just assigned, and only when the list is non-empty.
                if (!withTracking && assignItem.getAttachments() != null && !assignItem.getAttachments().isEmpty()) {
                    trackingDao.insertFilteredAllotments(assignItem.getAttachments(), itemId);
                }
            }
        }
        return assignId;
    }

    /**
     * Builds the header row. Each referenced object is turned into a local row id by looking it up
     * through its server key, and a null reference becomes SQL NULL. Any lookup that throws
     * FinderException aborts the whole build and is rethrown with the entity label. The price
     * columns are added only when withTracking is false.
     */
    private ContentValues prepareValues(SalesAssignment assignment, boolean withTracking) throws FinderException {
        ContentValues values = new ContentValues();
        Long recordId = null;
        try {
            values.put("SRV_PK", assignment.getSrvPk() == null ? null : assignment.getSrvPk());
            values.put("NUMBER", assignment.getNumber() == null ? null : assignment.getNumber());
            values.put("SALES_EMPLOYEE_NAME", assignment.getLabel() == null ? null : assignment.getLabel());
            values.put("FK_TOUR_ITEM", assignment.getTourItem() == null ? null : assignment.getTourItem().getId());
            values.put("FK_DIST_ASSIGNMENT", assignment.getRegion() == null ? null : assignment.getRegion().getId());
            // The customer is resolved by its server key. Its local id is stored in FK_CSMR and
            // also stays in recordId, which the account branch below may reuse.
            recordId = assignment.getCustomer() != null
                    ? customerDao.loadCustomerById(assignment.getCustomer().getSrvPk(), false).getId() : null;
            values.put("FK_CSMR", recordId);
        } catch (FinderException e) {
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634");
        }

        try {
            // When the account lookup throws, the account is created through createCustomerItems
            // with recordId. At that point recordId still holds the FK_CSMR customer id from
            // above, for example 12, or null when there is no customer. The new account's id is
            // then read back from the list element. If creation fails, FK_SLACC_ACCOUNT is stored
            // as NULL rather than failing the insert.
            if ((assignment.getChannel() != null)) {
                try {
                    Suggestion customer = customerDao.findRecordByCustomerId(assignment.getChannel().getSecondaryId());
                    recordId = customer != null ? customer.getId() : null;
                } catch (FinderException ex) {
                    // The account is not stored yet: create it for the customer
                    try {
                        List<Suggestion> list = new ArrayList<>();
                        list.add(assignment.getChannel());
                        customerDao.createCustomerItems(recordId, list);
                        recordId = list.get(0).getId();
                    } catch (CreateException createException) {
                        recordId = null;
                    }
                }
            } else {
                recordId = null;
            }
            values.put("FK_SLACC_ACCOUNT", recordId);
            // Unlike most references here, the registrant, its user and its sales office are
            // dereferenced without a null check, so all three must be present. The same holds for
            // getDate() on the next line.
            values.put("FK_USRSLOF_REGISTRANT", registrantDao.findOpenByKeyPair(assignment.getRegistrant().getUser().getSrvPk(),
                    assignment.getRegistrant().getSalesOffice().getReference()).getId());
            values.put("DATE", assignment.getDate().getTime());
            values.put("FK_PAYAGR", assignment.getPaymentAgreement() == null ? null : dataDao.findProfile(assignment.getPaymentAgreement().getOwnerId()).getId());
            values.put("FK_ADRS", assignment.getStateLookup() == null ? null : customerDao.findHeaderByCustomerId(assignment.getStateLookup().getOwnerId()).getId());
            // On the tracking path these four columns are not put at all, so the row keeps the
            // table's default for them.
            if (!withTracking) {
                values.put("PRICE", assignment.getPrice() == null ? null : assignment.getPrice());
                values.put("NET_PRICE", assignment.getNetPrice() == null ? null : assignment.getNetPrice());
                values.put("ADDITION_AMOUNT", assignment.getAdditionAmount() == null ? null : assignment.getAdditionAmount());
                values.put("REDUCTION_AMOUNT", assignment.getReductionAmount() == null ? null : assignment.getReductionAmount());
            }
            values.put("DESCRIPTION", assignment.getDescription() == null ? null : assignment.getDescription());
            values.put("FK_CRNCY", assignment.getCurrency() == null ? null : dataDao.findCurrency(assignment.getCurrency().getOwnerId()).getId());
            values.put("FK_SLTP", assignment.getSalesType() == null ? null : dataDao.findSalesArea(assignment.getSalesType().getSecondId()).getId());
            values.put("FK_SLAR", assignment.getSalesArea() == null ? null : dataDao.findContactLink(assignment.getSalesArea().getSecondId()).getId());
            values.put("FK_LKP_PAYER_TYPE", assignment.getPayer() == null ? null : dataDao.findLookupByCodes(assignment.getPayer().getCode(), assignment.getPayer().getSortKey()).getId());
            values.put("FK_LKP_STATUS", assignment.getStatusLookup() == null ? null : dataDao.findLookupByCodes(assignment.getStatusLookup().getCode(), assignment.getStatusLookup().getSortKey()).getId());
            values.put("FK_STORE", assignment.getSecondContact() == null ? null : storeDao.findItem(assignment.getSecondContact().getServerPk()).getId());
            values.put("FK_PLANT", assignment.getContact() == null ? null : plantDao.findAssignment(assignment.getContact().getParentId()).getId());
            // The three location columns come from one object. When a location is present, its
            // provider type must be non-null, because getProviderType().getId() is called
            // unconditionally.
            values.put("LATITUDE", assignment.getLocation() == null ? null : assignment.getLocation().getLatitude());
            values.put("LONGITUDE", assignment.getLocation() == null ? null : assignment.getLocation().getLongitude());
            values.put("FK_LKP_PROVIDER", assignment.getLocation() == null ? null : assignment.getLocation().getProviderType().getId());
            if (assignment.getOperationDate() != null) {
                values.put("OPERATION_DATE", assignment.getOperationDate().getTime());
            }
            // CHANGE_DATE is restamped with the current time every time a header row is prepared,
            // whereas CREATE_DATE is added only by insertAssignment.
            values.put("CHANGE_DATE", DateTimeUtils.getCurrentTimeMillis());
            // The header's comment is stored in SETTLEMENT_PERIOD and its sequence in
            // SETTLEMENT_PERIOD_STATUS. readAssignments maps both columns back to the same two
            // properties, and each column is left out when its property is null.
            if (assignment.getComment() != null) {
                values.put("SETTLEMENT_PERIOD", assignment.getComment());
            }
            if (assignment.getSequence() != null) {
                values.put("SETTLEMENT_PERIOD_STATUS", assignment.getSequence());
            }
            // The status4 reference is resolved through distShiftDao by its server key. On read,
            // the same column is turned back into the assignment's status through
            // distShiftDao.findByKey.
            values.put("FK_DISTRIBUTION_SHIFT",
                    assignment.getStatus4() == null ? null : distShiftDao.findById(assignment.getStatus4().getSrvPk()).getId());
            // The broker's id is stored as is, without a lookup. NULL is put explicitly, so the
            // column is always part of the row.
            if (assignment.getBroker() != null) {
                values.put("FK_MAIN_BROKER", assignment.getBroker().getId());
            } else {
                values.putNull("FK_MAIN_BROKER");
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634");
        }
        return values;
    }

    /**
     * Builds one line row under the given header id. Lookups follow the same rule as
     * prepareValues: a null reference gives NULL, and a FinderException aborts the build and is
     * rethrown with the line label. Price columns depend on withTracking in the same way.
     */
    private ContentValues prepareItemValues(SortableDocument item, Long parentId, boolean withTracking) throws FinderException {
        ContentValues values = new ContentValues();
        try {
            values.put("FK_SALES_ASSIGNMENT", parentId);
            values.put("SRV_PK", item.getSrvPk() == null ? null : item.getSrvPk());
            values.put("ITEM_INDEX", item.getItemIndex() == null ? null : item.getItemIndex());
            // An item with no product item or no product leaves this column null.
            values.put("FK_PRODUCT", item.getProductUnit() == null || item.getProductUnit().getProduct() == null ? null :
                    productDao.findProductBySrvPk(item.getProductUnit().getProduct().getAmount(),
                            false).getId());
            // Whenever a product unit is present, its unit must also be present, because
            // getUnit().getSecondaryId() is called without a check.
            values.put("FK_MEUN", item.getProductUnit() == null ? null :
                    productDao.findMeasurementUnitBySrvPk(item.getProductUnit().getUnit().getSecondaryId()).getId());
            values.put("QUANTITY", item.getQuantity() == null ? null : item.getQuantity());
            values.put("DESCRIPTION", item.getDescription() == null ? null : item.getDescription());
            if (item.getSettlementPeriod() != null) {
                values.put("SETTLEMENT_PERIOD", item.getSettlementPeriod());
            }
            values.put("FK_SLAR", item.getSalesArea() == null ? null : dataDao.findContactLink(item.getSalesArea().getSecondId()).getId());
            if (!withTracking) {
                // A missing fee is stored as the string "-1" rather than NULL. For example, a null
                // fee is written as -1 and comes back from queryItems as "-1.0", while other null
                // prices stay NULL.
                values.put("FEE", item.getFee() == null ? new BigDecimal(-1).toString() : item.getFee());
                values.put("PRICE", item.getPrice() == null ? null : item.getPrice());
                values.put("NET_PRICE", item.getNetPrice() == null ? null : item.getNetPrice());
                values.put("ADDITION_AMOUNT", item.getAdditionAmount() == null ? null : item.getAdditionAmount());
                values.put("REDUCTION_AMOUNT", item.getReductionAmount() == null ? null : item.getReductionAmount());
            }
            // The parent is recorded by its item index, not its row id. queryItems rebuilds the
            // link by matching this index within the same header, so the parent need not have been
            // inserted first.
            values.put("PARENT_ITEM_INDEX", item.getParentItem() == null ? null : item.getParentItem().getItemIndex());
            values.put("FK_SLPLCY_FREE_PRODUCT_POLICY",
                    item.getFreeProductPolicy() == null ? null :
                            freeProductPolicyDao.getById(item.getFreeProductPolicy().getLinkedId()).getId());
            values.put("FK_LKP_TYPE", item.getType() == null ? null : dataDao.findLookupByCodes(item.getType().getCode(), item.getType().getSortKey()).getId());
            values.put("FREE_PRODUCT_CONDITION_ROW_ID",
                    item.getFreeProductConditionRowId() == null ? null : item.getFreeProductConditionRowId());

            // The pack and pack-item ids written here are the remapped values set by
            // remapProductIds and remapPackIds earlier in insertAssignment. Each of the three pack
            // columns is added only when its value is present.
            if (item.getNorriLia() != null) {
                values.put("FK_PRODUCT_PACK", item.getNorriLia().getId());
            }

            if (item.getNorriLiaItem() != null) {
                values.put("FK_PRODUCT_PACK_ITEM", item.getNorriLiaItem().getId());
            }

            if (item.getNorriLiaQuantity() != null) {
                values.put("PRODUCT_PACK_QUANTITY", item.getNorriLiaQuantity());
            }

            // Unlike the pack columns, both price-based columns are always part of the row, set
            // explicitly to NULL when empty.
            if (item.getPriceBasedUnitRef() != null) {
                values.put("PRICE_BASED_UNIT_REF", item.getPriceBasedUnitRef());
            } else {
                values.putNull("PRICE_BASED_UNIT_REF");
            }
            if (item.getPriceBasedFee() != null) {
                values.put("PRICE_BASED_FEE", item.getPriceBasedFee());
            } else {
                values.putNull("PRICE_BASED_FEE");
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634");
        }

        return values;
    }

    /**
     * Linear search returning the first line whose item index equals the given value, or null if
     * none does. For lines with indices 1, 2 and 3, a lookup for 3 returns the third line.
     */
    private DrataNoItem findItemByIndex(final int index, List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            if (item.getItemIndex().equals(index)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds one SortableDocument per line row, resolving product, unit price, sales area, policy,
     * type, attachments, pack, pack item and tracking factors through the helper DAOs. Parent
     * links can only be resolved once every row is in the list, which is why linkParentItems runs
     * after the loop. Any FinderException is rethrown with the line label.
     */
    private List<DrataNoItem> queryItems(String where, boolean addCustomerPhoto) throws FinderException {
        List<DrataNoItem> items = new ArrayList<>();
        Cursor cursor = null;
        // Packs are cached only for the duration of this call. If ten lines share pack id 5,
        // findGroupById runs once and the ten lines share the same Offer object.
        Map<Long, Offer> norriLiaMap = new HashMap<>();

        try {
            cursor = database.query2("TBL_DM_SALES_ASSIGNMENT_ITEM", SalesAssignmentColumns.ITEM_COLUMNS, where, null);
            while (cursor.moveToNext()) {
                SortableDocument item = new SortableDocument();
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                item.setItemIndex(cursor.getInt(cursor.getColumnIndex("ITEM_INDEX")));

                Product2 product = productDao.loadStockLight(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")), true);
                int productUnitIndex = cursor.getColumnIndex("FK_MEUN");
                // The unit price is found only when FK_MEUN is set, by the product's getAmount()
                // value and the unit's secondary id. The loaded product is then attached to it, so
                // item.getProductUnit().getProduct() is populated.
                if (!cursor.isNull(productUnitIndex)) {
                    Long productUnitId = cursor.getLong(productUnitIndex);
                    MeasurementRecord unit = productDao.loadProductList(productUnitId);
                    ProductUnit price = productDao.findPriceByTypeAndProduct(product.getAmount(), unit.getSecondaryId());
                    price.setProduct(product);
                    item.setProductUnit(price);
                }
                // Amounts are read as doubles and kept as strings by concatenation. For example, a
                // stored 1500 becomes "1500.0".
                item.setQuantity(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
                item.setPrice(cursor.getDouble(cursor.getColumnIndex("PRICE")) + "");
                item.setFee(cursor.getDouble(cursor.getColumnIndex("FEE")) + "");
                item.setNetPrice(cursor.getDouble(cursor.getColumnIndex("NET_PRICE")) + "");
                item.setAdditionAmount(cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT")) + "");
                item.setReductionAmount(cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT")) + "");
                int descriptionIndex = cursor.getColumnIndex("DESCRIPTION");
                if (!cursor.isNull(descriptionIndex)) {
                    item.setDescription(cursor.getString(descriptionIndex));
                }
                int settlementPeriodIndex = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(settlementPeriodIndex)) {
                    item.setSettlementPeriod(cursor.getString(settlementPeriodIndex));
                }
                int fkSlarIndex = cursor.getColumnIndex("FK_SLAR");
                if (!cursor.isNull(fkSlarIndex)) {
                    Long fkSlarId = cursor.getLong(fkSlarIndex);
                    item.setSalesArea(dataDao.findContactLinkById(fkSlarId));
                }

                int parentItemIndex = cursor.getColumnIndex("PARENT_ITEM_INDEX");
                if (!cursor.isNull(parentItemIndex)) {
                    // Only a placeholder carrying the parent's index is created here.
                    // linkParentItems later sets the real parent line through setParentDocItem.
                    SortableDocument parentItem = new SortableDocument();
                    parentItem.setItemIndex(cursor.getInt(parentItemIndex));
                    item.setParentItem(parentItem);
                }

                int freeProductPolicyIndex = cursor.getColumnIndex("FK_SLPLCY_FREE_PRODUCT_POLICY");
                if (!cursor.isNull(freeProductPolicyIndex)) {
                    Long freeProductPolicyId = cursor.getLong(freeProductPolicyIndex);
                    item.setFreeProductPolicy(freeProductPolicyDao.findById(freeProductPolicyId));
                }

                int productTypeIndex = cursor.getColumnIndex("FK_LKP_TYPE");
                if (!cursor.isNull(productTypeIndex)) {
                    Long productTypeId = cursor.getLong(productTypeIndex);
                    NamedEntry productType = dataDao.findNamedEntry(productTypeId);
                    item.setType(productType);
                }

                int freeProductConditionRowId = cursor.getColumnIndex("FREE_PRODUCT_CONDITION_ROW_ID");
                if (!cursor.isNull(freeProductConditionRowId)) {
                    item.setFreeProductConditionRowId(cursor.getLong(freeProductConditionRowId));
                }
                // Each line's attachments are fetched by its own row id, which costs one
                // trackingDao query per line.
                item.setAttachments(trackingDao.findByParentId(item.getId()));

                // product packs are cached per query
                Long norriLiaId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK"));
                if (norriLiaMap.containsKey(norriLiaId)) {
                    item.setNorriLia(norriLiaMap.get(norriLiaId));
                } else {
                    Offer norriLia = productDao.findGroupById(norriLiaId, false);
                    norriLiaMap.put(norriLiaId, norriLia);
                    item.setNorriLia(norriLia);
                }

                // Unlike the pack, the pack item is looked up again for every row, with no cache.
                long norriLiaItemId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_PACK_ITEM"));
                item.setNorriLiaItem(productDao.findTrackingFactor(norriLiaItemId));

                // The quantity is read as text and parsed. A NULL column leaves the quantity unset
                // instead of zero.
                String norriLiaQuantity = cursor.getString(cursor.getColumnIndex("PRODUCT_PACK_QUANTITY"));
                if (norriLiaQuantity != null) {
                    item.setNorriLiaQuantity(Double.valueOf(norriLiaQuantity));
                }

                if (!cursor.isNull(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))) {
                    Long attachId = cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"));
                    item.setTrackingFactorCollection(productDao.findAttachmentById(attachId));
                }

                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_UNIT_REF"))) {
                    item.setPriceBasedUnitRef(cursor.getLong(cursor.getColumnIndex("PRICE_BASED_UNIT_REF")));
                }
                if (!cursor.isNull(cursor.getColumnIndex("PRICE_BASED_FEE"))) {
                    item.setPriceBasedFee(cursor.getDouble(cursor.getColumnIndex("PRICE_BASED_FEE")));
                }
                items.add(item);
            }

            linkParentItems(items);

        } catch (FinderException e) {
            throw new FinderException(e, "\u0642\u0644\u0645 \u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Builds a full SalesAssignment for each cursor row, resolving every foreign key through the
     * helper DAOs. When the registrant argument is non-null it is used as is and
     * FK_USRSLOF_REGISTRANT is not looked up; every caller in this class passes null. Any
     * FinderException is rethrown with the header label.
     */
    @SuppressLint("Range")
    private List<SalesDocument> readAssignments(Cursor cursor, boolean addCustomerPhoto, NamedEntry payer,
                                                UserLocationPeriod registrant, boolean withTracking) throws FinderException {
        List<SalesDocument> salesDocuments = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                SalesAssignment salesAssignment = new SalesAssignment();
                salesAssignment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                salesAssignment.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                salesAssignment.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
                salesAssignment.setLabel(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));

                ServiceOrder salesOffice = new ServiceOrder();
                salesOffice.setId(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM")));

                salesAssignment.setTourItem(salesOffice);

                // The distribution assignment is loaded only when the column is set; otherwise the
                // region stays unset.
                int region = cursor.getColumnIndex("FK_DIST_ASSIGNMENT");
                if (!cursor.isNull(region)) {
                    Long distAssignId = cursor.getLong(region);
                    salesAssignment.setRegion(distAssignmentDao.findById(distAssignId, false));
                }

                int columnIndex = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!cursor.isNull(columnIndex)) {
                    Long accountId = cursor.getLong(columnIndex);
                    salesAssignment.setChannel(customerDao.findRecordById(accountId));
                }

                // The customer is always fetched, even though FK_CSMR is written as NULL when the
                // assignment has no customer.
                Long customerId = cursor.getLong(cursor.getColumnIndex("FK_CSMR"));
                salesAssignment.setCustomer(customerDao.fetchCustomerById(customerId, false));

                if (registrant != null) {
                    salesAssignment.setRegistrant(registrant);
                } else {
                    Long registerId = cursor.getLong(cursor.getColumnIndex("FK_USRSLOF_REGISTRANT"));
                    salesAssignment.setRegistrant(registrantDao.findHeaderById(registerId));
                }

                // DATE is stored as epoch milliseconds, which is what prepareValues writes from
                // getTime().
                salesAssignment.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DATE"))));

                int paymentAgreement = cursor.getColumnIndex("FK_PAYAGR");
                if (cursor.isNull(paymentAgreement)) {
                    salesAssignment.setPaymentAgreement(null);
                } else {
                    salesAssignment.setPaymentAgreement(dataDao.findProfileById(cursor.getLong(paymentAgreement)));
                }

                int fkAdrs = cursor.getColumnIndex("FK_ADRS");
                if (!cursor.isNull(fkAdrs)) {
                    Long addrsId = cursor.getLong(fkAdrs);
                    salesAssignment.setStateLookup(customerDao.findHeaderById(addrsId));
                }

                salesAssignment.setPrice(cursor.getDouble(cursor.getColumnIndex("PRICE")) + "");
                salesAssignment.setNetPrice(cursor.getDouble(cursor.getColumnIndex("NET_PRICE")) + "");
                salesAssignment.setAdditionAmount(cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT")) + "");
                salesAssignment.setReductionAmount(cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT")) + "");

                if (!cursor.isNull(cursor.getColumnIndex("DESCRIPTION"))) {
                    salesAssignment.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                }

                int columnIndexSettleMent = cursor.getColumnIndex("SETTLEMENT_PERIOD");
                if (!cursor.isNull(columnIndexSettleMent)) {
                    salesAssignment.setComment(cursor.getString(columnIndexSettleMent));
                }

                int settleMentStatus = cursor.getColumnIndex("SETTLEMENT_PERIOD_STATUS");
                if (!cursor.isNull(settleMentStatus)) {
                    salesAssignment.setSequence(cursor.getInt(settleMentStatus));
                }

                // The currency is loaded through findOrderById, and the sales type through
                // findSalesAreaById.
                Long currencyId = cursor.getLong(cursor.getColumnIndex("FK_CRNCY"));
                salesAssignment.setCurrency(dataDao.findOrderById(currencyId));

                Long salesTypeId = cursor.getLong(cursor.getColumnIndex("FK_SLTP"));
                salesAssignment.setSalesType(dataDao.findSalesAreaById(salesTypeId));

                int fkSlar = cursor.getColumnIndex("FK_SLAR");
                if (cursor.isNull(fkSlar)) {
                    salesAssignment.setSalesArea(null);
                } else {
                    salesAssignment.setSalesArea(dataDao.findContactLinkById(cursor.getLong(fkSlar)));
                }

                Long payerId = cursor.getLong(cursor.getColumnIndex("FK_LKP_PAYER_TYPE"));
                salesAssignment.setPayer(dataDao.findNamedEntry(payerId));

                Long fkStatusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
                salesAssignment.setStatusLookup(dataDao.findNamedEntry(fkStatusId));

                int fkStoreIndex = cursor.getColumnIndex("FK_STORE");
                if (!cursor.isNull(fkStoreIndex)) {
                    salesAssignment.setSecondContact(storeDao.findItemById(cursor.getLong(fkStoreIndex)));
                }

                int fkPlantIndex = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(fkPlantIndex)) {
                    salesAssignment.setContact(plantDao.findDocument(cursor.getLong(fkPlantIndex)));
                }

                columnIndex = cursor.getColumnIndex("FK_SLACC_ACCOUNT");
                if (!cursor.isNull(columnIndex)) {
                    salesAssignment.setChannel(customerDao.findRecordById(cursor.getLong(columnIndex)));
                }

                // Lines are loaded only when addCustomerPhoto is true. findItems opens a second
                // cursor while this one is still open. The item count is set from the size of the
                // loaded list; when lines are not loaded, the count is left untouched.
                if (addCustomerPhoto) {
                    List<DrataNoItem> items = findItems(salesAssignment.getId(), addCustomerPhoto);
                    salesAssignment.setDrataNoItems(items);
                    salesAssignment.setItemCount((long) items.size());
                }

                // A location object is attached to every header, even when no location was stored.
                // The provider type is filled only when FK_LKP_PROVIDER is set.
                LocationRecord location = new LocationRecord();
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));

                int providerIndex = cursor.getColumnIndex("FK_LKP_PROVIDER");
                if (!cursor.isNull(providerIndex)) {
                    Long providerId = cursor.getLong(providerIndex);
                    location.setProviderType(dataDao.findNamedEntry(providerId));
                }
                salesAssignment.setLocation(location);

                // All three dates are stored as epoch milliseconds and converted to Date objects.
                long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
                salesAssignment.setOperationDate(new Date(operationDate));
                long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
                salesAssignment.setChangeDate(new Date(changeDate));
                long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
                salesAssignment.setCreateDate(new Date(createDate));

                // The header's attachments are loaded through trackingDao on every row,
                // independent of addCustomerPhoto.
                salesAssignment.setAttachments(findShiftsById(salesAssignment.getId()));

                // FK_DISTRIBUTION_SHIFT is read back into the status property, through
                // distShiftDao.findByKey with the local id.
                int statusIndex = cursor.getColumnIndex("FK_DISTRIBUTION_SHIFT");
                if (!cursor.isNull(statusIndex)) {
                    Long statusId = cursor.getLong(statusIndex);
                    salesAssignment.setStatus(distShiftDao.findByKey(statusId));
                }

                int brokerIndex = cursor.getColumnIndex("FK_MAIN_BROKER");
                if (!cursor.isNull(brokerIndex)) {
                    Long brokerId = cursor.getLong(brokerIndex);
                    salesAssignment.setBroker(brokerDao.findById(brokerId));
                }

                salesDocuments.add(salesAssignment);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "\u062d\u0648\u0627\u0644\u0647 \u0641\u0631\u0648\u0634");
        }
        return salesDocuments;
    }

    /**
     * A cheaper reader used by findByTourItem. It performs only the status lookup, so no customer,
     * account, lines or attachments are loaded, and it declares no checked exception.
     */
    private List<SalesAssignment> readAssignmentsSimple(Cursor cursor, boolean addCustomerPhoto, NamedEntry payer,
                                                        UserLocationPeriod registrant, boolean withTracking) {
        List<SalesAssignment> salesDocuments = new ArrayList<>();

        while (cursor.moveToNext()) {
            SalesAssignment salesAssignment = new SalesAssignment();
            salesAssignment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            salesAssignment.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            salesAssignment.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
            salesAssignment.setLabel(cursor.getString(cursor.getColumnIndex("SALES_EMPLOYEE_NAME")));

            ServiceOrder salesOffice = new ServiceOrder();
            salesOffice.setId(cursor.getLong(cursor.getColumnIndex("FK_TOUR_ITEM")));

            salesAssignment.setTourItem(salesOffice);

            salesAssignment.setDate(new Date(cursor.getLong(cursor.getColumnIndex("DATE"))));

            salesAssignment.setPrice(cursor.getDouble(cursor.getColumnIndex("PRICE")) + "");
            salesAssignment.setNetPrice(cursor.getDouble(cursor.getColumnIndex("NET_PRICE")) + "");
            salesAssignment.setAdditionAmount(cursor.getDouble(cursor.getColumnIndex("ADDITION_AMOUNT")) + "");
            salesAssignment.setReductionAmount(cursor.getDouble(cursor.getColumnIndex("REDUCTION_AMOUNT")) + "");

            if (!cursor.isNull(cursor.getColumnIndex("DESCRIPTION"))) {
                salesAssignment.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            }

            Long fkStatusId = cursor.getLong(cursor.getColumnIndex("FK_LKP_STATUS"));
            salesAssignment.setStatusLookup(dataDao.findNamedEntry(fkStatusId));

            LocationRecord location = new LocationRecord();
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            salesAssignment.setLocation(location);

            long operationDate = cursor.getLong(cursor.getColumnIndex("OPERATION_DATE"));
            salesAssignment.setOperationDate(new Date(operationDate));
            long changeDate = cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"));
            salesAssignment.setChangeDate(new Date(changeDate));
            long createDate = cursor.getLong(cursor.getColumnIndex("CREATE_DATE"));
            salesAssignment.setCreateDate(new Date(createDate));

            salesDocuments.add(salesAssignment);
        }
        return salesDocuments;
    }

    /**
     * Overwrites each pack's id with the value the map holds for its base id. For example, if base
     * id 42 maps to 7, FK_PRODUCT_PACK receives 7. A base id missing from the map leaves the pack
     * with a null id, and prepareItemValues then writes NULL for it.
     */
    private void applyProductIdMap(final List<SortableDocument> assignmentList, Map<Long, Long> productIdMap) {
        for (SortableDocument assignItem : assignmentList) {
            Offer norriLia = assignItem.getNorriLia();
            if (norriLia != null) {
                norriLia.setId(productIdMap.get(norriLia.getBaseId()));
            }
        }
    }

    /**
     * Overwrites each pack item's id with the value found under its code. LongSparseArray.get
     * returns null for an absent key, so an unmatched code leaves the pack item with a null id.
     */
    private void applyPackIdMap(final List<SortableDocument> assignmentList, LongSparseArray<Long> idsMap) {
        for (SortableDocument assignItem : assignmentList) {
            OrderItem2 norriLiaItem = assignItem.getNorriLiaItem();
            if (norriLiaItem != null) {
                norriLiaItem.setId(idsMap.get(norriLiaItem.getCode()));
            }
        }
    }

    /**
     * Collects base ids in line order, skipping lines without a pack. Duplicates are kept, so two
     * lines sharing a pack contribute the same id twice.
     */
    private List<Long> collectProductIds(final List<SortableDocument> assignmentList) {
        List<Long> productIds = new ArrayList<>();
        for (SortableDocument assignItem : assignmentList) {
            Offer norriLia = assignItem.getNorriLia();
            if (norriLia != null) {
                productIds.add(norriLia.getBaseId());
            }
        }
        return productIds;
    }

    /**
     * Collects pack-item codes in line order, skipping lines without a pack item. As with product
     * ids, duplicates are kept.
     */
    private List<Long> collectPackIds(final List<SortableDocument> assignmentList) {
        List<Long> packIds = new ArrayList<>();
        for (SortableDocument assignItem : assignmentList) {
            OrderItem2 norriLiaItem = assignItem.getNorriLiaItem();
            if (norriLiaItem != null) {
                packIds.add(norriLiaItem.getCode());
            }
        }
        return packIds;
    }

    /**
     * Collects every base id, maps them in one productDao call, then writes the results back onto
     * the same Offer objects. The caller's lines therefore keep the remapped ids.
     */
    private void remapProductIds(final List<SortableDocument> assignmentList) {
        Map<Long, Long> productIdMap = productDao.mapIdsToUnits(collectProductIds(assignmentList));
        applyProductIdMap(assignmentList, productIdMap);
    }

    /**
     * Collects pack-item codes, maps them through productDao.mapProductIdsToFactors in one call,
     * and writes the results back onto the caller's pack-item objects.
     */
    private void remapPackIds(final List<SortableDocument> assignmentList) {
        LongSparseArray<Long> idsMap = productDao.mapProductIdsToFactors(collectPackIds(assignmentList));
        applyPackIdMap(assignmentList, idsMap);
    }

    /**
     * For each line that has a placeholder parent, finds the line with that item index in the same
     * list and sets it as the parent line. The cost is quadratic in the line count. When no line
     * has that index, the parent line is set to null.
     */
    private void linkParentItems(List<DrataNoItem> items) {
        for (final DrataNoItem item : items) {
            if (item.getParentItem() != null) {
                final DrataNoItem parentItem = findItemByIndex(item.getParentItem().getItemIndex(), items);
                item.setParentDocItem(parentItem);
            }
        }
    }
}
