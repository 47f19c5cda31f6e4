/*
 * A service contract for customers and their related data: child customers, settings, sales
 * documents, attachments, suggestions, attributes, product associations, coupons, locations and
 * per-office sync dates. Most methods that write or delete declare BusinessException, while many
 * lookups and counts declare no checked exception, so a failure there cannot arrive as a
 * BusinessException. Several list or search methods have count counterparts that take the same id
 * and String[] arguments.
 */
package app.service;

import app.entity.CustomerProductAssociateEntity;
import app.invoice.filter.BrokerFilter;
import app.invoice.ui.InvoiceSummary;
import app.model2.Attachment;
import app.model2.AttachmentInfo;
import app.model2.Attribute;
import app.model2.ChildCustomer;
import app.model2.ContainerItem;
import app.model2.Coupon;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.CustomerProductAssociationInfoData;
import app.model2.LocationRecord;
import app.model2.SalesDocument2;
import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.Unavailability;

import android.location.Location;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.AttachmentPair;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementations must also provide every method BaseService declares.
 */
public interface AttachmentService extends BaseService {

    void deleteCustomerData(Long id) throws BusinessException;

    List<ChildCustomer> listChildCustomers(Long id) throws BusinessException;

    void saveProductAssociations(List<CustomerProductAssociateEntity> customerItemMapping) throws BusinessException;

    /**
     * The orderId is a primitive long, so a null key cannot be passed. Unlike listAttachmentPairs,
     * which takes a boxed Long, this keeps the caller from passing null.
     */
    List<AttachmentPair> listAttachmentPairsByOrder(long orderId);

    void deleteAttachments(Long id) throws BusinessException;

    void saveSalesDocuments(List<SalesDocument2> documentId) throws BusinessException;

    void assignCustomer(Customer2 customerId, Long id);

    List<Settings2> listSettings(long customerId);

    Long findCustomerId(Long id);

    Long saveSettings(Settings2 attachment) throws BusinessException;

    /**
     * getCustomer, findCustomer, findCustomerByCode and loadCustomer all take an id and a boolean
     * named codes. Only getCustomer declares BusinessException.
     */
    Customer2 getCustomer(Long id, boolean codes) throws BusinessException;

    void deleteCustomer(Long id) throws BusinessException;

    void saveContainerItem(ContainerItem containerItem) throws BusinessException;

    /**
     * Returns the concrete ArrayList type rather than List. Callers may use ArrayList-only
     * methods, and an implementation cannot return any other List type.
     */
    ArrayList<Customer2> listAllCustomers();

    List<Customer2> searchCustomers(long id, String storeId) throws BusinessException;

    List<Suggestion> listSuggestions(long id, String[] suggestionId, int maxSuggestions, String name);

    /**
     * Takes the same office id and String[] as listSuggestions, but without its maxSuggestions and
     * name arguments.
     */
    int countSuggestions(long salesOfficeId, String[] tokens);

    void saveCustomer(Customer2 suggestionId) throws BusinessException;

    SalesDocument2 findAttachment(long attachmentId, boolean includeHeaderDetails) throws BusinessException;

    /**
     * The flag is the first argument and the customer id the second.
     */
    void setAttachmentsChanged(boolean changed, long customerId) throws BusinessException;

    Customer2 findCustomer(long id, boolean codes);

    List<Customer2> listCustomersByCodes(String[] coupons) throws BusinessException;

    /**
     * Takes the same kind of id and String[] pair as searchCustomers-style lookups, and returns an
     * int count with no checked exception.
     */
    int countCustomers(long id, String[] purchaseIds);

    /** Customers of the sales office (user-sales-office id) waiting with the given sending status code. */
    long countPendingRecords(Long salesOfficeId, String sendingStatusCode);

    /**
     * Each item the RxJava Observable emits is a whole List of customers, not a single customer.
     */
    Observable<List<Customer2>> observeCustomers(InvoiceSummary id);

    List<Settings2> listSettingsByOrder(long orderId);

    boolean hasCurrentUserAsBroker(Long customerId);

    void saveAttachments(Long id, List<Attachment> dateTypeName, Long journalTypeId) throws BusinessException;

    void moveAttachment(Long documentId, Long id) throws BusinessException;

    Settings2 getSettings(long id) throws BusinessException;

    void keepCurrentBrokerCustomers() throws BusinessException;

    void copyAttachments(Long numberFrom, Long id) throws BusinessException;

    Suggestion getSuggestion(Long codeId);

    List<AttachmentPair> listAttachmentPairs(Long id);

    List<Attachment> listAttachments(Long customerAgreement) throws BusinessException;

    Long findAttachmentOwnerId(Long attachmentId);

    List<Customer2> searchCustomersWithAttributes(long id, String[] customerId, List<Attribute> infoDocuments, int attachmentTypeId, String json, boolean show) throws BusinessException;

