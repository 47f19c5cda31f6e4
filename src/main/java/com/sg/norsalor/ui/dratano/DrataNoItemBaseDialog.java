/*
 * Runs a full-screen dialog for adding or editing one line of a sales document: the user picks a
 * product by typing or by barcode scan, then a unit, an optional stock record, a quantity, a price
 * and a note. The host DrataNoActivity supplies the document and receives the finished line.
 * setItem must run before the view is built, because onCreateView fills every input from the
 * edited item and from the read-only and note-only flags it stores. Saving goes through validation
 * and a duplicate check before the line is handed back. After saving, the dialog either dismisses
 * or clears its form for the next entry.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.DrataNoItem;
import app.model2.OrderItemData;
import app.model2.Product2;
import app.model2.AbstractDocument;
import model.SalesDocItem;
import app.model2.ProductUnit;
import app.model2.DocumentRecord;

import app.norrilia.DrataNoListConfig;
import app.norrilia.DataChangeListener;

import util.StringUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.general.QrCodeScannerActivity;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.CheckResult;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.distribution.query.ProductUnits;
import app.ui.numeric.SpinnerAdapter2;
import app.sales.ServiceLocator;
import app.service.SalesService;
import app.service.StockService;
import app.service.SettingsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the product adapter and may override resolveLine, isPriceFilterEnabled,
 * getUnits and findStockItems to change how stock records are listed and which units are offered.
 */
