package com.sg.norsalor.ui.salesdoceditor.sa;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.ui.salesassignment.SalesAssignmentConfig;

import app.norrilia.DrataNoEditorApi;

/**
 * Editor of a sales assignment.
 */
public class SalesAssignmentActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new SalesAssignmentConfig();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "SALES_ASSIGNMENT_ID";
    }

}
