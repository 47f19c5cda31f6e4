/*
 * Converts a cold non-definitive invoice between a NonDefinitiveInvoice record and this model on
 * top of ProductDrataNo's shared fields. fromData rebuilds items and policy results from the
 * record, then reads assignment, plant and store ids from their wrapper objects along with the
 * paid flag; toData writes them back into fresh wrappers carrying only the id. The factory methods
 * fix the data, item and policy result classes that the casts in both directions depend on. Unlike
 * ColdDefinitiveInvoice, a null id here leaves the record's field as the superclass produced it
 * instead of clearing it.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesAssignment;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.order3.TellaTecData;

import java.util.ArrayList;
import java.util.List;

public class ColdNonDefinitiveInvoice extends ProductDrataNo {

    private List<ColdNonDefinitiveInvoiceItem> items = new ArrayList<ColdNonDefinitiveInvoiceItem>();
    private Long plantId;

    /**
     * There is no setter, so only fromData changes this value; a model never filled from data
     * sends null to setPaid.
     */
    private Boolean policyCalculationConsideringBaseDocumentPolicyIsApplied = null;

    private List<ColdNonDefinitiveInvoicePolicyResult> policyResults;

    private Long saleRequestAssignmentId;

    private Long salesAssignmentId;
    private String salesEmployeeName;
    private Long storeId;

    public List<ColdNonDefinitiveInvoiceItem> getItems() {
        return items;
    }

    public Long getPlantId() {
        return plantId;
    }

    public Boolean getPolicyCalculationConsideringBaseDocumentPolicyIsApplied() {
        return policyCalculationConsideringBaseDocumentPolicyIsApplied;
    }

    public List<ColdNonDefinitiveInvoicePolicyResult> getPolicyResults() {
        return policyResults;
    }

    public Long getSaleRequestAssignmentId() {
        return saleRequestAssignmentId;
    }

    public Long getSalesAssignmentId() {
        return salesAssignmentId;
    }

    public String getSalesEmployeeName() {
        return salesEmployeeName;
    }

    public Long getStoreId() {
        return storeId;
    }

    @Override
    public SalesDocument newDrataNoDataObj() {
        return new NonDefinitiveInvoice();
    }

    @Override
    public ProductDrataNoItem newDrataNoItemObj() {
        return new ColdNonDefinitiveInvoiceItem();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new ColdNonDefinitiveInvoicePolicyResult();
    }

    public void setItems(List<ColdNonDefinitiveInvoiceItem> items) {
        this.items = items;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public void setPolicyResults(
            List<ColdNonDefinitiveInvoicePolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    public void setSaleRequestAssignmentId(Long saleRequestAssignmentId) {
        this.saleRequestAssignmentId = saleRequestAssignmentId;
    }

    public void setSalesAssignmentId(Long salesAssignmentId) {
        this.salesAssignmentId = salesAssignmentId;
    }

    public void setSalesEmployeeName(String salesEmployeeName) {
        this.salesEmployeeName = salesEmployeeName;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    @Override
    public void fromData(SalesDocument data) {
        super.fromData(data);

        items = new ArrayList<ColdNonDefinitiveInvoiceItem>();
        // data.getDrataNoItems() must be non-null; each element is created by newDrataNoItemObj,
        // which is what makes the ColdNonDefinitiveInvoiceItem cast hold.
        for (DrataNoItem e : data.getDrataNoItems()) {
            ProductDrataNoItem item = newDrataNoItemObj();
            item.fromData(e);
            items.add((ColdNonDefinitiveInvoiceItem) item);
        }

        policyResults = new ArrayList<ColdNonDefinitiveInvoicePolicyResult>();
        List<AbstractDocument> policyResultDataList = data.getAttachments();
        // A null attachment list gives an empty policyResults list rather than null.
        if (policyResultDataList != null) {
            for (AbstractDocument policyResultData : policyResultDataList) {
                DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
                policyResult.fromData(policyResultData);
                policyResults.add((ColdNonDefinitiveInvoicePolicyResult) policyResult);
            }
        }

        // The cast requires the data to be a NonDefinitiveInvoice, as newDrataNoDataObj creates.
        NonDefinitiveInvoice pnis = (NonDefinitiveInvoice) data;
        // Each id below is read only when its wrapper exists; otherwise the field keeps its
        // current value, null on a new instance.
        if (pnis.getHeader() != null) {
            salesAssignmentId = pnis.getHeader().getSrvPk(); // the assignment's server key
        }

        if (pnis.getStatus5() != null) {
            // Read from getStatus5 and written back with setTellaTec; both are the invoice's
            // sale request assignment.
            saleRequestAssignmentId = pnis.getStatus5().getSrvPk(); // the assignment's server key
        }

        // The employee name: the data's salesEmployeeName, as its DAO stores it (its code is its GUID).
        salesEmployeeName = pnis.getSalesEmployeeName();

        if (pnis.getPlant() != null) {
            plantId = pnis.getPlant().getParentId(); // the plant's server key, as toData writes it
        }

        if (pnis.getContact() != null) {
            storeId = pnis.getContact().getServerPk();
        }

        // The record's paid value is copied unchanged, so whatever getPaid returns is what toData
        // later writes back.
        policyCalculationConsideringBaseDocumentPolicyIsApplied = pnis
                .getPaid();
    }

    @Override
    public SalesDocument toData() {
        // The cast holds only if the superclass builds its result with newDrataNoDataObj or
        // another NonDefinitiveInvoice.
        NonDefinitiveInvoice i = (NonDefinitiveInvoice) super.toData();

        List<DrataNoItem> itemDataList = new ArrayList<DrataNoItem>();
        // items must be non-null here, unlike policyResults, whose null value just gives an empty
        // attachment list.
        for (ProductDrataNoItem f : items) {
            itemDataList.add(f.toData());
        }
        i.setDrataNoItems(itemDataList);

        List<AbstractDocument> policyResultDataList = new ArrayList<AbstractDocument>();
        if (policyResults != null) {
            for (DrataNoPolicyResult h : policyResults) {
                policyResultDataList.add(h.toData());
            }
        }
        i.setAttachments(policyResultDataList);

        // The wrapper carries the same value as both id and server key, so an id of 17 gives a
        // SalesAssignment with id 17 and srvPk 17; fromData later reads only the server key.
        if (salesAssignmentId != null) {
            SalesAssignment salesAssignment = new SalesAssignment();
            salesAssignment.setId(salesAssignmentId);
            salesAssignment.setSrvPk(salesAssignmentId);
            i.setHeader(salesAssignment);
        }

        if (saleRequestAssignmentId != null) {
            // Same pattern as the header: the sale request assignment id fills both id and srvPk
            // of a new TellaTecData.
            TellaTecData saleRequestAssignment = new TellaTecData();
            saleRequestAssignment.setId(saleRequestAssignmentId);
            saleRequestAssignment.setSrvPk(saleRequestAssignmentId);
            i.setTellaTec(saleRequestAssignment);
        }
        i.setSalesEmployeeName(salesEmployeeName);
        i.setNumber(getNumber());

        // Plant and store wrappers are created only for non-null ids, holding the id in parentId
        // and serverPk, the same fields fromData reads.
        if (plantId != null) {
            Document4 plant = new Document4();
            plant.setParentId(plantId);

            i.setPlant(plant);
        }
        if (storeId != null) {
            FormSection store = new FormSection();
            store.setServerPk(storeId);

            i.setContact(store);
        }

        i.setPaid(policyCalculationConsideringBaseDocumentPolicyIsApplied);

        return i;
    }

}
