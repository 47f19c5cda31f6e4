/*
 * Holds an order assignment on the client and converts it to and from TellaTecData. fromData first
 * lets the base class read its shared fields, then copies each assignment field out of a slot of
 * the data object. Line items are rebuilt through newDrataNoItemObj and attachments through
 * newDrataNoPolicyResultObj. toData runs the other way: it starts from the base result, serializes
 * items and policy results, and wraps each id in a small holder object. The casts in both
 * directions hold only while the three factory overrides return the TellaTec types.
 */
package com.sg.norsalor.processor.model.order_assignment;

import app.model2.AbstractDocument;
import app.model2.CodeRef;
import app.model2.DistributionShiftData;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.Account2;
import app.model2.UserLocationPeriod;

import app.util.SessionManager;

import app.order3.TellaTecData;

import androidx.annotation.Nullable;

import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.ProductDrataNoItem;
import com.sg.norsalor.processor.model.SalesAccount;
import com.sg.norsalor.processor.model.DrataNoPolicyResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client-side order assignment that copies to and from TellaTecData; fields are held in
 * generic slots of the data object, so the field name and the data slot name differ (tourItemId
 * travels in the warehouse secondary id).
 */
public class TellaTec extends ProductDrataNo {

    private SalesAccount account;
    /**
     * Travels as the parent id of the reason CodeRef; when null, toData sets no reason.
     */
    @Nullable
    private Long alternativeVisitor;
    private Date deliveryDate;
    /**
     * Travels as the second id of the period OrderDocument.
     */
    private Long distributionAssignmentId;
    /**
     * Written as the id of a DistributionShiftData customer and read back from getCustomer6.
     */
    private Long distributionShiftId;
    /**
     * Written as the parent id of a Document4 order and read from the order document's parent id.
     */
    private Long plantId;
    /**
     * Starts null; toData treats null as no attachments.
     */
    private List<TellaTecSalesPolicyResult> policyResults;
    /**
     * Travels in the data's note field.
     */
    private String salesEmployeeName;
    /**
     * Travels as the server pk of the contract FormSection.
     */
    private Long storeId;
    private Long tourItemId;
    /**
     * Starts empty so toData works on a new instance. fromData swaps in a new list, and toData
     * iterates it without a null check, so setItems must not pass null.
     */
    private List<TellaTecItem> items = new ArrayList<>();

    public SalesAccount getAccount() {
        return account;
    }

