/*
 * Collects one cheque line of a receipt in a dialog: number, code, bank, owner, name, branch and
 * due date. It either appends a new item to the receipt's steps or rewrites an existing item. The
 * constructors preload the owner choices, initViews wires the inputs and the bank accounts fetched
 * for the receipt's customer, and fillFields copies an existing item's values into those inputs.
 * Picking a bank account fills and locks name, branch and owner, and typing the bank text away
 * from that account clears them again. submit runs validateInput and a due-date setting check
 * before saveAndClose writes the fields and notifies the listener, while a QR scan comes back
 * through onActivityResult and can fill the code.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.SelectableItem;
import app.model2.SelectableItem3;
import app.model2.Ticket;

import app.norrilia.ChoiceDialog;
import app.norrilia.ChoiceListener;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;

import app.daterange.DateRangeUtils;

import app.state.ReadinessChecks;

import app.calendar.CalendarType;
import app.calendar.DatePickerDialog;

import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

import app.ui.numeric.BaseArrayAdapter;
import app.list.SelectableAdapter;

/**
 * Overrides the shared receipt item dialog's build, update, fill, view and validation hooks. As a
 * ChoiceListener only the preview callback acts, writing the picked scan candidate into the code
 * field.
 */
@SuppressLint("ValidFragment")
public class ReceiptChequeItemDialog extends ReceiptItemDialog implements ChoiceListener {

    /**
     * Read only in submit, to decide whether a missing due date blocks saving.
     */
    private SettingsService settings4 = ServiceLocator.getSettingsService();

    private DmEditText numberInput;
    private DmEditText codeInput;
    private DmAutoCompleteTextView bankInput;
    private DmAutoCompleteTextView ownerInput;
    private TextInputLayout nameLayout;
    private TextInputLayout branchLayout;
    private DmTextView dateInput;
    private DmTextView dateLabel;
    private ImageButton passwordToggleButton;
    private ImageButton keyboardToggleButton;
    private ImageButton qrScanButton;
    /**
     * Owner entry picked from the owner drop-down or matched from a bank account; an entry with a
     * null id is stored on the item as no owner.
     */
    private SelectableItem3 selectedItem;
    /**
     * Bank account picked from the drop-down. It stays null when the bank is typed freely and is
     * reset by the bank text watcher when the text stops matching it.
     */
    private SelectableItem selectedAccount;
    /**
     * Set by the amount constructor, by either date picker (at noon), or by fillFields. It may
     * stay null only when the due-date control setting is absent or zero.
     */
    private Date dueDate;

    private StockService dataService2 = ServiceLocator.getStockService();
    /**
     * Owner choices shared by the owner adapter and the bank-pick lookup; index 0 is always the
     * blank entry added first.
     */
    private List<SelectableItem3> itemList = new ArrayList<>();

    /**
     * Edit-path constructor; the ticket and editMode go to the base class, and saveAndClose later
     * branches on editMode.
     */
    public ReceiptChequeItemDialog(ItemDialogListener listener, ProcessRecord doc, Ticket ticket,
            boolean editMode, Order2 order) {
        super(listener, doc, ticket, editMode, order);
        loadItemChoices();
    }

    /**
     * Constructor with a preset amount and due date; initViews shows this due date in the date
     * field if it is not null.
     */
    public ReceiptChequeItemDialog(ItemDialogListener listener, ProcessRecord doc, @NonNull BigDecimal amount,
            Date dueDate, Order2 order) {
        super(listener, doc, amount, order);
        this.dueDate = dueDate;
        loadItemChoices();
    }

    // Owner fields can only be edited when free bank entry is allowed for the current user.
    private void setOwnerFieldsEnabled() {
        // Uses the same customer check as validateInput: when free entry is refused, the owner
        // fields stay locked and a picked bank account becomes mandatory.
        if (ReadinessChecks.canRegisterBankAccountForCustomer(receipt.getAnswer().getId())) {
            ownerInput.setEnabled(true);
            nameLayout.setEnabled(true);
            branchLayout.setEnabled(true);
        } else {
            ownerInput.setEnabled(false);
            nameLayout.setEnabled(false);
            branchLayout.setEnabled(false);
        }
    }

    /**
     * Writes the fields through updateItem or buildNewItem depending on editMode, then fires the
     * three listener callbacks in this order, and only then dismisses the dialog.
     */
    private void saveAndClose() {
        if (editMode)
            updateItem();
        else
            buildNewItem();
        listener.onDataChanged();
        listener.onItemSubmitted();
        listener.onItemRemoved();

        getDialog().dismiss();
    }

