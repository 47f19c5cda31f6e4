package app.tour3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.Enrollment;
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
     * Not supported by this DAO yet.
     */
    @Override
    public boolean isTourPlanned(Long tourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<ProductRef> findOrdersByInfo(NamedEntry tourActivity) throws FinderException {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public ServiceOrder findFirstActiveTour() throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public Enrollment findActiveTour(Long tourStatusActive, boolean isDeleted, boolean isPlanned) throws FinderException {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Enrollment> findAllTours() throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public ServiceOrder findServiceOrder(Long tourId, boolean deleted, boolean planned) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<ServiceOrder> findTourActivitiesFlagged(Long tourId, boolean deleted, boolean planned) throws FinderException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public List<Assignment2> findTourActivities(Long tourId, boolean deleted, boolean planned) throws FinderException {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Booking findVisitByCodes(Long customerId, Long customerAddressId, Long visitTypeId, Long activityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Booking findVisitByIds(Long visitId, Long customerId, Long customerAddressId, Long activityId) {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public Assignment2 findTourActivityById(Long srvPk) throws FinderException {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    public void updateTourInfo(Long tourId, NamedEntry tourActivity, TextValue textValue) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void removeVisitItem(Long tourActivityId, Long visitId) throws RemoveException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void removeTourItem(Long tourItemId, Long itemServerPk) throws RemoveException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void removeVisitActivity(Long tourActivityId, Long visitId) throws RemoveException {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    public int countByIds(List<Long> ids) {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Long findTourIdByCode(long tourId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean hasTourActivityLink(Long tourId, Long visitId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void deleteTourActivity(Long tourActivityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public boolean updateTourStatus(Long tourActivityId, NamedEntry actStatus) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public void updatePayload(Customer3 visitTour, Long realTourId) throws UpdateException {
        throw new UnsupportedOperationException();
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
     * The unexecuted-reason record (TBL_DM_TRTM_ACT_UNEXEC_REASON_INF) of the document activityId
     * under the tour (by server key), activity type and tour item; null when there is none.
     */
    @Override
    @Nullable
    public Booking findVisitByAll(Long tourId, Long tourActivity, Long tourItem, Long activityId) {
        String document = String.valueOf(activityId);
        Cursor cursor = database.rawQuery("select inf._id, inf.FK_LKP_FAIL_ACTION, inf.DESCRIPTION, inf.OPERATION_DATE"
                + " from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF inf"
                + " join TBL_DM_TOUR_ITEM_ACTIVITY tiac on (inf.FK_TRTM_ACT = tiac._id)"
                + " join TBL_DM_TOUR_ITEM ti on (tiac.FK_TRTM = ti._id)"
                + " join TBL_DM_TOUR tour on (ti.FK_TOUR = tour._id)"
                + " where tour.SRV_PK = ? and tiac.FK_LKP_TOUR_ACTIVITY = ? and ti._id = ?"
                + " and (inf.FK_COLD_DEFINITIVE_INVOICE = ? or inf.FK_ORDER_ASSIGNMENT = ? or inf.FK_SALES_ASSIGNMENT = ?"
                + " or inf.FK_RETURN_PERMIT = ? or inf.FK_RECEIPT = ?)",
                new String[] {String.valueOf(tourId), String.valueOf(tourActivity), String.valueOf(tourItem),
                        document, document, document, document, document});
        try {
            if (!cursor.moveToFirst())
                return null;
            Booking visit = new Booking();
            visit.setId(cursor.getLong(0));
            if (!cursor.isNull(1))
                visit.setFallbackPhase(LookupCache.getInstance().findById(cursor.getLong(1)));
            visit.setRemark(cursor.getString(2));
            visit.setIssueDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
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
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Booking findVisitByTriple(Long tourActivityId, Long tourId, Long visitId, Long actId) {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    public void deleteTour(Long tourId) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    public Long createVisit(Booking visitActivity) throws CreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Booking findVisitDetail(Long customerId, Long customerAddressId, Long visitTypeId, Long realTourId) {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    public boolean isTourDone(long tourActivityId) {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Long findNextTourId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Assignment2 findVisitByForm(Customer2 visitData, Settings2 tourInfo, NamedEntry booking) throws UpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @Nullable
    public Long findNextVisitId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this DAO yet.
     */
    @Override
    @NonNull
    public List<Enrollment> findToursByDate(long tourId, Date tourDate, Date actDate) throws FinderException {
        throw new UnsupportedOperationException();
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
     * Not supported by this DAO yet.
     */
    @Override
    public void updateVisit(Booking updatedVisit) throws UpdateException {
        throw new UnsupportedOperationException();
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
        Cursor cursor = database.rawQuery("select _id, SRV_PK, CODE, START_DATE, TERMINATE_DATE from TBL_DM_TOUR where _id = ?",
                new String[] {String.valueOf(tourId)});
        try {
            if (!cursor.moveToFirst())
                throw new FinderException(null, "تور", new String[] {"_id"}, new Object[] {tourId});
            Party tour = new Party();
            tour.setFirstId(cursor.getLong(0));
            tour.setSecondId(cursor.isNull(1) ? null : cursor.getLong(1));
            tour.setName(cursor.getString(2));
            tour.setStartDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
            tour.setUpdatedDate(cursor.isNull(4) ? null : new Date(cursor.getLong(4)));
            return tour;
        } finally {
            cursor.close();
        }
    }

    /**
     * The office's latest tour that is still open (TOUR_STATUS_TYPE "1" enlisted, "2" started or
     * "3" working; TourRules' codes); null when there is none.
     */
    @Nullable
    public Enrollment findOpenTour(Long userSalesOfficeId) {
        Cursor cursor = database.rawQuery("select tour._id, tour.SRV_PK, tour.FK_LKP_STATUS from TBL_DM_TOUR tour"
                + " join TBL_GN_LOOKUP status on (tour.FK_LKP_STATUS = status._id)"
                + " where status.TYPE = 'TOUR_STATUS_TYPE' and status.CODE in ('1', '2', '3') and tour.FK_USRSLOF_RESPONSIBLE = ?"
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
}
