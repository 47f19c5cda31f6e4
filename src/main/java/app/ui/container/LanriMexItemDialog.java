/*
 * Lets the user pick a delivery from an autocomplete list, enter a quantity and a price, and put
 * the row into a LanriMexItemListView's document, either as a new row or in place of the edited
 * one. Both buttons go through saveItem, which builds an OrderItemGroup, checks it with
 * validateItem and checkDuplicate, and hands it to addOrReplaceItem, which changes the list and
 * notifies the adapter. The confirm button saves and closes. The other button sets adding, so the
 * form is cleared and stays open for another item. After a new row is stored, recalculateMatching
 * also adds every delivery whose parent is the chosen item.
 */
package app.ui.container;

import app.model2.AutoCompleteItemData;
import app.model2.OrderItemGroup;
import app.sales.ServiceLocator;
import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LanriMexItemDialog extends DialogFragment {
	public static String EMPTY = "";
	protected View rootView;
	protected DmAutoCompleteTextView itemField;
	protected Button confirmButton;
	protected Button cancelButton;
	protected DmTextView totalView;
	protected TextInputLayout priceLayout;
	protected TextInputLayout quantityLayout;
	protected boolean editable = false;
	/**
	 * True only when built with an existing row; it controls initial focus, whether the add-more
	 * button is shown, and whether a save closes the dialog.
	 */
	protected boolean editing = false;
	/**
	 * The row being edited: its id and priority carry over to the replacement, and its priority is
	 * skipped by the duplicate check.
	 */
	protected OrderItemGroup existingItem;
	protected AutoCompleteItemData selectedItem;
	protected DialogFactory listener;
	protected LanriMexItemListView document;
	protected AutoCompleteAdapter adapter;
	private int position = 0;
	/**
	 * Set by whichever button was pressed; while true, a save clears the form instead of
	 * dismissing.
	 */
	protected boolean adding = false;
	protected List<AutoCompleteItemData> items = new ArrayList<>();

	public LanriMexItemDialog(LanriMexItemListView document, DialogFactory listener) {
		this.editing = false;
		this.document = document;
		this.listener = listener;
	}

	public LanriMexItemDialog(OrderItemGroup item, boolean editable, int position, LanriMexItemListView document, DialogFactory listener) {
		if (item != null) {
			this.existingItem = item;
			this.editing = true;
			this.selectedItem = item.getItem();
			this.position = position;
		}
		this.editable = editable;
		this.document = document;
		this.listener = listener;
	}

	static void onAddButtonClicked(LanriMexItemDialog dialog) {
		dialog.addAndSave();
	}

	static void onSaveButtonClicked(LanriMexItemDialog dialog) {
		dialog.updateAndSave();
	}

	/**
	 * Adds each delivery that is a child of the selected item. Its quantity is the child's amount
	 * times the entered quantity (amount 2 and quantity 3 give 6), and its price is the child's
	 * summary. Validation runs without alerts: null (already present) stops and closes unless
	 * adding, false stops with the form open, and true stores the row. When not editing,
	 * addOrReplaceItem calls checkExisting for each child it adds, so this loop is re-entered.
	 */
	private void recalculateMatching(OrderItemGroup item, List<AutoCompleteItemData> items, AutoCompleteItemData selectedItem) {
		for (AutoCompleteItemData item2 : items) {
			// only items whose parent is the selected item get added along with it
			if (item2.getParent() != null && item2.getParent().getId().compareTo(selectedItem.getId()) == 0) {
				Double finalQuantity = item2.getAmount() * item.getQuantity();
				OrderItemGroup newItem = createItem(item2, finalQuantity, item2.getSummary());
				Boolean isValid = validateItem(newItem, false, true);
				if (isValid == null) {
					if (!adding)
						dismiss();
					return;
				} else if (!isValid) {
					return;
				} else {
					addOrReplaceItem(newItem);
					document.refresh();
				}
			}
		}
		if (!adding && getDialog() != null && getDialog().isShowing())
			dismiss();
	}

	/**
	 * Blank when there is no item, no summary, or a summary worth zero, so "0.00" shows as an
	 * empty field. A non-numeric summary throws NumberFormatException.
	 */
	private String formatPrice(AutoCompleteItemData selectedItem) {
		if (selectedItem != null && selectedItem.getSummary() != null) {
			if (Double.parseDouble(selectedItem.getSummary()) == 0) {
				return "";
			}
			return selectedItem.getSummary();
		}

		return "";
	}

	private void onDialogShown(DialogInterface dialog) {
		if (!editing)
			focusItemField();
	}

	private void addAndSave() {
		this.adding = true;
		saveItem();
	}

	private void updateAndSave() {
		this.adding = false;
		saveItem();
	}

	/**
	 * In add-more mode the form is reset before the row is appended, and any exception is shown in
	 * an error dialog instead of propagating. A missing items list is replaced with a new list
	 * before the append.
	 */
	protected void addOrReplaceItem(OrderItemGroup item) {
		if (adding) {
			try {
				resetForm();
				focusItemField();
				if (document.getDocument() != null && document.getDocument().getItems() != null)
					document.getDocument().getItems().add(item);
				else {
					document.getDocument().setItems(new ArrayList<OrderItemGroup>());
					document.getDocument().getItems().add(item);
				}
				document.getFragment().fragmentFactory.getAdapter().notifyItemInserted(document.getDocument().getItems().size() - 1);
			} catch (Exception e) {
				UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
			}
		} else {
			// Removes the old row and reinserts at the same index with the old priority, so the
			// order and the row numbers stay unchanged.
			if (existingItem != null) {
				document.getDocument().getItems().remove(position);
				item.setPriority(existingItem.getPriority());
				document.getDocument().getItems().add(position, item);


				document.getFragment().fragmentFactory.getAdapter().notifyItemChanged(position);
			} else {
				if (document.getDocument() != null && document.getDocument().getItems() != null)
					document.getDocument().getItems().add(item);
				else {
					document.getDocument().setItems(new ArrayList<OrderItemGroup>());
					document.getDocument().getItems().add(item);
				}
				document.getFragment().fragmentFactory.getAdapter().notifyItemInserted(document.getDocument().getItems().size() - 1);
			}
		}
		if (!editing)
			checkExisting(item);
		else
			dismiss();

	}

	protected void focusItemField() {
		itemField.clearFocus();
		itemField.requestFocus();
		// The keyboard and dropdown open 200 ms later, and only if the dialog is still attached to
		// an activity.
		itemField.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(itemField, 0);
					itemField.showDropDown();
				}
			}
		}, 200);
	}

	/**
	 * Returns true when no other row has the same item under the same parent. For a match, the
	 * third argument decides the result: true shows the duplicated-item error and returns false,
	 * while false returns null without any dialog.
	 */
	protected Boolean checkDuplicate(OrderItemGroup item, List<OrderItemGroup> items, boolean isFromShouldBeChecked) {
		for (OrderItemGroup item1 : items) {
			if (item1.getItem().getId().equals(item.getItem().getId()) && (item1.getParent() == null && item.getParent() == null || (item1.getParent() != null && item.getParent() != null && item1.getParent().getId().equals(item.getParent().getId())))) {
				// the item being edited does not count as its own duplicate
				if (existingItem != null && existingItem.getPriority().equals(item1.getPriority())) {
					continue;
				}
				if (isFromShouldBeChecked) {
					UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.duplicated_item);
					return false;
				}
				return null;
			}
		}
		return true;
	}

	/**
	 * Returns true when the row can be stored, false when it was rejected, and null for a silent
	 * duplicate, so callers must test for null before unboxing. The checks run in this order: an
	 * item is chosen, the quantity is non-zero (message id from getMode()), the fee is non-zero,
	 * and the row is not a duplicate.
	 */
	public Boolean validateItem(OrderItemGroup item, boolean shouldShowAlerts, boolean isFromShouldBeChecked) {
		Boolean isValid = true;
		if (item.getItem() == null) {
			UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.error_no_item_selected);
			return false;
		} else if (item.getQuantity() == null || new Double(item.getQuantity()) == 0) {
			UiHelper.showErrorDialog(getActivity(), R.string.error, listener.getMode());
			return false;
		} else if (item.getFee().isEmpty() || Float.parseFloat(item.getFee()) == 0) {
			// A child row without a price is loaded into the form instead of being stored. The
			// form gets the child's item, its quantity truncated to an integer (6.0 shows 6, 2.5
			// shows 2) and its summary as the price. The call still returns false.
			if (isFromShouldBeChecked) {
				if(checkDuplicate(item, document.getDocument().getItems(), shouldShowAlerts)==null){
					return null;
				}else {
					this.selectedItem = item.getItem();
					this.quantityLayout.getEditText().setText(String.valueOf(item.getQuantity().intValue()));
					this.priceLayout.getEditText().setText(item.getItem().getSummary());
					setupItemField();
					hideCounter();
					if (priceLayout.getEditText().isEnabled())
						priceLayout.getEditText().requestFocus();
					else
						quantityLayout.getEditText().requestFocus();
					isValid = false;
				}

			} else
				UiHelper.showErrorDialog(getActivity(), R.string.error, listener.getHintResId());
			return false;
		}
		if (isValid)
			isValid = checkDuplicate(item, document.getDocument().getItems(), shouldShowAlerts);
		return isValid;
	}

	public boolean isValid(OrderItemGroup item) {
		return validateItem(item, true, false);
	}

	protected AutoCompleteAdapter createAdapter(List<OrderItemGroup> items) {
		return new DocItemAdapter(getContext(), items);
	}

	/**
	 * Keeps the edited row's id. The priority defaults to one past the row count (three rows give
	 * 4) and is overwritten on replacement. The total is price times quantity in BigDecimal:
	 * "12.50" and 3.0 give "37.500". A non-numeric price throws NumberFormatException.
	 */
	protected OrderItemGroup createItem(AutoCompleteItemData item, Double quantity, String price) {
		OrderItemGroup rest = new OrderItemGroup();
		rest.setId(existingItem != null ? existingItem.getId() : null);
		rest.setFee(price);
		rest.setQuantity(quantity);
		rest.setItem(item);
		rest.setPriority(document.getDocument().getItems().size() + 1);
		if (quantity != null) {
			BigDecimal mul = new BigDecimal(price).multiply(BigDecimal.valueOf(quantity));
			rest.setTotal(mul.toString());
		} else {
			rest.setTotal(null);
		}
		return rest;
	}

	protected OrderItemGroup createItemFromInput(Double quantity, String price) {
		return createItem(selectedItem, quantity, price);
	}

	protected void resetForm() {
		quantityLayout.getEditText().getText().clear();
		priceLayout.getEditText().getText().clear();
		totalView.setText(EMPTY);
		UiHelper.showToastWithDuration(getActivity(), getActivity().getString(R.string.toast_item_added), Toast.LENGTH_SHORT);
		itemField.setText(EMPTY);
		itemField.setAdapter(createAdapter(document.getDocument().getItems()));
		itemField.showDropDown();
	}

	protected void checkExisting(OrderItemGroup item) {
		recalculateMatching(item, items, selectedItem);
	}

	protected void saveItem() {
		// An empty quantity is rejected up front with the getMode() message. An empty price falls
		// back to "0", which validateItem then rejects as a zero fee. A non-numeric quantity stays
		// null and is rejected as missing.
		if (quantityLayout.getEditText().getText() != null && quantityLayout.getEditText().getText().length() != 0) {
			Double quantity = null;
			String price = "0";
			if (priceLayout.getEditText().length() != 0)
				price = ((DmCurrencyEditText) priceLayout.getEditText()).getCurrencyText();
			if (AppUtils.isNumeric(quantityLayout.getEditText().getText().toString())) {
				quantity = Double.parseDouble(quantityLayout.getEditText().getText().toString());
			}
			OrderItemGroup orderItemRest = createItemFromInput(quantity, price);
			if (!isValid(orderItemRest))
				return;
			addOrReplaceItem(orderItemRest);
			document.refresh();
			return;
		}
		UiHelper.showErrorDialog(getActivity(), R.string.error, listener.getMode());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			// Reloads the deliveries each time the dialog is created; on BusinessException the
			// previous list, empty at first, is kept.
			items = ServiceLocator.getDeliveryService().listDeliveries(true);
		} catch (BusinessException ignored) {
		}
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_sales_cart_item, container, false);
		setupViews();
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return rootView;
	}

	protected void setupViews() {
		// dialog_sales_cart_item is InvoiceRowDialog's too; its row, unit, price and quantity are bound there only.
		for (int id : new int[]{R.id.dialog_invoice_item_edit_text, R.id.dialog_item_total_text_view, R.id.dialog_item_price_edit_text,
				R.id.dialog_item_quantity_edit_text, R.id.dialog_sales_cart_item_counter, R.id.tv_counter})
			rootView.findViewById(id).setVisibility(View.GONE);
		setupItemField();
		setupTotalField();
		setupButtons();
		setupQuantityField();
		setupPriceField();
		hideCounter();
	}

	protected void hideCounter() {
		((TextView) rootView.findViewById(R.id.dialog_sales_cart_item_counter)).setVisibility(View.GONE);
	}

	/**
	 * Confirm saves with adding off. The second button saves with adding on and is hidden while
	 * editing, so an edit always closes after its save.
	 */
	protected void setupButtons() {
		confirmButton = (Button) rootView.findViewById(R.id.dialog_sales_cart_item_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSaveButtonClicked(LanriMexItemDialog.this);
			}
		});
		cancelButton = (Button) rootView.findViewById(R.id.dialog_sales_cart_item_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddButtonClicked(LanriMexItemDialog.this);
			}
		});
		if (editing) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also called by validateItem when it loads a child row, which rebuilds the adapter and
	 * registers the listeners again. Editing a row that has a parent locks the item field.
	 */
	protected void setupItemField() {
		itemField = (DmAutoCompleteTextView) rootView.findViewById(R.id.dialog_sales_cart_item_text);
		itemField.setAutoCompleteDelay(1000);
		adapter = createAdapter(document.getDocument().getItems());
		itemField.setAdapter(adapter);
		if (selectedItem != null) {
			itemField.setText(selectedItem.getTitle());
			if (existingItem != null && existingItem.getParent() != null)
				itemField.setEnabled(false);
		}
		itemField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemField.showDropDown();
			}
		});
		itemField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Picking the same id again keeps the entered price and quantity; only a different
				// item reloads the group label and price and moves focus to quantity.
				boolean changed = selectedItem == null || !selectedItem.getId().equals(((AutoCompleteItemData) adapterView.getItemAtPosition(position)).getId());
				selectedItem = (AutoCompleteItemData) adapterView.getItemAtPosition(position);
				hideCounter();

						if (changed) {
							setupTotalField();
							setupPriceField();
							quantityLayout.getEditText().requestFocus();
						}

			}
		});
		if (!editing)
			itemField.requestFocus();
		getDialog().setOnShowListener(dialog -> onDialogShown(dialog));
	}

	protected void setupTotalField() {
		totalView = (DmTextView) rootView.findViewById(R.id.dialog_sales_cart_item_share);
		if (this.selectedItem != null) {
			totalView.setText(selectedItem.getGroup().getName());
		} else {
			totalView.setText("");

		}
	}

	/**
	 * Decimal places follow the document's currency. When ReadinessChecks allows price edits, a
	 * new row starts from the item's summary and an edit from the stored fee, which shows blank
	 * when it is zero or not a number; a fee such as "abc" is also set to null. Otherwise the
	 * catalog price is shown and the field is disabled, so validateItem focuses quantity instead.
	 */
	protected void setupPriceField() {
		View priceContainer = rootView.findViewById(R.id.price_container);
		priceLayout = (TextInputLayout) rootView.findViewById(R.id.dialog_car_item_unit_price);
		((DmCurrencyEditText) priceLayout.getEditText()).setCurrencyPrecision(document.getDocument().getCurrency().getPrecision());
		if (ReadinessChecks.canEditContainerPrice()) {
			priceContainer.setVisibility(View.VISIBLE);
			if (!editing)
				priceLayout.getEditText().setText(formatPrice(selectedItem));
			else {
				if (existingItem.getFee() != null) {
					Double p = 0.0;
					try {
						p = Double.parseDouble(existingItem.getFee());
					} catch (NumberFormatException ex) {
						existingItem.setFee(null);
					}
					if (p == 0)
						priceLayout.getEditText().setText("");
					else
						priceLayout.getEditText().setText(existingItem.getFee());
				} else {
					priceLayout.getEditText().setText("");
				}
			}
		} else {
			priceLayout.getEditText().setText(formatPrice(selectedItem));
			priceLayout.getEditText().setEnabled(false);
		}


	}

	protected void setupQuantityField() {
		quantityLayout = (TextInputLayout) rootView.findViewById(R.id.dialog_car_item_quantity);
		// Drops trailing zeros without scientific notation: 3.0 shows as 3 and 100.0 as 100.
		if (existingItem != null)
			quantityLayout.getEditText().setText(BigDecimal.valueOf(existingItem.getQuantity()).stripTrailingZeros().toPlainString());
		if (editing) {
			quantityLayout.getEditText().requestFocus();
			quantityLayout.getEditText().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null)
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(quantityLayout.getEditText(), 0);
				}
			}, 200);
		}
	}

	public void showDialog(FragmentManager manager) {
		this.show(manager, "LanriMexItemDialog");
	}

}