public abstract class DrataNoItemBaseDialog extends DialogFragment
		implements AutoCompleteAdapter.ItemResolver {

	protected BaseDrataNoItemAdapter itemAdapter;
	/**
	 * Position of the edited line in the document, passed back to the activity on commit; it is
	 * only set when setItem receives an item.
	 */
	private int itemIndex;
	protected DmAutoCompleteTextView productAutoComplete;
	protected DmAutoCompleteTextView stockAutoComplete;
	protected Product2 selectedProduct;
	protected DocumentRecord selectedStock;
	protected ProductUnit selectedUnit;
	protected Button confirmButton;
	protected DmSpinner unitSpinner;
	protected TextInputLayout priceLayout;
	protected TextInputLayout quantityLayout;
	protected TextInputLayout noteLayout;
	/**
	 * Forwarded unchanged to the activity's applyItem.
	 */
	protected boolean continueAdding;
	/**
	 * Stays false when the setting cannot be read, and then the barcode button is never shown or
	 * wired.
	 */
	private boolean useBarcodeReader;
	protected ImageButton barcodeButton;
    protected ImageButton clearButton;
	protected DrataNoListConfig itemFactory;
	protected View rootView;
	protected DrataNoActivity drataNoActivity;
	private DataChangeListener listener;
	protected SalesDocItem editedItem;
	/**
	 * True once an existing line is loaded for editing; many setup steps skip focus and dropdown
	 * popping in that case.
	 */
	protected boolean initialized = false;
	/**
	 * Static, so every instance shares it; clearForm writes it into the product field.
	 */
	public static String defaultText = "";
	/**
	 * Must match the request code tested in onActivityResult, or scanner results are ignored.
	 */
	private final int scanRequestCode = 119;
	/**
	 * Reused across refreshes: setupStockInput clears it and refills it from findStockItems for
	 * the current product.
	 */
	protected List<DocumentRecord> stockItems = new ArrayList<>();
    /**
     * Chooses what finishSave does: true clears the form for another entry, false dismisses.
     * onConfirmClicked sets it false and saveAndClose sets it true before each save.
     */
    private boolean clearAfterSave = false;
	protected View loadingView;
	protected boolean readOnly = false;
	protected boolean noteOnly = false;
	protected StockService pricingService =
			ServiceLocator.getStockService();
	protected SalesService productService =
			ServiceLocator.getSalesService();
	protected SettingsService configService =
			ServiceLocator.getSettingsService();
	private boolean wasUpdated = false;
	/**
	 * Read once when the instance is created. Controls whether the quantity field takes focus
	 * right after a product is picked, and whether the stock container is shown in
	 * applyReadOnlyState.
	 */
	protected boolean focusQuantityFirst = AppUtils.isFeatureFourEnabled();
	/**
	 * When true, the stock list falls back to the sorted positive, negative and zero grouping even
	 * if the price filter is enabled.
	 */
	private boolean priceHidden = VehicleQuantityFormatter.isVehicleCheckWarningOnly();
	private AutoCompleteAdapter suggestionAdapter;

	protected abstract BaseDrataNoItemAdapter createAdapter(List<DrataNoItem> items);

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		drataNoActivity = (DrataNoActivity) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before any content is set on the window, which is
		// why it is done here rather than in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sales_doc_item, container, false);
		quantityLayout = rootView.findViewById(R.id.quantityLayout);
		noteLayout = rootView.findViewById(R.id.note);
		try {
			// A failure here is only logged, and barcode support stays off, so the rest of the
			// form still builds.
			useBarcodeReader = configService.getSettingBoolean("UseBarcodeReaderForSelectingProductInHandheldDevice");
		} catch (BusinessException e) {
			e.printStackTrace();
		}
		try {
			// If setup fails part way, an error dialog is shown but the partly built view is still
			// returned, so the dialog opens with whatever inputs were set up.
			initViews();
		} catch (BusinessException be) {
			UiHelper.showExceptionDialog(getActivity(), R.string.error_read_items, be);
		}

		return rootView;
	}

	/**
	 * The order matters. The product, stock and unit steps read selectedProduct, which setItem
	 * filled beforehand. bindPriceFields assigns priceLayout, and setupBarcodeButtons assigns
	 * barcodeButton and clearButton. Later handlers such as applyReadOnlyState and
	 * resetProductSelection need these fields to be set already.
	 */
	protected void initViews() throws BusinessException {
		setupProductInput();
		setupStockInput();
		setupUnitSpinner();
		setupButtons();
        setupQuantityField();
		bindPriceFields();
		setupNoteField();
		onSelectionChanged();
		setupBarcodeButtons();
	}

	/**
	 * Hook called after the initial setup and whenever a product is chosen from the list or by
	 * scan; does nothing here.
	 */
	protected void onSelectionChanged() {
	}

	public void setupButtons() {
		confirmButton = rootView.findViewById(R.id.confirm_sales_doc_item);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClicked();
			}
		});
		Button saveAndCloseButton = rootView.findViewById(R.id.save_and_close);
		saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndClose();
			}
		});
		// make button visible only when adding new item
		if(!isInitialized())
			saveAndCloseButton.setVisibility(View.VISIBLE);
		else
			saveAndCloseButton.setVisibility(View.GONE);
	}

	/**
	 * Applies the three restricted modes in priority order. Read-only leaves only the price
	 * editable. Note-only leaves only the note editable. An edited line linked to a source item
	 * locks everything except price and note. Otherwise every input keeps its default enabled
	 * state.
	 */
	protected void applyReadOnlyState() {
		View stockContainer = rootView.findViewById(R.id.stockInputContainer);
		if (focusQuantityFirst) stockContainer.setVisibility(View.VISIBLE);
		else stockContainer.setVisibility(View.GONE);
		if (readOnly) {
			productAutoComplete.setEnabled(false);
			barcodeButton.setVisibility(View.GONE);
			stockAutoComplete.setEnabled(false);
			unitSpinner.setEnabled(false);
			quantityLayout.setEnabled(false);
			noteLayout.setEnabled(false);
			focusAndShowKeyboard(priceLayout.getEditText());
		} else if (noteOnly) {
			productAutoComplete.setEnabled(false);
			barcodeButton.setVisibility(View.GONE);
			stockAutoComplete.setEnabled(false);
			unitSpinner.setEnabled(false);
			quantityLayout.setEnabled(false);
			priceLayout.setEnabled(false);
			focusAndShowKeyboard(noteLayout.getEditText());
		} else if (this.initialized && this.editedItem.getSourceItem() != null) {
			productAutoComplete.setEnabled(false);
			barcodeButton.setVisibility(View.GONE);
			stockAutoComplete.setEnabled(false);
			unitSpinner.setEnabled(false);
			quantityLayout.setEnabled(false);
			noteLayout.setEnabled(true);
			focusAndShowKeyboard(priceLayout.getEditText());
		}
	}

	private void setupNoteField() {
		noteLayout = rootView.findViewById(R.id.note);
		// Notes are capped at 256 characters at input time.
		noteLayout.getEditText().setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(256)
		});
		if (editedItem != null)
			noteLayout.getEditText().setText(editedItem.getNote());
		if (noteOnly) {
			// In note-only mode the keyboard has to wait until the dialog is shown, because before
			// that the window cannot take input focus.
			getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					focusAndShowKeyboard(noteLayout.getEditText());
				}
			});
		}
	}

	protected void bindPriceFields() {
		// The flag may be null; only an explicit TRUE shows the price input.
		boolean priceEnabled = Boolean.TRUE.equals(ServiceLocator.getFlagService().getCanEnterPriceManually());
		View priceContainer = rootView.findViewById(R.id.priceInputContainer);
		View discountContainer = rootView.findViewById(R.id.discountContainer);
		View taxContainer = rootView.findViewById(R.id.taxContainer);
		priceLayout = rootView.findViewById(R.id.retailInputLayout);
		((DmCurrencyEditText)priceLayout.getEditText())
				.setCurrencyPrecision(drataNoActivity.getDocumentHolder().getDocument().getCurrency().getPrecision());
		TextView discountLabel = rootView.findViewById(R.id.lbl_discounts_value);
		TextView taxLabel = rootView.findViewById(R.id.lbl_taxs_value);

		if (priceEnabled) {
			priceContainer.setVisibility(View.VISIBLE);
			if (isInitialized()) {
				if(editedItem.getPrice() !=null )
					priceLayout.getEditText().setText(editedItem.getPrice());
				else
					priceLayout.getEditText().setText("");
				AbstractDocument feeItem = AppUtils.findFeeItem(editedItem);
				// The min and max rows appear only when the fee item has price limits and both
				// bounds are set. Note that the tax label shows the minimum and the discount label
				// shows the maximum.
				if (feeItem != null && feeItem.hasPriceLimits()) {
					if (feeItem.getMaxPrice() != null && feeItem.getMinPrice() != null) {
						discountContainer.setVisibility(View.VISIBLE);
						taxContainer.setVisibility(View.VISIBLE);
						taxLabel.setText(StringUtils.formatDecimal(feeItem.getMinPrice().toString()));
						discountLabel.setText(StringUtils.formatDecimal(feeItem.getMaxPrice().toString()));
					} else {
						discountContainer.setVisibility(View.GONE);
						taxContainer.setVisibility(View.GONE);
					}
				} else {
					discountContainer.setVisibility(View.GONE);
					taxContainer.setVisibility(View.GONE);
				}
			} else {
				discountContainer.setVisibility(View.GONE);
				taxContainer.setVisibility(View.GONE);
			}
		} else {
			priceContainer.setVisibility(View.GONE);
			discountContainer.setVisibility(View.GONE);
			taxContainer.setVisibility(View.GONE);
		}
	}

	private void setupProductInput() {
		productAutoComplete = rootView.findViewById(R.id.product_name);
		loadingView = rootView.findViewById(R.id.product_name_loading);
		// A delay of 1000 ms before suggestions are queried, so typing does not fire a lookup on
		// every key.
		productAutoComplete.setAutoCompleteDelay(1000);
		itemAdapter = createAdapter(drataNoActivity.getDocumentHolder().getDocument().getDrataNoItems());
		// adapters that have to load their data are filled in the background
		if (itemAdapter instanceof BaseDrataNoItemAdapter) {
			new InitItemsTask().execute();
		} else {
			productAutoComplete.setAdapter(itemAdapter);
			if (!isInitialized()) productAutoComplete.requestFocus();
			if (!isInitialized()) UiHelper.showDropdown(getActivity(), productAutoComplete);
		}

		// This text is set before the watcher below is attached, so pre-filling an edited product
		// does not clear the stock input.
		if (this.selectedProduct != null)
			productAutoComplete.setText(this.selectedProduct.getName());
		productAutoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the product text also empties the stock text, whose own watcher then
				// drops selectedStock.
				if (s.length() == 0) clearStockInput();
			}
		});
		productAutoComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productAutoComplete.showDropDown();
			}
		});
		productAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Compares product ids, so choosing the same product again keeps the chosen unit
				// and stock list; with no earlier product the pick always counts as changed.
				Boolean changed = true;
				if (selectedProduct != null) {
					changed = !selectedProduct.getId().equals(((Product2) parent.getItemAtPosition(position)).getId());
				}
				Product2 product = (Product2) parent.getItemAtPosition(position);
				// The promotional flag is taken from the list entry, because the product is
				// reloaded below and the copy fetched by id gets this flag set from the list
				// entry.
				Boolean isPromotional = product.getPromotional();

				try {
					selectedProduct =
							productService.fetchSaleRemote(product.getId(), true);
					selectedProduct.setPromotional(isPromotional);
					onSelectionChanged();
				} catch (BusinessException e) {
					UiHelper.showExceptionDialog(getActivity(), R.string.load_product_error_title, e);
				}
				
				if (changed) {
					// Clearing the unit makes setupUnitSpinner fall back to the new product's
					// default unit.
					selectedUnit = null;
					setupUnitSpinner();

                    if (focusQuantityFirst) {
                        DrataNoItemBaseDialog.this.quantityLayout.getEditText().requestFocus();
                        DrataNoItemBaseDialog.this.refreshStockInput();
                    } else {
                        DrataNoItemBaseDialog.this.refreshStockInput();
                    }
				}
			}
		});

	}

	public void setupStockInput() {
		stockAutoComplete = rootView.findViewById(R.id.stock_name);
		// With no product, only the view reference is taken; listeners and the adapter are
		// attached once a product exists.
		if (selectedProduct == null) return;
		stockItems.clear();
		stockItems.addAll(findStockItems(selectedProduct.getId()));
		List<DocumentRecord> stockItemsFiltered = new ArrayList<>();
		HashMap<Long, String> quantityByStockId = null;
		// Filtered mode keeps only records with a positive quantity and passes each formatted
		// quantity to the suggestion adapter by record id. This branch calls getQuantity on every
		// resolveLine result, so it needs that method to return a non-null value.
		if (isPriceFilterEnabled() && !priceHidden) {
			quantityByStockId = new HashMap<>();
			for (DocumentRecord stockItem : stockItems) {
				ProductUnits units = resolveLine(stockItem);
				if (units.getQuantity() > 0) {
					stockItemsFiltered.add(stockItem);
					quantityByStockId.put(stockItem.getId(), VehicleQuantityFormatter.formatQuantityWithoutPrefix(units));
				}
			}
		} else {
			// Unfiltered mode keeps every record but orders them positive first, then negative,
			// then zero. A null result or null quantity counts as zero. For example, quantities 5,
			// -2, 0, null and 3 come out as 5, 3, -2, 0, null.
			List<DocumentRecord> positive = new ArrayList<>();
			List<DocumentRecord> negative = new ArrayList<>();
			List<DocumentRecord> zero = new ArrayList<>();
			for (DocumentRecord stockItem : stockItems) {
				ProductUnits units = resolveLine(stockItem);
				if (units != null && units.getQuantity() != null && !units.getQuantity().equals(0.0)) {
					if (units.getQuantity() > 0.0) {
						positive.add(stockItem);
					} else {
						negative.add(stockItem);
					}
				} else {
					zero.add(stockItem);
				}
			}
			stockItemsFiltered.addAll(positive);
			stockItemsFiltered.addAll(negative);
			stockItemsFiltered.addAll(zero);
		}
		// With nothing to offer, the stock input is emptied and disabled and the user goes
		// straight to the quantity.
		if (stockItemsFiltered.isEmpty()) {
			stockAutoComplete.getEditableText().clear();
			stockAutoComplete.setEnabled(false);
			quantityLayout.getEditText().requestFocus();
			return;
		} else {
			stockAutoComplete.setAutoCompleteDelay(1000);
			if (!isInitialized()) UiHelper.showDropdown(getActivity(), stockAutoComplete);

			if (this.selectedStock != null) {
				stockAutoComplete.setText(this.selectedStock.getAutoCompleteText());
			}

			// Each refresh attaches another watcher and item listener to the same view; they all
			// only clear or set selectedStock.
			stockAutoComplete.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) selectedStock = null;
				}
			});

			stockAutoComplete.setOnClickListener(this::showStockDropDown);
			stockAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DocumentRecord stockItem = (DocumentRecord) parent.getItemAtPosition(position);
					// Re-picking the same record only refreshes the reference and leaves focus
					// where it is; a different record moves focus to the quantity.
					if (selectedStock != null && selectedStock.getId().equals(stockItem.getId())) {
						selectedStock = stockItem;
						return;
					}
					selectedStock = stockItem;
					quantityLayout.getEditText().requestFocus();
				}
			});

			suggestionAdapter = new AutoCompleteAdapter(
					getActivity(), stockItemsFiltered, quantityByStockId, this);

			stockAutoComplete.setAdapter(suggestionAdapter);
		}
	}

	private void setupUnitSpinner() {
		unitSpinner = rootView.findViewById(R.id.product_unit);
		if (selectedProduct == null) return;
		// The units list and the spinner entries are built from the same list in the same order,
		// so a spinner position maps straight to units.get(position).
		List<ProductUnit> units = getUnits();
		for (ProductUnit productUnit : units) {
			// Each unit is linked back to the selected product so that a line built from it can
			// reach the product.
			productUnit.setProduct(selectedProduct);
		}
		ArrayAdapter<String> adapter = new SpinnerAdapter2<>(getActivity(), R.layout.unit_row,
				unitNames(units));
		adapter.setDropDownViewResource(R.layout.unit_row);
		unitSpinner.setAdapter(adapter);
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedUnit = units.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (selectedProduct != null && selectedUnit == null) {
			selectedUnit = selectedProduct.getDefaultUnit();
		}

		// Without a selected unit, nothing is matched and the spinner keeps its first entry.
		if (selectedUnit != null) {
			for (int i = 0; i < units.size(); ++i) {
				ProductUnit productUnit = units.get(i);
				if (productUnit.getId().equals(selectedUnit.getId())) {
					unitSpinner.setSelection(i, true);
					return;
				}
			}
		}
	}

    private void setupBarcodeButtons() {
        barcodeButton = rootView.findViewById(R.id.barcodeButton);
        clearButton = rootView.findViewById(R.id.clearButton);
        // The clear button is wired only when barcode reading is on; it becomes visible after a
        // scan fixes the product.
        if (useBarcodeReader) {
            barcodeButton.setVisibility(View.VISIBLE);
            barcodeButton.setOnClickListener(this::startBarcodeScan);
            clearButton.setOnClickListener(this::onClearClicked);
        }
    }

    /**
     * Returns the product input to free entry after a failed scan or a clear. The stock and
     * quantity inputs are not touched here.
     */
    private void resetProductSelection() {
        clearButton.setVisibility(View.GONE);
        selectedProduct = null;
        selectedUnit = null;
        productAutoComplete.setText("");
        productAutoComplete.setEnabled(true);
        UiHelper.showDropdown(getActivity(), productAutoComplete);
        unitSpinner.setEnabled(true);
        // Dropping the adapter empties the unit spinner until a new product is chosen.
        unitSpinner.setAdapter(null);
    }

	protected void refreshStockInput() {
		setupStockInput();
	}

	public boolean isInitialized() {
		return initialized;
	}
	
	protected void resetInitialized() {
		this.initialized = false;
	}

	/**
	 * Must be called before the dialog is shown. With a null item only the two mode flags are
	 * stored, so the dialog starts as a new entry. With an item, product, unit and stock are taken
	 * from it, and its product unit must not be null.
	 */
	protected void setItem(SalesDocItem item, int itemIndex, boolean continueAdding,
			boolean wasUpdated, boolean readOnly, boolean noteOnly,
			DataChangeListener listener) {
		if (item != null) {
			this.editedItem = item;
			this.markInitialized();
			this.selectedProduct = item.getProductUnit().getProduct();
			this.selectedUnit = item.getProductUnit();
			this.itemIndex = itemIndex;
			this.continueAdding = continueAdding;
			this.wasUpdated = wasUpdated;
			this.listener = listener;
			this.selectedStock = item.getStock();
		}
		this.readOnly = readOnly;
		this.noteOnly = noteOnly;
	}

	private void startBarcodeScan(View view) {
		Intent intentScan = new Intent(getActivity(), QrCodeScannerActivity.class);
		startActivityForResult(intentScan, scanRequestCode);
	}

	private void onClearClicked(View view) {
		resetProductSelection();
	}

	@Override
	public ProductUnits resolveLine(DocumentRecord stock) {
		return null;
	}

	private void showStockDropDown(View v) {
		stockAutoComplete.showDropDown();
	}

	public void showItemDialog(FragmentManager fragmentManager) {
		show(fragmentManager, "DrataNoItemDialog");
	}

	protected boolean isPriceFilterEnabled() {
		return false;
	}

	private List<String> unitNames(List<ProductUnit> units) {
		List<String> names = new ArrayList<>();
		for (ProductUnit unit : units) {
			names.add(unit.getTitle());
		}
		return names;
	}

	private void finishSave() {
		// Set by the button that was pressed: saveAndClose keeps the dialog open with a cleared
		// form, while the confirm button closes it.
		if (clearAfterSave) {
			clearForm();
		} else {
			getDialog().dismiss();
		}
	}

	private void commitItem(SalesDocItem item) {
		// The edited line (null when adding) and its index let the activity tell a replacement
		// from a new line.
		drataNoActivity.applyItem(item, editedItem, true, itemIndex, continueAdding);
		finishSave();
	}

	/**
	 * Used to restore the values captured before a price change when that change is cancelled.
	 */
	protected void completeSave(String price, AbstractDocument feeItem, String feePrice) {
		if (feeItem != null) {
			feeItem.setFeePrice(feePrice);
		}
		editedItem.setPrice(price);
	}

	protected void saveWithConfirmation(String price, AbstractDocument feeItem) {
		// The old fee price and line price are captured before anything is overwritten, so
		// onCancel can put both back.
		String feePrice = null;
		if (feeItem != null) {
			feePrice = feeItem.getFeePrice();
		}
		String originalPrice = editedItem.getPrice();
		editedItem.setPrice(price);
		saveWithDocument(price, feeItem);
		String originalFeePrice = feePrice;
		drataNoActivity.submitPriceChange(new RestServiceController.ConfirmCallback() {
			@Override
			public void onConfirm() {
				DrataNoItemBaseDialog.this.dismiss();
			}

			@Override
			public void onCancel() {
				completeSave(originalPrice, feeItem, originalFeePrice);
			}
		});
	}

	protected void saveWithDocument(String price, AbstractDocument feeItem) {
		if (feeItem != null) {
			// A non-numeric price, such as an empty-field value, clears the fee price instead of
			// storing text, and the fee item is flagged as changed.
			feeItem.setFeePrice(StringUtils.isNumeric(price) ? price : null);
			feeItem.setChanged(Boolean.TRUE);
		}
		editedItem.setPrice(price);
	}

	private void saveNote(String note) {
		editedItem.setNote(note);
    }

	private void commitOnConfirm(SalesDocItem item, DialogInterface ignored, int which) {
		commitItem(item);
	}

	private void handleScannedCode(String code) {
		// Every failure path below shows an error, plays the warning sound and resets the product
		// input, so nothing is half applied.
		BarCodeData barCodeData = productService.loadBarCodeData(code);
		if (barCodeData == null) {
			UiHelper.showErrorDialog(getActivity(), R.string.load_product_error_title,
					R.string.product_code_not_found_message);
			AppUtils.playSound(getContext(), R.raw.warning1);
			resetProductSelection();
			return;
		}
		Product2 product2;
		try {
			product2 = productService.loadSaleForEdit(barCodeData.getFkProduct(), true);
		} catch (BusinessException e) {
			UiHelper.showErrorDialog(getActivity(), R.string.load_product_error_title,
					R.string.product_code_not_found_message);
			AppUtils.playSound(getContext(), R.raw.warning1);
			resetProductSelection();
			return;
		}
		// A barcode tied to a unit fixes that unit and locks the spinner. A barcode without a unit
		// leaves the unit to the product default and keeps the spinner open.
		if (barCodeData.getUnitId() != null) {
			ProductUnit productUnit = null;
			for (ProductUnit unit : product2.getUnits()) {
				// Units are matched on the inner unit id, not the product-unit id.
				if (unit.getUnit().getId().equals(barCodeData.getUnitId())) {
					productUnit = unit;
					break;
				}
			}

			if (productUnit != null) {
				selectedUnit = productUnit;
				unitSpinner.setEnabled(false);
			} else {
				UiHelper.showErrorDialog(getContext(), R.string.load_product_error_title,
						R.string.product_unit_code_not_found_message);
				AppUtils.playSound(getContext(), R.raw.warning1);
				resetProductSelection();
				return;
			}
		} else {
			selectedUnit = null;
			unitSpinner.setEnabled(true);
		}
		selectedProduct = product2;
		// The scanned product stays locked until the clear button is used.
		productAutoComplete.setEnabled(false);
		clearButton.setVisibility(View.VISIBLE);
		productAutoComplete.setText(selectedProduct.getName());
		selectedProduct.setPromotional(selectedProduct.getPromotional());
		onSelectionChanged();
		setupUnitSpinner();
		if (focusQuantityFirst) quantityLayout.getEditText().requestFocus();
		refreshStockInput();
		AppUtils.playSound(getContext(), R.raw.ok);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.scanRequestCode && resultCode == Activity.RESULT_OK) {
			// The scanner is expected to return the code in the result extra.
			String code = data.getStringExtra("result");
			handleScannedCode(code);
		}
	}

	private void saveItem() {
		// validateItem guarantees the quantity is numeric and non-zero, so the parse below does
		// not fail on valid input.
		if (!validateItem()) return;
        SalesDocItem item = createItem(
				selectedUnit,
				Double.parseDouble(quantityLayout.getEditText().getText().toString()),
				priceLayout.getEditText().length() != 0
						? ((DmCurrencyEditText)priceLayout.getEditText()).getCurrencyText() : null,
				noteLayout.getEditText().getText().toString(),
				selectedStock);
		// When editing, a unit change drops the applied price and discount, since they were set
		// for the old unit. Keeping the unit carries them over.
		if (editedItem != null) {
			if (!selectedUnit.getUnit().getId().equals(editedItem.getProductUnit().getUnit().getId())) {
				item.setAppliedPrice(null);
                item.setAppliedDiscount(null);
			} else {
				item.setAppliedPrice(editedItem.getAppliedPrice());
                item.setAppliedDiscount(editedItem.getAppliedDiscount());
				// without a typed price the line keeps its unit fee, priced at the new quantity
				String fee = ((DrataNoItem) editedItem).getValue();
				// Example: a fee of 2.50 and a new quantity of 4.0 give a price of 10.000, since
				// BigDecimal keeps the scale of both factors; the net price is set to the same
				// value.
				if (item.getPrice() == null && fee != null) {
					item.setFee(fee);
					item.setPrice(new java.math.BigDecimal(fee).multiply(java.math.BigDecimal.valueOf(item.getQuantity())).toPlainString());
					item.setNetPrice(item.getPrice());
				}
			}
			item.setAdditionalInfo(editedItem.getAdditionalInfo());
		}
		// The check compares the new line with the document's lines and the removed lines; the
		// edited line is passed so it can be set apart from true duplicates.
		CheckResult drataNoItemChecked = drataNoActivity.getItemChecker().checkItemDuplicate((DrataNoItem) item, (DrataNoItem) editedItem,
				drataNoActivity.getDocumentHolder().getDocument().getDrataNoItems(),
				drataNoActivity.getRemovedItems()
		);
		switch (drataNoItemChecked.getStatus()) {
			case SALES_DOC_ITEM_CHECKING_TRUE:
				commitItem(item);
				break;
			// A failed vehicle check shows the customer names from the result and saves nothing.
			case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
				String customerNames = UiHelper.buildCustomerNames(getActivity(),
						drataNoItemChecked.getItems());
				UiHelper.showSimpleMessageDialog(getActivity(),
						R.string.dashboard_check_results,
						customerNames);
				break;
			case SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM:
				String message;
				String itemInfo;
				// The stock text shown comes first from the order line's stock and then from the
				// line's own stock; without either a different message is used and the slot is
				// left empty.
				if (item instanceof OrderItemData && ((OrderItemData)item).getOrderLine() != null
						&& ((OrderItemData) item).getOrderLine().getStock() != null) {
					message = getActivity().getString(R.string.customerInfo);
					itemInfo = ((OrderItemData)item).getOrderLine().getStock().getAutoCompleteText();
				} else if (item.getStock() != null) {
					message = getActivity().getString(R.string.customerInfo);
					itemInfo = item.getStock().getAutoCompleteText();
				} else {
					message = getActivity().getString(R.string.customerInfoForList);
					itemInfo = "";
				}
				// The three slots are filled with the code and name of the first conflicting line
				// and the stock text, for example "P100-Milk" followed by the stock text on the
				// next line.
				message += "\n %s-%s\n%s";
				UiHelper.showSimpleMessageDialog(getActivity(),
						R.string.dashboard_check_results,
						String.format(message,
								((SalesDocItem) drataNoItemChecked
										.getItems().get(0))
										.getProductUnit().getProduct().getCode(),
								((SalesDocItem) drataNoItemChecked
										.getItems().get(0))
										.getProductUnit().getProduct().getName(),
								itemInfo
								))
				;
				break;
			case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
				// A warning lets the user decide: OK commits the line, Cancel drops it.
				customerNames = UiHelper.buildCustomerNames(getActivity(),
						drataNoItemChecked.getItems());
				UiHelper.showMessageDialogWithCancel(
						DrataNoItemBaseDialog.this.getActivity(), R.string.dashboard_check_results,
						customerNames,
						R.string.ok, (dialog, which) ->
								commitOnConfirm(item, dialog, which), R.string.cancel,
						null
				);
				break;
			case SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET:
				UiHelper.showErrorDialog(getActivity(),
						R.string.dashboard_check_results,
						R.string.passive_vehicle);
				break;
			default:
				break;
		}
	}

	protected boolean validateItem() {
		// Checks run in order and stop at the first failure, so only one error dialog is shown.
		if (this.selectedProduct == null) {
			UiHelper
					.showErrorDialog(getActivity(), R.string.dashboard_check_results,
							R.string.product_not_selected_error_message);
			return false;
		}

		if (this.selectedUnit == null) {
			UiHelper.showErrorDialog(getActivity(), R.string.dashboard_check_results,
					R.string.product_unit_not_selected_error_message);
			return false;
		}

		if (quantityLayout.getEditText().getText() == null ||
				quantityLayout.getEditText().getText().length() == 0 ||
				!StringUtils.isNumeric(quantityLayout.getEditText().getText().toString())) {
			UiHelper.showErrorDialog(getActivity(), R.string.dashboard_check_results,
					itemFactory.getQuantityErrorMessage());
			return false;
		}

		// A value such as 0 or 0.00 passes the numeric check but is rejected here.
		if (Double.parseDouble(quantityLayout.getEditText().getText().toString()) == 0) {
			UiHelper.showErrorDialog(getActivity(), R.string.dashboard_check_results,
					itemFactory.getQuantityErrorMessage());
			return false;
		}

		return true;
	}

	public SalesDocItem createItem(ProductUnit productUnit, Double quantity, String retailPrice,
			String note, DocumentRecord stockItem) {
		// Starts from the factory's default line and keeps the edited line's id, so an edit
		// replaces the line rather than adding one.
		SalesDocItem item = itemFactory.getDefaultItem();
		item.setId(editedItem != null ? editedItem.getId() : null);
		item.setProductUnit(productUnit);
		item.setQuantity(quantity);
		// The item type comes from the pricing service lookup for ITEM_TYPE with key 1.
		item.setItemType(pricingService.findAddress("ITEM_TYPE",
				"1"));
		item.setPrice(retailPrice);
		item.setNote(note);
		item.setStock(stockItem);

        if (editedItem != null) {
            // A line linked to a source item keeps its source links and its original stock,
            // overriding any stock chosen in the dialog.
            if (editedItem.getSourceItem() != null) {
                item.setSourceItem(editedItem.getSourceItem());
				item.setSourceDocument(editedItem.getSourceDocument());
				item.setSourceLine(editedItem.getSourceLine());
				item.setStock(editedItem.getStock());
			}
        }

		return item;
	}

	/**
	 * Empties the inputs for the next entry. selectedProduct, selectedUnit and selectedStock are
	 * not reset here.
	 */
	protected void clearForm() {
		quantityLayout.getEditText().getText().clear();
		priceLayout.getEditText().getText().clear();
		noteLayout.getEditText().getText().clear();
		stockAutoComplete.getEditableText().clear();
		UiHelper.showToastWithDuration(getActivity(), getActivity().getString(R.string.newItemCreated), Toast.LENGTH_SHORT);
		productAutoComplete.setText(DrataNoItemBaseDialog.defaultText);
		clearButton.setVisibility(View.GONE);
		productAutoComplete.setEnabled(true);
		unitSpinner.setEnabled(true);
		quantityLayout.getEditText().clearFocus();
		productAutoComplete.clearFocus();
		productAutoComplete.requestFocus();
		// The keyboard and dropdown are shown after 1000 ms, once the cleared form has settled.
		// This is skipped if the fragment has lost its activity by then.
		productAutoComplete.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(getActivity().INPUT_METHOD_SERVICE);
					imm.showSoftInput(productAutoComplete, 0);
					productAutoComplete.showDropDown();
				}
			}
		}, 1000);
	}

	protected void clearStockInput() {
		// The view is looked up again so that this works even when setupStockInput has not run
		// yet.
		stockAutoComplete = rootView.findViewById(R.id.stock_name);
		stockAutoComplete.getEditableText().clear();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Orientation is locked to portrait while the dialog is visible and released in onStop.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The dialog fills the screen instead of using the default dialog size.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@NonNull
	protected List<DocumentRecord> findStockItems(@NonNull Long productId) {
		return ServiceLocator.getSalesService().listPendingItems(productId);
	}

	protected List<ProductUnit> getUnits() {
		return selectedProduct.getUnits();
	}

	protected void focusAndShowKeyboard(final EditText editText) {
		// Clearing focus first makes the request take effect even if the field already had focus.
		// The keyboard is then shown after 200 ms, once the focus change is applied.
		editText.clearFocus();
		editText.requestFocus();
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
				}
			}
		}, 200);
	}

	protected void onConfirmClicked() {
		// Read-only mode saves only the price and checks it against the fee limits. Note-only mode
		// saves only the note and notifies the listener. Otherwise the full line is validated and
		// saved, and the dialog closes afterwards.
		if (readOnly) {
			String priceValue = null;
			if (priceLayout.getEditText().length() != 0) {
				priceValue = ((DmCurrencyEditText)priceLayout.getEditText()).getCurrencyText();
			} else {
				// An empty price field is sent as -1.
				priceValue = "-1";
			}
			final AbstractDocument feeItem = AppUtils.findFeeItem(editedItem);

			// Example: with a minimum of 5 and a maximum of 20, a price of 25 or 3 shows the
			// warning and stops, while 12 goes on to be saved.
			if (feeItem != null && feeItem.hasPriceLimits()) {
				// The price is rejected when a maximum exists and the value is not numeric or
				// above it, or when it is below an existing minimum. A missing limit is shown as
				// empty text in the warning.
				if (feeItem.getMaxPrice() != null &&
						(!StringUtils.isNumeric(priceValue)
								|| Double.valueOf(priceValue) > feeItem.getMaxPrice())
						|| feeItem.getMinPrice() != null && (Double.valueOf(priceValue) < feeItem.getMinPrice())) {
					String warning = String.format(getString(R.string.pos_min_max_alert),
							feeItem.getMinPrice() != null
									? StringUtils.formatDecimal(feeItem.getMinPrice().toString()) : "",
							feeItem.getMaxPrice() != null
									? StringUtils.formatDecimal(feeItem.getMaxPrice().toString()) : ""
					);

					UiHelper.showSimpleMessageDialog(
							getActivity(),
							R.string.price_check_alert_title,
							warning
					);
					return;
				}
			}
			saveWithConfirmation(priceValue, feeItem);
		} else if (noteOnly) {
			saveNote(noteLayout.getEditText().getText().toString());
			if (listener != null) listener.onDataChanged();
			dismiss();
		} else {
			this.clearAfterSave = false;
			saveItem();
		}
	}

	protected void saveAndClose() {
		// Adds the line and then clears the form for another entry instead of dismissing.
		this.clearAfterSave = true;
		saveItem();
	}

	/**
	 * Loads the product adapter off the main thread, keeping the product input disabled with the
	 * loading view shown until the data is in.
	 */
	private class InitItemsTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... voids) {
			if (itemAdapter != null) {
				// Runs on a background thread, so no views are touched here.
				itemAdapter.ensureLoaded(0, false);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Re-enables the product input unless the dialog is read-only or note-only, or the
			// edited line is linked to a source item.
			if (!readOnly && !noteOnly) {
				if (initialized) {
					if (editedItem == null || editedItem.getSourceItem() == null)
						productAutoComplete.setEnabled(true);
				} else
					productAutoComplete.setEnabled(true);
			}
			loadingView.setVisibility(View.GONE);
			productAutoComplete.setAdapter(itemAdapter);
			if (!isInitialized()) productAutoComplete.requestFocus();

			if (!isInitialized()) UiHelper.showDropdown(getActivity(), productAutoComplete);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			productAutoComplete.setEnabled(false);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void markInitialized() {
		initialized = true;
	}

    protected void setupQuantityField() {
		quantityLayout = rootView.findViewById(R.id.quantityLayout);
        if (editedItem != null) {
            // The value is shown as Java prints a Double, so a quantity of 3 appears as 3.0.
            quantityLayout.getEditText().setText(String.valueOf(editedItem.getQuantity()));
        }
        // When editing, the quantity field gets focus and the keyboard after 200 ms, since a
        // change to the amount is the likely edit.
        if (this.isInitialized()) {
            quantityLayout.getEditText().requestFocus();
            quantityLayout.getEditText().postDelayed(new Runnable() {

                @Override
                public void run() {
					if (getActivity() == null) return; // the dialog was dismissed meanwhile
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(getActivity().INPUT_METHOD_SERVICE);
					imm.showSoftInput(quantityLayout.getEditText(),
							0);
                }
            }, 200);
        }
    }
}
