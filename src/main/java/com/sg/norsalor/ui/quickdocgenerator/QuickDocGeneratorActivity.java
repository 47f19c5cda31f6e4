package com.sg.norsalor.ui.quickdocgenerator;

import android.os.Bundle;


import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;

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
public class QuickDocGeneratorActivity extends QuickDocPagesActivity implements QuickDocHost {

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

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formContext.setCustomer((Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA"));
		quickDocItems = (ArrayList<QuickDocItem>) getIntent().getSerializableExtra("QUICK_DOC_GENERATOR_ITEMS");
		if (quickDocItems == null)
			quickDocItems = new ArrayList<QuickDocItem>();
		guide = new Guide(this, getClass().getSimpleName());

		formFragment = new DrataNoFragment();
		listFragment = new QuickDocGeneratorFragment();
		setPages(listFragment, formFragment, R.string.quick_document);
	}

	/** The form's texts live in its views: kept before the page goes. */
	@Override
	protected void onFormPageLeft() {
		formFragment.saveTextFields();
	}

	/**
	 * Stores the hot-sales invoice made of the lines with a hot-sale quantity, as the hot-sales
	 * editor stores a new one, and sends it to the server, which prices it from its lines; then the screen closes.
	 */
	@Override
	protected void finishDocuments() {
		if (formFragment.isAdded())
			formFragment.saveTextFields();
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
			finish();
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
