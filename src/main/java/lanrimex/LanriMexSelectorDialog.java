/*
 * A dialog that lets the user either pick one of a customer's existing container documents or
 * start a new delivery or return document. onCreate reads the customer and the document list from
 * the arguments built by ContainerQuickDocHelper. onCreateView inflates the layout and calls
 * initialize, which wires the autocomplete field to a LanriMexAdapter and sets up the four click
 * targets. Picking a list item stores it in selectedDoc and writes a label into the field. The
 * find button then checks both and opens the delivery or return activity for that document. The
 * two text links open a new delivery or return activity without a document id, and each path that
 * starts an activity dismisses the dialog.
 */
package lanrimex;

import app.model2.Customer2;
import app.model2.OrderGroupData;

import helpers.DialogHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.container.delivery.DeliveryLanriMexActivity;
import com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity;

import java.util.List;

public class LanriMexSelectorDialog extends DialogFragment {

    protected View rootView;

    private DmAutoCompleteTextView searchField;
    private List<OrderGroupData> containerDocs;
    private LanriMexAdapter adapter;
    private Customer2 customer;

    /**
     * Null until an item is picked from the dropdown; typing in the field afterwards does not
     * reset it.
     */
    private OrderGroupData selectedDoc;

    private boolean isInputValid() {
        // Text in the field alone is not enough, because a document must also have been picked
        // from the list.
        if (searchField.getText().toString().isEmpty() || selectedDoc == null) {
            DialogHelper.showErrorDialog(
                    getActivity(),
                    R.string.txt_failure,
                    R.string.txt_enter_valid_doc_number);
            return false;
        }
        return true;
    }

    private void openSelectedDoc() {
        if (isInputValid()) {
            Intent intent = null;
            // Visible is checked first, so a document that is both visible and locked opens as a
            // delivery: type 19 with DELIVERY_CONTAINER_DOC_ID. Locked alone opens as a return:
            // type 20 with RETURN_CONTAINER_DOC_ID. Neither shows an error and leaves the dialog
            // open.
            if (selectedDoc.isVisible()) {
                intent = new Intent(getActivity(), DeliveryLanriMexActivity.class);
                intent.putExtra("SALES_DOC_TYPE", 19);
                intent.putExtra("DELIVERY_CONTAINER_DOC_ID", selectedDoc.getId());
            } else if (selectedDoc.isLocked()) {
                intent = new Intent(getActivity(), ReturnLanriMexActivity.class);
                intent.putExtra("SALES_DOC_TYPE", 20);
                intent.putExtra("RETURN_CONTAINER_DOC_ID", selectedDoc.getId());
            } else {
                DialogHelper.showErrorDialog(
                        getActivity(),
                        R.string.txt_failure,
                        R.string.txt_enter_valid_doc_number);
                return;
            }
            // The customer is added after the branch so both activity types receive it.
            intent.putExtra("CUSTOMER_DATA", customer);
            startActivity(intent);
            dismiss();
        }
    }

    private void openDeliveryDoc() {
        // Starts a new delivery document: the same type code 19 as an existing delivery, but with
        // no document id extra.
        Intent intent = new Intent(getActivity(), DeliveryLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("SALES_DOC_TYPE", 19);
        startActivity(intent);
        dismiss();
    }

    private void openReturnDoc() {
        // Starts a new return document: type code 20, with no document id extra.
        Intent intent = new Intent(getActivity(), ReturnLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("SALES_DOC_TYPE", 20);
        startActivity(intent);
        dismiss();
    }

    private void setDocText(OrderGroupData data) {
        // Null leaves the field unchanged. Any document that is not visible gets the return label,
        // including one that is neither visible nor locked. For example, number 7 gives "<return
        // label> - <number label> 7".
        if (data != null) {
            StringBuilder sb = new StringBuilder();

            if (data.isVisible())
                sb.append(getContext().getString(R.string.txt_container_quick_doc_generator_delivery));
            else
                sb.append(getContext().getString(R.string.txt_container_return_doc));

            if (data.getNumber() != null) {
                sb.append(" - ").append(getContext().getString(R.string.txt_parsi_number))
                        .append(" ")
                        .append(data.getNumber());
            }
            searchField.setText(sb.toString());
        }
    }

    private void setupButtons() {
        ((Button) rootView.findViewById(R.id.button_fragment_container_doc_selector_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ((Button) rootView.findViewById(R.id.button_find_fragment_container_doc_selector_find))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSelectedDoc();
                    }
                });
        ((TextView) rootView.findViewById(R.id.txt_fragment_container_doc_selector_delivery_doc))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDeliveryDoc();
                    }
                });
        ((TextView) rootView.findViewById(R.id.txt_fragment_container_doc_selector_return_doc))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReturnDoc();
                    }
                });
    }

    private void setupViews() {
        searchField = (DmAutoCompleteTextView) rootView.findViewById(R.id.auto_fragment_container_doc_selector_name);
        // LanriMexAdapter.getView inflates its own row layout instead of using this argument.
        adapter = new LanriMexAdapter(getActivity(), 2131558567, containerDocs);

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderGroupData fData = (OrderGroupData) parent.getItemAtPosition(position);
                // The document is taken from the adapter at the clicked position, so it is the
                // item shown in that dropdown row.
                selectedDoc = (OrderGroupData) parent.getItemAtPosition(position);
                setDocText(selectedDoc);
            }
        });

        searchField.setAdapter(adapter);
        // selectedDoc is still null when the view is first created, so setDocText leaves the field
        // empty.
        setDocText(selectedDoc);

        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.showDropDown();
            }
        });

        searchField.requestFocus();

        // The keyboard and dropdown are opened once the dialog window is actually shown, after
        // onCreateView has returned.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showKeyboardAndDropdown();
            }
        });
    }

    protected void showKeyboardAndDropdown() {
        // Clearing and then requesting focus again forces a focus change even though setupViews
        // already gave the field focus.
        searchField.clearFocus();
        searchField.requestFocus();
        // Waits 200 ms, then skips the work if the fragment no longer has an activity by then.
        searchField.postDelayed(new Runnable() {
            public void run() {

                if (getActivity() != null) {
                    InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.showSoftInput(searchField, 0);
                    searchField.showDropDown();
                }
            }
        }, 200);

    }

    protected void initialize() {
        setupViews();
        setupButtons();
    }

    public void showIn(FragmentManager manager) {
        // The tag string identifies this fragment inside the FragmentManager.
        this.show(manager, "ContainerQuickDocGeneratorDocSelectorDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so getArguments must return the bundle
        // that ContainerQuickDocHelper set; a dialog created without it fails here.
        this.customer = (Customer2) this.getArguments().getSerializable("CUSTOMER_DATA");
        this.containerDocs = (List<OrderGroupData>) this.getArguments().getSerializable("CONTAINER_DOC_LIST");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Android requires requestFeature before any content is added, and the dialog returned by
        // super has no content yet.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_container_doc_selector, container, false);

        // initialize needs rootView to be inflated first, and it uses getDialog, which
        // DialogFragment creates before onCreateView runs.
        initialize();

        // Touching outside does not dismiss the dialog; only the cancel button, the back key or
        // opening a document closes it.
        this.getDialog().setCanceledOnTouchOutside(false);

        // The keyboard starts hidden; showKeyboardAndDropdown opens it explicitly after the dialog
        // appears.
        this.getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return rootView;
    }
}
