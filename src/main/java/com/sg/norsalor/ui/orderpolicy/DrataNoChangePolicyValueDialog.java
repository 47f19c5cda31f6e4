/*
 * Dialog for editing a document's policy value and reason in place. onCreateView inflates the
 * layout, and setupViews fills the value and reason fields from drataNo, hides fields by rank and
 * shipped state, and wires the buttons. Submit runs validateInput and, only when it passes, writes
 * title, remark, visible and dirty back into drataNo and tells the host DrataNoActivity that
 * policies changed. Cancel closes the dialog without touching drataNo.
 */
package com.sg.norsalor.ui.orderpolicy;

import app.model2.AbstractDocument;

import app.util.AppUtils;

import app.ui.helpers.UiHelper;

import R.CombinationType;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

public class DrataNoChangePolicyValueDialog extends DialogFragment {

	private View rootView;
	/**
	 * The caller's document; submit writes directly into this object instead of returning a
	 * result.
	 */
	private AbstractDocument drataNo;
	private TextInputLayout reasonLayout;
	private TextInputLayout valueLayout;
	private DrataNoActivity drataNoActivity;

	public DrataNoChangePolicyValueDialog(AbstractDocument drataNo) {
		this.drataNo = drataNo;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this dialog may only be attached to a DrataNoActivity; any other host
		// throws ClassCastException here.
		drataNoActivity = (DrataNoActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// FEATURE_NO_TITLE must be requested before the dialog's content is set, so it is done
		// here on the fresh dialog and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dratano_changepolicy_dialog, container, false);
		setupViews();
		// Touches outside the window don't close it, which leaves submit and cancel as the
		// on-screen ways out.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return rootView;
	}

	/**
	 * Checks run in order, and the first failure shows its dialog and returns false. For any rank
	 * but FIXED_COMBINED, the value must be a number between tax and discount, inclusive: with tax
	 * 5 and discount 20, 3 and 25 are rejected and 10 passes; a null bound is skipped. The reason
	 * must be empty or numeric, and must be empty when the document has no comment. The document
	 * must also be urgent.
	 */
	private boolean validateInput() {
		Double total = null;
		// This empty-or-numeric check runs for every rank, including FIXED_COMBINED, where the
		// field is hidden.
		if(!AppUtils.isEmptyOrNumeric(valueLayout.getEditText().getText().toString())){
			UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.changepolicy_dialog_invalid_value);
			return false;
		}
		if (!drataNo.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
			if (valueLayout.getEditText().getText() == null || valueLayout.getEditText().getText().length() == 0) {
				UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.changepolicy_dialog_invalid_value);
				return false;
			}
			if (AppUtils.isNumeric(((DmEditText) valueLayout.getEditText()).getText().toString())) {
				total = Double.valueOf(((DmEditText) valueLayout.getEditText()).getText().toString());
			}

			// total stays null for non-numeric text, which also lands here; the message gets the
			// status title and blank strings for missing bounds.
			if (total == null || (drataNo.getDiscount() != null && drataNo.getDiscount() < total) || (drataNo.getTax() != null && drataNo.getTax() > total)) {
				String message = String.format(getString(R.string.changepolicy_invalid_value), "'" + drataNo.getStatus().getTitle() + "'", drataNo.getTax() == null ? "" : AppUtils.formatPlainDecimal(drataNo.getTax().toString()), drataNo.getDiscount() == null ? "" : AppUtils.formatPlainDecimal(drataNo.getDiscount().toString()));
				UiHelper.showSimpleMessageDialog(getActivity(), R.string.impossible, message);
				return false;
			}
		}
		if(!AppUtils.isEmptyOrNumeric(reasonLayout.getEditText().getText().toString())){
			UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.changepolicy_dialog_invalid_reason);
			return false;
		}
		if (drataNo.getComment() == null && reasonLayout.getEditText().getText().length() > 0) {
			UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.changepolicy_dialog_invalid_reason);
			return false;
		}
		// Because this is checked last, even valid input is refused with the admin-permission
		// error unless urgent is true.
		if (drataNo.getUrgent() == null || !drataNo.getUrgent()) {
			UiHelper.showErrorDialog(getActivity(), R.string.impossible, R.string.this_operation_needs_admin_permission);
			return false;
		}
		return true;
	}

	private void setupViews() {
		bindValueField();
		bindReasonField();
		setupButtons();
		// Runs last so that a document not shipped has its value field hidden even where
		// bindValueField left it shown.
		updateValueVisibility();
	}

	private void setupButtons() {
		Button btnSubmit = (Button) rootView.findViewById(R.id.changepolicy_dialog_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInput()) {
					drataNo.setVisible(true);
					// Only non-fixed ranks get the title overwritten and the document marked
					// dirty; non-numeric text stores a null title.
					if (!drataNo.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
						drataNo.setTitle(AppUtils.isNumeric(((DmEditText) valueLayout.getEditText()).getText().toString()) ? ((DmEditText) valueLayout.getEditText()).getText().toString() : null);
						drataNo.setDirty(true);
					}
					// An empty reason clears the remark instead of storing an empty string.
					if (reasonLayout.getEditText().getText() != null && reasonLayout.getEditText().getText().length() != 0) drataNo.setRemark(((DmEditText) reasonLayout.getEditText()).getText().toString());
					else drataNo.setRemark(null);
					drataNoActivity.setPoliciesChanged(true);
					DrataNoChangePolicyValueDialog.this.dismiss();
				}
			}
		});
		ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.changepolicy_dialog_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DrataNoChangePolicyValueDialog.this.dismiss();

			}
		});

	}

	private void updateValueVisibility() {
		// A null shipped counts as not shipped.
		if (drataNo.getShipped() == null || !drataNo.getShipped()) valueLayout.setVisibility(View.GONE);
	}

	private void bindReasonField() {
		reasonLayout = (TextInputLayout) rootView.findViewById(R.id.changepolicy_dialog_et_reason);
		if (drataNo.getRemark() != null) reasonLayout.getEditText().setText(String.valueOf(drataNo.getRemark()));
	}

	private void bindValueField() {
		valueLayout = (TextInputLayout) rootView.findViewById(R.id.changepolicy_dialog_et_value);
		View discountRow = rootView.findViewById(R.id.changepolicy_dialog_tr_dratano_values_row);
		if (drataNo.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
			valueLayout.setVisibility(View.GONE);
			discountRow.setVisibility(View.GONE);
		} else {
			if (drataNo.getTitle() != null) valueLayout.getEditText().setText(String.valueOf(drataNo.getTitle()));
			TextView maxDiscount = (TextView) rootView.findViewById(R.id.changepolicy_dialog_tv_max_discount);
			TextView maxTax = (TextView) rootView.findViewById(R.id.changepolicy_dialog_tv_max_tax);
			// The bounds row shows only when both tax and discount are set, though validateInput
			// still checks whichever single bound exists.
			if (drataNo.getDiscount() != null && drataNo.getTax() != null) {
				discountRow.setVisibility(View.VISIBLE);
				maxTax.setText(AppUtils.formatDecimal(drataNo.getTax().toString()));
				maxDiscount.setText(AppUtils.formatDecimal(drataNo.getDiscount().toString()));
			} else discountRow.setVisibility(View.GONE);

		}
	}
}
