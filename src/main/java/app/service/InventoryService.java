/*
 * Receipt and inventory contract on DocumentService and TaxReportService, with receipts as
 * ProcessRecord objects that are saved, found by id, activity, group or invoice, linked, cleared
 * and deleted. Fourteen helpers reduce a List<ProcessRecord> to an int count or a double sum for
 * group, invoice-linked or unlinked receipts, the first two split further by status. Tax entries
 * come back as Ticket lists.
 */
package app.service;

import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface InventoryService extends DocumentService, TaxReportService {

    ProcessRecord saveCustomerReceipt(ProcessRecord receipt, Customer2 customer, NamedEntry sendingStatus) throws BusinessException;

    /**
     * All nine buckets have counts, but sums exist for only five, none for confirmed or
     * sent-without-activity-record receipts.
     */
    int countGroupSentWithoutActivityRecord(List<ProcessRecord> receipts);

    int countInvoiceLinkedDraftOrCancelled(List<ProcessRecord> payableList);

    double sumInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> receipts);

void saveReceiptUnderActivity(ProcessRecord receipt, Long tourItemActivityId) throws BusinessException;

    void updateReceipt(ProcessRecord receipt);

/**
 * Like every count and sum here, this takes receipt records; the parameter named amount is the
 * List<ProcessRecord> itself, as are ids and itemIds elsewhere.
 */
int countGroupDraftOrCancelled(List<ProcessRecord> amount);

    double sumUnlinked(List<ProcessRecord> payableList);

    @NonNull
    List<ProcessRecord> loadReceiptsByIds(List<Long> ids) throws BusinessException;

    boolean clearReceiptItems(Long receiptId);

/**
 * Has the same List<Long> parameter and throws clause as deleteInventoryByIds, so the compiler
 * cannot catch one called in place of the other.
 */
void removeInventoryItems(List<Long> ids) throws BusinessException;

    boolean isInventoryLocked(Long id) throws BusinessException;

    ProcessRecord findUnlinkedReceipt(Long customerId, Long tourItemActivityId) throws BusinessException;

void updateReceiptSendingStatus(Long id, String newCode) throws BusinessException;

    double sumGroupDraftOrCancelled(List<ProcessRecord> itemIds);

    boolean hasInvoiceReceipt(Long invoiceId, String invoiceType) throws BusinessException;

    int countInvoiceLinkedSentWithoutActivityRecord(List<ProcessRecord> receipts);

    List<ProcessRecord> listReceiptsByGroup(String groupIdentifier) throws BusinessException;

    /**
     * After the two Dates come a Long, three Strings and a Long; type and unitId sit side by side
     * as Strings and still compile if swapped.
     */
    List<Ticket> listTaxEntries(Date fromDate, Date toDate, Long fromZoneId, String fromDestination, String type, String unitId, Long toRouteId) throws BusinessException;

    List<ProcessRecord> listInventoryForZone(Long toOwner) throws BusinessException;

    ProcessRecord findReceiptById(Long receiptId);

    int countUnlinked(List<ProcessRecord> ids);

    List<ProcessRecord> listReceiptsByActivity(Long tourItemActivityId, boolean readLinkedDocuments, boolean readItems) throws BusinessException;

    int countInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> receipts);

    boolean isInventoryInZone(Long id, Long delivery, NamedEntry value) throws BusinessException;

    int countInvoiceLinkedConfirmed(List<ProcessRecord> payableList);

void deleteInventoryByIds(List<Long> ids) throws BusinessException;

/** Moves the receipt under the tour item activity; true when it was changed. */
boolean linkReceipt(Long receiptId, Long tourItemActivityId, NamedEntry status) throws BusinessException;

/** True when none of the customer's receipts waits to be sent. */
boolean hasPendingReceipt(Long customerId) throws BusinessException;

/** Deletes the visit's unsent receipt with its items; true when the visit holds no receipt any more. */
boolean deleteVisitReceipt(Long receiptId, Long visitId, NamedEntry visitStatus) throws BusinessException;

    double sumInvoiceLinkedDraftOrCancelled(List<ProcessRecord> ids);

    /**
     * Keys on invoice id and a Long tour id, where findInvoiceReceipt and hasInvoiceReceipt key on
     * invoice id and a String type.
     */
    ProcessRecord findLatestInvoiceReceipt(Long invoiceId, Long tourId) throws BusinessException;

    double sumGroupSentWithActivityRecord(List<ProcessRecord> receipts);

    int countGroupConfirmed(List<ProcessRecord> payableList);

    Ticket findTaxEntry(Long invoiceId) throws BusinessException;

    /**
     * The first seven parameters match listTaxEntries in type and order before a String, String
     * and Long follow; toOwner1 is a String.
     */
    List<Ticket> listTaxEntriesInPeriod(Date fromDate, Date toDate, Long toOwner, String fromDestination, String type1, String unitId, Long startFixDiscount, String toOwner1, String toDestination, Long itemId) throws BusinessException;

    int countGroupSentWithActivityRecord(List<ProcessRecord> receipts);

    ProcessRecord findInvoiceReceipt(Long invoiceId, String invoiceType) throws BusinessException;
}
