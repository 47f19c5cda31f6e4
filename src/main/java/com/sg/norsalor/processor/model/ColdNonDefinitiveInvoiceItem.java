/*
 * Works in two directions, and each direction runs in a fixed order. fromData lets the superclass
 * fill the shared item fields first, then rebuilds the policy results through
 * newDrataNoPolicyResultObj, and then reads the two link keys and the flag from the record. toData
 * gets its record from the superclass, then adds the converted policy results, rebuilds each link
 * as a small document that holds only its key, and sets the flag. The casts in toData hold only
 * while super.toData returns a ColdNonDefinitiveInvoiceItemData.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.SortableDocument;

import app.order3.TellaTecItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Item of a cold non-definitive invoice, converted to and from an ColdNonDefinitiveInvoiceItemData record together with
 * its policy results and assignment links.
 */
public class ColdNonDefinitiveInvoiceItem extends ProductDrataNoItem {

    /**
     * Null until fromData or the setter runs. fromData always replaces it with a new list, which
     * is empty when the record has no policy results.
     */
    private List<ColdNonDefinitiveInvoicePolicyResult> policyResults;
    /**
     * Read from the server key of the record's status link, and written back as both the id and
     * the server key of a new status document.
     */
    private Long saleRequestAssignmentItemId;
    /**
     * Read from the server key of the record's delivery link, and written back the same way as a
     * delivery document.
     */
    private Long salesAssignmentItemId;
    /**
     * Carried to and from the record's definitive flag, and a null stays null.
     */
    private Boolean changedByUser;

    public ColdNonDefinitiveInvoiceItem() {
    }

    public List<ColdNonDefinitiveInvoicePolicyResult> getPolicyResults() {
        return policyResults;
    }

    public Long getSaleRequestAssignmentItemId() {
        return saleRequestAssignmentItemId;
    }

    public Long getSalesAssignmentItemId() {
        return salesAssignmentItemId;
    }

    @Override
    public DrataNoItem newDrataNoItemDataObj() {
        // Creates the record type that the cast in fromData expects.
        return new ColdNonDefinitiveInvoiceItemData();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new ColdNonDefinitiveInvoicePolicyResult();
    }

    public void setPolicyResults(List<ColdNonDefinitiveInvoicePolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    public void setSaleRequestAssignmentItemId(Long saleRequestAssignmentItemId) {
        this.saleRequestAssignmentItemId = saleRequestAssignmentItemId;
    }

    public void setSalesAssignmentItemId(Long salesAssignmentItemId) {
        this.salesAssignmentItemId = salesAssignmentItemId;
    }

    @Override
    public void fromData(DrataNoItem data) {
        super.fromData(data);

        // A new list on each call drops results left over from an earlier fromData.
        this.policyResults = new ArrayList<>();
        List<AbstractDocument> policyResultDataList = data.getPolicyResults();
        if (policyResultDataList != null) for (AbstractDocument policyResultData : policyResultDataList) {
            DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
            policyResult.fromData(policyResultData);
            // The cast holds because newDrataNoPolicyResultObj here always returns a
            // ColdNonDefinitiveInvoicePolicyResult.
            this.policyResults.add((ColdNonDefinitiveInvoicePolicyResult) policyResult);
        }
        // Throws ClassCastException if data is not an ColdNonDefinitiveInvoiceItemData; newDrataNoItemDataObj creates
        // that type.
        ColdNonDefinitiveInvoiceItemData invoiceItem = (ColdNonDefinitiveInvoiceItemData) data;
        // A record without a delivery leaves the previous link id in place rather than setting it
        // to null.
        if (invoiceItem.getDelivery() != null) {
            this.salesAssignmentItemId = invoiceItem.getDelivery().getSrvPk(); // the assignment line's server key
        }
        if (invoiceItem.getStatus() != null) {
            this.saleRequestAssignmentItemId = invoiceItem.getStatus().getSrvPk(); // the assignment line's server key
        }
        this.changedByUser = invoiceItem.getDefinitive();
    }

    @Override
    public DrataNoItem toData() {
        DrataNoItem data = super.toData();

        // A null list here is sent as an empty list, so this step never gives the record null
        // policy results.
        List<AbstractDocument> policyResultDataList = new ArrayList<>();
        List<ColdNonDefinitiveInvoicePolicyResult> policyResults = this.policyResults;
        if (policyResults != null) for (DrataNoPolicyResult policyResult : policyResults) {
            policyResultDataList.add(policyResult.toData());
        }
        data.setPolicyResults(policyResultDataList);
        // The link document gets only the key, set as both id and server key. For example, 57
        // becomes id 57 and srvPk 57.
        if (this.salesAssignmentItemId != null) {
            SortableDocument delivery = new SortableDocument();
            delivery.setId(this.salesAssignmentItemId);
            delivery.setSrvPk(this.salesAssignmentItemId);
            ((ColdNonDefinitiveInvoiceItemData) data).setDelivery(delivery);
        }
        if (this.saleRequestAssignmentItemId != null) {
            TellaTecItemData status = new TellaTecItemData();
            status.setId(this.saleRequestAssignmentItemId);
            status.setSrvPk(this.saleRequestAssignmentItemId);
            ((ColdNonDefinitiveInvoiceItemData) data).setStatus(status);
        }
        ((ColdNonDefinitiveInvoiceItemData) data).setDefinitive(changedByUser);
        return data;
    }

}
