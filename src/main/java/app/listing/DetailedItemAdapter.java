/*
 * Binds receipt rows using the shared ItemListAdapter logic and changes only the row layout,
 * inflating item_document_receipt for each row.
 */
package app.listing;

import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;

import android.content.Context;

import com.sg.norsalor.R;

import java.util.List;

public class DetailedItemAdapter extends ItemListAdapter {

    public DetailedItemAdapter(Context context, ExtendedRecord document,
                               List<ReceiptBase> items) {
        super(context, document, items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_document_receipt;
    }
}
