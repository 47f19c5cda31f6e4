package app.sales;

import androidx.annotation.NonNull;
import app.invoice.filter.InvoiceFilter;
import app.model2.Customer2;
import app.model2.Invoice;
import app.model2.NamedEntry;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.receipt2.ReceiptDaoImpl;
import app.service.*;
import app.service.BaseService;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import java.util.Date;
import java.util.List;
import model3.Edge;
import transaction.TransactionManager;

/**
 * Receipt and tax entries, delegated to the receipt DAO on one session.
 */
public class InventoryServiceImpl implements InventoryService {

    private TransactionManager transactionManager = new TransactionManager();
    private ReceiptDaoImpl receiptDao;

    protected InventoryServiceImpl() {
        receiptDao = new ReceiptDaoImpl(transactionManager.getSession());
    }

    /**
     * Saves the receipt of the customer with its sending status (SENDING_RECEIPT_TYPE): the
     * TBL_DM_RECEIPT row and its items (ReceiptDaoImpl.saveItem); a new receipt gets its id.
     */
    @Override
    public ProcessRecord saveCustomerReceipt(ProcessRecord receipt, Customer2 customer, NamedEntry sendingStatus) throws BusinessException {
        receipt.setAnswer(customer);
        receipt.setStatus(sendingStatus);
        try {
            transactionManager.reset();
            receiptDao.saveItem(receipt);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
        return receipt;
    }

    /*
     * The receipt tallies of the tour statistics (TourStatisticsReportFragment) are ReceiptDaoImpl's,
     * one each: sent on a planned tour, sent on an unplanned tour, draft or cancelled, confirmed
     * (invoice-linked and group receipts apart), and receipts with no link.
     */
    @Override
    public int countGroupSentWithoutActivityRecord(List<ProcessRecord> receipts) {
        return receiptDao.countGroupSentWithoutActivityRecord(receipts);
    }

    @Override
    public int countInvoiceLinkedDraftOrCancelled(List<ProcessRecord> payableList) {
        return receiptDao.countInvoiceLinkedDraftOrCancelled(payableList);
    }

    @Override
    public double sumInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> receipts) {
        return receiptDao.sumInvoiceLinkedSentWithActivityRecord(receipts);
    }

