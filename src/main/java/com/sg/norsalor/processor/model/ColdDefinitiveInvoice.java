/*
 * Converts a cold definitive invoice between its ColdDefinitiveInvoiceData record and this model,
 * letting ProductDrataNo handle shared fields first and then mapping the invoice-specific ids,
 * items and policy results. The three factory methods tell the shared code which data, item and
 * policy result classes to create, and the casts in fromData and toData rely on them. Items and
 * policy results are rebuilt on each fromData call by converting every element through its own
 * fromData, and toData converts them back in list order. toData also stamps the current session
 * user and a fixed status onto the record.
 */
package com.sg.norsalor.processor.model;

import app.model2.Account2;
import app.model2.AbstractDocument;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.Suggestion;
import app.model2.UserLocationPeriod;

import app.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cold definitive invoice on top of ProductDrataNo; related records are carried only by id inside
 * wrapper objects of the data model.
 */
public class ColdDefinitiveInvoice extends ProductDrataNo {

    private Long accountId;
    private Long distributionAssignmentId;
    private List<ColdDefinitiveInvoiceItem> items = new ArrayList<ColdDefinitiveInvoiceItem>();
    private Long plantId;
    private List<ColdDefinitiveInvoicePolicyResult> policyResults;
    private String salesEmployeeName;
    private Long storeId;
    private Long tourItemId;

    public Long getAccountId() {
        return accountId;
    }

    public Long getDistributionAssignmentId() {
        return distributionAssignmentId;
    }

    public List<ColdDefinitiveInvoiceItem> getItems() {
        return items;
    }

    public Long getPlantId() {
        return plantId;
    }

    public List<ColdDefinitiveInvoicePolicyResult> getPolicyResults() {
        return policyResults;
    }

    public String getSalesEmployeeName() {
        return salesEmployeeName;
    }

    public Long getStoreId() {
        return storeId;
    }

    public Long getTourItemId() {
        return tourItemId;
    }

    @Override
    public SalesDocument newDrataNoDataObj() {
        return new ColdDefinitiveInvoiceData();
    }

