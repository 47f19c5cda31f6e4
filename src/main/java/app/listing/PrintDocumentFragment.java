/*
 * Base fragment for a print preview. onAttach takes the document from the hosting PrintActivity,
 * and onCreateView inflates the subclass layout and fills the totals, the item list, the roll
 * number and the customer sections. For documents of kind 1 the totals are recomputed from the
 * header's sales items, using tax and charge percentages read from settings; other kinds show the
 * document's own preformatted texts. Subclasses supply the layout id and the line-list adapter.
 * onAttach must run before onCreateView, because onCreateView reads the document field.
 */
package app.listing;

import app.model2.PelriVoData;
import app.model2.Product2;
import app.model2.SalesDocument;
import app.model2.DrataNoItem;
import app.model2.ProductUnit;
import app.model2.MeasurementRecord;
import app.model2.ReturnInvoiceData;

import app.norrilia.DrataNoInputPanel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.print.layout.PrintActivity;

import java.util.List;

import app.service.SettingsService;

import app.product.expiry.PriceHelper;

import app.ledger.ExtendedRecord;
import app.ledger.LineEntry;

import app.sales.ServiceLocator;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;

public abstract class PrintDocumentFragment extends BaseFragment {

    protected ExtendedRecord document;
    private View view;
    /**
     * Resolved from ServiceLocator once, when the fragment instance is created.
     */
    protected SettingsService printSettings = ServiceLocator.getSettingsService();

    /**
     * Returns false for return invoices and PelriVoData documents. Only documents for which this
     * returns true show the customer name.
     */
    private boolean isPrintable(SalesDocument doc) {
        return !(doc instanceof ReturnInvoiceData) && !(doc instanceof PelriVoData);
    }

    @Override
    public int getTitleRes() {
        // 0 is returned in place of a title string resource.
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must be a PrintActivity whose print data is an ExtendedRecord;
        // otherwise these casts throw ClassCastException.
        PrintActivity printActivity = (PrintActivity) activity;

        document = (ExtendedRecord) printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);

        TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        TextView txtBalance = (TextView) view.findViewById(R.id.txtBalance);
        ListView lvItems = (ListView) view.findViewById(R.id.lvItems);
        TextView txtTotalBalance = (TextView) view.findViewById(R.id.txtTotalBalance);
        TextView txtNet = (TextView) view.findViewById(R.id.txtNet);
        TextView txtTax = (TextView) view.findViewById(R.id.txtTax);
        TextView txtCustomer = (TextView) view.findViewById(R.id.txtCustomer);
        if (document.getKind() == 1) {

            Double total = 0.0;
            Double discoutn = 0.0;
            Double balance = 0.0;
            Double taxPercent = 0.0;
            // A missing setting means 0%. A non-numeric value throws NumberFormatException.
            String taxString = printSettings.getSettingString("DefaultTaxPercent");
            if (taxString != null) {
                taxPercent = Double.parseDouble(taxString);
            }
            Double chargePercent = 0.0;
            String chargeString = printSettings.getSettingString("DefaultChargesPercent");
            if (chargeString != null) {
                chargePercent = Double.parseDouble(chargeString);
            }
            List<DrataNoItem> items = document.getHeader().getDrataNoItems();
            for (DrataNoItem item : items) {
                ProductUnit productUnit = item.getProductUnit();
                Product2 product = productUnit.getProduct();
                MeasurementRecord measurement = productUnit.getMeasurementUnit();
                Double price = 0.0;

                if (item.getPriceValue() != null) {
                    price = Double.parseDouble(item.getPriceValue());
                }

                // when the unit price is 0, fall back to the listed price
                Double actualPrice = PriceHelper.getPrice(product,
                        measurement);
                if (price == 0.0) price = actualPrice;

                // price is null only when the fallback returned null, and such an item adds
                // nothing to any sum.
                if (price != null) {
                    Double t = !item.isFreeOfCharge() ?
                            item.getQuantity() * price : 0.0;
                    // Tax and charge are rounded to whole units for each item before summing. For
                    // example, t = 250 at 9% tax and 2% charge gives 22.5, which rounds to 23, and
                    // 5. That adds 250 to total, 28 to discoutn and 278 to balance.
                    double tax = Math.round(t * taxPercent / 100);
                    double charge = Math.round(t * chargePercent / 100);
                    total += t;
                    discoutn += tax + charge;
                    balance += t + tax + charge;
                }
            }
            View view1 = view.findViewById(R.id.container_discount);
            View view2 = view.findViewById(R.id.dsc);
            View view3 = view.findViewById(R.id.v_t);
            View view4 = view.findViewById(R.id.v_y);
            View view5 = view.findViewById(R.id.v_gr);
            View view6 = view.findViewById(R.id.v_gt);

            // Kind 1 previews have no separate discount data, so the discount container and these
            // related views are hidden.
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
            view6.setVisibility(View.GONE);

            // txtNet receives the summed tax plus charge, and txtTax receives the grand total,
            // balance.
            txtTotal.setText(AppUtils.formatPriceDetailed(total));
            txtNet.setText(AppUtils.formatPriceDetailed(discoutn));
            txtTax.setText(AppUtils.formatPriceDetailed(balance));
        } else {
            txtTotal.setText(document.getTotalText());
            // The discount is shown in parentheses.
            txtBalance.setText("(" + document.getDiscountText() + ")");
            txtTotalBalance.setText(document.getBalanceText());
            txtNet.setText(document.getNetText());
            txtTax.setText(document.getTaxText());
        }
        List<LineEntry> lineList = document.getLineList();
        // A null or empty line list hides the list view and the v_y view together.
        if (lineList == null || lineList.size() == 0) {
            lvItems.setVisibility(View.GONE);
            view.findViewById(R.id.v_y).setVisibility(View.GONE);
        } else {
            AbstractDetailAdapter adapter = createAdapter();

            lvItems.setAdapter(adapter);
            UiHelper.fitListViewToContent(lvItems);
        }