    /**
     * The empty-named entry goes first as the no-owner choice; buildNewItem and updateItem turn a
     * pick whose id is null into no owner.
     */
    private void loadItemChoices() {
        SelectableItem3 model = new SelectableItem3();
        model.setName("");
        itemList.add(model);
        itemList.addAll(dataService2.listSelectableItems());
    }

    private void openQrScanner(View viewElement) {
        Intent intent = new Intent(getActivity(), ReceiptQrCodeScannerActivity.class);
        // Request code 2 is the value onActivityResult checks before reading the scanned text.
        startActivityForResult(intent, 2);
    }

    private void showBankDropDown(View v) {
        bankInput.showDropDown();
    }

    /**
     * Moves the picked day to noon before storing it, as the Shamsi path also does, so both
     * calendars give the same time of day.
     */
    private void onGregorianDateSet(Calendar calendar) {
        DateRangeUtils.setNoon(calendar);

        Date resultDate = calendar.getTime();
        dateInput.setText(DateTimeUtils.formatDate(resultDate));
        dueDate = resultDate;
    }

    /**
     * The listener delivers day, month, year, while JalaliDate takes year, month, day; the
     * converted Gregorian date is then set to noon, as in the Gregorian path.
     */
    private void onShamsiDateSet(int day, int month, int year) {
        JalaliDate jalaliDate = new JalaliDate(year, month, day);
        Date gregorianDate = CalendarConverter.toGregorian(jalaliDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(gregorianDate);
        DateRangeUtils.setNoon(calendar);

        Date resultDate = calendar.getTime();
        dateInput.setText(DateTimeUtils.formatDate(resultDate));
        dueDate = resultDate;
    }

    /**
     * Offers several scanned sixteen-digit candidates; the one the user previews is written into
     * the code field by onItemPreview.
     */
    private void showScanResultChoices(ArrayList<String> candidates) {
        ChoiceDialog choiceDialog = new ChoiceDialog(getActivity(), candidates,
                getString(R.string.select_processRecord_number), this);
        choiceDialog.show();
    }

    private void showDatePicker() {
        // Opens on the current due date, or on now when none is set yet.
        Date startDate = dueDate != null ? dueDate : new Date(DateTimeUtils.getCurrentTimeMillis());
        CalendarType calendarType = DateTimeUtils.getCalendarType();

        if (calendarType == CalendarType.Gregorian) {
            Calendar currentCal = Calendar.getInstance();
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(startDate);

            DatePickerDialog.Builder builder = new DatePickerDialog.Builder(CalendarType.Gregorian)
                    .setShowsTitle(false).setShowsDay(true);

            // If the start year is later than the current year, maxYear is one less than the start
            // year; otherwise it equals the start year. minYear is always the start year plus one.
            int maxYear = currentCal.get(Calendar.YEAR) < dateCal.get(Calendar.YEAR)
                    ? dateCal.get(Calendar.YEAR) - 1
                    : dateCal.get(Calendar.YEAR);

            builder.setMaxYear(maxYear).setMinYear(dateCal.get(Calendar.YEAR) + 1).setAllowFuture(true)
                    .setInitialCalendar(dateCal).withCalendarListener(this::onGregorianDateSet)
                    .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
        } else {
            // Same year bounds as the Gregorian branch, but computed from Jalali years of now and
            // of the start date.
            JalaliDate currentJalaliDate = CalendarConverter
                    .toJalali(new Date(DateTimeUtils.getCurrentTimeMillis()));
            JalaliDate dateJalali = CalendarConverter.toJalali(startDate);

            DatePickerDialog.Builder builder = new DatePickerDialog.Builder(CalendarType.Shamsi).setShowsTitle(false)
                    .setShowsDay(true);

            int maxYear = currentJalaliDate.getYear() < dateJalali.getYear() ? dateJalali.getYear() - 1
                    : dateJalali.getYear();

            builder.setMaxYear(maxYear).setMinYear(dateJalali.getYear() + 1).setAllowFuture(true)
                    .setInitialDate(dateJalali.getDay(), dateJalali.getMonth(), dateJalali.getYear())
                    .withDateListener(this::onShamsiDateSet)
                    .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
        }
    }

    /**
     * Toggles the cheque number field between text and number input types and swaps the button
     * icon to match.
     */
    private void onCloseClick(View viewElement) {
        if (numberInput.getInputType() != InputType.TYPE_CLASS_TEXT) {
            keyboardToggleButton.setBackgroundResource(R.drawable.ic_action_hide_keyboard);
            numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            keyboardToggleButton.setBackgroundResource(R.drawable.ic_action_show_keyboard);
            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void onItemSelected(String title) {
    }

    @Override
    public void onItemPreview(String title) {
        // Fills the code field with the candidate chosen from the scan choice dialog.
        codeInput.setText(title);
    }

    @Override
    protected void submit() {
        if (validateInput()) {
            // A due date is required unless the due-date control setting is off.
            if (dueDate == null) {
                // A null setting or 0 lets a cheque save without a due date; any other value shows
                // an error and keeps the dialog open.
                Long days3 = settings4.getSettingLong("ChequeDueDateControlType");

                if (days3 != null && !days3.equals(0L)) {
                    UiHelper.showErrorDialog(getActivity(), R.string.errorWhileSavingDocument,
                            R.string.dueDateIsRequired);
                    return;
                }
            }
            saveAndClose();
        }
    }

    @Override
    protected void buildNewItem() {
        super.buildNewItem();

        // Number, code, branch and bank name pass through AppUtils.toEnglishDigits. A blank code
        // becomes null, and the owner is null when nothing is picked or the blank entry is picked.
        newItem.setNumber(numberInput.getText() == null ? null
                : AppUtils.toEnglishDigits(numberInput.getText().toString().trim()));
        newItem.setComment(codeInput.getText() == null || codeInput.getText().toString().trim().equals("") ? null
                : AppUtils.toEnglishDigits(codeInput.getText().toString().trim()));
        newItem.setState(selectedItem != null
                ? (selectedItem.getId() == null ? null : selectedItem)
                : null);
        newItem.setStatus(selectedAccount);
        newItem.setTag(nameLayout.getEditText().getText() == null ? null
                : nameLayout.getEditText().getText().toString().trim());
        newItem.setLabel(branchLayout.getEditText().getText() == null ? null
                : AppUtils.toEnglishDigits(branchLayout.getEditText().getText().toString().trim()));
        newItem.setName(AppUtils.toEnglishDigits(bankInput.getText().toString().trim()));
        newItem.setDate(dueDate);
        // Only new items are appended to the receipt's steps; updateItem changes the existing item
        // in place.
        receipt.getSteps().add(newItem);
    }

    @Override
    protected void updateItem() {
        super.updateItem();

        // Unlike buildNewItem, only the code goes through toEnglishDigits here; number, name,
        // branch and bank text are stored trimmed as typed.
        item.setNumber(numberInput.getText().toString().trim());
        item.setState(selectedItem != null && selectedItem.getId() != null ? selectedItem : null);
        item.setStatus(selectedAccount);
        item.setComment(codeInput.getText() == null || codeInput.getText().toString().trim().equals("") ? null
                : AppUtils.toEnglishDigits(codeInput.getText().toString().trim()));
        item.setTag(nameLayout.getEditText().getText().toString().trim());
        item.setLabel(branchLayout.getEditText().getText().toString().trim());
        item.setName(bankInput.getText().toString().trim());
        item.setDate(dueDate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_receipt_item_cheque;
    }

    /**
     * Builds a fresh NamedEntry on each call, carrying this dialog's item-type code and sort key.
     */
    @Override
    protected NamedEntry getItemTypeFilter() {
        NamedEntry model = new NamedEntry();
        model.setCode("RECEIPT_ITEM_TYPE");
        model.setSortKey("3");
        return model;
    }

    @Override
    protected void fillFields() {
        super.fillFields();

        // The owner text comes from the item's stored owner entry, but selectedItem itself is not
        // set here.
        numberInput.setText(item.getNumber());
        if (item.getState() != null)
            ownerInput.setText(item.getState().getName());
        codeInput.setText(item.getComment());
        selectedAccount = item.getStatus();

        // A stored account shows its autocomplete text and locks owner, name and branch; without
        // one, the free-typed bank name is shown instead.
        if (item.getStatus() != null) {
            bankInput.setText(item.getStatus().getAutoCompleteText());
            ownerInput.setEnabled(false);
            nameLayout.setEnabled(false);
            branchLayout.setEnabled(false);
        } else
            bankInput.setText(item.getName());

        nameLayout.getEditText().setText(item.getTag());
        branchLayout.getEditText().setText(item.getLabel());
        // A stored date is shown formatted and copied into dueDate; without one the field shows an
        // empty date mask and dueDate is cleared.
        if (item.getDate() != null) {
            dateInput.setText(DateTimeUtils.formatDate(item.getDate()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(item.getDate());
            dueDate = calendar.getTime();
        } else {
            dateInput.setText("____/__/__");
            dueDate = null;
        }
        // Read-only mode disables every input the user could change on this line.
        if (isReadOnly()) {
            numberInput.setEnabled(false);
            bankInput.setEnabled(false);
            ownerInput.setEnabled(false);
            nameLayout.setEnabled(false);
            branchLayout.setEnabled(false);
            dateInput.setEnabled(false);
            descriptionInput.setEnabled(false);
            codeInput.setEnabled(false);
        }

        // Due-date control locks more than read-only does, including the amount, the date label
        // and both keyboard toggle buttons.
        if (isDueDateControlled()) {
            numberInput.setEnabled(false);
            bankInput.setEnabled(false);
            ownerInput.setEnabled(false);
            nameLayout.setEnabled(false);
            branchLayout.setEnabled(false);
            dateInput.setEnabled(false);
            descriptionInput.setEnabled(false);
            amountInput.setEnabled(false);
            dateLabel.setEnabled(false);
            passwordToggleButton.setEnabled(false);
            keyboardToggleButton.setEnabled(false);
            codeInput.setEnabled(false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        numberInput = rootView.findViewById(R.id.text_number);
        codeInput = rootView.findViewById(R.id.text_code);
        bankInput = rootView.findViewById(R.id.text_bank_name);
        ownerInput = rootView.findViewById(R.id.text_owner);
        nameLayout = rootView.findViewById(R.id.text_layout_name);
        branchLayout = rootView.findViewById(R.id.text_layout_branch);
        passwordToggleButton = rootView.findViewById(R.id.button_show_hide_password);
        // Switches the bank field between text with autocomplete and numeric input, swapping the
        // button icon.
        passwordToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (bankInput.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE)) {
                    passwordToggleButton.setBackgroundResource(R.drawable.ic_action_hide_keyboard);
                    bankInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                } else {
                    passwordToggleButton.setBackgroundResource(R.drawable.ic_action_show_keyboard);
                    bankInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        keyboardToggleButton = rootView.findViewById(R.id.button_show_hide_keyboard);
        keyboardToggleButton.setOnClickListener(this::onCloseClick);

        qrScanButton = rootView.findViewById(R.id.button_scan_qr);
        qrScanButton.setOnClickListener(this::openQrScanner);

        // Caps the bank field at 64 characters.
        int maxAccountCodeLength = 64;
        InputFilter.LengthFilter[] FilterArray1 = new InputFilter.LengthFilter[1];
        FilterArray1[0] = new InputFilter.LengthFilter(maxAccountCodeLength);
        bankInput.setFilters(FilterArray1);

        dateInput = rootView.findViewById(R.id.input_date);
        dateLabel = rootView.findViewById(R.id.labelDate);

        // The document date is shown in parentheses beside the due date. When there is none, the
        // label becomes INVISIBLE, which still keeps its layout space.
        if (listener.getDate() != null) {
            String source = getActivity().getString(R.string.documentDate)
                    + DateTimeUtils.formatDate(listener.getDate());
            source = "(" + source + ")";
            dateLabel.setVisibility(View.VISIBLE);
            dateLabel.setText(source);
        } else
            dateLabel.setVisibility(View.INVISIBLE);

        ArrayAdapter<SelectableItem3> itemAdapter = new SelectableAdapter<>(getActivity(),
                R.layout.list_item_text_view, itemList);
        itemAdapter.setDropDownViewResource(R.layout.list_item_simple);

        // Suggestions wait 1000 ms after typing, while a tap shows the whole owner list at once.
        ownerInput.setAutoCompleteDelay(1000);
        ownerInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int inputLength = s.length();
            }
        });
        ownerInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ownerInput.showDropDown();
            }
        });
        ownerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the rows the drop-down shows, which typing filters.
                selectedItem = (SelectableItem3) adapterView.getItemAtPosition(position);
            }
        });
        ownerInput.setAdapter(itemAdapter);

