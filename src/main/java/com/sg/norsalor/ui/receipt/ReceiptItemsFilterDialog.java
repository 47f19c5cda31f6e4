/*
 * Lets the user edit the three flags of a StatusFlagFilter with check boxes and reports the result
 * to a FilterDialogListener. showWithFilter must set the filter before the view is created,
 * because onCreateView reads its flags to set the boxes. Apply writes the boxes into the filter
 * and reports "cleared" when all three are checked, else "applied"; Cancel always reports
 * "cleared"; Reset only rechecks the boxes. Both Apply and Cancel close the dialog.
 */
package com.sg.norsalor.ui.receipt;

import app.invoice.filter.StatusFlagFilter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;

public class ReceiptItemsFilterDialog extends DialogFragment {

	private CheckBox firstCheckBox, secondCheckBox, thirdCheckBox;
	private View rootView;

	/**
	 * The object given to showWithFilter; Apply writes into it, so the caller's instance changes
	 * unless Reset replaced it.
	 */
	private StatusFlagFilter filter;
	private FilterDialogListener listener;

	public interface FilterDialogListener {
		void onFilterCleared();

		void onFilterApplied(final StatusFlagFilter filters);
	}

	public ReceiptItemsFilterDialog(final FilterDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates a filter only when none was set, then copies each box into its flag.
	 */
	private void readFilterFromViews() {
		if (filter == null) {
			filter = new StatusFlagFilter();
		}
		filter.setFlagOne(firstCheckBox.isChecked());
		filter.setFlagTwo(secondCheckBox.isChecked());
		filter.setFlagThree(thirdCheckBox.isChecked());
	}

	private void notifyFilterCleared() {
		if (listener != null) {
			listener.onFilterCleared();
		}
	}

	private void notifyFilterApplied() {
		if (listener != null) {
			listener.onFilterApplied(filter);
		}
	}

	/**
	 * Reset neither notifies nor dismisses, so nothing reaches the listener until Apply or Cancel.
	 */
	private void onResetClicked(final View view) {
		resetCheckBoxes();
	}

	/**
	 * Cancel reports the filter as cleared, not the state shown before the dialog opened.
	 */
	private void onCancelClicked(final View view) {
		notifyFilterCleared();
		dismiss();
	}

	private void onApplyClicked(final View view) {
		readFilterFromViews();
		// With every flag selected nothing is filtered out, so the filter counts as cleared
		if (filter.getFlagOne() && filter.getFlagTwo() && filter.getFlagThree())
			notifyFilterCleared();
		else
			notifyFilterApplied();
		dismiss();
	}

	private void resetCheckBoxes() {
		// A fresh filter drops the link to the caller's object; Apply later fills it from the
		// boxes.
		filter = new StatusFlagFilter();
		firstCheckBox.setChecked(true);
		secondCheckBox.setChecked(true);
		thirdCheckBox.setChecked(true);

	}

	/**
	 * The tag is fixed, so the fragment manager sees every instance under the same name.
	 */
	public void showWithFilter(final FragmentManager fragmentManager, final StatusFlagFilter filter) {
		this.filter = filter;
		show(fragmentManager, "ReceiptItemsFilterDialog");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Must happen before the dialog's content is set, so it is done right after the base
		// creates the dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.filter_item_receipt_view, container, false);
		firstCheckBox = rootView.findViewById(R.id.check_foodcaluestatus);
		secondCheckBox = rootView.findViewById(R.id.check_services);
		thirdCheckBox = rootView.findViewById(R.id.satti_level);
		// Shows the filter's current flags, so reopening shows the last applied choice.
		firstCheckBox.setChecked(filter.getFlagOne());
		secondCheckBox.setChecked(filter.getFlagTwo());
		thirdCheckBox.setChecked(filter.getFlagThree());
		Button applyButton = rootView.findViewById(R.id.filter_invoice_save_button);
		Button cancelButton = rootView.findViewById(R.id.filter_invoice_cancel_button);
		Button resetButton = rootView.findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this::onResetClicked);
		cancelButton.setOnClickListener(this::onCancelClicked);
		applyButton.setOnClickListener(v -> onApplyClicked(v));
		return rootView;
	}
}
