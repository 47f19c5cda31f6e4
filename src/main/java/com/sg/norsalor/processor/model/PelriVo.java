/*
 * Converts a return permit between this view object and PelriVoData in both directions. fromData
 * lets the superclass fill the shared fields, then pulls ids out of the nested references (permit
 * type, billing, agent, plant) and rebuilds items and policy results through the factory methods.
 * toData reverses this by wrapping each id in a fresh reference object and serialising every item
 * and policy result. The three factory overrides fix the concrete types, so the casts in both
 * conversions hold only while they return the Pelri types. toData also reads the session's current
 * user, so its output depends on who is logged in when it runs.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.Document4;
import app.model2.Plan;
import app.model2.PelriVoData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Account2;
import app.model2.ServiceOrder;
import app.model2.UserLocationPeriod;

import app.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side return permit that maps to and from PelriVoData; the item and policy-result
 * lists are rebuilt on every fromData call.
 */
public class PelriVo extends ProductDrataNo {
    private String salesEmployeeName;
    /**
     * Starts as an empty list so getItems() and toData work before any fromData call; toData
     * iterates it without a null check, so setItems(null) would make toData throw.
     */
    private List<PelriVoItem> items = new ArrayList<>();
    private SalesAccount account;
    private Long plantId;
    private Long distributionAssignmentId;
    private Long tourItemId;
    /**
     * Stays null until fromData or the setter runs; toData then sends an empty attachment list
     * instead of null.
     */
    private List<PelriVoPolicyResult> policyResults;
    /**
     * Tri-state Boolean passed through unchanged in both directions, so null is kept as null.
     */
    private Boolean hasAdjustmentCalculation;
    private Long srvPk;

    public Long getSrvPk() {
        return srvPk;
    }

    public void setSrvPk(Long srvPk) {
        this.srvPk = srvPk;
    }

    public Long getTourItemId() {
        return tourItemId;
    }

    public void setTourItemId(Long tourItemId) {
        this.tourItemId = tourItemId;
    }

    public String getSalesEmployeeName() {
        return salesEmployeeName;
    }

    public void setSalesEmployeeName(String salesEmployeeName) {
        this.salesEmployeeName = salesEmployeeName;
    }

    public List<PelriVoItem> getItems() {
        return items;
    }

    public void setItems(List<PelriVoItem> items) {
        this.items = items;
    }

    public SalesAccount getAccount() {
        return account;
    }

    public void setAccount(SalesAccount account) {
        this.account = account;
    }

