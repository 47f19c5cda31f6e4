package app.model2;

/**
 * A hot sales invoice line (TBL_DM_HOT_SALES_INVOICE_ITEM). Its expanded state carries the row's
 * IS_RECOMMENDED flag; the pack (NorriLia) it was sold in is its group.
 */
public class ExpandableNode extends DrataNoItem {
    private static final long serialVersionUID = 1L;

    private boolean expanded;

    private ProductUnit packProduct;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Sets the parent line of this one. */
    public void addChild(DrataNoItem parent) {
        setParentItem(parent);
    }

    public ProductUnit getPackProduct() {
        return packProduct;
    }

    public void setPackProduct(ProductUnit packProduct) {
        this.packProduct = packProduct;
    }

    public void setGroup(Offer group) {
        setNorriLia(group);
    }

    public OrderItem2 getPackItem() {
        return getNorriLiaItem();
    }

    public void setPackItem(OrderItem2 packItem) {
        setNorriLiaItem(packItem);
    }

    public Double getPackQuantity() {
        return getNorriLiaQuantity();
    }

    public void setPackQuantity(Double packQuantity) {
        setNorriLiaQuantity(packQuantity);
    }

    public OrderCondition getFreePolicy() {
        return getFreeProductPolicy();
    }

    public NamedEntry getType() {
        return getItemType();
    }

    public void setType(NamedEntry type) {
        setItemType(type);
    }

    public DocumentRecord getTrackingCollection() {
        return getTrackingFactorCollection();
    }

    public void setTrackingCollection(DocumentRecord trackingCollection) {
        setTrackingFactorCollection(trackingCollection);
    }

    public void setDetail(DocumentRecord detail) {
        setTrackingFactorCollection(detail);
    }

    public void setUnit(ProductUnit unit) {
        setProductUnit(unit);
    }

    public void setSellPrice(String sellPrice) {
        setPrice(sellPrice);
    }

    /** The stored QUANTITY column (a double) is the line's rate. */
    public void setQuantity(Double quantity) {
        setRate(quantity);
    }
}
