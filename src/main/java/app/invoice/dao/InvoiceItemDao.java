package app.invoice.dao;

import app.model2.Invoice2;
import app.model2.InvoiceLine;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;

/**
 * Item-level lookups, writes and list aggregates for invoices, layered on the sales report queries
 * it extends.
 */
public interface InvoiceItemDao extends SalesReportDao {

	List<Invoice2> findItemsByInvoice(Long invoiceId) throws FinderException;

	List<Invoice2> findItemsByCustomer(Long customerId) throws FinderException;


	List<Invoice2> findItemsByNumber(String invoiceNumber) throws FinderException;

	List<InvoiceLine> findInvoicesByDateRange(Date fromDate, Date toDate,
											  Long sellerId,
											  String invoiceNo,
											  String customer,
											  String location,
											  Long statusId) throws FinderException;


	/**
	 * This is the wider form of the date range search, adding receipt, cheque and zone criteria to
	 * the same date, seller, number, customer, location and status filters.
	 */
	List<InvoiceLine> findInvoicesFiltered(Date dateFrom,
										   Date dateTo,
									   Long sellerId,
									   String invoiceNo,
									   String customerCode,
									   String locationCode,
									   Long statusId,
									   String receiptNumber,
									   String chequeNumber,
									   Long zoneCode) throws FinderException;

	Invoice2 findItem(Long id) throws FinderException;

	Invoice2 findItemByStatus(Long id, String statusCode) throws FinderException;

	Invoice2 findItemByReceipt(Long receiptId, Long  itemId) throws FinderException;


	boolean isShared(Long invoiceId) throws FinderException;

	Invoice2 findItemByInvoiceAndId(Long invoiceId, Long id) throws FinderException;

	/**
	 * Callers may rely on a non-null list, so an empty result must come back as an empty list and
	 * never as null.
	 */
	@NonNull
	List<Invoice2> findItemsByIds(List<Long> itemIds) throws FinderException;

	boolean hasItem(Long id);

	/**
	 * Returns a long, unlike insertItem, which returns nothing and can also throw UpdateException.
	 */
	long saveItem(Invoice2 invoice) throws CreateException;

	void insertItem(Invoice2 invoice) throws CreateException, UpdateException;

	void removeItem(Long id) throws UpdateException;

	/**
	 * Unlike removeItem, this declares no checked exception.
	 */
	void cancelItem(Long id);

	void deleteItems(List<Long> ids) throws UpdateException;

	void deleteByInvoice(Long invoiceId) throws UpdateException;

	void updateStatus(Long id, String statusCode) throws UpdateException;

	void markPrinted(List<Long> ids) throws UpdateException;

	List<Invoice2> findItemsByInvoiceFlags(Long invoiceId, boolean isPrinted, boolean isShared) throws FinderException;

	boolean hasStatus(Long invoiceId, String statusCode);

	/**
	 * The sum and count helpers work on a list already loaded in memory rather than on an id, so
	 * callers choose which items are aggregated.
	 */
	double sumTax(List<Invoice2> list);

	double sumDiscount(List<Invoice2> list);

	double sumAmount(List<Invoice2> list);

	double sumTotal(List<Invoice2> list);

	double sumCollected(List<Invoice2> list);

	int countPaid(List<Invoice2> list);

	int countCreated(List<Invoice2> list);

	int countChanged(List<Invoice2> list);

	int countCollected(List<Invoice2> list);

	int countSent(List<Invoice2> list);

	int countTax(List<Invoice2> list);

	int countFree(List<Invoice2> list);

	int countReturned(List<Invoice2> list);

	int countCancelled(List<Invoice2> list);

	int countLocation(List<Invoice2> list);

	int countUnprinted(List<Invoice2> list);

	int countShared(List<Invoice2> list);

	int countRegistrant(List<Invoice2> list);

	int countMobile(List<Invoice2> list);

	int countCurrency(List<Invoice2> list);

	int countLatest(List<Invoice2> list);

	int countOperation(List<Invoice2> list);

	int countInvoices(List<Invoice2> list);

	InvoiceLine findInvoice(Long invoiceId) throws FinderException;


}
