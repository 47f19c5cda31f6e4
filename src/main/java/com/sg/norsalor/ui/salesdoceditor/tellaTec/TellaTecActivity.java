package com.sg.norsalor.ui.salesdoceditor.tellaTec;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.dratano.itemselection.TellaTecModule;

import app.norrilia.DrataNoEditorApi;

/**
 * Editor of an order assignment (TellaTec).
 */
public class TellaTecActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new TellaTecModule();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "ORDER_ASSIGNMENT_ID";
    }

}
