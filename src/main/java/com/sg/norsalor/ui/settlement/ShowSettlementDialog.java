/*
 * Shows a settlement's total, state and date in a title-less dialog with Close, OK and Print
 * buttons. Each button closes the dialog first and then runs its optional callback. The
 * constructor stores the settlement and the two listeners, and onCreateView inflates the layout
 * and calls bindData to fill it. An instance built by the no-argument constructor has no
 * settlement, so onCreateView closes it instead.
 */
package com.sg.norsalor.ui.settlement;

import app.receipt.SettlementCalculator;
import app.state.ReadinessChecks;
import app.util.DateTimeUtils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sg.norsalor.R;

public class ShowSettlementDialog extends DialogFragment {

	private SettlementCalculator settlement;
	private OnClickListener confirmListener, cancelListener;
	protected View rootView;

	private Button imageView;
	private Button okButton;
	private Button printButton;

	/**
	 * The system's, on recreation: the settlement and listeners are lost, so onCreateView closes it.
	 */
	public ShowSettlementDialog() {
	}

	/**
	 * Either listener may be null; its button then only closes the dialog.
	 */
	public ShowSettlementDialog(SettlementCalculator settlement, OnClickListener confirmListener, OnClickListener cancelListener) {
		this.settlement = settlement;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}

	/**
	 * Needs rootView to be inflated and settlement to be non-null, which onCreateView ensures
	 * before calling it.
	 */
	void bindData() {
		TextView totalTextView = rootView.findViewById(R.id.totalTextView);
		totalTextView.setText(String.valueOf(settlement.getTotal()));

		TextView stateTextView = rootView.findViewById(R.id.stateTextView);
		stateTextView.setText(settlement.getState().toString());

		TextView dateTextView = rootView.findViewById(R.id.dateTextView);
		// A null date clears the field rather than leaving the layout's placeholder text.
		if (settlement.getDate() != null)
			dateTextView.setText(DateTimeUtils.formatDate(settlement.getDate()));
		else
			dateTextView.setText(null);

		this.imageView = this.rootView.findViewById(R.id.settlementBottomClosesImg);
		// Passing a null listener means the Close button only dismisses, with no callback.
		this.imageView.setOnClickListener(new DismissingClickListener(null));

		okButton = rootView.findViewById(R.id.settlementOkBtn);
		okButton.setOnClickListener(new DismissingClickListener(confirmListener));

		printButton = rootView.findViewById(R.id.settlementPrintBtn);
		// The Print button runs the cancel listener, so the caller decides what printing does
		// through that callback.
		printButton.setOnClickListener(new DismissingClickListener(cancelListener));

		// When ReadinessChecks.canPrintReceiptPaymentDocument() is false the print button is removed from layout
		// entirely.
		if (!ReadinessChecks.canPrintReceiptPaymentDocument()) {
			printButton.setVisibility(View.GONE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to run before the dialog's content is set, which is why it happens
		// here and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Settlement is null only when the no-argument constructor was used, so there is nothing
		// to bind.
		if (settlement == null) {
			// else the platform DialogFragment hands its dismissed (null) dialog the activity
			setShowsDialog(false);
			// The state-loss variant lets this run even after the activity has saved its state.
			dismissAllowingStateLoss();
			return null;
		}
		rootView = inflater.inflate(R.layout.show_settlement_dialog_fragment, container, false);
		bindData();
		return rootView;
	}

	private class DismissingClickListener implements OnClickListener {

		public DismissingClickListener(OnClickListener listener) {
			this.listener = listener;
		}

		private OnClickListener listener;

		@Override
		public void onClick(View view) {
			// Closing happens before the callback, so any dialog the callback opens is not covered
			// by this one.
			getDialog().dismiss();

			if (listener != null)
				listener.onClick(view);
		}

	}
}
