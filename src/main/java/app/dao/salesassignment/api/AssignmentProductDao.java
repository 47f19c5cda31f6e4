package app.dao.salesassignment.api;

import app.model2.NamedEntry;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import java.util.List;
import app.data.sales.SalesDocumentDao;

/**
 * Contract of the sales-assignment DAO (TBL_DM_SALES_ASSIGNMENT and its items): the sales-document
 * contract plus the tour-item and distribution lookups; SalesAssignmentDao implements it.
 */
public interface AssignmentProductDao extends SalesDocumentDao {

    List<SalesAssignment> findByTourItem(Long activityId, boolean addCustomerPhoto, boolean withTracking);

    List<SalesDocument> findAllByTourItem(Long activityId, boolean addCustomerPhoto, boolean withTracking) throws FinderException;

    void removeByDistAssignment(Long assignmentId) throws RemoveException;

    SalesAssignment findItemAssignment(Long itemId) throws FinderException;

    NamedEntry findStatusByItemId(Long acItemId);

    List<SalesDocument> findByActivityId(Long activityId) throws FinderException;

    Long findIdBySrvPkAndTour(Long srvPk, Long tourId) throws FinderException;

    Long findIdBySrvPk(Long srvPk);

    void deleteTracking(Long assignmentId);
}
