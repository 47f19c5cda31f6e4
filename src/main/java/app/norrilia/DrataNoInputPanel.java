package app.norrilia;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.model2.SalesDocument;

/**
 * Input part of the sales-document header: the description field of the header layout, kept in
 * step with the host's document. The header fragment builds it once and refreshes it each time the
 * header is set up.
 */
public class DrataNoInputPanel {

    private final DrataNoActivity activity;
    private final DrataNoHost host;

    public DrataNoInputPanel(DrataNoActivity activity, DrataNoHost host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Shows the host document's current description in the header's description field.
     */
    public void refresh() {
        TextInputLayout descriptionLayout = activity.findViewById(R.id.sales_document_header_description);
        if (descriptionLayout == null || descriptionLayout.getEditText() == null) return;
        EditText description = descriptionLayout.getEditText();
        SalesDocument document = host.getSalesDocument();
        if (document != null) description.setText(document.getDescription());
    }

    /** A document is settled over a period (its settlement date is shown) when it carries one. */
    public static boolean isSettlementCapable(SalesDocument document, android.content.Context context) {
        return document.getSettlementPeriod() != null && !document.getSettlementPeriod().isEmpty();
    }
}