    /**
     * Saves the receipt and hangs it under the tour item activity (FK_TIAC).
     */
    @Override
    public void saveReceiptUnderActivity(ProcessRecord receipt, Long tourItemActivityId) throws BusinessException {
        // the receipt stored and hung under the tour item activity (FK_TIAC)
        try {
            transactionManager.reset();
            receiptDao.saveItem(receipt);
            receiptDao.updateTourItemActivity(receipt.getId(), tourItemActivityId);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void updateReceipt(ProcessRecord receipt) {
        try {
            receiptDao.updateReceiptRow(receipt);
        } catch (CreateException e) {
            throw new IllegalStateException(e);
        } catch (UpdateException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int countGroupDraftOrCancelled(List<ProcessRecord> amount) {
        return receiptDao.countGroupDraftOrCancelled(amount);
    }

    @Override
    public double sumUnlinked(List<ProcessRecord> payableList) {
        return receiptDao.sumUnlinked(payableList);
    }

    @Override
    @NonNull
    public List<ProcessRecord> loadReceiptsByIds(List<Long> ids) throws BusinessException {
        try {
            return receiptDao.findItemsByIds(ids);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /** Clears the receipt's items (the receipt row stays); true when they are gone. */
    @Override
    public boolean clearReceiptItems(Long receiptId) {
        try {
            transactionManager.reset();
            boolean cleared = receiptDao.deleteItemsOfReceipt(receiptId);
            transactionManager.commit();
            return cleared;
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void removeInventoryItems(List<Long> ids) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean isInventoryLocked(Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /** The customer's receipt under the tour item activity that settles no document (a return receipt); null when none. */
    @Override
    public ProcessRecord findUnlinkedReceipt(Long customerId, Long tourItemActivityId) throws BusinessException {
        try {
            return receiptDao.findUnlinkedByCustomerAndActivity(customerId, tourItemActivityId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void updateReceiptSendingStatus(Long id, String newCode) throws BusinessException {
        try {
            transactionManager.reset();
            receiptDao.updateStatus(id, newCode);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public double sumGroupDraftOrCancelled(List<ProcessRecord> itemIds) {
        return receiptDao.sumGroupDraftOrCancelled(itemIds);
    }

    @Override
    public boolean hasInvoiceReceipt(Long invoiceId, String invoiceType) throws BusinessException {
        return receiptDao.hasReceiptForInvoice(invoiceId, invoiceType);
    }

    @Override
    public int countInvoiceLinkedSentWithoutActivityRecord(List<ProcessRecord> receipts) {
        return receiptDao.countInvoiceLinkedSentWithoutActivityRecord(receipts);
    }

    @Override
    public List<ProcessRecord> listReceiptsByGroup(String groupIdentifier) throws BusinessException {
        try {
            return receiptDao.findReceiptsByGroup(groupIdentifier);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Ticket> listTaxEntries(Date fromDate, Date toDate, Long fromZoneId, String fromDestination, String type, String unitId, Long toRouteId) throws BusinessException {
        try {
            return receiptDao.findInvoicesByDateRange(fromDate, toDate, fromZoneId, fromDestination, type, unitId, toRouteId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /** The receipts of the tour item activity, read with their activity and status (as listReceiptsByActivity(id, true, true)). */
    @Override
    public List<ProcessRecord> listInventoryForZone(Long toOwner) throws BusinessException {
        return listReceiptsByActivity(toOwner, true, true);
    }

    @Override
    public ProcessRecord findReceiptById(Long receiptId) {
        try {
            return receiptDao.findItem(receiptId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int countUnlinked(List<ProcessRecord> ids) {
        return receiptDao.countUnlinked(ids);
    }

    @Override
    public List<ProcessRecord> listReceiptsByActivity(Long tourItemActivityId, boolean readLinkedDocuments, boolean readItems) throws BusinessException {
        try {
            return receiptDao.findReceiptsByActivity(tourItemActivityId, readLinkedDocuments, readItems);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public int countInvoiceLinkedSentWithActivityRecord(List<ProcessRecord> receipts) {
        return receiptDao.countInvoiceLinkedSentWithActivityRecord(receipts);
    }

    /** The receipt deleted from the tour item activity as deleteVisitReceipt does (the same call under another name). */
    @Override
    public boolean isInventoryInZone(Long id, Long delivery, NamedEntry value) throws BusinessException {
        return deleteVisitReceipt(id, delivery, value);
    }

    /**
     * Moves the receipt id to the tour item activity delivery (of type value); true when the receipt
     * was changed.
     */
    @Override
    public boolean linkReceipt(Long id, Long delivery, NamedEntry value) throws BusinessException {
        try {
            transactionManager.reset();
            boolean moved = receiptDao.updateTourItemActivity(id, delivery);
            transactionManager.commit();
            return moved;
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public int countInvoiceLinkedConfirmed(List<ProcessRecord> payableList) {
        return receiptDao.countInvoiceLinkedConfirmed(payableList);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteInventoryByIds(List<Long> ids) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /** True when none of the customer's receipts waits to be sent (SENDING_RECEIPT_TYPE "1"). */
    @Override
    public boolean hasPendingReceipt(Long customerId) throws BusinessException {
        return !receiptDao.hasReceiptWithStatus(customerId,
                ServiceLocator.getStockService().findAddress("SENDING_RECEIPT_TYPE", "1").getId());
    }

    @Override
    public boolean deleteVisitReceipt(Long receiptId, Long visitId, NamedEntry visitStatus) throws BusinessException {
        try {
            transactionManager.reset();
            receiptDao.deleteItemsOfReceipt(receiptId);
            boolean empty = receiptDao.deleteReceipt(receiptId, visitId);
            transactionManager.commit();
            return empty;
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public double sumInvoiceLinkedDraftOrCancelled(List<ProcessRecord> ids) {
        return receiptDao.sumInvoiceLinkedDraftOrCancelled(ids);
    }

    /**
     * The receipt on tour tourId whose latest invoice is invoiceId; null when there is none.
     */
    @Override
    public ProcessRecord findLatestInvoiceReceipt(Long invoiceId, Long tourId) throws BusinessException {
        try {
            return receiptDao.findByLatestInvoiceAndTour(invoiceId, tourId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public double sumGroupSentWithActivityRecord(List<ProcessRecord> receipts) {
        return receiptDao.sumGroupSentWithActivityRecord(receipts);
    }

    @Override
    public int countGroupConfirmed(List<ProcessRecord> payableList) {
        return receiptDao.countGroupConfirmed(payableList);
    }

    @Override
    public Ticket findTaxEntry(Long invoiceId) throws BusinessException {
        try {
            return receiptDao.findInvoice(invoiceId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Ticket> listTaxEntriesInPeriod(Date fromDate, Date toDate, Long toOwner, String fromDestination, String type1, String unitId, Long startFixDiscount, String toOwner1, String toDestination, Long itemId) throws BusinessException {
        try {
            return receiptDao.findInvoicesByFilter(fromDate, toDate, toOwner, fromDestination, type1, unitId, startFixDiscount, toOwner1, toDestination, itemId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public int countGroupSentWithActivityRecord(List<ProcessRecord> receipts) {
        return receiptDao.countGroupSentWithActivityRecord(receipts);
    }

    @Override
    public ProcessRecord findInvoiceReceipt(Long invoiceId, String invoiceType) throws BusinessException {
        try {
            return receiptDao.findReceiptByInvoice(invoiceId, invoiceType);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void cancelOrder(Long orderId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteOrder(Long orderId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public double sumTaxes(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException {
        return receiptDao.sumSales(filter, fromDate, toDate);
    }

    /** The receipts (not their items) of the filter's scope in the range. */
    @Override
    public long countTaxes(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException {
        return receiptDao.countSales(filter, fromDate, toDate);
    }

    @Override
    public List<Invoice> listRouteSummaries(Long routeId, Date departmentId, Date fromDate, List<NamedEntry> toDate) throws BusinessException {
        try {
            return receiptDao.findItemsByFilter(routeId, departmentId, fromDate, toDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Invoice> listSummariesForZones(Date fromDate, Date toDate, List<NamedEntry> zones) throws BusinessException {
        try {
            return receiptDao.findItemsByPeriod(fromDate, toDate, zones);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /** The receipt items of the filter's scope in the range. */
    @Override
    public long countTaxEntries(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException {
        return receiptDao.countSalesBySeller(filter, fromDate, toDate);
    }

    @Override
    public List<Edge> listTaxRoutes(InvoiceFilter filter, Date fromDate, Date toDate) throws BusinessException {
        try {
            return receiptDao.findSalesDetails(filter, fromDate, toDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }
}
