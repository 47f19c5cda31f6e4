/*
 * Declares the data-access contract for invoice and receipt records: lookups returning
 * ProcessRecord or Ticket objects, writes and status changes on records by id, and aggregate
 * counts and sums. Through SalesReportDao it also carries the sales report queries. Lookups
 * declare FinderException and the writes declare CreateException, UpdateException or
 * RemoveException, while deleteItemsOfReceipt, hasReceiptForInvoice and the aggregates declare
 * none.
 */
package app.invoice.dao;

import app.model2.ProcessRecord;
import app.model2.Ticket;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;
import com.sg.norsalor.dao.exception.RemoveException;

public interface InvoiceItemDao extends SalesReportDao {

	List<ProcessRecord> findItemsByInvoice(Long invoiceId) throws FinderException;

	List<ProcessRecord> findItemsByCustomer(Long customerId) throws FinderException;


	List<ProcessRecord> findReceiptsByGroup(String groupIdentifier) throws FinderException;

	/**
	 * Date-range search returning Ticket rows, narrowed by seller id, invoice number, customer,
	 * location and status id.
	 */
	List<Ticket> findInvoicesByDateRange(Date fromDate, Date toDate,
											  Long sellerId,
											  String invoiceNo,
											  String customer,
											  String location,
											  Long statusId) throws FinderException;


	/**
	 * Extends the date-range search with receipt number, cheque number and zone code filters.
	 */
	List<Ticket> findInvoicesByFilter(Date dateFrom,
										   Date dateTo,
									   Long sellerId,
									   String invoiceNo,
									   String customerCode,
									   String locationCode,
									   Long statusId,
									   String receiptNumber,
									   String chequeNumber,
									   Long zoneCode) throws FinderException;

	ProcessRecord findItem(Long id) throws FinderException;

	ProcessRecord findReceiptByInvoice(Long invoiceId, String invoiceType) throws FinderException;

	ProcessRecord findByLatestInvoiceAndTour(Long invoiceId, Long  tourId) throws FinderException;


	boolean isShared(Long invoiceId) throws FinderException;

	ProcessRecord findUnlinkedByCustomerAndActivity(Long customerId, Long tourItemActivityId) throws FinderException;

	/**
	 * The annotation is a contract that implementations return a list, possibly empty, and never
	 * null, so callers need no null check.
	 */
	@NonNull
	List<ProcessRecord> findItemsByIds(List<Long> itemIds) throws FinderException;

	/**
	 * Reports its outcome as a boolean and declares no checked exception, unlike the other write
	 * methods here.
	 */
	boolean deleteItemsOfReceipt(Long id);

	/**
	 * Returns a long, unlike updateReceiptRow, which returns nothing and can also throw UpdateException.
	 */
	long saveItem(ProcessRecord invoice) throws CreateException;

	void updateReceiptRow(ProcessRecord receipt) throws CreateException, UpdateException;

	/**
	 * Single-id form of markReceiptsShared.
	 */
	void markReceiptShared(Long id) throws UpdateException;

	/**
	 * Unlike markReceiptShared, this declares no checked exception.
	 */
	void cancelItem(Long id) throws RemoveException;

	/**
	 * List form of markReceiptShared, taking several ids in one call.
	 */
	void markReceiptsShared(List<Long> ids) throws UpdateException;

	void markReceiptPrinted(Long receiptId) throws UpdateException;

	void updateStatus(Long id, String statusCode) throws UpdateException;

	void markPrinted(List<Long> ids) throws UpdateException;

	List<ProcessRecord> findReceiptsByActivity(Long tourItemActivityId, boolean readLinkedDocuments, boolean readItems) throws FinderException;

	boolean hasReceiptForInvoice(Long invoiceId, String invoiceType);

	/**
	 * Each sum and count below takes its record list as an argument and declares no checked
	 * exception; sums return double and counts return int.
	 */
	double sumUnlinked(List<ProcessRecord> list);

	double sumGroupDraftOrCancelled(List<ProcessRecord> list);

	double sumInvoiceLinkedDraftOrCancelled(List<ProcessRecord> list);

	double sumInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> list);

	double sumGroupSentWithActivityRecord(List<ProcessRecord> list);

	int countInvoiceLinkedDraftOrCancelled(List<ProcessRecord> list);

	int countGroupSentWithActivityRecord(List<ProcessRecord> list);

	int countUnlinked(List<ProcessRecord> list);

	int countInvoiceLinkedSentWithoutActivityRecord(List<ProcessRecord> list);

	int countSent(List<ProcessRecord> list);

	int countInvoiceLinkedConfirmed(List<ProcessRecord> list);

	int countGroupConfirmed(List<ProcessRecord> list);

	int countReturned(List<ProcessRecord> list);

	int countCancelled(List<ProcessRecord> list);

	int countLocation(List<ProcessRecord> list);

	int countUnprinted(List<ProcessRecord> list);

	int countShared(List<ProcessRecord> list);

	int countRegistrant(List<ProcessRecord> list);

	int countMobile(List<ProcessRecord> list);

	int countGroupSentWithoutActivityRecord(List<ProcessRecord> list);

	int countGroupDraftOrCancelled(List<ProcessRecord> list);

	int countInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> list);

	int countConfirmed(List<ProcessRecord> list);

	/**
	 * Returns one Ticket by invoice id, the single-record counterpart of the Ticket searches
	 * above.
	 */
	Ticket findInvoice(Long invoiceId) throws FinderException;


}
