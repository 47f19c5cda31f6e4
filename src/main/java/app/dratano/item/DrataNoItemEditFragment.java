/*
 * Lets the user add or edit a single order line by picking a product from a suggestion list, a
 * unit from a spinner and a quantity, then writing the result back on submit. The constructor
 * copies the original line's product, status and unit, and keeps any unit-lookup exception until
 * onAttach can show it. onAttach must run before bindProductInput or calculatePrice, because both
 * read drataNoActivity. Picking a different product resets the unit, rebuilds the spinner and
 * opens a policy request. submit turns the selections into a fresh OrderLine and stores it only if
 * the duplicate check passes.
 */
package app.dratano.item;

import app.dialog.freeproduct.FreeProductItemDialog;
import app.distribution.query.ProductUnits;
import app.model2.AbstractDocument;
import app.model2.DocumentRecord;
import app.model2.ListContainer;
import app.model2.NonDefinitiveInvoice;
import app.model2.OrderData;
import app.model2.OrderLine;
import app.model2.Product2;
import app.model2.ProductDetail;
import app.model2.ProductUnit;
import app.model2.SalesDocument;
import app.orderui.AssignmentSummaryListener;
import app.pricing2.StockAllocator;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import java.util.ArrayList;
import java.util.List;

public class DrataNoItemEditFragment extends FreeProductItemDialog {
    protected DrataNoActivity drataNoActivity;
    protected BaseDrataNoItemAdapter productSuggestions;
    protected Product2 selectedMaterial;
    protected ProductUnit selectedUnit;
    /**
     * Holds an exception thrown in the constructor, when no activity is available to show it;
     * onAttach shows it once and then clears it.
     */
    private BusinessException unitLookupError;

    public DrataNoItemEditFragment(List<OrderLine> existingItems, AbstractDocument parentDoc, OrderLine originalItem, AssignmentSummaryListener listener, SalesDocument document) {
        super(existingItems, parentDoc, originalItem, document, listener);
        if (this.originalItem != null) {
            this.selectedMaterial = originalItem.getProduct();
            try {
                // If this lookup throws, selectedUnit stays null, so validateInput rejects
                // submission until initSpinner or the spinner supplies a unit.
                this.selectedUnit = ServiceLocator.getProductService().findSaleItemForProduct(originalItem.getProduct().getId(), originalItem.getDetails().getId());
            } catch (BusinessException ex) {
                this.unitLookupError = ex;
            }
            // selectedItem carries the line's status and is copied into the new line in submit.
            this.selectedItem = originalItem.getStatus();
        }
    }

    /**
     * Names keep the order of the units list, so spinner position i maps back to units.get(i) in
     * the selection listener.
     */
    private List<String> toUnitNames(List<ProductUnit> units) {
        List<String> names = new ArrayList<>();
        for (ProductUnit unit : units) {
            names.add(unit.getTitle());
        }
        return names;
    }

    @Override
    protected boolean usesPriceList() {
        SalesDocument document = this.parentDoc;
        // Uses the same document-type test as calculatePrice, so a price list is reported exactly
        // when calculatePrice may return a result.
        return document instanceof ListContainer || (document instanceof NonDefinitiveInvoice);
    }

    protected List<ProductUnit> getUnits() {
        // Needs selectedMaterial to be non-null; initSpinner returns early before calling this
        // when no product is chosen.
        return this.selectedMaterial.getAttributes();
    }

    /**
     * Returns null for other document types and also when the build call throws, so callers must
     * handle a missing result. drataNoActivity is set in onAttach, so this must run after attach.
     */
    @Override
    protected ProductUnits calculatePrice(DocumentRecord currentOrderDetailDto) {
        SalesDocument document = this.parentDoc;
        if (!(document instanceof ListContainer) && !(document instanceof NonDefinitiveInvoice)) {
            return null;
        }
        // True for ListContainer and false for NonDefinitiveInvoice; the other types already
        // returned null above.
        boolean isNoDocument = document instanceof ListContainer;
        try {
            // Builds the line from the chosen product, the document's current items and the
            // activity's removed items, tagged with this record's id; a BusinessException is
            // swallowed and null is returned.
            return StockAllocator.buildLine(this.selectedMaterial,
                    this.drataNoActivity.getDocumentHolder().getDocument().getDrataNoItems(),
                    false, null,
                    this.drataNoActivity.getRemovedItems(),
                    isNoDocument,
                    false,
                    currentOrderDetailDto.getId());
        } catch (BusinessException ignored) {
        }
        return null;
    }

