package com.sg.norsalor.ui.customeraccountinfo;

import app.association.ui.AssociateInfoFragment;
import app.association.ui.CustomerAccountSummaryFragment;
import app.association.ui.CustomerContainerDocsFragment;
import app.model2.Customer2;
import app.model2.CustomerProductAssociationInfoData;
import app.model2.SalesDocument2;
import app.sales.ServiceLocator;
import app.service.AttachmentService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The account of the customer given as CUSTOMER_DATA, one page beside the other: the summary
 * (address, call or text), the account info (balance, unsettled invoices, cheques), the latest
 * invoices, container documents and the associated product groups. The
 * summary's "account details" asks the server for the customer's account
 * (ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO) and turns to the account info page once it is stored; the
 * account info's unsettled invoices turn to the latest invoices list.
 */
public class CustomerAccountActivity extends BaseActivity
        implements CustomerAccountInfoFragment.OnInvoicesRequestListener {

    protected Customer2 customer;
    protected final List<BaseFragment> pages = new ArrayList<>();
    /** The page the account info's unsettled invoices turn to; -1 while the account has none. */
    protected int invoicesPage = -1;
    private final AttachmentService accountService = ServiceLocator.getAttachmentService();
    private CustomerAccountInfoFragment accountInfoPage;
    private LatestInvoicesListFragment invoicesList;
    private CustomerContainerDocsFragment containerDocs;
    private AssociateInfoFragment associations;
    private ViewPager pager;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO".equals(intent.getStringExtra("ACTION_TYPE"))
                    && intent.getBooleanExtra("IS_FINAL_STEP", false)
                    && intent.getIntExtra("EXTRA_RESULT_CODE", 2) == 1) {
                showAccountInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the pages are made anew below and handed to the pager, so none are restored
        super.onCreate(null);
        customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
        pages.add(new CustomerAccountSummaryFragment());
        accountInfoPage = new CustomerAccountInfoFragment();
        pages.add(accountInfoPage);
        invoicesPage = pages.size();
        invoicesList = new LatestInvoicesListFragment();
        pages.add(invoicesList);
        containerDocs = new CustomerContainerDocsFragment();
        pages.add(containerDocs);
        associations = new AssociateInfoFragment();
        associations.setInfoList(listAssociations());
        pages.add(associations);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        // the pages' names in a strip above them
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        content.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(pages.get(position).getTitleRes());
            }
        });
        tabs.setupWithViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,
                new IntentFilter("REQUEST_RESULT"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    /** Asks the server for the customer's account; the account info page shows it when stored. */
    public void showAccountDetails() {
        Intent data = new Intent();
        data.putExtra("CUSTOMER_SRV_PK", customer.getServerId());
        RestServiceController.getInstance().sendRequest(this, "ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO", data, null);
    }

    /** The stored account of the customer on the account info page, which comes to the front. */
    private void showAccountInfo() {
        SalesDocument2 account = null;
        try {
            account = accountService.findAttachment(customer.getId(), true);
        } catch (BusinessException e) {
            Log.e("CustomerAccountActivity", "Stored account could not be read", e);
            return;
        }
        accountInfoPage.setData(customer, account);
        if (accountInfoPage.getView() != null)
            accountInfoPage.refreshViews();
        // the account's latest invoices, container documents and associated products came with it
        if (invoicesList.getView() != null)
            invoicesList.refresh();
        if (containerDocs.getView() != null)
            containerDocs.refreshContainerDocs();
        associations.setInfoList(listAssociations());
        pager.setCurrentItem(pages.indexOf(accountInfoPage));
    }

    /** The product groups the customer is associated with; none when they can't be read. */
    private List<CustomerProductAssociationInfoData> listAssociations() {
        try {
            return accountService.listProductAssociationInfo(customer.getId());
        } catch (BusinessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void onInvoicesRequested() {
        if (invoicesPage >= 0)
            pager.setCurrentItem(invoicesPage);
    }
}
