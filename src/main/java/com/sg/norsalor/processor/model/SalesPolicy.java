/*
 * Describes one sales policy and turns it into an OrderCondition. toData maps id, title, type and
 * type title onto the condition's linked id, code, description and title. It also wraps the
 * enforcement and effect-type numbers in two NamedEntry objects, each tagged with a fixed code.
 * fromData restores only the id.
 */
package com.sg.norsalor.processor.model;

import app.model2.NamedEntry;
import app.model2.OrderCondition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SalesPolicy implements ModelConvertor<OrderCondition> {
    private Integer effectType; // شیوه اجرای شرط
    private Integer enforcement; // نحوه اعمال شرط
    private Long id; // شناسه شرط فروش
    private String title;
    private Boolean isDefinitive; // شرط قطعی
    /**
     * May stay null; the getter reports null as false.
     */
    @Nullable
    private Boolean needToConfirmFreeProduct;

    private String type; // نوع شرط فروش
    private String typeTitle; // عنوان نوع شرط فروش

    public SalesPolicy(Long id, String title, String type, String typeTitle, Integer enforcement, Boolean isDefinitive, Integer effectType, @Nullable Boolean needToConfirmFreeProduct) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.typeTitle = typeTitle;
        this.enforcement = enforcement;
        this.isDefinitive = isDefinitive;
        this.effectType = effectType;
        this.needToConfirmFreeProduct = needToConfirmFreeProduct;
    }

    public Integer getEffectType() {
        return effectType;
    }

    public Integer getEnforcement() {
        return enforcement;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsDefinitive() {
        return isDefinitive;
    }

    @NonNull
    public Boolean getNeedToConfirmFreeProduct() {
        // Null counts as false, so callers and toData always receive a definite true or false.
        return (needToConfirmFreeProduct != null) && (needToConfirmFreeProduct);
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setEffectType(Integer effectType) {
        this.effectType = effectType;
    }

    public void setEnforcement(Integer enforcement) {
        this.enforcement = enforcement;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDefinitive(Boolean isDefinitive) {
        this.isDefinitive = isDefinitive;
    }
    public void setNeedToConfirmFreeProduct(@Nullable Boolean needToConfirmFreeProduct) {
        this.needToConfirmFreeProduct = needToConfirmFreeProduct;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    /**
     * Only the id is read back; every other field keeps its current value.
     */
    @Override
    public void fromData(OrderCondition data) {
        id = data.getLinkedId();
    }

    @Override
    public OrderCondition toData() {
        OrderCondition orderCondition = new OrderCondition();
        orderCondition.setLinkedId(id);
        orderCondition.setCode(title);
        orderCondition.setDescription(type);
        orderCondition.setTitle(typeTitle);
        // The definitive flag is stored as enabled, and the null-safe confirmation flag as
        // checked.
        orderCondition.setEnabled(isDefinitive);
        orderCondition.setChecked(getNeedToConfirmFreeProduct());
        NamedEntry namedEntry1 = new NamedEntry();
        // Enforcement and effect type must be set before this call, because toString on a null
        // Integer throws NullPointerException. An enforcement of 2 becomes sort key "2" under the
        // code SALES_POLICY_ENFORCEMENT_TYPE.
        namedEntry1.setSortKey(getEnforcement().toString());
        namedEntry1.setCode("SALES_POLICY_ENFORCEMENT_TYPE");
        orderCondition.setPrimary(namedEntry1);
        NamedEntry namedEntry2 = new NamedEntry();
        namedEntry2.setSortKey(getEffectType().toString());
        namedEntry2.setCode("SALES_POLICY_EFFECTTYPE_TYPE");
        orderCondition.setSecondary(namedEntry2);
        return orderCondition;
    }

}
