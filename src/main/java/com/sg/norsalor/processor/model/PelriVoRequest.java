/*
 * Converts a request document between this object and PelriVoRequestData: items, policy results,
 * agent, user, plant, the adjustment flag, adjustment prerequisites and a closed flag. fromData
 * always replaces items, policy results, user and agent ids (a missing user or agent gives null).
 * It changes plant, adjustment flag and prerequisites only when the data carries them. toData
 * writes agent, user, flag and prerequisites only when they are non-null, so unset values are left
 * as super.toData produced them. The accounts list is not touched by either conversion. The
 * factory overrides supply the PelriVoRequest item and result types that the casts in fromData
 * depend on.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.AdjustmentRecord;
import app.model2.Document4;
import app.model2.Plan;
import app.model2.PelriVoRequestData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Suggestion;

import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class PelriVoRequest extends ProductDrataNo {
    /**
     * Starts empty so toData, which iterates it without a null check, works before fromData;
     * setting it to null makes toData throw.
     */
    private List<PelriVoRequestItem> items = new ArrayList<>();
    private List<PelriVoRequestSalesPolicyResult> policyResults;
    private List<SalesAccount> accounts = new ArrayList<>();
    /**
     * Maps to the agent's secondary id: accountId 42 becomes a Suggestion with secondary id 42,
     * and fromData reads 42 back from getSecondaryId().
     */
    private Long accountId;
    /**
     * Maps to the user's SrvPk in both directions.
     */
    private Long userId;

    private Long plantId;

    /**
     * Null until set or read from the data; toData omits the products list while it is null.
     */
    private List<AdjustmentServerPrerequisite> adjustmentData;

    /**
     * Null means "not given": toData then leaves the data's flag untouched, and fromData keeps the
     * earlier value when the data has none.
     */
    private Boolean applyAdjustmentCalculation;

    /**
     * Primitive, so it defaults to false, and toData always writes it as the data's closed value.
     */
    private boolean adjustmentPolicyIsEditable;

    public List<AdjustmentServerPrerequisite> getAdjustmentData() {
        return adjustmentData;
    }

    public void setAdjustmentData(
            List<AdjustmentServerPrerequisite> adjustmentData) {
        this.adjustmentData = adjustmentData;
    }

    public Boolean getApplyAdjustmentCalculations() {
        return applyAdjustmentCalculation;
    }

    public void setApplyAdjustmentCalculations(
            Boolean applyAdjustmentCalculation) {
        this.applyAdjustmentCalculation = applyAdjustmentCalculation;
    }

    public List<PelriVoRequestItem> getItems() {
        return items;
    }

    public void setItems(List<PelriVoRequestItem> items) {
        this.items = items;
    }

    public List<PelriVoRequestSalesPolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(
            List<PelriVoRequestSalesPolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    public void setAccounts(List<SalesAccount> accounts) {
        this.accounts = accounts;
    }

    public List<SalesAccount> getAccounts() {
        return accounts;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public Long getPlantId() {
        return plantId;
    }

    /**
     * Assigns the flag that toData sends as the data's closed value and that fromData takes from
     * isClosed().
     */
    public void getAdjustmentPolicyIsEditable(boolean editable) {
        adjustmentPolicyIsEditable = editable;
    }

    public boolean isAdjustmentPolicyIsEditable() {
        return adjustmentPolicyIsEditable;
    }

    @Override
    public SalesDocument newDrataNoDataObj() {
        return new PelriVoRequestData();
    }

    @Override
    public ProductDrataNoItem newDrataNoItemObj() {
        return new PelriVoRequestItem();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new PelriVoRequestSalesPolicyResult();
    }

    @Override
    public void fromData(SalesDocument data) {
        // The superclass fills the shared fields first, so the fields set below override anything
        // it sets with the same meaning.
        super.fromData(data);
        items = new ArrayList<>();
        // The item list is iterated without a null check, so data must supply a list.
        for (DrataNoItem itemData : data.getDrataNoItems()) {
            ProductDrataNoItem item = newDrataNoItemObj();
            item.fromData(itemData);
            // The cast holds because newDrataNoItemObj returns a PelriVoRequestItem.
            items.add((PelriVoRequestItem) item);
        }

        policyResults = new ArrayList<>();
        List<AbstractDocument> resultData = data.getAttachments();
        if (resultData != null) {
            for (AbstractDocument resultDataObj : resultData) {
                DrataNoPolicyResult result = newDrataNoPolicyResultObj();
                result.fromData(resultDataObj);
                policyResults.add(
                        (PelriVoRequestSalesPolicyResult) result);
            }
        }

        // The cast requires a PelriVoRequestData; it runs after the items and results are already
        // rebuilt, so a wrong type fails only after those fields have changed.
        PelriVoRequestData requestData = (PelriVoRequestData) data;

        // Reset to null when the data has no user, unlike plantId, which keeps its old value.
        userId = requestData.getUser() == null ? null : requestData.getUser()
                .getSrvPk();

        accountId = requestData.getAgent() != null ? requestData.getAgent()
                .getSecondaryId() : null;

        // The plant is in the customer slot, where the DAO and toData keep it; its server key.
        if (requestData.getCustomer4() != null) {
            plantId = requestData.getCustomer4().getParentId();
        }

        // A null flag in the data keeps the earlier value.
        if (requestData.getApplyAdjustmentCalculation() != null) {
            applyAdjustmentCalculation = requestData.getApplyAdjustmentCalculation();
        }

        // Each AdjustmentRecord becomes a new prerequisite in the same order; a null product list
        // keeps the earlier adjustmentData.
        if (requestData.getProducts() != null) {
            List<AdjustmentServerPrerequisite> adjustmentPrerequisites = new ArrayList<>();
            for (AdjustmentRecord prerequisiteData : requestData.getProducts()) {
                AdjustmentServerPrerequisite prerequisite = new AdjustmentServerPrerequisite();
                prerequisite.fromData(prerequisiteData);
                adjustmentPrerequisites.add(prerequisite);
            }
            adjustmentData = adjustmentPrerequisites;
        }
        adjustmentPolicyIsEditable = requestData.isClosed();
    }

    @Override
    public SalesDocument toData() {
        // The cast requires super.toData() to return a PelriVoRequestData.
        PelriVoRequestData data = (PelriVoRequestData) super.toData();
        List<DrataNoItem> drataNoItemDataList = new ArrayList<>();
        for (ProductDrataNoItem item : items) {
            drataNoItemDataList.add(item.toData());
        }
        data.setDrataNoItems(drataNoItemDataList);

        List<AbstractDocument> attachmentsDataList = new ArrayList<>();
        // A null policyResults list gives empty attachments, not null.
        if (policyResults != null) {
            for (DrataNoPolicyResult policyResult : policyResults) {
                attachmentsDataList.add(policyResult.toData());
            }
        }
        data.setAttachments(attachmentsDataList);

        // The agent is sent only as a Suggestion with the secondary id that fromData reads back.
        if (accountId != null) {
            Suggestion agent = new Suggestion();
            agent.setSecondaryId(accountId);
            data.setAgent(agent);
        }

        // A UserData carries only the SrvPk, matching what fromData reads from getUser().
        if (userId != null) {
            UserData user = new UserData();
            user.setSrvPk(userId);
            data.setUser(user);
        }

        // As on the permit, the plant id goes into the customer slot as a Plan parent id; a null
        // plant clears the customer.
        if (getPlantId() == null) {
            data.setCustomer((Document4) null);
        } else {
            Plan customerData = new Plan();
            customerData.setParentId(plantId);
            data.setCustomer(customerData);
        }

        if (applyAdjustmentCalculation != null) {
            data.setApplyAdjustmentCalculation(applyAdjustmentCalculation);
        }

        // Each prerequisite serialises itself in list order; with no data, products stay as
        // super.toData left them.
        if (adjustmentData != null) {
            List<AdjustmentRecord> prerequisiteDataList = new ArrayList<>();
            for (AdjustmentServerPrerequisite prerequisite : adjustmentData) {
                prerequisiteDataList.add(prerequisite.toData());
            }
            data.setProducts(prerequisiteDataList);
        }
        data.setClosed(adjustmentPolicyIsEditable);
        return data;
    }
}
