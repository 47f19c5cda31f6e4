/*
 * Holds one sales-policy condition result and copies it to and from an AbstractDocument, whose
 * general-purpose properties carry the policy's fields under other names; for example, conditionId
 * travels as version and documentID as supplierId. fromData reads a document into the fields and
 * turns its numeric values into text with at most two decimals. toData asks the subclass for a
 * blank document through newDrataNoPolicyResultDataObj, writes the fields back, and parses the
 * numeric text into Doubles. In both directions the free-product result passes through the
 * document's payment group, whose order lines and selectable entries each convert through their
 * own fromData and toData.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.EntryGroup;
import app.model2.OrderCondition;
import app.model2.OrderLine;
import app.model2.SelectableItem2;

import app.util.AppUtils;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Converts a sales policy result to and from an AbstractDocument, mapping each field onto a
 * differently named document property. Subclasses supply the concrete document through
 * newDrataNoPolicyResultDataObj.
 */
public abstract class DrataNoPolicyResult implements
        ModelConvertor<AbstractDocument> {
    private Boolean accessToApply;
    private Boolean accessToEditFreeProductListResult;
    /**
     * Holds decimal text: fromData formats the document amount with the #.## pattern, so 12.0
     * becomes "12", and toData parses it back with Double.valueOf, which throws
     * NumberFormatException for text it cannot read.
     */
    private String amount; // مقدار
    private Long conditionId; // شناسه شرط
    private Long conditionRowFreeProductId; // شناسه ردیف شرط مربوط به محصولات
    // رایگان
    private Long conditionRowId; // شناسه ردیف شرط
    private Long documentID;
    /**
     * fromData fills this from the document remark through AppUtils.toEnglishDigits, and toData
     * writes it out again.
     */
    private String forEach;
    /**
     * Only written out, as the document delivery; fromData never fills it.
     */
    private DrataNoFreeProductGroupPolicyInfo freeProductListInfo; // اطلاعات
    // مربوط به
    // لیست کالای
    // رایگان
    private DrataNoFreeProductPolicyResult freeProductListResult; // نتیجه اعمال
    // شرط_های
    // معطوف به
    // محصولات رایگان
    private Boolean isApplied;
    private Boolean isEditable; // قابل ویرایش
    private Boolean isFixed; // ثابت
    private Boolean isPricedFreeProduct; // تسعیر شده
    private Boolean isShrinked;
    private Boolean isViewable; // قابل مشاهده
    private Long itemID; // شناسه کالا
    /**
     * Text form of the document discount, formatted and parsed back the same way as amount.
     */
    private String maxValue;
    /**
     * Text form of the document tax, formatted and parsed back the same way as amount.
     */
    private String minValue;
    private Boolean needToConfirmFreeProduct;
    /**
     * Only written out: toData turns it into the document rank with Integer.valueOf, so it must
     * hold whole-number text such as "3". fromData leaves it untouched.
     */
    private String outputState; // حالت خروجی
    private Long policyId; // شناسه شرط اصلی
    private String policyType; // نوع شرط
    private Double pricedFreeProductAcceptableAmountDifference; // حداكثر اختلاف
    // قابل قبول
    private Long pricedFreeProductCalculationMethod; // روش محاسبه
    /**
     * Text form of the document title; fromData first parses the title as a Double, so the title
     * must be numeric text.
     */
    private String value; // مقدار
    private String valueTitle; // عنوان مقدار

    public Boolean getAccessToApply() {
        return this.accessToApply;
    }

    public String getAmount() {
        return amount;
    }

    public Long getConditionId() {
        return this.conditionId;
    }

    public Long getConditionRowId() {
        return this.conditionRowId;
    }

    public Long getDocumentID() {
        return this.documentID;
    }

    public String getForEach() {
        return this.forEach;
    }

    public DrataNoFreeProductGroupPolicyInfo getFreeProductListInfo() {
        return this.freeProductListInfo;
    }

    public DrataNoFreeProductPolicyResult getFreeProductListResult() {
        return this.freeProductListResult;
    }

    public Boolean getIsApplied() {
        return isApplied;
    }

    public Boolean getIsEditable() {
        return this.isEditable;
    }

    public Boolean getIsFixed() {
        return this.isFixed;
    }

    public Boolean getIsShrinked() {
        return isShrinked;
    }

    public Boolean getIsViewable() {
        return this.isViewable;
    }

    public Long getItemID() {
        return this.itemID;
    }

    public String getMaxValue() {
        return this.maxValue;
    }

    public String getMinValue() {
        return this.minValue;
    }

    /**
     * Returns the stored value as it is; fromData copies it from the document's deleted flag.
     */
    @NonNull
    public Boolean getNeedToConfirmFreeProduct() {
        return this.needToConfirmFreeProduct;
    }

    public String getOutputState() {
        return outputState;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public String getPolicyType() {
        return this.policyType;
    }

    public Boolean getPricedFreeProduct() {
        return this.isPricedFreeProduct;
    }

    public Double getPricedFreeProductAcceptableAmountDifference() {
        return pricedFreeProductAcceptableAmountDifference;
    }

    public Long getPricedFreeProductCalculationMethod() {
        return this.pricedFreeProductCalculationMethod;
    }

    public String getValue() {
        return this.value;
    }

    public String getValueTitle() {
        return this.valueTitle;
    }

    public void setAccessToApply(Boolean accessToApply) {
        this.accessToApply = accessToApply;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public void setConditionRowId(Long conditionRowId) {
        this.conditionRowId = conditionRowId;
    }

    public void setDocumentID(Long documentID) {
        this.documentID = documentID;
    }

    public void setForEach(String forEach) {
        this.forEach = forEach;
    }

    public void setFreeProductListInfo(
            DrataNoFreeProductGroupPolicyInfo freeProductListInfo) {
        this.freeProductListInfo = freeProductListInfo;
    }

    public void setFreeProductListResult(
            DrataNoFreeProductPolicyResult freeProductListResult) {
        this.freeProductListResult = freeProductListResult;
    }

    public void setIsApplied(Boolean isApplied) {
        this.isApplied = isApplied;
    }

    public void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsFixed(Boolean isFixed) {
        this.isFixed = isFixed;
    }

    public void setIsShrinked(Boolean isShrinked) {
        this.isShrinked = isShrinked;
    }

    public void setIsViewable(Boolean isViewable) {
        this.isViewable = isViewable;
    }

    public void setItemID(Long itemID) {
        this.itemID = itemID;
    }

    public void setMaxVlue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setNeedToConfirmFreeProduct(@NonNull Boolean needToConfirmFreeProduct) {
        this.needToConfirmFreeProduct = needToConfirmFreeProduct;
    }

    public void setOutputState(String outputState) {
        this.outputState = outputState;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public void setPricedFreeProduct(Boolean isPricedFreeProduct) {
        this.isPricedFreeProduct = isPricedFreeProduct;
    }

    public void setPricedFreeProductAcceptableAmountDifference(
            Double pricedFreeProductAcceptableAmountDifference) {
        this.pricedFreeProductAcceptableAmountDifference = pricedFreeProductAcceptableAmountDifference;
    }

    public void setPricedFreeProductCalculationMethod(
            Long pricedFreeProductCalculationMethod) {
        this.pricedFreeProductCalculationMethod = pricedFreeProductCalculationMethod;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueTitle(String valueTitle) {
        this.valueTitle = valueTitle;
    }

    /**
     * Overwrites the fields from data one property at a time. The title, amount, tax, discount,
     * payment and remark are converted only when present, so a null one leaves the matching field
     * at its previous value.
     */
    @Override
    public void fromData(AbstractDocument data) {
        // The document must have a status, because its linked id is read here without a null
        // check.
        policyId = data.getStatus().getLinkedId();
        // English symbols fix the decimal separator to '.' whatever the device locale is. The #.##
        // pattern keeps at most two fraction digits and drops trailing zeros, so 1.256 prints as
        // "1.26" and 3.50 as "3.5".
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        char separator = format.getDecimalFormatSymbols().getDecimalSeparator();
        // The title is held as text but must parse as a Double; otherwise Double.valueOf throws
        // NumberFormatException before value is set.
        if (data.getTitle() != null)
            value = String.valueOf((AppUtils.toEnglishNumber(format.format(Double.valueOf(data.getTitle())), separator)));
        valueTitle = data.getDescription();
        if (data.getAmount() != null)
            amount = AppUtils.toEnglishNumber(format.format(data.getAmount()), separator);
        // These flags and ids are copied straight across: locked fills isShrinked, visible fills
        // isApplied, version fills conditionId, customerId fills conditionRowId, supplierId fills
        // documentID, shopId fills itemID, paid fills isFixed and shipped fills isEditable.
        isShrinked = data.getLocked();
        isApplied = data.getVisible();
        conditionId = data.getVersion();
        conditionRowId = data.getCustomerId();
        documentID = data.getSupplierId();
        itemID = data.getShopId();
        isFixed = data.getPaid();
        isEditable = data.getShipped();
        if (data.getTax() != null)
            minValue = AppUtils.toEnglishNumber(format.format(data.getTax()), separator);
        if (data.getDiscount() != null)
            maxValue = AppUtils.toEnglishNumber(format.format(data.getDiscount()), separator);
        policyType = data.getReference();
        isViewable = data.getViewable();
        accessToApply = data.getUrgent();
        // A present payment group always yields a new free-product result, even when both its
        // lists are empty. Each list is set on the result only when it has members.
        if (data.getPayment() != null) {
            DrataNoFreeProductPolicyResult result = new DrataNoFreeProductPolicyResult();
            if (data.getPayment().getLines() != null && !data.getPayment().getLines().isEmpty()) {
                List<DrataNoFreeProductResultItem> items = new ArrayList<>();
                // Each order line becomes one result item, in the same order.
                for (OrderLine line : data.getPayment().getLines()) {
                    DrataNoFreeProductResultItem item = new DrataNoFreeProductResultItem();
                    item.fromData(line);
                    items.add(item);
                }
                result.setItems(items);
            }
            if (data.getPayment().getEntries() != null && !data.getPayment().getEntries().isEmpty()) {
                List<DrataNoFreeProductListPolicyMember> members = new ArrayList<>();
                // Each selectable entry becomes one replaceable product member, in the same order.
                for (SelectableItem2 member : data.getPayment().getEntries()) {
                    DrataNoFreeProductListPolicyMember member2 = new DrataNoFreeProductListPolicyMember();
                    member2.fromData(member);
                    members.add(member2);
                }
                result.setReplaceableProducts(members);
            }
            this.setFreeProductListResult(result);
        }
        if (data.getRemark() != null)
            forEach = AppUtils.toEnglishDigits(data.getRemark());
        // The approved flag, parent id, timestamp, total and deleted flag carry the
        // priced-free-product settings and the confirmation flag.
        isPricedFreeProduct = data.isApproved();
        conditionRowFreeProductId = data.getParentId();
        pricedFreeProductCalculationMethod = data.getTimestamp();
        pricedFreeProductAcceptableAmountDifference = data.getTotal();
        needToConfirmFreeProduct = data.getDeleted();
    }

    /**
     * Subclasses return the blank document that toData fills; toData requests a new one on every
     * call.
     */
    public abstract AbstractDocument newDrataNoPolicyResultDataObj();

    @Override
    public AbstractDocument toData() {
        AbstractDocument dataObj = newDrataNoPolicyResultDataObj();
        // Unlike in fromData, the separator here comes from the default-locale number format. It
        // goes to AppUtils.toEnglishNumber before parsing, and Double.valueOf then needs readable
        // numeric text or throws NumberFormatException.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
        char separator = format.getDecimalFormatSymbols().getDecimalSeparator();
        // The policy id travels inside a new condition object set as the document status, which is
        // where fromData reads it back.
        OrderCondition orderCondition = new OrderCondition();
        orderCondition.setLinkedId(policyId);
        dataObj.setStatus(orderCondition);
        if (amount != null)
            dataObj.setAmount(Double.valueOf(AppUtils.toEnglishNumber(amount, separator)));
        dataObj.setLocked(isShrinked);
        dataObj.setVisible(isApplied);
        if (value != null)
            dataObj.setTitle(AppUtils.toEnglishNumber(value, separator));
        dataObj.setDescription(valueTitle);
        dataObj.setVersion(conditionId);
        dataObj.setCustomerId(conditionRowId);
        dataObj.setSupplierId(documentID);
        dataObj.setShopId(itemID);
        dataObj.setPaid(isFixed);
        dataObj.setShipped(isEditable);
        if (minValue != null)
            dataObj.setTax(Double.valueOf(AppUtils.toEnglishNumber(minValue, separator)));
        if (maxValue != null)
            dataObj.setDiscount(Double.valueOf(AppUtils.toEnglishNumber(maxValue, separator)));
        dataObj.setReference(policyType);
        // isViewable is written as the express flag and accessToApply as the urgent flag.
        dataObj.setExpress(isViewable);
        dataObj.setUrgent(accessToApply);
        if (freeProductListInfo != null)
            dataObj.setDelivery(freeProductListInfo.toData());
        // Builds a new payment group from the free-product result. A list with no members is left
        // unset on the group rather than set empty.
        if (freeProductListResult != null) {
            EntryGroup entryGroup = new EntryGroup();
            if (freeProductListResult.getItems() != null && !freeProductListResult.getItems().isEmpty()) {
                List<OrderLine> lines = new ArrayList<>();
                for (DrataNoFreeProductResultItem line : freeProductListResult.getItems()) {
                    lines.add(line.toData());
                }
                entryGroup.setLines(lines);
            }
            if (freeProductListResult.getReplaceableProducts() != null && !freeProductListResult.getReplaceableProducts().isEmpty()) {
                List<SelectableItem2> entries = new ArrayList<>();
                for (DrataNoFreeProductListPolicyMember entry : freeProductListResult.getReplaceableProducts()) {
                    entries.add(entry.toData());
                }
                entryGroup.setEntries(entries);
            }
            dataObj.setPayment(entryGroup);
        }
        // forEach is written to both remark and comment; fromData reads it back from remark only.
        if (forEach != null) {
            dataObj.setRemark(forEach);
            dataObj.setComment(forEach);
        }
        if (outputState != null)
            dataObj.setRank(Integer.valueOf(outputState));
        dataObj.setActive(accessToEditFreeProductListResult);
        dataObj.setApproved(isPricedFreeProduct);
        dataObj.setParentId(conditionRowFreeProductId);
        dataObj.setTimestamp(pricedFreeProductCalculationMethod);
        dataObj.setTotal(pricedFreeProductAcceptableAmountDifference);
        dataObj.setDeleted(needToConfirmFreeProduct);
        return dataObj;
    }
}
