package app.survey.db;

import app.model2.Annotation2;
import app.model2.GarlaTo2;
import app.model2.Document5;
import app.model2.LookupOption;
import app.model2.MeasurementRecord;
import app.model2.Reminder;
import app.model2.ScheduledActivity;
import app.model2.ServiceOrder;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

/**
 * Local store of customer surveys (GarlaTo): survey definitions, their items and field specs,
 * the instances made on a tour and the entities and field values recorded in them.
 */
public interface SurveyDao {

    Long createSurvey(UnitSelection kpsEntity) throws CreateException;

    void updateSurveyInstanceEntity(Long visibilityRecordId, Long status) throws UpdateException;

    List<Reminder> findSurveyInstances(Long tourItemId);

    List<VisibilityRecord> createSurveyEntities(Long surveyInstanceId, List<UnitSelection> dynamicInstanceEntities, Boolean isVisible) throws CreateException;

    byte[] getSurveyAttachment(Long dynamicCustomerFieldSpecId, Long surveyInstanceEntityId);

    List<VisibilityRecord> findSurveyEntities(Long id, Boolean isDone);

    void insertSurveyFieldValues(List<Annotation2> fieldValues) throws CreateException;

    void insertSurveyItems(List<GarlaTo2> surveyItems) throws CreateException;

    void clearSurveyInstances(Long visitId);

    void updateSurveyInstance(Reminder reminder) throws UpdateException;

    Reminder findSurveyInstance(Long id) throws FinderException;

    List<Reminder> findSurveyInstancesByTour(Long id) throws FinderException;

    Document5 findSurveyById(Long id) throws FinderException;

    boolean hasSurveyInstances(Long tourId);

    List<ScheduledActivity> findSurveyFieldSpecs(Long garlaToId, Boolean isValid);

    VisibilityRecord findSurveyEntity(Long surveyInstanceId, Long entityId) throws FinderException;

    UnitSelection findSurveySpec(Long id) throws FinderException;

    void removeSurveyInstance(Long surveyId) throws RemoveException;

    List<GarlaTo2> findSurveyItemsByName(String activityType, boolean isFile, Long instanceId);

    Reminder findSurveyInstanceByKeys(Long tourItemId, Long garlaToId) throws FinderException;

    VisibilityRecord findSurveyEntityById(Long id);

    List<MeasurementRecord> findLookupValues(List<Long> lookupIds) throws FinderException;

    void removeSurveyItems(ServiceOrder visit, List<GarlaTo2> surveyItems) throws RemoveException;

    List<GarlaTo2> findAllSurveyItems() throws FinderException;

    void setSurveyDone(Long id, boolean isDone) throws UpdateException;

    Long saveSurveyInstance(Reminder surveyInstance) throws CreateException;

    VisibilityRecord createSurveyEntity(Long surveyInstanceId, Long entityId, Boolean isVisible) throws CreateException;

    GarlaTo2 findSurveyItem(Long id) throws FinderException;

    ScheduledActivity findSurveyFieldSpec(Integer activityType, Long garlaToId) throws FinderException;

    void removeSurveyEntities(Long docId) throws RemoveException;

    List<LookupOption> findPlannedSurveys(long id) throws FinderException;

    void removeSurveysByCustomer(Long customerId) throws RemoveException;

    List<Long> findSurveyInstanceIds();

    List<Document5> findAllSurveys() throws FinderException;

    void updateSurveyInstanceDetails(Reminder reminder) throws UpdateException;

    List<Long> findSurveyItemIds(String activityType, boolean isFile, Long instanceId);

    Long findSurveyEntityId(Long dynamicCustomerFieldSpecId, Long surveyInstanceEntityId) throws FinderException;

    void removeSurveyEntity(Long surveyInstanceEntityId) throws RemoveException;

    GarlaTo2 findSurveyItemByServerId(Long id) throws FinderException;
}
