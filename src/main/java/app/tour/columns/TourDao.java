/*
 * Declares the data-access contract for tours, tour items, tour activities and visits in terms of
 * the app.model2 entity types. Most keys are boxed Long values. Checked failures are split by kind
 * into FinderException, CreateException, UpdateException and RemoveException, and many methods
 * declare none of them. Methods marked @NonNull promise a non-null result, @Nullable ones may
 * return null, and unannotated ones make neither promise, so callers must check each signature
 * before dereferencing a result.
 */
package app.tour.columns;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;

public interface TourDao {
    /**
     * Takes a boxed Long and declares no checked exception, so the only possible answer is true or
     * false.
     */
    boolean hasReceiptActivityRecord(Long receiptId);

    @NonNull
    List<ProductRef> findOrdersByInfo(NamedEntry tourActivity) throws FinderException;

    /**
     * Updating and inserting are separate calls, and each reports failure with its own exception
     * type. The caller decides which list goes to which call.
     */
    void updateOrders(List<ProductRef> ordersToUpdate) throws UpdateException;

    void insertOrders(List<ProductRef> ordersToInsert) throws CreateException;

    List<ProductRef> listOrders();

    /**
     * Both date lookups carry no nullability annotation, so callers cannot assume a non-null Date.
     */
    Date findLastChangeDate() throws FinderException;

    Date findLastSyncDate() throws FinderException;

    @NonNull
    ServiceOrder findFirstActiveTour() throws FinderException;

    @NonNull
    Enrollment findActiveTour(Long tourStatusActive, boolean isDeleted, boolean isPlanned) throws FinderException;

    Enrollment findTourFlags(Long tourStatus, boolean isDeleted, boolean otherFlag) throws FinderException;

    @Nullable
    Enrollment findTourByFlags(boolean isDeleted, boolean isPlanned) throws FinderException;

    @Nullable
    Enrollment findTourStatus(Long tourStatus, boolean isDeleted) throws FinderException;

    @NonNull
    List<Enrollment> findAllTours() throws FinderException;

    ServiceOrder findServiceOrder(Long tourId, boolean deleted, boolean planned) throws FinderException;

    @NonNull
    List<ServiceOrder> findTourActivitiesFlagged(Long tourId, boolean deleted, boolean planned) throws FinderException;

    List<Assignment2> findTourActivities(Long tourId, boolean deleted, boolean planned) throws FinderException;

    @NonNull
    List<Booking> findVisitsForTour(Long tourId, Long activityStatus, Long visitStatus) throws FinderException;

    List<Booking> findVisits(Long tourId, Long customerId, Long customerAddressId) throws FinderException;

    @Nullable
    Booking findVisitByCodes(Long customerId, Long customerAddressId, Long visitTypeId, Long activityId);

    @Nullable
    Booking findVisitByIds(Long visitId, Long customerId, Long customerAddressId, Long activityId);

    @NonNull
    List<Booking> findVisitsByKeys(Long visitId, Long customerId, Long customerAddressId) throws FinderException;

    @NonNull
    List<Booking> findVisitsByAll(Long tourId, Long customerId, Long customerAddressId) throws FinderException;

    @NonNull
    List<Booking> findVisitsByTour(Long tourId, Long customerId, Long visitId) throws FinderException;

    String describeTourActivity(ServiceOrder tourActivity);

    /**
     * findQuaveRen returns the common BaseEntity type, so callers that need a concrete entity must
     * cast each element.
     */
    @NonNull
    List<BaseEntity> findQuaveRen(Long tourActivityId, Long activityType, NamedEntry tourActivity) throws FinderException;

    void updateTourName(Long tourActivityId, String activityName) throws UpdateException;

    /**
     * Batch form of updateTourName: one String value applied across a list of Long keys.
     */
    void updateTourNames(List<Long> serverPkList, String activityName) throws UpdateException;

    void updateTourNote(Long tourActivityId, String activityNote) throws UpdateException;

    void updateTourDescription(Long tourActivityId, String description) throws UpdateException;

    @NonNull
    List<NamedEntry> findTourInfos(Long currentTourActivityId);

    @NonNull
    Assignment2 findTourActivityById(Long srvPk) throws FinderException;

    @NonNull
    Assignment2 findTourActivityByFlag(Long tourId, boolean isDeleted) throws FinderException;

    /**
     * Takes a NamedEntry and a TextValue together with the Long key.
     */
    void updateTourInfo(Long tourId, NamedEntry tourActivity, TextValue textValue) throws UpdateException;

    void removeVisitItem(Long tourActivityId, Long visitId) throws RemoveException;

    void removeTourItem(Long tourItemId, Long itemServerPk) throws RemoveException;

    void removeVisitActivity(Long tourActivityId, Long visitId) throws RemoveException;

    @Nullable
    ServiceOrder findTourActivityItem(Long tourActivityId, Long itemServerPk) throws FinderException;

    boolean hasTourActivity(Long tourId, Long activityId);

    void deleteVisitItem(Long tourActivityId);

    void deleteQuaveRen(Long tourActivityId) throws UpdateException;

