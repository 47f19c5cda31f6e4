/*
 * Shows a customer's account summary: the first stored address and a button that leads to account
 * details. onCreateView reads the customer from the host activity's "CUSTOMER_DATA" intent extra,
 * looks up an attachment for that customer, and then binds the address block and the button. The
 * button is wired only when no attachment was found. When an attachment exists, both the button
 * and the sent-document description are hidden. A readiness check on the customer id runs last and
 * can hide the button in either case.
 */
package app.association.ui;

import app.model2.Customer2;
import app.model2.SalesDocument2;
import app.model2.Settings2;

import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.state.ReadinessChecks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;

import app.invoice.ui.CustomerPhoneDialog;

public class CustomerAccountSummaryFragment extends BaseFragment
{

    private View rootView;
    private Customer2 customer;
    private SalesDocument2 account;
    /**
     * The service is taken at field initialization, so it is ready before onCreateView uses it.
     */
    private AttachmentService accountService = ServiceLocator.getAttachmentService();

    public CustomerAccountSummaryFragment()
    {

    }

    @Override
    public void setArguments(final Bundle args)
    {
        super.setArguments(args);
    }

    private void bindCustomerSummary(final Customer2 customer2)
    {
        TextView customerNameText = (TextView) rootView
                .findViewById(R.id.text_view_customer_account_customer_name);
        TextView customerAddressText = (TextView) rootView
                .findViewById(R.id.text_view_customer_account_customer_address);
        RelativeLayout customerAddressLayout = (RelativeLayout) rootView
                .findViewById(R.id.customer_account_summary_info_top_part_customer_address_layout);
        RelativeLayout missingAddressLayout = (RelativeLayout) rootView
                .findViewById(R.id.customer_account_summary_info_missing_address_layout);

        // The address list is reloaded from the service and written onto the customer on every
        // bind, replacing whatever list the customer carried before.
        customer2.setAddresses(accountService.listSettings(customer2.getId()));
        if (customer2.getAddresses() != null && customer2.getAddresses().size() != 0)
        {
            // Only the first address is shown. Its code fills the name line and its summary fills
            // the address line, and tapping the address opens the customer phone dialog.
            final Settings2 settings2 = customer2.getAddresses().get(0);
            customerAddressLayout.setVisibility(View.VISIBLE);
            missingAddressLayout.setVisibility(View.GONE);
            customerNameText.setText(settings2.getCode());
            customerAddressText.setText(settings2.getSummary());
            customerAddressText.setOnClickListener(new DetailsClickListener(customer2));
        } else
        {
            // A null or empty address list shows the missing-address layout instead.
            customerAddressLayout.setVisibility(View.GONE);
            missingAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindActionButton()
    {
        Button showAccountColor = (Button) rootView
                .findViewById(R.id.customer_account_summary_info_show_account_details_button);
        // The account is null when findAttachment returned null or threw. The click handler first
        // calls refresh and then casts the host to CustomerAccountActivity, so any other host
        // would throw ClassCastException.
        if (account == null)
        {
            showAccountColor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    refresh();
                    ((CustomerAccountActivity) getActivity()).showAccountDetails();
                }
            });
        } else
        {
            showAccountColor.setVisibility(View.GONE);
            TextView sentInfoText = (TextView) rootView
                    .findViewById(R.id.customer_account_summary_sent_document_description);
            sentInfoText.setVisibility(View.GONE);
        }
    }

    private void setupViews()
    {
        bindCustomerSummary(customer);
        bindActionButton();
    }

    @Override
    public int getTitleRes()
    {
        return R.string.title_financial_account;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_customer_account_summary, container, false);
        // The customer comes from the activity intent, not from the fragment arguments;
        // setArguments only forwards to the superclass. If the extra is missing, customer is null
        // and customer.getId() below throws NullPointerException.
        customer = (Customer2) getActivity().getIntent().getSerializableExtra("CUSTOMER_DATA");

        try
        {
            // A BusinessException is swallowed. That leaves account null, and bindActionButton
            // then wires the details button.
            account = accountService.findAttachment(customer.getId(), false);
        } catch (BusinessException ex)
        {
        }
        setupViews();
        // This check runs after setupViews, so it overrides the visibility that bindActionButton
        // set. The null check guards against a layout without the button.
        if (!ReadinessChecks.isAccountDetailsAllowed(customer.getId()))
        {
            View accountDetailsButton = rootView
                    .findViewById(R.id.customer_account_summary_info_show_account_details_button);
            if (accountDetailsButton != null)
                accountDetailsButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * The listener keeps its own customer reference. It checks getActivity() because the fragment
     * may already be detached when the click arrives.
     */
    class DetailsClickListener implements View.OnClickListener
    {
        private Customer2 customer;

        public DetailsClickListener(Customer2 customer)
        {
            this.customer = customer;
        }

        @Override
        public void onClick(View v)
        {
            if (getActivity() != null)
                CustomerPhoneDialog.newInstance(customer)
                        .showDialog(getActivity().getSupportFragmentManager());
        }
    }

}
