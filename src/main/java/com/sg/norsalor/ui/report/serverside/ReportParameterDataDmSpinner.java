/*
 * Binds a spinner to one report parameter. The spinner lists an 'All' entry, then one label per
 * item from the provider, so spinner position p stands for items.get(p - 1). Choosing 'All', or
 * having nothing selected, clears the TextPair code. Choosing an item stores its value (a
 * ContractItem's title, otherwise its second id as text). The TextPair is then put back in the
 * shared map, and on bind a stored code selects its matching position.
 */
package com.sg.norsalor.ui.report.serverside;

import app.model2.Contract;
import app.model2.ContractItem;
import app.model2.Identifiable;
import app.model2.TextPair;
import app.ui.numeric.SpinnerAdapter2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportParameterDataDmSpinner extends DmSpinner {

	public ReportParameterDataDmSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindParameter(final int index,
			final List<? extends Identifiable> items, ItemTextProvider provider,
			List<Contract> contractParameters,
			Map<Contract, TextPair> reportParameters) {

		final Contract contract = contractParameters.get(index);
		final TextPair textPair = reportParameters.get(contract);

		// The adapter holds labels only. Values are read from items by position, so both lists
		// must keep the same order.
		SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(getContext(),
				R.layout.image_item, buildItems(items, provider));
		adapter.setDropDownViewResource(R.layout.image_item);
		setAdapter(adapter);

		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 means no filter, so the code becomes null. Position 3, for example,
				// stores the value of items.get(2).
				if (position == 0) {// 'All' item

					textPair.setCode(null);
					reportParameters.put(contract, textPair);
				} else {

					Identifiable identifiable = items.get(position - 1);
					String value = getItemValue(identifiable);

					textPair.setCode(value);
					reportParameters.put(contract, textPair);

				}
				clearFocus();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				textPair.setCode(null);
				reportParameters.put(contract, textPair);
				clearFocus();
			}
		});
		String value = textPair.getCode();

		if (value != null) {
			for (int i = 0; i < items.size(); i++) {
				String db = getItemValue(items.get(i));
				if (db != null && db.equals(textPair.getCode())) {
					// Adds 1 to skip the 'All' entry: a match at items index 0 selects spinner
					// position 1.
					setSelection(i + 1);
					break;
				}
			}
		} else if (!items.isEmpty()) {
			// With no stored code the 'All' entry is selected, which clears the code through the
			// listener.
			setSelection(0);
		}

	}

	private List<String> buildItems(List<? extends Identifiable> items,
			ItemTextProvider provider) {
		List<String> result = new ArrayList<String>();
		result.add(getContext().getResources().getString(R.string.all));// first item is always 'All'
		for (Identifiable identifiable : items) {
			result.add(provider.getItemText(identifiable));
		}
		return result;
	}

	private String getItemValue(Identifiable item) {
		return item instanceof ContractItem ? ((ContractItem) item).getTitle()
				: item.getSecondId().toString();
	}

	/**
	 * Supplies only the label shown for each item; the stored value comes from getItemValue.
	 */
	public interface ItemTextProvider {

		String getItemText(Identifiable item);

	}

}
