/*
 * Builds and saves customer survey answers on top of the document repository. buildSurveyMap
 * gathers candidate questions and keeps those with no reminder for the sale's service order, or a
 * reminder with status code 4, that have exactly one active visible type-2 field. It pairs each of
 * them with the answer rows made by buildAnswers, while hasSurveys is a lighter existence check.
 * saveSurvey finds or creates the header reminder for the order, creates missing selections and
 * summaries for each target, stores annotations, then sets the header status from the count of
 * mandatory answers left empty. Every service is fetched from ServiceLocator on each call, and the
 * class has no static fields.
 */
package app.documents.ui;

import app.model2.Assignment2;
import app.model2.Annotation2;
import app.model2.Customer2;
import app.model2.GarlaTo2;
import app.model2.FormField;
import app.model2.LocationRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.service.DocumentService2;
import app.service.SalesService;
import app.service.StockService;

import android.app.Activity;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.quickdocgenerator.QuickDocTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GarlaToUtils {

    /**
     * One answer row for a survey question, built by buildAnswers from a UnitSelection and the
     * product that its server key resolves to.
     */
    public static class SurveyAnswerItem {
        private Long productId;
        private Long answerId;
        private boolean checked;
        /**
         * Unit ids from the selection's getUnitIds; the setter stores the reference it is given.
         */
        private List<Long> ids;

        public Long getAnswerId() {
            return answerId;
        }

        public Long getProductId() {
            return productId;
        }

        public List<Long> getIds() {
            return ids;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setAnswerId(Long answerId) {
            this.answerId = answerId;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setIds(List<Long> ids) {
            this.ids = ids;
        }
    }

    /**
     * Map key for buildSurveyMap; it does not override equals or hashCode, so the map compares
     * keys by instance and a lookup needs the same object taken from the key set.
     */
    public static class SurveyQuestionKey {
        /**
         * Default value of the question's single qualifying field.
         */
        private String value;
        private Long questionId;
        private String title;

        public String getValue() {
            return value;
        }

        public Long getQuestionId() {
            return questionId;
        }

        public String getTitle() {
            return title;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setQuestionId(Long questionId) {
            this.questionId = questionId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Turns a question's selections into answer rows, all or nothing: if any product is missing,
     * marked favorite, or its lookup throws, the rows built so far are removed and an empty list
     * is returned. Null or empty input also gives an empty list, never null.
     */
    private static List<SurveyAnswerItem> buildAnswers(boolean checked, List<UnitSelection> answers) {
        List<SurveyAnswerItem> rows = new ArrayList<>();
        final SalesService salesService =  ServiceLocator.getSalesService();
        if (answers != null && answers.size() > 0) {

            Product2 product = null;

            for (UnitSelection answer : answers) {

                try {
                    product = salesService.findSale(answer.getServerPk(), false, false);

                    if (product == null || product.getFavorite()) {
                        // removeAll with the list itself empties it, so one rejected selection
                        // discards every row for the question.
                        rows.removeAll(rows);
                        break;
                    }

                    SurveyAnswerItem item = new SurveyAnswerItem();
                    item.setProductId(product.getId());

                    // A row starts checked only when the selection is mandatory and the caller
                    // passed checked; for example, a mandatory selection with checked=false gives
                    // false.
                    if (answer.isMandatory() && checked)
                        item.setChecked(true);
                    else
                        item.setChecked(false);

                    item.setAnswerId(answer.getId());
                    item.setIds(answer.getUnitIds());
                    rows.add(item);

                } catch (BusinessException e) {
                    rows.removeAll(rows);
                    break;
                }
            }
        }
        return rows;
    }

    /**
     * Returns the questions of the given type and finality that can still be offered for the sale,
     * each mapped to its answer rows; the map is empty, never null, when nothing qualifies. If the
     * service-order lookup throws, order stays null, every reminder check is skipped and each
     * gathered question passes that filter.
     */
    public static HashMap<GarlaToUtils.SurveyQuestionKey, List<SurveyAnswerItem>> buildSurveyMap(String type, boolean isFinal, long saleId) {

        final DocumentService2 documentService = ServiceLocator.getDocumentService();
        HashMap<SurveyQuestionKey, List<SurveyAnswerItem>> surveys = new HashMap<>();

        ServiceOrder order = null;

        try {
            order = documentService.findServiceOrder(saleId);
        } catch (BusinessException ignore) {

        }

        final DocumentRepository repository = ServiceLocator.getDocumentRepository();

        List<GarlaTo2> questions = new ArrayList<>();

        List<GarlaTo2> tmpQuestions = null;
        try {
            // Open documents come first, then a type search without an order; a question found by
            // both searches is listed twice but offered once.
            tmpQuestions = repository.listOpenDocuments();
            if (tmpQuestions != null && tmpQuestions.size() > 0)
                questions.addAll(tmpQuestions);
        } catch (BusinessException ignored) {
        }

        // Searched with a null order id, whereas hasSurveys passes the found order's id.
        tmpQuestions = repository.searchDocuments(type, isFinal, null);
        if (tmpQuestions != null && tmpQuestions.size() > 0)
            questions.addAll(tmpQuestions);

        SurveyQuestionKey questtionKey;

        String value;
        int count;
        boolean async, checked;

        if (questions.size() > 0) {

            Reminder reminder = null;
            Set<Long> seenQuestionIds = new HashSet<>();

            for (GarlaTo2 question : questions) {
                // Set.add returns false for an id already seen, so the first copy wins, which is
                // the open-document copy when both searches return a question.
                if (!seenQuestionIds.add(question.getId()))
                    continue;
                if (order != null) {
                    // Reset for each question so that a reminder found for an earlier question is
                    // not reused; when order is null, reminder keeps its initial null.
                    reminder = null;
                    try {
                        reminder = repository.findDocumentByNumber(order.getId(), question.getId());
                    } catch (BusinessException ignore) {

                    }
                }

                // Status codes are compared ignoring case.
                if (reminder == null || reminder.getStatus().getCode().equalsIgnoreCase(String.valueOf(4))) {

                    // The null check comes first because comparing a null Integer with 2 would
                    // throw while unboxing.
                    if (question.getType() != null && question.getType() == 2) {
                        count = 0;
                        async = false;
                        checked = false;
                        value = "";
                        // Counts the active visible type-2 fields, keeping the default value and
                        // required flag of the last one; any other field that is required sets
                        // async.
                        for (final FormField field : question.getFields()) {
                            if (field.getFieldType() == 2 && field.isActive() && field.isVisible()) {
                                count += 1;
                                value = field.getDefaultValue();
                                checked = field.isRequired();

                            } else {
                                if (field.isRequired())
                                    async = true;
                            }

                        }
                        // Example: one active visible type-2 field with default "x" plus an
                        // optional field gives count 1, value "x" and async false, so the question
                        // qualifies; making the second field required sets async and the question
                        // is dropped.
                        if (count == 1 && !async) {

                            List<SurveyAnswerItem> answerItems = buildAnswers(checked, question.getSelections());
                            // && binds tighter than ||, so a question is kept when it has
                            // selections and buildAnswers produced rows, or when it has no
                            // selections; a question whose selections were all rejected is
                            // dropped.
                            if ((question.getSelections() != null && !question.getSelections().isEmpty()) && (answerItems != null && !answerItems.isEmpty()) || question.getSelections() == null || question.getSelections().isEmpty()) {
                                questtionKey = new SurveyQuestionKey();
                                questtionKey.setQuestionId(question.getId());
                                questtionKey.setTitle(question.getTitle());
                                questtionKey.setValue(value);
                                // A fresh key on each put, so entries never replace one another.
                                surveys.put(questtionKey, answerItems);
                            }
                        }
                    }
                }
            }
        }
        return surveys;
    }

    /**
     * True when searchDocuments returns any question for the type, finality and the sale's service
     * order id, or for a null id when the order lookup throws. It checks no open documents,
     * reminders or field rules, so it can return true while buildSurveyMap returns an empty map.
     */
    public static boolean hasSurveys(String type, boolean isFinal, long saleId) {
        List<GarlaTo2> questions;
        final DocumentRepository repository = ServiceLocator.getDocumentRepository();
        final DocumentService2 documentService = ServiceLocator.getDocumentService();
        ServiceOrder order = null;

        try {
            order = documentService.findServiceOrder(saleId);
        } catch (BusinessException ignore) {

        }

        questions = repository.searchDocuments(type, isFinal, order != null ? order.getId() : null);
        return questions != null && !questions.isEmpty();
    }

    /**
     * Stores the answers in targets for question surveyId against the customer in calculationState
     * and returns the id of the header reminder. BusinessException from calls outside the try
     * blocks propagates to the caller.
     */
    public static long saveSurvey(Activity activity, String surveyType, final long surveyId, final List<QuickDocTarget> targets,
                                  final Customer2 calculationState, final LocationRecord location)
            throws BusinessException {
        final StockService stockService = ServiceLocator.getStockService();
        final DocumentService2 documentService = ServiceLocator.getDocumentService();
        // Looked up by customer id; it is replaced by the activity's grade when no existing
        // activity of type "7" is found below.
        ServiceOrder order = documentService.findServiceOrder(calculationState.getId());
        final DocumentRepository repository = ServiceLocator.getDocumentRepository();
        GarlaTo2 questionRow = repository.findFirstLine(surveyId);
        Reminder reminder = null;

        // An existing activity of type "7" keeps the order found above. Otherwise an activity
        // comes from SurveyDialogHelper, called with surveyType instead when the question has
        // scheduled activities, and the order is then taken from that activity.
        Assignment2 activityFlow = documentService.findCustomerActivityByType(calculationState.getId(), "7", false);
        if (activityFlow == null) {
            activityFlow = SurveyDialogHelper.findSurvey(activity,calculationState, "7");
            if (questionRow.getScheduledActivities() != null && !questionRow.getScheduledActivities().isEmpty()) {
                activityFlow = SurveyDialogHelper.findSurvey(activity,calculationState, surveyType);
            }
            order = activityFlow.getGrade();
        }

        try {
            // A throw here is handled like a missing reminder, so a new header is created.
            reminder = repository.findDocumentByNumber(order.getId(), surveyId);
        } catch (BusinessException ignore) {
        }
        Long headerId = null;
        if (reminder == null) {
            // New headers start not closed, with status code 4 from the
            // CUSTOMER_SURVEY_STATUS_TYPE lookup, and are tied to the order through setTourItemId.
            reminder = new Reminder();
            reminder.setGarlaToId(surveyId);
            reminder.setCustomerId(calculationState.getId());
            reminder.setLocation(location);
            reminder.setCustomerSrvPk(questionRow.getSrvPk());
            reminder.setTourItemId(order.getId());
            reminder.setClosed(Boolean.FALSE);
            reminder.setStatus(stockService.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(4)));

            // The header id comes from computeTotal; a null result stops the save just below.
            headerId = repository.computeTotal(reminder);

        } else {
            // An existing header only takes the new location and keeps its id.
            reminder.setLocation(location);
            headerId = reminder.getId();
        }

        if (headerId == null) {
            throw new BusinessException(R.string.can_not_use_of_back_button);
        }

        // For a question with predefined selections, their lines are created for the header only
        // when listing summaries returns none or throws, so repeated saves do not create them
        // again.
        if (questionRow.getSelections() != null && !questionRow.getSelections().isEmpty()) {
            List<VisibilityRecord> summaries = null;
            try {
                summaries = repository.listSummaries(headerId, null);
            } catch (BusinessException ignore) {
            }
            if (summaries == null || summaries.isEmpty())
                repository.listPricedLines(headerId, questionRow.getSelections(), false);
        }

        Annotation2 answer;

        VisibilityRecord summary;

        // step numbers newly created selections from 1, stepChecked counts processed targets, and
        // stepCheck counts active type-2 fields left empty on a mandatory selection.
        int step = 1, stepCheck = 0, stepChecked = 0;

        if (targets != null && targets.size() > 0) {
            for (QuickDocTarget target : targets) {
                // With predefined selections, targets without an id are skipped and not counted;
                // without selections, every target is processed.
                if (!(questionRow.getSelections() != null && !questionRow.getSelections().isEmpty() && target.getId() == null)) {
                    stepChecked += 1;
                } else {
                    continue;
                }

                UnitSelection product = null;
                // A target id refers to an existing selection; if loadDocument finds none, a
                // selection is created below.
                if (target.getId() != null)
                    product = repository.loadDocument(target.getId());

                if (product == null) {
                    // A new selection takes all unit ids of the target's product and the next row
                    // number and is marked mandatory, so a null discount on it always counts as
                    // unanswered.
                    product = new UnitSelection();
                    final List<Long> unit_ids = new ArrayList<Long>();
                    for (final ProductUnit tmp : target.getDocument().getProduct().getUnits()) {
                        unit_ids.add(
                                tmp.getUnit().getId()
                        );
                    }
                    product.setUnitIds(unit_ids);
                    product.setRowNo(step++);
                    product.setName(target.getDocument().getProduct().getName());
                    product.setDynamic(true);
                    product.setMandatory(true);
                    product.setServerPk(target.getDocument().getProduct().getServerPk());
                    product.setType(questionRow.getType());
                    Long productId = repository.insertUnitSelection(product);
                    if (productId == null)
                        throw new BusinessException(R.string.can_not_use_of_back_button);

                    // The boolean tells resolveSummary whether the question has no predefined
                    // selections.
                    summary = repository.resolveSummary(headerId, productId,
                            questionRow.getSelections() == null || questionRow.getSelections().isEmpty());
                } else {
                    summary = null;
                    try {
                        // An existing selection reuses the header's line for it when findLine
                        // finds one; otherwise a summary is resolved in the same way as for a new
                        // selection.
                        summary = repository.findLine(headerId, product.getId());
                    } catch (BusinessException ignore) {
                    }
                    if (summary == null) {
                        summary = repository.resolveSummary(headerId, product.getId(),
                                questionRow.getSelections() == null || questionRow.getSelections().isEmpty());
                    }
                }
                // make answer's for this questoin
                boolean hasAnswer = false;
                List<Annotation2> annotations = new ArrayList<>();
                // One annotation per field, all owned by the target's summary; only active type-2
                // fields carry the target's unit id and discount, and visibility is not checked
                // here, unlike in buildSurveyMap.
                for (FormField answer_def : questionRow.getFields()) {
                    answer = new Annotation2();
                    answer.setOwnerId(summary.getId());
                    answer.setCategoryId(answer_def.getId());

                    if (answer_def.getFieldType() == 2 && answer_def.isActive()) {
                        // A mandatory selection with a null discount is counted in stepCheck and
                        // stored empty; a non-mandatory one takes the target's values even when
                        // the discount is null.
                        if (product.isMandatory() && target.getDiscount() == null) {
                            stepCheck += 1;
                            answer.setSortIndex(null);
                            answer.setPayload(null);
                        } else {
                            answer.setSortIndex(target.getDocument().getUnit().getId());
                            answer.setPayload(target.getDiscount());
                            hasAnswer = true;
                        }
                    } else {
                        answer.setSortIndex(null);
                        answer.setPayload(null);
                    }
                    annotations.add(answer);
                }
                // The annotations are saved and the summary is marked active and posted only when
                // at least one field got a value; otherwise nothing is written for this target.
                if (hasAnswer) {
                    repository.saveAll(annotations);
                    summary.setActive(Boolean.TRUE);
                    repository.markPosted(summary.getId(), true);
                }
            }
        }

        String status;

        // Example with three counted targets that each have one active type-2 field: none answered
        // gives 3 == 3 and code 4, one left empty gives code 2, and all answered gives code 1. No
        // processed targets gives 0 == 0 and code 4, and two such fields on one selection can push
        // stepCheck past stepChecked, giving code 2.
        if (stepCheck == stepChecked) {
            status = String.valueOf(4);
        } else if (stepCheck > 0) {
            status = String.valueOf(2);
        } else {
            status = String.valueOf(1);
        }

        // Moves the header to the id found under CUSTOMER_SURVEY_STATUS_TYPE for the chosen code.
        repository.moveItem(headerId, stockService.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", status).getId());

        List<GarlaTo2> tmpQuestions = null;
        try {
            // If listing open documents throws, the pass below is skipped.
            tmpQuestions = repository.listOpenDocuments();
        } catch (BusinessException ignored) {
        }

        Reminder tmpReminder;
        if (tmpQuestions != null && tmpQuestions.size() > 0) {
            for (GarlaTo2 question_for_close : tmpQuestions) {
                try {
                    // A missing reminder either throws, which is ignored, or returns null, which
                    // is skipped.
                    tmpReminder = repository.findDocumentByNumber(order.getId(), question_for_close.getId());
                    // Only reminders with status code 4 that are not closed are passed to
                    // isLocked.
                    if (tmpReminder != null && tmpReminder.getStatus().getCode().equalsIgnoreCase(String.valueOf(4)) && !tmpReminder.isClosed()) {
                        repository.isLocked(tmpReminder.getId());
                    }
                } catch (BusinessException ignored) {
                }
            }
        }

        // When the activity's status code equals surveyType, ignoring case, the assignment is
        // updated with its current status.
        if (activityFlow.getStatus().getCode().equalsIgnoreCase(surveyType)) {
            documentService.updateAssignmentStatus(activityFlow.getId(), activityFlow.getStatus());
        }
        return headerId;
    }
}
