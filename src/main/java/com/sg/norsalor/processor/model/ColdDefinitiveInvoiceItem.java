/*
 * Extends the shared item conversion with an item id and per-item policy results, using
 * DefinitiveInvoiceItem as the data object and ColdDefinitiveInvoicePolicyResult for each result.
 * fromData and toData both call the superclass first and then cast its data, so both depend on
 * items being created through newDrataNoItemDataObj.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.DefinitiveInvoiceItem;
import app.model2.DrataNoItem;

import java.util.ArrayList;
import java.util.List;

public class ColdDefinitiveInvoiceItem extends ProductDrataNoItem {

    private Long id;
    private List<ColdDefinitiveInvoicePolicyResult> policyResults;

    public Long getId() {
        return id;
    }

    public List<ColdDefinitiveInvoicePolicyResult> getPolicyResults() {
        return policyResults;
    }

    @Override
    public DrataNoItem newDrataNoItemDataObj() {
        return new DefinitiveInvoiceItem();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new ColdDefinitiveInvoicePolicyResult();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPolicyResults(
            List<ColdDefinitiveInvoicePolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    @Override
    public void fromData(DrataNoItem data) {
        super.fromData(data);
        // The cast requires the data item to be a DefinitiveInvoiceItem, as newDrataNoItemDataObj
        // creates.
        DefinitiveInvoiceItem i = (DefinitiveInvoiceItem) data;

        setId(i.getId());

        // Policy results are rebuilt on every call; a null list on the data leaves an empty list
        // here.
        policyResults = new ArrayList<ColdDefinitiveInvoicePolicyResult>();
        List<AbstractDocument> policyResultAbstracts = i.getPolicyResults();
        if (policyResultAbstracts != null) {
            for (AbstractDocument policyResultAbstract : policyResultAbstracts) {
                DrataNoPolicyResult pr = newDrataNoPolicyResultObj();
                pr.fromData(policyResultAbstract);
                policyResults.add((ColdDefinitiveInvoicePolicyResult) pr);
            }
        }
    }

    @Override
    public DrataNoItem toData() {
        DrataNoItem e = super.toData();
        // This cast holds only if the superclass result comes from newDrataNoItemDataObj or is
        // otherwise a DefinitiveInvoiceItem.
        DefinitiveInvoiceItem i = (DefinitiveInvoiceItem) e;

        i.setId(id);

        // A null policyResults field is written as an empty list, so the data item never gets null
        // here.
        List<AbstractDocument> policyResultAbstracts = new ArrayList<AbstractDocument>();
        if (policyResults != null) {
            for (DrataNoPolicyResult pr : policyResults) {
                policyResultAbstracts.add(pr.toData());
            }
        }
        i.setPolicyResults(policyResultAbstracts);

        return i;
    }

}
