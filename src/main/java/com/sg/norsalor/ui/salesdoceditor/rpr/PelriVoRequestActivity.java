package com.sg.norsalor.ui.salesdoceditor.rpr;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.sales.ui.PelriVoRequestHandler;
import app.sales.ui.DuplicateItemChecker;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemChecker;

/**
 * Editor of a return permit request (PelriVo request).
 */
public class PelriVoRequestActivity extends DrataNoActivity {

    @Override
    protected DrataNoEditorApi createConfig() {
        return new PelriVoRequestHandler();
    }

    @Override
    protected String getDocumentIdExtra() {
        return "RETURN_PERMIT_REQUEST_ID";
    }

    @Override
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new DuplicateItemChecker();
        }
        return itemChecker;
    }
}
