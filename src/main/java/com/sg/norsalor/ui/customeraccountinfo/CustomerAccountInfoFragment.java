/*
 * Shows one customer's account summary and turns taps on its rows into navigation: two cheque-list
 * screens, a detailed account list, or a callback to the host activity for invoices. The customer
 * and account record arrive through setArguments or setData before the view exists. Otherwise
 * onCreateView takes the customer from the host activity's intent and fetches the account record
 * from AttachmentService. bindAccountInfo then fills the views and setupClickListeners wires the
 * rows; both return early when there is no account record. refreshViews reruns both after setData
 * has swapped the data.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.sales.ServiceLocator;
import app.model2.Customer2;
import app.model2.SalesDocument2;
import app.service.AttachmentService;
import app.util.DateTimeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;

/**
 * setArguments and setData overwrite both data fields, while onCreateView only fills those still
 * null, so values supplied before the view is created take precedence over the intent and the
 * service lookup.
 */
public class CustomerAccountInfoFragment extends BaseFragment {

    /**
     * The hosting activity must implement this, because the obligation row's click handler casts
     * getActivity() to it; any other host fails with ClassCastException on that tap.
     */
    public interface OnInvoicesRequestListener {
        void onInvoicesRequested();
    }

    private View rootView;
    private Customer2 customerData;
    /**
     * Obtained once per fragment instance and used only when no account record was supplied before
     * onCreateView.
     */
    private AttachmentService accountService = ServiceLocator
            .getAttachmentService();
    private SalesDocument2 accountInfo;

    @Override
    public int getTitleRes() {
        return R.string.app_label_customerinfo_accountInfo;
    }