    @Override
    public ProductDrataNoItem newDrataNoItemObj() {
        return new ColdDefinitiveInvoiceItem();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new ColdDefinitiveInvoicePolicyResult();
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setDistributionAssignmentId(Long distributionAssignmentId) {
        this.distributionAssignmentId = distributionAssignmentId;
    }

    public void setItems(List<ColdDefinitiveInvoiceItem> items) {
        this.items = items;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public void setPolicyResults(
            List<ColdDefinitiveInvoicePolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    public void setSalesEmployeeName(String salesEmployeeName) {
        this.salesEmployeeName = salesEmployeeName;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public void setTourItemId(Long tourItemId) {
        this.tourItemId = tourItemId;
    }

    @Override
    public void fromData(SalesDocument data) {
        super.fromData(data);
        // The cast holds only when the data came from newDrataNoDataObj or is otherwise a
        // ColdDefinitiveInvoiceData.
        ColdDefinitiveInvoiceData v = (ColdDefinitiveInvoiceData) data;


        Long tisId = v.getId();
        // v.getId() must be non-null, since longValue is called on it; the id is then stored as
        // its decimal string, so 42 becomes "42".
        Long tirId = tisId.longValue();

        setId(tirId.toString());

        setNumber(v.getNumber());
        salesEmployeeName = v.getLabel();

        // Each related id is read only when its wrapper is present; a missing wrapper leaves the
        // field at its current value, which is null on a new instance.
        if (v.getTour() != null) {
            tourItemId = v.getTour().getSecondaryId();
        }

        if (v.getBilling() != null) {
            distributionAssignmentId = v.getBilling().getSecondIdValue();
        }

        if (v.getAccount() != null) {
            accountId = v.getAccount().getSecondaryId();
        }

        if (v.getTax() != null) {
            plantId = v.getTax().getParentId();
        }

        if (v.getAdjustment() != null) {
            storeId = v.getAdjustment().getServerPk();
        }

        // items
        setItems(new ArrayList<ColdDefinitiveInvoiceItem>());
        // data.getDrataNoItems() must be non-null; each element becomes a
        // ColdDefinitiveInvoiceItem because newDrataNoItemObj creates one, so the cast cannot
        // fail.
        for (DrataNoItem e : data.getDrataNoItems()) {
            ProductDrataNoItem item = newDrataNoItemObj();
            item.fromData(e);
            getItems().add((ColdDefinitiveInvoiceItem) item);

        }

        // policyResults
        setPolicyResults(new ArrayList<ColdDefinitiveInvoicePolicyResult>());
        List<AbstractDocument> policyResultDataList = data.getAttachments();
        // A null attachment list leaves policyResults empty rather than null.
        if (policyResultDataList != null) {
            for (AbstractDocument policyResultData : policyResultDataList) {
                DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
                policyResult.fromData(policyResultData);
                getPolicyResults().add(
                        (ColdDefinitiveInvoicePolicyResult) policyResult);
            }
        }
    }

    @Override
    public SalesDocument toData() {
        SalesDocument i = super.toData();
        // The cast holds only if the superclass builds its result with newDrataNoDataObj or
        // another ColdDefinitiveInvoiceData.
        ColdDefinitiveInvoiceData v = (ColdDefinitiveInvoiceData) i;

        // getId() must be a decimal string, so "42" turns back into 42; a null or non-numeric id
        // makes Long.valueOf throw.
        v.setId(Long.valueOf(getId()));
        v.setClientId(getClientId());

        v.setNumber(getNumber());
        v.setLabel(salesEmployeeName);

        // Tour and billing wrappers are always set, even when their id is null, unlike account,
        // tax and adjustment, which become null without an id.
        ServiceOrder tourItem = new ServiceOrder();
        tourItem.setSecondId(tourItemId);
        v.setTour(tourItem);

        OrderDocument distributionAssignment = new OrderDocument();
        distributionAssignment.setSecondId(distributionAssignmentId);
        v.setBilling(distributionAssignment);


        if (getAccountId() == null) {
            v.setAccount(null);
        } else {
            Suggestion account = new Suggestion();
            account.setSecondaryId(accountId);
            v.setAccount(account);
        }

        Account2 salesOffice = new Account2();
        salesOffice.setSecondaryId(getSalesOfficeId());

        // The user is whatever SessionManager reports as current when toData runs, not a field of
        // this object; the sales office id is wrapped as the period's location.
        UserLocationPeriod userLocationPeriod = new UserLocationPeriod();
        userLocationPeriod.setLocation(salesOffice);
        userLocationPeriod.setUser(SessionManager.getInstance().getCurrentUser());

        v.setUserLocationPeriod(userLocationPeriod);
        v.setIssueDate(getDate());
        // A non-null address id leaves the address as the superclass set it; only a missing id
        // clears it.
        if (getAddressId() == null) {
            v.setAddress(null);
        }

        // The status is always this fixed code and sort key, whatever status the record had when
        // fromData read it.
        NamedEntry s = new NamedEntry();
        s.setCode("COLD_DEFINITIVE_INVOICE_STATUS_TYPE");
        s.setSortKey("1");
        v.setStatus(s);

        if (getPlantId() == null) {
            v.setTax(null);
        } else {
            Document4 plant = new Document4();
            plant.setParentId(plantId);
            v.setTax(plant);
        }

        if (getStoreId() == null) {
            v.setAdjustment(null);
        } else {
            FormSection store = new FormSection();
            store.setServerPk(storeId);
            v.setAdjustment(store);
        }

        // items
        List<DrataNoItem> itemDataList = new ArrayList<DrataNoItem>();
        for (ProductDrataNoItem f : getItems()) {
            itemDataList.add(f.toData());
        }
        i.setDrataNoItems(itemDataList);

        // policyResults
        List<AbstractDocument> policyResultDataList = new ArrayList<AbstractDocument>();
        if (getPolicyResults() != null) {
            for (DrataNoPolicyResult h : getPolicyResults()) {
                policyResultDataList.add(h.toData());
            }
        }
        i.setAttachments(policyResultDataList);

        return i;
    }

}
