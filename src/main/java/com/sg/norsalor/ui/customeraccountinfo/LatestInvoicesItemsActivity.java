/*
 * Shows a customer's invoices one per page in a swipeable pager, with the customer's credit
 * details above them. onCreate reads the customer, start position and filter flag from the intent,
 * fetches the account record synchronously, and starts InvoicesLoadTask. That task fills the
 * invoice list in the background, optionally keeping only unsettled invoices. Once loading
 * finishes, the pager adapter is built and the start page chosen. Each page's line items are
 * fetched lazily when its fragment is first created.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.association.ui.LatestInvoiceDetailFragment;
import app.sales.ServiceLocator;
import app.model2.Item;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.SalesDocument2;
import app.service.AttachmentService;
import app.service.CustomerRepository;
import app.service.SettingsService;
import app.dratano.list.ThemeManager;
import app.util.DateTimeUtils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LatestInvoicesItemsActivity extends BaseActivity {

	/**
	 * Filled only by InvoicesLoadTask, then shared by reference with the pager adapter.
	 */
	private List<Order4> invoices = new ArrayList<Order4>();
	private ViewPager viewPager;
	private InvoicesPagerAdapter pagerAdapter;
	/**
	 * listIndex and selectedInvoiceId select the start page and use -1 for "not given";
	 * onPostExecute decides which one wins.
	 */
	private int listIndex = 0;
	private long selectedInvoiceId;
	private Customer2 customerData;
	private boolean filterUnsettled = false;
	private SalesDocument2 accountInfo;
	private AttachmentService accountInfoService = ServiceLocator
			.getAttachmentService();
	private CustomerRepository invoiceService = ServiceLocator
			.getCustomerRepository();
	private SettingsService settingsService = ServiceLocator.getSettingsService();

	private void bindCustomerData(Customer2 customerData) {
		((TextView) findViewById(R.id.currentCreditTextView)).setText(customerData.getCurrentCredit());
		((TextView) findViewById(R.id.legalNatureTextView)).setText(customerData
				.getLegalNature() != null ? customerData.getLegalNature() : "--");

		// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
		// different setting hides the second code.
		boolean customerSecondCodeVisible = Boolean.valueOf(settingsService
				.getSettingString("CustomerSecondCodeVisible"));
		TextView secondCodeLabel = (TextView) findViewById(R.id.secondCodeLabel);
		TextView secondCodeTextView = (TextView) findViewById(R.id.secondCodeTextView);

		// The label and value are shown only together, when the setting is on and the customer
		// actually has a second code; otherwise both are hidden.
		if (customerSecondCodeVisible && customerData.getSecondCode() != null) {
			secondCodeLabel.setVisibility(View.VISIBLE);
			secondCodeTextView.setVisibility(View.VISIBLE);
			secondCodeTextView.setText(customerData.getSecondCode());
		} else {
			secondCodeLabel.setVisibility(View.GONE);
			secondCodeTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * With no account record, the remaining-credit view keeps whatever the layout gave it.
	 */
	private void bindAccountBalance(SalesDocument2 accountInfo) {
		if (accountInfo != null) {
			((TextView) findViewById(R.id.remainingCreditTextView))
					.setText(DateTimeUtils.formatDate(accountInfo.getRemainingCredit()));
		}
	}

	@Override
	public int getTitleRes() {
		return R.string.latest_invoices_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeManager.currentTheme().getResource());
		setContentLayout(R.layout.activity_slider, false);

		this.listIndex = getIntent().getIntExtra(
				"LATEST_INVOICES_INFO_LIST_INDEX", -1);
		this.selectedInvoiceId = getIntent().getLongExtra(
				"LATEST_INVOICES_INFO_ID", -1);
		this.filterUnsettled = getIntent().getBooleanExtra(
				"FILTER_UNSETTLED_INVOICES", false);

		// This extra is required, because the account lookup and bindCustomerData below both
		// dereference it.
		this.customerData = (Customer2) getIntent().getSerializableExtra(
				"CUSTOMER_DATA");

		// A BusinessException here leaves accountInfo null, and bindAccountBalance then skips the
		// remaining-credit field; its message is shown.
		try {
			accountInfo = accountInfoService.findAttachment(customerData.getId(),false);
		} catch (BusinessException exception) {
			Toast.makeText(this, exception.getMessage(this), Toast.LENGTH_LONG).show();
		}
		// The task runs in the background while the customer and balance are bound at once; the
		// pager itself is created only in onPostExecute.
		new InvoicesLoadTask().execute();
		bindCustomerData(customerData);
		bindAccountBalance(accountInfo);
	}

	protected class InvoicesLoadTask extends AsyncTask<Void, Void, Void> {

		private BusinessException loadError;

		@Override
		protected Void doInBackground(Void... params) {
			if (customerData != null) {
				try {
					List<Order4> listVisits = invoiceService.listCustomerInvoices(
							customerData.getId(), true);
					// An invoice passes the filter only if it is inactive, its gross is strictly
					// positive, and its phase has the given code with sort key "2". An invoice
					// with gross 150.00 and that phase is kept; gross 0 or a null phase drops it.
					if (filterUnsettled) {
						// Keep only unsettled invoices
						for (Order4 invoice : listVisits) {
							BigDecimal remain = invoice.getGross();
							if (!invoice.isActive() && remain.signum() == 1) {
								NamedEntry phase = invoice.getPhase();
								if (phase != null
										&& phase.getCode().equals(
												"LATEST_INVOICES_INFO_STATE_TYPE")
										&& phase.getSortKey().equals("2"))
									invoices.add(invoice);
							}
						}
					} else
						invoices.addAll(listVisits);
				} catch (BusinessException exception) {
					// On failure the list stays empty; onPostExecute still builds an empty pager
					// and then shows the message.
					loadError = exception;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The pager is set up here rather than in onCreate, so its adapter never sees a list
			// that is still being filled.
			viewPager = (ViewPager) findViewById(R.id.pager);
			pagerAdapter = new InvoicesPagerAdapter(
					getSupportFragmentManager(), invoices);

			viewPager.setAdapter(pagerAdapter);

			if (loadError != null) {
				Toast.makeText(LatestInvoicesItemsActivity.this,
						loadError.getMessage(LatestInvoicesItemsActivity.this), Toast.LENGTH_LONG).show();
			}

			// Start page order: a list index wins, then an invoice id, then the first page. With
			// no index and id 42 at position 3, the pager opens on page 3. The id loop does not
			// stop at the first match, so with duplicate ids the last one wins; with no match the
			// pager keeps its initial page.
			if (listIndex != -1) {
				viewPager.setCurrentItem(listIndex);
			} else if (selectedInvoiceId != -1) {
				for (int index = 0; index < invoices.size(); index++) {
					Order4 currentInvoice = invoices.get(index);
					if (currentInvoice.getId().longValue() == selectedInvoiceId) {
						viewPager.setCurrentItem(index);
					}
				}
			} else {
				viewPager.setCurrentItem(0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * FragmentStatePagerAdapter destroys off-screen page fragments and calls getItem again to
	 * recreate them, so caching items on each Order4 avoids repeating the lookup.
	 */
	public class InvoicesPagerAdapter extends FragmentStatePagerAdapter {

		private List<Order4> invoices;

		public InvoicesPagerAdapter(FragmentManager fm, List<Order4> data) {
			super(fm);
			invoices = data;
		}

		@Override
		public int getCount() {
			return invoices.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Items are fetched on the UI thread the first time a page is built and stored on the
			// invoice. If the lookup fails, the stack trace is printed, items stay null, the page
			// is built anyway, and the next getItem for that page tries again.
			if (invoices.get(position).getItems() == null) {
				try {
					List<Item> items = invoiceService.listAddresses(
							invoices.get(position).getId(), false);
					invoices.get(position).setItems(items);
				} catch (BusinessException e) {
					e.printStackTrace();
				}
			}
			LatestInvoiceDetailFragment latestInvoiceDetailFragment = new LatestInvoiceDetailFragment();

			Bundle bundle = new Bundle();
			// Passes the invoice, with any items just attached, to the detail fragment under this
			// key.
			bundle.putSerializable(
					"PAGER_CURRENT_LATEST_INVOICES_INFO",
					invoices.get(position));
			latestInvoiceDetailFragment.setArguments(bundle);

			return latestInvoiceDetailFragment;
		}

	}

}