        // Shows a due date passed to the amount constructor; fillFields may overwrite it later.
        if (dueDate != null)
            dateInput.setText(DateTimeUtils.formatDate(dueDate));
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        List<SelectableItem> accounts;
        try {
            // If loading the customer's accounts fails, an error dialog appears and the rest of
            // setup is skipped. That leaves the bank adapter, its listeners, the owner enable
            // state, the code length filter and the code hint unset.
            accounts = ServiceLocator.getAttachmentService().getBankAccounts(receipt.getAnswer().getId());
        } catch (BusinessException ex) {
            UiHelper.showExceptionDialog(getActivity(), R.string.errorWhileAddingElement, ex);
            return;
        }

        ArrayAdapter<SelectableItem> accountAdapter = new BaseArrayAdapter<>(getActivity(), R.layout.list_item_text_view,
                accounts);
        accountAdapter.setDropDownViewResource(R.layout.list_item_simple);

        bankInput.setAutoCompleteDelay(1000);
        bankInput.setOnClickListener(this::showBankDropDown);
        bankInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the text away from the chosen account clears the account and its details.
                if (selectedAccount != null
                        && !s.toString().equalsIgnoreCase(selectedAccount.getAutoCompleteText())) {
                    selectedAccount = null;
                    ownerInput.setText("");
                    nameLayout.getEditText().setText("");
                    branchLayout.getEditText().setText("");
                    selectedItem = null;
                    // Re-enables the cleared owner fields only if the customer permits free entry.
                    setOwnerFieldsEnabled();
                }
            }
        });
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the rows the drop-down shows, which typing filters.
                selectedAccount = (SelectableItem) parent.getItemAtPosition(position);
                // The account's summary goes into the name field and its name into the branch
                // field.
                nameLayout.getEditText().setText(selectedAccount.getSummary());
                branchLayout.getEditText().setText(selectedAccount.getName());

                // Scans the owner list for the entry whose id equals the account type's id. On a
                // match it selects that owner and locks the three fields; with no match, the owner
                // fields stay as they were.
                for (int i = 0; i < itemList.size(); i++) {
                    if (selectedAccount.getType().getId().equals(itemList.get(i).getId())) {
                        selectedItem = itemList.get(i);
                        ownerInput.setText(selectedItem.getName());
                        ownerInput.setEnabled(false);
                        nameLayout.setEnabled(false);
                        branchLayout.setEnabled(false);
                        break;
                    }
                }
            }
        });
        bankInput.setAdapter(accountAdapter);

        // Sets the initial owner-field state from the customer check, before any account is
        // picked.
        setOwnerFieldsEnabled();
        InputFilter.LengthFilter[] filterArray1 = new InputFilter.LengthFilter[1];
        // Caps the code at 16 characters. Together with the minimum-length check in validateInput,
        // any non-empty code must be exactly 16 characters.
        filterArray1[0] = new InputFilter.LengthFilter(16);
        codeInput.setFilters(filterArray1);

        // When the mandatory-code setting is on, the code hint is replaced by the R.string.sayad
        // text.
        if (PelriVoSettings.isSayadRegistrationMandatory())
            ((TextInputLayout) rootView.findViewById(R.id.text_layout_code))
                    .setHint(codeInput.getContext().getString(R.string.sayad));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pulls the sixteen-digit lines from the scanned text. One line fills the code directly,
        // several open a choice dialog, and none shows an empty-result message.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("result");
            ReceiptTemplateParser parser = new ReceiptTemplateParser(qrCode);
            ArrayList<String> candidates = parser.extractSixteenDigitLines();
            if (candidates.size() == 1)
                codeInput.setText(candidates.get(0));
            else if (candidates.size() > 1)
                showScanResultChoices(candidates);
            else {
                UiHelper.showSimpleMessageDialog(getActivity(), R.string.errorWhileAddingElement,
                        getString(R.string.scanResultEmpty));
            }

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the title, lets the window resize above the keyboard, and pins the dialog to the
        // top of the screen.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().getAttributes().gravity = Gravity.TOP;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates and prepares rootView, so that view is returned instead of the
        // base result.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected boolean validateInput() {
        if (!super.validateInput())
            return false;

        // A cheque number that is blank after trimming blocks saving.
        if (numberInput.getText().toString().trim() == null || numberInput.getText().toString().trim().equals("")) {
            UiHelper.showErrorDialog(getActivity(), R.string.errorWhileSavingDocument, R.string.chequeNumberIsRequired);
            return false;
        }

        // A code is required only while the mandatory-code setting is on.
        if (PelriVoSettings.isSayadRegistrationMandatory() && (codeInput.getText() == null
                || codeInput.getText().toString().isBlank())) {
            UiHelper.showErrorDialog(getActivity(), R.string.errorWhileSavingDocument, R.string.sayadCodeMandatory);
            return false;
        }

        // The length test uses the untrimmed text, so spaces count. For example, a 15-digit code
        // fails and a 16-digit code passes.
        if (codeInput.getText().toString().trim() != null && !codeInput.getText().toString().trim().equals("")
                && codeInput.getText().toString().length() < 16) {
            UiHelper.showErrorDialog(getActivity(), R.string.errorWhileSavingDocument,
                    R.string.codeShouldBeSixteenDigit);
            return false;
        }

        // When the customer may not enter bank details freely, a bank account must be picked from
        // the drop-down.
        if (!ReadinessChecks.canRegisterBankAccountForCustomer(receipt.getAnswer().getId()) && selectedAccount == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.errorWhileSavingDocument, R.string.bankCouldNotBeEmpty);
            return false;
        }

        return true;
    }
}
