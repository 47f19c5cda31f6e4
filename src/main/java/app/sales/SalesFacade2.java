/*
 * Implements CustomerRepository as a facade over several DAOs that are all built from one
 * TransactionManager. Read methods delegate to invoiceDao and turn FinderException into a
 * BusinessException, a null result, or a BusinessException thrown unchecked through sneakyThrow;
 * most of them call unitOfWork.init() in finally. assignCustomers and storeCustomers are the
 * multi-step writers: they reset the unit of work, look up existing rows, split input into creates
 * and updates, then commit. findInvoiceSummary reuses findInvoiceDetail and DrataNoConverter to
 * assemble a printable ExtendedRecord.
 */
package app.sales;

import app.model2.Account2;
import app.model2.Item;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SelectedSaleDocument;
import app.model2.Shipment;
import app.model2.Suggestion;
import app.model2.UserLocationPeriod;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.DrataNoConverter;

import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptE;
import app.ledger.DrataNoPrintHolder;

import app.service.CustomerRepository;

import app.customer.dao.CustomerDao;
import app.dao4.SalesDatabaseDao;
import app.db.contract.InvoiceRepository;

import app.location3.LocationDao;
import app.sales.invoice.SalesInvoiceDao;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;

import transaction.TransactionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SalesFacade2 implements CustomerRepository {
    private SalesDatabaseDao documentDao;
    private CustomerDao itemDao;
    private InvoiceRepository invoiceDao;
    private LocationDao assignmentDao;
    private UserSlofDao orderDao;
    private TransactionManager unitOfWork;

    /**
     * Every DAO is constructed with a session from the same unitOfWork, which the write methods
     * reset and commit around their DAO calls.
     */
    protected SalesFacade2() {
        unitOfWork = new TransactionManager();
        documentDao = new SalesDatabaseDao(unitOfWork.getSession());
        itemDao = new app.customer.CustomerDao(unitOfWork.getSession());
        invoiceDao =new SalesInvoiceDao(unitOfWork.getSession());
        assignmentDao = new app.location4.LocationDao(unitOfWork.getSession());
        orderDao = new SyncDao(unitOfWork.getSession());
    }

    /**
     * Mutates and returns the caller's list. First occurrences keep their order, so the priority
     * ordering built by assignCustomers is preserved.
     */
    private List<Suggestion> deduplicate(List<Suggestion> items) {
        // LinkedHashSet drops later duplicates by Suggestion's equals and hashCode and keeps
        // insertion order, so [A, B, A, C] becomes [A, B, C].
        Set<Suggestion> unique = new LinkedHashSet<>();
        unique.addAll(items);

        // The list is cleared and refilled rather than replaced, so any other holder of the
        // reference sees the deduplicated content.
        items.clear();
        items.addAll(unique);

        return items;
    }

    @Override
    public long findInvoiceIdBySrvPk(long srvPk) {
        try {
            return invoiceDao.getLinkedId(srvPk);
        } catch (FinderException e) {
            // The leading throw only satisfies the compiler; sneakyThrow always throws, so its
            // return value is never used, and the method needs no throws clause.
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
    public Long saveInvoice(@NotNull SelectedSaleDocument selected) throws BusinessException {
        // Conversion happens before the try, so a failure inside toSaleDocInfo skips the finally
        // block and unitOfWork.init() is not called.
        Order4 document = DrataNoConverter.INSTANCE.toSaleDocInfo(selected);
        try {
            return invoiceDao.saveInvoice(document);
        } catch (UpdateException e) {
            throw new BusinessException(e);
        } finally {
            unitOfWork.init();
        }
    }

    /**
     * Agents of documents whose previous phase code is "2" are queued first; deduplicate keeps
     * that order.
     */
    @Override
    public void assignCustomers(List<Order4> documents, Long userId) throws BusinessException {
        List<Suggestion> receiptGroup = new ArrayList<>();
        List<Suggestion> items = new ArrayList<>();
        List<Suggestion> priorityItems = new ArrayList<>();

        for (Order4 document : documents) {
            // A null previous phase or code throws NullPointerException here, before the try, so
            // no reset, write or init happens.
            if (document.getPreviousPhase().getCode().equals("2")) {
                priorityItems.add(document.getAgent2());
            } else {
                items.add(document.getAgent2());
            }
        }

        receiptGroup.addAll(priorityItems);
        receiptGroup.addAll(items);
        // Duplicates keep their first position, so an agent that appears in both a phase-"2"
        // document and another document stays in the priority block.
        receiptGroup = deduplicate(receiptGroup);

        try {
            unitOfWork.reset();

            List<Suggestion> updateList = new ArrayList<>();
            List<Suggestion> createList = new ArrayList<>();

            for (Suggestion receipt : receiptGroup) {
                Suggestion existingItem = null;
                try {
                    // A FinderException is treated like no match, so the receipt is queued for
                    // creation.
                    existingItem = itemDao.findRecordByKey(receipt.getSecondaryId());
                } catch (FinderException ignored) {}

                if (existingItem != null) {
                    // Matching is by getSecondaryId; the incoming object then takes the stored id
                    // before being queued for update.
                    receipt.setId(existingItem.getId());
                    updateList.add(receipt);
                } else {
                    createList.add(receipt);
                }
            }

            // Creates run before updates, so a CreateException here means updateCustomerItems is
            // never called and the catch below runs commitQuietly.
            itemDao.createCustomerItems(null, createList);
            itemDao.updateCustomerItems(null, updateList);

            unitOfWork.commit();
        } catch (CreateException e) {
            unitOfWork.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            unitOfWork.commitQuietly();
            throw new BusinessException(e);
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public List<Order4> searchCustomers(Long basicInfoId, Long id, Long trackingType, Long payAgreement, Long sendCount, Long primaryCustomerCode,
                                        NamedEntry state, boolean assignment, @Nullable Long limit, @Nullable Long totalCount) {
        try {
            // On FinderException this returns null rather than throwing, so callers must check for
            // null.
            return invoiceDao.findInvoices(basicInfoId, id, trackingType, payAgreement, sendCount, primaryCustomerCode,
                    state, assignment, limit, totalCount);
        } catch (FinderException e) {
            return null;
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public int countCustomerInvoicesByActivity(Long customerId, Long tourItemActivityId, boolean companion) throws BusinessException {
        try {
            return invoiceDao.countInvoices(customerId, tourItemActivityId, companion);
        } catch (FinderException e) {
            // Only e.getResourceId() is passed on, not the exception itself as in
            // findInvoiceIdBySrvPk.
            throw new BusinessException(e.getResourceId());
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public Order4 findCustomerOrder(Long customerId, boolean isCustomer, Long extent) throws BusinessException {
        try {
            return invoiceDao.findInvoice(customerId, isCustomer, extent);
        } catch (FinderException e) {
            throw new BusinessException(e.getResourceId());
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public Long findInvoiceItemIdBySrvPk(Long srvPk) throws BusinessException {
        try {
            return invoiceDao.countByParentId(srvPk);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Item> listAddresses(long customerIdHint, boolean forFiscalInvoice) throws BusinessException {
        try {
            // forFiscalInvoice is not used; every call passes customerIdHint with null, null,
            // false, true to findSettlements.
            return invoiceDao.findSettlements(customerIdHint, null, null, false, true);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public void saveCustomers(List<Shipment> shipments) throws BusinessException {
        // Each shipment goes through storeCustomers, which resets and commits on its own, so if a
        // later shipment throws, earlier shipments have already passed through commit.
        for (Shipment shipment : shipments) {
            List<Order4> documents = shipment.getItems();
            storeCustomers(shipment.getHeader(), documents);
        }
    }

    @Override
    public UserData loadUserData(Long invoiceId) throws BusinessException {
        try {
            return invoiceDao.findUserData(invoiceId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void cancelOrder(Long key) {}

    @Override
    public List<Suggestion> findRoutes(@Nullable String filter, Long cursor, Long limit) throws BusinessException {
        try {
            return invoiceDao.findItemsByFilter(filter, cursor, limit);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void deleteOrder(Long key) {}

    @Override
    public List<Order4> listCustomerInvoicesByActivity(Long customerId, Long tourItemActivityId, boolean includeItems) throws BusinessException {
        try {
            return invoiceDao.findInvoicesByPeriod(customerId, tourItemActivityId, includeItems);
        } catch (FinderException e) {
            throw new BusinessException(e.getResourceId());
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public boolean isInvoiceModified(long srvPk) {
        try {
            return invoiceDao.hasInvoices(srvPk);
        } catch (FinderException e) {
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
    public List<Order4> listCustomerInvoices(Long customerId, boolean includeItems) throws BusinessException {
        try {
            return invoiceDao.findUnsettledInvoices(customerId, includeItems);
        } catch (FinderException e) {
            throw new BusinessException(e.getResourceId());
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public ExtendedRecord findInvoiceSummary(long invoiceId) throws BusinessException {
        // Both flags are true, so items and special offers are loaded; a FinderException reaches
        // the caller as a BusinessException thrown unchecked from findInvoiceDetail.
        Order4 invoice4 = findInvoiceDetail(invoiceId, true, true);

        DrataNoConverter drataNoConverter = DrataNoConverter.INSTANCE;
        SalesDocument drataNo = drataNoConverter.toModifiedSaleDoc(invoice4);
        ExtendedRecord receiptDocument = new DrataNoPrintHolder();

        // prepare print data
        drataNoConverter.fillPrintData(drataNo, receiptDocument);

        try {
            // A failed user lookup is only printed; the summary is still returned, just without a
            // UserLocationPeriod on its header.
            UserData userData = invoiceDao.findUserData(invoiceId);
            UserLocationPeriod userPeriod = new UserLocationPeriod();
            // The location is a freshly constructed Account2 with no values taken from the
            // invoice.
            Account2 account = new Account2();

            userPeriod.setUser(userData);
            userPeriod.setLocation(account);
            receiptDocument.getHeader().setUserLocationPeriod(userPeriod);
        } catch (FinderException e) {
            e.printStackTrace();
        }

        List<ReceiptBase> receiptEs = new ArrayList<>();

        // One ReceiptE is built per DrataNoItem, in the order getDrataNoItems returns them.
        for (DrataNoItem drataNoItem : drataNo.getDrataNoItems()) {
            ReceiptBase receiptE = new ReceiptE();
            receiptE.setEntry(drataNoItem);
            receiptEs.add(receiptE);
        }

        receiptDocument.setItems(receiptEs);

        receiptDocument.setLines(drataNoConverter.buildProductSelections(drataNo));

        return receiptDocument;
    }

    @Override
    public Order4 findInvoiceDetail(Long id, boolean isItemsIncluded, boolean isSpecialOffersIncluded) {
        try {
            return invoiceDao.findInvoiceDetail(id, isItemsIncluded, isSpecialOffersIncluded);
        } catch (FinderException e) {
            throw sneakyThrow(new BusinessException(e));
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public List<UserData> listUsers(String searchTerm, Long limit) {
        try {
            // Returns null on FinderException, as searchCustomers does.
            return invoiceDao.findUsersByName(searchTerm, limit);
        } catch (FinderException e) {
            return null;
        } finally {
            unitOfWork.init();
        }
    }

    @Override
    public void storeCustomers(Customer2 header, List<Order4> documents) throws BusinessException {
        try {
            unitOfWork.reset();
            Long headerId = header.getId();
            // idMap maps server ids (its keys, compared with getServerId below) to local ids
            // (passed to markSettled); keySet below is a live view of it, not a copy.
            HashMap<Long, Long> idMap = invoiceDao.getIdMapping(headerId);

            Set<Long> existingDocumentIds = idMap.keySet();
            ArrayList<Long> modifiedDocuments = new ArrayList<Long>();
            ArrayList<Long> documentIds = new ArrayList<Long>();

            for (Order4 document : documents) {
                // When either setting is on, every document is first passed to removeInvoice and
                // is then still updated or created below; the check is repeated for each document.
                if (AppUtils.isTrackingDisabled() || PelriVoSettings.isExpiredBatchInfoHidden()) {
                    invoiceDao.removeInvoice(document);
                }

                documentIds.add(document.getServerId());
                // A known server id gets a status update followed by a full update; an unknown one
                // is created.
                if (existingDocumentIds.contains(document.getServerId())) {
                    invoiceDao.updateInvoiceStatus(document, headerId);
                    invoiceDao.updateInvoice(document, headerId);
                } else {
                    modifiedDocuments.add(document.getServerId());
                    invoiceDao.createInvoice(document);
                }
            }
            // The loop maps each id in difSet back to its local id through idMap for markSettled;
            // with stored keys {10, 11, 12} and incoming ids [10, 13], 11 and 12 are the stored
            // ids missing from the batch.
            ArrayList<Long> difSet = AppUtils.difference(existingDocumentIds, documentIds);
            for (Long externalId : difSet) {
                invoiceDao.markSettled(idMap.get(externalId), headerId);
            }
            unitOfWork.commit();
        } catch (CreateException | RemoveException e) {
            unitOfWork.commitQuietly();
            throw new BusinessException(e);
        } catch (FinderException | UpdateException e) {
            e.printStackTrace();
            throw new BusinessException(e);
        } finally {
            unitOfWork.init();
        }
    }

    // Throws a checked exception from methods whose signature does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so callers need no throws clause.
        // The cast is erased, so the original checked exception is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
