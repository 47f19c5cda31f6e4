/*
 * Declares the data access contract for invoice documents. It covers saving and updating payments,
 * lookups by id, by id and code, by filters or by customer, and status changes such as
 * invalidation, print marking and removal. Because it extends ReportDao, an implementation must
 * also supply the period counts, sums and listings declared there.
 */
package app.dao;

import app.model2.Document3;
import app.model2.DocumentItem;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;
import com.sg.norsalor.dao.exception.RemoveException;

public interface InvoiceDao extends ReportDao {
    /**
     * Declares create, update, remove and finder exceptions, so a caller must handle all four
     * kinds of failure from this one call.
     */
    long savePayment(Document3 invoice) throws CreateException, UpdateException, RemoveException, FinderException;

    void updatePayment(Document3 invoice) throws CreateException, UpdateException;

    Document3 findById(Long id) throws FinderException;

    Document3 findByIdAndCode(Long id, String code) throws FinderException;

    DocumentItem findDetailById(Long id) throws FinderException;

    /**
     * Nine separate arguments select and order the detail items; the sort column and direction
     * arrive as plain strings.
     */
    List<DocumentItem> findByFilters(Date fromDate, Date toDate, Long customerId, String invoiceNo,
                                 String invoiceType, String status, Long productId,
                                 String sortBy, String sortOrder) throws FinderException;


    List<Document3> findByCustomer(Long rootAccountId) throws FinderException;

    void invalidate(Long id) throws RemoveException;

    void markPrinted(Long id) throws UpdateException;

    void updateStatus(Long id, String status) throws UpdateException;

    void removeById(Long id)  throws UpdateException;

}
