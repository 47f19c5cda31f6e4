/*
 * Binds an auto-complete field to one report parameter. The index picks a Contract, and that
 * Contract's TextPair in the shared map holds the chosen code. Picking a suggestion stores the
 * item's value as the code and puts the TextPair back in the map, while emptying the field sets
 * the code to null. On bind, a stored code is restored as the matching item's text, and clicking
 * the field opens the suggestion list.
 */
package com.sg.norsalor.ui.report.serverside;

import app.autocomplete.AutoCompleteAdapter;
import app.model2.Contract;
import app.model2.ContractItem;
import app.model2.Identifiable;
import app.model2.TextPair;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.sg.norsalor.ui.components.DmAutoCompleteTextView;

import java.util.List;
import java.util.Map;

public class ReportParameterDataDmAutoCompleteTextView extends DmAutoCompleteTextView {

	public ReportParameterDataDmAutoCompleteTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives the value stored as the parameter code: a ContractItem gives its title, any other item
	 * its second id as text. Restoring compares stored codes against this same value.
	 */
	private String getItemValue(Identifiable item) {
		return item instanceof ContractItem ? ((ContractItem) item).getTitle()
				: item.getSecondId().toString();
	}

	/**
	 * reportParameters must already map the indexed contract to a TextPair, because the listeners
	 * and the restore step below use it without a null check.
	 */
	public void bindParameter(final int index,
			final AutoCompleteAdapter<? extends Identifiable> adapter,
			List<Contract> contractParameters,
			final Map<Contract, TextPair> reportParameters) {

		final Contract contract = contractParameters.get(index);

		// All listeners change this one TextPair and put it back under the same key, so the
		// caller's map sees each change.
		final TextPair textPair = reportParameters.get(contract);

		this.setAdapter(adapter);

		TextWatcher tW = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only an empty field resets the code; typed text that matches no item keeps the
				// last picked code.
				if (s.length() == 0) {
					textPair.setCode(null);
					reportParameters.put(contract, textPair);
				}

			}
		};
		this.addTextChangedListener(tW);
		ReportParameterDataDmAutoCompleteTextView TextView = this;
		// Opens the full suggestion list on a click, so the user need not type first.
		this.setOnClickListener (v ->
		{
			ReportParameterDataDmAutoCompleteTextView.showDropDown(TextView, v);
		});
		setOnItemClickListener(
				(parent, view, position, id) -> TextView.onItemClick(adapter, textPair, reportParameters, contract, parent, view, position, id)
			);
		String value = textPair.getCode();

		// Restores a stored code by showing the first adapter item whose value equals it; if
		// nothing matches, the field is left as it is.
		if (value != null) {
			for (int i = 0; i < adapter.getItems().size(); i++) {
				String db = getItemValue(adapter.getItem(i));
				if (db != null && db.equals(textPair.getCode())) {
					// Passing false stops the restored text from starting a filter and opening the
					// dropdown.
					setText(convertSelectionToString(adapter.getItem(i)), false);
					break;
				}
			}
		} else if (!adapter.getItems().isEmpty()) {
			// With no stored code, only the cursor moves to the start; the text is not changed.
			setSelection(0);
		}

	}

	private static void showDropDown ( ReportParameterDataDmAutoCompleteTextView v, View s)
	{
		v.showDropDown();
	}

	private  void onItemClick (
		AutoCompleteAdapter<? extends Identifiable> adapter,
		TextPair textPair,
		Map<Contract, TextPair> reportParameters,
		Contract contract,
		AdapterView<?> parent,
		View view,
		int position,
		long id)
	{
		// Uses the same value rule as the restore loop, so a later bind can find this item again.
		Identifiable item = adapter.getItem(position);
		String value = getItemValue(item);
		textPair.setCode(value);
		reportParameters.put(contract, textPair);
	}
}
