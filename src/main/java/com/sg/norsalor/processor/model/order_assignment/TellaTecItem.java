/*
 * Converts an order-assignment line between the model and TellaTecItemData, after the base class
 * handles the shared fields. fromData reads the id, the nested policy results and the optional
 * tracking-factor detail, then maps the flags and group id out of generic slots. toData writes the
 * same values back onto the base result. Nested results are built through
 * newDrataNoPolicyResultObj, so each one becomes a TellaTecSalesPolicyResult.
 */
package com.sg.norsalor.processor.model.order_assignment;

import app.model2.AbstractDocument;
import app.model2.DrataNoItem;

import app.order3.TellaTecItemData;

import com.sg.norsalor.processor.model.ProductDrataNoItem;
import com.sg.norsalor.processor.model.DrataNoPolicyResult;
import com.sg.norsalor.processor.model.TrackingFactorCollection;

import java.util.ArrayList;
import java.util.List;

public class TellaTecItem extends ProductDrataNoItem {

    /**
     * Travels in the data's reserved slot.
     */
    private Boolean canSetTrackingFactorManually;
    /**
     * Travels as the data's group id.
     */
    private Long exitPolicyRef;
    /**
     * Written as both id and SrvPk of the line data.
     */
    private Long id;
    /**
     * Travels as the data's active flag.
     */
    private boolean isRecommended;
    private List<TellaTecSalesPolicyResult> policyResults;

    public Boolean getCanSetTrackingFactorManually() {
        return canSetTrackingFactorManually;
    }

    public Long getExitPolicyRef() {
        return exitPolicyRef;
    }

    public Long getId() {
        return id;
    }

    public List<TellaTecSalesPolicyResult> getPolicyResults() {
        return policyResults;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    @Override
    public DrataNoItem newDrataNoItemDataObj() {
        return new TellaTecItemData();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new TellaTecSalesPolicyResult();
    }

    public void setCanSetTrackingFactorManually(Boolean canSetTrackingFactorManually) {
        this.canSetTrackingFactorManually = canSetTrackingFactorManually;
    }

    public void setExitPolicyRef(Long exitPolicyRef) {
        this.exitPolicyRef = exitPolicyRef;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPolicyResults(List<TellaTecSalesPolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    @Override
    public void fromData(DrataNoItem data) {
        super.fromData(data);

        this.id = data.getId();

        // The list is replaced on each call; null policies from the data leave it empty rather
        // than null.
        this.policyResults = new ArrayList<>();
        List<AbstractDocument> policies = data.getPolicyResults();
        if (policies != null) {
            for (AbstractDocument policy : policies) {
                DrataNoPolicyResult policyResult = this.newDrataNoPolicyResultObj();
                policyResult.fromData(policy);
                this.policyResults.add((TellaTecSalesPolicyResult) policyResult);
            }
        }

        // Throws ClassCastException unless the data is an TellaTecItemData.
        TellaTecItemData tellaTecItemData =  (TellaTecItemData) data;

        // Without a detail, the tracking-factor collection keeps whatever value it had; with one,
        // a new collection is built from the detail's inner detail.
        if (tellaTecItemData.getDetail() != null) {
            TrackingFactorCollection collection = new TrackingFactorCollection();
            collection.fromData(tellaTecItemData.getDetail().getDetail());
            setTrackingFactorCollection(collection);
        }

        this.setRecommended(tellaTecItemData.isActive());
        this.exitPolicyRef = tellaTecItemData.getGroupId();
        this.canSetTrackingFactorManually = tellaTecItemData.getReserved();
    }

    @Override
    public DrataNoItem toData() {
        // The cast further down holds because newDrataNoItemDataObj supplies
        // TellaTecItemData.
        DrataNoItem item = super.toData();

        item.setId(this.id);
        item.setSrvPk(this.id); // the server's key of the line, kept as SRV_PK

        // Policy results are always set, as an empty list when none are held.
        List<AbstractDocument> policies = new ArrayList<>();
        if (policyResults != null) {
            for (DrataNoPolicyResult policyResult : policyResults) {
                policies.add(policyResult.toData());
            }
        }
        item.setPolicyResults(policies);

        TellaTecItemData tellaTecItemData = (TellaTecItemData) item;
        tellaTecItemData.setActive(this.isRecommended);
        tellaTecItemData.setGroupId(this.exitPolicyRef);
        tellaTecItemData.setReserved(this.canSetTrackingFactorManually);

        return item;
    }
}
