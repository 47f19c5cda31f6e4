/*
 * Builds a report's filter dialog with two chains, each made of a category spinner, a subcategory
 * spinner and an autocomplete field, plus a fixed five-entry spinner whose position is stored as
 * the filter's status code. onCreateView inflates the layout, binds the views, fills every spinner
 * and adapter from the shared filter and then pushes the filter's current values into the widgets.
 * onViewCreated attaches the listeners only after that. Each listener writes straight into the
 * filter object inherited from ReportFilterDialog, and a change higher in a chain clears the
 * values below it and rebuilds the dependent spinner or adapter. Category lists come from the
 * report service, chosen by entries looked up through the stock service.
 */
package com.sg.norsalor.ui.report.dratano;

import app.model2.Attribute;
import app.model2.Category3;
import app.model2.ContactProfile;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.daterange.DateRangeFilterView;
import app.sales.ServiceLocator;
import app.service.ReportService2;
import app.service.StockService;
import app.ui.numeric.SpinnerAdapter2;
import report.ReportFilterDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class DrataNoFilterDialog extends ReportFilterDialog {
	/**
	 * Stock service, used only to look up the category-type entries that choose which category
	 * list each chain loads.
	 */
	private final StockService loadingState;
	/**
	 * Report service that returns the category lists for both chains.
	 */
	private final ReportService2 drataNoRepository;
	private DmAutoCompleteTextView customerField;
	private DmAutoCompleteTextView productField;
	private DmSpinner categorySpinner;
	private DmSpinner subcategorySpinner;
	private DmSpinner measurementSpinner;
	private DmSpinner secondCategorySpinner;
	private DmSpinner secondSubcategorySpinner;
	/**
	 * Categories shown in categorySpinner, where entry i sits at spinner position i + 1 because
	 * position 0 is the "all" entry. fillCategorySpinner loads it, and syncSpinnerWithFilter and
	 * the category listener index into it, so it must be loaded before either of them runs.
	 */
	private List<Category3> categories;
	/**
	 * Same layout as categories, but for secondCategorySpinner; fillSecondCategorySpinner loads
	 * it.
	 */
	private List<Category3> secondCategories;

	/**
	 * The system's, on recreation: the date range, listener and filter are lost, so onCreateView closes it.
	 */
	public DrataNoFilterDialog() {
		this(null, null, null);
	}

	public DrataNoFilterDialog(Context context, DateRangeFilterView rangeFilterView, FilterChangeListener listener) {
		super(context, rangeFilterView, listener);
		// Both services are fetched here, so they exist before onCreateView fills the spinners.
		loadingState = ServiceLocator.getStockService();
		drataNoRepository = ServiceLocator.getReportService();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sales_doc_filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (listener == null) {
			dismissAllowingStateLoss();
			return null;
		}
		rootView = inflater.inflate(getLayoutId(), container, false);
		// Order matters here. initViews assigns the widget fields that every later call uses. The
		// fill methods load categories and secondCategories before syncSpinnerWithFilter indexes
		// into them. The subcategory lists are built from the filter's current seller and
		// reseller, so they match what the sync step then selects.
		initViews();
		setupSpinner(true);
		fillCategorySpinner();
		fillSubcategorySpinner(true);
		setCustomerAdapter();
		fillSecondCategorySpinner();
		fillSecondSubcategorySpinner(true);
		setProductAdapter();
		fillMeasurementSpinner();
		syncSpinnerWithFilter();
		setupButtons();

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are attached only here, after onCreateView has already filled and synced the
		// widgets, so the first setSelection and setText calls happen before any listener exists.
		setListeners();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// ADJUST_RESIZE resizes the window when the soft keyboard opens instead of letting the
		// keyboard cover it, and TOP gravity keeps the dialog anchored at the top of the screen.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		return dialog;
	}

	private void initViews() {
		categorySpinner = rootView.findViewById(R.id.filter_sales_doc_category_spinner);
		categorySpinner.setSaveSelectedItem(false);
		categorySpinner.setLoadPreSelectedItem(false);
		subcategorySpinner = rootView.findViewById(R.id.filter_sales_doc_subcategory_spinner);
		subcategorySpinner.setSaveSelectedItem(false);
		subcategorySpinner.setLoadPreSelectedItem(false);
		customerField = rootView.findViewById(R.id.filter_sales_customer_field);
		customerField.setAutoCompleteDelay(1000);
		secondCategorySpinner = rootView.findViewById(R.id.filter_sales_second_category_spinner);
		secondCategorySpinner.setSaveSelectedItem(false);
		secondCategorySpinner.setLoadPreSelectedItem(false);
		secondSubcategorySpinner = rootView.findViewById(R.id.filter_sales_second_subcategory_spinner);
		secondSubcategorySpinner.setSaveSelectedItem(false);
		secondSubcategorySpinner.setLoadPreSelectedItem(false);
		productField = rootView.findViewById(R.id.filter_sales_second_group_spinner);
		productField.setAutoCompleteDelay(1000);
		measurementSpinner = (DmSpinner) rootView.findViewById(R.id.filter_sales_measurement_spinner);
		measurementSpinner.setSaveSelectedItem(false);
		measurementSpinner.setLoadPreSelectedItem(false);
	}

	private void fillCategorySpinner() {
		// The list starts with the "all" entry, so category i lands at position i + 1.
		List<String> customerCategories = new ArrayList<>();
		customerCategories.add(getResources().getString(R.string.all));
		// The category type is looked up by key "CATEGORY_TYPE" with value "2"; the second chain
		// uses "1" instead.
		NamedEntry customerCategory = loadingState.findAddress("CATEGORY_TYPE", "2");
		categories = drataNoRepository.listCategories(customerCategory);
		for (Category3 category : categories) {
			customerCategories.add(category.getTitle());
		}
		SpinnerAdapter2<String> categoryAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.report_spinner_item, customerCategories);
		categoryAdapter.setPadding(0, 0, 30, 0);
		categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		categorySpinner.setAdapter(categoryAdapter);
		// Marks the spinner as initializing, so its selection listener ignores events while the
		// spinner reports this state.
		categorySpinner.setInitializing(true);
	}

	/**
	 * Lists the notes of the filter's current seller after the "all" entry, or only "all" when no
	 * seller is set. initializing is true for the first build and false when the category listener
	 * calls this, so selections made after a category change are handled.
	 */
	private void fillSubcategorySpinner(boolean initializing) {
		List<String> customerSubcategories = new ArrayList<>();
		customerSubcategories.add(getResources().getString(R.string.all));
		if (filter.getSeller() != null)
			for (Attribute subcategory : filter.getSeller().getNotes()) {
				customerSubcategories.add(subcategory.getName());
			}
		SpinnerAdapter2<String> subcategoryAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.report_spinner_item, customerSubcategories);
		subcategoryAdapter.setPadding(0, 0, 30, 0);
		subcategoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		subcategorySpinner.setAdapter(subcategoryAdapter);
		subcategorySpinner.setInitializing(initializing);
	}

	private void setCustomerAdapter() {
		// A new adapter is created on every call, built with the shared filter. The subcategory
		// listener calls this again after changing the filter, which replaces the previous
		// adapter.
		DrataNoListAdapter adapter = new DrataNoListAdapter(context, R.layout.report_sales_doc_individual, filter);
		customerField.setAdapter(adapter);
	}

	private void focusCustomerField() {
		// Clearing focus first means requesting focus produces a focus change even when the field
		// already has focus. The keyboard and dropdown are then shown 200 ms later through the
		// view's message queue.
		customerField.clearFocus();
		customerField.requestFocus();
		customerField.postDelayed(this::showCustomerDropDown, 200);
	}

	private void showCustomerDropDown() {
		// Skipped when context is null, because the input method service is obtained through it.
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(customerField, 0);
			customerField.showDropDown();
		}
	}

	private void onCustomerFieldClick(View view) {
		focusCustomerField();
	}

	private void onCustomerItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only picking a suggestion sets the filter's location. Typed text alone leaves it
		// unchanged, and the text watcher clears it when the field is emptied.
		filter.setLocation((Customer2) adapterView.getItemAtPosition(position));
	}

	private void fillSecondCategorySpinner() {
		List<String> productCategories = new ArrayList<>();
		productCategories.add(getResources().getString(R.string.all));
		NamedEntry productCategory = loadingState.findAddress("CATEGORY_TYPE", "1");
		secondCategories = drataNoRepository.listCategories(productCategory);
		for (Category3 category : secondCategories) {
			productCategories.add(category.getTitle());
		}
		SpinnerAdapter2<String> secondCategoryAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.report_spinner_item, productCategories);
		secondCategoryAdapter.setPadding(0, 0, 30, 0);
		secondCategoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		secondCategorySpinner.setAdapter(secondCategoryAdapter);
		secondCategorySpinner.setInitializing(true);
	}

	/**
	 * Mirrors fillSubcategorySpinner for the second chain, listing the notes of the filter's
	 * reseller.
	 */
	private void fillSecondSubcategorySpinner(boolean initializing) {
		List<String> productSubcategories = new ArrayList<>();
		productSubcategories.add(getResources().getString(R.string.all));
		if (filter.getReseller() != null)
			for (Attribute subcategory : filter.getReseller().getNotes()) {
				productSubcategories.add(subcategory.getName());
			}
		SpinnerAdapter2<String> secondSubcategoryAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.report_spinner_item, productSubcategories);
		secondSubcategoryAdapter.setPadding(0, 0, 30, 0);
		secondSubcategoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		secondSubcategorySpinner.setAdapter(secondSubcategoryAdapter);
		secondSubcategorySpinner.setInitializing(initializing);
	}

	private void setProductAdapter() {
		// Mirrors setCustomerAdapter for the product field; the second subcategory listener calls
		// it again after changing the filter.
		InvoiceListAdapter adapter = new InvoiceListAdapter(context, R.layout.report_sales_doc_individual, filter);
		productField.setAdapter(adapter);
	}

	private void focusProductField() {
		productField.clearFocus();
		productField.requestFocus();
		productField.postDelayed(this::showProductDropDown, 200);
	}

	private void showProductDropDown() {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(productField, 0);
			productField.showDropDown();
		}
	}

	private void onProductFieldClick(View view) {
		focusProductField();
	}

	private void onProductItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only picking a suggestion sets the filter's group; emptying the field clears it again.
		filter.setGroup((CartItem) adapterView.getItemAtPosition(position));
	}

	private void fillMeasurementSpinner() {
		// The entries are fixed and their order matters, because the selected position is stored
		// as the status code and syncSpinnerWithFilter selects by that code directly. Inserting or
		// reordering entries changes what every stored code refers to.
		List<String> measurements = new ArrayList<>();
		measurements.add(getResources().getString(R.string.all_men));
		measurements.add(getResources().getString(R.string.discount));
		measurements.add(getResources().getString(R.string.general_discount));
		measurements.add(getResources().getString(R.string.text));
		measurements.add(getResources().getString(R.string.promotion));
		SpinnerAdapter2<String> measurementAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.report_spinner_item, measurements);
		measurementAdapter.setPadding(0, 0, 30, 0);
		measurementAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		measurementSpinner.setAdapter(measurementAdapter);
		measurementSpinner.setInitializing(true);
	}

	@Override
	protected void syncSpinnerWithFilter() {
		super.syncSpinnerWithFilter();
		// Each category is compared by id with the filter's seller, and the match is selected at
		// index + 1. If no id matches, the spinner keeps its current selection. Example: with
		// categories [A, B, C] and the seller's id equal to B's, position 2 is selected.
		if (filter.getSeller() != null) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getId().equals(filter.getSeller().getId())) {
					categorySpinner.setSelection(i + 1);
					break;
				}
			}
		} else {
			categorySpinner.setSelection(0);
		}
		// The branch is searched in the seller's notes, the same list fillSubcategorySpinner used,
		// so the index + 1 mapping matches the spinner. If either the seller or the branch is
		// missing, the spinner falls back to "all".
		if ((filter.getSeller() != null) && (filter.getBranch() != null)) {
			for (int i = 0; i < filter.getSeller().getNotes().size(); i++) {
				if (filter.getSeller().getNotes().get(i).getId().equals(filter.getBranch().getId())) {
					subcategorySpinner.setSelection(i + 1);
					break;
				}
			}
		} else {
			subcategorySpinner.setSelection(0);
		}
		if (filter.getLocation() != null) {
			customerField.setText(filter.getLocation().getName());
		} else {
			customerField.setText("");
		}
		// Same search as above for the second chain, comparing against secondCategories and then
		// the reseller's notes.
		if (filter.getReseller() != null) {
			for (int i = 0; i < secondCategories.size(); i++) {
				if (secondCategories.get(i).getId().equals(filter.getReseller().getId())) {
					secondCategorySpinner.setSelection(i + 1);
					break;
				}
			}
		} else {
			secondCategorySpinner.setSelection(0);
		}
		if ((filter.getReseller() != null) && (filter.getWarehouse() != null)) {
			for (int i = 0; i < filter.getReseller().getNotes().size(); i++) {
				if (filter.getReseller().getNotes().get(i).getId().equals(filter.getWarehouse().getId())) {
					secondSubcategorySpinner.setSelection(i + 1);
					break;
				}
			}
		} else {
			secondSubcategorySpinner.setSelection(0);
		}
		if (filter.getGroup() != null) {
			productField.setText(filter.getGroup().getName());
		} else {
			productField.setText("");
		}
		// The status code is used directly as a position in the measurement spinner.
		measurementSpinner.setSelection(filter.getStatusCode());
	}

	private void setListeners() {
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Events that arrive while the spinner reports initializing are ignored and leave
				// the filter unchanged.
				if (categorySpinner.isInitializing()) {
					return;
				}
				// Position 0 is "all" and clears the seller; any other position p selects
				// categories.get(p - 1). Every change clears the branch and location below it,
				// then rebuilds the subcategory list with initializing false.
				if (position == 0) {
					filter.setSeller(null);
				} else {
					filter.setSeller(categories.get(position - 1));
				}
				filter.setBranch(null);
				filter.setLocation(null);
				fillSubcategorySpinner(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		subcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (subcategorySpinner.isInitializing()) {
					return;
				}
				if (position == 0) {
					filter.setBranch(null);
				} else {
					// The spinner was filled from this same seller's notes, so position - 1
					// indexes that list.
					filter.setBranch(filter.getSeller().getNotes().get(position - 1));
				}
				filter.setLocation(null);
				// Rebuilds the customer suggestions from the updated filter.
				setCustomerAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		customerField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only an emptied field clears the location; edits that leave some text keep the
				// customer picked earlier.
				if (editable.toString().isEmpty()) {
					filter.setLocation(null);
				}
			}
		});
		customerField.setOnClickListener(this::onCustomerFieldClick);
		customerField.setOnItemClickListener(this::onCustomerItemClick);
		secondCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (secondCategorySpinner.isInitializing()) {
					return;
				}
				if (position == 0) {
					filter.setReseller(null);
				} else {
					// Same cascade as the first chain: a new reseller clears the warehouse and
					// group, then the second subcategory list is rebuilt.
					filter.setReseller(secondCategories.get(position - 1));
				}
				filter.setWarehouse(null);
				filter.setGroup(null);
				fillSecondSubcategorySpinner(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		secondSubcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (secondSubcategorySpinner.isInitializing()) {
					return;
				}
				if (position == 0) {
					filter.setWarehouse(null);
				} else {
					// The second subcategory spinner was filled from this reseller's notes, so
					// position - 1 indexes that list.
					filter.setWarehouse(filter.getReseller().getNotes().get(position - 1));
				}
				filter.setGroup(null);
				setProductAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		productField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only an emptied field clears the group; partial edits keep the product picked
				// earlier.
				if (editable.toString().isEmpty()) {
					filter.setGroup(null);
				}
			}
		});
		productField.setOnClickListener(this::onProductFieldClick);
		productField.setOnItemClickListener(this::onProductItemClick);
		measurementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (measurementSpinner.isInitializing()) {
					return;
				}
				// Stores the raw position as the status code, which syncSpinnerWithFilter reads
				// back as a position.
				filter.setStatusCode(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
}
