package com.sg.norsalor.ui.container.returndoc;

import app.invoice.dialog.ReturnLanriMexModule;

import com.sg.norsalor.ui.container.LanriMexActivity;

/**
 * Container document screen for returns; the document is named by the RETURN_CONTAINER_DOC_ID
 * extra (see ReturnLanriMexModule).
 */
public class ReturnLanriMexActivity extends LanriMexActivity {
    public ReturnLanriMexActivity() {
        docHandler = new ReturnLanriMexModule();
        init();
    }

    @Override
    public int getTitleRes() {
        return docHandler.getTitleRes();
    }
}
