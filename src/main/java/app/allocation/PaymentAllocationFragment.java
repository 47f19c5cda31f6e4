/*
 * Provides a dialog for splitting a document's amount across payment lines held in the inherited
 * items list. Adding or editing a line opens PaymentItemEditorFragment, which reports back through
 * onItemChanged; each change recomputes the summary as the document amount minus the sum of the
 * line price amounts. On confirm, that difference is checked against the document total to decide
 * between saving, asking first, or shaking the summary. Saving copies items into the document's
 * payment, marks the activity changed, dismisses, and asks the listener to refresh. initViews must
 * bind the summary views before refresh or onItemChanged can update them.
 */
package app.allocation;

import app.model2.AbstractDocument;
import app.model2.MeasurementRecord;
import app.model2.OrderLine;
import app.model2.Product2;
import app.order.list.FreeProductListener;
import app.norrilia.DiscountType;
import app.dialog.freeproduct.FreeProductPolicyDialog;
import app.ui.helpers.DialogHelper;
import app.util.AppUtils;

import R.CombinationType;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentAllocationFragment extends FreeProductPolicyDialog {


    TextView labelText;
    TextView valueText;

    TextView secondaryValueText;

    RelativeLayout summaryLayout;


    public PaymentAllocationFragment(AbstractDocument document, FreeProductListener listener) {
        super(document, listener);
    }


    /**
     * Opens the line editor with no original line, so the editor adds a new payment line instead
     * of changing one.
     */
    @Override
    protected void onCancel() {
        new PaymentItemEditorFragment(
                items,
                document,
                null,
                listener.getCurrentDocument(),
                this

        ).showDialog(getActivity().getSupportFragmentManager());


    }

    @Override
    public void refresh() {
        super.refresh();
        updateSummary();
        updateAddButton();
    }

    /**
     * Passes the line at this position as the original, so the editor runs in edit mode and
     * updates that line in place.
     */
    @Override
    public void editItem(int position) {

        new PaymentItemEditorFragment(
                items,
                document,
                items.get(position),
                listener.getCurrentDocument(),
                this
        ).showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onItemChanged(OrderLine item) {
        super.onItemChanged(item);
        updateSummary();
        updateAddButton();
    }

    @Override
    public Double findPrice(Product2 product2, MeasurementRecord measurementRecordEx) {
        return null;
    }

    @Override
    public double getRemainingAmount() {
        return 0;
    }

    /**
     * The confirm handler compares the remaining difference with the document total. For example,
     * with amount 100 and lines summing to 30, ramain is 70: if the total is 120 it saves at once,
     * and if the total is 50 it asks before saving. If the lines sum to 130, ramain is -30 and the
     * summary shakes.
     */
    @Override
    protected void bindButtons() {
        super.bindButtons();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double ramain = computeDifference(items);

                Double total = document.getTotal();

                // With no lines, only a message is shown and nothing is saved.
                if (items.size() == 0)
                    DialogHelper.showSimpleMessageDialog(getActivity(), 2131886888, getString(2131886889));
                else if (total != null) {


                    if (ramain < total && ramain >= 0.0)
                        saveAllocation();
                    else if (ramain >= total) {
                        String baseMessage = String.format(getActivity().getString(2131888199), AppUtils.formatDecimal(String.valueOf(Math.abs(ramain))) + " " + getActivity().getString(2131888645));
                        String message = baseMessage + " " + getActivity().getString(2131889277);

                        DialogHelper.showMessageDialogWithCancel(getActivity(), 2131889278, message, 2131886432, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAllocation();
                            }
                        }, 2131886282, null);
                    } else if (ramain < 0.0) {
                        DialogHelper.shakeView(PaymentAllocationFragment.this.summaryLayout, 25, 5);
                    }
                } else {
                    if (ramain < 0.0)
                        DialogHelper.shakeView(PaymentAllocationFragment.this.summaryLayout, 25, 5);
                    else
                        saveAllocation();
                }
            }
        });
    }


    /**
     * Replaces the payment's lines with the dialog's lines, creating the list when the payment has
     * none. It refreshes before dismissing so the summary and add button match the saved lines.
     */
    private void saveAllocation() {
        document.setVisible(Boolean.TRUE);

        if (document.getPayment().getItems() == null)
            document.getPayment().setItems(new ArrayList<OrderLine>());

        document.getPayment().getItems().clear();
        document.getPayment().getItems().addAll(items);


        refresh();
        activity.setChanged(true);
        dismiss();

        if (listener != null)
            listener.refreshAdapter();

    }

    @Override
    public boolean canConfirm() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 2131558890;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Runs before bindViews, which computes the first summary from these line prices.
        fillDefaults(items);


        bindHeader();
        bindViews();
        updateAddButton();

        showExtraBadge();


    }

    private void showExtraBadge() {
        if (document.getStatus().isEnabled())
            this.contentView.findViewById(2131364491).setVisibility(View.VISIBLE);
    }


    /**
     * For a SINGLE-rank document, the close button is hidden once one line exists. This limits
     * such documents to a single payment line.
     */
    private void updateAddButton() {
        if (document.getRank().equals(CombinationType.SINGLE.value()) && items.size() >= 1)
            closeButton.setVisibility(View.GONE);
        else
            closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the header text. COMBINED-rank documents with a delivery label use the longer
     * template that includes that label. When the timestamp equals the PERCENTAGE type code, the
     * title is appended in parentheses.
     */
    private void bindHeader() {

        TextView titleText = (TextView) this.contentView.findViewById(2131362564);
        TextView remainingText = (TextView) this.contentView.findViewById(2131362570);

        titleText.setText(this.document.getDescription());
        String substring = null;
        if ((document).getRank().equals(CombinationType.COMBINED.value())    && this.document.getDelivery().getLabel() != null) {
            substring = String.format(getActivity().getString(2131887077), AppUtils.formatDecimal(String.valueOf(this.document.getAmount())), getActivity().getString(2131888645), this.document.getDelivery().getLabel());
        } else {
            substring = String.format(getActivity().getString(2131887078), AppUtils.formatDecimal(String.valueOf(this.document.getAmount())), getActivity().getString(2131888645));
        }
        if (this.document.getTimestamp() == DiscountType.PERCENTAGE.getTypeCode())
            substring = " " + substring + " " + "(" + AppUtils.formatPlainDecimal(this.document.getTitle().toString()) + " " + getActivity().getString(2131888141) + ")";

        remainingText.setText(substring);
    }

    /**
     * An empty list shows the full difference with a zero sum. A negative difference, meaning the
     * lines exceed the amount, switches to the highlighted layout that shows absolute values.
     */
    private void updateSummary() {

        double difference = computeDifference(items);


        if (items.size() == 0)
            showPositiveTotals(difference, 0.0);
        else if (difference >= 0.0)
            showPositiveTotals(difference, sumAmounts(items));
        else if (difference < 0.0) {
            showNegativeTotals(2131888200, difference, sumAmounts(items), 2131100094);
        }
    }

    /**
     * Sums the price amount strings and skips nulls, so an empty list gives 0. A non-numeric
     * amount string throws NumberFormatException.
     */
    private double sumAmounts(List<OrderLine> items) {
        double remain = 0.0;
        for (OrderLine item : items) {

            if (item.getPrice().getAmount() != null) {
                remain += Double.parseDouble(item.getPrice().getAmount());
            }
        }

        return remain;
    }

    private void showPositiveTotals(double difference, double remain) {

        String valueBuilder = AppUtils.formatDecimal(String.valueOf(difference)) + " " + getActivity().getString(2131888645);
        String totalBuilder;
        totalBuilder = AppUtils.formatDecimal(String.valueOf(remain)) + " " + getActivity().getString(2131888645);


        this.valueText.setVisibility(View.VISIBLE);
        this.labelText.setText(getActivity().getString(2131888540));
        this.valueText.setText(valueBuilder);
        this.secondaryValueText.setText(totalBuilder);
        this.summaryLayout.setBackgroundColor(getActivity().getResources().getColor(2131099996));

    }


    private double computeDifference(List<OrderLine> lines) {
        return document.getAmount() - sumAmounts(lines);
    }

    /**
     * Hides the value field and puts the absolute difference into the label text instead. The sum
     * is also shown as an absolute value.
     */
    private void showNegativeTotals(int labelText, double difference, double remain, int colorCode) {
        String valueBuilder = AppUtils.formatDecimal(String.valueOf(Math.abs(difference))) + " " + getActivity().getString(2131888645);
        String totalBuilder = AppUtils.formatDecimal(String.valueOf(Math.abs(remain))) + " " + getActivity().getString(2131888645);
        this.secondaryValueText.setText(totalBuilder);

        this.valueText.setVisibility(View.GONE);
        this.labelText.setText(String.format(getActivity().getString(labelText), valueBuilder));
        this.summaryLayout.setBackgroundColor(getActivity().getResources().getColor(colorCode));
    }

    private void bindViews() {
        summaryLayout = (RelativeLayout) contentView.findViewById(2131362562);
        labelText = (TextView) contentView.findViewById(2131362578);
        valueText = (TextView) contentView.findViewById(2131362577);
        valueText = (TextView) contentView.findViewById(2131362577);
        secondaryValueText = (TextView) contentView.findViewById(2131362561);

        updateSummary();

    }


    /**
     * Seeds a price only on lines whose price factor is null: it uses the product id, factor "0",
     * an amount computed from the line amount, and batch and warehouse taken from the line
     * details. Lines that already have a factor are left unchanged.
     */
    private void fillDefaults(List<OrderLine> paymentItems) {

        for (OrderLine re : paymentItems) {
            if (re.getPrice().getFactor() == null) {
                re.getPrice().setId(re.getProduct().getId());
                re.getPrice().setFactor("0");
                re.getPrice().computeAmount(re.getAmount());

                re.getPrice().setBatchId(re.getDetails().getId());
                re.getPrice().setWarehouse(re.getDetails().getName());

                re.getPrice().setComment(getString(2131888645));
            }

        }

    }
}
