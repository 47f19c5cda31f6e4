package app.distribution;

import app.dratano.PendingChangeFlags;
import app.model2.Assignment2;
import app.model2.CountItem;
import app.model2.DistributionProduct;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.OrderDocument;
import app.model2.SelectableOption;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

/**
 * Distribution assignments (TBL_DM_DISTRIBUTION_ASSIGNMENT rows) of a tour; written by
 * DistributionAssignmentDaoImpl.
 */
public interface DistributionDao {

    boolean hasMultipleAssignments(@NonNull Long tourId) throws FinderException;

    void updateAssignment(Long tourId, OrderDocument assignment) throws UpdateException;

    void updateStatus(Long assignmentId, NamedEntry status) throws UpdateException;

    List<OrderDocument> findByTourAndDelivery(Long tourId, Long deliveryId, boolean full) throws FinderException;

    OrderDocument findById(Long assignmentId, boolean full) throws FinderException;

    List<NumberedItemData> listAssignmentSummaries() throws FinderException;

    OrderDocument findByDelivery(Long deliveryId, boolean full) throws FinderException;

    void updateStatusAndDelivery(Long assignmentId, Long deliveryId, NamedEntry status, Integer deliveryType) throws UpdateException;

    List<OrderDocument> findByTourAndStatus(Long tourId, NamedEntry status, boolean full) throws FinderException;

    List<DistributionProduct> findProductsWithTrackingFactors(Long assignmentId, String[] fragments) throws FinderException;

    List<OrderDocument> findAllByVehicleDelivery(Long deliveryId, boolean full) throws FinderException;

    Long findIdBySrvPk(Long srvPk);

    boolean existsWithStatus(Long tourId, boolean negation, NamedEntry... statusArray);

    List<CountItem> findExtraInfos(Long assignmentId, String[] fragments, String limit);

    List<OrderDocument> findByTour(Long tourId, boolean full) throws FinderException;

    void updateStatusBySrvPk(Long id, NamedEntry state) throws UpdateException;

    List<SelectableOption> findContainers(Long assignmentId, String[] fragments);

    Long insertAssignment(Long tourId, OrderDocument assignment) throws CreateException;

    int countPendingInvoices(Assignment2 assignment);

    boolean hasActiveAssignments(@NonNull Long tourId) throws FinderException;

    PendingChangeFlags countSalesDocuments(Long assignmentId, Long receiptId, Long warehouseId);

    void deleteAssignment(Long assignmentId) throws RemoveException;

    long countProducts(Long assignmentId) throws FinderException;
}
