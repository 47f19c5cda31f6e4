/*
 * Cleans up after a survey has been left. onStartCommand first takes the summary records for the
 * instance id in the intent and, for each one that is visible but not active, deletes its lines
 * and removes its parent document. Then, for a positive tour item id, it loads the service order
 * and the documents under that id; with no documents it calls isPosted on the last order segment
 * whose status code is 7, otherwise it calls isLocked on each uncompleted document with status
 * code 4, reads the list again and, if it is now empty, does the same status 7 step. Exceptions
 * are caught and dropped.
 */
package com.sg.norsalor.ui.garlato;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sg.norsalor.business.exception.BusinessException;

import app.model2.Assignment2;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.model2.VisibilityRecord;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.service.DocumentService2;

import java.util.List;

public class SurveyExtraRemovingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is used only through startService, as
        // GarlaToQuestionnaireFragment.onSubmit does.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            DocumentRepository documentRepository = ServiceLocator.getDocumentRepository();
            DocumentService2 documentService = ServiceLocator.getDocumentService();
            // Missing extras give -1, so a missing tour item id skips every order step.
            Long taskId = intent.getLongExtra("TOUR_ITEM_ID", -1L);
            Long csInstanceId = intent.getLongExtra("csInstanceId", -1L);
            final List<VisibilityRecord> visibilityRecords;
            try {
                visibilityRecords = documentRepository.listSummaries(csInstanceId, Boolean.FALSE);
                for (VisibilityRecord visibilityRecord : visibilityRecords) {
                    // Null entries are skipped; only records that are visible and not active are
                    // cleared.
                    if (visibilityRecord != null && visibilityRecord.getVisible() && !visibilityRecord.getActive()) {
                        documentRepository.deleteLines(visibilityRecord.getId());
                        if (visibilityRecord.getParentId() != null)
                            documentRepository.removeDocument(visibilityRecord.getParentId());
                    }
                }
            } catch (BusinessException e) {
            }
            // A failure while listing or deleting ends the cleanup loop early, but the order steps
            // below still run.
            ServiceOrder order = null;
            List<Reminder> tasks = null;
            if (taskId > 0) {
                try {
                    order = documentService.getServiceOrder(taskId, false, false);
                } catch (BusinessException e) {
                    order = null;
                }
                try {
                    tasks = documentRepository.listDocuments(taskId);
                } catch (BusinessException e) {
                    tasks = null;
                }
            }
            // An order with id 0 is handled like no order.
            if (order != null && order.getId() != 0) {
                if (tasks == null || tasks.isEmpty()) {
                    Long activityId = null;
                    // The loop keeps the last match: segments with codes 7, 3, 7 give the third
                    // segment's id, and no match skips isPosted.
                    for (Assignment2 activity : order.getSegments()) {
                        if (activity.getStatus().getCode().equalsIgnoreCase("7")) {
                            activityId = activity.getId();
                        }
                    }
                    if (activityId != null) {
                        documentRepository.isPosted(activityId);
                    }
                } else {
                    for (Reminder task : tasks) {
                        if (!task.isCompleted()
                                && task.getStatus().getCode().equalsIgnoreCase(String.valueOf(4))) {
                            documentRepository.isLocked(task.getId());
                        }
                    }
                    try {
                        // Read again after the isLocked calls so the emptiness check uses a fresh
                        // list rather than the one just iterated.
                        tasks = documentRepository.listDocuments(taskId);
                    } catch (BusinessException e) {
                        tasks = null;
                    }
                    if (order.getId() != 0) {
                        if (tasks == null || tasks.isEmpty()) {
                            Long activityId = null;
                            for (Assignment2 activity : order.getSegments()) {
                                if (activity.getStatus().getCode().equalsIgnoreCase("7")) {
                                    activityId = activity.getId();
                                }
                            }
                            if (activityId != null) {
                                documentRepository.isPosted(activityId);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
        // The start result is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }
}
