package app.sales;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.invoice.filter.ProductFlagFilter;
import app.model2.LinkedNode;
import app.network.ApiRequest.ApiOperation;
import app.model2.Assignment2;
import app.model2.NamedEntry;
import app.model2.AddressItem;
import app.model2.Booking;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.Document3;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.Party;
import app.model2.ProcessRecord;
import app.model2.ProductRef;
import app.model2.Section;
import app.model2.ServiceOrder;
import app.model2.Settings2;
import app.model2.TextValue;
import app.service.*;
import app.service.BaseService;
import app.dao.InvoiceDao;
import app.dao.payment.PaymentDaoImpl;
import app.tour.columns.TourDao;
import app.tour.presence.PresenceDurationDao;
import app.tour3.TourActivityDao;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import app.container.LanriMexDao;
import app.invoice2.HotSalesInvoiceDao;
import app.model2.BaseEntity;
import app.order.OrderRepository;
import app.sync.ActivityType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.util.SessionManager;
import app.dao4.LookupCache;
import transaction.TransactionManager;

/**
 * Tours, tour items and their activities, delegated to the tour DAO on one session.
 */
public class DocumentServiceImpl implements DocumentService2 {

    private TransactionManager transactionManager = new TransactionManager();
    private TourActivityDao tourDao;
    private UserSlofDao syncDao;
    private OrderRepository orderDao;
    private HotSalesInvoiceDao hotSalesInvoiceDao;
    private LanriMexDao deliveryDao;
    private PresenceDurationDao presenceDao;
    private InvoiceDao paymentDao;

    protected DocumentServiceImpl() {
        tourDao = new TourActivityDao(transactionManager.getSession());
        syncDao = new SyncDao(transactionManager.getSession());
        orderDao = new OrderRepository(transactionManager.getSession());
        hotSalesInvoiceDao = new HotSalesInvoiceDao(transactionManager.getSession());
        deliveryDao = new LanriMexDao(transactionManager.getSession());
        presenceDao = new PresenceDurationDao(transactionManager.getSession());
        paymentDao = new PaymentDaoImpl(transactionManager.getSession());
    }

