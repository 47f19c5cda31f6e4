package app.service;

import app.invoice.filter.ProductFlagFilter;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.sync.ActivityType;
import app.model2.NamedEntry;
import app.model2.AddressItem;
import app.model2.Booking;
import app.model2.Customer2;
import app.model2.Enrollment;
import app.model2.Customer3;
import app.model2.NamedEntry;
import app.model2.Party;
import app.model2.ProductRef;
import app.model2.ServiceOrder;
import app.model2.Settings2;
import app.model2.TextValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface DocumentService2 extends BaseService {

    /**
     * The order header id is a primitive long, so a null id cannot be passed here. The start and
     * end dates are objects and carry no null annotation.
     */
    @NonNull
    List<Party> listDocumentHeadersBetween(long orderHeaderId, Date start, Date end) throws BusinessException;

    @NonNull
    List<Long> listDocumentIds();

    /**
     * Returns a non-null list that may be empty. The two flags only select grouping and do not
     * filter the results.
     */
    @NonNull
    List<ServiceOrder> listServiceOrders(Long orderHeaderId, boolean groupBySupplier, boolean groupByPriority);

    /**
     * Unlike listServiceOrders, this must return a service order. A miss has to be signalled some
     * other way than null.
     */
    @NonNull
    ServiceOrder getServiceOrder(Long orderHeaderId, boolean groupBySupplier, boolean groupByPriority) throws BusinessException;

    @NonNull
    Assignment2 getActivity(Long orderHeaderId) throws BusinessException;

    /**
     * Null is a normal result here, so callers must handle the no-match case.
     */
    @Nullable
    Assignment2 findActivity(Customer2 agentId, Settings2 testInventoryItemId, NamedEntry supplierId) throws BusinessException;

    @NonNull
    Assignment2 loadActivity(Long activityId, boolean includeRelations) throws BusinessException;

    /** The activities (assignments) of a tour item, filtered by the deleted and planned flags. */
    @NonNull
    List<Assignment2> listAssignments(Long tourItemId, boolean deleted, boolean planned) throws BusinessException;

    void clearOrderHeader(Long orderHeaderId);

    @NonNull
    List<ServiceOrder> sortServiceOrders(List<ServiceOrder> activityIds, String[] sortFields);

    void deleteActivity(Long activityId) throws BusinessException;

    void openProject(Long projectId) throws BusinessException;

    @NonNull
    Party findDocumentHeader(Long codeReservationRuleId, boolean createIfAbsent, boolean processPickButton) throws BusinessException;

    /**
     * The order header id is primitive, but the linked id is boxed and may be null when there is
     * no link.
     */
    @Nullable
    Long findLinkedId(long orderHeaderId) throws BusinessException;

    void deleteTour(Long tourId) throws BusinessException;

    void linkActivityTask(Long activityId, Long taskId) throws BusinessException;

    @Nullable
    Assignment2 findCustomerActivityByType(Long customerId, String activityTypeCode, boolean preview) throws BusinessException;

    void assignSupplier(Long orderHeaderId, Long supplierId) throws BusinessException;

    /**
     * Always yields a non-null id. Callers may unbox it directly.
     */
    @NonNull
    Long resolveActivityId(Long activityId);

    void completeActivity(Long activityId) throws BusinessException;

    void startTour(Long tourId) throws BusinessException;

    void linkSource(Long codeReservationRuleId, Long sourceProjectId) throws BusinessException;

    /** Removes the kept not-executed reason of the tour item activity for the document (its kind's column only). */
    void linkSource(Long codeReservationRuleId, BaseEntity<?> sourceProject) throws BusinessException;

    void updateOrderSource(Long orderHeaderId, String orderSourceInfo) throws BusinessException;

    void updateType(Long targetProjectId, String type) throws BusinessException;

    /**
     * Returns the booking id as a boxed Long with no nullability annotation. Treat it as possibly
     * null before unboxing.
     */
    Long saveBooking(Booking sourceProjectId) throws BusinessException;

    @Nullable
    Booking findBookingByInventory(Long inventoryId, Long groupId, Long payModelId, Long createdById) throws BusinessException;

    @Nullable
    Booking findBookingByOrderHeader(Long orderHeaderId, Long scheduledDate, Long addressId, Long createdById) throws BusinessException;

    @Nullable
    Booking findBookingByCurrency(Long orderHeaderId, Long referenceId, Long currencyId, Long reservationRuleId) throws BusinessException;

    /**
     * Unlike the other booking lookups, this one declares no BusinessException.
     */
    @Nullable
    Booking findBookingByProgram(Long programOfWorkId, Long orderHeaderId, Long priorityType, Long isExternal);

    void updateActivities(List<Long> activityIds, String targetComputerNickname) throws BusinessException;

    List<Booking> listBookingsByTemplate(Long templateId, Long orderHeaderId, Long authCode) throws BusinessException;

    NamedEntry getAddress(Long orderHeaderId) throws BusinessException;

    NamedEntry getHomeAddress();

    /**
     * May return null when there is no current address. getHomeAddress and getDefaultAddress carry
     * no annotation.
     */
    @Nullable
    NamedEntry findCurrentAddress();

    @Nullable
    Party findDocumentHeaderByAgent(Long agentId, boolean processPickButton) throws BusinessException;

    boolean isAddressAllowed(Long addressId, Long destProjectTypeId);

    void completeTour(Long tourId, TextValue description) throws BusinessException;

    void archiveDocument(Long programOfWorkId) throws BusinessException;

    @Nullable
    Booking findBookingByBranch(Long branchIds, Long programProjectTypeId, Long programPeriodId, Long branchIds2) throws BusinessException;

    /**
     * Every listProductRefs* variant returns a non-null list, which may be empty.
     */
    @NonNull
    List<ProductRef> listProductRefs() throws BusinessException;

    @NonNull
    List<ProductRef> listProductRefsByAddress(NamedEntry customerId) throws BusinessException;

    @NonNull
    List<ProductRef> listSoldProductRefs() throws BusinessException;

    @NonNull
    List<ProductRef> listReturnedProductRefs() throws BusinessException;

    @NonNull
    List<ProductRef> listPendingProductRefs() throws BusinessException;

    @NonNull
    List<ProductRef> listAvailableProductRefs() throws BusinessException;

    @NonNull
    List<ProductRef> listOrderedProductRefs() throws BusinessException;

    /**
     * Takes two boolean flags that are passed separately, so argument order matters.
     */
    @Nullable
    Party findCurrentDocumentHeader(boolean processPickButton, boolean processPickButton1) throws BusinessException;

    @Nullable
    Party findDocumentHeaderById(Long orderHeaderId);

    void deleteDocument(Long documentId) throws BusinessException;

    NamedEntry getDefaultAddress();

    @Nullable
    Booking findBookingByAgent(Long inventoryId, Long agentId, Long quantity, Long quantity1) throws BusinessException;

    @NonNull
    List<Booking> listBookingsByAddress(Long orderHeaderId, Long scheduledDate, Long addressId) throws BusinessException;

    @NonNull
    String describeServiceOrder(ServiceOrder documentConfig);

    @NonNull
    String describeActivity(Assignment2 activity);

    @NonNull
    List<Booking> listBookingsByOrderHeader(Long orderHeaderId, Long addressId, Long orderHeaderId2) throws BusinessException;

    void saveReasons(List<ProductRef> reasons, Long syncDate) throws BusinessException;

    /** Marks the stored unexecuted-activity reasons deleted before a reason sync stores the received ones. */
    void prepareReasonSync() throws BusinessException;

    /** Last sync date of the unexecuted-activity reasons; 0 when none is stored. */
    Long getReasonsSyncDate();

    void processProject(Long projectId) throws BusinessException;

    @NonNull
    List<Booking> listBookingsByActivity(Long activityId, Long activityId1, Long orderHeaderId) throws BusinessException;

    boolean isAddressUsed(Long addressId, Long id);

    void moveDocument(Long activityId, Long codeProgramId) throws BusinessException;

    void exportToFolder(Long programOfWorkId, String targetFolder) throws BusinessException;

    @NonNull
    List<Party> listDocumentHeaders() throws BusinessException;

    /**
     * Plain int accessor pair. The value set through setMaxRetries is the one getMaxRetries
     * reports.
     */
    int getMaxRetries();

    void setMaxRetries(int maxRetries);

    void assignTask(Long taskId, Long projectId) throws BusinessException;

    void releaseDocument(Long id) ;

    void updateBooking(Booking booking) throws BusinessException;

    boolean matchesStatus(Long status, Long subtaskStatus, Long statusId, Long subkindId);

    boolean isAuthorized(Long authCode, Long authCode1, Long copyOrderHeaderId, Long documentId);

    boolean hasBooking(Long firstId, Long secondId, Long thirdId, Long fourthId);

    /** hasBooking for a document of the tour (cold definitive invoice, order or sales assignment, return permit, survey instance). */
    boolean hasBooking(Long tourId, Long tourActivityId, Long tourItemId, app.model2.Identifiable document);

    boolean containsDocument(Long id);

    /**
     * The start and end dates may each be null independently, so check both before comparing them.
     */
    @Nullable
    Date getStartDate();

    @Nullable
    Date getEndDate();

    boolean matchesTemplate(Long templateId, Long orderHeaderId, Long payModelId, Long statusId);

    boolean hasTask(Long id, Long taskId);

    boolean isReservationAuthorized(Long authCode, Long authCode1, Long reservationDetailId, Long addressId);

    boolean hasMatchingBooking(Long firstId, Long secondId, Long thirdId, Long fourthId);

    void updateDocumentHeader(Party header) throws BusinessException;

    @Nullable
    Long findLastId();

    @NonNull
    ServiceOrder createServiceOrder(Long customerId, NamedEntry activityType) throws BusinessException;

    Long getCurrentId() ;

    void saveCustomerDetails(Customer3 customer, Long reservationRuleId) throws BusinessException;

    /**
     * Takes a primitive id and guarantees a non-null id in return.
     */
    @NonNull
    Long copyOrderHeader(long copyOrderHeaderId) throws BusinessException;

    @Nullable
    Long findActiveId();

    /**
     * Status of the user's current tour, or null when there is none.
     */
    @Nullable
    NamedEntry getActiveTour();

    @Nullable
    Long getCurrentTourId();

    /** The user's current tour (as getCurrentTourId finds it), read as findDocumentHeader reads it; null when there is none. */
    @Nullable
    Party getCurrentTour(boolean createIfAbsent, boolean processPickButton) throws BusinessException;

    /** The status a started tour takes (TOUR_STATUS_TYPE "0", under which documents and surveys are made). */
    NamedEntry getNextStatus();

    /** The status of a closed tour (TOUR_STATUS_TYPE "4", completed). */
    NamedEntry getClosedStatus();

    /**
     * The user's RETURN_WITH_INVOICE setting (a lookup); a return with invoice goes on only on its
     * sort key "0". Null when the setting is not stored.
     */
    @Nullable
    NamedEntry getReturnWithInvoiceSetting();

    /** The tour item activity with this local id, its tour item carrying its tour (id and status). */
    Assignment2 findAssignment(Long activityId) throws BusinessException;

    /** Whether the tour with this local id is stored. */
    boolean exists(Long tourId);

    /** Status of the tour with this local id (TBL_DM_TOUR.FK_LKP_STATUS). */
    NamedEntry findStatus(Long tourId) throws BusinessException;

    /**
     * Server key of the user's current tour; BusinessException when there is none.
     */
    @NonNull
    Long getTourId() throws BusinessException;

    void updateActiveTourStatus(NamedEntry status) throws BusinessException;

    /**
     * Status of the user's current tour (as getActiveTour), or null when there is none.
     */
    @Nullable
    NamedEntry getTourState();

    /**
     * Server key of the current tour's main broker; null when there is no current tour or it has
     * no main broker.
     */
    @Nullable
    Long getMainBrokerId();

    /**
     * Customer of the tour item being visited now (its presence entered, not yet left); null when
     * none.
     */
    @Nullable
    Long getCurrentCustomerId() throws BusinessException;

    /** Whether the customer has an item in the current tour. */
    boolean hasTourItem(Long customerId);

    /** Whether the user may take a receipt from the customer: the user is one of its brokers. */
    boolean canHaveReceipt(Long customerId);

    /** The customer's item in the current tour; BusinessException when there is none. */
    @NonNull
    ServiceOrder getTourItemByCustomer(Long customerId) throws BusinessException;

    /** The first active item of the current tour; BusinessException when there is none. */
    @NonNull
    ServiceOrder getCurrentTour() throws BusinessException;

    /** The activity types (tasks) of a tour item. */
    @NonNull
    List<NamedEntry> getTaskTypes(Long tourItemId) throws BusinessException;

    @Nullable
    Booking findTourItem(Long tourId, Long tourActivityId, Long tourItemId, Long activityId) throws BusinessException;

    /**
     * findTourItem for a document of the tour (cold definitive invoice, order or sales assignment, return permit, survey instance):
     * the reason kept for that document, not for another kind's document under the same local id.
     */
    @Nullable
    Booking findTourItem(Long tourId, Long tourActivityId, Long tourItemId, app.model2.Identifiable document) throws BusinessException;

    /**
     * The unexecuted reasons kept on the activity of the given type of the customer's tour item in
     * the tour (getCurrentTourId); empty when there is none.
     */
    @NonNull
    List<Booking> findBookings(Long tourId, Long customerId, Long activityTypeId) throws BusinessException;

    /**
     * The documents registered on a tour item activity of the tour item tourItemId, read by the
     * activity's type: orders, hot sales invoices or delivery / return container documents; empty
     * for any other type.
     */
    @NonNull
    List<BaseEntity> getTourItemDocuments(Long tourItemId, Long tourActivityId, ActivityType type) throws BusinessException;

    /** Removes the unexecuted reason of a survey instance kept on the tour item activity. */
    void removeBooking(Long tourActivityId, Long surveyInstanceId) throws BusinessException;

    /** Removes the unexecuted reason kept on the tour item activity itself. */
    void deleteBooking(Long activityId) throws BusinessException;

    /**
     * Sets the sending status (SENDING_UNEXECUTED_REASON_TYPE with the given code) of a tour item
     * activity record.
     */
    void updateTourItemStatus(Long tourItemId, String status) throws BusinessException;

    /** Sets the activity type (ACTIVITY_TYPE lookup) of a tour item activity. */
    void updateAssignmentStatus(Long tourActivityId, NamedEntry status) throws BusinessException;

    /** The tour item activity's own link; the stored activity holds none, and the documents that point at it keep theirs. */
    void setAssignmentLink(Long tourActivityId, Long link) throws BusinessException;

    /** The tour item's own link; the stored tour item holds none, and the documents that point at it keep theirs. */
    void setGradeLink(Long tourItemId, Long link) throws BusinessException;

    /** Records the tour's terminate date (now) before it is sent, when none is stored yet. */
    void prepareTourToSend(Long tourId) throws BusinessException;

    /** Puts the stored terminate date into the loaded tour (sent as its finish date). */
    void prepareTourData(Party tour) throws BusinessException;

    /** Whether the customer has an item in the tour. */
    boolean hasProductInTour(Long customerId, Long tourId);

    /** Whether the customer's item in the tour was added outside the tour's plan. */
    boolean isProductExcluded(Long customerId, Long tourId);

    /** Number of items added to the tour outside its plan. */
    @NonNull
    Long calculateTourLimit(Long tourId);

    void reloadData() throws BusinessException;

    Long saveDocumentHeader(Party header) throws BusinessException;

    /**
     * Never null, but may throw BusinessException instead.
     */
    @NonNull
    Long getCurrentDocumentId() throws BusinessException;

    boolean isAddressLinked(Long id, NamedEntry address) throws BusinessException;

    @NonNull
    List<Customer2> listCustomers(boolean activeOnly) throws BusinessException;

    /** The tours held on the device (the report form's tour choices). */
    List<Enrollment> getEnrollments() throws BusinessException;

    @Nullable
    ServiceOrder findServiceOrder(Long id) throws BusinessException;

    @NonNull
    List<NamedEntry> listAddresses(Long id) throws BusinessException;

    @NonNull
    List<AddressItem> listAddressItems(Long firstId, Long secondId, NamedEntry address) throws BusinessException;

    /**
     * Returns a non-null list. The input list and filter have no null annotation.
     */
    @NonNull
    List<ServiceOrder> filterServiceOrders(List<ServiceOrder> serviceOrders, ProductFlagFilter filter);
}
