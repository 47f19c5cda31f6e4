package app.tour3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.UserLocationPeriod;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.Enrollment;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Party;
import app.model2.ProductRef;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.model2.Settings2;
import app.model2.TextValue;
import app.tour.columns.*;
import app.tour.columns.TourDao;
import app.dao4.LookupCache;
import app.customer.CustomerDao;
import app.dao4.SalesDatabaseDao;
import app.util.SessionManager;
import android.content.ContentValues;
import android.database.Cursor;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.dal.exception.SqlExcecutionException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tours, tour activities and visits (the tour tables of TourColumns) on the shared session.
 */
public class TourActivityDao extends DaoBase implements TourDao {

    public TourActivityDao(SqliteAccessor database) {
        super(database);
    }

    /**
     * Columns of an activity result record (TBL_DM_TRTM_ACT_UNEXEC_REASON_INF) as readVisit reads them.
     */
    private static final String VISIT_SELECT = "select inf._id, inf.FK_TRTM_ACT, inf.FK_UNEXEC_ACT_REASON, inf.FK_LKP_FAIL_ACTION,"
            + " inf.FK_LKP_SENDING_STATUS, inf.DESCRIPTION, inf.OPERATION_DATE, inf.FK_LOCATION"
            + " from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF inf";

    /**
     * Joins a record of VISIT_SELECT to its tour item activity (tiac), tour item (ti) and tour.
     */
    private static final String VISIT_TOUR_JOIN = " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (inf.FK_TRTM_ACT = tiac._id)"
            + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)"
            + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)";

    /**
     * Maps a row of VISIT_SELECT; the tour item activity and the location are carried by id, the
     * reason is read from TBL_DM_UNEXECUTED_ACT_REASON.
     */
    private Booking readVisit(Cursor cursor) {
        Booking visit = new Booking();
        visit.setId(cursor.getLong(0));
        if (!cursor.isNull(1)) {
            Assignment2 activity = new Assignment2();
            activity.setFirstId(cursor.getLong(1));
            visit.setOwner(activity);
        }
        if (!cursor.isNull(2))
            visit.setApprover(findReason(cursor.getLong(2)));
        if (!cursor.isNull(3))
            visit.setFallbackPhase(LookupCache.getInstance().findById(cursor.getLong(3)));
        if (!cursor.isNull(4))
            visit.setFinalPhase(LookupCache.getInstance().findById(cursor.getLong(4)));
        visit.setRemark(cursor.getString(5));
        visit.setIssueDate(cursor.isNull(6) ? null : new Date(cursor.getLong(6)));
        if (!cursor.isNull(7)) {
            LocationRecord location = new LocationRecord();
            location.setId(cursor.getLong(7));
            visit.setClassification(location);
        }
        return visit;
    }

    /**
     * The activity result record of one document: the record of the tour (by server key) whose
     * item for the customer has an activity of the given ACTIVITY_TYPE and whose documentColumn
     * holds the document; null when there is none.
     */
    @Nullable
    private Booking findVisitOfDocument(String documentColumn, Long tourSrvPk, Long customerId, Long activityTypeId, Long documentId) {
        Cursor cursor = database.rawQuery(VISIT_SELECT + VISIT_TOUR_JOIN
                        + " where tour.SRV_PK = ? and ti.FK_CSMR = ? and tiac.FK_LKP_TOUR_ACTIVITY = ? and inf." + documentColumn + " = ?",
                new String[] {String.valueOf(tourSrvPk), String.valueOf(customerId), String.valueOf(activityTypeId), String.valueOf(documentId)});
        try {
            return cursor.moveToFirst() ? readVisit(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The columns of an activity result record that the reason screens fill.
     */
    private ContentValues visitValues(Booking visit) {
        ContentValues values = new ContentValues();
        values.put("FK_UNEXEC_ACT_REASON", visit.getApprover() == null ? null : visit.getApprover().getId());
        values.put("FK_LKP_FAIL_ACTION", visit.getFallbackPhase() == null ? null : visit.getFallbackPhase().getId());
        values.put("DESCRIPTION", visit.getRemark());
        if (visit.getClassification() != null)
            values.put("FK_LOCATION", visit.getClassification().getId());
        if (visit.getIssueDate() != null)
            values.put("OPERATION_DATE", visit.getIssueDate().getTime());
        if (visit.getFinalPhase() != null)
            values.put("FK_LKP_SENDING_STATUS", visit.getFinalPhase().getId());
        values.put("CHANGE_DATE", System.currentTimeMillis());
        return values;
    }

    private static final String REASON_SELECT = "select _id, SRV_PK, NAME, FK_LKP_TOUR_ACTIVITY, IS_VISITING_DONE, IS_LOCATION_MET"
            + " from TBL_DM_UNEXECUTED_ACT_REASON";

    /**
     * Maps a row of REASON_SELECT (the columns saveReasons writes).
     */
    private ProductRef readReason(Cursor cursor) {
        ProductRef reason = new ProductRef();
        reason.setId(cursor.getLong(0));
        reason.setSecondaryId(cursor.isNull(1) ? null : cursor.getLong(1));
        reason.setText(cursor.getString(2));
        reason.setKind(cursor.isNull(3) ? null : LookupCache.getInstance().findById(cursor.getLong(3)));
        reason.setActive(cursor.getInt(4) == 1);
        reason.setVisible(cursor.getInt(5) == 1);
        return reason;
    }

    @Nullable
    private ProductRef findReason(Long reasonId) {
        Cursor cursor = database.rawQuery(REASON_SELECT + " where _id = ?", new String[] {String.valueOf(reasonId)});
        try {
            return cursor.moveToFirst() ? readReason(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static final String TOUR_ITEM_SELECT = "select ti._id, ti.SRV_PK, ti.FK_TOUR, tour.SRV_PK, ti.FK_CSMR, ti.IS_PLANNED, ti.PRIORITY, ti.FK_CSMR_ADDR, tour.FK_LKP_STATUS, tour.START_DATE, tour.CODE"
            + " from TBL_DM_TOUR_ITEM ti join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)";

    /**
     * Maps a row of TOUR_ITEM_SELECT: the tour goes in as the item's customer (local id and server
     * key, as the document handlers read it back) and as its tour (with its status, start date and code as name), the visited customer as its place.
     */
    private ServiceOrder readTourItem(Cursor cursor, CustomerDao customers) throws FinderException {
        ServiceOrder item = new ServiceOrder();
        item.setId(cursor.getLong(0));
        item.setSecondaryId(cursor.isNull(1) ? null : cursor.getLong(1));
        Customer2 tour = new Customer2();
        tour.setFirstId(cursor.getLong(2));
        tour.setSecondId(cursor.isNull(3) ? null : cursor.getLong(3));
        item.setCustomer(tour);
        // and as its tour (local id; the sent documents' tourId is its server key, secondaryId)
        Enrollment itemTour = new Enrollment();
        itemTour.setId(cursor.getLong(2));
        itemTour.setSecondaryId(cursor.isNull(3) ? null : cursor.getLong(3));
        // with its status (the phase the document actions check, SalesDocumentService2.getTypeCode)
        itemTour.setStatus(cursor.isNull(8) ? null : LookupCache.getInstance().findById(cursor.getLong(8)));
        itemTour.setCreatedDate(cursor.isNull(9) ? null : new Date(cursor.getLong(9)));
        itemTour.setName(cursor.getString(10)); // its code as its name, as the tour readers take it
        item.setTour(itemTour);
        if (!cursor.isNull(4)) {
            item.setPlace(customers.fetchCustomerById(cursor.getLong(4), false));
            // with its groups' tags, which the tour's rows show
            item.getPlace().setCustomerTags(customers.findItemsByCustomer(cursor.getLong(4), item.getPlace()));
        }
        item.setPlanned(!cursor.isNull(5) && cursor.getInt(5) == 1);
        item.setCount(cursor.isNull(6) ? null : cursor.getInt(6));
        if (!cursor.isNull(7))
            item.setRoute(customers.getAddressById(cursor.getLong(7)));
        return item;
    }

    /**
     * The tour item activities (TBL_DM_TOUR_ITEM_ACTIVITY) of one tour item, each carrying the
     * given item as its grade.
     */
    private List<Assignment2> readItemActivities(ServiceOrder item) {
        List<Assignment2> activities = new ArrayList<>();
        Cursor cursor = database.rawQuery("select _id, FK_LKP_TOUR_ACTIVITY from TBL_DM_TOUR_ITEM_ACTIVITY where FK_TRTM = ? order by _id",
                new String[] {String.valueOf(item.getId())});
        try {
            while (cursor.moveToNext()) {
                Assignment2 activity = new Assignment2();
                activity.setFirstId(cursor.getLong(0));
                activity.setStatus(cursor.isNull(1) ? null : LookupCache.getInstance().findById(cursor.getLong(1)));
                activity.setGrade(item);
                // planned as its item is (the tour statistics count planned visits apart)
                activity.setActive(item.isPlanned());
                activities.add(activity);
            }
        } finally {
            cursor.close();
        }
        return activities;
    }

    /**
     * Reads the tour items that the where clause (on ti and tour) selects, each with its activities.
     */
    private List<ServiceOrder> readTourItems(String where, String[] args) throws FinderException {
        List<ServiceOrder> items = new ArrayList<>();
        Cursor cursor = database.rawQuery(TOUR_ITEM_SELECT + " where " + where + " order by ti.PRIORITY, ti._id", args);
        try {
            CustomerDao customers = new CustomerDao(database);
            while (cursor.moveToNext())
                items.add(readTourItem(cursor, customers));
        } finally {
            cursor.close();
        }
        for (ServiceOrder item : items) {
            List<Assignment2> activities = readItemActivities(item);
            item.setActivities(activities);
            item.setSegments(activities);
        }
        return items;
    }

    /**
     * Whether an activity result record of a tour item activity (TBL_DM_TRTM_ACT_UNEXEC_REASON_INF)
     * holds the receipt with this id, i.e. the receipt was taken on a tour.
     */
    @Override
    public boolean hasReceiptActivityRecord(Long receiptId) {
        Long count = queryId("select count(*) from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF where FK_RECEIPT = ?",
                new String[] {String.valueOf(receiptId)});
        return count != null && count > 0;
    }

    /**
     * The live unexecuted-activity reasons (TBL_DM_UNEXECUTED_ACT_REASON) of the given activity
     * type (FK_LKP_TOUR_ACTIVITY), by name; empty when there are none.
     */
    @Override
    @NonNull
    public List<ProductRef> findOrdersByInfo(NamedEntry tourActivity) throws FinderException {
        List<ProductRef> reasons = new ArrayList<>();
        Cursor cursor = database.rawQuery(REASON_SELECT + " where FK_LKP_TOUR_ACTIVITY = ? and IS_DELETED = 0 order by NAME",
                new String[] {String.valueOf(tourActivity.getId())});
        try {
            while (cursor.moveToNext())
                reasons.add(readReason(cursor));
        } finally {
            cursor.close();
        }
        return reasons;
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updateOrders(List<ProductRef> ordersToUpdate) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void insertOrders(List<ProductRef> ordersToInsert) throws CreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public List<ProductRef> listOrders() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public Date findLastChangeDate() throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public Date findLastSyncDate() throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * The first item (by priority) of the current user's open tour, with its customer and activities;
     * FinderException when there is no open tour or it has no items.
     */
    @Override
    @NonNull
    public ServiceOrder findFirstActiveTour() throws FinderException {
        Long userSalesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
        Enrollment tour = findOpenTour(userSalesOfficeId);
        if (tour == null)
            throw new FinderException(null, "تور", new String[] {"FK_USRSLOF_RESPONSIBLE"}, new Object[] {userSalesOfficeId});
        List<ServiceOrder> items = findTourActivitiesFlagged(tour.getId(), false, false);
        if (items.isEmpty())
            throw new FinderException(null, "آیتم تور", new String[] {"FK_TOUR"}, new Object[] {tour.getId()});
        return items.get(0);
    }

    /**
     * The tour with this local id (TBL_DM_TOUR): id, server key and status, with its items when the
     * second flag is set (as the vehicle repository delivery's document checks read them);
     * FinderException when it is not stored.
     */
    @Override
    @NonNull
    public Enrollment findActiveTour(Long tourStatusActive, boolean isDeleted, boolean isPlanned) throws FinderException {
        Cursor cursor = database.rawQuery("select _id, SRV_PK, FK_LKP_STATUS, CODE, START_DATE from TBL_DM_TOUR where _id = ?",
                new String[] {String.valueOf(tourStatusActive)});
        try {
            if (!cursor.moveToFirst())
                throw new FinderException(null, "تور", new String[] {"_id"}, new Object[] {tourStatusActive});
            Enrollment tour = new Enrollment();
            tour.setId(cursor.getLong(0));
            tour.setFirstId(cursor.getLong(0));
            tour.setSecondaryId(cursor.isNull(1) ? null : cursor.getLong(1));
            tour.setStatus(cursor.isNull(2) ? null : LookupCache.getInstance().findById(cursor.getLong(2)));
            tour.setName(cursor.getString(3));
            if (isDeleted)
                tour.setReviews(findTourActivitiesFlagged(tour.getId(), false, false));
            return tour;
        } finally {
            cursor.close();
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public Enrollment findTourFlags(Long tourStatus, boolean isDeleted, boolean otherFlag) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Enrollment findTourByFlags(boolean isDeleted, boolean isPlanned) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Enrollment findTourStatus(Long tourStatus, boolean isDeleted) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * The stored tours, newest first: id, server key, status, code as name and start date as created
     * date (as findActiveTour and findToursByDate read them).
     */
    @Override
    @NonNull
    public List<Enrollment> findAllTours() throws FinderException {
        Cursor cursor = database.rawQuery("select _id, SRV_PK, FK_LKP_STATUS, CODE, START_DATE from TBL_DM_TOUR order by _id desc", null);
        List<Enrollment> tours = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Enrollment tour = new Enrollment();
                tour.setId(cursor.getLong(0));
                tour.setFirstId(cursor.getLong(0));
                tour.setSecondaryId(cursor.isNull(1) ? null : cursor.getLong(1));
                tour.setStatus(cursor.isNull(2) ? null : LookupCache.getInstance().findById(cursor.getLong(2)));
                tour.setName(cursor.getString(3));
                tour.setCreatedDate(cursor.isNull(4) ? null : new Date(cursor.getLong(4)));
                tours.add(tour);
            }
        } finally {
            cursor.close();
        }
        return tours;
    }

    /**
     * The tour item with this local id, with its tour, customer and activities; FinderException
     * when it is not stored.
     */
    @Override
    public ServiceOrder findServiceOrder(Long tourId, boolean deleted, boolean planned) throws FinderException {
        List<ServiceOrder> items = readTourItems("ti._id = ?", new String[] {String.valueOf(tourId)});
        if (items.isEmpty())
            throw new FinderException(null, "آیتم تور", new String[] {"_id"}, new Object[] {tourId});
        return items.get(0);
    }

    /**
     * The items of the tour with this local id, by priority, each with its customer and activities.
     */
    @Override
    @NonNull
    public List<ServiceOrder> findTourActivitiesFlagged(Long tourId, boolean deleted, boolean planned) throws FinderException {
        return readTourItems("ti.FK_TOUR = ?", new String[] {String.valueOf(tourId)});
    }

    /**
     * The activities of the tour item with this local id, each carrying the item as its grade.
     */
    @Override
    public List<Assignment2> findTourActivities(Long tourId, boolean deleted, boolean planned) throws FinderException {
        return readItemActivities(findServiceOrder(tourId, deleted, planned));
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Booking> findVisitsForTour(Long tourId, Long activityStatus, Long visitStatus) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public List<Booking> findVisits(Long tourId, Long customerId, Long customerAddressId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * The activity result record of the sales assignment activityId under the tour (server key),
     * customer and ACTIVITY_TYPE; null when there is none.
     */
    @Override
    @Nullable
    public Booking findVisitByCodes(Long customerId, Long customerAddressId, Long visitTypeId, Long activityId) {
        return findVisitOfDocument("FK_SALES_ASSIGNMENT", customerId, customerAddressId, visitTypeId, activityId);
    }

    /**
     * The activity result record of the order assignment activityId under the tour (server key),
     * customer and ACTIVITY_TYPE; null when there is none.
     */
    @Override
    @Nullable
    public Booking findVisitByIds(Long visitId, Long customerId, Long customerAddressId, Long activityId) {
        return findVisitOfDocument("FK_ORDER_ASSIGNMENT", visitId, customerId, customerAddressId, activityId);
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Booking> findVisitsByKeys(Long visitId, Long customerId, Long customerAddressId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Booking> findVisitsByAll(Long tourId, Long customerId, Long customerAddressId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Booking> findVisitsByTour(Long tourId, Long customerId, Long visitId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public String describeTourActivity(ServiceOrder tourActivity) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<BaseEntity> findQuaveRen(Long tourActivityId, Long activityType, NamedEntry tourActivity) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updateTourName(Long tourActivityId, String activityName) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updateTourNames(List<Long> serverPkList, String activityName) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updateTourNote(Long tourActivityId, String activityNote) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updateTourDescription(Long tourActivityId, String description) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * The activity types (FK_LKP_TOUR_ACTIVITY lookups) of the tour item's activities, in row
     * order; empty when the item has none.
     */
    @Override
    @NonNull
    public List<NamedEntry> findTourInfos(Long currentTourActivityId) {
        List<NamedEntry> taskTypes = new ArrayList<>();
        Cursor cursor = database.rawQuery("select FK_LKP_TOUR_ACTIVITY from TBL_DM_TOUR_ITEM_ACTIVITY where FK_TRTM = ? order by _id",
                new String[] {String.valueOf(currentTourActivityId)});
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0))
                    taskTypes.add(LookupCache.getInstance().findById(cursor.getLong(0)));
            }
            return taskTypes;
        } finally {
            cursor.close();
        }
    }

    /**
     * The tour item activity with this local id (the documents' FK_TIAC): its ACTIVITY_TYPE status
     * and its tour item as grade; FinderException when it is not stored.
     */
    @Override
    @NonNull
    public Assignment2 findTourActivityById(Long srvPk) throws FinderException {
        Long itemId = queryId("select FK_TRTM from TBL_DM_TOUR_ITEM_ACTIVITY where _id = ?", new String[] {String.valueOf(srvPk)});
        if (itemId == null)
            throw new FinderException(null, "فعالیت آیتم تور", new String[] {"_id"}, new Object[] {srvPk});
        for (Assignment2 activity : findServiceOrder(itemId, false, false).getActivities()) {
            if (srvPk.equals(activity.getId()))
                return activity;
        }
        throw new FinderException(null, "فعالیت آیتم تور", new String[] {"_id"}, new Object[] {srvPk});
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public Assignment2 findTourActivityByFlag(Long tourId, boolean isDeleted) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the tour's status (FK_LKP_STATUS) and, when the server sent a text, stores it as the
     * tour's warning (TBL_DM_WARNING_MESSAGE, FK_SRV_WRN).
     */
    @Override
    public void updateTourInfo(Long tourId, NamedEntry tourActivity, TextValue textValue) throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("FK_LKP_STATUS", tourActivity.getId());
        try {
            if (textValue != null)
                values.put("FK_SRV_WRN", new SalesDatabaseDao(database).saveTextValue(textValue));
            database.update("TBL_DM_TOUR", values, "_id = ?", new String[] {String.valueOf(tourId)});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "تور", new String[] {"_id"}, new Object[] {tourId});
        }
    }

    /**
     * Removes the activity result records of the order assignment visitId under the tour item
     * activity.
     */
    @Override
    public void removeVisitItem(Long tourActivityId, Long visitId) throws RemoveException {
        try {
            database.delete("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "FK_TRTM_ACT = ? and FK_ORDER_ASSIGNMENT = ?",
                    new String[] {String.valueOf(tourActivityId), String.valueOf(visitId)});
        } catch (SqlExcecutionException e) {
            throw new RemoveException(e, "دلیل عدم انجام فعالیت آیتم تور", new String[] {"FK_TRTM_ACT", "FK_ORDER_ASSIGNMENT"}, new Object[] {tourActivityId, visitId});
        }
    }

    /**
     * Removes the activity result records of the sales assignment itemServerPk under the tour item
     * activity tourItemId.
     */
    @Override
    public void removeTourItem(Long tourItemId, Long itemServerPk) throws RemoveException {
        try {
            database.delete("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "FK_TRTM_ACT = ? and FK_SALES_ASSIGNMENT = ?",
                    new String[] {String.valueOf(tourItemId), String.valueOf(itemServerPk)});
        } catch (SqlExcecutionException e) {
            throw new RemoveException(e, "دلیل عدم انجام فعالیت آیتم تور", new String[] {"FK_TRTM_ACT", "FK_SALES_ASSIGNMENT"}, new Object[] {tourItemId, itemServerPk});
        }
    }

    /**
     * Removes the activity result records of the survey instance visitId under the tour item
     * activity.
     */
    @Override
    public void removeVisitActivity(Long tourActivityId, Long visitId) throws RemoveException {
        try {
            database.delete("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "FK_TRTM_ACT = ? and FK_SURVEY_INSTANCE = ?",
                    new String[] {String.valueOf(tourActivityId), String.valueOf(visitId)});
        } catch (SqlExcecutionException e) {
            throw new RemoveException(e, "دلیل عدم انجام فعالیت آیتم تور", new String[] {"FK_TRTM_ACT", "FK_SURVEY_INSTANCE"}, new Object[] {tourActivityId, visitId});
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public ServiceOrder findTourActivityItem(Long tourActivityId, Long itemServerPk) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourActivity(Long tourId, Long activityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes the tour item activity row; its unexecuted-reason records
     * (TBL_DM_TRTM_ACT_UNEXEC_REASON_INF) cascade away with it.
     */
    @Override
    public void deleteVisitItem(Long tourActivityId) {
        try {
            database.delete("TBL_DM_TOUR_ITEM_ACTIVITY", "_id = ?", new String[] {String.valueOf(tourActivityId)});
        } catch (SqlExcecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void deleteQuaveRen(Long tourActivityId) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void markTourDone(Long tourActivityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void resetTours() throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public int countTours() {
        throw new UnsupportedOperationException();
    }

    /**
     * How many of the receipts with these ids an activity result record holds (see hasReceiptActivityRecord).
     */
    @Override
    public int countByIds(List<Long> ids) {
        int count = 0;
        for (Long id : ids) {
            if (hasReceiptActivityRecord(id))
                count++;
        }
        return count;
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Long> listTourIds() {
        throw new UnsupportedOperationException();
    }

    /**
     * The server key of the tour with this local id; null when it is not stored or has none.
     */
    @Override
    @Nullable
    public Long findTourIdByCode(long tourId) {
        return queryId("select SRV_PK from TBL_DM_TOUR where _id = ?", new String[] {String.valueOf(tourId)});
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourActivityLink(Long tourId, Long visitId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes the activity result records that hold the receipt with this id.
     */
    @Override
    public void deleteTourActivity(Long tourActivityId) {
        try {
            database.delete("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "FK_RECEIPT = ?", new String[] {String.valueOf(tourActivityId)});
        } catch (SqlExcecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the activity type (FK_LKP_TOUR_ACTIVITY) of the tour item activity; true when a row was
     * changed.
     */
    @Override
    public boolean updateTourStatus(Long tourActivityId, NamedEntry actStatus) throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("FK_LKP_TOUR_ACTIVITY", actStatus.getId());
        try {
            return database.update("TBL_DM_TOUR_ITEM_ACTIVITY", values, "_id = ?", new String[] {String.valueOf(tourActivityId)}) > 0;
        } catch (DataBaseException e) {
            throw new UpdateException(e, "فعالیت آیتم تور", new String[] {"_id"}, new Object[] {tourActivityId});
        }
    }

    /**
     * Stores the server's error text (TBL_DM_ERROR_MESSAGE) as the tour's error (FK_SRV_ERR).
     */
    @Override
    public void updatePayload(Customer3 visitTour, Long realTourId) throws UpdateException {
        ContentValues values = new ContentValues();
        try {
            values.put("FK_SRV_ERR", new SalesDatabaseDao(database).saveCustomer(visitTour));
            database.update("TBL_DM_TOUR", values, "_id = ?", new String[] {String.valueOf(realTourId)});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "تور", new String[] {"_id"}, new Object[] {realTourId});
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Assignment2 findTourActivity(Long tourActivityId, String tourCode, boolean isPlanned) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public Long copyTourId(Long newTourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public String describeTourActivityKey(Assignment2 tourActivityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public List<Reminder> createAssignments(Customer2 assignment, Assignment2 tourActivity, ServiceOrder tourActivityId) throws CreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public Long findTourIdByVisit(Long visitId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * The unexecuted-reason record (TBL_DM_TRTM_ACT_UNEXEC_REASON_INF) of the return permit or receipt activityId
     * (each alone in its activity type) under the tour (local id, as getCurrentTourId gives it), the visited
     * customer (tourActivity) and the activity type (tourItem), as the reason dialogs look it up; null when there
     * is none. The documents of the distribution activity and survey instances are looked up by their kind (the overload below).
     */
    @Override
    @Nullable
    public Booking findVisitByAll(Long tourId, Long tourActivity, Long tourItem, Long activityId) {
        Booking visit = findVisitByAll(tourId, tourActivity, tourItem, "FK_RETURN_PERMIT", activityId);
        return visit != null ? visit : findVisitByAll(tourId, tourActivity, tourItem, "FK_RECEIPT", activityId);
    }

    /**
     * As findVisitByAll, for a cold definitive invoice, an order or sales assignment, a return permit or a survey
     * instance: matched in its kind's column alone, since the kinds' local ids repeat (a visit's first invoice and
     * first order assignment are both 1).
     */
    @Nullable
    public Booking findVisitByAll(Long tourId, Long tourActivity, Long tourItem, app.model2.Identifiable document) {
        return findVisitByAll(tourId, tourActivity, tourItem, documentColumn(document), document.getFirstId());
    }

    /** The reason record's column of the document's kind (cold definitive invoice, order or sales assignment, survey instance, return permit). */
    private static String documentColumn(app.model2.Identifiable document) {
        return document instanceof app.model2.ColdDefinitiveInvoiceData ? "FK_COLD_DEFINITIVE_INVOICE"
                : document instanceof app.order3.TellaTecData ? "FK_ORDER_ASSIGNMENT"
                : document instanceof app.model2.SalesAssignment ? "FK_SALES_ASSIGNMENT"
                : document instanceof Reminder ? "FK_SURVEY_INSTANCE" : "FK_RETURN_PERMIT";
    }

    @Nullable
    private Booking findVisitByAll(Long tourId, Long tourActivity, Long tourItem, String documentColumn, Long documentId) {
        Cursor cursor = database.rawQuery(VISIT_SELECT + VISIT_TOUR_JOIN
                + " where ti.FK_TOUR = ? and ti.FK_CSMR = ? and tiac.FK_LKP_TOUR_ACTIVITY = ? and inf." + documentColumn + " = ?",
                new String[] {String.valueOf(tourId), String.valueOf(tourActivity), String.valueOf(tourItem), String.valueOf(documentId)});
        Booking visit;
        try {
            if (!cursor.moveToFirst())
                return null;
            visit = readVisit(cursor);
        } finally {
            cursor.close();
        }
        return readDocument(visit);
    }

    /** The record with the document it is kept for, as the reason's actions read it back (applyReason). */
    private Booking readDocument(Booking visit) {
        Cursor cursor = database.rawQuery("select FK_RETURN_PERMIT, FK_COLD_DEFINITIVE_INVOICE, FK_SALES_ASSIGNMENT, FK_ORDER_ASSIGNMENT, FK_SURVEY_INSTANCE"
                + " from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF where _id = ?", new String[] {String.valueOf(visit.getId())});
        try {
            cursor.moveToFirst();
            // each with its server key, which the sent reason names (docId)
            if (!cursor.isNull(0)) {
                visit.setRoute(new app.model2.PelriVoData());
                visit.getRoute().setId(cursor.getLong(0));
                visit.getRoute().setSrvPk(queryId("select SRV_PK from TBL_DM_RETURN_PERMIT where _id = ?",
                        new String[] {String.valueOf(cursor.getLong(0))}));
            } else if (!cursor.isNull(1)) {
                visit.setChannel(new app.model2.ColdDefinitiveInvoiceData());
                visit.getChannel().setId(cursor.getLong(1));
                visit.getChannel().setSrvPk(queryId("select SRV_PK from TBL_DM_COLD_DEFINITIVE_INVOICE where _id = ?",
                        new String[] {String.valueOf(cursor.getLong(1))}));
            } else if (!cursor.isNull(2)) {
                visit.setReviewer(new app.model2.SalesAssignment());
                visit.getReviewer().setId(cursor.getLong(2));
                visit.getReviewer().setSrvPk(queryId("select SRV_PK from TBL_DM_SALES_ASSIGNMENT where _id = ?",
                        new String[] {String.valueOf(cursor.getLong(2))}));
            } else if (!cursor.isNull(3)) {
                visit.setSource(new app.order3.TellaTecData());
                visit.getSource().setId(cursor.getLong(3));
                visit.getSource().setSrvPk(queryId("select SRV_PK from TBL_DM_ORDER_ASSIGNMENT where _id = ?",
                        new String[] {String.valueOf(cursor.getLong(3))}));
            } else if (!cursor.isNull(4)) {
                visit.setMedium(new Reminder());
                visit.getMedium().setId(cursor.getLong(4));
                visit.getMedium().setSrvPk(queryId("select SRV_PK from TBL_DM_SURVEY_INSTANCE where _id = ?",
                        new String[] {String.valueOf(cursor.getLong(4))}));
            }
            return visit;
        } finally {
            cursor.close();
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Booking findVisitByKeys(Long tourActivityId, Long tourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The activity result record of the return permit actId under the tour (server key), customer
     * and ACTIVITY_TYPE; null when there is none.
     */
    @Override
    @Nullable
    public Booking findVisitByTriple(Long tourActivityId, Long tourId, Long visitId, Long actId) {
        return findVisitOfDocument("FK_RETURN_PERMIT", tourActivityId, tourId, visitId, actId);
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public Long createTour(Enrollment tourActivity) throws CreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Booking findVisitInfo(Long tourActivityId, Long tourId, Long visitId, Long actId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void deleteTourById(Long srvPk) throws RemoveException {
        throw new UnsupportedOperationException();
    }

    /**
     * Deletes the tour: its items, activities and their documents go with it (Room's cascading
     * foreign keys); the return permit requests made on its activities (FK_TIAC, no foreign key)
     * are deleted here first.
     */
    @Override
    public void deleteTour(Long tourId) throws UpdateException {
        String[] args = new String[] {String.valueOf(tourId)};
        try {
            database.delete("TBL_DM_RETURN_PERMIT_REQUEST", "FK_TIAC in (select tiac._id from TBL_DM_TOUR_ITEM_ACTIVITY tiac"
                    + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id) where ti.FK_TOUR = ?)", args);
            database.delete("TBL_DM_TOUR", "_id = ?", args);
        } catch (SqlExcecutionException e) {
            throw new UpdateException(e, "تور", new String[] {"_id"}, new Object[] {tourId});
        }
    }

    /**
     * Inserts the activity result record with its tour item activity and document links; the new
     * row id is also set on the booking.
     */
    @Override
    public Long createVisit(Booking visitActivity) throws CreateException {
        ContentValues values = visitValues(visitActivity);
        values.put("FK_TRTM_ACT", visitActivity.getOwner() == null ? null : visitActivity.getOwner().getId());
        values.put("FK_SALES_ASSIGNMENT", visitActivity.getReviewer() == null ? null : visitActivity.getReviewer().getId());
        values.put("FK_ORDER_ASSIGNMENT", visitActivity.getSource() == null ? null : visitActivity.getSource().getId());
        values.put("FK_COLD_DEFINITIVE_INVOICE", visitActivity.getChannel() == null ? null : visitActivity.getChannel().getId());
        values.put("FK_RETURN_PERMIT", visitActivity.getRoute() == null ? null : visitActivity.getRoute().getId());
        values.put("FK_RECEIPT", visitActivity.getTerm() == null ? null : visitActivity.getTerm().getId());
        values.put("FK_SURVEY_INSTANCE", visitActivity.getMedium() == null ? null : visitActivity.getMedium().getId());
        values.put("CREATE_DATE", values.getAsLong("CHANGE_DATE"));
        try {
            long id = database.insertRow("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", null, values);
            visitActivity.setId(id);
            return id;
        } catch (DataBaseException e) {
            throw new CreateException(e, "دلیل عدم انجام فعالیت آیتم تور", null);
        }
    }

    /**
     * The activity result record of the cold definitive invoice realTourId under the tour (server
     * key), customer and ACTIVITY_TYPE; null when there is none.
     */
    @Override
    @Nullable
    public Booking findVisitDetail(Long customerId, Long customerAddressId, Long visitTypeId, Long realTourId) {
        return findVisitOfDocument("FK_COLD_DEFINITIVE_INVOICE", customerId, customerAddressId, visitTypeId, realTourId);
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public List<Long> listTourActivityIds(Long tourActivityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasVisitIds(Long visitId, Long customerId, Long customerAddressId, Long activityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourActivityIds(Long tourActivityId, Long tourId, Long visitId, Long actId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Whether the tour with server key tourActivityId has an item for customer tourId with an
     * activity of type visitId (the document DAOs' isOwnedBy: tour server key, customer, ACTIVITY_TYPE).
     */
    @Override
    public boolean hasVisitTriple(Long tourActivityId, Long tourId, Long visitId) {
        Long count = queryId("select count(*) from TBL_DM_TOUR_ITEM_ACTIVITY tiac"
                + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)"
                + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)"
                + " where tour.SRV_PK = ? and ti.FK_CSMR = ? and tiac.FK_LKP_TOUR_ACTIVITY = ?",
                new String[] {String.valueOf(tourActivityId), String.valueOf(tourId), String.valueOf(visitId)});
        return count != null && count > 0;
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public Long findLastTourId() throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasVisitSetIds(Long tourId, Long customerId, Long customerAddressId, Long visitTypeId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasVisitLink(Long tourId, Long customerId, Long customerAddressId, Long visitTypeId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasVisitPair(Long tourId, Long customerId, Long customerAddressId, Long visitTypeId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourPair(Long tourActivityId, Long tourId, Long customerId, Long customerAddressId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Whether the tour item belongs to a tour that is still open (TOUR_STATUS_TYPE "0" started,
     * "2" received, "1" or "3", as findOpenTour).
     */
    @Override
    public boolean isTourDone(long tourActivityId) {
        Long count = queryId("select count(*) from TBL_DM_TOUR_ITEM ti join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)"
                + " join TBL_GN_LOOKUP status on (tour.FK_LKP_STATUS = status._id)"
                + " where ti._id = ? and status.TYPE = 'TOUR_STATUS_TYPE' and status.CODE in ('0', '1', '2', '3')",
                new String[] {String.valueOf(tourActivityId)});
        return count != null && count > 0;
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourInPeriod(long activityId, long tourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourLink(Long tourActivityId, Long tourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public NamedEntry getCurrentTourInfo() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public NamedEntry getTourInfo() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public NamedEntry getTourInfoDefault() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public NamedEntry getTourInfoFirst() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public NamedEntry findTourInfo() throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public NamedEntry findTourInfoById(Long tourId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void setTourCount(int tourCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Booking> findVisitsByIdsAll(Long tourId, Long customerId, Long customerAddressId) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void deleteVisitItems(Long tourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Local id of the current user's open tour (findOpenTour); null when there is none.
     */
    @Override
    @Nullable
    public Long findNextTourId() {
        Enrollment tour = findOpenTour(SessionManager.getInstance().getCurrentUserSalesOfficeId());
        return tour == null ? null : tour.getId();
    }

    /**
     * The activity of the given ACTIVITY_TYPE on the current open tour's item for the customer at
     * the address (tourInfo; any address when null); null when the tour has none.
     */
    @Override
    @Nullable
    public Assignment2 findVisitByForm(Customer2 visitData, Settings2 tourInfo, NamedEntry booking) throws UpdateException {
        Long tourId = findNextTourId();
        if (tourId == null)
            return null;
        String sql = "select tiac._id from TBL_DM_TOUR_ITEM_ACTIVITY tiac join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)"
                + " where ti.FK_TOUR = ? and ti.FK_CSMR = ? and tiac.FK_LKP_TOUR_ACTIVITY = ?";
        Cursor cursor = tourInfo == null
                ? database.rawQuery(sql, new String[] {String.valueOf(tourId), String.valueOf(visitData.getId()), String.valueOf(booking.getId())})
                : database.rawQuery(sql + " and ti.FK_CSMR_ADDR = ?", new String[] {String.valueOf(tourId), String.valueOf(visitData.getId()),
                        String.valueOf(booking.getId()), String.valueOf(tourInfo.getId())});
        Long activityId;
        try {
            activityId = cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
        try {
            return activityId == null ? null : findTourActivityById(activityId);
        } catch (FinderException e) {
            throw new UpdateException(e, "فعالیت آیتم تور", new String[] {"_id"}, new Object[] {activityId});
        }
    }

    /**
     * Server key (SRV_PK) of the current user's open tour (findOpenTour); null when there is none.
     */
    @Override
    @Nullable
    public Long findNextVisitId() {
        Enrollment tour = findOpenTour(SessionManager.getInstance().getCurrentUserSalesOfficeId());
        return tour == null ? null : tour.getSecondaryId();
    }

    /**
     * The tours of this sales office (FK_USRSLOF_RESPONSIBLE) that started between the two dates,
     * oldest first: id, server key, status, code as name, start date.
     */
    @Override
    @NonNull
    public List<Party> findToursByDate(long tourId, Date tourDate, Date actDate) throws FinderException {
        Cursor cursor = database.rawQuery("select _id, SRV_PK, FK_LKP_STATUS, CODE, START_DATE from TBL_DM_TOUR"
                        + " where FK_USRSLOF_RESPONSIBLE = ? and START_DATE > ? and START_DATE < ? order by START_DATE",
                new String[] {String.valueOf(tourId), String.valueOf(tourDate.getTime()), String.valueOf(actDate.getTime())});
        List<Party> tours = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Party tour = new Party();
                tour.setFirstId(cursor.getLong(0));
                tour.setSecondId(cursor.isNull(1) ? null : cursor.getLong(1));
                tour.setStatus(cursor.isNull(2) ? null : LookupCache.getInstance().findById(cursor.getLong(2)));
                tour.setName(cursor.getString(3));
                tour.setCreatedDate(cursor.isNull(4) ? null : new Date(cursor.getLong(4)));
                tours.add(tour);
            }
        } finally {
            cursor.close();
        }
        return tours;
    }

    /**
     * The sales office's (FK_USRSLOF_RESPONSIBLE) tour that started first, read as findToursByDate;
     * null when it has none with a start date.
     */
    @Nullable
    public Party findOldestTour(Long userSalesOfficeId) {
        Cursor cursor = database.rawQuery("select _id, SRV_PK, FK_LKP_STATUS, CODE, START_DATE from TBL_DM_TOUR"
                        + " where FK_USRSLOF_RESPONSIBLE = ? and START_DATE is not null order by START_DATE limit 1",
                new String[] {String.valueOf(userSalesOfficeId)});
        try {
            if (!cursor.moveToFirst())
                return null;
            Party tour = new Party();
            tour.setFirstId(cursor.getLong(0));
            tour.setSecondId(cursor.isNull(1) ? null : cursor.getLong(1));
            tour.setStatus(cursor.isNull(2) ? null : LookupCache.getInstance().findById(cursor.getLong(2)));
            tour.setName(cursor.getString(3));
            tour.setCreatedDate(new Date(cursor.getLong(4)));
            return tour;
        } finally {
            cursor.close();
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void removeVisitLink(Long tourActivityId, Long tourId) throws RemoveException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updateVisitRecord(Booking updatedVisit) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the reason, fail action, description, location, operation date and sending status of
     * the stored activity result record.
     */
    @Override
    public void updateVisit(Booking updatedVisit) throws UpdateException {
        try {
            database.update("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", visitValues(updatedVisit), "_id = ?",
                    new String[] {String.valueOf(updatedVisit.getId())});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "دلیل عدم انجام فعالیت آیتم تور", new String[] {"_id"}, new Object[] {updatedVisit.getId()});
        }
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void removeTourActivityItem(Long tourActivityId, Long tourId) throws RemoveException {
        throw new UnsupportedOperationException();
    }

    /**
     * First column of the first row as a Long; null when there is no row or the value is NULL.
     */
    @Nullable
    private Long queryId(String sql, String[] args) {
        Cursor cursor = database.rawQuery(sql, args);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getLong(0);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Server key of the tour's main broker (MAIN_BROKER_SRV_PK); null when the tour has none.
     */
    @Nullable
    public Long findMainBrokerId(Long tourId) {
        return queryId("select MAIN_BROKER_SRV_PK from TBL_DM_TOUR where _id = ?", new String[] {String.valueOf(tourId)});
    }

    /**
     * Customer of the tour item whose presence is open (entered and not yet left); null when none.
     */
    @Nullable
    public Long findPresentCustomerId() {
        return queryId("select TBL_DM_TOUR_ITEM.FK_CSMR from TBL_DM_TOUR_ITEM inner join TBL_DM_PRESENCE_DURATION"
                + " on TBL_DM_PRESENCE_DURATION.FK_TOUR_ITEM = TBL_DM_TOUR_ITEM._id"
                + " where TBL_DM_PRESENCE_DURATION.ENTER_TIME is not null and TBL_DM_PRESENCE_DURATION.EXIT_TIME is null", null);
    }

    @Override
    @NonNull
    public Party findTourHeader(Long tourId) throws FinderException {
        Cursor cursor = database.rawQuery("select _id, SRV_PK, CODE, START_DATE, TERMINATE_DATE, FK_LKP_STATUS, MAIN_BROKER_NAME, MAIN_BROKER_SRV_PK, FK_USRSLOF_RESPONSIBLE"
                        + " from TBL_DM_TOUR where _id = ?",
                new String[] {String.valueOf(tourId)});
        try {
            if (!cursor.moveToFirst())
                throw new FinderException(null, "تور", new String[] {"_id"}, new Object[] {tourId});
            Party tour = new Party();
            tour.setFirstId(cursor.getLong(0));
            tour.setSecondId(cursor.isNull(1) ? null : cursor.getLong(1));
            tour.setName(cursor.getString(2));
            tour.setCreatedDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
            tour.setUpdatedDate(cursor.isNull(4) ? null : new Date(cursor.getLong(4)));
            tour.setStatus(cursor.isNull(5) ? null : LookupCache.getInstance().findById(cursor.getLong(5)));
            // The main broker travels in the comment (name) and version (server key), as Tour maps them.
            tour.setComment(cursor.getString(6));
            tour.setVersion(cursor.isNull(7) ? null : cursor.getLong(7));
            // The responsible sales office saveTour stores (the tour screen's send compares it with the user's).
            if (!cursor.isNull(8)) {
                UserLocationPeriod course = new UserLocationPeriod();
                course.setRecordId(cursor.getLong(8));
                tour.setCourse(course);
            }
            return tour;
        } finally {
            cursor.close();
        }
    }

    /**
     * The office's latest tour that is still open (TOUR_STATUS_TYPE "2" received, "0" started,
     * under which the tour screens and the customer list's document gates let the user work, and
     * "1" or "3", under which the tour screen offers only its close); null when there is none.
     */
    @Nullable
    public Enrollment findOpenTour(Long userSalesOfficeId) {
        Cursor cursor = database.rawQuery("select tour._id, tour.SRV_PK, tour.FK_LKP_STATUS from TBL_DM_TOUR tour"
                + " join TBL_GN_LOOKUP status on (tour.FK_LKP_STATUS = status._id)"
                + " where status.TYPE = 'TOUR_STATUS_TYPE' and status.CODE in ('0', '1', '2', '3') and tour.FK_USRSLOF_RESPONSIBLE = ?"
                + " order by tour._id desc limit 1", new String[] {String.valueOf(userSalesOfficeId)});
        try {
            if (!cursor.moveToFirst())
                return null;
            Enrollment tour = new Enrollment();
            tour.setId(cursor.getLong(0));
            tour.setSecondaryId(cursor.isNull(1) ? null : cursor.getLong(1));
            tour.setStatus(LookupCache.getInstance().findById(cursor.getLong(2)));
            return tour;
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks every unexecuted-activity reason (TBL_DM_UNEXECUTED_ACT_REASON) deleted; saveReasons
     * marks the received ones live again.
     */
    public void markReasonsDeleted() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);
        try {
            database.update("TBL_DM_UNEXECUTED_ACT_REASON", values, null, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "دلیل عدم انجام فعالیت", null);
        }
    }

    /**
     * Writes the received reasons: the row with the same server key is overwritten and marked
     * live, any other is inserted. The kind must carry the ACTIVITY_TYPE lookup's row id.
     */
    public void saveReasons(List<ProductRef> reasons, long changeDate) throws CreateException, UpdateException {
        for (ProductRef reason : reasons) {
            ContentValues values = new ContentValues();
            values.put("SRV_PK", reason.getSecondaryId());
            values.put("NAME", reason.getText());
            values.put("FK_LKP_TOUR_ACTIVITY", reason.getKind() == null ? null : reason.getKind().getId());
            values.put("IS_VISITING_DONE", reason.isActive() ? 1 : 0);
            values.put("IS_LOCATION_MET", reason.isVisible() ? 1 : 0);
            values.put("IS_DELETED", 0);
            values.put("CHANGE_DATE", changeDate);
            Long id = queryId("select _id from TBL_DM_UNEXECUTED_ACT_REASON where SRV_PK = ?",
                    new String[] {String.valueOf(reason.getSecondaryId())});
            try {
                if (id != null) {
                    database.update("TBL_DM_UNEXECUTED_ACT_REASON", values, "_id = ?", new String[] {String.valueOf(id)});
                } else {
                    values.put("CREATE_DATE", changeDate);
                    database.insertRow("TBL_DM_UNEXECUTED_ACT_REASON", null, values);
                }
            } catch (DataBaseException e) {
                if (id != null)
                    throw new UpdateException(e, "دلیل عدم انجام فعالیت", new String[] {"SRV_PK"}, new Object[] {reason.getSecondaryId()});
                throw new CreateException(e, "دلیل عدم انجام فعالیت", new String[] {"SRV_PK"}, new Object[] {reason.getSecondaryId()});
            }
        }
    }

    /**
     * Stores a received tour (TBL_DM_TOUR) for the sales office, with its items (TBL_DM_TOUR_ITEM:
     * customer and address by their server keys, PRIORITY = the item's index) and each item's
     * activities (TBL_DM_TOUR_ITEM_ACTIVITY: the ACTIVITY_TYPE lookup of the activity's sort key).
     * A tour already held under the same server key is replaced with its items. Returns the tour's
     * local id.
     */
    public Long saveTour(Party tour, Long userSalesOfficeId, NamedEntry status) throws CreateException {
        Long tourId = findTourId(tour.getSecondId());
        try {
            if (tourId != null) {
                String[] args = new String[] {String.valueOf(tourId)};
                database.deleteRows("TBL_DM_TOUR_ITEM_ACTIVITY", "FK_TRTM in (select _id from TBL_DM_TOUR_ITEM where FK_TOUR = ?)", args);
                database.deleteRows("TBL_DM_TOUR_ITEM", "FK_TOUR = ?", args);
                database.deleteRows("TBL_DM_TOUR", "_id = ?", args);
            }
            ContentValues values = new ContentValues();
            values.put("SRV_PK", tour.getSecondId());
            values.put("CODE", tour.getName());
            values.put("START_DATE", tour.getCreatedDate() == null ? null : tour.getCreatedDate().getTime());
            values.put("TERMINATE_DATE", tour.getUpdatedDate() == null ? null : tour.getUpdatedDate().getTime());
            values.put("FK_LKP_STATUS", status == null ? null : status.getId());
            values.put("FK_USRSLOF_RESPONSIBLE", userSalesOfficeId);
            values.put("MAIN_BROKER_SRV_PK", tour.getVersion());
            values.put("MAIN_BROKER_NAME", tour.getComment());
            long newTourId = database.insertRow("TBL_DM_TOUR", null, values);
            if (tour.getSessions() != null) {
                // the tour's distribution assignments, held under the stored tour (FK_TOUR)
                for (app.model2.OrderDocument assignment : tour.getSessions())
                    new app.dratano.DistributionAssignmentDaoImpl(database).insertAssignment(newTourId, assignment);
            }
            if (tour.getReviews() != null) {
                for (ServiceOrder item : tour.getReviews()) {
                    ContentValues itemValues = new ContentValues();
                    itemValues.put("SRV_PK", item.getSecondId());
                    itemValues.put("FK_TOUR", newTourId);
                    itemValues.put("FK_CSMR", item.getPlace() == null ? null : findIdBySrvPk("TBL_DM_CUSTOMER", item.getPlace().getId()));
                    itemValues.put("FK_CSMR_ADDR", item.getRoute() == null ? null : findIdBySrvPk("TBL_DM_ADDRESS", item.getRoute().getOwnerId()));
                    itemValues.put("PRIORITY", item.getCount());
                    itemValues.put("IS_PLANNED", 1);
                    long itemId = database.insertRow("TBL_DM_TOUR_ITEM", null, itemValues);
                    // the cold definitive invoices the server made for this visit, stored under it
                    if (item.getInvoices() != null) {
                        for (app.model2.ColdDefinitiveInvoiceData invoice : item.getInvoices()) {
                            invoice.getTour().setId(itemId);
                            // the server ids: the invoice's (toData puts it in the id), its customer's (the DAO looks it up as srvPk)
                            invoice.setSrvPk(invoice.getId());
                            invoice.getCustomer().setSrvPk(invoice.getCustomer().getCustomerId());
                            new app.valdedor.ColdDefinitiveInvoiceDao(database).insert(invoice);
                        }
                    }
                    if (item.getDiscounts() != null) {
                        // the item's return permits, held under the stored item (FK_TOUR_ITEM)
                        for (app.model2.PelriVoData permit : item.getDiscounts()) {
                            permit.getPermitType().setId(itemId);
                            new app.talledex.PelriVoDao(database).insert(permit);
                        }
                    }
                    if (item.getSalesAssignments() != null) {
                        // the item's sales assignments, held under the stored item (FK_TOUR_ITEM)
                        for (app.model2.SalesAssignment assignment : item.getSalesAssignments()) {
                            assignment.getTourItem().setId(itemId);
                            assignment.setSrvPk(assignment.getId()); // the server's id (toData puts it in the id)
                            new app.dao.salesassignment.SalesAssignmentDao(database).insert(assignment);
                        }
                    }
                    if (item.getExtras() != null) {
                        // the item's order assignments, held under the stored item (FK_TOUR_ITEM)
                        for (app.order3.TellaTecData assignment : item.getExtras()) {
                            assignment.getWarehouse().setId(itemId);
                            new app.distribution.tellatec.TellaTecDao2(database).insert(assignment);
                        }
                    }
                    if (item.getPayments() != null) {
                        // the item's customer surveys (toData's reminders), held as its planned survey instances
                        for (Reminder survey : item.getPayments()) {
                            survey.setCustomerId(itemValues.getAsLong("FK_CSMR"));
                            survey.setTourItemId(itemId);
                            survey.setGarlaToId(findIdBySrvPk("TBL_DM_CUSTOMER_SURVEY", survey.getGarlaToId()));
                            survey.setPlanned(true);
                            new survey.GarlaToDao(database).saveSurveyInstance(survey);
                        }
                    }
                    if (item.getSegments() == null)
                        continue;
                    for (Assignment2 activity : item.getSegments()) {
                        NamedEntry type = LookupCache.getInstance().findByCodes(activity.getStatus().getCode(), activity.getStatus().getSortKey());
                        ContentValues activityValues = new ContentValues();
                        activityValues.put("FK_TRTM", itemId);
                        activityValues.put("FK_LKP_TOUR_ACTIVITY", type == null ? null : type.getId());
                        database.insertRow("TBL_DM_TOUR_ITEM_ACTIVITY", null, activityValues);
                    }
                }
            }
            return newTourId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "تور", null);
        }
    }

    /**
     * Local id of the tour with this server key (SRV_PK); null when it is not stored.
     */
    @Nullable
    public Long findTourId(Long srvPk) {
        return findIdBySrvPk("TBL_DM_TOUR", srvPk);
    }

    /**
     * Server key (SRV_PK) of the tour; null when the tour is not stored.
     */
    @Nullable
    public Long findTourServerKey(Long tourId) {
        return queryId("select SRV_PK from TBL_DM_TOUR where _id = ?", new String[] {String.valueOf(tourId)});
    }

    /**
     * The customer's item in the tour; null when the customer has none.
     */
    @Nullable
    public Long findTourItemId(Long tourId, Long customerId) {
        return queryId("select _id from TBL_DM_TOUR_ITEM where FK_TOUR = ? and FK_CSMR = ?",
                new String[] {String.valueOf(tourId), String.valueOf(customerId)});
    }

    /**
     * Whether the customer's item in the tour was planned (IS_PLANNED); null when the customer has
     * no item in the tour.
     */
    @Nullable
    public Boolean isTourItemPlanned(Long tourId, Long customerId) {
        Long planned = queryId("select IS_PLANNED from TBL_DM_TOUR_ITEM where FK_TOUR = ? and FK_CSMR = ?",
                new String[] {String.valueOf(tourId), String.valueOf(customerId)});
        return planned == null ? null : planned == 1;
    }

    /**
     * Items added to the tour outside its plan (IS_PLANNED = 0).
     */
    public long countUnplannedTourItems(Long tourId) {
        Long count = queryId("select count(*) from TBL_DM_TOUR_ITEM where FK_TOUR = ? and IS_PLANNED = 0",
                new String[] {String.valueOf(tourId)});
        return count == null ? 0 : count;
    }

    /**
     * Stores the customer's unplanned item (IS_PLANNED 0) in the tour with one activity of the type;
     * a customer who has his item in the tour gets the activity on it.
     */
    public void insertUnplannedItem(Long tourId, Long customerId, Long activityTypeId) throws CreateException {
        ContentValues item = new ContentValues();
        item.put("FK_TOUR", tourId);
        item.put("FK_CSMR", customerId);
        item.put("IS_PLANNED", 0);
        // its place in the tour (the tour list shows it): after the planned items
        item.put("PRIORITY", queryId("select coalesce(max(PRIORITY), 0) + 1 from TBL_DM_TOUR_ITEM where FK_TOUR = ?",
                new String[] {String.valueOf(tourId)}));
        ContentValues activity = new ContentValues();
        activity.put("FK_LKP_TOUR_ACTIVITY", activityTypeId);
        Long itemId = findTourItemId(tourId, customerId);
        try {
            activity.put("FK_TRTM", itemId != null ? itemId : database.insertRow("TBL_DM_TOUR_ITEM", null, item));
            database.insertRow("TBL_DM_TOUR_ITEM_ACTIVITY", null, activity);
        } catch (DataBaseException e) {
            throw new CreateException(e, "آیتم تور", null);
        }
    }

    /**
     * Sets the sending status (FK_LKP_SENDING_STATUS) of a tour item activity record.
     */
    public void updateSendingStatus(Long activityRecordId, NamedEntry sendingStatus) throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("FK_LKP_SENDING_STATUS", sendingStatus.getId());
        try {
            database.update("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", values, "_id = ?", new String[] {String.valueOf(activityRecordId)});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "فعالیت آیتم تور", new String[] {"_id"}, new Object[] {activityRecordId});
        }
    }

    /**
     * Sets the tour's TERMINATE_DATE when it has none yet.
     */
    public void terminateTour(Long tourId, Date terminateDate) throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("TERMINATE_DATE", terminateDate.getTime());
        try {
            database.update("TBL_DM_TOUR", values, "_id = ? and TERMINATE_DATE is null", new String[] {String.valueOf(tourId)});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "تور", new String[] {"_id"}, new Object[] {tourId});
        }
    }

    @Nullable
    public Date findTerminateDate(Long tourId) {
        Long time = queryId("select TERMINATE_DATE from TBL_DM_TOUR where _id = ?", new String[] {String.valueOf(tourId)});
        return time == null ? null : new Date(time);
    }

    /**
     * The activity result records of the tour (local id, as getCurrentTourId gives it) whose item
     * for the customer has an activity of the given ACTIVITY_TYPE, kept on the activity itself (no
     * document linked).
     */
    @NonNull
    public List<Booking> findActivityVisits(Long tourId, Long customerId, Long activityTypeId) {
        Cursor cursor = database.rawQuery(VISIT_SELECT + VISIT_TOUR_JOIN
                        + " where ti.FK_TOUR = ? and ti.FK_CSMR = ? and tiac.FK_LKP_TOUR_ACTIVITY = ?"
                        + " and inf.FK_COLD_DEFINITIVE_INVOICE is null and inf.FK_ORDER_ASSIGNMENT is null"
                        + " and inf.FK_SALES_ASSIGNMENT is null and inf.FK_RETURN_PERMIT is null and inf.FK_RECEIPT is null"
                        + " and inf.FK_SURVEY_INSTANCE is null",
                new String[] {String.valueOf(tourId), String.valueOf(customerId), String.valueOf(activityTypeId)});
        try {
            List<Booking> visits = new ArrayList<>();
            while (cursor.moveToNext())
                visits.add(readVisit(cursor));
            return visits;
        } finally {
            cursor.close();
        }
    }

    /**
     * The activity result records of the tour item activity (local id) not sent yet (SENDING_UNEXECUTED_REASON_TYPE
     * other than "2"), kept on the activity or on its documents, each with its document (receipts' aside): the tour sends them.
     */
    @NonNull
    public List<Booking> findUnsentVisits(Long tourActivityId) {
        Cursor cursor = database.rawQuery(VISIT_SELECT + " left join TBL_GN_LOOKUP s on (inf.FK_LKP_SENDING_STATUS = s._id)"
                + " where inf.FK_TRTM_ACT = ? and inf.FK_RECEIPT is null and (s.CODE is null or s.CODE <> ?)",
                new String[] {String.valueOf(tourActivityId), "2"});
        try {
            List<Booking> visits = new ArrayList<>();
            while (cursor.moveToNext())
                visits.add(readDocument(readVisit(cursor)));
            return visits;
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the unexecuted-reason record of the tour item activity for the document (a cold definitive invoice, order
     * or sales assignment, return permit), matched in its kind's column only, as findVisitByAll finds it.
     */
    public void removeDocumentVisit(Long tourActivityId, BaseEntity<?> document) throws RemoveException {
        try {
            database.delete("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "FK_TRTM_ACT = ? and " + documentColumn(document) + " = ?",
                    new String[] {String.valueOf(tourActivityId), String.valueOf(document.getId())});
        } catch (SqlExcecutionException e) {
            throw new RemoveException(e, "دلیل عدم انجام فعالیت آیتم تور", new String[] {"FK_TRTM_ACT"}, new Object[] {tourActivityId});
        }
    }

    /**
     * Removes the activity result records kept on the tour item activity itself (no document
     * linked).
     */
    public void removeActivityVisits(Long tourActivityId) throws RemoveException {
        try {
            database.delete("TBL_DM_TRTM_ACT_UNEXEC_REASON_INF", "FK_TRTM_ACT = ? and FK_COLD_DEFINITIVE_INVOICE is null"
                    + " and FK_ORDER_ASSIGNMENT is null and FK_SALES_ASSIGNMENT is null and FK_RETURN_PERMIT is null"
                    + " and FK_RECEIPT is null and FK_SURVEY_INSTANCE is null", new String[] {String.valueOf(tourActivityId)});
        } catch (SqlExcecutionException e) {
            throw new RemoveException(e, "دلیل عدم انجام فعالیت آیتم تور", new String[] {"FK_TRTM_ACT"}, new Object[] {tourActivityId});
        }
    }
}
