/*
 * Declares the document store contract. It covers headers, lines, summaries, payments and
 * reminders addressed by document id, and calls to create, clear, cancel, post, lock, move and
 * remove documents. It extends no base interface. Most calls declare BusinessException; searchIds,
 * searchDocuments, isPosted, currentDocumentId and getGarlaToSyncDate do not.
 */
package app.service;

import app.model2.Annotation2;
import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.GarlaTo2;
import app.model2.Document5;
import app.model2.LookupOption;
import app.model2.MeasurementRecord;
import app.model2.Reminder;
import app.model2.ScheduledActivity;
import app.model2.ServiceOrder;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface DocumentRepository{
    void clearDocument(Long documentId) throws BusinessException;

    Long createDocument(Long sourceId, Long targetId) throws BusinessException;

    Document5 findHeader(Long documentId) throws BusinessException;

    void cancelDocument(Long documentId) throws BusinessException;

    /**
     * Takes the same filter, group flag and group id as searchDocuments but returns only ids.
     * Neither method declares BusinessException.
     */
    List<Long> searchIds(String filter, boolean includeGroups, Long groupId);

    void deleteLines(Long documentId) throws BusinessException;

    List<Document5> listHeaders() throws BusinessException;

    List<Reminder> queryDocuments(Customer2 customer2, Assignment2 assignment2, ServiceOrder serviceOrder) throws BusinessException;

    void updateDocument(Reminder reminder) throws BusinessException;

    /**
     * Stores the instance's detail columns by its id, its location among them.
     */
    void updateDocumentDetails(Reminder reminder) throws BusinessException;

    UnitSelection loadDocument(long id) throws BusinessException;

    Long insertUnitSelection(UnitSelection unitSelection) throws BusinessException;

    void saveDocument(Reminder reminder) throws BusinessException;

    List<Long> listIds() throws BusinessException;

    List<GarlaTo2> listOpenDocuments() throws BusinessException;

    List<GarlaTo2> searchDocuments(String filter, boolean includeGroups, Long groupId);

    GarlaTo2 findFirstLine(Long documentId) throws BusinessException;

    /**
     * The flag is a primitive boolean. isPosted reads the state back without declaring
     * BusinessException.
     */
    void markPosted(Long documentId, boolean posted) throws BusinessException;

    boolean isPosted(Long documentId);

    VisibilityRecord findLine(Long documentId, Long lineId) throws BusinessException;

    ScheduledActivity findPriceRule(Integer ruleId, Long documentId) throws BusinessException;

    void attachLines(List<GarlaTo2> lines, Long documentId) throws BusinessException;

    void moveItem(Long sourceId, Long targetId) throws BusinessException;

    List<MeasurementRecord> findAllHeaders(List<Long> documentIds) throws BusinessException;

    /**
     * The flags here and in listPayments are boxed Booleans, so callers may pass null, unlike the
     * primitive flags elsewhere in this interface.
     */
    List<VisibilityRecord> listSummaries(Long documentId, Boolean includeNotes) throws BusinessException;

    List<ScheduledActivity> listPayments(Long sourceId, Boolean ascending) throws BusinessException;

    void removeDocument(Long documentId) throws BusinessException;

    /**
     * Takes a primitive long id, as loadDocument does, while most other lookups here take a boxed
     * Long.
     */
    Reminder findDocumentById(long documentId) throws BusinessException;

    /**
     * Takes no argument, so the current document comes from state held by the implementation.
     */
    Long currentDocumentId();

    /** Last sync date of the surveys (GarlaTo); 0 when none is stored. */
    Long getGarlaToSyncDate();

    List<Reminder> listDocuments(Long documentId) throws BusinessException;

    List<LookupOption> listHistory(Long documentId) throws BusinessException;

    boolean isLocked(Long documentId) throws BusinessException;

    void saveAll(List<Annotation2> packingList) throws BusinessException;

    /**
     * Returns a primitive long, so the total has no null result.
     */
    long computeTotal(Reminder doc) throws BusinessException;

    Reminder findDocumentByNumber(Long exportType, Long documentId) throws BusinessException;

    VisibilityRecord findSummary(Long documentId) throws BusinessException;

    /**
     * Returns the export as a raw byte array rather than as a model object.
     */
    byte[] exportPdf(Long value, Long value1) throws BusinessException;

    List<VisibilityRecord> listPricedLines(Long doc, List<UnitSelection> list, boolean include) throws BusinessException;

    VisibilityRecord resolveSummary(Long summaryId, Long templateId, boolean useTemplate) throws BusinessException;
}
