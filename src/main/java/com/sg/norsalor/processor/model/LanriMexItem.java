/*
 * Converts one LanriMex line to and from an OrderItemGroup record. Quantity and fee are held as
 * text: fromData turns the record's quantity into text, and toData parses it back and also
 * computes the line total from fee and quantity. The links to the container and to the referenced
 * line carry only a key.
 */
package com.sg.norsalor.processor.model;

import app.model2.AutoCompleteItemData;
import app.model2.OrderItemGroup;

public class LanriMexItem implements ModelConvertor<OrderItemGroup> {

    private Long containerId;
    private String fee;
    private Long id;
    /**
     * Passes through both conversions unchanged, and may be null.
     */
    private Integer index;
    private String quantity;
    private Long refrenceContainerItemId;
    private String remaining;

    public LanriMexItem() {
        super();
    }

    public Long getContainerId() {
        return containerId;
    }

    public String getFee() {
        return fee;
    }

    public Long getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public String getQuantity() {
        return quantity;
    }

    public Long getRefrenceContainerItemId() {
        return refrenceContainerItemId;
    }

    public String getRemaining() {
        return remaining;
    }

    public void setContainerId(Long containerId) {
        this.containerId = containerId;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRefrenceContainerItemId(Long refrenceContainerItemId) {
        this.refrenceContainerItemId = refrenceContainerItemId;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    @Override
    public void fromData(OrderItemGroup data) {
        this.id = data.getId();
        // Throws NullPointerException if the record has no quantity. A numeric quantity of 3.0 is
        // stored as "3.0".
        this.setQuantity(data.getQuantity().toString());
        if (data.getItem() != null) {
            this.containerId = data.getItem().getSecondaryKey();
        }
        this.setFee(data.getFee());
        if (data.getParent() != null) {
            this.refrenceContainerItemId = data.getParent().getId();
        }
        // A record without a summary leaves the previous remaining value in place.
        if (data.getSummary() != null) {
            this.remaining = data.getSummary();
        }
        this.index = data.getIndex();
    }

    @Override
    public OrderItemGroup toData() {
        OrderItemGroup orderItemGroup = new OrderItemGroup();
        orderItemGroup.setId(this.id);
        orderItemGroup.setQuantity(Double.parseDouble(this.getQuantity()));
        if (this.containerId != null) {
            AutoCompleteItemData item = new AutoCompleteItemData();
            item.setSecondaryKey(this.containerId);
            orderItemGroup.setItem(item);
        }
        orderItemGroup.setFee(this.getFee());
        if (this.refrenceContainerItemId != null) {
            OrderItemGroup parent = new OrderItemGroup();
            parent.setId(this.refrenceContainerItemId);
            orderItemGroup.setParent(parent);
        }
        if (this.remaining != null) {
            orderItemGroup.setSummary(this.remaining);
        }
        // Fee and quantity must both be numeric text, or Double.valueOf throws:
        // NullPointerException for null and NumberFormatException for other text. For example, fee
        // "2.5" and quantity "4" give the total "10.0".
        orderItemGroup.setTotal(String.valueOf(Double.valueOf(this.getFee()) * Double.valueOf(this.getQuantity())));
        orderItemGroup.setIndex(this.index);
        return orderItemGroup;
    }

}