    /**
     * Looks up every view by id on each call and writes the account record into it, so rootView
     * must already be inflated; this holds only from onCreateView onward.
     */
    private void bindAccountInfo() {
        if (accountInfo == null)
            return;

        TextView mPriceObligation = (TextView) rootView
                .findViewById(R.id.total_price_obligation_value);
        TextView mPriceObligationTxt = (TextView) rootView
                .findViewById(R.id.total_price_obligation);
        ImageView mNumberOfPage = (ImageView) rootView
                .findViewById(R.id.number_of_page_icon);

        TextView mNumberPayments = (TextView) rootView
                .findViewById(R.id.num_payed);
        TextView mDescription = (TextView) rootView
                .findViewById(R.id.description_text_view);
        ImageView mNumberPayedIcon = (ImageView) rootView
                .findViewById(R.id.number_pay_cheq_icon);

        TextView mLatestChanges = (TextView) rootView
                .findViewById(R.id.latest_changes);
        TextView mStatus = (TextView) rootView.findViewById(R.id.status);
        ImageView mLatestChangesIcon = (ImageView) rootView
                .findViewById(R.id.latest_changes_icon);

        TextView mDebt = (TextView) rootView.findViewById(R.id.num_return_cheq);
        TextView mExpiredCheqNum = (TextView) rootView
                .findViewById(R.id.expired_cheq_num);
        ImageView mIconDebt = (ImageView) rootView
                .findViewById(R.id.un_collect_cheq_icon);

        TextView mnumber_of_grace_days = (TextView) rootView
                .findViewById(R.id.number_of_grace_days);
        TextView mquota_debt = (TextView) rootView
                .findViewById(R.id.quota_debt);
        TextView mtax_amount = (TextView) rootView.findViewById(R.id.tax_amount);
        TextView mvalue_added_tax = (TextView) rootView
                .findViewById(R.id.value_added_tax);

        TextView mNumberInv = (TextView) rootView
                .findViewById(R.id.number_of_buyers);
        TextView mPercentageExpense = (TextView) rootView
                .findViewById(R.id.percentage_of_expenses);
        TextView mNumberPer = (TextView) rootView.findViewById(R.id.number_of_per);

        mNumberInv.setText(String.valueOf(accountInfo.getNumberOfBuyers()));
        mPercentageExpense.setText(String.valueOf(accountInfo.getPercentageOfExpenses()));
        // The resource string is used as a format pattern, so it needs a placeholder that accepts
        // the per count's type, or String.format throws.
        mNumberPer.setText(String.format(
                getString(R.string.app_label_customerinfo_accountInfo_number_of_per),
                accountInfo.getNumberOfPer()));

        mPriceObligation.setText(String.valueOf(accountInfo.getTotalPriceObligation()));
        mPriceObligationTxt.setText(accountInfo.getTotalPriceObligationText());
        mNumberPayments.setText(String.valueOf(accountInfo.getNumberPayed()));
        mDescription.setText(accountInfo.getDescription());
        mDebt.setText(String.valueOf(accountInfo.getNumberReturnCheque()));
        mStatus.setText(accountInfo.getStatus());
        mExpiredCheqNum.setText(String.valueOf(accountInfo.getExpiredChequeNumber()));
        mLatestChanges.setText(accountInfo.getLatestChanges());

        // Both values are parsed from strings as doubles, with null read as "0"; text that is not
        // a number makes Double.valueOf throw NumberFormatException, and the rest of the binding
        // does not run.
        Double value1 = Double.valueOf(accountInfo.getNumberOfGraceDays() != null ? accountInfo.getNumberOfGraceDays() : "0"),
                value2 = Double.valueOf(accountInfo.getTaxAmount() != null ? accountInfo.getTaxAmount() : "0");
        // The sign chooses the background and label, while the text shows only the magnitude. For
        // example "-12.5" gets the debt background and debt label and displays 12.5, and "0"
        // counts as creditor.
        if (value1 < 0) {
            mnumber_of_grace_days.setBackgroundResource(R.drawable.im_debt);
            mquota_debt
                    .setText(getString(R.string.app_label_customerinfo_accountInfo_debt));
        } else {
            mnumber_of_grace_days.setBackgroundResource(R.drawable.im_creditor);
            mquota_debt
                    .setText(getString(R.string.app_label_customerinfo_accountInfo_creditor));
        }

        mnumber_of_grace_days.setText(Double.toString(Math.abs(value1)));

        // Same sign rule for the tax amount, but no label changes with it.
        if (value2 < 0) {
            mtax_amount.setBackgroundResource(R.drawable.im_debt);
        } else {
            mtax_amount.setBackgroundResource(R.drawable.im_creditor);
        }
        mtax_amount.setText(Double.toString(Math.abs(value2)));

        // A null value shows a double-dash placeholder instead of going through the formatter.
        if (accountInfo.getValueAddedTax() != null) {
            mvalue_added_tax.setText(DateTimeUtils.formatDate(accountInfo
                    .getValueAddedTax()));
        } else {
            mvalue_added_tax.setText("- -");
        }

        TextView sellerTextView = (TextView) rootView.findViewById(R.id.seller_text_view);
        sellerTextView.setText(String.valueOf(accountInfo.getSeller()));
        TextView agentNameTextView = (TextView) rootView.findViewById(R.id.agent_text_view);
        agentNameTextView.setText(String.valueOf(accountInfo.getAgent()));

        // Each icon hides when its count truncates to zero through intValue(), so 0.7 hides it
        // just as 0 does. The same counts, tested with > 0, decide which rows get click handlers
        // in setupClickListeners. The latest-changes icon follows the returned-cheque count, and
        // the uncollected-cheque icon follows the expired-cheque count.
        if (accountInfo.getTotalPriceObligation().intValue() == 0)
            mNumberOfPage.setVisibility(View.GONE);
        else
            mNumberOfPage.setVisibility(View.VISIBLE);

        if (accountInfo.getNumberPayed().intValue() == 0)
            mNumberPayedIcon.setVisibility(View.GONE);
        else
            mNumberPayedIcon.setVisibility(View.VISIBLE);

        if (accountInfo.getNumberReturnCheque().intValue() == 0)
            mLatestChangesIcon.setVisibility(View.GONE);
        else
            mLatestChangesIcon.setVisibility(View.VISIBLE);

        if (accountInfo.getExpiredChequeNumber().intValue() == 0)
            mIconDebt.setVisibility(View.GONE);
        else
            mIconDebt.setVisibility(View.VISIBLE);

    }

