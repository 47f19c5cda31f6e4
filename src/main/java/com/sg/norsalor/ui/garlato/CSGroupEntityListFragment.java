package com.sg.norsalor.ui.garlato;

import java.util.HashMap;

import app.model2.FormField;

/**
 * The answers of a survey instance's entities while its questionnaires are open, by entity id: the
 * questionnaire screen restores them when it opens and puts them back when it closes.
 */
public class CSGroupEntityListFragment {

    public static HashMap<Long, HashMap<FormField, Object>> answersByEntityId = new HashMap<>();
}
