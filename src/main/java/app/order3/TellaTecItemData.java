package app.order3;

import app.model2.AbstractRecord;
import app.model2.DrataNoItem;
import app.model2.NamedEntry;
import app.model2.ProductInventoryData;

import java.util.Objects;

/**
 * Assignment line item; the parent item is kept in the superclass as the parent doc item.
 */
public class TellaTecItemData extends DrataNoItem {

    private static final long serialVersionUID = -8413134441373320498L;
    private Boolean reserved;
    private Long groupId;
    private ProductInventoryData product;
    private boolean active;

    /** The line's type (FK_LKP_TYPE) as the order assignment DAO writes and reads it: the same value as getItemType. */
    @Override
    public NamedEntry getType() {
        return getItemType();
    }

    @Override
    public void setType(NamedEntry type) {
        setItemType(type);
    }

    public Boolean getReserved() {
        return reserved;
    }

    public Long getGroupId() {
        return groupId;
    }

    /**
     * Throws ClassCastException if the parent is a different item type.
     */
    public TellaTecItemData getParentItem() {
        return (TellaTecItemData) super.getParentDocItem();
    }

    public ProductInventoryData getDetail() {
        return product;
    }

    public boolean isActive() {
        return active;
    }

    public void setReserved(Boolean reserved) {
        this.reserved = reserved;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setParentItem(TellaTecItemData parentInvoiceItem) {
        super.setParentDocItem(parentInvoiceItem);
    }

    public void setDetail(ProductInventoryData product) {
        this.product = product;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return "TellaTecItemData " + super.toString();
    }

    /**
     * Orders by quantity only; equal quantities compare as 0. Non-equal values are compared by
     * their double value, so 2.3 orders before 2.7. A null quantity on one
     * side throws.
     */
    @Override
    public int compareTo(AbstractRecord another) {
        if (Objects.equals(this.getQuantity(), another.getQuantity())) {
            return 0;
        }
        return Double.compare(this.getQuantity().doubleValue(), another.getQuantity().doubleValue());
    }
}
