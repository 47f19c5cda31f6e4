/*
 * Shows a title-less dialog, anchored at the top of the screen, that lets the user pick one broker
 * from a list and reports the choice to a BrokerSelectionListener. The constructor only stores the
 * inputs. Views are inflated and wired in onCreate, which fills the spinner, preselects the
 * initial broker and binds the buttons. selectedBroker is the shared state: the spinner callback
 * or the single-broker case sets it, and confirm sends it. The listener receives null both on
 * cancel and when confirm is pressed with nothing selected.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.ui.numeric.SpinnerAdapter2;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class BrokerPickerDialog extends Dialog {

    private DmSpinner brokerSpinner;
    private View contentView;
    private Button confirmButton;
    private Button cancelButton;
    private List<MainBrokerData> brokers;
    private MainBrokerData initialBroker;
    private BrokerSelectionListener listener;
    private Context context;
    private MainBrokerData selectedBroker;


    public BrokerPickerDialog(
            @NonNull Context context,
            List<MainBrokerData> brokers,
            MainBrokerData initialBroker,
            BrokerSelectionListener brokerSelectionListener
    ) {
        super(context);
        this.context = context;
        this.brokers = brokers;
        this.initialBroker = initialBroker;
        this.listener = brokerSelectionListener;
    }

    /**
     * Builds the display labels in list order, so spinner position i maps back to brokers.get(i)
     * in the selection callback.
     */
    private List<String> toNames(List<MainBrokerData> mainBrokerDataList) {
        List<String> brokerNames = new ArrayList<>();
        for (MainBrokerData mainBrokerData : mainBrokerDataList) {
            brokerNames.add(mainBrokerData.getName());
        }
        return brokerNames;
    }

    /**
     * With no broker, no spinner listener is set, so this sends null unless
     * selectedBroker was set some other way.
     */
    private void onConfirm(View view) {
        listener.onBrokerSelected(selectedBroker);
        dismiss();
    }

    /**
     * Reports null instead of any broker that was already picked, then closes the dialog.
     */
    private void onCancel(View view) {
        listener.onBrokerSelected(null);
        dismiss();
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this::onConfirm);
        cancelButton.setOnClickListener(this::onCancel);
    }

    private void setupSpinner() {
        // The spinner is filled whenever there is at least one broker; with exactly one it is
        // preselected and disabled.
        if (brokers.size() >= 1) {
            SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(context, R.layout.activity_bottom_sheet_item, toNames(brokers));
            adapter.setDropDownViewResource(R.layout.activity_bottom_sheet_item);
            brokerSpinner.setAdapter(adapter);
            // The listener is attached before setSelection below, so a spinner selection,
            // including the preselection, reaches selectedBroker.
            brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedBroker = brokers.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Matches the initial broker by id, calling equals on the initial broker's id, and
            // stops at the first match. With no match the spinner keeps its default position.
            if (initialBroker != null) {
                for (int i = 0; i < brokers.size(); i++) {
                    MainBrokerData b = brokers.get(i);
                    if (initialBroker.getId().equals(b.getId())) {
                        brokerSpinner.setSelection(i);
                        break;
                    }
                }
            }
            // With one broker, selectedBroker is set directly rather than waiting for a spinner
            // callback, and the spinner is locked, so confirm always sends that broker.
            if (brokers.size() == 1) {
                selectedBroker = brokers.get(0);
                brokerSpinner.setEnabled(false);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added, so this call precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().gravity = Gravity.TOP;
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_select_broker, null);
        brokerSpinner = (DmSpinner) contentView.findViewById(R.id.broker);
        confirmButton = (Button) contentView.findViewById(R.id.confirm);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        // Runs after the findViewById calls because setupSpinner and bindClickListeners use the
        // spinner and buttons found above.
        setupSpinner();
        bindClickListeners();
        setContentView(contentView);
    }

}
