/*
 * A search dialog pinned to the top of the window, holding one autocomplete field whose list
 * depends on the mode. Callers must call setMode, plus setCustomerId for mode 3 and
 * setItemListener for modes 2 and 3, before the dialog is shown, because onCreate reads them to
 * build the adapter. Mode 2 fills the list from searchSalesByFilter and mode 3 from the customer's
 * history. Tapping an entry hands it to the listener and closes the dialog. The keyboard and the
 * dropdown are opened after a short delay, both when the dialog is created and again when it is
 * shown.
 */
package com.sg.norsalor.ui.garlato;

import app.model2.LookupOption;
import app.model2.Product2;

import app.documents.ui.CodeNameAdapter;
import app.documents.ui.LabelAdapter;

import app.sales.ServiceLocator;

import app.service.DocumentRepository;
import app.service.SalesService;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Any mode other than 2 or 3 leaves the field without an adapter, so a tap only dismisses the
 * dialog.
 */
public class CustomerSearchDialog extends Dialog {

    DmAutoCompleteTextView searchView;
    View contentView;
    List<Product2> customers;
    List<LookupOption> visits;
    SalesService customerRepository;
    DocumentRepository customerServiceRef;
    private int mode;
    private Long customerId;
    private ItemSelectListener itemListener;
    private CodeNameAdapter customerAdapter;
    private LabelAdapter visitAdapter;
    private Context context;

    public CustomerSearchDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void loadVisits() {
        this.customerServiceRef = ServiceLocator.getDocumentRepository();
        try {
            // customerId stays null unless setCustomerId was called first.
            this.visits = this.customerServiceRef.listHistory(customerId);
        } catch (BusinessException ex) {
            // A failed lookup falls back to an empty list, so the adapter still gets a non-null
            // list.
            this.visits = new ArrayList<LookupOption>();
        }
    }

    private void loadCustomers() {
        this.customerRepository = ServiceLocator.getSalesService();
        this.customers = this.customerRepository.searchSalesByFilter(false, null, 0,
                null, true, null, null, null, 2);
    }

    private void setupViews() {

        this.searchView
                .setAutoCompleteDelay(1000);

        this.searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field reopens the dropdown even when nothing has been typed.
                searchView.showDropDown();
            }
        });

        this.searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (mode == 2) {
                    // Takes the item shown at the dropdown position; an item listener must
                    // be set before a selection is made.
                    itemListener.onItemSelected(parent.getItemAtPosition(position));
                } else if (mode == 3) {
                    itemListener.onItemSelected(parent.getItemAtPosition(position));
                }

                // The dialog closes after every tap, whatever the mode.
                dismiss();
            }
        });


        if (this.mode == 2) {
            loadCustomers();
            this.customerAdapter = new CodeNameAdapter(this.context, this.customers);
            this.searchView.setAdapter(this.customerAdapter);
        } else if (this.mode == 3) {
            loadVisits();
            this.visitAdapter = new LabelAdapter(this.context,this.visits);
            this.searchView.setAdapter(visitAdapter);
        }

        focusAndShowKeyboard();
        // setupViews runs before setContentView, so the first focus request happens before the
        // window is visible; repeating it on show makes the keyboard actually appear.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                focusAndShowKeyboard();
            }
        });
    }

    protected void focusAndShowKeyboard() {

        // Clearing focus before requesting it forces a real focus change, even if the field
        // already held focus.
        this.searchView.clearFocus();
        this.searchView.requestFocus();
        // The 200 ms delay gives the window time to attach, so that showSoftInput and showDropDown
        // act on a visible field.
        this.searchView.postDelayed(new Runnable() {
            public void run() {
                if (context != null) {
                    InputMethodManager keyboard = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    keyboard.showSoftInput(searchView, 0);
                    searchView.showDropDown();
                }

            }
        }, 200);
    }


    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    public interface ItemSelectListener {
        void onItemSelected(Object item);

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature to run before any content is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Gravity TOP, together with ADJUST_RESIZE above, keeps the field and its dropdown above
        // the soft keyboard.
        getWindow().getAttributes().gravity = Gravity.TOP;

        this.contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_search_customers, null);

        this.searchView = this.contentView
                .findViewById(R.id.search);
        // setupViews needs searchView from the inflated layout, so it runs after findViewById.
        setupViews();
        setContentView(this.contentView);

    }
}
