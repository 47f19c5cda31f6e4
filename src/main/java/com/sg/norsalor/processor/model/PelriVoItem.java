/*
 * Represents one line of a return permit, adding a line id, a return reason id and per-line policy
 * results to the base item and mapping them to ReturnItemData. fromData always rebuilds the policy
 * results but changes the return reason only when the data carries a detail. toData writes the
 * line id both as id and as server id, and attaches a reason detail only when a reason id is set.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ReturnItemData;
import app.model2.Resource2;
import app.model2.DrataNoItem;

import java.util.ArrayList;
import java.util.List;

public class PelriVoItem extends ProductDrataNoItem {
    private Long id;
    /**
     * Holds the owner id of the data's detail Resource2, and toData writes it back there.
     */
    private Long returnReasonId;
    private List<PelriVoPolicyResult> policyResults;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReturnReasonId() {
        return returnReasonId;
    }

    public void setReturnReasonId(Long returnReasonId) {
        this.returnReasonId = returnReasonId;
    }

    public List<PelriVoPolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PelriVoPolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    @Override
    public DrataNoItem newDrataNoItemDataObj() {
        return new ReturnItemData();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new PelriVoPolicyResult();
    }

    @Override
    public void fromData(DrataNoItem data) {
        super.fromData(data);
        // The cast requires a ReturnItemData, so any other item type fails here with a
        // ClassCastException.
        ReturnItemData dataObj = (ReturnItemData) data;
        id = dataObj.getId();
        // Replaced with a new list on every call; null attachments give an empty list rather than
        // null.
        policyResults = new ArrayList<>();
        List<AbstractDocument> resultDataObjs = data.getAttachments();
        if (resultDataObjs != null) {
            for (AbstractDocument resultDataObj : resultDataObjs) {
                DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
                policyResult.fromData(resultDataObj);
                policyResults.add((PelriVoPolicyResult) policyResult);
            }
        }
        ReturnItemData itemData = (ReturnItemData) data;
        // A missing detail leaves returnReasonId at its earlier value.
        if (itemData.getDetail() != null) {
            returnReasonId = itemData.getDetail().getOwnerId();
        }
    }

    @Override
    public DrataNoItem toData() {
        DrataNoItem data = super.toData();
        ReturnItemData dataObj = (ReturnItemData) data;
        dataObj.setId(id);
        dataObj.setServerId(id); // the line's server key (SRV_PK, getServerId), as the permit DAO stores it
        List<AbstractDocument> attachments = new ArrayList<>();
        // A null list gives an empty attachment list, so the data never carries null attachments.
        if (getPolicyResults() != null) {
            for (DrataNoPolicyResult policyResult : getPolicyResults()) {
                attachments.add(policyResult.toData());
            }
        }
        data.setAttachments(attachments);
        // With no reason id, no detail is written and the data keeps what super.toData set.
        if (returnReasonId != null) {
            Resource2 returnReason = new Resource2();
            returnReason.setOwnerId(returnReasonId);
            ((ReturnItemData) data).setDetail(returnReason);
        }
        return data;
    }
}
