/*
 * A report filter dialog that writes into the shared filter through two cascading chains: category
 * spinner, then sub-category spinner, then product autocomplete (seller, branch, location); and
 * second category, then second sub-category, then quantity autocomplete (reseller, warehouse,
 * group). onCreateView inflates the layout, builds every adapter and copies the filter into the
 * widgets before onViewCreated attaches the listeners. After that, a pick at one level clears the
 * filter fields below it and rebuilds the next adapter. Each spinner's position 0 is an "all"
 * entry, so list index equals position minus 1.
 */
package com.sg.norsalor.ui.report.dratano;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Category3;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.daterange.DateRangeFilterView;
import app.sales.ServiceLocator;
import app.service.ReportService2;
import app.service.StockService;
import app.ui.numeric.SpinnerAdapter2;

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

import report.ReportFilterDialog;

public class DrataNoProductDialog extends ReportFilterDialog {

	private DmSpinner categorySpinner;
	private DmSpinner subCategorySpinner;
	private DmAutoCompleteTextView productInput;
	/**
	 * Filled by loadCategoryAdapter; both the category listener and syncSpinnerWithFilter index
	 * into it, so it must be loaded before either runs.
	 */
	private List<Category3> categories;
	private DmSpinner secondCategorySpinner;
	private DmSpinner secondSubCategorySpinner;
	private DmAutoCompleteTextView quantityInput;
	/**
	 * Filled by loadSecondCategoryAdapter and read in the same ways as categories.
	 */
	private List<Category3> secondCategories;

	/**
	 * settings supplies the CATEGORY_TYPE entry, and repository lists the categories of that type.
	 */
	private final StockService settings = ServiceLocator.getStockService();
	private final ReportService2 repository = ServiceLocator.getReportService();

	/**
	 * The system's, on recreation: the date range, listener and filter are lost, so onCreateView closes it.
	 */
	public DrataNoProductDialog() {
	}

	public DrataNoProductDialog(Context context,
			DateRangeFilterView rangeFilterView, FilterChangeListener listener) {
		super(context, rangeFilterView, listener);
	}

	/**
	 * Needs rootView to be inflated first. Saving and pre-loading of selected items is turned off
	 * on every spinner, and syncSpinnerWithFilter sets their selections from the filter instead.
	 */
	private void initViews() {
		categorySpinner = rootView.findViewById(R.id.seller_spinner);
		categorySpinner.setSaveSelectedItem(false);
		categorySpinner.setLoadPreSelectedItem(false);

		subCategorySpinner = rootView.findViewById(R.id.branch_spinner);
		subCategorySpinner.setSaveSelectedItem(false);
		subCategorySpinner.setLoadPreSelectedItem(false);

		productInput = rootView.findViewById(R.id.product_input);
		productInput.setAutoCompleteDelay(1000);

		secondCategorySpinner = rootView.findViewById(R.id.secondSeller_spinner);
		secondCategorySpinner.setSaveSelectedItem(false);
		secondCategorySpinner.setLoadPreSelectedItem(false);

		secondSubCategorySpinner = rootView.findViewById(R.id.secondBranch_spinner);
		secondSubCategorySpinner.setSaveSelectedItem(false);
		secondSubCategorySpinner.setLoadPreSelectedItem(false);

		quantityInput = rootView.findViewById(R.id.quantity_input);
		quantityInput.setAutoCompleteDelay(1000);
	}

	/**
	 * Clearing focus before requesting it makes the request take effect even if the field already
	 * has focus. The drop-down is shown in a call posted 200 ms later on the view.
	 */
	private void focusProductInput() {
		productInput.clearFocus();
		productInput.requestFocus();
		productInput.postDelayed(this::showProductDropDown, 200);
	}

	private void focusQuantityInput() {
		quantityInput.clearFocus();
		quantityInput.requestFocus();
		quantityInput.postDelayed(this::showQuantityDropDown, 200);
	}

