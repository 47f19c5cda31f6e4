/*
 * Shows a dialog for adding or editing one address of a customer, writing the entered values into
 * a Settings2 and, when adding, appending it to the customer's address list. The constructor that
 * is called sets the mode. The two-argument one starts add mode with a blank Settings2. The
 * three-argument one edits the given address, and opens read-only when that address has no options
 * set. onCreateView inflates the layout, and setupViews wires each field, the type spinner and the
 * button row. Save runs saveAddress, which validates in field order, checks the priority rule
 * against the other addresses, dismisses the dialog and tells the hosting
 * CustomerRegisterAndEditActivity to refresh.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.Settings2;
import app.model2.AutoCompleteItem;
import app.model2.Customer2;

import helpers.DialogHelper;

import app.ui.numeric.DecimalKeyListener;
import app.ui.numeric.SpinnerAdapter2;

import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomerAddressDialog extends DialogFragment {

    private View rootView;
    private TextInputLayout referenceLayout;
    private final Context context;
    private final Customer2 customer;
    /**
     * In edit mode this is the caller's own list entry: saveAddress, the spinner listener and city
     * selection all write straight into it.
     */
    private final Settings2 address;

    private TextInputLayout authorLayout;
    private DmSpinner typeSpinner;
    private TextInputLayout addressLayout;
    private TextInputLayout categoryLayout;
    private TextInputLayout descriptionLayout;
    private TextInputLayout noteLayout;

    /**
     * Null means no city is chosen, and saveAddress refuses to save. In edit mode, a null at
     * construction makes the dialog read-only.
     */
    private AutoCompleteItem selectedCity;


    private final boolean isEdit, isReadOnly;

    public CustomerAddressDialog(Context context, Customer2 customer) {
        this.context = context;
        this.customer = customer;
        // Add mode starts with a blank Settings2, which is appended to the customer's list only
        // after a successful save.
        this.address = new Settings2();
        this.selectedCity = null;
        this.isEdit = false;
        this.isReadOnly = false;
    }

    public CustomerAddressDialog(Context context, Customer2 customer, Settings2 address) {
        this.context = context;
        this.customer = customer;
        this.address = address;
        this.selectedCity = address.getOptions();
        this.isEdit = true;
        // An edited address whose options are null opens read-only: every field is disabled and
        // only the Close button is shown.
        this.isReadOnly = (this.selectedCity == null);
    }

    /**
     * Checks run in field order and stop at the first empty required value (reference, city,
     * author, summary) with an error dialog; category, description and note may be empty. Each
     * value is written to the address as soon as its check passes, so in edit mode a later failing
     * check leaves the earlier fields already changed on the list entry.
     */
    private void saveAddress() {
        if (referenceLayout.getEditText().getText().toString().equals("")) {
            DialogHelper.showErrorDialog(getActivity(), R.string.title_invalid_data, R.string.error_address_reference);
            return;
        }
        address.setReference(referenceLayout.getEditText().getText().toString());

        if (selectedCity == null) {
            DialogHelper.showErrorDialog(getActivity(), R.string.title_invalid_data, R.string.error_address_cit);
            return;
        }
        address.setOptions(selectedCity);

        if (authorLayout.getEditText().getText().toString().equals("")) {
            DialogHelper.showErrorDialog(getActivity(), R.string.title_invalid_data, R.string.error_address_phone);
            return;
        }
        // The author is also copied into the code.
        address.setAuthor(authorLayout.getEditText().getText().toString());
        address.setCode(authorLayout.getEditText().getText().toString());

        // Spinner positions 0, 1 and 2 map to priorities 1, 2 and 3; for example, the default
        // position 2 stores priority 3.
        address.setPriority(typeSpinner.getSelectedItemPosition() + 1);

        if (addressLayout.getEditText().getText().toString().equals("")) {
            DialogHelper.showErrorDialog(getActivity(), R.string.title_invalid_data, R.string.error_address_address);
            return;
        }
        address.setSummary(addressLayout.getEditText().getText().toString());

        address.setCategory(categoryLayout.getEditText().getText().toString());

        address.setDescription(descriptionLayout.getEditText().getText().toString());

        address.setNote(noteLayout.getEditText().getText().toString());

        List<Settings2> addresses = customer.getAddresses();

        // at most one address may have priority 2 or 3
        int counter = 0;
        // In edit mode the address being saved is already in this list with its new priority, so
        // it is counted here; in add mode it is not in the list yet and is counted below. Example:
        // one stored address with priority 2 plus a new one with priority 3 gives counter 2, and
        // the save is rejected; a new one with priority 1 leaves counter at 1 and passes.
        for (Settings2 it : addresses) {
            int p = it.getPriority();
            if (p == 2 || p == 3)
                counter++;
        }
        if (!isEdit && (address.getPriority() == 2 ||
                address.getPriority() == 3)) {
            counter++;
        }
        if (counter > 1) {
            DialogHelper.showErrorDialog(getActivity(), R.string.title_invalid_data, R.string.error_multiple_primary);
            return;
        }
        // Only add mode appends; an edited address is already in the list and was changed in
        // place.
        if (!isEdit) {
            addresses.add(address);
        }
        getDialog().dismiss();

        // The cast requires the dialog to be hosted by CustomerRegisterAndEditActivity; any other
        // host throws ClassCastException here.
        CustomerRegisterAndEditActivity ctx = (CustomerRegisterAndEditActivity) getActivity();
        ctx.onAddressesChanged(false);
    }


    private void dismissDialog() {
        getDialog().dismiss();
    }


    /**
     * Read-only takes precedence over edit, so an edited address without options gets the view
     * heading.
     */
    private void setupTitle() {
        DmTextView title = (DmTextView) rootView.findViewById(R.id.customer_address_dialog_title);
        int titleId = isReadOnly ? R.string.customer_address_view_heading
                : isEdit ? R.string.customer_address_edit_heading : R.string.customer_address_add_heading;
        title.setText(getActivity().getString(titleId));
    }


    private void onSaveClicked(View v) {
        saveAddress();
    }

    private void onCancelClicked(View v) {
        dismissDialog();
    }

    private void onCloseClicked(View v) {
        dismissDialog();
    }

    private void focusNameField(DialogInterface dialog) {
        referenceLayout.getEditText().requestFocus();
    }


    private static void showDropDown(DmAutoCompleteTextView cityField, View v) {
        cityField.showDropDown();
    }

    /**
     * Compares item ids rather than objects, so picking the same city again only stores it. A
     * different id, or a first pick, also rebuilds the city field, moves focus back to it and
     * calls the onSelectionChanged hook, which is empty here but may be overridden.
     */
    private void onCityItemSelected(DmAutoCompleteTextView cityField, AdapterView<?> parent, View view, int position, long id) {
        boolean isCityChange = (selectedCity == null) || !(selectedCity.getId().equals(((AutoCompleteItem) parent.getItemAtPosition(position)).getId()));
        selectedCity = ((AutoCompleteItem) parent.getItemAtPosition(position));
        address.setOptions(selectedCity);
        if (isCityChange) {
            // Rebuilding sets the field text to the chosen item's getText() and installs a new
            // adapter from createCityAdapter.
            setupCityField();
            cityField.requestFocus();
            onSelectionChanged();
        }
    }


    /**
     * Only one of the two button rows is visible: Save and Cancel when editable, Close when
     * read-only. Cancel and Close both dismiss without touching the customer's list.
     */
    private void setupButtons() {
        LinearLayout editModeButtons = (LinearLayout) rootView.findViewById(R.id.dialog_address_edit_mode_buttons);
        LinearLayout readOnlyModeButtons = (LinearLayout) rootView.findViewById(R.id.dialog_address_read_only_mode_buttons);
        if (!isReadOnly) {
            editModeButtons.setVisibility(View.VISIBLE);
            readOnlyModeButtons.setVisibility(View.GONE);
            Button okBtn = (Button) rootView.findViewById(R.id.btn_address_ok);
            okBtn.setOnClickListener(v -> onSaveClicked(v));
            Button cancelBtn = (Button) rootView.findViewById(R.id.btn_address_cancel);
            cancelBtn.setOnClickListener(v -> onCancelClicked(v));
        } else {
            editModeButtons.setVisibility(View.GONE);
            readOnlyModeButtons.setVisibility(View.VISIBLE);
            Button closeBtn = (Button) rootView.findViewById(R.id.btn_address_close);
            closeBtn.setOnClickListener(v -> onCloseClicked(v));
        }
    }


    private void setupNameField() {
        referenceLayout = (TextInputLayout) rootView.findViewById(R.id.customer_address_dialog_reference);
        // Only edit mode prefills; in add mode the field stays empty. Focus is requested now and
        // again from the show listener once the dialog appears.
        if (isEdit) {
            referenceLayout.getEditText().setText(address.getReference());
            referenceLayout.setEnabled(!isReadOnly);
            referenceLayout.getEditText().requestFocus();
            getDialog().setOnShowListener(dialog -> {
                focusNameField(dialog);
            });
        }
    }


    /**
     * Overridable factory; the adapter it returns loads its first item list in its own
     * constructor.
     */
    protected CustomerAutoCompleteAdapter createCityAdapter() {
        return new CustomerAutoCompleteAdapter(getActivity(), R.layout.customer_location_search_entry);
    }

    protected void onSelectionChanged() {

    }

    protected void clearSelectedCity() {
        this.selectedCity = null;
    }

    private void setupCityField() {
        final DmAutoCompleteTextView cityField = (DmAutoCompleteTextView) rootView.findViewById(R.id.customer_address_dialog_city);
        cityField.setAutoCompleteDelay(1000);
        CustomerAutoCompleteAdapter adapter = createCityAdapter();
        if (selectedCity != null)
            cityField.setText(selectedCity.getText());
        else
            cityField.setText("");
        cityField.setEnabled(!isReadOnly);

        cityField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty text clears the selection. Editing the text to anything else keeps
                // the previously chosen city, so the city check in saveAddress still passes.
                if (s.length() == 0)
                    clearSelectedCity();
            }
        });
        // A tap opens the suggestion list even before any text is typed.
        cityField.setOnClickListener(v -> {
            showDropDown(cityField, v);
        });
        cityField.setOnItemClickListener((parent, view, position, id) -> {
            onCityItemSelected(cityField, parent, view, position, id);
        });
        cityField.setAdapter(adapter);
    }


    /**
     * Fills authorLayout, whose value saveAddress stores as both author and code.
     */
    private void setupPhoneField() {
        authorLayout = (TextInputLayout) rootView.findViewById(R.id.customer_address_dialog_phone);
        if (isEdit) {
            authorLayout.getEditText().setText(address.getAuthor());
            // The street address's 32-character limit is applied only in edit mode.
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(32);
            AppUtils.addInputFilter(authorLayout.getEditText(), filter);
        }
        authorLayout.setEnabled(!isReadOnly);
    }


    private void setupAddressField() {
        addressLayout = (TextInputLayout) rootView.findViewById(R.id.customer_address_dialog_address);
        if (isEdit) {
            addressLayout.getEditText().setText(address.getSummary());
        }
        addressLayout.setEnabled(!isReadOnly);
    }


    private void setupPostalCodeField() {
        categoryLayout = (TextInputLayout) rootView.findViewById(R.id.customer_address_dialog_postal_code);
        if (isEdit) {
            categoryLayout.getEditText().setText(address.getCategory());
        }
        categoryLayout.setEnabled(!isReadOnly);
    }


    private void setupPhoneLayout() {
        descriptionLayout = (TextInputLayout) rootView.findViewById(R.id.customer_address_dialog_phone_layout);
        if (isEdit) {

            // The postal code's key listener (digits only) is installed only in edit mode.
            KeyListener listener = new DecimalKeyListener(false, false,
                    32, 0);
            descriptionLayout.getEditText().setText(address.getDescription());
            descriptionLayout.getEditText().setKeyListener(listener);
        }
        descriptionLayout.setEnabled(!isReadOnly);
    }


    private void setupEmailField() {
        noteLayout = (TextInputLayout) rootView.findViewById(R.id.customer_address_dialog_email);
        if (isEdit) {
            noteLayout.getEditText().setText(address.getNote());
        }
        // Unlike the other fields, this disables the EditText rather than the whole
        // TextInputLayout.
        noteLayout.getEditText().setEnabled(!isReadOnly);
    }


    /**
     * Casts the constructor's context to Activity to read the three labels, so the dialog must be
     * built with an Activity.
     */
    private void setupTypeSpinner() {
        typeSpinner = (DmSpinner) rootView.findViewById(R.id.customer_address_dialog_address_type);
        Activity context;
        context = (Activity) this.context;
        List<String> addressTypes = new ArrayList<String>();
        addressTypes.add(context.getString(R.string.address_type_delivery));
        addressTypes.add(context.getString(R.string.address_type_main));
        addressTypes.add(context.getString(R.string.address_type_sub));

        ArrayAdapter<String> adapter = new SpinnerAdapter2<String>(getActivity(), R.layout.spinner_item, addressTypes);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(adapter);
        // default value is secondary
        typeSpinner.setSelection(2);
        // A stored priority replaces the default, so priority 1 selects position 0; a priority of
        // 0 or less keeps position 2.
        if (address.getPriority() > 0)
            typeSpinner.setSelection(address.getPriority() - 1);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Writes the priority as soon as the user picks, before Save, so an edited address
                // changes even if the dialog is then cancelled.
                address.setPriority(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        typeSpinner.setEnabled(!isReadOnly);
    }

    /**
     * Each setup method looks up its view in rootView and caches the layout field that saveAddress
     * later reads, so all of them must run before Save can be pressed.
     */
    protected void setupViews() {
        setupTitle();
        setupNameField();
        setupCityField();
        setupPhoneField();
        setupTypeSpinner();
        setupAddressField();
        setupPostalCodeField();
        setupPhoneLayout();
        setupEmailField();
        setupButtons();
        if (isReadOnly) {
            Activity activity = (Activity) context;
            DialogHelper.showToast(activity,
                    activity.getResources().getString(R.string.customer_detail_read_only));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title because the layout has its own title view, which setupTitle
        // fills; requestFeature has to come before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_add_address, container, false);
        setupViews();
        // Touching outside the dialog does not close it, so partly typed data is kept.
        getDialog().setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog opens, even though the reference field
        // requests focus.
        getDialog().getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }


    /**
     * Shows the dialog under a fixed tag.
     */
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, "CustomerAddressDialog");
    }


}