        // document is declared as ExtendedRecord, so this check is false only when document is
        // null.
        if ( document instanceof ExtendedRecord) {
            if (DrataNoInputPanel.isSettlementCapable(document.getHeader(), getActivity())) {
                LinearLayout llRollNo = (LinearLayout) view.findViewById(R.id.ll_roll_no);
                TextView tvRollNo = (TextView) view.findViewById(R.id.tv_roll_no);
                TextView text_rollno = (TextView) view.findViewById(R.id.text_rollno);
                View v4 = view.findViewById(R.id.view5);

                if (document.getHeaderText() != null) {
                    text_rollno.setText(document.getCustomerName());
                }
                // Both checks test getHeaderText. When it is non-null, this setText replaces the
                // customer name with the formatted roll label; when it is null, the view keeps its
                // layout text.
                if (document.getHeaderText() != null) {
                    text_rollno.setText(String.format(
                            getActivity().getString(R.string.label_doc_roll),
                            document.getHeaderText()));

                }
                llRollNo.setVisibility(View.VISIBLE);
                tvRollNo.setVisibility(View.VISIBLE);
                text_rollno.setVisibility(View.VISIBLE);
                v4.setVisibility(View.VISIBLE);
            }
            // Non-printable headers hide the whole customer section.
            if (isPrintable(document.getHeader())) {
                txtCustomer.setText(document.getCustomerName());

            } else {
                LinearLayout llCustomer = (LinearLayout) view.findViewById(R.id.ll_customer);
                View v6 = view.findViewById(R.id.ll_customer);
                llCustomer.setVisibility(View.GONE);
                v6.setVisibility(View.GONE);
            }
        }
        return view;

    }

    @Override
    public void setArguments(Bundle args) {
        // Only delegates to the superclass.
        super.setArguments(args);
    }

    /**
     * Layout inflated by onCreateView; it must contain every view id looked up there.
     */
    protected abstract int getLayoutId();

    /**
     * Called only when the document has at least one line entry.
     */
    protected abstract AbstractDetailAdapter createAdapter();

}