    public Long getPlantId() {
        return plantId;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public Long getDistributionAssignmentId() {
        return distributionAssignmentId;
    }

    public void setDistributionAssignmentId(Long distributionAssignmentId) {
        this.distributionAssignmentId = distributionAssignmentId;
    }

    public List<PelriVoPolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PelriVoPolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    /**
     * May return null, so a caller that unboxes the result to boolean throws a
     * NullPointerException.
     */
    public Boolean hasAdjustmentCalculation() {
        return hasAdjustmentCalculation;
    }

    public void setHasAdjustmentCalculation(Boolean hasAdjustmentCalculation) {
        this.hasAdjustmentCalculation = hasAdjustmentCalculation;
    }

    @Override
    public SalesDocument newDrataNoDataObj() {
        return new PelriVoData();
    }

    @Override
    public ProductDrataNoItem newDrataNoItemObj() {
        return new PelriVoItem();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new PelriVoPolicyResult();
    }

    @Override
    public void fromData(SalesDocument data) {
        // The superclass fills the shared fields first; the cast below throws ClassCastException
        // unless data is a PelriVoData.
        super.fromData(data);
        PelriVoData dataObj = (PelriVoData) data;
        srvPk = dataObj.getSrvPk();
        setNumber(dataObj.getNumber());
        // The data's reference field carries the sales employee name, and toData writes it back to
        // the same field.
        salesEmployeeName = dataObj.getReference();
        // Each nested reference is read only when present; a null one leaves the matching field at
        // its earlier value instead of clearing it.
        if (dataObj.getPermitType() != null) {
            tourItemId = dataObj.getPermitType().getId();
        }
        if (dataObj.getBilling() != null) {
            distributionAssignmentId = dataObj.getBilling().getId();
        }
        if (dataObj.getAgent() != null) {
            // A fresh SalesAccount is built on each call, so an account from an earlier fromData
            // is replaced rather than updated.
            account = new SalesAccount();
            account.fromData(dataObj.getAgent());
        }
        if (dataObj.getPlant() != null) {
            plantId = dataObj.getPlant().getId();
        }
        setItems(new ArrayList<>());
        // Unlike the attachments below, the item list is iterated without a null check, so data
        // must supply a list, even an empty one.
        for (DrataNoItem itemData : data.getDrataNoItems()) {
            ProductDrataNoItem item = newDrataNoItemObj();
            item.fromData(itemData);
            // The cast holds because newDrataNoItemObj returns a PelriVoItem.
            getItems().add((PelriVoItem) item);
        }
        setPolicyResults(new ArrayList<>());
        List<AbstractDocument> resultData = data.getAttachments();
        if (resultData != null) {
            for (AbstractDocument resultDataObj : resultData) {
                DrataNoPolicyResult result = newDrataNoPolicyResultObj();
                result.fromData(resultDataObj);
                getPolicyResults().add((PelriVoPolicyResult) result);
            }
        }
        // Copied as is, so a null flag in the data overwrites any earlier value with null.
        setHasAdjustmentCalculation(dataObj.getApplyAdjustmentCalculation());
    }

    @Override
    public SalesDocument toData() {
        // The cast on the next line requires super.toData() to return a PelriVoData.
        SalesDocument data = super.toData();
        PelriVoData dataObj = (PelriVoData) data;
        // Long.valueOf converts the id; a null id stays null instead of failing.
        dataObj.setId(getId() != null ? Long.valueOf(getId()) : null);
        dataObj.setSrvPk(srvPk); // the permit's server key (SRV_PK), as fromData reads it back
        dataObj.setClientId(getClientId());
        dataObj.setNumber(getNumber());
        dataObj.setReference(salesEmployeeName);

        // The permit type and billing references are always attached, even when their ids are
        // null, unlike the agent, which is attached only when an account is set.
        ServiceOrder permitType = new ServiceOrder();
        permitType.setSecondId(tourItemId);
        dataObj.setPermitType(permitType);

        OrderDocument location = new OrderDocument();
        location.setSecondId(distributionAssignmentId);
        dataObj.setBilling(location);

        // With no account, the agent stays as super.toData left it.
        if (account != null) {
            dataObj.setAgent(account.toData());
        }

        // The sales office id travels as the secondary id of an Account2, paired with the user
        // returned by the SessionManager singleton at conversion time.
        Account2 salesOffice = new Account2();
        salesOffice.setSecondaryId(getSalesOfficeId());
        UserLocationPeriod userLocationPeriod = new UserLocationPeriod();
        userLocationPeriod.setLocation(salesOffice);
        userLocationPeriod.setUser(SessionManager.getInstance().getCurrentUser());
        dataObj.setUserLocationPeriod(userLocationPeriod);
        // the permit's customer, as the permit DAO stores it (FK_CSMR)
        dataObj.setCustomerRecord(dataObj.getCustomerData());

        dataObj.setDate(getDate());

        // Clears any state lookup when there is no address id, so it is not sent on its own.
        if (getAddressId() == null) {
            dataObj.setStateLookup(null);
        }

        // The status is always replaced by this fixed code and sort key, whatever status the
        // permit had before.
        NamedEntry status = new NamedEntry();
        status.setCode("RETURN_PERMIT_STATUS_TYPE");
        status.setSortKey("1");
        dataObj.setStatus(status);

        // The plant id travels as the parent id of a Plan placed in the customer slot; a null
        // plant clears the customer.
        if (getPlantId() == null) {
            dataObj.setCustomer((Document4) null);
        } else {
            Plan customerData = new Plan();
            customerData.setParentId(plantId);
            dataObj.setCustomer(customerData);
        }

        // Each item serialises itself; the order of getItems() is kept in the data list.
        List<DrataNoItem> drataNoItemDataList = new ArrayList<>();
        for (ProductDrataNoItem item : getItems()) {
            drataNoItemDataList.add(item.toData());
        }
        data.setDrataNoItems(drataNoItemDataList);

        List<AbstractDocument> attachmentsDataList = new ArrayList<>();
        if (getPolicyResults() != null) {
            for (DrataNoPolicyResult policyResult : getPolicyResults()) {
                attachmentsDataList.add(policyResult.toData());
            }
        }
        data.setAttachments(attachmentsDataList);
        // Passed as a Boolean, so a null flag reaches the data object as null.
        dataObj.setApplyAdjustmentCalculation(hasAdjustmentCalculation());
        return data;
    }
}
