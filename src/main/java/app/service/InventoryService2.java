/*
 * Agreements kept per tour, along with order documents saved against a Plan and optional order
 * lines. The contract covers saving, status updates, listing by filter and date range, reading or
 * deleting a tour's latest agreement, and commission calculation.
 */
package app.service;

import app.invoice.filter.InvoiceFilter;
import app.model2.Agreement;
import app.model2.Commission;
import app.model2.OrderDocument;
import app.model2.Plan;
import app.sales.order.OrderLine;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface InventoryService2 extends BaseService {

    /**
     * The order line list may be null.
     */
    void saveOrderDocuments(Long id, List<OrderDocument> documents, int programProjectType, Plan plan, @Nullable List<OrderLine> orderLines) throws BusinessException;

    boolean hasOpenAgreement(Long tourId);

    void updateAgreementStatus(Long agreementId, String statusType, String statusCode) throws BusinessException;

    boolean hasAgreementContainers(Agreement agreement);

    List<Agreement> listAgreements(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException;

    /**
     * deleteLatestAgreement and getLatestAgreement are both keyed only by tour id.
     */
    void deleteLatestAgreement(Long tourId) throws BusinessException;

    Agreement getLatestAgreement(Long tourId) throws BusinessException;

    /**
     * Takes a second Long named remarks alongside the id.
     */
    Agreement findAgreement(Long id, Long remarks) throws BusinessException;

    /**
     * Returns a boxed Double and declares no checked exception, so the type allows null.
     */
    Double calculateCommission(long id, Commission user, int language, long orderId, long sourceId);

    List<OrderDocument> listOrderDocuments() throws BusinessException;


    /** Whether the tour has more than one vehicle repository delivery (unload) stored. */
    boolean hasDuplicateUnloadEntry(Long tourId);
}
