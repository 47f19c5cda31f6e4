/*
 * Dialog for adding or editing one row of a quick-document list: the user picks a product by
 * autocomplete or barcode scan, chooses units in up to three spinners, types quantities for the
 * GarlaTo target, the order and the PelriVo request, and saves into a list shared with the caller.
 * The constructor stores that list and, given an index, calls loadItem so the dialog opens in edit
 * mode. onCreateView calls bindViews, which fills widgets from the selection fields; spinner, text
 * and click listeners write choices back into those fields. saveItem runs buildItem, then
 * validateItem, then writes into the list, notifies the QuickDocListener, and either dismisses or
 * moves on to the next item. The host activity must be
 * OrderAndPelriVoRequestQuickDocGeneratorActivity, because onAttach casts to it and the quantity
 * focus target is stored there.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;

import app.model2.FormContext;
import app.model2.OrderItemData;
import app.model2.Product2;
import app.model2.ProductDetail;
import app.model2.DocumentRecord;
import app.model2.ProductUnit;
import app.model2.PelriVoRequestItemData;
import app.model2.Resource2;

import app.ui.numeric.SpinnerAdapter2;

import util.NumberUtils;
import app.util.SessionManager;

import app.sales.ServiceLocator;

import app.service.ContractService;
import app.service.SalesService;
import app.service.SettingsService;

import app.state.ReadinessChecks;

import app.product.expiry.DrataNoListAdapter;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.general.QrCodeScannerActivity;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnTouchListener so that each quantity field, when pressed, tells the host
 * activity which field is active.
 */