    @Nullable
    public Long getAlternativeVisitor() {
        return alternativeVisitor;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public Long getDistributionAssignmentId() {
        return distributionAssignmentId;
    }

    public Long getDistributionShiftId() {
        return distributionShiftId;
    }

    public List<TellaTecItem> getItems() {
        return this.items;
    }

    public Long getPlantId() {
        return plantId;
    }

    public List<TellaTecSalesPolicyResult> getPolicyResults() {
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
        return new TellaTecData();
    }

    @Override
    public ProductDrataNoItem newDrataNoItemObj() {
        return new TellaTecItem();
    }

    @Override
    public DrataNoPolicyResult newDrataNoPolicyResultObj() {
        return new TellaTecSalesPolicyResult();
    }

    public void setAccount(SalesAccount account) {
        this.account = account;
    }

    public void setAlternativeVisitor(@Nullable Long alternativeVisitor) {
        this.alternativeVisitor = alternativeVisitor;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setDistributionAssignmentId(Long distributionAssignmentId) {
        this.distributionAssignmentId = distributionAssignmentId;
    }

    public void setDistributionShiftId(Long distributionShiftId) {
        this.distributionShiftId = distributionShiftId;
    }

    public void setItems(List<TellaTecItem> items) {
        this.items = items;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public void setPolicyResults(List<TellaTecSalesPolicyResult> policyResults) {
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
    public void fromData(SalesDocument tellaTecData) {
        // Base fields are read first. Below, number, note, items, policy results and delivery date
        // are always replaced; every other field is overwritten only when its slot is present and
        // keeps its old value otherwise.
        super.fromData(tellaTecData);

        TellaTecData data = (TellaTecData) tellaTecData;
        setNumber(data.getNumber());
        this.salesEmployeeName = data.getNote();
        if (data.getWarehouse() != null) {
            // For example, a warehouse whose secondary id is 42 sets tourItemId to 42, and toData
            // writes 42 back as the second id of a new ServiceOrder.
            this.tourItemId = data.getWarehouse().getSecondaryId();
        }

        if (data.getPeriod() != null) {
            this.distributionAssignmentId = data.getPeriod().getSecondIdValue();
        }

        // account stays as it was when the data has no route; toData skips the route while
        // account is null.
        if (data.getRouteAccount() != null) {
            this.account = new SalesAccount();
            this.account.fromData(data.getRouteAccount());
        }

        this.items = new ArrayList<>();
        // This list is iterated without a null check, so getDrataNoItems must return a list,
        // possibly empty; attachments below may be null.
        List<DrataNoItem> tmpList = tellaTecData.getDrataNoItems();
        // Each item is built through newDrataNoItemObj, so the cast to TellaTecItem holds
        // as long as that factory returns that type.
        for (DrataNoItem st : tmpList) {
            ProductDrataNoItem item = this.newDrataNoItemObj();
            item.fromData(st);
            this.items.add((TellaTecItem) item);
        }

        this.policyResults = new ArrayList<>();
        List<AbstractDocument> tmpPolicies = tellaTecData.getAttachments();
        if (tmpPolicies != null) {
            for (AbstractDocument dData : tmpPolicies) {
                DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
                policyResult.fromData(dData);
                this.policyResults.add((TellaTecSalesPolicyResult) policyResult);
            }
        }

        if (data.getOrderDocument() != null) {
            this.plantId = data.getOrderDocument().getParentId();
        }

        if (data.getContract() != null) {
            this.storeId = data.getContract().getServerPk();
        }
        if (data.getCustomer6() != null) {
            this.distributionShiftId = data.getCustomer6().getId();
        }

        // The start date carries the delivery date, while toData writes the base date into the end
        // date.
        this.deliveryDate = data.getStartDate3();

        if (data.getReason() != null) {
            this.alternativeVisitor = data.getReason().getParentId();
        }

    }

    @Override
    public SalesDocument toData() {

        // Relies on newDrataNoDataObj returning TellaTecData so the base result can be
        // cast.
        TellaTecData tellaTecData = (TellaTecData) super.toData();
        // the received id is the server's key: kept as SRV_PK (the stored row gets its own id)
        tellaTecData.setSrvPk(tellaTecData.getId());

        // Each item serializes itself, so a TellaTecItem yields TellaTecItemData with its id set
        // as both id and SrvPk.
        List<DrataNoItem> items = new ArrayList<>();
        for (ProductDrataNoItem tmp : this.items) {
            items.add(tmp.toData());
        }

        tellaTecData.setDrataNoItems(items);

        tellaTecData.setClientId(getClientId());
        tellaTecData.setNumber(getNumber());
        tellaTecData.setNote(this.salesEmployeeName);

        // The warehouse and period holders are always written, even when their ids are null,
        // unlike the optional holders further down.
        ServiceOrder warehouse = new ServiceOrder();
        warehouse.setSecondId(this.tourItemId);
        tellaTecData.setWarehouse(warehouse);

        OrderDocument period = new OrderDocument();
        period.setSecondId(this.distributionAssignmentId);
        tellaTecData.setPeriod(period);

        // The route is skipped when no account was set or read.
        if (account != null) {
            tellaTecData.setRoute(account.toData());
        }

        // Pairs the base sales office id with SessionManager's current user as it is when toData
        // runs, so the result depends on the session at call time.
        Account2 location = new Account2();
        location.setSecondaryId(getSalesOfficeId());

        UserLocationPeriod userLocationPeriod = new UserLocationPeriod();

        userLocationPeriod.setLocation(location);
        userLocationPeriod.setUser(SessionManager.getInstance().getCurrentUser());
        tellaTecData.setUserLocationPeriod(userLocationPeriod);

        // The base date goes to the end date; deliveryDate goes to the start date further down.
        tellaTecData.setEndDate(getDate());
        // Without an address id the state lookup is cleared; with one, it stays as the base result
        // left it.
        if (getAddressId() == null) {
            tellaTecData.setStateLookup(null);
        }

        // Every result gets the same fixed status code and sort key, whatever the assignment's
        // contents.
        NamedEntry status = new NamedEntry();
        status.setCode("ORDER_ASSIGNMENT_STATUS_TYPE");
        status.setSortKey("1");
        tellaTecData.setStatus(status);

        // Attachments are always set, as an empty list when policyResults is null.
        List<AbstractDocument> tmpAttachments = new ArrayList<>();
        if (policyResults != null) {
            for ( DrataNoPolicyResult r : policyResults) {
                tmpAttachments.add(r.toData());
            }
        }

        tellaTecData.setAttachments(tmpAttachments);

        // The order, contract, customer and reason holders are created only for non-null ids, so a
        // null id leaves that slot as the base result left it.
        if (plantId != null) {
            Document4 order = new Document4();
            order.setParentId(plantId);
            tellaTecData.setOrder(order);
        }

        if (storeId != null) {
            FormSection contract = new FormSection();
            contract.setServerPk(storeId);
            tellaTecData.setContract(contract);
        }

        if (distributionShiftId != null) {
            DistributionShiftData customer = new DistributionShiftData();
            customer.setId(distributionShiftId);
            tellaTecData.setCustomer(customer);
        }

        tellaTecData.setStartDate(deliveryDate);

        if (alternativeVisitor != null) {
            CodeRef reason = new CodeRef();
            reason.setParentId(alternativeVisitor);
            tellaTecData.setReason(reason);
        }

        return tellaTecData;
    }
}
