package com.sg.norsalor.ui.salesdoceditor.sa;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.ui.salesassignment.SalesAssignmentConfig;

import app.norrilia.DrataNoEditorApi;

/**
 * Viewer of a sales assignment (read only).
 */
public class SalesAssignmentActivity extends DrataNoActivity {

    /** A sales assignment is the server's: the user only views it (its config saves and sends nothing). */
    public SalesAssignmentActivity() {
        viewMode = true;
    }

    @Override
    protected DrataNoEditorApi createConfig() {
        return new SalesAssignmentConfig();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "SALES_ASSIGNMENT_ID";
    }

}
