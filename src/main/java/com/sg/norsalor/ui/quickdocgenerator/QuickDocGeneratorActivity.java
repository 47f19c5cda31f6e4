package com.sg.norsalor.ui.quickdocgenerator;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.model2.Customer2;
import app.model2.ExpandableNode;
import app.model2.ListContainer;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import dratano.items.HotSalesInvoiceConfig;
import app.model2.FormContext;
import app.ui.helpers.UiHelper;

/**
 * The hot-sales quick document of a customer (main menu's quick document, setting
 * DEFAULT_QUICK_DOC_ACTION_TYPE "1"): one list of the van's products with their quantities and a
 * header form. Finish stores a hot-sales invoice from the lines with a quantity and sends it priced,
 * as the hot-sales editor does.
 */
public class QuickDocGeneratorActivity extends BaseActivity implements QuickDocHost {

	/** The quantity input the item dialog focuses first. */
	public enum QuantityKind {
		HotSaleQuantity, SafeReturnQuantity, WasteReturnQuantity, GarlaToQuantity
	}

	private final FormContext formContext = new FormContext();
	private ArrayList<QuickDocItem> quickDocItems;
	private QuantityKind selectedTab = QuantityKind.HotSaleQuantity;
	private Guide guide;
	private DrataNoFragment formFragment;
	private QuickDocGeneratorFragment listFragment;
	private int containerId;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formContext.setCustomer((Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA"));
		quickDocItems = (ArrayList<QuickDocItem>) getIntent().getSerializableExtra("QUICK_DOC_GENERATOR_ITEMS");
		if (quickDocItems == null)
			quickDocItems = new ArrayList<QuickDocItem>();
		guide = new Guide(this, getClass().getSimpleName());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final TabLayout tabs = new TabLayout(this);
		tabs.setId(R.id.tabLayout);
		root.addView(tabs, new LinearLayout.LayoutParams(-1, -2));
		FrameLayout container = new FrameLayout(this);
		containerId = View.generateViewId();
		container.setId(containerId);
		root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1f));
		setContentView(root);
		setupToolbar();

		formFragment = new DrataNoFragment();
		listFragment = new QuickDocGeneratorFragment();
		tabs.addTab(tabs.newTab().setText(R.string.quick_document));
		tabs.addTab(tabs.newTab().setText(R.string.fragment_quick_doc_generator_order_and_return_permit_request_form_title));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showPage(tab.getPosition() == 0 ? listFragment : formFragment);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		showPage(listFragment);
	}

	private void showPage(Fragment page) {
		getSupportFragmentManager().beginTransaction().replace(containerId, page).commitNow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.finish, Menu.NONE, R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.finish) {
			finishDocument();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the hot-sales invoice made of the lines with a hot-sale quantity, as the hot-sales
	 * editor stores a new one, and sends it to the server, which prices it from its lines.
	 */
	private void finishDocument() {
		HotSalesInvoiceConfig config = new HotSalesInvoiceConfig();
		ListContainer invoice = (ListContainer) config.getDocumentHolder().getDocument();
		invoice.setRegistrant(SessionManager.getInstance().getCurrentUserSalesOffice());
		invoice.setCustomer(formContext.getCustomer());
		invoice.setCurrency(formContext.getCalculation());
		invoice.setSaleType(formContext.getWorkflow());
		invoice.setPaymentAgreement(formContext.getLayout());
		invoice.setSalesArea(formContext.getStatus());
		invoice.setPlant(formContext.getQuestion());
		invoice.setPayer(formContext.getItemType());
		invoice.setAddress(formContext.getCategory());
		invoice.setDescription(formContext.getTitle());
		invoice.setMainBroker(formContext.getMainBroker());
		List<ExpandableNode> lines = new ArrayList<ExpandableNode>();
		for (QuickDocItem item : quickDocItems) {
			ExpandableNode line = item.getProduct();
			if (line != null && line.getProductUnit() != null && line.getAmount() != null
					&& Double.parseDouble(line.getAmount()) > 0) {
				line.setQuantity(Double.valueOf(line.getAmount()));
				line.setRowNumber(lines.size() + 1);
				line.setItemType(ServiceLocator.getStockService().findAddress("ITEM_TYPE", "1"));
				lines.add(line);
			}
		}
		if (lines.isEmpty())
			return;
		invoice.setItemList(lines);
		try {
			config.saveDocument(invoice, false);
			DocumentIdRefs refs = new DocumentIdRefs();
			refs.setParentId(invoice.getId());
			QuickDocGeneratorHelper.saveHotSalesDocuments(this, refs);
			config.submitDocument(invoice, false, false, this, null);
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.exception, e);
		}
	}

	@Override
	public List<QuickDocItem> getQuickDocItems() {
		return quickDocItems;
	}

	/** A survey's (GarlaTo) list came with the items: its quantity column shows. */
	@Override
	public boolean hasTargetDocument() {
		return getIntent().hasExtra("SURVEY_ID");
	}

	@Override
	public Guide getGuideHost() {
		return guide;
	}

	@Override
	public String getDocumentTitle() {
		return getIntent().getStringExtra("SURVEY_NAME");
	}

	@Override
	public FormContext getSalesDocumentData() {
		return formContext;
	}

	/** After the item dialog's Done: the list shows the items as they now stand. */
	@Override
	public void refreshQuickDocs() {
		if (listFragment.isAdded())
			listFragment.onDataChanged();
	}

	/** The brokers of the user's current tour, one of which the form may name. */
	@Override
	public List<MainBrokerData> getBrokers() {
		List<MainBrokerData> brokers = ServiceLocator.getBrokerRepository()
				.listBrokers(ServiceLocator.getTourService().getCurrentTourId());
		return brokers != null ? brokers : new ArrayList<MainBrokerData>();
	}

	@Override
	public QuantityKind getSelectedTab() {
		return selectedTab;
	}

	@Override
	public void setSelectedTab(QuantityKind selectedTab) {
		this.selectedTab = selectedTab;
	}

	/** The document's customer. */
	@Override
	public Customer2 getDocumentFormatter() {
		return formContext.getCustomer();
	}
}
