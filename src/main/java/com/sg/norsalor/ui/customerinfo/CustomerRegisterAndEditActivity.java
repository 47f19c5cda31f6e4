package com.sg.norsalor.ui.customerinfo;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import app.service.AttachmentService;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;

import helpers.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Registers a new customer, or edits the one given by CUSTOMER_ID, over the customer info tabs.
 * Saving keeps the customer in the local database and sends it to the server
 * (ACTION_TYPE_SEND_CUSTOMER).
 */
public class CustomerRegisterAndEditActivity extends BaseActivity {
    /** Set by the tabs when they change the customer's data. */
    public static boolean dataChanged;

    private AttachmentService customerService;
    private Customer2 customer;
    private boolean editable;
    private ViewPager pager;
    private CustomerInfoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customerService = ServiceLocator.getAttachmentService();
        long customerId = getIntent().getLongExtra("CUSTOMER_ID", -1L);
        try {
            if (customerId == -1L) {
                customer = new Customer2();
                // registered on the handheld: a suggested customer, as CustomerDao's insert reads it
                customer.setCustomerType(ServiceLocator.getStockService().findAddress("CUSTOMER_TYPE", "2"));
                // and a customer party (PARTY_TYPE 1): with both types the insert makes his extension row and extra fields
                customer.setPartyType(ServiceLocator.getStockService().findAddress("PARTY_TYPE", "1"));
                customer.setAddresses(new ArrayList<>());
                customer.setUnavailabilities(new ArrayList<>());
                customer.setCustomFields(new ArrayList<>());
            } else {
                customer = customerService.getCustomer(customerId, true);
                customerService.loadCustomerDetails(customer);
                customer.setAddresses(customerService.listSettings(customerId));
                customer.setUnavailabilities(customerService.listUnavailabilities(customerId));
                customer.setCustomFields(customerService.listChildCustomers(customerId));
            }
        } catch (BusinessException e) {
            DialogHelper.showExceptionDialog(this, R.string.error, e);
            finish();
            return;
        }
        // The tabs lock their inputs when this flag is set (read-only view).
        editable = getIntent().getBooleanExtra("READ_ONLY", false);
        dataChanged = false;
        pager = new ViewPager(this);
        pager.setId(R.id.customer_info_pager);
        // the pages' names in a strip above them
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        content.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        setupToolbar();
        List<CustomerInfoTabFragment> pages = new ArrayList<>();
        pages.add(new CustomerAttachmentFragment());
        pages.add(new CustomerAddressesFragment());
        pages.add(new CustomerInfoCheckFragment());
        pages.add(new CustomerRelationsFragment());
        adapter = new CustomerInfoPagerAdapter(getSupportFragmentManager(), pages);
        // Every tab is built at once: saving checks them all.
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.getPages().get(position).onUserVisibilityChanged(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!editable)
            menu.add(Menu.NONE, R.id.customer_info_save, Menu.NONE, R.string.save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.customer_info_save) {
            try {
                confirmChanges(false, saved -> {
                });
            } catch (BusinessException e) {
                DialogHelper.showExceptionDialog(this, R.string.error, e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Customer2 getCustomer() {
        return customer;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isShowAddress() {
        return true;
    }

    public boolean isShowPhone() {
        return true;
    }

    /**
     * Checks every tab; when all pass, saves the customer, sends it unless only saving for a
     * following step (saveOnly), and tells then whether it was saved.
     */
    public void confirmChanges(boolean saveOnly, Consumer<Boolean> then) throws BusinessException {
        for (CustomerInfoTabFragment page : adapter.getPages()) {
            if (page.getStatus() == CustomerInfoTabFragment.ResultStatus.ERROR) {
                then.accept(false);
                return;
            }
        }
        customerService.saveCustomer(customer);
        dataChanged = false;
        if (!saveOnly) {
            Intent data = new Intent();
            data.putExtra("CUSTOMER_ID", customer.getId());
            RestServiceController.getInstance().sendRequest(this, "ACTION_TYPE_SEND_CUSTOMER", data, null);
        }
        then.accept(true);
    }

    /** The map editor (CustomerAddressAdapter, request 1) hands back the address with its picked location. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            app.model2.Settings2 edited = (app.model2.Settings2) data.getSerializableExtra("CUSTOMER_ADDRESS_DATA");
            List<app.model2.Settings2> addresses = customer.getAddresses();
            for (int i = 0; i < addresses.size(); i++) {
                if (java.util.Objects.equals(addresses.get(i).getId(), edited.getId()))
                    addresses.set(i, edited);
            }
            onAddressesChanged(false);
        }
    }

    /** The address list changed (added, edited or removed): the tabs show it again. */
    public void onAddressesChanged(boolean saved) {
        dataChanged = true;
        refreshAddresses(saved);
    }

    public void refreshAddresses(boolean saved) {
        if (!saved)
            dataChanged = true;
        for (CustomerInfoTabFragment page : adapter.getPages()) {
            if (page.isAdded())
                page.onUserVisibilityChanged(true);
        }
    }

    /** The relations tab is shown: the save action is drawn again for it. */
    public void updateRelationsView() {
        invalidateOptionsMenu();
    }
}
