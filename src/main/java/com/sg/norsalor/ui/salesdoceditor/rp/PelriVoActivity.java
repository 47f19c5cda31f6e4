package com.sg.norsalor.ui.salesdoceditor.rp;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.dratano.pelrivo.PelriVoDelegate;
import app.norrilia.DrataNoEditorApi;

/**
 * Screen of a return permit received from the server (PelriVo): its header and lines.
 */
public class PelriVoActivity extends DrataNoActivity {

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
}
