package com.sg.norsalor.ui.container.returndoc;

import app.invoice.dialog.ReturnLanriMexFragment;
import app.invoice.dialog.ReturnLanriMexModule;
import app.ui.container.LanriMexItemListFragment;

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
    protected LanriMexItemListFragment createItemsFragment() {
        return new ReturnLanriMexFragment();
    }

    @Override
    public int getTitleRes() {
        return docHandler.getTitleRes();
    }
}