    /**
     * Only rows whose count is above zero get a tap handler, so empty rows stay inert; the
     * sector-obligations row always gets one.
     */
    private void setupClickListeners() {
        if (accountInfo == null)
            return;

        // This row forwards to the host through OnInvoicesRequestListener instead of starting an
        // activity itself.
        if (accountInfo.getTotalPriceObligation().intValue() > 0) {
            rootView.findViewById(R.id.number_of_page_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((OnInvoicesRequestListener) getActivity()).onInvoicesRequested();
                        }
                    });
        }
        // The three cheque rows open the same list activity with the customer and account record
        // and differ only in CHEQUE_TYPE: 1 for the paid count here, 2 for returned cheques, 3 for
        // expired ones.
        if (accountInfo.getNumberPayed().intValue() > 0) {
            rootView.findViewById(R.id.number_pay_cheq_layout).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    CustomerAccountChequeListActivity.class);
                            intent.putExtra("CUSTOMER_DATA",
                                    customerData);
                            intent.putExtra(
                                    "ACCOUNT_INFO_DATA",
                                    accountInfo);
                            intent.putExtra("CHEQUE_TYPE", 1);
                            startActivity(intent);
                        }
                    });
        }

        if (accountInfo.getNumberReturnCheque().intValue() > 0) {
            rootView.findViewById(R.id.latest_changes_layout).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    CustomerAccountChequeListActivity.class);
                            intent.putExtra("CUSTOMER_DATA",
                                    customerData);
                            intent.putExtra(
                                    "ACCOUNT_INFO_DATA",
                                    accountInfo);
                            intent.putExtra("CHEQUE_TYPE", 2);
                            startActivity(intent);
                        }
                    });
        }

        if (accountInfo.getExpiredChequeNumber().intValue() > 0) {
            rootView.findViewById(R.id.un_collect_cheq_layout).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    CustomerAccountChequeListActivity.class);
                            intent.putExtra("CUSTOMER_DATA",
                                    customerData);
                            intent.putExtra(
                                    "ACCOUNT_INFO_DATA",
                                    accountInfo);
                            intent.putExtra("CHEQUE_TYPE", 3);
                            startActivity(intent);
                        }
                    });
        }

        // Attached whatever the counts are; it passes the same two extras but no CHEQUE_TYPE.
        rootView.findViewById(R.id.obligations_of_the_sector).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                CustomerDetailedAccountInfoListActivity.class);
                        intent.putExtra("CUSTOMER_DATA",
                                customerData);
                        intent.putExtra(
                                "ACCOUNT_INFO_DATA",
                                accountInfo);
                        startActivity(intent);
                    }
                });

    }

    /**
     * Re-binds after setData has replaced the records, and needs onCreateView to have run so that
     * rootView exists.
     */
    public void refreshViews() {
        bindAccountInfo();
        setupClickListeners();
    }

    /**
     * Only stores the references; the screen does not change until refreshViews or the next
     * onCreateView.
     */
    public void setData(Customer2 customerData, SalesDocument2 accountInfo) {
        this.customerData = customerData;
        this.accountInfo = accountInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_account_info, container,
                        false);

        // The host activity's intent is used only when neither setArguments nor setData supplied a
        // customer.
        if (customerData == null)
            customerData = (Customer2) getActivity().getIntent()
                    .getSerializableExtra("CUSTOMER_DATA");

        // When no record was supplied, it is fetched synchronously on the UI thread, which needs a
        // non-null customer. On failure the message is toasted and accountInfo stays null, so the
        // binding and listener calls below return without touching the views.
        if (accountInfo == null) {
            try {
                accountInfo = accountService.findAttachment(customerData.getId(),true);
            } catch (BusinessException exception) {
                Toast.makeText(getActivity(), exception.getMessage(getActivity()), Toast.LENGTH_LONG).show();
            }
        }

        bindAccountInfo();
        setupClickListeners();

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Both records are read from the bundle, overwriting earlier values. A key absent from the
        // bundle yields null, which onCreateView then fills from the intent or the service.
        customerData = (Customer2) args
                .getSerializable("CUSTOMER_DATA");
        accountInfo = (SalesDocument2) args
                .getSerializable("ACCOUNT_INFO_DATA");
    }

}