    @Override
    protected boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        // A null unit means the lookup failed or a new product was picked without a unit, so the
        // product text is cleared to force a fresh pick.
        if (this.selectedUnit == null) {
            this.productInput.setText("");
            UiHelper.showErrorDialog(getActivity(), R.string.title_dialogCancel, R.string.error_invalid_product_input);
            return false;
        }
        return true;
    }

    @Override
    protected void submit() {
        OrderLine orderDetail = new OrderLine();
        orderDetail.setProduct(this.selectedMaterial);
        orderDetail.setStatus(this.selectedItem);
        orderDetail.setDetails(this.selectedUnit.getUnit());
        // Double.valueOf throws NumberFormatException if the quantity text is empty or not a
        // number.
        orderDetail.setAmount(Double.valueOf(this.quantityInput.getText().toString()));
        // When a policy request exists, its discount is set as the unit and its summary replaces
        // the status set just above.
        if (this.policyRequest != null) {
            orderDetail.setUnit(this.policyRequest.getDiscount());
            orderDetail.setStatus(this.policyRequest.getSummary());
        }
        // The line is stored only when checkDuplicate returns true; in edit mode the fields are
        // copied onto originalItem so the existing list entry stays in place, and the value from
        // setUnit is not copied.
        if (checkDuplicate(orderDetail, this.existingItems)) {
            if (this.editMode) {
                this.originalItem.setProduct(orderDetail.getProduct());
                this.originalItem.setStatus(orderDetail.getStatus());
                this.originalItem.setDetails(orderDetail.getDetails());
                this.originalItem.setAmount(orderDetail.getAmount());
                refreshParent();
            } else {
                addItem(orderDetail);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sales_doc_item_edit_dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a DrataNoActivity or this cast throws.
        this.drataNoActivity = (DrataNoActivity) context;
        // The stored constructor error can be shown now that getActivity returns the host;
        // clearing it means it is shown only once.
        if (this.unitLookupError != null) {
            UiHelper.showExceptionDialog(getActivity(), R.string.strErr_get_Information, this.unitLookupError);
            this.unitLookupError = null;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Candidates are filled only when usesCustomer is set and the parent document is not
        // OrderData, the same rule the product click listener applies.
        if (!this.usesCustomer || (this.parentDoc instanceof OrderData)) {
            return;
        }
        fillCandidates(this.selectedMaterial);
    }

    @Override
    protected void bindProductInput() {
        super.bindProductInput();
        try {
            // The adapter starts with an empty list; if creating it throws, productSuggestions
            // stays null and that null is what setAdapter receives below.
            this.productSuggestions = this.drataNoActivity.createProductAdapter(new ArrayList<>());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.strErr_get_Information, e);
        }
        if (this.originalItem != null) {
            this.productInput.setText(this.originalItem.getProduct().getName());
        }
        this.productInput.setOnItemClickListener((parent, view, position, id) -> {
            // selectionChanged is worked out from the previous product before selectedMaterial is
            // replaced, by comparing ids; a first pick counts as a change.
            Product2 prev = this.selectedMaterial;
            boolean selectionChanged = prev == null || !prev.getId().equals(((Product2) parent.getItemAtPosition(position)).getId());
            Product2 selectedProduct = (Product2) parent.getItemAtPosition(position);
            try {
                // If loading throws, selectedMaterial keeps its previous value, while
                // selectionChanged has already been decided from the clicked row.
                this.selectedMaterial = ServiceLocator.getProductService().loadSaleForEdit(selectedProduct.getId(), true);
            } catch (BusinessException ex) {
                UiHelper.showExceptionDialog(getActivity(), R.string.strErr_get_Information, ex);
            }
            if (selectionChanged) {
                // Clearing the unit makes initSpinner fall back to the new product's first
                // attribute.
                this.selectedUnit = null;
                initSpinner();
                if (this.usesCustomer && !(this.parentDoc instanceof OrderData)) {
                    fillCandidates(this.selectedMaterial);
                } else {
                    this.quantityInput.requestFocus();
                }
                openPolicyRequest(this.selectedMaterial, true);
            }
        });
        this.productInput.setAdapter(this.productSuggestions);
        if (!this.editMode) {
            this.productInput.requestFocus();
        }
        if (!this.editMode) {
            requestProductFocus();
        }
    }

    @Override
    protected void initSpinner() {
        super.initSpinner();
        if (this.selectedMaterial == null) {
            return;
        }
        final List<ProductUnit> units = getUnits();
        // Each unit gets a back-reference to the chosen product before the units are shown.
        for (ProductUnit unit : units) {
            unit.setProduct(this.selectedMaterial);
        }
        final ArrayAdapter<String> adapter = new SpinnerAdapter2<>(getActivity(), R.layout.drop_down_list_item, toUnitNames(units));
        adapter.setDropDownViewResource(R.layout.drop_down_list_item);
        this.unitSpinner.setAdapter(adapter);
        this.unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DrataNoItemEditFragment.this.selectedUnit = units.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Product2 product2 = this.selectedMaterial;
        // When no unit is chosen yet, the product's first attribute becomes the default.
        if (product2 != null && this.selectedUnit == null) {
            this.selectedUnit = product2.getFirstAttribute();
        }
        if (this.selectedUnit != null || this.originalItem != null) {
            // Selects the row whose unit id matches selectedUnit; if no row matches, the spinner
            // keeps its default position.
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).getId().equals(this.selectedUnit.getId())) {
                    this.unitSpinner.setSelection(i, true);
                    return;
                }
            }
        }
    }

    @Override
    protected void initQuantityInput() {
        super.initQuantityInput();
        if (this.originalItem != null) {
            // String.valueOf gives the double's text, so an amount of 3 is shown as "3.0".
            this.quantityInput.setText(String.valueOf(this.originalItem.getAmount()));
        }
        // Moves the caret to the end of the text, for example position 3 for "3.0", so typing
        // continues after the existing value.
        if (this.quantityInput.getText() != null && !this.quantityInput.getText().toString().isEmpty()) {
            EditText editText = this.quantityInput;
            editText.setSelection(editText.getText().toString().length());
        }
    }
}