    /**
     * The orders, hot sales invoices or delivery / return container documents of the tour item
     * activity (FK_TIAC, which belongs to the tour item tourItemId), with their item counts.
     */
    @Override
    @NonNull
    public List<BaseEntity> getTourItemDocuments(Long tourItemId, Long tourActivityId, ActivityType type) throws BusinessException {
        List<BaseEntity> documents = new ArrayList<>();
        try {
            if (type == ActivityType.Order) {
                documents.addAll(orderDao.findByAddress(tourActivityId));
            } else if (type == ActivityType.HotSales) {
                documents.addAll(hotSalesInvoiceDao.findByAddress(tourActivityId));
            } else if (type == ActivityType.Distribution || type == ActivityType.ReturnContainer) {
                documents.addAll(deliveryDao.findByLookupId(tourActivityId));
            }
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
        return documents;
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<Party> listDocumentHeadersBetween(long orderHeaderId, Date start, Date end) throws BusinessException {
        try {
            return tourDao.findToursByDate(orderHeaderId, start, end);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    @NonNull
    public List<Long> listDocumentIds() {
        return tourDao.listTourIds();
    }

    /**
     * The tour's items, each with its state as the tour screen's chart sorts and colours it
     * (statusKey: describeServiceOrder's "1", "2" or "4").
     */
    @Override
    @NonNull
    public List<ServiceOrder> listServiceOrders(Long orderHeaderId, boolean groupBySupplier, boolean groupByPriority) {
        List<ServiceOrder> items;
        try {
            items = tourDao.findTourActivitiesFlagged(orderHeaderId, groupBySupplier, groupByPriority);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
        for (ServiceOrder item : items)
            item.setStatusKey(describeServiceOrder(item));
        return items;
    }

    @Override
    @NonNull
    public ServiceOrder getServiceOrder(Long orderHeaderId, boolean groupBySupplier, boolean groupByPriority) {
        try {
            return tourDao.findServiceOrder(orderHeaderId, groupBySupplier, groupByPriority);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tour item activity with this local id (TBL_DM_TOUR_ITEM_ACTIVITY._id).
     */
    @Override
    @NonNull
    public Assignment2 getActivity(Long orderHeaderId) throws BusinessException {
        try {
            return tourDao.findTourActivityById(orderHeaderId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The activity of type supplierId (ACTIVITY_TYPE) on the current tour's item for the customer
     * at the address (any address when null); null when there is none.
     */
    @Override
    @Nullable
    public Assignment2 findActivity(Customer2 agentId, Settings2 testInventoryItemId, NamedEntry supplierId) throws BusinessException {
        try {
            return tourDao.findVisitByForm(agentId, testInventoryItemId, supplierId);
        } catch (UpdateException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public Assignment2 loadActivity(Long activityId, boolean includeRelations) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    @NonNull
    public Assignment2 findAssignment(Long activityId) throws BusinessException {
        try {
            Assignment2 activity = tourDao.findTourActivityById(activityId);
            ServiceOrder tourItem = activity.getTourItem();
            // The tour item rows carry their tour as the item's customer (local id in firstId).
            if (tourItem.getTour() == null && tourItem.getCustomer() != null)
                tourItem.setTour(tourDao.findActiveTour(tourItem.getCustomer().getFirstId(), false, false));
            return activity;
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public NamedEntry findStatus(Long tourId) throws BusinessException {
        try {
            return tourDao.findActiveTour(tourId, false, false).getStatus();
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public boolean exists(Long tourId) {
        try {
            tourDao.findActiveTour(tourId, false, false);
            return true;
        } catch (FinderException e) {
            return false;
        } finally {
            transactionManager.init();
        }
    }

    @Override
    @NonNull
    public List<Assignment2> listAssignments(Long tourItemId, boolean deleted, boolean planned) throws BusinessException {
        try {
            return tourDao.findTourActivities(tourItemId, deleted, planned);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void clearOrderHeader(Long orderHeaderId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ServiceOrder> sortServiceOrders(List<ServiceOrder> activityIds, String[] sortFields) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes the tour item activity with this id (a survey visit's activity once its last survey
     * instance is gone).
     */
    @Override
    public void deleteActivity(Long activityId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.deleteVisitItem(activityId);
            transactionManager.commit();
        } catch (IllegalStateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void openProject(Long projectId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The stored tour with this local id: keys, code, dates, status and main broker. With
     * createIfAbsent (SendTourProcessor, Tour.fromData, the tour statistics) also its items, their
     * activities with their documents, and its contents to send: the unexecuted reasons not sent yet kept on its
     * items' activities and their documents (attendance), and the items' presence durations with their exit
     * (payments), each with its item's ended arrivals' time added up (position), and the receipts (students) and
     * payments (grades) kept on its items' activities (FK_TIAC) not stored as sent yet (sending status other than "2"),
     * the receipts with their documents and items. The reasons kept on receipts (materials) are not read by any DAO
     * here yet and go as an empty list.
     */
    @Override
    @NonNull
    public Party findDocumentHeader(Long codeReservationRuleId, boolean createIfAbsent, boolean processPickButton) throws BusinessException {
        try {
            Party tour = tourDao.findTourHeader(codeReservationRuleId);
            if (createIfAbsent) {
                List<Booking> reasons = new ArrayList<>();
                List<ServiceOrder> items = tourDao.findTourActivitiesFlagged(codeReservationRuleId, false, false);
                for (ServiceOrder item : items) {
                    item.setStatusCode(describeServiceOrder(item));
                    // each activity with the documents registered on it (the tour statistics count them)
                    for (Assignment2 activity : item.getActivities())
                        activity.setFiles(getTourItemDocuments(item.getId(), activity.getId(), activity.getActivityType()));
                }
                tour.setReviews(items);
                for (ServiceOrder item : items)
                    for (Assignment2 activity : item.getActivities())
                        for (Booking reason : tourDao.findUnsentVisits(activity.getFirstId())) {
                            reason.setOwner(activity);
                            reasons.add(reason);
                        }
                tour.setAttendance(reasons);
                // the receipts and payments not stored as sent (their sending status "2")
                List<ProcessRecord> receipts = new ArrayList<>();
                List<Document3> grades = new ArrayList<>();
                for (ServiceOrder item : items)
                    for (Assignment2 activity : item.getActivities()) {
                        for (ProcessRecord receipt : ServiceLocator.getInventoryService().listReceiptsByActivity(activity.getFirstId(), true, true))
                            if (!"2".equals(receipt.getStatus().getSortKey()))
                                receipts.add(receipt);
                        for (Document3 payment : paymentDao.findByCustomer(activity.getFirstId()))
                            if (!"2".equals(payment.getKind().getSortKey()))
                                grades.add(payment);
                    }
                tour.setStudents(receipts);
                tour.setGrades(grades);
                tour.setMaterials(new ArrayList<>());
                List<Section> presences = new ArrayList<>();
                for (ServiceOrder item : items)
                    if (presenceDao.existsTourItem(item.getId())) {
                        Section presence = presenceDao.findTourItem(item.getId());
                        presence.setPosition(ServiceLocator.getExtraPresenceDurationBiz().computeDuration(item.getId(), false));
                        presences.add(presence);
                    }
                tour.setPayments(presences);
            }
            return tour;
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The server key of the tour with this local id (a tracked location's tour); null when it has none.
     */
    @Override
    @Nullable
    public Long findLinkedId(long orderHeaderId) throws BusinessException {
        Long tourKey = tourDao.findTourIdByCode(orderHeaderId);
        transactionManager.init();
        return tourKey;
    }

    /**
     * Deletes the stored tour with this local id and what hangs on it (CleanupService's purge).
     */
    @Override
    public void deleteTour(Long tourId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.deleteTour(tourId);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void linkActivityTask(Long activityId, Long taskId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The activity whose ACTIVITY_TYPE code is activityTypeCode on the current tour's item for
     * the customer customerId; null when the customer has no item or the item no such activity.
     */
    @Override
    @Nullable
    public Assignment2 findCustomerActivityByType(Long customerId, String activityTypeCode, boolean preview) throws BusinessException {
        ServiceOrder tourItem = findServiceOrder(customerId);
        if (tourItem == null)
            return null;
        for (Assignment2 activity : tourItem.getActivities()) {
            if (activity.getStatus() != null && activityTypeCode.equals(activity.getStatus().getSortKey()))
                return activity;
        }
        return null;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void assignSupplier(Long orderHeaderId, Long supplierId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public Long resolveActivityId(Long activityId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void completeActivity(Long activityId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The tour of this id takes the next status (started), as the tour screen shows it after its
     * vehicle repository is delivered (TourFragment.applyNewStatus; RepositoryDeliveryFlow stores it
     * alike when there is no repository).
     */
    @Override
    public void startTour(Long tourId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.updateTourInfo(tourId, getNextStatus(), null);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service: the reason's document is named by the document (the overload below), since the
     * kinds' local ids repeat.
     */
    @Override
    public void linkSource(Long codeReservationRuleId, Long sourceProjectId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * A kept, unsent not-executed reason carried out after all (UnexecutedReasonBase's execute
     * choice, before the document takes its first status again): the reason record of the tour item
     * activity for the document (return permit, cold definitive invoice, sales or order assignment)
     * goes, not another kind's under the same local id.
     */
    @Override
    public void linkSource(Long codeReservationRuleId, BaseEntity<?> sourceProject) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.removeDocumentVisit(codeReservationRuleId, sourceProject);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void updateOrderSource(Long orderHeaderId, String orderSourceInfo) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void updateType(Long targetProjectId, String type) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long saveBooking(Booking sourceProjectId) throws BusinessException {
        try {
            return tourDao.createVisit(sourceProjectId);
        } catch (CreateException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Booking findBookingByInventory(Long inventoryId, Long groupId, Long payModelId, Long createdById) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Booking findBookingByOrderHeader(Long orderHeaderId, Long scheduledDate, Long addressId, Long createdById) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Booking findBookingByCurrency(Long orderHeaderId, Long referenceId, Long currencyId, Long reservationRuleId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Booking findBookingByProgram(Long programOfWorkId, Long orderHeaderId, Long priorityType, Long isExternal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateActivities(List<Long> activityIds, String targetComputerNickname) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.updateTourNames(activityIds, targetComputerNickname);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public List<Booking> listBookingsByTemplate(Long templateId, Long orderHeaderId, Long authCode) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public NamedEntry getAddress(Long orderHeaderId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public NamedEntry getHomeAddress() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public NamedEntry findCurrentAddress() {
        throw new UnsupportedOperationException();
    }

    /**
     * The oldest stored tour (by start date, as createdDate) of the user sales office agentId;
     * null when it has none (CleanupService's purge).
     */
    @Override
    @Nullable
    public Party findDocumentHeaderByAgent(Long agentId, boolean processPickButton) throws BusinessException {
        Party tour = tourDao.findOldestTour(agentId);
        transactionManager.init();
        return tour;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean isAddressAllowed(Long addressId, Long destProjectTypeId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Completes the tour (TOUR_STATUS_TYPE "4") with the server's description.
     */
    @Override
    public void completeTour(Long tourId, TextValue description) throws BusinessException {
        NamedEntry completed = ServiceLocator.getStockService().findAddress("TOUR_STATUS_TYPE", "4");
        try {
            transactionManager.reset();
            tourDao.updateTourInfo(tourId, completed, description);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void archiveDocument(Long programOfWorkId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Booking findBookingByBranch(Long branchIds, Long programProjectTypeId, Long programPeriodId, Long branchIds2) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ProductRef> listProductRefs() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The unexecuted reasons of one tour activity type (TBL_DM_UNEXECUTED_ACT_REASON.FK_LKP_TOUR_ACTIVITY).
     */
    @Override
    @NonNull
    public List<ProductRef> listProductRefsByAddress(NamedEntry customerId) throws BusinessException {
        try {
            return tourDao.findOrdersByInfo(customerId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ProductRef> listSoldProductRefs() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ProductRef> listReturnedProductRefs() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ProductRef> listPendingProductRefs() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ProductRef> listAvailableProductRefs() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ProductRef> listOrderedProductRefs() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Party findCurrentDocumentHeader(boolean processPickButton, boolean processPickButton1) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The stored tour with this server key (see findDocumentHeader); null when it is not stored.
     */
    @Override
    @Nullable
    public Party findDocumentHeaderById(Long orderHeaderId) {
        try {
            Long tourId = tourDao.findTourId(orderHeaderId);
            return tourId == null ? null : tourDao.findTourHeader(tourId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteDocument(Long documentId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public NamedEntry getDefaultAddress() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Booking findBookingByAgent(Long inventoryId, Long agentId, Long quantity, Long quantity1) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<Booking> listBookingsByAddress(Long orderHeaderId, Long scheduledDate, Long addressId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    @NonNull
    public String describeServiceOrder(ServiceOrder documentConfig) {
        // The item's state from its activities' (describeActivity): documents on any of them
        // make it "4", else a kept reason "2", else "1".
        String state = "1";
        for (Assignment2 activity : documentConfig.getActivities()) {
            String activityState = describeActivity(activity);
            if ("4".equals(activityState))
                return "4";
            if ("2".equals(activityState))
                state = "2";
        }
        return state;
    }

    /**
     * The status code the tour pages show for a tour item activity (the rule of
     * TourItemBaseFragment.updateTourItemStatus): "4" when documents are registered on it (on a survey
     * activity: its visit's survey answered, sent, sending or failed to send), "2" when
     * an unexecuted reason is kept on it in the current tour, "1" otherwise. The activity's grade is
     * its tour item; a failed document read counts as no documents, as the pages' lists do.
     */
    @Override
    @NonNull
    public String describeActivity(Assignment2 activity) {
        List<BaseEntity> documents = new ArrayList<>();
        try {
            documents = getTourItemDocuments(activity.getGrade().getId(), activity.getId(), activity.getActivityType());
            if (activity.getActivityType() == ActivityType.GarlaTo)
                for (app.model2.Reminder survey : ServiceLocator.getGarlaToService().listDocuments(activity.getGrade().getId()))
                    if (java.util.Arrays.asList("0", "1", "5", "7").contains(survey.getStatus().getSortKey()))
                        return "4";
        } catch (BusinessException ignored) {
        }
        if (!documents.isEmpty())
            return "4";
        if (!findBookings(getCurrentTourId(), activity.getGrade().getPlace().getId(), activity.getPlace().getId()).isEmpty())
            return "2";
        return "1";
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<Booking> listBookingsByOrderHeader(Long orderHeaderId, Long addressId, Long orderHeaderId2) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the received unexecuted-activity reasons and keeps syncDate (the sync's upper
     * bound) as their sync date.
     */
    @Override
    public void saveReasons(List<ProductRef> reasons, Long syncDate) throws BusinessException {
        for (ProductRef reason : reasons) {
            if (reason.getKind() != null)
                reason.setKind(ServiceLocator.getStockService().findAddress(reason.getKind().getCode(), reason.getKind().getSortKey()));
        }
        try {
            transactionManager.reset();
            tourDao.saveReasons(reasons, syncDate);
            // One mark for the reasons: the old one is replaced by this sync's date.
            for (LinkedNode mark : syncDao.findAll(ApiOperation.UnexecutedActivity)) {
                syncDao.delete(mark.getId());
            }
            LinkedNode mark = new LinkedNode();
            mark.setPayload(ApiOperation.UnexecutedActivity);
            mark.setLevel(syncDate);
            syncDao.create(mark);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void prepareReasonSync() throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.markReasonsDeleted();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The stored sync date when exactly one mark exists, otherwise 0L.
     */
    @Override
    public Long getReasonsSyncDate() {
        List<LinkedNode> marks = syncDao.findAll(ApiOperation.UnexecutedActivity);
        transactionManager.init();
        if (marks.size() == 1) {
            return marks.get(0).getLevel();
        }
        return 0L;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void processProject(Long projectId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<Booking> listBookingsByActivity(Long activityId, Long activityId1, Long orderHeaderId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean isAddressUsed(Long addressId, Long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void moveDocument(Long activityId, Long codeProgramId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void exportToFolder(Long programOfWorkId, String targetFolder) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<Party> listDocumentHeaders() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The tour receiving state that TourProcessor sets while fetching and reads back for its
     * result; held by this (single) service instance.
     */
    private int tourReceivingState;

    @Override
    public int getMaxRetries() {
        return tourReceivingState;
    }

    @Override
    public void setMaxRetries(int maxRetries) {
        tourReceivingState = maxRetries;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void assignTask(Long taskId, Long projectId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void releaseDocument(Long id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateBooking(Booking booking) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.updateVisit(booking);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean matchesStatus(Long status, Long subtaskStatus, Long statusId, Long subkindId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean isAuthorized(Long authCode, Long authCode1, Long copyOrderHeaderId, Long documentId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Whether findTourItem finds a booking under the same four keys.
     */
    @Override
    public boolean hasBooking(Long firstId, Long secondId, Long thirdId, Long fourthId) {
        return findTourItem(firstId, secondId, thirdId, fourthId) != null;
    }

    @Override
    public boolean hasBooking(Long tourId, Long tourActivityId, Long tourItemId, app.model2.Identifiable document) {
        return findTourItem(tourId, tourActivityId, tourItemId, document) != null;
    }

    @Override
    public boolean containsDocument(Long id) {
        return tourDao.hasReceiptActivityRecord(id);
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Date getStartDate() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Date getEndDate() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean matchesTemplate(Long templateId, Long orderHeaderId, Long payModelId, Long statusId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasTask(Long id, Long taskId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean isReservationAuthorized(Long authCode, Long authCode1, Long reservationDetailId, Long addressId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasMatchingBooking(Long firstId, Long secondId, Long thirdId, Long fourthId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void updateDocumentHeader(Party header) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Long findLastId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds the customer to the current tour as an unplanned item (IS_PLANNED 0) with one activity
     * of the given ACTIVITY_TYPE, and returns the item as the tour reads it.
     */
    @Override
    @NonNull
    public ServiceOrder createServiceOrder(Long customerId, NamedEntry activityType) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.insertUnplannedItem(getCurrentTourId(), customerId, activityType.getId());
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
        return getTourItemByCustomer(customerId);
    }

    /**
     * The tour whose delivery is current (the tour screen's vehicle repository delivery, after which
     * it takes the next status): the user's current tour; null when there is none.
     */
    @Override
    public Long getCurrentId() {
        return getCurrentTourId();
    }

    /**
     * Stores the server's error text against the tour.
     */
    @Override
    public void saveCustomerDetails(Customer3 customer, Long reservationRuleId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.updatePayload(customer, reservationRuleId);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public Long copyOrderHeader(long copyOrderHeaderId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Long findActiveId() {
        throw new UnsupportedOperationException();
    }

    /**
     * The user's current tour: the office's latest tour still open; null when there is none.
     */
    @Nullable
    private Enrollment findCurrentTour() {
        Enrollment tour = tourDao.findOpenTour(SessionManager.getInstance().getCurrentUserSalesOfficeId());
        transactionManager.init();
        return tour;
    }

    @Override
    @Nullable
    public NamedEntry getActiveTour() {
        Enrollment tour = findCurrentTour();
        return tour != null ? tour.getStatus() : null;
    }

    @Override
    @Nullable
    public Long getCurrentTourId() {
        Enrollment tour = findCurrentTour();
        return tour != null ? tour.getId() : null;
    }

    @Override
    @Nullable
    public Party getCurrentTour(boolean createIfAbsent, boolean processPickButton) throws BusinessException {
        Long tourId = getCurrentTourId();
        return tourId == null ? null : findDocumentHeader(tourId, createIfAbsent, processPickButton);
    }

    @Override
    public NamedEntry getNextStatus() {
        return ServiceLocator.getStockService().findAddress("TOUR_STATUS_TYPE", "0");
    }

    @Override
    public NamedEntry getClosedStatus() {
        return ServiceLocator.getStockService().findAddress("TOUR_STATUS_TYPE", "4");
    }

    @Override
    @Nullable
    public NamedEntry getReturnWithInvoiceSetting() {
        Long settingId = ServiceLocator.getSettingsService().findSettingId("RETURN_WITH_INVOICE", SessionManager.getInstance().getCurrentUserId());
        return settingId == null ? null : LookupCache.getInstance().findById(settingId);
    }

    @Override
    public void updateActiveTourStatus(NamedEntry status) throws BusinessException {
        Enrollment tour = findCurrentTour();
        if (tour == null) {
            return;
        }
        try {
            transactionManager.reset();
            tourDao.updateTourInfo(tour.getId(), status, null);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    @Nullable
    public NamedEntry getTourState() {
        return getActiveTour();
    }

    @Override
    @Nullable
    public Long getMainBrokerId() {
        Long tourId = getCurrentTourId();
        Long mainBrokerId = tourId == null ? null : tourDao.findMainBrokerId(tourId);
        transactionManager.init();
        return mainBrokerId;
    }

    @Override
    @Nullable
    public Long getCurrentCustomerId() {
        Long customerId = tourDao.findPresentCustomerId();
        transactionManager.init();
        return customerId;
    }

    @Override
    public boolean canHaveReceipt(Long customerId) {
        boolean own = new app.customer.CustomerDao(transactionManager.getSession()).existsById(customerId);
        transactionManager.init();
        return own;
    }

    @Override
    public boolean hasTourItem(Long customerId) {
        Long tourId = getCurrentTourId();
        return tourId != null && hasProductInTour(customerId, tourId);
    }

    @Override
    @NonNull
    public ServiceOrder getTourItemByCustomer(Long customerId) throws BusinessException {
        Long tourId = getCurrentTourId();
        if (tourId != null) {
            for (ServiceOrder tourItem : listServiceOrders(tourId, false, false)) {
                if (tourItem.getPlace() != null && customerId.equals(tourItem.getPlace().getId()))
                    return tourItem;
            }
        }
        throw new BusinessException("no item of the customer in the current tour", null);
    }

    @Override
    @NonNull
    public ServiceOrder getCurrentTour() throws BusinessException {
        try {
            return tourDao.findFirstActiveTour();
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    @NonNull
    public List<NamedEntry> getTaskTypes(Long tourItemId) {
        List<NamedEntry> taskTypes = tourDao.findTourInfos(tourItemId);
        transactionManager.init();
        return taskTypes;
    }

    @Override
    @Nullable
    public Booking findTourItem(Long tourId, Long tourActivityId, Long tourItemId, Long activityId) {
        Booking tourItem = tourDao.findVisitByAll(tourId, tourActivityId, tourItemId, activityId);
        transactionManager.init();
        return tourItem;
    }

    @Override
    @Nullable
    public Booking findTourItem(Long tourId, Long tourActivityId, Long tourItemId, app.model2.Identifiable document) {
        Booking tourItem = tourDao.findVisitByAll(tourId, tourActivityId, tourItemId, document);
        transactionManager.init();
        return tourItem;
    }

    @Override
    @NonNull
    public List<Booking> findBookings(Long tourId, Long customerId, Long activityTypeId) {
        List<Booking> bookings = tourDao.findActivityVisits(tourId, customerId, activityTypeId);
        transactionManager.init();
        return bookings;
    }

    @Override
    public void removeBooking(Long tourActivityId, Long surveyInstanceId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.removeVisitActivity(tourActivityId, surveyInstanceId);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void deleteBooking(Long activityId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.removeActivityVisits(activityId);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void updateTourItemStatus(Long tourItemId, String status) throws BusinessException {
        NamedEntry sendingStatus = ServiceLocator.getStockService().findAddress("SENDING_UNEXECUTED_REASON_TYPE", status);
        try {
            transactionManager.reset();
            tourDao.updateSendingStatus(tourItemId, sendingStatus);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void updateAssignmentStatus(Long tourActivityId, NamedEntry status) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.updateTourStatus(tourActivityId, status);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void setAssignmentLink(Long tourActivityId, Long link) throws BusinessException {
        // the stored tour item activity (TBL_DM_TOUR_ITEM_ACTIVITY) holds no flag or link of its own;
        // the documents that point at it (FK_TIAC) keep theirs
    }

    @Override
    public void setGradeLink(Long tourItemId, Long link) throws BusinessException {
        // the stored tour item (TBL_DM_TOUR_ITEM) holds no flag or link of its own; the definitive
        // invoices that point at it (FK_TOUR_ITEM) keep theirs
    }

    @Override
    public void prepareTourToSend(Long tourId) throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.terminateTour(tourId, new Date());
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void prepareTourData(Party tour) {
        tour.setUpdatedDate(tourDao.findTerminateDate(tour.getId()));
        transactionManager.init();
    }

    @Override
    public boolean hasProductInTour(Long customerId, Long tourId) {
        boolean hasItem = tourDao.findTourItemId(tourId, customerId) != null;
        transactionManager.init();
        return hasItem;
    }

    @Override
    public boolean isProductExcluded(Long customerId, Long tourId) {
        Boolean planned = tourDao.isTourItemPlanned(tourId, customerId);
        transactionManager.init();
        return planned != null && !planned;
    }

    @Override
    @NonNull
    public Long calculateTourLimit(Long tourId) {
        long count = tourDao.countUnplannedTourItems(tourId);
        transactionManager.init();
        return count;
    }

    @Override
    public void reloadData() throws BusinessException {
        try {
            transactionManager.reset();
            tourDao.resetTours();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores a received tour (TourProcessor) as not started (TOUR_STATUS_TYPE "2": the tour screen
     * shows only its start button) for its sales office; the receiving state becomes 2 for a new
     * tour and 3 for one held before.
     */
    @Override
    public Long saveDocumentHeader(Party header) throws BusinessException {
        boolean held = tourDao.findTourId(header.getSecondId()) != null;
        NamedEntry enlisted = ServiceLocator.getStockService().findAddress("TOUR_STATUS_TYPE", "2");
        try {
            transactionManager.reset();
            Long tourId = tourDao.saveTour(header, header.getCourse() == null ? null : header.getCourse().getId(), enlisted);
            transactionManager.commit();
            setMaxRetries(held ? 3 : 2);
            return tourId;
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Local id of the current open tour (the FK_TOUR the tour's stock queries take);
     * BusinessException when there is none.
     */
    @Override
    @NonNull
    public Long getCurrentDocumentId() throws BusinessException {
        Long tourId = getCurrentTourId();
        if (tourId == null)
            throw new BusinessException("no current tour", null);
        return tourId;
    }

    @Override
    @NonNull
    public Long getTourId() throws BusinessException {
        Long tourId = getCurrentTourId();
        Long serverKey = tourId == null ? null : tourDao.findTourServerKey(tourId);
        transactionManager.init();
        if (serverKey == null)
            throw new BusinessException("no current tour", null);
        return serverKey;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean isAddressLinked(Long id, NamedEntry address) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The customers of the current tour's items, once each, in the items' order (the server-side
     * report's customer parameter); empty when there is no open tour.
     */
    @Override
    @NonNull
    public List<Customer2> listCustomers(boolean activeOnly) throws BusinessException {
        List<Customer2> customers = new ArrayList<>();
        Long tourId = getCurrentTourId();
        if (tourId == null)
            return customers;
        List<Long> seen = new ArrayList<>();
        try {
            for (ServiceOrder item : tourDao.findTourActivitiesFlagged(tourId, false, false)) {
                Customer2 customer = item.getPlace();
                if (customer != null && !seen.contains(customer.getId())) {
                    seen.add(customer.getId());
                    customers.add(customer);
                }
            }
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
        return customers;
    }

    @Override
    public List<Enrollment> getEnrollments() throws BusinessException {
        try {
            return tourDao.findAllTours();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The current tour's item for the customer with this id, with its activities; null when there is
     * no open tour or the customer has no item in it.
     */
    @Override
    @Nullable
    public ServiceOrder findServiceOrder(Long id) {
        Long tourId = getCurrentTourId();
        Long tourItemId = tourId == null ? null : tourDao.findTourItemId(tourId, id);
        try {
            return tourItemId == null ? null : tourDao.findServiceOrder(tourItemId, false, false);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<NamedEntry> listAddresses(Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<AddressItem> listAddressItems(Long firstId, Long secondId, NamedEntry address) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    @NonNull
    public List<ServiceOrder> filterServiceOrders(List<ServiceOrder> serviceOrders, ProductFlagFilter filter) {
        throw new UnsupportedOperationException();
    }
}
