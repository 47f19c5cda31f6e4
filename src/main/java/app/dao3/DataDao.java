/*
 * Declares one broad data-access contract over many entity types: single-entity finders, list
 * queries, batch create and update calls, removals and a few state flags. Most finders declare
 * FinderException. Every create and save method declares CreateException, every update, reset,
 * refresh, touch and commit method declares UpdateException, and every remove and clean method
 * declares RemoveException, so callers handle failures by kind of operation. Among list queries,
 * only listReservations declares a checked exception. Several finders come in pairs, taking either
 * a local id or a srvPk, as the parameter names show.
 */
package app.dao3;

import app.model2.AutoCompleteItem;
import app.model2.ContactLink;
import app.model2.Customer3;
import app.model2.Document2;
import app.model2.FormItem;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.PersonName;
import app.model2.Profile;
import app.model2.Reservation;
import app.model2.SalesArea2;
import app.model2.SelectableItem3;
import app.model2.Tag;
import app.model2.TextValue;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface DataDao {

	/**
	 * findSelectableItem takes a local id and findBank takes a srvPk, yet both return
	 * SelectableItem3, so the key's meaning depends on which method is called.
	 */
	SelectableItem3 findSelectableItem(Long id) throws FinderException;
	SelectableItem3 findBank(Long srvPk) throws FinderException;

	/**
	 * This takes the same two codes as findNamedEntryByCodesChecked but declares no checked
	 * exception, so a failed lookup cannot reach callers as FinderException.
	 */
	NamedEntry findNamedEntryByCodes(String parentWarehouseCode, String storehouseCode);

	/**
	 * Unlike most single-entity finders, this declares no FinderException.
	 */
	NamedEntry findNamedEntry(Long id);

	/**
	 * Returns the logo as raw bytes; callers own the array.
	 */
	byte[] findCorporationLogo();

	void createReservations(List<Reservation> items) throws CreateException;

	/**
	 * hasAny, isDirty, isValid and isEnabled take no arguments and declare no exceptions;
	 * isAvailable is the only flag that declares FinderException.
	 */
	boolean hasAny();

	void updateAll() throws UpdateException;

	/**
	 * saveCustomer and saveTextValue return a Long, while the create methods return void.
	 */
	Long saveCustomer(Customer3 entity) throws CreateException;

	void createProfiles(List<Profile> items) throws CreateException;

	void update(Long id) throws UpdateException;

	void remove(Long id) throws RemoveException;

	List<Profile> listProfiles();

	/**
	 * createOrders and updateOrders take an id along with the list, as do the contact-link and
	 * auto-complete batch methods.
	 */
	void createOrders(Long id, List<Order2> items) throws CreateException;

	ContactLink findContactLink(Long id) throws FinderException;

	FormItem findFormItem(Long id) throws FinderException;

	boolean isDirty();

	Document2 findRecord(Long id) throws FinderException;

	List<SalesArea2> listSalesAreas();

	AutoCompleteItem findAutoCompleteItem(Long id) throws FinderException;

	void touch(Long id) throws UpdateException;

	Profile findProfile(Long id) throws FinderException;
	Profile findPaymentAgreement(Long srvPk) throws FinderException;

	void refreshAll() throws UpdateException;

	/**
	 * findOrder takes no key at all, unlike findOrderById and findOrderByCode.
	 */
	Order2 findOrder() throws FinderException;

	void removeAll() throws RemoveException;

	Customer3 findCustomer(Long id) throws FinderException;

	SelectableItem3 findSelectableItemById(Long id) throws FinderException;

	void createRecord(Document2 entity) throws CreateException;

	List<SelectableItem3> listSelectableItems();

	List<FormItem> listFormItems();

	void createSelectableItems(List<SelectableItem3> items) throws CreateException;

	List<PersonName> listPersonNames();

	ContactLink findContactLinkById(Long id) throws FinderException;

	List<FormItem> listAllFormItems();

	List<Tag> listTags();

	Document2 findCurrentRecord() throws FinderException;
	Document2 findCurrentDocument() throws FinderException;

	void commit() throws UpdateException;

	boolean isValid();

	/**
	 * clean removes by a list of ids, while remove and removeById each take a single id.
	 */
	void clean(List<Long> ids) throws RemoveException;

	AutoCompleteItem findAutoCompleteItemById(Long id) throws FinderException;

	void updateTags(List<Tag> items) throws UpdateException;

	void updateRecord(Document2 entity) throws UpdateException;

	/**
	 * This is the only list query scoped by a customer id and the only one that declares
	 * FinderException.
	 */
	List<Reservation> listReservations(Long customerId) throws FinderException;

	void resetState() throws UpdateException;

	/**
	 * The caller supplies the columns to read here, while listAutoCompleteItems takes only the id.
	 */
	List<AutoCompleteItem> listAutoCompleteItemsByColumns(Long id, String[] columns);

	List<AutoCompleteItem> listAutoCompleteItems(Long id);

	/**
	 * The two keys are of different kinds: the sales area is named by srvPk and the office by a
	 * local id.
	 */
	boolean isSalesAreaOutsideOffice(Long salesAreaSrvPk, Long salesOfficeId);

	Document2 findRecordByKey(Long id) throws FinderException;

	SalesArea2 findSalesArea(Long id) throws FinderException;
	SalesArea2 findSalesType(Long srvPk) throws FinderException;

	void createTags(List<Tag> items) throws CreateException;

	void updateSalesAreas(List<SalesArea2> items) throws UpdateException;

	void updateProfiles(List<Profile> items) throws UpdateException;

	void updateSelectableItems(List<SelectableItem3> items) throws UpdateException;

	List<Tag> listAllTags();

	List<NamedEntry> listNamedEntriesByName(String name);

	List<Order2> listOrders();

	void resetAll() throws UpdateException;

	void updateFormItems(List<FormItem> items) throws UpdateException;

	TextValue findTextValue(Long id) throws FinderException;

	List<NamedEntry> listNamedEntries();

	void updateHasDelete(Long id) throws UpdateException;

	/**
	 * updateContactLinks and createContactLinks take the list first and the id second, the reverse
	 * of the order methods.
	 */
	void updateContactLinks(List<ContactLink> items, Long id) throws UpdateException;

	void removeById(Long id) throws RemoveException;

	FormItem findFormItemById(Long id) throws FinderException;

	/**
	 * This is the checked counterpart of findNamedEntryByCodes, declaring FinderException for the
	 * same pair of codes.
	 */
	NamedEntry findNamedEntryByCodesChecked(String parentWarehouseCode, String storehouseCode)
			throws FinderException;
	/**
	 * This looks an entry up by a type and a code, not by an id.
	 */
	NamedEntry findLookupByCodes(String type, String code) throws FinderException;

	void createSalesAreas(List<SalesArea2> items) throws CreateException;

	void createContactLinks(List<ContactLink> items, Long id) throws CreateException;

	Order2 findOrderByCode(Long code) throws FinderException;
	Order2 findCurrency(Long srvPk) throws FinderException;

	Long saveTextValue(TextValue entity) throws CreateException;

	List<ContactLink> listContactLinks();

	Order2 findOrderById(Long id) throws FinderException;
	Order2 findCurrencyById(Long id) throws FinderException;

	boolean isEnabled();

	List<Profile> listActiveProfiles();

	void refreshState() throws UpdateException;

	void createFormItems(List<FormItem> items) throws CreateException;

	List<ContactLink> listContactLinksFor(Long id);

	void updateOrders(Long id, List<Order2> items) throws UpdateException;

	List<SalesArea2> listAllSalesAreas();

	Profile findProfileById(Long id) throws FinderException;
	Profile findPaymentAgreementById(Long id) throws FinderException;

	void createPersonNames(List<PersonName> items) throws CreateException;

	void createAutoCompleteItems(Long id, List<AutoCompleteItem> items) throws CreateException;

	/**
	 * This finds a person by name and declares FinderException, while listPersonNames declares
	 * none.
	 */
	PersonName findPersonNameByName(String name) throws FinderException;

	boolean isAvailable() throws FinderException;

	SalesArea2 findSalesAreaById(Long id) throws FinderException;
	SalesArea2 findSalesTypeById(Long id) throws FinderException;

	void updateAutoCompleteItems(Long id, List<AutoCompleteItem> items) throws UpdateException;

}
