/*
 * Declares the data-access operations for invoices, their settlements, items and users, with no
 * implementation here. Lookups throw FinderException, and writes throw CreateException,
 * UpdateException or RemoveException according to the operation. markSettled and findSummary
 * declare no checked exception, so implementations can only fail there with unchecked exceptions.
 * Parameters marked @Nullable may be passed null. findInvoicesByPeriod promises a non-null list,
 * so callers can iterate its result without a null check.
 */
package app.db.contract;

import app.model2.Suggestion;
import app.model2.Item;
import app.model2.Order4;
import app.model2.NamedEntry;
import app.calc.AutoCompletePair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.util.HashMap;
import java.util.List;
import com.sg.norsalor.dao.exception.RemoveException;

public interface InvoiceRepository {
    void markSettled(Long invoiceId, Long settlementId);

    void updateInvoice(Order4 invoice, Long settlementId) throws UpdateException;

    long getLinkedId(long invoiceId) throws FinderException;

    List<Item> findSettlements(Long agentId, @Nullable Long customerId, @Nullable Long payableType, boolean showOnline, boolean show) throws FinderException;

    List<Order4> findInvoices(Long agentId, Long customerId, Long routeId, Long employeeId, Long paymentAgreementId, Long invoiceStatus, NamedEntry sort, boolean desc, @Nullable Long fromDate, @Nullable Long toDate) throws FinderException;

    Order4 findInvoice(Long salesDocumentId, boolean truncated, Long customerId) throws FinderException;

    void updateInvoiceStatus(Order4 invoice, Long invoiceStatus) throws UpdateException;

    int countInvoices(Long agentId, Long customerId, boolean isReturn) throws FinderException;

    void removeInvoice(Order4 invoice) throws RemoveException;

    Long createInvoice(Order4 invoice) throws CreateException;

    long countByParentId(long id) throws FinderException;

    /**
     * The declared return type is the concrete HashMap keyed and valued by Long, so an
     * implementation cannot hand back any other Map type.
     */
    HashMap<Long, Long> getIdMapping(Long invoiceId) throws FinderException;

    Long saveInvoice(Order4 invoice) throws UpdateException;

    UserData findUserData(Long invoiceType) throws FinderException;

    List<Suggestion> findItemsByFilter(@Nullable String filter, Long from, Long to) throws FinderException;

    @NonNull List<Order4> findInvoicesByPeriod(Long agentId, Long customerId, boolean hasValidPayment) throws FinderException;

    boolean hasInvoices(long fromDate) throws FinderException;

    List<Order4> findUnsettledInvoices(Long customerId, boolean onlyInvoiceData) throws FinderException;

    AutoCompletePair findSummary(Long invoiceId);

    Order4 findInvoiceDetail(Long invoiceId, boolean isSmsTemplate, boolean isReturn) throws FinderException;

    List<UserData> findUsersByName(String term, Long typeCode) throws FinderException;
}
