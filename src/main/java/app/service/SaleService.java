/*
 * Client record contract on DocumentService, extended by ClientService, ContractService,
 * VisitService and SupplierService. Clients are handled as BaseEntity records: looked up by id,
 * code, owner or for update, then stored, renamed, merged, activated or deleted. Searches,
 * filters, pages and counts take long positional argument lists mixing String arrays, Attribute
 * lists, ids and flags, most ending with PolicyInterpretationFilterData and FilterConfig values.
 */
package app.service;

import app.model2.Attribute;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.BaseEntity;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.CartItem;
import app.model4.PolicyInterpretationFilterData;
import products.filter.FilterConfig;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface SaleService extends DocumentService {

    boolean isSaleSynced(Long id) throws BusinessException;

    void updateClientRecord(Long clientId, BaseEntity entity) throws BusinessException;

    List<CartItem> searchSaleReturns(String[] caller, List<Attribute> whereClause, int invoiceId, String invoiceAlreadyExistsMessage, boolean addressId, boolean updateBatchIds, Long customerProduct, Long deliveryId, int batchKey, boolean searchResult, List<CartItem> depositRefundId, PolicyInterpretationFilterData filterResult, FilterConfig filterConfig) throws BusinessException;

    List<Attribute> filterClientRecords(String selectedCliendId, List<Attribute> deliveryId, boolean recordDiff, Long value, Long code, @Nullable PolicyInterpretationFilterData filterData, @Nullable FilterConfig filterBank);

    /**
     * Matches filterClientRecords except for an extra Long before the boolean, so a call moved
     * between the two shifts every later argument.
     */
    List<Attribute> filterClientRecordsByRoute(String selectedCliendId, List<Attribute> selectedItems, Long deliveryId, boolean error, Long value, Long code, @Nullable PolicyInterpretationFilterData filterData, @Nullable FilterConfig filterBank);

    boolean isClientActive(Long clientId) throws BusinessException;

    boolean checkClientCode(String code, boolean emailSubject) throws BusinessException;

void renameClients(List<String> element, String suggestionListId, String item) throws BusinessException;

    List<CartItem> listClientsByIds(List<Attribute> disposableVoucherReason, List<Long> validationMessageVisibilityStates, boolean totalCounts) throws BusinessException;

    List<CartItem> searchClientRecords(String[] response, List<Attribute> editTags, Long itemId, int departmentId, String formType, boolean location, boolean cliendId, Long productId, Long batchId, @Nullable PolicyInterpretationFilterData filterData, @Nullable FilterConfig filterBank);

    /**
     * Takes a subset of searchClientRecords' arguments in the same order, without its int, String,
     * second boolean and both filter values.
     */
    int countClientRecords(String[] response, List<Attribute> editTags, Long itemId, boolean location, Long productId, Long batchId);

    List<NamedEntry> listZonesForFilter(Customer2 customer);

    List<Attribute> pageClientRecords(String[] response, List<Attribute> editTags, Long itemId, boolean clientId, Long productId, Long batchId, @Nullable PolicyInterpretationFilterData filterData, @Nullable FilterConfig filterBank);

    int countFilteredClients(String[] response, List<Attribute> editTags, boolean orderId, Long itemId, Long productId, List<CartItem> deliverySentDate, String toStatus, Long detail, Long vendorId, Long createdAt) throws BusinessException;

    Long getClientSummaryId(SalesDocument name, boolean type) throws BusinessException;

    /**
     * All three parameters are Strings, so argument order is unchecked; updateClientNames takes a
     * Long client id first and declares BusinessException, this one neither.
     */
    void setClientNames(String name, String id, String item);

    boolean isClientBlocked(Long profileId, boolean error) throws BusinessException;

    /**
     * The ? extends BaseEntity wildcard lets callers read elements as BaseEntity but add nothing
     * except null; ClientService narrows this and listClientRecordsByRoute to ReturnInvoiceData.
     */
    List<? extends BaseEntity> listClientRecordsInPeriod(Date routeOrItemId, Date endAt) throws BusinessException;

    BaseEntity findClientByOwner(Long ownerId, boolean cliendId) throws BusinessException;

    List<? extends BaseEntity> listAllClientRecords();

    /**
     * ContractService overrides this with the two flag names swapped and VisitService keeps this
     * order; both return SalesDocument and drop BusinessException. Arguments bind by position,
     * whatever the names.
     */
    BaseEntity findClientForUpdate(Long houseId, boolean updateBatchIds, boolean active) throws BusinessException;

    Long getClientKey(BaseEntity id, boolean customerEmail) throws BusinessException;

void deleteClient(Long customerId) throws BusinessException;

    DrataNoItem findClientNote(Long customerId, boolean active);

    void updateClientNames(Long clientId, String id, String item) throws BusinessException;

    void saveClientRecord(BaseEntity amount) throws BusinessException;

    Date getClientDate(Long customerId) throws BusinessException;

    String getClientCode(Long id);

    CartItem findClientInList(List<Attribute> disposableVoucherReason, Long firstOrderId, boolean data) throws BusinessException;

    void setClientActive(BaseEntity deliveryDate, Boolean default_value);

    List<NumberedItemData> listCatalogs() throws BusinessException;

    boolean isClientInZone(Long userId, Long productId);

    BaseEntity findClientByCode(String code, boolean customerId) throws BusinessException;

    List<? extends BaseEntity> listClientRecordsByRoute(Long userId, Date endId, Date scheduleId) throws BusinessException;

    /**
     * Takes the code before the customer id, the reverse of the id-first order in
     * updateClientNames.
     */
    void setClientCode(String code, Long customerId) throws BusinessException;

void mergeClientRecords(List<SalesResponse> customerIds, List<SalesDocument> toCustomerId) throws BusinessException;

    Customer3 loadClientInfo(Long clientId) throws BusinessException;

    List<Attribute> filterClientList(String[] response, List<Attribute> editTags, boolean afterDate, Long itemId, Long productId, @Nullable PolicyInterpretationFilterData filterData, @Nullable FilterConfig filterBank);

    /**
     * Same leading arguments as filterClientList, then an extra List<CartItem> before the two
     * filter values; unlike filterClientList it declares BusinessException.
     */
    int countClientList(String[] response, List<Attribute> editTags, boolean location, Long itemId, Long productId, List<CartItem> deliverySentDate, @Nullable PolicyInterpretationFilterData filterData, @Nullable FilterConfig filterBank) throws BusinessException;
}