    /**
     * Declares no checked exception, unlike the other update-style methods nearby.
     */
    void markTourDone(Long tourActivityId);

    void resetTours() throws UpdateException;

    /**
     * Both counts return a primitive int, so they can never be null.
     */
    int countTours();

    int countByIds(List<Long> ids);

    @NonNull
    List<Long> listTourIds();

    /**
     * Takes a primitive long, so null cannot be passed, yet it returns a nullable boxed Long.
     */
    @Nullable
    Long findTourIdByCode(long tourId);

    boolean hasTourActivityLink(Long tourId, Long visitId);

    void deleteTourActivity(Long tourActivityId) throws RemoveException;

    boolean updateTourStatus(Long tourActivityId, NamedEntry actStatus) throws UpdateException;

    void updatePayload(Customer3 visitTour, Long realTourId) throws UpdateException;

    @Nullable
    Assignment2 findTourActivity(Long tourActivityId, String tourCode, boolean isPlanned) throws FinderException;

    @NonNull
    Long copyTourId(Long newTourId);

    @NonNull
    String describeTourActivityKey(Assignment2 tourActivityId);

    /**
     * Produces a list of Reminder from a Customer2, an Assignment2 and a ServiceOrder. Failures
     * are reported as CreateException.
     */
    List<Reminder> createAssignments(Customer2 assignment, Assignment2 tourActivity, ServiceOrder tourActivityId) throws CreateException;

    @NonNull
    Long findTourIdByVisit(Long visitId) throws FinderException;

    @Nullable
    Booking findVisitByAll(Long tourId, Long tourActivity, Long tourItem, Long activityId);

    @Nullable
    Booking findVisitByKeys(Long tourActivityId, Long tourId);

    @Nullable
    Booking findVisitByTriple(Long tourActivityId, Long tourId, Long visitId, Long actId);

    /**
     * createTour and createVisit return boxed Long values without a nullability annotation.
     */
    Long createTour(Enrollment tourActivity) throws CreateException;

    @Nullable
    Booking findVisitInfo(Long tourActivityId, Long tourId, Long visitId, Long actId);

    void deleteTourById(Long srvPk) throws RemoveException;

    void deleteTour(Long tourId) throws UpdateException;

    Long createVisit(Booking visitActivity) throws CreateException;

    @Nullable
    Booking findVisitDetail(Long customerId, Long customerAddressId, Long visitTypeId, Long realTourId);

    List<Long> listTourActivityIds(Long tourActivityId);

    boolean hasVisitIds(Long visitId, Long customerId, Long customerAddressId, Long activityId);

    boolean hasTourActivityIds(Long tourActivityId, Long tourId, Long visitId, Long actId);

    boolean hasVisitTriple(Long tourActivityId, Long tourId, Long visitId);

    @NonNull
    Long findLastTourId() throws FinderException;

    boolean hasVisitSetIds(Long tourId, Long customerId, Long customerAddressId, Long visitTypeId);

    boolean hasVisitLink(Long tourId, Long customerId, Long customerAddressId, Long visitTypeId);

    boolean hasVisitPair(Long tourId, Long customerId, Long customerAddressId, Long visitTypeId);

    boolean hasTourPair(Long tourActivityId, Long tourId, Long customerId, Long customerAddressId);

    /**
     * These two take primitive long parameters, so null cannot be passed, unlike most methods
     * here.
     */
    boolean isTourDone(long tourActivityId);

    boolean hasTourInPeriod(long activityId, long tourId);

    boolean hasTourLink(Long tourActivityId, Long tourId);

    NamedEntry getCurrentTourInfo();

    NamedEntry getTourInfo();

    NamedEntry getTourInfoDefault();

    NamedEntry getTourInfoFirst();

    @Nullable
    NamedEntry findTourInfo() throws FinderException;

    NamedEntry findTourInfoById(Long tourId) throws FinderException;

    /**
     * The tour row itself (ids, code, start and terminate dates).
     */
    Party findTourHeader(Long tourId) throws FinderException;

    /**
     * The only setter of a plain int in the contract.
     */
    void setTourCount(int tourCount);

    @NonNull
    List<Booking> findVisitsByIdsAll(Long tourId, Long customerId, Long customerAddressId) throws FinderException;

    void deleteVisitItems(Long tourId);

    @Nullable
    Long findNextTourId();

    @Nullable
    Assignment2 findVisitByForm(Customer2 visitData, Settings2 tourInfo, NamedEntry booking) throws UpdateException;

    @Nullable
    Long findNextVisitId();

    /**
     * Names app.model2.Party in full although Party is already imported; both refer to the same
     * type.
     */
    @NonNull
    List<app.model2.Party> findToursByDate(long tourId, Date tourDate, Date actDate) throws FinderException;

    void removeVisitLink(Long tourActivityId, Long tourId) throws RemoveException;

    /**
     * updateVisitRecord and updateVisit take the same Booking, but only updateVisit declares
     * UpdateException.
     */
    void updateVisitRecord(Booking updatedVisit);

    void updateVisit(Booking updatedVisit) throws UpdateException;

    void removeTourActivityItem(Long tourActivityId, Long tourId) throws RemoveException;
}
