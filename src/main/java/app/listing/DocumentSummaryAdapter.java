/*
 * Passes the line entries to AbstractDetailAdapter unchanged and supplies only the
 * item_document_summary row layout.
 */
package app.listing;

import android.content.Context;

import com.sg.norsalor.R;

import java.util.List;

import app.ledger.LineEntry;

public class DocumentSummaryAdapter extends AbstractDetailAdapter {

    public DocumentSummaryAdapter(Context context, List<LineEntry> lineData) {
        super(context, lineData);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_document_summary;
    }
}