	private void showProductDropDown() {
		// Does nothing when context is null; otherwise opens the soft keyboard on the field and
		// shows its suggestion list.
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(productInput, 0);

			productInput.showDropDown();
		}
	}

	private void showQuantityDropDown() {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(quantityInput, 0);

			quantityInput.showDropDown();
		}
	}

	private void onProductInputClick(View v) {
		focusProductInput();
	}

	private void onProductSelected(AdapterView parent, View view, int position,
			long id) {
		// The product adapter's items are Customer2, and the picked one is stored as the filter's
		// location.
		filter.setLocation((Customer2) parent.getItemAtPosition(position));
	}

	private void onQuantityInputClick(View v) {
		focusQuantityInput();
	}

	private void onQuantitySelected(AdapterView parent, View view, int position,
			long id) {
		// The quantity adapter's items are CartItem, and the picked one is stored as the filter's
		// group.
		filter.setGroup((CartItem) parent.getItemAtPosition(position));
	}

	private void setupListeners() {
		categorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Selections made while the adapter is being set up are ignored
						if (categorySpinner.isInitializing()) {
							return;
						}
						// Position 0 is the "all" entry, so position 3 selects categories.get(2).
						if (position == 0) {
							filter.setSeller(null);
						} else {
							filter.setSeller(categories.get(position - 1));
						}
						// Branch and product both depend on the seller, so they are cleared
						// whenever the seller changes.
						filter.setBranch(null);
						filter.setLocation(null);
						// Passing false leaves the new sub-category spinner free to report the
						// user's next pick.
						loadSubCategoryAdapter(false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

		subCategorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (subCategorySpinner.isInitializing()) {
							return;
						}
						if (position == 0) {
							filter.setBranch(null);
						} else {
							// A non-zero position exists only when the seller's tags were listed,
							// so getSeller() is set here; position 2 picks tag index 1.
							filter.setBranch(filter.getSeller().getTags()
									.get(position - 1));
						}
						filter.setLocation(null);
						// The product adapter is rebuilt around the filter, so its suggestions use
						// the new seller and branch.
						loadProductAdapter();
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

		productInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field drops the location, so the filter never keeps a product the
				// field no longer shows.
				if (s.toString().isEmpty()) {
					filter.setLocation(null);
				}
			}
		});

		productInput.setOnClickListener(this::onProductInputClick);

		productInput.setOnItemClickListener((parent, view, position, id) -> {
			onProductSelected(parent, view, position, id);
		});

		// The second chain mirrors the first: reseller, then warehouse, then group.
		secondCategorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (secondCategorySpinner.isInitializing()) {
							return;
						}
						if (position == 0) {
							filter.setReseller(null);
						} else {
							filter.setReseller(secondCategories.get(position - 1));
						}
						filter.setWarehouse(null);
						filter.setGroup(null);
						loadSecondSubCategoryAdapter(false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

		secondSubCategorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (secondSubCategorySpinner.isInitializing()) {
							return;
						}
						if (position == 0) {
							filter.setWarehouse(null);
						} else {
							filter.setWarehouse(filter.getReseller().getTags()
									.get(position - 1));
						}
						filter.setGroup(null);
						loadQuantityAdapter();
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

		quantityInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().isEmpty()) {
					filter.setGroup(null);
				}
			}
		});

		quantityInput.setOnClickListener(this::onQuantityInputClick);

		quantityInput.setOnItemClickListener((parent, view, position, id) -> {
			onQuantitySelected(parent, view, position, id);
		});

	}

	/**
	 * A new adapter is built on each call and given the shared filter.
	 */
	private void loadProductAdapter() {
		DrataNoListAdapter productsAdapter = new DrataNoListAdapter(context,
				R.layout.product_item, this.filter);
		productInput.setAdapter(productsAdapter);
	}

	private void loadCategoryAdapter() {
		List<String> categoryList = new ArrayList<String>();
		categoryList.add(getResources().getString(R.string.all_item));

		// This chain uses CATEGORY_TYPE key "2"; the second chain uses "1".
		NamedEntry categoryType = settings.findAddress("CATEGORY_TYPE", "2");
		this.categories = this.repository.listCategories(categoryType);
		for (Category3 aCategory : this.categories) {
			categoryList.add(aCategory.getName());
		}

		SpinnerAdapter2<String> categoryAdapter = new SpinnerAdapter2<String>(
				getActivity(), R.layout.dashboard_spinner_item, categoryList);
		categoryAdapter.setPadding(0, 0, 30, 0);
		categoryAdapter
				.setDropDownViewResource(R.layout.dashboard_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		// Marked as initializing right after the adapter is set, so the listener's guard skips
		// callbacks while the flag is set.
		categorySpinner.setInitializing(true);
	}

	/**
	 * Lists "all" followed by the current seller's tags. initializing is true when the dialog is
	 * built and false when the category listener rebuilds the list.
	 */
	private void loadSubCategoryAdapter(boolean initializing) {
		List<String> subCategoryList = new ArrayList<String>();
		subCategoryList.add(getResources().getString(R.string.all_item));

		// With no seller the spinner holds only the "all" entry.
		if (filter.getSeller() != null) {
			for (Attribute anEntry : filter.getSeller().getTags()) {
				subCategoryList.add(anEntry.getName());
			}
		}

		SpinnerAdapter2<String> subCategoryAdapter = new SpinnerAdapter2<String>(
				getActivity(), R.layout.dashboard_spinner_item, subCategoryList);
		subCategoryAdapter.setPadding(0, 0, 30, 0);
		subCategoryAdapter
				.setDropDownViewResource(R.layout.dashboard_spinner_dropdown_item);
		subCategorySpinner.setAdapter(subCategoryAdapter);
		subCategorySpinner.setInitializing(initializing);
	}

	private void loadQuantityAdapter() {
		InvoiceListAdapter quantitiesAdapter = new InvoiceListAdapter(context,
				R.layout.product_item, this.filter);
		quantityInput.setAdapter(quantitiesAdapter);
	}

	private void loadSecondCategoryAdapter() {
		List<String> categoryList = new ArrayList<String>();
		categoryList.add(getResources().getString(R.string.all_item));
		NamedEntry categoryType = settings.findAddress("CATEGORY_TYPE", "1");
		this.secondCategories = this.repository.listCategories(categoryType);
		for (Category3 aCategory : this.secondCategories) {
			categoryList.add(aCategory.getName());
		}

		SpinnerAdapter2<String> categoryAdapter = new SpinnerAdapter2<String>(
				getActivity(), R.layout.dashboard_spinner_item, categoryList);
		categoryAdapter.setPadding(0, 0, 30, 0);
		categoryAdapter
				.setDropDownViewResource(R.layout.dashboard_spinner_dropdown_item);
		secondCategorySpinner.setAdapter(categoryAdapter);
		secondCategorySpinner.setInitializing(true);
	}

	/**
	 * Same as loadSubCategoryAdapter, but it lists the reseller's tags.
	 */
	private void loadSecondSubCategoryAdapter(boolean initializing) {
		List<String> subCategoryList = new ArrayList<String>();
		subCategoryList.add(getResources().getString(R.string.all_item));
		if (filter.getReseller() != null) {
			for (Attribute anEntry : filter.getReseller().getTags()) {
				subCategoryList.add(anEntry.getName());
			}
		}

		SpinnerAdapter2<String> subCategoryAdapter = new SpinnerAdapter2<String>(
				getActivity(), R.layout.dashboard_spinner_item, subCategoryList);
		subCategoryAdapter.setPadding(0, 0, 30, 0);
		subCategoryAdapter
				.setDropDownViewResource(R.layout.dashboard_spinner_dropdown_item);
		secondSubCategorySpinner.setAdapter(subCategoryAdapter);
		secondSubCategorySpinner.setInitializing(initializing);
	}

	@Override
	protected void syncSpinnerWithFilter() {
		super.syncSpinnerWithFilter();
		if (this.filter.getSeller() != null) {
			for (int index = 0; index < this.categories.size(); index++) {
				Category3 category = this.categories.get(index);
				if (category.getId().equals(this.filter.getSeller().getId())) {
					this.categorySpinner.setSelection(index + 1);
					break;
				}
			}
		} else {
			this.categorySpinner.setSelection(0);
		}

		// Branches are the seller's tags, so the lookup also needs a seller.
		if (this.filter.getSeller() != null && this.filter.getBranch() != null) {
			for (int index = 0; index < this.filter.getSeller().getTags().size(); index++) {
				Attribute entry = this.filter.getSeller().getTags().get(index);
				if (entry.getId().equals(this.filter.getBranch().getId())) {
					this.subCategorySpinner.setSelection(index + 1);
					break;
				}
			}
		} else {
			this.subCategorySpinner.setSelection(0);
		}

		// Autocomplete fields show the chosen entry's name, or stay empty when none is set.
		if (this.filter.getLocation() != null) {
			productInput.setText(this.filter.getLocation().getName());
		} else {
			productInput.setText("");
		}

		if (this.filter.getReseller() != null) {
			for (int index = 0; index < this.secondCategories.size(); index++) {
				Category3 secondCategory = this.secondCategories.get(index);
				if (secondCategory.getId()
						.equals(this.filter.getReseller().getId())) {
					this.secondCategorySpinner.setSelection(index + 1);
					break;
				}
			}
		} else {
			this.secondCategorySpinner.setSelection(0);
		}

		if (this.filter.getReseller() != null && this.filter.getWarehouse() != null) {
			for (int index = 0; index < this.filter.getReseller().getTags().size(); index++) {
				Attribute attribute = this.filter.getReseller().getTags().get(index);
				if (attribute.getId().equals(this.filter.getWarehouse().getId())) {
					this.secondSubCategorySpinner.setSelection(index + 1);
					break;
				}
			}
		} else {
			this.secondSubCategorySpinner.setSelection(0);
		}

		if (this.filter.getGroup() != null) {
			quantityInput.setText(this.filter.getGroup().getName());
		} else {
			quantityInput.setText("");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sales_doc_products_report_filter;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The window resizes when the soft keyboard opens and is pinned to the top of the screen.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (listener == null) {
			dismissAllowingStateLoss();
			return null;
		}
		rootView = inflater.inflate(getLayoutId(), container, false);
		// The order matters: views must exist before adapters are set, and categories must be
		// loaded before syncSpinnerWithFilter reads them.
		initViews();
		setupSpinner(true);
		loadCategoryAdapter();
		loadSubCategoryAdapter(true);
		loadProductAdapter();
		loadSecondCategoryAdapter();
		loadSecondSubCategoryAdapter(true);
		loadQuantityAdapter();
		syncSpinnerWithFilter();
		setupButtons();

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are attached only after onCreateView has synced the widgets, so the setText
		// calls made there reach no text watcher and cannot clear the location or group.
		setupListeners();
	}
}
