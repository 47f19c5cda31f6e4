package app.sales;

import app.model2.Annotation2;
import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.Document5;
import app.model2.GarlaTo2;
import app.model2.LinkedNode;
import app.model2.LookupOption;
import app.model2.MeasurementRecord;
import app.model2.Reminder;
import app.model2.ScheduledActivity;
import app.model2.ServiceOrder;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;
import app.network.ApiRequest.ApiOperation;
import app.service.*;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import java.util.List;
import survey.GarlaToDao;
import transaction.TransactionManager;

/**
 * Customer surveys (GarlaTo) and their answers, delegated to the survey DAO.
 */
public class SurveyService implements DocumentRepository {

    private TransactionManager transactionManager = new TransactionManager();
    private GarlaToDao surveyDao;
    private UserSlofDao syncDao;

    protected SurveyService() {
        surveyDao = new GarlaToDao(transactionManager.getSession());
        syncDao = new SyncDao(transactionManager.getSession());
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void clearDocument(Long documentId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * The measurement unit (FK_MEUN) stored with the answer of the field spec sourceId on the instance
     * entity targetId (a unit-based question's unit).
     */
    @Override
    public Long createDocument(Long sourceId, Long targetId) throws BusinessException {
        try {
            return surveyDao.findSurveyEntityId(sourceId, targetId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Document5 findHeader(Long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyById(documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Takes the instance's answers back: every line (entity) of the instance is marked not done.
     */
    @Override
    public void cancelDocument(Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            for (VisibilityRecord line : surveyDao.findSurveyEntities(documentId, null)) {
                surveyDao.setSurveyDone(line.getId(), false);
            }
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<Long> searchIds(String filter, boolean includeGroups, Long groupId) {
        return surveyDao.findSurveyItemIds(filter, includeGroups, groupId);
    }

    /**
     * Removes the answers (field values) of the instance entity with this id.
     */
    @Override
    public void deleteLines(Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.removeSurveyEntity(documentId);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<Document5> listHeaders() throws BusinessException {
        try {
            return surveyDao.findAllSurveys();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The survey instances of the tour item serviceOrder: each active survey that the visit
     * activity's type (its status lookup code) asks for gets its instance for the customer first
     * (stored in status 4 when missing).
     */
    @Override
    public List<Reminder> queryDocuments(Customer2 customer2, Assignment2 assignment2, ServiceOrder serviceOrder) throws BusinessException {
        List<GarlaTo2> surveys = surveyDao.findSurveyItemsByName(assignment2.getStatus().getSortKey(), true, null);
        if (surveys != null) {
            for (GarlaTo2 survey : surveys) {
                Reminder instance = new Reminder();
                instance.setTourItemId(serviceOrder.getId());
                instance.setGarlaToId(survey.getId());
                instance.setCustomerId(customer2.getId());
                computeTotal(instance);
            }
        }
        try {
            return surveyDao.findSurveyInstancesByTour(serviceOrder.getId());
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Writes the instance's server key and status (matched by its GUID).
     */
    @Override
    public void updateDocument(Reminder reminder) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.updateSurveyInstance(reminder);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Writes the instance's detail columns (matched by its id), creating its location when new.
     */
    @Override
    public void updateDocumentDetails(Reminder reminder) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.updateSurveyInstanceDetails(reminder);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The survey entity (TBL_DM_SURVEY_ENTITY) with this id; null when it is not stored.
     */
    @Override
    public UnitSelection loadDocument(long id) throws BusinessException {
        try {
            return surveyDao.findSurveySpec(id);
        } catch (FinderException e) {
            return null;
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Long insertUnitSelection(UnitSelection unitSelection) throws BusinessException {
        try {
            return surveyDao.createSurvey(unitSelection);
        } catch (CreateException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Stores the server's answer for a sent instance: its server key and status, matched by GUID.
     */
    @Override
    public void saveDocument(Reminder reminder) throws BusinessException {
        updateDocument(reminder);
    }

    @Override
    public List<Long> listIds() throws BusinessException {
        return surveyDao.findSurveyInstanceIds();
    }

    /**
     * The active surveys that no activity type is bound to.
     */
    @Override
    public List<GarlaTo2> listOpenDocuments() throws BusinessException {
        try {
            return surveyDao.findAllSurveyItems();
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<GarlaTo2> searchDocuments(String filter, boolean includeGroups, Long groupId) {
        return surveyDao.findSurveyItemsByName(filter, includeGroups, groupId);
    }

    /**
     * The survey with this id, fully read (entities, groups, field specs, dependencies).
     */
    @Override
    public GarlaTo2 findFirstLine(Long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyItem(documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void markPosted(Long documentId, boolean posted) throws BusinessException {
        try {
            surveyDao.setSurveyDone(documentId, posted);
        } catch (UpdateException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Marks the tour (of the visit activity) with the ACTIVITY_TYPE lookup coded 7 (GarlaToDao.hasSurveyInstances);
     * false when the update fails.
     */
    @Override
    public boolean isPosted(Long documentId) {
        try {
            return surveyDao.hasSurveyInstances(documentId);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public VisibilityRecord findLine(Long documentId, Long lineId) throws BusinessException {
        try {
            return surveyDao.findSurveyEntity(documentId, lineId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public ScheduledActivity findPriceRule(Integer ruleId, Long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyFieldSpec(ruleId, documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Stores the received surveys (GarlaToDao keeps only this batch's surveys active) and keeps
     * documentId, the sync's upper bound, as their sync date.
     */
    @Override
    public void attachLines(List<GarlaTo2> lines, Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.insertSurveyItems(lines);
            // One mark for the surveys: the old one is replaced by this sync's date.
            for (LinkedNode mark : syncDao.findAll(ApiOperation.GarlaTo)) {
                syncDao.delete(mark.getId());
            }
            LinkedNode mark = new LinkedNode();
            mark.setPayload(ApiOperation.GarlaTo);
            mark.setLevel(documentId);
            syncDao.create(mark);
            transactionManager.commit();
        } catch (CreateException | RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void moveItem(Long sourceId, Long targetId) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.updateSurveyInstanceEntity(sourceId, targetId);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<MeasurementRecord> findAllHeaders(List<Long> documentIds) throws BusinessException {
        try {
            return surveyDao.findLookupValues(documentIds);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<VisibilityRecord> listSummaries(Long documentId, Boolean includeNotes) {
        return surveyDao.findSurveyEntities(documentId, includeNotes);
    }

    @Override
    public List<ScheduledActivity> listPayments(Long sourceId, Boolean ascending) throws BusinessException {
        return surveyDao.findSurveyFieldSpecs(sourceId, ascending);
    }

    /**
     * Removes the survey instance with this id and its entities.
     */
    @Override
    public void removeDocument(Long documentId) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.removeSurveysByCustomer(documentId);
            surveyDao.clearSurveyInstances(documentId);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The survey instance with this id.
     */
    @Override
    public Reminder findDocumentById(long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyInstance(documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long currentDocumentId() {
        throw new UnsupportedOperationException();
    }

    /**
     * The stored sync date when exactly one mark exists, otherwise 0L.
     */
    @Override
    public Long getGarlaToSyncDate() {
        List<LinkedNode> marks = syncDao.findAll(ApiOperation.GarlaTo);
        transactionManager.init();
        if (marks.size() == 1) {
            return marks.get(0).getLevel();
        }
        return 0L;
    }

    /**
     * The survey instances of the tour item with this id.
     */
    @Override
    public List<Reminder> listDocuments(Long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyInstancesByTour(documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * The entity groups of the survey with this id.
     */
    @Override
    public List<LookupOption> listHistory(Long documentId) throws BusinessException {
        try {
            return surveyDao.findPlannedSurveys(documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Whether the instance has been sent: the server has given it a key (SRV_PK).
     */
    @Override
    public boolean isLocked(Long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyInstance(documentId).getSrvPk() != null;
        } catch (FinderException e) {
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void saveAll(List<Annotation2> packingList) throws BusinessException {
        try {
            transactionManager.reset();
            surveyDao.insertSurveyFieldValues(packingList);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Stores a new survey instance (or finds the one of the same tour item and survey) and returns
     * its id.
     */
    @Override
    public long computeTotal(Reminder doc) throws BusinessException {
        try {
            transactionManager.reset();
            Long id = surveyDao.saveSurveyInstance(doc);
            transactionManager.commit();
            return id;
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Reminder findDocumentByNumber(Long exportType, Long documentId) throws BusinessException {
        try {
            return surveyDao.findSurveyInstanceByKeys(exportType, documentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public VisibilityRecord findSummary(Long documentId) {
        return surveyDao.findSurveyEntityById(documentId);
    }

    @Override
    public byte[] exportPdf(Long value, Long value1) throws BusinessException {
        return surveyDao.getSurveyAttachment(value, value1);
    }

    /**
     * Adds the given survey entities as lines of the instance doc.
     */
    @Override
    public List<VisibilityRecord> listPricedLines(Long doc, List<UnitSelection> list, boolean include) throws BusinessException {
        try {
            transactionManager.reset();
            List<VisibilityRecord> lines = surveyDao.createSurveyEntities(doc, list, include);
            transactionManager.commit();
            return lines;
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Adds the survey entity templateId as a line of the instance summaryId.
     */
    @Override
    public VisibilityRecord resolveSummary(Long summaryId, Long templateId, boolean useTemplate) throws BusinessException {
        try {
            transactionManager.reset();
            VisibilityRecord line = surveyDao.createSurveyEntity(summaryId, templateId, useTemplate);
            transactionManager.commit();
            return line;
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }
}
