/*
 * Adapts the distribution-assignment DAO to the receipt repository contract, and every method here
 * ends in a single call on that DAO. Read methods whose DAO call declares FinderException rewrap
 * it as a BusinessException. The other reads return the DAO result directly. The three
 * status-changing methods each run reset, the DAO update and commit on the shared transaction
 * manager. On UpdateException they call commitQuietly before rethrowing, and init runs in finally
 * on both paths.
 */
package app.sales;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.Assignment2;
import app.model2.CountItem;
import app.model2.DistributionProduct;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.OrderDocument;
import app.model2.SelectableOption;
import app.dratano.DistributionAssignmentDaoImpl;
import app.dratano.PendingChangeFlags;
import app.service.ReceiptRepository;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.distribution.DistributionDao;
import transaction.TransactionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public class DeliveryRepositoryService implements ReceiptRepository {
    private DataDao containerDao;
    /**
     * Transaction manager whose session backs the DAOs; the update methods drive its reset, commit
     * and init cycle.
     */
    TransactionManager daoFactory;
    /**
     * The DAO every method of this class delegates to.
     */
    DistributionDao deliveryDao;
    private TourDao vehicleDao;

    /**
     * The manager is created first because each DAO is constructed from its getSession(); moving
     * it later would dereference a null field.
     */
    protected DeliveryRepositoryService() {
        this.daoFactory = new TransactionManager();
        this.deliveryDao = new DistributionAssignmentDaoImpl(this.daoFactory.getSession());
        this.containerDao = new SalesDatabaseDao(this.daoFactory.getSession());
        this.vehicleDao = new TourActivityDao(this.daoFactory.getSession());
    }

    @Override
    public boolean hasMultipleAssignments(Long tourId) throws BusinessException {
        // Any FinderException is replaced by a fixed tour_load_invalid message, so the caller gets
        // no cause, unlike the other finders, which wrap the exception itself.
        try {
            return this.deliveryDao.hasMultipleAssignments(tourId);
        } catch (FinderException e) {
            throw new BusinessException(R.string.tour_load_invalid);
        }
    }

    @Override
    public List<OrderDocument> listAssignmentsByTourAndDelivery(Long tourId, Long deliveryId, boolean full) throws BusinessException {
        try {
            return this.deliveryDao.findByTourAndDelivery(tourId, deliveryId, full);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public OrderDocument findAssignment(Long assignmentId, boolean full) throws BusinessException {
        try {
            return this.deliveryDao.findById(assignmentId, full);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<NumberedItemData> listAssignmentSummaries() throws BusinessException {
        try {
            return this.deliveryDao.listAssignmentSummaries();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public OrderDocument findAssignmentByDelivery(Long deliveryId, boolean full) throws BusinessException {
        try {
            return this.deliveryDao.findByDelivery(deliveryId, full);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void updateAssignmentStatusAndDelivery(Long assignmentId, Long deliveryId, NamedEntry status, Integer deliveryType) throws BusinessException {
        try {
            // The update sits between reset and commit; init in finally runs both after a
            // successful commit and after the wrapped exception is thrown.
            this.daoFactory.reset();
            this.deliveryDao.updateStatusAndDelivery(assignmentId, deliveryId, status, deliveryType);
            this.daoFactory.commit();
        } catch (UpdateException e) {
            // commitQuietly runs before the BusinessException propagates. Only UpdateException
            // takes this path: any other exception skips it and reaches init directly.
            this.daoFactory.commitQuietly();
            throw new BusinessException(e);
        } finally {
            this.daoFactory.init();
        }
    }

    @Override
    public List<OrderDocument> listAssignmentsByTourAndStatus(Long tourId, NamedEntry status, boolean full) throws BusinessException {
        try {
            return this.deliveryDao.findByTourAndStatus(tourId, status, full);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<DistributionProduct> listAssignmentProducts(Long assignmentId, String[] searchTerms) throws BusinessException {
        try {
            return this.deliveryDao.findProductsWithTrackingFactors(assignmentId, searchTerms);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * No exception handling; whatever id the DAO finds for the server key is returned as is.
     */
    @Override
    public Long findAssignmentIdBySrvPk(Long srvPk) {
        return this.deliveryDao.findIdBySrvPk(srvPk);
    }

    @Override
    public PendingChangeFlags buildSummary(Long tourId, Long warehouseMuId, Long orderId) {
        return this.deliveryDao.countSalesDocuments(tourId, warehouseMuId, orderId);
    }

    /**
     * Same reset, commit, init sequence as the status and delivery update, keyed by the assignment id.
     */
    @Override
    public void updateAssignmentStatus(Long assignmentId, NamedEntry status) throws BusinessException {
        try {
            this.daoFactory.reset();
            this.deliveryDao.updateStatus(assignmentId, status);
            this.daoFactory.commit();
        } catch (UpdateException e) {
            this.daoFactory.commitQuietly();
            throw new BusinessException(e);
        } finally {
            this.daoFactory.init();
        }
    }

    @Override
    public List<CountItem> searchAssignmentExtraInfos(Long assignmentId, String[] searchTerms, String limit) {
        return this.deliveryDao.findExtraInfos(assignmentId, searchTerms, limit);
    }

    @Override
    public List<OrderDocument> listAssignmentsByTour(Long tourId, boolean full) throws BusinessException {
        try {
            return this.deliveryDao.findByTour(tourId, full);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Same transaction sequence, but the update goes through the srvPk-based status method using
     * the assignment's server key.
     */
    @Override
    public void updateAssignmentStatusBySrvPk(Long srvPk, NamedEntry status) throws BusinessException {
        // Same reset, update, commit sequence as the other two updates, with commitQuietly and
        // rethrow on UpdateException.
        try {
            this.daoFactory.reset();
            this.deliveryDao.updateStatusBySrvPk(srvPk, status);
            this.daoFactory.commit();
        } catch (UpdateException e) {
            this.daoFactory.commitQuietly();
            throw new BusinessException(e);
        } finally {
            this.daoFactory.init();
        }
    }

    @Override
    public List<SelectableOption> listAssignmentContainers(Long assignmentId, String[] searchTerms) {
        return this.deliveryDao.findContainers(assignmentId, searchTerms);
    }

    @Override
    public int countPendingInvoices(Assignment2 assignment) {
        return this.deliveryDao.countPendingInvoices(assignment);
    }

    @Override
    public boolean hasActiveAssignments(Long tourId) throws BusinessException {
        try {
            return this.deliveryDao.hasActiveAssignments(tourId);
        } catch (FinderException e) {
            throw new BusinessException(R.string.tour_load_invalid);
        }
    }

    @Override
    public long countProducts(Long assignmentId) throws BusinessException {
        try {
            // The returned long is the DAO's count of the assignment's type 1 products.
            return this.deliveryDao.countProducts(assignmentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }
}
