/*
 * Dialog for adding or editing one PelriVoRequestItemData line. The constructor takes the caller's
 * line list, a list of related lines, the line and a finish listener, and treats the call as an
 * edit when the list already contains the line. onCreateView inflates the layout and setupViews
 * fills title, amount, product unit spinner, partner label, reason spinner and buttons, whose
 * listeners keep the choices in fields. OK first checks the return count, then save copies those
 * fields into the line, validates it against both lists and either adds it or only notifies, in
 * both cases calling the listener and dismissing.
 */
package app.calc;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.Resource2;
import app.model2.PelriVoRequestItemData;
import model.SalesDocItem;
import app.service.ContractService;
import app.service.SalesService;
import app.service.SettingsService;
import app.util.AppUtils;
import app.util.SessionManager;
import app.ui.numeric.SpinnerAdapter2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class PelriVoItemDialog extends DialogFragment {

    /**
     * Caller's list; a new line is appended to it on save, so the caller sees the change without a
     * copy being passed back.
     */
    private List<PelriVoRequestItemData> items;
    /**
     * Only searched for duplicates, never changed here.
     */
    private List<PelriVoRequestItemData> relatedItems;
    /**
     * True when items already held the line at construction; save then only notifies instead of
     * adding.
     */
    private boolean editing;
    private OnFinishedListener listener;
    private PelriVoRequestItemData item;
    private View rootView;
    private TextView customerView;
    private EditText amountField;
    private Spinner productSpinner;
    /**
     * Set by the product spinner's listener, or at setup by findMatchingProduct; written to the
     * line on save.
     */
    private ProductUnit selectedProduct;
    private DmSpinner reasonSpinner;
    /**
     * Null means the leading "all" entry is chosen; otherwise one of the loaded reasons.
     */
    private Resource2 selectedReason;
    private ContractService returnReasonService;
    /**
     * Same reference as item when editing, null when adding; checkDuplicates uses it to skip the
     * edited line and to skip all checks for a read-only line.
     */
    private PelriVoRequestItemData originalItem;
    private SalesService documentService;
    private SettingsService settings;

    /**
     * The system's, on recreation: the lines, the line and the listener are lost, so onCreateView closes it.
     */
    public PelriVoItemDialog() {
    }

    /**
     * The list passed as items must accept additions, since addItemAndClose appends the line to
     * it.
     */
    public PelriVoItemDialog(List<PelriVoRequestItemData> items, List<? extends SalesDocItem> list, PelriVoRequestItemData item, OnFinishedListener listener) {
        super();
        this.documentService = ServiceLocator.getSalesService();
        this.settings = ServiceLocator.getSettingsService();
        this.item = item;
        this.items = items;
        // This cast is unchecked, so relatedItems must hold only PelriVoRequestItemData or
        // the loop in checkDuplicates throws.
        this.relatedItems = (List<PelriVoRequestItemData>) list;
        this.listener = listener;
        // contains uses the line's equals, so an equal but distinct line also puts the dialog into
        // edit mode.
        editing = items.contains(item);
        if (editing)
            this.originalItem = item;
        this.returnReasonService = ServiceLocator.getContractService();
    }


    /**
     * The line is added before the listener runs so the listener already sees it in the list.
     */
    private void addItemAndClose() {
        items.add(item);
        listener.onFinished();
        getDialog().dismiss();
    }

    /**
     * Returns false and shows a message with the product code and name of the first clash: a line
     * with the same product id and an equal unit pair, where two null pairs also count as equal.
     * When editing, the line with the original's guid is skipped so the edited line never clashes
     * with itself; when the original is read-only, no line is compared and the result is true.
     */
    private boolean checkDuplicates(PelriVoRequestItemData newItem, List<PelriVoRequestItemData> items) {
        for (PelriVoRequestItemData item : items) {

            if (originalItem == null || !originalItem.isReadOnly()) {

                AutoCompletePair itemAutoComplete = item.getUnit();
                AutoCompletePair newItemAutoComplete = newItem.getUnit();

                if (item.getProduct().getId().equals(newItem.getProduct().getId())
                        && ((itemAutoComplete == null && newItemAutoComplete == null) || (itemAutoComplete != null && newItemAutoComplete != null && itemAutoComplete.equals(newItemAutoComplete)))) {
                    if (originalItem != null && (originalItem == null || originalItem.getGuid().equals(item.getGuid())))
                        continue;
                    String duplicateFoundMessage = getActivity().getString(R.string.duplicateEntryFound) + "\n %s-%s";
                    UiHelper.showSimpleMessageDialog(getActivity(), R.string.quantity_zero,
                            String.format(duplicateFoundMessage, item.getProduct().getCode(), item.getProduct().getName()));
                    return false;
                }
            }
        }
        return true;
    }

    private void notifyAndDismiss() {
        listener.onFinished();
        getDialog().dismiss();
    }

    /**
     * Picks the unit whose measurement secondary id equals the source item's version; with no
     * match it falls back to the first unit, so an empty list throws IndexOutOfBoundsException.
     */
    private ProductUnit findMatchingProduct(List<ProductUnit> deliveries) {
        for (ProductUnit du : deliveries) {
            if (du.getMeasurement().getSecondaryId().equals(item.getUnit().getItem().getVersion()))
                return du;
        }
        return deliveries.get(0);
    }

    private List<String> toProductNames(List<ProductUnit> deliveries) {
        final List<String> names = new ArrayList<String>();
        for (ProductUnit item : deliveries) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * On a BusinessException the error is shown and an empty list is returned, so the spinner then
     * offers only the "all" entry.
     */
    private List<Resource2> loadReasons() {

        List<Resource2> resources = new ArrayList<Resource2>();
        try {
            resources.addAll(this.returnReasonService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            UiHelper.showSimpleMessageDialog(getActivity(), R.string.quantity_zero, e.getMessage());
        }
        return resources;

    }

    /**
     * The "all" label at index 0 shifts each reason by one: reason i sits at spinner position i +
     * 1, which the selection listener and the default lookup rely on.
     */
    private List<String> toReasonNames(List<Resource2> resources) {
        final List<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(R.string.all));
        for (final Resource2 item : resources) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * An empty amount, or a missing reason when the settings make it mandatory, stops the save
     * with an error dialog; otherwise the line is updated in place before validate runs, so a
     * failed validation still leaves the new values on the line.
     */
    private void save() {
        if (this.amountField.getText() == null || this.amountField.getText().length() == 0)
            UiHelper.showErrorDialog(getActivity(), R.string.quantity_zero, 2131888591);
        else if (PelriVoSettings.isReturnReasonMandatoryForSave() && this.selectedReason == null)
            UiHelper.showErrorDialog(getActivity(), R.string.quantity_zero, R.string.return_reason_mandatory);
        else {

            this.item.setProductUnit(this.selectedProduct);
            // A non-numeric amount becomes a null rate, which validate rejects with the
            // zero-quantity message.
            item.setRate(AppUtils.isNumeric(amountField.getText().toString()) ? Double.valueOf(amountField.getText().toString()) : null);
            this.item.setTotalAmount(item.getTotalAmount());
            this.item.setDetail(this.selectedReason);
            // The item's tracking factor collection is copied from the source item of its unit pair.
            this.item.setBatch(this.item.getUnit().getItem().getSchedule());

            if (validate(item)) {
                if (editing) {
                    notifyAndDismiss();
                } else {
                    addItemAndClose();
                }
            }
        }

    }

    /**
     * setupAmountField reads getUnit().getItem() without a check, so the line must carry a unit
     * pair; the title, product spinner and partner label steps return early when it is null.
     */
    private void setupViews() {
        setupTitle();
        setupAmountField();
        setupProductSpinner();
        setupCustomerLabel();
        setupReasonSpinner();
        setupButtons();
    }

    private void setupButtons() {
        Button okButton = (Button) this.rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK saves only when validateReturnCount accepts the reason spinner's position;
                // close and cancel dismiss without calling save or the listener.
                if (PelriVoSettings.validateReturnCount(getActivity(), reasonSpinner.getSelectedItemPosition()))
                    save();
            }
        });

        View.OnClickListener closeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        };
        View closeButton = (ImageButton) this.rootView.findViewById(R.id.header_close);
        View cancelButton = (Button) this.rootView.findViewById(R.id.btn_cancel);
        closeButton.setOnClickListener(closeListener);
        cancelButton.setOnClickListener(closeListener);

    }

    private void setupCustomerLabel() {
        if (item.getUnit() == null)
            return;
        TextView partnerView = (TextView) this.rootView.findViewById(R.id.text_view_partner);
        partnerView.setText(String.format("%s %s",
                item.getUnit().getItem().getPrice(),
                item.getUnit().getItem().getCode()));
    }

    private void setupTitle() {
        this.customerView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        // The title is the source item's note, plus a second line with the schedule summary when a
        // schedule exists; String.valueOf turns a null note into the text "null".
        if (this.item.getUnit() != null) {
            String title = String.valueOf(this.item.getUnit().getItem().getNote());
            if (this.item.getUnit().getItem().getSchedule() != null)
                title += "\n" + this.item.getUnit().getItem().getSchedule().formatSummary();

            this.customerView.setText(title);
        }
    }

    private void setupProductSpinner() {
        if (this.item.getUnit() == null)
            return;
        productSpinner = (Spinner) this.rootView.findViewById(R.id.product_spinner);
        Product2 product;
        try {
            // The product is loaded by the item's group id and attached to every unit from
            // listDeliveries; if loading fails, the spinner gets no adapter and selectedProduct
            // stays as it was.
            product = documentService.findSale(this.item.getUnit().getItem().getGroupId(), true, true);
        } catch (BusinessException e1) {
            UiHelper.showSimpleMessageDialog(getActivity(), R.string.quantity_zero, e1.getMessage());
            return;
        }
        final List<ProductUnit> units = documentService.listDeliveries(this.item.getUnit().getItem().getGroupId(), true);
        for (final ProductUnit unit : units) {
            unit.setProduct(product);
        }

        ArrayAdapter<String> productAdapter = new SpinnerAdapter2<String>(getActivity(), R.layout.spinner_layout, toProductNames(units));
        productAdapter.setDropDownViewResource(R.layout.spinner_layout);
        productSpinner.setAdapter(productAdapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long ignored) {

                // Position indexes units directly because the adapter's names were built from the
                // same list in the same order.
                selectedProduct = units.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The initial choice comes from findMatchingProduct only when nothing is selected yet; the
        // loop then moves the spinner to the unit with the same id.
        if (this.item.getUnit().getItem() != null && selectedProduct == null)
            selectedProduct = findMatchingProduct(units);
        if (this.selectedProduct != null)
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).getId().equals(selectedProduct.getId())) {
                    this.productSpinner.setSelection(i, true);
                    break;
                }
            }
    }

    private void setupAmountField() {
        this.amountField = (EditText) this.rootView.findViewById(R.id.amountField);
        // A set rate overrides the source price as the prefilled amount; for example price 10 and
        // rate 3 leave 3 in the field.
        if (item.getUnit().getItem().getPrice() != null)
            this.amountField.setText(AppUtils.formatPlainDecimal(item.getUnit().getItem().getPrice().toString()));
        if (item.getRate() != null)
            this.amountField.setText(AppUtils.formatPlainDecimal(item.getRate().toString()));
        if (editing) {
            this.amountField.requestFocus();
            // When editing, the keyboard is requested after 200 ms and skipped if the fragment is
            // no longer attached (getActivity is null).
            this.amountField.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null)
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(amountField, 0);
                }
            }, 200);
        }
    }

    private void setupReasonSpinner() {

        this.reasonSpinner = (DmSpinner) this.rootView.findViewById(R.id.pelriVoItemReason);
        this.reasonSpinner.setNodeKey("SelectedReturnReason");
        this.reasonSpinner.setSaveSelectedItem(true);

        final List<Resource2> reasons = loadReasons();

        ArrayAdapter<String> reasonAdapter = new SpinnerAdapter2<String>(getActivity(), R.layout.spinner_layout,
                toReasonNames(reasons));
        reasonAdapter.setDropDownViewResource(R.layout.spinner_layout);
        this.reasonSpinner.setAdapter(reasonAdapter);
        this.reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long ignored) {
                if (postion == 0) {
                    selectedReason = null;
                } else {
                    selectedReason = reasons.get(postion - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only when no reason is selected yet does the user's default setting decide the first
        // selection.
        if (selectedReason == null) {
            // -1: no default reason, -2: restore the previously saved selection
            Long pelriVoDefaultReasonId = this.settings.findSettingId("DEFAULT_RETURN_REASON",
                    SessionManager.getInstance().getCurrentUserId());
            if (pelriVoDefaultReasonId == null || pelriVoDefaultReasonId.toString().equals("-1")) {
                this.reasonSpinner.setSelection(0);
            } else if (pelriVoDefaultReasonId.toString().equals("-2"))
                this.reasonSpinner.setLoadPreSelectedItem(true);
            else {
                // Any other setting value is a reason id; a match selects i + 1 because of the
                // leading "all" entry, and no match leaves the spinner unchanged.
                for (int i = 0; i < reasons.size(); i++) {
                    if (pelriVoDefaultReasonId.equals(reasons.get(i).getId())) {
                        this.reasonSpinner.setSelection(i + 1);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Checks the dialog's own line for a unit pair and newItem for product and rate; a rate that
     * is null or exactly 0 fails. items is searched before relatedItems and && stops at the first
     * clash, so at most one duplicate message appears.
     */
    public boolean validate(final PelriVoRequestItemData newItem) {

        if (item.getUnit() == null || newItem.getProduct() == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.quantity_zero, R.string.not_valid_data);
            return false;
        }
        if (newItem.getRate() == null || newItem.getRate().doubleValue() == 0) {
            UiHelper.showErrorDialog(getActivity(), R.string.quantity_zero, R.string.quantity_no_zero);
            return false;
        }

        return checkDuplicates(newItem, this.items) && checkDuplicates(newItem, this.relatedItems);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why the title is
        // removed here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (item == null) {
            dismissAllowingStateLoss();
            return null;
        }
        this.rootView = inflater.inflate(R.layout.return_permit_item, container, false);
        setupViews();
        // Touching outside does not dismiss; the keyboard starts hidden, except that
        // setupAmountField asks for it when editing.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return this.rootView;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "PelriVoRequestItemwithBaseDialog");
    }
}
