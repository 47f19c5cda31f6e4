/*
 * Shows an assignment's lines against the delivery's target total and lets the user add, edit and
 * confirm them. Each line counts as its amount times the factor findPrice returns for its product
 * and unit. calculateTotal sums these values, and the total text, the remaining amount and the
 * confirm check all derive from that sum. The add button follows the rank: SINGLE allows one line,
 * COMBINED any number and FIXED_COMBINED none. The fragment passes itself as the
 * AssignmentSummaryListener to each AssignmentItemEditFragment it opens.
 */
package app.orderui;

import app.dialog.freeproduct.FreeProductPolicyDialog;
import app.model2.AbstractDocument;
import app.model2.Link;
import app.model2.MeasurementRecord;
import app.model2.OrderLine;
import app.model2.Product2;
import app.model2.SelectableItem2;
import app.order.list.FreeProductListener;
import R.CombinationType;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssignmentSummaryFragment extends FreeProductPolicyDialog {

    public AssignmentSummaryFragment(AbstractDocument document, FreeProductListener listener) {
        super(document, listener);
    }

    // Sum of each item's amount multiplied by its unit factor.
    private Double calculateTotal() {
        BigDecimal total = new BigDecimal(0);
        for (OrderLine item : items) {
            Double price = findPrice(item.getProduct(), item.getDetails());
            if (price == null) {
                price = 0.0;
            }
            total = total.add(BigDecimal.valueOf(item.getAmount()).multiply(BigDecimal.valueOf(price)));
        }
        return total.setScale(5, RoundingMode.CEILING).doubleValue();
    }

    private boolean validateTotal() {
        // The comparison is exact on Double values, so 5.99999 does not match 6.0, and a null
        // delivery total never matches.
        if (calculateTotal().equals(document.getDelivery().getTotal())) {
            return true;
        } else {
            UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.assignment_item_order_error);
            return false;
        }
    }

    private void updateAddButton() {
        ImageButton addButton = contentView.findViewById(R.id.new_item_button);
        // Ranks not listed below leave the button's visibility as it is.
        if (document.getRank().equals(CombinationType.SINGLE.value())) {
            if (adapter.getItemCount() > 0) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        } else if (document.getRank().equals(CombinationType.COMBINED.value())) {
            addButton.setVisibility(View.VISIBLE);
        } else if (document.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
            addButton.setVisibility(View.GONE);
        }
    }

    private void updateTotalText() {
        TextView totalText = contentView.findViewById(R.id.total_text);
        // Shows at most one decimal with a dot, so 6.0 appears as 6 and 7.46 as 7.5.
        Format format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        totalText.setText(String.format("%s %s", format.format(calculateTotal()), document.getDelivery().getUnit().getName()));
    }

    private void updateSummaryTexts() {
        TextView nameText = contentView.findViewById(R.id.summary_name);
        TextView summaryText = contentView.findViewById(R.id.summary_text);
        nameText.setText(document.getDescription());
        Format format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // The longer text is used only for COMBINED deliveries that carry a note.
        if (document.getRank().equals(CombinationType.COMBINED.value()) && document.getDelivery().getNote() != null) {
            summaryText.setText(String.format(getActivity().getString(R.string.assignment_summary_text_complex), format.format(document.getDelivery().getTotal()), document.getDelivery().getUnit().getName(), document.getDelivery().getNote()));
        } else {
            summaryText.setText(String.format(getActivity().getString(R.string.assignment_summary_text), format.format(document.getDelivery().getTotal()), document.getDelivery().getUnit().getName()));
        }
    }

    private void updateIndicator() {
        // The indicator is only ever made visible here, never hidden.
        if (document.getStatus().isEnabled()) {
            contentView.findViewById(R.id.assignment_sync_indicator).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canConfirm() {
        return validateTotal();
    }

    @Override
    public int getLayoutId() {
        return R.layout.freeproduct_summary_fragment;
    }

    @Override
    protected void initViews() {
        // The texts are filled after super.initViews, which presumably sets contentView, since
        // every update reads from it.
        super.initViews();
        updateSummaryTexts();
        updateTotalText();
        updateIndicator();
    }

    @Override
    protected void bindButtons() {
        super.bindButtons();
        updateAddButton();
    }

    @Override
    public Double findPrice(Product2 product, MeasurementRecord item) {
        // Candidates come from the delivery and payment selectable items and from the entries of
        // each payment line. The first link whose product and unit are both equal supplies the
        // factor; with no match, null is returned.
        if (document.getRank().equals(CombinationType.SINGLE.value()) || document.getRank().equals(CombinationType.COMBINED.value())) {
            List<SelectableItem2> allProducts = new ArrayList<>();
            if (document.getDelivery().getSelectableItems() != null) {
                allProducts.addAll(document.getDelivery().getSelectableItems());
            }
            if (document.getPayment() != null && document.getPayment().getSelectableItems() != null) {
                allProducts.addAll(document.getPayment().getSelectableItems());
            }
            if (document.getPayment() != null && document.getPayment().getLines() != null) {
                for (OrderLine orderItem : document.getPayment().getLines()) {
                    if (orderItem.getEntries() != null) {
                        allProducts.addAll(orderItem.getEntries());
                    }
                }
            }
            for (SelectableItem2 allProductItem : allProducts) {
                if (allProductItem.getProduct().equals(product)) {
                    for (Link subItem : allProductItem.getLinks()) {
                        if (subItem.getUnitData().equals(item)) {
                            return subItem.getValue();
                        }
                    }
                }
            }
        } else if (document.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
            // Under FIXED_COMBINED every unit counts with a factor of 1, so a line's value is its
            // amount.
            return 1.0;
        }
        return null;
    }

    @Override
    public double getRemainingAmount() {
        // For example, a delivery total of 10 with lines worth 6 leaves 4; the edit dialog uses
        // this value to prefill quantities and to check them.
        return document.getDelivery().getTotal() - calculateTotal();
    }

    @Override
    protected void onCancel() {
        // Opens the item dialog with a null line, which puts it in add mode.
        new AssignmentItemEditFragment(items, document, null, this, listener.getCurrentDocument()).showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public void refresh() {
        super.refresh();
        // The total and the add button are recomputed after each refresh, because the lines may
        // have changed.
        updateTotalText();
        updateAddButton();
    }

    @Override
    public void editItem(int position) {
        new AssignmentItemEditFragment(items, document, items.get(position), this, listener.getCurrentDocument())
                .showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onItemChanged(OrderLine item) {
        super.onItemChanged(item);
        updateTotalText();
        updateAddButton();
    }
}
