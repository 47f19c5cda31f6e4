/*
 * Dialog for adding or editing one OrderLine of an assignment, built on FreeProductItemDialog. The
 * user picks a product from getAvailableProducts, whose source depends on the document's rank.
 * initSpinner then lists that product's links by unit name and preselects a unit, and each unit
 * choice refills the quantity through initQuantityInput from the listener's remaining amount.
 * submit builds a fresh OrderLine, checks it for duplicates and against the remaining amount, then
 * either copies its values onto the edited line or adds it. FIXED_COMBINED documents lock both the
 * unit and the quantity inputs.
 */
package app.orderui;

import app.dialog.freeproduct.FreeProductItemDialog;
import app.model2.AbstractDocument;
import app.model2.Link;
import app.model2.OrderData;
import app.model2.OrderLine;
import app.model2.ProductUnit;
import app.model2.SalesDocument;
import app.model2.SelectableItem2;
import R.CombinationType;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;

import com.sg.norsalor.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssignmentItemEditFragment extends FreeProductItemDialog {

    /**
     * The chosen selectable product; it stays null until the constructor finds a match or the user
     * clicks a row, and validateInput blocks submit while it is null.
     */
    protected SelectableItem2 selectedOrder;
    /**
     * The chosen unit link; submit reads its unit data, so a unit must be selected before
     * submitting.
     */
    protected Link selectedSubItem;

    public AssignmentItemEditFragment(List<OrderLine> items, AbstractDocument document, OrderLine item, AssignmentSummaryListener listener, SalesDocument parentDoc) {
        super(items, document, item, parentDoc, listener);
        // A null originalItem means a new line is being added; otherwise the line's status and
        // product are restored before the views are built.
        if (originalItem != null) {
            selectedItem = originalItem.getStatus();
            selectInitialProduct();
        }
    }

    /**
     * Keeps the order of subItems, so a spinner position indexes the same link in both lists.
     */
    private List<String> extractNames(List<Link> subItems) {
        List<String> list = new ArrayList<>();
        for (Link subItem : subItems) {
            list.add(subItem.getUnitData().getName());
        }
        return list;
    }

    /**
     * Matches on product id; if several entries share the id the last one wins, and if none
     * matches selectedOrder stays null.
     */
    private void selectInitialProduct() {
        for (SelectableItem2 selectableItem : this.getAvailableProducts()) {
            if (originalItem.getProduct().getId().equals(selectableItem.getProduct().getId())) {
                this.selectedOrder = selectableItem;
            }
        }
    }

    // The new item's value must not exceed what remains, plus the edited item's former value.
    protected boolean validateQuantity(OrderLine selectedItem, OrderLine originalItem) {
        // The line's value is amount times the unit factor, for example 3 × 2.5 = 7.5.
        BigDecimal price = BigDecimal.valueOf(selectedItem.getAmount()).multiply(BigDecimal.valueOf(listener.findPrice(selectedItem.getProduct(), selectedItem.getDetails())));
        // Rounds up to 5 decimals, the same rounding calculateTotal applies, so both sides compare
        // on one scale.
        price = price.setScale(5, RoundingMode.CEILING);
        // A line without a matching factor counts as 0 in the summary's total, so it gives back 0.
        Double formerPrice = originalItem != null ? listener.findPrice(originalItem.getProduct(), originalItem.getDetails()) : null;
        // Editing credits back the old line's value. For example, a remaining amount of 2.0 plus
        // an old line of 2 × 1.5 gives 5.0 available, so a new 3 × 1.5 = 4.5 passes.
        Double remaining = originalItem != null ? listener.getRemainingAmount() + originalItem.getAmount() * (formerPrice != null ? formerPrice : 0.0) : listener.getRemainingAmount();
        if (remaining >= price.doubleValue()) {
            return true;
        } else {
            UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.assignment_item_order_error);
            return false;
        }
    }

    @NonNull
    protected List<SelectableItem2> getAvailableProducts() {
        // A set removes entries that are equal, and the returned list does not keep the source
        // order; ranks other than the three handled here give an empty list.
        Set<SelectableItem2> items = new HashSet<>();
        if (document.getRank().equals(CombinationType.COMBINED.value())) {
            // For both SINGLE and COMBINED, the delivery items are used when present, and the
            // payment items only when the delivery list is empty.
            if (!document.getDelivery().getSelectableItems().isEmpty()) {
                items.addAll(document.getDelivery().getSelectableItems());
            } else if (document.getPayment().getSelectableItems() != null) {
                items.addAll(document.getPayment().getSelectableItems());
            }
        } else if (document.getRank().equals(CombinationType.SINGLE.value())) {
            if (!document.getDelivery().getSelectableItems().isEmpty()) {
                items.addAll(document.getDelivery().getSelectableItems());
            } else if (document.getPayment().getSelectableItems() != null) {
                items.addAll(document.getPayment().getSelectableItems());
            }
        } else if (document.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
            // This branch reads the edited line's entries, so with FIXED_COMBINED the dialog must
            // be opened on an existing line.
            if (originalItem.getEntries() != null) {
                items.addAll(originalItem.getEntries());
            }
        }
        return new ArrayList<>(items);
    }

    @Override
    protected boolean validateInput() {
        if (super.validateInput()) {
            if (selectedOrder == null) {
                // Typed text without a picked row is cleared, so the user has to choose from the
                // list.
                productInput.setText("");
                UiHelper.showErrorDialog(getActivity(), R.string.invalid_data, R.string.invalid_product);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void submit() {
        OrderLine item = new OrderLine();
        item.setProduct(selectedOrder.getProduct());
        // The status and unit may be replaced just below when a policy request exists.
        item.setStatus(selectedItem);
        item.setDetails(selectedSubItem.getUnitData());
        item.setAmount(Double.valueOf(quantityInput.getText().toString()));
        item.setSelected(true);
        if (policyRequest != null) {
            item.setUnit(policyRequest.getDiscount());
            item.setStatus(policyRequest.getSummary());
        }
        // checkDuplicate returning false stops the submit before any validation or change.
        if (!checkDuplicate(item, existingItems)) {
            return;
        }
        if (editMode) {
            // Validation runs before any field is copied, so a rejected edit leaves the original
            // line unchanged.
            if (!validateQuantity(item, originalItem)) {
                return;
            }
            // The existing line is changed in place, so the summary's list holds the new values
            // when refreshParent runs.
            originalItem.setProduct(item.getProduct());
            originalItem.setStatus(item.getStatus());
            originalItem.setDetails(item.getDetails());
            originalItem.setAmount(item.getAmount());
            originalItem.setUnit(item.getUnit());
            originalItem.setSelected(true);
            refreshParent();
        } else {
            // A new line has no former value to credit back, so only the remaining amount counts.
            if (!validateQuantity(item, null)) {
                return;
            }
            addItem(item);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.worksheet_item_add_assignment;
    }

    @Override
    protected void clearInputs() {
        super.clearInputs();
        // Forgetting the product also makes initSpinner return early until a new product is
        // picked.
        selectedOrder = null;

    }

    @Override
    protected void initViews() {
        super.initViews();
        SelectableItem2 oldItem = selectedOrder;
        // Customer candidates are filled only outside OrderData parents, seeded with the product
        // that was selected before the views were rebuilt.
        if (usesCustomer && !(parentDoc instanceof OrderData)) {
            fillCandidates(oldItem != null ? oldItem.getProduct() : null);
        }
    }

    @Override
    protected void bindProductInput() {
        super.bindProductInput();
        final List<SelectableItem2> items = getAvailableProducts();
        // Passing parentDoc lets the adapter set prices and show descriptions when the parent is
        // an OrderData.
        AssignmentItemAdapter adapter = new AssignmentItemAdapter(getActivity(), 0, items, parentDoc);
        productInput.setAdapter(adapter);
        if (originalItem != null) {
            productInput.setText(originalItem.getProduct().getName());
        }
        // Focus jumps to the product field only when adding a line.
        if (!editMode) {
            productInput.requestFocus();
        }
        productInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean changed = true;
                // Picking the same product id again keeps the current unit, status and policy.
                if (selectedOrder != null && selectedOrder.getProduct().getId().equals(((SelectableItem2) parent.getItemAtPosition(position)).getProduct().getId())) {
                    changed = false;
                }
                final SelectableItem2 item = (SelectableItem2) parent.getItemAtPosition(position);
                selectedOrder = item;
                if (changed) {
                    // The unit and status are cleared before initSpinner, so its default-unit
                    // step, which runs only while selectedSubItem is null, preselects a unit for
                    // the new product.
                    selectedSubItem = null;
                    selectedItem = null;
                    initSpinner();
                    if (usesCustomer && !(parentDoc instanceof OrderData)) {
                        fillCandidates(selectedOrder.getProduct());
                    } else {
                        quantityInput.requestFocus();
                    }
                    // Runs on every product change, after the unit spinner has been rebuilt.
                    openPolicyRequest(item.getProduct(), true);
                }
            }
        });
    }

    @Override
    protected void initSpinner() {
        super.initSpinner();
        SelectableItem2 selectedOrder = this.selectedOrder;
        if (selectedOrder == null) {
            return;
        }
        // Spinner positions map one to one onto these links, because the spinner labels come from
        // the same list.
        List<Link> subItems = selectedOrder.getLinks();
        ArrayAdapter<String> adapter;
        adapter = new SpinnerAdapter2<>(getActivity(), 2131559063, extractNames(subItems));
        adapter.setDropDownViewResource(2131559063);
        unitSpinner.setAdapter(adapter);

        final List<Link> finalList = subItems;
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection replaces the unit and refills the quantity for that unit's
                // factor.
                selectedSubItem = finalList.get(position);
                initQuantityInput();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Preselect the product's default unit.
        if (this.selectedOrder != null && selectedSubItem == null) {
            // The middle loop only confirms that a link exists for the default unit, and the inner
            // loop finds its spinner position; break leaves only the inner loop, so if several
            // defaults exist the last one wins.
            for (ProductUnit puItem : this.selectedOrder.getProduct().getProductUnits()) {
                if (puItem.isDefault()) {
                    for (Link subItem : this.selectedOrder.getLinks()) {
                        if (subItem.getUnitData().getId().equals(puItem.getMeasurement().getId())) {
                            for (int i = 0; i < subItems.size(); i++) {
                                if (subItems.get(i).getUnitData().getId().equals(puItem.getMeasurement().getId())) {
                                    unitSpinner.setSelection(i, true);
                                    this.selectedSubItem = subItems.get(i);
                                    initQuantityInput();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The edited line's unit is selected after the default, so it is what the spinner shows.
        if (originalItem != null && originalItem.getDetails() != null) {
            for (int i = 0; i < subItems.size(); i++) {
                if (subItems.get(i).getUnitData().getId().equals(originalItem.getDetails().getId())) {
                    unitSpinner.setSelection(i, true);
                    break;
                }
            }
        }

        if (document.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
            unitSpinner.setEnabled(false);
        }

    }

    @Override
    protected void initQuantityInput() {
        super.initQuantityInput();
        // When editing, the stored amount is shown. When adding, the remaining amount is converted
        // into the unit: a remaining 10 with factor 2.5 gives 4.0, and a factor of 1.0 skips the
        // division.
        if (originalItem != null) {
            quantityInput.setText(String.valueOf(originalItem.getAmount()));
        } else if (!editMode && selectedSubItem != null) {
            if (selectedSubItem.getValue().equals(1.0)) {
                quantityInput.setText(String.valueOf(listener.getRemainingAmount()));
            } else {
                quantityInput.setText(String.valueOf(listener.getRemainingAmount() / selectedSubItem.getValue()));
            }
        }
        // Moves the cursor to the end of the prefilled text so typing appends to it.
        if (quantityInput.getText() != null && !quantityInput.getText().toString().isEmpty()) {
            quantityInput.setSelection(quantityInput.getText().toString().length());
        }
        if (document.getRank().equals(CombinationType.FIXED_COMBINED.value())) {
            quantityInput.setEnabled(false);
        }
    }
}