    /**
     * Shares the id, String[], attachmentTypeId and json parameters with
     * searchCustomersWithAttributes. It drops that method's Attribute list and show flag.
     */
    List<Customer2> searchCustomersPaged(long id, String[] customerId, int attachmentTypeId, String json) throws BusinessException;

    Customer2 findCustomerByCode(long id, boolean codes);

    void updateCustomerCode(long customerId, String code) throws BusinessException;

    void saveSalesDocument(SalesDocument2 attachmentDocument) throws BusinessException;

    /**
     * Returns a primitive long, so the type cannot express a missing parent as null. Any "not
     * found" result has to be a number.
     */
    long findParentCustomerId(long customerId);

    Settings2 findSettings(long id);

    /**
     * Takes an Android Location, plus an int radius in metres.
     */
    List<Customer2> listCustomersNearby(long salesOfficeId, Location location, int radiusMetres) throws BusinessException;

    /**
     * Both this method and filterAttributesByText return a filtered List<Attribute> from a
     * BrokerFilter and an input list. Here the keys are a String[]; filterAttributesByText takes a
     * single text.
     */
    List<Attribute> filterAttributes(long id, String[] customerIds, BrokerFilter typeIds, List<Attribute> orderIds);

    List<Unavailability> listUnavailabilities(Long customerId) throws BusinessException;

    Customer3 getCustomerDetails(Long id) throws BusinessException;

    /** Fills the customer's extra fields and unavailabilities, as the customer submit sends them. */
    void loadCustomerDetails(Customer2 customer) throws BusinessException;

    void saveSuggestions(Long attachmentId, List<Suggestion> customerId) throws BusinessException;

    List<CustomerProductAssociationInfoData> listProductAssociationInfo(Long productItemDocumentId) throws BusinessException;

    List<AttachmentInfo> listAttachmentInfo(Long id) throws BusinessException;

    void updateSuggestions(List<Suggestion> customerId) throws BusinessException;

    void clearCustomers() throws BusinessException;

    int countCustomersByCodes(long id, String[] customerIds);

    void updateCustomerText(Long customerId, String id, String numberFrom) throws BusinessException;

    void saveCustomers(List<Customer2> customers, Long id) throws BusinessException;

    /** Last (none-)parent customer sync date of the user's sales office; 0 when none is stored. */
    Long getParentCustomerFromDate(Long userSalesOfficeId);

    /**
     * This is the none-parent counterpart of getParentCustomerFromDate and is keyed the same way
     * by userSalesOfficeId.
     */
    Long getNoneParentCustomerFromDate(Long userSalesOfficeId);

    /** Keeps syncDate as the office's (none-)parent customer sync date, replacing the earlier one. */
    void saveParentCustomerSyncTime(Long syncDate, Long userSalesOfficeId) throws BusinessException;

    /**
     * This is the none-parent counterpart of saveParentCustomerSyncTime and takes the same
     * argument order, syncDate first.
     */
    void saveNoneParentCustomerSyncTime(Long syncDate, Long userSalesOfficeId) throws BusinessException;

    /** Keeps syncDate as the office's account infos sync date, replacing the earlier one. */
    void updateAccountsInfoSyncDate(Long syncDate, Long userSalesOfficeId) throws BusinessException;

    /** Keeps syncDate as the office's latest invoices infos sync date, replacing the earlier one. */
    void updateLatestInvoicesInfoSyncDate(Long syncDate, Long userSalesOfficeId) throws BusinessException;

    /** The customer with the given server key. */
    Customer2 getCustomerBySrvPk(Long srvPk, boolean withExtra) throws BusinessException;

    /**
     * Like findParentCustomerId, it returns a primitive long, so a missing match cannot be null.
     */
    long findCustomerIdByCode(long id, String docTypeId);

    void linkCustomers(Long idFrom, Long id) throws BusinessException;

    /**
     * The public modifier changes nothing, because interface methods are implicitly public.
     */
    public void saveCoupons(List<Coupon> dispatchDocumentNumber,
                   List<LocationRecord> locations) throws BusinessException;

    public void saveLocationRecords(List<LocationRecord> locations, List<LocationRecord> propertyDocument)
            throws BusinessException;

    /**
     * Unlike searchCustomersWithAttributes, it takes no attachmentTypeId or json, and it declares
     * no checked exception.
     */
    int countCustomersWithAttributes(long id, String[] customerIds, List<Attribute> attributes);

    Customer2 loadCustomer(Long id, boolean codes);

    List<Attribute> filterAttributesByText(long id, String text, BrokerFilter filter, List<Attribute> attributes);

    /**
     * The result element type is written fully qualified instead of imported.
     */
    List<app.model2.SelectableItem> getBankAccounts(Long customerId) throws BusinessException;
}
