/*
 * Shows a spinner of brokers in a dialog fragment and reports the confirmed choice to a
 * BrokerFilterListener, as onBrokerSelected or, when no broker is chosen, as onCleared. The caller
 * passes the broker list and listener to the constructor and calls showFor with the current
 * broker, which onCreateView then preselects. Spinner position 0 is a title entry and position n
 * maps to brokers index n minus one, so both selection handling and lookup apply that offset. The
 * chosen broker lives only in selectedBroker, which the spinner, the clear button and confirm all
 * read or write.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.numeric.SpinnerAdapter2;

public class BrokerFilterDialog extends DialogFragment {

	private BrokerFilterListener listener;
	private List<MainBrokerData> brokers;
	private Context context;
	private MainBrokerData selectedBroker;
	private DmSpinner brokerSpinner;
	private View view;

	public static interface BrokerFilterListener {

		public void onBrokerSelected(MainBrokerData broker);

		public void onCleared();

	}

	/**
	 * The system's, on recreation: the listener and brokers are lost, so onCreateView closes it.
	 */
	public BrokerFilterDialog() {
	}

	public BrokerFilterDialog(Context context, List<MainBrokerData> sources, BrokerFilterListener listener) {
		this.brokers = sources;
		this.listener = listener;
		this.context = context;
	}

	/**
	 * Reports onCleared when the title entry is selected or the clear button was used, otherwise
	 * the chosen broker, and closes the dialog in both cases.
	 */
	private void confirm() {
		if (selectedBroker == null) {
			listener.onCleared();
		} else {
			notifyBrokerSelected(selectedBroker);
		}
		dismiss();
	}

	private void notifyBrokerSelected(MainBrokerData broker) {
		if (listener != null) {
			listener.onBrokerSelected(broker);
		}
	}

	/**
	 * Finds the spinner position of a broker by comparing ids, not references; for brokers [A, B]
	 * and broker B it returns 2. A null broker or an id not in the list gives 0, the title entry.
	 */
	private int indexOfBroker(MainBrokerData broker) {
		if (broker != null) {
			for (int i = 0; i < brokers.size(); i++) {
				if (brokers.get(i).getId().equals(broker.getId())) {
					return i + 1; // +1 for the title entry
				}
			}
		}
		return 0;
	}

	/**
	 * The title string goes first so each broker name lands one position after its list index.
	 */
	private List<String> buildBrokerLabels(List<MainBrokerData> brokers) {
		List<String> result = new ArrayList<>();
		result.add(getActivity().getString(R.string.broker_title));
		for (MainBrokerData broker : brokers) {
			result.add(broker.getName());
		}
		return result;
	}

	private void selectCurrentBroker() {
		brokerSpinner.setSelection(indexOfBroker(selectedBroker));
	}

	private void setupSpinner() {
		brokerSpinner = view.findViewById(R.id.broker_spinner);
		// The spinner appears only with at least two brokers; with none or one, both the label and
		// the spinner are hidden.
		if (brokers != null && brokers.size() > 1) {
			SpinnerAdapter2<String> srBrokerListAdapter = new SpinnerAdapter2<>(getActivity(),
					R.layout.spinner_item, buildBrokerLabels(brokers));
			srBrokerListAdapter.setDropDownViewResource(R.layout.spinner_item);
			brokerSpinner.setAdapter(srBrokerListAdapter);
			brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Picking the title entry means no broker filter.
					if (position == 0) {
						selectedBroker = null;
					} else {
						selectedBroker = brokers.get(position - 1);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Preselects the broker from showFor by id, adding one for the title entry.
			if (selectedBroker != null) {
				for (int i = 0; i < brokers.size(); i++) {
					MainBrokerData broker = brokers.get(i);
					if (selectedBroker.getId().equals(broker.getId())) {
						brokerSpinner.setSelection(i + 1);
						break;
					}
				}
			}
			if (brokers.size() == 1) {
				brokerSpinner.setEnabled(false);
			}
		} else {
			final DmTextView brokerText_TView = view.findViewById(R.id.broker_text_view);
			brokerText_TView.setVisibility(View.GONE);
			brokerSpinner.setVisibility(View.GONE);
		}

	}

	/**
	 * The broker must be set before show, since onCreateView reads it to preselect the spinner;
	 * null preselects the title entry.
	 */
	public void showFor(FragmentManager manager, MainBrokerData broker) {
		selectedBroker = broker;
		show(manager, "VehicleRepositoryFilterDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a listener nothing could receive the result, so the dialog closes at once with
		// no view; the state-loss variant avoids failing when state has already been saved.
		if (listener == null) {
			dismissAllowingStateLoss();
			return null;
		}
		view = inflater.inflate(R.layout.dialog_broker_filter, container, false);
		setupSpinner();
		final Button confirmButton = view.findViewById(R.id.button_ok);
		final Button cancelButton = view.findViewById(R.id.button_cancel);
		final Button clearButton = view.findViewById(R.id.button_clear_filter);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to the title entry but keeps the dialog open; confirming afterwards sends
				// onCleared.
				selectedBroker = null;
				selectCurrentBroker();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		// Runs after setupSpinner so the spinner shows the broker passed to showFor, or the title
		// entry.
		selectCurrentBroker();

		return view;
	}

}
