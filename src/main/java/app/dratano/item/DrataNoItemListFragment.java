/*
 * Lists the lines of a document and reports under them the total quantity with its unit name, but
 * only when every line shares the same details id. A new line is added by opening
 * DrataNoItemEditFragment with no original item from onCancel, and an existing line is edited by
 * passing it from editItem; this list acts as the listener of that dialog. refresh and
 * onItemChanged recompute the quantity text. The edit button appears only when the document status
 * is enabled, and pricing and remaining-amount hooks are fixed at null and 0.
 */
package app.dratano.item;

import app.dialog.freeproduct.FreeProductPolicyDialog;
import app.model2.AbstractDocument;
import app.model2.MeasurementRecord;
import app.model2.OrderLine;
import app.model2.Product2;
import app.order.list.FreeProductListener;

import android.view.View;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class DrataNoItemListFragment extends FreeProductPolicyDialog {
    public DrataNoItemListFragment(AbstractDocument document, FreeProductListener listener) {
        super(document, listener);
    }

    @Override
    protected void initViews() {
        super.initViews();
        updateQuantityText();
        showEditButtonIfAllowed();

    }

    @Override
    public double getRemainingAmount() {
        return 0;
    }

    /**
     * An empty list or lines with different details both leave the text blank.
     */
    private void updateQuantityText() {
        TextView quantityText = (TextView) this.contentView.findViewById(R.id.item_quantity_text);
        if (!this.items.isEmpty()) {
            if (allSameProduct()) {
                // The "0.#" pattern with English symbols drops a trailing zero and uses a dot, so
                // 2.5 plus 1.0 shows "3.5", 3.0 shows "3", and 1.25 rounds half-even to "1.2".
                DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                quantityText.setText(String.format("%s %s", format.format(totalQuantity()), this.items.get(0).getDetails().getName()));
                return;
            }
            quantityText.setText("");
            return;
        }
        quantityText.setText("");
    }

    private double totalQuantity() {
        double total = 0.0d;
        for (OrderLine line : this.items) {
            total += line.getAmount();
        }
        return total;
    }

    private boolean allSameProduct() {
        // Expects a non-empty list, which updateQuantityText checks first; the Long ids are
        // compared with equals, not by reference.
        Long productId = this.items.get(0).getDetails().getId();
        for (OrderLine line : this.items) {
            if (!line.getDetails().getId().equals(productId)) {
                return false;
            }
        }
        return true;
    }

    private void showEditButtonIfAllowed() {
        if (this.document.getStatus().isEnabled()) {
            this.contentView.findViewById(R.id.edit_items_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sales_doc_item_list_dialog;
    }

    @Override
    public Double findPrice(Product2 product, MeasurementRecord detail) {
        return null;
    }

    @Override
    public boolean canConfirm() {
        return true;
    }

    @Override
    protected void onCancel() {
        // A null original item opens the edit dialog in add mode, with the current document taken
        // from the listener.
        new DrataNoItemEditFragment(this.items, this.document, null, this, this.listener.getCurrentDocument()).showDialog(requireActivity().getSupportFragmentManager());
    }

    @Override
    public void refresh() {
        super.refresh();
        updateQuantityText();
    }

    @Override
    public void editItem(int position) {
        List<OrderLine> list = this.items;
        // The line at position becomes the original item, so the dialog edits it in place.
        new DrataNoItemEditFragment(list, this.document, list.get(position), this, this.listener.getCurrentDocument()).showDialog(requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onItemChanged(OrderLine item) {
        super.onItemChanged(item);
        updateQuantityText();
    }
}
