/*
 * Represents one line of a request, adding adjustment values, a return reason id, an invoice item
 * id and policy results to the base item, and mapping them to PelriVoRequestItemData. The invoice
 * item id travels as the second id of an Item inside an AutoCompletePair unit. The return reason
 * travels as the owner id of a Resource2 detail, and the adjustment values travel in the reference
 * field. fromData overwrites these three only when the data carries them, but always rebuilds the
 * policy results. The policyResults field has no accessor in this class, so it is filled only by
 * fromData.
 */
package com.sg.norsalor.processor.model;

import app.calc.AutoCompletePair;
import app.model2.AbstractDocument;
import app.model2.Item;
import app.model2.PelriVoRequestItemData;
import app.model2.Resource2;
import app.model2.DrataNoItem;

import java.util.ArrayList;
import java.util.List;

public class PelriVoRequestItem extends ProductDrataNoItem {
    /**
     * Null unless the data carried a reference or a value was set; toData then writes no
     * reference.
     */
    private AdjustmentValues adjustmentValues;
    private Long returnReasonId;

    private List<PelriVoRequestSalesPolicyResult> policyResults;

    /**
     * The second id of the unit's Item, not a key of this line.
     */
    private Long invoiceItemId;

    public AdjustmentValues getAdjustmentValues() {
        return adjustmentValues;
    }

    public void setAdjustmentValues(AdjustmentValues adjustmentValues) {
        this.adjustmentValues = adjustmentValues;
    }

    public Long getInvoiceItemId() {
        return invoiceItemId;
    }

    public void setInvoiceItemId(Long invoiceItemId) {
        this.invoiceItemId = invoiceItemId;
    }

    public Long getReturnReasonId() {
        return returnReasonId;
    }

    public void setReturnReasonId(Long returnReasonId) {
        this.returnReasonId = returnReasonId;
    }

    @Override
    public DrataNoItem newDrataNoItemDataObj() {
        return new PelriVoRequestItemData();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new PelriVoRequestSalesPolicyResult();
    }

    @Override
    public void fromData(DrataNoItem data) {
        // The superclass fills the shared item fields before the cast below, which requires a
        // PelriVoRequestItemData.
        super.fromData(data);
        // Replaced on every call; null attachments give an empty list.
        policyResults = new ArrayList<>();
        List<AbstractDocument> resultDataObjs = data.getAttachments();
        if (resultDataObjs != null) {
            for (AbstractDocument resultDataObj : resultDataObjs) {
                DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
                policyResult.fromData(resultDataObj);
                policyResults
                        .add((PelriVoRequestSalesPolicyResult) policyResult);
            }
        }

        PelriVoRequestItemData requestItemData = (PelriVoRequestItemData) data;
        // Each nested value is read only when present; a missing one leaves the field at its
        // earlier value.
        if (requestItemData.getDetail() != null) {
            returnReasonId = requestItemData.getDetail().getOwnerId();
        }
        if (requestItemData.getUnit() != null) {
            // A unit must carry an item here, since getItem() is dereferenced without a check.
            invoiceItemId = requestItemData.getUnit().getItem()
                    .getSecondId();
        }
        if (requestItemData.getReference() != null) {
            adjustmentValues = new AdjustmentValues();
            // A fresh AdjustmentValues is built each time, so earlier values are replaced rather
            // than merged.
            adjustmentValues.fromData(requestItemData.getReference());
        }
    }

    @Override
    public DrataNoItem toData() {
        DrataNoItem data = super.toData();
        PelriVoRequestItemData requestItemData = (PelriVoRequestItemData) data;
        List<AbstractDocument> attachments = new ArrayList<>();
        // A null list gives empty attachments rather than null.
        if (policyResults != null) {
            for (DrataNoPolicyResult policyResult : policyResults) {
                attachments.add(policyResult.toData());
            }
        }
        data.setAttachments(attachments);

        // The unit is built only for a set invoice item id; otherwise it stays as super.toData set
        // it.
        if (invoiceItemId != null) {
            AutoCompletePair autoCompletePairData = new AutoCompletePair();
            Item itemData = new Item();
            itemData.setSecondId(invoiceItemId);
            autoCompletePairData.setItem(itemData);
            requestItemData.setUnit(autoCompletePairData);
        }
        if (returnReasonId != null) {
            Resource2 returnReason = new Resource2();
            returnReason.setOwnerId(returnReasonId);
            requestItemData.setDetail(returnReason);
        }
        // The reference field is written only when adjustment values exist, mirroring the check in
        // fromData.
        if (adjustmentValues != null) {
            requestItemData.setReference(adjustmentValues.toData());
        }
        return data;
    }
}
