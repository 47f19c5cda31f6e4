/*
 * Declares the data-access contract for customers and the records attached to them. It covers
 * single and bulk finders, counts, paged, filtered and location-based searches, and create,
 * update, link and delete operations. As an interface it holds no state and fixes no call order.
 * What it does fix is each method's parameter and return types, the nullability promised on two
 * results, and which checked exception each operation may raise.
 */
package app.customer.dao;

import app.model2.ChildCustomer;
import app.model2.Attachment;
import app.model2.Attribute;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.ContainerItem;
import app.model2.CustomerProductAssociationInfoData;
import app.model2.KeyValue;
import app.model2.NamedKey;
import app.model2.SalesDocument2;
import app.model2.SelectableItem;
import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.Unavailability;
import app.invoice.filter.BrokerFilter;
import app.entity.CustomerProductAssociateEntity;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.processor.model.AttachmentPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FinderException, CreateException, UpdateException and RemoveException are checked, so every
 * caller of a method that declares one must catch it or declare it in turn. Methods with no throws
 * clause can only fail with unchecked exceptions.
 */
public interface CustomerDao {

    void updateItems(List<NamedKey> param) throws UpdateException;

    long getCustomerTotal(long size, String sql);

    ArrayList<Customer2> getAllCustomers();

    void updateSchedule(ContainerItem schedule) throws UpdateException;

    long getCustomerCount(long size);

    Suggestion findRecordByKey(Long id) throws FinderException;

    Suggestion findRecordById(Long registeredCustId) throws FinderException;

    @NonNull
    List<Customer2> findCustomersByIds(List<Long> ids, boolean fillAccountInfo) throws FinderException;

    Suggestion findRecordByCustomerId(Long params) throws FinderException;

    void markDeletedByCustomer(long params);

    List<Suggestion> findAllRecords() throws FinderException;

    Customer2 getCustomerById(Long value, boolean initAccount) throws FinderException;

    void updateCustomer(Customer2 payload) throws UpdateException;

    Map<Long, Long> mapCustomerIds(List<Long> customerIds);

    Settings2 findHeaderByCustomerId(Long customerId) throws FinderException;

    void deleteCustomer(Long params) throws UpdateException;

    void saveProductAssociations(List<CustomerProductAssociateEntity> payload);

    void createCustomerLinks(List<Customer2> values, Long params) throws CreateException;

    void createCustomerItems(Long fkId, List<Suggestion> list) throws CreateException;

    void removeCustomer(Long params) throws RemoveException;

    SelectableItem findDetailByCustomer(Long params) throws FinderException;

    List<SelectableItem> findDetailsByCustomer(Long customerId) throws FinderException;

    void updateRecord(SalesDocument2 payload) throws UpdateException;

    void createRecord(SalesDocument2 payload) throws CreateException;

    SalesDocument2 findDocumentById(Long id, boolean fillDetails) throws FinderException;

    Customer2 loadCustomerById(Long nodeId, boolean fillAssociatedInfo) throws FinderException;

    /**
     * Declares both FinderException and UpdateException, so a caller has to handle a failed lookup
     * as well as a failed write.
     */
    void linkCustomers(Long primaryId, Long linkedId) throws FinderException, UpdateException;

    void updateCustomerNames(Long customerid, String lastname, String error) throws UpdateException;

    List<Customer2> findCustomersByKey(long customerKey, String lastname) throws FinderException;

    void updateCustomerLinks(List<Customer2> siblings, Long customerKey) throws UpdateException;

    void updateCustomerCode(long srvPk, String registrationCode) throws UpdateException;

    @Nullable
    Long findOptionalCustomerId(Long key);

    void updateCustomerLink(Long customerid, Long id) throws UpdateException;

    void setCustomerActive(boolean active, long customerKey) throws UpdateException;

    boolean hasCustomer(Long key);

    List<Unavailability> findSchedulesByCustomer(Long containeritem);

