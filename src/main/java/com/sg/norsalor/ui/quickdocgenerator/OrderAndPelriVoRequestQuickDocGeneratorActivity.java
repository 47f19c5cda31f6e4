package com.sg.norsalor.ui.quickdocgenerator;

import android.content.Intent;
import android.os.Bundle;


import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.guide.Guide;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.model2.Customer2;
import app.model2.FormContext;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

/**
 * The quick document of a customer (main menu's quick document, setting DEFAULT_QUICK_DOC_ACTION_TYPE
 * "2"): one list of products, each with an order quantity and a return permit request quantity,
 * and a header form. Finish stores an order from the lines with an order quantity and a return
 * permit request from those with a request quantity, and sends each for its price.
 */
public class OrderAndPelriVoRequestQuickDocGeneratorActivity extends QuickDocPagesActivity {

	/** The quantity input the item dialog focuses first. */
	public enum QuantityField {
		GarlaToQuantity, OrderQuantity, PelriVoRequestQuantity
	}

	private final FormContext formContext = new FormContext();
	private ArrayList<QuickDocOrderItem> quickDocItems;
	private QuantityField focusTarget = QuantityField.OrderQuantity;
	private Guide guide;
	private OrderAndPelriVoRequestFormFragment formFragment;
	private QuickDocGeneratorFragment2 listFragment;
	private Long storedOrderId;
	private boolean orderSent;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formContext.setCustomer((Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA"));
		quickDocItems = (ArrayList<QuickDocOrderItem>) getIntent().getSerializableExtra("QUICK_DOC_GENERATOR_ITEMS");
		if (quickDocItems == null)
			quickDocItems = new ArrayList<QuickDocOrderItem>();
		guide = new Guide(this, getClass().getSimpleName());

		formFragment = new OrderAndPelriVoRequestFormFragment();
		listFragment = new QuickDocGeneratorFragment2();
		setPages(listFragment, formFragment, R.string.main_menu_registering_returning_order);
	}

	/** The form's two texts live in its views: kept before the page goes. */
	@Override
	protected void onFormPageLeft() {
		formFragment.saveTextFields();
	}

	/**
	 * Stores the order and the return permit request made of the list's quantities (a document
	 * with no line is not made), sends each stored document for its price and closes the screen.
	 */
	@Override
	protected void finishDocuments() {
		if (formFragment.isAdded())
			formFragment.saveTextFields();
		final OrderData order = newOrder();
		final PelriVoRequestData request = newPelriVoRequest();
		try {
			if (!orderSent && !order.getItems().isEmpty()) {
				if (storedOrderId == null)
					storedOrderId = ServiceLocator.getSummaryRepository().getClientKey(order, false);
				Long orderId = storedOrderId;
				QuickDocIds ids = new QuickDocIds();
				ids.setOrderId(orderId);
				ids.setCustomerId(formContext.getCustomer().getId());
				QuickDocGeneratorHelper.saveOrderDocuments(this, ids);
				send("SEND_PRICED_ORDER", "ORDER_DATA",
						(OrderData) ServiceLocator.getSummaryRepository().findClientForUpdate(orderId, true, true));
				orderSent = true;
			}
			if (!request.getItems().isEmpty()) {
				Long requestId = ServiceLocator.getPelriVoRequestService().getClientKey(request, false);
				send("ACTION_TYPE_SEND_PRICED_RETURN_PERMIT_REQUEST_DATA", "RETURN_PERMIT_REQUEST_DATA",
						(PelriVoRequestData) ServiceLocator.getPelriVoRequestService().findClientForUpdate(requestId, true, true));
			}
			finish();
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.exception, e);
		}
	}

	private void send(String action, String key, java.io.Serializable document) {
		Intent data = new Intent();
		data.putExtra(key, document);
		data.putExtra("SHOW_PROGRESS_DIALOG", true);
		RestServiceController.getInstance().sendRequest(this, action, data, null);
	}

	/** The header both documents share, as the form holds it. */
	private void fillHeader(app.model2.SalesDocument document) {
		document.setGuid(UUID.randomUUID().toString());
		document.setCustomer(formContext.getCustomer());
		document.setRegistrant(SessionManager.getInstance().getCurrentUserSalesOffice());
		document.setCurrency(formContext.getCalculation());
		document.setSaleType(formContext.getWorkflow());
		document.setPaymentAgreement(formContext.getLayout());
		document.setSalesArea(formContext.getStatus());
		document.setPlant(formContext.getQuestion());
		document.setPayer(formContext.getItemType());
		document.setAddress(formContext.getCategory());
		document.setDescription(formContext.getTitle());
	}

	private OrderData newOrder() {
		OrderData order = new OrderData();
		fillHeader(order);
				order.setReceiver(formContext.getRule());
		order.setAlternativeVisitor(formContext.getMeta());
		List<OrderItemData> lines = new ArrayList<OrderItemData>();
		for (QuickDocOrderItem item : quickDocItems) {
			OrderItemData line = item.getOrder();
			if (line != null && line.getProductUnit() != null && line.getQuantity() != null && line.getQuantity() > 0) {
				line.setPriority(lines.size() + 1);
				line.setItemType(ServiceLocator.getStockService().findAddress("ITEM_TYPE", "1"));
				lines.add(line);
			}
		}
		order.setItems(lines);
		return order;
	}

	private PelriVoRequestData newPelriVoRequest() {
		PelriVoRequestData request = new PelriVoRequestData();
		fillHeader(request);
		request.setUser(formContext.getUser());
		request.setAgent(formContext.getRule());
		List<PelriVoRequestItemData> lines = new ArrayList<PelriVoRequestItemData>();
		for (QuickDocOrderItem item : quickDocItems) {
			PelriVoRequestItemData line = item.getHotSales();
			if (line != null && line.getProductUnit() != null && line.getQuantity() != null && line.getQuantity() > 0) {
				line.setPriority(lines.size() + 1);
				line.setItemType(ServiceLocator.getStockService().findAddress("ITEM_TYPE", "1"));
				lines.add(line);
			}
		}
		request.setItems(lines);
		return request;
	}

	public List<QuickDocOrderItem> getQuickDocItems() {
		return quickDocItems;
	}

	/** A survey's (GarlaTo) list came with the items: its quantity column shows. */
	public boolean hasTargetDocument() {
		return getIntent().hasExtra("SURVEY_ID");
	}

	public String getDocumentTitle() {
		return getIntent().getStringExtra("SURVEY_NAME");
	}

	public Guide getGuideHost() {
		return guide;
	}

	public FormContext getFormContext() {
		return formContext;
	}

	public FormContext getSalesDocumentData() {
		return formContext;
	}

	public Customer2 getCustomer() {
		return formContext.getCustomer();
	}

	public QuantityField getFocusTarget() {
		return focusTarget;
	}

	public void setFocusTarget(QuantityField focusTarget) {
		this.focusTarget = focusTarget;
	}

	/** After the item dialog's Done: the list shows the items as they now stand. */
	public void refreshItems() {
		if (listFragment.isAdded())
			listFragment.onDataChanged();
	}
}
