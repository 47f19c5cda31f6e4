package app.sales;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.AutoCompleteItem;
import app.model2.ContactLink;
import app.model2.Document2;
import app.model2.Document4;
import app.model2.FormItem;
import app.model2.FormSection;
import app.model2.Profile;
import app.model2.LinkedNode;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.PersonName;
import app.model2.Profile;
import app.model2.Plan;
import app.model2.Reservation;
import app.model2.SalesArea2;
import app.model2.SelectableItem3;
import app.model2.Tag;
import app.network.ApiRequest.ApiOperation;
import app.plant.PlantDao;
import app.store.dao.StoreDao;
import app.service.*;
import app.service.BaseService;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import app.util.SessionManager;
import com.sg.norsalor.dao.exception.*;
import java.util.ArrayList;
import java.util.List;
import transaction.TransactionManager;

/**
 * Lookups, sales areas, plans and the other base data, delegated to the sales database DAO.
 */
public class DistributionFacade2 implements StockService {

    private TransactionManager transactionManager = new TransactionManager();
    private DataDao lookupDao;
    private UserSlofDao syncDao;

    protected DistributionFacade2() {
        lookupDao = new SalesDatabaseDao(transactionManager.getSession());
        syncDao = new SyncDao(transactionManager.getSession());
    }

    /**
     * The stored sync date when exactly one mark exists, otherwise 0L (sync from the start).
     */
    private static Long syncDateOf(List<LinkedNode> marks) {
        if (marks.size() == 1) {
            return marks.get(0).getLevel();
        }
        return 0L;
    }

