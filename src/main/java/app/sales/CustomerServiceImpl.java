package app.sales;

import android.location.Location;
import app.customer.CustomerDao;
import app.entity.CustomerProductAssociateEntity;
import app.dao4.SalesDatabaseDao;
import app.invoice.filter.BrokerFilter;
import app.location4.LocationDao;
import app.invoice.ui.InvoiceSummary;
import app.model2.Attachment;
import app.model2.AttachmentInfo;
import app.model2.Attribute;
import app.model2.ChildCustomer;
import app.model2.ContainerItem;
import app.model2.LinkedNode;
import app.model2.Coupon;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.CustomerProductAssociationInfoData;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.Unavailability;
import app.network.ApiRequest.ApiOperation;
import app.service.*;
import app.service.BaseService;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import com.sg.norsalor.processor.model.AttachmentPair;
import io.reactivex.Observable;
import app.util.SessionManager;
import java.util.ArrayList;
import java.util.List;
import transaction.TransactionManager;

/**
 * Customers and their attachments, delegated to the customer DAO on one session.
 */
public class CustomerServiceImpl implements AttachmentService {

    private TransactionManager transactionManager = new TransactionManager();
    private CustomerDao customerDao;
    private UserSlofDao syncDao;

    protected CustomerServiceImpl() {
        customerDao = new CustomerDao(transactionManager.getSession());
        syncDao = new SyncDao(transactionManager.getSession());
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteCustomerData(Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ChildCustomer> listChildCustomers(Long id) throws BusinessException {
        try {
            return customerDao.findLinkedRecordsByCustomer(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Writes the received customer-product associations, through Room in its own transaction (one of the SQL DAOs
     * held open around it locks Room's connection out of DSD.db).
     */
    @Override
    public void saveProductAssociations(List<CustomerProductAssociateEntity> customerItemMapping) throws BusinessException {
        customerDao.saveProductAssociations(customerItemMapping);
    }

    @Override
    public List<AttachmentPair> listAttachmentPairsByOrder(long orderId) {
        return customerDao.findAttachmentPairs(orderId);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteAttachments(Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the received account infos of the customers.
     */
    @Override
    public void saveSalesDocuments(List<SalesDocument2> documentId) throws BusinessException {
        try {
            transactionManager.reset();
            for (SalesDocument2 accountInfo : documentId) {
                customerDao.createRecord(accountInfo);
            }
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void assignCustomer(Customer2 customerId, Long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * The customer's addresses that are not deleted.
     */
    @Override
    public List<Settings2> listSettings(long customerId) {
        List<Settings2> addresses = customerDao.findHeadersByCustomer(customerId);
        transactionManager.init();
        return addresses;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long findCustomerId(Long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Saves one address of its customer (parentId) with its location, as the customer save does.
     */
    @Override
    public Long saveSettings(Settings2 attachment) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.saveAddresses2(attachment.getParentId(), java.util.Collections.singletonList(attachment));
            transactionManager.commit();
            return attachment.getId();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Customer2 getCustomer(Long id, boolean codes) {
        try {
            return customerDao.getCustomerById(id, codes);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Removes the customer with this local id.
     */
    @Override
    public void deleteCustomer(Long id) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.removeCustomer(id);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the server's answer to a submitted customer on the customer it names, and the server ids
     * it gives the customer's addresses (by their GUIDs) on those addresses.
     */
    @Override
    public void saveContainerItem(ContainerItem containerItem) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.updateSchedule(containerItem);
            customerDao.updateExtraFields(containerItem.getItems());
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public ArrayList<Customer2> listAllCustomers() {
        return customerDao.getAllCustomers();
    }

    @Override
    public List<Customer2> searchCustomers(long id, String storeId) throws BusinessException {
        try {
            return customerDao.findCustomersByKey(id, storeId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Suggestion> listSuggestions(long id, String[] suggestionId, int maxSuggestions, String name) {
        return customerDao.findRecordsPaged(id, suggestionId, maxSuggestions, name);
    }

    @Override
    public int countSuggestions(long salesOfficeId, String[] tokens) {
        return customerDao.countSalesAccounts(salesOfficeId, tokens);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void saveCustomer(Customer2 suggestionId) throws BusinessException {
        // A customer registered here (no local id yet) is created, an edited one updated; both
        // under the user's sales office, as the customer receive saves them.
        try {
            transactionManager.reset();
            Long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
            if (suggestionId.getId() == null) {
                customerDao.createCustomerLinks(new ArrayList<>(java.util.Collections.singletonList(suggestionId)), salesOfficeId);
            } else {
                customerDao.updateCustomerLinks(new ArrayList<>(java.util.Collections.singletonList(suggestionId)), salesOfficeId);
            }
            // a fresh GUID on its extension row: the server's answer to the submit names it
            customerDao.updateCustomer(suggestionId);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The account info of the customer (local id), or null when none is stored.
     */
    @Override
    public SalesDocument2 findAttachment(long attachmentId, boolean includeHeaderDetails) throws BusinessException {
        try {
            return customerDao.findDocumentById(attachmentId, includeHeaderDetails);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Sets or clears the changed flag of the customer's attachments.
     */
    @Override
    public void setAttachmentsChanged(boolean changed, long customerId) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.setCustomerActive(changed, customerId);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The customer with the server id, linked to the current sales office, or null.
     */
    @Override
    public Customer2 findCustomer(long id, boolean codes) {
        Customer2 customer = customerDao.findCustomerById(id, codes);
        transactionManager.init();
        return customer;
    }

    @Override
    public List<Customer2> listCustomersByCodes(String[] coupons) throws BusinessException {
        try {
            return customerDao.findCustomersByColumns(coupons);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The number of the office's customers whose name or code holds every term: the count of the
     * list searchCustomersPaged pages.
     */
    @Override
    public int countCustomers(long id, String[] purchaseIds) {
        int count = customerDao.countRecords(id, purchaseIds);
        transactionManager.init();
        return count;
    }

    @Override
    public long countPendingRecords(Long salesOfficeId, String sendingStatusCode) {
        long count = customerDao.countCustomersBySendingStatus(salesOfficeId, sendingStatusCode);
        transactionManager.init();
        return count;
    }

    /**
     * One page of the office's customers whose name, codes or phones hold every search word (the
     * customer list's paged search: offset in count, page size in note).
     */
    @Override
    public Observable<List<Customer2>> observeCustomers(InvoiceSummary id) {
        return Observable.fromCallable(() -> searchCustomersWithAttributes(id.getId(), id.getCodes(),
                id.getItems(), id.getCount(), id.getNote(), false));
    }

    /**
     * Not supported by this service.
     */
    @Override
    public List<Settings2> listSettingsByOrder(long orderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasCurrentUserAsBroker(Long customerId) {
        return customerDao.existsById(customerId);
    }

    /**
     * Replaces the received images of the customer (server id) and stores the fetch time on it.
     */
    @Override
    public void saveAttachments(Long id, List<Attachment> dateTypeName, Long journalTypeId) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.createAttachments(id, dateTypeName);
            customerDao.linkCustomers(id, journalTypeId);
            transactionManager.commit();
        } catch (CreateException | FinderException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void moveAttachment(Long documentId, Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The address (local id) with its location as stored.
     */
    @Override
    public Settings2 getSettings(long id) throws BusinessException {
        try {
            return customerDao.getAddressById(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Keeps only the current broker's customers of the sales office before a customer sync.
     */
    @Override
    public void keepCurrentBrokerCustomers() throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.keepCurrentBrokerCustomers();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void copyAttachments(Long numberFrom, Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Suggestion getSuggestion(Long codeId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<AttachmentPair> listAttachmentPairs(Long id) {
        return customerDao.findAttachmentPairsByCustomer(id);
    }

    @Override
    public List<Attachment> listAttachments(Long customerAgreement) throws BusinessException {
        try {
            return customerDao.findInstallmentsByCustomer(customerAgreement);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long findAttachmentOwnerId(Long attachmentId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Customer2> searchCustomersWithAttributes(long id, String[] customerId, List<Attribute> infoDocuments, int attachmentTypeId, String json, boolean show) throws BusinessException {
        try {
            return customerDao.findCustomersPaged(id, customerId, infoDocuments, attachmentTypeId, json, show);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Customer2> searchCustomersPaged(long id, String[] customerId, int attachmentTypeId, String json) throws BusinessException {
        try {
            return customerDao.findCustomersByFilter(id, customerId, attachmentTypeId, json);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Customer2 findCustomerByCode(long id, boolean codes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateCustomerCode(long customerId, String code) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.updateCustomerCode(customerId, code);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void saveSalesDocument(SalesDocument2 attachmentDocument) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.createRecord(attachmentDocument);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public long findParentCustomerId(long customerId) {
        return customerDao.getCustomerCount(customerId);
    }

    /**
     * The address with the server id.
     */
    @Override
    public Settings2 findSettings(long id) {
        Settings2 address = customerDao.getHeaderById(id);
        transactionManager.init();
        return address;
    }

    /**
     * The customers of the user sales office salesOfficeId (as the customer list finds them, nearest first) with an address
     * whose location lies within radiusMetres metres of the location, each carrying its addresses.
     */
    @Override
    public List<Customer2> listCustomersNearby(long salesOfficeId, Location location, int radiusMetres) throws BusinessException {
        List<Customer2> near = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        try {
            for (Customer2 customer : customerDao.findCustomersNearLocation(salesOfficeId, null, null, null, 0, null, location)) {
                if (seen.contains(customer.getId())) continue;
                seen.add(customer.getId());
                customer.setAddresses(customerDao.findHeadersByCustomer(customer.getId()));
                for (Settings2 address : customer.getAddresses()) {
                    LocationRecord point = address.getSettings();
                    float[] metres = new float[1];
                    if (point != null) Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            point.getLatitude(), point.getLongitude(), metres);
                    if (point != null && metres[0] <= radiusMetres) {
                        near.add(customer);
                        break;
                    }
                }
            }
            return near;
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<Attribute> filterAttributes(long id, String[] customerIds, BrokerFilter typeIds, List<Attribute> orderIds) {
        return customerDao.findItemsByFilter(id, customerIds, typeIds, orderIds);
    }

    /**
     * The customer's unavailabilities (the schedules loadCustomerDetails also reads).
     */
    @Override
    public List<Unavailability> listUnavailabilities(Long customerId) throws BusinessException {
        try {
            return customerDao.findSchedulesByCustomer(customerId);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void loadCustomerDetails(Customer2 customer) throws BusinessException {
        try {
            customer.setExtraFields(customerDao.findLinkedRecordsByCustomer(customer.getId()));
            customer.setUnavailabilities(customerDao.findSchedulesByCustomer(customer.getId()));
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Customer3 getCustomerDetails(Long id) throws BusinessException {
        try {
            return customerDao.findAccountByCustomer(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void saveSuggestions(Long attachmentId, List<Suggestion> customerId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The product groups the customer (local id) is associated with, as the account's receive stored them.
     */
    @Override
    public List<CustomerProductAssociationInfoData> listProductAssociationInfo(Long productItemDocumentId) throws BusinessException {
        try {
            return customerDao.findProductAssociations(productItemDocumentId);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public List<AttachmentInfo> listAttachmentInfo(Long id) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void updateSuggestions(List<Suggestion> customerId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Drops the office's customer links (their brokers with them); the customers stay.
     */
    @Override
    public void clearCustomers() throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.clearCustomers();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public int countCustomersByCodes(long id, String[] customerIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateCustomerText(Long customerId, String id, String numberFrom) throws BusinessException {
        try {
            transactionManager.reset();
            customerDao.updateCustomerNames(customerId, id, numberFrom);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void saveCustomers(List<Customer2> customers, Long id) throws BusinessException {
        try {
            transactionManager.reset();
            // A customer already held (by its server key) is updated, the others are created.
            List<Long> serverIds = new ArrayList<>();
            for (Customer2 customer : customers) serverIds.add(customer.getServerId());
            java.util.Map<Long, Long> localIds = customerDao.mapCustomerIds(serverIds);
            List<Customer2> created = new ArrayList<>();
            List<Customer2> updated = new ArrayList<>();
            for (Customer2 customer : customers) {
                Long localId = localIds.get(customer.getServerId());
                if (localId == null) {
                    created.add(customer);
                } else {
                    customer.setId(localId);
                    updated.add(customer);
                }
            }
            if (!created.isEmpty()) customerDao.createCustomerLinks(created, id);
            if (!updated.isEmpty()) customerDao.updateCustomerLinks(updated, id);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Long getParentCustomerFromDate(Long userSalesOfficeId) {
        return findSyncDate(ApiOperation.ParentCustomers, userSalesOfficeId);
    }

    @Override
    public Long getNoneParentCustomerFromDate(Long userSalesOfficeId) {
        return findSyncDate(ApiOperation.NoneParentCustomers, userSalesOfficeId);
    }

    @Override
    public void saveParentCustomerSyncTime(Long syncDate, Long userSalesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.ParentCustomers, syncDate, userSalesOfficeId);
    }

    @Override
    public void saveNoneParentCustomerSyncTime(Long syncDate, Long userSalesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.NoneParentCustomers, syncDate, userSalesOfficeId);
    }

    @Override
    public void updateAccountsInfoSyncDate(Long syncDate, Long userSalesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.GetAccountInfo, syncDate, userSalesOfficeId);
    }

    @Override
    public void updateLatestInvoicesInfoSyncDate(Long syncDate, Long userSalesOfficeId) throws BusinessException {
        saveSyncDate(ApiOperation.CustomersLatestInvoicesInfoProcessor, syncDate, userSalesOfficeId);
    }

    @Override
    public Customer2 getCustomerBySrvPk(Long srvPk, boolean withExtra) throws BusinessException {
        try {
            return customerDao.loadCustomerById(srvPk, withExtra);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The stored sync date when exactly one mark exists for the office, otherwise 0L.
     */
    private Long findSyncDate(ApiOperation operation, Long userSalesOfficeId) {
        List<LinkedNode> marks = syncDao.findBySlof(operation, userSalesOfficeId);
        transactionManager.init();
        if (marks.size() == 1) {
            return marks.get(0).getLevel();
        }
        return 0L;
    }

    private void saveSyncDate(ApiOperation operation, Long syncDate, Long userSalesOfficeId) throws BusinessException {
        try {
            transactionManager.reset();
            for (LinkedNode mark : syncDao.findBySlof(operation, userSalesOfficeId)) {
                syncDao.delete(mark.getId());
            }
            LinkedNode mark = new LinkedNode();
            mark.setPayload(operation);
            mark.setParentId(userSalesOfficeId);
            mark.setLevel(syncDate);
            syncDao.create(mark);
            transactionManager.commit();
        } catch (RemoveException | CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public long findCustomerIdByCode(long id, String docTypeId) {
        return customerDao.getCustomerTotal(id, docTypeId);
    }

    /**
     * Keeps the link (state) id on the customer, as the map editor does after a location change.
     */
    @Override
    public void linkCustomers(Long idFrom, Long id) throws BusinessException {
        try {
            customerDao.updateCustomerLink(idFrom, id);
        } catch (UpdateException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the server's per-address results of a location send: the location of each address
     * (server id) that the server took (status 0) gets location status "2", as do the given
     * location records.
     */
    @Override
    public void saveCoupons(List<Coupon> dispatchDocumentNumber, List<LocationRecord> locations) throws BusinessException {
        try {
            transactionManager.reset();
            List<LocationRecord> sentLocations = new ArrayList<>(locations);
            for (Coupon result : dispatchDocumentNumber) {
                if (result.getCount() == 0) {
                    Settings2 address = customerDao.getHeaderById(result.getIdentifier());
                    if (address != null && address.getSettings() != null) {
                        sentLocations.add(address.getSettings());
                    }
                }
            }
            markLocationsSent(sentLocations);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * After a customer submit: the sent locations of both lists get location status "2".
     */
    @Override
    public void saveLocationRecords(List<LocationRecord> locations, List<LocationRecord> propertyDocument) throws BusinessException {
        try {
            transactionManager.reset();
            markLocationsSent(locations);
            markLocationsSent(propertyDocument);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Writes location status "2" (LOCATION_STATUS_TYPE), the status the customer submit leaves out
     * of its resend, on each location.
     */
    private void markLocationsSent(List<LocationRecord> locations) throws UpdateException {
        NamedEntry sent = new SalesDatabaseDao(transactionManager.getSession())
                .findNamedEntryByCodes("LOCATION_STATUS_TYPE", "2");
        LocationDao locationDao = new LocationDao(transactionManager.getSession());
        for (LocationRecord location : locations) {
            location.setStatus(sent);
            locationDao.update(location);
        }
    }

    /** The customers of the sales office that searchCustomersWithAttributes pages through (same words and tags). */
    @Override
    public int countCustomersWithAttributes(long id, String[] customerIds, List<Attribute> attributes) {
        return customerDao.countFilteredCustomers(id, customerIds, attributes);
    }

    /**
     * The customer (local id) with its addresses that are not deleted.
     */
    @Override
    public Customer2 loadCustomer(Long id, boolean codes) {
        try {
            Customer2 customer = customerDao.getCustomerById(id, codes);
            customer.setAddresses(customerDao.findHeadersByCustomer(id));
            return customer;
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<Attribute> filterAttributesByText(long id, String text, BrokerFilter filter, List<Attribute> attributes) {
        return customerDao.findItemsForCustomer(id, text, filter, attributes);
    }

    /** The customer's bank accounts not marked deleted. */
    @Override
    public List<app.model2.SelectableItem> getBankAccounts(Long customerId) throws BusinessException {
        try {
            return customerDao.findDetailsByCustomer(customerId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }
}
