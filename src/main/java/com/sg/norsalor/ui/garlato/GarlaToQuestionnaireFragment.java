/*
 * Shows one customer survey's questions for an entity and collects its answers. onCreateView reads
 * the entity id and view mode from the activity intent, seeds answers from the shared per-entity
 * cache, loads the summary record, derives the questions from its parent selection's units, fills
 * stored answers and hands the map to SurveyFormRenderer. The done item validates mandatory
 * answers in row order, then writes the map to the cache and returns RESULT_OK. Photo requests
 * from the renderer start the camera and onActivityResult passes the oriented bitmap back to the
 * renderer; onSubmit starts SurveyExtraRemovingService for the instance.
 */
package com.sg.norsalor.ui.garlato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmTextView;

import app.documents.ui.SurveyCallback;
import helpers.DialogHelper;
import app.ui.helpers.ImageUtils;
import app.ui.helpers.ObjectSerializer;
import app.model2.GarlaTo2;
import app.model2.FormField;
import app.model2.MeasurementRecord;
import app.model2.Reminder;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.state.ReadinessChecks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GarlaToQuestionnaireFragment extends BaseFragment implements SurveyFormRenderer.PhotoRequestListener, SurveyCallback {
    private LinearLayout container;
    private View rootView;
    private Long csInstanceEntityId;
    /**
     * Keyed by question; the same map is given to the renderer and, on submit, stored in the
     * shared cache under the entity id.
     */
    private HashMap<FormField, Object> answers;
    private SurveyFormRenderer adapter;
    private DocumentRepository service;
    private VisibilityRecord csInstance;
    private GarlaTo2 questionnaire;
    /**
     * Set by loadQuestions and rendered; stays null when the record has no parent or its selection
     * has no units.
     */
    private List<MeasurementRecord> questions;
    private boolean isViewMode;
    private DmTextView title;
    /**
     * photoUri, currentQuestion and photoView are set by onPhotoRequested and read by
     * onActivityResult to place the picture.
     */
    private Uri photoUri;
    private FormField currentQuestion;
    private View photoView;

    public GarlaToQuestionnaireFragment() {
        this.isViewMode = false;
    }

    private void loadData() {
        UnitSelection selection;
        if (csInstanceEntityId != null) {
            try {
                csInstance = service.findSummary(csInstanceEntityId);
                // Questions are only loaded through the parent selection; without a parent the
                // renderer gets a null list.
                if (csInstance.getParentId() != null) {
                    selection = service.loadDocument(csInstance.getParentId());
                    loadQuestions(selection);
                }
            } catch (BusinessException e) {
                // A lookup failure leaves csInstance as it was, so populateAnswers may be skipped,
                // but the renderer is still set up.
                e.printStackTrace();
            }
        }
        if (csInstance != null) {
            populateAnswers();
        }
        setupAdapter();
    }

    private boolean validateAnswers() {
        // Only questions that are keys of answers are checked, sorted by row number so the
        // reported position follows display order.
        FormField[] questions = answers.keySet().toArray(new FormField[answers.size()]);
        Arrays.sort(questions, new Comparator<FormField>() {
            @Override
            public int compare(FormField lhs, FormField rhs) {
                return Integer.compare(lhs.getRowNo(), rhs.getRowNo());
            }
        });
        // Example: keys with rows 2, 5 and 9 where the row 9 question is mandatory and blank stop
        // at i = 3, so the message names question 3.
        int i = 1;
        for (FormField question : questions) {
            // A null value, or one whose text is empty after trimming, counts as unanswered; only
            // the first such question is reported.
            if (question.isMandatory() && (answers.get(question) == null || answers.get(question).toString().trim().isEmpty())) {
                String msg = String.format(getString(R.string.template_text_mandatory_question_not_answered), i);
                DialogHelper.showSimpleMessageDialog(getActivity(), R.string.error_invalid_data, msg);
                return false;
            }
            i++;
        }
        return true;
    }

    private void readArguments() {
        Intent intent = getActivity().getIntent();
        csInstanceEntityId = intent.getLongExtra("csInstanceEntityId", 0L);
        isViewMode = intent.getBooleanExtra("isViewMode", false);
        HashMap<Long, HashMap<FormField, Object>> cache = CSGroupEntityListFragment.answersByEntityId;
        // Cached answers from an earlier submit for this entity are copied into the new map, which
        // makes populateAnswers skip loading stored values.
        if (cache != null && cache.size() > 0 && cache.get(csInstanceEntityId) != null) {
            answers.putAll(cache.get(csInstanceEntityId));
        }
    }

    private void populateAnswers() {

        List<FormField> questions;
        try {
            // The record's document leads to the questionnaire, whose title, plus the selection
            // name when there is a parent, becomes the heading.
            Reminder item = service.findDocumentById(csInstance.getSrvPk());
            questionnaire = service.findFirstLine(item.getGarlaToId());

            if (questionnaire != null && csInstance.getParentId() != null) {
                UnitSelection selection = service.loadDocument(csInstance.getParentId());
                title.setText(questionnaire.getTitle() + " - " + selection.getName());
            } else if (questionnaire != null) {
                title.setText(questionnaire.getTitle());
            }

            if (questionnaire != null && questionnaire.getFieldSpecs() != null && questionnaire.getFieldSpecs().size() > 0) {
                questions = questionnaire.getFieldSpecs();
            } else {
                questions = new ArrayList<>();
            }
        } catch (BusinessException e) {
            questions = new ArrayList<>();
        }
        // Already filled answers win over stored ones; the title is still set above before this
        // return.
        if (answers != null && !answers.isEmpty())
            return;
        for (FormField question : questions) {
            byte[] blob = null;

            try {
                // Each question's stored bytes are fetched by question and entity id; a failure or
                // no bytes gives a null answer.
                blob = service.exportPdf(question.getId(), csInstanceEntityId);
            } catch (final BusinessException e) {
                blob = null;
            }
            if (blob != null) {
                try {

                    // Type 2 answers become a two-item list: the deserialized value, then the unit
                    // template id as text, or null when the question is not unit based.
                    if (question.getType() == 2) {
                        List<Object> data = new ArrayList<>();
                        data.add(0, ObjectSerializer.deserialize(blob));

                        if (question.isUnitBased()) {
                            Long unitTemplateId = null;
                            try {
                                unitTemplateId = service.createDocument(question.getId(), csInstanceEntityId);
                            } catch (BusinessException e) {
                                unitTemplateId = null;
                            }
                            // When the lookup failed, String.valueOf turns the null Long into the
                            // text "null", not a null element.
                            data.add(1, String.valueOf(unitTemplateId));
                        } else {
                            data.add(1, null);
                        }
                        answers.put(question, data);
                    } else if (question.getType() == 3) {
                        // Type 3 keeps the raw bytes without deserializing.
                        answers.put(question, blob);
                    } else {
                        answers.put(question, ObjectSerializer.deserialize(blob));
                    }
                } catch (ClassNotFoundException ex) {
                    // Bytes that cannot be deserialized are stored as a null answer, which
                    // validation treats as unanswered.
                    answers.put(question, null);
                } catch (IOException ex) {
                    answers.put(question, null);
                }
            } else {
                answers.put(question, null);
            }
        }
    }

    private void loadQuestions(UnitSelection selection) {
        // Questions come from the selection's unit ids; with no ids or a failed lookup the list is
        // null.
        if (selection.getUnitIds() != null && selection.getUnitIds().size() > 0) {
            try {
                questions = service.findAllHeaders(selection.getUnitIds());
            } catch (BusinessException e) {
                questions = null;
            }
        } else {
            questions = null;
        }
    }

    private void bindViews() {
        container = rootView.findViewById(R.id.questions_container);
        title = rootView.findViewById(R.id.title);
        // Must run before loadData, which uses service and title.
        service = ServiceLocator.getDocumentRepository();
    }


    private void submitResult() {
        Intent results = new Intent();
        // The map is stored by reference and the field is cleared afterwards, so only the cache
        // still holds it.
        CSGroupEntityListFragment.answersByEntityId.put(csInstanceEntityId, answers);
        results.putExtra("csInstanceEntityId", csInstanceEntityId);
        getActivity().setResult(Activity.RESULT_OK, results);
        answers = null;
        getActivity().finish();
    }

    private void setupAdapter() {
        // Editing is allowed unless the intent asked for view mode.
        adapter = new SurveyFormRenderer(!isViewMode, getActivity(), answers,
                container, questions, this);
        adapter.renderQuestions(false);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_survey_item,
                container, false);
        setHasOptionsMenu(true);
        // The map must exist before readArguments copies cached answers into it, and bindViews
        // must run before loadData.
        answers = new HashMap<>();
        readArguments();
        bindViews();
        loadData();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_customer_survey, menu);
        // The done item, which triggers validation and submit, is shown only outside view mode.
        if (!isViewMode) {
            menu.findItem(R.id.menu_customer_survey_done).setVisible(true);
        } else {
            menu.findItem(R.id.menu_customer_survey_done).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_customer_survey_done) {
            if (validateAnswers()) {
                submitResult();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_customer_survey_questionnaire;
    }

    @Override
    public void onPhotoRequested(FormField question, View view) {
        currentQuestion = question;
        photoView = view;
        // The URI is built before choosing the intent so onActivityResult can read the picture
        // from it when the camera returns no data URI.
        photoUri = ImageUtils.createImageUri(requireContext(), question.getId());
        Intent takePhoto;
        // Either a camera intent from ImageUtils or a plain capture intent that writes to photoUri
        // and is granted write permission to it.
        if (ReadinessChecks.canAttachSurveyImage()) {
            takePhoto = ImageUtils.createCameraIntent(requireContext(), photoUri);
            // The request code is the question id parsed through its text; an id beyond the int
            // range makes parseInt throw.
            startActivityForResult(takePhoto, Integer.parseInt(String.valueOf(question.getId())));
        } else {
            takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePhoto, Integer.parseInt(String.valueOf(question.getId())));
        }
    }

    @Override
    public void onSubmit() {
        Intent surveyExtraRemovingService = new Intent(getActivity(), SurveyExtraRemovingService.class);
        // Needs csInstance loaded, as getSrvPk is read from it directly.
        surveyExtraRemovingService.putExtra("csInstanceId", csInstance.getSrvPk());

        DocumentRepository service = ServiceLocator.getDocumentRepository();
        try {
            Reminder task = service.findDocumentById(csInstance.getSrvPk().longValue());
            surveyExtraRemovingService.putExtra("TOUR_ITEM_ID", task.getParentId());
        } catch (BusinessException e) {
            // The service reads this extra with getLongExtra, so the int -1 comes back as its -1
            // default and the order steps there are skipped.
            surveyExtraRemovingService.putExtra("TOUR_ITEM_ID", -1);
        }
        getActivity().startService(surveyExtraRemovingService);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled and the request code is not checked; the picture goes to the
        // question last stored by onPhotoRequested.
        if (resultCode == Activity.RESULT_OK) {
            Uri result;
            // Fall back to the file written by the camera when no URI is returned
            if (data != null && data.getData() != null || photoUri == null || new File(photoUri.getPath()).length() <= 0) {
                // Example: data is null and photoUri is set but its file is empty, so this branch
                // runs, result is null and the error dialog follows.
                result = data == null ? null : data.getData();
            } else {
                result = photoUri;
                // The camera wrote the file directly, so a media scan broadcast asks for it to be
                // indexed.
                Intent scanMedia = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanMedia.setData(result);
                getActivity().sendBroadcast(scanMedia);
            }
            // Cleared after use, so a later result without a new request and without a data URI
            // shows the error dialog.
            photoUri = null;
            if (result == null) {
                DialogHelper.showErrorDialog(getActivity(),
                        R.string.texts_title_camera_picture_taking,
                        R.string.texts_message_camera_picture_taking);
            } else {
                try {
                    Bitmap bitmap = ImageUtils.loadBitmap(getActivity(), result);
                    // Orientation is fixed before the bitmap reaches the renderer; a read failure
                    // shows the processing error instead.
                    bitmap = ImageUtils.fixOrientation(getActivity(), result, bitmap);
                    adapter.setPhotoBitmap(bitmap, currentQuestion, photoView);
                } catch (IOException e) {
                    DialogHelper.showErrorDialog(getActivity(),
                            R.string.texts_title_camera_picture_taking,
                            R.string.texts_message_camera_picture_processing_problem);
                }
            }
        }
    }
}