    List<Attachment> findInstallmentsByCustomer(Long customerKey) throws FinderException;

    void updateExtraFields(List<KeyValue> newextrafields) throws UpdateException;

    Customer3 findAccountByCustomer(Long key) throws FinderException;

    void updateCustomerItems(Long id, List<Suggestion> customeritems) throws UpdateException;

    List<ChildCustomer> findLinkedRecordsByCustomer(Long key) throws FinderException;

    /**
     * Takes the same leading long and String[] as countRecords, which returns an int count instead
     * of a list.
     */
    List<Suggestion> findRecordsPaged(long value, String[] s, int i, String startdate);

    int countRecords(long value, String[] query);

    List<Customer2> findCustomersPaged(long hasPaging, String[] recordId, List<Attribute> newAutoSearchItem, int defaultLimit, String distancesAndIds, boolean isRechargeSearch) throws FinderException;

    /**
     * The public modifier here and at findCustomersNearLocationPaged adds nothing, because every
     * interface method is already implicitly public and abstract.
     */
    public List<Attribute> findItemsForCustomer(long itemGroup, String where, BrokerFilter brokerFilter, List<Attribute> currentSelectedItems);

    /**
     * Differs from findCustomersNearLocationPaged only in taking the where argument as one String
     * instead of a String[].
     */
    List<Customer2> findCustomersNearLocation(long itemGroup, String where, BrokerFilter brokerFilter, List<Attribute> currentSelectedItems, int recordLimit, String startDate, Location myLocation) throws FinderException;

    List<Attribute> findItemsByCustomer(Long id, Customer2 value);

    List<Attribute> findItemsByFilter(long itemGroup, String[] where, BrokerFilter brokerFilter, List<Attribute> currentSelectedItems);

    public List<Customer2> findCustomersNearLocationPaged(long itemGroup, String[] where, BrokerFilter brokerFilter, List<Attribute> currentSelectedItems, int recordLimit, String startDate, Location myLocation) throws FinderException;

    List<Customer2> findCustomersByCoordinates(long value, double[] locationcoordinates) throws FinderException;

    List<Customer2> findCustomersByColumns(String[] param) throws FinderException;

    List<Customer2> findCustomersByFilter(long value, String[] query, int limit, String body) throws FinderException;

    int countCustomers(long value, String[] query);

    /**
     * Takes the same arguments as countCustomers plus a list of selected Attribute items.
     */
    int countFilteredCustomers(long value, String[] query, List<Attribute> selectedItems);

    /**
     * Unlike findHeaderById, which takes the same Long and returns the same type, getHeaderById
     * declares no checked exception.
     */
    Settings2 getHeaderById(Long headerId);

    boolean existsById(Long locationId);

    List<Settings2> findHeadersByCustomer(Long key);

    Settings2 findHeaderById(Long key) throws FinderException;

    List<Settings2> findHeadersByIds(List<Long> headerIds, List<Integer> headerTypes);

    void updateHeader(Settings2 header) throws UpdateException;

    List<Settings2> findHeadersByCustomerAndType(Long key, List<Integer> headerTypes);

    List<AttachmentPair> findAttachmentPairs(long value);

    List<AttachmentPair> findAttachmentPairsByCustomer(Long id);

    /**
     * findCustomerById and fetchCustomerById share one signature, but only fetchCustomerById
     * declares FinderException, so only it can report a failed lookup through that checked
     * exception.
     */
    Customer2 findCustomerById(Long id, boolean fillExtra);

    Customer2 fetchCustomerById(Long id, boolean fillExtra) throws FinderException;

    void createAttachments(Long parentId, List<Attachment> value) throws CreateException;

    List<CustomerProductAssociationInfoData> findProductAssociations(long srvPk);

    void keepCurrentBrokerCustomers() throws UpdateException;

    /** Drops the current user sales office's customer links (as keepCurrentBrokerCustomers drops other brokers' ones); the customers stay. */
    void clearCustomers() throws UpdateException;

}
