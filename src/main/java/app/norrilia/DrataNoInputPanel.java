package app.norrilia;

import android.widget.EditText;
import android.widget.Spinner;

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

    /**
     * Clears the header's plant choice: its plant spinner goes back to the first entry ("no
     * selection").
     */
    public void clearPlant() {
        clearSelection(R.id.plants);
    }

    /** Clears the header's store choice, as clearPlant the plant. */
    public void clearStore() {
        clearSelection(R.id.store);
    }

    private void clearSelection(int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        if (spinner != null && spinner.getCount() > 0) spinner.setSelection(0);
    }

    /** Gives the document (as it was loaded) this comment back. */
    public void setTitle(String title) {
        host.getOriginalDocument().setComment(title);
    }

    /** Has the items worked out again after a header change they depend on (the payment agreement). */
    public void reloadItems() {
        host.onHeaderChanged();
    }

    /** A document is settled over a period (its settlement date is shown) when it carries one. */
    public static boolean isSettlementCapable(SalesDocument document, android.content.Context context) {
        return document.getSettlementPeriod() != null && !document.getSettlementPeriod().isEmpty();
    }
}
