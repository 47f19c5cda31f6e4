/*
 * Edits one payment line by letting the user pick a product, a unit from that product's links, an
 * optional customer or tax record, a quantity, and a pricing record. These are held in
 * selectedOrder, selectedSubItem, selectedItem, quantityInput and selectedItem2. Each change to
 * product, unit or customer rebuilds the pricing spinner through updateItemSpinner, which needs
 * both a product and a unit before it offers any records. submit assembles an OrderLine from these
 * selections and, in edit mode, copies its fields onto the original line; otherwise it adds the
 * line. Products come from the document's delivery items, or from a single entry built by looking
 * up the document's parent id.
 */
package app.allocation;

import app.model2.AbstractDocument;
import app.model2.DocumentRecord;
import app.model2.Link;
import app.model2.MeasurementRecord;
import app.model2.OrderData;
import app.model2.OrderLine;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.SalesDocument;
import app.model2.SelectableItem2;
import app.model2.ProductInventoryData;

import app.orderui.AssignmentItemEditFragment;
import app.orderui.AssignmentSummaryListener;

import app.product.expiry.PriceHelper;

import app.sales.ServiceLocator;

import app.service.SalesService;

import app.ui.helpers.EqualityHelper;

import app.ui.numeric.SpinnerAdapter2;

import app.util.AppUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PaymentItemEditorFragment extends AssignmentItemEditFragment {

    private PricingRecord selectedItem2;

    protected Spinner itemSpinner;


    public PaymentItemEditorFragment(List<OrderLine> existingItems, AbstractDocument parentDoc, OrderLine originalItem, SalesDocument parent, AssignmentSummaryListener listener) {
        super(existingItems, parentDoc, originalItem, listener,parent);
    }

    /**
     * buildItemLabels(null) returns an empty list, so the spinner shows no choices.
     */
    private void setEmptyAdapter() {
        SpinnerAdapter2<String> valuesAdapter = new SpinnerAdapter2(getActivity(), 2131559063, buildItemLabels(null));

        valuesAdapter.setDropDownViewResource(2131559063);
        itemSpinner.setAdapter(valuesAdapter);

    }

    /**
     * Builds the record that stands for the user's own entry. Its id stays null, so
     * buildItemLabels gives it an empty label, and its amount comes from the typed quantity with
     * factor "0".
     */
    private PricingRecord createItem(Product2 stockRef, MeasurementRecord measureRef, double amount, DocumentRecord pricingTax) {
        PricingRecord item = new PricingRecord();

        item.setId(null);

        item.setStockId(stockRef.getId());

        item.setBatchId(measureRef.getId());

        item.setWarehouse(measureRef.getName());

        item.setDetail(pricingTax);


        item.setFactor(String.valueOf(0));

        item.computeAmount(amount);

        item.setComment(getActivity().getString(2131888645));

        return item;
    }


    /**
     * Looks up the product by the document's parent id. If the lookup throws BusinessException or
     * finds nothing, the returned entry has no product and no links. Otherwise each product
     * attribute's measurement becomes one Link, and these links feed the unit spinner in
     * initSpinner.
     */
    private SelectableItem2 createPaymentFromDocument(AbstractDocument document){
        SelectableItem2 item =new SelectableItem2();

        Long parentId=document.getParentId();

        List<Link> links=new ArrayList<>();

        Product2 product2 = null;

        SalesService salesService=ServiceLocator.getSalesService();
        try {
            product2 =salesService.findProductOrNull(parentId,true);
        } catch (BusinessException e) {
            e.printStackTrace();

        }


        if (product2 != null)
        {
            item.setProduct(product2);


            for (ProductUnit ref : product2.getAttributes()) {
                Link link = new Link();
                link.setUnitData(ref.getMeasurement());
                links.add(link);
            }

            item.setLinks(links);

        }

        return item;

    }



    /**
     * Records with a null id get an empty label. Others show the formatted factor and comment,
     * plus the record's label in parentheses when it is non-empty.
     */
    private List<String> buildItemLabels(List<PricingRecord> items) {
        List<String> labels = new ArrayList();

        if (items != null) {
            for (PricingRecord item : items) {
                String label = "";
                if (item.getId() != null) {
                    label = label + AppUtils.formatDecimal(item.getFactor()) + " " + item.getComment();
                    if ((item.getLabel() != null) && (!item.getLabel().isEmpty()))
                        label = label + " " + "(" + item.getLabel() + ")";
                }
                labels.add(label);
            }
        }
        return labels;
    }

    private void updateItemSpinner() {
        if ((this.selectedOrder == null) || (this.selectedSubItem == null)) {
            setEmptyAdapter();
            return;
        }
        List<PricingRecord> items = new ArrayList();
        // The user-built record always sits at index 0. An empty quantity text counts as zero;
        // any other text must parse as a double, or this throws.
        String quantityText = this.quantityInput.getText().toString();
        PricingRecord userItem = createItem(this.selectedOrder.getProduct(), this.selectedSubItem.getUnitData(), quantityText.isEmpty() ? 0 : Double.parseDouble(quantityText), this.selectedItem);
        items.add(userItem);
        // In edit mode, the original price is offered as the only extra choice when it is selected
        // and matches the current batch, product and tax; otherwise all prices found for the
        // product and unit are offered. Either way, the original price stays the preselected
        // record.
        if (this.originalItem != null) {
            if ((this.originalItem.getPrice().isSelected()) && (this.originalItem.getPrice().getBatchId().equals(this.selectedSubItem.getUnitData().getId())) && (this.originalItem.getProduct().getId().equals(this.selectedOrder.getProduct().getId())) && (EqualityHelper.areEquivalent(this.originalItem.getPrice().getTax(), this.selectedItem)))
                items.add(this.originalItem.getPrice());
            else
                items.addAll(PriceHelper.findPrices(this.selectedOrder.getProduct(), this.selectedSubItem.getUnitData()));
            this.selectedItem2 = this.originalItem.getPrice();
        } else {
            items.addAll(PriceHelper.findPrices(this.selectedOrder.getProduct(), this.selectedSubItem.getUnitData()));
            this.selectedItem2 = items.get(0);
        }
        SpinnerAdapter2<String> valuesAdapter = new SpinnerAdapter2(getActivity(), 2131559062, buildItemLabels(items));
        valuesAdapter.setDropDownViewResource(2131559062);
        this.itemSpinner.setAdapter(valuesAdapter);
        this.itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                PaymentItemEditorFragment.this.selectedItem2 = items.get(position);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // With exactly two entries, index 1 is chosen, which is the one extra record. Otherwise
        // the first record whose id equals selectedItem2's id is selected. In add mode
        // selectedItem2 is the user record, whose id is null, so with three entries it matches
        // index 0.
        if (items.size() != 2) {

            for (PricingRecord record : items)
                if (Objects.equals(record.getId(), this.selectedItem2.getId())) {
                    this.itemSpinner.setSelection(items.indexOf(record));
                    break;
                }
        } else
            this.itemSpinner.setSelection(1);
    }

    @Override
    protected void fillCandidates(Product2 product2) {
        super.fillCandidates(product2);

        // Clearing the customer text drops the customer or tax selection and rebuilds the pricing
        // choices.
        this.customerInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    PaymentItemEditorFragment.this.selectedItem = null;
                    updateItemSpinner();
                }
            }
        });
        this.customerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DocumentRecord selectedTax = (DocumentRecord) parent.getItemAtPosition(position);
                // Picking the same record id again only swaps the reference. A different record
                // moves focus to quantity and rebuilds the pricing choices.
                if ((PaymentItemEditorFragment.this.selectedItem != null) && (PaymentItemEditorFragment.this.selectedItem.getId().equals(selectedTax.getId()))) {
                    PaymentItemEditorFragment.this.selectedItem = selectedTax;
                } else {
                    PaymentItemEditorFragment.this.selectedItem = selectedTax;
                    PaymentItemEditorFragment.this.quantityInput.requestFocus();
                    updateItemSpinner();
                }
            }
        });
    }

    /**
     * Two lines match when both have neither unit nor status, when both units' details have equal
     * ids, or when both statuses are equivalent according to EqualityHelper.
     */
    @Override
    protected boolean isSameItem(OrderLine src, OrderLine item) {
        if ((src).getUnit() == null && (item).getUnit() == null && (src).getStatus() == null && (item).getStatus() == null) {
            return true;
        }
        if ((src).getUnit() != null && (item).getUnit() != null &&  (src).getUnit().getDetail().getId().equals((item).getUnit().getDetail().getId())) {
            return true;
        }

        return (src).getStatus() != null && (item).getStatus() != null && EqualityHelper.areEquivalent((src).getStatus(), (item).getStatus());
    }

    @Override
    protected void submit() {
        OrderLine item = new OrderLine();

        item.setProduct(this.selectedOrder.getProduct());


        // The customer or tax selection becomes the status unless a policy discount exists, in
        // which case the discount's detail replaces it.
        item.setStatus(this.selectedItem);

        if (this.policyRequest != null) {
            item.setUnit(this.policyRequest.getDiscount());
            if (this.policyRequest.getDiscount() != null)
                item.setStatus(this.policyRequest.getDiscount().getDetail());
        }

        item.setDetails(this.selectedSubItem.getUnitData());

        // Unlike updateItemSpinner, an empty quantity here is not treated as zero:
        // Double.parseDouble throws on empty text.
        item.setAmount(Double.valueOf(Double.parseDouble(this.quantityInput.getText().toString())));

        // Changes the chosen pricing record itself. In edit mode this record can be the original
        // line's price object.
        this.selectedItem2.computeAmount(Double.parseDouble(this.quantityInput.getText().toString()));

        item.setPrice(this.selectedItem2);
        item.setSelected(true);
        // Nothing is saved unless checkDuplicate returns true. In edit mode the fields are copied
        // onto the existing line, so the list that holds it sees the change without being
        // replaced.
        if (checkDuplicate(item, this.existingItems))
            if (this.editMode) {
                this.originalItem.setProduct(item.getProduct());
                this.originalItem.setStatus(item.getStatus());
                this.originalItem.setDetails(item.getDetails());
                this.originalItem.setAmount(item.getAmount());
                this.originalItem.setUnit(item.getUnit());
                this.originalItem.setSelected(true);
                this.originalItem.setPrice(item.getPrice());
                refreshParent();
            } else {
                addItem(item);
            }
    }

    @Override
    public int getLayoutId() {
        return 2131558891;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.itemSpinner = ((Spinner) this.rootView.findViewById(2131363878));
        // For OrderData parents, the customer input is wired in openPolicyRequest instead.
        if ((this.usesCustomer) && (!(this.parentDoc instanceof OrderData))) {
            SelectableItem2 selectableItem = this.selectedOrder;
            fillCandidates(selectableItem != null ? selectableItem.getProduct() : null);
        }
    }

    @Override
    protected void bindProductInput() {
        super.bindProductInput();
        this.productInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Clearing the product text drops the product and empties the pricing spinner.
                if (s.length() == 0) {
                    PaymentItemEditorFragment.this.selectedOrder = null;
                    PaymentItemEditorFragment.this.updateItemSpinner();
                }
            }
        });
        this.productInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays true when no product was selected before. Choosing the same product id
                // again only replaces the reference and keeps the unit, customer and pricing
                // choices.
                boolean modified = true;
                if (PaymentItemEditorFragment.this.selectedOrder != null) {
                    modified = !PaymentItemEditorFragment.this.selectedOrder.getProduct().getId().equals(((SelectableItem2) parent.getItemAtPosition(position)).getProduct().getId());
                }
                SelectableItem2 selectedProduct = (SelectableItem2) parent.getItemAtPosition(position);
                PaymentItemEditorFragment.this.selectedOrder = selectedProduct;

                if (modified) {
                    // Earlier unit and customer choices belong to the old product, so they are
                    // cleared before the unit spinner is rebuilt.
                    PaymentItemEditorFragment.this.selectedSubItem = null;
                    PaymentItemEditorFragment.this.selectedItem = null;
                    PaymentItemEditorFragment.this.initSpinner();

                    if ((PaymentItemEditorFragment.this.usesCustomer) && (!(PaymentItemEditorFragment.this.parentDoc instanceof OrderData)))
                        PaymentItemEditorFragment.this.fillCandidates(PaymentItemEditorFragment.this.selectedOrder.getProduct());
                    else
                        PaymentItemEditorFragment.this.quantityInput.requestFocus();

                    PaymentItemEditorFragment.this.openPolicyRequest(selectedProduct.getProduct(), true);

                    PaymentItemEditorFragment.this.updateItemSpinner();
                }
            }
        });
    }

    @Override
    protected void openPolicyRequest(Product2 product2, boolean load) {
        super.openPolicyRequest(product2, load);
        // For OrderData parents, customer suggestions are ProductInventoryData, and the stored
        // selection is each suggestion's detail. The current selection's text is written back into
        // the input.
        if (this.parentDoc instanceof OrderData) {
            this.customerInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        PaymentItemEditorFragment.this.selectedItem = null;
                        PaymentItemEditorFragment.this.updateItemSpinner();
                    }
                }
            });
            this.customerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductInventoryData suggestion = (ProductInventoryData) parent.getItemAtPosition(position);
                    if ((PaymentItemEditorFragment.this.selectedItem != null) && (PaymentItemEditorFragment.this.selectedItem.getId().equals(suggestion.getDetail().getId()))) {
                        PaymentItemEditorFragment.this.selectedItem = suggestion.getDetail();
                    } else {
                        PaymentItemEditorFragment.this.selectedItem = suggestion.getDetail();
                        PaymentItemEditorFragment.this.quantityInput.requestFocus();
                        PaymentItemEditorFragment.this.updateItemSpinner();
                    }
                }
            });
            if (this.selectedItem != null)
                this.customerInput.setText(this.selectedItem.getAutoCompleteText());
        }
    }

    /**
     * Without a product there are no links, so no unit listener is set. The selected spinner
     * position is used directly as an index into the product's links.
     */
    @Override
    protected void initSpinner() {
        super.initSpinner();
        if (this.selectedOrder == null)
            return;

        final List<Link> links = this.selectedOrder.getLinks();
        this.unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentItemEditorFragment.this.selectedSubItem = links.get(position);
                PaymentItemEditorFragment.this.initQuantityInput();
                PaymentItemEditorFragment.this.updateItemSpinner();
            }


            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    @NonNull
    protected List<SelectableItem2> getAvailableProducts() {
        // Duplicates collapse according to SelectableItem2's equals and hashCode, and the list
        // order follows the HashSet's iteration, not the delivery order. A null or empty delivery
        // list yields the single entry built from the document.
        HashSet<SelectableItem2> s = new HashSet<>();


        if( document.getDelivery().getItems()!=null   )
        {
            if( document.getDelivery().getItems().size()>0)
                s.addAll(document.getDelivery().getItems());
            else
                s.add(createPaymentFromDocument(document));
        }
        else
            s.add(createPaymentFromDocument(document));

        return new ArrayList<>(s);
    }
}
