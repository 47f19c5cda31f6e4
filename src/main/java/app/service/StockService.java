package app.service;

import app.model2.NamedEntry;
import app.model2.AutoCompleteItem;
import app.model2.ContactLink;
import app.model2.Document2;
import app.model2.Document4;
import app.model2.FormItem;
import app.model2.FormSection;
import app.model2.Order2;
import app.model2.PersonName;
import app.model2.Profile;
import app.model2.Plan;
import app.model2.Profile;
import app.model2.Reservation;
import app.model2.SalesArea2;
import app.model2.SelectableItem3;
import app.model2.Tag;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Local store for orders, sales areas, tags, form data, kinds, contact links, plans, reservations
 * and person names. Each save* has a matching clear* and usually a has* emptiness check.
 */
public interface StockService extends BaseService {

    /**
     * Saves a batch under the given ids. The clear* methods remove whole categories, not single
     * entries.
     */
    void saveOrders(Long codeReservationRuleId, List<Order2> account, Long authCode) throws BusinessException;

    void clearOrders() throws BusinessException;

    void saveSalesAreas(List<SalesArea2> documentsRelations, Long copyOrderHeaderId) throws BusinessException;

    void clearSalesAreas() throws BusinessException;

    void clearTags() throws BusinessException;

    Order2 getCurrentOrder() throws BusinessException;
    /** The signed-in user. */
    com.sg.norsalor.data.UserData getUserInfo() throws BusinessException;

    FormSection getFormSection(Long id) throws BusinessException;

    List<FormSection> listFormSections();

    Long findParentId(Long authCodeId);

    void clearFormSections() throws BusinessException;

    Long findOrderHeaderId(Long copyOrderHeaderId);

    ContactLink getContactLink(Long copyOrderHeaderId);

    Profile findPaymentAgreementById(Long id);

    /**
     * findAddress and findAddressByNumber both take a number and a second string. They differ only
     * by name, so keep each caller on the method it already uses.
     */
    NamedEntry findAddress(String number, String str);

    Long findAuthCodeId(Long authCode);

    Long getBranchId();

    Profile getKind(Long id);

    NamedEntry getAddress(Long authCodeId);

    AutoCompleteItem getAutoCompleteItem(Long id) throws BusinessException;

    Long getMaxId();

    void deleteOrderHeader(Long copyOrderHeaderId) throws BusinessException;

    void saveKinds(List<Profile> products, Long documentId) throws BusinessException;

    Plan getPlan(Long id) throws BusinessException;

    void saveContactLinks(List<ContactLink> marks, Long documentId, Long marksType) throws BusinessException;

    void clearKinds() throws BusinessException;

    void clearContactLinks() throws BusinessException;

    List<ContactLink> listContactLinks(Long documentId);

    boolean hasPlans();

    void saveAutoCompleteItems(Long typeId, List<AutoCompleteItem> productFilter) throws BusinessException;

    PersonName findPersonName(String number) throws BusinessException;

    void deleteSubtask(Long subtaskId) throws BusinessException;

    List<NamedEntry> listLookups(String type);

    List<FormItem> listFormItems();

    void clearFormItems() throws BusinessException;

    Order2 getOrder(Long addressId);

    List<Profile> listKinds();

    NamedEntry findAddressByNumber(String number, String str);

    void saveTags(List<Tag> path, Long documentId) throws BusinessException;

    List<SelectableItem3> listSelectableItems();

    boolean hasSelectableItems();

    List<Tag> listTags();

    Document2 getDocument() throws BusinessException;

    void saveSelectableItems(List<SelectableItem3> users, Long documentId) throws BusinessException;

    boolean hasTags();

    void clearSelectableItems() throws BusinessException;

    /**
     * Setter paired with getDocument. Unlike the getter, it declares no BusinessException.
     */
    void setDocument(Document2 document) throws BusinessException;

    /**
     * Whether data other than basic data may be received: only once basic data (the corporation
     * record) is stored.
     */
    boolean isDataReceiveAllowed();

    /** Marks the stored corporation records deleted before a corporation sync stores the new one. */
    void markCorporationsDeleted() throws BusinessException;

    boolean isSalesAreaOutsideOffice(Long salesAreaSrvPk, Long salesOfficeId);

    List<Reservation> listReservations(Long orderHeaderId) throws BusinessException;

    boolean hasReservations();

    List<PersonName> listPersonNames();

    List<SalesArea2> listSalesAreas();

    /** The sales areas (contact links) of the given sales office. */
    List<ContactLink> listSalesAreas(Long salesOfficeId);

    boolean hasSalesAreas();

    List<FormSection> listFormSectionsById(Long id);

    /** The plants of the current sales office. */
    List<Document4> getPlants();

    /**
     * Stores the plants of a sales office (new ones inserted, known ones updated) and keeps
     * syncDate as the office's plant sync date.
     */
    void savePlants(Long salesOfficeId, List<Document4> plants, Long syncDate) throws BusinessException;

    /** Soft-deletes the current sales office's plant links before a plant sync restores the ones it receives. */
    void markOfficePlantLinksDeleted() throws BusinessException;

    /** Drops the current sales office's plant sync date, so the plant sync receives every plant again. */
    void removePlantsSyncDate() throws BusinessException;

    /** Soft-deletes the regional divisions linked to the given user office. */
    void clearRegionalDivisions(Long userOfficeId) throws BusinessException;

    /**
     * Last sync dates, kept per sync operation (and office where one is given); 0 when none is
     * stored yet.
     */
    Long getBanksLastSyncDate();

    Long getLastCurrencySyncTime(Long salesOfficeId);

    Long getLastShiftSyncTime(Long salesOfficeId);

    Long getPayerTypesLastSyncDate();

    Long getPaymentAgreementsLastSyncDate();

    Long getPaymentServicesProvidersLastSyncDate();

    Long getPlantsLastSyncDate(Long salesOfficeId);

    Long getSalesAreasLastSyncDate(Long salesOfficeId);

    Long getSalesTypesLastSyncDate();

    /** Last sync date of the customers' account infos; 0 when none is stored. */
    Long getAccountsInfoSyncDate();

    /** Last sync date of the customers' latest invoices infos; 0 when none is stored. */
    Long getLatestInvoicesInfoSyncDate();

    void clearReservations() throws BusinessException;

    void clearPlans() throws BusinessException;

    SalesArea2 getSalesArea(Long id);

    List<SalesArea2> listAllSalesAreas();

    void saveReservations(List<Reservation> taskDuration, Long userId) throws BusinessException;

    Long getDefaultStockId();

    /**
     * Returns raw bytes. The format is defined by the implementation.
     */
    byte[] loadCorporationLogo() throws BusinessException;

    void saveFormItems(List<FormItem> formReference, Long authCode, Long langCode) throws BusinessException;

    void clearPersonNames() throws BusinessException;

    /**
     * Note the argument order: the id comes first, then the plan list, then the document id.
     */
    void savePlans(Long id, List<Plan> lineCode, Long documentId) throws BusinessException;

    Long getLastUpdateId();

    /**
     * Search terms are passed as an array, so an empty array is a valid argument.
     */
    List<AutoCompleteItem> searchAutoCompleteItems(Long id, String[] str) throws BusinessException;

    List<Plan> listPlans();

    void savePersonNames(List<PersonName> path, Long documentId) throws BusinessException;

    boolean hasFormItems();

}