    /**
     * Stores the received currencies of the sales office: a known server key is updated (its office link live again), others are added; the sync date is kept as the office's one currency mark.
     */
    @Override
    public void saveOrders(Long codeReservationRuleId, List<Order2> account, Long authCode) throws BusinessException {
        try {
            transactionManager.reset();
            List<Order2> newCurrencies = new ArrayList<>();
            List<Order2> knownCurrencies = new ArrayList<>();
            for (Order2 currency : account) {
                try {
                    lookupDao.findCurrency(currency.getOwnerId());
                    knownCurrencies.add(currency);
                } catch (FinderException e) {
                    newCurrencies.add(currency);
                }
            }
            lookupDao.createOrders(codeReservationRuleId, newCurrencies);
            lookupDao.updateOrders(codeReservationRuleId, knownCurrencies);
            replaceSyncMark(ApiOperation.Currencies, codeReservationRuleId, authCode);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Marks the currency links of the current sales office deleted before a currency sync.
     */
    @Override
    public void clearOrders() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.update(SessionManager.getInstance().getCurrentSalesOfficeId());
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the received sales types: a known server key is updated (and live again), others are added; the sync date is kept as the one sales type mark.
     */
    @Override
    public void saveSalesAreas(List<SalesArea2> documentsRelations, Long copyOrderHeaderId) throws BusinessException {
        try {
            transactionManager.reset();
            List<SalesArea2> newTypes = new ArrayList<>();
            List<SalesArea2> knownTypes = new ArrayList<>();
            for (SalesArea2 type : documentsRelations) {
                try {
                    lookupDao.findSalesType(type.getLinkedId());
                    knownTypes.add(type);
                } catch (FinderException e) {
                    newTypes.add(type);
                }
            }
            lookupDao.createSalesAreas(newTypes);
            lookupDao.updateSalesAreas(knownTypes);
            replaceSyncMark(ApiOperation.SalesType, null, copyOrderHeaderId);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Marks every sales type deleted before a sales type sync.
     */
    @Override
    public void clearSalesAreas() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.updateAll();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Marks every payer type deleted before a payer type sync.
     */
    @Override
    public void clearTags() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.commit();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public com.sg.norsalor.data.UserData getUserInfo() throws BusinessException {
        return app.util.SessionManager.getInstance().getCurrentUser();
    }

    @Override
    public Order2 getCurrentOrder() throws BusinessException {
        try {
            return lookupDao.findOrder();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The store with the server key.
     */
    @Override
    public FormSection getFormSection(Long id) throws BusinessException {
        try {
            return new StoreDao(transactionManager.getSession()).findItem(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * All stores.
     */
    @Override
    public List<FormSection> listFormSections() {
        return new StoreDao(transactionManager.getSession()).findAll();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long findParentId(Long authCodeId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void clearFormSections() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long findOrderHeaderId(Long copyOrderHeaderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContactLink getContactLink(Long copyOrderHeaderId) {
        try {
            return lookupDao.findContactLink(copyOrderHeaderId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Profile findPaymentAgreementById(Long id) {
        try {
            return lookupDao.findProfileById(id);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public NamedEntry findAddress(String number, String str) {
        return lookupDao.findNamedEntryByCodes(number, str);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long findAuthCodeId(Long authCode) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long getBranchId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Profile getKind(Long id) {
        // The payment agreement by its server key (PAYMENT_AGREEMENT_SRV_PK, as saveKinds matches them).
        try {
            return lookupDao.findPaymentAgreement(id);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public NamedEntry getAddress(Long authCodeId) {
        return lookupDao.findNamedEntry(authCodeId);
    }

    @Override
    public AutoCompleteItem getAutoCompleteItem(Long id) throws BusinessException {
        try {
            return lookupDao.findAutoCompleteItem(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long getMaxId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteOrderHeader(Long copyOrderHeaderId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the received payment agreements: a known server key is updated (and live again), others are added; the sync date is kept as the one payment agreement mark.
     */
    @Override
    public void saveKinds(List<Profile> products, Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            List<Profile> newKinds = new ArrayList<>();
            List<Profile> knownKinds = new ArrayList<>();
            for (Profile kind : products) {
                try {
                    lookupDao.findPaymentAgreement(kind.getOwnerId());
                    knownKinds.add(kind);
                } catch (FinderException e) {
                    newKinds.add(kind);
                }
            }
            lookupDao.createProfiles(newKinds);
            lookupDao.updateProfiles(knownKinds);
            replaceSyncMark(ApiOperation.PaymentAgreements, null, documentId);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The plant with the server key.
     */
    @Override
    public Plan getPlan(Long id) throws BusinessException {
        try {
            Document4 plant = new PlantDao(transactionManager.getSession()).findAssignment(id);
            Plan plan = new Plan();
            plan.setId(plant.getFirstId());
            plan.setTitle(plant.getTitle());
            plan.setSubtitle(plant.getSubtitle());
            plan.setParentId(plant.getParentId());
            return plan;
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Stores the received sales areas of the sales office: a known server key is updated (its office link live again), others are added; the sync date is kept as the office's one sales area mark.
     */
    @Override
    public void saveContactLinks(List<ContactLink> marks, Long documentId, Long marksType) throws BusinessException {
        try {
            transactionManager.reset();
            List<ContactLink> newAreas = new ArrayList<>();
            List<ContactLink> knownAreas = new ArrayList<>();
            for (ContactLink area : marks) {
                try {
                    // updateContactLinks finds the area by its row id
                    area.setId(lookupDao.findContactLink(area.getSecondId()).getId());
                    knownAreas.add(area);
                } catch (FinderException e) {
                    newAreas.add(area);
                }
            }
            lookupDao.createContactLinks(newAreas, marksType);
            lookupDao.updateContactLinks(knownAreas, marksType);
            replaceSyncMark(ApiOperation.SalesArea, marksType, documentId);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Marks every payment agreement deleted before a payment agreement sync.
     */
    @Override
    public void clearKinds() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.resetState();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Marks the sales-area links of the current sales office deleted before a sales area sync.
     */
    @Override
    public void clearContactLinks() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.touch(SessionManager.getInstance().getCurrentSalesOfficeId());
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<ContactLink> listContactLinks(Long documentId) {
        return lookupDao.listContactLinksFor(documentId);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasPlans() {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the received regional divisions of the user's office: one the office already holds is updated (its link live again), others are added.
     */
    @Override
    public void saveAutoCompleteItems(Long typeId, List<AutoCompleteItem> productFilter) throws BusinessException {
        try {
            transactionManager.reset();
            List<Long> heldKeys = new ArrayList<>();
            for (AutoCompleteItem held : lookupDao.listAutoCompleteItems(typeId)) {
                heldKeys.add(held.getSecondaryId());
            }
            List<AutoCompleteItem> newDivisions = new ArrayList<>();
            List<AutoCompleteItem> knownDivisions = new ArrayList<>();
            for (AutoCompleteItem division : productFilter) {
                if (heldKeys.contains(division.getSecondaryId())) {
                    knownDivisions.add(division);
                } else {
                    newDivisions.add(division);
                }
            }
            lookupDao.createAutoCompleteItems(typeId, newDivisions);
            lookupDao.updateAutoCompleteItems(typeId, knownDivisions);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public PersonName findPersonName(String number) throws BusinessException {
        try {
            return lookupDao.findPersonNameByName(number);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void deleteSubtask(Long subtaskId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<NamedEntry> listLookups(String type) {
        return lookupDao.listNamedEntriesByName(type);
    }

    @Override
    public List<FormItem> listFormItems() {
        return lookupDao.listFormItems();
    }

    /**
     * Marks every customer extra field deleted before an extra field sync.
     */
    @Override
    public void clearFormItems() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.refreshState();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Order2 getOrder(Long addressId) {
        try {
            return lookupDao.findOrderById(addressId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The payment agreements that are not deleted.
     */
    @Override
    public List<Profile> listKinds() {
        return lookupDao.listProfiles();
    }

    @Override
    public NamedEntry findAddressByNumber(String number, String str) {
        try {
            return lookupDao.findNamedEntryByCodesChecked(number, str);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the received payer types: a known code is updated (and live again), others are added; the sync date is kept as the one payer type mark.
     */
    @Override
    public void saveTags(List<Tag> path, Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            List<String> heldCodes = new ArrayList<>();
            for (Tag held : lookupDao.listTags()) {
                heldCodes.add(held.getName());
            }
            List<Tag> newTags = new ArrayList<>();
            List<Tag> knownTags = new ArrayList<>();
            for (Tag tag : path) {
                if (heldCodes.contains(tag.getName())) {
                    knownTags.add(tag);
                } else {
                    newTags.add(tag);
                }
            }
            lookupDao.createTags(newTags);
            lookupDao.updateTags(knownTags);
            replaceSyncMark(ApiOperation.PayerType, null, documentId);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<SelectableItem3> listSelectableItems() {
        return lookupDao.listSelectableItems();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasSelectableItems() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Tag> listTags() {
        return lookupDao.listTags();
    }

    /**
     * The stored corporation record; none stored yet gives a BusinessException.
     */
    @Override
    public Document2 getDocument() throws BusinessException {
        try {
            return lookupDao.findCurrentRecord();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public boolean isDataReceiveAllowed() {
        try {
            return lookupDao.findCurrentRecord() != null;
        } catch (FinderException e) {
            return false;
        }
    }

    /**
     * Stores the received banks: a known server key is updated (and live again), others are added; the sync date is kept as the one bank mark.
     */
    @Override
    public void saveSelectableItems(List<SelectableItem3> users, Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            List<SelectableItem3> newBanks = new ArrayList<>();
            List<SelectableItem3> knownBanks = new ArrayList<>();
            for (SelectableItem3 bank : users) {
                try {
                    lookupDao.findSelectableItem(bank.getServerPk());
                    knownBanks.add(bank);
                } catch (FinderException e) {
                    newBanks.add(bank);
                }
            }
            lookupDao.createSelectableItems(newBanks);
            lookupDao.updateSelectableItems(knownBanks);
            replaceSyncMark(ApiOperation.Banks, null, documentId);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException e) {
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
    public boolean hasTags() {
        throw new UnsupportedOperationException();
    }

    /**
     * Marks every bank deleted before a bank sync.
     */
    @Override
    public void clearSelectableItems() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.refreshAll();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores the corporation record the server sent: overwrites the row with its server key, or
     * adds it when there is none.
     */
    @Override
    public void setDocument(Document2 document) throws BusinessException {
        try {
            transactionManager.reset();
            try {
                lookupDao.findRecord(document.getLinkedId2());
                lookupDao.updateRecord(document);
            } catch (FinderException e) {
                lookupDao.createRecord(document);
            }
            transactionManager.commit();
        } catch (UpdateException | CreateException | BusinessException e) {
            transactionManager.commitQuietly();
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Marks every stored corporation row deleted; setDocument marks the received one live again.
     */
    @Override
    public void markCorporationsDeleted() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.resetAll();
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public boolean isSalesAreaOutsideOffice(Long salesAreaSrvPk, Long salesOfficeId) {
        return lookupDao.isSalesAreaOutsideOffice(salesAreaSrvPk, salesOfficeId);
    }

    @Override
    public List<Reservation> listReservations(Long orderHeaderId) throws BusinessException {
        try {
            return lookupDao.listReservations(orderHeaderId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasReservations() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PersonName> listPersonNames() {
        return lookupDao.listPersonNames();
    }

    @Override
    public List<SalesArea2> listSalesAreas() {
        return lookupDao.listSalesAreas();
    }

    @Override
    public List<ContactLink> listSalesAreas(Long salesOfficeId) {
        return lookupDao.listContactLinksFor(salesOfficeId);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public boolean hasSalesAreas() {
        throw new UnsupportedOperationException();
    }

    /**
     * The stores of the plant (local id) that are not deleted.
     */
    @Override
    public List<FormSection> listFormSectionsById(Long id) {
        return new StoreDao(transactionManager.getSession()).findItemsById(id);
    }

    @Override
    public List<Document4> getPlants() {
        return new PlantDao(transactionManager.getSession()).findAll();
    }

    @Override
    public void savePlants(Long salesOfficeId, List<Document4> plants, Long syncDate) throws BusinessException {
        PlantDao plantDao = new PlantDao(transactionManager.getSession());
        try {
            transactionManager.reset();
            List<Document4> newPlants = new ArrayList<>();
            List<Document4> knownPlants = new ArrayList<>();
            for (Document4 plant : plants) {
                try {
                    plantDao.findAssignment(plant.getParentId());
                    knownPlants.add(plant);
                } catch (FinderException e) {
                    newPlants.add(plant);
                }
            }
            plantDao.createItems(salesOfficeId, newPlants);
            plantDao.updateItems(salesOfficeId, knownPlants);
            // each plant's stores: the known ones updated, the new ones inserted (StoreDao.updateItems)
            StoreDao storeDao = new StoreDao(transactionManager.getSession());
            for (Document4 plant : plants) {
                storeDao.updateItems(plantDao.findAssignment(plant.getParentId()).getId(), plant.getChildren());
            }
            replaceSyncMark(ApiOperation.Plant, salesOfficeId, syncDate);
            transactionManager.commit();
        } catch (CreateException | UpdateException | RemoveException | FinderException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void markOfficePlantLinksDeleted() throws BusinessException {
        PlantDao plantDao = new PlantDao(transactionManager.getSession());
        try {
            transactionManager.reset();
            plantDao.deactivate(SessionManager.getInstance().getCurrentSalesOffice().getId());
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void removePlantsSyncDate() throws BusinessException {
        Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
        try {
            transactionManager.reset();
            for (LinkedNode mark : syncDao.findByUser(ApiOperation.Plant, salesOfficeId)) {
                syncDao.delete(mark.getId());
            }
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void clearRegionalDivisions(Long userOfficeId) throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.updateHasDelete(userOfficeId);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Long getBanksLastSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.Banks));
    }

    @Override
    public Long getLastCurrencySyncTime(Long salesOfficeId) {
        return syncDateOf(syncDao.findByUser(ApiOperation.Currencies, salesOfficeId));
    }

    @Override
    public Long getLastShiftSyncTime(Long salesOfficeId) {
        return syncDateOf(syncDao.findByUser(ApiOperation.DistributionShift, salesOfficeId));
    }

    @Override
    public Long getPayerTypesLastSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.PayerType));
    }

    @Override
    public Long getPaymentAgreementsLastSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.PaymentAgreements));
    }

    @Override
    public Long getPaymentServicesProvidersLastSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.PaymentServicesProviders));
    }

    @Override
    public Long getPlantsLastSyncDate(Long salesOfficeId) {
        return syncDateOf(syncDao.findByUser(ApiOperation.Plant, salesOfficeId));
    }

    @Override
    public Long getSalesAreasLastSyncDate(Long salesOfficeId) {
        return syncDateOf(syncDao.findByUser(ApiOperation.SalesArea, salesOfficeId));
    }

    @Override
    public Long getSalesTypesLastSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.SalesType));
    }

    @Override
    public Long getAccountsInfoSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.GetAccountInfo));
    }

    @Override
    public Long getLatestInvoicesInfoSyncDate() {
        return syncDateOf(syncDao.findAll(ApiOperation.CustomersLatestInvoicesInfoProcessor));
    }

    /**
     * Removes the administration pages of the user's sales office.
     */
    @Override
    public void clearReservations() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.removeById(SessionManager.getInstance().getCurrentUserSalesOfficeId());
            transactionManager.commit();
        } catch (RemoveException e) {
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
    public void clearPlans() throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SalesArea2 getSalesArea(Long id) {
        try {
            return lookupDao.findSalesArea(id);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<SalesArea2> listAllSalesAreas() {
        return lookupDao.listAllSalesAreas();
    }

    @Override
    public void saveReservations(List<Reservation> taskDuration, Long userId) throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.createReservations(taskDuration);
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
    public Long getDefaultStockId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] loadCorporationLogo() throws BusinessException {
        return lookupDao.findCorporationLogo();
    }

    /**
     * Stores the received customer extra fields: a known server key is updated (and live again), others are added.
     */
    @Override
    public void saveFormItems(List<FormItem> formReference, Long authCode, Long langCode) throws BusinessException {
        try {
            transactionManager.reset();
            List<FormItem> newFields = new ArrayList<>();
            List<FormItem> knownFields = new ArrayList<>();
            for (FormItem field : formReference) {
                try {
                    lookupDao.findFormItemById(field.getServerPk());
                    knownFields.add(field);
                } catch (FinderException e) {
                    newFields.add(field);
                }
            }
            lookupDao.createFormItems(newFields);
            lookupDao.updateFormItems(knownFields);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Removes every payment services provider before a provider sync.
     */
    @Override
    public void clearPersonNames() throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.removeAll();
            transactionManager.commit();
        } catch (RemoveException e) {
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
    public void savePlans(Long id, List<Plan> lineCode, Long documentId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long getLastUpdateId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<AutoCompleteItem> searchAutoCompleteItems(Long id, String[] str) throws BusinessException {
        return lookupDao.listAutoCompleteItemsByColumns(id, str);
    }

    /**
     * Not supported by this service.
     */
    @Override
    public List<Plan> listPlans() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void savePersonNames(List<PersonName> path, Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            lookupDao.createPersonNames(path);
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
    public boolean hasFormItems() {
        throw new UnsupportedOperationException();
    }

    /**
     * Drops the kind's sync marks (of the one office where sortOrder is given) and keeps this sync's date as its one mark.
     */
    private void replaceSyncMark(ApiOperation operation, Long sortOrder, Long level) throws CreateException, RemoveException {
        for (LinkedNode mark : sortOrder == null ? syncDao.findAll(operation) : syncDao.findByUser(operation, sortOrder)) {
            syncDao.delete(mark.getId());
        }
        LinkedNode mark = new LinkedNode();
        mark.setPayload(operation);
        mark.setSortOrder(sortOrder);
        mark.setLevel(level);
        syncDao.create(mark);
    }
}
