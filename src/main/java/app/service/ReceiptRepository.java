package app.service;

import app.model2.Assignment2;
import app.model2.CountItem;
import app.model2.DistributionProduct;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.OrderDocument;
import app.model2.SelectableOption;

import app.dratano.PendingChangeFlags;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Receipt and payment-code operations built on BaseService.
 */
public interface ReceiptRepository extends BaseService {

    /**
     * Every search term must match the container's name or code.
     */
    List<SelectableOption> listAssignmentContainers(Long assignmentId, String[] searchTerms);

    int countPendingInvoices(Assignment2 assignment);

    /**
     * Hands back the local id of the assignment with this server key as a boxed Long, or null.
     */
    Long findAssignmentIdBySrvPk(Long srvPk);

    void updateAssignmentStatus(Long assignmentId, NamedEntry status) throws BusinessException;

    boolean hasActiveAssignments(Long tourId) throws BusinessException;

    List<DistributionProduct> listAssignmentProducts(Long assignmentId, String[] searchTerms) throws BusinessException;

    List<OrderDocument> listAssignmentsByTourAndStatus(Long tourId, NamedEntry status, boolean full) throws BusinessException;

    List<NumberedItemData> listAssignmentSummaries() throws BusinessException;

    boolean hasMultipleAssignments(Long tourId) throws BusinessException;

    /**
     * The delivery type is a boxed Integer and may be null.
     */
    void updateAssignmentStatusAndDelivery(Long assignmentId, Long deliveryId, NamedEntry status, Integer deliveryType) throws BusinessException;

    /**
     * Counts into a primitive long, so there is no null result.
     */
    long countProducts(Long assignmentId) throws BusinessException;

    List<CountItem> searchAssignmentExtraInfos(Long assignmentId, String[] searchTerms, String limit) throws BusinessException;

    List<OrderDocument> listAssignmentsByTourAndDelivery(Long tourId, Long deliveryId, boolean full) throws BusinessException;

    OrderDocument findAssignment(Long assignmentId, boolean full) throws BusinessException;

    OrderDocument findAssignmentByDelivery(Long deliveryId, boolean full) throws BusinessException;

    List<OrderDocument> listAssignmentsByTour(Long tourId, boolean full) throws BusinessException;

    /**
     * The only method here returning PendingChangeFlags, combining user, account and tariff
     * document.
     */
    PendingChangeFlags buildSummary(Long userId, Long accountId, Long tariffDocId);

    void updateAssignmentStatusBySrvPk(Long srvPk, NamedEntry status) throws BusinessException;
}
