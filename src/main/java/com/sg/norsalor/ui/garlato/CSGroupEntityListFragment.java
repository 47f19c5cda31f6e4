package com.sg.norsalor.ui.garlato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.Annotation2;
import app.model2.FormField;
import app.model2.Reminder;
import app.model2.VisibilityRecord;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import helpers.DialogHelper;

/**
 * The entities of one survey instance (csInstanceId): the instance gets a line for each entity of
 * its survey when it has none, a line opens its questionnaire, and the answers the questionnaire
 * hands back are stored as the line's field values; the instance is then filled (status 1) when
 * every line is done, else half filled (2).
 */
public class CSGroupEntityListFragment extends BaseFragment {

    public static HashMap<Long, HashMap<FormField, Object>> answersByEntityId = new HashMap<>();

    private final DocumentRepository service = ServiceLocator.getInstanceRepository();
    private Long csInstanceId;
    private boolean isViewMode;
    private List<VisibilityRecord> lines = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_survey_list, container, false);
        csInstanceId = getActivity().getIntent().getLongExtra("csInstanceId", 0L);
        isViewMode = getActivity().getIntent().getBooleanExtra("isViewMode", false);
        try {
            lines = service.listSummaries(csInstanceId, null);
            if (lines.isEmpty()) {
                Reminder instance = service.findDocumentById(csInstanceId);
                lines = service.listPricedLines(csInstanceId,
                        service.findFirstLine(instance.getGarlaToId()).getEntities(), false);
            }
        } catch (BusinessException e) {
            DialogHelper.showSimpleMessageDialog(getActivity(), R.string.survey_heading, e.getMessage());
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.garlaToRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                VisibilityRecord line = lines.get(position);
                String name = "";
                try {
                    name = service.loadDocument(line.getParentId()).getName();
                } catch (BusinessException ignored) {
                    // shown without a name
                }
                ((TextView) holder.itemView).setText(name);
                holder.itemView.setOnClickListener(v -> openQuestionnaire(line));
            }

            @Override
            public int getItemCount() {
                return lines.size();
            }
        });
        return rootView;
    }

    private void openQuestionnaire(VisibilityRecord line) {
        Intent intent = new Intent(getActivity(), GarlaToQuestionnaireActivity.class);
        intent.putExtra("csInstanceEntityId", line.getId());
        intent.putExtra("isViewMode", isViewMode);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Long entityId = data.getLongExtra("csInstanceEntityId", 0L);
        HashMap<FormField, Object> answers = answersByEntityId.get(entityId);
        if (answers == null) {
            return;
        }
        List<Annotation2> values = new ArrayList<>();
        for (Map.Entry<FormField, Object> answer : answers.entrySet()) {
            Annotation2 value = new Annotation2();
            value.setOwnerId(entityId);
            value.setCategoryId(answer.getKey().getId());
            Object payload = answer.getValue();
            // A type 2 answer is [value, unit id as text] (see the questionnaire's populateAnswers).
            if (answer.getKey().getType() == 2 && payload instanceof List) {
                List<?> pair = (List<?>) payload;
                payload = pair.get(0);
                if (pair.get(1) != null && !"null".equals(pair.get(1))) {
                    value.setSortIndex(Long.valueOf(pair.get(1).toString()));
                }
            }
            value.setPayload(payload);
            values.add(value);
        }
        try {
            service.saveAll(values);
            service.markPosted(entityId, true);
            boolean allDone = true;
            for (VisibilityRecord line : service.listSummaries(csInstanceId, null)) {
                allDone &= Boolean.TRUE.equals(line.getActive());
            }
            service.moveItem(csInstanceId, ServiceLocator.getEntryService()
                    .findAddress("CUSTOMER_SURVEY_STATUS_TYPE", allDone ? "1" : "2").getId());
            answersByEntityId.remove(entityId);
        } catch (BusinessException e) {
            DialogHelper.showSimpleMessageDialog(getActivity(), R.string.save_heading, e.getMessage());
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_customer_survey_by_group_entity;
    }
}
