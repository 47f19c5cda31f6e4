/*
 * Lets the user narrow a customer list by broker and by status, then reports the choice to a
 * FilterListener. showDialog must run before the view is built, because onCreateView, the broker
 * spinner listener and restoreSpinners all read the filter field it sets. The broker spinner
 * writes each pick straight into that filter object, while the status is only read from its
 * spinner when Apply is pressed. Apply hands the listener a newly built BrokerFilter, or reports a
 * cleared filter when both choices are at "all". Clear swaps in an empty filter and resets the
 * spinners without closing the dialog.
 */
package com.sg.norsalor.ui.customerlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.invoice.filter.BrokerFilter;
import app.ui.numeric.SpinnerAdapter2;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomerFilterDialog extends DialogFragment {

    private View rootView;
    private Context context;

    private BrokerFilter filter;

    /**
     * Order matters: broker i sits at spinner position i + 1, behind the "all" entry.
     */
    private List<MainBrokerData> brokers;
    private FilterListener listener;

    private DmSpinner statusSpinner;
    private DmSpinner brokerSpinner;

    public CustomerFilterDialog(Context context, List<MainBrokerData> brokers,
                                FilterListener listener) {
        this.brokers = brokers;
        this.listener = listener;
        this.context = context;
    }

    /**
     * The broker comes from the filter, which the spinner listener keeps current, but the status
     * is read from the spinner position because status picks are never stored before this point. A
     * null broker with status position 0 means nothing is chosen, so the listener hears a clear;
     * the dialog closes in both cases.
     */
    private void applySelection() {
        MainBrokerData broker = filter.getBroker();
        int s = statusSpinner.getSelectedItemPosition() ;
        if (broker == null && s == 0)
            listener.onFilterCleared();
        else
            notifyFilterChosen(broker, s);

        dismiss();
    }

    /**
     * A new BrokerFilter is built instead of passing the working one, so the status code is set
     * only on the object the listener receives. Example: no broker and position 3 give a filter
     * with no broker and code "2".
     */
    private void notifyFilterChosen(MainBrokerData broker, int s) {
        if (listener != null) {
            BrokerFilter brokerFilter = new BrokerFilter();
            brokerFilter.setBroker(broker);
            brokerFilter.setCode(positionToStatusCode(s));
            listener.onFilterChanged(brokerFilter);
        }
    }

    // Position 0 of the broker spinner is the "all" entry, so brokers start at 1.
    private int findBrokerPosition(MainBrokerData broker) {
        // Brokers are matched by id, not by identity. A null or unmatched broker yields 0, the
        // "all" row.
        if (broker != null) {
            for (int i = 0; i < brokers.size(); i++) {
                MainBrokerData data = brokers.get(i);
                if (data.getId().equals(broker.getId()))
                    return i + 1;
            }
        }
        return 0;
    }

    /**
     * Label positions mirror spinner positions: index 0 is the localized "all" label, and index i
     * + 1 is the name of brokers[i].
     */
    private List<String> buildBrokerLabels(List<MainBrokerData> brokers) {
        List<String> labels = new ArrayList<String>();
        labels.add(getActivity().getString(R.string.label_all));
        for (MainBrokerData mainBrokerData : brokers) {
            labels.add(mainBrokerData.getName());
        }
        return labels;
    }

    /**
     * Position p from 1 to 5 becomes the code p - 1, so 3 gives "2". Position 0 and any other
     * value give null, meaning no status restriction.
     */
    private String positionToStatusCode(int p) {
        switch (p) {
            case 0:
                return null;
            case 1:
                return "0";
            case 2:
                return "1";
            case 3:
                return "2";
            case 4:
                return "3";
            case 5:
                return "4";
            default:
                return null;
        }
    }

    /**
     * Inverse of positionToStatusCode: "2" gives 3. Null and unknown codes fall back to position
     * 0.
     */
    private int statusCodeToPosition(String code) {
        if (code == null)
            return 0;
        if (code.equals("0"))
            return 1;
        else if (code.equals("1"))
            return 2;
        else if (code.equals("2"))
            return 3;
        else if (code.equals("3"))
            return 4;
        else if (code.equals("4"))
            return 5;
        return 0;
    }

    /**
     * When the broker spinner's selection listener fires, it writes the matching broker, or null
     * for position 0, back into the filter.
     */
    private void restoreSpinners() {
        statusSpinner.setSelection(statusCodeToPosition(filter.getCode()));
        brokerSpinner.setSelection(findBrokerPosition(filter.getBroker()));
    }

    private void setupBrokerSpinner() {
        brokerSpinner = (DmSpinner) rootView.findViewById(R.id.sp_broker);
        // The broker choice appears only when there is more than one broker. Otherwise the title
        // and spinner are hidden, and the filter keeps whatever broker it was given.
        if (brokers.size() > 1) {
            SpinnerAdapter2<String> spinnerAdapter = new SpinnerAdapter2<String>(
                    getActivity(), R.layout.dm_spinner_item_white, buildBrokerLabels(brokers));
            spinnerAdapter.setDropDownViewResource(R.layout.dm_spinner_item_white);
            brokerSpinner.setAdapter(spinnerAdapter);
            brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The listener reads the filter field at call time, so after Clear it writes
                    // into the fresh filter, not the one passed to showDialog.
                    if (position == 0)
                        filter.setBroker(null);
                    else
                        filter.setBroker(brokers.get(position - 1));

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (filter.getBroker() != null)
                for (int i = 0, len = brokers.size(); i < len; i++) {
                    MainBrokerData mbd = brokers.get(i);
                    if (filter.getBroker().getId().equals(mbd.getId())) {
                        brokerSpinner.setSelection(i + 1);
                        break;
                    }
                }
            if (brokers.size() == 1)
                brokerSpinner.setEnabled(false);
        } else {
            DmTextView brokerTitle = (DmTextView) rootView.findViewById(R.id.txt_broker_title);
            brokerTitle.setVisibility(View.GONE);
            brokerSpinner.setVisibility(View.GONE);
        }

    }

    private void setupStatusSpinner() {
        statusSpinner= (DmSpinner) rootView.findViewById(R.id.sp_status);
        // The entries come from the customer_status array; their positions are what
        // positionToStatusCode and statusCodeToPosition translate.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context,
                R.array.customer_status,R.layout.dm_spinner_item_white);
        adapter.setDropDownViewResource(R.layout.dm_spinner_item_white);
        statusSpinner.setAdapter(adapter);
    }

    /**
     * A null filter is replaced with an empty one so that the later getBroker and getCode calls
     * always have an object.
     */
    public void showDialog(FragmentManager fm, BrokerFilter filter) {
        this.filter=filter;
        if(filter==null){
            this.filter=new BrokerFilter();
        }
        this.show(fm,"CustomerFilterDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title must be requested before the dialog's content is set, which is why it
        // happens here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customer_filter_layout, container, false);

        setupBrokerSpinner();
        setupStatusSpinner();

        Button applyButton = (Button) rootView.findViewById(R.id.btn_apply);
        Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        Button clearrButton = (Button) this.rootView.findViewById(R.id.btn_clear);

        clearrButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clear only resets the working filter and spinners; the listener hears nothing
                // until Apply, which then reports a cleared filter.
                filter = new BrokerFilter();
                restoreSpinners();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without notifying; broker picks already written into the filter passed to
                // showDialog remain in that object.
                dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySelection();
            }
        });

        restoreSpinners();
        return rootView;
    }


    /**
     * onFilterChanged receives a filter with a broker, a status code or both; onFilterCleared
     * fires when neither is chosen.
     */
    public interface FilterListener {
        void onFilterChanged(BrokerFilter filter);

        void onFilterCleared();
    }
}
