package app.dao.salesassignment.api;

import app.model2.Customer3;
import app.model2.DrataNoItem;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import java.util.Date;
import java.util.List;

/** Contract of the sales-assignment DAO (TBL_DM_SALES_ASSIGNMENT and its items); SalesAssignmentDao implements it. */
public interface AssignmentProductDao {

    Long createAssignment(SalesDocument assignment) throws CreateException;

    Long createAssignmentWithItems(SalesDocument assignment) throws CreateException;

    List<SalesDocument> findAllAssignments(boolean addCustomerPhoto);

    List<SalesAssignment> findByTourItem(Long activityId, boolean addCustomerPhoto, boolean withTracking);

    List<SalesDocument> findByTourItemIds(Long activityId);

    List<SalesDocument> findAllByTourItem(Long activityId, boolean addCustomerPhoto, boolean withTracking) throws FinderException;

    List<SalesDocument> findByDistAssignment(Long distId, boolean exceptMainRegist);

    SalesDocument findById(Long assignmentId, boolean addCustomerPhoto, boolean withTracking) throws FinderException;

    void updateAssignment(SalesDocument assignment);

    void deleteAssignment(SalesDocument assignment);

    void removeByDistAssignment(Long assignmentId) throws RemoveException;

    List<SalesDocument> findByPeriod(boolean addCustomerPhoto, Date startDate, Date endDate);

    SalesDocument findByCustomer(Long customerId, boolean withTracking);

    List<SalesDocument> findByDateRange(boolean addCustomerPhoto, Long customerId, Date startDate, Date endDate);

    void updateByKeys(String tourId, String keyFilter, String keyStatus);

    List<SalesDocument> findByStatus(Long tourId, boolean keyFilter);

    List<SalesDocument> findByPair(Long tourId, Long keyFilter);

    int countByPair(Long tourId, Long keyFilter);

    Customer3 findEntryById(Long assignmentId);

    void updateStatusList(List<SalesResponse> salesDocuments, NamedEntry status);

    SalesDocument findByItemId(Long itemId, boolean addCustomerPhoto);

    List<SalesDocument> findByOwner(Long productId, boolean withTracking);

    SalesDocument findBySrvNumber(String srvNumber, boolean withItems, boolean withTracking);

    boolean existsByNumber(String number);

    void clearItems(Long assignmentId);

    boolean hasItems(Long assignmentId);

    Long countByTourItem(Long activityId);

    void saveAssignments(List<SalesDocument> documents);

    void deleteById(Long id);

    List<NumberedItemData> findAllBrokers();

    boolean isLocked(Long assignId);

    SalesAssignment findItemAssignment(Long itemId) throws FinderException;

    NamedEntry findStatusByItemId(Long acItemId);

    List<SalesDocument> findByActivityId(Long activityId) throws FinderException;

    void updateSignature(Long primaryId, String slgTrackingType, String filePath) throws UpdateException;

    void updateStatusOf(String salesAssignId, Long statusId);

    Long findIdBySrvPkAndTour(Long srvPk, Long tourId);

    Long findIdBySrvPk(Long srvPk);

    DrataNoItem findItemById(Long itemId, boolean addCustomerPhoto) throws FinderException;

    List<DrataNoItem> findItemsByAssignment(Long assignmentId, boolean addCustomerPhoto) throws FinderException;

    Date findDateById(Long assignmentId) throws FinderException;

    void deleteTracking(Long assignmentId);

    void updateByList(List<String> ids, String selectedStr, String turItmIndex);
}
