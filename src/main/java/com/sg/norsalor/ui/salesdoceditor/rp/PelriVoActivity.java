package com.sg.norsalor.ui.salesdoceditor.rp;

import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.dratano.pelrivo.PelriVoDelegate;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.norrilia.DrataNoEditorApi;

/**
 * Screen of a return permit received from the server (PelriVo): its header and lines, read only.
 */
public class PelriVoActivity extends DrataNoActivity {

    /** A return permit is the server's: the user only views it, as a sales assignment. */
    public PelriVoActivity() {
        viewMode = true;
    }

    @Override
    protected DrataNoEditorApi createConfig() {
        return new PelriVoDelegate();
    }

    /** The editor's layout with the shopping cart bar that the permit's items page hides. */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_pelri_vo;
    }

    @Override
    protected String getDocumentIdExtra() {
        return "RETURN_PERMIT_ID";
    }

    @Override
    protected SalesDocument loadDocument(Intent intent) {
        SalesDocument loaded = super.loadDocument(intent);
        if (loaded != null) {
            // the permit's lines come without row numbers: numbered in their order, as the item list shows them
            int row = 1;
            for (DrataNoItem item : loaded.getDrataNoItems()) {
                item.setRowNumber(row++);
            }
        }
        return loaded;
    }
}
