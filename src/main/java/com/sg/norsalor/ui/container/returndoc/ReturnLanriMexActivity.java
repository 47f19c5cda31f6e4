package com.sg.norsalor.ui.container.returndoc;

import app.invoice.dialog.ReturnLanriMexFragment;
import app.invoice.dialog.ReturnLanriMexModule;
import app.ui.container.LanriMexItemListFragment;

import com.sg.norsalor.business.exception.BusinessException;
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

    /** A return document (IS_RETURN_DOC, as LanriMexSelectorDialog tells the two kinds apart). */
    @Override
    protected void startDocument(long tourItemActivityId) throws BusinessException {
        super.startDocument(tourItemActivityId);
        getDocument().setLocked(true);
    }

    @Override
    public int getTitleRes() {
        return docHandler.getTitleRes();
    }
}