public class OrderAndPelriVoRequestQuickDocGeneratorItemDialog extends
		DialogFragment implements View.OnTouchListener {

	public static String EMPTY_STRING = "";

	/**
	 * Request code passed to the scanner activity; onActivityResult only handles results that
	 * carry this code.
	 */
	private final int barcodeRequestCode = 119;
	private EditText garlaToQuantityInput;
	private EditText pelriVoQuantityInput;
	private EditText orderQuantityInput;
	private boolean useBarcodeReader;
	private TextView titleView;
	private OrderAndPelriVoRequestQuickDocGeneratorActivity activity;
	private View rootView;
	/**
	 * Set by loadItem and cleared by resetState. It decides whether saveItem replaces a row or
	 * appends one, which input gets focus first, and whether the document search is built from the
	 * stored order.
	 */
	private boolean editingExisting;
	private DmAutoCompleteTextView productInput;
	private ImageButton barcodeButton;
	private ImageButton clearProductButton;
	private DmAutoCompleteTextView documentSearchInput;
	private Spinner orderProductSpinner;
	private Spinner pelriVoSpinner;
	private Spinner productSpinner;
	private DmSpinner returnReasonSpinner;
	private Button doneButton;
	private Button addAndNextButton;
	/**
	 * The row being edited and its position in items; currentItem is null while a new row is being
	 * added.
	 */
	private QuickDocOrderItem currentItem;
	private int itemIndex;
	private ScrollView scrollView;
	private SalesService businessService = ServiceLocator.getSalesService();
	private ContractService reasonService = ServiceLocator.getContractService();
	private SettingsService settingsService = ServiceLocator.getSettingsService();
	/**
	 * These feature flags are read once, when the dialog is created. The PelriVo row is bound only
	 * when pelriVoEnabled and canRegisterPelriVoRequestWithoutBase are both true.
	 */
	private boolean pelriVoEnabled = ReadinessChecks.isPelriVoEnabled();
	private boolean orderEnabled = QuickDocGeneratorHelper.canRegisterOrder();

	private boolean garlaToEnabled;

	private boolean canRegisterPelriVoRequestWithoutBase = ReadinessChecks.canRegisterPelriVoRequestWithoutBase();

	/**
	 * Set by the done and add-next buttons just before saveItem, which reads it to choose between
	 * dismissing and continuing.
	 */
	private boolean continueAdding = false;


	/**
	 * Built by refreshDocumentSearch once a product is chosen; buildItem copies its summary and
	 * discount into the order and hot-sales parts. It stays null while document search is
	 * disabled.
	 */
	ProductInventoryModel searchRequest;

	/**
	 * When false, the document search row is hidden and searchRequest is never built.
	 */
	protected boolean documentSearchEnabled = AppUtils
			.w();

	/**
	 * Current selections, written by listeners and the barcode path and read by buildItem. The
	 * three unit fields match the product, order and PelriVo spinners.
	 */
	private Product2 selectedProduct;
	private ProductUnit selectedOrderProduct;
	private ProductUnit selectedPelriVoProduct;
	private ProductUnit selectedProductDetail;
	private Resource2 selectedReturnReason;
	private Context context;

	private List<ProductDetail> extraItems = new ArrayList<>();

	/**
	 * Only stores state. When index is given, loadItem copies that row's selections into fields;
	 * views do not exist yet, so bindViews shows them later. The items list is the caller's own
	 * list, and saveItem changes it in place.
	 */
	public OrderAndPelriVoRequestQuickDocGeneratorItemDialog(Context context, Integer index,
			QuickDocListener resultListener, List<QuickDocOrderItem> items,
			String title, boolean garlaToEnabled,
			FormContext salesDocument) {
		super();

		this.context = context;
		this.resultListener = resultListener;
		this.title = title;
		this.garlaToEnabled = garlaToEnabled;
		this.salesDocument = salesDocument;
		this.items = items;
		if (index != null) {
			loadItem(index);
		}

	}

	/**
	 * Two rows share a PelriVo source when both hot-sales summaries are null, or when both are
	 * present with equal ids. For example, null and null gives true, id 5 and id 5 gives true, and
	 * null and id 5 gives false.
	 */
	private boolean hasSamePelriVo(QuickDocOrderItem itemAt, QuickDocOrderItem item) {
		if (itemAt.getHotSales().getSummary() == null && item.getHotSales().getSummary() == null)
			return true;
		if (itemAt.getHotSales().getSummary() != null && item.getHotSales().getSummary() != null && itemAt.getHotSales().getSummary().getId().equals(item.getHotSales().getSummary().getId()))
			return true;
		return false;
	}


	/**
	 * Drops the product and all unit choices and unlocks the input and spinners; the return reason
	 * is kept. Where the text watcher from bindProductInput is installed, clearing the text also
	 * fires it and resets the document search.
	 */
	private void resetSelection() {
		clearProductButton.setVisibility(View.GONE);
		selectedProduct = null;
		productInput.setEnabled(true);
		productInput.setText("");
		focusProductInput();
		selectedProductDetail = null;
		selectedOrderProduct = null;
		selectedPelriVoProduct = null;
		this.setSpinnersEnabled(true);
	}

	/**
	 * Product suggestions are filtered by the sales document's question, section, answer and
	 * status ids. Question, section and status may be absent and are passed as null, but the
	 * answer is read directly, so salesDocument.getAnswer() must be non-null.
	 */
	private BaseDrataNoItemAdapter createProductSuggestionAdapter() {
		DrataNoListAdapter adapter;
		adapter = new DrataNoListAdapter(getActivity(),
				R.layout.sales_doc_list_row_new, null, salesDocument
						.getQuestion() != null ? salesDocument.getQuestion()
						.getId() : null, salesDocument.getSection() != null ? salesDocument
						.getSection().getId() : null, salesDocument.getAnswer()
						.getId(), salesDocument.getStatus() != null ? salesDocument
						.getStatus().getId() : null);
		return adapter;
	}

	/**
	 * Spinners are only looked up once their bind methods run, so any of them may still be null
	 * here.
	 */
	private void setSpinnersEnabled(boolean enable) {

		if (productSpinner != null)
			productSpinner.setEnabled(enable);

		if (orderProductSpinner != null)
			orderProductSpinner.setEnabled(enable);

		if (pelriVoSpinner != null)
			pelriVoSpinner.setEnabled(enable);

	}

	/**
	 * Posting to the scroll view defers the work until after layout, when target.getBottom() has a
	 * real value. Clearing and then requesting focus forces a focus change even when the field
	 * already holds focus. The keyboard is shown 200 ms later and is skipped if the fragment has
	 * been detached.
	 */
	private final void focusAndShowKeyboard(final EditText target) {

		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, target.getBottom());
				target.clearFocus();
				target.requestFocus();

				target.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(target, 0);
						}
					}
				}, 200);
			}
		});

	}

	/**
	 * Reads the per-user DEFAULT_RETURN_REASON setting. A missing id or -1 yields null, and so
	 * does a BusinessException, which is swallowed; any other id is looked up as a return reason.
	 */
	private Resource2 loadDefaultReturnReason() {
		Resource2 reason = null;
		try {
			Long reasonId = settingsService.findSettingId(
					"DEFAULT_RETURN_REASON", SessionManager.getInstance()
							.getCurrentUserId());

			if (reasonId != null && reasonId != -1)
				reason = ServiceLocator.getContractService().findReturnReason(reasonId);
		} catch (BusinessException e) {
		}
		return reason;
	}

	/**
	 * Names keep the order of the units, so spinner position i is units.get(i); populateSpinner
	 * relies on this.
	 */
	private List<String> toProductNames(List<ProductUnit> orderDetails) {

		List<String> result = new ArrayList<String>();

		for (ProductUnit orderDetail : orderDetails)
			result.add(orderDetail.getName());

		return result;
	}

	/**
	 * If loading fails, an error message is shown and an empty list is returned, so the spinner
	 * then holds only the header entry.
	 */
	private List<Resource2> loadReturnReasons() {
		List<Resource2> reasons = new ArrayList<Resource2>();

		try {
			reasons.addAll(reasonService.listReturnReasons());
		} catch (BusinessException e) {
			UiHelper.showSimpleMessageDialog(getActivity(),
					R.string.invalid_operation, e.getMessage());
		}

		return reasons;
	}

	/**
	 * Because the header sits at position 0, every reason is shifted by one: spinner position p
	 * maps to reasons.get(p - 1).
	 */
	private List<String> toReasonLabels(List<Resource2> reasons) {

		List<String> result = new ArrayList<String>();

		// Add a header item
		result.add(context.getResources().getString(R.string.select_reason));

		for (Resource2 reason : reasons)
			result.add(reason.getLabel());

		return result;
	}

	/**
	 * Rows for disabled features are hidden and their inputs are never looked up, so the matching
	 * EditText fields stay null.
	 */
	private void hideOrderQuantityRow() {
		rootView.findViewById(R.id.order_quantity_row).setVisibility(View.GONE);
	}

	private void hidePelriVoRow() {
		rootView.findViewById(R.id.return_permit_row).setVisibility(View.GONE);
	}

	private void hideDocumentSearchRow() {
		rootView.findViewById(R.id.document_search_row)
				.setVisibility(View.GONE);
	}

	/**
	 * Set by the constructor. items is shared with the caller and changed by saveItem;
	 * resultListener hears about every change and the dismiss.
	 */
	private QuickDocListener resultListener;
	private String title;
	private List<QuickDocOrderItem> items;
	FormContext salesDocument;

	/**
	 * The scanned text comes back through onActivityResult under barcodeRequestCode.
	 */
	private void startBarcodeScan(View view) {
		startActivityForResult(new Intent(getActivity(),
				QrCodeScannerActivity.class), barcodeRequestCode);
	}

	private void onClearClicked(View view) {
		resetSelection();
	}

	/**
	 * Builds a new row from the widgets and selection fields without validating it. Empty quantity
	 * text leaves the quantity unset, and non-numeric text becomes null instead of throwing; for
	 * example, "2.5" gives 2.5 and "abc" gives null.
	 */
	private QuickDocOrderItem buildItem() {
		QuickDocOrderItem item = new QuickDocOrderItem();
		QuickDocTarget target = new QuickDocTarget();
		OrderItemData orderItem = new OrderItemData();
		PelriVoRequestItemData hotSalesItem = new PelriVoRequestItemData();

		// The GarlaTo quantity is stored as the target's discount.
		if (garlaToEnabled) {
			if (garlaToQuantityInput.getText().toString() != null
					&& !garlaToQuantityInput.getText().toString()
							.isEmpty()) {
				Double q = NumberUtils.isNumeric(garlaToQuantityInput
						.getText().toString()) ? Double
						.parseDouble(garlaToQuantityInput.getText()
								.toString()) : null;
				target.setDiscount(q);
			}
		}

		// The id and id list are copied from the row being edited, so a replaced row keeps its
		// identity and its allowed-unit filter.
		target.setId(currentItem != null ? currentItem.getTarget().getId()
				: null);
		target.setIds(currentItem != null ? currentItem.getTarget().getIds()
				: null);
		target.setDocument(selectedProductDetail);

		if (orderEnabled) {

			if (orderQuantityInput.getText().toString() != null
					&& !orderQuantityInput.getText().toString().isEmpty()) {

				Double q = NumberUtils.isNumeric(orderQuantityInput.getText()
						.toString()) ? Double.parseDouble(orderQuantityInput
						.getText().toString()) : null;
				orderItem.setQuantity(q);
			}

			orderItem.setProductUnit(selectedOrderProduct);

			// The order records the document chosen in the search: its summary and its discount.
			if (searchRequest != null) {
				orderItem.setSummary(searchRequest.getSummary());
				orderItem.setDetail(searchRequest.getDiscount());
			}

		}

		if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase) {
			if (pelriVoQuantityInput.getText().toString() != null
					&& !pelriVoQuantityInput.getText().toString()
							.isEmpty()) {

				Double q = NumberUtils.isNumeric(pelriVoQuantityInput
						.getText().toString()) ? Double
						.parseDouble(pelriVoQuantityInput.getText()
								.toString()) : null;
				hotSalesItem.setQuantity(q);

				// The default reason is loaded only when a PelriVo quantity was typed and no
				// reason is chosen. It stays in selectedReturnReason for later builds.
				if (selectedReturnReason == null)
					selectedReturnReason = loadDefaultReturnReason();

				hotSalesItem.setReturnReason(selectedReturnReason);
			}

			hotSalesItem.setProductUnit(selectedPelriVoProduct);
			// The summary of the search result is preferred; otherwise the detail under its
			// discount is used; otherwise the summary is null.
			DocumentRecord summary = null;
			if (searchRequest != null && searchRequest.getSummary() != null)
				summary = searchRequest.getSummary();
			else if (searchRequest != null && searchRequest.getDiscount() != null && searchRequest.getDiscount().getDetail()!=null)
				summary = searchRequest.getDiscount().getDetail();
			hotSalesItem.setSummary(summary);
		}
		
		item.setTarget(target);
		item.setOrder(orderItem);
		item.setHotSales(hotSalesItem);
		// The planned flag carries over from an edited row; new rows are unplanned.
		item.setPlanned(currentItem != null ? currentItem.isPlanned() : false);
		return item;
	}

	/**
	 * Used after "add and next" on a new row: clears the state, rebinds every widget so it shows
	 * the empty state, and puts focus on the product input.
	 */
	private void resetForNextItem() {
		this.resetState();
		this.bindViews();
		this.focusInputForMode();
	}

	/**
	 * Edit mode walks forward through items. With 3 items, index 1 loads index 2, and index 2
	 * dismisses the dialog.
	 */
	private void showNextItem() {
		if (itemIndex + 1 < items.size()) {
			loadItem(itemIndex + 1);
			this.bindViews();
			this.focusInputForMode();
		} else {
			dismiss();
		}
	}

	private void focusField(EditText field) {
		focusAndShowKeyboard(field);
	}

	/**
	 * Resolves a scanned code to a product. A missing barcode record and a failed product load are
	 * both handled the same way: an error dialog, a sound and a reset. If the barcode names a
	 * unit, that unit is chosen in all three spinners and the spinners are locked. It is an error
	 * if the product lacks that unit. With no unit, the choices are cleared and the spinners stay
	 * open.
	 */
	private void onBarcodeScanned(String barcode) {
		Product2 product;
		BarCodeData barcodeData = businessService.loadBarCodeData(barcode);

		if (barcodeData == null) {
			UiHelper.showErrorDialog(this.getActivity(),
					R.string.invalid_barcode_data,
					R.string.barcode_without_info);
			AppUtils.playSound(context, R.raw.invalid_barcode);
			this.resetSelection();
			return;
		}

		try {
			product = businessService.loadSaleForEdit(
					barcodeData.getFkProduct(), true);
		} catch (BusinessException ex) {
			UiHelper.showErrorDialog(this.getActivity(),
					R.string.invalid_barcode_data, R.string.barcode_without_info);
			AppUtils.playSound(context, R.raw.invalid_barcode);
			this.resetSelection();
			return;
		}

		if (barcodeData.getUnitId() != null) {
			boolean found = false;

			for (ProductUnit productUnit : product.getAttributes()) {
				if (productUnit
						.getUnit()
						.getId()
						.equals(
								barcodeData
										.getUnitId())) {
					found = true;
					selectedProductDetail = productUnit;
					this.selectedOrderProduct = productUnit;
					this.selectedPelriVoProduct = productUnit;
					break;
				}
			}

			if (!found) {
				UiHelper.showErrorDialog(this.getActivity(),
						R.string.invalid_barcode_data,
						R.string.unit_not_found_in_product);
				AppUtils.playSound(context, R.raw.invalid_barcode);
				this.resetSelection();
				return;
			}

			this.setSpinnersEnabled(false);
		} else {
			selectedProductDetail = null;
			this.selectedOrderProduct = null;
			this.selectedPelriVoProduct = null;

			this.setSpinnersEnabled(true);
		}

		selectedProduct = product;
		productInput.setEnabled(false);
		productInput.setText(selectedProduct.getName());
		clearProductButton.setVisibility(View.VISIBLE);
		// Clearing the reason lets bindReturnReasonSpinner fall back to the user's default
		// setting.
		selectedReturnReason = null;

		if (documentSearchEnabled)
			refreshDocumentSearch(true);

		// Rebinding rebuilds the spinners from the new product's units and puts focus on the
		// active quantity field.
		bindReturnReasonSpinner();
		focusActiveQuantity();
		bindProductSpinner();

		if (orderEnabled)
			bindOrderProductSpinner();

		if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase) {
			bindPelriVoSpinner();
		}

		AppUtils.playSound(context, R.raw.successful_operation);
	}

	/**
	 * An edited row already has a product, so focus goes to its quantity; a new row starts at the
	 * product input.
	 */
	private void focusInputForMode() {
		if (editingExisting)
			focusActiveQuantity();
		else {
			focusProductInput();
		}
	}

	/**
	 * Prepares for a new row: itemIndex goes back to 0 and editingExisting goes false. The PelriVo
	 * fields get the default reason again, and the items list and feature flags are untouched.
	 */
	private void resetState() {
		currentItem = null;
		itemIndex = 0;
		productInput.setText(EMPTY_STRING);
		selectedProduct = null;

		if (garlaToEnabled) {
			selectedOrderProduct = null;
			garlaToQuantityInput.setText(EMPTY_STRING);
		}

		if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase) {
			selectedPelriVoProduct = null;
			pelriVoQuantityInput.setText(EMPTY_STRING);
			selectedReturnReason = loadDefaultReturnReason();
		}

		editingExisting = false;
	}

	/**
	 * Copies a stored row into the selection fields. A unit choice is kept only when its getUnit()
	 * is non-null; otherwise it becomes null, so populateSpinner falls back to the product's first
	 * attribute. The index must be in range, and the stored target document must be non-null.
	 */
	private void loadItem(Integer index) {
		currentItem = items.get(index);
		itemIndex = index;

		selectedProduct = currentItem.getTarget().getDocument().getProduct();

		if (currentItem.getTarget().getDocument().getUnit() != null)
			selectedProductDetail = currentItem.getTarget().getDocument();
		else
			selectedProductDetail = null;

		if (orderEnabled)
			if (currentItem.getOrder().getProductUnit().getUnit() != null)
				selectedOrderProduct = currentItem.getOrder().getProductUnit();
			else
				selectedOrderProduct = null;

		if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase)
			if (currentItem.getHotSales().getProductUnit().getUnit() != null)
				selectedPelriVoProduct = currentItem.getHotSales().getProductUnit();
			else
				selectedPelriVoProduct = null;

		selectedReturnReason = currentItem.getHotSales().getReturnReason();

		editingExisting = true;
	}

	/**
	 * On the last row in edit mode the button is hidden, since showNextItem would only dismiss.
	 */
	private void bindAddAndNextButton() {
		addAndNextButton = (Button) rootView.findViewById(R.id.add_next_button);

		if (editingExisting && itemIndex == items.size() - 1)
			addAndNextButton.setVisibility(View.GONE);

		addAndNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueAdding = true;
				saveItem();
			}
		});
	}

	private void bindDoneButton() {
		doneButton = (Button) rootView.findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueAdding = false;
				saveItem();
			}
		});
	}

	/**
	 * The scan and clear buttons get listeners only when the barcode setting is on; otherwise they
	 * keep the visibility set in the layout.
	 */
	private void bindScanButtons() {
		barcodeButton = (ImageButton) rootView
				.findViewById(R.id.barcode_button);
		clearProductButton = (ImageButton) rootView
				.findViewById(R.id.clear_product_button);

		if (useBarcodeReader == true) {
			barcodeButton.setVisibility(View.VISIBLE);
			clearProductButton.setVisibility(View.GONE);

			barcodeButton.setOnClickListener(v -> startBarcodeScan(v));
			clearProductButton.setOnClickListener(v -> onClearClicked(v));
		}
	}

	/**
	 * Focus is placed once the dialog is showing, because focus and keyboard requests made before
	 * then have nothing to attach to.
	 */
	private void bindDialogShowListener() {
		scrollView = (ScrollView) rootView.findViewById(R.id.dialogScrollView);
		this.getDialog().setOnShowListener(
				new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						focusInputForMode();
					}
				});
	}

	/**
	 * Shows the stored quantity through String.valueOf, so a Double 3.0 appears as "3.0".
	 */
	private void bindOrderQuantity() {

		orderQuantityInput = (EditText) rootView
				.findViewById(R.id.order_quantity_input);

		if (currentItem != null && currentItem.getOrder() != null
				&& currentItem.getOrder().getQuantity() != null)
			orderQuantityInput.setText(String.valueOf(currentItem.getOrder()
					.getQuantity()));
		else
			orderQuantityInput.setText(EMPTY_STRING);

		orderQuantityInput.setOnTouchListener(this);
	}

	/**
	 * Without a product, the spinner is looked up but gets no adapter.
	 */
	private void bindOrderProductSpinner() {

		orderProductSpinner = (Spinner) rootView
				.findViewById(R.id.order_units_mixed_spinner);

		if (this.selectedProduct == null)
			return;

		populateSpinner(orderProductSpinner, this.selectedOrderProduct,
				SpinnerSource.ORDERPRODUCT, this.getSelectedProductUnits());

	}

	/**
	 * Planned rows lock the product input and skip the click, item and text listeners, the adapter
	 * and the focus request. For other rows the suggestion list opens on click, and suggestions
	 * are fetched with a 1000 ms delay.
	 */
	private void bindProductInput() {
		productInput = (DmAutoCompleteTextView) rootView
				.findViewById(R.id.product_input);

		productInput.setAutoCompleteDelay(1000);

		if (selectedProduct != null)
			productInput.setText(selectedProduct.getName());

		if (currentItem != null && currentItem.isPlanned()) {
			productInput.setEnabled(false);
			return;
		}

		productInput.setEnabled(true);

		productInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productInput.showDropDown();
			}
		});

		productInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares ids: true when no product is chosen yet or the ids differ. For example,
				// with id 7 chosen, clicking 7 gives false: the product is fetched again, but the
				// spinners keep their choices.
				boolean changeProduct = selectedProduct != null ? selectedProduct
						.getId()
						.equals(((Product2) parent.getItemAtPosition(position))
								.getId()) ? false : true
						: true;
				Product2 selected = (Product2) parent
						.getItemAtPosition(position);

				// If the remote fetch fails, the selection is cleared.
				try {
					// The product is always fetched from the remote service, even when the same
					// one is clicked again.
					selectedProduct = businessService.fetchSaleRemote(
							selected.getId(), true);
				} catch (BusinessException e) {
					e.printStackTrace();
					resetSelection();
					return;
				}

				// A new product makes the old unit and reason choices meaningless. They are
				// cleared, and all spinners are rebuilt so they default to the new product's
				// units.
				if (changeProduct) {
					selectedProductDetail = null;
					selectedOrderProduct = null;
					selectedPelriVoProduct = null;
					selectedReturnReason = null;

					if (documentSearchEnabled)
						refreshDocumentSearch(true);

					bindProductSpinner();
					bindOrderProductSpinner();
					bindPelriVoSpinner();
					bindReturnReasonSpinner();

					focusActiveQuantity();

				}

			}
		});
		productInput.setAdapter(createProductSuggestionAdapter());
		productInput.requestFocus();
		if (editingExisting == false) {
			productInput.requestFocus();

		}

		// Only afterTextChanged acts: emptying the text drops the chosen product and the document
		// search result.
		productInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					selectedProduct = null;

					if (documentSearchEnabled)
						resetDocumentSearch();
				}
			}
		});
	}

	/**
	 * When the stored target has an id list, only units whose unit id is in it are offered. For
	 * example, with ids [3, 5] and units for ids 3, 4 and 5, the spinner shows 3 and 5.
	 */
	private void bindProductSpinner() {

		productSpinner = (Spinner) rootView
				.findViewById(R.id.product_units_mixed_spinner);

		if (this.selectedProduct == null)
			return;

		List<ProductUnit> units = new ArrayList<>();
		List<ProductUnit> units1 = getSelectedProductUnits();

		if (currentItem != null && currentItem.getTarget() != null
				&& currentItem.getTarget().getIds() != null
				&& !currentItem.getTarget().getIds().isEmpty()) {

			for (ProductUnit u : units1) {
				if (currentItem.getTarget().getIds().contains(u.getUnit().getId()))
					units.add(u);
			}

		} else
			units = units1;

		populateSpinner(productSpinner, this.selectedProductDetail,
				SpinnerSource.PRODUCT, units);

	}

	/**
	 * Identifies which unit spinner a selection belongs to.
	 */
	enum SpinnerSource {
		ORDERPRODUCT(0), PELRIVO(1), PRODUCT(2);

		/**
		 * Numeric code of each constant; getItemByValue maps 0, 1 and 2 back to it and returns
		 * null for anything else. getItemByValue is an instance method, so it is called on any
		 * constant.
		 */
		int value;

		private SpinnerSource(int v) {
			value = v;
		}

		public SpinnerSource getItemByValue(int v) {
			switch (v) {
			case 0:
				return SpinnerSource.ORDERPRODUCT;
			case 1:
				return SpinnerSource.PELRIVO;
			case 2:
				return SpinnerSource.PRODUCT;
			default:
				return null;
			}
		}

	}

	/**
	 * Sets selectedProduct as the product of every unit in the list, then builds the adapter from
	 * their names in the same order. The listener writes the chosen unit into the field named by
	 * source. The unit passed in, or else the product's first attribute, is preselected by
	 * matching ids; if nothing matches, setSelection is not called.
	 */
	private void populateSpinner(Spinner spinner,
			ProductUnit selectedProductUnit, final SpinnerSource source,
			List<ProductUnit> units) {
		
		for (ProductUnit product:units)
			product.setProduct(selectedProduct);

		ArrayAdapter<String> adapter = new SpinnerAdapter2<String>(context,
				R.layout.sales_doc_spinner_item,
				toProductNames(units));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				switch (source) {

				case ORDERPRODUCT: {
					selectedOrderProduct = units.get(position);
					break;
				}
				case PELRIVO: {
					selectedPelriVoProduct = units.get(position);
					break;
				}
				case PRODUCT: {
					selectedProductDetail = units.get(position);
					break;
				}
					
				default:
					break;

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (this.selectedProduct != null && selectedProductUnit == null)
			selectedProductUnit = this.selectedProduct.getFirstAttribute();

		if (selectedProductUnit != null)
			for (int i = 0; i < units.size(); i++) {
				if (units.get(i).getId().equals(selectedProductUnit.getId())) {
					spinner.setSelection(i, true);
					break;
				}
			}

	}

	/**
	 * The GarlaTo row shows the given title above its quantity. When the row is disabled it is
	 * hidden, and garlaToQuantityInput stays null, which validateItem checks for.
	 */
	private void bindGarlaToQuantity() {

		if (garlaToEnabled) {

			garlaToQuantityInput = (EditText) rootView
					.findViewById(R.id.customer_survey_quantity_input);

			titleView = (TextView) rootView
					.findViewById(R.id.customer_survey_question);
			titleView.setText(title);

			if (currentItem != null && currentItem.getTarget() != null
					&& currentItem.getTarget().getDiscount() != null)
				garlaToQuantityInput.setText(String
						.valueOf(currentItem.getTarget().getDiscount()));
			else
				garlaToQuantityInput.setText(EMPTY_STRING);

			garlaToQuantityInput.setOnTouchListener(this);

		} else {
			LinearLayout layout = (LinearLayout) rootView
					.findViewById(R.id.customer_survey_questions_row);
			layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the stored PelriVo quantity, or empty text for a new row, and reports touches so the
	 * field can become the active one.
	 */
	private void bindPelriVoQuantity() {

		pelriVoQuantityInput = (EditText) rootView
				.findViewById(R.id.return_permit_quantity_input);

		if (currentItem != null && currentItem.getHotSales() != null
				&& currentItem.getHotSales().getQuantity() != null)
			pelriVoQuantityInput.setText(String.valueOf(currentItem
					.getHotSales().getQuantity()));
		else
			pelriVoQuantityInput.setText(EMPTY_STRING);

		pelriVoQuantityInput.setOnTouchListener(this);
	}

	private void bindPelriVoSpinner() {

		pelriVoSpinner = (Spinner) rootView
				.findViewById(R.id.return_permit_units_mixed_spinner);

		if (this.selectedProduct == null)
			return;

		populateSpinner(pelriVoSpinner, this.selectedPelriVoProduct,
				SpinnerSource.PELRIVO, this.getSelectedProductUnits());

	}

	/**
	 * Reloads the reasons on every call. The DmSpinner saves its choice under the node key
	 * "SelectedReturnReason". An existing reason is selected one position past its index because
	 * of the header. Otherwise the user's setting decides: a plain id selects the matching reason.
	 * For example, with reasons [A, B, C] and B's id, i is 1 and position 2 is selected.
	 */
	private void bindReturnReasonSpinner() {
		
		final List<Resource2> reasons = loadReturnReasons();
		returnReasonSpinner = (DmSpinner) rootView
				.findViewById(R.id.return_permit_reason_spinner);

		returnReasonSpinner.setNodeKey("SelectedReturnReason");
		returnReasonSpinner.setSaveSelectedItem(true);

		ArrayAdapter<String> adapter = new SpinnerAdapter2<String>(context,
				R.layout.spinner_item, toReasonLabels(reasons));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		returnReasonSpinner.setAdapter(adapter);

		returnReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						if (position == 0)
							selectedReturnReason = null;
						else
							selectedReturnReason = reasons.get(position - 1);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		if (selectedReturnReason != null) {
			for (int i = 0; i < reasons.size(); i++) {
				if (reasons.get(i).getId()
						.equals(selectedReturnReason.getId())) {
					returnReasonSpinner
							.setSelection(
									selectedReturnReason != null ? reasons
											.indexOf(selectedReturnReason) + 1
											: 0, true);
					break;
				}
			}
		} else {

			// -1: no default reason; -2: restore the previously saved selection
			Long defaultReturnReason = settingsService.findSettingId(
					"DEFAULT_RETURN_REASON", SessionManager.getInstance()
							.getCurrentUserId());
			if (defaultReturnReason == null || defaultReturnReason.toString().equals("-1")) {
				returnReasonSpinner.setSelection(0);
			} else {
				if (defaultReturnReason.toString().equals("-2")) {
					returnReasonSpinner.setLoadPreSelectedItem(true);
				} else {
					int i=0;
					for (Resource2 re: reasons) {
						if (defaultReturnReason.equals(re.getId())) {
							returnReasonSpinner.setSelection(i+1);
							break;
						}
						i++;
					}
				}
			}
		}

	}

	/**
	 * Rebuilds the search without forcing a fresh result, so in edit mode the stored order is
	 * shown and the dropdown stays closed.
	 */
	private void resetDocumentSearch() {
		refreshDocumentSearch(false);
	}

	/**
	 * With no product, it clears the search text and leaves searchRequest as it was. Otherwise it
	 * builds a request filtered by the sales document's question and section, and binds it to the
	 * search field and the active quantity input.
	 */
	private void refreshDocumentSearch(boolean refresh) {
		documentSearchInput = (DmAutoCompleteTextView) rootView
				.findViewById(R.id.document_search_text);

		Long question=null;
		Long section=null;
		
		if (this.selectedProduct == null) {
			documentSearchInput.getEditableText().clear();
			return;
		}
		else{
			question=salesDocument.getQuestion()!=null?salesDocument.getQuestion()
					.getId():null;
			section=salesDocument.getSection()!=null ? salesDocument.getSection()
					.getId():null;
		}

		// In edit mode without refresh, the request is built from the stored order so the row's
		// chosen document shows; a refresh or a new row starts from the product.
		if (editingExisting && !refresh)
			searchRequest = new ProductInventoryModel(currentItem.getOrder(), null, question, section);
		else
			searchRequest = new ProductInventoryModel(this.selectedProduct, null, question, section);
		InventoryViewBinder inventoryBinder = new InventoryViewBinder(
				this.getActivity(), searchRequest);

		inventoryBinder.bindInventoryView(getActiveQuantityInput(), null, null,
				documentSearchInput, false);

		// The dropdown is opened only when the user has a choice to make: for a new row or after a
		// refresh.
		if (editingExisting == false || refresh == true)
			UiHelper.showDropdown(this.getActivity(), documentSearchInput);
	}

	/**
	 * If validation fails, nothing changes and the inputs are kept. An edited row replaces its
	 * slot and triggers onItemUpdated with its index; a new row is appended and triggers
	 * onDataChanged. The host list is refreshed only when the dialog is about to close.
	 */
	private void saveItem() {
		QuickDocOrderItem item = buildItem();

		if (validateItem(item)) {
			if (editingExisting) {
				item.setPlanned(currentItem.isPlanned());
				items.set(itemIndex, item);
				resultListener.onItemUpdated(itemIndex);
			} else {
				items.add(item);
				resultListener.onDataChanged();
			}

			if (continueAdding == false)
				activity.refreshItems();

			if (continueAdding) {
				if (this.editingExisting) {
					this.showNextItem();
				} else
					this.resetForNextItem();
			} else
				dismiss();
		}
	}

	/**
	 * The keyboard and the suggestion dropdown are shown 200 ms after the focus request, and only
	 * while the fragment is attached.
	 */
	private void focusProductInput() {
		productInput.clearFocus();
		productInput.requestFocus();
		productInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(productInput, 0);
					productInput.showDropDown();
				}

			}
		}, 200);
	}

	/**
	 * Does nothing when no quantity field is active or bound.
	 */
	private void focusActiveQuantity() {
		EditText activeQuantityInput = getActiveQuantityInput();

		if (activeQuantityInput != null)
			focusField(activeQuantityInput);
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a dialog and returns false.
	 * The first check is that a product was chosen. Then at least one quantity must be given, a
	 * planned target needs a discount, quantities must be numeric and not zero, and the readiness
	 * and sales-document rules are applied. Last, the row must not duplicate any other row in
	 * items.
	 */
	private boolean validateItem(QuickDocOrderItem item) {

		if (selectedProduct == null) {
			UiHelper.showErrorDialog(getActivity(),
					R.string.product_not_selected,
					R.string.product_info_not_entered);
			return false;
		}

		// This rule applies only when the row is unplanned and order and PelriVo are both enabled;
		// then the order, PelriVo and GarlaTo quantities must not all be empty.
		if (!item.isPlanned() && orderEnabled
				&& orderQuantityInput.getText().toString().isEmpty()
				&& pelriVoEnabled && canRegisterPelriVoRequestWithoutBase
				&& pelriVoQuantityInput.getText().toString().isEmpty()
				&& (garlaToQuantityInput == null || garlaToQuantityInput
						.getText().toString().isEmpty())) {

			UiHelper.showErrorDialog(getActivity(),
					R.string.product_not_selected,
					R.string.not_order_neither_discount);
			return false;
		}

		if (editingExisting && currentItem.getTarget() != null
				&& currentItem.getTarget().isPlanned()) {

			item.getTarget().setPlanned(currentItem.getTarget().isPlanned());

			// The negated comparison also rejects NaN. For example, -1 is rejected and 0 is
			// accepted.
			if (item.getTarget().getDiscount() == null
					|| !(item.getTarget().getDiscount() >= 0)) {

				UiHelper.showErrorDialog(getActivity(),
						R.string.product_not_selected,
						R.string.invalid_planned_discount);
				return false;
			}
		}

		if (orderEnabled && !orderQuantityInput.getText().toString().isEmpty()) {
			// Only an exact zero is rejected here: "0" and "0.00" both fail, and "4" passes.
			if (!NumberUtils.isNumeric(orderQuantityInput.getText().toString())
					|| Double.valueOf(orderQuantityInput.getText().toString())
							.compareTo(0.0d) == 0) {
				UiHelper.showErrorDialog(getActivity(),
						R.string.product_not_selected,
						R.string.quantity_must_be_greater_than_zero);
				return false;
			}

			// An order tied to a summary document is blocked when the readiness check refuses it;
			// the message names the document's autocomplete text.
			if (this.searchRequest != null && this.searchRequest.getSummary() != null) {
				if (!ReadinessChecks.canSaveOrdersForCommittableRemainingTrackingFactor()) {
					String messageFormat = getString(R.string.cannot_order_product_because_of_disabeled_actor_with_first_parameter_name); 
					String message = String.format(messageFormat, this.searchRequest.getSummary().getAutoCompleteText());
					UiHelper.showSimpleMessageDialog(getActivity(), R.string.product_not_selected, message);
					return false;								
				}
				
			}
		}
		if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase) {
			if (!pelriVoQuantityInput.getText().toString().isEmpty()
					&& (!NumberUtils.isNumeric(pelriVoQuantityInput.getText()
							.toString()) || Double.valueOf(
							pelriVoQuantityInput.getText().toString())
							.compareTo(0.0d) == 0)) {
				UiHelper.showErrorDialog(getActivity(),
						R.string.product_not_selected,
						R.string.return_permit_quantity_must_be_positive);
				return false;
			}

			// With document search on, a positive return quantity needs a chosen sales document
			// whenever listCustomerSales finds sales for the product.
			if (item.getHotSales().getQuantity() != null
					&& item.getHotSales().getQuantity() > 0
					&& documentSearchEnabled
					&& item.getHotSales().getSummary() == null
					&& !businessService.listCustomerSales(
							selectedProduct.getId(), PelriVoSettings.isExpiredBatchInfoHidden())
							.isEmpty()) {

				UiHelper.showErrorDialog(getActivity(),
						R.string.product_not_selected,
						R.string.select_return_permit_item_in_sales);
				return false;
			}
		}

		// A new row is compared with every row; an edited row skips its own index.
		for (int index = 0; index < items.size(); index++) {
			QuickDocOrderItem itemAt = items.get(index);
			if (currentItem == null || (currentItem != null && itemIndex != index)) {

				// Target duplicate: both discounts are positive, and the product id and unit id
				// are the same.
				if (
						item.getTarget().getDiscount() != null
						&& item.getTarget().getDiscount() > 0
						&& itemAt.getTarget().getDiscount() != null
						&& itemAt.getTarget().getDiscount() > 0
						&& item.getTarget().getDocument().getProduct().getId()
								.equals(itemAt.getTarget().getDocument().getProduct().getId())
						&& item.getTarget().getDocument().getUnit().getId()
								.equals(itemAt.getTarget().getDocument().getUnit().getId())) {

					UiHelper.showErrorDialog(getActivity(),
							R.string.product_not_selected,
							R.string.product_already_added);
					return false;
				}
				// Order duplicate: both quantities are positive, the product unit ids match and
				// the source is the same. The message names the existing row's source document,
				// taken from its summary or else from its detail's inner detail.
				if (item.getOrder().getQuantity() != null
						&& item.getOrder().getQuantity() > 0
						&& itemAt.getOrder().getQuantity() != null
						&& itemAt.getOrder().getQuantity() > 0
						&& item.getOrder().getProductUnit().getId()
								.equals(itemAt.getOrder().getProductUnit().getId())
						&& hasSameOrderSource(itemAt, item)) {

					ProductDetail orderSales = null;

					if (itemAt.getOrder().getSummary() != null) {
						orderSales = itemAt.getOrder().getSummary();
					} else if (itemAt.getOrder().getDetail() != null) {
						orderSales = itemAt.getOrder().getDetail().getDetail();
					}

					String message = orderSales != null ? String.format(getActivity().getString(R.string.item_was_already_added_in)	
							+ "\n %s-%s\n%s", itemAt.getOrder().getProductUnit().getProduct()
							.getCode(), itemAt.getOrder().getProductUnit().getProduct().getName(),
							orderSales.getAutoCompleteText())
							: String.format(getActivity().getString(R.string.item_was_already_returned)	
									+ "\n %s-%s", itemAt.getOrder().getProductUnit().getProduct()
									.getCode(), itemAt.getOrder().getProductUnit().getProduct().getName());

					UiHelper.showSimpleMessageDialog(getActivity(),
							R.string.invalid_operation, message);
					return false;
				}

				// Return duplicate: both quantities are positive, and the unit, the return reason
				// and the PelriVo summary are all the same.
				if (item.getHotSales().getQuantity() != null
						&& item.getHotSales().getQuantity() > 0
						&& itemAt.getHotSales().getQuantity() != null
						&& itemAt.getHotSales().getQuantity() > 0
						&& item.getHotSales().getProductUnit().getId()
								.equals(itemAt.getHotSales().getProductUnit().getId())
						&& item.getHotSales().getReturnReason() != null
						&& itemAt.getHotSales().getReturnReason() != null
						&& item.getHotSales().getReturnReason().getId()
								.equals(itemAt.getHotSales().getReturnReason().getId())
						&& hasSamePelriVo(itemAt,item)) {

					String message;

					if (item.getHotSales().getSummary() != null) {
						message = String.format(getActivity().getString(R.string.return_item_was_already_added_in)
								+ "\n %s-%s\n%s", itemAt.getHotSales().getProductUnit().getProduct()
								.getCode(), itemAt.getHotSales().getProductUnit().getProduct().getName(),
								item.getHotSales().getSummary().getAutoCompleteText());
					} else {
						message = String.format(getActivity().getString(R.string.return_item_was_already_added)
								+ "\n %s-%s",
								itemAt.getHotSales().getProductUnit().getProduct().getCode(),
								itemAt.getHotSales().getProductUnit().getProduct().getName());
					}

					UiHelper.showSimpleMessageDialog(getActivity(),
							R.string.invalid_operation, message);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * With no summaries on either side, the details decide: both absent, both present with no
	 * inner detail, or inner details with equal ids. Two summaries match by id. A summary on only
	 * one side gives false; for example, summary 4 against none gives false.
	 */
	private boolean hasSameOrderSource(QuickDocOrderItem itemAt, QuickDocOrderItem item) {
		if (itemAt.getOrder().getSummary()==null && item.getOrder().getSummary()==null) {
			if (itemAt.getOrder().getDetail()==null && item.getOrder().getDetail()==null)
			    return true;
			if (itemAt.getOrder().getDetail()!=null && item.getOrder().getDetail()!=null && itemAt.getOrder().getDetail().getDetail()==null && item.getOrder().getDetail().getDetail()==null)
				return true;
			if (itemAt.getOrder().getDetail()!=null && item.getOrder().getDetail()!=null && itemAt.getOrder().getDetail().getDetail() !=null && item.getOrder().getDetail().getDetail() !=null && itemAt.getOrder().getDetail().getDetail().getId().equals(item.getOrder().getDetail().getDetail().getId()))
				return true;
		} else if ((itemAt.getOrder().getSummary()!=null && item.getOrder().getSummary()!=null) && (itemAt.getOrder().getSummary().getId().equals(item.getOrder().getSummary().getId())))
			return true;
		return false;
	}

	/**
	 * The field last pressed, as recorded in the host activity by onTouch, wins. Otherwise the
	 * first enabled field is used, in the order GarlaTo, order, PelriVo. Null comes back when none
	 * applies or the chosen field was never bound.
	 */
	EditText getActiveQuantityInput() {
		OrderAndPelriVoRequestQuickDocGeneratorActivity.QuantityField field = activity.getFocusTarget();

		if (field != null)
			switch (field) {
			case GarlaToQuantity:
				return garlaToQuantityInput;
			case OrderQuantity:
				return orderQuantityInput;
			case PelriVoRequestQuantity:
				return pelriVoQuantityInput;
			}
		else {
			if (garlaToEnabled)
				return garlaToQuantityInput;
			else if (orderEnabled)
				return orderQuantityInput;
			else if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase)
				return pelriVoQuantityInput;
		}

		return null;
	}

	/**
	 * Callers must check that selectedProduct is non-null first.
	 */
	protected List<ProductUnit> getSelectedProductUnits() {
		return this.selectedProduct.getAttributes();
	}

	/**
	 * Public so it can be called again. Every call looks up the views again and attaches fresh
	 * listeners, so the widgets show the current selection fields. bindScanButtons must run before
	 * anything that calls resetSelection, since that method uses clearProductButton.
	 */
	public void bindViews() {
		bindProductInput();
		bindScanButtons();

		if (documentSearchEnabled)
			resetDocumentSearch();
		else
			hideDocumentSearchRow();

		bindGarlaToQuantity();
		bindProductSpinner();

		if (orderEnabled) {
			bindOrderQuantity();
			bindOrderProductSpinner();
		} else
			hideOrderQuantityRow();

		if (pelriVoEnabled && canRegisterPelriVoRequestWithoutBase) {
			bindPelriVoQuantity();
			bindPelriVoSpinner();
			bindReturnReasonSpinner();
		} else
			hidePelriVoRow();

		bindDoneButton();
		bindAddAndNextButton();
		setSpinnersEnabled(true);
	}

	/**
	 * Shows the dialog under a fixed fragment tag.
	 */
	public void showInManager(FragmentManager manager) {
		show(manager, "QuickDocGeneratorItemDialog");
	}

	/**
	 * The scanner returns its text in the "result" extra; cancelled or foreign results are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == barcodeRequestCode && resultCode == Activity.RESULT_OK) {
			onBarcodeScanned(intent.getStringExtra("result"));
		}
	}

	/**
	 * The cast fails with ClassCastException if the dialog is attached to any other activity.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.activity = (OrderAndPelriVoRequestQuickDocGeneratorActivity) activity;
	}

	/**
	 * The title feature must be requested before content is set, so it is done here. The width is
	 * the screen width minus 120 pixels; for example, 1080 gives 960. The constructor's context
	 * must be an Activity for the getScreenSize cast.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		wlp.copyFrom(window.getAttributes());
		wlp.width = UiHelper.getScreenSize((Activity) context)[0] - 120;

		window.setAttributes(wlp);

		return dialog;
	}

	/**
	 * The barcode setting is read before bindViews because bindScanButtons depends on it; if
	 * reading fails it stays false. Touches outside the dialog do not cancel it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.screen_order_hotsales_dialog,
				container, false);

		try {
			useBarcodeReader = settingsService
					.getSettingBoolean(
							"UseBarcodeReaderForSelectingProductInHandheldDevice");
		} catch (BusinessException e) {
			e.printStackTrace();
		}
		this.bindViews();
		this.bindDialogShowListener();

		this.getDialog().setCanceledOnTouchOutside(false);
		this.getDialog().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return rootView;
	}

	/**
	 * The listener hears every dismissal, including the ones after a save.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		resultListener.onDismiss();
	}

	/**
	 * Applies the same window mode and width as onCreateDialog again, so they hold each time the
	 * dialog resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		wlp.width = UiHelper.getScreenSize((Activity) context)[0] - 120;
		window.setAttributes(wlp);
	}

	/**
	 * Locks the host to portrait while the dialog is visible; onStop releases the lock.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Activity activity = getActivity();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onStop() {
		super.onStop();

		Activity activity = getActivity();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * On ACTION_DOWN, records which quantity field was pressed; other views and actions are
	 * ignored. Returning false lets the EditText still take focus and place its cursor.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motion) {

		if (motion.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.customer_survey_quantity_input:
				activity.setFocusTarget(OrderAndPelriVoRequestQuickDocGeneratorActivity.QuantityField.GarlaToQuantity);
				break;
			case R.id.order_quantity_input:
				activity.setFocusTarget(OrderAndPelriVoRequestQuickDocGeneratorActivity.QuantityField.OrderQuantity);
				break;
			case R.id.return_permit_quantity_input:
				activity.setFocusTarget(OrderAndPelriVoRequestQuickDocGeneratorActivity.QuantityField.PelriVoRequestQuantity);
				break;
			}
		}

		return false;
	}
}
